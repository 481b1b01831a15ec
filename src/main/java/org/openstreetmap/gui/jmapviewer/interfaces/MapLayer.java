package org.openstreetmap.gui.jmapviewer.interfaces;

import java.awt.Graphics2D;
import java.util.List;

import org.openstreetmap.gui.jmapviewer.JMapViewer;

/**
 * A group of markers painted together on the map.
 */
public interface MapLayer {

	/**
	 * Paints the layer.
	 * 
	 * @param map
	 *            the map, for the coordinate conversions
	 * @param g
	 *            graphics of the map
	 * @param zoom
	 *            current zoom level
	 * @param minX
	 *            left edge of the view in world pixels of this zoom
	 * @param minY
	 *            top edge of the view in world pixels
	 * @param maxX
	 *            right edge of the view in world pixels
	 * @param maxY
	 *            bottom edge of the view in world pixels
	 */
	void paint(JMapViewer map, Graphics2D g, int zoom, int minX, int minY, int maxX, int maxY);

	/** @return the layer's markers (the live list) */
	List<? extends MapMarker> getList();
}
