/*
 * Checks JMapViewer's conversions between geographic and screen positions on an 800 by 600 map.
 * The display centre maps to (400, 300), conversions round-trip, and setZoom keeps the given point
 * fixed. For a point outside the view, getMapPosition gives null while getMapPositionWithOffset
 * still gives a point that converts back. getPosition returns latitude in x and longitude in y.
 */
package org.openstreetmap.gui.jmapviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Point;
import java.awt.geom.Point2D;

import org.junit.Test;

public class JMapViewerTest {
	@Test
	public void mapPositionsGoThereAndBack() {
		JMapViewer map = new JMapViewer();
		map.setSize(800, 600);
		map.setDisplayPositionByLatLon(41.65, -0.88, 12);
		assertEquals(new Point(400, 300), map.getMapPosition(41.65, -0.88));
		Point p = map.getMapPosition(41.70, -0.80);
		Point2D.Double back = map.getPosition(p);
		assertEquals(41.70, back.x, 1e-3);
		assertEquals(-0.80, back.y, 1e-3);
		Point2D.Double corner = map.getPosition(new Point(0, 0));
		assertEquals(new Point(0, 0), map.getMapPosition(corner.x, corner.y));
		// Zooming about p must leave the same coordinates under p.
		map.setZoom(14, p);
		assertEquals(p, map.getMapPosition(41.70, -0.80));
		assertNull(map.getMapPosition(-33.9, 151.2));
		Point far = map.getMapPositionWithOffset(-33.9, 151.2);
		assertEquals(-33.9, map.getPosition(far).x, 1e-3);
		assertEquals(151.2, map.getPosition(far).y, 1e-3);
	}
}
