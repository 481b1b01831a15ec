/*
 * Builds the right-click popup for a map marker, or for a bare map point when the marker is null,
 * and carries out the action picked from it. The constructor chooses items from the marker's type
 * and from the component that opened the menu. A vehicle marker also gets extra options, each
 * gated by a settings switch and by what the vehicle supports, and items are merged by action
 * command so none appears twice. show records the clicked screen point, which the itinerary and
 * destination actions later turn into map coordinates. actionPerformed dispatches on the action
 * command to clipboard copies, zoom, itinerary and destination editing, and the message and
 * tachograph dialogs.
 */
package visor.gui;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import fenravio.gui.MainGUI;
import fenravio.gui.mapview.ScaleBar;

import org.openstreetmap.gui.jmapviewer.DefaultMapController;
import org.openstreetmap.gui.jmapviewer.JMapViewer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import visor.VisorControl;
import visor.actions.GenerarInformeRecorrido;
import visor.elements.Track;
import visor.elements.Vehiculo;
import visor.model.ControlIni;
import visor.utilities.Utiles;

/**
 * The menu is its own listener: every item registers this instance, and the action command string
 * set on each item is what actionPerformed matches on.
 */
public class MenuPopPup extends JPopupMenu implements ActionListener{
	private static final long serialVersionUID = 1L;
	/**
	 * Screen pixel where the menu was opened; it is set by show, so the itinerary and destination
	 * actions need show to have run first.
	 */
	private Point posXY;
	private MapMarker mark;
	private JMapViewer map;
	private VisorControl vc;
	/**
	 * Component that opened the menu, or null with the two-argument constructor; its type decides
	 * whether a Zoom item is offered.
	 */
	private Object Handler;

	/**
	 * Coordinates text of the bare-map point the menu is opened on; copyCoord uses it when the
	 * menu has no marker and then clears it.
	 */
	public static String mapCoords;

	/**
	 * Bare-map point used for the maps link when the menu has no marker; x is written in the
	 * latitude slot and y in the longitude slot, and googleMaps clears it after use.
	 */
	public static Point2D.Double mapCoordsGoogleMaps = null;

	/**
	 * True only when the marker is a Vehiculo; it selects the vehicle branch in copyCoord and
	 * googleMaps and triggers createOptionsByVehicle. It stays false for Track markers.
	 */
	private boolean isVehicle;

	/**
	 * Fields are assigned before createOptionsByMarker because that method reads mark and Handler
	 * to pick the items.
	 */
	public MenuPopPup(JMapViewer map, MapMarker mark) {
		this.mark=mark;
		this.map=map;

		vc=VisorControl.getInstance();
		setBorder(new BevelBorder(BevelBorder.RAISED));
		createOptionsByMarker();
	}
	
	/**
	 * Same as the other constructor, but it also keeps the opening component so list-based callers
	 * can get a Zoom item.
	 */
	public MenuPopPup(Object handler, JMapViewer map, MapMarker mark) {		
		this.Handler=handler;
		this.mark=mark;
		this.map=map;

		vc=VisorControl.getInstance();
		setBorder(new BevelBorder(BevelBorder.RAISED));
		createOptionsByMarker();
	}
	
