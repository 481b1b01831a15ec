/*
 * Coordinates the fleet map viewer as one lazily created shared instance. It starts and stops the
 * background downloaders for a company and takes their vehicle and track callbacks. It hands the
 * results to jobs started with execute() that update the PreviewMap and the fleet and info panels.
 * The vehicle index, markerSelected and the travel tabs together hold one selection, so picking
 * one kind of element clears the others. The panel and map setters must run before any selection
 * or update method, because most of these use panelFlota, panelInformacion, map and panelEmpresas
 * without checking for null.
 */
package visor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javolution.util.FastList;
import javolution.util.FastTable;

import fenravio.gui.MainGUI;
import fenravio.gui.mapview.PreviewMap;
import fenravio.program.model.Settings;

import org.apache.log4j.Logger;
import org.openstreetmap.gui.jmapviewer.DefaultMapController;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import visor.elements.Ibutton;
import visor.elements.JGloboInfo;
import visor.elements.MapPlace;
import visor.elements.PositionPath;
import visor.elements.Vehiculo;
import visor.elements.Waypoint;
import visor.gui.IbuttonsLayer;
import visor.gui.JDonwloadPosiciones;
import visor.gui.JListVehicles;
import visor.gui.TravelLayer;
import visor.gui.panels.JEmpresasPanel;
import visor.gui.panels.JFlotaPanel;
import visor.gui.panels.JInfoPanel;
import visor.gui.panels.JTabbedPaneFleet;
import visor.gui.tabs.JTabContentsIbuttons;
import visor.gui.tabs.JTabContentsTravel;
import visor.interfaces.DataVehiclesListener;
import visor.interfaces.INotificacion;
import visor.interfaces.IObservador;
import visor.model.ListaVehiculos;
import visor.utilities.Utiles;
import visor.workers.JobInputBoxMessages;
import visor.workers.JobShowRoute;
import visor.workers.JobTacogestStatus;
import visor.workers.UpdateIbuttonsOnMap;
import visor.workers.UpdateVehiclesOnMap;

/**
 * Implements the downloader listener callbacks and the observer hook that JobInputBoxMessages
 * notifications reach.
 */
public class VisorControl implements DataVehiclesListener, IObservador
{	
	/**
	 * Set only inside createInstance, together with the static jobs and listavehiculos.
	 */
	private static VisorControl INSTANCE = null;
	private static final Logger log = Logger.getLogger(VisorControl.class);
	/**
	 * Vehicle downloaders in the order they were added; getIDCompany reads the first entry.
	 */
	private static LinkedList<DownloaderVehicles> jobs;
	private DownloaderIbuttons jobIbuttons;
	/**
	 * At most one message-polling job exists at a time; it is created only while this is null.
	 */
	private static JobInputBoxMessages jobCheckInputMessages = null;
	private PreviewMap map;
	/**
	 * Last selected non-vehicle marker: a PositionPath, MapPlace, Ibutton or Waypoint, or null.
	 */
	private MapMarker markerSelected;
	private static ListaVehiculos listavehiculos;
	private JEmpresasPanel panelEmpresas;
	private JInfoPanel panelInformacion;
	private JFlotaPanel panelFlota;
	private Color[] colorsTravels = null;
	/**
	 * Created on the first setTabTravels call, so it stays null until a travel tab is registered.
	 */
	private FastTable<JTabContentsTravel> tabsTravels;
	public boolean viewAllFlota = true;
	public boolean resetPosition = false;
	public boolean oldViewAll = false;
	private boolean started = false;
	/**
	 * Position of the selected vehicle in listavehiculos.getVehiculos(), or -1 when no vehicle is
	 * selected.
	 */
	private int index = -1;
	private int indexIbutton = -1;

	private boolean esperar = false;
	/**
	 * Both start true, so the first download to finish can restore the cursor as long as the other
	 * side is not marked busy.
	 */
	private boolean vehiculosListo = true;
	private boolean ibuttonsListo = true;
	public boolean startedVehicles = false;
	public boolean startedIbuttons = false;
	public boolean startedWaypoints = false;
	
	public Date recorrido_fecha_ini = null;
	public Date recorrido_fecha_fin = null;
	public boolean recorrido_recordar_fechas = false;
	public boolean remove_previous_travel = true;
	public boolean hasTerminalForWaypoint = false;
	public boolean hasTerminalForItinerary = false;
	
