/*
 * Builds the collapsible "Groups" panel, which lists the user's companies and turns a list
 * selection into a vehicle download for that company. Both initializers fill a ListaEmpresas model
 * from the User singleton and wrap the JListCompanies view in a scroll pane sized to the row
 * count. They then queue an initial selection on the event thread. changeCompany tears down
 * VisorControl state for the company held in indexCurrentCompany, records the newly selected row
 * and queues a DownloaderVehicles job for it; cancelSelectionCompany does the teardown alone.
 * Command-line parameters, when given, pick the first company and vehicle, and are dropped once a
 * change has used them.
 */
package visor.gui.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import fenravio.gui.MainGUI;
import fenravio.gui.components.JCollapsiblePanel;
import fenravio.utilities.GBC;

import visor.DownloaderVehicles;
import visor.User;
import visor.VisorControl;
import visor.elements.Company;
import visor.enumeration.TypeUser;
import visor.gui.JListCompanies;
import visor.model.ListaEmpresas;
import visor.utilities.Utiles;

public class JEmpresasPanel extends JCollapsiblePanel {
	
	private static final long serialVersionUID = 1L;	
	/**
	 * List model holding the user's companies; the same object is jlist's model and is given jlist
	 * in return, so the two stay linked.
	 */
	private ListaEmpresas lstEmpresas;
    /**
     * Row of the company whose vehicles are loaded, or -1 when none; changeCompany and
     * cancelSelectionCompany use it to find which company's job and vehicles to remove.
     */
    private int indexCurrentCompany = -1;
    public JListCompanies jlist;
    private JToggleButton btnVistaGlobal;
    /**
     * Command-line options keyed by flag, read for "-empresa" and "-vh"; null when the panel was
     * built without them, and set to null once changeCompany has used them.
     */
    private Map<String, String> paramsCommandLine;
    
    /**
     * Shared controller that owns the jobs, vehicle lists and map state this panel resets.
     */
    private VisorControl vc = VisorControl.getInstance();
	
    /**
     * Builds the panel with mouse selection only, without command-line parameters or key handling.
     */
    public JEmpresasPanel() {
   	    super("Groups",new GridBagLayout());   		  	    
	   this.initialize();
    }
    
    /**
     * Uses initializeWithHandler, so the list also answers the up and down keys and passes key
     * events to the main window handler.
     */
    public JEmpresasPanel(final MainGUI.KeyHandler keyHandler) {
    	 super("Groups",new GridBagLayout());
    	 this.initializeWithHandler(keyHandler);
    }
    
    public JEmpresasPanel(Map<String, String> parameters) {
   	   super("Groups",new GridBagLayout());
   	   this.paramsCommandLine = parameters;
	   this.initialize();
    }
    
    public JEmpresasPanel(Map<String, String> parameters, final MainGUI.KeyHandler keyHandler) {
   	   super("Groups",new GridBagLayout());
   	   this.paramsCommandLine = parameters;
	   this.initializeWithHandler(keyHandler);
    }
	 
