/*
 * Fetches a vehicle's Tacogest status in the background and shows it. doInBackground requests the
 * state for the vehicle id and unmarshals the XML reply with JAXB into a TacogestEstado. done()
 * runs on the event thread: it attaches the vehicle part of that result to the Vehiculo and, if
 * the vehicle is selected, refreshes the map's info globe and the info panel. A null vehicle makes
 * the background step return null without any request.
 */
package visor.workers;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import fenravio.gui.mapview.PreviewMap;

import org.apache.log4j.Logger;

import visor.data.tacogest.TacogestEstado;
import visor.elements.JGloboInfo;
import visor.elements.Vehiculo;
import visor.gui.panels.JInfoPanel;
import visor.http.VisorHttp;
import visor.http.pageServer;
import visor.utilities.Utiles;

public class JobTacogestStatus extends SwingWorker<TacogestEstado,Void>{
	
	private static final Logger log = Logger.getLogger(TacogestEstado.class);
	private PreviewMap mapa;
	private Vehiculo vehiculo;
	private JInfoPanel infopanel;
	
	public JobTacogestStatus(Vehiculo vehiculo, PreviewMap map, JInfoPanel infopanel) {
		 mapa = map;
		 this.vehiculo = vehiculo;
		 this.infopanel = infopanel;
	}

	@Override
	protected TacogestEstado doInBackground() throws Exception {
		if(isCancelled()){
			return null;
		}
		
		TacogestEstado tacogeststatus = null;
				
		if(this.vehiculo!=null){
			long vehiculo_id = this.vehiculo.getId();
			String response = VisorHttp.request(pageServer.LOAD_STATE_VEHICLES_TACOGEST, "&vehiculo_id=" + vehiculo_id);
			// The reply string is turned back into UTF-8 bytes so that JAXB can read it as a
			// stream.
			InputStream is = new ByteArrayInputStream(response.getBytes("UTF-8"));
			JAXBContext jaxbcontext = JAXBContext.newInstance(TacogestEstado.class);
			Unmarshaller unmarshaller = jaxbcontext.createUnmarshaller();
			tacogeststatus = (TacogestEstado) unmarshaller.unmarshal(is);
		}
		return tacogeststatus;
	}

	@Override
	protected void done() {
		TacogestEstado tacogest = null;
		if(!this.isCancelled()){
			try{
				tacogest = this.get();
			}catch (InterruptedException e) {
				log.error(e.getMessage());
			}catch (ExecutionException e){
				log.error(e.getMessage());
			}
			
			if(tacogest != null){
				// The drivers are reordered before the data is attached, so the vehicle holds the
				// reordered result.
				Utiles.moveMainDriverToFirst(tacogest);
				TacogestEstado.Vehiculo tacogestData = tacogest.getVehiculo();
				vehiculo.setTacogestData(tacogestData);
			}
			
			// When the fetch fails, a selected vehicle still gets its globe and panel refreshed
			// with whatever Tacogest data it already held.
			if(this.vehiculo.isSelected()){
				JGloboInfo globe = new JGloboInfo(vehiculo);
				mapa.globoVisible = globe;
				this.mapa.repaint();
				this.infopanel.setInfoVehicle(vehiculo);
			}
		}
	}
}
