package visor.workers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingWorker;

import javolution.util.FastTable;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

import visor.data.idee.EntityFound;
import visor.data.idee.WFSCartociudadParser;
import visor.data.nominatim.Searchresults;
import visor.elements.Notificacion;
import visor.interfaces.INotificacion;
import visor.interfaces.IObservador;
import visor.interfaces.ISujeto;
import visor.utilities.Utiles;

/**
 * Contiene las rutinas que parsean el servicio de búsqueda de direcciones que presta 
 * Cartociudad.
 */
public class SeekerPlacesCartoCiudad extends
		SwingWorker<Searchresults, Void> implements ISujeto {

	private enum ENTIDADES {PORTAL, VIAL, MUNICIPIO, PROVINCIA, CODIGOPOSTAL}
	
	/**
	 * Log de la clase.
	 */
	private static final Logger log= Logger.getLogger(SeekerPlacesCartoCiudad.class);
	
	
	/**
	 * Servicio WFS que permite obtener los datos buscados.
	 */
	private String wfsService= null;
	
	/**
	 * Número de portal indicado en la búsqueda. Es null si no se ha indicado
	 * ninguno.
	 */
	private Integer pk= null;

	/**
	 * Observadores de este SwingWorker.
	 */
	private FastTable<IObservador> observadores;
	
	
	/**
	 * Constructor de la clase.
	 * 
	 * <b>NOTA:</b> En WFS las comas, cuando se usa como parte de la expresión
	 * que trata la condición, debe ser codificada. De otro modo se toma como
	 * la separación entre tokens, o en la condición o de parámetro.
	 * 
	 * @param value Expresión de la búsqueda.
	 */
	public SeekerPlacesCartoCiudad(String value) {
		//1) Se sanea el valor insertado para evitar la inyección de parámetros.
		value= Utiles.resolveInjecction(value);
		//2)Se filtran un conjunto de palabras como calle, Plaza...
		value=filterWayType(value);
		
		//3) obtenemos el servicio web según el contenido.
		try {
			// The URL is built once here. If encoding fails, wfsService stays null and
			// doInBackground returns an empty Searchresults without querying.
			wfsService = getWFSService(value);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Devuelve la URL del servicio WFS que busca el portal insertado.
	 * 
	 * @param idEntidad Valor de la clave primaria de la entidad relacionada.
	 * @return Devuelve la URL del servicio WFS que busca el portal insertado.
	 * @throws UnsupportedEncodingException Si se da un problema con el la codificación del parámetro de entrada.
	 */
	private String getWFServicePortal(Double idEntidad) throws UnsupportedEncodingException {
		/*
		 * Resultado a devolver. En él se incluyen todos los parámetros por
		 * donde se va a hacer la búsqueda según lo insertado por el usuario.
		 */
		StringBuilder stb = new StringBuilder();
		
		// Resultado a devolver.
		String result = null;

		// This uses the pk left by getWFSService, so it only has a number after a numeric part was
		// parsed.
		stb.append(System.getProperty("WFSDoorway.url"));
		stb.append("<PropertyIsEqualTo>");
		stb.append("<PropertyName>nombreEntidad/nombre</PropertyName>");
		stb.append("<Literal>");
		stb.append(pk);
		stb.append("</Literal>");
		stb.append("</PropertyIsEqualTo>");
		stb.append("<PropertyIsEqualTo>");
		stb.append("<PropertyName>entidadRelacionada/idEntidad</PropertyName>");
		stb.append("<Literal>");
		stb.append(idEntidad);
		stb.append("</Literal>");
		stb.append("</PropertyIsEqualTo>");

		result = stb.toString();
		// Se codifica el filter.
		result = URLEncoder.encode(result, "utf-8");

		return result;
	}

	/**
	 * Devuelve la URL del servicio WFS que prestará los datos a consumir.
	 * 
	 * @param value
	 *            Texto insertado por el usuario.
	 * @return La URL que prestará el servicio.
	 * @throws UnsupportedEncodingException Si se da un problema con el la codificación del parámetro de entrada.
	 */
	private String getWFSService(String value) throws UnsupportedEncodingException {
		String service = null;

		/*
		 * Resultado a devolver. En él se incluyen todos los parámetros por
		 * donde se va a hacer la búsqueda según lo insertado por el usuario.
		 */
		StringBuilder buffer = new StringBuilder();
		
		// Input made only of digits is taken as a postal code and matched with wildcards on both
		// sides, so "280" matches any code containing "280".
		if (Utiles.isNumeric(value)) {
			// Si todo el contenido es numérico entonces solo se busca el código
			// postal con patrón de coincidencia.
			service = System.getProperty("WFSPostalCode.url");

			buffer.append("<Filter>");
				buffer.append("<PropertyIsLike wildCard='*' singleChar='_' escapeChar='!'>");
					buffer.append("<PropertyName>nombreEntidad/nombre</PropertyName>");
					buffer.append("<Literal>");
					buffer.append("*" + value + "*");
					buffer.append("</Literal>");
				buffer.append("</PropertyIsLike>");
			buffer.append("</Filter>");
		} else {
			// Each comma-separated part becomes one condition. With two or more parts they are
			// wrapped in an And.
			String[] entidades = value.split(",");
			int sz = entidades.length;

			String xmlTag = null;
			String xmlParams = null;
			String propertyName= null;

			buffer.append("<Filter>");
				if (sz > 1) {
					buffer.append("<And>");
				}
					for (int i = 0; i < sz; i++) {
						// A numeric part is the portal number. It sets pk, switches to the doorway
						// service whatever was chosen before, and shifts the property names only
						// for the parts that come after it.
						if (Utiles.isNumeric(entidades[i])) {
							// Si el tipo de esta entidad solo es numérico
							// entonces es una buena idea sustituir el servicio
							pk = new Integer(entidades[i]);

							service = System.getProperty("WFSDoorway.url");

							buffer.append("<PropertyIsEqualTo>");
								buffer.append("<PropertyName>nombreEntidad/nombre</PropertyName>");
								buffer.append("<Literal>" + pk + "</Literal>");
							buffer.append("</PropertyIsEqualTo>");
						} else {
							// The street service is a default. It only applies when no earlier
							// part chose a service, and a later numeric part still replaces it.
							if (service == null) {
								service = System.getProperty("WFSWay.url");
							}

							/*
							 * Si es la última entidad no perteneciente a un
							 * portal se le aplica PropertyIsEqualTo. Y si se
							 * busca por nombre según algún patrón se le aplica
							 * PropertyIsLike.
							 */
							
							if(i>=sz-1 && ( pk == null || sz !=2 )){
								// The last part is matched exactly, except when the input is
								// exactly a number plus one name: "12, Mayor" searches "*Mayor*".
								// Earlier parts always use wildcards, so "Mayor, Madrid" gives
								// Mayor LIKE and Madrid equal.
								xmlTag= "PropertyIsEqualTo";
								xmlParams= "";
							}else{
								xmlTag= "PropertyIsLike";
								xmlParams= "wildCard='*' singleChar='_' escapeChar='!'";
							} 
							
							/*
							 * El nombre de cada propiedad según su posición,
							 * desplazada en uno cuando se ha indicado portal:
							 * 
							 * 0 nombreEntidad/nombre 1 entidadLocal/municipio 2 entidadLocal/provincia
							 */
							if(i==0 && pk == null){ 
								// Without a portal, positions 0, 1 and 2 map to name, municipality
								// and province. With a portal, positions 1, 2 and 3 map to
								// relation description, municipality and province. Any further
								// part falls back to the name.
								propertyName= "nombreEntidad/nombre";							
							}else if(i==0 || (i==1 && pk != null)){
								propertyName= "entidadRelacionada/descripcionRelacion";
							}else if((i==1 && pk == null) || (i==2 && pk != null)){
								propertyName= "entidadLocal/municipio";
							}else if((i==2 && pk == null) || (i==3 && pk != null)){
								propertyName= "entidadLocal/provincia";
							}else{
								propertyName= "nombreEntidad/nombre";
							}
								
							// When xmlParams is empty, trim removes the trailing space so the tag
							// stays "<PropertyIsEqualTo>".
							String tagWithParams= xmlTag + " " + xmlParams;
							
							buffer.append("<"+tagWithParams.trim()+">");
								buffer.append("<PropertyName>");
									buffer.append(propertyName);
								buffer.append("</PropertyName>");
								buffer.append("<Literal>");
									if(xmlTag.equals("PropertyIsLike")){
										buffer.append("*");
										// Each text value is URL-encoded on its own so commas and
										// spaces inside it don't split the filter. The wildcards
										// are added outside the encoding.
										buffer.append(URLEncoder.encode(entidades[i].trim(), "utf-8"));
										buffer.append("*");
									}else{
										buffer.append(URLEncoder.encode(entidades[i].trim(), "utf-8"));
									}
								buffer.append("</Literal>");
							buffer.append("</"+xmlTag+">");
						}
					}
				if (sz > 1) {
					buffer.append("</And>");
				}
			buffer.append("</Filter>");
		}

		String params = buffer.toString();
		// The chosen system property must be set and must contain "{$params}", which is replaced
		// by the filter XML.
		service = service.replace("{$params}", params);

		return service;
	}

	
	/**
	 * Rutina que elimina los patrones especificados como tipos de calle para luego usar otros como
	 * municipio o provincia.
	 * 
	 * @param value Valor insertado por el usuario para las búsquedas.
	 * @return El valor sin los tipos de calle, o el valor original si no queda nada.
	 */
	private String filterWayType(String value) {
		
		String result= "";
		
		if(value!=null){
			// This keeps each word that is not a listed street type or connector (case-insensitive),
			// together with its trailing separators. For example, "Calle Mayor, Madrid" becomes
			// "Mayor, Madrid", and "Calle Delicias" becomes "Delicias".
			Pattern pattern = Pattern.compile("(\\b(?!(?:de|da|del|Carretera|Estrada|Avda|Avda\\.|Avenida|Avinguda|Avenue|Plaza|Praza|Plaça|Calle|Rúa|Carrer)\\b)[A-Za-z0-9]+\\W*\\b)", Pattern.CASE_INSENSITIVE);       
	        Matcher matcher = pattern.matcher(value);
	        
	        while (matcher.find()) {
	        	result= result + matcher.group();
	        }
	        
	        // If every word was removed, as with plain "Calle", the original text is kept so the
	        // search is not left empty.
	        if(result == null || result.trim().isEmpty()){
	        	result= value;
	        }
		}
		
		// Null input yields an empty string.
		return result.trim();
	}

	/**
	 * Añade oyentes para saber cuándo el proceso en segundo plano ha
	 * terminado.
	 */
	@Override
	public void addListeners(IObservador observador) {

		if (observadores == null) {
			observadores = new FastTable<IObservador>();
		}

		// The same observer is never registered twice.
		int found = observadores.indexOf(observador);
		if (found == -1) {
			observadores.add(observador);
		}
	}

	/**
	 * Método que se encarga de llevar a cabo todo el trabajao que consume
	 * tiempo en el <i><b>Hilo</b></i> diferente al de la interfaz gráfica del
	 * usuario.
	 */
	@Override
	protected Searchresults doInBackground() throws Exception {
		Searchresults result = new Searchresults();
		// When cancelled before starting, this returns null, and done() does not notify.
		if(isCancelled()){
			return null;
		}
		
		if(wfsService != null){
			/*
			 * Se parsea el servicio obtenido según la búsqueda para luego pudiendo mostrarlos
			 * pudiendo ser utilizando en otras partes la entidad Searchresults.
			 */
			WFSCartociudadParser wfscartociudad= new WFSCartociudadParser();
			
			try {
				wfscartociudad.WFSParser(wfsService);
				FastTable<EntityFound> entitiesfound= wfscartociudad.getResult();
			
				if(entitiesfound != null){
					for(EntityFound entity : entitiesfound){
						Searchresults.Place place= new Searchresults.Place();

						String values= entity.getTipo() + " " + entity.getValueSearched();

						if(entity.getDescripcion() != null){
							values= values + ", " + entity.getDescripcion();
						}

						// Road is set before municipality and province are appended, so it holds
						// only type, value and description.
						place.setRoad(values);

						if(entity.getMunicipio() != null){
							values= values + ", " + entity.getMunicipio();
						}

						if(entity.getProvincia() != null){
							values= values + ", " + entity.getProvincia();
						}

						place.setDisplayName(values);

						// Coordinates are set only when both are present.
						if(entity.getLatitud() != null && entity.getLongitud() != null){
							place.setLat(entity.getLatitud().doubleValue());
							place.setLon(entity.getLongitud().doubleValue());
						}

						place.setClase(entity.getTipo());
						place.setCity(entity.getMunicipio());
						place.setCounty(entity.getProvincia());

						result.getPlace().add(place);
					}
				}
			} catch (SAXException ex) {
				// Parse and I/O errors are logged, not thrown. Listeners still receive whatever
				// places were collected, possibly none.
				log.error(ex.getMessage());
				ex.printStackTrace();
			} catch (IOException ex) {
				log.error(ex.getMessage());
			}

		}
		
		return result;
	}// Fin del método doInBackground.

	/**
	 * Una vez terminado el proceso notifica al objeto que le haya pedido
	 * ejecutar este <i><b>Hilo</b></i>.
	 */
	@Override
	protected void done() {

		if (!isCancelled()) {
			Searchresults entitiesfound = null;
			try {
				entitiesfound = get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			finally{
				// Notification happens even when get() failed, and then carries a null result.
				Notificacion<SeekerPlacesCartoCiudad, Searchresults> notificacion= new Notificacion<SeekerPlacesCartoCiudad, Searchresults>(this, entitiesfound);
				notifyListeners(notificacion);
			}
		}
	}

	@Override
	public void notifyListeners(INotificacion<?,?> newNotificacion) {
		if (observadores != null) {
			for (IObservador observador : observadores) {
				observador.update(newNotificacion);
			}
		}

		// Listeners are dropped after one notification. A new search needs them registered again.
		removeListeners();
	}



	@Override
	public void removeListener(IObservador observador) {
		if( observadores != null && observadores.contains(observador)){
			observadores.remove(observador);
			if(observadores.size() == 0){
				// An emptied list is released so that addListeners recreates it.
				observadores= null;
			}
		}
	}



	@Override
	public void removeListeners() {
		
		if(observadores != null){
			observadores.clear();
		}
		
		observadores= null;
		
	}
   
	
}
