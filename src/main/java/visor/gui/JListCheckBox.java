/*
 * Lists Waypoint entries with an icon chosen through setIconSelected and a text field whose every
 * edit refilters the list model, and opens a context menu for the row under the mouse. The model
 * must be a JTabContentsWaypoints.WaypointsListModel and the owner a JTabContentsWaypoints,
 * because the filter and the popup cast to them. Until setIconSelected is called, every row is
 * drawn without an icon.
 */
package visor.gui;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import fenravio.gui.MainGUI;

import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import visor.elements.Waypoint;
import visor.gui.tabs.JTabContentsWaypoints;
import visor.utilities.Utiles;

public class JListCheckBox extends JList{

	
	private static final long serialVersionUID = 1L;
	private static final int DEFAULT_FIELD_WIDTH = 20;	
	/**
	 * Not added to any container here; callers take it through getFilterField and place it
	 * themselves.
	 */
	private FilterField filterfield;	
	/**
	 * Same icon for every row; null until setIconSelected is called.
	 */
	private ImageIcon iconSelected; 
	private JPanel owner;

	
	
	public JListCheckBox(JPanel owner){				
		super();		
		setCellRenderer(new JListCheckBoxRender());	
		filterfield = new FilterField(DEFAULT_FIELD_WIDTH);
		this.owner = owner;			
		addMouseListener(new PopupListener());					
	}
	
	public JTextField getFilterField(){
		return filterfield;
	}

	public void setIconSelected(ImageIcon icon){
		
		// Full opacity; the image is scaled to 16 by 16 pixels whatever its original size.
		float opacidad = 1.0f;
		iconSelected = new ImageIcon(Utiles.getScaledImage(icon.getImage(),16,16,opacidad));
	}
	
	private class JListCheckBoxRender extends JLabel implements ListCellRenderer {

		private static final long serialVersionUID = 1L;
			
		public JListCheckBoxRender(){
			setOpaque(true);
			setHorizontalAlignment(SwingConstants.LEFT);
			setVerticalAlignment(SwingConstants.CENTER);		    
		}	

	    @Override	    
	    public Component getListCellRendererComponent(JList list,
                   Object value,
                   int index,
                   boolean isSelected,
                   boolean cellHasFocus) {	    	
	    	
	    	   // One label paints every row, so the icon, font and colours are reset on each call;
	    	   // text is set from getName only for Waypoint values.
	    	   setIcon(iconSelected);
        
	        Font f = new Font("Sans Serif", Font.PLAIN, 12);	
	        setFont(f);
	        
	       if (value instanceof Waypoint){
	    	   
		       Waypoint p = (Waypoint) value;
		       setText(p.getName());
	       } 
		       
	        // Selected rows take the list's selection colours, and other rows take its normal
	        // colours.
	        if (isSelected) {		        			        	
	        	
	            setBackground(list.getSelectionBackground());
	            setForeground(list.getSelectionForeground());		            
	        } 
	        else {
		        setBackground(list.getBackground());
		        setForeground(list.getForeground());		     
	        }		        
	       
	        return this;	        	 	       
	    }
	}

	private final class FilterField extends JTextField implements DocumentListener{

		private static final long serialVersionUID = 1L;
	   
		public FilterField(int width){
	    	super(width);
	        // Because it listens to its own document, typing, deleting and attribute changes all
	        // call refilter on the model.
	        getDocument().addDocumentListener(this);
	    }

	    @Override
	    public void changedUpdate(DocumentEvent event){	       
	    	
			((JTabContentsWaypoints.WaypointsListModel)getModel()).refilter();	        
	    }

	    @Override
	    public void insertUpdate(DocumentEvent event){
	       
	    	((JTabContentsWaypoints.WaypointsListModel)getModel()).refilter();
	    }

	    @Override
	    public void removeUpdate(DocumentEvent event){	    	
	        
	    	((JTabContentsWaypoints.WaypointsListModel)getModel()).refilter();
	    }	    
	}	
		
	private class PopupListener implements MouseListener{
	    
		@SuppressWarnings("unchecked")		
		private void maybeShowPopup(MouseEvent e) {
	       
	        // Tested on both press and release, because the popup trigger arrives on different
	        // events on different platforms.
	        if (e.isPopupTrigger()) {
	        	
	            // A point below the last row maps to the last row; -1 comes only from an empty
	            // list, and then no menu opens.
	            int index = locationToIndex(e.getPoint());
	           
	            if (index > -1) {
	            	
	            	// The clicked row is selected through the owner before the menu opens, so the
	            	// menu belongs to the highlighted row.
	            	if(index != getSelectedIndex()){
	            		
	        			((JTabContentsWaypoints)owner).selectElementAtList(index);
	            	}
	            	
	                // The marker is taken from the model's getFilteredList() at the clicked row's index.
	                MapMarker mark =
	                		(((JTabContentsWaypoints.WaypointsListModel) getModel()).getFilteredList()).get(index);
	               	                           	
	                // The menu gets this list, the main window's previewMap and the marker, and
	                // opens where the mouse was clicked.
	                MenuPopPup popupMenu = new MenuPopPup(JListCheckBox.this,MainGUI.getMainGUI().previewMap,mark); 
	    	            
					popupMenu.show(JListCheckBox.this, e.getX(), e.getY(),true); 				
	            }
	        }
	    }

		@Override
		public void mouseClicked(MouseEvent e) {
		}

		@Override
		public void mousePressed(MouseEvent e) {
       
            maybeShowPopup(e);            
		}

		@Override
		public void mouseReleased(MouseEvent e) {

            maybeShowPopup(e);            
			
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			
		}

		@Override
		public void mouseExited(MouseEvent e) {

			
		}
	}
}