	/**
	 * Stays in the range 0 to 7, the slots of colorsTravels.
	 */
	private int indexColorTravel = 0;	
	public boolean isPaintingRuler = false;
	public boolean isPaintingSelector = false;
	
	private JobTacogestStatus jobtacogest = null; 
	private List<Vehiculo> vehiculesWithMessenger = null;
	
    /**
     * Fills the eight-slot palette that getNextColorTravel cycles through for successive routes.
     */
    private VisorControl() {
    	colorsTravels = new Color[8];
    	colorsTravels[0] = new Color(100, 149, 237);//azul
    	colorsTravels[1] = new Color(139, 0, 0);//rojo
    	colorsTravels[2] = new Color(138, 43, 226);//violeta
    	colorsTravels[3] = new Color(0, 134, 139);//azulturqui
    	colorsTravels[4] = new Color(199, 21, 133);//violeta
    	colorsTravels[5] = new Color(50, 205, 50);//verdeagua
    	colorsTravels[6] = new Color(255, 0, 0);//rojo
    	colorsTravels[7] = new Color(255, 140, 0);//naranja
    }

    /**
     * The null check is repeated under the lock, so a second thread that waited here does not
     * build a second instance or replace the static lists.
     */
    private static synchronized void createInstance() {
        if (INSTANCE == null) {
            INSTANCE = new VisorControl();
            jobs = new LinkedList<DownloaderVehicles>();
            listavehiculos = new ListaVehiculos();
        }
    }

    /**
     * Only the creation step is synchronized; after the first call this just returns the stored
     * instance.
     */
    public static VisorControl getInstance() {
        if (INSTANCE == null) VisorControl.createInstance();
        return INSTANCE;
    }
    
    /**
     * A polling job is created only for a non-empty list when none exists yet; a null or empty
     * list stores the value and leaves any running job alone.
     */
    public void setVehiclesWithMessenger(List<Vehiculo> list) {
    	vehiculesWithMessenger = list;
    	
    	if(list != null && list.size() > 0 && jobCheckInputMessages == null) {
	    	jobCheckInputMessages = new JobInputBoxMessages(this, this);
    	}
    }
    
    public void stopJobCheckInputMessages() {
    	// Only stops the job and keeps the reference, so setVehiclesWithMessenger will not create
    	// a new one until removeJob or removeAllJobs sets it to null.
    	if(jobCheckInputMessages != null) jobCheckInputMessages.stop();
    }
    
    public List<Vehiculo> getVehiclesWithMessenger() {
    	return vehiculesWithMessenger;
    }
    
    public void resetGlobalValues() {
    	// Only the flags are reset; the stored route dates recorrido_fecha_ini and
    	// recorrido_fecha_fin keep their values.
    	recorrido_recordar_fechas = false;
    	remove_previous_travel = true;
    	hasTerminalForWaypoint = false;
    	hasTerminalForItinerary = false;
    }
      
    /**
     * Entries 0 to 7 come back in turn and the index wraps to 0 when it reaches length, so the
     * ninth call returns the first colour again.
     */
    public Color getNextColorTravel() {
    	Color color = colorsTravels[indexColorTravel];
    	indexColorTravel++;
    	if(indexColorTravel == colorsTravels.length)  indexColorTravel = 0;
    	    	
    	return color;
    }
    
    public void resetIndexColorTravel() {
    	indexColorTravel = 0;
    }
    
    public boolean stableApp() {
    	// Recomputed on each call, so started is true only while all three start flags are true.
    	started = startedVehicles && startedIbuttons && startedWaypoints;
    	return started;
    }

    /**
     * The wait cursor is cleared only when both downloads are done; for example, vehicles
     * finishing while ibuttonsListo is false keeps the cursor busy until setIbuttonsFinally(true).
     */
    public void setVehiculosFinally(boolean terminado) {
    	vehiculosListo = terminado;
    	if(terminado && ibuttonsListo) {
    		showReloj(false);
    	}
    	
    	startedVehicles = terminado;
    }

    public void setIbuttonsFinally(boolean terminado) {
    	ibuttonsListo = terminado;
    	if(terminado && vehiculosListo) showReloj(false);
    	startedIbuttons = terminado;
    }
    
