package visor.gui.panels;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import fenravio.gui.MainGUI;
import fenravio.gui.mapview.PreviewMap;

import org.openstreetmap.gui.jmapviewer.DefaultMapController;

import visor.VisorControl;
import visor.elements.Ibutton;
import visor.elements.Waypoint;
import visor.gui.IbuttonsLayer;
import visor.gui.tabs.JTabContentsIbuttons;
import visor.gui.tabs.JTabContentsWaypoints;

/**
 * classe derivada de JTabbedPane que implementa el evento stateChanged
 * 
 */
public class JTabbedPaneFleet extends JTabbedPane implements ChangeListener {
    private static final long serialVersionUID = 1L;
	/**
	 * Holds whatever triggered the next tab change, so stateChanged can decide whether to refit
	 * the map. It is read once per change and then cleared.
	 */
	private Object handlerTab; // manejador, para controlar qué mousehandler está activo
    private VisorControl vc = VisorControl.getInstance(); // instancia manejadora de los vehículos

	public JTabbedPaneFleet() {
		super();
		// The pane listens to itself, so every selection change ends in stateChanged below.
		addChangeListener(this);
	}
	
	/**
	 * Call this just before changing the tab. Passing a DefaultMapController or the PreviewMap
	 * makes stateChanged keep the current map view instead of refitting it.
	 */
	public void setHandler(Object handler) {
		handlerTab = handler;			
	}

	/**
	 * override para quitar el resaltado de seleccionado que queda en las chinchetas, rutas y lista cada vez que se dselecciona una pestaña
	 */
	@Override
	public void setSelectedIndex(int index) {
		// Cuando index (int) es el mismo que la pestaña seleccionada (getSelectedIndex()) no hace nada.
		// Sino deselecciona los elementos de la pestaña que se abandona.
		if (index == getSelectedIndex()) {
			// Reselecting the current tab fires no change event, so stateChanged would never clear
			// the handler. It is cleared here so it does not carry over to the next real change.
			handlerTab = null;
			return;
		} else {	
			// This is still the tab being left. Cleanup must happen before super.setSelectedIndex,
			// which switches getSelectedComponent to the new tab.
			Component tab = this.getSelectedComponent();			
			if (tab != null && MainGUI.getMainGUI().previewMap.chinchetasSolapadas != null) { // limpia las chinchetas solapadas antes de deseleccionar
				MainGUI.getMainGUI().previewMap.chinchetasSolapadas.clear();
				MainGUI.getMainGUI().previewMap.repaint();
			}
			if (tab != null) {
				if (tab instanceof JTabContentsWaypoints) { // si viene de Rutas
					// -1 means no waypoint is selected in the layer.
					int currentWaypointSelected = ((JTabContentsWaypoints) tab).getLayer().getCurrentWaypoint();
					if (currentWaypointSelected > -1) {					
						((JTabContentsWaypoints) tab).getLayer().getList().get(currentWaypointSelected).setSelected(false); // seleccionado=falso
						// Only a balloon owned by a Waypoint is dropped; balloons of other element
						// types stay.
						if (MainGUI.getMainGUI().previewMap.globoVisible != null && 
								MainGUI.getMainGUI().previewMap.globoVisible.getOwner() instanceof Waypoint) {
							MainGUI.getMainGUI().previewMap.globoVisible = null; 
						}						
						MainGUI.getMainGUI().previewMap.repaint();
						((JTabContentsWaypoints) tab).notifyTabChanged(); // desconecta seleccion de la lista, si existe
						((JTabContentsWaypoints) tab).getLayer().setCurrentWaypoint(-1); // quita la de currentWaypoint
					} else {
						vc.unselectTravelPosition();
					}
				} else if (tab instanceof JTabContentsIbuttons) { // si viene de Ibuttons
					// -1 means no ibutton is selected.
					int currentIbutton = ((IbuttonsLayer) ((JTabContentsIbuttons) tab).getLayer()).getCurrentIbutton();
					if (currentIbutton > -1) {					
						((IbuttonsLayer) ((JTabContentsIbuttons) tab).getLayer()).getList().get(currentIbutton).setSelected(false);
						if (MainGUI.getMainGUI().previewMap.globoVisible != null && 
								MainGUI.getMainGUI().previewMap.globoVisible.getOwner() instanceof Ibutton) {
							MainGUI.getMainGUI().previewMap.globoVisible = null; 
						}						
						MainGUI.getMainGUI().previewMap.repaint();
						((JTabContentsIbuttons) tab).notifyTabChanged();
						((IbuttonsLayer) ((JTabContentsIbuttons) tab).getLayer()).setCurrentIbutton(-1); 
						VisorControl.getInstance().selectIndexIbutton(-1); 
					} else {
						vc.unselectTravelPosition();
					}
				} else if (tab instanceof JPanel) { // si viene de Vehículos
					vc.setIndexVehicleSelected(this, -1);
					vc.unselectTravelPosition();
				}
			}			
			// The parent fires the ChangeEvent, so stateChanged runs with handlerTab still set.
			super.setSelectedIndex(index); // delega al padre
		}
	}

	/**
	 * ajusta el tamaño de la ventana gráfica (mapa) al activar una de las pestañas
	 */
	@Override
	public void stateChanged(ChangeEvent event) {
		// The cast assumes this listener is registered only on a JTabbedPaneFleet.
		JTabbedPaneFleet sourceTabbedPane = (JTabbedPaneFleet) event.getSource(); // lista pestañas
		// True only while some tab index is selected.
		if (sourceTabbedPane.getModel().isSelected()) {
			Component tab = sourceTabbedPane.getSelectedComponent(); // comprueba que pestaña es
			
			// The isShowing check skips refitting while the pane is not displayed.
			if (tab instanceof JTabContentsWaypoints && tab.isShowing()) { // si es la de rutas
				// A change driven by the map controller keeps the user's view; any other source
				// zooms to fit the whole layer.
				if (!(handlerTab instanceof DefaultMapController)) { // si quien viene no es el normal (move)
					MainGUI.getMainGUI().previewMap.setDisplayToFitMapLayer(((JTabContentsWaypoints) tab).getLayer().getList());
					vc.clearPanelInfo(); // limpia campos de información o edición
				}
				vc.viewAllFleet(false);
			} else if (tab instanceof JTabContentsIbuttons && tab.isShowing()) { // si es la de ibuttons
				if (!(handlerTab instanceof DefaultMapController)) {
					MainGUI.getMainGUI().previewMap.setDisplayToFitMapLayer(((IbuttonsLayer) ((JTabContentsIbuttons) tab).getLayer()).getList());
				}
				vc.viewAllFleet(false);
			} else if (tab instanceof JPanel && tab.isShowing()) { // si es la de vehículos
				// For the vehicles tab, only a change coming from the PreviewMap keeps the view.
				if (!(handlerTab instanceof PreviewMap)) { // si no viene del mapa
					MainGUI.getMainGUI().previewMap.setDisplayToFitMapMarkers();
					vc.clearPanelInfo(); // limpia campos de información o edición
				}
			}
		}
		// Cleared on every event so the next change counts as a plain tab click.
		handlerTab = null; // reset
	}
}
