/*
 * Fits the map to the positions of one route, after turning off the whole-fleet view so the map is
 * not refitted to the vehicles.
 */
package visor.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import fenravio.gui.MainGUI;

import visor.VisorControl;
import visor.elements.PositionPath;

/**
 * "View on map" button of a route tab: fits the map to the route's positions.
 */
public class CenterViewPositions implements ActionListener {

	private final List<PositionPath> positions;

	public CenterViewPositions(List<PositionPath> positions) {
		this.positions = positions;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The whole-fleet view would refit the map to the vehicles.
		VisorControl.getInstance().viewAllFleet(false);
		// Only visible positions count; if the map has no size yet the fit waits until it is laid
		// out.
		MainGUI.getMainGUI().previewMap.setDisplayToFitMapLayer(positions);
	}
}
