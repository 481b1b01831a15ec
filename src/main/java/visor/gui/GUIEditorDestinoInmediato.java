/*
 * Runs a modal dialog for sending an immediate destination to vehicles. Only vehicles with a
 * TABLET or TOMTOM terminal are listed, and only connected ones can be added as recipients. The
 * constructor fills the vehicle list first, then builds the controls, then preloads the vehicle
 * selected elsewhere in the application. Recipients live in mdlVehiculosTo as MessageWrapper rows
 * with a status, and destination points arrive from outside through addPosition into
 * mdlPuntoDestino. Send turns the first destination point into an "NT:" text and hands it, with
 * the recipients model, to JobDispatchMessages; the status column then animates while any row is
 * SENDING.
 */
package visor.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import visor.VisorControl;
import visor.elements.MessageWrapper;
import visor.elements.Track;
import visor.elements.Vehiculo;
import visor.enumeration.TypeDataTerminal;
import visor.enumeration.TypeStatusMessage;
import visor.model.TableModelItineraty;
import visor.model.TableModelMessagesTo;
import visor.utilities.Utiles;
import visor.workers.JobAnimationIcon;
import visor.workers.JobDispatchMessages;

public class GUIEditorDestinoInmediato extends JDialog {

	private static final long serialVersionUID = 1L;
		
	/**
	 * Vehicles with a TABLET or TOMTOM terminal, built once in loadVehicles; it must exist before
	 * getJListVehicles runs.
	 */
	private List<Vehiculo> listavehiculos;
	/**
	 * One MessageWrapper per recipient; the status column reads its state and JobDispatchMessages
	 * receives the whole model.
	 */
	private TableModelMessagesTo mdlVehiculosTo;
	/**
	 * Destination points added through addPosition; Send only reads the element at index 0.
	 */
	private TableModelItineraty mdlPuntoDestino;
	private JTable tableItinerariosTo;
	private JTable tablePosiciones;
	private JPanel backGround;
	/**
	 * Non-null only while a SENDING row keeps the animation running; the status renderer creates
	 * and cancels it.
	 */
	private JobAnimationIcon workAnimation;
	/**
	 * Single label shared by every SENDING cell, so all of them show the same animation frame.
	 */
	private JLabel marcoAnimado = new JLabel();
	private JListMapMarkers jlistvh;
	
	
	/**
	 * Because the dialog is modal, setVisible does not return until it closes; queuing it with
	 * invokeLater lets showMe return at once, after the map selection and fleet view have been
	 * cleared.
	 */
	public void showMe() {
		// Lanza el dialogo
		SwingUtilities.invokeLater(new Runnable() {		
			@Override
			public void run() {		
				VisorControl vc = VisorControl.getInstance();
				vc.viewAllFleet(false);				
				vc.UnselectMapVehicle();
				vc.unselectAllMarkersFromMap();
				setVisible(true);
			}
		});		
	}
		
	
	public GUIEditorDestinoInmediato() {		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setAlwaysOnTop(true);		
		setModal(true);		
		setMinimumSize(new Dimension(500,300));
		setPreferredSize(new Dimension(500,300));
		setLayout(new GridBagLayout());
		setIconImage(Utiles.LOGO_APP16.getImage());
		setTitle("Inmediate destination");
				
		// Order matters: the vehicle list feeds the JList built in createControls, and
		// loadVehicleSelected needs mdlVehiculosTo, which createControls creates.
		loadVehicles();
		createControls();
 
		pack();
		setLocationRelativeTo(null);
		loadVehicleSelected();
	}
	
	/**
	 * Top panel sits in grid row 0; the background panel, holding the split pane, sits in row 1
	 * and takes all extra space.
	 */
	private void createControls() {
		// Creo el panel superior
		createTopPanel();	
			
		// Creo el SplitPane principal
		JSplitPane splitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,getJListVehicles(), getRightPanel());		
		splitpane.setOneTouchExpandable(true);
		// Gives the vehicle list about 190 pixels on the left; the right side holds recipients
		// above destination points.
		splitpane.setDividerLocation(190);

		GridBagConstraints restricciones = new GridBagConstraints();
		restricciones.gridx = 0;
		restricciones.gridy = 1;
		restricciones.gridheight = 2;
		restricciones.gridwidth = 1;
		
