package visor.workers;

import java.net.URLEncoder;

import visor.elements.MessageWrapper;
import visor.http.VisorHttp;
import visor.http.pageServer;
import visor.interfaces.Task;
import visor.interfaces.TaskListener;

/**
 * Sends a text message to a vehicle and polls its status once a second for about 60 s. The
 * listener receives start and the last status seen.
 */
public class ExecutorTask<E extends MessageWrapper> implements Task {
	
	private E emboltorio;
	private int index;
	private TaskListener listener;
	
	/**
	 * 
	 * @param index, an ID to comprobe what message are to serve.
	 * @param emboltorio, a generic parameter to serve.
	 * @param listener, is a listener for send the status of this worker.
	 */
	public ExecutorTask(int index, E emboltorio, TaskListener listener) {
		this.emboltorio = emboltorio;
		this.index = index;
		this.listener = listener;
	}
	
	public int getIndex() {
		return index;
	}
	
	/**
	 * Execute a job to send an individual message to a client.
	 */
	@Override
	public void execute() throws Exception {
				
		boolean stop = false;
		long StartTime = 0;
		long TimeDiff = 0;
		
		listener.taskStarted(index);

		String parameters = "vehiculo_id=" + emboltorio.getVehicleId() + "&msg=" + URLEncoder.encode( emboltorio.getMessage(),"utf-8");

		String result = VisorHttp.request(pageServer.MESSAGES_OUT, parameters);

		int status = 0;
		long idresponse;
		
		// An empty reply or "FIN.0.FIN" skips polling, and status 0 is reported.
		if (result != null && !result.trim().isEmpty() && !result.equalsIgnoreCase("FIN.0.FIN")) {
			
			StartTime = System.currentTimeMillis();
			// A non-numeric reply throws out of execute() before taskFinished is called.
			idresponse = Long.parseLong(result);
			parameters = "id=" + idresponse;
			
			// Statuses 4 and 5 end polling; otherwise the deadline does, and the last status read
			// is reported.
			while (status != 4 && status != 5 && !stop) {
				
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
				
				result = VisorHttp.request(pageServer.CHECK_MESSAGE_SENDED, parameters);	
				status = Integer.parseInt(result);
				
				TimeDiff = System.currentTimeMillis() - StartTime;
				if (TimeDiff > 59999L){
					stop = true;
				}
			}		
		}
		
		listener.taskFinished(index, status);
		
	}

}
