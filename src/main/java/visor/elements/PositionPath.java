package visor.elements;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import fenravio.utilities.Utilities;

import org.openstreetmap.gui.jmapviewer.interfaces.MapLayer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import visor.enumeration.Marker;
import visor.gui.TravelLayer;
import visor.interfaces.IDatosVehiculo;
import visor.interfaces.IPosicion;
import visor.utilities.Utiles;

/**
 * Custom position class that uses the IPosicion interface.
 */
public class PositionPath extends JComponent implements IPosicion, MapMarker, IDatosVehiculo
{
	private static final long serialVersionUID = 1L;
	
	private MapLayer owner;
	private Vehiculo vehiculo = null;
	private double Latitud;
	private double Longitud;
	/**
	 * Defaults to a single space. hashCodeMark still takes a null Lugar as 0.
	 */
	private String Lugar = " ";
	private String FechaPosicion;
	
	private short Rumbo;
	private long Distancia;
	private boolean Contacto;
	private short Velocidad;
	private boolean Fix;
	private JGloboInfo globo;
	private Point centro;
	private boolean isSelected;
	private boolean Visible;
	private List<Sensor> arraySensores;
	private Color colorHalo;
	private URL urlIconFile;
	private Shape area = null;
	private ImageIcon iconPosition = null;
	
	/**
	 * Single constructor
	 * @param owner: Layer that owns the object.
	 * @param vehiculo: Vehicle data. 
	 */
	public PositionPath(MapLayer owner, Vehiculo vehiculo)
	{
		this.owner = owner;
		this.vehiculo = vehiculo;
		this.arraySensores = new ArrayList<Sensor>();
	}
	
	/**
	 * Mixes Lugar, latitude, longitude and vehicle id with prime 13. A null vehiculo throws here
	 * and in isEqualTo.
	 */
	@Override
	public int hashCodeMark()
	{
		final int prime = 13;
		int result = 1;		
		result = prime * result + ((this.Lugar == null) ? 0 : this.Lugar.hashCode());
		long temp;
		temp = Double.doubleToLongBits(this.Latitud);
		result = prime * result + (int) (temp ^ (temp >>> 32));		
		temp = Double.doubleToLongBits(this.Longitud);
		result = prime * result + (int) (temp ^ (temp >>> 32));		
		temp = vehiculo.getId();
		result = prime * result + (int) (temp ^ (temp >>> 32));		
		return result;
	}
	
	@Override
	public boolean isEqualTo(Object obj) 
	{
		if(this == obj)
        {
			return true;
        }
		if (obj == null)
        {
			return false;
        }
		if (!(obj instanceof PositionPath))
        {
			return false;
        }
		PositionPath other = (PositionPath) obj;
		if (this.vehiculo.getId() != other.vehiculo.getId())
        {
			return false;
        }
		if (Double.doubleToLongBits(this.Latitud) != Double.doubleToLongBits(other.Latitud))
        {
			return false;
        }
		if (Double.doubleToLongBits(this.Longitud) != Double.doubleToLongBits(other.Longitud))
        {
			return false;
        }
		// Comparing hashes brings Lugar into equality. Two positions of the same vehicle at the
		// same coordinates differ when their Lugar differs, unless the hashes collide.
		if (this.hashCodeMark() != other.hashCodeMark())
        {
			return false;
        }
		return true;
	}
	
	/**
	 * Gets the image that represent the object on the map.
	 * @return iconPosition
	 */
	public ImageIcon getIcon()
	{
		return this.iconPosition;
	}
	
	/**
	 * Gets the vehicle data.
	 * @return vehiculo;
	 */
	public Vehiculo getVehicle()
	{
		return this.vehiculo;
	}
	
	/**
	 * Set the color of the circle that is drawn behind the arrow that shows the course.
	 * @param value: Color
	 */
	public void setColorHalo(Color value)
	{
		this.colorHalo = value;
	}
	
	/**
	 * Get the color halo of course.
	 * @return colorHalo.
	 */
	public Color getColorHalo()
	{
		return this.colorHalo;
	}
	
	/**
	 * Enable and disable the object.
	 * @param value = true = Enable | false = disable
	 */
	@Override
	public void setVisible(boolean value)
	{
		this.Visible = value;
	}
	
	/**		
	 * Obtain if the object is visible on the map.
	 * @return <code>true</code> if the object is visible.
	 */
	public boolean getVisible()
	{
		return Visible;
	}
	
