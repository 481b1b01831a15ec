/*
 * Builds the collapsible "Fleet" panel: a tabbed pane whose first tab shows the vehicle list held
 * by VisorControl, with a sort toggle, a filter field and a global-view checkbox. Further tabs are
 * added for waypoint layers, each also placed on the preview map, and for an identifiers tab that
 * is reused when a new identifier layer arrives. Vehicle selection goes through VisorControl's
 * selected index, which changeVehicle keeps in step with the list's selection model. findSelectTab
 * traces a map marker back to its tab and row, and unselectElements clears the row in the visible
 * tab.
 */
package visor.gui.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import fenravio.gui.MainGUI;
import fenravio.gui.components.JCollapsiblePanel;
import fenravio.gui.mapview.PreviewMap;
import fenravio.utilities.GBC;

import org.openstreetmap.gui.jmapviewer.interfaces.MapLayer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import visor.VisorControl;
import visor.elements.Ibutton;
import visor.elements.Vehiculo;
import visor.elements.Waypoint;
import visor.gui.IbuttonsLayer;
import visor.gui.JListVehicles;
import visor.gui.WaypointsLayer;
import visor.gui.tabs.JButtonTabComponent;
import visor.gui.tabs.JTabContentsIbuttons;
import visor.gui.tabs.JTabContentsWaypoints;
import visor.model.ListaVehiculos;
import visor.utilities.Utiles;
import visor.workers.LoadImportedFilesFromSettings;

public class JFlotaPanel extends JCollapsiblePanel {

	private static final long serialVersionUID = 1L;	
    /**
     * Map that waypoint layers are added to; exposed through getMap.
     */
    protected final PreviewMap previewMap;
    
    private JListVehicles jlist;
    /**
     * Model taken from VisorControl, so the controller and this list work on one vehicle list.
     */
    private ListaVehiculos listavehiculos;
    private JScrollPane scroll;
    /**
     * Tab 0 is the vehicle list; waypoint and identifier tabs follow in the order they are added.
     */
    private JTabbedPaneFleet tabbedPaneFlota;
    private JToolBar toolbar;
    private JCheckBox chkVistaGlobal;
    
    public JFlotaPanel(final PreviewMap previewMap, final MainGUI.KeyHandler keyHandler)	 {
		super("Fleet", new GridBagLayout());
		this.previewMap = previewMap;
		this.initializeWithHandler(keyHandler);	   
	}
    	    
    /**
     * Builds the vehicle tab, then runs LoadImportedFilesFromSettings, which is given this panel.
     */
    private void initializeWithHandler(final MainGUI.KeyHandler keyHandler) {   
	   tabbedPaneFlota = new  JTabbedPaneFleet();
	   tabbedPaneFlota.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
	   
	   listavehiculos = VisorControl.getInstance().getModelListVehiculos();
	   jlist = new JListVehicles(this);
	   listavehiculos.setJListVehicles(jlist);
	   jlist.setModel(listavehiculos);	
	   jlist.setFocusable(true);
	   jlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	   jlist.addMouseListener(mouseListenerJList); 
	   jlist.addKeyListener(keyHandler);	   
	   
	   scroll = new JScrollPane(jlist,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);	   
	   // Fixed height of 215 pixels, unlike the company list, which sizes to its rows.
	   scroll.setPreferredSize(new Dimension(50, 215));	
	   
	   JPanel panel = new JPanel(new BorderLayout());
	   panel.add(scroll, BorderLayout.CENTER);
	   JLabel lbFilter = new JLabel(Utiles.FILTER);
	   JPanel subPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
	   
	   toolbar = this.getToolBar(keyHandler);
	   subPanel.add(toolbar);
	   subPanel.add(lbFilter);
	   subPanel.add(jlist.getFilterField());
	   chkVistaGlobal = new JCheckBox("Global view");
	   chkVistaGlobal.setFocusable(false);
	   chkVistaGlobal.addKeyListener(keyHandler);	   
	   chkVistaGlobal.setToolTipText("Adjust view to whole vehicles");
	   // Selecting global view sets viewAllFlota and unselects all map elements; clearing it only
	   // resets the flag.
	   chkVistaGlobal.addItemListener(new ItemListener() {
		   @Override
		   public void itemStateChanged(ItemEvent event) {
			   VisorControl vc = VisorControl.getInstance();
			   if (event.getStateChange() == ItemEvent.SELECTED) {
				   vc.viewAllFlota = true;
				   vc.unselectAll(true);
			   }	
			   else
				   vc.viewAllFlota = false;			   
		   }		   
	   });
	   // Turning the box on and then off fires the listener twice, so the checkbox starts cleared
	   // and viewAllFlota false, after unselectAll has run once.
	   chkVistaGlobal.setSelected(true);
	   chkVistaGlobal.setSelected(false);		   
	   subPanel.add(chkVistaGlobal,BorderLayout.WEST);
	   panel.add(subPanel, BorderLayout.NORTH); 
	     	  	   	   
	   tabbedPaneFlota.add("Vehicles", panel);
	   GBC eol = GBC.eol().fill(GBC.HORIZONTAL);
	   GBC.std().fill(GBC.HORIZONTAL);
	   this.addContent(tabbedPaneFlota, eol);
	   
	   LoadImportedFilesFromSettings importWayPoints = new LoadImportedFilesFromSettings(this);
	   importWayPoints.execute();	       
   }
   
