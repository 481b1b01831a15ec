/*
 * Map layer that collects Tracks in insertion order and paints each one, as a MapMarker, at the
 * screen point the map computes from its latitude and longitude.
 */
package visor.gui;

import java.awt.Graphics2D;
import java.awt.Point;

import javolution.util.FastTable;

import org.openstreetmap.gui.jmapviewer.JMapViewer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapLayer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import visor.elements.Track;

public class ItineraryLayer 
implements MapLayer{

	private FastTable<Track> lstTracks = new FastTable<Track>();
	
	public int getNumElements() {
		return lstTracks.size();
	}
	public void addTrack(Track track) {
		// Recreates the list if it is null, so the add always has a list to go into.
		if(lstTracks==null) lstTracks=new FastTable<Track>();
		lstTracks.add(track);
	}
	@Override
	public FastTable<Track> getList() 
	{
		return lstTracks;
	}
	@Override
	public void paint(JMapViewer map, Graphics2D g, int zoom, int minX, int minY, int maxX, int maxY) 
	{
		for (int i=0,sz=lstTracks.size();i<sz;i++)
		{
			MapMarker track = lstTracks.get(i);
			Point p = map.getMapPosition(track.getLat(), track.getLon());
			track.paint(g, p);
		}
	}
}
