/*
 * Shows any list of messages as a one-column table of their dates. The list uses a wildcard type,
 * and each row is cast to MessageWrapper when it is read. A row of another type, or any other
 * failure while reading, gives an empty cell instead of an exception.
 */
package visor.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import visor.elements.MessageWrapper;

/**
 * A generic message model.
 * 
 *
 */
public class TableModelMessages extends AbstractTableModel {
	private ArrayList<?> messagesList;

	@Override
	public int getColumnCount() {
		return 1;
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
			MessageWrapper msg = (MessageWrapper) messagesList.get(row);
			
			switch(col){
			case 0: //Date
				return SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM).format(msg.getDate());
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
		default:
			return null;
		}
	}
	
	@Override
	public Class<?> getColumnClass(int col) {
		switch(col){
		case 0:
			return String.class;
		default:
			return null;
		}
	}
	

	public void setMessages(ArrayList<?> list){
		// Only the change of reference happens under the lock. The change event is fired after the
		// lock is released.
		synchronized(this){
			messagesList = list;
		}
		
		fireTableDataChanged();
	}
	
	public Object getElement(int row){
		// A row past the end, or a missing list, gives null.
		if((messagesList != null) && (row < messagesList.size()))
			return messagesList.get(row);
		else
			return null;
	}
}
