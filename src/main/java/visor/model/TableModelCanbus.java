/*
 * Holds the CAN bus samples of one vehicle for a requested time span and shows them as an
 * eleven-column Swing table, one row per sample. Each time a list is supplied, through the full
 * constructor or setDataCanbus, calculateGap runs and then calculateData, so the gap flag and the
 * trip totals describe the stored list. The totals are the last sample minus the first, not sums
 * over rows. The gap check treats the first and last samples as the earliest and the latest. The
 * getters return these cached fields, but getAverageLitersForHour walks the list on every call.
 */
package visor.model;

import java.util.Calendar;

import javax.swing.table.AbstractTableModel;

import javolution.util.FastTable;

import visor.elements.Canbus;
import visor.elements.Vehiculo;

/**
 * Model of the table of Canbus.
 * 
 *
 */
public class TableModelCanbus extends AbstractTableModel {
	
	private Vehiculo vehicle; 
	private FastTable<Canbus> listCanbus;
	private float litersConsumed = 0.0f;
	private float kilometersTraveled = 0.0f;
	private long engineHours = 0L;
	/**
	 * True when the samples fall more than 180 seconds short of either requested date; only
	 * calculateGap sets it.
	 */
	private boolean existGap = false;
	private Calendar startDate;
	private Calendar endDate;
	
	/**
	 * The list, dates and totals stay unset, so the table has zero rows and every total reads zero
	 * until setDataCanbus is called.
	 */
	public TableModelCanbus(Vehiculo vehicle) {
		this.vehicle = vehicle;
	}
	
	public TableModelCanbus(Vehiculo vehicle, FastTable<Canbus> valuesCanbus, Calendar start, Calendar end){
		this.vehicle = vehicle;
		listCanbus = valuesCanbus;
		startDate = start;
		endDate = end;
		
		calculateGap();
		calculateData();
	}
	
	
	public void setDataCanbus(FastTable<Canbus> valuesCanbus, Calendar start, Calendar end){
		if(listCanbus != null){
			// The previous table is emptied before the reference is replaced, so any holder of the
			// old table sees it empty.
			listCanbus.clear();
		}
		listCanbus = valuesCanbus;
		startDate = start;
		endDate = end;
		
		// Both calculations must run after the three fields are assigned, because each one reads
		// them.
		calculateGap();
		calculateData();
	}

	
	/**
	 * A gap exists when the first or last sample is more than 180 seconds
	 * away from the requested start or end date.
	 */
	private void calculateGap(){
		boolean result = false;
		if(startDate != null && endDate != null && listCanbus != null && listCanbus.size() > 0){
			// Seconds between the first sample and the requested start, in either direction. For
			// example, a first sample at 10:03:20 with a start of 10:00:00 gives 200, which is
			// over 180 and sets the flag.
			long gapFrom = Math.abs(listCanbus.get(0).getDate().getTime() -  startDate.getTimeInMillis())/1000;
			long gapUntil = Math.abs(listCanbus.get(listCanbus.size()-1).getDate().getTime() -  endDate.getTimeInMillis())/1000;
			
			if(gapFrom > 180 || gapUntil > 180){
				result = true;
			}
			
		}
		
		// A missing date, or a null or empty list, leaves the flag false.
		existGap = result;
		
	}
	
	
	/**
	 * Get the data from the list.
	 */
	private void calculateData(){
		// Totals of an earlier list must not remain when the new one has fewer than two samples.
		litersConsumed = 0.0f;
		kilometersTraveled = 0.0f;
		engineHours = 0L;
		if(listCanbus != null){
			int maxIndex = listCanbus.size()-1;
			// At least two samples are needed. With one sample maxIndex is 0 and every total stays
			// zero.
			if(maxIndex > 0){

				//Precisa
				if(listCanbus.get(maxIndex).getUsedLitersWithAccuracy() > 0.0f){
					litersConsumed = listCanbus.get(maxIndex).getUsedLitersWithAccuracy() - listCanbus.get(0).getUsedLitersWithAccuracy();
				}
				else{
					litersConsumed = listCanbus.get(maxIndex).getUsedLiters() - listCanbus.get(0).getUsedLiters();
				}

				
				kilometersTraveled = listCanbus.get(maxIndex).getTraveledKilometers() - listCanbus.get(0).getTraveledKilometers();
				// Engine hours are also last minus first, in whatever unit getEngineHours reports,
				// and getJourneyTime returns this value.
				engineHours = listCanbus.get(maxIndex).getEngineHours() - listCanbus.get(0).getEngineHours();
			}
		}
	}
	
