/*
 * Shows the positions of a recorded path as a table with five columns: date, place, a state icon,
 * speed and sensor readings. Speed and sensors are shown as text with units. The model keeps the
 * position table from the constructor by reference and has no setter, so a new path needs a new
 * model.
 */
package visor.model;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import javolution.util.FastTable;

import visor.elements.PositionPath;

public class TableModelPath extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	/**
	 * Positions of the path.
	 */
	private FastTable<PositionPath> positionsPath;
	
    public TableModelPath(FastTable<PositionPath> positions) {
		this.positionsPath = positions;
	}
	
	
	@Override
	public int getRowCount() {
		if(positionsPath != null){
			return positionsPath.size();
		}else{
			return 0;
		}
	}
	
	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch(col){
		case 0: //Date
			return "Date";
		case 1: //Place
			return "Place";
		case 2: //State
			return "State";
		case 3: //Speed
			return "Speed";
		case 4: //Sensors
			return "Sensors";
		default:
			return null;
		}
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		switch(col){
		case 0: //Date
			return positionsPath.get(row).getFecha();
		case 1: //Place
			return positionsPath.get(row).getLugar();
		case 2: //State
			return positionsPath.get(row).getIcon();
		case 3: //Speed
			return positionsPath.get(row).getVelocidadWithUnits();
		case 4: //Sensors
			return positionsPath.get(row).getSensorsWithUnits();
		default:
			return null;
		}
	}
	
	
	@Override
	public Class<?> getColumnClass(int col) {
		if(col == 2){
			// Declaring ImageIcon lets JTable's default renderer draw the state column as an image
			// instead of text.
			return ImageIcon.class;
		}else{
			return String.class;
		}
	}


	public PositionPath getElement(int row) {
		// A row of -1, which JTable reports when nothing is selected, gives null. Any other row
		// must lie within the table.
		if((row > -1) && (positionsPath != null)){
			return positionsPath.get(row);
		}else{
			return null;
		}
	}
	
	public FastTable<PositionPath> getPositions(){
		return positionsPath;
	}
}
