package visor.workers;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import visor.gui.WinGraphic;
import visor.http.VisorHttp;

/**
 * Lanza la petición de la gráfica del tacógrafo y, opcionalmente, de la leyenda
 * 
 */
public class JobGetGraphicTacograph extends SwingWorker<ArrayList<ImageIcon>, Integer>
{

	private boolean leyend = false;
	private WinGraphic win;
	private String request;

	public JobGetGraphicTacograph(WinGraphic win, String param)
	{
		super();
		this.win = win;
		this.request = param;
	}

	/**
	 * Must be called before execute(). When true, the legend is requested after the graph.
	 */
	public void chargeLeyend(boolean leyend)
	{
		this.leyend = leyend;
	}

	@Override
	protected ArrayList<ImageIcon> doInBackground() throws Exception
	{
		win.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		ArrayList<ImageIcon> listImages = new ArrayList<ImageIcon>();

		// done() expects the graph at index 0, null without a request, and, when the legend is
		// requested, the legend at index 1.
		if (this.request != null && !this.request.trim().isEmpty())
		{
			ImageIcon graph = new ImageIcon(VisorHttp.requestGraphic("grafica/grafica_tacografo_conductores.asp", this.request));
			listImages.add(graph);
		}
		else
		{
			listImages.add(null);
		}

		if (this.leyend)
		{
			ImageIcon ley = new ImageIcon(VisorHttp.requestGraphic("visor_leyenda.asp", null));
			listImages.add(ley);
		}

		return listImages;
	}

	@Override
	protected void done()
	{
		ArrayList<ImageIcon> listImages = null;
		try
		{
			if (!isCancelled())
			{
				listImages = get();

				if (this.leyend)
				{
					win.updateLeyend(listImages.get(1));
				}
				win.updateGraph(listImages.get(0));
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (ExecutionException e)
		{
			// A failed download, e.g. with the network down, is shown over the empty window.
			e.printStackTrace();
			JOptionPane.showMessageDialog(win, "No se ha podido obtener la gráfica: " + e.getCause().getMessage(), "Ver gráfica",
					JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			// The cursor is restored whether the task finished, failed or was cancelled.
			win.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
}
