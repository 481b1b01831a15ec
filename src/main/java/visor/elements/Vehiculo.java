package visor.elements;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;

import fenravio.gui.MainGUI;
import fenravio.program.model.Settings;
import fenravio.utilities.Utilities;

import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import visor.data.tacogest.TacogestEstado;
import visor.enumeration.Marker;
import visor.enumeration.TypeDataTerminal;
import visor.enumeration.TypeOrientation;
import visor.gui.JListVehicles;
import visor.interfaces.IDatosVehiculo;
import visor.interfaces.IPosicion;
import visor.model.ListaVehiculos;
import visor.utilities.Utiles;

/**
 * Map marker for a vehicle. Two vehicles are equal when both EmpresaID and Id match; position and
 * state are not compared.
 */
public class Vehiculo extends JComponent implements IPosicion, IDatosVehiculo, MapMarker {
	private static final long 	serialVersionUID = 1L;

	private static final int 	WIDTH       = 36;
	private static final int 	HEIGHT      = 36;
	
	/**
	 * Both are 18, half of the 36x36 buffer, so the icon is centred on the map position.
	 */
	private static final int 	CENTER_X    = Math.round((float)18);
	private static final int 	CENTER_Y    = Math.round((float)18);
	
	/**
	 * The 32x32 status image at offset 2 leaves a 2 px margin on each side of the 36 px buffer.
	 */
	private static final int    IMAGE_WIDTH  = 32;
    private static final int    IMAGE_HEIGHT = 32;
	private static final int 	IMAGE_OFFSET_X = 2;
	private static final int 	IMAGE_OFFSET_Y = 2;
	
	/**
	 * The halo circle runs from 3 to 33 px, so it is also centred on 18.
	 */
	private static final int 	HALO_OFFSET = 3;
	private static final int 	HALO_WIDTH  = 30;
	private static final int 	HALO_HEIGHT = 30;

	/**
	 * The hit area is 24x24 and centred on the position, smaller than the 36 px drawn image.
	 */
	private static final int 	SIZE_WIDTH_IMG  = 24;
	private static final int 	SIZE_HEIGHT_IMG = 24;
	
	private long 			   Id;
	private long               EmpresaID;
	private Date               UltFechaPosiciones;
	private Date               UltFechaMonitor;
	private Date               UltFechaResumido;
	private boolean			   messenger;
	private TypeDataTerminal   tipoDisplay;
	private Marker             TipoMarca;			//Tipo de vehículo
	private short      		   tipo;
	private String 			   VersionTomTom;
	private boolean			   cobertura=true;
	private boolean            Conectado;			
	private short              Hdop;				//Es el nivel de precisión horizontal DOP (Dilution Of Precision)
	private short              BitFix;
	private boolean            Alerta;
	private String             Info;				//Barra de información (Cambiar -> @area)
	private double             Latitud;				//Todo cambiar la misma nomenclatura 		
	private double             Longitud;			//Todo cambiar la misma nomenclatura
	private String             Lugar                ="";
	private String             FechaPosicion;
	private String             Matricula            = "";
	private String 		       Modelo                = "";
	private String 			   Conductor            = "";
	private short              Rumbo;
	private long               Distancia;
	private boolean            Contacto;
	private boolean            Fix;
	private short              Velocidad;
	private boolean            isSelected           = false;
	private Point              centro;
	private JGloboInfo         globo;  				//Grafico tipo globo
	private Color              colorVehiculo;       //Color velocidad
	private Color              colorHalo;           //Color halo velocidad
	private int                numeroVehiculo;      //Numero vehiculo en el panelVista para reflejarlo en el icono
	private short              preferenciaHalo      = 5;
	private List<Sensor> 	   arraySensores; 		//Contenedor de los estados de los sensores
	private boolean			   tacografoOnline;	
	private boolean 			intersecta  = false;
	private Shape               area = null;
	
	//----------NUEVOS DATOS
	private Date fechaInicioEstadoActual = null;
	private String duracionEstadoActual = null;
	
