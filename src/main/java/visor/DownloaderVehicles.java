package visor;

import an.model.AN2L;

import java.io.IOException;
import java.text.ParseException;
import java.util.LinkedList;

import javolution.util.FastList;

import fenravio.program.model.Settings;

import org.apache.log4j.Logger;

import visor.elements.Vehiculo;
import visor.http.VisorHttp;
import visor.http.pageServer;
import visor.interfaces.DataVehiclesListener;
import visor.utilities.Utiles;

/**
 * This class gets positioning data of vehicles requested by the user.
 * If there is a request for multiple companies is done for each separately
 * and one thread is created for each request.
 * There are two basic requests, one of vehicles and
 * another for data monitoring sensor sources.
 */
public class DownloaderVehicles extends Thread {
	private static final Logger log = Logger.getLogger(DownloaderVehicles.class);
	private long IdCompany;
	private long IdVehicle;
	private boolean fin;
	private long delay;
	protected PauseResumeThread pauseresumeThread;
	private LinkedList<DataVehiclesListener> Listeners;

	/**
	 * Initialize parameters, name the thread "Company " + id and add a thread pause manager
	 * @param company the company id for which data is requested
	 * @param vehicle the vehicle id for which data is requested
	 */
	public DownloaderVehicles(long company, long vehicle) {
		this.fin = false;
		this.Listeners = new LinkedList<>();
		this.IdCompany = 0;
		this.IdVehicle = 0;
		this.delay = 60000;
		this.setName("Company " + company);
		this.IdCompany = company;
		this.IdVehicle = vehicle;
		pauseresumeThread = new PauseResumeThread();
	}

	/**
	 * Retrieve the id of the company for which the request is made
	 * @return id of company
	 */
	@Override
	public synchronized long getId() {
		// Overrides Thread.getId, so it returns the company id, not the thread id.
		return IdCompany;
	}

	/**
	 * Core requests, check that the response of
	 * data provider is as expected and cause events when necessary
	 */
	public void run() {
		Settings s = Settings.getInstance();
		// refresco is in seconds and delay in milliseconds, so 30 becomes 30000. This replaces the
		// 60000 set in the constructor.
		this.delay = s.refresco * 1000;

		// fin is read once per cycle. end() sets it and wakes the wait below, so the thread stops
		// after the cycle in progress.
		while (!fin) {
			try {
				VisorControl.getInstance().showReloj(true);

				//Vehicles
				FastList<Vehiculo> vehiculos = null;
				String response = VisorHttp.request(pageServer.VEHICULOS, "nombres=1&empresa_id=" + IdCompany);
				response = AN2L.responseVehiculos(response);
				// Vehicles are parsed first because ExtractMonitor adds the monitor data onto this
				// same list.
				vehiculos = Utiles.ExtractVehicles(response, IdCompany);

				//Monitor
				response = VisorHttp.request(pageServer.MONITOR, "nombres=1&empresa_id=" + IdCompany);
				response = AN2L.responseMonitor(response);
				Utiles.ExtractMonitor(response, vehiculos);

				// Every listener receives the same list object.
				notifyUpdatedList(vehiculos);
				this.delay = s.refresco * 1000;

			} catch (ParseException e) {
				e.printStackTrace();
				// After a failure the next try comes in 5 s; a good cycle restores the refresh
				// interval.
				delay = 5000;
				log.info("DownloaderVehicles, ParseException: "+e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				delay = 5000;
				log.info("DownloaderVehicles, Exception: "+e.getMessage());
			} finally {
				try {
					// This runs in finally, so the thread waits after both successful and failed
					// cycles. end() calls resume() to cut this wait short.
					pauseresumeThread.pauseWait(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
					log.info("DownloaderVehicles, InterruptedException: "+e.getMessage());
				}
			}
		}
	}

	/**
	 * purge the list of listener
	 */
	@Override
	protected void finalize() throws Throwable {
		// Listeners are told to clear this company's vehicles before they are dropped.
		endThread();
		for (DataVehiclesListener Listener : new LinkedList<>(Listeners)) {
			if (Listeners.remove(Listener)) {
				Listener = null;
			}
		}
	}

	/**
	 * Causes the thread to end
	 */
	public void end() {
		this.fin = true;
		pauseresumeThread.resume(); // in case the thread is waiting. i.e. on Sleep
	}

	/**
	 * Tells the listeners to clear the vehicles of this company
	 */
	private synchronized void endThread() {
		for (DataVehiclesListener Listener : Listeners) {
			Listener.clearVehiclesByCompany(IdCompany);
		}
	}

	/**
	 * Add a new listener
	 * @param listener listener that implements the interface DataVehiclesListener
	 */
	public void addDataVehiclesListener(DataVehiclesListener listener) {
		this.Listeners.add(listener);
	}

	/**
	 * Notifies all listeners that you have a new list of vehicles, for example, been updated
	 * @param vehiculos the list of vehicles to notify subscribers
	 */
	private void notifyUpdatedList(FastList<Vehiculo> vehiculos) {
		for (DataVehiclesListener Listener : Listeners) {
			Listener.updateVehiclesList(vehiculos);
		}
	}

}
