/*
 * Sends one itinerary message to every recipient row, using the same four-worker queue and
 * end-marker scheme as the message dispatcher. The constructor stores the name, defaulting to "Sin
 * nombre" when it is null or empty, then starts the workers and a dispatcher thread. For each
 * non-null recipient, run() builds a text of the form WP:name#desc;lat;lon with the points joined
 * by *. It stamps the date, wraps the text in an ExecutorItinerary with the row index and queues
 * it. Afterwards one NO_MORE_TASKS per worker ends the pool.
 */
package visor.workers;

import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javolution.util.FastTable;

import fenravio.program.PauseResumeHandler;

import visor.PauseResumeThread;
import visor.elements.MessageWrapper;
import visor.elements.Track;
import visor.interfaces.Task;
import visor.model.TableModelItineraty;
import visor.model.TableModelMessagesTo;

/**
 * Prepara el mensaje con los datos del itinerario y los envia.
 * 
 */

public class JobDispathcItinerary implements Runnable
{
	private Thread thread;
	private BlockingQueue<Task> colaTareas;
	/**
	 * Queued once per worker after the last task; a worker that takes it ends.
	 */
	private static final Task NO_MORE_TASKS = () -> {};
	protected PauseResumeThread pauseresumeThread;
	/**
	 * Limit checked by addTask: the producer sleeps while more than 30 tasks are queued.
	 */
	protected int MAX_TASK = 30;
	protected TaskThread[] taskthread;

	private String nombreItinerario = "Sin nombre";
	private TableModelMessagesTo modeloDestinatarios;
	private TableModelItineraty modeloItinerario;

	public JobDispathcItinerary(String itineraryName, TableModelMessagesTo modeloDestinatarios, TableModelItineraty modeloItinerario)
	{
		super();
		colaTareas = new LinkedBlockingQueue<Task>();
		// A null or empty name keeps the default, so the header always has a name between WP: and
		// #.
		if (itineraryName != null && !itineraryName.isEmpty())
		{
			nombreItinerario = itineraryName;
		}
		this.modeloDestinatarios = modeloDestinatarios;
		this.modeloItinerario = modeloItinerario;

		taskthread = new TaskThread[4];
		for (int i = 0; i < taskthread.length; i++)
		{
			taskthread[i] = new TaskThread();
		}
		thread = new Thread(this, "JobDispatchMessages");
		thread.start();
	}

	@Override
	public void run()
	{
		FastTable<MessageWrapper> destinatarios = new FastTable<MessageWrapper>();
		FastTable<Track> itinerarios = new FastTable<Track>();

		destinatarios = modeloDestinatarios.getElements();
		itinerarios = modeloItinerario.getElements();
		StringBuilder buffer = new StringBuilder();

		buffer.append("WP:");
		buffer.append(nombreItinerario);
		buffer.append("#");
		// Longitud de la cabecera, para reiniciar el mensaje en cada destinatario
		int headerLength = buffer.length();
		for (int i = 0; i < destinatarios.size(); i++)
		{
			MessageWrapper emboltorio = destinatarios.get(i);
			if (emboltorio != null)
			{
				buffer.setLength(headerLength);
				emboltorio.setDate(new Date(System.currentTimeMillis()));
				// Example: name Ruta1 with points A and B whose coordinates print as 40.1, -3.7
				// and 41.2, -2.9 gives WP:Ruta1#A;40.1;-3.7*B;41.2;-2.9. An empty itinerary leaves
				// just WP:Ruta1#.
				for (int j = 0; j < itinerarios.size(); j++)
				{
					Track track = itinerarios.get(j);
					// The separator goes before every point but the first, so the text never
					// starts or ends with *.
					if (j > 0)
					{
						buffer.append("*");
					}
					buffer.append(track.getDescription());
					buffer.append(";");
					buffer.append(track.getLat());
					buffer.append(";");
					buffer.append(track.getLon());
				}
				// The text is the same for every recipient, because the itinerary does not change
				// inside the loop.
				emboltorio.setMessage(buffer.toString());
				// The index i is the recipient's row in the model and is passed to the task
				// together with the model.
				ExecutorItinerary t = new ExecutorItinerary(i, emboltorio, modeloDestinatarios);
				try
				{
					addTask(t);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		// Queued after every task, so each worker ends once the tasks are done.
		for (int i = 0; i < taskthread.length; i++)
		{
			// add() skips the MAX_TASK wait, and FIFO order keeps the markers behind every real
			// task.
			colaTareas.add(NO_MORE_TASKS);
		}
	}

	public void addTask(Task task) throws InterruptedException
	{
		// Checks every 300 ms. For example, with 31 queued it sleeps, while with 30 it puts and
		// the queue reaches 31.
		while (colaTareas.size() > MAX_TASK)
		{
			Thread.sleep(300);
		}
		colaTareas.put(task);
	}

	protected class TaskThread extends Thread
	{
		private PauseResumeHandler pauseresumehandler = new PauseResumeHandler();
		Task task = null;

		public TaskThread()
		{
			// Non-daemon, so these threads keep the JVM running until each one takes its end
			// marker.
			setDaemon(false);
			start();
		}

		@Override
		public void run()
		{
			try
			{
				executeTask();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		private void executeTask() throws InterruptedException
		{
			while (!isInterrupted())
			{
				try
				{
					// Checked before every take, so an interrupt here ends this worker without
					// draining the queue.
					pauseresumehandler.pauseWait();
				}
				catch (InterruptedException e)
				{
					return;
				}

				task = JobDispathcItinerary.this.colaTareas.take();
				// Compared by identity, so only the shared marker instance stops a worker.
				if (task == NO_MORE_TASKS)
				{
					return;
				}
				try
				{
					// A failure is printed and the worker continues with the next task.
					task.execute();
					task = null;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
