/*
 * A Swing component that converts between latitude/longitude and screen pixels with a Web Mercator
 * projection and paints everything the program overlays on it. The current zoom and centre live in
 * one immutable View that is swapped as a whole, so a paint or conversion reading it once sees a
 * consistent pair even while another thread moves the map. Zooming, panning and fitting to markers
 * all build a new View and repaint. Painting goes in a fixed order, background, layers, routes,
 * vehicles, ruler, selector, overlapping pins and balloon, so each later group is drawn on top of
 * the earlier ones.
 */
package org.openstreetmap.gui.jmapviewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

import org.openstreetmap.gui.jmapviewer.interfaces.MapLayer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import visor.elements.JGloboInfo;
import visor.gui.RulerLayer;
import visor.gui.SelectorLayer;
import visor.gui.TravelLayer;
import visor.utilities.Utiles;

/**
 * Map component in Web Mercator projection (256-pixel tiles), drawn on a plain background. It
 * paints its layers, routes, vehicles, ruler, selector, overlapping pins and the information
 * balloon.
 * <p>
 * The marker and layer lists are changed by worker threads while the map paints, so they are
 * copy-on-write lists: painting walks a snapshot.
 */
public class JMapViewer extends JComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * The whole world at zoom z is TILE_SIZE * 2^z pixels wide and tall.
	 */
	private static final int TILE_SIZE = 256;
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 19;
	/** Fitting to markers never zooms closer than this. */
	private static final int FIT_MAX_ZOOM = 17;
	/** Free pixels kept around the markers when fitting. */
	private static final int FIT_MARGIN = 40;
	private static final Color BACKGROUND = new Color(238, 238, 232);

	/** Vehicles only. */
	public final List<MapMarker> mapMarkerList = new CopyOnWriteArrayList<MapMarker>();
	/** Overlay layers: waypoints, ibuttons, places, spots, points, itineraries. */
	public final List<MapLayer> mapLayers = new CopyOnWriteArrayList<MapLayer>();
	/** Downloaded routes. */
	public final List<TravelLayer> mapTravelLayers = new CopyOnWriteArrayList<TravelLayer>();
	/**
	 * Overlapping pins of the last click, the clicked one first. They are drawn spread out
	 * around the last one so the next click can pick one.
	 */
	public final List<MapMarker> chinchetasSolapadas = new CopyOnWriteArrayList<MapMarker>();
	/** Ruler points, null until the ruler is first used. */
	public RulerLayer layerForRuler;
	/** Selector corners, null until the selector is first used. */
	public SelectorLayer layerForSelector;
	/** Balloon of the selected element, null for none. */
	public volatile JGloboInfo globoVisible;

	private volatile boolean mapMarkersVisible = true;

	/** Zoom level and view centre in world pixels of that zoom, replaced as a whole. */
	private static final class View {
		final int zoom;
		final double x;
		final double y;

		View(int zoom, double x, double y) {
			this.zoom = zoom;
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Starts at zoom 6 centred on latitude 40.4, longitude -3.7, converted to world pixels of that
	 * zoom.
	 */
	private volatile View view = new View(6, lonToX(-3.7, 6), latToY(40.4, 6));

	/** Markers to fit to once the map gets a size, or null. */
	private volatile List<? extends MapMarker> pendingFit;

	public JMapViewer() {
		setOpaque(true);
		setPreferredSize(new Dimension(800, 600));
		// A fit asked for before layout is replayed on the first resize that gives the component a
		// size.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				List<? extends MapMarker> markers = pendingFit;
				if (markers != null)
					setDisplayToFitMapLayer(markers);
			}
		});
	}

	/* PROJECTION */

	private static double worldSize(int zoom) {
		// For example zoom 1 gives 512 pixels and zoom 19 gives 134,217,728.
		return TILE_SIZE * Math.pow(2, zoom);
	}

	private static double lonToX(double lon, int zoom) {
		// Longitude maps linearly: -180 gives 0, 0 gives half the world width (256 at zoom 1) and
		// 180 gives the full width.
		return (lon + 180.0) / 360.0 * worldSize(zoom);
	}

	private static double latToY(double lat, int zoom) {
		double sin = Math.sin(Math.toRadians(lat));
		// Latitude 0 gives half the world height; latitude ±90 makes the log infinite, so y
		// becomes an infinity that the int conversion in getMapPositionWithOffset saturates.
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
	}

	private static double xToLon(double x, int zoom) {
		return x / worldSize(zoom) * 360.0 - 180.0;
	}

	private static double yToLat(double y, int zoom) {
		// The inverse of latToY: y at half the world height gives latitude 0.
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize(zoom)))));
	}

	private static int clampZoom(int zoom) {
		// Keeps every zoom set through the public methods within 1 to 19.
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	/**
	 * @return the point of (lat, lon) in component pixels, whether or not it is in the view
	 */
	public Point getMapPositionWithOffset(double lat, double lon) {
		View v = view;
		// World pixel minus view centre plus half the component: with centre x 1000 and width 800,
		// world x 1000 lands at pixel 400.
		double x = lonToX(lon, v.zoom) - v.x + getWidth() / 2.0;
		double y = latToY(lat, v.zoom) - v.y + getHeight() / 2.0;
		// a double cast to int saturates, where Math.round's long would wrap
		return new Point((int) Math.floor(x + 0.5), (int) Math.floor(y + 0.5));
	}

	/**
	 * @return the point of (lat, lon) in component pixels, or null when it is outside the view
	 */
	public Point getMapPosition(double lat, double lon) {
		Point p = getMapPositionWithOffset(lat, lon);
		// The right and bottom edges are exclusive, so a point exactly at getWidth() or
		// getHeight() counts as outside.
		if (p.x < 0 || p.y < 0 || p.x >= getWidth() || p.y >= getHeight())
			return null;
		return p;
	}

	/**
	 * @param mapPoint
	 *            a point in component pixels, inside the view or not
	 * @return its geographic position, x = latitude and y = longitude
	 */
	public Point2D.Double getPosition(Point mapPoint) {
		View v = view;
		// The inverse of getMapPositionWithOffset, using one View snapshot so zoom and centre
		// agree.
		double x = v.x - getWidth() / 2.0 + mapPoint.x;
		double y = v.y - getHeight() / 2.0 + mapPoint.y;
		return new Point2D.Double(yToLat(y, v.zoom), xToLon(x, v.zoom));
	}

	/* VIEW */

	public int getZoom() {
		return view.zoom;
	}

	/**
	 * Changes the zoom keeping the position under mapPoint in place.
	 * 
	 * @param zoom
	 *            new zoom, clamped to the valid range
	 * @param mapPoint
	 *            point in component pixels, null for the centre
	 */
	public void setZoom(int zoom, Point mapPoint) {
		View v = view;
		int z = clampZoom(zoom);
		// An unchanged zoom, including one clamped back to the current level, returns without a
		// repaint.
		if (z == v.zoom)
			return;
		double halfW = getWidth() / 2.0;
		double halfH = getHeight() / 2.0;
		double px = mapPoint == null ? halfW : mapPoint.x;
		double py = mapPoint == null ? halfH : mapPoint.y;
		// The world point under (px, py) is scaled by 2^(new - old) and the centre is chosen so it
		// stays under the same pixel: from zoom 6 to 7 with width 800, centre x 1000 and px 600,
		// wx = 1200 * 2 = 2400 and the new centre x is 2400 - 600 + 400 = 2200.
		double f = Math.pow(2, z - v.zoom);
		double wx = (v.x - halfW + px) * f;
		double wy = (v.y - halfH + py) * f;
		view = new View(z, wx - px + halfW, wy - py + halfH);
		repaint();
	}

	/** Zooms in one level about mapPoint (component pixels). */
	public void zoomIn(Point mapPoint) {
		// At zoom 19 the clamp keeps the level, so this does nothing.
		setZoom(getZoom() + 1, mapPoint);
	}

	/** Moves the view centre by (dx, dy) pixels. */
	public void moveMap(int dx, int dy) {
		View v = view;
		// dx and dy are pixels of the current zoom; a positive dx moves the view to the right, so
		// the drawing shifts left.
		view = new View(v.zoom, v.x + dx, v.y + dy);
		repaint();
	}

	/** Centres the view on (lat, lon) at the given zoom. */
	public void setDisplayPositionByLatLon(double lat, double lon, int zoom) {
		int z = clampZoom(zoom);
		// Clearing the pending fit stops a later first resize from overriding this explicit
		// position.
		pendingFit = null;
		view = new View(z, lonToX(lon, z), latToY(lat, z));
		repaint();
	}

	/** Centres and zooms the view on one marker. */
	public void setDisplayToFitMapMarker(MapMarker marker) {
		if (marker != null)
			setDisplayToFitMapLayer(Collections.singletonList(marker));
	}

	/** Fits the view to the visible vehicles. */
	public void setDisplayToFitMapMarkers() {
		// mapMarkerList is copy-on-write, so the fit iterates a snapshot even if a worker thread
		// changes the list meanwhile.
		setDisplayToFitMapLayer(mapMarkerList);
	}

	/**
	 * Fits the view to the visible markers of the list: the closest zoom that shows them all,
	 * centred on them. Nothing changes for a list with none. While the map has no size yet the
	 * fit is done when it gets one.
	 */
	public void setDisplayToFitMapLayer(List<? extends MapMarker> markers) {
		if (markers == null)
			return;
		int w = getWidth();
		int h = getHeight();
		// Before layout the markers are kept and the fit runs from componentResized; a later call
		// replaces the pending list.
		if (w <= 0 || h <= 0) {
			pendingFit = markers;
			return;
		}
		pendingFit = null;
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		boolean any = false;
		for (MapMarker m : markers) {
			// Only markers that are Components can be hidden; every other non-null marker is
			// counted.
			if (m == null || (m instanceof Component && !((Component) m).isVisible()))
				continue;
			// The bounds are measured once at zoom 19 and scaled down by powers of two for each
			// candidate zoom.
			double x = lonToX(m.getLon(), MAX_ZOOM);
			double y = latToY(m.getLat(), MAX_ZOOM);
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
			minY = Math.min(minY, y);
			maxY = Math.max(maxY, y);
			any = true;
		}
		if (!any)
			return;
		// Starts at zoom 17 (f = 1/4) and halves until the span fits inside the component less 40
		// pixels per side: for width 800 and a zoom 19 span of 10000, 2500 and 1250 are too wide
		// and zoom 15 gives 625 <= 720.
		int z = FIT_MAX_ZOOM;
		double f = Math.pow(2, z - MAX_ZOOM);
		// A single marker has span 0 and stays at zoom 17; a component narrower or shorter than 80
		// pixels always falls through to zoom 1, and the loop stops there even if the markers
		// still do not fit.
		while (z > MIN_ZOOM && ((maxX - minX) * f > w - 2 * FIT_MARGIN || (maxY - minY) * f > h - 2 * FIT_MARGIN)) {
			z--;
			f /= 2;
		}
		// The centre of the bounding box, converted to world pixels of the chosen zoom.
		view = new View(z, (minX + maxX) / 2 * f, (minY + maxY) / 2 * f);
		repaint();
	}

	/* MARKERS AND LAYERS */

	/** @return the live vehicle list */
	public List<MapMarker> getMapMarkerList() {
		// The returned list is the field itself, so changes through it show on the next paint.
		return mapMarkerList;
	}

	public void addMapMarker(MapMarker marker) {
		mapMarkerList.add(marker);
		repaint();
	}

	public void removeMapMarkers() {
		mapMarkerList.clear();
		repaint();
	}

	/** Turns painting of the vehicles on or off. */
	public void setMapMarkerVisible(boolean visible) {
		mapMarkersVisible = visible;
		repaint();
	}

	/** @return the live layer list */
	public List<MapLayer> getMapLayers() {
		return mapLayers;
	}

	public void removeMapLayer(MapLayer layer) {
		mapLayers.remove(layer);
		repaint();
	}

	/** @return the live route list */
	public List<TravelLayer> getMapTravelLayers() {
		return mapTravelLayers;
	}

	/* PAINTING */

	@Override
	protected void paintComponent(Graphics g) {
		// The background is filled first because the component is opaque and there are no tiles to
		// cover old pixels.
		g.setColor(BACKGROUND);
		g.fillRect(0, 0, getWidth(), getHeight());

		for (MapLayer layer : mapLayers)
			paintLayer(layer, g);
		for (TravelLayer layer : mapTravelLayers)
			paintLayer(layer, g);

		if (mapMarkersVisible) {
			for (MapMarker marker : mapMarkerList) {
				// the overlapping ones are drawn spread out below
				if (chinchetasSolapadas.contains(marker))
					continue;
				// A hidden Component marker, or one outside the view, is still asked to paint,
				// with a null position.
				Point p = null;
				if (!(marker instanceof Component) || ((Component) marker).isVisible())
					p = getMapPosition(marker.getLat(), marker.getLon());
				// Each paint gets its own Graphics copy, so clips, transforms or colours set by
				// one marker do not leak into the next.
				Graphics2D g2 = (Graphics2D) g.create();
				try {
					marker.paint(g2, p);
				} finally {
					g2.dispose();
				}
			}
		}

		// The field is read once into a local, so another thread setting it to null between the
		// check and the paint cannot cause a NullPointerException.
		RulerLayer ruler = layerForRuler;
		if (ruler != null)
			paintLayer(ruler, g);
		SelectorLayer selector = layerForSelector;
		if (selector != null)
			paintLayer(selector, g);

		// A plain copy is handed over, so the helper works on a fixed list while workers may
		// change the live one.
		List<MapMarker> overlapping = new ArrayList<MapMarker>(chinchetasSolapadas);
		if (!overlapping.isEmpty()) {
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				Utiles.desplazarDesdeCentro(overlapping, g2);
			} finally {
				g2.dispose();
			}
		}

		JGloboInfo globo = globoVisible;
		if (globo != null) {
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				// getMapPosition gives null when the balloon's position is outside the view; that
				// null is passed on as the balloon's paint position.
				globo.paint(g2, getMapPosition(globo.getLat(), globo.getLon()));
			} finally {
				g2.dispose();
			}
		}
	}

	private void paintLayer(MapLayer layer, Graphics g) {
		// One View snapshot gives the layer a zoom and bounds that agree with each other.
		View v = view;
		// The cast truncates toward zero; the right and bottom edges are the left and top plus the
		// component size.
		int minX = (int) (v.x - getWidth() / 2.0);
		int minY = (int) (v.y - getHeight() / 2.0);
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			layer.paint(this, g2, v.zoom, minX, minY, minX + getWidth(), minY + getHeight());
		} finally {
			g2.dispose();
		}
	}
}
