/*
 * Loads a vehicle's route between two dates off the event thread. Positions are extracted from the
 * packed string into a TravelLayer. If the vehicle has CAN bus and any position is flagged with
 * contact, a ThreadGetCanbus runs over the span from the first to the last such position, and this
 * worker waits for it with join. The worker is that thread's observer, and update() is the only
 * place that builds modelCanbus. When no CAN bus data is delivered, modelCanbus stays null. The
 * layer is then added to the map and a route tab is opened with that model, on the event thread.
 */
package visor.workers;

import java.util.Calendar;
import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import javolution.util.FastTable;

import fenravio.gui.MainGUI;

import org.openstreetmap.gui.jmapviewer.JMapViewer;

import visor.elements.Canbus;
import visor.elements.PositionPath;
import visor.elements.Vehiculo;
import visor.gui.TravelLayer;
import visor.interfaces.INotificacion;
import visor.interfaces.IObservador;
import visor.model.TableModelCanbus;
import visor.utilities.Utiles;

public class JobShowRoute extends SwingWorker<Void,Void> implements IObservador {

	private Vehiculo vehiculo;
	private Date desde;
	private Date hasta;
	private FastTable<PositionPath> posiciones;
	private FastTable<Canbus> valuesCanbus;
	private JMapViewer map;
	private String packPositions;
	private String packCanbus;
	private TableModelCanbus modelCanbus;

	public JobShowRoute(Vehiculo vehiculo, Date fh_ini, Date fh_fin,String travelPack) {
		this.vehiculo = vehiculo;
		this.desde = fh_ini;
		this.hasta = fh_fin;
		this.packPositions = travelPack;
		this.map = MainGUI.getMainGUI().previewMap;
	}

	@Override
	protected Void doInBackground() throws Exception {
		boolean avisar = false;
		TravelLayer routelayer = new TravelLayer(vehiculo,desde,hasta);
		this.posiciones = Utiles.ExtractRecorrido(vehiculo, routelayer, packPositions);
		
		if(this.posiciones != null && this.posiciones.size()>0){
			/* si el vehiculo tiene canbus. */
			if(vehiculo.hasCanbus()){
				Calendar fchInicioCanbus = Calendar.getInstance();
				Calendar fchFinCanbus = Calendar.getInstance();
				/* si en el recorrido existen mensajes con contacto */
				if(catchTimeForCanbus(fchInicioCanbus,fchFinCanbus)){
					ThreadGetCanbus threadcanbus = new ThreadGetCanbus(vehiculo,fchInicioCanbus.getTime(),fchFinCanbus.getTime());
					threadcanbus.addListeners(this);
					threadcanbus.start();
					try{
						// join blocks this worker until the CAN bus thread ends, so the tab
						// created below reads modelCanbus only after update() could set it. An
						// interrupt is only printed, and the route is still shown.
						threadcanbus.join();
					}catch(InterruptedException e){
						e.printStackTrace();
					}
				}
			}
		}

		// This runs even when posiciones is null or empty, so a route tab opens in every case.
		routelayer.setPositionsList(posiciones);
		// The map's routes and the tabs are Swing state, so they change on the event thread.
		SwingUtilities.invokeLater(() -> {
			this.map.mapTravelLayers.add(routelayer);

			MainGUI maingui = MainGUI.getMainGUI();
			maingui.createRouteTab(routelayer,modelCanbus);
			maingui.activeTabMap();
		});
		
		return null;
	}

	@Override
	protected void done() {

	}

	/**
	 * Scans forward for the first contact position and backward for the last, writing their dates
	 * into the two calendars, and returns true only when such a position exists. Example: contact
	 * flags false, true, false, true give the start from index 1 and the end from index 3. If all
	 * flags are false, both calendars stay untouched and the result is false.
	 */
	private boolean catchTimeForCanbus(Calendar startDate,Calendar endDate){
		boolean result = false;
		boolean found = false;
		
		int index = 0;
		if(posiciones != null){
			int sz = posiciones.size();
			
			
			/* obtengo la fecha del primer recorrido con contacto*/
			while(!found && index<sz){
				PositionPath position = posiciones.get(index);
				if(position.getContacto()){
					startDate.setTime(position.getPositionDate(false));
					found = true;
				}else{
					index++;
				}
			}

			/* obtengo la fecha del último recorrido con contacto*/
			found = false;
			index = sz -1;
			while(!found && index>=0){
				PositionPath position = posiciones.get(index);
				if(position.getContacto()){
					endDate.setTime(position.getPositionDate(false));
					found = true;
					result = true;
				}else{
					index--;
				}
			}
			
		}

		return result;
	}

	@Override
	public void update(INotificacion<?, ?> notificacion) {
		/* valido que quien me esta enviando el mensaje sea la instancia del thread
		 * que me interesa. */
		if(notificacion.getHandler() instanceof ThreadGetCanbus){
			// The model's dates come from the thread, so they cover the contact span rather than
			// desde and hasta. A null or empty pack leaves valuesCanbus and modelCanbus unchanged.
			ThreadGetCanbus thCanbus = (ThreadGetCanbus) notificacion.getHandler();
			String canbusPack = (String) notificacion.getContent(); 
			if(canbusPack != null && canbusPack.length()>0 ){
				valuesCanbus = Utiles.ExtractCanbus(canbusPack);
				modelCanbus = new TableModelCanbus(vehiculo,valuesCanbus,thCanbus.getStartDate(),thCanbus.getEndDate());
			}
		}
	}

}
