package visor.workers;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import fenravio.gui.MainGUI;

import org.openstreetmap.gui.jmapviewer.JMapViewer;

import visor.data.nominatim.Searchresults;
import visor.gui.PlacesLayer;
import visor.utilities.Utiles;

/**
 * Rutina que muestra en el mapa el lugar indicado.
 *
 */
public class ShowPlace extends SwingWorker<Void, Void> {

	/**
	 * Información acerca del resultado que usa esta búsqueda.
	 */
	private Searchresults.Place place;
	
	/**
	 * Mapa donde se muestra los lugares.
	 */
	private JMapViewer map;
	
	/**
	 * @param newPlace
	 * 			Información acerca del resultado que usa esta búsqueda.
	 */
	public ShowPlace(Searchresults.Place newPlace)
	{
		place = newPlace;
		// The map is captured when the worker is created.
		map = MainGUI.getMainGUI().previewMap;
	}
	
	@Override
	protected Void doInBackground() throws Exception
	{
		// The layers and the view are Swing state, so they change on the event thread, one place
		// after another: an existing places layer is reused, so repeated searches add to one layer
		// instead of stacking new ones.
		SwingUtilities.invokeLater(() -> {
			PlacesLayer layer = (PlacesLayer) Utiles.searchLayer(PlacesLayer.class);
			if (layer == null) {
				layer = new PlacesLayer();
				map.mapLayers.add(layer);
			}
			
			layer.addPlace(place);
			// The view is refitted to the layer's marker after adding the place.
			map.setDisplayToFitMapMarker(layer.getMarker());
			map.repaint();
		});
		
		return null;
	}

}
