/*
 * Map layer built from the placemarks of a KML or KMZ file. A constructor reads the file once and
 * turns either its point placemarks or the coordinates of one track's lines into Waypoint objects,
 * in file order. It then copies them into the working list. paint picks its mode from trackColor:
 * when it is null each visible waypoint is drawn as a pin, otherwise consecutive visible points
 * are joined by segments and the current waypoint gets a pin. currentWaypoint indexes the working
 * list, so it must be reset whenever that list is rebuilt, as restoreWaypoints does.
 * countPlacesAndTracks uses the same reading and counting rules as the constructors, so its
 * numbers match what a layer would load.
 */
package visor.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;

import de.micromata.opengis.kml.v_2_2_0.Coordinate;
import de.micromata.opengis.kml.v_2_2_0.Geometry;
import de.micromata.opengis.kml.v_2_2_0.LineString;

import fenravio.utilities.ImgColor;

import org.openstreetmap.gui.jmapviewer.JMapViewer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapLayer;
import org.xml.sax.SAXException;

import visor.data.kml.Document;
import visor.data.kml.Folder;
import visor.data.kml.KmlUtils;
import visor.data.kml.Placemark;
import visor.elements.Waypoint;
import visor.utilities.Utiles;

/**
 * Waypoints imported from a KML or KMZ file. A layer holds either the file's places, drawn as
 * flags (track id -1), or the points of one of its tracks, drawn as a line.
 *
 * getList() is the working list the layer's tab filters and sorts in place; restoreWaypoints()
 * refills it with every waypoint in file order.
 */
public class WaypointsLayer implements MapLayer {

	private final String name;
	/**
	 * The path and the track id together identify this layer's settings entry when its tab is
	 * closed.
	 */
	private final String path;
	private final int trackID;
	private final int opacity;
	private final ImageIcon iconLayer;
	/** The track's own colour in the file; null for places. */
	private Color def;
	/** Line colour with the opacity as alpha; null for places. */
	private Color trackColor;
	/**
	 * Every waypoint read from the file, in file order; only the constructors fill it, and nothing
	 * changes it afterwards.
	 */
	private final List<Waypoint> all = new ArrayList<Waypoint>();
	/**
	 * Working list handed out by getList; restoreWaypoints rebuilds it from all without replacing
	 * the list object.
	 */
	private final List<Waypoint> waypoints = new ArrayList<Waypoint>();
	/**
	 * Index into the working list, -1 when nothing is current. setCurrentWaypoint does not check
	 * it, so callers must keep it within the list, because paint and restoreWaypoints call get
	 * with it.
	 */
	private int currentWaypoint = -1;

	/**
	 * The file's places, each drawn with flagIcon.
	 */
	public WaypointsLayer(String name, ImageIcon flagIcon, File file, String path, int trackID)
			throws IOException, SAXException, ParserConfigurationException {
		this.name = name;
		this.path = path;
		this.trackID = trackID;
		// -1 marks a place layer, as getOpacity documents; places are drawn as pins and use no
		// opacity.
		this.opacity = -1;
		this.iconLayer = flagIcon;
		for (Placemark placemark : placemarks(file)) {
			if (isPlace(placemark)) {
				// KML coordinate text gives longitude first, then latitude, then an optional
				// altitude: "-0.88,41.65,0" yields latitude 41.65 and longitude -0.88. Text with
				// fewer than two numbers, or with a non-number, throws an unchecked exception out
				// of the constructor.
				String[] lonLat = placemark.getPoint().getCoordinates().trim().split(",");
				all.add(new Waypoint(this, placemark.getName(), Double.parseDouble(lonLat[1].trim()),
						Double.parseDouble(lonLat[0].trim()), placemark.getDescription(), flagIcon, false));
			}
		}
		// Also fills the working list, which starts empty.
		restoreWaypoints();
	}