	private boolean 			tramaExtendida = false;
	private boolean 			tieneCanbus = false;
	
	private TacogestEstado.Vehiculo tacogest = null;
	
	
	/**
	 * Permite añadir los parametros (expresion logica, tipo unidad, color, nombre y metricas) la parametrizacion de las sondas
	 * @param expresionLogica = expresion logica, formula utilizada para convertir el valor de entrada en valor representado ej. \1*2;
	 * @param valorLogica = nombre registro valor que se desea obtener de la trama de posicion.
	 * @param tipoSensor = aporta tipo, name(nombre de la sonda) y metrics(unidad de medida)
	 * @param colorHexa = color definido en formato hexadecimal (sin el # ni ninguna letra ej: FFFFFF, 00FFFF, 05FF)
	 */
	public void addParametrosSondas(TipoSensor tipoSensor,String expresionLogica,String valorLogica,String colorHexa){
		// The list is created on the first sensor. Until then getListSensores returns null unless
		// setListSensores was called. colorHexa is parsed as base-16 RGB with no alpha, e.g.
		// "FF0000" gives opaque red. A non-hex value throws NumberFormatException before the
		// sensor is added.
		if (this.arraySensores == null)
			this.arraySensores = new ArrayList<Sensor>();
		
		//Convierte el valor hexadecimal en un color para el display de cada sonda al pintar
		Color c = new Color(Integer.parseInt(colorHexa,16));
		//Con la clase TipoSensor obtenemos los datos del sensor (tipo, name y metrics) y creamos objetos tipo Sensor.
		Sensor sensor = new Sensor(this);
		
		sensor.setTipo(tipoSensor.getTipo());
		sensor.setLogicalExpression(expresionLogica);
		sensor.setLogicalValue(valorLogica);
		sensor.setDisplayColor(c);
		sensor.setName(tipoSensor.getName());
		sensor.setMetrics(tipoSensor.getMetrics());
		
		arraySensores.add(sensor);
	}
	
	public void setTacogestData(TacogestEstado.Vehiculo value){
		tacogest = value;
	}
	
	public TacogestEstado.Vehiculo getTacogestData(){
		return tacogest;
	}
	
	/**
	 * Permite vehiculo con cobertura para cuando el vehiculo no tiene cobertura el icono se mostrara semitransparente o no
	 * @param visible = false =coche sin cobertura 
	 */
	public void Cobertura(boolean visible) {
		this.cobertura=visible;
	}
	
    public boolean coberturaValida(){
        // 0/0 and -1/-1 are both treated as having no valid position.
        if( (this.Latitud==0 && this.Longitud==0) || (this.Latitud==-1 && this.Longitud==-1) )
            return false;
        
        return true;
    }
	
	@Override
	    public boolean contains(int x, int y) {
	        if (area == null)
	            return false;       // area has not been set (not visible)

	        return area.contains(x, y);
	    } 
	
	/**
	 * Speed is stored in km/h. Example: 100 km/h -> 27.78 m/s -> 27.78 / 0.5144 = 54.0 knots.
	 * value * 1000 stays within int even at the largest short.
	 */
	private float convertKmhToKnots(short value){
		//1 milla marina = 1852 metros
		//Pasos: primero de Km/h a m/s (1/3.6), después a Knots (dividiendo entre 0.5144 m/s por nudo)
		float metrosSegundo = value * 1000 /3600f;
		float knots = metrosSegundo / 0.5144f;
		return knots;
	}
	
	public boolean getAlerta() {
		return this.Alerta;
	}
	@Override
	public Shape getArea() {
		return area;
	}
	public JGloboInfo getBallon() {
		return globo;
	}
	
	public short getBitFix() {
		return this.BitFix;
	}

	public Point getCentro() {
		return centro;
	}
	    
