/*
 * Map marker component for a named, described point at a latitude and longitude. The constructor
 * strips HTML from the description. A point at exactly 0,0 starts hidden, and setVisible keeps it
 * hidden. paint copies the icon into an off-screen image and draws a "*" on it when the marker
 * overlaps other waypoint layers. It then records the clickable rectangle that contains and
 * getArea read, and draws a name label if the settings ask for one. Painting with a null position
 * clears that rectangle, so contains returns false until the marker is drawn again.
 */
package visor.elements;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import fenravio.program.model.Settings;

import org.openstreetmap.gui.jmapviewer.interfaces.MapLayer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import visor.enumeration.TypeOrientation;
import visor.gui.WaypointsLayer;
import visor.utilities.Utiles;

public class Waypoint extends JComponent implements MapMarker {
	

	private static final long	serialVersionUID	= 1L;

	private static final int		WIDTH						= 27;
	private static final int		HEIGTH					= 32;
	/**
	 * CENTER_X and CENTER_Y are the pixel of the icon image that lands on the map position. The
	 * AREA_ values place the hit rectangle inside the icon, relative to the image's top-left
	 * corner.
	 */
	private static final int		CENTER_X				= 2;
	private static final int		CENTER_Y				= 32;
	private static final int		AREA_WIDTH			= 21;
	private static final int		AREA_HEIGHT			= 9;
	private static final int		AREA_LEFT				= 4;
	private static final int		AREA_TOP				= 7;

	private MapLayer						owner						= null;
	private String							name						= null;
	private String							descripcion			= null;
	private double							latitud					= 0;
	private double							longitud				= 0;

	private boolean							visible					= false;
	private JGloboInfo					globo						= null;
	private boolean							isSelected			= false;
	private ImageIcon						icono						= null;
	private Shape								area						= null;
	private boolean							intersecta			= false;
	public boolean isTrack = false;
	
	public Waypoint(MapLayer owner, String name, double lat, double lon, String descripcion, ImageIcon icono, boolean isTrack)
	{
		this.owner = owner;
		this.name  = name;
		this.latitud = lat;
		this.longitud = lon;
		this.descripcion = Utiles.removeHTML(descripcion);
		this.icono = icono;
		this.isTrack = isTrack;
		
		// A point at exactly 0,0 is treated as having no coordinates and stays hidden.
		if( lat == 0 && lon == 0 )
			this.visible = false;
		else
			this.visible = true;

	}
	
