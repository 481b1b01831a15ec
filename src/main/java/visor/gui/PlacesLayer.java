/*
 * Keeps the current search result as a single map marker and paints it. addPlace replaces whatever
 * was held with a MapPlace built from the result's coordinates and address fields, getMarker hands
 * that marker out, and paint projects it to screen coordinates through the viewer on each repaint.
 */
package visor.gui;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Iterator;
import java.util.List;

import javolution.util.FastTable;

import org.openstreetmap.gui.jmapviewer.JMapViewer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapLayer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import visor.data.nominatim.Searchresults;
import visor.elements.MapPlace;

/**
 * Creates layer to show searches components
 */
public class PlacesLayer implements MapLayer{
	
	private FastTable<MapPlace> lugares;
	
	public PlacesLayer() {
		lugares = new FastTable<MapPlace>();
	}

	/**
	 * A null result is ignored and the previous marker stays; otherwise the table is emptied
	 * first, so it never holds more than one place and getMarker returns null only before the
	 * first place is added.
	 */
	public void addPlace(Searchresults.Place place){
		if (place != null){
			// Only one marker on the map
			lugares.clear();
			MapPlace markerPlace = new MapPlace(this,place.getLat().doubleValue(),place.getLon().doubleValue(),place.getRoad(),
					place.getSuburb(),place.getCity(),place.getCounty(),place.getState(),
					place.getPostcode(),place.getCountry());
			lugares.add(markerPlace);
		}
	}
	
	public MapMarker getMarker(){
		if (lugares.size()>0){
			return lugares.get(0);
		} else {
			return null;
		}
	}
	
	@Override
	public void paint(JMapViewer map, Graphics2D g, int zoom, int minX, int minY, 
			int maxX, int maxY) {
		Iterator<MapPlace> it = lugares.iterator();
		while (it.hasNext()){
			MapMarker mark = it.next();
			Point p = map.getMapPosition(mark.getLat(), mark.getLon());
			mark.paint(g, p);
		}
	}

	@Override
	public List<MapPlace> getList() {
		return lugares;
	} 
}
