/*
 * Marks a rule's point on the map as a 10 by 10 white square with a black border, centred on the
 * screen position the map passes to paint. Each paint call records the drawn square as the area
 * that contains tests clicks against, and a call with a null position clears it. Hash and equality
 * use only the latitude and longitude, never the layer.
 */
package visor.elements;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

import org.openstreetmap.gui.jmapviewer.interfaces.MapLayer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

public class PointForRule extends JComponent implements MapMarker
{
	private MapLayer layer;
	private double lat;
	private double lon;
	/**
	 * Stays null until the point is painted, so contains returns false for a point that has not
	 * been drawn yet.
	 */
	private Shape area = null;
	
	/**
	 * Constructor
	 * @param lay: LogicalRule Layer.
	 * @param lat: Latitude.
	 * @param lon: Longitude.
	 */
	public PointForRule(MapLayer lay, double lat, double lon)
	{		
		this.layer = lay;
		this.lat = lat;
		this.lon = lon;
	}
	
	@Override
	public int hashCodeMark() 
	{
		// Each coordinate's 64-bit pattern is folded to 32 bits by XOR of its two halves, so
		// markers that isEqualTo treats as equal get the same hash.
		final int prime = 23;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(lat);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(lon);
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
		if (!(obj instanceof PointForRule))
        {
			return false;
        }
		PointForRule other = (PointForRule) obj;
		// Bit patterns are compared instead of using ==, so NaN matches NaN while 0.0 and -0.0 do
		// not match.
		if (Double.doubleToLongBits(lat) != Double.doubleToLongBits(other.lat))
        {
            return false;
        }
		if (Double.doubleToLongBits(lon) != Double.doubleToLongBits(other.lon))
        {
            return false;
        }
        return true;
	}
	
	@Override
	public void setSelected(boolean isSelected)
	{
	}

	@Override
	public Shape getArea()
	{
		return area;
	}

	@Override
	public double getLat()
	{
		return lat;
	}
	
	/**
	 * Changing a coordinate also changes the hash and equality, but the area keeps the old square
	 * until the next paint.
	 */
	public void setLat(double value)
	{
		this.lat = value;
	}
	
	@Override
	public double getLon()
	{
		return lon;
	}
	
	public void setLon(double value)
	{
		this.lon = value;
	}

	@Override
	public boolean contains(int x, int y)
	{
		if (this.area == null)
        {
			return false;
        }		
		return this.area.contains(x, y);
	}
	
	/**
	 * Function that paints the point on the map.
	 */
	@Override
	public void paint(Graphics2D g, Point position) {
		super.paint(g);
		
		// A null position means the point is not drawn this time, so the stale area is cleared to
		// stop clicks hitting it.
		if (position == null)
		{
			resetArea();
			return;
		}
		
		// The hit area matches the drawn square, so for position (100,50) it starts at (95,45) and
		// is 10 by 10.
		this.area = new Rectangle2D.Float(position.x - 5,position.y - 5, 10f, 10f);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.white);
		g.setStroke(new BasicStroke(1.5f));
		g.fillRect(position.x - 5, position.y - 5, 10, 10);
		g.setColor(Color.black);
		g.drawRect(position.x - 5, position.y - 5, 10, 10);
	}
	
	/**
	 * Get LogicalRule Layer.
	 * @return layer.
	 */
	public MapLayer getLayer()
	{
		return this.layer;
	}
	
	public void resetArea()
	{
		this.area = null;
	}
	
	/**
	 * Gets the formatted coordinates.
	 */
	@Override
	public String getCoords()
	{
		return CoordFormat.getCoords(getLat(), getLon());
	}	
}
