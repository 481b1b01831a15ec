package visor.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.List;

import javolution.util.FastTable;

import org.openstreetmap.gui.jmapviewer.JMapViewer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapLayer;

import visor.elements.Notificacion;
import visor.elements.PointForRule;
import visor.enumeration.EarthMeasure;
import visor.interfaces.INotificacion;
import visor.interfaces.IObservador;
import visor.interfaces.ISujeto;
import visor.utilities.Utiles;

/**
 * Creates vector layer with ruler lines to obtain length between two refs
 * int the map.
 */
public class RulerLayer implements MapLayer, ISujeto {
	// Variables Declaration
	private FastTable<PointForRule> marcas;
	/**
	 * Unit passed to Utiles.calculateDistance. It is set to meters here and never changed in this
	 * class.
	 */
	private EarthMeasure earthMeasure;
	
	// Constructor
	public RulerLayer(){
		marcas = new FastTable<PointForRule>();
		earthMeasure = EarthMeasure.METERS;
	}
	
	/**
	 * @param mark
	 */
	public void addPoint(PointForRule mark){
		marcas.add(mark);
	}
	
	/**
	 * Calculate distance between both points in meters and send it as
	 * notification to observers.
	 */
	private void calculateDistance(){
		double distance = 0;
		PointForRule previousPointRule = null;
		if (marcas!=null){
			for (int i=1;i<marcas.size();i++){
				Point2D p1 = new Point2D.Double(marcas.get(i-1).getLat(),marcas.get(i-1).getLon());
				Point2D p2 = new Point2D.Double(marcas.get(i).getLat(),marcas.get(i).getLon());
				distance += Utiles.calculateDistance(p1, p2,earthMeasure);
			}
			Notificacion<RulerLayer, Double> notificacion = new Notificacion<RulerLayer, Double>(this, distance);
			notifyListeners(notificacion);
		}
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see org.openstreetmap.gui.jmapviewer.interfaces.MapLayer#paint(
	 * org.openstreetmap.gui.jmapviewer.JMapViewer, java.awt.Graphics2D, 
	 * int, int, int, int, int)
	 */
	@Override
	public void paint(JMapViewer map, Graphics2D g, int zoom, int minX, int minY, int maxX, int maxY) {
		Point previousPoint = null;
		// This runs on every repaint, so observers get a distance notification each time the map
		// is painted, not only when marks change.
		calculateDistance();	// Calculate distance for every point
		//TODO poner el calculate distance solo cuando cambie el ruler
		
		if(marcas==null) return;
		
		for (PointForRule mark : marcas){
			// A mark with no screen position is not drawn and its area is reset. previousPoint is
			// kept, so the next visible mark is joined to the last visible one.
			Point p = map.getMapPositionWithOffset(mark.getLat(), mark.getLon());
			if(p!=null){
				mark.paint(g,p);
				// Line creation
				if (previousPoint!=null){
					// Each segment is drawn after the mark at p, so the line lies over that mark's
					// symbol.
					g.setColor(new Color(254, 197, 82));
					g.setStroke(new BasicStroke((float)3.0));
					g.drawLine(previousPoint.x, previousPoint.y, p.x, p.y);
				}
				previousPoint = p;
			} else {
				mark.resetArea();
			}
		}
	}
	

	/*
	 * (non-Javadoc)
	 * @see org.openstreetmap.gui.jmapviewer.interfaces.MapLayer#getList()
	 */
	@Override
	public List<PointForRule> getList() {
		return marcas;
	}

	/**
	 * Function to reset marks list and remove observers.
	 */
	public void clear(){
		marcas.clear();
		removeListeners();
	}
	
	
	/* 
	 * Implements Observers pattern
	 * (non-Javadoc)
	 * @see visor.interfaces.ISujeto#addListeners(visor.interfaces.IObservador)
	 */	
	private FastTable<IObservador> observadores;
	/**
	 * The list is created lazily. An observer already present (by indexOf) is not added twice, so
	 * it gets one update per notification.
	 */
	@Override
	public void addListeners(IObservador observador) {
		if(observadores==null){
			observadores = new FastTable<IObservador>();
		}
		int found = observadores.indexOf(observador);
		if(found==-1){
			observadores.add(observador);
		}
	}

	@Override
	public void removeListeners() {
		if(observadores!=null){
			observadores.clear();
		}
		observadores=null;
	}

	/**
	 * The list is set back to null when its last observer leaves; addListeners creates a new one.
	 */
	@Override
	public void removeListener(IObservador observador) {
		if(observadores!=null && observadores.contains(observador)){
			observadores.remove(observador);
			if(observadores.size()==0){
				observadores = null;	// Free memory
			}
		}
	}
	
	/**
	 * The subject has changed and this notification is sent to the observers.
	 * @param newNotificacion : notification to send
	 */
	@Override
	public void notifyListeners(INotificacion<?,?> newNotificacion) {
		if(observadores!=null){
			for(IObservador observador : observadores){
				observador.update(newNotificacion);
			}
		}
	}
}
