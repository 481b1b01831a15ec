/*
 * Backs an editable table of the tracks that make up an itinerary. Each row shows a 1-based
 * position and an editable description. Tracks can be added, removed, swapped with a neighbour or
 * replaced as a whole, and each of these changes fires a full table refresh. Removals and moves
 * also repaint the main window's preview map so the drawn route follows the table. itinerario_id
 * records the itinerary being edited, and removeAll resets it to 0.
 */
package visor.model;

import javax.swing.table.AbstractTableModel;

import javolution.util.FastTable;

import fenravio.gui.MainGUI;

import visor.elements.Track;

/**
 * Model to the table of itinerary.
 * 
 *
 */
public class TableModelItineraty extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	private FastTable<Track> itinerario;
	
	//ID del itinerario que se está editando
	private long itinerario_id = 0;
	
	public void setItinerarioID(long id){
		itinerario_id = id;
	}
	
	public long getItinerarioID(){
		return itinerario_id;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getRowCount() {
		if(itinerario != null){
			return itinerario.size();
		}else{
			return 0;
		}
	}
	
	@Override
	public String getColumnName(int col) {
		switch(col){
		case 0:
			return "Orden";
		case 1:
			return "Descripción";
		default:
			return null;
		}
	}
	
	@Override
	public Class<?> getColumnClass(int col) {
		switch(col){
		case 0:
			return Integer.class;
		case 1:
			return String.class;
		default:
			return Object.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		switch(col){
		case 0:
			// The position comes from the row index, so it renumbers itself after moves and
			// deletions.
			return row+1;
		case 1:
			return itinerario.get(row).getDescription();
		default:
			return null;
		}
	}
	
	@Override
	public boolean isCellEditable(int row, int col) {
		if(col == 1){
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public void setValueAt(Object value, int row, int col) {
		if(itinerario != null){
			if((itinerario.size() > 0) && (value != null)){
				Track track = itinerario.get(row);
				track.setDescription((String) value);
				fireTableDataChanged();
			}
		}
	}

	
	/**
	 * Get the element in the specific row.
	 * @param rowIndex
	 * @return
	 */
	public Track getElement(int rowIndex){
		// Returns null past the end of the list or when no tracks are loaded.
		if((itinerario != null)  && (rowIndex < itinerario.size())){
			return itinerario.get(rowIndex);
		}else{
			return null;
		}
	}
	
	public FastTable<Track> getElements(){
		return itinerario;
	}
	
	public void addElement(Track track){
		
		// The table is created on first use, even when the track passed in is null.
		if(itinerario == null){
			itinerario = new FastTable<Track>(); 
		}
			
		if(track != null){
			itinerario.add(track);
			fireTableDataChanged();
		}
	}
	
	
	public void setElements(FastTable<Track> elements){
		if(elements != null){
			itinerario = elements;
			fireTableDataChanged();
		}
	}
	
	
	public void removeRows(int[] array){
		if(array != null){
			// All tracks are gathered first so that one removal does not shift the indices of
			// those still to be removed.
			Track[] itinerarioAeliminar = new Track[array.length];
			for(int i=0; i < array.length; i++){
				int index = array[i];
				itinerarioAeliminar[i] = itinerario.get(index); 
			} 
			
			//Delete the route..
			for(int i=0; i < itinerarioAeliminar.length; i++){
				Track trackEliminar = itinerarioAeliminar[i]; 
				itinerario.remove(trackEliminar);				
			}
			
			MainGUI.getMainGUI().previewMap.repaint();
			fireTableDataChanged();
		}
	}

	public void removeAll(){
		
		// The id goes back to 0 even when there are no tracks to clear.
		itinerario_id = 0;
		
		if(itinerario != null){
			itinerario.clear();
			MainGUI.getMainGUI().previewMap.repaint();
			fireTableDataChanged();
		}
	}
	

	/**
	 * Move the track to the previous position on the table.
	 * @param index
	 */
	public void movePrevious(int index){
		
		Track aux = null, aux2 = null;
		
		// Row 0 cannot move up. For example, index 2 swaps with index 1, so the track at position
		// 3 becomes position 2.
		if((index > 0) && (index < itinerario.size())){
			
			aux = itinerario.get(index);
			aux2 = itinerario.get(index-1);
			
			itinerario.set(index-1, aux);
			itinerario.set(index, aux2);
			
			fireTableDataChanged();
			MainGUI.getMainGUI().previewMap.repaint();
		}
	}
	
	/**
	 * Move the track to the next position on the table.
	 * @param index
	 */
	public void moveNext(int index){
		
		Track aux = null, aux2 = null;
		
		// The last row cannot move down. With five tracks the valid indices are 0 to 3.
		if((index > -1) && (index < itinerario.size()-1)){
			
			aux = itinerario.get(index);
			aux2 = itinerario.get(index+1);
			
			itinerario.set(index+1, aux);
			itinerario.set(index, aux2);
			
			fireTableDataChanged();
			MainGUI.getMainGUI().previewMap.repaint();
		}
	}
}
