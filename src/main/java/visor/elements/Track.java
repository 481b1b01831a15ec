/*
 * Draws a map pin for one point of an itinerary, identified by its latitude and longitude. paint
 * renders the icon into a 16x25 bitmap, adds a white 1-based sequence number when the owning layer
 * is an ItineraryLayer, and places the bitmap so its bottom-centre sits on the given screen point.
 * paint also stores the clickable ellipse that contains and getArea read; a null position clears
 * it. The info balloon is created on first use and reused afterwards.
 */
package visor.elements;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import org.openstreetmap.gui.jmapviewer.interfaces.MapLayer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import visor.gui.ItineraryLayer;
import visor.utilities.Utiles;

public class Track extends JComponent implements MapMarker{
	private static final long serialVersionUID = 1L;
	
	private static final int 	WIDTH       = 16;
	private static final int 	HEIGHT      = 25;
	/**
	 * Anchor inside the bitmap: x = 16/2 = 8 and y = 25, so the bottom-centre of the pin lands on
	 * the map position.
	 */
	private static final int 	CENTER_X    = Math.round(WIDTH/2);
	private static final int 	CENTER_Y    = HEIGHT;
		
	/**
	 * Hit ellipse of 14x18, inset one pixel from each side and leaving the lower 7 pixels (the pin
	 * tip) unclickable.
	 */
	private static final int 	AREA_WIDTH  = WIDTH - 2;
	private static final int 	AREA_HEIGHT = HEIGHT - 7;
	private static final int 	AREA_LEFT   = 1;
	private static final int 	AREA_TOP    = 0;
	
	private MapLayer  		layer;
	
	private double            lat;
	private double            lon;
	private String            description;

	private boolean isSelected;
	/**
	 * Null until paint runs with a position, so contains reports false for a marker that has not
	 * been drawn.
	 */
	private Shape area = null;
	private JGloboInfo globo;

	private ImageIcon         icon                = Utiles.ICON_ITINERARIO;
	
	public Track(MapLayer layer, double lat, double lon) {
		this.layer=layer;
		this.lat = lat;
		this.lon = lon;
	}

	public ImageIcon getIcon() {
		return icon;
	}

	public void setIcon(ImageIcon icon) {
		// A null argument is ignored, so the current icon stays.
		if (icon != null)
			this.icon = icon;
	}

	public void setDescription(String value) {
		this.description = value;
	}
	
	public String getDescription() {
		// A single space instead of null or empty.
		if (description == null || description.length() == 0)
			return " ";

		return description;
	}
		
	@Override
	public boolean contains(int x, int y) {
		if (area == null)
			return false;		// area has not been set (not visible)

		return area.contains(x, y);
	}
	
	@Override
	public Shape getArea() {
		return area;
	}
	
	@Override
	public double getLat() {
		return lat;
	}
	
	@Override
	public double getLon() {
		return lon;
	}
	@Override
	public int hashCodeMark() {
		// Hashes the same two fields that isEqualTo compares, so equal tracks get equal hash
		// codes.
		final int prime = 17;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(lat);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(lon);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
	
	@Override
	public boolean isEqualTo(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Track))
			return false;
		Track other = (Track) obj;
		// Comparing bit patterns makes 0.0 and -0.0 unequal, while two NaN values count as equal.
		if (Double.doubleToLongBits(lat) != Double.doubleToLongBits(other.lat))
			return false;
		if (Double.doubleToLongBits(lon) != Double.doubleToLongBits(other.lon))
			return false;
		return true;
	}
	
	public void resetArea(){
		area = null;
	}
	
	private void pintarNumero(Graphics2D g2d, String valor){
		g2d.setFont(new Font("Free Sans Bold", Font.BOLD, 11));
        int leng = g2d.getFontMetrics().stringWidth(valor);
        int hig  = g2d.getFontMetrics().getHeight();
        // Centres the text on CENTER_X: a label 6 pixels wide starts at x = 8 - 3 = 5.
        int left = CENTER_X - leng/2;
        int top  = CENTER_Y + hig/8;
        
        g2d.setColor(Color.white);
        // The baseline is fixed at y = 13, in the upper part of the icon.
        g2d.drawString(valor, left, 13);
	}
	
	@Override
	public void paint(Graphics2D g, Point position) {
		super.paint(g);

        if (position ==null) {
        	resetArea();
        	return;	
        }
               
		// For position (100,200) the ellipse starts at (93,175) and is 14 wide and 18 high.
		area = new Ellipse2D.Float(position.x - CENTER_X + AREA_LEFT, position.y - CENTER_Y + AREA_TOP, AREA_WIDTH, AREA_HEIGHT);
		
	    //Anti-aliased
        AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f);
        BufferedImage buff = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
	    Graphics2D gbi = buff.createGraphics();	      
	    gbi.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	    gbi.setComposite(ac);
	    

        gbi.drawImage(icon.getImage(), 0, 0, null);
    	    
	    if (getLayer() instanceof ItineraryLayer) {
	    	// Uses the marker's 0-based position in the layer list plus one, so the first point is
	    	// labelled 1.
	    	int index = ((ItineraryLayer)getLayer()).getList().indexOf(this)+1;
	    	pintarNumero(gbi, Integer.toString(index));
	    }
	    
	    // The top-left corner is offset by the anchor, e.g. (92,175) for position (100,200).
	    g.drawImage(buff, null, position.x - CENTER_X, position.y - CENTER_Y);	        
	    gbi.dispose();
	}
	
	@Override
	public void setSelected(boolean selected){
		this.isSelected = selected;
	}
	
	public boolean isSelected(){                  
        return this.isSelected;
    } 
	
	  public void setLayer(MapLayer layer){
	  	this.layer = layer;
	  }
	  
	  public MapLayer getLayer(){
	  	return layer;
	  }
	  
	  public void showBallon(Graphics2D g, Point position) {
				// The balloon is created only once and then reused for every later call.
				if(globo == null){
					globo = new JGloboInfo(this);
				}
				
				globo.paint(g, position);
		}
	
	@Override
	public String getCoords() {

		return CoordFormat.getCoords(getLat(), getLon());
	}
}