	/**
	 * Permite obtener el color del halo.
	 * @return Color
	 */
	public Color getColorHalo() {
		return colorHalo;
	}
	/**
	 * Permite obtener el color del vehículo.
	 * @return Color
	 */
	public Color getColorVehiculo() {
		return colorVehiculo;
	}
	
	public boolean getConectado() {
		return this.Conectado;
	}

	@Override
	public boolean getContacto() {
		return Contacto;
	}
	
	@Override
	public boolean getFix() {
		return Fix;
	}

	/**
	 * Permite devuelve el tiempo u hora que lleva en un estado
	 */
	public String getLifeStatus() {
		return duracionEstadoActual;
	}
	
	/**
	 * Permite obtener la fecha de inicio de estado
	 * @return Si la variable showDateChangeStatus devuelve <br><b>true</b>   - La fecha de inicio del estado
	 * 						   <br><b>false</b>  - null
	 * @see		{@link Settings#showDateChangeStatus}
	 */	
	public String getDateStartStatus() {
		String result = null;
		// The date is returned only when the setting is on and a start date was set; otherwise the
		// result is null. A new formatter is made on each call.
		if (Settings.getInstance().showDateChangeStatus && fechaInicioEstadoActual != null){
			SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			result = formatoFecha.format(fechaInicioEstadoActual);
			return result;
		}else{
			return result;
		}
	}
	
	@Override
	public long getDistancia() {
		return Distancia;
	}
	
	public long getEmpresaID() {
		return this.EmpresaID;
	}
	
	@Override
	public String getFecha() {
		// A null date is shown as a single space.
		if(this.FechaPosicion==null)
			return " ";
		else
			return this.FechaPosicion;
	}
		
	public short getHDOP(){
		return Hdop;
	}

	public long getId() {
		return this.Id;
	}
	
	public String getInfot(){
		return this.Info;
	}	
	
	@Override
	public double getLat() {
		return Latitud;
	}

	@Override
	public double getLatitud() {
		return Latitud;
	}
	
	//TODO Esto se lo puede cargar
	public String getLatitudStr() {
		return "Latitude";
	}
	
	public List<Sensor> getListSensores() {
		return arraySensores;
	}
	
	@Override
	public double getLon() {
		return Longitud;
	}
	
	@Override
	public double getLongitud() {
		return Longitud;
	}			
	
	@Override
	public String getLugar() {
		// A null place gives a single space; otherwise CoordFormat formats the text.
		if(this.Lugar==null || this.Lugar=="")
			return " ";
		else
			return CoordFormat.getCoord(Lugar);
	}
	
		
	/**
	 * When vehicle labels are on, each part appears only if its setting is on. When they are off,
	 * model, plate and driver are always joined. The driver must not be null, because trim() is
	 * called on it. A result that is blank after trimming is shown as a row of dashes.
	 */
	@Override
	public String getMatricula () {
			StringBuilder buff = new StringBuilder();
			Settings s = Settings.getInstance();
			 	
		    if (s.showLabels.getShowVehicles()) {
		    	    
	    	    if (s.showLabels.getShowModelo()) {
    	    		buff.append(this.Modelo);
	    	    }
	    	    
	    	    if (s.showLabels.getShowMatricula()) {
	    	    	buff.append(" ");
	    	    	buff.append(this.Matricula);
	    	    }
	    	    if (s.showLabels.getShowConductor() && !this.Conductor.trim().isEmpty()){
	    	    	buff.append(" (");
    	    		buff.append(this.Conductor);
    	    		buff.append(")");
	    	    }
		    } else {
		    	buff.append(this.Modelo);
		    	buff.append(" ");
		    	buff.append(this.Matricula);
		    	buff.append(" ");
		    	if (!this.Conductor.trim().isEmpty()){
    	    		buff.append("(");
    	    		buff.append(this.Conductor);
    	    		buff.append(")");
		    	}
		    }
	    	
	    	String result = buff.toString().trim();

		    if (result.isEmpty()) {
		    	return "-------------";
		    }
		    return result;
	}
	
