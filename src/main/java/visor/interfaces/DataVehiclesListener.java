/*
 * Callback contract through which vehicle data and selection changes reach the views: the list and
 * the map receive updated vehicle lists, selection changes carry the object that caused them, and
 * downloaded tracks arrive with their start and end times.
 */
package visor.interfaces;

import java.util.Date;

import javolution.util.FastList;

import visor.elements.PositionPath;
import visor.elements.Vehiculo;
import visor.gui.tabs.JTabContentsTravel;

public interface DataVehiclesListener {
	public void updateVehiclesList(FastList<Vehiculo> vehiculos);
	public void updateMapList(FastList<Vehiculo> vehiculos);
	public void setVehicleSelected(Vehiculo vehiculo);
	public void setIndexVehicleSelected(Object source,int index);
	public void selectPositionTravel(Object source, PositionPath posPath, JTabContentsTravel jtb);
	public int getIndexVehicleSelected();
	public void clearVehiclesByCompany( long id);
	public void downloadedTrack(Vehiculo vehiculo,Date initial,Date end,String travelPack);
}
