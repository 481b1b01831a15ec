/*
 * A background thread that, until end() is called, repeatedly fetches the identifier list of one
 * company over HTTP, parses it and hands it to VisorControl, then waits one refresh period.
 * Failures of a round are logged and the next round is tried after the wait. The waits go through
 * a PauseResumeThread, which end() also resumes.
 */
package visor;

import java.io.IOException;

import fenravio.program.model.Settings;

import org.apache.log4j.Logger;

import visor.http.VisorHttp;
import visor.http.pageServer;
import visor.utilities.Utiles;

/**
 * This class gets the identifiers (iButtons) of the company requested by the user, every
 * refresh period, and hands them to VisorControl to show them on the map and in their tab.
 * It is started and ended with the vehicle download of the same company.
 */
public class DownloaderIbuttons extends Thread {
	private static final Logger log = Logger.getLogger(DownloaderIbuttons.class);
	private long IdCompany;
	private boolean fin;
	protected PauseResumeThread pauseresumeThread;

	/**
	 * Initialize parameters, name the thread "Identifiers " + id and add a thread pause manager
	 * @param company the company id for which data is requested
	 */
	public DownloaderIbuttons(long company) {
		this.fin = false;
		this.IdCompany = company;
		this.setName("Identifiers " + company);
		pauseresumeThread = new PauseResumeThread();
	}

	/**
	 * Requests the identifiers and updates the map until end() is called
	 */
	public void run() {
		// The flag is checked once per round, so end() takes effect after the current request and
		// wait finish.
		while (!fin) {
			try {
				String response = VisorHttp.request(pageServer.IBUTTONS, "empresa_id=" + IdCompany);
				// fin is checked again after the request, so a response that arrives after end()
				// is not applied to the map.
				if (response != null && !fin) {
					VisorControl.getInstance().updateIbuttons(Utiles.ExtractIbuttons(response));
				}
			} catch (IOException | RuntimeException e) {
				log.info("DownloaderIbuttons, Exception: " + e.getMessage());
			}
			try {
				// refresco is in seconds: 30 becomes 30000 ms; the long literal keeps large values
				// from overflowing int.
				pauseresumeThread.pauseWait(Settings.getInstance().refresco * 1000L);
			} catch (InterruptedException e) {
				log.info("DownloaderIbuttons, InterruptedException: " + e.getMessage());
			}
		}
	}

	/**
	 * Causes the thread to end
	 */
	public void end() {
		this.fin = true;
		// Resuming the pause manager after setting the flag lets the loop reach its fin check
		// instead of staying in pauseWait.
		pauseresumeThread.resume();
	}
}
