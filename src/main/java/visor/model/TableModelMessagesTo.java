/*
 * Holds the recipients of a message being sent, one MessageWrapper per vehicle. The table has
 * three columns: a fixed "To:" label, the receiver and the current send status. Send tasks report
 * progress by row index through the TaskListener callbacks. taskStarted marks a row as sending,
 * and taskFinished maps a result code to a final status. Each finished task updates only the
 * status cell and then notifies every registered observer with a Notificacion that carries the
 * vehicle id. The indices passed to the callbacks must still match the list, so rows should not be
 * removed while sends are in progress.
 */
package visor.model;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

import javolution.util.FastTable;

import visor.elements.MessageWrapper;
import visor.elements.Notificacion;
import visor.enumeration.TypeStatusMessage;
import visor.interfaces.INotificacion;
import visor.interfaces.IObservador;
import visor.interfaces.ISujeto;
import visor.interfaces.TaskListener;

/**
 * Class use for sending messages
 * 
 *
 */
public class TableModelMessagesTo extends AbstractTableModel implements TaskListener, ISujeto {
	private static final long serialVersionUID = 1L;
	private FastTable<IObservador> observadores;
	private FastTable<MessageWrapper> lstMessages;

	public TableModelMessagesTo() {
		lstMessages = new FastTable<MessageWrapper>();
	}

	@Override
	public int getColumnCount() {
		//To, receiver, status
		return 3;
	}


	@Override
	public int getRowCount() {
		if(lstMessages != null){
			return lstMessages.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		switch(col){
		case 0: //To
			return "To:";
		case 1: //Receiver
			return lstMessages.get(row).getReceiver();
		case 2: //status				
			return lstMessages.get(row).getStatus();
		default:
			return null;
		}
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		
	}

	@Override
	public Class<?> getColumnClass(int col) {
		switch(col){
		case 0:
			return JLabel.class;
		case 1:
			return String.class;
		case 2:
			return TypeStatusMessage.class;
		default:
			return Object.class;
		}
	}

	public void removeRows(int[] array){
		if(array != null){
			// All recipients are collected before any removal, so earlier deletions do not shift
			// the indices still to be processed.
			MessageWrapper[] destinatariosAeliminar = new MessageWrapper[array.length];
			for(int i=0; i < array.length; i++){
				int value = array[i];
				destinatariosAeliminar[i] = lstMessages.get(value); 
			} 
			
			//Delete the destinatarios..
			for(int i=0; i < destinatariosAeliminar.length; i++){
				MessageWrapper destinatarioEliminado = destinatariosAeliminar[i]; 
				lstMessages.remove(destinatarioEliminado);				
			}
			
			fireTableDataChanged();
		}
	}


	/**
	 * Get the element in the specific row.
	 * @param rowIndex
	 * @return
	 */
	public MessageWrapper getElement(int rowIndex){
		if((lstMessages != null)  && (rowIndex < lstMessages.size())){
			return lstMessages.get(rowIndex);
		}else{
			return null;
		}
	}
	
	/**
	 * Get all the elements...
	 * @return
	 */
	public FastTable<MessageWrapper> getElements(){
		return lstMessages;
	}
	
	public void addElement(MessageWrapper message){
		if(message != null){
			
			int sz = lstMessages.size();
			boolean found = false;
			int i = 0;
			
			// A linear search for a recipient with the same vehicle id. A vehicle already in the
			// list is not added again, and no event is fired.
			while((i < sz) && (! found)){ //Search the vehicle id
				if(lstMessages.get(i).getVehicleId() == message.getVehicleId()){
					found = true;
				}else{
					i++;
				}
			}
			
			if(! found){
				lstMessages.add(message);
				fireTableDataChanged();
			}
			
		}
	}
	
	
	@Override
	public void taskFinished(int index, int status) {
		
		// Codes 2 and 4 mark the message as sent. Codes -1, 3 and 5, and any other code, mark it
		// unconfirmed.
		switch (status) {
		case -1:
			lstMessages.get(index).setStatus(TypeStatusMessage.UNCONFIRMED);
			break;
		case 2:
			lstMessages.get(index).setStatus(TypeStatusMessage.SENDED);
			break;
		case 3:
			lstMessages.get(index).setStatus(TypeStatusMessage.UNCONFIRMED);
			break;
		case 4:
			lstMessages.get(index).setStatus(TypeStatusMessage.SENDED);
			break;
		case 5:
			lstMessages.get(index).setStatus(TypeStatusMessage.UNCONFIRMED);
			break;
		default:
			lstMessages.get(index).setStatus(TypeStatusMessage.UNCONFIRMED);
			break;
		}
		
		// Only the status column, index 2, is refreshed. The vehicle id for the notification is
		// then read from the same row.
		this.fireTableCellUpdated(index, 2);
		
		Notificacion<TableModelMessagesTo,Long> notificacion = new Notificacion<TableModelMessagesTo,Long>(this,lstMessages.get(index).getVehicleId());
		notifyListeners(notificacion);
	}
	
	@Override
	public void taskStarted(int index) {
		lstMessages.get(index).setStatus(TypeStatusMessage.SENDING);
		this.fireTableCellUpdated(index, 2);
	}
	
	
	@Override
	public void addListeners(IObservador observador) {
		// The observer list is created at the first registration, so notifyListeners does nothing
		// before then. Null observers are not added.
		if(observadores == null)
			observadores = new FastTable<IObservador>();
			
		if(observador != null)
			observadores.add(observador);
	}

	@Override
	public void notifyListeners(INotificacion<?, ?> newNotificacion) {
		if(observadores != null){
			int size = observadores.size();
			for(int i=0; i < size; i++){
				observadores.get(i).update(newNotificacion);
			}
		}
	}

	@Override
	public void removeListener(IObservador observador) {
		if((observadores != null) && (observadores.contains(observador)))
			observadores.remove(observador);
	}

	@Override
	public void removeListeners() {
		if(observadores != null)
			observadores.clear();
	}
}
