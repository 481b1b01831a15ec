/*
 * Swing list model for vehicles that keeps every vehicle received plus a filtered subset whose
 * plates contain the text of the linked list's filter field. Bulk additions, sorts and removal
 * rebuild that subset through refilter, which also clears the preview map's chinchetasSolapadas
 * collection and notifies the view on the event thread. Both sorts then pass the filtered list to
 * the map. setJListVehicles must be called before anything that refilters.
 */
package visor.model;

import java.util.Collections;
import java.util.Comparator;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;

import javolution.util.FastList;

import fenravio.gui.MainGUI;

import visor.VisorControl;
import visor.elements.Vehiculo;
import visor.gui.JListVehicles;

public class ListaVehiculos extends AbstractListModel {
	private static final long serialVersionUID = 1L;
	private FastList<Vehiculo> vehiculos = new FastList<Vehiculo>();
	private FastList<Vehiculo> vehiculosFiltrados = new FastList<Vehiculo>();
	private JListVehicles jlist; //Contenedor asociado al modelo

	public void setJListVehicles(JListVehicles list){
		jlist = list;
	}
	
	public FastList<Vehiculo> getVehiculos(){
		// Returns the live filtered list rather than a copy; it is rebuilt in place on every
		// refilter.
		return vehiculosFiltrados;
	}

	public FastList<Vehiculo> getAllVehicles(){
		return vehiculos;
	}
	
	/**
	 * Unlike addVehiculos, this does not refilter, so the new vehicle stays out of the shown
	 * subset until the next refilter.
	 */
	public void addVehiculo(Vehiculo vehiculo){
		synchronized (vehiculos){
			vehiculos.addLast(vehiculo);
		}
	}
	
	public void addVehiculos(FastList<Vehiculo> Vehiculos){
		synchronized (vehiculos){
			vehiculos.addAll(Vehiculos);
		}
		refilter();
	}
	
	/**
	 * Matches by id and returns the position in the full list, which can differ from the shown
	 * position while a filter is active.
	 */
	public synchronized int indexOfVehicle(Vehiculo vehiculo){
		boolean found = false;
		int i = 0;
		while(!found && i < vehiculos.size()){
			if(vehiculos.get(i).getId() == vehiculo.getId())
				found = true;
			else i++;
		}
		if(!found)
			i = -1;
		return i;
	}
	
	/**
	 * Ordena la lista de vehiculos de menor a mayor por matricula
	 */
	 public void SortVehiclesByEnrollment() {
	  synchronized (vehiculos){
		  Collections.sort(vehiculos, new Comparator<Vehiculo>() {
			   public int compare(Vehiculo car1, Vehiculo car2) {
			    return car1.getMatricula(this).compareToIgnoreCase(car2.getMatricula(this));
			   }
		  });
	  }  
	  refilter();
	  VisorControl.getInstance().updateMapList(vehiculosFiltrados);
	 }
	 
	 public void SortVehiclesByID() {
		  synchronized (vehiculos){
			  Collections.sort(vehiculos, new Comparator<Vehiculo>() {
				   public int compare(Vehiculo car1, Vehiculo car2) {
				    return (int)(car1.getId() - car2.getId());
				   }		
			  });
		  }  
		  refilter();
		  VisorControl.getInstance().updateMapList(vehiculosFiltrados);
		 }
	/**
	 * Elimina la lista de vehículos
	 */
	public void removeVehiculos(){
		synchronized (vehiculos){
			vehiculos.clear();
		}    	
		refilter();    	    	
		System.gc();
	}
	
	/**
	 * Extrae un vehiculo
	 * @param index int
	 * @return Vehiculo
	 */
	public synchronized Object getElementAt(int index) {
		// An index at or above the filtered size gives null instead of an exception.
		if (index < vehiculosFiltrados.size())
			return vehiculosFiltrados.get(index);
		else
			return null; 
	}
	
	public synchronized int getSize() {
        return vehiculosFiltrados.size();
    }
		
    public void refilter(){
    	
    	synchronized (vehiculosFiltrados){
    		vehiculosFiltrados.clear();
    			
    	}
    	if(MainGUI.getMainGUI().previewMap.chinchetasSolapadas != null)
    		 MainGUI.getMainGUI().previewMap.chinchetasSolapadas.clear();
    	String term = jlist.getFilterField().getText().toLowerCase();
        
        synchronized (vehiculos){
        	for(int i = 0; i < vehiculos.size(); i++) {
        		// Case-insensitive substring match on the plate, so an empty filter keeps every
        		// vehicle.
        		if(vehiculos.get(i).getMatricula(this).toLowerCase().indexOf(term,0) != -1) {
        			synchronized (vehiculosFiltrados){
        				vehiculosFiltrados.add(vehiculos.get(i));
        			}
        		}
        	}
        }
        
        SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
		    	fireContentsChanged(this, 0, getSize());
		    }
		});
    }
}
