/*
 * Saves the itinerary held in a table model to the server's favourites on a background thread.
 * doInBackground builds a form body with the company ID, the itinerary ID when one exists, and an
 * encoded waypoint list, sends it, and returns the server's integer reply, or -1 when there is
 * none. done runs on the event thread: it shows a dialog on -1, stores a positive reply as the
 * model's itinerary ID, and always reloads the owner's favourites and restores the cursor.
 */
package visor.workers;

import java.awt.Cursor;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

import visor.VisorControl;
import visor.elements.Track;
import visor.gui.GUIEditorItinerarios;
import visor.http.VisorHttp;
import visor.http.pageServer;
import visor.model.TableModelItineraty;

public class JobAddItineraryToFavorites extends SwingWorker<Integer, Void> {

	private static final Logger log = Logger.getLogger(JobAddItineraryToFavorites.class);
	private StringBuilder params;
	private GUIEditorItinerarios owner;
	private TableModelItineraty model;
	private String nameItinerary;

	public JobAddItineraryToFavorites(GUIEditorItinerarios owner, TableModelItineraty modelo, String nameItinerary) {
		this.owner = owner;
		this.model = modelo;
		this.nameItinerary = nameItinerary;
	}

	@Override
	protected Integer doInBackground() throws Exception {

		owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		params = new StringBuilder();
		params.append("op=1");
		params.append("&empresa_id=");
		params.append(VisorControl.getInstance().getIDCompany());
		
		// In case were be an update.
		if (model.getItinerarioID() > 0){
			params.append("&it_id=");
			params.append(model.getItinerarioID());
		}

		params.append("&wp=");
		StringBuilder subparams = new StringBuilder();
		// The wp value is a quoted string; for example, two tracks give 'WP:Itinerario
		// 1#A;40.1;-3.7*B;40.2;-3.6'.
		subparams.append("'");
		subparams.append("WP:");
		if (nameItinerary != null && !nameItinerary.isEmpty()){
			subparams.append(nameItinerary);
		}
		else {
			// A null or empty name falls back to this default.
			subparams.append("Itinerario 1");
		}
		subparams.append("#");

		Track track;

		for (int i = 0; i < model.getElements().size(); i++) {
			track = model.getElement(i);
			// The '*' goes before every track except the first, so no separator is left at either
			// end.
			if (i > 0) {
				subparams.append("*");
			}
			subparams.append(track.getDescription());
			subparams.append(";");
			subparams.append(track.getLat());
			subparams.append(";");
			subparams.append(track.getLon());
		}

		subparams.append("'");
		
		// Only the wp part is URL-encoded; the other values go in as they are.
		params.append(URLEncoder.encode(subparams.toString(), "utf-8"));

		int value = - 1;
		String result = VisorHttp.request(pageServer.MARK_FAVORITES_ITINERARY, params.toString());

		// A null reply keeps -1, which done reports as a failure. A non-numeric reply throws, and
		// done receives it as an ExecutionException.
		if (result != null) {
			value = Integer.parseInt(result);
		}
		
		return value;
	}

	@Override
	protected void done() {

		owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		try {
			if (!isCancelled()) {
				int v = get().intValue();	
				if (v == -1) {
					JOptionPane.showMessageDialog(owner, "Imposible añadir itinerario a favoritos.", "Itinerarios favoritos", JOptionPane.INFORMATION_MESSAGE);
				}
				else if (v > 0){
					model.setItinerarioID(v);
				}
			}
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		catch (ExecutionException e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		finally {
			// The finally block also runs on cancellation and on error, so the favourites list is
			// reloaded whatever the outcome.
			owner.loadFavoritesRoutes();
			owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

	}

}
