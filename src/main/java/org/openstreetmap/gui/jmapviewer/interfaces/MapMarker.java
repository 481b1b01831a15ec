/*
 * Contract for anything the map can draw at a geographic position: it supplies its latitude and
 * longitude, paints itself at a pixel the map computes, and reports the hit area from that paint.
 * Identity is by hashCodeMark and isEqualTo rather than by equals and hashCode.
 */
package org.openstreetmap.gui.jmapviewer.interfaces;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;

/**
 * An element drawn on the map at a geographic position.
 */
public interface MapMarker {

	/** @return latitude in degrees */
	double getLat();

	/** @return longitude in degrees */
	double getLon();

	/**
	 * Paints the marker.
	 * 
	 * @param g
	 *            graphics of the map
	 * @param position
	 *            the marker's point in map component pixels, or null when it is off screen
	 */
	void paint(Graphics2D g, Point position);

	/** @return a hash identifying the marker's data */
	int hashCodeMark();

	/** @return true when obj stands for the same marker */
	boolean isEqualTo(Object obj);

	void setSelected(boolean selected);

	/** @return the hit area of the last paint, in map component pixels, or null */
	Shape getArea();

	/** @return the coordinates as text, for the clipboard */
	String getCoords();
}