	 /**
	  * Wires the list to its model, adds the mouse listener and lays out the scroll pane, plus a
	  * filter row when there is more than one company.
	  */
	 private void initialize() {
		  lstEmpresas = new ListaEmpresas();
		  jlist = new JListCompanies(this);
		  jlist.setModel(lstEmpresas);
		  lstEmpresas.setJListCompanies(jlist);
		  lstEmpresas.setListEmpresas(User.getInstance().getListCompanies());
		  jlist.setFocusable(true);
		  jlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);		  
		  jlist.addMouseListener(mouseListenerJList);
		  JScrollPane scroll = new JScrollPane(jlist,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		  // Height is 17 pixels per company, clamped to 22..114: 3 companies give 51, 10 give 170
		  // and are cut to 114, and 0 or 1 give 17 or less and are raised to 22.
		  int height = lstEmpresas.getSize() * 17;
		  if (height > 114)
			  height = 114;
		  else if (height < 22)
			  height = 22;
		  Dimension d = new Dimension(50,height);
		  scroll.setPreferredSize(d);	  
		  JPanel panel = new JPanel(new BorderLayout());
		  panel.add(scroll, BorderLayout.CENTER);
		  // With one company or none there is nothing to filter, so the filter row is left out.
		  if (lstEmpresas.getSize() > 1) {
			  JLabel lbFilter = new JLabel(Utiles.FILTER);		  
			  JPanel subPanel = new JPanel(new FlowLayout(FlowLayout.LEADING)); 
			  subPanel.add(lbFilter);
			  subPanel.add(jlist.getFilterField());
	      	  panel.add(subPanel, BorderLayout.NORTH); 	
		  }	   	   
		  GBC eol = GBC.eol().fill(GBC.HORIZONTAL);
		  GBC.std().fill(GBC.HORIZONTAL);
		  this.addContent(panel, eol);	 
					 
		  // Deferred to the event thread so the selection happens after the panel is built. A
		  // single company is selected at once; otherwise only ROOT and BUSSINES users started
		  // with command-line parameters get an automatic choice.
		  SwingUtilities.invokeLater(new Runnable() {
				public void run() {			
					if (lstEmpresas.getSize() == 1)
						jlist.setSelectedIndex(0);		    						
					else {
						TypeUser tpUsuario = User.getInstance().getType();
						if (tpUsuario == TypeUser.ROOT || tpUsuario == TypeUser.BUSSINES) {
							if (paramsCommandLine != null) { 
								int index = -1;
								// obtener el ID de la empresa
								try {
									long IDEmpresa = Long.parseLong(paramsCommandLine.get("-empresa"));		
									// searchCompany gives the row of the requested ID, or -1 when
									// the list lacks it.
									index = ((ListaEmpresas) jlist.getModel()).searchCompany(IDEmpresa);
					    		    if (index > -1) 
					    		    	jlist.setSelectedIndex(index);				    		     
					    		} catch(Exception e) {}			    					    	 
						    	// index stays -1 when "-empresa" is missing, unparseable or not in
						    	// the list; lanzarHilo then starts a download for the requested ID
						    	// anyway.
						    	if (index == -1) 
						    		lanzarHilo();
							}
						}			    				   
				    }						    				  			    
				 }
		  });	  
	 }
	 
	 /**
	  * Handles a key event (mEvent null) or a mouse event. Keys: only up and down act, moving the
	  * selection one row. Mouse: a double click is consumed and ignored; while a download runs,
	  * the selection snaps back to indexCurrentCompany, so the company cannot change mid-download.
	  * Each path that acts then sets resetPosition and unselects all map elements.
	  */
	 private void selectEmpresa(MouseEvent mEvent, KeyEvent kEvent) {
		if (mEvent == null && kEvent != null) {
			if (kEvent.getKeyCode() == KeyEvent.VK_UP || kEvent.getKeyCode() == KeyEvent.VK_DOWN) {
				if (kEvent.getKeyCode() == KeyEvent.VK_UP) 
				  jlist.setSelectedIndex(jlist.getSelectedIndex()-1);
				if (kEvent.getKeyCode() == KeyEvent.VK_DOWN) 
			  	 jlist.setSelectedIndex(jlist.getSelectedIndex()+1);		   
				 vc.resetPosition = true;
		         vc.unselectAll(true);
			}	  				
		} else {
			if (mEvent.getClickCount() > 1) {
				mEvent.consume();
				return;
			}
			if (vc.estaDescargando()) 
				jlist.setSelectedIndex(indexCurrentCompany);	      		     
		    else {
		      if (mEvent.getButton() == MouseEvent.BUTTON1) {
			      JList lst = (JList) mEvent.getSource();	       
			      if (lst != null) {
			         int i = lst.getSelectedIndex();				                
					 jlist.setSelectedIndex(i);				   
			      }		      
			   }	    
		    }  	   		
			vc.resetPosition = true;
			vc.unselectAll(true);		       
		}
	 }
	 
