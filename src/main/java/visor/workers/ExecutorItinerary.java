package visor.workers;

import java.net.URLEncoder;

import visor.elements.MessageWrapper;
import visor.http.VisorHttp;
import visor.http.pageServer;
import visor.interfaces.Task;
import visor.interfaces.TaskListener;

/**
 * Sends an itinerary to a vehicle, then polls its status once a second for about 60 s. The
 * listener receives start and the last status seen.
 */
public class ExecutorItinerary implements Task {
	
	private MessageWrapper emboltorio;
	private int index;
	private TaskListener listener;

	/**
	 * 
	 * @param index is an ID to comprobe what message are to serve.
	 * @param beansItinerario object with the parameters that we need.
	 * @param listener handler to this object
	 */
	public ExecutorItinerary(int index, MessageWrapper beansItinerario, TaskListener listener) {
		this.index = index;
		emboltorio = beansItinerario;
		this.listener = listener;
	}

	public int getIndex() {
		return index;
	}

	@Override
	public void execute() throws Exception {
		
		boolean stop = false;
		long StartTime = 0;
		long TimeDiff = 0;
		
		listener.taskStarted(index);

		String parameters = "vehiculo_id=" + emboltorio.getVehicleId() + "&wp=" + URLEncoder.encode(emboltorio.getMessage(), "utf-8");

		String result = VisorHttp.request(pageServer.ITINERARIO_OUT, parameters);

		int status = 0;
		long idresponse;
		
		// An empty reply or "FIN.0.FIN" skips polling, and status 0 is reported.
		if (result != null && !result.trim().isEmpty() && !result.equalsIgnoreCase("FIN.0.FIN")) {
			
			StartTime = System.currentTimeMillis();
			// A non-numeric reply throws out of execute() before taskFinished is called.
			idresponse = Long.parseLong(result);
			parameters = "id=" + idresponse;
			
			// Ends when status 2 arrives or the deadline passes; the last status read is what gets
			// reported.
			while ((status != 2 || status == -1)&& !stop) {
				
				synchronized (this) {
					try {
						// One-second pause between polls; an interrupt cancels the task.
						this.wait(1000);	
					} catch (InterruptedException e) {
						// The flag is set again for the worker, and the last status read is reported.
						Thread.currentThread().interrupt();
						break;
					}
				}
				
				result = VisorHttp.request(pageServer.CHECK_ITINERARIO_SENDED, parameters);	
				status = Integer.parseInt(result);
				
				TimeDiff = System.currentTimeMillis() - StartTime;
				// Checked after each poll, so the final request can start just before 60 s and
				// finish after.
				if (TimeDiff > 59999L){
					stop = true;
				}
			}		
		}
		
		listener.taskFinished(index, status);
	}

}