		restricciones.weightx = 1.0;
		restricciones.weighty = 1.0;
		restricciones.anchor = GridBagConstraints.LINE_START;
		restricciones.fill = GridBagConstraints.BOTH;
		createBackground();
		backGround.add(splitpane,restricciones);	
	}
	
	private void createBackground() {
		GridBagConstraints restricciones = new GridBagConstraints();
	    backGround = new JPanel(new GridBagLayout());
	    Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border margin = new EmptyBorder(3,3,3,3);
	    backGround.setBorder(new CompoundBorder(border, margin));
	    
	    restricciones.gridx = 0;
	    restricciones.gridy = 1;
	    restricciones.gridheight = 2;
	    restricciones.gridwidth = 1;	   
	    restricciones.weightx = 1.0;
	    restricciones.weighty = 1.0;
	    restricciones.anchor = GridBagConstraints.LINE_START;
	    restricciones.fill = GridBagConstraints.BOTH;
	    // Uses weightx and weighty 1.0 so this panel grows with the dialog, while the top panel
	    // (weighty 0) keeps its height.
	    add(backGround, restricciones);
	}
	
	/*
	 * Devuelve el destino en el formato:
	 * NT:longitud latitud radio identificador del punto a visitar
	 */
	private String parserDestino(){
		// Example: a point at lon -3.7, lat 40.4 with description Depot gives "NT:-3.7 40.4 30
		// Depot"; the value 30 is fixed in the radius position.
		String result = null;
        
		Track position = mdlPuntoDestino.getElements().get(0);
		if (position != null) {			
			result = "NT:" + position.getLon() + " " + position.getLat() + " 30 " + position.getDescription();
		}
		
		return result;
	}

	private void createTopPanel() {
		// Buttons are right-aligned with 4 px horizontal and 1 px vertical gaps.
		JPanel panelTop = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 1));
		Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border margin = new EmptyBorder(3,3,3,3);
		panelTop.setBorder(new CompoundBorder(border, margin));
		
		JButton btnSend = new JButton("Send");
		btnSend.setFocusable(false);
		btnSend.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {				
				// Sends only with at least one recipient and one destination point; this check
				// also keeps parserDestino from reading index 0 of an empty list.
				if (tableItinerariosTo.getRowCount() > 0 && tablePosiciones.getRowCount() > 0) {
					// Obtengo el mensaje a enviar
					String msgToSend = parserDestino();
					if (msgToSend != null) {
						@SuppressWarnings({"unused"})
						JobDispatchMessages jobdispatch = new JobDispatchMessages(mdlVehiculosTo,msgToSend);						
					}
				}				
			}
		});
		
		JButton btnCancel = new JButton("Cancel");
		btnCancel.setFocusable(false);
		btnCancel.addActionListener(new ActionListener() {		
			@Override
			public void actionPerformed(ActionEvent e) {
				// DISPOSE_ON_CLOSE is set as well, so Cancel and closing the window both release
				// the dialog.
				dispose();				
			}
		});
		panelTop.add(btnSend);
		panelTop.add(btnCancel);
		
		GridBagConstraints restricciones = new GridBagConstraints();
		restricciones.weightx = 1.0;
		restricciones.weighty = 0.0;
		restricciones.gridx = 0;
		restricciones.gridy = 0;
		restricciones.gridwidth = 1;
		restricciones.gridheight = 1;
		restricciones.anchor = GridBagConstraints.FIRST_LINE_START;
		restricciones.fill = GridBagConstraints.HORIZONTAL;	
		add(panelTop,restricciones);	
	}
	
	private JScrollPane getJListVehicles() {
		// Built from listavehiculos.toArray(), so vehicles added to the fleet later do not appear
		// while the dialog is open.
		jlistvh = new JListMapMarkers(null, listavehiculos.toArray());		
		jlistvh.setShowIcons(true);
		jlistvh.setFocusable(false);
		jlistvh.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jlistvh.addMouseListener(mouseListener);
		
		JScrollPane scroll = new JScrollPane(jlistvh, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);						
		return scroll;
	}
	
	private JSplitPane getRightPanel() {
		JSplitPane rightsplitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,createPanelDestinatarios(), getPanelPuntoDestino());
		rightsplitpane.setOneTouchExpandable(true);
		return rightsplitpane;
	}
	
	/**
	 * Sets preferred widths as shares of the table width: 5%, 50% and 45% for every column after
	 * the second. Before layout the width is 0, so 150 is used; integer division then gives 7, 75
	 * and 67.
	 */
	private void setDimensionToColumnTable(JTable table){
		int anchoTotal = 150;
		if (table.getWidth() > 0){
			anchoTotal = table.getWidth();			
		}
     		
		int anchoColumna = 0;
		TableColumnModel columnas = table.getColumnModel();		
		for (int i = 0; i < columnas.getColumnCount(); i++) {			
			TableColumn columna = columnas.getColumn(i);
			
			switch (i) {
			case 0:												
				anchoColumna = 5  * anchoTotal / 100;
				break;
				
			case 1:
				anchoColumna = 50 * anchoTotal / 100;
				break;
				
			default:
				anchoColumna = 45 * anchoTotal / 100;
				break;
			}
												
			columna.setPreferredWidth(anchoColumna);
		}		
	}
	
	/**
	 * The destination table has its own scroll pane and an explicit column header, unlike the
	 * recipients table, whose header is removed.
	 */
	@SuppressWarnings("serial")
	private JPanel getPanelPuntoDestino() {
		GridBagConstraints restricciones = new GridBagConstraints();
		JPanel panel = new JPanel(new GridBagLayout());
						
		mdlPuntoDestino = new TableModelItineraty();
		tablePosiciones = new JTable(mdlPuntoDestino);
		tablePosiciones.setAutoCreateColumnsFromModel(true);
		tablePosiciones.setFillsViewportHeight(true);	
		setDimensionToColumnTable(tablePosiciones);
		
		JScrollPane scroll = new JScrollPane(tablePosiciones, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);						
		scroll.setViewportView(tablePosiciones);
		scroll.setColumnHeaderView(tablePosiciones.getTableHeader());
		
		restricciones.weightx = 1.0;
		restricciones.weighty = 1.0;
		restricciones.gridx = 0;
		restricciones.gridy = 0;
		restricciones.gridwidth = 1;
		restricciones.gridheight = 1;		
		restricciones.anchor = GridBagConstraints.LAST_LINE_START;
		restricciones.fill = GridBagConstraints.BOTH;
		
		panel.add(scroll,restricciones);		
		
		return panel;
	}
	
	@SuppressWarnings("serial")
	private JPanel createPanelDestinatarios() {
		GridBagConstraints restricciones = new GridBagConstraints();
		JPanel panelcontenedor = new JPanel(new GridBagLayout());
		
		JPanel buttonLeftPanel = new JPanel();
		buttonLeftPanel.setLayout(new BoxLayout(buttonLeftPanel,BoxLayout.Y_AXIS));
		
		// Boton para a~adir una unidad a la lista de destinatarios
		JButton btnAddDestinatario = new JButton(Utiles.BTN_DER);
		btnAddDestinatario.setFocusable(false);
		btnAddDestinatario.setToolTipText("Add recipient");
		btnAddDestinatario.addActionListener(new ActionListener() {						
			@Override
			public void actionPerformed(ActionEvent e) {	
				// Disconnected vehicles in the selection are skipped without notice, whereas a
				// double-click on one shows a message.
				final Object[] seleccion = jlistvh.getSelectedValues();
				if (seleccion != null) {
					for (int i = 0; i < seleccion.length; ++i) {
						Vehiculo vehiculo = (Vehiculo) seleccion[i];
						if (vehiculo.getConectado()) {
							// No check is made here for a vehicle that is already a recipient.
							addDestinatario(vehiculo);
						}	
					}										
				}										
			}
		});
		
		// Boton para eliminar una unidad de la lista de destinarios
		JButton btnRemoveDestinatario = new JButton(Utiles.BTN_IZQ);
		btnRemoveDestinatario.setFocusable(false);
		btnRemoveDestinatario.setToolTipText("Discard recipient");
		btnRemoveDestinatario.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Removes every selected row; with nothing selected the array is empty and
				// removeRows receives zero indices.
				int[] seleccion = tableItinerariosTo.getSelectedRows();
				TableModelMessagesTo modelo = (TableModelMessagesTo) tableItinerariosTo.getModel();
				modelo.removeRows(seleccion);			
			}
		});
		
		buttonLeftPanel.add(btnAddDestinatario);
		buttonLeftPanel.add(btnRemoveDestinatario);
		
		restricciones.gridx = 0;
		restricciones.gridy = 0;
		restricciones.gridheight = 1;
		
		restricciones.weightx = 0.0;
		restricciones.weighty = 1.0;
		restricciones.anchor = GridBagConstraints.LINE_START;
		restricciones.fill = GridBagConstraints.VERTICAL;
		// The same constraints object is reused below, so these insets also apply to the
		// recipients table.
		restricciones.insets = new Insets(10, 5, 0, 0);	    
	    panelcontenedor.add(buttonLeftPanel,restricciones);	    
	    
	    restricciones.gridx = 1;
		restricciones.gridy = 0;	    
	    // Spans two rows beside the single-row button column; weightx 1.0 gives the table all
	    // extra width while the buttons keep theirs.
	    restricciones.gridheight = 2;
		
		restricciones.weightx = 1.0;
		restricciones.weighty = 1.0;
		restricciones.anchor = GridBagConstraints.LINE_START;
		restricciones.fill = GridBagConstraints.BOTH;	    
	    panelcontenedor.add(getDestinatarios(),restricciones);
	    
		return panelcontenedor;
	}
	
	@SuppressWarnings("serial")	
	private JScrollPane getDestinatarios() {
		mdlVehiculosTo = new TableModelMessagesTo();
		tableItinerariosTo = new JTable(mdlVehiculosTo);
		// Without a header the table shows only rows; height 26 leaves room for the recipient and
		// status icons.
		tableItinerariosTo.setTableHeader(null);		
		tableItinerariosTo.setRowHeight(26);		
		tableItinerariosTo.addKeyListener(new KeyListener() {		
			@Override
			public void keyTyped(KeyEvent event) {}			
			@Override
			public void keyReleased(KeyEvent event) {}			
			@Override
			public void keyPressed(KeyEvent event) {
				// Delete does the same as the Discard recipient button.
				if (event.getKeyCode() == KeyEvent.VK_DELETE){
					int[] seleccion = tableItinerariosTo.getSelectedRows();
					TableModelMessagesTo modelo = (TableModelMessagesTo) tableItinerariosTo.getModel();
					modelo.removeRows(seleccion);
				}				
			}
		});
		setupColumns(tableItinerariosTo);
		
		JScrollPane scroll = new JScrollPane(tableItinerariosTo, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);						
		scroll.setViewportView(tableItinerariosTo);
					
		return scroll;
	}
	
	@SuppressWarnings("serial")	
	private void setupColumns(JTable tabla) {
		TableColumnModel columnModel = tabla.getColumnModel(); 
		TableColumn column = null;
	  
		// Columna 0 -> icono de destinatario
		column = columnModel.getColumn(0);
		column.setMaxWidth(100);			
		column.setCellRenderer(new DefaultTableCellRenderer() {				
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// A String in column 0 is drawn as a centred label with the recipient icon; other
				// values use the default rendering.
				if (value instanceof String) {
					String s = (String) value;
					return new JLabel(s, Utiles.ICON_DESTINATARIO, CENTER);
				}
				return this;
			}			
		});
		
		// Columna 2 -> Estado del mensaje enviado
		column = columnModel.getColumn(2);
		column.setMaxWidth(100);			
		column.setCellRenderer(new DefaultTableCellRenderer() {				
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);	
				if (value instanceof TypeStatusMessage) {
					if (value == TypeStatusMessage.SENDING) {
						// A single animation worker and label serve the whole status column. The
						// worker starts on the first SENDING cell painted. It is cancelled when a
						// cell with another status is painted while no row is SENDING.
						if (workAnimation == null) {
							workAnimation = new JobAnimationIcon(table,marcoAnimado);
							workAnimation.execute();
						}						
						return marcoAnimado;
					}else{
						// Scans every row of the status column, so a cell that is not SENDING
						// cancels the animation only when no other row is still sending.
						boolean enviando = false;
						for (int i = 0; i < table.getRowCount(); i++) {
							if (table.getValueAt(i, column) == TypeStatusMessage.SENDING) {
								enviando = true;
							}
						}
						if (workAnimation != null && !enviando) {
							workAnimation.cancel(true);
							workAnimation = null;								
						}
						
						// UNPROCESSED shows an empty cell; SENDED and UNCONFIRMED show their
						// icons; any other status falls through to the default text rendering.
						if (value == TypeStatusMessage.UNPROCESSED) {
							return new JLabel();
						}else{						
							if (value == TypeStatusMessage.SENDED) {
								return new JLabel(Utiles.MESSAGE_SENDED);
							}else{
								if (value == TypeStatusMessage.UNCONFIRMED) {
									return new JLabel(Utiles.MESSAGE_UNCONFIRMED);
								}
							}
						}
					}
				}
				
				return this;
			}			
		});		
	}
	
	private final MouseListener mouseListener = new MouseAdapter() {		
		@Override
		public void mouseClicked(MouseEvent event) {
			// Double-click adds the clicked selection as a recipient, or warns if the vehicle is
			// offline.
			if (event.getClickCount() == 2) {
				// Busco cual ha sido el vehiculo seleccionado
				ListSelectionModel selectionModel = jlistvh.getSelectionModel();
	        	int index = selectionModel.getMinSelectionIndex();        	
	        	// getMinSelectionIndex returns -1 when nothing is selected, so an empty selection
	        	// is ignored.
	        	if (index > -1) {
	        		Vehiculo vh = (Vehiculo) jlistvh.getSelectedValue();
	        		if (vh.getConectado()) {
	        			addDestinatario(vh);	
	        		}else{
	        			JOptionPane.showMessageDialog(GUIEditorDestinoInmediato.this, "Selected vehicle is not connected", "Vehicle disconnected", JOptionPane.INFORMATION_MESSAGE);
	        		}        		        		
	        	}
			}			
		}		
	}; 
	
	/**
	 * The index refers to the application's full vehicle model, not to listavehiculos, so the
	 * vehicle is read from that model and its terminal type is checked again.
	 */
	private void loadVehicleSelected() {
		// Obtengo el vehiculo seleccionado
		VisorControl vc = VisorControl.getInstance();
		int indexSelected = vc.getIndexVehicleSelected();
		// Skips preloading when no filtered vehicle exists, even if something is selected in the
		// main view.
		if (indexSelected > -1 && listavehiculos.size() > 0) {				
			Vehiculo vh = (Vehiculo) vc.getModelListVehiculos().getElementAt(indexSelected);
			if (vh.getTypeDataTerminal() == TypeDataTerminal.TABLET || vh.getTypeDataTerminal() == TypeDataTerminal.TOMTOM) {
				if (vh.getConectado()) {
					addDestinatario(vh);	
				}						
			}			 
		}
	}
	
	private void addDestinatario(Vehiculo vh) {
		// Each recipient starts as UNPROCESSED, which the status column shows as an empty cell
		// until sending starts.
		MessageWrapper nuevoMsg = new MessageWrapper();
		nuevoMsg.setVehicleId(vh.getId());
		nuevoMsg.setReceiver(vh.getMatricula());
		nuevoMsg.setStatus(TypeStatusMessage.UNPROCESSED);
		mdlVehiculosTo.addElement(nuevoMsg);		
	}
	
	private void loadVehicles() {
		VisorControl vc = VisorControl.getInstance();
		listavehiculos = new ArrayList<Vehiculo>();
		// Keeps the fleet model's order, so the list shows filtered vehicles in the same order as
		// the main view.
		Iterator<Vehiculo> iterator = vc.getModelListVehiculos().getVehiculos().iterator();
		while (iterator.hasNext()) {
			Vehiculo vehiculo = iterator.next();
			if (vehiculo.getTypeDataTerminal() == TypeDataTerminal.TABLET || vehiculo.getTypeDataTerminal() == TypeDataTerminal.TOMTOM) {
				listavehiculos.add(vehiculo);
			}
		}
	}
	
	/**
	 * Counts only vehicles with a TABLET or TOMTOM terminal, connected or not.
	 */
	public int getSizeVehicles(){
		return listavehiculos.size();
	}
	
	/**
	 * Appends to the destination table; null is ignored. Send uses only the first point added.
	 */
	public void addPosition(Track position) {
		if (position != null) {
			mdlPuntoDestino.addElement(position);
		}
	}
}
