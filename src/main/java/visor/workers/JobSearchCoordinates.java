/*
 * Puts a spot on the preview map at a given latitude and longitude. The background step only packs
 * the two numbers into a point. done() then finds or creates the spots layer on the event thread,
 * adds the spot to it, and recentres the map when the spot is out of view.
 */
package visor.workers;

import java.awt.geom.Point2D;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import fenravio.gui.MainGUI;

import org.openstreetmap.gui.jmapviewer.JMapViewer;

import visor.elements.Spot;
import visor.gui.SpotsFoundLayer;
import visor.utilities.Utiles;

public class JobSearchCoordinates extends SwingWorker<Point2D,Void> {

	private double lat;
	private double lon;
	private JMapViewer map;
	
	public JobSearchCoordinates(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
		this.map = MainGUI.getMainGUI().previewMap;
	}

	@Override
	protected Point2D doInBackground() throws Exception {
		// X holds the latitude and Y the longitude, and done() passes them to Spot in that order.
		Point2D position = new Point2D.Double(this.lat, this.lon);
		return position;
	}

	@Override
	protected void done() {
		try {
			if(!this.isCancelled()){
				Point2D position = this.get();
				if(position != null){

					SpotsFoundLayer layer = (SpotsFoundLayer) Utiles.searchLayer(SpotsFoundLayer.class);
					if(layer == null){
						layer = new SpotsFoundLayer();
						this.map.mapLayers.add(layer);
					}
					Spot spot = new Spot(layer, position.getX(), position.getY());
					layer.addSpot(spot);
					// The current zoom is kept, and the map moves its centre only when the new
					// spot falls outside the visible area.
					if(Utiles.isMarkerOutSide(this.map, spot))
						this.map.setDisplayPositionByLatLon(spot.getLat(), spot.getLon(), this.map.getZoom());
					this.map.repaint();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
}