   /**
    * Goes through the checkbox, so when the state changes the item listener updates viewAllFlota
    * as well.
    */
   public void setViewAll(boolean value) {
	   chkVistaGlobal.setSelected(value);
   }
       
   public boolean isActivedViewAll() {
	  return chkVistaGlobal.isSelected();
   }
   
   /**
    * Builds a non-floating toolbar whose only item is the sort toggle; desactivarOrder relies on
    * that toggle sitting at index 0.
    */
   private JToolBar getToolBar(final MainGUI.KeyHandler keyHandler) {
	   JToggleButton btnOrdenar = new JToggleButton(Utiles.SORT);
	   btnOrdenar.setFocusable(false);
	   btnOrdenar.setToolTipText("Order alphabetically");
	   btnOrdenar.addKeyListener(keyHandler);	   
	   btnOrdenar.addActionListener(new ActionListener() {
		   @Override
		   public void actionPerformed(ActionEvent event) {
			   JToggleButton btn = (JToggleButton) event.getSource(); 	
			   // The stored selected-vehicle index is cleared before sorting, since reordering
			   // moves vehicles to other rows.
			   VisorControl.getInstance().setIndexVehicleSelected(this, -1);
			   if (btn.isSelected()) {
				   btn.setToolTipText("Deactivate alphabetical order");
				   ((ListaVehiculos) jlist.getModel()).SortVehiclesByEnrollment(); 
			   }
			   else {	    					    
				   btn.setToolTipText("Order alphabetically");
				   ((ListaVehiculos) jlist.getModel()).SortVehiclesByID();
			   }						 	 		 	 		 	 		  	 
		   }
	   });
	   
	   JToolBar barr = new JToolBar();   		   		
	   barr.setOrientation(JToolBar.HORIZONTAL);	 	 	 
	   barr.setFloatable(false);	 	 
	   barr.setFocusable(false);
	   barr.add(btnOrdenar);
	   return barr;  
	}
   
   /**
    * setSelected does not fire the toggle's action listener, so the button is reset while the list
    * keeps its current order.
    */
   public void desactivarOrder() {
	   JToggleButton togglebtn = (JToggleButton) toolbar.getComponentAtIndex(0);
	   togglebtn.setSelected(false);
	   togglebtn.setToolTipText("Order alphabetically");
   }
		
