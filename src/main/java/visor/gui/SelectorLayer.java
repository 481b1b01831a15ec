/*
 * Collects marks in a table shared by every instance and draws the rectangle they span, either as
 * a dashed preview from the first mark to the mouse or as solid boxes between consecutive marks.
 * calculatePoints turns the last two marks into north-west and south-east corners that callers
 * read statically. The class also acts as an observer subject whose listeners are dropped by
 * clear.
 */
package visor.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.util.List;

import javolution.util.FastTable;

import org.openstreetmap.gui.jmapviewer.DefaultMapController;
import org.openstreetmap.gui.jmapviewer.JMapViewer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapLayer;

import visor.elements.PointForRule;
import visor.interfaces.INotificacion;
import visor.interfaces.IObservador;
import visor.interfaces.ISujeto;

/**
 * Creates vector layer with 2 marks  to obtain the area coordinates.
 */
public class SelectorLayer implements MapLayer, ISujeto {
	// Variables Declaration
	private static FastTable<PointForRule> marcas;
	public static boolean isMarcasCreated = false;
	
	// Constructor
	public SelectorLayer(){
		// Because the table is static, each new instance replaces it, and earlier instances then
		// read and add to the new table too.
		marcas = new FastTable<PointForRule>();
	}
	
	/**
	 * @param mark
	 */
	public void addPoint(PointForRule mark){
		marcas.add(mark);
	}
	
	/**
	 * Point to trace a selection areaMarco.
	 * @return areaMarco points or null
	 */
	public static double[][] calculatePoints(){
		double areaMarco[][] = null;
		if (marcas!=null){
			areaMarco = new double[2][2];
			// Each pass overwrites both rows, so after the loop they hold only the last two marks;
			// with fewer than two marks the loop is skipped and the rows keep their default zeros.
			for (int i=1;i<marcas.size();i++){
				areaMarco[0][0] = marcas.get(i-1).getLat();
				areaMarco[0][1] = marcas.get(i-1).getLon();
				areaMarco[1][0] = marcas.get(i).getLat();
				areaMarco[1][1] = marcas.get(i).getLon();
			}
			// The branches order the corners so row 0 has the larger latitude and smaller
			// longitude, row 1 the opposite; e.g. marks (40,-4) then (41,-5) hit this branch and
			// become [[41,-5],[40,-4]]. The fourth arrangement is already ordered, and equal
			// coordinates keep the click order.
			if ((areaMarco[1][0]>areaMarco[0][0]) && (areaMarco[1][1]<areaMarco[0][1])){
				// Ejemplo Teruel
				double move = areaMarco[0][0];
				areaMarco[0][0] = areaMarco[1][0];
				areaMarco[1][0] = move;
				move = areaMarco[1][1];
				areaMarco[1][1] = areaMarco[0][1];
				areaMarco[0][1] = move;
			} else if ((areaMarco[1][0]<areaMarco[0][0]) && (areaMarco[1][1]<areaMarco[0][1])){
				// Ejemplo Cordoba
				double move = areaMarco[0][1];
				areaMarco[0][1] = areaMarco[1][1];
				areaMarco[1][1] = move;
			} else if ((areaMarco[1][0]>areaMarco[0][0]) && (areaMarco[1][1]>areaMarco[0][1])){
				// Ejemplo Madrid
				double move = areaMarco[0][0];
				areaMarco[0][0] = areaMarco[1][0];
				areaMarco[1][0] = move;
			}
		}
		return areaMarco;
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
		Point p;
		
		// During the preview, a dashed rectangle joins the first mark's screen position to the
		// mouse point; marcas.get(0) is read without a size check, so at least one mark must exist
		// while the flag is set.
		if(DefaultMapController.paintPreview){
			Point mousePoint = DefaultMapController.mousePoint;
			Point firstPoint = map.getMapPositionWithOffset
					(marcas.get(0).getLat(), marcas.get(0).getLon());
			if(firstPoint!=null){
				float[] dashingPattern = {10f,4f};
				Stroke stroke = new BasicStroke(3f,BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_MITER, 1.0f,dashingPattern,0f);
				g.setColor(new Color(254, 197, 82));
				g.setStroke(stroke);
				g.drawLine(firstPoint.x, firstPoint.y, firstPoint.x, mousePoint.y);		// Vertical Line
				g.drawLine(firstPoint.x, firstPoint.y, mousePoint.x, firstPoint.y);		// Horizontal Line
				g.drawLine(firstPoint.x, mousePoint.y, mousePoint.x, mousePoint.y);		// Horizontal Line
				g.drawLine(mousePoint.x, firstPoint.y, mousePoint.x, mousePoint.y);		// Vertical Line
				// Restores the default stroke so later drawing on this Graphics2D is not dashed.
				g.setStroke(new BasicStroke());
			}
		} else {
			if(marcas==null) return;
			
			// Consecutive visible marks become opposite corners of a solid box and are not painted
			// themselves; a mark with no screen position has its area reset and is skipped.
			for (PointForRule mark : marcas){
				p = map.getMapPositionWithOffset(mark.getLat(), mark.getLon());
				if(p!=null){
					// Line creation
					if (previousPoint!=null){
						g.setColor(new Color(254, 197, 82));
						g.setStroke(new BasicStroke((float)3.0));
						g.drawLine(previousPoint.x, previousPoint.y, previousPoint.x, p.y);		// Vertical Line
						g.drawLine(previousPoint.x, previousPoint.y, p.x, previousPoint.y);		// Horizontal Line
						g.drawLine(previousPoint.x, p.y, p.x, p.y);		// Horizontal Line
						g.drawLine(p.x, previousPoint.y, p.x, p.y);		// Vertical Line
						g.setStroke(new BasicStroke());
					}
					previousPoint = p;
				} else {
					mark.resetArea();
				}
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
		// The table is static, so this empties the marks of every instance.
		marcas.clear();
		removeListeners();
	}
	
	
	/* 
	 * Implements Subject on pattern list of observers
	 * (non-Javadoc)
	 * @see visor.interfaces.ISujeto#addListeners(visor.interfaces.IObservador)
	 */	
	private FastTable<IObservador> observadores;
	@Override
	public void addListeners(IObservador observador) {
		// The table is created on first registration and discarded when emptied, so null means no
		// listeners; indexOf keeps each observer registered once.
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