	/**
	 * Get the layer that contains the object.
	 * @return owner.
	 */
	public MapLayer getLayer() {
		return owner;
	}
	
	/**
	 * Gets the date position.
	 * @return FechaPosicion
	 */
	@Override
	public String getFecha()
	{
		// A date that was never set reads as a single space, not null.
		if(FechaPosicion == null)
			return " ";
		else
			return FechaPosicion;
	}
	
	/**
	 * Gets the latitude.
	 * @return Latitud
	 */
	@Override
	public double getLatitud()
	{		
		return Latitud;
	}
	
	/**
	 * Gets the Longitude.
	 * @return Longitud
	 */
	@Override
	public double getLongitud()
	{
		return Longitud;
	}
	
	/**
	 * Turns every comma into a dot, so "40,5" parses as 40.5 but "1,234,5" becomes "1.234.5" and
	 * throws NumberFormatException. A null value throws NullPointerException.
	 */
	private double convertToDouble(String value)
	{	
		if (value.contains(","))
		{
			value = value.replaceAll(",", ".");
		}
		return Double.parseDouble(value);
	}
	
	/**
	 * Gets the direction of the position.
	 * @return Lugar
	 */
	@Override
	public String getLugar()
	{
		if(Lugar == null)
			return " ";
		else
			return CoordFormat.getCoord(Lugar);
	}
	
	/**
	 * Sets the date position.
	 * @param fecha = new date
	 */
	@Override
	public void setFecha(String fecha)
	{
		FechaPosicion=fecha;
	}
	
	/**
	 * Sets the latitude.
	 * @param latitud = latitude
	 */
	@Override
	public void setLatitud(double latitud)
	{
		this.Latitud=latitud;
	}
	
	/**
	 * Sets the longitude.
	 * @param longitud = longitude
	 */
	@Override
	public void setLongitud(double longitud)
	{
		this.Longitud=longitud;
	}
	
	/**
	 * Sets the direction of the object.
	 * @param Lugar = direction
	 */
	@Override
	public void setLugar(String Lugar)
	{
		this.Lugar = Lugar;
	}
	
	/**
	 * Returns the latitude of the object.
	 * @return latitude.
	 */
	@Override
	public double getLat() {
		return Latitud;
	}
	
	/**
	 * Return the longitude of the object.
	 * @return longitude.
	 */
	@Override
	public double getLon() {
		return Longitud;
	}
	
	private float convertKmhToKnots(short value)
	{
		// The short is promoted to int, so value * 1000 cannot overflow. Example: 36 km/h is 10
		// m/s, and 10 / 0.5144 gives about 19.4 knots.
		float metrosSegundo = (value * 1000) / 3600f; 
		float knots = metrosSegundo / 0.5144f; 
		return knots;
	}
		
	public String getSpeedMeasuringUnit()
	{
		return vehiculo.getSpeedMeasuringUnit();
	}
	
	/**
	 * Formats the speed for display it on the map.
	 * @return a string containing the speed + units of measure.
	 */
	public String getVelocidadWithUnits()
	{
		String result = null;
		
		// Ships show knots with one decimal. Every other type shows the stored whole km/h.
		if(vehiculo.getTipoVehiculo() == Marker.SHIP)
		{
			result = Utilities.FORMAT_1_DEC.format(convertKmhToKnots(Velocidad)) + " Knots";
		}
		else
			result = Velocidad + " Km/h";
		
		return result;
	}
	