   /**
    * Syncs VisorControl's selected vehicle with the list, reading index before any deselection.
    * With isLeft, the stored row is cleared first, so clicking the row already stored (say row 3
    * with stored 3) leaves nothing selected. A different row is then selected only if its vehicle
    * is visible; otherwise the selection is cleared and a message is shown later on the event
    * thread. Without isLeft, the new row is selected with no visibility check.
    */
   public void changeVehicle(boolean isLeft) {
	   int currentIndexVehicle = VisorControl.getInstance().getIndexVehicleSelected();	    			
	   ListSelectionModel mdl = jlist.getSelectionModel();
	   int index = mdl.getMinSelectionIndex(); // position new selected vehicle in jList  	    	
	   
	   if (currentIndexVehicle > -1 && isLeft) {
		   VisorControl.getInstance().setIndexVehicleSelected(jlist, -1);  
		   mdl.removeSelectionInterval(currentIndexVehicle, currentIndexVehicle);
	   }
	   if (index > -1 && index != currentIndexVehicle) { 
		   if (isLeft) {
				Vehiculo vh = VisorControl.getInstance().getModelListVehiculos().getVehiculos().get(index); 
				if (vh.isVisible()) {
					VisorControl.getInstance().setIndexVehicleSelected(jlist, index);
					mdl.addSelectionInterval(index, index);						
				}		    					
				else {
					jlist.clearSelection();							    				  		    	    		
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {		  						
							JOptionPane.showMessageDialog(null, "Object can not be representated because lack of valid coordinates.", "Location unknown", JOptionPane.INFORMATION_MESSAGE);
						}  		    				   
					}); 	    					  					    				
				} 		    			
			}
			else {
				VisorControl.getInstance().setIndexVehicleSelected(jlist, index);	    			 		    	 
				mdl.addSelectionInterval(index, index);	    			 	
			}		    				
	   }	   
   }
	
   /**
    * Deselects a single row; VisorControl's stored index is left as it is.
    */
   public void removeSelection(int index) {
	   jlist.getSelectionModel().removeSelectionInterval(index, index);	 
   }
   
   public void removeFilter() {
	   jlist.getFilterField().setText("");
   }
	 
   /**
    * Selects the row and scrolls only when the row's top-left corner lies outside the visible
    * area, moving that corner to the viewport's top-left.
    */
   public void executeChange(int index) { 
	   jlist.getSelectionModel().addSelectionInterval(index, index);
	   // ver si está a la vista el vehiculo 
	   Point p = jlist.indexToLocation(index);
	   if (!scroll.getViewport().getViewRect().contains(p)) 
		   scroll.getViewport().setViewPosition(p);
   }
   
   /**
    * Only left clicks act, applying the list's current selected row again through
    * setSelectedIndex.
    */
   private final MouseListener mouseListenerJList = new MouseAdapter() {							
	   @Override
	   public void mouseClicked(MouseEvent e) {
		  if (e.getButton() == MouseEvent.BUTTON1) {
			  JList lst = (JList) e.getSource();	       
			  if (lst != null) {
			     int i = lst.getSelectedIndex();				                
			     // ponemos el nuevo valor
				 jlist.setSelectedIndex(i);
			  }		      
		  }
	   }
	};  
	
	public JTabbedPane getTabbedPaneFlota() {
		return tabbedPaneFlota;
	}
	
	/**
	 * Names longer than 17 characters are cut to 14 plus "...", then the track number counted from
	 * 1 is appended: a 21-character name with track ID 0 shows its first 14 characters followed by
	 * "...(1)". The tab is added untitled and then given a JButtonTabComponent title at the last
	 * index, where addTab put it. Both the pane and the tab carry the full name as tooltip.
	 */
	public void addWaypointLayer(WaypointsLayer waypointsLayer) {
		JTabContentsWaypoints tab = new JTabContentsWaypoints(tabbedPaneFlota, waypointsLayer);
		String shortName = waypointsLayer.getName();
		if (shortName.length() > 17)
		    shortName = shortName.substring(0, 14) + "...";
		
		String name = String.format("%s(%d)", shortName, waypointsLayer.getTrackID() + 1);
		
		tabbedPaneFlota.addTab(null, tab);
		tabbedPaneFlota.setTabComponentAt(tabbedPaneFlota.getTabCount()-1, new JButtonTabComponent(name, tabbedPaneFlota, tab));
		tabbedPaneFlota.setToolTipText(waypointsLayer.getName());
		tabbedPaneFlota.setToolTipTextAt(tabbedPaneFlota.getTabCount()-1, waypointsLayer.getName());
		tabbedPaneFlota.setSelectedComponent(tab);
			
        previewMap.mapLayers.add(waypointsLayer);
	}
	
	/**
	 * Looks for the first tab holding identifiers. If one exists, its model takes the new layer's
	 * list, and the layer must then be an IbuttonsLayer because it is cast to one. Otherwise a new
	 * "Identifiers" tab is built, so calls here add at most one such tab.
	 */
	public void addIbuttonsLayer(final MapLayer ibuttonsLayer) {
		Component cmp = null;
		int n = tabbedPaneFlota.getTabCount();
		int i = 0;
		boolean found = false;
		
		while (!found && i < n) {
			cmp = tabbedPaneFlota.getComponentAt(i);
			if (cmp instanceof JTabContentsIbuttons) 
				found = true;
			else
				i++;
		}
		
		if (found) 
			((JTabContentsIbuttons) cmp).getIbuttonsModel().setListIbuttons(((IbuttonsLayer) ibuttonsLayer).getList());
	    else {
	    	JTabContentsIbuttons tab = new JTabContentsIbuttons(tabbedPaneFlota, ibuttonsLayer);
			tabbedPaneFlota.addTab("Identifiers", tab);
	    }
	}
	
	/**
	 * Searches the waypoint tabs or the identifier tabs, depending on the marker's type; other
	 * marker types are ignored. Each tab holding the marker is selected in turn, so when several
	 * hold it the last one stays selected, with the marker's row selected in its list. The handler
	 * is given to the tabbed pane before each selection change.
	 */
	public void findSelectTab(Object handler, MapMarker marker) {
		if (marker instanceof Waypoint) {
			int n = tabbedPaneFlota.getTabCount();
			for (int i = 0; i < n; i++) {
				Component cmp = tabbedPaneFlota.getComponentAt(i);
				if (cmp instanceof JTabContentsWaypoints) {
					WaypointsLayer layer = ((JTabContentsWaypoints) cmp).getLayer();					
					int indexFound = layer.getList().indexOf(marker);					
					if (indexFound > -1) {
						tabbedPaneFlota.setHandler(handler);
						tabbedPaneFlota.setSelectedIndex(i);
						((JTabContentsWaypoints) cmp).selectElementAtList(indexFound);
					}					    					
				}
			}  			
		}		
		else if (marker instanceof Ibutton) {
			int n = tabbedPaneFlota.getTabCount();
			for (int i = 0; i < n; i++) {
				Component cmp = tabbedPaneFlota.getComponentAt(i);
				if (cmp instanceof JTabContentsIbuttons) {
					IbuttonsLayer layer = (IbuttonsLayer) ((JTabContentsIbuttons) cmp).getLayer();					
					int indexFound = layer.getList().indexOf(marker);					
					if (indexFound > -1) {
						tabbedPaneFlota.setHandler(handler);
						tabbedPaneFlota.setSelectedIndex(i);
						((JTabContentsIbuttons) cmp).selectElementAtList(indexFound);
					}					    					
				}
			}  			
		}		
	}
	
	/**
	 * Clears the row selection only in the tab being shown, and only for waypoint or identifier
	 * tabs; the vehicle tab is left untouched.
	 */
	public void unselectElements() {
		Component cmp = tabbedPaneFlota.getSelectedComponent();
		if (cmp instanceof JTabContentsWaypoints)			
			((JTabContentsWaypoints) cmp).selectElementAtList(-1);		
		else if (cmp instanceof JTabContentsIbuttons)			
			((JTabContentsIbuttons) cmp).selectElementAtList(-1);	
	}
		     	    
    public final PreviewMap getMap() { return previewMap; }	 
}
