/*
 * Shows saved itineraries as a one-column Swing table of their names. setRoutes stores a sorted
 * table and fires a full refresh. removeRows deletes the selected rows by object, and getRoute
 * maps a table row back to its itinerary.
 */
package visor.model;

import javax.swing.table.AbstractTableModel;

import javolution.util.FastTable;

import visor.elements.Itinerary;

/**
 * Model to the table of favorites routes.
 * 
 *
 */
public class TableModelFavoritesRoutes extends AbstractTableModel{
	private static final long serialVersionUID = 1L;
	/**
	 * Routes.
	 */
	private FastTable<Itinerary> itinerarios;

	@Override
	public int getColumnCount() {
		return 1;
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
			return "Itinerario";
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
			return Object.class;
		}
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		switch(columnIndex){
		case 0:
			return itinerarios.get(rowIndex).getName();
		default:
			return null;
		}
	}
	
	public void setRoutes(FastTable<Itinerary> routes) {
		if(routes != null){
			
			// The model stores whatever sort() returns. A null argument is ignored and the
			// previous routes remain.
			itinerarios = routes.sort();
				
			fireTableDataChanged();
		}
	}



	public FastTable<Itinerary> getRoutes() {
		return itinerarios;
	}

	public Itinerary getRoute(int index) {
		return itinerarios.get(index);
	}
	
	public void removeRows(int[] array){
		if(array != null){
			// All itineraries are collected before any removal, because deleting by index shifts
			// the later rows. For example, removing rows 1 and 2 from A, B, C one index at a time
			// would delete B and then find no row 2.
			Itinerary[] itinerariosAeliminar = new Itinerary[array.length];
			for(int i=0; i < array.length; i++){
				int index = array[i];
				itinerariosAeliminar[i] = itinerarios.get(index); 
			} 
			
			//Delete the itineraries...
			for(int i=0; i < itinerariosAeliminar.length; i++){
				Itinerary itinerarioEliminado = itinerariosAeliminar[i]; 
				itinerarios.remove(itinerarioEliminado);				
			}
			
			fireTableDataChanged();
		}
	}
}
