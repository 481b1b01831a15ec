/*
 * Polls the server for web warnings on its own thread and pushes each parsed result to the
 * registered observers. The constructor registers the first observer and then starts a thread
 * running run(). Each round requests CHECK_INCIDENTS and parses the reply into AvisosWeb via AN2L.
 * It wraps the result in a Notificacion with this job as source, calls update on each observer in
 * insertion order, and then waits DELAY. The loop continues until end is set, which only finalize
 * does; finalize also resumes the pause object the loop waits on.
 */
package visor.workers;

import an.model.AN2L;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import javolution.util.FastTable;

import org.apache.log4j.Logger;

import visor.PauseResumeThread;
import visor.elements.Notificacion;
import visor.http.VisorHttp;
import visor.http.pageServer;
import visor.interfaces.INotificacion;
import visor.interfaces.IObservador;
import visor.interfaces.ISujeto;
import visor.notifications.AvisosWeb;

/**
 * Realiza una llamada al servicio web para obtener los avisos Web que el cliente ha recibido. Cada 5 minutos efectua una
 * nueva llamada.
 * 
 */

public class JobCheckWarning implements Runnable, ISujeto
{

	private static final Logger log = Logger.getLogger(JobCheckWarning.class);

	/**
	 * 300,000 ms, i.e. 5 minutes between polls.
	 */
	private static final long DELAY = 300_000; // Tiempo de espera
	private Thread thread;
	private boolean end;
	private FastTable<IObservador> observadores;
	protected PauseResumeThread pauseresumeThread;

	public JobCheckWarning(IObservador observador)
	{
		// Runs before the thread starts, so the first poll already reaches this observer; a null
		// observer leaves the table empty.
		addListeners(observador);
		pauseresumeThread = new PauseResumeThread();
		thread = new Thread(this, "JobCheckWarning");
		thread.start();
	}

	@Override
	public void run()
	{
		while (!end)
		{
			try
			{
				// Obtenemos los avisos web con el nombre
				String response = VisorHttp.request(pageServer.CHECK_INCIDENTS, "nombres=1");
				// A null response skips parsing and notifying for this round, but the wait below
				// still happens.
				if (response != null)
				{
					new ByteArrayInputStream(response.getBytes("UTF-8"));
					try
					{
						JAXBContext.newInstance(AvisosWeb.class);
						// Extraemos los avisos
						AvisosWeb avisos = AN2L.responseAvisos(response);
						// Empaquetamos la respuesta
						Notificacion<JobCheckWarning, AvisosWeb> notificacion = new Notificacion<>(this, avisos);
						// Notificamos a los observadores
						notifyListeners(notificacion);
					}
					catch (JAXBException e)
					{
						log.error(e.getMessage());
					}
				}
			}
			catch (IOException e)
			{
				// An IOException from the request or the UTF-8 encoding is logged, and the loop
				// goes on to the wait.
				log.error(e.getMessage());
			}
			try
			{
				// An interrupt here is printed, and the loop polls again at once unless end is
				// set.
				pauseresumeThread.pauseWait(DELAY);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		end = true;
		pauseresumeThread.resume();
		removeListeners();
		super.finalize();
	}

	@Override
	public void addListeners(IObservador observador)
	{
		if (observadores == null)
		{
			// Created lazily, so every method must first check it for null.
			observadores = new FastTable<IObservador>();
		}
		if (observador != null)
		{
			observadores.add(observador);
		}
	}

	@Override
	public void removeListeners()
	{
		if (observadores != null)
		{
			observadores.clear();
		}
	}

	@Override
	public void removeListener(IObservador observador)
	{
		if (observadores != null && observadores.contains(observador))
		{
			observadores.remove(observador);
		}
	}

	@Override
	public void notifyListeners(INotificacion<?,?> newNotificacion)
	{
		if (observadores != null)
		{
			// Size is read once before the loop, and each update runs on the polling thread,
			// delaying the next poll until it returns.
			int size = observadores.size();
			for (int i = 0; i < size; i++)
			{
				observadores.get(i).update(newNotificacion);
			}
		}
	}
}