	public boolean existGap(){
		return this.existGap;
	}
	
	
	public long getJourneyTime(){
		return this.engineHours;
	}
	
	public float getLitersConsumed(){
		return this.litersConsumed;
	}
	
	public float getKilometersTraveled(){
		return this.kilometersTraveled;
	}
	
	public float getLitersConsumedFor100Kms(){
		float result = 0.0f;
		float numberKms = getKilometersTraveled();
		if(numberKms > 0.0f){
			// For example, 12 liters over 150 km gives 100*12/150 = 8.0.
			result = (100 * getLitersConsumed()) / getKilometersTraveled();
		}else{
			// A zero or negative distance yields positive infinity, so no division takes place.
			result = Float.POSITIVE_INFINITY;
		}
		
		return result;
	}
	
	public float getAverageLitersForHour(){
		float sumador = 0.0f;
		
		for(Canbus canbus : listCanbus){
			sumador += canbus.getLitersForHour();
		}
		
		// A plain mean of the per-sample rates. An empty list gives 0/0, which for floats is NaN.
		return sumador / listCanbus.size();
	}
	
	
	@Override
	public int getRowCount() {
		if(listCanbus != null){
			return listCanbus.size();
		}else{
			return 0;
		}
	}

	@Override
	public int getColumnCount() {
		return 11;
	}

	
	@Override
	public String getColumnName(int col) {
		switch(col){
		case 0: //Date
			return "Date";
		case 1: //Speed
			return "Speed";
		case 2: //<Tank>
			return "Tank";
		case 3: //<R.P.M>
			return "R.P.M";
		case 4: //<Engine hours>
			return "Engine hours";
		case 5: //<Temperature>
			return "Temperature";
		case 6: //<Consumption>
			return "Consumption";
		case 7: //<Odometer>
			return "Odometer";
		case 8: //<Consumption 2>
			return "Consumption 2";
		case 9: //<Liters per Hour>
			return "Liters per Hour";
		case 10: //<Kms per Liter>
			return "Kms per Liter";
		default:
			return null;
		}
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		switch(col){
		case 0: //Date
			// Column indices here must match getColumnName, so a new column means changing both
			// switches and getColumnCount.
			return listCanbus.get(row).getFormattedDate("HH:mm:ss dd/MM");
		case 1: //Speed
			return listCanbus.get(row).getSpeed();
		case 2: //<Tank>
			return listCanbus.get(row).getPercentTank();
		case 3: //<R.P.M>
			return listCanbus.get(row).getRPM();
		case 4: //<Engine hours>
			return listCanbus.get(row).getEngineHours();
		case 5: //<Temperature>
			return listCanbus.get(row).getTemperature();
		case 6: //<Consumption>
			return listCanbus.get(row).getUsedLiters();
		case 7: //<Odometer>
			return listCanbus.get(row).getTraveledKilometers();
		case 8: //<Consumption 2>
			return listCanbus.get(row).getUsedLitersWithAccuracy();
		case 9: //<Liters per Hour>
			return listCanbus.get(row).getLitersForHour();
		case 10: //<Kms per Liter>
			return listCanbus.get(row).getKilometersForLiter();
		default:
			return null;
		}
	}
	
	@Override
	public Class<?> getColumnClass(int col) {
		return String.class;
	}


	public Vehiculo getVehicle() {
		return vehicle;
	}

	public FastTable<Canbus> getValuesCanbus() {
		return listCanbus;
	}

	
	
}