	/**
	 * Hashes the same four fields that isEqualTo compares (description, latitude bits, longitude
	 * bits, name), with prime 5. Waypoints that are equal therefore hash alike, and icon, owner,
	 * selection and isTrack never affect the result.
	 */
	@Override
	public int hashCodeMark() {
		final int prime = 5;
		int result = 1;
		result = prime * result + ((descripcion == null) ? 0 : descripcion.hashCode());
		long temp;
		temp = Double.doubleToLongBits(latitud);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitud);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean isEqualTo(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof Waypoint)) return false;
		Waypoint other = (Waypoint) obj;
		if (descripcion == null) {
			if (other.descripcion != null) return false;
		} else if (!descripcion.equals(other.descripcion)) return false;
		// Comparing raw bits makes NaN equal NaN and keeps 0.0 and -0.0 apart, matching how
		// hashCodeMark hashes the same values.
		if (Double.doubleToLongBits(latitud) != Double.doubleToLongBits(other.latitud)) return false;
		if (Double.doubleToLongBits(longitud) != Double.doubleToLongBits(other.longitud)) return false;
		if (name == null) {
			if (other.name != null) return false;
		} else if (!name.equals(other.name)) return false;

		return true;
	}

	@Override
	public String getName() {
		// Callers never receive null or an empty name; they get a single space instead.
		if (name == null || name.isEmpty()) return " ";
		else
			return this.name;
	}

	public String getDescription() {
		if (descripcion == null || descripcion.isEmpty())
			return " ";
		else
			return this.descripcion;
	}

	public boolean isSelected() {
		return isSelected;
	}

	@Override
	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	@Override
	public void setVisible(boolean visible) {
		// A request to show a point at 0,0 is ignored and the point stays hidden.
		if (latitud == 0 && longitud == 0)
			this.visible = false;
		else
			this.visible = visible;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	public MapLayer getLayer() {
		return owner;
	}
	
	/**
	 * Whenever paint runs with an owner set, it recomputes and overwrites this flag.
	 */
	public void showIconIntersection(boolean value)
	{
		intersecta = value;
	}
	
	public boolean intersection()
	{
		return intersecta;
	}

	/**
	 * Draws value in white 18-point bold with its baseline at y=21 and x = 2 + half the text
	 * width; a 10-pixel-wide string starts at x=7. An empty value draws nothing, and the caller's
	 * font is restored either way.
	 */
	private void pintarString(Graphics2D g2d, String value)
	{
		Color color_texto	= null;
		Font fontG = g2d.getFont();
		
		if(!value.isEmpty())
		{
			
			Font font = new Font("Free Sans Bold", Font.BOLD, 18);
			g2d.setFont(font);
			int leng = g2d.getFontMetrics().stringWidth(value);
			g2d.getFontMetrics().getHeight();

			int left = CENTER_X + (leng/2);
			int top  = 21;

			color_texto = new Color(255,255,255);
			g2d.setColor(Color.black);
			g2d.setColor(color_texto);
			g2d.drawString(value	, left, top);
		}

		g2d.setFont(fontG);

	}
	
	@Override
	public double getLat() {
		return latitud;
	}

	@Override
	public double getLon() {
		return longitud;
	}

	@Override
	public void paint(Graphics2D g, Point position) {
		super.paint(g);
		// A null position means the marker is not drawn this pass, so its old hit rectangle is
		// cleared to stop stale clicks from matching.
		if (position == null)
		{
			resetArea();
			return;
		}

		// Fall back to the default waypoint icon
		if (this.icono == null) {
			this.icono =  Utiles.WAYPOINT;
		}
		
		// With position (100,200), the area starts at x = 100-2+4 = 102 and y = 200-32+7 = 175 and
		// is 21 by 9 pixels.
		area = new Rectangle2D.Float(position.x - CENTER_X + AREA_LEFT,
				position.y - CENTER_Y + AREA_TOP, AREA_WIDTH, AREA_HEIGHT);

		AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);                					
		// Drawing into a private ARGB buffer lets the "*" be painted over the icon without
		// altering the shared ImageIcon.
		BufferedImage buffImg = new BufferedImage(icono.getIconWidth(), icono.getIconHeight(), BufferedImage.TYPE_INT_ARGB);							
		Graphics2D gbi = buffImg.createGraphics();	
		gbi.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		gbi.setComposite(ac);				
		gbi.drawImage(icono.getImage(), 0, 0, null);	

		if( owner != null )
		{
			// The overlap check runs only for markers that belong to a layer; unowned markers keep
			// whatever flag was last set.
			if( Utiles.isIntersected(Utiles.getLayers(WaypointsLayer.class), this) )
			{
				intersecta = true;
				pintarString(gbi, "*");
			} else {
				intersecta = false;
			}
			
		}

		// Offsetting by CENTER_X and CENTER_Y puts image pixel (2,32), the icon's lower-left tip,
		// on the map position.
		g.drawImage(buffImg, null, position.x - CENTER_X, position.y - CENTER_Y);

		gbi.dispose();
		gbi = null;
		
		// The label is drawn after the icon so it appears on top, and only while the
		// waypoint-label setting is on.
		if (Settings.getInstance().showLabels.getShowWaypoints())
		{
			MapLabel label = new MapLabel(getName(), new Color(255,228,181), TypeOrientation.RIGHT);
			if( label != null )
				label.paint(g, position);
		}
	}
	
	/**
	 * Draws a 12-pixel-wide line of the given colour between two screen points. A missing endpoint
	 * clears the hit area instead, as paint does for a null position.
	 */
	public void paintSegment(Graphics2D g, Point positionFrom, Point positionTo, Color color) {
		super.paint(g);
		if (positionFrom == null || positionTo == null)
		{
			resetArea();
			return;
		}

		g.setStroke(new BasicStroke(12.0f));    
        g.setColor(color);
		g.drawLine(positionFrom.x, positionFrom.y, positionTo.x, positionTo.y);
	}
	
	
	@Override
	public boolean contains(int x, int y) {
		// Before the first paint, or after a reset, no point hits the marker.
		if (area == null)
			return false;
		return area.contains(x, y);
	}

	public void resetArea()
	{
		area = null;
	}

	/**
	 * The balloon is created on first use and reused for every later call, so it always refers to
	 * this waypoint.
	 */
	public void showBallon(Graphics2D g, Point position)
	{
		if (globo == null)
			globo = new JGloboInfo(this);
	
		globo.paint(g, position);
	}
	
	@Override
	public Shape getArea()
	{
		return area;
	}
	
	
	@Override
	public String getCoords() {
		// Formatting is delegated to CoordFormat, using the stored latitude and longitude.
		return CoordFormat.getCoords(this.getLat(),this.getLon());
	}
	
	public void setIcono(ImageIcon icono) {
		this.icono = icono;
	}

}