	/**
	 * Builds the first set of items. A Track gets a single Delete item whose command depends on
	 * its layer. Anything else, including a null marker, gets up to four slots: Download route,
	 * Copy coordinates, Copy GMaps link and Zoom.
	 */
	private void createOptionsByMarker() {
		JMenuItem[] items=null;
		
		if (mark instanceof Track) {
			items=new JMenuItem[1];
			// If the layer is neither a PointsLayer nor an ItineraryLayer, items[0] stays null and
			// the menu gets no items from this branch.
			if (((Track)mark).getLayer() instanceof PointsLayer) {
				items[0]=new JMenuItem("Delete position", Utiles.PUNTO_DESTINO);
				items[0].setActionCommand("RM_DESTINO_INMEDIATO");
				items[0].addActionListener(this);
			}
			else if (((Track)mark).getLayer() instanceof ItineraryLayer) {
				items[0]=new JMenuItem("Delete position", Utiles.ICON_ITINERARIO);
				items[0].setActionCommand("RM_ITINERARIO");
				items[0].addActionListener(this);
			}
		}
		else {			
			// Both branches allocate four slots; slot 3 is left null when no Zoom item is made,
			// and addOptionsToMenuPopPup skips null slots.
			if (Handler==null)
				items=new JMenuItem[4];
			
			else			
				items=new JMenuItem[4];
			
						
			items[0]=new JMenuItem("Download route", Utiles.DOWN);
			items[0].setActionCommand("DOWNLOAD_TRACK");
			items[0].addActionListener(this);
			// Download route is shown for every non-Track marker but can only be clicked for a
			// vehicle.
			if(mark instanceof Vehiculo) {
				items[0].setEnabled(true);
				isVehicle=true;
			} else {
				items[0].setEnabled(false);
				isVehicle=false;
			}
			
			// With an opening component, Zoom is offered only for the four list types. Without
			// one, as when the menu is opened from the map, it is always offered.
			if (Handler!=null)
			{
				if (this.Handler instanceof JListVehicles 
						||this.Handler instanceof JListBox
						|| this.Handler instanceof JListCheckBox
						|| this.Handler instanceof JListMapMarkers) {			
					items[3]=new JMenuItem("Zoom to position", Utiles.LENS);
					items[3].setActionCommand("ZOOM_TO");
					items[3].addActionListener(this);
				}
			}
			else
			{
				items[3]=new JMenuItem("Zoom to position", Utiles.LENS);
				items[3].setActionCommand("ZOOM_TO");
				items[3].addActionListener(this);
			}
			
			items[1]=new JMenuItem("Copy coordinates", Utiles.CLIPBOARD);
			items[1].setActionCommand("COPY_COORDS");
			items[1].addActionListener(this);

			items[2]=new JMenuItem("Copy GMaps link", Utiles.GOOGLE_MAPS);
			items[2].setActionCommand("GOOGLE_MAPS");
			items[2].addActionListener(this);

			if(mark instanceof Vehiculo) {
				isVehicle=true;
			} else {
				isVehicle=false;
			}
		}

		// Items are added in slot order: Download, Copy coordinates, GMaps link, then Zoom.
		// Vehicle options are appended afterwards, and any command already present is skipped.
		addOptionsToMenuPopPup(items);
		if (isVehicle)
			createOptionsByVehicle();
	}

	/**
	 * Builds the add-to-itinerary and send-destination items, plus Zoom when opened from one of
	 * three list types.
	 */
	private void createOptions() {
		JMenuItem[] items=null;
		
		if (Handler!=null) 
			items=new JMenuItem[3];
		else
			items=new JMenuItem[2];
		
		items[0]=new JMenuItem("Añadir posición a itinerario", Utiles.ICON_ITINERARIO);
		items[0].setActionCommand("ADD_ITINERARIO");
		items[0].addActionListener(this);
		
		items[3]=new JMenuItem("Enviar posición de destino inmediato", Utiles.PUNTO_DESTINO);
		items[3].setActionCommand("SEND_DESTINO_INMEDIATO");
		items[3].addActionListener(this);
		if (Handler!=null && (this.Handler instanceof JListVehicles 
				||this.Handler instanceof JListBox
				|| this.Handler instanceof JListCheckBox)) {			
			items[1]=new JMenuItem("Zoom to position", Utiles.LENS);
			items[1].setActionCommand("ZOOM_TO");
			items[1].addActionListener(this);
		}

		addOptionsToMenuPopPup(items);
	}
	
	/**
	 * Menu with only the Delete item for an immediate-destination point.
	 */
	private void createOptionsByImmediateDestination() {
		JMenuItem[] items=new JMenuItem[1];
		items[0]=new JMenuItem("Delete position", Utiles.PUNTO_DESTINO);
		items[0].setActionCommand("RM_DESTINO_INMEDIATO");
		items[0].addActionListener(this);
		
		addOptionsToMenuPopPup(items);
	}
	
	/**
	 * Menu with only the Delete item for an itinerary point.
	 */
	private void createOptionsByItineraryPoint() {
		JMenuItem[] items=new JMenuItem[1];
		items[0]=new JMenuItem("Delete position", Utiles.ICON_ITINERARIO);
		items[0].setActionCommand("RM_ITINERARIO");
		items[0].addActionListener(this);
		
		addOptionsToMenuPopPup(items);
	}

