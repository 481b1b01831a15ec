package visor.gui.tabs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import fenravio.gui.MainGUI;

import org.openstreetmap.gui.jmapviewer.interfaces.MapLayer;

import visor.VisorControl;
import visor.elements.Ibutton;
import visor.elements.JGloboInfo;
import visor.gui.IbuttonsLayer;
import visor.gui.JListBox;
import visor.utilities.Utiles;

/**
 * JPanel deportable a pestaña como listado de ibuttons
 * 
 */
public class JTabContentsIbuttons extends JPanel { 
	private static final long serialVersionUID = 1L;
	private final JTabbedPane pane; // pane al cual se añade
    private IbuttonsListModel listModel; // modelo de lista de ibuttons
    private JListBox jlist; // lista gráfica
    private JScrollPane scroll; // scroll que contiene la lista
    private JToolBar toolbar; // barra con botones: orden alfabetico
    /**
     * Must be an IbuttonsLayer: the casts in initTabComponents and refilter throw
     * ClassCastException otherwise.
     */
    private MapLayer layer; // capa que contiene los ibuttons para agregar a lista cuando se lee from file
    /**
     * When true, refilter re-sorts by name before rebuilding the filtered list.
     */
    private boolean estaOrdenada;

    /**
     * init base properties
     * @param pane referencia al tabbedpane al cual debe agregarse
     * @param layer capa que contiene los ibuttons para agregar a lista cuando se lee from file
     */
	public JTabContentsIbuttons(JTabbedPane pane, MapLayer layer) {
        super();
        // Only pane is checked; a null layer fails later in initTabComponents.
        if (pane == null)
            throw new NullPointerException("TabbedPane is null");
        this.pane = pane;
        this.layer = layer;
        initTabComponents();
    }

    /**
     * <br/> Inicializar contenidos del panel: 
	 *  - Layout
	 *  - Modelo de la lista
	 * 	- lista seleccionable
	 * 	- establece sus datos
	 * 	- scroll que contiene a la lista
	 * 	- caja de textos para filtro
	 * 	- barra de herramientas (ordenar)
     */
    private void initTabComponents() {
        this.setLayout(new BorderLayout());
        setOpaque(false);
        listModel = new IbuttonsListModel(); // modelo de lista
        // The list must exist before setListIbuttons, since refilter reads its filter field.
        // mouseListenerJList is a field initializer, so it is already set when this runs from the
        // constructor.
        jlist = new JListBox(this); // crea lista
        jlist.setModel(listModel); // establece el modelo
        listModel.setListIbuttons(((IbuttonsLayer) layer).getList()); // establece la lista de ibuttons
        jlist.setFocusable(false); // sin foco
        jlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // selección simple
        jlist.addMouseListener(mouseListenerJList); // oyente de mouse
        scroll = new JScrollPane(jlist, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED); // scroll para la lista
        scroll.setPreferredSize(new Dimension(50,215));       
        // componentes del filtro
        final JLabel lbFilter = new JLabel(Utiles.FILTER);
        JPanel subPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        toolbar = getToolBar(); // obtiene la barra con el botón ordenar
        subPanel.add(toolbar);
        subPanel.add(lbFilter);
        subPanel.add(jlist.getFilterField());
        JPanel panel = new JPanel(new BorderLayout()); // panel a añadir
        panel.add(scroll,BorderLayout.CENTER); // añade controles gráficos al panel
        panel.add(subPanel, BorderLayout.NORTH);
        this.add(panel); // añade el panel
    }

