/*
 * Lists companies with a filter field and reports each selection made through setSelectedIndex to
 * its JEmpresasPanel. The list model must be a ListaEmpresas, because every edit of the filter
 * field casts to it. Each such edit first cancels the panel's company selection and then refilters
 * the model.
 */
package visor.gui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import visor.elements.Company;
import visor.gui.panels.JEmpresasPanel;
import visor.model.ListaEmpresas;
import visor.utilities.Utiles;

public class JListCompanies extends JList {

	private static final long serialVersionUID = 1L;	
	private static final int DEFAULT_FIELD_WIDTH = 20;
	private JEmpresasPanel ownerPanel;
	private FilterField filterfield;
	
	public JListCompanies(JEmpresasPanel owner){
		
		super();
		ownerPanel = owner;
		setCellRenderer(new JListRender());
		// Not placed here; the panel takes it through getFilterField.
		filterfield = new FilterField(DEFAULT_FIELD_WIDTH);
	}

	/**
	 * Every call ends in changeCompany on the owner after the list's selection has been updated,
	 * even when the index was already selected.
	 */
	public void setSelectedIndex(int index) {
		
		super.setSelectedIndex(index);		
		ownerPanel.changeCompany();		
	}
	
	public JTextField getFilterField(){		
		return filterfield;
	}	
		
	private final class JListRender extends JLabel implements ListCellRenderer {

		private static final long serialVersionUID = 1L;
		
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
	    
	       // Values must be Company or null; a null value leaves the label as the previous row
	       // drew it.
	       Company p = (Company) value;
	       
	       if(p != null){
	    	   
		       // The SELECTED and NOSELECTED icons mark whether the row is selected, alongside the
		       // selection colours.
		       if(isSelected){
		    	                  
		    	   setIcon(Utiles.SELECTED);
		    	   
		       } else {
		    	                  
		    	   setIcon(Utiles.NOSELECTED);
		       }
		       
		        Font f = new Font("Sans Serif", Font.PLAIN, 12);	
		        
		        setFont(f);
		        setText(p.getName());	       
		        
		        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
	       }
	        return this;
	    }
	}
	
	private final class FilterField extends JTextField implements DocumentListener{

		private static final long serialVersionUID = 1L;
	   
		public FilterField(int width){
	    	super(width);
	        getDocument().addDocumentListener(this);	        		  	        
	    }

	    @Override
	    public void changedUpdate(DocumentEvent event){

	    	// The selection is cancelled before refiltering, so no selected index is carried
	    	// across the change in the list's contents.
	    	ownerPanel.cancelSelectionCompany();
			((ListaEmpresas)getModel()).refilter();		  	        	
	    }

	    @Override
	    public void insertUpdate(DocumentEvent event){

	    	ownerPanel.cancelSelectionCompany();
	    	((ListaEmpresas)getModel()).refilter();	        	
	    }

	    @Override
	    public void removeUpdate(DocumentEvent event){	    	
	    	
	    	ownerPanel.cancelSelectionCompany();
	    	((ListaEmpresas)getModel()).refilter();	        	  	        		  		  	        
	    }	    
	}

}