	/**
	 * This works like getMatricula(), except that for the vehicle list views a blank selection
	 * falls back to the full model, plate and driver. A list row then shows dashes only when all
	 * three are empty.
	 */
	public String getMatricula(Object handler){
		StringBuilder buff = new StringBuilder();
		Settings s = Settings.getInstance();
		    if (s.showLabels.getShowVehicles()) {
		    	    
	    	    if (s.showLabels.getShowModelo()) {
	    	    	buff.append(this.Modelo);
	    	    }
	    	    
	    	    if (s.showLabels.getShowMatricula()) {
	    	    	buff.append(" ");
	    	    	buff.append(this.Matricula);
	    	    }
	    	    if (s.showLabels.getShowConductor() && !this.Conductor.trim().isEmpty()) {
	    	    	buff.append(" (");
    	    		buff.append(this.Conductor);
    	    		buff.append(")");
	    	    }
	    	    
	    	    if(handler instanceof JListVehicles || handler instanceof ListaVehiculos){
		    	    	String result = buff.toString().trim();

					    if (result.isEmpty()) {
					    	buff.setLength(0);
					    	buff.append(this.Modelo);
					    	buff.append(" ");
					    	buff.append(this.Matricula);
					    	buff.append(" ");
			    	    	if (!this.Conductor.trim().isEmpty()) {
				    	    	buff.append("(");
			    	    		buff.append(this.Conductor);
			    	    		buff.append(")");
			    	    	}
			    	    }
	    	    }
		    } else {
		    	buff.append(this.Modelo);
		    	buff.append(" ");
		    	buff.append(this.Matricula);
		    	buff.append(" ");
		    	if (!this.Conductor.trim().isEmpty()) {
	    	    	buff.append("(");
    	    		buff.append(this.Conductor);
    	    		buff.append(")");
		    	}
		    }
		    String result = buff.toString().trim();

		    if (result.isEmpty()) {
		    	return "-------------";
		    }
		    return result;
	}
	
	/**
	 * Permite obtener la concatenacion del modelo,la matricula y el conductor del vehiculo 
	 * @return Devuelve el modelo,matricula y el conductor
	 */
	public String getModeloMatriculaConductor(){
		StringBuilder buff = new StringBuilder();                                
		
    	buff.append(this.Modelo);
    	buff.append(" ");
    	buff.append(this.Matricula);
    	buff.append(" ");
    	if (!this.Conductor.trim().isEmpty()){
    		buff.append("(");
    		buff.append(this.Conductor);
    		buff.append(")");
    	}
    
    	String result = buff.toString().trim();

	    if (result.isEmpty()) {
	    	return "-------------";
	    }
	    return result;
	}
	
	
	/**
	 * Permite obtener el numero del vehiculo
	 * @return
	 */
	public int getNumVehiculo(){
		return this.numeroVehiculo;
	}
		
	/**
	 * Permite obtener la preferencia del halo
	 * @return Preferencia del halo
	 */
	public short getPreferenciaHalo() {
		return preferenciaHalo;
	}
	
	@Override
	public short getRumbo() {
		return this.Rumbo;
	}
	
	/**
	 * Metodo que devuelve la unidad de medida de la velocidad (nudos para barcos, Km/h. para el resto)
	 * @return
	 */
	public String getSpeedMeasuringUnit(){
		String result = null;
		
		// Ships report speed in knots; every other marker type uses km/h.
		if(TipoMarca == Marker.SHIP){
			result = "Knots";
		}else{
			result = "Km/h.";
		}
		return result;
	}
	
	public Marker getTipoVehiculo() {
		return this.TipoMarca;
	}
	
	public TypeDataTerminal getTypeDataTerminal(){
		return this.tipoDisplay;
	}
	
	public Date getUltFechaMonitor() {
		return this.UltFechaMonitor;
	}

	public Date getUltFechaPosiciones() {
		return this.UltFechaPosiciones;
	}
	
	public Date getUltFechaResumido() {
		return this.UltFechaResumido;
	}
	