	/**
	 * Get the format of the temperature and battery sensors (with units).
	 * @return a String with the format.
	 */
	public String getSensorsWithUnits()
	{
		// Lists only T and B sensors, joined by "; ", as in "T=22 ºC; bat=80 %". Other types are
		// skipped. With none, the result is an empty string. A sensor with a null type throws.
		String result = "";
		boolean isFirst = true; 
		
		List<Sensor> sensores = arraySensores;
		for (Sensor s : sensores)
		{
			if(s.getTipo().equals("T"))
			{
				if(!isFirst)
					result = result + "; ";
				
				result = result + "T=" + s.value + " \u00baC"; 
				
				if(isFirst)
					isFirst = false;
			}
			else if(s.getTipo().equals("B"))
			{
				if(!isFirst)
					result = result + "; ";
				
				result = result + "bat=" + s.value + " %";
				
				if(isFirst)
					isFirst = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Obtain a date of the position.
	 * @param dateEndStop = true = date at the moment of stop | false = date when it starts to stop
	 * @return a Date.
	 */
	public Date getPositionDate(boolean dateEndStop)
	{
		// When the text holds several times and dates, dateEndStop takes the last of each and
		// otherwise the first. A null FechaPosicion throws. With no match the text "null null"
		// fails to parse, the trace is printed and null is returned.
		SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		
		String expresionHora = "(\\d{1,2})(:)(\\d{1,2})(:)(\\d{1,2})";		
        String expresionFecha = "(\\d{1,2})(/)(\\d{1,2})(/)(\\d{1,4})";
        
        Date dateposition = null;
        
        Pattern patternHora = Pattern.compile(expresionHora);
        Pattern patternFecha = Pattern.compile(expresionFecha);
        
        String resultHora = null;
        String resultFecha = null;
        
        Matcher matchHora = patternHora.matcher(FechaPosicion);
        Matcher matchFecha = patternFecha.matcher(FechaPosicion);
        
        if(dateEndStop) //Fecha al final de la parada.
        {
        	while(matchHora.find())
            {
            	resultHora = matchHora.group();
            }
            while(matchFecha.find())
            {
            	resultFecha = matchFecha.group();
            }
        }
        else //Fecha al comenzar la parada.
        {
        	if(matchHora.find())
            {
        		resultHora = matchHora.group();
            }
            if(matchFecha.find())
            {
            	resultFecha = matchFecha.group();
            }
        }        
        try
        {
			dateposition = formatoFecha.parse(resultFecha + " " + resultHora);
		}
        catch (ParseException e)
        {
			e.printStackTrace();
		}
		
		return dateposition;
	}
	
	/**
	 * Convert an image to a buffered image, drawing the halo behind it when a halo color is set.
	 */
	private BufferedImage ImageToBufferedImage(Image image, int width, int height) 
	{
		BufferedImage dest = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		
		// The SRC_OVER composite draws the image over the halo, which shows through the
		// image's transparent pixels.
		AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
		Graphics2D g2 = dest.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setComposite(ac);
		
		if(this.colorHalo != null)
		{
			// The halo fills the whole buffer and the image is centred on it. Callers here pass
			// the icon's own size, so both offsets are 0.
			Shape halo = new Ellipse2D.Float(0f, 0f, width, height);
			g2.setStroke(new BasicStroke(2f));
			g2.setColor(this.colorHalo);
			g2.fill(halo);
			ImageIcon icon = new ImageIcon(image);
			int x = (width - icon.getIconWidth()) / 2;
			int y = (height - icon.getIconHeight()) / 2;
			g2.drawImage(image, x, y, null);
		}		
		else
		{
			g2.drawImage(image, 0, 0, null);
		}
		
		g2.dispose();
		
		return dest;
	}
	
	/**
	 * Color the image like a travel.
	 * @param imgRumbo: The image to be colored.
	 */
	private void colorearRumbo(BufferedImage imgRumbo)
	{
		int w = imgRumbo.getWidth();
		int h = imgRumbo.getHeight();		
		int[] rgbArray = new int[w * h];		
		imgRumbo.getRGB(0, 0, w, h, rgbArray, 0, w);
		// The owner must be a TravelLayer, or this cast throws ClassCastException.
		int color = ((TravelLayer)owner).getTravelColor().getRGB();
		int sz = w * h;		
		
		// Replace opaque white pixels with the travel color.
		for (int i = 0; i < sz; i++)
		{
			// -1 is opaque white (0xFFFFFFFF). Only exactly opaque-white pixels take the travel
			// color, halo pixels included when the halo is white.
			if (rgbArray[i] == -1)
				rgbArray[i] = color;
		}
		
		imgRumbo.setRGB(0, 0, w, h, rgbArray, 0, w);
	}
	
	/**
	 * Method that draws the object on the screen of the map.
	 */
	@Override
	public void paint(Graphics2D g, Point position)
	{
		super.paint(g);
		
		if (position == null) 
		{
			resetArea();
			return;
		}		
		
		centro = position;
				
		int x = 0;
		int y = 0;
		BufferedImage destino = null;
		
		// With contact, an arrow is drawn for course codes below 8 at speed above 4, and retention
		// for speed below 5. Without contact, stop is drawn. With contact, speed above 4 and code
		// 8 or more, neither branch sets the image or the area.
		if(Contacto) //Paints travel.
		{
			if (Velocidad > 4 && Rumbo < 8)
			{
				// Half sizes are both the rotation pivot and the offset that centres the icon on
				// position. The integer division happens before round, so a width of 15 gives 7.
				x = Math.round(Utiles.FLECHA_RUMBO.getIconWidth() / 2);
				y = Math.round(Utiles.FLECHA_RUMBO.getIconHeight() / 2);	
				
				urlIconFile = Utiles.URL_FLECHA_RUMBO;
				
				BufferedImage image = ImageToBufferedImage(Utiles.FLECHA_RUMBO.getImage(), Utiles.FLECHA_RUMBO.getIconWidth(), Utiles.FLECHA_RUMBO.getIconHeight());
				if(Fix)
				{
					colorearRumbo(image);
				}
				double rotacion = Utiles.ConvertCourseToRadian(Rumbo);
				AffineTransform at = AffineTransform.getRotateInstance(rotacion, x, y);			
				RenderingHints rh = new RenderingHints(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				AffineTransformOp atop = new AffineTransformOp(at, rh);
				destino = atop.filter(image, null);			
				// The hit box is smaller than the icon, inset by 4 px from its top-left corner.
				area = new Rectangle2D.Float(position.x - x + 4, position.y - y + 4, 14f, 12f);
				image = null;
				atop = null;
				rh = null;
			}
			else if (Velocidad < 5) //Paints retention.
			{				
				// Retention and stop overwrite the course (0 and 90 below). After a paint,
				// getRumbo reports the drawn state, not the received course.
				Rumbo = 0;
				x = Math.round(Utiles.RETENTION_TRAVEL.getIconWidth() / 2);
				y = Math.round(Utiles.RETENTION_TRAVEL.getIconHeight() / 2);
				
				urlIconFile = Utiles.URL_RETENCION;
				
				destino = ImageToBufferedImage(Utiles.RETENTION_TRAVEL.getImage(), Utiles.RETENTION_TRAVEL.getIconWidth(), Utiles.RETENTION_TRAVEL.getIconHeight());
				if(Fix)
				{
					colorearRumbo(destino);
				}				
				area = new Ellipse2D.Float(position.x - x + 1, position.y - y + 1, 14f, 15f);
			}
		}
		else //Paints stop.
		{
			Rumbo = 90;			
			x = Math.round(Utiles.ESTACIONADO.getIconWidth() / 2);
			y = Math.round(Utiles.ESTACIONADO.getIconHeight() / 2);
			
			urlIconFile = Utiles.URL_ESTACIONADO;
			
			destino = ImageToBufferedImage(Utiles.STOP_TRAVEL.getImage(), Utiles.STOP_TRAVEL.getIconWidth(), Utiles.STOP_TRAVEL.getIconHeight());
			if(Fix)
			{
				colorearRumbo(destino);
			}
			area = new Rectangle2D.Float(position.x - x + 1, position.y - y + 1, 13f, 13f);
		}
		
		if(!Fix)
		{
		}
		
		g.drawImage(destino, position.x - x, position.y - y, this);
		// Holds the last drawn image for getIcon. It stays null until a paint with a position.
		iconPosition = new ImageIcon(destino);
		destino = null;
	}
	
	/**
	 * Show the balloon with the data position.
	 * @param g: Graphics of the map.
	 * @param position: The position where the point falls.
	 */
	public void showBallon(Graphics2D g, Point position)
	{
		// The balloon is created on first use and reused afterwards.
		if(globo == null)
		{
			globo = new JGloboInfo(this);
		}
		globo.paint(g, position);
	}
	
	/**
	 * Get URL of icon.
	 * @return URL File.
	 */
	public URL getURLIcon()
	{
		// paint() sets it only for a position drawn in view; the export needs one for every
		// position, so an undrawn one gets the icon of its state.
		if (urlIconFile == null)
			return !Contacto ? Utiles.URL_ESTACIONADO : Velocidad < 5 ? Utiles.URL_RETENCION : Utiles.URL_FLECHA_RUMBO;
		return urlIconFile;
	}
	
	/**
	 * Gets the information balloon.
	 * @return globo
	 */
	public JGloboInfo getBallon()
	{
		return globo;
	}
	
	/**
	 * Gets the contact status.
	 * @return Contacto
	 */
	@Override
	public boolean getContacto()
	{
		return Contacto;
	}
	
	/**
	 * Gets if the position is OK or not.
	 * @return Fix
	 */
	@Override
	public boolean getFix()
	{
		return Fix;
	}
	
	/**
	 * Gets the distance.
	 * @return Distancia
	 */
	@Override
	public long getDistancia()
	{
		return Distancia;
	}
	
	/**
	 * Gets the registration car.
	 * @return Matricula
	 */
	@Override
	public String getMatricula()
	{
		return vehiculo.getMatricula();
	}
	
	/** 
	 * Gets the course code.
	 * @return Rumbo.
	 */
	@Override
	public short getRumbo()
	{
		return Rumbo;
	}
	
	/**
	 * Formats the course for display it on the map.
	 * @return a string containing in degrees.
	 */
	public String getRumboWithUnits()
	{
		return Utiles.ConvertCourseToDegrees(Rumbo) + "&deg;";
	}
	
	/**
	 * Convert the course to radians.
	 * @return result
	 */
	public double getRadianRumbo()
	{
		return Utiles.ConvertCourseToRadian(Rumbo);
	}
	
	/**
	 *  Obtain the course in degrees.
	 * @return result
	 */
	public short getDegreesRumbo()
	{
		// Gives 90 less than the value shown by getRumboWithUnits, narrowed to short.
		short result = (short) (Utiles.ConvertCourseToDegrees(Rumbo) - 90);
		return result;
	}
	
	/**
	 * Gets the list of sensors.
	 * @return arraySensores
	 */
	public List<Sensor> getListaSensores()
	{
		// Returns the stored list itself, so changes made by the caller show up here.
		return arraySensores;
	}

	/**	
	 * Sets the list of sensors.
	 * @param listaSensores list with sensors.
	 */	
	public void setListaSensores(List <Sensor> listaSensores)
	{
		// Stores the reference as given. A null list makes getSensorsWithUnits throw.
		this.arraySensores = listaSensores;
	}
	
	/**
	 * Gets the speed in Km/h.
	 * @return Velocidad.
	 */
	@Override
	public short getVelocidad()
	{
		return Velocidad;
	}
	
	/**
	 * Sets the contact status.
	 * @param contacto = true | false
	 */	
	@Override
	public void setContacto(boolean contacto)
	{
		this.Contacto = contacto;
	}
	
	/**
	 * Sets the distance.
	 * @param distancia - Distancia.
	 */	
	@Override
	public void setDistancia(long distancia)
	{
		this.Distancia = distancia;
	}
	
	/**
	 * Does nothing; the registration is taken from the vehicle.
	 * @param matricula - Matricula.
	 */
	@Override
	public void setMatricula(String matricula)
	{
	}
	
	/** 
	 * Sets the course code.
	 * @param rumbo
	 */
	@Override
	public void setRumbo(short rumbo)
	{
		this.Rumbo = rumbo;
	}
	
	/** 
	 * Sets the speed in Km/h.
	 * @param velocidad - Velocidad.
	 */	
	@Override
	public void setVelocidad(short velocidad)
	{
		this.Velocidad = velocidad;
	}
	
	/**
	 * Sets if the position is OK or not.
	 * @param fix = true.
	 */
	@Override
	public void setFix(boolean fix)
	{
		this.Fix = fix;
	}
	
	@Override
	public boolean contains(int x, int y)
	{
		// The area is null before the first paint and after a paint with no position.
		if (this.area == null)
        {
			return false;
        }		
		return this.area.contains(x, y);
	}
	
	/**
	 * Verify if the object is selected.
	 * @return value.
	 */
	public boolean isSelected()
	{
		return this.isSelected;
	}
	
	/**
	 * Select the object.
	 */
	@Override
	public void setSelected(boolean value)
	{
		this.isSelected = value;
	}
	
	/**
	 * Gets the point in the screen of the map where is drawn the point.
	 * @return centro
	 */
	public Point getCentro()
	{
		return centro;
	}
	
	/**
	 * Set null the area.
	 */
	public void resetArea()
	{
		this.area = null;
	}
	
	/**
	 * Gets a rectangle or circle with the space that occupies the icon.
	 * @return area
	 */
	@Override
	public Shape getArea()
	{
		return area;
	}
	
	/**
	 * Get the formatted coordinates.
	 * @return a string containing the coordinates.
	 */
	@Override
	public String getCoords()
	{
		return CoordFormat.getCoords(this.getLat(), this.getLon());
	}
}
