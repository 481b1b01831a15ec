/*
 * Holds one vehicle's route for a requested time window: the caller supplies the positions table,
 * a colour and a current-position index, and paint draws each position at its projected point. The
 * start and end dates and the vehicle feed the long and short titles shown for the route.
 */
package visor.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.text.SimpleDateFormat;
import java.util.Date;

import javolution.util.FastTable;

import org.openstreetmap.gui.jmapviewer.JMapViewer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapLayer;

import visor.elements.PositionPath;
import visor.elements.Vehiculo;

/**
 * Route Layer represents one route made by one vehicle.
 */
public class TravelLayer implements MapLayer{

	// Variables Declaration
	private FastTable<PositionPath> routePositions;
	/**
	 * Starts at -1 until setIndexCurrentPosition is called; this class only stores the index and
	 * does not use it when painting.
	 */
	private int indexRoutePosition = -1;
	private Date desde;
	private Date hasta;
	private Vehiculo vehiculo;
	private Color color;
	
	public TravelLayer(Vehiculo vehiculo,Date desde,Date hasta) {
		this.vehiculo = vehiculo;
		this.desde = desde;
		this.hasta = hasta;
	}
	
	public void setPositionsList(FastTable<PositionPath> travel){
		routePositions = travel;
	}
	
	public void setTravelColor(Color color) {
		this.color = color;
	}
	
	public Color getTravelColor() {
		return color;
	}
	
	@Override
	public void paint(JMapViewer map, Graphics2D g, int zoom, int minX, int minY, 
			int maxX,int maxY) {
		// Nothing is drawn until setPositionsList has supplied a table; null entries inside it are
		// skipped, and positions with no screen point get their area reset.
		if(routePositions==null) return;
		
		for(PositionPath position : routePositions){
			if(position!=null){
				Point p = map.getMapPosition(position.getLat(), position.getLon());
				// TODO esto comprueba si esta dentro de map
				if(p!=null){
					position.paint(g, p);
				} else{
					position.resetArea();
				}
			}
		}
	}
	
	@Override
	public FastTable<PositionPath> getList() {
		return routePositions;
	}
	
	public Date getStartDate() {
		return desde;
	}
	
	public Date getEndDate() {
		return hasta;
	}
	
	public Vehiculo getVehicle() {
		return vehiculo;
	}
	
	public String getTitleRoute() {
		// Both dates use the default locale's medium date and time style, so the title text varies
		// with the platform locale.
		String fh_ini = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, 
				SimpleDateFormat.MEDIUM).format(desde);
		String fh_fin = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, 
				SimpleDateFormat.MEDIUM).format(hasta);
		String result = "Data requested from "+fh_ini+" to "+fh_fin;
		return result;
	}

	public String getShortTitleRoute() {
		String result = "Route "+vehiculo.getModeloMatriculaConductor();
		return result;
	}

	public int getIndexCurrentPosition() {
		return indexRoutePosition;
	}

	public void setIndexCurrentPosition(int index) {
		indexRoutePosition = index;
	}
}
