/*
 * Runs a modal dialog for writing a text message and choosing the vehicles that receive it.
 * Double-clicking a connected vehicle in the left list calls addToList, which appends an
 * UNPROCESSED MessageWrapper row to the receivers table and lowers the text limit through
 * setLimitForMessage. Pressing Delete in the table removes rows and rebuilds that limit from the
 * receivers left. The send button checks that there is at least one receiver and some text, then
 * hands the table model and the text to JobDispatchMessages. The status column renderer drives an
 * animation worker while any row is SENDING.
 */
package visor.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import visor.elements.MessageWrapper;
import visor.elements.Vehiculo;
import visor.enumeration.TypeDataTerminal;
import visor.enumeration.TypeStatusMessage;
import visor.model.TableModelMessagesTo;
import visor.utilities.LimitadorLongitudTexto;
import visor.utilities.Utiles;
import visor.workers.JobAnimationIcon;
import visor.workers.JobDispatchMessages;

public class GUIEditorMessages extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Used to place the dialog and, when not null, registered as a listener on the receivers
	 * model.
	 */
	private MessagesFrame owner;
	/**
	 * Feeds the vehicle list on the left and is searched by ID when the limit is rebuilt after a
	 * delete.
	 */
	private List <Vehiculo> listavehiculos;
	private JListMapMarkers jlistvh;
	/**
	 * Receivers model, one MessageWrapper per row; the send button passes it whole to
	 * JobDispatchMessages.
	 */
	private TableModelMessagesTo mdlmessages;
	private JPanel backGround;
	private JTable tableMessagesTo;
	private JTextArea txtBox;
	
	/**
	 * Handed to limitControlText as its score board, so the document, not this class, keeps the
	 * text current.
	 */
	private JLabel lbCounterChars = new JLabel("Nº of characters: No limit");
	private JLabel lbTypeTerminal = new JLabel("Terminal: None");
	/**
	 * Document of txtBox that enforces the byte limit; it is created in getTextArea, which runs
	 * during construction before any key or mouse handler can fire.
	 */
	private LimitadorLongitudTexto limitControlText;
	
	/**
	 * Null whenever no status animation is running; the status renderer creates and cancels it.
	 */
	private JobAnimationIcon workAnimation;
	/**
	 * One label returned for every SENDING cell, so all sending rows show the same animated frame.
	 */
	private JLabel marcoAnimado = new JLabel();
	
	
	/**
	 * Terminal with the smallest size among the receivers counted so far; null means none has been
	 * counted.
	 */
	private TypeDataTerminal terminalLimited;
	
	
	/**
	 * Builds the dialog through invokeLater, so callers on any thread get Swing work on the event
	 * thread; the call returns before the dialog appears.
	 */
	public static void show (final MessagesFrame owner,final List<Vehiculo> listaVehiculos, final Vehiculo seleccionado){
        SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
		    	new GUIEditorMessages(owner,listaVehiculos,seleccionado);
		    }
		});
	}

	/**
	 * Order matters: createControls must build the model, table and document before addToList uses
	 * them, and setVisible comes last because a modal dialog blocks there until it is disposed.
	 */
	private GUIEditorMessages (final MessagesFrame owner, List<Vehiculo> listaVehiculos, Vehiculo seleccionado){
		this.owner = owner;
		this.listavehiculos = listaVehiculos;
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setModal(true);
		this.setMinimumSize(new Dimension(600, 380));
		this.setPreferredSize(new Dimension(600, 380));
		this.setLayout(new GridBagLayout());
		this.setIconImage(Utiles.LOGO_APP16.getImage());
		this.setTitle("New message");
		createControls();
		pack();
		this.setLocationRelativeTo(owner);
		
		// A preselected vehicle is added only if it is connected and its terminal is DISPLAY,
		// TOMTOM, GARMIN or TABLET; otherwise the receivers start empty.
		if (seleccionado!=null){
			if ((seleccionado.getTypeDataTerminal()==TypeDataTerminal.DISPLAY || seleccionado.getTypeDataTerminal()==TypeDataTerminal.TOMTOM || seleccionado.getTypeDataTerminal()==TypeDataTerminal.GARMIN|| seleccionado.getTypeDataTerminal()==TypeDataTerminal.TABLET ) && seleccionado.getConectado()){
				
					addToList(seleccionado);
			}
		}
		this.setVisible(true);
	}
	

	/**
	 * Puts the button panel in row 0 of the dialog and the split pane, vehicle list on the left
	 * and receivers plus text on the right, inside the background panel.
	 */
	private void createControls(){	
		createTopPanel();	
		JSplitPane splitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,getJListVehicles(),getRightPanel());
		splitpane.setOneTouchExpandable(true);
		// Gives the vehicle list an initial width of 200 pixels; the one-touch arrows can collapse
		// either side.
		splitpane.setDividerLocation(200);
		GridBagConstraints restricciones = new GridBagConstraints();
		restricciones.gridx=0;
		restricciones.gridy=1;
		restricciones.gridheight=2;
		restricciones.gridwidth=1;
		restricciones.weightx=1;
		restricciones.weighty=1;
		restricciones.anchor=GridBagConstraints.LINE_START;
		restricciones.fill=GridBagConstraints.BOTH;
		createBackground();
		backGround.add(splitpane,restricciones);
	}

	/**
	 * With weightx and weighty of 1 this panel takes all the extra space when the dialog grows,
	 * while the top panel keeps its height because its weighty is 0.
	 */
	private void createBackground(){
		GridBagConstraints restricciones = new GridBagConstraints();
		backGround = new JPanel(new GridBagLayout());
		Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border margin = new EmptyBorder(3,3,3,3);
		backGround.setBorder(new CompoundBorder(border, margin));
		restricciones.gridx=0;
		restricciones.gridy=1;
		restricciones.gridheight=2;
		restricciones.gridwidth=1;
		restricciones.weightx=1;
		restricciones.weighty=1;
		restricciones.anchor=GridBagConstraints.LINE_START;
		restricciones.fill=GridBagConstraints.BOTH;
		this.add(backGround,restricciones);
	}
	
	/**
	 * Right-aligned row holding the send and cancel buttons, added at grid row 0 above the
	 * background panel.
	 */
	private void createTopPanel(){
		
		GridBagConstraints restricciones = new GridBagConstraints();
		Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border margin = new EmptyBorder(3,3,3,3);
		final JPanel panelTop= new JPanel(new FlowLayout(FlowLayout.RIGHT,4,1));
		panelTop.setBorder(new CompoundBorder(border, margin));
		JButton btnSend = new JButton("Enviar");
		// A non-focusable button does not take focus on click, so the caret stays in the text area
		// or the table.
		btnSend.setFocusable(false);
		btnSend.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Receivers are checked first, then the text; the text check uses raw length, so
				// text made only of spaces passes.
				if (tableMessagesTo.getRowCount()>0){
					if (txtBox.getText().length()>0){
						// The dialog stays open after this; it is closed only by Cancel or the
						// window's close box, both of which dispose it.
						new JobDispatchMessages (mdlmessages,txtBox.getText());
					}else{
						JOptionPane.showMessageDialog(GUIEditorMessages.this, "Must indicate the message.", "Message missing", JOptionPane.INFORMATION_MESSAGE); 
					}
				}else{
					JOptionPane.showMessageDialog(GUIEditorMessages.this, "Must indicate receiver of the message.", "Unknown receiver", JOptionPane.INFORMATION_MESSAGE); 
				}
			}
		});
				
		JButton btnCancel = new JButton("Cancel");
		btnCancel.setFocusable(false);
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				GUIEditorMessages.this.dispose();			
			}
		});

		panelTop.add(btnSend);
		panelTop.add(btnCancel);
		
		restricciones.weightx = 1;
		restricciones.weighty = 0;
		restricciones.gridx = 0;
		restricciones.gridy = 0;
		restricciones.gridwidth = 1;
		restricciones.gridheight = 1;
		restricciones.anchor = GridBagConstraints.FIRST_LINE_START;
		restricciones.fill = GridBagConstraints.HORIZONTAL;
		this.add(panelTop, restricciones);
		
	}
	
	/**
	 * Builds a non-floating toolbar with the same send and cancel handlers as createTopPanel,
	 * spanning two grid columns at row 0.
	 */
	private void createToolBarr() {
		JToolBar barraBotones = new JToolBar();
		barraBotones.setFloatable(false);
		JButton btnSend = new JButton("Enviar");
		btnSend.setFocusable(false);
		btnSend.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				if (tableMessagesTo.getRowCount()>0){
					if (txtBox.getText().length()>0){
						new JobDispatchMessages (mdlmessages,txtBox.getText());
					}else{
						JOptionPane.showMessageDialog(GUIEditorMessages.this, "Must indicate the message.", "Message missing", JOptionPane.INFORMATION_MESSAGE); 
					}
				}else{
					JOptionPane.showMessageDialog(GUIEditorMessages.this, "Must indicate receiver of the message.", "Unknown receiver", JOptionPane.INFORMATION_MESSAGE); 
				}
			}
		});
				
		JButton btnCancel = new JButton("Cancel");
		btnCancel.setFocusable(false);
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				GUIEditorMessages.this.dispose();			
			}
		});
		
		barraBotones.add(btnSend);
		barraBotones.add(btnCancel);

		GridBagConstraints restricciones = new GridBagConstraints();
		restricciones.weightx = 1;
		restricciones.weighty = 0;
		restricciones.gridx = 0;
		restricciones.gridy = 0;
		restricciones.gridwidth = 2	;
		restricciones.gridheight = 1;
		restricciones.anchor = GridBagConstraints.FIRST_LINE_START;
		restricciones.fill = GridBagConstraints.HORIZONTAL;
		this.add(barraBotones, restricciones);
		
	}
	
	/**
	 * Lists every vehicle, connected or not; the connection is checked only when one is
	 * double-clicked.
	 */
	private JScrollPane getJListVehicles(){

		jlistvh = new JListMapMarkers(null,listavehiculos.toArray());
		jlistvh.setShowIcons(true);
		jlistvh.setFocusable(false);
		jlistvh.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jlistvh.addMouseListener(mouseListener);
		
		JScrollPane scroll = new JScrollPane (jlistvh,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		return scroll;
	}

	

	/**
	 * Receivers table on top and text area below, with the divider 60 pixels from the top.
	 */
	private JSplitPane getRightPanel(){

		JSplitPane rightsplitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getDestinatarios(), getTextArea());
		rightsplitpane.setOneTouchExpandable(true);
		rightsplitpane.setDividerLocation(60);
		return rightsplitpane;
				
	}
	
	
	/**
	 * Column 0 shows the receiver text with an icon, column 2 shows the status; both are capped at
	 * 100 pixels, while column 1 keeps the default renderer.
	 */
	private void setupColumns(final JTable tabla) {

			TableColumnModel columnModel = tabla.getColumnModel();
			
			TableColumn column = null;
	        
			column = columnModel.getColumn(0);
			column.setMaxWidth(100);
			column.setCellRenderer(new DefaultTableCellRenderer() {
    	    	@Override
    	    	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    	    		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    	    			// Any non-String value falls back to the default rendering of this
    	    			// renderer.
    	    			if (value instanceof String) {
				    		String s = (String)value;	    		
    	    				return new JLabel(s,Utiles.ICON_DESTINATARIO,SwingConstants.CENTER);
    	    			}	    	    			
    	    			return this;
    	    	}
    	    });
			
			column = columnModel.getColumn(2);
			column.setMaxWidth(100);
			column.setCellRenderer(new DefaultTableCellRenderer() {
    	    	@Override
    	    	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    	    		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    	    			if (value instanceof TypeStatusMessage) {
    	    				
    	    				if (value==TypeStatusMessage.SENDING){    	    				
    	    					// One worker and one shared label serve every SENDING cell. The
    	    					// worker starts on the first SENDING paint, and a paint of any
    	    					// other status cancels it once no row is SENDING. It restarts when
    	    					// a SENDING cell is painted again.
    	    					if (workAnimation==null){
    	    						workAnimation = new JobAnimationIcon(table,marcoAnimado);
    	    						workAnimation.execute();
    	    					}
    	    					return marcoAnimado;   	    					
    	    				}else {
    	    					
    	    					// Each paint of a non-SENDING status scans the whole column, so
    	    					// the work grows with the row count; the worker is cancelled only
    	    					// when no row is SENDING.
    	    					boolean enviando = false;
    	    					for (int i=0; i<table.getRowCount(); i++){
    	    						if (table.getValueAt(i, column)==TypeStatusMessage.SENDING){
    	    							enviando = true;
    	    						}
    	    					}
    	    					if (workAnimation!=null && !enviando){
    	    						workAnimation.cancel(true);
    	    						workAnimation = null;
    	    					}
    	    					
    	    					// UNPROCESSED shows an empty cell and SENDED and UNCONFIRMED show
    	    					// icons; any other status falls through to the default text
    	    					// rendering.
    	    					if (value==TypeStatusMessage.UNPROCESSED){
    	    						return new JLabel();
    	    					}else if (value==TypeStatusMessage.SENDED){
    	    						return new JLabel(Utiles.MESSAGE_SENDED);
    	    					}else if (value==TypeStatusMessage.UNCONFIRMED){
    	    						return new JLabel(Utiles.MESSAGE_UNCONFIRMED);
    	    					}
    	    				}
    	    			}   	    			
    	    			return this;
    	    	}
    	    });
	}	

	private JScrollPane getDestinatarios (){
		
		// The header is hidden and the table fills its viewport, so the empty area below the rows
		// looks like part of the table.
		mdlmessages = new TableModelMessagesTo();
        if (owner!=null){
        	mdlmessages.addListeners(owner);
        }
        
        
		tableMessagesTo = new JTable(mdlmessages);
		tableMessagesTo.setTableHeader(null);
		tableMessagesTo.setFillsViewportHeight(true);
        // Rows are 26 pixels tall to fit the status icons.
        tableMessagesTo.setRowHeight(26);
        tableMessagesTo.addKeyListener(new KeyListener(){
			@Override
			public void keyTyped(KeyEvent event) {
			}
			@Override
			public void keyPressed(KeyEvent event) {
			    // Removing a row can raise the limit: with receivers of sizes 120 and 160,
			    // deleting the 120 one resets terminalLimited and the loop leaves 160. Receivers
			    // whose vehicle ID is not in listavehiculos are skipped.
			    if (event.getKeyCode() == KeyEvent.VK_DELETE) {
			    	int[] seleccion = tableMessagesTo.getSelectedRows();
			    	TableModelMessagesTo modelo = (TableModelMessagesTo)tableMessagesTo.getModel();
			    	modelo.removeRows(seleccion);
			    	terminalLimited=null;
			    	// With no receivers left, the limit and label return to the NONE terminal.
			    	if ( modelo.getElements().size()==0 ){
			    		limitControlText.setNumBytesLimit(TypeDataTerminal.NONE.getSize());
			    		limitControlText.refresh();
			    		lbTypeTerminal.setText("Terminal: "+ TypeDataTerminal.NONE.getName());
			    	}else {
			    		// recompute the limit from the remaining receivers
			    		for (MessageWrapper msgWrapper : modelo.getElements()){
				        	Vehiculo vehiculo = Utiles.getVehiculoByID(listavehiculos, msgWrapper.getVehicleId());
				        	if ( vehiculo != null ){
				        		setLimitForMessage(vehiculo);
				        	}
			            }	
			    	}
			    }
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}
		});
        
        
        
        setupColumns(tableMessagesTo);
		
		JScrollPane scroll = new JScrollPane (tableMessagesTo,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		return scroll;
		
	}
	
	
	/**
	 * Does nothing unless the table sits directly in a JViewport, as it does inside a JScrollPane;
	 * the cell rectangle includes spacing so the whole row comes into view.
	 */
	public void scrollToVisible(JTable table, int rowIndex, int vColIndex) {
	     if (!(table.getParent() instanceof JViewport)) { 
             return;
     	}
     	JViewport viewport = (JViewport)table.getParent();
     	Rectangle rect = table.getCellRect(rowIndex, vColIndex, true);
     	viewport.scrollRectToVisible(rect);
	}	
	
	/**
	 * Text area with its scroll pane in row 0 and a footer with the character counter and terminal
	 * label in row 1.
	 */
	private JPanel getTextArea(){

		GridBagConstraints restricciones = new GridBagConstraints();
		Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border margin = new EmptyBorder(3,3,3,3);
		JPanel contenedor = new JPanel(new GridBagLayout());
		
		txtBox = new JTextArea();
		
		// Starts at 0 and is reset by setLimitForMessage or by the Delete handler once receivers
		// change.
		limitControlText = new LimitadorLongitudTexto(0);
		limitControlText.setscoreBoard(lbCounterChars);
		// Replacing the default document makes every insert, whether typed or pasted, go through
		// the limiter.
		txtBox.setDocument(limitControlText);
		
		JScrollPane scroll = new JScrollPane (txtBox,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		restricciones.gridx=0;
		restricciones.gridy=0;
		restricciones.gridheight=1;
		restricciones.gridwidth=2;
		restricciones.weightx=1;
		restricciones.weighty=1;
		restricciones.anchor=GridBagConstraints.FIRST_LINE_START;
		restricciones.fill=GridBagConstraints.BOTH;
		contenedor.add(scroll,restricciones);
		
		
		JPanel panelFoot= new JPanel(new FlowLayout(FlowLayout.RIGHT,8,1));
		panelFoot.setBorder(new CompoundBorder(border, margin));
		panelFoot.add(lbCounterChars);
		panelFoot.add(lbTypeTerminal);
		
		restricciones.gridx=0;
		restricciones.gridy=1;
		restricciones.gridheight=1;
		restricciones.gridwidth=2;
		restricciones.weightx=1;
		restricciones.weighty=0;
		restricciones.anchor=GridBagConstraints.LAST_LINE_START;
		restricciones.fill=GridBagConstraints.HORIZONTAL;
		contenedor.add(panelFoot,restricciones);
		
		return contenedor;

	}

	/**
	 * Adding the same vehicle twice gives two rows, since no existing row is checked here.
	 */
	private void addToList(Vehiculo vh){

		MessageWrapper nuevoMsg = new MessageWrapper();
		nuevoMsg.setVehicleId(vh.getId());
		nuevoMsg.setReceiver(vh.getMatricula());
		nuevoMsg.setStatus(TypeStatusMessage.UNPROCESSED);
		mdlmessages.addElement(nuevoMsg);
		// Scrolls to the new last row so the added receiver is visible.
		scrollToVisible(tableMessagesTo, tableMessagesTo.getRowCount()-1, 0);
		
		setLimitForMessage(vh);

	}
	
	// keeps the smallest message size among the receivers' terminals
	private void setLimitForMessage(Vehiculo vehiculo){
		
		// Strict less-than keeps the earlier terminal on a tie: with current size 160, a 120
		// terminal replaces it but another 160 does not.
		if (terminalLimited==null || vehiculo.getTypeDataTerminal().getSize()<terminalLimited.getSize()){
			terminalLimited = vehiculo.getTypeDataTerminal();
		}
		
		// The limit and the label are both set before refresh is called.
		limitControlText.setNumBytesLimit(terminalLimited.getSize());
		lbTypeTerminal.setText("Terminal : "+terminalLimited.getName() );
		
		limitControlText.refresh();

	}


	
	/**
	 * Only a double-click adds a vehicle; the minimum selection index just tests that something is
	 * selected, and getSelectedValue returns the first selected vehicle, so one vehicle is added
	 * per double-click even with several selected. Unlike the preselected vehicle, only the
	 * connection is checked here, not the terminal type.
	 */
	private final MouseListener mouseListener = new MouseAdapter() {
	    public void mouseClicked(MouseEvent e) {
	        if (e.getClickCount() == 2) {
		   		ListSelectionModel model = jlistvh.getSelectionModel();	       		
		    	int index = model.getMinSelectionIndex();
		    	if ( index >-1 ){
		    		Vehiculo vh = (Vehiculo) jlistvh.getSelectedValue();
    				if (vh.getConectado()){
    					addToList(vh);
    				}else{
    					JOptionPane.showMessageDialog(GUIEditorMessages.this, "Selected vehicle is not connected", "Vehicle disconnected", JOptionPane.INFORMATION_MESSAGE); 
    				}
		    	}
	        }
	    }
	};

}
