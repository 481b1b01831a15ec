/*
 * Map marker for one place-search result. It keeps the point and the address parts it was built
 * with, and none of them changes after construction. Each paint call draws the place icon and
 * records the icon's rectangle. contains and getArea answer from that last rectangle, so hit tests
 * only work after a paint that had a position. Two places count as the same mark when their
 * coordinates match bit for bit; the address parts play no part in hashCodeMark or isEqualTo.
 */
package visor.elements;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

import org.openstreetmap.gui.jmapviewer.interfaces.MapLayer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import visor.utilities.Utiles;

/**
 * Map marker for one place found by the place search, drawn as the place icon with its bottom
 * middle on the point. Its balloon shows the address parts.
 */
public class MapPlace extends JComponent implements MapMarker {

	private static final long serialVersionUID = 1L;

	private double lat;
	private double lon;
	private String road;
	private String suburb;
	private String city;
	private String county;
	private String state;
	private String postcode;
	private String country;

	/**
	 * Kept only for the MapMarker contract; paint draws the same icon whether or not the place is
	 * selected.
	 */
	private boolean selected = false;
	/** Hit area of the last paint with a position; null before that. */
	private Shape area = null;

	/**
	 * The layer is accepted for symmetry with the other markers; a place needs nothing from it.
	 */
	public MapPlace(MapLayer layer, double lat, double lon, String road, String suburb, String city, String county,
			String state, String postcode, String country) {
		this.lat = lat;
		this.lon = lon;
		this.road = road;
		this.suburb = suburb;
		this.city = city;
		this.county = county;
		this.state = state;
		this.postcode = postcode;
		this.country = country;
	}

	public MapPlace(double lat, double lon, String road, String suburb, String city, String county, String state,
			String postcode, String country) {
		// Delegates with a null layer, which the main constructor never reads.
		this(null, lat, lon, road, suburb, city, county, state, postcode, country);
	}

	/**
	 * Never empty: the balloon cannot draw an empty title.
	 */
	public String getTitle() {
		return "Place";
	}

	public String getRoad() {
		return road;
	}

	public String getPostCode() {
		return postcode;
	}

	public String getSuburb() {
		return suburb;
	}

	public String getCity() {
		return city;
	}

	public String getCounty() {
		return county;
	}

	public String getState() {
		return state;
	}

	public String getCountry() {
		return country;
	}

	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public double getLat() {
		return lat;
	}

	@Override
	public double getLon() {
		return lon;
	}

	@Override
	public void paint(Graphics2D g, Point position) {
		// A null position means the map did not place the marker. Dropping the area makes contains
		// return false, so clicks stop hitting the spot where the icon was last drawn.
		if (position == null) {
			area = null;
			return;
		}
		int w = Utiles.PLACE.getIconWidth();
		int h = Utiles.PLACE.getIconHeight();
		// The rectangle's bottom middle is the point: for a 24 by 32 icon at (100, 200) it spans x
		// 88 to 112 and y 168 to 200. w / 2 is integer division, so an odd width puts the extra
		// pixel on the right.
		area = new Rectangle2D.Float(position.x - w / 2, position.y - h, w, h);
		g.drawImage(Utiles.PLACE.getImage(), position.x - w / 2, position.y - h, null);
	}

	/**
	 * Declared here because the map finds markers with getDeclaredMethod("contains", int, int).
	 */
	@Override
	public boolean contains(int x, int y) {
		return area != null && area.contains(x, y);
	}

	@Override
	public Shape getArea() {
		return area;
	}

	@Override
	public String getCoords() {
		return CoordFormat.getCoords(lat, lon);
	}

	@Override
	public int hashCodeMark() {
		// Mixes the bit patterns of both coordinates and folds the 64 bits into 32; the
		// multiplication may overflow, which only wraps the value. Places with equal coordinates
		// get equal marks whatever their addresses.
		long bits = Double.doubleToLongBits(lat) * 31 + Double.doubleToLongBits(lon);
		return (int) (bits ^ (bits >>> 32));
	}

	@Override
	public boolean isEqualTo(Object obj) {
		if (!(obj instanceof MapPlace))
			return false;
		MapPlace other = (MapPlace) obj;
		// Comparing bit patterns rather than values makes NaN equal to NaN and 0.0 differ from
		// -0.0, which matches hashCodeMark.
		return Double.doubleToLongBits(lat) == Double.doubleToLongBits(other.lat)
				&& Double.doubleToLongBits(lon) == Double.doubleToLongBits(other.lon);
	}
}