    public void setPanelFlota(JFlotaPanel panel) {
    	panelFlota = panel;
    }
    
    public void setPreviewMap(PreviewMap mapa) {
        map = mapa;
        // Marker visibility is switched on as soon as the map is attached.
        map.setMapMarkerVisible(true);
    }
    
    public void setPanelEmpresas(JEmpresasPanel companiesPanel){
    	panelEmpresas = companiesPanel;
    }
    
    public void setPanelInfo(JInfoPanel info){
    	panelInformacion = info;
    }
    
    public synchronized ListaVehiculos getModelListVehiculos() {
    	return listavehiculos;
    }
    
    public synchronized void addJob(DownloaderVehicles job) {
    	// The listener is registered before start so the first batch of data reaches this
    	// controller; any running ibuttons downloader is ended and replaced by one for the same
    	// id, so only one exists while vehicle downloaders accumulate.
    	job.addDataVehiclesListener(this);
    	jobs.add(job);
    	job.start();
    	if(jobIbuttons != null) jobIbuttons.end();
    	jobIbuttons = new DownloaderIbuttons(job.getId());
    	jobIbuttons.start();
    }
    
    /**
     * Returns true only if every downloader thread is in TIMED_WAITING, that is, sleeping between
     * polls; an empty job list also returns true.
     */
    public boolean jobsWaiting() {
    	boolean devuelve = true;
    	
    	Iterator<DownloaderVehicles> itJobs = jobs.iterator();
    	while(itJobs.hasNext()) {
    		DownloaderVehicles job = itJobs.next();
    		if(job.getState() != Thread.State.TIMED_WAITING) {
    			devuelve = false;
    		}
    	}
    	
    	return devuelve;
    }
    
    /**
     * The status job, message poller and ibuttons downloader are stopped whatever the id; then
     * only the downloader with a matching id is ended, interrupted and removed.
     */
    public synchronized void removeJob(long Id) {
    	if(jobtacogest != null) {
    		if(!jobtacogest.isDone()) {
    			jobtacogest.cancel(true);
    		}
    		jobtacogest = null;
    	}
    	
    	if(jobCheckInputMessages != null) {
			jobCheckInputMessages.stop();
			jobCheckInputMessages.removeListeners();
			jobCheckInputMessages = null;
		}
    	
    	if(jobIbuttons != null) {
    		jobIbuttons.end();
    		jobIbuttons = null;
    	}

    	DownloaderVehicles job = null;

    	Iterator<DownloaderVehicles> itJobs = jobs.iterator();
    	while(itJobs.hasNext()) {
    		job = itJobs.next();
    		
    		if(job.getId() == Id) {
				job.end();
				job.interrupt();
				// The list is changed directly inside the iteration, so the loop breaks right away
				// rather than calling next() again on the iterator.
				jobs.remove(job);
				job = null;
				break;
			}
    	}
    }
    
    public long getIDCompany() {
    	// Returns the id of the first downloader, or -5 when there are no jobs.
    	if(jobs != null && jobs.size() > 0) return jobs.get(0).getId();
    	
    	return -5;
    }
    
    public synchronized void removeAllJobs() {
    	if(jobtacogest != null) {
    		if(!jobtacogest.isDone()) {
    			jobtacogest.cancel(true);
    		}
    		jobtacogest = null;
    	}
    	
    	if(jobCheckInputMessages != null) {
			jobCheckInputMessages.stop();
			jobCheckInputMessages.removeListeners();
			jobCheckInputMessages = null;
		}
    	
    	if(jobIbuttons != null) {
    		jobIbuttons.end();
    		jobIbuttons = null;
    	}

    	DownloaderVehicles job = null;
    	Iterator<DownloaderVehicles> itJobs = jobs.iterator();
    	// Removing through the iterator allows emptying the list while looping; unlike removeJob,
    	// the threads are ended but not interrupted.
    	while(itJobs.hasNext()) {
    		job = itJobs.next();
    		job.end();
    		itJobs.remove();
    		job = null;
    	}
    }
    
    public synchronized void setListenerTrack(JDonwloadPosiciones.DescargarPosiciones downTrack) {
    	// Registers this controller so the downloader calls downloadedTrack when a track arrives.
    	downTrack.addListenerTrack(this);
    }
   
