/*
 * Removes the selected rows from the favourite itineraries on the server and then reloads the list
 * in the editor. doInBackground builds a request with op=2, the company id and the itinerary ids
 * of the selected model rows, and parses the reply as an integer. done runs on the event thread,
 * asks the owner to reload the favourites unless the job was cancelled, and restores the cursor.
 */
package visor.workers;

import java.awt.Cursor;

import javax.swing.SwingWorker;

import visor.VisorControl;
import visor.gui.GUIEditorItinerarios;
import visor.http.VisorHttp;
import visor.http.pageServer;
import visor.model.TableModelFavoritesRoutes;

/**
 * Elimina los itinerarios selecionados de la lista de itinerarios favoritos
 * 
 * 
 */

public class JobRemoveItineraryToFavorites extends SwingWorker<Integer, Void>
{
	private GUIEditorItinerarios owner;
	private StringBuilder params;
	private int[] seleccion;
	private TableModelFavoritesRoutes model;

	public JobRemoveItineraryToFavorites(GUIEditorItinerarios guiEditorItinerarios, int[] seleccion, TableModelFavoritesRoutes modelo)
	{
		super();
		this.owner = guiEditorItinerarios;
		this.seleccion = seleccion;
		this.model = modelo;
	}

	@Override
	protected Integer doInBackground() throws Exception
	{
		owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.params = new StringBuilder();
		this.params.append("op=2");
		this.params.append("&empresa_id=");
		this.params.append(VisorControl.getInstance().getIDCompany());
		this.params.append("&v_it_id=");
		// Example: rows 0 and 2 holding ids 15 and 42 give op=2&empresa_id=<id>&v_it_id=15;42. An
		// empty selection leaves v_it_id with no ids.
		for (int i = 0; i < this.seleccion.length; i++)
		{
			if (i > 0)
			{
				this.params.append(";");
			}
			this.params.append(model.getRoute(seleccion[i]).getItineraryId());
		}
		// -1 is returned when there is no response. A non-numeric reply makes parseInt throw,
		// which fails the worker.
		int value = -1;
		String result = VisorHttp.request(pageServer.MARK_FAVORITES_ITINERARY, this.params.toString());
		if (result != null)
		{
			value = Integer.parseInt(result);
		}
		return value;
	}

	@Override
	protected void done()
	{
		// done never reads the returned value, so the list is reloaded whatever the server
		// answered, even when doInBackground threw.
		if (!isCancelled())
		{
			this.owner.loadFavoritesRoutes();
		}
		owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
