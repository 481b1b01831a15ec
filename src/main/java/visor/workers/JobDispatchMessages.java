/*
 * Sends one text to every recipient row of a table model, using four worker threads fed through a
 * blocking queue. The constructor builds the queue and starts the workers, which block on take(),
 * and then starts a dispatcher thread. The dispatcher stamps each non-null MessageWrapper with the
 * current date and the text, wraps it in an ExecutorTask with its row index and queues it. After
 * the last task it queues one NO_MORE_TASKS marker per worker, and each worker stops when it takes
 * one.
 */
package visor.workers;

import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javolution.util.FastTable;

import fenravio.program.PauseResumeHandler;

import org.apache.log4j.Logger;

import visor.PauseResumeThread;
import visor.elements.MessageWrapper;
import visor.interfaces.Task;
import visor.model.TableModelMessagesTo;

/**
 * Se encarga de enviar los nuevos mensajes creados asignando una tarea a cada thread.
 * 
 * 
 */

public class JobDispatchMessages implements Runnable
{
	private static final Logger log = Logger.getLogger(JobDispatchMessages.class);

	private Thread thread;
	private BlockingQueue<Task> colaTareas;
	/**
	 * Queued once per worker after the last task; a worker that takes it ends.
	 */
	private static final Task NO_MORE_TASKS = () -> {};
	private String textoMensaje;
	protected PauseResumeThread pauseresumeThread;
	/**
	 * Limit checked by addTask: the producer sleeps while more than 30 tasks are queued.
	 */
	protected int MAX_TASK = 30;
	protected TaskThread[] taskthread;
	private TableModelMessagesTo modeloDestinatarios;

	public JobDispatchMessages(TableModelMessagesTo mdlDestinatarios, String textoMensaje)
	{
		super();
		// Must exist before the workers start, since each of them takes from it at once.
		colaTareas = new LinkedBlockingQueue<Task>();
		modeloDestinatarios = mdlDestinatarios;
		this.textoMensaje = textoMensaje;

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
		FastTable<MessageWrapper> mensajes = new FastTable<MessageWrapper>();
		mensajes = modeloDestinatarios.getElements();
		for (int i = 0; i < mensajes.size(); i++)
		{
			MessageWrapper mensaje = mensajes.get(i);
			if (mensaje != null)
			{
				mensaje.setDate(new Date(System.currentTimeMillis()));
				mensaje.setMessage(this.textoMensaje);
				// The index i is the message's row in the model and is passed to the task together
				// with the model.
				ExecutorTask<MessageWrapper> t = new ExecutorTask<MessageWrapper>(i, mensaje, modeloDestinatarios);
				try
				{
					addTask(t);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		// Queued after every task, so each worker ends once the tasks are done.
		for (int i = 0; i < taskthread.length; i++)
		{
			// add() skips the MAX_TASK wait, and FIFO order keeps every marker behind every real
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
			// Non-daemon: these threads keep the JVM running until they take the end marker.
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

				task = JobDispatchMessages.this.colaTareas.take();
				// Compared by identity, so only the shared marker instance stops a worker.
				if (task == NO_MORE_TASKS)
				{
					return;
				}
				// A failing task is logged and the worker goes on to the next one; task keeps the
				// failed value until the next take.
				try
				{
					task.execute();
					task = null;
				}
				catch (Exception e)
				{
					log.error(e.getMessage());
				}
			}
		}
	}
}
