/*
 * Fetches one mailbox's messages on a background thread and loads them into a table model.
 * doInBackground sends the inbox request for INPUT and the sent-messages request for any other
 * mailbox type, passing the given parameters, and parses the reply with Utiles.ExtractMessages.
 * done then hands the list to the model on the event thread and restores the owner's cursor.
 */
package visor.workers;

import java.awt.Cursor;
import java.util.concurrent.ExecutionException;

import javax.swing.JDialog;
import javax.swing.SwingWorker;

import javolution.util.FastTable;

import org.apache.log4j.Logger;

import visor.enumeration.TypeMailbox;
import visor.http.VisorHttp;
import visor.http.pageServer;
import visor.model.TableModelMessagesBox;
import visor.utilities.Utiles;

/**
 * Swingworker that override a job that it's getting all messages from the
 * server. 
 * Load the information inside the model of the messages.
 *
 */
public class JobCheckMailBox extends SwingWorker<FastTable<?>, Void>{

	/**
	 * The logger is registered under SwingWorker's name, not this class's.
	 */
	private static final Logger log = Logger.getLogger(SwingWorker.class);
	
	private long idMessage;
	private TableModelMessagesBox messagesModel;
	private String parameters;
	private JDialog owner;
	private TypeMailbox mailbox;
	
	public JobCheckMailBox(JDialog owner, TypeMailbox mailbox, TableModelMessagesBox model, String parameters, long idMessage) {
		this.messagesModel = model;
		this.idMessage = idMessage;
		this.parameters = parameters;
		this.owner = owner;
		this.mailbox = mailbox;
	}
	
	@Override
	protected FastTable<?> doInBackground() throws Exception{
	
		owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		FastTable<?> list = null;
		String result = null;
		
		if (mailbox == TypeMailbox.INPUT) {
			result = VisorHttp.request(pageServer.MESSAGES_IN, parameters);	
		}
		else {
			result = VisorHttp.request(pageServer.MESSAGES_SENDED, parameters);	
		}
		
		// A null reply leaves the list null, and done passes that null on to setMessages.
		if (result != null) {
			list = Utiles.ExtractMessages(mailbox, result);
		}		
		return list;
	}
	
	@Override
	protected void done() {
		
		try {
			// On cancellation the model keeps its previous messages.
			if (!isCancelled()) {
				messagesModel.setMessages(get());
			}
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		catch (ExecutionException e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		finally {
			// The wait cursor set in doInBackground is reset here even when the fetch failed.
			owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

}
