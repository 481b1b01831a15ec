package visor.workers;

import java.util.ArrayList;

import javax.swing.SwingWorker;

import javolution.util.FastList;

import fenravio.gui.MainGUI;
import fenravio.gui.mapview.PreviewMap;

import org.apache.log4j.Logger;

import visor.VisorControl;
import visor.elements.Vehiculo;
import visor.model.ListaVehiculos;
import visor.utilities.Utiles;

/**
 * Rutina que se encarga de actualizar los vehículos que se están mostrando en
 * el mapa.
 */
public class UpdateVehiclesOnMap extends SwingWorker<Void, Void> {

	/**
	 * Log
	 */
	private static final Logger log= Logger.getLogger(UpdateVehiclesOnMap.class);
	
	/**
	 * Lista de vehículos nuevos.
	 */
	private FastList<Vehiculo> Vehiculos;
	
	/**
	 * Lista de los vehículos que se ha creado para la representación en el mapa.
	 */
	private ListaVehiculos model = null;

	/**
	 * Índice del vehículo seleccionado.
	 */
	private int index;
	
	/**
	 * Autobuses o vehículos que llevan consigo un terminal de mensajes.
	 */
	private ArrayList<Vehiculo> vehiculosConTerminalMensajes;
	
	/**
	 * Instancia del objeto que controla la interfaz de usuario.
	 */
	private VisorControl vc;
	
	/**
	 * Constructor de la clase.
	 * 
	 * @param lista
	 *            Lista de vehículos nuevos.
	 * @param newModel
	 *            Lista de los vehículos que se ha creado para la representación
	 *            en el mapa.
	 * @param index
	 *            Índice del vehículo seleccionado.
	 */
	public UpdateVehiclesOnMap(FastList<Vehiculo> lista, ListaVehiculos newModel,
			int index) {
		Vehiculos = lista;
		model = newModel;
		this.index = index;
		vehiculosConTerminalMensajes= new ArrayList<Vehiculo>();
		
		vc= VisorControl.getInstance();
	}

	/**
	 * Actualiza la lista de vehículos que se ha creado para la representación
	 * en el mapa con la lista de vehículos recibida por el Hilo.
	 */
	@Override
	protected Void doInBackground() throws Exception {
		vc.setVehiculosFinally(false);
		
		if (Vehiculos != null) {
			
			boolean encontrado = false;
			// The size is read once. Vehicles appended during this pass are not searched when
			// later entries are matched.
			int size= model.getAllVehicles().size();
			int i=0;

			for (Vehiculo vehiculo : Vehiculos) {
				i=0;

				// A position of (0,0) is treated as unknown, and the vehicle is hidden.
				if( vehiculo.getLat() == 0 && vehiculo.getLon() == 0){
					vehiculo.setVisible(false);
				}
				
				// A match by id replaces the stored object in place, keeping its selection state.
				for (i=0; i < size && !encontrado; i++) {
					Vehiculo coche = model.getAllVehicles().get(i);

					if (coche.getId() == vehiculo.getId()) {
						encontrado = true;

						vehiculo.setSelected(coche.isSelected());
						model.getAllVehicles().set(i, vehiculo);
						
						if(Utiles.hasTerminalMessages(vehiculo)){
							vehiculosConTerminalMensajes.add(vehiculo);
						}

					}
					coche= null;
				}//Fin del for actualización de los nuevos vehículos
				
				//El vehículo no se ha encontrado, se añade al listado.
				if (!encontrado) {
					model.addVehiculo(vehiculo);
					if(Utiles.hasTerminalMessages(vehiculo)){
						vehiculosConTerminalMensajes.add(vehiculo);
					}
				}
				
				vehiculo=null;
				encontrado = false;

			}// Fin del for for (Vehiculo vehiculo : lista)
		
			// Refiltering must come first, because index refers to the filtered list from
			// getVehiculos.
			model.refilter();
			
			if(index>-1){
				// A selected vehicle that is no longer visible is deselected.
				if(model.getVehiculos().get(index).isVisible()){
					VisorControl.getInstance().setIndexVehicleSelected(this, index);
					//Vamos a ver si el vehículo está en los límites del mapa para mostrar el punto.
					PreviewMap map= MainGUI.getMainGUI().previewMap;
					if(Utiles.isMarkerOutSide(map, model.getVehiculos().get(index))){
						map.setDisplayPositionByLatLon(model.getVehiculos().get(index).getLat(), model.getVehiculos().get(index).getLon(), map.getZoom());
					}
				}else{
					index = -1;
				}
			}
			
			vc.setVehiclesWithMessenger(vehiculosConTerminalMensajes);
			vc.updateMapList(model.getVehiculos());
			
		}

		return null;
	}
	
	@Override
	protected void done()
	{
		// The flag is restored even when doInBackground threw.
		vc.setVehiculosFinally(true);
	}

}