	/**
	 * Builds the same item set as createOptions.
	 */
	private void createOptionsByWaypoint() {
		JMenuItem[] items=null;
		
		if (Handler!=null) 
			items=new JMenuItem[3];
		else
			items=new JMenuItem[2];
		
		items[0]=new JMenuItem("Añadir posición a itinerario", Utiles.ICON_ITINERARIO);
		items[0].setActionCommand("ADD_ITINERARIO");
		items[0].addActionListener(this);
		
		items[3]=new JMenuItem("Enviar posición de destino inmediato", Utiles.PUNTO_DESTINO);
		items[3].setActionCommand("SEND_DESTINO_INMEDIATO");
		items[3].addActionListener(this);
		if (Handler!=null && (this.Handler instanceof JListVehicles 
				||this.Handler instanceof JListBox
				||this.Handler instanceof JListCheckBox)) {			
			items[1]=new JMenuItem("Zoom to position", Utiles.LENS);
			items[1].setActionCommand("ZOOM_TO");
			items[1].addActionListener(this);
		}

		addOptionsToMenuPopPup(items);
	}	
	
	/**
	 * Builds the same item set as createOptions.
	 */
	private void createOptionsByIbutton() {
		JMenuItem[] items=null;
		
		if (Handler!=null) 
			items=new JMenuItem[3];
		else
			items=new JMenuItem[2];
		
		items[0]=new JMenuItem("Añadir posición a itinerario", Utiles.ICON_ITINERARIO);
		items[0].setActionCommand("ADD_ITINERARIO");
		items[0].addActionListener(this);
		
		items[3]=new JMenuItem("Enviar posición de destino inmediato", Utiles.PUNTO_DESTINO);
		items[3].setActionCommand("SEND_DESTINO_INMEDIATO");
		items[3].addActionListener(this);
		if (Handler!=null && (this.Handler instanceof JListVehicles 
				||this.Handler instanceof JListBox
				||this.Handler instanceof JListCheckBox)) {			
			items[1]=new JMenuItem("Zoom to position", Utiles.LENS);
			items[1].setActionCommand("ZOOM_TO");
			items[1].addActionListener(this);
		}

		addOptionsToMenuPopPup(items);
	}
	

	/**
	 * Collects the vehicle's options in a list, then merges them into the menu. Download route and
	 * Zoom are usually already present from createOptionsByMarker, so hasOption drops them here.
	 * For example, a vehicle with messaging only ends up with Download, Copy coordinates, GMaps
	 * link, optional Zoom, then Send message.
	 */
	private void createOptionsByVehicle() {
		JMenuItem[] opciones;
		JMenuItem opcion, option;
		ArrayList<JMenuItem> items=new ArrayList<>();		
		Vehiculo vh=(Vehiculo) mark;
		
		opcion=new JMenuItem("Download route", Utiles.DOWN);
		opcion.setActionCommand("DOWNLOAD_TRACK");
		opcion.addActionListener(this);
		items.add(opcion);
		
		// Each group is offered only when its settings switch is not disabled and the vehicle has
		// the matching capability.
		if(!ControlIni.getInstance().isDisabledOption("itinerarios")){
			if(Utiles.hasTerminalItinerary(vh)){
				option=new JMenuItem("Añadir posición a itinerario", Utiles.ICON_ITINERARIO);
				option.setActionCommand("ADD_ITINERARIO");
				option.addActionListener(this);
				items.add(option);
			}
			if(Utiles.hasTerminalWayPoint(vh)){
				option=new JMenuItem("Enviar posición de destino inmediato", Utiles.PUNTO_DESTINO);
				option.setActionCommand("SEND_DESTINO_INMEDIATO");
				option.addActionListener(this);
				items.add(option);
			}
		}
		if(!ControlIni.getInstance().isDisabledOption("mensajes")){
			if(Utiles.hasTerminalMessages(vh)){
				option=new JMenuItem("Send message", Utiles.MESSAGE);
				option.setActionCommand("SEND_MESSAGE");
				option.addActionListener(this);
				items.add(option);
			}		
		}
		if(!ControlIni.getInstance().isDisabledOption("tacografo")){
			if(vh.tieneTacografoOnline()){
				option=new JMenuItem("Ver gráfico de tacógrafo online", Utiles.GRAFICO);
				option.setActionCommand("VIEW_GRAPH_TACOGRAPH");
				option.addActionListener(this);
				items.add(option);
			}		
		}
		if (Handler!=null && (this.Handler instanceof JListVehicles 
				||this.Handler instanceof JListBox
				||this.Handler instanceof JListCheckBox)) {			
			option=new JMenuItem("Zoom to position", Utiles.LENS);
			option.setActionCommand("ZOOM_TO");
			option.addActionListener(this);
			items.add(option);
		}
		
		// toArray fills the presized array and returns it, so its length equals the number of
		// collected options.
		opciones=new JMenuItem[items.size()];
		opciones=items.toArray(opciones);
		addOptionsToMenuPopPup(opciones);
	}


