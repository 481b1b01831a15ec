/*
 * Lists vehicles by plate or Nominatim search places by display name, using one reused label
 * renderer. When icons are on, a vehicle's icon shows its connection state and is faded when the
 * vehicle has no coverage. A place's tooltip joins its class and type. Only the model-based
 * constructor adds a mouse listener, and its context menu opens only while the model is a
 * ModelListPlaces; it builds a MapPlace from the clicked place.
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
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

import fenravio.gui.MainGUI;

import visor.data.nominatim.Searchresults;
import visor.elements.MapPlace;
import visor.elements.Vehiculo;
import visor.model.ModelListPlaces;
import visor.utilities.Utiles;

public class JListMapMarkers extends JList{

	private static final long serialVersionUID = 1L;
	private JPanel owner = null;
	/**
	 * Set only by the array constructor.
	 */
	private Object [] elementos;
	/**
	 * Turned on only by the array constructor; setShowIcons changes it afterwards.
	 */
	private boolean showicons;
	
	public JListMapMarkers(JPanel owner){

		this.owner = owner;
		showicons = false;
		setCellRenderer(new JListRender());
	}
	
	/**
	 * Icons are on by default with this constructor, and the array is also kept in elementos.
	 */
	public JListMapMarkers(JPanel owner,Object[] elements){

		super (elements);			
		elementos = elements;		
		this.owner = owner;
		showicons = true;
		setCellRenderer(new JListRender());
	}
	
	/**
	 * Only this constructor adds the popup listener; icons start off.
	 */
	public JListMapMarkers(JPanel owner,ListModel model){

		super (model);	
		this.owner = owner; 
		showicons = false;
		setCellRenderer(new JListRender());
		addMouseListener(new PopupListener());		
	}

	public void setModel(ListModel model) {		
		
		super.setModel(model);
	}
	
	public void setShowIcons(boolean value){
		
		showicons = value;
	}
	
	private class JListRender extends JLabel implements ListCellRenderer {

		private static final long serialVersionUID = 1L;
		
		/**
		 * These are fields, so they carry over from one painted row to the next; each branch below
		 * overwrites name.
		 */
		private String name;
		private ImageIcon icon;
		
		public JListRender(){
			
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
	    	
	    	String tooltipex = null;
	    	
	    	if(value instanceof Vehiculo){
	    		
	    		Vehiculo v = (Vehiculo) value;
	    		
    			name = v.getMatricula();
	    		
				if(showicons){				
					
					// Full opacity with coverage and 0.6 without, so out-of-coverage vehicles look
					// faded.
					float opacidad = 1.0f;
					
					if (!v.tieneCobertura()){
						
						opacidad = 0.6f;
					}
					
					// The connected or disconnected 16-pixel icon is rescaled to 16 by 16 at that
					// opacity each time a row is painted.
					if(v.getConectado()){							
						icon = new ImageIcon(Utiles.getScaledImage(Utiles.CONECTADO16.getImage(),16,16,opacidad));
					}else{						
						icon = new ImageIcon(Utiles.getScaledImage(Utiles.DESCONECTADO16.getImage(),16,16,opacidad));					
					}														
					
					setIcon(icon);
				}
	    		
	        } else if(value instanceof Searchresults.Place){
	        		       		        	
	        	Searchresults.Place place = (Searchresults.Place) value;
	        	
	        	name = place.getDisplayName();
	        	
	        	// The tooltip joins class and type: class "highway" and type "residential" give
	        	// "highway, residential", and with only a type it is just the type.
	        	if(place.getClase() != null){
	        		
	        		tooltipex = place.getClase();
	        	}
	        	
	        	if(place.getType() != null){
	        		
	        		if(tooltipex != null) {
	        			tooltipex += ", ";
	        		} else {
	        			tooltipex = "";
	        		}
	        		
	        		tooltipex += place.getType(); 
	        	}	 	        	
	        }
	    			    	       
	        Font f = new Font("Sans Serif", Font.PLAIN, 12);	
	        
	        setFont(f);
	        setText(name);	        
	        
	        // A blank or missing text sets no tooltip.
	        if(tooltipex != null && !tooltipex.trim().isEmpty()){
	        	
	        	setToolTipText(tooltipex);
	        }
	        
	        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
	        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
	        
	        return this;
	    }
	}	
		
	/**
	 * Only delegates; the popup listener calls it to select a right-clicked row.
	 */
	@SuppressWarnings("unchecked")
	public void setSelectedIndex(int index) {	
		
		super.setSelectedIndex(index);		
	}
	
	private class PopupListener implements MouseListener{
	    
		@SuppressWarnings("unchecked")		
		private void maybeShowPopup(MouseEvent e) {		       
	        
			// Other models get no menu, because the element must be a Searchresults.Place to build
			// a MapPlace.
			if (e.isPopupTrigger() && getModel() instanceof ModelListPlaces) {
	        	           	            
				ModelListPlaces model = (ModelListPlaces) getModel();
				
	            int index = locationToIndex(e.getPoint());
	            
	            if (index > -1) {	            		            	
	            						
					if(index != getSelectedIndex()){						
		        
						// Selecting the clicked row first makes the menu refer to the highlighted
						// place.
						setSelectedIndex(index);
					}
					
	                Searchresults.Place place = (Searchresults.Place) model.getElementAt(index);	
	                	                
	                // The marker takes the place's coordinates as doubles, plus its road, suburb,
	                // city, county, state, postcode and country.
	                MapPlace mark = new MapPlace(place.getLat().doubleValue(), place.getLon().doubleValue(), place.getRoad() , place.getSuburb() , place.getCity() , place.getCounty() , place.getState() , place.getPostcode() , place.getCountry());
	             	                	                                    	               	                           	
	                // The menu gets this list, the main window's previewMap and the new marker,
	                // and opens at the click position.
	                MenuPopPup popupMenu = new MenuPopPup(JListMapMarkers.this,MainGUI.getMainGUI().previewMap,mark); 
	    	            
					popupMenu.show(JListMapMarkers.this, e.getX(), e.getY(),true); 				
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