    /**
     * MouseListener para seleccionar elementos de la lista
     */
    private final MouseListener mouseListenerJList = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent event) {
            if (event.getButton() == MouseEvent.BUTTON1) // si es el botón izquierdo
            	JTabContentsIbuttons.this.seleccionar();
        }
    };
    
    public final class IbuttonsListModel extends AbstractListModel {
		private static final long serialVersionUID = 1L;
		private List<Ibutton> list; // lista de objetos
        private List<Ibutton> listFiltered = new LinkedList<Ibutton>(); // lista filtrada para selecciones
        
		/**
         * <br/> setListIbuttons(List<Ibutton> list)
         * <br/> Establece la lista de objetos, a la vez refiltra
         */
        public synchronized void setListIbuttons(List<Ibutton> list) {
            // The argument must be a LinkedList. The shallow copy keeps sorting and the clear in
            // refilter's deferred task from emptying this list when the layer's own list is
            // cleared.
            this.list = (List<Ibutton>) ((LinkedList<Ibutton>)list).clone();
            // Read before refilter, which resets the selected index to -1.
            int indice = VisorControl.getInstance().getIndexIbutton();
            refilter();
            if (indice > -1)
                JTabContentsIbuttons.this.selectElementAtList(indice); // seleccionar ibutton en la lista en caso de que proceda
        }

        public synchronized List<Ibutton> getList() {
            return list;
        }

        public synchronized List<Ibutton> getFilteredList() {
            return listFiltered;
        }

        /**
         * <br/> Devuelve elemento en una posición específica de la lista (que ha sido previamente filtrada)
         */
        @Override
        public synchronized Object getElementAt(int index) {
            // An index at or beyond the filtered size yields null instead of throwing.
            if (index < listFiltered.size()  )
                return listFiltered.get(index);
            else return null;
        }

        /**
         * <br/> Devuelve el tamaño de la lista
         */
        @Override
        public synchronized int getSize() {
            return listFiltered.size();
        }
        
        /**
         * <br/> Vacía la lista de ibuttons y refiltra
         */
        public synchronized void removeList() {
        	list.clear();
        	refilter();
        }
        
        /**
         * Ordenar ibuttons alfabéticamente
         */
        private void sortIbuttonsByName() {
			// Case-insensitive name order; Collections.sort is stable, so equal names keep their
			// current relative order.
			Collections.sort(list, new Comparator<Ibutton>() {
				@Override
				public int compare(Ibutton ibutton1, Ibutton ibutton2) {
					return ibutton1.getName().compareToIgnoreCase(ibutton2.getName());
				}
			});
			estaOrdenada = true;
        }
        
        /**
         * <br/> Ordenar ibuttons según id (orden de lectura de archivo):<br/>  
         */
        private void sortIbuttonsByID() {
			Collections.sort(list, new Comparator<Ibutton>() {
				@Override
				public int compare(Ibutton ibutton1, Ibutton ibutton2) {									
					// Restores ascending ID order, which is file reading order.
					return (int) (ibutton1.getID() - ibutton2.getID());
				}
			});
        }
        
        public void sorList() {
        	// refilter sorts by name again because the flag is now set.
        	sortIbuttonsByName();
        	refilter(); // refiltra
        	estaOrdenada = true;
        }

        public void unsorList() { 
        	// The flag is cleared first so that refilter does not reapply the name order.
        	estaOrdenada = false;
        	sortIbuttonsByID(); 
        	refilter(); // refiltra        	
        }
        
        /**
         * Refiltrar la lista completa según el nombre del ibutton
         * formato generico para la capa, lo que cambia es el objeto a eliminar
         */
        public synchronized void refilter() {    	
        	// Filtering is a case-insensitive substring match on the name.
        	String term = jlist.getFilterField().getText().toLowerCase();
        	// Filtered positions change, so every selection, balloon and overlap list tied to the
        	// old indices is reset before rebuilding.
        	VisorControl.getInstance().clearPanelInfo(); // asegura limpiar campos de edición!!
        	((IbuttonsLayer) layer).restoreIbuttonsList(); // recupera los eliminados de la capa de ibuttons
        	VisorControl.getInstance().selectIndexIbutton(-1); // setear el indice del ibutton seleccionado a -1
        	((IbuttonsLayer) layer).refreshIntersections(); // refresca las intersecciones de la capa
        	if (MainGUI.getMainGUI().previewMap.chinchetasSolapadas != null) {
    			MainGUI.getMainGUI().previewMap.chinchetasSolapadas.clear();
    		}
    		if (MainGUI.getMainGUI().previewMap.globoVisible != null &&
    				MainGUI.getMainGUI().previewMap.globoVisible.getOwner() instanceof Ibutton) {
    			MainGUI.getMainGUI().previewMap.globoVisible = null;		    			
    		}
        	JTabContentsIbuttons.this.notifyTabChanged(); // limpia la selección de la lista
        	// Rebuilt from list in its current order, so the sort order carries into the filtered
        	// view.
        	listFiltered.clear(); 
        	if (estaOrdenada) {
        		sortIbuttonsByName(); // restaura el ordenamiento solo si estaba ordenado
        	}
            for (int i=0; i<list.size(); i++) { // recorre lista de objetos (todos los ibuttons pasados)
                if (list.get(i).getName().toLowerCase().indexOf(term, 0) !=-1){ // si el nombre del ibutton i posee el texto que se pretende buscar		                	
                    listFiltered.add(list.get(i)); // lo agrega a la lista filtrada			
                }
            }
            
            // actualiza la lista y el mapa en el hilo de eventos
            SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					fireContentsChanged(this, 0, getSize()); // notifica que ha sido cambiada la lista
					
					((IbuttonsLayer) getLayer()).getList().clear(); 
		            ((IbuttonsLayer) layer).getList().addAll(listFiltered); // fuerza cambiar los elementos que se pintan en el mapa con los filtrados
		            
		            MainGUI.getMainGUI().previewMap.repaint();					
				}
			});
        }
    } // fin de clase IbuttonsListModel

    public MapLayer getLayer() {
		return layer;
	}
    
    public IbuttonsListModel getIbuttonsModel(){
    	return this.listModel;
    }

	/**
     * <br/> notifyTabChanged
     * <br/> limpia la selección de la lista
     */
    public void notifyTabChanged() {
        jlist.clearSelection();
    }
    
    /**
     * Obtener barra de herramientas del panel lista
     * @return JToolBar con el botón ordenar
     */
    private JToolBar getToolBar() {
    	// The toggle state selects the order: pressed sorts by name, released sorts by ID.
    	final JToggleButton btnOrdenar = new JToggleButton(Utiles.SORT);
    	btnOrdenar.setFocusable(false);
    	btnOrdenar.setToolTipText("Ordenar alfabéticamente");
    	btnOrdenar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
            	JToggleButton btn = (JToggleButton) event.getSource();
            	if (btn.isSelected()) { // ordena por nombre
            		btn.setToolTipText("Desactivar orden alfabético");
            		listModel.sorList();
            	} else { // ordena por id
            		btn.setToolTipText("Ordenar alfabéticamente");
            		listModel.unsorList();
            	}    
            }
    	});
        JToolBar barr = new JToolBar(); // barra de herramientas
    	barr.setFloatable(false);
        barr.setFocusable(false);
        barr.add(btnOrdenar); // añade los botones
        return barr;
    }
    
    /**
     * selecciona el elemento indicado de la lista y lo muestra en el mapa
     */    
    public synchronized void selectElementAtList(int index) {
    	// seleccionar reads the selection set here.
    	jlist.setSelectedIndex(index);
    	seleccionar();
    }
    
    /**
     * seleccionar elemento de la lista cuando se da clic sobre un ítem.
     * Avisa si el ibutton no tiene posición para representarlo en el mapa
     */
    public void seleccionar() {
    	if (MainGUI.getMainGUI().previewMap.chinchetasSolapadas != null) {
			MainGUI.getMainGUI().previewMap.chinchetasSolapadas.clear();
		}
    	ListSelectionModel mdl = jlist.getSelectionModel();
    	// -1 when the list has no selection.
    	int index = mdl.getMinSelectionIndex(); // indice de la fila seleccionada
    	int indexIbutton = ((IbuttonsLayer) layer).getCurrentIbutton();
    	VisorControl.getInstance().clearPanelInfo(); // asegura limpiar campos de edición!!
    	if (indexIbutton > -1) { // si hay un ibutton seleccionado diferente a -1
    		// Drops the previous selection that may remain after a tab change.
    		mdl.removeSelectionInterval(0, indexIbutton); // deselecciona lo anterior por si es cambio de pestaña			                	
    		listModel.getFilteredList().get(indexIbutton).setSelected(false); // seleccionado=falso
			((IbuttonsLayer) layer).setCurrentIbutton(-1); // quita la de currentIbutton
			VisorControl.getInstance().selectIndexIbutton(-1); // en el historial
			MainGUI.getMainGUI().previewMap.globoVisible = null; // por si acaso
    	}
    	// Clicking the already selected row only deselects it, because the previous selection was
    	// cleared above and this branch is skipped.
    	if (index >-1 && indexIbutton != index) { // distinto al anterior
    		// The row's ibutton comes from the filtered list, which refilter fills at once; the
    		// layer only gets the same entries in the same order later, on the event thread.
    		Ibutton ibttn = listModel.getFilteredList().get(index); // obtiene el ibutton
		    	if (ibttn.isVisible()) { // si posee latitud y longitud válidas
		    		VisorControl.getInstance().selectIndexIbutton(index); // en el historial
		    		((IbuttonsLayer) layer).setCurrentIbutton(index);
		    		// mostrar globoInfo
		    		listModel.getFilteredList().get(index).setSelected(true); // marca la chinchet actual para pintarla de otro color e identificarla over the mapa
		    		Ibutton ib = listModel.getFilteredList().get(index);
		    		JGloboInfo globo = new JGloboInfo(ib);
		    		MainGUI.getMainGUI().previewMap.globoVisible = globo; // marca el globo como visible
		    		jlist.setSelectedIndex(index); // otorga seleccion a la lista
		    		Point p = jlist.indexToLocation(index);
	    			// Scrolls only when the row's top-left corner is outside the visible area.
	    			if (!scroll.getViewport().getViewRect().contains(p)) { // muestra el marcador de la lista en la ventana de visualización
		    			scroll.getViewport().setViewPosition(jlist.indexToLocation(index)); 
		    		}
		    		// Recentres the map at the current zoom only when the marker lies outside the
		    		// view.
		    		if (Utiles.isMarkerOutSide(MainGUI.getMainGUI().previewMap, ib)) { // muestra el marcador en el mapa
		    			MainGUI.getMainGUI().previewMap.setDisplayPositionByLatLon(ib.getLat(), ib.getLon(), MainGUI.getMainGUI().previewMap.getZoom());
		    		}
		    		VisorControl.getInstance().showInformationIbutton(ib); // muestra sus características en el panel derecho
		    	} else { // si no posee latitud ni longitud válidas (informar)
		    		index = -1;
		    		jlist.clearSelection(); // no selecciona nah!
		    	    // The dialog is deferred so the list selection clears before the modal dialog
		    	    // blocks.
		    	    SwingUtilities.invokeLater(new Runnable() {
		    	        public void run() {
		    	            JOptionPane.showMessageDialog(null, "El objeto no puede ser representado en el mapa por falta de coordenadas válidas.", "Ubicación desconocida", JOptionPane.INFORMATION_MESSAGE);
		    	        }
		    	    });
		    	}
    	}
		// Repaints on every path so deselections also show on the map.
		MainGUI.getMainGUI().previewMap.repaint();
    }   
}
