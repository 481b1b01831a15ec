package visor.workers;

import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.util.List;

import javax.swing.SwingWorker;

import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import visor.elements.Vehiculo;

/**
 * Compares each marker with the earlier ones: its intersection icon is set at the first overlap and
 * cleared when none overlaps. Every list entry must be a Vehiculo, or the cast throws.
 */
public class JobCheckIntersectionMarks extends SwingWorker<Void, Void> {

	private List<MapMarker> markList;
	private Graphics2D g;
	
	public JobCheckIntersectionMarks (List<MapMarker> lst){
		markList = lst;
	}
	
	@Override
	protected Void doInBackground() throws Exception {
				
		
		// Gets the last marker from the list.
		int max = markList.size() - 1;		
		int max_previous = max - 1;
		
		// Walks from the last marker down to index 1; index 0 is only ever the earlier side. n
		// markers give at most n(n-1)/2 area comparisons.
		while (max >  0) {			
			
			Vehiculo car = (Vehiculo) markList.get(max);
				
			if (car != null) {
					
				while (max_previous > -1){						
					
					Vehiculo coche = (Vehiculo) markList.get(max_previous);
					
					if (coche != null) {
						
						// Copies, so intersect() alters only the copy b and leaves the vehicles'
						// own areas untouched.
						Area a = new Area(car.getArea());
						Area b = new Area(coche.getArea());
						b.intersect(a);
						
						if (!b.isEmpty()) {
							car.showIconIntersection(true);
							car.repaint();											
							// A later comparison without overlap must not clear the icon.
							break;
						}
						else if (car.intersection()){
							car.showIconIntersection(false);
							car.repaint();
						}						
					}					
					max_previous--;
				}				
			}
			max--;
			max_previous = max - 1;
		}		

		return null;
	}
	
	@Override
	protected void done() {
	}

}
