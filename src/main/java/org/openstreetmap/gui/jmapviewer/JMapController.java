/*
 * Holds the map a mouse handler works on and, on request, wires the handler into that map as a
 * listener. The constructor inspects which AWT listener interfaces the concrete subclass
 * implements and registers it once for each, so a subclass only has to implement the interfaces it
 * needs.
 */
package org.openstreetmap.gui.jmapviewer;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

/**
 * Base class of the objects that handle the mouse on a map.
 */
public abstract class JMapController {

	protected JMapViewer map;

	/**
	 * @param map
	 *            the map this controller works with
	 * @param enableListeners
	 *            true to register this controller on the map as every mouse listener kind it
	 *            implements
	 */
	public JMapController(JMapViewer map, boolean enableListeners) {
		this.map = map;
		// With false nothing is registered, and the caller must add the controller to the map
		// itself; a subclass implementing several interfaces is added once per interface.
		if (enableListeners) {
			if (this instanceof MouseListener)
				map.addMouseListener((MouseListener) this);
			if (this instanceof MouseMotionListener)
				map.addMouseMotionListener((MouseMotionListener) this);
			if (this instanceof MouseWheelListener)
				map.addMouseWheelListener((MouseWheelListener) this);
		}
	}
}