	 /**
	  * Same as initialize, but the list's own up and down bindings are mapped to "none", so each
	  * press moves the selection one row through selectEmpresa and not also through the default
	  * list actions.
	  */
	 private void initializeWithHandler(final MainGUI.KeyHandler keyHandler) {
		  lstEmpresas = new ListaEmpresas();
		  jlist = new JListCompanies(this);
		  jlist.setModel(lstEmpresas);
		  lstEmpresas.setJListCompanies(jlist);
		  lstEmpresas.setListEmpresas(User.getInstance().getListCompanies());
		  jlist.setFocusable(true);
		  jlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);			
		  jlist.getInputMap().put(KeyStroke.getKeyStroke("UP"), "none");
		  jlist.getInputMap().put(KeyStroke.getKeyStroke("DOWN"), "none");
		  // The main-window handler is added before the panel's own listener, so it receives each
		  // key event first.
		  jlist.addKeyListener(keyHandler);
		  jlist.addKeyListener(new KeyAdapter() {
			 @Override
			 public void keyPressed(KeyEvent event) {
			   super.keyPressed(event);			
			   selectEmpresa(null,event);		  
			  }
		  });	  		  
		  jlist.addMouseListener(mouseListenerJList);
		  JScrollPane scroll = new JScrollPane(jlist,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		  int height = lstEmpresas.getSize() * 17;
		  if (height > 114)
			  height = 114;
		  else if (height < 22)
			  height = 22;
		  Dimension d = new Dimension(50,height);
		  scroll.setPreferredSize(d);	  
		  JPanel panel = new JPanel(new BorderLayout());
		  panel.add(scroll, BorderLayout.CENTER);
		  
		  if (lstEmpresas.getSize() > 1) {
	    	  JLabel lbFilter = new JLabel(Utiles.FILTER);
	    	  JPanel subPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));  	    	  
	    	  subPanel.add(lbFilter);
	    	  subPanel.add(jlist.getFilterField());
	    	  panel.add(subPanel, BorderLayout.NORTH);   	    	
	      }  
	   	   
		  GBC eol = GBC.eol().fill(GBC.HORIZONTAL);
		  GBC.std().fill(GBC.HORIZONTAL);
		  this.addContent(panel, eol);
		   		  
		  SwingUtilities.invokeLater(new Runnable() {
				public void run() {			
					if (lstEmpresas.getSize() == 1)
						jlist.setSelectedIndex(0);		    						
					else {
						TypeUser tpUsuario = User.getInstance().getType();
						if (tpUsuario == TypeUser.ROOT || tpUsuario == TypeUser.BUSSINES) {
							if (paramsCommandLine != null) { 
								int index = -1;
								// obtener el ID de la empresa
								try {
									long IDEmpresa = Long.parseLong(paramsCommandLine.get("-empresa"));		
									index = ((ListaEmpresas) jlist.getModel()).searchCompany(IDEmpresa);
					    		    if (index > -1) 
					    		    	jlist.setSelectedIndex(index);				    		     
					    		} catch(Exception e) {}			    					    	 
						    	if (index == -1) 
						    		lanzarHilo();
							}
						}			    				   
				    }						    				  			    
				 }
		  });
	 } 

	/**
	 * Left and right clicks alike go to selectEmpresa, which checks the button itself.
	 */
	private final MouseListener mouseListenerJList = new MouseAdapter() {							
		 @Override
		 public void mouseClicked(MouseEvent e) {
		    selectEmpresa(e, null);
		 }
	};    
		   
	/**
	 * The full teardown runs only when a company is loaded. It clears filters, ordering,
	 * identifier tabs, travels and global values, stops the company's job and drops its vehicles.
	 * It also clears rows 0 through indexCurrentCompany from the selection and removes map layers
	 * other than waypoints. indexCurrentCompany ends at -1 either way.
	 */
	public void cancelSelectionCompany() {
		if (indexCurrentCompany > -1) {
    	    vc.clearFilterVehicles();
    	    vc.orderOff();
    	    vc.removeTabIbuttons();
	        vc.removeAllTravels();
		    vc.resetIndexColorTravel();
		    vc.resetGlobalValues();
		    
		    Company empresa = (Company) lstEmpresas.getElementAt(indexCurrentCompany);		    
	        vc.removeJob(empresa.getId());
	        vc.clearVehiclesByCompany(empresa.getId());	         
	        jlist.getSelectionModel().removeSelectionInterval(0, indexCurrentCompany);
	        // no remove waypoints layer	              
	         
	        Utiles.removeLayersExceptWaypoints();
		}
		indexCurrentCompany = -1;
		System.gc();
	}
	
	/**
	 * Change company if there is any other selected
	 */
	public void changeCompany() {
		 
		// Shared state is reset before the selection is read, whether or not a new row is
		// selected.
		vc.resetPosition = true;
		vc.unselectAll(true);		    					    					    					    
		vc.clearFilterVehicles();
		vc.removeTabIbuttons();
		vc.orderOff();
		vc.removeAllTravels();
		vc.resetIndexColorTravel();
		vc.resetGlobalValues();
		
		ListSelectionModel mdl = jlist.getSelectionModel();
		// The new row is captured before the old one is deselected, because clearing rows
		// 0..indexCurrentCompany also clears a new row with a smaller index, e.g. moving from row
		// 4 to row 2; the row is added back at the end.
		int index = mdl.getMinSelectionIndex();
			    
		if (indexCurrentCompany > -1) {
			Company empresa = (Company) lstEmpresas.getElementAt(indexCurrentCompany);		    
	        vc.removeJob(empresa.getId());
	        vc.clearVehiclesByCompany(empresa.getId());
			
	        mdl.removeSelectionInterval(0, indexCurrentCompany);
			indexCurrentCompany = -1;
			
			Utiles.removeLayersExceptWaypoints();			
		}	
		
		System.gc();
		
		// With no row selected the method only tears down, leaving indexCurrentCompany at -1.
		if (index > -1) {
			indexCurrentCompany = index;
			Company empresa = (Company) lstEmpresas.getElementAt(index);	
						
			DownloaderVehicles jobVehicles = null;  
			// The first change after a start with command-line parameters also passes the "-vh" ID;
			// every change loads the selected company. An unparseable value becomes -1.
			if (paramsCommandLine != null) {
				long IDEmpresa = -1;
				long IDVehiculo = -1;
				// obtener el ID de la empresa
				try { IDEmpresa = Long.parseLong(paramsCommandLine.get("-empresa")); }				
				catch(Exception e) {}
				// obtener el ID del vehiculo
				try { IDVehiculo = Long.parseLong(paramsCommandLine.get("-vh")); }				
				catch(Exception e) {}
				
				// The job lanzarHilo started for a company not in the list gives way to this one.
				if (vc.getIDCompany() == IDEmpresa) {
					vc.removeJob(IDEmpresa);
					vc.clearVehiclesByCompany(IDEmpresa);
				}
				// Loads the selected company, not the "-empresa" one, together with the vehicle ID
				// from "-vh".
				jobVehicles = new DownloaderVehicles(empresa.getId(),IDVehiculo);								
				// With the parameters cleared, later changes take the plain branch and pass
				// vehicle ID -1.
				paramsCommandLine = null;
			}
			else
				jobVehicles = new DownloaderVehicles(empresa.getId(),-1);
						
			vc.addJob(jobVehicles);
			// Selects the row again, since the teardown above may have cleared it.
			mdl.addSelectionInterval(index, index);		}
	}
	
	/**
	 * Queues a download for the company named by "-empresa", even though that company is not in
	 * the list, with the "-vh" vehicle; either ID that fails to parse is passed as -1. Does
	 * nothing without parameters.
	 */
	private void lanzarHilo() {
		DownloaderVehicles jobVehicles = null;  
		if (paramsCommandLine != null) {
			long IDEmpresa = -1;
			long IDVehiculo = -1;
			// obtener el ID de la empresa
			try { IDEmpresa = Long.parseLong(paramsCommandLine.get("-empresa")); }				
			catch(Exception e) {}
			// obtener el ID del vehiculo
			try { IDVehiculo = Long.parseLong(paramsCommandLine.get("-vh")); }				
			catch(Exception e) {}
			
			jobVehicles = new DownloaderVehicles(IDEmpresa,IDVehiculo);		 
			vc.addJob(jobVehicles);
		}		
	}
}
