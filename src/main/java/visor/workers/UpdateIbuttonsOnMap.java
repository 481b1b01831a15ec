package visor.workers;

import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import fenravio.gui.MainGUI;
import fenravio.gui.mapview.PreviewMap;

import org.openstreetmap.gui.jmapviewer.interfaces.MapLayer;

import visor.VisorControl;
import visor.elements.Ibutton;
import visor.gui.IbuttonsLayer;
import visor.gui.panels.JFlotaPanel;
import visor.utilities.Utiles;

/**
 * Rutina que se encarga de actualizar los Ibuttons que se están mostrando en
 * el mapa.
 */
public class UpdateIbuttonsOnMap extends SwingWorker<Void, Void> {

		private List<Ibutton> Ibuttons;
		private Ibutton ibtnSelected;
		private int index;
		private JFlotaPanel panelFlota;

		/**
		 * Constructor de la clase.
		 * 
		 * @param lista
		 *            Lista de Ibuttons nuevos.
		 * @param panelFlota
		 *            Panel de la flota al que se añade la capa de Ibuttons.
		 * @param index
		 *            Index del Ibutton seleccionado en la lista de Ibuttons.
		 */
		public UpdateIbuttonsOnMap(List<Ibutton> lista, JFlotaPanel panelFlota,
				int index) {
			Ibuttons = lista;
			this.index = index;
			this.panelFlota = panelFlota;
		}

		/**
		 * Actualiza la lista de Ibuttons que se ha creado para la representación
		 * en el mapa con la lista de Ibuttons recibida por el Hilo.
		 * 
		 * @param layer
		 *            Capa asociada a los Ibuttons recibidos.
		 * @param lstInLayer
		 *            Lista de Ibuttons que ya están en la capa.
		 */
		private void actualizarListaIbuttons(MapLayer layer,
				List<Ibutton> lstInLayer) {
			boolean found = false;
			
			// For each Ibutton already in the layer, the first one with the same ID in the new
			// list takes over its selection and layer. The found flag is reset for each outer
			// element.
			for (Ibutton ibttn : lstInLayer) {
				Iterator<Ibutton> it = Ibuttons.iterator();
				while (!found && it.hasNext()) {
					Ibutton ibutton = it.next();
					if (ibutton.getID() == ibttn.getID()) {
						found = true;
						if (ibttn.isSelected()) {
							ibtnSelected = ibutton;
							// The index refers to the old layer list, not to the new one.
							index = lstInLayer.indexOf(ibttn);
						}

						ibutton.setSelected(ibttn.isSelected());
						ibutton.setLayer(layer);
					}

				}
				found = false;
			}

		}

		/**
		 * Crea una nueva  capa a añadir al mapa que tendrá los nuevos Ibuttons
		 * y se encarga de eliminar los obsoletos de la capa donde estaban.
		 */
		@Override
		protected Void doInBackground() throws Exception {
			// The flag stays false while the update runs. done() sets it back to true even if this
			// method throws.
			VisorControl.getInstance().setIbuttonsFinally(false);
			
			// The layer, the Identifiers tab and the map are Swing state, so they change on the
			// event thread; the worker waits for them.
			SwingUtilities.invokeAndWait(() -> {
			if (Ibuttons != null) {
				
				boolean found=false;

				MapLayer maplayer = null;

				// Se busca la capa de Ibuttons entre las capas del mapa.
				Iterator<MapLayer> itMapLayer = MainGUI.getMainGUI().previewMap.mapLayers.iterator();
				// The search stops at the first IbuttonsLayer. If none exists, the last layer
				// inspected is discarded below.
				while(!found && itMapLayer.hasNext()){
					maplayer = itMapLayer.next();
					if(maplayer instanceof IbuttonsLayer){
						found = true;
					}
				}
				//Si no la hemos encontrado, la creamos
				if (!found) {
					// A new layer is added to the map only after it has been filled.
					maplayer = new IbuttonsLayer();
				}
				
				//Coger lista de Ibuttons de esa capa y actualizarla
				List<Ibutton> ibuttonsLayer = ((IbuttonsLayer) maplayer).getList();
				//Actualiza la lista con los Ibuttons nuevos
				actualizarListaIbuttons(maplayer, ibuttonsLayer);
				
				// Añadimos el nuevo listado a la capa.
				((IbuttonsLayer) maplayer).setListIbuttons(Ibuttons,
						maplayer);
				panelFlota.addIbuttonsLayer(maplayer);

				// Añadimos la capa a la lista de capas
				if (!found) {
					MainGUI.getMainGUI().previewMap.mapLayers.add(maplayer);
				}

				//El Ibutton seleccionado se encuetra fuera de la vista actual.
				if(ibtnSelected != null){
					PreviewMap map = MainGUI.getMainGUI().previewMap;
					// The map is only recentred, keeping the current zoom, when the selected
					// Ibutton is outside the view.
					if(Utiles.isMarkerOutSide(map, ibtnSelected)){
						map.setDisplayPositionByLatLon(ibtnSelected.getLat(), ibtnSelected.getLon(), map.getZoom());
					}
				}

				//Repintamos el mapa
				MainGUI.getMainGUI().previewMap.repaint();

			}
			});

			return null;
		}
		
		
		@Override
		protected void done()
		{
			VisorControl.getInstance().setIbuttonsFinally(true);
		}

	}
