/*
 * Accumulates Track markers in insertion order and paints each one at its projected screen
 * position whenever the viewer repaints the layer; the class itself offers no way to remove them.
 */
package visor.gui;

import java.awt.Graphics2D;
import java.awt.Point;

import javolution.util.FastTable;

import org.openstreetmap.gui.jmapviewer.JMapViewer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapLayer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import visor.elements.Track;

public class PointsLayer implements MapLayer {
	// Variables
	private FastTable<Track> lstPoints = new FastTable<Track>();
		
	public int getNumElements(){
		return lstPoints.size();
	}
		
	public void addPoint(Track point){
		if(lstPoints==null){
			lstPoints = new FastTable<Track>();
		}
		lstPoints.add(point);
	}

	/**
	 * Returns the same table the layer paints from, so additions or removals made through it show
	 * on the next paint.
	 */
	@Override
	public FastTable<Track> getList() {
		return lstPoints;
	}

	@Override
	public void paint(JMapViewer map, Graphics2D g, int zoom, int minX, int minY, 
			int maxX,int maxY) {
		int sz = lstPoints.size();
		for (int i=0;i<sz;i++){
			MapMarker track = lstPoints.get(i);
			Point p = map.getMapPosition(track.getLat(), track.getLon());
			track.paint(g, p);
		}
	}
}
