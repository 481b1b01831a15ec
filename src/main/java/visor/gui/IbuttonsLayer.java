/*
 * Map layer that holds a list of Ibuttons, draws the visible ones and tracks the selected one by
 * index. paint skips any Ibutton listed in the map's chinchetasSolapadas and resets the area of
 * any Ibutton the map gives no screen point.
 */
package visor.gui;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.openstreetmap.gui.jmapviewer.JMapViewer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapLayer;

import visor.elements.Ibutton;

public class IbuttonsLayer 
implements MapLayer{

	private List<Ibutton> Ibuttons = new ArrayList<Ibutton>();
	/**
	 * -1 means none is selected; restoreIbuttonsList deselects the stored entry and returns the
	 * index to -1.
	 */
	private int indexCurrentIbutton=-1;
	
	/**
	 * Points every Ibutton at the given layer, then keeps the passed list itself rather than a
	 * copy.
	 */
	public void setListIbuttons(List<Ibutton> Ibuttons,MapLayer layer){
		for (int i=0;i<Ibuttons.size();i++)
		{
			Ibuttons.get(i).setLayer(layer);
		}
		this.Ibuttons=Ibuttons;
	}
	public void setCurrentIbutton(int index) {
		this.indexCurrentIbutton=index;
	}
	public int getCurrentIbutton() {
		return indexCurrentIbutton;
	}
	@Override
	public List<Ibutton> getList() 
	{
		return Ibuttons;
	}
	public void restoreIbuttonsList()
	{
		if(indexCurrentIbutton>-1)
		{
			getList().get(indexCurrentIbutton).setSelected(false);
			indexCurrentIbutton=-1;
		}
	}
	public void refreshIntersections()
	{
		ListIterator<Ibutton> it = Ibuttons.listIterator();
        while(it.hasNext())
        {
        	Ibutton i = it.next();
        	i.showIconIntersection(false);
        }
	}
	@Override
	public void paint(JMapViewer map, Graphics2D g, int zoom, int minX, int minY, int maxX, int maxY) 
	{
		Iterator<Ibutton> itIbuttons = Ibuttons.iterator();
    	while (itIbuttons.hasNext()) 
    	{
    		Ibutton ibutton = itIbuttons.next();
    		
    		if(ibutton instanceof Ibutton)
    		{
    				if(ibutton.isVisible() == true)
	    			{
	    				Point p = map.getMapPosition(ibutton.getLat(), ibutton.getLon());
	    				// With no screen point the Ibutton is not painted and its area is reset
	    				// instead.
	    				if (p != null)
	    				{
	    					//Solo se pinta si no está entre las chinchetas solapadas
	    		    		if(map.chinchetasSolapadas==null || (map.chinchetasSolapadas!=null && map.chinchetasSolapadas.size()==0) || map.chinchetasSolapadas.indexOf(ibutton)==-1)
	    		    			ibutton.paint(g, p);
	    				}
	    				else ibutton.resetArea();
	    			}
    		}
    	}
	}
}