	   /**
	    * Adds each non-null item unless the menu already has one with the same action command.
	    * Items with equal commands count as duplicates even if their label or icon differ.
	    */
	   private void addOptionsToMenuPopPup(JMenuItem[] options) {
		   for(int i=0;i<options.length;i++)
			   if(options[i]!=null && !hasOption(options[i].getActionCommand()))
				   add(options[i]);
	   }

	   // True when an item with this action command is already in the menu.
	   private boolean hasOption(String command) {
		   for(Component c : getComponents())
			   if(c instanceof JMenuItem && command.equals(((JMenuItem)c).getActionCommand()))
				   return true;
		   return false;
	   }

	   /**
	    * The point is stored after the menu is shown, so posXY is valid only once show has been
	    * called.
	    */
	   @Override
	   public void show(Component invoker, int x, int y) {
		   super.show(invoker, x, y);		   
		   posXY=new Point(x, y);
	   }
	   
	   /**
	    * When usePositionMark is true, the map is recentered on the marker at the current zoom,
	    * and posXY becomes the marker's new screen position instead of the click point. This
	    * overwrites the value set by the plain show call; the marker must be non-null on this
	    * path.
	    */
	   public void show(Component invoker, int x, int y, boolean usePositionMark) {
		   show(invoker, x, y);
		   if(usePositionMark){
			   map.setDisplayPositionByLatLon(mark.getLat(), mark.getLon(), map.getZoom());
			   posXY=map.getMapPosition(mark.getLat(), mark.getLon()); 
		   }
		   else
			   posXY=new Point(x, y);
	   }
	   
		/**
		 * Unknown commands fall through every branch and do nothing.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			String comando=e.getActionCommand();
			
			if(comando.equals("DOWNLOAD_TRACK")){
				GenerarInformeRecorrido GUIRecorrido=new GenerarInformeRecorrido();
				GUIRecorrido.showMe();
			}
			
			else if (comando.equals("ADD_ITINERARIO"))				
				createTrackToItinerary();
			
			else if (comando.equals("SEND_DESTINO_INMEDIATO"))				
				createPointToGo();
			
			else if (comando.equals("SEND_MESSAGE"))				
				showGUIMessages();
			
			else if (comando.equals("VIEW_GRAPH_TACOGRAPH"))				
				showGUIGraphTacograph();

			else if (comando.equals("RM_DESTINO_INMEDIATO"))			
				removePointFromDestinoInmediato();
			
			else if (comando.equals("RM_ITINERARIO"))			
				removePointFromItinerary();	
			
			else if (comando.equals("ZOOM_TO"))			
				executeZoomTo();	
			
			else if (comando.equals("COPY_COORDS")) {
				copyCoord();
			}
			
			else if (comando.equals("GOOGLE_MAPS")) {
				googleMaps();
			}
		}

		// Formats the number with a dot as decimal separator, whatever the locale.
		private String replaceComma(double number) {
			// "%f" gives six decimals in the default locale. For example, 40.4168 becomes
			// "40,416800" under a comma-decimal locale and is rewritten to "40.416800", so the
			// link and coordinate text stay dot-decimal.
			String strNum = String.format("%f", number);
			if(strNum.contains(",")) {
				strNum = strNum.replaceAll(",", ".");
			}
			return strNum;
		}

		/**
		 * Builds "lat,lon" text from the marker, or from the static point when there is no marker.
		 * It puts a maps link built from it on the system clipboard and also stores that link on
		 * ScaleBar. It then raises DefaultMapController.googleMapsNoti and repaints the map.
		 */
		private void googleMaps() {
			String coordsToCopy = "";
			// Source priority: a vehicle marker, then the bare-map point when there is no marker,
			// then the marker itself.
			if(isVehicle) {
				System.err.println("Vehiculo");
				coordsToCopy = String.format("%s,%s", replaceComma(mark.getLat()), replaceComma(mark.getLon()));
			} else if (mark == null) {
				System.err.println("Punto mapa");
				coordsToCopy = String.format("%s,%s", replaceComma(mapCoordsGoogleMaps.x), replaceComma(mapCoordsGoogleMaps.y));
			} else {
				System.err.println("Recorrido o otro");
				coordsToCopy = String.format("%s,%s", replaceComma(mark.getLat()), replaceComma(mark.getLon()));
			}

			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Clipboard clipboard = toolkit.getSystemClipboard();
			StringSelection strSel = new StringSelection("https://www.google.es/maps/place/" + coordsToCopy);
			clipboard.setContents(strSel, null);
			// Clearing the static point makes each bare-map link depend on a fresh value set
			// before the next use.
			mapCoordsGoogleMaps = null;
			ScaleBar.googleMapsCoords = "https://www.google.es/maps/place/" + coordsToCopy;
			DefaultMapController.googleMapsNoti = true;
			map.repaint();
		}

