/*
 * Loads the application's shared icons once, turns the server's delimited text replies into
 * vehicles, routes, messages, CAN bus readings, positions and sensors, and offers map, file, date
 * and formatting helpers. Most parsers follow one scheme: split the reply into rows on "#_", drop
 * row 0, split each row on the two characters "|\", then switch on the column index to call
 * setters, skipping blank fields. Parsed vehicles and positions pass through ExtractValueSondas,
 * and the status-icon getters, layer searches and intersection helpers work on the MapMarker
 * objects and areas held by the map layers. Several helpers reach shared instances through
 * MainGUI.getMainGUI and the getInstance methods of VisorControl, Settings and User, so the GUI
 * and settings must already exist when they run.
 */
package visor.utilities;

import an.model.AN2L;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import javolution.util.FastList;
import javolution.util.FastTable;

import fenravio.Main;
import fenravio.StartFENRAVIO;
import fenravio.gui.MainGUI;
import fenravio.program.DirectoryManager;
import fenravio.program.ProgramInfo;
import fenravio.program.model.Settings;
import fenravio.utilities.Utilities;

import org.apache.log4j.Logger;
import org.openstreetmap.gui.jmapviewer.JMapViewer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapLayer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import visor.User;
import visor.VisorControl;
import visor.data.tacogest.TacogestEstado;
import visor.elements.Canbus;
import visor.elements.Ibutton;
import visor.elements.Itinerary;
import visor.elements.JGloboInfo;
import visor.elements.MessageWrapper;
import visor.elements.PositionPath;
import visor.elements.Sensor;
import visor.elements.TipoSensor;
import visor.elements.Track;
import visor.elements.Vehiculo;
import visor.elements.Waypoint;
import visor.enumeration.EarthMeasure;
import visor.enumeration.Marker;
import visor.enumeration.TypeDataTerminal;
import visor.enumeration.TypeMailbox;
import visor.enumeration.TypeStatusLogin;
import visor.enumeration.TypeStatusMessage;
import visor.gui.ItineraryLayer;
import visor.gui.PointsLayer;
import visor.gui.TravelLayer;
import visor.gui.WaypointsLayer;
import visor.gui.tabs.JTabContentsTravel;
import visor.http.VisorHttp;

/**
 * All members are static; the public icon fields are mutable statics shared by every caller, so
 * reassigning one changes it for the whole application.
 */
public final class Utiles {
	
	/**
	 * Class-wide log4j logger; within this class only validateLogin and getDateTimeFromString
	 * write to it.
	 */
	private static final Logger log = Logger.getLogger(Utiles.class);
	
