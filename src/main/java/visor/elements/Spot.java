/*
 * Draws a point as a yellow circle with a black outline and writes its raw latitude and longitude
 * in grey bold text, centred below it. The point has no hit area and ignores selection, so it is
 * only drawn. Hash and equality depend only on the two coordinates, and the layer takes no part in
 * them.
 */
package visor.elements;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.JComponent;

import org.openstreetmap.gui.jmapviewer.interfaces.MapLayer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

/**
 * Map marker for a point.
 */
public class Spot extends JComponent implements MapMarker
{
	private static final long serialVersionUID = 1L;
	/**
	 * This is a constant true, so paint always draws the coordinate label.
	 */
	private static final boolean SHOWCOORDINATES = true;
	private static int POINT_RADIUS = 6;	
	/**
	 * Computed once, when the class loads, from the radius, so it stays at 12 even if POINT_RADIUS
	 * is changed later.
	 */
	private static int POINT_DIAMETER = 2 * POINT_RADIUS;
	/**
	 * The fill colour is static, so it is shared by every Spot.
	 */
	private static Color colorPost = Color.yellow;
	
	private Stroke outlineStroke = new BasicStroke(1.f);
	private MapLayer layer;
	private double lat;
	private double lon;
	
	/**
	 * Constructor
	 * @param layer: Points layer.
	 * @param lat: Latitud.
	 * @param lon: Longitud.
	 */
	public Spot(MapLayer layer, double lat, double lon)
	{
		this.layer = layer;
		this.lat = lat;	
		this.lon = lon;
	}
	
	@Override
	public int hashCodeMark()
	{
		final int prime = 11;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(this.lat);
		// Folds the 64 bits of each coordinate to 32 by XOR of its halves, which matches the bit
		// comparison in isEqualTo.
		result = prime * result + (int) (temp ^ (temp >>> 32));		
		temp = Double.doubleToLongBits(this.lon);
		result = prime * result + (int) (temp ^ (temp >>> 32));		
		return result;
	}
	
	@Override
	public boolean isEqualTo(Object obj) 
	{
		if (this == obj)
        {
			return true;
        }
		if (obj == null)
        {
			return false;
        }
		if (!(obj instanceof Spot))
        {
			return false;
        }
		Spot other = (Spot) obj;
		if (Double.doubleToLongBits(this.lat) != Double.doubleToLongBits(other.lat))
        {
			return false;
        }
		if (Double.doubleToLongBits(this.lon) != Double.doubleToLongBits(other.lon))
        {
			return false;
        }
		return true;
	}
	
	/**
	 * Get the layer that contains the point.
	 * @return layer
	 */
	public MapLayer getLayer()
	{
		return this.layer;
	}
	
	/**
	 * Get Latitude of the point.
	 */
	@Override
	public double getLat() 
	{
		return this.lat;
	}
	
	/**
	 * Get Longitude of the point.
	 */
	@Override
	public double getLon() 
	{
		return this.lon;
	}
	
	/**
	 * Function that paints the point on the map and the coordinates.
	 */
	@Override
	public void paint(Graphics2D g, Point position)
	{
		super.paint(g);
		
		if (position == null) 
		{
			// Nothing is drawn for a null position, and there is no area to reset because getArea
			// always returns null.
			return;
		}

		int x = position.x;
		int y = position.y;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);		
		
		g.setColor(colorPost);
		// The circle's box starts one radius up and left of the centre, so for (100,50) it is 12
		// by 12 from (94,44).
		g.fillOval(x - POINT_RADIUS, y - POINT_RADIUS, POINT_DIAMETER, POINT_DIAMETER);
		g.setColor(Color.BLACK);
		g.setStroke(this.outlineStroke);
		g.drawOval(x - POINT_RADIUS, y - POINT_RADIUS, POINT_DIAMETER, POINT_DIAMETER);

		if(SHOWCOORDINATES)
		{
			// The label uses Double.toString, not the CoordFormat text that getCoords returns.
			String data = "Lat: " + Double.toString(lat) + " Lon: " + Double.toString(lon);
			int leng = g.getFontMetrics().stringWidth(data);
			int hig	= g.getFontMetrics().getHeight();
			// Moves the label left by half its width to centre it, so a 120-pixel label starts 60
			// pixels left of the centre.
			x -= leng / 2;
			// The bold font keeps the current name and size, and it and the grey colour stay set
			// on g after the call.
			Font fBold = new Font(g.getFont().getName(), Font.BOLD, g.getFont().getSize());
			g.setColor(new Color (169,169,169));		
			g.setFont(fBold);		
			// The baseline sits one radius plus one font height below the centre, so the text
			// clears the circle: y 50 with height 15 gives 71.
			g.drawString(data, x, y + POINT_RADIUS + hig);
		}
	}
	
	/**
	 * The point has no clickable area.
	 */
	@Override
	public Shape getArea() 
	{
		return null;
	}
	
	/**
	 * Selection is not used for points.
	 */
	@Override
	public void setSelected(boolean isSelected) 
	{
	}
	
	/**
	 * Gets the formatted coordinates.
	 */
	@Override
	public String getCoords() 
	{
		return CoordFormat.getCoords(this.getLat(), this.getLon());
	}
}