	public Vehiculo getVehiculo(){
		return this;
	}
	
	@Override
	public short getVelocidad() {
		return this.Velocidad;
	}
	
	public String getVelocidadWithUnits(){
		String result = null;
		
		if(TipoMarca == Marker.SHIP){
			// This is formatted with one decimal, e.g. 100 km/h -> "54.0 Knots".
			result = Utilities.FORMAT_1_DEC.format(convertKmhToKnots(Velocidad)) + " Knots";
		}else{
			result = Velocidad + " Km/h.";
		}
		return result;
	}
	
	public String getTiempoParado(){
		return "time stopped: ";
	}
	
	public String getVersionTomTom() {
		return VersionTomTom;
	}
			
	public boolean hasCanbus() {
		return tieneCanbus;
	}
	
	
	public boolean hasExtendedPackage() {
		return tramaExtendida;
	}
	
	@Override
	public int hashCodeMark() {
		// The hash uses the same two fields as isEqualTo, so equal vehicles share a hash.
		final int prime = 2;
		int result = 1;
		result = prime * result + (int) (EmpresaID ^ (EmpresaID >>> 32));
		result = prime * result + (int) (Id ^ (Id >>> 32));
		return result;
	}
	
	public boolean intersection(){
		return intersecta;
	}
	
	@Override
	public boolean isEqualTo(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Vehiculo))
			return false;
		Vehiculo other = (Vehiculo) obj;
		if (EmpresaID != other.EmpresaID)
			return false;
		if (Id != other.Id)
			return false;
		return true;
	}
		
	public boolean isSelected(){                  
        return this.isSelected;
    }
	 
	@Override
	public void paint(Graphics2D g, Point position) {
		super.paint(g);

		//Primero resetear area
        if (position==null){
        	// A null position means the vehicle is not on screen. Clearing the area stops
        	// contains() from matching.
        	resetArea();
        	return;	
        }
        
        // The last painted screen position is kept for getCentro().
        centro = position;
        float opacidad=1;      

        //Se aplica la opacidad si el vehiculo no tiene cobertura.
        if (!tieneCobertura())
        	opacidad=0.6f;
	    
        //Anti-aliased
        AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacidad);
	    // Icon parts are drawn into a buffer through the composite, so the 0.6 opacity for no
	    // coverage applies to all of them. The label drawn later on g is not affected.
	    BufferedImage buffImg = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
	    Graphics2D gbi = buffImg.createGraphics();

	    gbi.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	    gbi.setComposite(ac);
	    
	    //Halo (se dibuja antes del vehiculo para que quede flotando a su alrededor)
	    if (colorVehiculo != null && preferenciaHalo != 0) {
        	// The halo is drawn first so the vehicle image sits on top of it. It is filled with
        	// colorVehiculo and appears only when that colour is set and preferenciaHalo is not 0.
        	Shape halo = new Ellipse2D.Float(HALO_OFFSET, HALO_OFFSET, HALO_WIDTH, HALO_HEIGHT);
        	gbi.setStroke(new BasicStroke(2.0f));
        	gbi.setColor(colorVehiculo);
        	gbi.fill(halo);
	    }
        	    
	    // The hit area is in screen coordinates, 12 px each way from the position.
	    area = new Ellipse2D.Float(position.x - 12, position.y - 12, SIZE_WIDTH_IMG, SIZE_HEIGHT_IMG);
	   	    
	    //Estado del vehículo.
	    if (Conectado)
	    	gbi.drawImage(Utiles.CONECTADO26.getImage(), IMAGE_OFFSET_X, IMAGE_OFFSET_Y, null);
	    else
	    	gbi.drawImage(Utiles.DESCONECTADO26.getImage(), IMAGE_OFFSET_X, IMAGE_OFFSET_Y, null);
	    	    
	    //Pinta el rumbo o numero (Numero de vehiculo).
	    //Leer las propiedades si se dibuja el numero o el rumbo ecalculado
	    if (Settings.getInstance().showCourse) {
	    	// The 16x16 status image at (10, 10) is centred in the 36 px buffer (10 + 8 = 18).
	    	Image imgStatus = Utiles.getScaledImage(Utiles.getStatus(this).getImage(), 16, 16, 1.0f);
	    	gbi.drawImage(imgStatus, 10, 10, null);
	    } else {
	    	pintarDorsal(gbi);
	    }
        
	    //Simbolo interseccion.
	    if (Utiles.isIntersected(MainGUI.getMainGUI().previewMap.getMapMarkerList(), this)){
	    	intersecta = true;
	    	pintarString(gbi,"*");
	    } else {
	    intersecta = false;	
	    }
	    
	    //Pinta el vehiculo.
	    g.drawImage(buffImg, null, position.x - CENTER_X, position.y - CENTER_Y);
	    
	    // Dispose only after the buffer has been copied onto the map graphics.
	    gbi.dispose();
		
	    //draw label
		if (Settings.getInstance().showLabels.getShowVehicles()) {
			// The label is drawn straight onto the map graphics, outside the buffer and its
			// opacity.
			MapLabel label = new MapLabel(getMatricula(), new Color(141,188,143), TypeOrientation.BUTTON);
        	label.paint(g,position);
        }
	}
		
	private void pintarDorsal(Graphics2D g2d){
		Font fontG = g2d.getFont();
		//Pinta el numero de vehiculo con dos digitos como minimo.
		String dorsal = null;
		
		// Numbers below 10 get a leading zero, e.g. 7 -> "07".
		if(numeroVehiculo < 10)
			dorsal = "0" + Integer.toString(numeroVehiculo);
		else
			dorsal = Integer.toString(numeroVehiculo);
		
        //Calculamos
        g2d.setFont(new Font("Free Sans Bold", Font.BOLD, 10));
        int leng = g2d.getFontMetrics().stringWidth(dorsal);
        int hig  = g2d.getFontMetrics().getHeight();
        // The number is centred horizontally on 18, with its baseline set from the font height.
        int left = CENTER_X - leng/2;
        int top  = CENTER_Y + hig/2 - 2;
        
        g2d.setColor(Color.black);
        g2d.drawString(dorsal, left, top);

        // The caller's font is restored, because the same Graphics2D is used for later drawing.
        g2d.setFont(fontG);
	}
    
    private void pintarString(Graphics2D g2d, String value){
		Font fontG = g2d.getFont();
		
        // An empty value draws nothing, but the font is still restored.
        if(!value.isEmpty()){
        	g2d.setFont(new Font("Free Sans Bold", Font.BOLD, 18));
        	int leng = g2d.getFontMetrics().stringWidth(value);
        	int hig  = g2d.getFontMetrics().getHeight();
        	int left = CENTER_X - leng/2;
        	int top  = CENTER_Y + hig/6;
        	
        	g2d.setColor(Color.black);
        	g2d.drawString(value, left, top);
        }
        g2d.setFont(fontG);
	}
    
    public void resetArea() {
    	area = null;
	}
    
	public void setAlerta(boolean alerta) {
		this.Alerta = alerta;
	}
	
	public void setBitFix(short bitfix) {
		this.BitFix = bitfix;
	}
		
	public void setCanbus(boolean canbus) {
		tieneCanbus = canbus;		
	}
	
	/**
	 * Permite establecer el color del halo.
	 * @param color del halo
	 */
	public void setColorHalo(Color color) {
		this.colorHalo=color;
	}
	
	/**
	 * Permite establecer el color del vehículo.
	 * @param color del vehículo. El color ira en funcion de la velocidad.
	 */
	public void setColorVehiculo(Color color) {
		this.colorVehiculo=color;
	}
	
	public void setConductor(String value) {
		this.Conductor = value;
	}
	
	public void setConectado(boolean conectado) {
		this.Conectado= conectado;
	}

	@Override
	public void setContacto(boolean contacto) {
		this.Contacto=contacto;
	}
	
	@Override
	public void setFix(boolean fix) {
		this.Fix=fix;
	}
	
	public void setCurrentLifeStatus(String value){
		duracionEstadoActual = value;
	}
	
	/**
	 * Permite establecer la fecha en la que se ha producido un cambio de estado
	 * @param value fecha del cambio de estado el cual se ha producido
	 */
	public void setDateStartCurrentStatus(Date value) {
		fechaInicioEstadoActual = value;
	}
		
	@Override
	public void setDistancia(long distancia) {
		this.Distancia = distancia;
	}
	
	public void setEmpresaID(long empresaID) {
		this.EmpresaID = empresaID;
	}
		
	public void setExtendedPackage(boolean extended){
		tramaExtendida = extended;
	}
	
	@Override
	public void setFecha(String fecha) {
		this.FechaPosicion = fecha;
	}
		
	public void setHDOP(short hdop){
		this.Hdop = hdop;
	}

	public void setId(long id) {
		this.Id = id;
	}
	
	public void setInfo(String info){
		this.Info = info;
	}
	
	@Override
	public void setLatitud(double latitud) {
		this.Latitud = latitud;
	}
	
	public void setListSensores(List<Sensor> sensores) {
		this.arraySensores = sensores;
	}
	
	@Override
	public void setLongitud(double longitud) {
		this.Longitud = longitud;
	}

	@Override
	public void setLugar(String Lugar) {
		this.Lugar = Lugar;
	}
	
	@Override
	public void setMatricula(String matricula) {
		this.Matricula = matricula;
	}
	
	public void setModelo(String value) {
		this.Modelo= value;
	}
		
	public void setNumVehiculo(int value){
		this.numeroVehiculo = value;
	}
	
	/**
	 * Permite establecer las preferencias del halo.
	 * @param  value preferencia del halo (0 -> sin halo)
	 */
	public void setPreferenciaHalo(short value) {
		this.preferenciaHalo=value;
	}
	
	@Override
	public void setRumbo(short rumbo) {
		this.Rumbo = rumbo;
	}
	
	
	@Override
	public void setSelected(boolean selected){
		this.isSelected = selected;
	}
	
	public void setTacografoOnline(boolean value) {
		this.tacografoOnline = value;
	}
	
	
	public void setTipoVehiculo(Marker tipo, short value) {
		this.TipoMarca = tipo;
		this.tipo = value;
	}
	
	public void setTypeDataTerminal(TypeDataTerminal terminal){
		this.tipoDisplay = terminal;
	}
	
	public void setUltFechaMonitor(Date fecha) {
		this.UltFechaMonitor = fecha; 
	}
	
	public void setUltFechaPosiciones(Date fecha) {
		this.UltFechaPosiciones = fecha;
	}
	
	public void setUltFechaResumido(Date fecha) {
		this.UltFechaResumido = fecha; 
	}
	
	@Override
	public void setVelocidad(short velocidad) {
		this.Velocidad = velocidad;
	}
	
	public void setVersionTomTom(String versionTomTom) {
		this.VersionTomTom = versionTomTom;
	}
	
	public void showBallon(Graphics2D g, Point position) {
			if(globo == null){
				globo = new JGloboInfo(this);
			}
			
			globo.paint(g, position);
	}
	
	/**
	 * This is overwritten by the next paint, which recomputes the flag.
	 */
	public void showIconIntersection(boolean value){
		intersecta = value;
	}
	
	public boolean tieneCobertura() {
		return cobertura;
	}
	
	
	public boolean tieneTacografoOnline(){
		return tacografoOnline;
	}

	@Override
	public String getCoords() {
		// This returns the same text as getLugar(): a space for a null place, otherwise the
		// formatted coordinates.
		if(this.Lugar==null || this.Lugar=="")
			return " ";
		else
			return CoordFormat.getCoord(Lugar);
	}
		
}
