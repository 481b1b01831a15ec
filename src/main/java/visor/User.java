package visor;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javolution.util.FastList;

import visor.elements.Company;
import visor.elements.TipoSensor;
import visor.enumeration.TypeUser;

public final class User {

	// Singleton
	private static User INSTANCE = null;

	/**
	 * These fields are static, so getType works without an instance and every instance shares
	 * them.
	 */
	private static String UserName;
	private static String Password;
	private static TypeUser Type;
	private FastList<Company> lstCompanies;

	// Campos para almacenar las sondas.
	private Map<String,TipoSensor> diccionarioSensores = new HashMap<String, TipoSensor>();
	
	/**
	 * Initializes the properties of the object.
	 */
	private User() {
		UserName = null;
		Password = null;
		Type = null;
		lstCompanies = new FastList<Company>();
	}

	/**
	 * Instantiate an object of this class.
	 */
	private static synchronized void createInstance() {
		if (INSTANCE == null) 
			INSTANCE = new User();
	}

	/**
	 * Get the only object of this class
	 * @return the instance of this class
	 */
	public static User getInstance() {
		// The unsynchronized check skips locking once the instance exists. createInstance checks
		// again under the lock, so only one instance is made.
		if (INSTANCE == null) 
			createInstance();
		return INSTANCE;
	}

	/**
	 * Assign response value to the corresponding user fields.
	 * @param value response with user information and data of the companies for which its entitled
	 */
	public synchronized void setUser(String value){
		// [User] [Type User] [Companies]
		// Array of companies
		ExtractListCompanies(value.substring(3));

		// Bring out the type of user
		char c = value.charAt(2);
		// Companies must be parsed before this count is taken, since the user type depends on it.
		int numRecords = lstCompanies.size();
		Type = IdentifyUserType(c, numRecords);
		
		// Probes that the user has, if any
		ExtractListSondas(value.substring(3));
	}

	/**
	 * Retrieve the user name
	 * @return User Name
	 */
	public synchronized String getUserName() {
		return UserName;
	}

	/**
	 * Retrieve the password
	 * @return Password
	 */
	public synchronized String getPassword() {
		return Password;
	}

	/**
	 * Assign a value to the user name
	 * @param value User name
	 */
	public synchronized void setUserName(String value) {
		UserName = value;
	}

	/**
	 * Assign a value to the password
	 * @param value the user password
	 */
	public synchronized void setPassword(String value) {
		Password = value;
	}

	/**
	 * Get the list of companies data
	 * @return the list of companies that fulfill the answer from the provider
	 */
	public FastList<Company> getListCompanies() {
		return lstCompanies;
	}

	/**
	 * Find out what kind of user is the person logged into the service.
	 * @param c possible character 1, for root, or 0 for single or commercial user
	 * @param num, an integer to determine what type of user is
	 * @return The type of user
	 */
	private TypeUser IdentifyUserType(char c, int num) {
		// '1' means root whatever the count. '0' with one company means single, with more it means
		// business. Any other flag, or zero companies, also means single.
		if (c == '1'){
			return TypeUser.ROOT;
		}
		else if (c == '0' && num == 1){
			return TypeUser.SINGLE;
		}
		else if (c == '0' && num > 1){
			return TypeUser.BUSSINES;
		}	
		return TypeUser.SINGLE;
	}

	/**
	 * Extract the data from the server response and stores it in corresponding company object
	 * @param value String containing the information of companies
	 */
	private void ExtractListCompanies(String value) {
		StringTokenizer fields;
		// Segment 0 is the text before the first "#_" and is skipped. For example, the record
		// "12|Norte" becomes id 12, name "Norte". A non-numeric id throws NumberFormatException.
		String[] lst = value.split("#_");
		lstCompanies.clear();
		for (int i = 1; i < lst.length; i++) {
			fields = new StringTokenizer(lst[i], "|\\");
			Company empresa = new Company (Long.parseLong(fields.nextToken()), fields.nextToken());
			lstCompanies.addLast(empresa);
		}
	}

	/**
	 * Extract the data from the server response and stored in corresponding object Sensor type.
	 * @param value String containing the information of probes
	 */
	private void ExtractListSondas(String value) {

		String nombreSonda = null;
		String nombreEstadoZero = null;
		String nombreEstadoOne = null;
		String tipo = null;
		String unidad = null;
		boolean analogica = false;

		// "$" is escaped because split takes a regex. Fields separated by "/_" are: name, state-0
		// name, state-1 name, type and unit. Blank fields stay null and any extra fields are
		// ignored.
		String[] lstSondas = value.split("\\$_");
		for (int i = 1; i < lstSondas.length; i++) {
			String[] campos = lstSondas[i].split("\\/_");
			for (int j = 0; j < campos.length; j++) {
				String campo = campos[j];
				if(campo!=null && !campo.trim().isEmpty()){
					switch (j) {
					case 0: nombreSonda = campo;
					break;
					case 1: nombreEstadoZero = campo;
					break;
					case 2: nombreEstadoOne = campo;
					break;
					case 3: tipo = campo;
					break;
					case 4: unidad = campo;
					break;
					default:
						break;
					}
				}
			}
			
			// The type must start with a digit and consist only of word characters, with at least
			// 2 characters. "12" and "4a" count as analog, "a4" does not.
			if(tipo!= null && tipo.matches("(\\d+)(\\w+)")){
				analogica = true;
			}
			TipoSensor tiposensor = new TipoSensor (nombreSonda, nombreEstadoZero, nombreEstadoOne, tipo, unidad, analogica);
			
			if(diccionarioSensores== null)
				diccionarioSensores= new HashMap<String, TipoSensor>();
			// The map is keyed by type, so a repeated type replaces the earlier probe.
			diccionarioSensores.put(tipo,tiposensor);

			// These are reset so a missing field does not carry over from the previous probe.
			nombreSonda=null;
			nombreEstadoZero=null;
			nombreEstadoOne=null;
			tipo =null;
			unidad=null;
			analogica=false;
		}
	}

	/**
	 * Recover the type of user
	 * @return the type of user
	 */
	public synchronized static TypeUser getType(){
		return Type;
	}
	
	public TipoSensor getTipoSensor(String tipo){
		tipo = tipo.toLowerCase();
		// With no probes parsed the map is empty and the lookup gives null. Keys are stored as
		// received, so only lowercase types are found.
		return diccionarioSensores.get(tipo);
	}
}