	/**
	 * The points of the file's track number trackIndex (0 = first), drawn in color (decimal RGB)
	 * with the given opacity (alpha 0..255), or in the track's own colour in the file when
	 * useDef is set. The last argument has no use in this layer.
	 */
	public WaypointsLayer(String name, String color, int opacity, int trackIndex, File file, String path,
			int trackID, boolean useDef, boolean unused) throws IOException, SAXException, ParserConfigurationException {
		this.name = name;
		this.path = path;
		this.trackID = trackID;
		this.opacity = opacity;
		List<Placemark> tracks = tracks(placemarks(file));
		// The message counts tracks from 1: asking a two-track file for index 2 reports that it
		// has no track 3. A negative index fails inside get instead.
		if (trackIndex >= tracks.size()) {
			throw new SAXException(file + " has no track " + (trackIndex + 1));
		}
		Placemark track = tracks.get(trackIndex);
		try {
			// A colour text that Color.decode cannot read leaves def null, and then the color
			// argument is used even when useDef is set.
			def = Color.decode(track.getColor());
		} catch (NumberFormatException e) {
			def = null;
		}
		// color is parsed as a decimal integer, so "255" gives pure blue; text that is not an
		// integer throws NumberFormatException.
		Color rgb = useDef && def != null ? def : new Color(Integer.parseInt(color));
		// The opacity becomes the alpha of the line colour; the Color constructor rejects values
		// outside 0 to 255 with IllegalArgumentException.
		trackColor = new Color(rgb.getRed(), rgb.getGreen(), rgb.getBlue(), opacity);
		// The layer icon is tinted with the opaque colour, so it looks the same whatever the
		// opacity.
		iconLayer = ImgColor.overlayImages(Utiles.TRACK, rgb);
		// Numbering runs on across all lines of the track: lines of 3 and 2 points give names
		// ending in 1 to 5.
		int n = 1;
		for (LineString line : lines(track)) {
			for (Coordinate c : line.getCoordinates()) {
				all.add(new Waypoint(this, track.getName() + " " + n++, c.getLatitude(), c.getLongitude(),
						track.getDescription(), null, true));
			}
		}
		restoreWaypoints();
	}

	/**
	 * @return the number of places and the number of tracks in the file
	 */
	public static int[] countPlacesAndTracks(File file) throws IOException, SAXException, ParserConfigurationException {
		// Reads the file once and takes both counts from the same placemark list.
		List<Placemark> placemarks = placemarks(file);
		int places = 0;
		for (Placemark placemark : placemarks) {
			if (isPlace(placemark)) {
				places++;
			}
		}
		return new int[] { places, tracks(placemarks).size() };
	}

	/**
	 * Reads every placemark of a .kml, or of the first .kml inside a .kmz.
	 */
	private static List<Placemark> placemarks(File file) throws IOException, SAXException, ParserConfigurationException {
		// Only a lower-case .kmz suffix triggers extraction. The extracted KML is a separate
		// temporary file, which the finally block deletes.
		File kml = file.getName().endsWith(".kmz") ? Utiles.getKMLfromKMZ(file) : file;
		try {
			List<Placemark> list = new ArrayList<Placemark>();
			Document document = KmlUtils.loadKmlFile(kml).getDocument();
			// A file with no Document yields no placemarks. Document-level placemarks come before
			// each folder's, and the waypoints keep this order as their file order.
			if (document != null) {
				list.addAll(document.getPlacesMarks());
				for (Folder folder : document.getFolders()) {
					list.addAll(folder.getPlacesMarks());
				}
			}
			return list;
		} catch (JAXBException e) {
			// KmlUtils wraps every failure; a missing file stays an IOException.
			Throwable cause = e.getCause();
			if (cause instanceof IOException) {
				throw (IOException) cause;
			}
			if (cause instanceof ParserConfigurationException) {
				throw (ParserConfigurationException) cause;
			}
			if (cause instanceof SAXException) {
				throw (SAXException) cause;
			}
			// Any other cause is wrapped, so callers only ever see the three declared exception
			// types.
			throw new SAXException(e);
		} finally {
			// Identity comparison: only a file extracted from a KMZ is deleted, never the file the
			// caller passed.
			if (kml != file) {
				Utiles.deleteFile(kml);
			}
		}
	}

	private static boolean isPlace(Placemark placemark) {
		// A Point without coordinate text is not counted as a place, which keeps the constructor's
		// split away from null.
		return placemark.getPoint() != null && placemark.getPoint().getCoordinates() != null;
	}

