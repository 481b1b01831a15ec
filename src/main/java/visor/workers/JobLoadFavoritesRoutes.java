/*
 * Loads the company's favourite itineraries on a SwingWorker background thread and hands them to a
 * table model. doInBackground sets a wait cursor on the dialog, requests LOAD_FAVORITES_ITINERARY
 * with the company id and parses the reply with Utiles.ExtractFavoritesRoutes. done runs on the
 * event thread, passes the list to the model unless the job was cancelled, and restores the
 * cursor.
 */
package visor.workers;

import java.awt.Cursor;
import java.util.concurrent.ExecutionException;

import javax.swing.JDialog;
import javax.swing.SwingWorker;

import javolution.util.FastTable;

import visor.VisorControl;
import visor.elements.Itinerary;
import visor.http.VisorHttp;
import visor.http.pageServer;
import visor.model.TableModelFavoritesRoutes;
import visor.utilities.Utiles;

/**
 * Obtenemos la lista de itinerarios favoritos.
 * 
 */

public class JobLoadFavoritesRoutes extends SwingWorker<FastTable<Itinerary>, Object>
{
	private JDialog owner;
	private TableModelFavoritesRoutes model;

	public JobLoadFavoritesRoutes(JDialog wLoadItineraries, TableModelFavoritesRoutes mdl)
	{
		this.owner = wLoadItineraries;
		this.model = mdl;
	}

	@Override
	protected FastTable<Itinerary> doInBackground() throws Exception
	{
		owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		FastTable<Itinerary> list = null;

		String params = "empresa_id=" + VisorControl.getInstance().getIDCompany();

		String result = VisorHttp.request(pageServer.LOAD_FAVORITES_ITINERARY, params);
		// A null response returns null, which done passes on to model.setRoutes.
		if (result != null)
		{
			// Ahora me toca parsear la respuesta y extraer de ella
			// la información pertinente.
			list = Utiles.ExtractFavoritesRoutes(result);
		}
		return list;
	}

	@Override
	protected void done()
	{
		try
		{

			if (!isCancelled())
			{
				// A failed request surfaces from get() as ExecutionException, is printed, and
				// leaves the model unchanged.
				model.setRoutes(get());
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (ExecutionException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs in finally, so the cursor is restored after success, failure or cancellation.
			owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
}
