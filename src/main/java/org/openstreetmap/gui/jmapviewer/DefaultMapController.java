package org.openstreetmap.gui.jmapviewer;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.ListIterator;

import fenravio.gui.mapview.ScaleBar;
import fenravio.utilities.OSUtilities;

import org.openstreetmap.gui.jmapviewer.interfaces.MapLayer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import visor.VisorControl;
import visor.elements.CoordFormat;
import visor.elements.Ibutton;
import visor.elements.MapPlace;
import visor.elements.PointForRule;
import visor.elements.PositionPath;
import visor.elements.Track;
import visor.elements.Vehiculo;
import visor.elements.Waypoint;
import visor.gui.IbuttonsLayer;
import visor.gui.MenuPopPup;
import visor.gui.PlacesLayer;
import visor.gui.SelectorLayer;
import visor.gui.TravelLayer;
import visor.gui.WaypointsLayer;
import visor.gui.panels.JSelector;
import visor.utilities.Utiles;

/**
 * Default map controller responsible for navigating within the map (e.g.
 * declaring mouse gestures for zooming and moving the map section).
 * 
 */

public class DefaultMapController extends JMapController implements MouseListener, MouseMotionListener,
		MouseWheelListener {

	/**
	 * Only these button bits are compared, so Shift or Ctrl do not stop a drag, but holding a
	 * second button does.
	 */
	private static final int MOUSE_BUTTONS_MASK = MouseEvent.BUTTON3_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK
			| MouseEvent.BUTTON1_DOWN_MASK;
	/**
	 * Ctrl plus left button. mousePressed compares it against the full modifier set on macOS.
	 */
	private static final int MAC_MOUSE_BUTTON3_MASK = MouseEvent.CTRL_DOWN_MASK | MouseEvent.BUTTON1_DOWN_MASK;

	/**
	 * Set by a popup-trigger press or release and consumed by the next mouseClicked, which resets
	 * it.
	 */
	private boolean showPopUp = false;

	/**
	 * Create a new DefaultMapController
	 * 
	 * @param map
	 *            the JMapViewer instance this controller works with
	 */
	public DefaultMapController(JMapViewer map) {
		super(map, true);
	}

	/* MOUSE MANAGEMENT */

	public static boolean coordsCopyNoti = false; /* Marcamos cuando es una copia de coordenadas */
	public static boolean googleMapsNoti = false; /* Marcamos cuando es una apertura de coordenadas en google maps */

	private Point lastDragPoint;

	/**
	 * Static, so shared by every controller instance.
	 */
	public static Point firstPoint;
	public static Point mousePoint;
	/* PREVIEW SELECTION */
	public static boolean paintPreview;

	private boolean isMoving = false;

	private boolean movementEnabled = true;

	private int movementMouseButton = MouseEvent.BUTTON1;
	private int movementMouseButtonMask = MouseEvent.BUTTON1_DOWN_MASK;
	private boolean wheelZoomEnabled = true;
	private boolean doubleClickZoomEnabled = true;

	/**
	 * The ruler point being dragged. It is set in mousePressed only when the press lands on one;
	 * null means a drag pans the map.
	 */
	private PointForRule lastDragPointForRule = null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		// Coordinates and mousePoint update before the early return, so the readout follows the
		// pointer even when not panning.
		ScaleBar.coords = CoordFormat.getCoord(String.format("%f %f", map.getPosition(e.getPoint()).x, map
				.getPosition(e.getPoint()).y));

		mousePoint = e.getPoint();

		// Left button is used by default, but another button can be set with
		// setMovementMouseButton.
		if (!movementEnabled || !isMoving) {
			return;
		}
		// Requires the movement button and no other of the three buttons.
		if (((e.getModifiersEx() & (MOUSE_BUTTONS_MASK)) == movementMouseButtonMask)) {
			// Any manual pan or point drag turns off the whole-fleet view.
			VisorControl.getInstance().viewAllFleet(false);
			if (VisorControl.getInstance().isPaintingRuler) {
				if (lastDragPointForRule != null) {

					// The grabbed point may have been removed since the press; if it is gone, the
					// drag is ignored.
					int index = map.layerForRuler.getList().indexOf(lastDragPointForRule);
					if (index > -1) {
						Point2D coordinates = map.getPosition(e.getPoint());

						lastDragPointForRule.setLat(coordinates.getX());
						lastDragPointForRule.setLon(coordinates.getY());
						map.layerForRuler.getList().set(index, lastDragPointForRule);

						mousePoint = e.getPoint();
						map.repaint();
					}

				} else {
					Point p = e.getPoint();
					if (lastDragPoint != null) {
						// The delta is previous minus current: dragging from x=100 to x=90 passes
						// diffx=10. The first event after a press only records the point, since
						// lastDragPoint is null.
						int diffx = lastDragPoint.x - p.x;
						int diffy = lastDragPoint.y - p.y;
						map.moveMap(diffx, diffy);
					}
					lastDragPoint = p;
				}
			} else {

				Point p = e.getPoint();
				if (lastDragPoint != null) {
					int diffx = lastDragPoint.x - p.x;
					int diffy = lastDragPoint.y - p.y;
					map.moveMap(diffx, diffy);
				}
				lastDragPoint = p;
			}
		}
	}

	// Devolvemos el indice del item seleccionado de entre los items solapados

	private int getSelectedMarkerInSolapadas(Point pos) {
		boolean found = false;
		int index = -1;
		if (map.chinchetasSolapadas != null) {
			int n = map.chinchetasSolapadas.size() - 1;
			Class<?>[] paramsMethodContains = new Class[] { int.class, int.class };
			Method methodContains = null;
			Object[] paramsValues = new Object[] { pos.x, pos.y };
			Object objResult = null;
			MapMarker marker = null;
			// Scans from the last entry down, so the highest index containing the point wins.
			// Returns -1 when nothing matches or the list is null.
			while (!found && n > -1) {
				try {
					marker = map.chinchetasSolapadas.get(n);

					// getDeclaredMethod only sees a contains(int, int) declared on the marker's
					// own class, not one it inherits; such a marker is skipped.
					methodContains = marker.getClass().getDeclaredMethod("contains", paramsMethodContains);
					objResult = methodContains.invoke(marker, paramsValues);
					found = (boolean) objResult;
					if (!found) {
						marker = null;
						n--;
					} else
						index = n;
				} catch (SecurityException e1) {
					marker = null;
					n--;
					e1.printStackTrace();
				} catch (NoSuchMethodException e1) {
					marker = null;
					n--;
					e1.printStackTrace();
				} catch (IllegalArgumentException e1) {
					marker = null;
					n--;
					e1.printStackTrace();
				} catch (IllegalAccessException e1) {
					marker = null;
					n--;
					e1.printStackTrace();
				} catch (InvocationTargetException e1) {
					marker = null;
					n--;
					e1.printStackTrace();
				}
			}
		}
		return index;
	}

	private int getSelectedVehicle(Point pos) {
		// Retornamos el indice del vehiculo seleccionado en la lista de
		// vehiculos
		int index = -1;
		boolean found = false;
		Vehiculo coche = null;
		int listindex;

		// Casts every marker to Vehiculo, so this list must hold only vehicles. While walking
		// backward, selected vehicles after the hit that miss the point are deselected; those
		// before it are left untouched.
		if (map.getMapMarkerList() != null && map.getMapMarkerList().size() > 0) {
			listindex = map.getMapMarkerList().size();
			ListIterator<MapMarker> lstVehiculos = map.getMapMarkerList().listIterator(listindex);
			while (!found && lstVehiculos.hasPrevious()) {
				listindex--;
				coche = (Vehiculo) lstVehiculos.previous();
				if (coche != null && coche.contains(pos.x, pos.y)) {
					found = true;
					index = listindex;
				} else if (coche.isSelected())
					coche.setSelected(false);
			}
		}

		return index;
	}

	private int getSelectedIbutton(Point pos) {
		// Retornamos el indice del item seleccionado en la lista de
		// ibuttons
		int index = -1;
		boolean found = false;
		int listindex;
		IbuttonsLayer ibuttonLayer = (IbuttonsLayer) Utiles.searchLayer(IbuttonsLayer.class);
		if (ibuttonLayer != null) {
			// Last to first; -1 when there is no ibutton layer.
			listindex = ibuttonLayer.getList().size() - 1;
			while (!found && listindex >= 0) {
				if (((Ibutton) ibuttonLayer.getList().get(listindex)).contains(pos.x, pos.y)) {
					found = true;
					index = listindex;
				} else {
					listindex--;
				}
			}

		}

		return index;
	}

	private MapMarker getSelectedWaypoint(Point pos) {
		// Retornamos el waypoint seleccionado en las capas de
		// waypoints
		MapMarker marker = null;
		boolean found = false;
		int index;
		ArrayList<MapLayer> layers = Utiles.getLayers(WaypointsLayer.class);

		// Layers and entries are both searched last to first; the first hit ends both loops.
		ListIterator<MapLayer> itList = layers.listIterator(layers.size());
		while (!found && itList.hasPrevious()) {
			WaypointsLayer waypointLayer = (WaypointsLayer) itList.previous();
			if (waypointLayer != null) {
				index = waypointLayer.getList().size() - 1;
				while (!found && index > -1) {
					if (((Waypoint) waypointLayer.getList().get(index)).contains(pos.x, pos.y)) {
						found = true;
						marker = (MapMarker) waypointLayer.getList().get(index);
					} else {
						index--;
					}
				}
			}
		}

		return marker;
	}

	private MapPlace getSelectedMapPlace(Point pos) {
		// Retornamos el lugar seleccionado en la capa de
		// lugares
		MapPlace marker = null;
		boolean found = false;
		int listindex;
		PlacesLayer placeslayer = (PlacesLayer) Utiles.searchLayer(PlacesLayer.class);

		if (placeslayer != null) {
			listindex = placeslayer.getList().size() - 1;
			while (!found && listindex >= 0) {
				if (((MapPlace) placeslayer.getList().get(listindex)).contains(pos.x, pos.y)) {
					found = true;
					marker = (MapPlace) placeslayer.getList().get(listindex);
				} else
					listindex--;
			}

		}

		return marker;
	}

	private PositionPath getSelectedPositionTravel(Point pos) {
		// Retornamos la posicion seleccionada en las capas de
		// recorridos
		PositionPath marker = null;

		if (map.mapTravelLayers != null) {// Tenemos que detectar en que layer
											// hemos hecho click
			for (TravelLayer layer : map.mapTravelLayers) {
				ListIterator<PositionPath> itPositions = layer.getList().listIterator(layer.getList().size());
				// Once a hit is found, later layers are not scanned. The first layer in iteration
				// order with a hit wins, and inside that layer the last position wins.
				while (marker == null && itPositions.hasPrevious()) {
					PositionPath posicion = itPositions.previous();
					if (posicion.contains(pos.x, pos.y)) {
						marker = (PositionPath) posicion;
					}
				}
			}
		}

		return marker;
	}

	private PointForRule getSelectedPositionForRule(Point pos) {
		// Retornamos el punto seleccionado en la lista de
		// markers para regla
		PointForRule marker = null;
		if (map.layerForRuler != null) {
			ListIterator<PointForRule> itMarkers = map.layerForRuler.getList().listIterator(
					map.layerForRuler.getList().size());
			// Last to first; null when there is no ruler layer or no point under the cursor.
			while (marker == null && itMarkers.hasPrevious()) {
				PointForRule pRule = itMarkers.previous();
				if (pRule.contains(pos.x, pos.y))
					marker = pRule;
			}
		}

		return marker;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		PointForRule endSegment = null;
		MapMarker marker;
		// A double click zooms and then still runs the selection logic below.
		if (doubleClickZoomEnabled && e.getClickCount() == 2) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				VisorControl.getInstance().viewAllFleet(false);
				map.zoomIn(e.getPoint());
			}
		}

		int index = -1;/* Variables que controlan el icono pulsado */

		VisorControl vc = VisorControl.getInstance();
		// Checks run in this order: ruler mode, selector mode, then markers by priority. Marker
		// priority is overlapping list, vehicles, travel positions, ibuttons, waypoints, tracks,
		// places, then bare map.
		if (vc.isPaintingRuler) {
			// Funcionalidad para pintar una ruler sobre el mapa
			if (showPopUp) {
				// With the popup flag set, a click removes the ruler point under it instead of
				// adding one.
				endSegment = getSelectedPositionForRule(e.getPoint());
				if (endSegment != null) {
					map.layerForRuler.getList().remove(endSegment);
				}
			} else {
				Point2D coordinates = map.getPosition(e.getPoint());
				PointForRule pointRule = new PointForRule(map.layerForRuler,coordinates.getX(), coordinates.getY());
				map.layerForRuler.addPoint(pointRule);
			}
		} else if (vc.isPaintingSelector) {
			// Funcionalidad selector sobre el mapa
			if (!SelectorLayer.isMarcasCreated) {
				// The first click places one corner and starts the preview.
				SelectorLayer.isMarcasCreated = true;
				Point2D coordinates = map.getPosition(e.getPoint());
				PointForRule pointRule = new PointForRule(map.layerForSelector,coordinates.getX(), coordinates.getY());
				map.layerForSelector.addPoint(pointRule);
				paintPreview = true;
				firstPoint = e.getPoint();

			} else {
				// The second click, only while exactly one point exists, adds the other corner and
				// applies the selection. Later clicks do nothing.
				if (map.layerForSelector.getList().size() == 1) {
					Point2D coordinates = map.getPosition(e.getPoint());
					PointForRule pointRule = new PointForRule(map.layerForSelector,coordinates.getX(), coordinates.getY());
					map.layerForSelector.addPoint(pointRule);
					JSelector.applySelection();
					paintPreview = false;

				}
			}

		} else {

			/* CONTROL DE ICONOS SOLAPADOS */
			index = getSelectedMarkerInSolapadas(e.getPoint());

			// A non-empty overlap list means the previous click hit stacked icons. This click
			// picks among them, and the list is then cleared.
			if (index > -1) {
				// Click en chinchetas solapadas
				marker = map.chinchetasSolapadas.get(index);

				if (marker instanceof Vehiculo) {
					// Overlap-list indexes differ from vehicle-list indexes, so the vehicle is
					// looked up again.
					int posIndex = Utiles.indexFound(map.getMapMarkerList(), marker);
					if (posIndex > -1) {
						// Selected vehicle
						vc.setIndexVehicleSelected(e.getSource(), posIndex);
						vc.selectTabVehicles(e.getSource());
						if (showPopUp && marker != null) {
							MenuPopPup menu = new MenuPopPup(map, (MapMarker) marker);
							Point pos = map.getMapPosition(marker.getLat(), marker.getLon());
							menu.show(map, pos.x, pos.y);
						}
					}
				} else if (marker instanceof Ibutton || marker instanceof Waypoint) {
					marker.setSelected(true);
					vc.selectMark(this, marker);
					if (showPopUp && marker != null) {
						MenuPopPup menu = new MenuPopPup(map, (MapMarker) marker);
						Point pos = map.getMapPosition(marker.getLat(), marker.getLon());
						menu.show(map, pos.x, pos.y);
					}

				}

				map.chinchetasSolapadas.clear();// Clean array

			} else {

				if (map.chinchetasSolapadas != null)
					map.chinchetasSolapadas.clear();// Clean array in case there
													// was no active selection

				/* CONTROL DE ICONOS DE VEHICLES */
				index = getSelectedVehicle(e.getPoint());
				if (index > -1) {
					// Vehicle selected
					Vehiculo vehiculo = (Vehiculo) map.mapMarkerList.get(index);

					// Clicking an already selected vehicle toggles it off.
					if (vehiculo.isSelected()) {
						// Vehicle already selected -> unselect it
						vehiculo.setSelected(false);
						vc.UnselectMapVehicle();

					} else {
						// Place to select vehicle
						Utiles.lookIntersection(map.getMapMarkerList(), vehiculo, map.chinchetasSolapadas);
						IbuttonsLayer ibuttonLayer = (IbuttonsLayer) Utiles.searchLayer(IbuttonsLayer.class);
						if (ibuttonLayer != null)
							Utiles.lookIntersection(ibuttonLayer.getList(), vehiculo, map.chinchetasSolapadas);
						Utiles.lookIntersection(Utiles.getLayers(WaypointsLayer.class), vehiculo, map.chinchetasSolapadas);
						if (map.chinchetasSolapadas.size() == 0) {

							vc.setIndexVehicleSelected(e.getSource(), index);
							vc.selectTabVehicles(e.getSource());
							if (showPopUp) {
								marker = (MapMarker) map.mapMarkerList.get(index);
								MenuPopPup menu = new MenuPopPup(map, (MapMarker) marker);
								Point pos = map.getMapPosition(marker.getLat(), marker.getLon());
								menu.show(map, pos.x, pos.y);
							}

						}
					}
				} else {/* CONTROL DE POSICIONES */
					PositionPath positionpath = getSelectedPositionTravel(e.getPoint());
					if (positionpath != null) {
						vc.selectMark(this, positionpath);
						if (showPopUp) {
							MenuPopPup menu = new MenuPopPup(map, positionpath);
							Point pos = map.getMapPosition(positionpath.getLat(), positionpath.getLon());
							menu.show(map, pos.x, pos.y);
						}
					} else {
						/* CONTROL DE IBUTTONS */
						index = getSelectedIbutton(e.getPoint());
						if (index > -1) {
							IbuttonsLayer ibuttonLayer = (IbuttonsLayer) Utiles.searchLayer(IbuttonsLayer.class);

							if (ibuttonLayer != null) {
								// Click en Ibutton
								Ibutton ibutton = (Ibutton) ibuttonLayer.getList().get(index);
								// Same overlap rule as for vehicles, limited to ibuttons and
								// waypoints.
								Utiles.lookIntersection(ibuttonLayer.getList(), ibutton, map.chinchetasSolapadas);
								Utiles.lookIntersection(Utiles.getLayers(WaypointsLayer.class), ibutton,
										map.chinchetasSolapadas);
								if (map.chinchetasSolapadas.size() == 0) {
									vc.selectMark(this, ibutton);
									if (showPopUp) {// Mostramos menu sobre icono
										MenuPopPup menu = new MenuPopPup(map, ibutton);
										Point pos = map.getMapPosition(ibutton.getLat(), ibutton.getLon());
										menu.show(map, pos.x, pos.y);
									}
								}

							}
						} else {
							Waypoint waypoint = (Waypoint) getSelectedWaypoint(e.getPoint());
							if (waypoint != null) {
								// Overlaps are checked only against waypoints.
								Utiles.lookIntersection(Utiles.getLayers(WaypointsLayer.class), waypoint,
										map.chinchetasSolapadas);
								if (map.chinchetasSolapadas.size() == 0) {
									vc.selectMark(this, waypoint);
									if (showPopUp) {// Mostramos menu sobre icono
										MenuPopPup menu = new MenuPopPup(map, waypoint);
										Point pos = map.getMapPosition(waypoint.getLat(), waypoint.getLon());
										menu.show(map, pos.x, pos.y);
									}
								}
							} else {
								Point pos = e.getPoint();
								Track marca = Utiles.getTrackAt(pos);
								if (marca != null) {
									if (showPopUp) {// Mostramos menu sobre icono
										MenuPopPup menu = new MenuPopPup(map, marca);
										pos = map.getMapPosition(marca.getLat(), marca.getLon());
										menu.show(map, pos.x, pos.y);
									}
								} else {

									MapPlace place = getSelectedMapPlace(e.getPoint());
									if (place != null) {
										/* Place selected */
										vc.selectMark(this, place);
										if (showPopUp) {// Mostramos menu sobre icono
											MenuPopPup menu = new MenuPopPup(map, place);
											pos = map.getMapPosition(place.getLat(), place.getLon());
											menu.show(map, pos.x, pos.y);
										}
									} else {
										/* No item under the cursor */
										vc.unselectAllMarkersFromMap();
										if (showPopUp) {// Mostramos menu sobre el mapa
											// Bare map: the coordinates are stored for the map
											// popup, once formatted and once raw.
											MenuPopPup.mapCoords = CoordFormat.getCoord(String.format("%f %f", map
													.getPosition(e.getPoint()).x, map.getPosition(e.getPoint()).y));
											/*
											 * Lo almacenamos en un sitio distinto para no confundir con las coordenadas
											 * directas del mapa
											 */
											MenuPopPup.mapCoordsGoogleMaps = map.getPosition(e.getPoint());
											MenuPopPup menu = new MenuPopPup(map, null);
											menu.show(map, e.getX(), e.getY());
										}
									}

								}
							}
						}
					}
				}
			}
		}

		// Reset after every click so that a popup trigger affects only one click.
		showPopUp = false;

		mousePoint = e.getPoint();

		map.repaint();

	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Other buttons only arm the popup, and only on a popup trigger. On macOS, a press with
		// exactly Ctrl plus left button takes the movement branch.
		if ((e.getButton() != movementMouseButton)
				&& !(OSUtilities.isPlatformOsx() && e.getModifiersEx() == MAC_MOUSE_BUTTON3_MASK)) {
			if (e.isPopupTrigger()) {
				showPopUp = true;
			}
		} else {
			// Funcionalidad de movimiento sobre el mapa
			PointForRule endSegment = null;
			// Outside ruler and selector modes, a press always starts panning.
			if (!VisorControl.getInstance().isPaintingRuler && !VisorControl.getInstance().isPaintingSelector) {
				lastDragPoint = null;
				isMoving = true;
				map.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			} else {
				// Funcionalidad de mediciones
				// Comprobamos si el cursor está sobre un punto del segmento, en
				// cuyo caso modificaremos la longitud/Latitud de la chincheta
				// sobre la que se encuentra.
				endSegment = getSelectedPositionForRule(e.getPoint());
				firstPoint = e.getPoint();
				// Pressing on a ruler point drags that point. Pressing elsewhere pans, even in
				// ruler or selector mode.
				if (endSegment != null) {
					lastDragPointForRule = endSegment;
					isMoving = true;
				} else {
					lastDragPoint = null;
					isMoving = true;
					map.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				}
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// On macOS every left-button release ends movement, whatever the movement button is.
		if (e.getButton() != movementMouseButton && !(OSUtilities.isPlatformOsx() && e.getButton() == MouseEvent.BUTTON1)) {
			if (e.isPopupTrigger()) {
				showPopUp = true;
			}
		} else {
			if (!VisorControl.getInstance().isPaintingRuler && !VisorControl.getInstance().isPaintingSelector) {
				lastDragPoint = null;
				isMoving = false;
				map.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			} else {
				lastDragPointForRule = null;
				isMoving = false;
				map.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		ScaleBar.coords = CoordFormat.getCoord(String.format("%f %f", map.getPosition(e.getPoint()).x, map
				.getPosition(e.getPoint()).y));
		mousePoint = e.getPoint();

		map.repaint();

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		if (wheelZoomEnabled) {
			// Rotation is negative when the wheel turns away from the user, which zooms in: zoom
			// 10 with rotation -1 becomes 11.
			map.setZoom(map.getZoom() - e.getWheelRotation(), e.getPoint());
		}
	}

	public boolean isMovementEnabled() {
		return movementEnabled;
	}

	/**
	 * @param movementEnabled
	 *            true if easy map movement is enabled
	 */
	public void setMovementEnabled(boolean movementEnabled) {
		this.movementEnabled = movementEnabled;
	}

	public int getMovementMouseButton() {
		return movementMouseButton;
	}

	/**
	 * @param movementMouseButton
	 *            integer value specifying which mouse button shall be used
	 *            as move button
	 */
	public void setMovementMouseButton(int movementMouseButton) {
		this.movementMouseButton = movementMouseButton;
		// Keeps the mask used by mouseDragged in step with the button. Only buttons 1 to 3 are
		// accepted.
		switch (movementMouseButton) {
		case MouseEvent.BUTTON1:
			movementMouseButtonMask = MouseEvent.BUTTON1_DOWN_MASK;
			break;
		case MouseEvent.BUTTON2:
			movementMouseButtonMask = MouseEvent.BUTTON2_DOWN_MASK;
			break;
		case MouseEvent.BUTTON3:
			movementMouseButtonMask = MouseEvent.BUTTON3_DOWN_MASK;
			break;
		default:
			throw new RuntimeException("Unsupported button");
		}
	}

	public boolean isWheelZoomEnabled() {
		return wheelZoomEnabled;
	}

	public void setWheelZoomEnabled(boolean wheelZoomEnabled) {
		this.wheelZoomEnabled = wheelZoomEnabled;
	}

	public boolean isDoubleClickZoomEnabled() {
		return doubleClickZoomEnabled;
	}

	public void setDoubleClickZoomEnabled(boolean doubleClickZoomEnabled) {
		this.doubleClickZoomEnabled = doubleClickZoomEnabled;
	}

}