		/**
		 * For a marker, it copies the marker's own coordinate text. With no marker, it copies
		 * whatever mapCoords already holds. The text is then mirrored to ScaleBar.coordClipboard
		 * and coordsCopyNoti is raised before the repaint.
		 */
		private void copyCoord() {
			if(isVehicle) { 
				System.err.println("Vehiculo");
				mapCoords = mark.getCoords();
			} else if(mark != null) { // the bare-map point set beforehand is kept otherwise
				System.err.println("Recorrido o otro");
				mapCoords = mark.getCoords();
			}
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Clipboard clipboard = toolkit.getSystemClipboard();
			StringSelection strSel = new StringSelection(mapCoords);
			clipboard.setContents(strSel, null);
			ScaleBar.coordClipboard = mapCoords;
			// Cleared after the copy so a later bare-map copy cannot reuse an old point.
			mapCoords = null;
			DefaultMapController.coordsCopyNoti  = true;			
			map.repaint();
		}

		/**
		 * Deferred onto the event thread with invokeLater so it runs after the menu's own event
		 * handling has finished.
		 */
		private void executeZoomTo() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run () {			
					if (MenuPopPup.this.mark!=null) {
						MenuPopPup.this.map.setDisplayToFitMapMarker(MenuPopPup.this.mark);
					}
					else {
						// With no marker it zooms in two steps around the last mouse point. Zoom
						// 10 goes to 14, while zoom 14 or above goes straight to 19.
						if (MenuPopPup.this.map.getZoom()<14) 
							MenuPopPup.this.map.setZoom(14, DefaultMapController.mousePoint);
						else
							MenuPopPup.this.map.setZoom(19, DefaultMapController.mousePoint);
									
					}
				}
			});
		}
		
			/**
			 * Assumes a Track on an ItineraryLayer, which is the only case where the RM_ITINERARIO
			 * item is built. After removing the point, an open itinerary editor is refreshed with
			 * the shortened list; otherwise the editor instance is disposed.
			 */
			private void removePointFromItinerary() {
				Track marca=(Track) mark;
				ItineraryLayer layer=(ItineraryLayer)marca.getLayer();
				layer.getList().remove(marca);
				GUIEditorItinerarios guiItinerarios=GUIEditorItinerarios.getInstance();
				if(guiItinerarios.isShowing()){
					guiItinerarios.setItinerary(layer.getList());
				}
				else{
					guiItinerarios.dispose();
				}
				map.repaint();
			}
		
		/**
		 * Removes the Track from its own layer's list; the repaint is what makes it disappear from
		 * the map.
		 */
		private void removePointFromDestinoInmediato() {
			Track marca=(Track) mark;
			marca.getLayer().getList().remove(marca);
			map.repaint();
		}
		
		/**
		 * Runs on the event thread. It opens a destination editor only if some vehicle can receive
		 * destinations, and otherwise just shows an information dialog.
		 */
		private void createPointToGo() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run () {
					GUIEditorDestinoInmediato guiPuntosDestino=new GUIEditorDestinoInmediato();
					
					if (guiPuntosDestino.getSizeVehicles()>0) {
						// Reuses the existing PointsLayer if one is found and creates a new one
						// otherwise.
						PointsLayer pointsLayer=(PointsLayer)Utiles.searchLayer(PointsLayer.class);
						if (pointsLayer==null)
							pointsLayer=new PointsLayer();
						
						// Converts the stored click pixel to map coordinates. This is computed on
						// both paths but used only when there is no marker.
						Point2D pointCoordiantes=map.getPosition(posXY);
						Track track=null;
						
						if (mark != null)
							track=new Track(pointsLayer, mark.getLat(), mark.getLon());
						else 
							track=new Track(pointsLayer, pointCoordiantes.getX(), pointCoordiantes.getY());
						
						track.setDescription("Destination");
						track.setIcon(Utiles.PUNTO_DESTINO);
						pointsLayer.addPoint(track);
						guiPuntosDestino.addPosition(track);
						
						// The layer is added to the map's layers even when it was found rather
						// than created.
						map.mapLayers.add(pointsLayer);
						map.repaint();
						guiPuntosDestino.showMe();
					}
					else {			
						JOptionPane.showMessageDialog(null, "No dispone de vehículos con terminal para recibir posiciones de destino.", "Falta Terminal", JOptionPane.INFORMATION_MESSAGE);
					}
				}
			});
		}


		/**
		 * Same flow as createPointToGo but for the shared itinerary editor. Each added point is
		 * named by its position in the list, and the editor is shown if it is not already visible.
		 */
		private void createTrackToItinerary() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run () {
					GUIEditorItinerarios guiItinerarios=GUIEditorItinerarios.getInstance();
					if (guiItinerarios.getSizeVehicles()>0) {						
						ItineraryLayer itineraryLayer=(ItineraryLayer)Utiles.searchLayer(ItineraryLayer.class);
						if (itineraryLayer==null)
							itineraryLayer=new ItineraryLayer();

						Point2D pointCoordiantes=map.getPosition(posXY);
						Track track=null;
						
						if (mark != null)
							track=new Track(itineraryLayer, mark.getLat(), mark.getLon());
						else 
							track=new Track(itineraryLayer, pointCoordiantes.getX(), pointCoordiantes.getY());
						
						// The count is read before addTrack, so with two points already present
						// the new one is named "Point 3".
						track.setDescription("Point "+(itineraryLayer.getNumElements()+1));
						itineraryLayer.addTrack(track);
						guiItinerarios.setItinerary(itineraryLayer.getList());
						
						map.mapLayers.add(itineraryLayer);
						map.repaint();
				
						if (!guiItinerarios.isShowing()) 												
							guiItinerarios.show(map);				
					}
					else {
						// With no capable vehicles, the shared editor instance is disposed before
						// the message is shown.
						guiItinerarios.dispose();
						guiItinerarios=null;
						JOptionPane.showMessageDialog(null, "No dispone de vehículos con terminal para recibir itinerarios.", "Falta Terminal", JOptionPane.INFORMATION_MESSAGE);
					}
				}
			});
		}
		
		/**
		 * Does nothing when the vehicle list is empty. Otherwise it gathers every vehicle with an
		 * online tachograph and opens the form preselected on the list's selected vehicle.
		 */
		private void showGUIGraphTacograph() {
			if (VisorControl.getInstance().getModelListVehiculos().getSize()>0) {
				int index=VisorControl.getInstance().getIndexVehicleSelected();
				Vehiculo v=null;
				
				// An index of -1 means nothing is selected, so v stays null and the form gets no
				// preselection.
				if (index>-1)
					v=VisorControl.getInstance().getModelListVehiculos().getVehiculos().get(index);
				
				ArrayList<Vehiculo> vehiculosTacografo=new ArrayList<>();
				Iterator<Vehiculo> iterator=VisorControl.getInstance().getModelListVehiculos().getVehiculos().iterator();
				Vehiculo vh;
				while (iterator.hasNext()) {
					vh=iterator.next();
					if (vh.tieneTacografoOnline())
						vehiculosTacografo.add(vh);					
				}
				if (vehiculosTacografo.size()>0) {				
					FormTacografo.showFormTacografo(MainGUI.getMainGUI(), v, vehiculosTacografo);				
				}
				else {			
					JOptionPane.showMessageDialog(null, "No dispone de vehículos con Tacógrafo OnLine", "Falta Tacógrafo OnLine", JOptionPane.INFORMATION_MESSAGE);
				}
			}	
		}
		
		
		/**
		 * The cast of mark is valid because SEND_MESSAGE is only built by createOptionsByVehicle,
		 * where mark is a Vehiculo. The dialog receives every vehicle with a message terminal, not
		 * just this one.
		 */
		private void showGUIMessages() {
            ArrayList<Vehiculo> vehiclesWithMessenger = new ArrayList<>();
            for (Vehiculo vehicle: VisorControl.getInstance().getModelListVehiculos().getVehiculos()) {
                if (Utiles.hasTerminalMessages(vehicle))
                    vehiclesWithMessenger.add(vehicle);
            }
            if (vehiclesWithMessenger.size() > 0)
				GUIEditorMessages.show(null, vehiclesWithMessenger, (Vehiculo) mark);
			else {
				JOptionPane.showMessageDialog(null, "You have no vehicles with data terminal", "No data terminal",
						JOptionPane.INFORMATION_MESSAGE);
			}
		}

}
