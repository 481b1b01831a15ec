/*
 * Lists Ibutton entries, with a text field whose every edit refilters the list model, and opens a
 * context menu for the row under the mouse. The model must be a
 * JTabContentsIbuttons.IbuttonsListModel and the owner a JTabContentsIbuttons, because the filter
 * and the popup cast to them. The popup takes its marker from the model's filtered list at the
 * clicked row's index.
 */
package visor.gui;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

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

import visor.elements.Ibutton;
import visor.gui.tabs.JTabContentsIbuttons;
import visor.utilities.Utiles;

public class JListBox extends JList {
	
	private static final long serialVersionUID = 1L;
	private static final int DEFAULT_FIELD_WIDTH = 20;	
	/**
	 * Not added to any container here; callers take it through getFilterField and place it
	 * themselves.
	 */
	private FilterField filterfield;	
	private JPanel owner;

	public JListBox(JPanel owner){				
		super();		
		// One label instance paints every row, so each call sets the icon, font and colours again.
		setCellRenderer(new JListBoxRender());	
		filterfield = new FilterField(DEFAULT_FIELD_WIDTH);
		this.owner = owner;
		addMouseListener(new PopupListener());			
	}
	
	public JTextField getFilterField(){
		return filterfield;
	}

	public JPanel getOwner(){
		return owner;
	}
	
	private class JListBoxRender extends JLabel implements ListCellRenderer {

		private static final long serialVersionUID = 1L;
				
		public JListBoxRender(){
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
	    	
	       // Every row gets the same Ibutton icon; text comes from getName only for Ibutton
	       // values.
	       setIcon(Utiles.IBUTTON);
	       
		    Font f = new Font("Sans Serif", Font.PLAIN, 12);	
	        setFont(f);
	       	       
	       if (value instanceof Ibutton){
	       
	    	   Ibutton p = (Ibutton) value;
	    	   setText(p.getName());
	       } 
	    	   
	        // Selected rows use the list's selection colours, and other rows use its normal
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
	        // Because it listens to its own document, insertions, removals and attribute changes
	        // all lead to refilter on the list model.
	        getDocument().addDocumentListener(this);
	    }

	    @Override
	    public void changedUpdate(DocumentEvent event){	       
			((JTabContentsIbuttons.IbuttonsListModel)getModel()).refilter();	        
	    }

	    @Override
	    public void insertUpdate(DocumentEvent event){
	        
	    	((JTabContentsIbuttons.IbuttonsListModel)getModel()).refilter();
	    }

	    @Override
	    public void removeUpdate(DocumentEvent event){	    	
	        
	    	((JTabContentsIbuttons.IbuttonsListModel)getModel()).refilter();
	    }	 	    
	}
	
	private class PopupListener implements MouseListener{
	    
		@SuppressWarnings("unchecked")		
		private void maybeShowPopup(MouseEvent e) {
	        // Checked on both press and release, because platforms differ in which of the two
	        // events is the popup trigger.
	        if (e.isPopupTrigger()) {
	        	
	            // locationToIndex returns the closest row, so a click below the last row picks the
	            // last one; it returns -1 only for an empty list, and then no menu opens.
	            int index = locationToIndex(e.getPoint());
	           
	            if (index > -1) {
	            	
	            	// The owner selects the clicked row first, so the menu acts on the row that is
	            	// shown selected.
	            	if(index != getSelectedIndex()){
	            		
	        			((JTabContentsIbuttons)owner).selectElementAtList(index);
	            	}
	            	
	                MapMarker mark =
	                		(((JTabContentsIbuttons.IbuttonsListModel) getModel()).getFilteredList()).get(index);
	               	                           	
	                // The menu gets this list, the main window's previewMap and the marker, and
	                // opens at the click position.
	                MenuPopPup popupMenu = new MenuPopPup(JListBox.this,MainGUI.getMainGUI().previewMap,mark); 
	    	            
					popupMenu.show(JListBox.this, e.getX(), e.getY(),true); 				
	            }
	        }
	    }

		@Override
		public void mouseClicked(MouseEvent e) {}

		@Override
		public void mousePressed(MouseEvent e) {
       
            maybeShowPopup(e);            
		}

		@Override
		public void mouseReleased(MouseEvent e) {

            maybeShowPopup(e);            
			
		}

		@Override
		public void mouseEntered(MouseEvent e) {}

		@Override
		public void mouseExited(MouseEvent e) {}
	}
}
