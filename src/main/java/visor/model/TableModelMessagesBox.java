/*
 * Lists the messages of one mailbox. The TypeMailbox given at construction chooses the columns:
 * two for INPUT (date and correspondent), and four for any other box, which adds who sent the
 * message and its delivery state. setMessages copies the supplied elements into the model's own
 * table under a lock and then fires a full refresh. Later changes to the caller's table are not
 * seen until it is set again. Any exception while building a cell gives null.
 */
package visor.model;

import java.text.SimpleDateFormat;
import java.util.Collection;

import javax.swing.table.AbstractTableModel;

import javolution.util.FastTable;

import visor.elements.MessageWrapper;
import visor.enumeration.TypeMailbox;

/**
 * Class use for inbox and outbox box
 * 
 *
 */
public class TableModelMessagesBox extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	private FastTable<MessageWrapper> messagesList;
	private TypeMailbox box;
	
	public TableModelMessagesBox(TypeMailbox box) {
		this.box = box;
	}

	@Override
	public int getColumnCount() {
		if(box == TypeMailbox.INPUT){
			//Date, sender
			return 2;
		}else{
			//Date, receiver, sent by, state
			return 4;
		}
	}

	@Override
	public int getRowCount() {
		if(messagesList != null){
			return messagesList.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		try{
			MessageWrapper msg = messagesList.get(row);
			String status;
			switch(col){
			case 0: //Date
				return SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM).format(msg.getDate());
			case 1: //receiver / sender
				// Column 1 shows the receiver for an INPUT box and the sender for any other box.
				if(box == TypeMailbox.INPUT){
					return msg.getReceiver();
				}else{//OUTPUT
					return msg.getSender();
				}
				
			case 2: //sent by
				return msg.getWho();
			case 3: //status
				// Turns the delivery state into text. A sent message with a status date shows that
				// date as dd/MM/yy HH:mm. A state not listed here gives an empty string.
				switch(msg.getStatus()){
				case SENDING:
					status = "Sending...";
					break;
				case SENDED:
					if(msg.getDateStatus() != null){
						SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yy HH:mm");
						status = "Readed at, " + formatoFecha.format(msg.getDateStatus());
					}else{
						status = "Sent";
					}
					break;
				case UNCONFIRMED:
					status = "Unconfirmed";
					break;
				case UNPROCESSED:
					status = "Unprocessed";
					break;
				case CANCELLED:
					status = "Cancelled";
					break;
				default:
					status = new String();
				}
				
				return status;
			default:
				return null;
			}
		}catch(Exception e){
			return null;
		}
	}
	
	
	@Override
	public String getColumnName(int col) {
		switch(col){
		case 0:
			return "Date";
		case 1:
			if(box == TypeMailbox.INPUT){
				return "Sender";
			}else{//OUTPUT
				return "Receiver";
			}
		case 2: 
			return "Sended by";
		case 3: 
			return "State";
		default:
			return null;
		}
	}
	
	@Override
	public Class<?> getColumnClass(int col) {
		switch(col){
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		default:
			return null;
		}
	}
	

	public void setMessages(FastTable<?> fastTable){
		synchronized(this){
			if(messagesList == null)
				messagesList = new FastTable<MessageWrapper>();
			
			messagesList.clear();
			// An unchecked cast. A non-MessageWrapper element shows up only when its row is read,
			// and getValueAt then returns an empty cell for it.
			messagesList.addAll((Collection<? extends MessageWrapper>) fastTable);
		}
		fireTableDataChanged();
	}
	
	public Object getElement(int row){
		if((messagesList != null) && (row < messagesList.size()))
			return messagesList.get(row);
		else
			return null;
	}
}
