/*
 * Loads historical itineraries for a query built by the caller, on a SwingWorker background
 * thread, and hands them to a table model. params is sent unchanged to LOAD_HISTORICAL_ITINERARY,
 * and the reply is parsed by Utiles.ExtractRoutes. done passes the list to the model unless the
 * job was cancelled and always restores the dialog's cursor.
 */
package visor.workers;

import java.awt.Cursor;
import java.util.concurrent.ExecutionException;

import javax.swing.JDialog;
import javax.swing.SwingWorker;

import javolution.util.FastTable;

import visor.elements.Itinerary;
import visor.http.VisorHttp;
import visor.http.pageServer;
import visor.model.TableModelHistoryItinerary;
import visor.utilities.Utiles;

/**
 * Thread que sigue el ciclo de vida del thread SwingWorker. Carga los itinerarios historicos.
 * 
 */

public class JobLoadHistoricalRoutes extends SwingWorker<FastTable<Itinerary>, Object>
{
	private JDialog owner;
	private TableModelHistoryItinerary model;
	private String params;

	public JobLoadHistoricalRoutes(JDialog owner, TableModelHistoryItinerary model, String params)
	{
		this.owner = owner;
		this.model = model;
		this.params = params;
	}

	@Override
	protected FastTable<Itinerary> doInBackground() throws Exception
	{
		owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		FastTable<Itinerary> list = null;

		String result = VisorHttp.request(pageServer.LOAD_HISTORICAL_ITINERARY, this.params);
		// A null response returns null, which done passes on to model.setRoutes.
		if (result != null)
		{
			// Ahora me toca parsear la respuesta y extraer de ella
			// la información pertinente.
			list = Utiles.ExtractRoutes(result);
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
			owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
}