	// FORMATO DE LAS HORAS Y FECHAS DE LAS POSICIONES. HORA:MINUTOS:SEGUNDOS FECHA:DIA/MES/AÑO
	private static final String FORMATO_FECHA_HORA = "dd/MM/yyyy HH:mm:ss";
	// EXPRESION REGULAR QUE EXTRAE LA INFORMACION DE LOS DATOS DE LOS SENSORES
	private static final String FORMATO_VALUE_SONDAS = "([H])?(\\d+[a-zA-Z]+|[a-zA-Z]+)([-|+|\\s]?\\d+[\\.|,]?\\d*)?";
	// EXPRESION REGULAR QUE EXTRAE LOS TIPOS DE SENSORES, PU COLOR, NOMBRE...
	private static final String FORMATO_TYPE_SONDAS = "(\\d*[a-zA-Z]+)([<|>|=])?([-|+|\\s]?\\d+[\\.|,]?\\d*)?\\#([\\dA-Fa-f]{6}|\\dA-Fa-f]{8})";
	// INCIALIZACION DE LAS IMAGENES QUE SE USARAN LUEGO
	public static ImageIcon CONECTADO26=new ImageIcon();
	/**
	 * The empty ImageIcon initializers are overwritten by the static block below, so after class
	 * initialization each field holds whatever Utilities.loadResourceImageIcon returned for its
	 * file name.
	 */
	public static ImageIcon DESCONECTADO26=new ImageIcon();
	public static ImageIcon CONECTADO16=new ImageIcon();
	public static ImageIcon DESCONECTADO16=new ImageIcon();
	public static ImageIcon SINCONTACTO=new ImageIcon();
	public static ImageIcon RETENTION_TRAVEL=new ImageIcon();
	public static ImageIcon RETENCION=new ImageIcon();
	public static ImageIcon ESTACIONADO=new ImageIcon();
	public static ImageIcon NORTE=new ImageIcon();
	public static ImageIcon NOROESTE=new ImageIcon();
	public static ImageIcon NORESTE=new ImageIcon();
	public static ImageIcon SUR=new ImageIcon();
	public static ImageIcon SUROESTE=new ImageIcon();
	public static ImageIcon SURESTE=new ImageIcon();
	public static ImageIcon OESTE=new ImageIcon();
	public static ImageIcon ESTE=new ImageIcon();
	public static ImageIcon NOSELECTED=new ImageIcon();
	public static ImageIcon SELECTED=new ImageIcon();
	public static ImageIcon FLECHA_RUMBO=new ImageIcon();
	public static ImageIcon STOP_RECORRIDO=new ImageIcon();
	public static ImageIcon GLOBO_INFO=new ImageIcon();
	public static ImageIcon CAPTION_GLOBO=new ImageIcon();
	public static ImageIcon TRACK=new ImageIcon();
	public static ImageIcon FLAG=new ImageIcon();
	public static ImageIcon TRACK_RAINBOW=new ImageIcon();
	public static ImageIcon FLAG_RAINBOW=new ImageIcon();
	public static ImageIcon WAYPOINT=new ImageIcon();
	public static ImageIcon WAYPOINT16=new ImageIcon();
	public static ImageIcon BOTON_OFF=new ImageIcon();
	public static ImageIcon CROSS=new ImageIcon();
	public static ImageIcon FILTER=new ImageIcon();
	public static ImageIcon SORT=new ImageIcon();
	public static ImageIcon IBUTTON=new ImageIcon();
	public static ImageIcon IBUTTON2=new ImageIcon();
	public static ImageIcon LOGO_APP16=new ImageIcon();
	public static ImageIcon ICON_CONFIG=new ImageIcon();
	public static ImageIcon COORDINATES_SEARCH=new ImageIcon();
	public static ImageIcon PAPELERA=new ImageIcon();
	public static ImageIcon GRAFICO=new ImageIcon();
	public static ImageIcon MESSAGE=new ImageIcon();
	public static ImageIcon SIN_COBERTURA_OFF=new ImageIcon();
	public static ImageIcon SIN_COBERTURA_ON=new ImageIcon();
	public static ImageIcon NO_SIGNAL=new ImageIcon();
	// INICIALIZACION DE LAS URLS QUE APUNTAN HACIA OTROS RECURSOS, CALCULADOS EN TIEMPO DE EJECUCION
	public static URL URL_FLECHA_RUMBO=null;
	/**
	 * These stay null until the static block assigns them from Utilities.getResourceImageUrl; they
	 * hold the resource URLs of the same image files that are also loaded as icons.
	 */
	public static URL URL_RETENCION=null;
	public static URL URL_ESTACIONADO=null;
	public static URL URL_SINFIX=null;
	// OTRAS IMAGENES
	public static ImageIcon DOWN=new ImageIcon();
	public static ImageIcon VIEW_POSITIONS=new ImageIcon();
	public static ImageIcon EXPORT_POSITIONS=new ImageIcon();
	public static ImageIcon BROWSER=new ImageIcon();
	public static ImageIcon BROKEN=new ImageIcon();
	public static ImageIcon REFRESH=new ImageIcon();
	public static ImageIcon EDIT_MESSAGE=new ImageIcon();
	public static ImageIcon ICON_DESTINATARIO=new ImageIcon();
	public static ImageIcon MESSAGE_SENDED=new ImageIcon();
	public static ImageIcon MESSAGE_UNCONFIRMED=new ImageIcon();
	public static ImageIcon ICON_ITINERARIO=new ImageIcon();
	public static ImageIcon SUBIR=new ImageIcon();
	public static ImageIcon BAJAR=new ImageIcon();
	public static ImageIcon PUNTO_DESTINO=new ImageIcon();
	public static ImageIcon BTN_IZQ=new ImageIcon();
	public static ImageIcon BTN_DER=new ImageIcon();
	public static ImageIcon ADD_FAVORITES=new ImageIcon();
	public static ImageIcon STOP_TRAVEL=new ImageIcon();
	public static ImageIcon LENS=new ImageIcon();
	public static ImageIcon SEEK=new ImageIcon();
	public static ImageIcon PLACE=new ImageIcon();
	public static ImageIcon MEASURE=new ImageIcon();
	public static ImageIcon CLIPBOARD=new ImageIcon();
	public static ImageIcon GOOGLE_MAPS=new ImageIcon();
	public static ImageIcon SELECT_AREA=new ImageIcon();
	public static ImageIcon HIDE_TRUE=new ImageIcon();
	public static ImageIcon HIDE_FALSE=new ImageIcon();
	public static ImageIcon PERSONALIZE=new ImageIcon();
	public static ImageIcon PERSONALIZE_OVER=new ImageIcon();
	// CONTEXTO ESTATICO QUE SE EJECUTA UNA SOLA VEZ
	static {
		// Runs once, when the class is first initialized and after the field initializers above.
		// An exception thrown by a loader call here surfaces as ExceptionInInitializerError and
		// leaves the class unusable for the rest of the run.
		MEASURE= Utilities.loadResourceImageIcon("measure.png");
		PLACE= Utilities.loadResourceImageIcon("iconPlace.png");
		SEEK= Utilities.loadResourceImageIcon("seek.png");
		LENS=Utilities.loadResourceImageIcon("lupa.png");
		ADD_FAVORITES=Utilities.loadResourceImageIcon("bookmark-new-2.png");
		BTN_IZQ=Utilities.loadResourceImageIcon("izq.png");
		BTN_DER=Utilities.loadResourceImageIcon("drcha.png");
		PUNTO_DESTINO=Utilities.loadResourceImageIcon("point.png");
		BAJAR=Utilities.loadResourceImageIcon("bajar.png");
		SUBIR=Utilities.loadResourceImageIcon("subir.png");
		ICON_ITINERARIO=Utilities.loadResourceImageIcon("trackIcon.png");
		MESSAGE_SENDED=Utilities.loadResourceImageIcon("mensaje_enviado.png");
		MESSAGE_UNCONFIRMED=Utilities.loadResourceImageIcon("mensaje_sin_confirmar.png");
		ICON_DESTINATARIO=Utilities.loadResourceImageIcon("mail-forward.png");
		EDIT_MESSAGE=Utilities.loadResourceImageIcon("document-edit.png");
		REFRESH=Utilities.loadResourceImageIcon("refresh.png");
		BROKEN=Utilities.loadResourceImageIcon("dialog-close.png");
		BROWSER=Utilities.loadResourceImageIcon("web-browser.png");
		VIEW_POSITIONS=Utilities.loadResourceImageIcon("view_positions.png");
		EXPORT_POSITIONS=Utilities.loadResourceImageIcon("export_positions.png");
		DOWN=Utilities.loadResourceImageIcon("down.png");
		MESSAGE=Utilities.loadResourceImageIcon("view-pim-mail.png");
		GRAFICO=Utilities.loadResourceImageIcon("office-chart-bar.png");
		PAPELERA=Utilities.loadResourceImageIcon("Crystal_Clear_filesystem_trashcan_empty_16.png");
		COORDINATES_SEARCH = Utilities.loadResourceImageIcon("Crystal_Clear_action_find.png");
		ICON_CONFIG = Utilities.loadResourceImageIcon("16_Crystal_Clear_app_kservices.png");
		LOGO_APP16 = Utilities.loadResourceImageIcon("anubesport_favicon.png");
		IBUTTON = Utilities.loadResourceImageIcon("Ibutton_16.png");
		IBUTTON2 = Utilities.loadResourceImageIcon("Ibutton.png");
		CONECTADO26 = Utilities.loadResourceImageIcon("conectado24.png");
		CONECTADO16 = Utilities.loadResourceImageIcon("conectado16x16.png");
		DESCONECTADO26 = Utilities.loadResourceImageIcon("desconectado24.png");
		DESCONECTADO16 = Utilities.loadResourceImageIcon("desconectado16x16.png");
		ESTACIONADO = Utilities.loadResourceImageIcon("parking.png");
		URL_ESTACIONADO = Utilities.getResourceImageUrl("parking.png");
		SINCONTACTO = Utilities.loadResourceImageIcon("sincontacto.png");
		URL_SINFIX = Utilities.getResourceImageUrl("new.png");
		RETENTION_TRAVEL = Utilities.loadResourceImageIcon("retention_travel.png");
		RETENCION = Utilities.loadResourceImageIcon("retencion.png");
		URL_RETENCION = Utilities.getResourceImageUrl("retencion.png");
		FLECHA_RUMBO = Utilities.loadResourceImageIcon("flecha.png");
		URL_FLECHA_RUMBO = Utilities.getResourceImageUrl("flecha.png");
		NORTE = Utilities.loadResourceImageIcon("norte.png");
		NOROESTE = Utilities.loadResourceImageIcon("noroeste.png");
		NORESTE = Utilities.loadResourceImageIcon("noreste.png");
		SUR = Utilities.loadResourceImageIcon("sur.png");
		SUROESTE = Utilities.loadResourceImageIcon("suroeste.png");
		SURESTE = Utilities.loadResourceImageIcon("sureste.png");
		OESTE = Utilities.loadResourceImageIcon("oeste.png");
		ESTE = Utilities.loadResourceImageIcon("este.png");
		SELECTED = Utilities.loadResourceImageIcon("selected.png");
		NOSELECTED = Utilities.loadResourceImageIcon("noselected.png");
		GLOBO_INFO = Utilities.loadResourceImageIcon("globo.png");
		CAPTION_GLOBO  = Utilities.loadResourceImageIcon("caption.png");
		TRACK = Utilities.loadResourceImageIcon("track.png");
		FLAG = Utilities.loadResourceImageIcon("flag.png");
		TRACK_RAINBOW = Utilities.loadResourceImageIcon("track-rainbow.png");
		FLAG_RAINBOW = Utilities.loadResourceImageIcon("flag-rainbow.png");
		WAYPOINT = Utilities.loadResourceImageIcon("flag-red.png");
		WAYPOINT16 = Utilities.loadResourceImageIcon("flag-red_16.png");
		BOTON_OFF = Utilities.loadResourceImageIcon("16_Crystal_Clear_app_shutdown.png");
		CROSS=Utilities.loadResourceImageIcon("cross.png");
		FILTER=Utilities.loadResourceImageIcon("16_filter.png");
		SORT=Utilities.loadResourceImageIcon("Az.png");
		STOP_TRAVEL=Utilities.loadResourceImageIcon("stop_travel.png");
		CLIPBOARD=Utilities.loadResourceImageIcon("clipboard.png");
		GOOGLE_MAPS=Utilities.loadResourceImageIcon("google-maps.png");
		SELECT_AREA=Utilities.loadResourceImageIcon("select-area.png");
		HIDE_TRUE=Utilities.loadResourceImageIcon("hideTrue.png");
		HIDE_FALSE=Utilities.loadResourceImageIcon("hideFalse.png");
		PERSONALIZE=Utilities.loadResourceImageIcon("personalize.png");
		PERSONALIZE_OVER=Utilities.loadResourceImageIcon("personalizeOver.png");
    }
	/** 
	 * @param val número decimal positivo a ser pasado a Hexadecimal.
	 * @return val en Hexadecimal
	 */
	public static String changeDectoHex(int val){
		// Integer.toHexString gives lowercase digits without leading zeros and treats negatives as
		// unsigned 32-bit values: 255 gives "ff", 10 gives "a", and -1 gives "ffffffff".
		String result=null;
		try{
			result=Integer.toHexString(val);
		}catch(Exception e){result="00";}
		return result;
	}
/**
 * Passes a sequence of text to character codification (ASCII) based on Hexadecimal code
 * @param val Alphanumeric text to be transform.
 * @return Transformed text
 */
	public static String CodeHex(String val){
		// Builds the code one UTF-16 unit at a time: "Hi" becomes "0048" followed by "0069", that
		// is "00480069", which convertHexToString turns back into "Hi". A null val throws
		// NullPointerException at length(), and an empty one returns an empty string.
		StringBuilder result=new StringBuilder();
		int siz=val.length();
		for(int i=0;i<siz;i++){
			int v=val.charAt(i);
			// Four hex digits per character, so that any character is decoded back in groups of four.
			result.append(String.format("%04x", v));
		}
		return result.toString();
	}
/**
 * Pass an ASCII hexadecimal code sequence of characters to a normal associated characters
 * @param value sequence of Hexadecimal characters with Unicode
 * @return the value converted in alphanumeric.
 */
	public static String convertHexToString(String value) {
		// Reads four hex digits at a time while at least four remain, so a trailing group of one
		// to three characters is dropped: "0041F" yields "A". A group containing a non-hex
		// character makes Integer.parseInt throw NumberFormatException, and every group up to
		// "ffff" fits in one char.
		StringBuilder sb = new StringBuilder();
		for(int i=0;i < value.length()-3;i+=4){
			String output = value.substring(i, (i + 4));
			int decimal = Integer.parseInt(output, 16);
			sb.append((char)decimal);
		}
		return sb.toString();
	}
/**
 * @param val String delimited that contains strings representing the positions of routes. 
 * The structure is the following one: name;latitude;longitude*name;latitude;longitude*...
 * @return FastTable<Track> with the positions found
 */
	public static FastTable<Track> ExtratRoutePositions(String val){
		// Each '*'-separated item becomes one Track, even when it carries fewer fields:
		// "A;40,5;-3,7*B" gives Track A at (40.5, -3.7) and Track B at (0, 0). Decimal commas
		// become dots before parsing, fields after the third are ignored, and an empty latitude or
		// longitude field makes Double.parseDouble throw NumberFormatException. The name is stored
		// as the Track's description.
		FastTable<Track> positions=new FastTable<Track>();
		// Partimos la cadena por los asteriscos
		String[] dataItinerary = val.split("\\*");
		for(int i=0;i < dataItinerary.length;i++){
			String[] datas = dataItinerary[i].split(";");
			String v=null;
			String name="";
			double latitud=0,longitud=0;
			for(int j=0;j < datas.length;j++){
				v = datas[j];
				if(v != null){
					switch(j){
						case 0:	name=v; break; // name
						case 1: v = v.replace(",", "."); latitud = Double.parseDouble(v); break; // latitud
						case 2: v = v.replace(",", "."); longitud = Double.parseDouble(v); break; // longitud
					}
				}
			}
			Track posicion=new Track(null,latitud,longitud);
			posicion.setDescription(name);
			positions.add(posicion);
		}
		return positions;
	}
/**
 * Creation of the list of favorite routes via the string received from the server.
 * @param val Contains the list of favorite routes.  
 * @return FastTable <Itinerary> with the obtained results.
 */
	public static FastTable<Itinerary> ExtractFavoritesRoutes(String val){
		// Every row after row 0 yields one Itinerary, even when none of its columns could be read.
		// Columns are split on the literal two characters "|\", since the regex escapes both the
		// bar and the backslash.
		FastTable<Itinerary> itinerarios=new FastTable<Itinerary>();
		// División de la tarma a nivel filas, ecepción hecha de la primera fila
		String[] filas = val.split("#_");
		// A non-numeric id in column 0 makes Long.parseLong throw NumberFormatException, which
		// ends the whole parse rather than just the row.
		for(int i=1;i<filas.length;i++){
			// Partimos por el carácter de separación de columnas
			String[] campos=filas[i].split("\\|\\\\");
			// Iterator
			String campo=null;
			// Ramble object
			Itinerary itinerario=new Itinerary();
			// maximum field counter
			for(int j=0; j<campos.length;j++){
				// valor actual
				campo = campos[j];
				// control
				if(campo != null && !campo.trim().isEmpty() && !campo.contains("|\\."+"FIN"+".")){
					// Según el número de columna
					switch(j){
						// Columna ID
						case 0:	itinerario.setItineraryId(Long.parseLong(campo));
								break;
						// Columna extracto posición Itinerario
						case 1: int p=campo.indexOf("#");
								if(p > -1) {
									String v = campo.substring(3, p);
									itinerario.setName(v);//Guardamos el nombre
									// Extraemos y guardamos las posiciones != el nombre
									itinerario.setListPositions(ExtratRoutePositions(campo.substring(p+1)));
								}
								break;
					}
				}
			}
			// Guardamos el Itinerario recuperado.
			itinerarios.add(itinerario);
		}
		return itinerarios;
	}
/**
 * Creation of the list of the available routes via the string received from the server.
 * @param val Contains the list of the available routes.
 * @return FastTable <Itinerary> with the obtained results.
 */
	public static FastTable<Itinerary> ExtractRoutes(String val){
		// Same row and column splitting as ExtractFavoritesRoutes, but columns 0 to 2 fill a fresh
		// Vehiculo that is attached to the itinerary as its destinatario once the row is done;
		// column 4 carries the name and positions and column 5 the integer status.
		FastTable<Itinerary> itinerarios=new FastTable<Itinerary>();
		// División de la tarma a nivel filas, ecepción hecha de la primera fila
		String[] filas = val.split("#_");
		for(int i=1;i<filas.length;i++){
			// Partimos por el carácter de separación de columnas
			String[] campos=filas[i].split("\\|\\\\");
			// iterador
			String campo=null;
			// objeto Ramble Route
			Itinerary itinerario=new Itinerary();
			// Objeto Vehicle para añadirlo al itinerario como DESTINATARIO
			Vehiculo vh=new Vehiculo();
			// valor máximo de columnas
			for(int j=0; j<campos.length;j++){
				// valor actual
				campo = campos[j];
				// control
				if(campo != null && !campo.trim().isEmpty() && !campo.contains("|\\."+"FIN"+".")){
					// Según el número de columna
					int p=0;
					switch(j){
						// Columna ID
						case 0: long id=Long.parseLong(campo);
								vh.setId(id);
								break;
						// Columna Modelo
						case 1: vh.setModelo(campo);
								break;
						// Columna Conductor
						case 2: vh.setConductor(campo);
								break;
						// Columna Fecha Ramble
						case 3: SimpleDateFormat formatoFecha = new SimpleDateFormat(Utiles.FORMATO_FECHA_HORA);
							    Date fecha = formatoFecha.parse(campo, new ParsePosition(0));
							    if(fecha == null){
							    	fecha = new Date(0);
							   	}
							    itinerario.setDate(fecha);
							   	break;
						// Columna extracto posición Ramble
						case 4: p=campo.indexOf("#");
								if(p > -1) {
									String v = campo.substring(3, p);
									itinerario.setName(v);//Guardamos el nombre
									// Extraemos y guardamos las posiciones != el nombre
									itinerario.setListPositions(ExtratRoutePositions(campo.substring(p+1)));
								}
								break;
						// Columna Status de la Ruta
						case 5: itinerario.setStatus(Integer.parseInt(campo));
							    break;
					}
				}
			}
			// Guardamos el vehículo generado como destinatario
			itinerario.setDestinatario(vh);
			// Guardamos el Ramble recuperado.
			itinerarios.add(itinerario);
		}
		return itinerarios;
	}
/**
 * Returns the list of incoming and outgoing messages depending of received data.
 * @param box Indicate the type to extract.
 * @param val cell string containing the mobile terminal messages.
 * @return FastTable with the messages
 */
	public static FastTable<?> ExtractMessages(TypeMailbox box, String val){
		// The returned table always holds MessageWrapper objects; the wildcard return type means
		// callers must cast its elements. Both mailbox layouts skip row 0 and blank columns and
		// add one message per row even when every column was blank.
		FastTable<MessageWrapper> messagesList=new FastTable<MessageWrapper>();
		// División de la cadena a nivel filas, exepción hecha de la primera fila
		String[] filas = val.split("#_");
		// INPUT rows: column 0 is the unread flag ("1" means unread, any other value read), column
		// 1 the date with the epoch as fallback, column 2 goes to setReceiver and column 3 is the
		// text.
		if(box == TypeMailbox.INPUT){
			for(int i=1;i<filas.length;i++){
				// Partimos por el carácter de separación de columnas
				String[] campos=filas[i].split("\\|\\\\");
				// iterador
				String campo=null;
				// objeto MessageWrapper
				MessageWrapper newMessage=new MessageWrapper();
				// valor máximo de columnas
				for(int j=0; j<campos.length;j++){
					// valor actual
					campo = campos[j];
					// control
					if(campo != null && !campo.trim().isEmpty() && !campo.contains("|\\."+"FIN"+".")){
						// Según el número de columna
						switch(j){
							// Column 0 - status message
							case 0: if(campo.equals("1")){
										newMessage.setUnread(true);
									}else{newMessage.setUnread(false);}
									break;
							// Column 1 - message delivery date
							case 1: SimpleDateFormat formatoFecha = new SimpleDateFormat(Utiles.FORMATO_FECHA_HORA);
									Date fecha = formatoFecha.parse(campo, new ParsePosition(0));
									if(fecha == null){
										fecha = new Date(0);
									}
									newMessage.setDate(fecha);
									break;
							// Column 2 - Sender
							case 2: newMessage.setReceiver(campo); break;
							// Column 3 - message data
							case 3: newMessage.setMessage(campo); break;
						}
					}
				}
				// We store the message obtained (complete):
				messagesList.add(newMessage);
			}
		}else{
			// Other mailboxes: column 0 date, 1 setSender1, 2 SetWho, 3 text, 4 status code, 5
			// status date; both dates fall back to the epoch when they cannot be parsed.
			for(int i=1;i<filas.length;i++){
				// Partimos por el carácter de separación de columnas
				String[] campos=filas[i].split("\\|\\\\");
				// iterador
				String campo=null;
				// objeto MessageWrapper
				MessageWrapper newMessage=new MessageWrapper();
				// valor máximo de columnas
				for(int j=0; j<campos.length;j++){
					// valor actual
					campo = campos[j];
					// control
					if(campo != null && !campo.trim().isEmpty() && !campo.contains("|\\."+"FIN"+".")){
						// Según el número de columna
						switch(j){
							// Column 0 - post date in gest Mail
							case 0: SimpleDateFormat formatoFecha = new SimpleDateFormat(Utiles.FORMATO_FECHA_HORA);
									Date fecha = formatoFecha.parse(campo, new ParsePosition(0));
									if(fecha == null){
										fecha = new Date(0);
									}
									newMessage.setDate(fecha);
									break;
							// Column 1 - Sender
							case 1: newMessage.setSender1(campo); break;
							// Column 2 - receiver
							case 2: newMessage.SetWho(campo); break;
							// Column 3 - message
							case 3: newMessage.setMessage(campo); break;
							// Column 4 - Status Message
							case 4:	TypeStatusMessage status=TypeStatusMessage.UNPROCESSED;
									// comparamos la respuesta obtenida:
									switch(Integer.parseInt(campo)){
										// Status codes map as 1 to READED, 4 to SENDED and 5 to
										// UNCONFIRMED; any other number, for example 2, keeps
										// UNPROCESSED, while a non-numeric column throws
										// NumberFormatException.
										case 1: status=TypeStatusMessage.READED;	break;
										case 4: status=TypeStatusMessage.SENDED;	break;
										case 5: status=TypeStatusMessage.UNCONFIRMED; break;
									}
									newMessage.setStatus(status);
									break;
							// Column 5 - status date
							case 5:	SimpleDateFormat formatoFecha2 = new SimpleDateFormat(Utiles.FORMATO_FECHA_HORA);
									Date fecha2 = formatoFecha2.parse(campo, new ParsePosition(0));
									if(fecha2 == null){
										fecha2 = new Date(0);
									}
									newMessage.setDateStatus(fecha2);
									break;
						}
					}
				}
				// Guardamos el mensaje obtenido:
				messagesList.add(newMessage);
			}
			
		}
		// Devolvemos el resultado
		return messagesList;
	}
/**
 * Returns de Canbus data associated to these vehicles.
 * @param value Canbus string data. 
 * @return FastTable list<Canbus>
 */
	public static FastTable<Canbus> ExtractCanbus(String value){
		// Columns 0 and 1 are never read because the column loop starts at 2; column 2 is the
		// date, columns 3 to 8 are integers and columns 9 to 12 are decimals. One Canbus object is
		// added per row.
		FastTable<Canbus> valuesCanbus=new FastTable<Canbus>();
		// División del texto pasado por las distintas filas y quitamos la cabecera
		String[] filas = value.split("#_");
		for(int i=1;i<filas.length;i++){
			// Partimos por el carácter de separación de columnas
			String[] campos=filas[i].split("\\|\\\\");
			// iterador
			String campo=null;
			// Canbus data
			Canbus dataCanbus=new Canbus();
			// Comenzamos en la tercera columna:
			for(int j=2; j<campos.length;j++){
				// valor actual
				campo = campos[j];
				// vamos comprobando lo que hay en cada columna:
				if(campo != null && !campo.trim().isEmpty()){
					// Según el número de columna
					switch(j){
					// Columna fecha posición
					case 2: SimpleDateFormat formatoFecha = new SimpleDateFormat(Utiles.FORMATO_FECHA_HORA);
							Date fecha = formatoFecha.parse(campo, new ParsePosition(0));
							if(fecha == null){
						    	fecha = new Date(0);
						   	}
							dataCanbus.setDate(fecha);
							break;
					// Columns 3 to 8 must be plain integers in range: "95" parses, but "95,5", or
					// a value above 32767 in a Short column, throws NumberFormatException and
					// stops the whole parse.
					case 3:	dataCanbus.setSpeed(Short.parseShort(campo)); break;// Velocidad
					case 4:	dataCanbus.setPercentTank(Short.parseShort(campo)); break;// % Depósito
					case 5:	dataCanbus.setRPM(Integer.parseInt(campo)); break;// RPM
					case 6:	dataCanbus.setEngineHours(Long.parseLong(campo)); break;// Horas motor
					case 7:	dataCanbus.setTemperature(Short.parseShort(campo)); break;// Temperatura
					case 8:	dataCanbus.setUsedLiters(Long.parseLong(campo)); break;// Litros consumidos
					// Decimal columns are read only when isNumeric accepts them, then parsed with
					// German conventions, comma as decimal separator and dot as grouping:
					// "1.234,5" becomes 1234.5f and "12,5" becomes 12.5f. A column that isNumeric
					// rejects leaves the Canbus default in place.
					case 9:	if(isNumeric(campo)){
								Float valor=formatStringToNumber(campo).floatValue();
								if(valor != null){
									dataCanbus.setTraveledKilometers(valor);
								}else{dataCanbus.setTraveledKilometers(0F);}
							} break;
					case 10: if(isNumeric(campo)){
								Float valor=formatStringToNumber(campo).floatValue();
								if(valor != null){
									dataCanbus.setUsedLitersWithAccuracy(valor);
								}else{dataCanbus.setUsedLitersWithAccuracy(0F);}
							} break;
					case 11: if(isNumeric(campo)){
					 			Float valor=formatStringToNumber(campo).floatValue();
					 			if(valor != null){
					 				dataCanbus.setLitersForHour(valor);
								}else{dataCanbus.setLitersForHour(0F);}
							}break;
					case 12: if(isNumeric(campo)){
								Float valor=formatStringToNumber(campo).floatValue();
								if(valor != null){
									dataCanbus.setKilometersForLiter(valor);
								}else{dataCanbus.setKilometersForLiter(0F);}
							} break;
					}
				}
			}
			// save the canbus data
			valuesCanbus.add(dataCanbus);
		}
		return valuesCanbus;
	}
/**
 * Returns the array list of PositionPath obtained via string that arrives as argument.
 * @param vehiculo Vehicle corresponding to the positions.
 * @param layerOwner layer that will have the vehicle's positions.
 * @param val string that contains the positions.
 * @return FastTable Contains the extracted positions.
 */
	public static FastTable<PositionPath> ExtractRecorrido(Vehiculo vehiculo, TravelLayer layerOwner, String val){
		// Builds one PositionPath per row after row 0, owned by layerOwner and vehiculo; blank
		// columns keep the PositionPath defaults.
		FastTable<PositionPath> listaRecorrido=new FastTable<PositionPath>();
		PositionPath posicion;
		// División del texto pasado por las distintas filas y quitamos la cabecera
		String[] filas = val.split("#_");
		for(int i=1;i<filas.length;i++){
			// Partimos por el carácter de separación de columnas
			String[] campos=filas[i].split("\\|\\\\");
			posicion= new PositionPath(layerOwner,vehiculo);
			// iterador
			String campo=null;
			// Vamos evaluando columna por columna
			for(int j=0; j<campos.length ; j++){
				// Cargamos el campo
				campo=campos[j];
				// controlamos que sea un campo válido
				if(campo != null && ! campo.trim().isEmpty()){
					// guardamos el valor dependiendo de la Columna
					switch(j){
						// The date is kept as the raw text of the column, not parsed.
						case 0:	posicion.setFecha(campo); break; // Fecha
						case 1: campo=campo.replace(",", ".");
								posicion.setLatitud(Double.parseDouble(campo)); break;//Latitud
						case 2: campo=campo.replace(",", ".");
								posicion.setLongitud(Double.parseDouble(campo)); break;//Longitud
						// Column 3's own text is ignored: the place label is rebuilt from the
						// latitude and longitude parsed in columns 1 and 2, which the loop visits
						// earlier, with seven decimals in the default locale; 40.5 and -3.7 give
						// "40.5000000 -3.7000000" where the decimal separator is a dot.
						case 3: posicion.setLugar(String.format("%.7f %.7f",posicion.getLatitud(),posicion.getLongitud())); break; // POI
						// Column 4 is the sensor string, for example "b85;t23,5", which
						// ExtractValueSondas turns into this position's sensor list.
						case 4: ExtractValueSondas(campo, posicion); break; // Sondas
						case 5: // Contacto
								if(campo.equals("1")){
									posicion.setContacto(true);
								}else{posicion.setContacto(false);}
								break;
						case 6:	posicion.setVelocidad(Short.parseShort(campo)); break; // Velocidad
						case 7: posicion.setRumbo(Short.parseShort(campo)); break; // Rumbo
						case 8: posicion.setDistancia(Long.parseLong(campo)); break; // Distancia
						// The halo colour is six hex digits of RGB: "FF8000" gives Color(255, 128,
						// 0). The Color(int) constructor ignores the top byte, so the colour is
						// always opaque.
						case 9: posicion.setColorHalo(new Color(Integer.parseInt(campo,16))); break;// color Halo
						case 10: // Fix
								if(campo.equals("1")){
									posicion.setFix(true);
								}else{posicion.setFix(false);}
								break;
					}
				}
			}
			// control de que la posicion sea valida:
			if(posicion.getLat() == 0 && posicion.getLon() == 0){
				posicion.setVisible(false);
			}else{posicion.setVisible(true);}
			// Añadimos la posición
			listaRecorrido.add(posicion);
		}
		return listaRecorrido;
	}
/**
 * Routine that takes the data received from the server and updates the vehicles of the list.
 * @param val string from which we extract the vehicle data.
 * @param Vehiculos list of vehicles to update.
 */
	public static void ExtractMonitor(String val, FastList<Vehiculo> Vehiculos){
		// Vehicle we are going to update
		Vehiculo coche = null;
		//String contenedor del nuevo valor del monitor
		String campo = null;
		// Identifier of the vehicle
		long id=0;
		// División de la tarma a nivel filas, ecepción hecha de la primera fila
		String[] filas = val.split("#_");
		// Updates vehicles already held in Vehiculos rather than creating new ones. coche and id
		// are declared outside the row loop, so they keep the previous row's values until column 0
		// of the current row sets them. Column 7 has no case and is ignored, and column 8's text
		// is replaced by a label built from the latitude and longitude.
		for(int i=1;i<filas.length;i++){
			// Partimos por el carácter de separación de columnas
			String[] campos=filas[i].split("\\|\\\\");
			for(int j=0; j<campos.length;j++){
				// valor actual de la columna
				campo=campos[j];
				// control
				if(campo != null && !campo.trim().isEmpty() && !campo.startsWith(".FIN.")){
					// Dependiendo del número de columna:
					switch(j){
						// When the id is not in the list, getVehiculoByID returns null and the
						// check after the switch ends the row, so rows for unknown ids are skipped
						// after column 0.
						case 0: id=Long.parseLong(campo); //ID unica del vehículo.
								coche=getVehiculoByID(Vehiculos,id);
								break;
						case 1: coche.setModelo(campo);
								break;
						case 2: coche.setMatricula(campo);
								break;
						case 3: coche.setConductor(campo);
								break;
						case 4: // Fecha y hora de la última posición
							    coche.setFecha(campo);
							    break;
						case 5: // Latitud de la posición
								campo=campo.replace(",",".");
								coche.setLatitud(Double.parseDouble(campo));
								break;
						case 6: // Longitud de la posición
								campo=campo.replace(",",".");
								coche.setLongitud(Double.parseDouble(campo));
								break;
						case 8: // Descripción de la posición
							    coche.setLugar(String.format("%.7f %.7f",coche.getLatitud(),coche.getLongitud()));
								break;
						case 9: // Sondas ó entradas digitales del vehículo
								ExtractValueSondas(campo, coche);
								break;
						case 10: // Estado de la conexión servidor<->vehículo
								// Only the letter "c" marks the vehicle as disconnected; any other
								// non-blank value, "0" included, marks it connected.
								if(campo.equals("c")){
									coche.setConectado(false);					
								}else{ coche.setConectado(true);}
								break;
						case 11: // Rumbo de la posición
								coche.setRumbo(Short.parseShort(campo)); break;
						case 12: // Distancia recorrida hasta la posición
								coche.setDistancia(Long.parseLong(campo));	break;
						case 13: // Estado del Contacto
								if(campo.equals("1")){coche.setContacto(true);}
								else{coche.setContacto(false);} break;
						case 14: // HDOP
								coche.setHDOP(Short.parseShort(campo));
								break;
						case 15: // Velocidad de la posición
								coche.setVelocidad(Short.parseShort(campo));
								break;
						case 16: // Bit signal cell phone cover
								// Coverage is false whenever the text contains the digit 0
								// anywhere, so "0" and "10" both mean no coverage while "1" means
								// coverage; the same text is then parsed as a Short into the fix
								// bits.
								if(campo.contains("0")){
									coche.Cobertura(false);
								}else{coche.Cobertura(true);}
								coche.setBitFix(Short.parseShort(campo));
								break;
						case 17: //Trigger status alarm
								// Only the exact text "0" clears the alarm; every other non-blank
								// value sets it.
								if(campo.equals("0")){
									coche.setAlerta(false);
								}else{coche.setAlerta(true);}
								break;
						case 18: // Info Platform
								coche.setInfo(campo); break;
						case 19:// Last time per status
							
								// Unlike the other parsers, an unparseable date is stored as null
								// here instead of being replaced by the epoch.
								SimpleDateFormat formatoFecha = new SimpleDateFormat(Utiles.FORMATO_FECHA_HORA);
								Date fecha = formatoFecha.parse(campo, new ParsePosition(0));
								
								coche.setDateStartCurrentStatus(fecha);
								
								break;
						case 20: // ToolTipText Status
								
								coche.setCurrentLifeStatus(campo); break;
					}
					// Vehicle not found: stop reading this row
					if(coche == null){
						break;
					}
				}
			}
		}
	}
/**
 * Search the vehicle with the id, passed as paramenter, inside the vehicles list.
 * @param Vehiculos List of the user's vehicles.
 * @param id Vehicle Identifier, which one would like to recover.
 * @return Vehiculo Searchd vehicle.
 */
	public static Vehiculo getVehiculoByID(FastList <Vehiculo> Vehiculos,long id){
		// Linear scan that stops at the first vehicle whose id matches, so with duplicate ids the
		// earliest one wins; returns null when nothing matches or the list is empty.
		Vehiculo coche=null;
		// iterador
		Iterator <Vehiculo> iterador= Vehiculos.iterator();
		// condición salida
		boolean encontrado=false;
		while(iterador.hasNext() && !encontrado){
			Vehiculo elemento=iterador.next();
			if(elemento.getId() == id){
				encontrado=true;
				coche=elemento;
			}
		}
		return coche;
	}
/**
 * Returns the vehicle searched by its identifier received as parameter.
 * @param vehiculos List of vehicles
 * @param id Indentifier of the searched vehicle
 * @return Vehicle found, or null if there is none
 */
	public static Vehiculo getVehiculoByID(List <Vehiculo> vehiculos,long id){
		// Same first-match rule as the FastList overload, but walks by index and so relies on
		// get(i); returns null when nothing matches.
		Vehiculo vehiculo=null;
		boolean found=false;
		for(int i=0; !found && i<vehiculos.size(); i++){
			if(vehiculos.get(i).getId()==id){
				vehiculo=vehiculos.get(i);
				found=true;
			}
		}
		return vehiculo;
	}
/**
 * Checks if the MapMarker element received as argument is present with the exact entered reference or with the structure
 * expected till identify it, in such case, returns the index in the list of the vehicle, other case
 * returns -1.
 * @param list MapMarker list, which we will check.
 * @param mark MapMarker they will search.
 * @return int Index of the vehicle in the array
 */
	public static int indexFound(List<? extends MapMarker> list,MapMarker mark){
		// Returns the position of the first element for which isEqualTo(mark) is true, which need
		// not be equals. index is pre-incremented before each test: with [a, b, c] and mark
		// matching b it tests 0 and then 1 and returns 1. No match returns -1, and so do null
		// arguments.
		if((list == null)||(mark == null)){ return -1;}
		// iterator of the array
		int index=-1;
		// Array length
		int nElements=list.size();
		// End condition
		boolean found=false;
		// Bucle
		while(!found && ++index<nElements){
			if(list.get(index).isEqualTo(mark)){ found=true;}
		}
		// condition
		if(!found){return -1;}
		// MapMarker index is returned
		else{
			return index;
		}
	}
/**
 * Check if MapMarker element received as argument is present in the list.
 * @param list MapMarker list, which we will check
 * @param mark MapMarker they will search
 * @return boolean true-> exists / false-> unexists
 */
	public static boolean existMapMarker(List<? extends MapMarker> list,MapMarker mark){
		// Bucle condition
		boolean found=false;
		// iterator
		int i=0;
		// Bucle which check if a element exists
		while(!found && i<list.size()){
			// Same isEqualTo test as indexFound but without the null guard, so a null list throws
			// NullPointerException; i advances only on a miss, and the loop ends as soon as found
			// is set.
			if(list.get(i).isEqualTo(mark)){
				found=true;
			}else{i++;}
		}
		return found;
	}
	/**
	 * Returns the Matcher according the defined regular expression. 
	 * @param value String to search
	 * @return Matcher object
	 */
	private static Matcher getTiposSensores(String value){
		// Group 1 of FORMATO_TYPE_SONDAS is the type (optional digits, then letters), group 2 an
		// optional comparison sign, group 3 an optional signed number and group 4 the colour after
		// '#'. The pattern is compiled on every call and the matcher is advanced to the first
		// match only; the result of find is not checked, so reading a group when nothing matched
		// throws IllegalStateException.
		Pattern patron=Pattern.compile(Utiles.FORMATO_TYPE_SONDAS);
		Matcher matcher=patron.matcher(value);
		matcher.find();
		return matcher;
	}
/**
 * Returns the list of digital entries that has the vehicle according the string received
 * @param val String whose structure we will use for extract the ibuttons
 * @return list<Ibutton> with the found entries
 */
	public static List<Ibutton> ExtractIbuttons(String val){
		// One Ibutton per row after row 0, numbered with the row index starting at 1, so the
		// numbers follow the reply order even when a row's columns are blank.
		List<Ibutton> listaIbuttons=new LinkedList<Ibutton>();
		// Dividimos la tarma a nivel filas, exepcion hecha de la primera fila
		String[] filas = val.split("#_");
		for(int i=1;i<filas.length;i++){
			// Partimos por el caracter de separacion de columnas
			String[] campos=filas[i].split("\\|\\\\");
			String campo=null;
			Ibutton ibutton=new Ibutton();
			ibutton.setNumeroIbutton(i);
			for(int j=0; j<campos.length;j++){
				campo=campos[j];
				// control
				if(campo != null && !campo.trim().isEmpty()){
					// Dependiendo del numero de columna
					switch(j){
						case 0: ibutton.setID(Long.parseLong(campo)); break;// id
						case 1: ibutton.setName(campo);	break;// nombre
						case 2: ibutton.setDate(campo); break;// Fecha posicion
						case 3: campo=campo.replace(",",".");// Latitud
								ibutton.setLatitud(Double.parseDouble(campo)); break;
						case 4: campo=campo.replace(",",".");// Longitud
								ibutton.setLongitud(Double.parseDouble(campo)); break;
						case 5: if(campo.equals("1")){
									ibutton.setVisible(true);
								}else{ibutton.setVisible(false);} // Visible de las entradas digitales
								break;
						// The description column's own text is discarded and replaced by latitude
						// and longitude joined with a space using Double's string form: 40.5 and
						// -3.7 give "40.5 -3.7". Columns 3 and 4 come first in the loop, so their
						// values are already set.
						case 6: ibutton.setLugar(ibutton.getLat()+ " " + ibutton.getLon()); break; // Descripcion
					}
				}
			}
			// Añadimos la entrada digital 
			listaIbuttons.add(ibutton);
		}
		return listaIbuttons;
	}
/**
 * Update the list of vehicles according the data received from the server
 * @param val String where are the data of the vehicles separated by pairs.
 * @param Id Identifier of the client or group the vehicles belong to
 * @return FastList<Vehiculo> with the vehicles extracted from the string
 * @throws ParseException
 */
	public static FastList<Vehiculo> newExtractVehicles(String val, long Id) throws ParseException{
		// Builds new Vehiculo objects, one per row after row 0, numbered from 1 and tagged with
		// the client or group Id, and updates the capability flags on the shared VisorControl
		// instance. The single SimpleDateFormat is local to this call and so not shared with other
		// threads, which matters because SimpleDateFormat is not thread-safe.
		FastList<Vehiculo> listaVehiculos=new FastList<Vehiculo>();
		Date fecha=null;
		SimpleDateFormat formatoFecha = new SimpleDateFormat(Utiles.FORMATO_FECHA_HORA);
		VisorControl vc = VisorControl.getInstance();
		
		// División de la tarma a nivel filas, esepcion hecha de la primera fila
		String[] filas = val.split("#_");
		// iterador de campos
		String campo = null;
		// Recorremos las distintas filas que vienen de la cadena, exepcion hecha de la cabecera
		for(int i=1;i<filas.length;i++){
			// Partimos por el caracter de separacion de columnas
			String[] campos=filas[i].split("\\|\\\\");
			Vehiculo vehiculo = new Vehiculo();
			vehiculo.setEmpresaID(Id);//Id del cliente o grupo, al que pertenece este vehiculo.
			vehiculo.setNumVehiculo(i);
			for(int j=0; j<campos.length;j++){
				// obtenemos campo según posición columna
				campo = campos[j];
				// Si tiene valores
				if(campo != null && !campo.trim().isEmpty()){
					// Según el número de columna
					switch(j){
						case 0:	vehiculo.setId(Long.parseLong(campo)); break;// ID
						case 1: vehiculo.setModelo(campo); break;//model
						case 2: vehiculo.setMatricula(campo); break;//plate
						// Because of the fall-through, the driver text is also parsed as a date;
						// when it does not fit the pattern, the last-position date becomes the
						// epoch and stays so unless column 4 is non-blank.
						case 3: vehiculo.setConductor(campo); //Driver
								// no break: continues with the last position date
						case 4: // Obtenemos la Fecha Ultima POsicion guardada para este vehiculo
								fecha=formatoFecha.parse(campo, new ParsePosition(0));
								if(fecha == null){ fecha = new Date(0);}
								vehiculo.setUltFechaPosiciones(fecha);
								break;
						case 5: // Fecha Ultima Posicion servidor
								fecha=formatoFecha.parse(campo, new ParsePosition(0));
							   	if(fecha == null){
							   		fecha = new Date(0);
							    }
							   	vehiculo.setUltFechaMonitor(fecha);
							   	break;
						case 6: // Fecha duarante el cual se ve el resumido el vehículo.
								fecha=formatoFecha.parse(campo, new ParsePosition(0));
								if(fecha == null){ fecha = new Date(0);}
								vehiculo.setUltFechaResumido(fecha);
								break;
						case 7: // Tipo de terminal de este vehículo
								// Terminal codes: "1" DISPLAY, "2" TOMTOM, "7" GARMIN, "8" TABLET;
								// any other code, such as "3", gives NONE, which
								// hasTerminalItinerary, hasTerminalWayPoint and
								// hasTerminalMessages all reject.
								if(campo.equals("1")){
									vehiculo.setTypeDataTerminal(TypeDataTerminal.DISPLAY);
								}else if(campo.equals("2")){ vehiculo.setTypeDataTerminal(TypeDataTerminal.TOMTOM);
								}else if(campo.equals("7")){ vehiculo.setTypeDataTerminal(TypeDataTerminal.GARMIN);
								}else if(campo.equals("8")){ vehiculo.setTypeDataTerminal(TypeDataTerminal.TABLET);
								}else{vehiculo.setTypeDataTerminal(TypeDataTerminal.NONE);}
								break;
						// Vehicle type codes: 105 gives the TRAILER marker, 115 SHIP and 119
						// MOBILE; 100, 102 and every other code use CAR, and the raw code is
						// stored alongside the marker.
						case 8: short tipo=Short.parseShort(campo);
								switch(tipo){
									case 100: vehiculo.setTipoVehiculo(Marker.CAR,tipo); break;
									case 102: vehiculo.setTipoVehiculo(Marker.CAR,tipo); break;
									case 105: vehiculo.setTipoVehiculo(Marker.TRAILER,tipo); break;
									case 115: vehiculo.setTipoVehiculo(Marker.SHIP,tipo); break;
									case 119: vehiculo.setTipoVehiculo(Marker.MOBILE,tipo); break;
									default: vehiculo.setTipoVehiculo(Marker.CAR,tipo);
								}
								break;
						case 9: vehiculo.setVersionTomTom(campo); break; // TomTom Version
						case 10: // Color del halo asociado a este vehículo, con formato RGB Hexadecimal.
								// The halo colour comes from hex digits; non-hex text or a value
								// beyond int range throws NumberFormatException.
								Color color =new Color(Integer.parseInt(campo,16));
								vehiculo.setColorVehiculo(color);
								break;
						case 11: // Preferencia del color del halo para este vehículo
								vehiculo.setPreferenciaHalo(Short.parseShort(campo)); break;
						case 12: // TACÓGRAFO ONLINE
								if(campo.equals("1")){
									vehiculo.setTacografoOnline(true);
								}else{vehiculo.setTacografoOnline(false);}
								break;
						case 13: // Extended package status
								if(campo.equals("1")){
									vehiculo.setExtendedPackage(true);
								}else{vehiculo.setExtendedPackage(false);} break;
						case 14: // Canbus status available
								if(campo.equals("1")){
									vehiculo.setCanbus(true);
								}else{vehiculo.setCanbus(false);}
								break;
					}
				}
			}
			// RAMBLES TERMINAL
			if(vc.hasTerminalForItinerary == false ){
				vc.hasTerminalForItinerary=hasTerminalItinerary(vehiculo);
			}
			// WAYPOINT TERMINAL
			if(vc.hasTerminalForWaypoint == false ){
				vc.hasTerminalForWaypoint=hasTerminalWayPoint(vehiculo);
			}
			// Sincronizar para evitar accesos de otros hilos sin autorización.
			synchronized(listaVehiculos){
				// Añadimos el vehículo actual a la lista
				listaVehiculos.add(vehiculo);
			}//fin synchronized
		}// fin for1
		formatoFecha=null;
		return listaVehiculos;
	}
/**
 * Update the list of vehicles according to the data received from the server
 * @param val String where they are the separate data of the vehicles in pairs.
 * @param Id Identifier of the client or group the vehicles belong to
 * @return FastList<Vehiculo> Vehicles extracted from the string
 * @throws ParseException
 */
	public static FastList<Vehiculo> ExtractVehicles(String val, long Id) throws ParseException{
		// Same column layout, fall-through and capability-flag updates as newExtractVehicles; the
		// two methods build the same vehicles from the same reply.
		FastList<Vehiculo> listaVehiculos=new FastList<Vehiculo>();
		Date fecha=null;
		SimpleDateFormat formatoFecha = new SimpleDateFormat(Utiles.FORMATO_FECHA_HORA);
		VisorControl vc = VisorControl.getInstance();
		// división de la cadena recibida en filas de datos
		String[] filas = val.split("#_");
		String campo = null;
		for(int i=1;i<filas.length;i++){
			// dividimos por el caracter de separación de los campos/columnas
			String[] campos=filas[i].split("\\|\\\\");
			// Objeto Vehiculo en el cual se guardarán los datos obtenidos
			Vehiculo vehiculo = new Vehiculo();
			vehiculo.setEmpresaID(Id);//Id del cliente o grupo, al que pertenece este vehiculo.
			vehiculo.setNumVehiculo(i);
			for(int j=0; j<campos.length;j++){
				// obtenemos campo según posición columna
				campo = campos[j];
				// Si tiene valores
				if(campo != null && !campo.trim().isEmpty()){
					// Según el número de columna
					switch(j){
						case 0: vehiculo.setId(Long.parseLong(campo)); break;// ID
						case 1: vehiculo.setModelo(campo); break;//Model
						case 2: vehiculo.setMatricula(campo); break;//Plate
						// As in newExtractVehicles, the fall-through into case 4 also parses the
						// driver text as a date.
						case 3: vehiculo.setConductor(campo); //Driver 
								// no break: continues with the last position date
						case 4: // Obtenemos la Fecha Ultima POsicion guardada para este vehiculo
							fecha=formatoFecha.parse(campo, new ParsePosition(0));
							if(fecha == null){ fecha = new Date(0);}
							vehiculo.setUltFechaPosiciones(fecha);
							break;
						case 5: // Fecha Ultima Posicion servidor
							fecha=formatoFecha.parse(campo, new ParsePosition(0));
							if(fecha == null){
								fecha = new Date(0);
							}
							vehiculo.setUltFechaMonitor(fecha);
							break;
						case 6: // Fecha duarante el cual se ve el resumido el vehículo.
								fecha=formatoFecha.parse(campo, new ParsePosition(0));
								if(fecha == null){ fecha = new Date(0);}
								vehiculo.setUltFechaResumido(fecha);
								break;
						case 7: // Tipo de terminal de este vehículo
								if(campo.equals("1")){
									vehiculo.setTypeDataTerminal(TypeDataTerminal.DISPLAY);
								}else if(campo.equals("2")){vehiculo.setTypeDataTerminal(TypeDataTerminal.TOMTOM);
								}else if(campo.equals("7")){vehiculo.setTypeDataTerminal(TypeDataTerminal.GARMIN);
								}else if(campo.equals("8")){vehiculo.setTypeDataTerminal(TypeDataTerminal.TABLET);
								}else{vehiculo.setTypeDataTerminal(TypeDataTerminal.NONE);}
								break;
						case 8: short tipo=Short.parseShort(campo);
								switch(tipo){
									case 100: vehiculo.setTipoVehiculo(Marker.CAR,tipo); break;
									case 102: vehiculo.setTipoVehiculo(Marker.CAR,tipo); break;
									case 105: vehiculo.setTipoVehiculo(Marker.TRAILER,tipo); break;
									case 115: vehiculo.setTipoVehiculo(Marker.SHIP,tipo); break;
									case 119: vehiculo.setTipoVehiculo(Marker.MOBILE,tipo); break;
									default: vehiculo.setTipoVehiculo(Marker.CAR,tipo);
								}
								break;
						case 9: vehiculo.setVersionTomTom(campo); break; // TomTom Version
						case 10:// Color del halo asociado a este vehículo, con formato RGB Hexadecimal.
								Color color =new Color(Integer.parseInt(campo,16));
								vehiculo.setColorVehiculo(color);
								break;
						case 11:// Preferencia del color del halo para este vehículo
								vehiculo.setPreferenciaHalo(Short.parseShort(campo)); break;
						case 12:// TACÓGRAFO ONLINE
								if(campo.equals("1")){
									vehiculo.setTacografoOnline(true);
								}else{vehiculo.setTacografoOnline(false);}
								break;
						case 13:// Extended package status
								if(campo.equals("1")){
									vehiculo.setExtendedPackage(true);
								}else{vehiculo.setExtendedPackage(false);} break;
						case 14:// Canbus status available
								if(campo.equals("1")){
									vehiculo.setCanbus(true);
								}else{vehiculo.setCanbus(false);}
								break;
					}
				}
			}
			// RAMBLES TERMINAL
			if(vc.hasTerminalForItinerary == false ){
				vc.hasTerminalForItinerary=hasTerminalItinerary(vehiculo);
			}
			// WAYPOINT TERMINAL
			if(vc.hasTerminalForWaypoint == false ){
				vc.hasTerminalForWaypoint=hasTerminalWayPoint(vehiculo);
			}
			// Sincronizar para evitar accesos de otros hilos sin autorización.
			synchronized(listaVehiculos){
				// Añadimos el vehículo actual a la lista
				listaVehiculos.add(vehiculo);					
			}
		}
		formatoFecha =null;
		return listaVehiculos;
	}
/**
 * Returns the vehicles as a list of MapMarker
 * @param Vehiculos List of the user's vehicles.
 * @return List<MapMarker> of the vehicles that one would like to show on the map
 */
	public static List<MapMarker> getMapMarkerList(List<Vehiculo> Vehiculos){
		// Copies the references into a new LinkedList, so adding or removing markers in the result
		// leaves Vehiculos unchanged, while the vehicle objects themselves are shared.
		List<MapMarker> chinchetas = new LinkedList<MapMarker>();
		for(Vehiculo coche:Vehiculos){
			chinchetas.add(coche);
		}
		return chinchetas;
	}
/**
 * Check if string that we receive as parameter is a numeric value
 * @param value String value
 * @return boolean
 */
	public static boolean isNumeric(String value){
		// If they are digits, false in another case.
		if(value.matches("^[-|+]?[\\d[\\.|,]\\d]+$")){ return true;}
		else{return false;}
	}
/**
 * Return de the Number value of the string received by parameter, parsed with the German number format.
 * @param value String that contains the alphanumeric data.
 * @return Number or null in case of if it could not convert.
 */
	public static Number formatStringToNumber(String value){
		Number result=null;
		try {
			// NumberFormat parses as much of the text as it can from the start, with comma as
			// decimal separator and dot as grouping: "12,5" gives 12.5, "1.234" gives the whole
			// number 1234 as a Long, and "12,5km" gives 12.5. Text that starts with no number,
			// such as "abc", throws ParseException, which is printed and turned into null.
			result=NumberFormat.getInstance(Locale.GERMANY).parse(value);	
		} catch (ParseException e) {
			e.printStackTrace();
			result=null;
		}
		return result;
	}
/**
 * Returns the String, that defines a number, formated from pattern received via String value. 
 * @param pattern String initial pattern with which the Number value is formatted
 * @param value Number that we would like to formate
 * @return String value
 */
	public static String formatNumberToString(String pattern, Number value){
		String result=null;
			// DecimalFormat applies the pattern with half-even rounding and the default locale's
			// symbols: pattern "0.00" formats 3.14159 as "3.14" where the decimal separator is a
			// dot. An invalid pattern throws IllegalArgumentException.
			DecimalFormat df=new DecimalFormat(pattern);
			result=df.format(value);
		return result;
	}
/**
 * Via the string, we append to the vehicle or position the values of its sensors and digital inputs. <br>
	 * Tipos de sonda conocidos:<br>
	 * b  -> Nivel de batería (%)<br>
	 * t  -> Temperatura<br>
	 * l  -> Nivel de Luz<br>
	 * h  -> Identificador del conductor<br>
 * @param tramaSondas delimited initial string from which the entries are extracted digital and sensors.
 * @param marca Vehicle or position inside of Path
 */
	public static void ExtractValueSondas(String tramaSondas, MapMarker marca){
		// Each ';'-separated token is matched with FORMATO_VALUE_SONDAS: group 1 is an optional
		// "H" warning flag, group 2 the type (letters, optionally after digits) and group 3 an
		// optional signed number with '.' or ','. "Ht-5,2" gives warning on, type "t" and value
		// "-5,2"; "b85" gives type "b" and value "85".
		StringTokenizer tokenSonda= new StringTokenizer(tramaSondas,";");
		Pattern p= Pattern.compile(Utiles.FORMATO_VALUE_SONDAS);

		String tramaSonda = null;
		boolean warning=false;
		String tipoSonda=null;
		String valueSonda=null;
		
		//Fill the array of Sensors
		List<Sensor> Sensores = null;
		
		if(marca instanceof Vehiculo){
			Sensores = ((Vehiculo)marca).getListSensores();
		}else if(marca instanceof PositionPath ){
			Sensores = ((PositionPath)marca).getListaSensores();
		}
		// listaEstabaVacia fixes the mode for the whole call: when the marker had no sensors,
		// every token appends a new Sensor in token order; otherwise each token updates the sensor
		// of the same type and only unknown types are appended.
		boolean listaEstabaVacia = false;
		if(Sensores == null){
			listaEstabaVacia = true;
			Sensores = new ArrayList<Sensor>();
		}
		else if(Sensores.size() == 0){
			listaEstabaVacia = true;
		}
		
		// indexSondas is a guess at where each token's sensor sits: it starts at the token count
		// and drops by one after every token, so with three tokens the guesses are 3, 2 and 1.
		// When the guess misses, the whole list is searched and the found index replaces it, so
		// the next token's guess is that index minus one.
		int indexSondas = tokenSonda.countTokens();
		
		while(tokenSonda.hasMoreTokens()) {
			tramaSonda = tokenSonda.nextToken();
			Matcher m = p.matcher(tramaSonda);
			m.find();
			// This pattern always has three groups; each non-empty group sets warning, tipoSonda
			// or valueSonda, and all three are reset at the end of every token so values never
			// leak into the next one.
			int n = m.groupCount();
			for(int i = 1; i <= n; i++){ 
				if(m.group(i)!=null){
					if(!m.group(i).isEmpty()){
						switch(i){
						case 1: if("H".equals(m.group(i))){
							warning = true;
								}
								break;
						case 2: tipoSonda = m.group(i).trim();
								break;
						case 3: valueSonda = m.group(i).trim();
								break;
						default: break;
						}
					}
				}
			}
			/* Macro de Comprobación par analógicos o digitales, cada uno de los estados esta creado ya entre el propio
			 * sensor, nombres de estados, y el tipo de sonda requerido para facilitar el reconocimiento
			 */
			TipoSensor tiposensor = null;
			// Only the lower-case types b, t and l are known; each becomes an analog TipoSensor
			// with its label, code letter and unit, % for b and l and ºC for t. Any other type,
			// upper-case letters included, leaves tiposensor null and is handled as an identifier
			// or generic sensor.
			if (tipoSonda.equals("b")){tiposensor = new TipoSensor("nivel bat","nombreEstadoZero","nombreEstadoOne","B","%",true);}
			else if (tipoSonda.equals("t")){tiposensor = new TipoSensor("sonda temp 1","nombreEstadoZero","nombreEstadoOne","T","ºC",true);}
			else if (tipoSonda.equals("l")){tiposensor = new TipoSensor("nivel luz","nombreEstadoZero","nombreEstadoOne","L","%",true);}
			//Si es la primera vez que leemos sondas para el vehiculo/marca inicializamos su array de sondas
			if(listaEstabaVacia)
			{
				Sensor nuevoSensor = new Sensor(null);
				if(tiposensor != null){
					// countSensor compares only the leading run of letters of existing names; when
					// n sensors with that leading word already exist, the new one is named with
					// n+1 appended, so a third "temp" sensor would become "temp3".
					int nsensors=countSensor(Sensores, tiposensor.getName());
					if(nsensors >0){
						nuevoSensor.setName(tiposensor.getName()+(nsensors+1));
					}else{nuevoSensor.setName(tiposensor.getName());}
					nuevoSensor.setTipo(tiposensor.getTipo());
					nuevoSensor.setMetrics(tiposensor.getMetrics());
					// A digital sensor's shown value comes from the type's state names rather than
					// from the token's number; isCapitalLetter decides the state from the last
					// letter of the type.
					if(!tiposensor.isAnalogica()){
						nuevoSensor.setSensorAnalogicType(false);
						// mayúscula -> estado 1, minúscula -> estado 0
						if(Utiles.isCapitalLetter(tipoSonda)){
							nuevoSensor.setSensorValue(tiposensor.getnameStatusOne());
							nuevoSensor.setDigitalStatus(1);
						}else{
							nuevoSensor.setSensorValue(tiposensor.getnameStatusZero());
							nuevoSensor.setDigitalStatus(0);
						}						
					}else{
						nuevoSensor.setSensorAnalogicType(true);
						if(valueSonda != null){
							// The decimal comma is swapped for the default locale's separator, so
							// "23,5" is stored as "23.5" where that separator is a dot and stays
							// "23,5" where it is a comma.
							valueSonda=valueSonda.replace(',', DecimalFormatSymbols.getInstance().getDecimalSeparator());
							nuevoSensor.setSensorValue(valueSonda);
						}
					}
					if(warning){nuevoSensor.setWarning(warning);}
				}else{
					// Identifier tokens start with h and may carry their value in the type group
					// itself, because the regex reads letters there: "hABC" becomes sensor
					// "Identifier" with value "ABC", while "h123" keeps value "123" from the
					// number group.
					if(tipoSonda!= null && tipoSonda.startsWith("h")){
						nuevoSensor.setName("Identifier");
						nuevoSensor.setTipo("h");
						if(tipoSonda.length()>1){valueSonda =tipoSonda.substring(1); }else{tipoSonda=null;}
					}else{
						// An unknown type becomes a sensor named and typed after the type text,
						// whose value is the number if any and otherwise the type text itself:
						// "x5" gives value "5", "door" gives value "door".
						nuevoSensor.setName(tipoSonda);
						nuevoSensor.setTipo(tipoSonda);
					}
					if(valueSonda != null){nuevoSensor.setSensorValue(valueSonda);}
					else{nuevoSensor.setSensorValue(tipoSonda);}
				}
				
				Sensores.add(nuevoSensor);
				
			}
			else // Ya se han leido sondas para este vehiculo/marca: buscamos su tipo de sonda
			{
				// Verifico si el sensor está en la posición esperada
				boolean foundSensor = false;
				// Fast path: the sensor at the guessed index is used when its type matches
				// ignoring case; an index outside the list throws IndexOutOfBoundsException, which
				// only sends control to the full search below.
				try{foundSensor =Sensores.get(indexSondas).getTipo().equalsIgnoreCase(tipoSonda);}
				catch(IndexOutOfBoundsException e){
					// not at the expected position, searched below
				}
				
				if(!foundSensor){
					// Busco el sensor en toda la lista
					for(int s=0;s<Sensores.size();s++){
						if(Sensores.get(s).getTipo().equalsIgnoreCase(tipoSonda)){
							foundSensor=true;
							indexSondas=s;
							break;
						}
					}
				}
				
				if(foundSensor){
					// Updating an existing sensor: a generic type takes the number or, failing
					// that, the type text; an analog type takes the converted number only if one
					// was sent, so a token without a number keeps the previous reading. The
					// warning is only ever set to true here, never cleared.
					if(tiposensor == null){
						Sensores.get(indexSondas).setSensorValue(valueSonda != null ? valueSonda : tipoSonda);
					}else if(!tiposensor.isAnalogica()){
						if(Utiles.isCapitalLetter(tipoSonda)){
							Sensores.get(indexSondas).setSensorValue(tiposensor.getnameStatusOne());
							Sensores.get(indexSondas).setDigitalStatus(1);
						}else{
							Sensores.get(indexSondas).setSensorValue(tiposensor.getnameStatusZero());
							Sensores.get(indexSondas).setDigitalStatus(0);
						}
					}else{
						if(valueSonda != null){
							valueSonda=valueSonda.replace(',', DecimalFormatSymbols.getInstance().getDecimalSeparator());
							Sensores.get(indexSondas).setSensorValue(valueSonda);
						}
					}
					if(warning){Sensores.get(indexSondas).setWarning(warning);}
				}
				else{
					// A type with no matching sensor is appended with its type text as name and
					// type, like a generic sensor on first fill.
					Sensor sensorDesconocido = new Sensor(null);
					sensorDesconocido.setName(tipoSonda);
					sensorDesconocido.setTipo(tipoSonda);
					if(valueSonda != null){sensorDesconocido.setSensorValue(valueSonda);}
					else{sensorDesconocido.setSensorValue(tipoSonda);}
					Sensores.add(sensorDesconocido);
				}
				
			}
			// Reseteamos los valores para la siguiente sonda de la trama
			indexSondas--;
			warning = false;
			tipoSonda = null;
			valueSonda = null;
		}
		// Writing the list back attaches the fresh ArrayList made when the marker had none; for
		// markers of any other class nothing is written and the parsed sensors are dropped.
		if(marca instanceof Vehiculo){((Vehiculo)marca).setListSensores(Sensores);}
		else if(marca instanceof PositionPath ){((PositionPath)marca).setListaSensores(Sensores);}
	}
	/**
	 * Return number of Sensors that exists the same name digital or analogic received as parameter
	 * @param sensores List of sensors
	 * @param name Neme of the searched sensor
	 * @return int number of sensors exists for the type set as parameter
	 */
	private static int countSensor(List<Sensor> sensores, String name){
		// For each sensor the pattern takes the letters at the very start of its name, ignoring
		// case, and counts those equal to name: names "temp", "Temp2" and "bat" with name "temp"
		// give 2. Names starting with a digit or a space add nothing, and a null list gives 0.
		int count=0;
		String namesensor = "";
		Pattern pattern=null;
		Matcher matcher=null;
		if(sensores!=null){
			pattern = Pattern.compile("\\A[a-z]+",Pattern.CASE_INSENSITIVE);
			for(int index = sensores.size()-1; index >-1; index--){
				matcher = pattern.matcher(sensores.get(index).getNombre());
				if(matcher.find()){
					namesensor = matcher.group(0);//retorno de encontrados
					if(namesensor.equalsIgnoreCase(name)){count++;}
				}
			}
		}
		return count;
	}	
	/**
	 * Check if the string received by parameter <code>valor</code> is in uppercase or lowercase
	 * @param valor String to check
	 * @return boolean result of the control 
	 */
	private static boolean isCapitalLetter(String valor){
		boolean result = false;
		// ".*" is greedy, so group 1 is the last letter, and matches() needs the whole string to
		// end in a letter. The result is true only for a final upper-case ASCII letter: "T" and
		// "aB" give true, "t" gives false, and "T1" gives false because it does not end in a
		// letter.
		Pattern p=Pattern.compile(".*([a-zA-Z])");
		Matcher m=p.matcher(valor);
		m.find();
		String s=null;
		if(m.matches()){s = m.group(1);}
		if(s!=null){
			if(s.matches("[a-z]")){result = false;}else{result=true;}
		}
		return result;
	}
/**
 * Routine that empties the specified list
 * @param lista List we would like to empty
 */
	public static  void VaciarLista(List<?> lista){
		// Needs a list whose iterator supports remove and which supports clear; afterwards the
		// list is empty whatever it held, MapMarker objects or not.
		Iterator<?> elemento=lista.iterator();
		while(elemento.hasNext()){
			Object obj=elemento.next();
			if(obj instanceof MapMarker){
				elemento.remove();
			}
		}
		lista.clear();
	}
	/** Comparator of vehicles by plate */
	private static class Comparador implements Comparator<Vehiculo>{
		/**
		 * Comparación de las matrículas de los vehículos, para saber cual es más grande y pequeña.
		 * @param vh0 Vehiculo para comparar con el siguiente
		 * @param vh1 Vehiculo para compara con el anterior
		 * @return int que indica si es mayor o menor, o si los dos coinciden.
		 */
		@Override public int compare(Vehiculo vh0,Vehiculo vh1){
			// Plain String.compareTo on the plates, so the order follows UTF-16 codes and is
			// case-sensitive: "B12" sorts before "a12". A vehicle with a null plate throws
			// NullPointerException.
			return vh0.getMatricula().compareTo(vh1.getMatricula());
		}
			/**
			 * indica sí el objeto que entra como argumento es igual al objeto actual.
			 * @return true->igual / false->distinto
			 */
		@Override public boolean equals(Object arg){
			// Identity equality: two different Comparador instances are never equal.
			return (this == arg);
		}
	}
/**
 * Sort the vehicles alphabetically according to his plate.
 * @param lista List with vehicles
 */
	public static void OrdenarListaVehiculos(List<Vehiculo> lista){
		// Collections.sort sorts in place and is stable, so vehicles with the same plate keep
		// their relative order; the list must support set, since the sorted elements are written
		// back through a ListIterator.
		Comparador comp=new Comparador();
		Collections.sort(lista,comp);
	}
/**
 * Return the date from the string of the general format. 
 * @param fecha String with the date format DAY/MONTH/YEAR HH:MM:SS
 * @return the converted date from the general string format
 */
	public static Date StringToFecha(String fecha){
		// Null or empty input gives null, and so does text that does not fit "dd/MM/yyyy
		// HH:mm:ss", because parse with a ParsePosition returns null instead of throwing. Only the
		// leading part has to fit, so characters after the seconds are ignored.
		if(fecha != null && !fecha.isEmpty()){
			SimpleDateFormat formatoFecha = new SimpleDateFormat(Utiles.FORMATO_FECHA_HORA);
			Date fch = formatoFecha.parse(fecha, new ParsePosition(0));
			return fch;
		}else{
			return null;
		}
	}
/**
 * Return the general format string from the date
 * @param fecha to pass to String
 * @return String with the date forma in the next format DAY/MONTH/YEAR HH:MM:SS
 */
	public static String FechaToString(Date fecha){
		if(fecha == null){
			return null;
		}
		// A new formatter per call means concurrent callers never share one; the output is in the
		// default time zone with two-digit day, month, hour, minute and second and a four-digit
		// year.
		SimpleDateFormat formatoFecha = new SimpleDateFormat(Utiles.FORMATO_FECHA_HORA);
		return formatoFecha.format(fecha);
	}
	public static String CodificarISO88591(String valor){
		try {
			// URLEncoder form-encodes: letters, digits and ".-*_" stay, a space becomes "+", and
			// other characters become %XX of their ISO-8859-1 byte, so "a b" gives "a+b" and "ñ"
			// gives "%F1"; a character outside ISO-8859-1 comes out as "%3F". If the charset were
			// unsupported, the error is shown in a dialog and the input is returned unchanged.
			return (URLEncoder.encode(valor,"iso-8859-1"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.toString(), "Codification fail", JOptionPane.ERROR_MESSAGE);
		}
		return valor;
	}
	/**
	* Convert the value received in UTF-8 value
	* @param value Codification of entry<br>
	* @return  String value codified in UTF-8
	*/
	public static String ConvertToUTF8(String value){
		Charset charsetUTF8 = Charset.forName("UTF-8");
		// getBytes uses the platform default charset and the bytes are then decoded as UTF-8; when
		// the default is UTF-8 the text comes back equal, otherwise only ASCII is sure to survive,
		// since for example "ñ" as the single ISO-8859-1 byte F1 decodes to the replacement
		// character.
		String result=new String(value.getBytes(), charsetUTF8);
		return result;
	}
/**
 * Transforms the byte array on character sequence (Hexadecimal value)
 * @param hash HASH string, result of HASH codification with SHA-1
 * @return SHA-1 format String
 */
	public static String byteToHex(byte[] hash){
		// Each byte is printed as two lowercase hex digits; Formatter shows a negative byte as its
		// unsigned value, so (byte)-1 gives "ff" and a 20-byte digest gives 40 characters.
		Formatter formatter=new Formatter();
		for(byte b:hash){
			formatter.format("%02x", b);
		}
		return formatter.toString();
	}
/**
 * Password hashing based on SHA-1. 
 * @param password Text to be hashed.
 * @return String with the SHA-1 password
 */
	public static String encryptSHA1Password(String password){
		MessageDigest crypt;
		String sha1="";
		try {
			// The digest covers the UTF-8 bytes of password, so the same text always yields the
			// same 40-character lowercase hex string. If SHA-1 or UTF-8 were unavailable, the
			// exception is printed and an empty string is returned.
			crypt = MessageDigest.getInstance("SHA-1");
			crypt.reset();
			crypt.update(password.getBytes("UTF-8"));
			sha1=byteToHex(crypt.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	return sha1;
	}
	
/**
 * Conversion of 8-bit value into radians, to use their with the Graphics2D class. 
 * @param rumbo Course as 8-bit value.
 * @return Radians value
 */
	public static double ConvertCourseToRadian(double rumbo){
		// calculamos los grados para el rumbo que tenemos
		double grados=rumbo*45;
		// 0 grados es la parte superior del eje cartesiano, 180 la parte inferior. Java tene el 0 en la parte de la derecha
		//por eso le vamos a restar 90 grados, de este modo la flechas nos quedarán orientadas de manera correcta
		double offset= Math.toRadians(90);
		// Convertimos los grados ajustados en radianes, todas las funciones de Graphics2D utilizan radianes.
		double radianes=Math.toRadians(grados)- offset;
		// rumbo counts eighths of a turn: rumbo 2 gives 90 degrees, minus the 90-degree offset 0
		// radians, pointing right along Java2D's x axis; rumbo 0 gives -π/2, pointing up on screen
		// because y grows downward.
		return radianes;
	}
/**
 * Conversion of 8-bit value into degrees.
 * @param rumbo course as 8-bit value.
 * @return value in degrees.
 */
	public static short ConvertCourseToDegrees(short rumbo){
		// calculamos los grados para el rumbo que tenemos
		short grados=(short)(rumbo*45);
		// Eighths of a turn to degrees: 3 gives 135 and 7 gives 315; the product is cast back to
		// short.
		return grados;
	}
/**
 * Returns the associated icon according the state of vehicle reception.
 * @param vehiculo Vehicle from by the we will see the icon
 * @return ImageIcon icon to be used with the vehicle received as parameter.
 */
	public static ImageIcon getStatusWithoutConnection(Vehiculo vehiculo){
		// Contact off always shows the parked icon first. With contact on, speeds below 5 show the
		// held icon; from 5 upward the icon follows rumbo, 0 north and each step 45 degrees
		// clockwise up to 7 north-west, and a rumbo outside 0 to 7 shows DESCONECTADO16.
		if(vehiculo.getContacto() == false){
			return Utiles.ESTACIONADO;
		}else if(vehiculo.getContacto() == true && vehiculo.getVelocidad()<5){
			return Utiles.RETENCION;
		}else if(vehiculo.getContacto() == true && vehiculo.getVelocidad()>4){
			switch(vehiculo.getRumbo()){
				case 0: return Utiles.NORTE; 
				case 1: return Utiles.NORESTE; 
				case 2: return Utiles.ESTE; 
				case 3: return Utiles.SURESTE; 
				case 4: return Utiles.SUR; 
				case 5: return Utiles.SUROESTE; 
				case 6: return Utiles.OESTE; 
				case 7: return Utiles.NOROESTE; 
				default: return Utiles.DESCONECTADO16;
			}
		}else{
			return Utiles.DESCONECTADO16;
		}
	}
/**
 * Based on the data received as parameter, it returns the associated icon. 
 * @param position PositionPath of the one who would like to know the direction icon to use.
 * @return ImageIcon required
 */
	public static ImageIcon getDirectionOfTravel(PositionPath position){
		// Unlike getStatus, any speed above 0 selects a direction icon, and a rumbo outside 0 to 7
		// falls back to RETENCION instead of the disconnected icon.
		if(position.getContacto() == true){
			if(position.getVelocidad()>0){
				switch(position.getRumbo()){
					case 0: return Utiles.NORTE; 
					case 1: return Utiles.NORESTE; 
					case 2: return Utiles.ESTE; 
					case 3: return Utiles.SURESTE; 
					case 4: return Utiles.SUR; 
					case 5: return Utiles.SUROESTE; 
					case 6: return Utiles.OESTE; 
					case 7: return Utiles.NOROESTE; 
					default: return Utiles.RETENCION;
				}
			}else{return Utiles.RETENCION;}
		}else{return Utiles.ESTACIONADO;}
	}
/**
 * Returns the associated icon with the course received as parameter. 
 * @param vh Vehicle from by the we will see the icon
 * @return ImageIcon icon to be used
 */
	public static ImageIcon getStatus(Vehiculo vh){
		// Same thresholds and rumbo mapping as getStatusWithoutConnection.
		if(vh.getContacto() == false){
			return Utiles.ESTACIONADO;
		}else if(vh.getContacto() == true && vh.getVelocidad()<5){
			return Utiles.RETENCION;
		}else if(vh.getContacto() == true && vh.getVelocidad()>4){
			switch(vh.getRumbo()){
				case 0: return Utiles.NORTE; 
				case 1: return Utiles.NORESTE; 
				case 2: return Utiles.ESTE; 
				case 3: return Utiles.SURESTE; 
				case 4: return Utiles.SUR; 
				case 5: return Utiles.SUROESTE; 
				case 6: return Utiles.OESTE; 
				case 7: return Utiles.NOROESTE; 
				default: return Utiles.DESCONECTADO16;
			}
		}else{
			return Utiles.DESCONECTADO16;
		}
	}
	/**
	 * Removes the points of the version, putting a comma after the first digit. 
	 * @param version number of the local version
	 * @return String based on the user's local version.
	 */
	public static String convertVersiontoURL(String version){
		// Joins the dot-separated parts and puts a comma after the first only when that part is a
		// single character, because the test is the builder's length being exactly 1: "1.2.3"
		// gives "1,23" and "10.2" gives "102". With no tokens, as in "...", the input is returned
		// unchanged, and an empty string becomes "0".
		StringTokenizer Version=new StringTokenizer(version,".");
		StringBuilder result=new StringBuilder();
		while(Version.hasMoreTokens()){
			if(result.length() == 1){
				result.append(",");
				result.append(Version.nextToken());
			}else{result.append(Version.nextToken());}
		}
		if(result.length()==0){
			if(version.length() > 0){
				result.append(version);
			}else{result.append("0");}
		}
		return result.toString();
	}
	/**
	 * Check if the marker is found out the scope zone of the map. In this case the marker is found out of the scope of the map
	 * @param map Map
	 * @param marker MapMarker that will check
	 * @return true-> marker out map / false-> marker in the map
	 */
	public static boolean isMarkerOutSide(JMapViewer map,MapMarker marker){
		// getMapPosition gives a screen point or null; null is taken to mean the marker lies
		// outside the visible map.
		Point pos=map.getMapPosition(marker.getLat(), marker.getLon());
		if(pos != null){return false;}
		else{return true;}
	}
	public static boolean isMarkerOutSide(JMapViewer map,Point p){
		// Converts the screen point to a map coordinate and back again; a null result from the
		// second conversion is taken as outside the visible map. desplazarDesdeCentro uses this to
		// decide when to recenter.
		Point2D pos=map.getPosition(p);
		Point mP=map.getMapPosition(pos.getX(), pos.getY());
		if(mP == null){return true;}
		else{return false;}
	}
	public static String removeHTML(String htmlString){
        // Each tag, matched lazily from '<' to the next '>', becomes a space; carriage returns
        // then become "<br/>", line feeds spaces and quotes HTML entities, before trimming:
        // "a<b>c</b>\r\n" gives "a c <br/>". A tag split across lines stays, since '.' does not
        // match line breaks, and null input returns null.
        String noHTMLString = null;
        if(htmlString==null){return null;}
        // Remove HTML tag from java String
        noHTMLString = htmlString.replaceAll("\\<.*?\\>", " ");
        // Replace carriage return with an html break
        noHTMLString = noHTMLString.replaceAll("\r", "<br/>");
        // Replace new line with a space
        noHTMLString = noHTMLString.replaceAll("\n", " ");
        noHTMLString = noHTMLString.replaceAll("'","&#39;");
        noHTMLString = noHTMLString.replaceAll("\"","&quot;");
        return noHTMLString.trim();
    }
	/**
	 * Offset to be used to paint the markers: when more than 1000 points fit in maxPixels,
	 * one of each numItems/1000 markers is painted.
	 * @param numItems quantity of markers
	 * @param maxPixels available pixels
	 * @return int Offset to be used to paint the markers
	 */
	public static int getOffsetToPaintMarker(int numItems,int maxPixels){
		// Thinning applies only when maxPixels/22 exceeds 1000, that is from 22022 pixels up; the
		// offset is then numItems/1000 in integer division: 5500 items over 30000 pixels give 5,
		// 20000 pixels (909) give 0, and fewer than 1000 items give 0 as well.
		int offset=0;
		int valorMaxPuntos=0;
		try{
			valorMaxPuntos=maxPixels/22;
			if(valorMaxPuntos > 1000){
				offset=Math.round(numItems/1000);
			}
		}catch(ArithmeticException e){offset=0;}
		return offset;
	}
/**
 * Loads the resource at resourcePath as a stream, relative to the Main class.
 * @param resourcePath Path of the resource to load as inputStream.
 */
	public static InputStream loadResourceAsStream(String resourcePath) throws IOException {
		// Class.getResourceAsStream resolves a path without a leading '/' relative to Main's
		// package and returns null instead of throwing when nothing is found.
		return Main.class.getResourceAsStream(resourcePath);
	}
/**
 * Return the knots
 * @param value Value to transform
 * @return float with the new value
 */
	public static float convertKmhToknots(short value){
		// km/h to m/s by dividing by 3.6, then to knots at 0.5144 m/s per knot: 100 km/h gives
		// 27.78 m/s and about 54.0 knots.
		float metrosSegundo=value/3.6f;
		float knots=metrosSegundo/0.5144f;
		return knots;
	}
/**
 * Returns true if the login has been accepted in other case false
 * @param value String that informs about query.<br>
 * @return true-> true if the login access is permitted<br>
 * false whenever the inneficient credentials are
 */
	public static boolean isLoginOK(String value){
		boolean result= false;
		if(value != null && value.length()>0){
			// Only the first character counts: "10" and "1abc" are both accepted, while null, an
			// empty string or any other first character gives false.
			if(value.charAt(0) == '1'){
				result =true;
			}else{result = false;}
		}
		return result;
	}
	public static <E extends MapLayer> ArrayList<MapLayer> getLayers(Class<E> cls){
		ArrayList<MapLayer> layers = new ArrayList<MapLayer>();
		// The main window's previewMap layer list is read again on every step, so MainGUI must
		// already exist. isInstance also accepts subclasses of cls; null layers are skipped and
		// the result is a new list in layer order.
		int sz = MainGUI.getMainGUI().previewMap.getMapLayers().size();
		for(int i = 0; i < sz; i++){
			MapLayer layer = MainGUI.getMainGUI().previewMap.getMapLayers().get(i);
			if(layer != null){
				if(cls.isInstance(layer)){
					layers.add(layer);
				}
			}
		}
		return layers;
	}
/**
 * Search the first layer of the class received by parameter
 */
	public static <E extends MapLayer> MapLayer searchLayer(Class<E> cls){
		boolean found=false;
		MapLayer layerFound=null;
		// Returns the first layer in list order that is an instance of cls or of a subclass, or
		// null when there is none.
		ListIterator<MapLayer> itList = MainGUI.getMainGUI().previewMap.getMapLayers().listIterator();
			while(!found && itList.hasNext()){
				MapLayer item=itList.next();
				if(cls.isInstance(item)){
					found=true;
					layerFound=item;
				}
			}
		return layerFound;
	}
/**
 * Remove the layers of the class received by parameter
 */
	public static <E extends MapLayer> void removeLayer(Class<E> cls){
		// Removes every matching layer through the iterator, which keeps the iteration valid while
		// the list shrinks; the removed layers keep their contents, unlike in
		// removeLayersExceptWaypoints.
		ListIterator<MapLayer> itList = MainGUI.getMainGUI().previewMap.getMapLayers().listIterator();
			while(itList.hasNext()){
				MapLayer item=itList.next();
				if(cls.isInstance(item)){itList.remove();}
			}
	}
/**
 * Escapes backslashes and single quotes of the value received by parameter
 */
	public static String resolveInjecction(String value){
		// Backslashes are doubled first so that the backslashes added before quotes are not
		// doubled again: a'b\c becomes a'b\\c and then a\'b\\c. A null value throws
		// NullPointerException.
		value = value.replace("\\","\\\\");
		value = value.replace("\'", "\\\'");
	    value = value.replace('"', '\"');
		return value;
	}
/**
 * Create KMZ or ZIP file from the array of files received by parameter
 * @param files List<File> with the files to create a KMZ or ZIP file
 * @param fileNameOut Path of the file to create
 * @throws IOException
 */
    public static void createKMZorZIP(List<File> files,String fileNameOut) throws IOException{
    	// Each file is stored under its bare name, so two files with the same name from different
    	// folders make putNextEntry throw ZipException for a duplicate entry. The array from
    	// Utilities.getFileBytes only serves as the copy buffer, and each copy loop stops at the
    	// first read that returns 0 or -1.
    	java.util.zip.ZipOutputStream out=new ZipOutputStream(new FileOutputStream(fileNameOut));
    	byte[] buff=null;
    	FileInputStream in=null;
    	for(File f:files){
    		// get the file bytes
    		buff=Utilities.getFileBytes(f);
    		// OPEN THE FILE
    		in=new FileInputStream(f);
    		out.putNextEntry(new ZipEntry(f.getName()));
    		// Informe of the index end
    		int len=0;
    		// reading of the bytes of the file
            while ((len = in.read(buff))>0) {
            	out.write(buff,0,len);
            }
            out.closeEntry();
    		in.close();
    		in=null;
    	}
    	// close de output bus
    	out.close();
    	out=null;
    }
/**
 * Gets the KML from KMZ specified. If there are some, only the first one found is extracted.
 * @param fileKmz File type KMZ of where extract and it load the KML
 * @return File as type KML loaded in the KMZ file
 * @throws IOException
 */
    public static File getKMLfromKMZ(File fileKmz) throws IOException{
    	// Only the first entry whose name ends in ".kml", in archive order, is copied, into a new
    	// temporary file named from the KMZ name up to its first dot: "route.v2.kmz" uses "route".
    	// A name without a dot makes substring throw StringIndexOutOfBoundsException, and null is
    	// returned when no entry ends in ".kml". The caller owns the temporary file, which
    	// createTempFile does not delete.
    	File fileKml=null;
    	fileKmz.getParent();
    	String nameFile=fileKmz.getName().substring(0, fileKmz.getName().indexOf('.'));
    	ZipInputStream in=new ZipInputStream(new FileInputStream(fileKmz));
    	ZipEntry zp=in.getNextEntry();
    	while(zp != null){
    		// File name in ZIP
    		String entryNameFile=zp.getName();
    		if(entryNameFile.endsWith(".kml")){
    			// createTempFile wants a prefix of at least 3 characters, which a short file name lacks.
    			File fileTemp=File.createTempFile("kmz-"+nameFile, ".kml");
    			FileOutputStream fileOut=new FileOutputStream(fileTemp);
    			byte[] buff=new byte[1024];
    			int len=0;
                // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                // copies exactly one entry.
                while ((len = in.read(buff,0,buff.length))>-1) {fileOut.write(buff, 0, len);}
                fileOut.close();
                in.closeEntry();
                fileKml=fileTemp;
                break;
        	}else{zp=in.getNextEntry();} 
    	}// while
    	in.close();
    	return fileKml;
    }
/**
 * Unzip the KMZ file and it separates each KML resource of the KMZ file. Such resources (kml files),
 * are returned in the list of Files.
 * @param fileKmz KMZ file from which it extract the kml files
 * @return array with the files extracted, other case null
 * @throws IOException
 */
    public static File[] loadKMZ(File fileKmz) throws IOException{
    	// Determine the destination directory
    	String pathFile=fileKmz.getParent();
    	// Entries are extracted into a folder next to the KMZ named after its file name up to the
    	// first dot; as in getKMLfromKMZ, a name without a dot throws
    	// StringIndexOutOfBoundsException.
    	String nameDirectory=fileKmz.getName().substring(0, fileKmz.getName().indexOf('.'));
    	File directory=new File(pathFile+"/"+nameDirectory);
    	if(directory.exists()){
    		int resp=JOptionPane.showConfirmDialog(MainGUI.getMainGUI(), "The directory '"+directory.getCanonicalPath()+""+"'still exists.\nDo you want to continue?",
        			"Mix files",JOptionPane.YES_NO_OPTION);
    		// showConfirmDialog returns 1 (NO_OPTION) for No, so only No aborts with null; Yes or
    		// closing the dialog continues, and existing files with the same names are
    		// overwritten.
    		if(resp == 1){return null;}
    	}else{directory.mkdir();}
    	// open the KMZ file to be analyzed
    	ZipInputStream in=new ZipInputStream(new FileInputStream(fileKmz));
    	ZipEntry zp=in.getNextEntry();
    	while(zp != null){
    		// Getiing the name of the file in the KMZ file.
    		String entryNameFile=zp.getName();
    		if(zp.isDirectory()){
    			zp=in.getNextEntry();
    			continue;
    		}
    		// >PLACE< where to extract de file
    		String basePath=directory.getCanonicalPath();
    		File destinationFile=new File(basePath, entryNameFile);
    		// Entries whose canonical path does not fall inside the destination folder, such as
    		// names that climb out with "../", are skipped without being written.
    		if(!destinationFile.getCanonicalPath().startsWith(basePath+File.separator)){
    			zp=in.getNextEntry();
    			continue;
    		}
    		String destination=destinationFile.getPath();
    		// Creation the kml file, and of the folders of its path inside the archive
    		destinationFile.getParentFile().mkdirs();
    		// The mkdirs call just above creates the entry's subfolders first, so this stream can
    		// be opened for entries nested in folders of the archive.
    		FileOutputStream fileOut=new FileOutputStream(destination);
    		// buffer to read
    		byte[] buff=new byte[1024];
    		// final index
    		int len=0;
    		// Load of KML kmz through this count
            while ((len = in.read(buff,0,1024))>-1) {fileOut.write(buff, 0, len);}
            // every kml was created>>> now close the outpout stream
            fileOut.close();
            // close the entry
            in.closeEntry();
            // getting next entry
            zp=in.getNextEntry();
    	}// while
    	// close the KMZ file
		in.close();
		// Filter to use, to get the KML files from de KMZ file
		FileFilter fileFilter=new FileFilter(){@Override public boolean accept(File file) {return file.getName().endsWith(".kml");}};
		// Recovery the KML extract from the KMZ file
		File[] files=directory.listFiles(fileFilter);
		return files;
    }
/**
 * Create the .KMZ file from the arrays received.
 * @param fileNames String[] file whose information would like to put in the KMZ file
 * @param fileKmzName Name of the output KMZ file
 * @throws IOException
 */
    public static void createKMZ(String[] fileNames, String fileKmzName) throws IOException{
        //first buffer
        byte[] buff = new byte[1024];
        // output file kmz filename
        ZipOutputStream out=new ZipOutputStream(new FileOutputStream(fileKmzName));
        // Load of every file in the KMZ file
        for(int i =0; i < fileNames.length; i++ ) {
            // Unlike createKMZorZIP, each entry is named with the path string exactly as given,
            // folders included, so "/tmp/a.kml" is stored under "/tmp/a.kml"; repeating a path
            // makes putNextEntry throw ZipException. One 1024-byte buffer is reused for all files.
            FileInputStream in = new FileInputStream(fileNames[i]);
			out.putNextEntry(new ZipEntry(fileNames[i]));
			// Index - EOF.
            int len;
            // Reading the input trough the buffer
            while((len = in.read(buff)) > 0) {
                out.write(buff, 0, len);
}
            // close the item created
            out.closeEntry();
            // close the open inputStream
            in.close();
        }
        // once the KMZ was created we close the outputStream opened
        out.close();
    }
/**
 * Put the color provided by RGB and it returns the color converted in BGR.
 * @param color Color (RGB) to convert in BGR color separation
 * @return Color (BGR)
 */
    public static Color convertRGBtoBGR(Color color){
    	// Swaps the red and blue bytes and keeps green: (255, 128, 0) becomes (0, 128, 255). new
    	// Color(int) ignores the alpha byte, so the result is always opaque.
    	int in=color.getRGB();
    	int r = (in >> 16) & 0xFF;
    	int g = (in >> 8) & 0xFF;
    	int b = (in >> 0) & 0xFF;
    	// me paso de rgb a bgr. (Revierto con OR)
    	int out = b << 16 | g << 8 | r << 0;
    	Color convertColor=new Color(out);
    	return convertColor;
    }
/**
 * Removes the file associated to the path provided as argument from the list.
 * @param pathfileToRemove path file to remove
 */
    public static void deletePathImportedFile(Settings.PathFile pathfileToRemove){
    	boolean found=false;
    	Settings.PathFile pth=null;
    	// Removes only the first element equal to pathfileToRemove according to PathFile.equals,
    	// through the iterator; the Settings list changes in memory and nothing in this method
    	// saves it.
    	Iterator<Settings.PathFile> listPathFiles=Settings.getInstance().pthFile.iterator();
    	while(!found && listPathFiles.hasNext()){
    		// recuperate element
    		pth=listPathFiles.next();
    		if(pth.equals(pathfileToRemove)){
    			found=true;
    			listPathFiles.remove();
    		}
    	}
    }
/**
 * Delete the file path that contains the string by parameter
 * @param value String that indicates the file which we would like to delete
 */
    public static void deletePathImportFileByName(String value){
    	boolean found=false;
    	Settings.PathFile pth;
    	// Matches by substring, not equality: value "a.kml" also matches "/maps/data.kml". Only
    	// the first match in list order is removed.
    	Iterator<Settings.PathFile> listPathFiles=Settings.getInstance().pthFile.iterator();
    	while(!found && listPathFiles.hasNext()){
    		// Recuperate element
    		pth=listPathFiles.next();
    		if(pth.getPath().contains(value)){
    			found=true;
    			listPathFiles.remove();
    		}
    	}
    }
/**
 * Returns the buffered image corresponding to the argument passed
 * @param srcImg Image origin
 * @param w width image
 * @param h height image
 * @param opacidad opacity of the painted image
 * @return the image buffered image
 */
    public static Image getScaledImage(Image srcImg, int w, int h, float opacidad){
	    // opacidad must lie between 0.0 and 1.0 and w and h must be above 0, or AlphaComposite or
	    // BufferedImage throws IllegalArgumentException. The image is stretched to exactly w by h
	    // with bilinear interpolation into a premultiplied ARGB buffer, so opacidad 0.5 gives a
	    // half-transparent copy.
	    AlphaComposite ac=AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacidad);
	    BufferedImage resizedImg=new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB_PRE);
	    java.awt.Graphics2D g2=resizedImg.createGraphics();
	    g2.setComposite(ac);
	    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	    g2.drawImage(srcImg, 0, 0, w, h, null);
	    g2.dispose();
	    return resizedImg;
    }
/** 
 * Create the temporary URI file, whose information identifies the file from which we'd wanted build the file.
 * @param uri resource identifier which we might build the file.
 * @return File object with the temporary information extracted from de URI 
 * @throws IOException 
 */
    public static File createImageTmpFile(URI uri) throws IOException{
    	// Only the last path segment of the URI is kept: a URI ending in "/images/flag.png" gives
    	// "flag.png", which is then read from the "images/" resource folder, not from the URI, and
    	// copied into DirectoryManager.tempDir, replacing any file of that name. A URI string
    	// without '/' makes substring(-1) throw.
    	int i=uri.toString().lastIndexOf("/");
    	if(i>-1){i++;}
    	String nameImageTmp=uri.toString().substring(i);
    	String resourcePath="images/"+nameImageTmp;
    	File fl=new File(DirectoryManager.tempDir,nameImageTmp);
    	InputStream in=Utilities.loadResourceAsStream(resourcePath);
    	OutputStream out=new FileOutputStream(fl);
    	byte[] buff = new byte[1024];
		int len;
		while((len = in.read(buff)) > 0) { out.write(buff, 0, len);}
		out.close();
		in.close();
    	return fl;
    }
/**
 * Delete the files received as argument from the List, or, cause any effect in case of fail
 * @param files List with the files which we want to delete
 */
    public static void deleteFiles(List<File> files){
    	// Every file is removed from the list whether or not File.delete succeeded, so the list
    	// always ends empty; a null list is ignored, and the list's iterator must support remove.
    	if(files != null){
    		// iterator of the files to delete
    		Iterator<File> itFiles=files.iterator();
    		// bucle which will be delete each file and then it removes file from the array
    		while(itFiles.hasNext()){
    			// extract the file
    			File f=itFiles.next();
    			// deleting of the file
    			f.delete();
    			// remove the file from the array
    			itFiles.remove();
    		}
    	}
    }
/**
 * Delete the file received as argument
 * @param file Parameter which it would like to delete
 */
    public static void deleteFile(File file){
    	// File.delete's result is ignored, so a missing file or a failed delete passes silently.
    	if(file != null){ file.delete();}
    }
 /**
  * the method displaces and it paints the mapmarker out of map
  * @param mapmarkers List of mapmarkers out of the zone of map
  * @param grap Graphic object on the cual the mapmarkers it was painted out of map
  */
     public static void desplazarDesdeCentro(List<MapMarker> mapmarkers, Graphics grap){
    	// use Graphics2D
     	Graphics2D g=(Graphics2D)grap;
	 	// create the brush
	 	Stroke pincel=new BasicStroke(2.5f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_BEVEL);
	 	// previous stroke
	 	Stroke pincelAnterior=g.getStroke();
	 	// use the stroke
	 	g.setStroke(pincel);
	 	// Color rgb, overall the shadow color line
	 	g.setColor(new Color(56, 56, 56));
	  	// RADIO: length to the insertion of step -> distance from the center to the edge
	  	double RADIO=100;
	  	// ANGLE: angle between each element, in degrees
	  	double ANGULO=50;
	  	// increment to add to get the angle of each mapmarker
	  	double Incremento=0;
	  	// Point we will paint
	  	Point2D newPoint= null;
	  	// Map marker
	  	MapMarker mark=null;
	  		// Center of circle, where the mapmarkers out of scope of map will be painted
	  	Point centro= MainGUI.getMainGUI().previewMap.getMapPosition(mapmarkers.get(mapmarkers.size()-1).getLat(),mapmarkers.get(mapmarkers.size()-1).getLon());
	  	// put the center !=null, if not we do not display the mapmarkers on this axis (X-Y)
	  	if(centro == null){
	  		// The spokes are centred on the screen position of the last marker in the list, so the
	  		// list must not be empty; when that marker is off screen nothing is drawn.
	  		return;
	  	}
	  	// number of mapmarkers that we have to paint
	  	int n=mapmarkers.size();
	  	// swing to get the angle between each mapmarker on the cual it paints to draw
	  	for(int i=0;i<n;i++){
	  		// next mapmarker
	  		mark=mapmarkers.get(i);
	  		// get the incremental angle
	  		Incremento=Incremento+ANGULO;
	  		// Create a new point as we indicate JAVA angle, radius and circle
	  		newPoint=new Point2D.Double(centro.getX()+RADIO*Math.cos(Math.toRadians(Incremento)), centro.getY()+RADIO*Math.sin(Math.toRadians(Incremento)));
	  		// Create the line between the center and the new point
	  		Line2D Line=new java.awt.geom.Line2D.Double(centro, newPoint);
	  		// Draw the line in the Graphic
	  		g.draw(Line);
	  		// New point displaced
	  		java.awt.Point desplazamiento=new java.awt.Point();
	  		// Marker i is placed 100 pixels from the centre at 50·(i+1) degrees, turning clockwise
	  		// on screen because y grows downward: the first, at 50 degrees, lands about 64.3
	  		// pixels right of and 76.6 below the centre. From the eighth marker on the angle
	  		// passes 360 and the spokes come round again, the eighth at 400, that is 40, degrees.
	  		desplazamiento.setLocation(newPoint);
	  		// we paint the mapmarker in newPoint
	  		mark.paint(g, desplazamiento);
	  		// if the displaced point is out of the map, we center the map on the mapmarker
			if(isMarkerOutSide(MainGUI.getMainGUI().previewMap,desplazamiento)){
				// Recentering happens inside the painting loop, at the current zoom, for every
				// marker whose displaced point falls outside the map.
				MainGUI.getMainGUI().previewMap.setDisplayPositionByLatLon(mark.getLat(), mark.getLon(),MainGUI.getMainGUI().previewMap.getZoom());
			}
	  	}
	  	// we restore the previous stroke
	 	g.setStroke(pincelAnterior);
     }
    /**
     * Walks the layers from last to first and, in each non-empty layer, tests element's area
     * against earlier elements: when the layer's first element has element's class, the scan
     * starts at element's own index (or the last one if absent), otherwise at the last index.
     * Elements sharing element's hashCode or lacking an area are skipped. Valid overlaps are
     * deselected and appended to intersectedList, which accumulates across layers; whenever it is
     * non-empty and lacks element, element is deselected and put at index 0.
     */
    public static void lookIntersection(ArrayList<MapLayer> layers,MapMarker element,List<MapMarker> intersectedList){
    	List<? extends MapMarker> listElements=null;
    	Class<?> classListElements=null;
    	Class<?> classElement=null;
    	ListIterator<MapLayer> iterator=layers.listIterator(layers.size());
    	int pos=-1;
    	while(iterator.hasPrevious()){
    		MapLayer layer=iterator.previous();
    		if(layer == null){
    			continue;
    		}
    		listElements=layer.getList();
    		if(listElements == null || listElements.size() == 0 || element == null){
    		}else{
    			pos=-1;
    			// The class test uses only the layer's first element, so a layer holding several
    			// marker types is judged by its first entry.
    			classListElements=listElements.get(0).getClass();
    		    classElement=element.getClass();	
    		    if(classListElements.equals(classElement)){
    		    	pos=listElements.indexOf(element);
    		    	if(pos == -1){
    		    		pos=listElements.size()-1;
    		    	}
    		    }else{
    		    	pos=listElements.size()-1;
    		    }
	    		Area AreaElementList=null;
	    		Area AreaElement=null;
	    		if(element.getArea()!=null){
		    		AreaElement=new Area(element.getArea());
		    		for(int i=pos; i>-1; i--){
			    		if(listElements.get(i).hashCode()==element.hashCode() || listElements.get(i).getArea()==null){
			    			continue;
			    		}else{
			    			AreaElementList=new Area(listElements.get(i).getArea());
			    			AreaElementList.intersect(AreaElement);
			    			if(!AreaElementList.isEmpty()){
			    				if(isIntersectionValid(AreaElementList,listElements.get(i))){
				        			listElements.get(i).setSelected(false);
				        			intersectedList.add(listElements.get(i));
			    				}
			    			}
		    			}
		    		}// end for
	    		}// end if
	    		if(intersectedList.size() > 0){
	    			if(intersectedList.indexOf(element) == -1){
	    				element.setSelected(false);
	    				intersectedList.add(0,element);
	    			}
    			}
    		}//fin if principal
    	}
    }
/**
 * Method that looks for the interceptions of the marker received as arguments 'element' with the list
 * of Markers received as arguments 'elements'. If an intersection is it found it adds the marker in the
 * generic collection.
 * @param listElements Generic collection that contains the vehicles with which we would like to see the interceptions
 * @param element Element whose interceptions we want to find
 * @param listResult Generic collection with the intersected items with 'element'
 */
    public static void lookIntersection(List<? extends MapMarker> listElements,MapMarker element,List<MapMarker> listResult){
    	// With the same class as the list's first element, only elements before element are
    	// checked, from its index minus one down to 0: for [v0, v1, v2, v3] and element v2 that is
    	// v1 then v0. If element is absent the start index is -2 and nothing is checked. With
    	// another class the whole list is checked from the end, and no hashCode test is made here.
    	Class<?> classListElements=null;
    	Class<?> classElement=null;
		if(listElements == null || listElements.size() == 0 || element == null){
		}else{
			classListElements=listElements.get(0).getClass();
		    classElement=element.getClass();	
		    // POSICION DEL COCHE SELECCIONADO, EL CUAL DESEAMOS REVISAR SI TIENE INTERCEPCIONES CON
		    // OTROS
		    int pos=-1;
		    // SI LOS DOS ELEMENTOS SON DE LA MISMA CLASE ENTONCES BUSCAMOS LA POSICION
		    // QUE OCUPARA 'ELEMENT' EN EL ARRAY Y ASI SOLO REVISAR POR ABAJO, SI NO FUERA ASI
		    // SIGNIFICARIA QUE ESTARIAMOS REVISANDO UNA COLECCION RECORRIDO-RECORRIDO y quizas no tuviera que ser asi.
		    if(classListElements.equals(classElement)){
		    	pos=listElements.indexOf(element)-1;
		    }else{
		    	pos=listElements.size()-1;
		    }
    		Area AreaElementList=null;
    		Area AreaElement=null;
    		// Preguntamos si el elemento enviado como argumento tiene area
    		if(element.getArea()!=null){
    			// Cremos un nueva intancia Area donde estará el area del elemento que hemos solicitado para
    			// compararlo con lo demas elementos del array 'listElements'
	    		AreaElement=new Area(element.getArea());
	    		// BUCLE QUE VA ITERANDO EN LOS ELEMNOS EMPEZANDO POR 'pos' QUE PUEDE SER EL ANTERIOR AL VEHICULO SELECCIONADO
	    		// O EL ULTIMO DE LA COLECCION
	    		for(int i=pos; i>-1; i--){
	    			// SI EL AREA DEL ELEMENTO ES NULA, NO SEGUIMOS ADELANTE, NO ES NECESARIO. 
		    		if(listElements.get(i).getArea()==null){
		    			continue;
		    		}else{
		    			// CREAMOS EL NUEVO AREA CON LOS DATOS DEL AREA DEL ELEMENTO ACTUAL DEL ARRAY
		    			AreaElementList=new Area(listElements.get(i).getArea());
		    			// ANALIZAMOS POR INTERSECCIONES
		    			AreaElementList.intersect(AreaElement);
		    			// SI HUBO INTERCEPCIONES GUARDAMOS EN EL ARRAY RESULT EL ELEMENTO ACTUAL DE LA COLECCION
		    			if(!AreaElementList.isEmpty() && isIntersectionValid(AreaElementList,listElements.get(i))){
		        			listElements.get(i).setSelected(false);
		        			listResult.add(listElements.get(i));
		    			}
		    		}
	    		}// end for
    		}// end if
    		// element goes to index 0 of listResult, deselected like the elements found, but only
    		// when at least one overlap was found and it is not already there.
    		if(listResult.size() > 0){
    			if(listResult.indexOf(element) == -1){
    				element.setSelected(false);
    				// INSERTAMOS EN LA POSICION CERO EL ELEMENTO SELECCIONADO PARA QUE QUEDE AL FINAL SOBREPUESTO
    				// SOBRE TODOS LOS DEMAS
    				listResult.add(0,element);
    			}
			}
		}
    }
/**
 * Search sequentially the mark inside of the list of layers. If it exists a same name (hashcode) then I leave the bucles
 * @param layers List with the layers
 * @param mark Element whos interceptions with others we have to check
 * @return <b>true < ------ ></b> There exists interception<br>
 * <b>false  < ------ ></b> No much intersection between mark and others save the itself.
 */
    public static boolean isIntersected(ArrayList<MapLayer> layers,MapMarker mark){
    	// Checks layers from last to first and stops at the first valid overlap anywhere. In each
    	// layer the scan starts just before mark's index, or at the end when mark is absent, and
    	// skips null markers, markers without an area and any marker sharing mark's hashCode.
    	// Validity is judged against mark's type, not the other marker's, and a mark without an
    	// area yields false.
    	boolean result=false;
    	boolean exit=false;
    	int pos=-1;
    	ListIterator<MapLayer> iterator=layers.listIterator(layers.size());
    	while(!exit && iterator.hasPrevious()){
    		MapLayer layer=iterator.previous();
    		if(layer == null){
    			continue;
    		}
    		List<? extends MapMarker> marcas=layer.getList();
    		// get the index of the mark in the collection
    		pos=marcas.indexOf(mark);
    		if(mark.getArea()!=null){
    			// list iterator of the mapmarkers in the currente layer
    			ListIterator<? extends MapMarker> list=null;
	    		// Check if the element exists
    			if(pos > -1){
    				// listIterator in the position of the mapmarker
		    		list=marcas.listIterator(pos);
    			}else{list=marcas.listIterator(marcas.size());}
	    		while(!exit && list.hasPrevious()){
	    			MapMarker m=list.previous();
	    			if(m==null || m.getArea()==null || m.hashCode()==mark.hashCode()){
	    				continue;
	    			}else{
	    				// Generate A area
	    				Area A=new Area(mark.getArea());
	    				// Generate B area
	    				Area B=new Area(m.getArea());
	    				// Intersct A with area
	    				A.intersect(B);
	    				// check if the area is empty. It it is empty then there is no intersection
	    				if(!A.isEmpty() && isIntersectionValid(A,mark)){
	    					result=true;
	    					exit=true;
	    				}
	    			}
	    		}
	    	}
    	}
    	return result;
    }
/**
 * Search sequentially the mark inside of the list of markers. If it exists a same name (hashcode) then I leave the bucles
 * @param marcas List with the markers in which we would like to search
 * @param mark Element whos interceptions with others we have to check
 * @return <b>true < ------ ></b> There exists interception<br>
 * <b>false  < ------ ></b> No much intersection between mark and others save the itself.
 */
    public static boolean isIntersected(List<? extends MapMarker> marcas,MapMarker mark){
    	boolean result=false;
    	// Only markers before mark in the list count: mark at index 0 or absent gives false at
    	// once, and for [a, b, c] with mark c the scan checks b and then a. The first valid
    	// overlap ends the search with true.
    	int pos=marcas.indexOf(mark);
		if(pos <= 0 || mark.getArea()==null){
			return result;
		}else{
    		// list iterator of the layer
    		ListIterator<? extends MapMarker> list=marcas.listIterator(pos);
    		while(list.hasPrevious()){
    			MapMarker m=list.previous();
    			if(m==null || m.getArea()==null){
    				continue;
    			}else{
    				// Generate A area
    				Area A=new Area(mark.getArea());
    				// Generate B area
    				Area B=new Area(m.getArea());
    				// Intersct A with area
    				A.intersect(B);
    				// check if the area is empty. It it is empty then there is no intersection
    				if(!A.isEmpty() && isIntersectionValid(A,mark)){
    					result=true;
    					break;
    				}
    			}
    		}
		}
    	return result;
    }
    // The intersection is valid only if its bounding rectangle is big enough for the type of marker
    public static boolean isIntersectionValid(Area value, MapMarker m){
    	// The overlap is measured by its bounding rectangle, width times height, not by its exact
    	// shape: Vehiculo and Ibutton need more than 260 (17×16 = 272 passes, 16×16 = 256 fails),
    	// Waypoint more than 50 (8×7 = 56 passes), and any other marker class is never valid.
    	double x=value.getBounds2D().getWidth();
    	double y=value.getBounds2D().getHeight();
    	double overloap=x*y;
    	if((m instanceof Vehiculo || m instanceof Ibutton) && overloap > 260){
    		return true;
    	}else if(m instanceof Waypoint && overloap > 50){
    		return true;
    	}else{return false;}
    }
/**
 * Validates the user access against the server. If there is a new version, the user is asked
 * whether to download it.
 * @param user User name
 * @param password User password
 * @return TypeStatusLogin with the login status value
 */
    public static TypeStatusLogin validateLogin(String user, String password){
    	// The credentials are stored in VisorHttp's static fields before the request is sent, so
    	// they stay there even when the login fails. The request carries nombres=1, app=vmg and
    	// the complete program version, and the reply is decoded by AN2L.responseLogin before any
    	// of its characters are read.
    	TypeStatusLogin statusLogin=TypeStatusLogin.INCORRECT;
    	// we store the user name 
        VisorHttp.user=user;
        // we store the password 
        VisorHttp.password=password;
        String response=null;
        try{
            StringBuilder parametros=new StringBuilder();
            parametros.append("nombres=1");
            parametros.append("&app=vmg");
            parametros.append("&version="+ProgramInfo.getCompleteVersion());
            response=VisorHttp.requestLogin(parametros.toString());
            // We decode the response:
            response=AN2L.responseLogin(response);
        	// The first character of the decoded reply decides: '1' accepted, a leading '*' a
        	// server message, '0' refused; any other non-empty reply leaves INCORRECT, and a null
        	// or empty one gives FAIL.
        	if(response != null && response.length() >0){
        		if(Utiles.isLoginOK(response)){
        			statusLogin=TypeStatusLogin.OK;
    				// We update the user with the value comming from the server
    				User usuario=User.getInstance();
    				// The whole decoded reply, not a single flag, is stored as the user value.
    				usuario.setUser(response);
    				usuario.setUserName(user);
    				usuario.setPassword(password);
    				log.info("Access by HTTPS");
    				log.info("[validateLogin] Authorized access to the user: "+user);
    				// New version available
    				if(response.charAt(1)=='1'){
    					// The second character flags a newer version. A reply of just "1" has no
    					// second character, so charAt throws and the generic handler below turns
    					// the result into FAIL even though User was already filled.
    					int resp=JOptionPane.showConfirmDialog(MainGUI.getMainGUI(), "There is a new version.\nDo you want to update?",
    	        				"New version available",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
    					if(resp == JOptionPane.YES_OPTION){
    						Settings.getInstance().getWebServer();
    						String url="https://downloads.example/visor.zip";
    						try {
    							// Choosing Yes always ends the application after asking the
    							// desktop to open the download page, whether or not a browser
    							// could be opened; an IOException from browse is only logged.
    							Desktop.getDesktop().browse(URI.create(url));
    						} catch (IOException e) {
    							log.error(e.getMessage());
    						}
    						System.exit(0);
    					}
    				}
    			}else if(response.startsWith("*")){
    				log.info("[validateLogin] Message from the server: "+response);
    				// Message from the server
    				String respuesta=response.substring(1, response.lastIndexOf("*")).trim();
    				// The text between the first and last '*' is shown trimmed: "*Maintenance*"
    				// shows "Maintenance", and the status stays INCORRECT. A reply made of a
    				// single '*' makes substring throw, which the handler turns into FAIL.
    				JOptionPane.showMessageDialog(MainGUI.getMainGUI(), respuesta,
    				           "Message from the server",JOptionPane.INFORMATION_MESSAGE);
    			}else if(response.charAt(0) == '0'){
    				// log
        			log.info("[validateLogin] Unauthorized access to the user: "+user);
        			statusLogin=TypeStatusLogin.INCORRECT;
        		}
    		}else{
    			log.info("[validateLogin] There is a no answer from the server or it is not valid. User: "+user);
    			statusLogin=TypeStatusLogin.FAIL;
    		}
    	}catch(IOException e){
    		// Every failure, network, security or any other exception, gives FAIL, which lets
    		// callers tell it apart from refused credentials, reported as INCORRECT.
    		statusLogin=TypeStatusLogin.FAIL;
    		log.error("[validateLogin - IOException] Login fail of user: "+user+ ". Error:"+e.getMessage());
    		e.printStackTrace();
        }catch(GeneralSecurityException e1){
        	statusLogin=TypeStatusLogin.FAIL;
        	log.error("[validateLogin - GeneralSecurityException] Login fail of user: "+user+". Error:"+e1.getMessage());
        	e1.printStackTrace();
        }catch(Exception e2){
        	e2.printStackTrace();
        	statusLogin=TypeStatusLogin.FAIL;
        	log.error("[validateLogin - Exception] Login fail of user: "+user+ ". Error:"+e2.getMessage());
        }
    return statusLogin;
	}
/**
 * Prepares the drawing of the vehicles in a spiral around the center; it only sets and restores
 * the stroke of the map graphics.
 * @param center Punto a partir del cual se generará la espiral.
 * @param vehiculos Lista de vehículos
 * @param map Mapa donde realizar el cálculo
 */
    public static void espiral(Point center, List<MapMarker> vehiculos, JMapViewer map){
    	// Needs the map to be displayable, since Component.getGraphics returns null otherwise. The
    	// step between points is 2π/10, about 0.628 radians or 36 degrees, and rotacion is 30π,
    	// about 94.25; the stroke found at entry is put back before returning.
    	Graphics2D g=(Graphics2D)map.getGraphics();
    	Stroke pincel=new BasicStroke(1.5f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_ROUND);
    	double MAX_POINTS_PER_ROTATION=10; 
    	double MAX_DISTANCE_PER_ROTATION=30;
    	double angle=2*Math.PI/MAX_POINTS_PER_ROTATION;
    	double radian=angle;
    	Stroke pincelAnterior=g.getStroke();
    	g.setStroke(pincel);
    	Vehiculo coche=null;
    	double rotacion;
    	rotacion=MAX_DISTANCE_PER_ROTATION*Math.PI;
    	g.setStroke(pincelAnterior);
    }
/**
 * Returns a border for the section tabs, the labels are showed with a resume of the tab
 * @param title String title which is displayed in the section tab
 * @return TitledBorder
 */
    public static TitledBorder createSectionBorder(String title) {
		// The title sits on a lowered etched line with an empty 3-pixel margin inside it on every
		// side, so the content stays 3 pixels clear of the line.
		TitledBorder tb=BorderFactory.createTitledBorder(title);
		Border border=BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border margin=new EmptyBorder(3, 3, 3, 3);
		tb.setBorder(new CompoundBorder(border, margin));
		return tb;
    }
    
/**
 * Returns a border for the section tabs, the labels are showed with a resume of the tab
 * @param title String title which is displayed in the section tab
 * @param distance value of the offset on each side of the component<br>
 * @return TitledBorder
 */
    public static TitledBorder createSectionBorder(String title,int distance) {
		// Same border as the one-argument version, but with distance pixels of margin on every
		// side.
		TitledBorder tb=BorderFactory.createTitledBorder(title);
		Border border=BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border margin=new EmptyBorder(distance, distance, distance, distance);
		tb.setBorder(new CompoundBorder(border, margin));
		return tb;
    }
/**
 * Search the MapMarker that has this point. In case of if it exists, <code>MapMarker</code> it will be returned, in other case <code>null</code>
 * @param list list of markers
 * @param pos Point
 * @return MapMarker
 */
    public static MapMarker searchMapMarker(List<? extends MapMarker> list, Point pos){
    	MapMarker marker=null;
		boolean located=false;
			if(list != null){
				// Looks up, by reflection, a method contains(int, int) declared directly on each
				// marker's own runtime class; getDeclaredMethod does not see inherited methods, so
				// a marker whose class only inherits contains counts as not containing the point.
				// Markers are tried from the end of the list backwards and the first that contains
				// the point is returned.
				Class<?>[] typeParamsMethod=new Class<?>[2];
				typeParamsMethod[0]=int.class;
				typeParamsMethod[1]=int.class;
				Method method=null;
				Object[] paramsValues=new Object[2];
				paramsValues[0]=pos.x;
				paramsValues[1]=pos.y;
				int i=list.size();
				while(!located && i>0){
					marker=list.get(--i);
					try {
							method=marker.getClass().getDeclaredMethod("contains",typeParamsMethod);
							// Any reflection failure is printed and clears marker, and the search
							// goes on with the previous element; null comes back when nothing
							// contains the point or the list is null.
							located=((Boolean)method.invoke(marker, paramsValues)).booleanValue();
							if(!located){marker=null;}
						} catch (SecurityException e) {
								marker=null;
								e.printStackTrace();
						} catch (NoSuchMethodException e) {
								marker=null;
								e.printStackTrace();
						} catch (IllegalArgumentException e) {
								marker=null;
								e.printStackTrace();
						} catch (IllegalAccessException e) {
								marker=null;
								e.printStackTrace();
						} catch (InvocationTargetException e) {
								marker=null;
								e.printStackTrace();
						}
				}
			}
	return marker;
    }
/**
 * Look for a MapMarker in the point received by parameters
 * @param mapa Map containing the layers which we would like to examine
 * @param pos Point with the position we would like to check
 * @return The MapMarker found in the positions received by parameter.
 */
    public static MapMarker seekMapMarker(JMapViewer mapa, Point pos){
    	// The search order decides which marker wins when several overlap: first the map's own
    	// marker list, then each travel layer, then every other map layer; the first hit ends the
    	// search.
    	MapMarker marker=null;
    	// Examinamos en busca de algún Vehiculo-MapMarker
		marker=Utiles.searchMapMarker(mapa.getMapMarkerList(), pos);
		// Si no hemos encontrado ningún vehículo seguimos con las capas de recorridos
		if(marker != null){
			return marker;
		}else{
			// TravelLayers->PositionPath,Ibutton,Waypoint
			ListIterator<TravelLayer> itTravelLayers=MainGUI.getMainGUI().previewMap.getMapTravelLayers().listIterator();
			while(marker==null && itTravelLayers.hasNext()){
				TravelLayer travellayer=itTravelLayers.next();
				marker=Utiles.searchMapMarker(travellayer.getList(),pos);
			}
		}// TravelLayers END
		if(marker != null){
			return marker;
		}else{
			// objects inside the layers (plot,follow race, circuit,region)
			ListIterator<MapLayer> itListLayers=MainGUI.getMainGUI().previewMap.getMapLayers().listIterator();
			while(marker == null && itListLayers.hasNext()){
				MapLayer item=itListLayers.next();
				marker=Utiles.searchMapMarker(item.getList(), pos);
			}// MapLayers END
		}
		return marker;
    }
/**
 * Returns true if the terminal allows the Routes uploading
 * @param vh Object with the data of the vehicle
 * @return true if the terminal has license for receiving itinerary objects
 */
    public static boolean hasTerminalItinerary(Vehiculo vh){
    	// TABLET and GARMIN always qualify. TOMTOM qualifies when no version is known (null or
    	// empty) or when the version reads "TT", an optional '-', and a number above 7: "TT-8" and
    	// "TT12" qualify, while "TT-7" and "7.1" do not. DISPLAY and NONE never qualify.
    	boolean result=false;
		// check if the terminal of the vehicle is a Tablet
		if(vh.getTypeDataTerminal()==TypeDataTerminal.TABLET){
			result=true;
		// check if the terminal of the vehicle is a Garmin
		}else if(vh.getTypeDataTerminal()==TypeDataTerminal.GARMIN){
			result=true;
		// check if the terminal of the vehicle is a TomTom
		}else if(vh.getTypeDataTerminal()==TypeDataTerminal.TOMTOM){
			// If version is not null we compare the current version with the version that hasTerminalItinertary
			String versionTomTom=vh.getVersionTomTom();
			if(versionTomTom!=null){
				if(versionTomTom.length() == 0){result=true;}
				else{
					// Expresion ->    TT-1 
					Pattern expresion=Pattern.compile("^TT[-]?(\\d+)$");
					Matcher matcher=expresion.matcher(versionTomTom);
					if(matcher.find()){
						// We get the tomtom version (XXX)
						int version=Integer.parseInt(matcher.group(1));
						// TOMTOM, only versions later than the 7th can receive the Itinerary
						if(version > 7 ){
							result=true;
						}
					}
				}
			}else{result=true;}
		}
		return result;
    }
/**
 * Returns true if the terminal allows to use the WayPoints
 * @param vh Object with the data of the vehicle
 * @return true if the terminal has license for receiving waypoint objects
 */
    public static boolean hasTerminalWayPoint(Vehiculo vh){
    	boolean result=false;
    	// Only TABLET and TOMTOM terminals qualify, and unlike hasTerminalItinerary the TOMTOM
    	// version is not checked.
    	if(vh.getTypeDataTerminal() == TypeDataTerminal.TABLET || vh.getTypeDataTerminal() == TypeDataTerminal.TOMTOM){
    		result=true;
    	}
    	return result;
    }
    /**
     * Every terminal type except NONE qualifies; a vehicle whose terminal code was "3" when parsed
     * has NONE and is rejected.
     */
    public static boolean hasTerminalMessages(Vehiculo vh){
    	boolean result=false;
    	if(vh.getTypeDataTerminal() == TypeDataTerminal.DISPLAY
    			|| vh.getTypeDataTerminal() == TypeDataTerminal.TOMTOM
    			|| vh.getTypeDataTerminal() == TypeDataTerminal.GARMIN
    			|| vh.getTypeDataTerminal() == TypeDataTerminal.TABLET){
    		result=true;
    	}
    	return result;
    }
    /**
     * Looks in the first ItineraryLayer, then in the first PointsLayer only if nothing was found,
     * and returns the first Track whose contains(x, y) is true, or null. The casts hold because
     * searchLayer only returns instances of the class it is given.
     */
    public static Track getTrackAt(Point p){
    	boolean found=false;
    	Track trackfound=null;
    	
    	// se repite código..
    	ItineraryLayer itineraryLayer=(ItineraryLayer)Utiles.searchLayer(ItineraryLayer.class);
    	if(itineraryLayer != null){
    		int sz=itineraryLayer.getNumElements();
    		for(int i=0;i<sz && !found; i++){
    			Track track=itineraryLayer.getList().get(i);
    			if(track != null){
    				if(track.contains(p.x, p.y)){
    					found=true;
    					trackfound=track;
    				}
    			}
    		}
    	}
    	// PUNTOS DE INTERES
    	if(!found){
	    	PointsLayer pointsLayer=(PointsLayer)Utiles.searchLayer(PointsLayer.class);
	    	if(pointsLayer != null){
	    		int sz=pointsLayer.getNumElements();
	    		for(int i=0;i<sz && !found; i++){
	    			Track track=pointsLayer.getList().get(i);
	    			if(track != null){
	 					if(track.contains(p.x, p.y)){
	    					found=true;
	    					trackfound=track;
	    				}
	    			}
	    		}
	    	}
    	}
    	return trackfound;
    }
//Remove every layers except WaypointLayers
     public static void removeLayersExceptWaypoints(){
    	// Every layer that is not a WaypointsLayer has its element list cleared before it is
    	// removed, so code still holding such a layer sees it empty. The method works on
    	// previewMap.mapLayers directly.
    	MapLayer layer=null;
    	MainGUI maingui=MainGUI.getMainGUI();
    	 // remove the MapLayer
    	 for (int i=0; i<maingui.previewMap.mapLayers.size();i++){
    		 layer=maingui.previewMap.mapLayers.get(i);
    		 if(!(layer instanceof WaypointsLayer)){
    			 // remove childs of the layer that will disappear
    			 layer.getList().clear();
    			 // remove this layer
    			 maingui.previewMap.mapLayers.remove(i);
    			 // the next layer has moved to this index
    			 i--;
    		 }
    	 }
     }
/**
 * Returns the index of the tab whose layer contains the position received as paramenter
 * @param tabs tabs with the TravelLayer where we are visualizing the traces
 * @param position Position we are looking for
 * @return tab index found
 */
     public static int getIndexTabTravel(FastTable<JTabContentsTravel> tabs,PositionPath position){
    	 // Returns the index of the first tab whose layer list contains position by indexOf, which
    	 // uses equals; -1 when no tab holds it or either argument is null.
    	 int result=-1;
    	 if(tabs!=null && position != null){
    		 boolean found =false;
    		 for(int index=0,sz=tabs.size(); index<sz && !found; index++){
    			 if(tabs.get(index).getLayer().getList().indexOf(position)>-1){
    				 found=true;
    				 result=index;
    			 }
    		 }
    	 }
    	return result;
     }
/**
 * move the globo to index position on the travel layer received by parameter.
 * @param handler Handler
 * @param tab tab where we would like to move the globo
 * @param index Index position (PositionPath) in the collection of the MapLayer.
 */
    public static void setPositionTravel(Object handler,JTabContentsTravel tab, int index){
    	// index must be valid both in the tab's travel model positions and in its layer list, or
    	// get throws IndexOutOfBoundsException. The steps record the selection on the tab, mark
    	// that position selected, tell the layer which position is current, hang a new JGloboInfo
    	// on previewMap, and recenter at the current zoom when the marker is off screen.
    	VisorControl.getInstance();
    	// Set index selected for the travel
    	tab.setSelectionIndex(index);
    	// set the position to selected
    	tab.getTravelModel().getPositions().get(index).setSelected(true);
    	// layer set layer to paint the globo
    	tab.getLayer().setIndexCurrentPosition(index);
    	// create the new globo for the selected marker
    	JGloboInfo globo=new JGloboInfo(tab.getLayer().getList().get(index));
    	// Map to draw the globo
    	JMapViewer map=MainGUI.getMainGUI().previewMap;
    	// Globo
    	map.globoVisible=globo;
    	// if it is not visible we move the position
    	MapMarker mark=tab.getLayer().getList().get(index);
    	if(Utiles.isMarkerOutSide(map, mark)){
    		map.setDisplayPositionByLatLon(mark.getLat(), mark.getLon(),map.getZoom());
    	}
    }
/**
 * Calculate the distance of the two positions received as arguments, in the unit of the earth measure.
 * @param p1 Coordinate 1
 * @param p2 Coordinate 2
 * @param earth type of measure of the earth
 * @return distance between the previous coordinates.
 */
    public static double calculateDistance(Point2D p1, Point2D p2, EarthMeasure earth){
    	// The points carry latitude in x and longitude in y, in degrees. a is the squared
    	// half-chord and c the central angle, clamped so rounding cannot push asin past 1; the
    	// result is c times earth.getEarthMeasure(), in that measure's unit. From (0, 0) to (0,
    	// 1), a ≈ 7.615e-5 and c ≈ 0.017453, so a measure of 6371 would give about 111.19.
    	BigDecimal distance=BigDecimal.ZERO;
		// values for applying Haversine
		final double lat1InRadians=Math.toRadians(p1.getX());
		final double lon1InRadians=Math.toRadians(p1.getY());
		final double lat2InRadians=Math.toRadians(p2.getX());
		final double lon2InRadians=Math.toRadians(p2.getY());
		// Difference between latitudes
		BigDecimal lat=BigDecimal.valueOf(lat2InRadians).subtract(BigDecimal.valueOf(lat1InRadians));
		// Difference between longitudes
		BigDecimal lon=BigDecimal.valueOf(lon2InRadians).subtract(BigDecimal.valueOf(lon1InRadians));
		// Half sine of latitudes
		BigDecimal sineLat=BigDecimal.valueOf(Math.sin(lat.doubleValue() / 2)); 
		// Half sine of longitudes
		BigDecimal sineLon=BigDecimal.valueOf(Math.sin(lon.doubleValue() / 2));
		// value a
		BigDecimal a=sineLat.pow(2).add(BigDecimal.valueOf(Math.cos(lat1InRadians)*
											Math.cos(lat2InRadians)).multiply(sineLon.pow(2)));
		// value of c which indicates the angular distance
		// a is we bound in the interval [0,1] to avoid that c would have no value
		double c=2*Math.asin(Math.min(1.0, Math.sqrt(a.doubleValue())));
		// calculate the distance
		distance=BigDecimal.valueOf(earth.getEarthMeasure()).multiply(BigDecimal.valueOf(c));
		return distance.doubleValue();
    }
/**
 * Creates the date Date object corresponding to the argument received.
 * @param value String with the data to convert in a date
 * @return Date object with the date time specified in string received by parameter
 * @throws IOException if the date is not compatible with SimpleDateFormat object
 */
    public static Date getDateTimeFromString(String value)throws IOException{
    	// Finds the first H:m:s group and the first d/M/y group anywhere in value, in either order
    	// and with one- or two-digit parts, then parses them joined as date, space, time. A
    	// missing part puts the text "null" into the joined string, which fails to parse and
    	// becomes IOException. Since the pattern has four y letters, a short year such as 21 is
    	// read literally as year 21.
    	SimpleDateFormat fmDate=new SimpleDateFormat(Utiles.FORMATO_FECHA_HORA);
    	String expHora="(\\d{1,2})(:)(\\d{1,2})(:)(\\d{1,2})";
		String expFecha="(\\d{1,2})(/)(\\d{1,2})(/)(\\d{1,4})";
		Pattern patternHora=Pattern.compile(expHora);
		Pattern patternFecha=Pattern.compile(expFecha);
		Matcher matchHora=patternHora.matcher(value);
		Matcher matchFecha=patternFecha.matcher(value);
		String resultHora=null;
		String resultFecha=null;
		if(matchHora.find()){resultHora=matchHora.group();}
		if(matchFecha.find()){resultFecha=matchFecha.group();}
		Date resultDate=null;
		try {
			resultDate=fmDate.parse(resultFecha+" "+resultHora);
		} catch (ParseException e) {
			log.error(e.getMessage());
			throw new IOException("Date and time value with incorrect format");
		}
		return resultDate;
    }
/**
 * Moves the main driver to position 0 of the array.
 * @param tacogest TacogestEstado with driver and card list of the vehicle
 */
    public static void moveMainDriverToFirst(TacogestEstado tacogest){
    	// Swaps the first driver whose getConductorPrincipal() is 1 with whatever sits at index 0,
    	// so the displaced driver takes the main driver's old index; later main drivers stay where
    	// they are, and nothing changes when there is none or no vehicle.
    	TacogestEstado.Vehiculo.Conductor temp=null;
    	int i=0;
    	boolean end=false;
    	if(tacogest.getVehiculo() != null){
	    	FastTable<TacogestEstado.Vehiculo.Conductor> conductores=tacogest.getVehiculo().getConductor();
	    	while(i<conductores.size() && !end){
	    		TacogestEstado.Vehiculo.Conductor conductor=conductores.get(i);
	    		if(conductor.getConductorPrincipal() == 1){
	    			temp=conductores.get(0);
	    			conductores.set(0,conductor);
	    			conductores.set(i, temp);
	    			end=true;
	    		}else{i++;}
	    	}
    	}
    }
    /**
     * Whole hours and leftover whole minutes, with seconds dropped: 5,400,000 ms gives "1h. 30m."
     * and 45,000 ms gives "0m.", since minutes are always shown but hours only when above 0.
     */
    public static String calculateHoursMinutes(long milisegundos){
    	// Tiempo: primero lo convertiremos a horas y minutos
    	int hora=(int)(milisegundos/(3600000L));
    	long restoHora=milisegundos%(3600000L);
    	int minuto=(int)(restoHora/(60000L));
    	String result="";
    	if(hora>0){ result=hora+"h.";}
    	result=result+" "+minuto+"m.";
    	return result.trim();
    }
    /**
     * Each of hours, minutes and seconds appears only when above 0: 3,723,000 ms gives "1h. 2m.
     * 3s.", 60,000 gives "1m.", and anything under one second gives an empty string. Taking the
     * remainder by the hour and then by the minute equals taking it by the minute directly.
     */
    public static String calculateHourMinutesSeconds(long milisegundos){
    	// TIME: first, we calculate hours, minutes and seconds
    	int hora=(int)(milisegundos/(3600000L));
    	long restoHora=milisegundos%(3600000L);
    	int minuto=(int)(restoHora/(60000L));
    	long restoMinuto=milisegundos%(3600000L);
    	int segundo=(int)((restoMinuto%(60000L))/1000L);
    	String result="";
    	if(hora>0){ result=hora+"h.";}
    	if(minuto>0){ result=result+" "+minuto+"m.";}
    	if(segundo>0){ result=result+" "+segundo+"s.";}
    	return result.trim();
    }
    /**
     * Relaunches from the location StartFENRAVIO's classes were loaded from: a .jar is started
     * with the java binary under the running JVM's java.home, an .exe is started directly, and the
     * current JVM then exits with status 0 without waiting for the new process. JVM options and
     * program arguments of the current run are not passed on, and from any other location, such as
     * a classes folder, the method returns without doing anything.
     */
    public static void restartApplication() throws URISyntaxException, IOException {
    	// Build command: java -jar application.jar
    	String javaBin=System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    	File currentJar=null;
    	currentJar=new File(StartFENRAVIO.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    	// is it a jar file?
    	if(currentJar.getName().endsWith(".jar")){
    	    ArrayList<String> command=new ArrayList<String>();
    	    command.add(javaBin);
    	    command.add("-jar");
    	    command.add(currentJar.getPath());
    	    ProcessBuilder builder=new ProcessBuilder(command);
    	    builder.start();
    	    System.exit(0);
    	}else if(currentJar.getName().endsWith(".exe")){
    	    // It is the EXE file we use directly
    	    ArrayList<String> command=new ArrayList<String>();
    	    command.add(currentJar.getPath());
    	    ProcessBuilder builder=new ProcessBuilder(command);
    	    builder.start();
    	    System.exit(0);
    	}
    }
}