    /**
     * Clears the vehicle selection in the model and the fleet panel, empties the info panel, and
     * repaints only if a balloon was showing.
     */
    public void UnselectMapVehicle() {
    	if(index > -1) {
    		listavehiculos.getVehiculos().get(index).setSelected(false);
    		panelFlota.removeSelection(index);
    		index = -1;
    	}
    	
    	panelInformacion.clearInfo();

    	if(map.globoVisible != null) {
    		map.globoVisible = null;
    		map.repaint();
    	}
	}
    
    public void clearPanelInfo() {
    	panelInformacion.clearInfo();
    }

    @Override
    public int getIndexVehicleSelected() {
    	return index;
    }
    
    @Override
    public synchronized void setIndexVehicleSelected(Object handler, int index) {
    	if(jobtacogest != null) {
    		if(!jobtacogest.isDone()) {
    			jobtacogest.cancel(true);
    		}
    		jobtacogest = null;
    	}
    	
    	if(markerSelected != null && markerSelected instanceof MapPlace) {
    		markerSelected.setSelected(false);
    		markerSelected = null;
    	}
    	
    	if((this.index > -1) && (index != this.index)) {
    		panelInformacion.clearInfo();
    		listavehiculos.getVehiculos().get(this.index).setSelected(false);
    		Vehiculo coche = (Vehiculo) listavehiculos.getElementAt(this.index);
    		int i = listavehiculos.indexOfVehicle(coche);
    		if(i > -1) listavehiculos.getAllVehicles().get(i).setSelected(false);
    		UnselectMapVehicle();
    	}
    	
       	this.index = index;
     
    	if(index > -1) { 		
    		Vehiculo vehiculo = listavehiculos.getVehiculos().get(this.index);
    		Vehiculo v = vehiculo.getVehiculo();
    		
    		// TODO colocar este if tambien en jListVehicles
    		if(v.getLat() == 0.0 && v.getLon() == 0.0) {
    			v.setSelected(false);
    			v.setVisible(false);
    			index = -1;
    		} 
    		else {
    	
    		viewAllFleet(false);
    		unselectTravelPosition();
    		
    		v.setSelected(true);
    		
    		// These domains load the vehicle status asynchronously instead of showing the info balloon
    		String dominio = Settings.getInstance().getDomain();
				if(dominio.equals("fleet-es.example") || dominio.equals("fleet-biz.example")) {
					jobtacogest = new JobTacogestStatus(v, map, panelInformacion);
					jobtacogest.execute();
					
				} else {
					
					map.globoVisible = new JGloboInfo(v);
					map.repaint();
					panelInformacion.setInfoVehicle(listavehiculos.getVehiculos().get(index));
				}

	    	// Only a selection from the vehicle list recentres the map, and only when the marker
	    	// is off screen; the current zoom is kept.
	    	if(handler instanceof JListVehicles && Utiles.isMarkerOutSide(map, v)) {
	    			map.setDisplayPositionByLatLon(listavehiculos.getVehiculos().get(index).getLat(), 
	    					listavehiculos.getVehiculos().get(index).getLon(), 
	    					map.getZoom());
	    	} 	
	    	
	    	// A click on the map is mirrored into the fleet panel's list selection.
	    	if(handler instanceof PreviewMap) panelFlota.executeChange(index);  
    	}
    	}
    }
    
	public void showInformationIbutton(Ibutton ibutton){
		panelInformacion.setInfoIbuttons(ibutton);	
	}
	
	public void showInformationPositionTravel(PositionPath position){
		panelInformacion.setInfoPosition(position);
	}

	@Override
	public void setVehicleSelected(Vehiculo vehiculo) {
	}
    
    /**
     * When the panel's view-all option is active, the current viewAllFlota is saved in oldViewAll
     * before changing; otherwise only a request to turn it on is passed through.
     */
    public void viewAllFleet(boolean value) {
    	if(panelFlota.isActivedViewAll()) {
    		oldViewAll = viewAllFlota;
    		panelFlota.setViewAll(value);
    	} else {
    		if(value) panelFlota.setViewAll(value);
    	}
    }
    
    /**
     * Restores the saved view-all state only when the panel option is not active, then clears the
     * saved value.
     */
    public void restoreView() {
    	if(!panelFlota.isActivedViewAll()) {
    		panelFlota.setViewAll(oldViewAll);
    		oldViewAll = false;
    	}
    }
    
