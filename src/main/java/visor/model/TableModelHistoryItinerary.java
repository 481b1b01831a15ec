/*
 * Shows sent itineraries as a read-only table with four columns: send date, itinerary name, the
 * recipient's getModeloMatriculaConductor text, and delivery state. setRoutes keeps the caller's
 * table by reference and fires a full refresh. Later changes to that table appear only after
 * another change event.
 */
package visor.model;

import java.text.SimpleDateFormat;

import javax.swing.table.AbstractTableModel;

import javolution.util.FastTable;

import visor.elements.Itinerary;

/**
 * Model for the table of the sending history.
 * 
 *
 */
public class TableModelHistoryItinerary extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	/**
	 * Routes.
	 */
	private FastTable<Itinerary> itinerarios;

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public int getRowCount() {
		if(itinerarios != null){
			return itinerarios.size();
		}else{
			return 0;
		}
	}
	
	
	@Override
	public String getColumnName(int col) {
		switch(col){
		case 0:
			return "Fecha";
		case 1:
			return "Itinerario";
		case 2:
			return "Enviado a";
		case 3:
			return "Estado";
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
			return Object.class;
		}
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		switch(columnIndex){
		case 0:
			// Formatted with the medium date and time styles of the default locale.
			return SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM).format(itinerarios.get(rowIndex).getDate());
		case 1:
			return itinerarios.get(rowIndex).getName();
		case 2:
			return itinerarios.get(rowIndex).getDestinatario().getModeloMatriculaConductor();
		case 3:
			// Only status 2 counts as delivered. Every other value, including an unknown one,
			// shows as unconfirmed.
			if(itinerarios.get(rowIndex).getStatus() == 2){
				return "Entregado";
			}else{
				return "Sin confirmar";
			}
		default:
			return null;
		}
	}
	
	public void setRoutes(FastTable<Itinerary> routes) {
		// A null argument is ignored, so the current routes stay.
		if(routes != null){
			itinerarios = routes;
			fireTableDataChanged();
		}
	}



	public FastTable<Itinerary> getRoutes() {
		return itinerarios;
	}

	public Itinerary getRoute(int index) {
		return itinerarios.get(index);
	}
}