	private static List<Placemark> tracks(List<Placemark> placemarks) {
		List<Placemark> tracks = new ArrayList<Placemark>();
		for (Placemark placemark : placemarks) {
			// A placemark with at least one line is a track; one that also has a point counts both
			// as a place and as a track.
			if (!lines(placemark).isEmpty()) {
				tracks.add(placemark);
			}
		}
		return tracks;
	}

	/**
	 * The placemark's line, or the lines of its multi-geometry.
	 */
	private static List<LineString> lines(Placemark placemark) {
		List<LineString> lines = new ArrayList<LineString>();
		// The plain line comes first, then the multi-geometry's lines in their order; other
		// geometry kinds are ignored.
		if (placemark.getLineString() != null) {
			lines.add(placemark.getLineString());
		}
		if (placemark.getMultiGeometry() != null) {
			for (Geometry geometry : placemark.getMultiGeometry().getGeometry()) {
				if (geometry instanceof LineString) {
					lines.add((LineString) geometry);
				}
			}
		}
		return lines;
	}

	@Override
	public void paint(JMapViewer map, Graphics2D g, int zoom, int minX, int minY, int maxX, int maxY) {
		if (trackColor == null) {
			for (Waypoint waypoint : waypoints) {
				paintFlag(map, g, waypoint);
			}
			return;
		}
		// paintSegment may change the stroke and colour, so both are saved here and put back after
		// the loop for whatever paints next.
		Stroke stroke = g.getStroke();
		Color color = g.getColor();
		Point previous = null;
		for (Waypoint waypoint : waypoints) {
			// Positions outside the view too, so lines crossing its edge are drawn.
			Point p = waypoint.isVisible() ? map.getMapPositionWithOffset(waypoint.getLat(), waypoint.getLon()) : null;
			// A hidden waypoint yields a null point, which breaks the line. With visible A, hidden
			// B and visible C, no segment is drawn from A to B, from B to C or from A to C.
			if (previous != null && p != null) {
				waypoint.paintSegment(g, previous, p, trackColor);
			}
			previous = p;
		}
		g.setStroke(stroke);
		g.setColor(color);
		// The selected point of a track is marked with a flag.
		if (currentWaypoint > -1) {
			// Drawn after the segments so the pin sits on top of the line.
			paintFlag(map, g, waypoints.get(currentWaypoint));
		}
	}

	private void paintFlag(JMapViewer map, Graphics2D g, Waypoint waypoint) {
		if (!waypoint.isVisible()) {
			return;
		}
		// getMapPosition gives null for a point outside the view; resetting the area stops clicks
		// from hitting a pin drawn earlier.
		Point p = map.getMapPosition(waypoint.getLat(), waypoint.getLon());
		if (p == null) {
			waypoint.resetArea();
		} else if (!map.chinchetasSolapadas.contains(waypoint)) {
			// Overlapping pins are drawn spread out by the map.
			waypoint.paint(g, p);
		}
	}

	@Override
	public List<Waypoint> getList() {
		return waypoints;
	}

	/**
	 * Deselects the current waypoint and refills the working list with all waypoints in file
	 * order.
	 */
	public void restoreWaypoints() {
		// The selection is cleared before the list is rebuilt, because the index refers to the old
		// order.
		if (currentWaypoint > -1) {
			waypoints.get(currentWaypoint).setSelected(false);
			currentWaypoint = -1;
		}
		// Clearing and refilling keeps the same list object, so anyone holding getList() sees the
		// restored contents.
		waypoints.clear();
		waypoints.addAll(all);
	}

	public int getCurrentWaypoint() {
		return currentWaypoint;
	}

	public void setCurrentWaypoint(int index) {
		currentWaypoint = index;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public int getTrackID() {
		return trackID;
	}

	public ImageIcon getIconLayer() {
		return iconLayer;
	}

	public Color getDef() {
		return def;
	}

	/**
	 * -1 for places.
	 */
	public int getOpacity() {
		return opacity;
	}

	/**
	 * Takes effect on the next paint; null would switch the layer to drawing pins.
	 */
	public void setTrackColor(Color color) {
		trackColor = color;
	}
}
