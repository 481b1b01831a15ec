package visor.gui;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openstreetmap.gui.jmapviewer.JMapViewer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapLayer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

/**
 * Class to retrive all Spots searched and near the point selected
 */
public class SpotsFoundLayer implements MapLayer {	
	// Variable Declaration
	private List<MapMarker> listSpots = new ArrayList<MapMarker>();

	/**
	 * The list exists from the start, so getList never returns null and a layer painted before
	 * its first addSpot draws nothing.
	 */
	public void addSpot(MapMarker spot){
		if (listSpots==null)
			listSpots = new ArrayList<MapMarker>();
		listSpots.add(spot);
	}
	
	@Override
	public List<MapMarker> getList() {
		return listSpots;
	}

	@Override
	public void paint(JMapViewer map, Graphics2D g, int zoom, int minX,
			int minY, int maxX, int maxY) {
		Iterator<MapMarker> it = listSpots.iterator();
		while (it.hasNext()){
			MapMarker spot = it.next();
			Point p = map.getMapPosition(spot.getLat(), spot.getLon());
			spot.paint(g, p);
		}
	}
}
