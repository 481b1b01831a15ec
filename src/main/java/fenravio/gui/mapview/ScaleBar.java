/*
 * Static painter for the map overlay, called by PreviewMap after the map is drawn. The map
 * controller writes the public strings; paint only reads them. The scale bar length is derived
 * from the map's zoom and the latitude at its centre, and is rounded down to a 1, 2 or 5 step that
 * fits in 100 px. Notices are stacked upward from just above the bottom row.
 */
package fenravio.gui.mapview;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import org.openstreetmap.gui.jmapviewer.DefaultMapController;
import org.openstreetmap.gui.jmapviewer.JMapViewer;

/**
 * Draws on the map the scale bar, the coordinates under the pointer and the "copied" notices.
 */
public class ScaleBar {

	/** Formatted coordinates under the pointer, written by the map controller. */
	public static String coords;
	/** Coordinates just copied, shown while DefaultMapController.coordsCopyNoti is set. */
	public static String coordClipboard;
	/** Google Maps link just copied, shown while DefaultMapController.googleMapsNoti is set. */
	public static String googleMapsCoords;

	/**
	 * The equatorial radius in metres used for the Web Mercator ground resolution.
	 */
	private static final double EARTH_RADIUS_M = 6378137.0;
	private static final int MAX_BAR_PIXELS = 100;
	private static final Color BOX = new Color(255, 255, 255, 200);

	private ScaleBar() {
	}

	/** Paints the bar at the bottom left, the coordinates at the bottom right, notices above them. */
	public static void paint(Graphics2D g, JMapViewer map) {
		int w = map.getWidth();
		int h = map.getHeight();
		// Painting is skipped before the map has a size, because the centre point and the scale
		// depend on it.
		if (w <= 0 || h <= 0)
			return;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		FontMetrics fm = g.getFontMetrics();

		// metres per pixel at the centre's latitude, 256-pixel tiles
		double lat = map.getPosition(new Point(w / 2, h / 2)).x;
		// At zoom z the world is 256·2^z pixels wide, and each pixel covers that circumference
		// scaled by cos(latitude). For example, at zoom 10 and latitude 0 this gives 40075017 /
		// 262144, about 152.9 m per pixel.
		double mpp = 2 * Math.PI * EARTH_RADIUS_M * Math.cos(Math.toRadians(lat)) / (256 * Math.pow(2, map.getZoom()));
		double maxMeters = mpp * MAX_BAR_PIXELS;
		// The step is the largest power of ten not above maxMeters. Continuing the example:
		// maxMeters is about 15287, so unit is 10000. Both 50000 and 20000 exceed the maximum, so
		// meters stays 10000, the bar is about 65 px long and the label reads "10 km".
		double unit = Math.pow(10, Math.floor(Math.log10(maxMeters)));
		double meters = unit;
		if (5 * unit <= maxMeters)
			meters = 5 * unit;
		else if (2 * unit <= maxMeters)
			meters = 2 * unit;
		int bar = (int) Math.round(meters / mpp);
		String label = meters >= 1000 ? String.format("%d km", Math.round(meters / 1000)) : String.format("%d m",
				Math.round(meters));
		int x = 10;
		int y = h - 12;
		// The backing box is wide enough for the longer of the bar and the label.
		box(g, x - 4, y - fm.getHeight() - 8, Math.max(bar, fm.stringWidth(label)) + 8, fm.getHeight() + 14);
		g.setColor(Color.BLACK);
		g.drawString(label, x, y - 8);
		g.fillRect(x, y - 4, bar, 3);
		// These two 1-px ticks mark the ends of the bar.
		g.fillRect(x, y - 8, 1, 7);
		g.fillRect(x + bar - 1, y - 8, 1, 7);

		if (coords != null)
			text(g, coords, w - fm.stringWidth(coords) - 14, h - 12);

		// above the bottom row: the web notices cover the top right of the map
		int baseline = h - 24 - fm.getHeight();
		if (DefaultMapController.googleMapsNoti && googleMapsCoords != null) {
			String s = "Link copied: " + googleMapsCoords;
			text(g, s, (w - fm.stringWidth(s)) / 2, baseline);
			baseline -= fm.getHeight() + 8;
		}
		if (DefaultMapController.coordsCopyNoti && coordClipboard != null) {
			String s = "Coordinates copied: " + coordClipboard;
			text(g, s, (w - fm.stringWidth(s)) / 2, baseline);
		}
	}

	/**
	 * Draws a string on a translucent rounded box sized from the font's ascent and height.
	 */
	private static void text(Graphics2D g, String s, int x, int baseline) {
		FontMetrics fm = g.getFontMetrics();
		box(g, x - 4, baseline - fm.getAscent() - 2, fm.stringWidth(s) + 8, fm.getHeight() + 4);
		g.setColor(Color.BLACK);
		g.drawString(s, x, baseline);
	}

	private static void box(Graphics2D g, int x, int y, int width, int height) {
		g.setColor(BOX);
		g.fillRoundRect(x, y, width, height, 6, 6);
	}
}
