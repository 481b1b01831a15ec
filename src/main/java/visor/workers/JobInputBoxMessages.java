/*
 * Polls the server every 30 seconds for inbox messages received within a moving time window and
 * passes each non-empty result to its observers. The window starts at construction time. Each loop
 * sets the window's end to now and requests MESSAGES_IN with both dates and the company id. It
 * parses the reply with Utiles.ExtractMessages into a FastTable and notifies the observers with
 * this job as source. After the wait the start moves to the previous end, so consecutive windows
 * meet without gaps. wakeUp cuts the wait short, and stop ends the loop and clears the observers.
 */
package visor.workers;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javolution.util.FastTable;

import org.apache.log4j.Logger;

import visor.PauseResumeThread;
import visor.VisorControl;
import visor.elements.Notificacion;
import visor.enumeration.TypeMailbox;
import visor.http.VisorHttp;
import visor.http.pageServer;
import visor.interfaces.INotificacion;
import visor.interfaces.IObservador;
import visor.interfaces.ISujeto;
import visor.utilities.Utiles;

/**
 * Realiza una petición al servidor, para obtener los nuevos mensajes recibidos.
 * 
 */

public class JobInputBoxMessages implements Runnable, ISujeto
{
	/** Log4J logger */
	private static final Logger log = Logger.getLogger(JobInputBoxMessages.class);
	private Object ownner;
	private boolean end;
	private Thread thread;
	private FastTable<IObservador> observadores;
	protected PauseResumeThread pauseresumeThread;
	// Control de intervalo de fechas a analizar
	private Calendar fechaInicio;
	/**
	 * Window end, reset to the current time at the top of each loop.
	 */
	private Calendar fechaFin;

	/**
	 * Starts with no observers, so results are dropped until addListeners is called.
	 */
	public JobInputBoxMessages(Object ownner)
	{
		this.end = false;
		this.fechaInicio = new GregorianCalendar();
		this.fechaFin = new GregorianCalendar();

		this.ownner = ownner;
		pauseresumeThread = new PauseResumeThread();
		fechaInicio.setTimeInMillis(System.currentTimeMillis());
		thread = new Thread(this, "JobInputBoxMessages");
		thread.start();
	}

	public JobInputBoxMessages(Object ownner, IObservador observador)
	{
		this.end = false;
		this.fechaInicio = new GregorianCalendar();
		this.fechaFin = new GregorianCalendar();

		this.ownner = ownner;
		pauseresumeThread = new PauseResumeThread();
		fechaInicio.setTimeInMillis(System.currentTimeMillis());

		addListeners(observador);

		thread = new Thread(this, "JobInputBoxMessages");
		thread.start();
	}

	@Override
	public void run()
	{
		FastTable<?> list = null;

		while (!end)
		{
			// Ajustamos la fecha final
			fechaFin.setTimeInMillis(System.currentTimeMillis());

			try
			{
				// The query becomes
				// &chk_recargas=0&filtro=1&fh_ini=...&fh_fin=...&empresa_id=<id>, with both dates
				// formatted by Utiles.FechaToString and URL-encoded as UTF-8.
				String params = "&chk_recargas=0&filtro=1";

				params = params
						+ "&fh_ini=" + URLEncoder.encode(Utiles.FechaToString(fechaInicio.getTime()), "utf-8");
				params = params
						+ "&fh_fin=" + URLEncoder.encode(Utiles.FechaToString(fechaFin.getTime()), "utf-8");
				params = params
						+ "&empresa_id=" + VisorControl.getInstance().getIDCompany();
				String result = VisorHttp.request(pageServer.MESSAGES_IN, params);
				// Se descartan las respuestas vacías y la respuesta |\.FIN.0.FIN.
				if (result != null && !result.trim().isEmpty() && (!result.equalsIgnoreCase("|\\.FIN.0.FIN.")))
				{
					list = Utiles.ExtractMessages(TypeMailbox.INPUT, result);
					// Empaquetamos la respuesta
					Notificacion<JobInputBoxMessages, FastTable> notificacion = new Notificacion<JobInputBoxMessages, FastTable>(this, list);
					// Notificamos a los observadores
					notifyListeners(notificacion);
				}
			}
			catch (IOException e)
			{
				log.error(e.getMessage());
			}
			finally
			{
				try
				{
					// Waits 30,000 ms, i.e. 30 seconds. The start advances after the wait even
					// when the request failed, and it stays put only if the wait is interrupted,
					// in which case that window is requested again.
					pauseresumeThread.pauseWait(30000L);
					fechaInicio.setTimeInMillis(fechaFin.getTimeInMillis());
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

			}
		}
	}

	public void wakeUp()
	{
		this.pauseresumeThread.resume();
	}

	/**
	 * end is set before resume, so the woken loop sees it at the while check and leaves.
	 */
	public void stop()
	{
		this.end = true;
		this.pauseresumeThread.resume();
		removeListeners();
	}

	@Override
	public void addListeners(IObservador observador)
	{
		if (this.observadores == null)
		{
			this.observadores = new FastTable<IObservador>();
		}
		if (observador != null)
		{
			this.observadores.add(observador);
		}
	}

	@Override
	public void removeListener(IObservador observador)
	{
		if (this.observadores != null && this.observadores.contains(observador))
		{
			this.observadores.remove(observador);
		}
	}

	@Override
	public void removeListeners()
	{
		if (this.observadores != null)
		{
			this.observadores.clear();
		}
	}

	@Override
	public void notifyListeners(INotificacion<?, ?> newNotificacion)
	{
		if (this.observadores != null)
		{
			// Size is read once, and each update runs on the polling thread, delaying the next
			// poll until it returns.
			for (int i = 0, size = this.observadores.size(); i < size; i++)
			{
				this.observadores.get(i).update(newNotificacion);
			}
		}
	}
}