	@Override
	public void updateMapList(FastList<Vehiculo> Vehiculos) {
		map.getMapMarkerList().clear();
		
		for(Vehiculo Vehiculo : Vehiculos) {
			Vehiculo.showIconIntersection(false);
			map.addMapMarker(Vehiculo);
		}
		
		if(viewAllFlota || resetPosition) {
			map.setMapMarkerVisible(true);
			map.setDisplayToFitMapMarkers();
			resetPosition = false;
		}
		
		map.repaint();
	}
	
	@Override
	public void updateVehiclesList(FastList<Vehiculo> Vehiculos) {
		
		if(jobtacogest != null) {
    		if(!jobtacogest.isDone()) {
    			jobtacogest.cancel(true);
    		}
    		jobtacogest = null;
    	}
		
		UpdateVehiclesOnMap workUpdateVh = new UpdateVehiclesOnMap(Vehiculos, listavehiculos, index);
		workUpdateVh.execute();
	}
	
	public synchronized void removeTabIbuttons() {
		selectIndexIbutton(-1);
		// The identifiers tab is found by its title; its layer is taken off the main map before
		// the tab itself is removed.
		int i = panelFlota.getTabbedPaneFlota().indexOfTab("Identifiers");
		if(i > -1) { 
			Component cmp = panelFlota.getTabbedPaneFlota().getComponentAt(i);
			if(cmp != null) {
				IbuttonsLayer l = (IbuttonsLayer)((JTabContentsIbuttons) cmp).getLayer();
				if(l != null) {
					MainGUI.getMainGUI().previewMap.removeMapLayer(l);
					
				}
			}
			panelFlota.getTabbedPaneFlota().removeTabAt(i);
		}		
	}
	
	@Override
	public synchronized void clearVehiclesByCompany(long Id) {
		panelFlota.removeSelection(index);
		panelFlota.removeFilter();
		index = -1;
		if(map.chinchetasSolapadas != null) map.chinchetasSolapadas.clear();
		
		listavehiculos.removeVehiculos();
		map.removeMapMarkers();
		panelInformacion.clearInfo();
		
		map.setDisplayToFitMapMarkers();
	}
	
	public void setTabTravels(JTabContentsTravel tab) {
		if(tabsTravels == null) tabsTravels = new FastTable<JTabContentsTravel>();
		tabsTravels.add(tab);
	}
	
	/**
	 * When the last travel tab is closed, the palette restarts, so the next route gets the first
	 * colour again.
	 */
	public void removeTabTravels(JTabContentsTravel tab) {
		if(tabsTravels != null && tabsTravels.size() > 0) {
			tabsTravels.remove(tab);
			if(tabsTravels.size() == 0) resetIndexColorTravel();
		}
	}
	
	public FastTable<JTabContentsTravel> getTabsTravels() {
		return tabsTravels;
	}
	
	@Override
	public synchronized void selectPositionTravel(Object handler, PositionPath posicion, JTabContentsTravel tabTravel) {
		if(tabsTravels != null) {

			int indexTab = -1;
			int posIndex = -1;
			
			if(posicion != null) {
				posIndex = posicion.getLayer().getList().indexOf(posicion);
			}

			if(tabTravel == null) indexTab = Utiles.getIndexTabTravel(tabsTravels, posicion);
			else indexTab = tabsTravels.indexOf(tabTravel);
		
			JTabContentsTravel tab = tabsTravels.get(indexTab);
			int indexCurrentPos = tab.getLayer().getIndexCurrentPosition();

			if(indexCurrentPos > -1) {
				if(posIndex > -1 && posIndex != indexCurrentPos) {	
					PositionPath p = tab.getLayer().getList().get(posIndex);
					showInformationPositionTravel(p);
					markerSelected = p;
					Utiles.setPositionTravel(handler, tab, posIndex);
				} else {
					tab.setUnselectionCurrentPosition();
					markerSelected = null;
				}
			} else {
				if(posIndex > -1) {
					int sz = tabsTravels.size();
					for (int i=0; (indexCurrentPos == -1) && (i < sz); i++) {
						if(i != indexTab) {
							JTabContentsTravel tab2 = tabsTravels.get(i);
							indexCurrentPos = tab2.getLayer().getIndexCurrentPosition();
							if(indexCurrentPos > -1) {
								tab2.setUnselectionCurrentPosition();
							}
						}
					}
					
					PositionPath p = tab.getLayer().getList().get(posIndex);
					showInformationPositionTravel(p);
					markerSelected = p;
					Utiles.setPositionTravel(handler, tab, posIndex);
				}
			}
		}
	}
	
	/**
	 * Clears the current point on the tab whose layer owns the selected travel point;
	 * markerSelected becomes null even if no tab matches.
	 */
	public void unselectTravelPosition() {
		if(markerSelected != null) {
			if(markerSelected instanceof PositionPath) {
				boolean found = false;
				int indexTabs = 0;
				int sz = tabsTravels.size();
				while(!found && indexTabs < sz) {
					JTabContentsTravel tab = tabsTravels.get(indexTabs);
					if(tab.getLayer().equals(((PositionPath) markerSelected).getLayer())) {
						found = true;
						tabsTravels.get(indexTabs).setUnselectionCurrentPosition();
					} else indexTabs++;
				}
				
				markerSelected = null;
			}
		}
	}
	
	@Override
	public void downloadedTrack(Vehiculo vehiculo, Date fh_ini, Date fh_fin, String travelPack) {
		viewAllFleet(false);
		
		JobShowRoute workShowRoute = new JobShowRoute(vehiculo, fh_ini, fh_fin, travelPack);
		workShowRoute.execute();
	}
	
	/**
	 * Unlike showReloj, this also records the waiting flag that estaEsperando returns.
	 */
	public synchronized void Esperar(boolean espera) {
		esperar = espera;
		if(!esperar) panelEmpresas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		else panelEmpresas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
	
	public synchronized void showReloj(boolean show) {
		if(show) {
			panelEmpresas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		} else {
			panelEmpresas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	public synchronized boolean estaEsperando() {
		return esperar;
	}	

	/**
	 * Reports false, and restores the cursor, only when both downloads are marked done and every
	 * downloader thread is sleeping between polls.
	 */
	public synchronized boolean estaDescargando() {
		if(ibuttonsListo && vehiculosListo) {
			if(jobsWaiting()) {
				showReloj(false);
				return false;
			}
		}
    	
    	return true;
    }
	
	/**
	 * The handler is passed to the tabbed pane before the first tab, index 0, is selected.
	 */
	public void selectTabVehicles(Object handler) {
		((JTabbedPaneFleet)panelFlota.getTabbedPaneFlota()).setHandler(handler);
		panelFlota.getTabbedPaneFlota().setSelectedIndex(0);
	}
	
	/**
	 * Picking a travel point clears any vehicle selection and also clears other markers unless the
	 * previous marker was a travel point, which lets selectPositionTravel switch between points.
	 * Moving between a place and a non-place marker clears all markers first. A place toggles its
	 * own selection and balloon.
	 */
	public void selectMark(Object handler, MapMarker marca) {
		
		boolean oldMarkIsTravel = false;
		boolean oldMarkIsPlace = false;
		boolean newMarkIsPlace = false;
		
		if(marca instanceof PositionPath) {
			if(index > -1) {
				listavehiculos.getVehiculos().get(index).setSelected(false);
				panelFlota.removeSelection(index);
				index = -1;
			}
			
			oldMarkIsTravel = markerSelected instanceof PositionPath;
			
			if(!oldMarkIsTravel) unselectAllMarkersFromMap();
		}

		oldMarkIsPlace = markerSelected instanceof MapPlace;
		newMarkIsPlace = marca instanceof MapPlace;
		
		if((newMarkIsPlace && !oldMarkIsPlace) || (!newMarkIsPlace && oldMarkIsPlace)) {
			unselectAllMarkersFromMap();
		}
		
		markerSelected = marca;
		
		JGloboInfo globo = null;
		if(markerSelected instanceof Ibutton) {
			globo = new JGloboInfo((Ibutton)markerSelected);
			map.globoVisible = globo;
			panelFlota.findSelectTab(handler, marca);
		} else if(markerSelected instanceof Waypoint) {
			globo = new JGloboInfo((Waypoint)markerSelected);
			map.globoVisible = globo;
			panelFlota.findSelectTab(handler, marca);
		} else if(markerSelected instanceof PositionPath) {
			// Travel points are selected here only for clicks coming from the map controller.
			if(handler instanceof DefaultMapController) {
				selectPositionTravel(handler, (PositionPath) marca, null);
			}
		} else if(markerSelected instanceof MapPlace) {
			viewAllFleet(false);
			
			if(((MapPlace)markerSelected).isSelected()) {
				markerSelected.setSelected(false);
				map.globoVisible = null;
			} else {
				markerSelected.setSelected(true);
				globo = new JGloboInfo((MapPlace)markerSelected);
				map.globoVisible = globo;
			}
		}
		
		
		map.repaint();
	}
	
	/**
	 * Only the first matching case is cleared: a selected vehicle, then a travel point, then a
	 * place, and otherwise the panel's elements. The balloon and info panel are cleared in every
	 * case.
	 */
	public void unselectAllMarkersFromMap() {
		
		if(index > -1) {
			listavehiculos.getVehiculos().get(index).setSelected(false);
			panelFlota.removeSelection(index);
			index = -1;
		} else if(markerSelected != null && markerSelected instanceof PositionPath) {
			unselectTravelPosition();
		} else if(markerSelected != null && markerSelected instanceof MapPlace) {
			markerSelected.setSelected(false);
			markerSelected = null;
		}else {
			panelFlota.unselectElements();
			if(markerSelected != null) { 
				markerSelected = null;
			}
		}

		if(map.globoVisible != null) map.globoVisible = null;
		clearPanelInfo();
		map.repaint();
	}
	
	/**
	 * Route tabs are closed only while the main window is showing; each travel layer is emptied
	 * and its current position reset before the layer list is cleared.
	 */
	public void removeAllTravels() {
		MainGUI maingui = MainGUI.getMainGUI();
		if(maingui != null && maingui.isShowing()) {
			maingui.removeAllRouteTab();
		}
		
		for(TravelLayer layer : map.mapTravelLayers) {
			layer.getList().clear();
			layer.setIndexCurrentPosition(-1);
			layer = null;
		}
	
		map.mapTravelLayers.clear();
	}
	
	/**
	 * Works like unselectAllMarkersFromMap but tolerates unset panels, has no separate place case,
	 * and can refit the map to all markers.
	 */
	public void unselectAll(boolean adjustZoom) {
		
		if(index > -1) {
			listavehiculos.getVehiculos().get(index).setSelected(false);
			panelFlota.removeSelection(index);
			index = -1;
		} else if(markerSelected != null && markerSelected instanceof PositionPath) {
			unselectTravelPosition();
		} else {
			if(panelFlota != null) {
				panelFlota.unselectElements();
				if(markerSelected != null) {	
					markerSelected = null;
				}
			}
		}	
		
		if(panelInformacion != null) panelInformacion.clearInfo();

		if(map.globoVisible != null) map.globoVisible = null;
		
		if(adjustZoom) {
			map.setDisplayToFitMapMarkers();
		}
		
		map.repaint();
	}
	
	public MapMarker getSelectedMarkerOnMap() {
		return markerSelected;
	}
	
	/**
	 * Requires a selected marker, since setSelected is called on it directly.
	 */
	public void removeSelectedMarker() {
		markerSelected.setSelected(false);
		markerSelected = null;
		if(map.globoVisible != null) map.globoVisible = null;
	}
	
	public void clearFilterVehicles() {
		panelFlota.removeFilter();	
	}
	
	public void orderOff() {
		panelFlota.desactivarOrder();
	}
	
	public void selectIndexIbutton(int index) {
		indexIbutton = index;
	}
	
	public int getIndexIbutton() {
		return indexIbutton;
	}
	
	public void updateIbuttons(List<Ibutton> ibuttons) {
		// The update job is given -1 as its index.
		UpdateIbuttonsOnMap worker = new UpdateIbuttonsOnMap(ibuttons, panelFlota, -1);
		worker.execute();
	}
	
	@Override
	public void update(INotificacion<?, ?> notification) {
		// Only notifications sent by the message-polling job open the messages notice.
		if(notification.getHandler() instanceof JobInputBoxMessages) {
			MainGUI.getMainGUI().showMessagesNotification();
		}
	}
}
