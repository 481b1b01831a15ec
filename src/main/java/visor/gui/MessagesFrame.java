/*
 * Shows a non-modal dialog with a vehicle list on the left and Received and Sent message tables on
 * the right, filtered by a from/to date range and, optionally, by one selected vehicle. Each load
 * builds a query string from the two date pickers, the company id and the selected vehicle's id,
 * and passes it to a JobCheckMailBox worker that fills that mailbox's table model. A worker
 * already running for the same mailbox is cancelled first. Notifications arrive through update:
 * either a signal to reload the Sent box, or a batch of new received messages that is buffered and
 * announced by an animated label until the user clicks it. The constructor builds the controls
 * before anything loads, and dispose stops every worker and clears the single instance.
 */
package visor.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;

import javolution.util.FastTable;

import fenravio.gui.MainGUI;
import fenravio.utilities.GBC;

import org.freixas.jcalendar.DateEvent;
import org.freixas.jcalendar.DateListener;
import org.freixas.jcalendar.JCalendarCombo;
import org.jfree.util.Log;

import visor.VisorControl;
import visor.elements.MessageWrapper;
import visor.elements.Vehiculo;
import visor.enumeration.TypeDataTerminal;
import visor.enumeration.TypeMailbox;
import visor.interfaces.INotificacion;
import visor.interfaces.IObservador;
import visor.model.TableModelMessagesBox;
import visor.model.TableModelMessagesTo;
import visor.utilities.Utiles;
import visor.workers.JobAnimationInformant;
import visor.workers.JobCheckMailBox;
import visor.workers.JobInputBoxMessages;

/**
 * Covers the raw FastTable use in update, where the notification content is cast and added without
 * type arguments.
 */
@SuppressWarnings("unchecked")
public class MessagesFrame extends JDialog implements IObservador {

	/**
	 * The only dialog handed out by getInstance. It is set in createInstance and cleared in
	 * dispose, and the constructor is private, so at most one dialog exists through this path.
	 */
	private static MessagesFrame INSTANCE = null;
	private JFrame owner;
	private JTabbedPane tabbs;
	private JListMapMarkers jlistVehicles;
	/**
	 * The current load worker for each mailbox. Each load cancels the worker stored here before
	 * starting a new one, and the two mailboxes use separate slots so their loads never cancel
	 * each other.
	 */
	private JobCheckMailBox chekMessagesReceive, checkMessagesDispatched;
	private TableModelMessagesBox messagesReceived, messagesDispatched;
	/**
	 * List index of the chosen vehicle, or -1 when none is chosen; it is changed together with
	 * vehicleSelected.
	 */
	private int indexSelected = -1;
	/**
	 * When non-null, every load adds this vehicle's id as vehiculo_id; when null, messages for the
	 * whole company are requested.
	 */
	private Vehiculo vehicleSelected;
	private List<Vehiculo> listVehicles;
	private JCalendarCombo desde, hasta;
	private JLabel lblInformant;
	private JobInputBoxMessages workerInputMessages;
	/**
	 * New messages collected from notifications; it stays filled until the notice label is
	 * clicked.
	 */
	private FastTable<?> lstMensajesNuevos;
	private JobAnimationInformant workerInformant;

	/**
	 * The first call builds the dialog, and the constructor makes it visible. Later calls only
	 * show the existing dialog and ignore their arguments, so a different vehicle passed on a
	 * later call is not selected.
	 */
	public static MessagesFrame getInstance(JFrame owner, Vehiculo vehicle, List<Vehiculo> listVehicles) {
		if (INSTANCE == null)
			createInstance(owner, vehicle, listVehicles);
		else
			INSTANCE.setVisible(true);
		return INSTANCE;
	}

	private static void createInstance(JFrame owner, Vehiculo vehicle, List<Vehiculo> listVehicles) {
		INSTANCE = new MessagesFrame(owner, vehicle, listVehicles);
	}

	/**
	 * Crea el diálogo de mensajes recibidos y enviados.
	 * 
	 * @param owner
	 *            JFrame
	 * @param vhSelected
	 *            Vehiculo
	 * @param list
	 *            List
	 */
	private MessagesFrame(JFrame owner, Vehiculo vhSelected, List<Vehiculo> list) {
		super(owner);
		this.owner = owner;
		// Only a vehicle whose terminal is DISPLAY, TOMTOM, GARMIN or TABLET becomes the
		// preselected filter. Any other vehicle, or null, leaves vehicleSelected null, so the
		// dialog opens showing messages for all vehicles.
		if (vhSelected != null) {
			if (vhSelected.getTypeDataTerminal() == TypeDataTerminal.DISPLAY
					|| vhSelected.getTypeDataTerminal() == TypeDataTerminal.TOMTOM
					|| vhSelected.getTypeDataTerminal() == TypeDataTerminal.GARMIN
					|| vhSelected.getTypeDataTerminal() == TypeDataTerminal.TABLET)
				this.vehicleSelected = vhSelected;
		}
		listVehicles = list;
		// Closing the window runs the overridden dispose, which stops the workers and lets the
		// next getInstance build a fresh dialog.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setModal(false);
		setMinimumSize(new Dimension(640, 400));
		setLayout(new GridBagLayout());
		this.setIconImage(Utiles.LOGO_APP16.getImage());
		setTitle("Messages");
		// Must run first, because it creates the date pickers, the vehicle list and both table
		// models that loads and notifications use.
		createControls();
		executeJobInbackground();
		pack();
		this.setLocationRelativeTo(MainGUI.getMainGUI());
		this.setVisible(true);
	}

	/**
	 * Busca en la lista de vehículos el vehículo indicado y retorna su indice
	 * como int.
	 * 
	 * @param value
	 *            Vehiculo
	 * @return int
	 */
	private int getIndexVehicleSelected(final Vehiculo value) {
		// indexOf gives -1 for a vehicle that is not in the list; selectedVehicleInList selects a
		// row only when the result is not negative.
		int result = 1;
		if (value != null) {
			if (listVehicles != null) {
				result = listVehicles.indexOf(value);
			}
		}
		return result;
	}

	/**
	 * Crea la interfaz de usuario.
	 */
	private void createControls() {
		createTopPanel();
		// The vehicle list sits on the left and the Received/Sent tabs on the right, with the
		// divider starting 180 pixels from the left.
		JSplitPane splitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, getPanelJListVehicles(), getTabbedPane());
		splitpane.setDividerLocation(180);
		GridBagConstraints restricciones = new GridBagConstraints();
		restricciones.gridx = 0;
		restricciones.gridy = 1;
		// Row 1 with both weights at 1 takes all the extra space, while the top panel in row 0 has
		// weight 0 and keeps its preferred height.
		restricciones.gridheight = 2;
		restricciones.gridwidth = 1;
		restricciones.weightx = 1.0d;
		restricciones.weighty = 1.0d;
		restricciones.anchor = GridBagConstraints.LINE_START;
		restricciones.fill = GridBagConstraints.BOTH;
		add(splitpane, restricciones);
		// The preselection is made before the first load, so the first queries already carry
		// vehiculo_id.
		if (vehicleSelected != null)
			selectedVehicleInList(vehicleSelected);
		loadMessages();
	}

	private void createTopPanel() {
		final Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		final Border margin = new EmptyBorder(3, 3, 3, 3);
		final JPanel panelTop = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 1));
		panelTop.setBorder(new CompoundBorder(border, margin));
		desde = new JCalendarCombo(3, false);
		desde.setLocale(Locale.getDefault());
		desde.setDateFormat(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"));
		// The range starts one week back: 1000*60*60*24*7 = 604,800,000 ms, which still fits in an
		// int.
		desde.setDate(new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7));
		desde.setNullAllowed(false);
		desde.setEditable(true);
		desde.setFocusable(false);
		// If the new start date is after the end date, a notice is shown and nothing reloads. The
		// code does not reset the picker, so the chosen date stays visible.
		desde.addDateListener(new DateListener() {
			@Override
			public void dateChanged(DateEvent event) {
				Calendar calendarDesde = event.getSelectedDate();
				Calendar calendarHasta = hasta.getCalendar();
				// after() is strict, so a start equal to the end still reloads.
				if (calendarDesde.after(calendarHasta))
					JOptionPane.showMessageDialog(MessagesFrame.this,
							"Incoherent date range, review initial and final date.", "Incorrect date range",
							JOptionPane.INFORMATION_MESSAGE);
				else
					loadMessages();
			}
		});
		hasta = new JCalendarCombo(3, false);
		hasta.setLocale(Locale.getDefault());
		hasta.setDateFormat(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"));
		hasta.setDate(new Date(System.currentTimeMillis()));
		hasta.setNullAllowed(false);
		hasta.setEditable(true);
		hasta.setFocusable(false);
		// This mirrors the start-date check: an end date before the start date shows the notice
		// instead of reloading.
		hasta.addDateListener(new DateListener() {
			@Override
			public void dateChanged(DateEvent event) {
				Calendar calendarDesde = desde.getCalendar();
				Calendar calendarHasta = event.getSelectedDate();
				if (calendarHasta.before(calendarDesde))
					JOptionPane.showMessageDialog(MessagesFrame.this,
							"Incoherent date range, review initial and final date.", "Incorrect date range",
							JOptionPane.INFORMATION_MESSAGE);
				else
					loadMessages();
			}
		});
		JLabel lbDesde = new JLabel("From: ");
		lbDesde.setLabelFor(desde);
		JLabel lbHasta = new JLabel("To: ");
		lbHasta.setLabelFor(hasta);
		JButton btnRedactar = new JButton("Write message", Utiles.EDIT_MESSAGE);
		btnRedactar.setFocusable(false);
		btnRedactar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The editor receives the current vehicle filter, which may be null when no
				// vehicle is selected.
				GUIEditorMessages.show(MessagesFrame.this, listVehicles, vehicleSelected);
			}
		});
		JButton btnRefresh = new JButton(Utiles.REFRESH);
		btnRefresh.setToolTipText("Update messages");
		btnRefresh.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				updateMessages();
			}
		});
		lblInformant = new JLabel();
		// The label shares the vehicle list's mouse listener; that handler tells the two apart by
		// checking whether the click source is a JLabel.
		lblInformant.addMouseListener(mouseListenerJList);
		panelTop.add(lbDesde);
		panelTop.add(desde);
		panelTop.add(lbHasta);
		panelTop.add(hasta);
		panelTop.add(btnRedactar);
		panelTop.add(btnRefresh);
		panelTop.add(lblInformant);
		GridBagConstraints restricciones = new GridBagConstraints();
		restricciones.insets = new Insets(0, 0, 0, 0);
		restricciones.weightx = 0.0d;
		restricciones.weighty = 0.0d;
		restricciones.gridx = 0;
		restricciones.gridy = 0;
		restricciones.gridwidth = 1;
		restricciones.gridheight = 1;
		restricciones.anchor = GridBagConstraints.FIRST_LINE_START;
		restricciones.fill = GridBagConstraints.HORIZONTAL;
		add(panelTop, restricciones);
	}

	/**
	 * Only moves the end of the range to the current time and calls no load itself, so any reload
	 * comes from hasta's date listener.
	 */
	public void updateMessages() {
		this.hasta.setDate(new Date(System.currentTimeMillis()));
	}

	private void loadMessages() {
		loadMessagesReceived();
		loadMessagesDispatched();
	}

	private void selectedVehicleInList(Vehiculo v) {
		int index = getIndexVehicleSelected(v);
		// A negative index means the vehicle is not in the list, and then nothing is selected.
		if (index > -1) {
			jlistVehicles.getSelectionModel().addSelectionInterval(index, index);
			jlistVehicles.setSelectedIndex(index);
			indexSelected = index;
			// para asegurarno que se vea en el visor el item
			Point p = jlistVehicles.indexToLocation(index);
			// The item is scrolled into view only when the list sits in a viewport inside a scroll
			// pane; otherwise the method returns with the selection already made.
			if (!(jlistVehicles.getParent() instanceof JViewport))
				return;
			JViewport viewport = (JViewport) jlistVehicles.getParent();
			if (!(viewport.getParent() instanceof JScrollPane))
				return;
			JScrollPane scroll = (JScrollPane) viewport.getParent();
			// Scrolls only when the item's top-left point is outside the visible area; the item
			// then becomes the first visible row.
			if (!scroll.getViewport().getViewRect().contains(p))
				scroll.getViewport().setViewPosition(p);
		}
	}

	/**
	 * Crea el panel con la lista de vehículos.
	 * 
	 * @return JPanel
	 */
	private JPanel getPanelJListVehicles() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(createSectionBorder("Vehicles"));
		// listVehicles must be non-null here, because toArray is called on it directly.
		jlistVehicles = new JListMapMarkers(panel, listVehicles.toArray());
		jlistVehicles.setFocusable(false);
		// With single selection, getMinSelectionIndex in the click handler is exactly the one
		// selected row.
		jlistVehicles.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jlistVehicles.addMouseListener(mouseListenerJList);
		final JScrollPane scroll = new JScrollPane(jlistVehicles, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		panel.add(scroll, GBC.eol().fill(GBC.BOTH));
		return panel;
	}

	/**
	 * Maneja los clics sobre la lista de vehículos y sobre el aviso de
	 * mensajes nuevos.
	 */
	private final MouseListener mouseListenerJList = new MouseAdapter() {
		public void mouseClicked(MouseEvent event) {
			if (event.getButton() == MouseEvent.BUTTON1) {
				// A click on the label moves the buffered new messages into the Received table,
				// stops the animation, empties the buffer and switches to the Received tab, which
				// also clears the vehicle filter. If the buffer is null or empty, the click does
				// nothing.
				if (event.getSource() instanceof JLabel) {
					if (lstMensajesNuevos != null) {
						if (lstMensajesNuevos.size() > 0) {
							messagesReceived.setMessages(lstMensajesNuevos);
							if (workerInformant != null) {
								workerInformant.cancel(true);
								workerInformant = null;
							}
							lstMensajesNuevos.clear();
							selectTab(TypeMailbox.INPUT);
						}
					}
				} else {
					// A click on the row that is already selected turns the filter off; a click on
					// another row makes that row the filter. Example: with indexSelected 2,
					// clicking row 2 sets it to -1 and loads every vehicle, while clicking row 5
					// sets it to 5. Both mailboxes reload after any left click on the list.
					final ListSelectionModel model = jlistVehicles.getSelectionModel();
					int index = model.getMinSelectionIndex();
					if (indexSelected != -1) {
						if (index == indexSelected) {
							// Removing the interval from 0 to the old index clears the single
							// selected row, because no other row can be selected.
							model.removeSelectionInterval(0, indexSelected);
							vehicleSelected = null;
							indexSelected = -1;
						} else if (index > -1) {
							indexSelected = index;
							jlistVehicles.setSelectedIndex(index);
							vehicleSelected = (Vehiculo) jlistVehicles.getSelectedValue();
						}
					} else if (index > -1) {
						indexSelected = index;
						jlistVehicles.setSelectedIndex(index);
						vehicleSelected = (Vehiculo) jlistVehicles.getSelectedValue();
					}
					loadMessages();
				}
			}
		}
	};

	/**
	 * Creo el componente cabecera de cada una de las secciones definidas en el
	 * App para separar componentes logicamente.
	 * 
	 * @param title
	 *            String
	 * @return TitledBorder
	 */
	private TitledBorder createSectionBorder(String title) {
		// Builds a titled border whose frame is an etched line with a 3-pixel inner margin,
		// matching the top panel's look.
		final TitledBorder tb = BorderFactory.createTitledBorder(title);
		final Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		final Border margin = new EmptyBorder(3, 3, 3, 3);
		tb.setBorder(new CompoundBorder(border, margin));
		return tb;
	}

	/**
	 * 
	 * @return JTabbedPane
	 */
	private JTabbedPane getTabbedPane() {
		// Received is tab 0 and Sent is tab 1; selectTab and refreshMessagesOut select tabs by
		// these positions.
		tabbs = new JTabbedPane();
		createTabReceive();
		createTabDispatched();
		return tabbs;
	}

	private void createModelReceived(JTable tabla, JEditorPane containerTxt) {
		// The model is created once and reused. The table gets the model plus a handler that shows
		// the selected message's body in the text pane below the table.
		if (messagesReceived == null)
			messagesReceived = new TableModelMessagesBox(TypeMailbox.INPUT);
		if (tabla != null) {
			tabla.setModel(messagesReceived);
			tabla.getSelectionModel()
					.addListSelectionListener(new TableSelectionHandler(messagesReceived, containerTxt));
		}
	}

	private void createModelDispatched(JTable tabla, JEditorPane containerTxt) {
		if (messagesDispatched == null)
			messagesDispatched = new TableModelMessagesBox(TypeMailbox.OUTPUT);
		if (tabla != null) {
			tabla.setModel(messagesDispatched);
			tabla.getSelectionModel()
					.addListSelectionListener(new TableSelectionHandler(messagesDispatched, containerTxt));
		}
	}

	private void createTabReceive() {
		final JPanel tabRecibidos = new JPanel(new GridBagLayout());
		tabRecibidos.setBorder(new EmptyBorder(5, 5, 5, 5));
		tabbs.add(tabRecibidos, "Received");
		final JButton btnMarkRead = new JButton("Marcar as read");
		btnMarkRead.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setMessagesRead();
			}
		});
		JTable table = new JTable();
		table.setPreferredScrollableViewportSize(new Dimension(400, 190));
		table.setFillsViewportHeight(true);
		JScrollPane scrollTable = new JScrollPane(table);
		scrollTable.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollTable.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JEditorPane texto = new JEditorPane();
		texto.setPreferredSize(new Dimension(400, 80));
		texto.setEditable(false);
		JScrollPane scrollText = new JScrollPane(texto);
		scrollText.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollText.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Creo JSplitPane para que el usuario defina el tamaño
		JSplitPane jsplitpanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		jsplitpanel.setLeftComponent(scrollTable);
		jsplitpanel.setRightComponent(scrollText);
		jsplitpanel.setOneTouchExpandable(true);
		GridBagConstraints restricciones = new GridBagConstraints();
		restricciones.insets = new Insets(5, 5, 5, 5);
		restricciones.gridx = 0;
		restricciones.gridy = 0;
		restricciones.gridheight = 1;
		restricciones.gridwidth = 1;
		restricciones.weightx = 0.0d;
		restricciones.weighty = 0.0d;
		restricciones.anchor = GridBagConstraints.LINE_START;
		restricciones.fill = GridBagConstraints.HORIZONTAL;
		// The mark-read button sits in row 0 with no weight, and the split pane in row 1 takes all
		// the remaining space.
		tabRecibidos.add(btnMarkRead, restricciones);
		restricciones.gridy = 1;
		restricciones.weightx = 1.0d;
		restricciones.weighty = 1.0d;
		restricciones.fill = GridBagConstraints.BOTH;
		tabRecibidos.add(jsplitpanel, restricciones);
		createModelReceived(table, texto);
		// Only the Received table gets the bold/plain renderer; the Sent table keeps the default
		// renderer.
		table.setDefaultRenderer(Object.class, new FontRender());
	}

	private void createTabDispatched() {
		final JPanel tabDispatched = new JPanel(new GridBagLayout());
		tabDispatched.setBorder(new EmptyBorder(5, 5, 5, 5));
		tabbs.add(tabDispatched, "Sent");
		JTable table = new JTable();
		table.setPreferredScrollableViewportSize(new Dimension(400, 190));
		table.setFillsViewportHeight(true);
		JScrollPane scrollTable = new JScrollPane(table);
		scrollTable.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollTable.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JEditorPane texto = new JEditorPane();
		texto.setPreferredSize(new Dimension(400, 80));
		texto.setEditable(false);
		JScrollPane scrollText = new JScrollPane(texto);
		scrollText.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollText.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Creo JSplitPane para que el usuario defina el tamaño
		JSplitPane jsplitpanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		jsplitpanel.setLeftComponent(scrollTable);
		jsplitpanel.setRightComponent(scrollText);
		jsplitpanel.setOneTouchExpandable(true);
		tabDispatched.add(jsplitpanel, GBC.eol().fill(GBC.BOTH));
		createModelDispatched(table, texto);
	}

	private void executeJobInbackground() {
		// The inbox job is built only once per dialog; dispose stops it and clears the field.
		if (workerInputMessages == null)
			workerInputMessages = new JobInputBoxMessages(this, this);
	}

	private void setMessagesRead() {
		try {
			// Sends the same query as loadMessagesReceived plus marcar_leidos=1. It uses the same
			// worker slot and model, so it replaces any pending Received load, and the reloaded
			// rows fill the Received table.
			String params = "&chk_recargas=0&filtro=1";
			// Dates are formatted by Utiles.FechaToString and then URL-encoded. Every JVM supports
			// UTF-8, so the catch only satisfies the checked exception.
			params += "&fh_ini=" + URLEncoder.encode(Utiles.FechaToString(desde.getDate()), "utf-8");
			params += "&fh_fin=" + URLEncoder.encode(Utiles.FechaToString(hasta.getDate()), "utf-8");
			params += "&empresa_id=" + VisorControl.getInstance().getIDCompany();
			params += "&marcar_leidos=1";
			if (vehicleSelected != null)
				params += "&vehiculo_id=" + vehicleSelected.getId();
			if (chekMessagesReceive != null) {
				chekMessagesReceive.cancel(true);
				chekMessagesReceive = null;
			}
			chekMessagesReceive = new JobCheckMailBox(this, TypeMailbox.INPUT, messagesReceived, params, 0);
			chekMessagesReceive.execute();
		} catch (UnsupportedEncodingException e) {
			Log.getInstance();
			Log.error("[loadMessagesReceived] " + e.getMessage());
		}
	}

	private void loadMessagesReceived() {
		try {
			// Example of the result with vehicle 42 selected:
			// "&chk_recargas=0&filtro=1&fh_ini=<from>&fh_fin=<to>&empresa_id=<company>&vehiculo_id=42".
			// Without a selected vehicle, the vehiculo_id part is left off.
			String params = "&chk_recargas=0&filtro=1";
			params += "&fh_ini=" + URLEncoder.encode(Utiles.FechaToString(desde.getDate()), "utf-8");
			params += "&fh_fin=" + URLEncoder.encode(Utiles.FechaToString(hasta.getDate()), "utf-8");
			params += "&empresa_id=" + VisorControl.getInstance().getIDCompany();
			if (vehicleSelected != null)
				params += "&vehiculo_id=" + vehicleSelected.getId();
			// Cancelling the previous Received worker before starting a new one keeps rapid date
			// or vehicle changes from running two loads into the same model.
			if (chekMessagesReceive != null) {
				chekMessagesReceive.cancel(true);
				chekMessagesReceive = null;
			}
			chekMessagesReceive = new JobCheckMailBox(this, TypeMailbox.INPUT, messagesReceived, params, 0);
			chekMessagesReceive.execute();
		} catch (UnsupportedEncodingException e) {
			Log.getInstance();
			Log.error("[loadMessagesReceived] " + e.getMessage());
		}
	}

	private void loadMessagesDispatched() {
		try {
			String params = "&chk_recargas=0&filtro=1";
			params += "&fh_ini=" + URLEncoder.encode(Utiles.FechaToString(desde.getDate()), "utf-8");
			params += "&fh_fin=" + URLEncoder.encode(Utiles.FechaToString(hasta.getDate()), "utf-8");
			params += "&empresa_id=" + VisorControl.getInstance().getIDCompany();
			if (vehicleSelected != null)
				params += "&vehiculo_id=" + vehicleSelected.getId();
			// The Sent box has its own worker slot, so this cancel never affects a Received load.
			if (checkMessagesDispatched != null) {
				checkMessagesDispatched.cancel(true);
				checkMessagesDispatched = null;
			}
			checkMessagesDispatched = new JobCheckMailBox(this, TypeMailbox.OUTPUT, messagesDispatched, params, 0);
			checkMessagesDispatched.execute();
		} catch (UnsupportedEncodingException e) {
			Log.getInstance();
			Log.error("[loadMessagesDispatched] " + e.getMessage());
		}
	}

	/**
	 * Muestra en negrita las celdas de los mensajes no leídos.
	 */
	private class FontRender extends JLabel implements TableCellRenderer {

		public FontRender() {
			super();
			setOpaque(true);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			if (value != null) {
				// The row is passed straight to getElement, so view rows must match model rows,
				// which holds because no sorter is set here. The cast requires a
				// TableModelMessagesBox model, which the Received table has.
				MessageWrapper mensaje = (MessageWrapper) ((TableModelMessagesBox) table.getModel()).getElement(row);
				// Unread messages are drawn in bold 12-point type and read messages in plain type.
				if (mensaje.isUnread()) {
					Font fuente = new Font("Sans Serif", Font.BOLD, 12);
					setFont(fuente);
				} else {
					Font fuente = new Font("Sans Serif", Font.PLAIN, 12);
					setFont(fuente);
				}
				setText(value.toString());
			}
			// Colours are set for every cell, so the opaque label shows the selection highlight
			// correctly.
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
			return this;
		}
	}

	private class TableSelectionHandler implements ListSelectionListener {
		private TableModelMessagesBox tbm;
		private JEditorPane componentTxt;

		public TableSelectionHandler(TableModelMessagesBox tbm, JEditorPane componentTxt) {
			super();
			this.tbm = tbm;
			this.componentTxt = componentTxt;
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Intermediate events during a drag are skipped; the pane updates once the selection
			// settles.
			if (!e.getValueIsAdjusting()) {
				final ListSelectionModel lsm = (ListSelectionModel) e.getSource();
				int index = lsm.getMinSelectionIndex();
				// An empty selection blanks the message text pane.
				if (index == -1) {
					lsm.clearSelection();
					componentTxt.setText("");
				} else {
					MessageWrapper msg = (MessageWrapper) tbm.getElement(index);
					// A null element leaves the previous text in place.
					if (msg != null)
						componentTxt.setText(msg.getMessage());
				}
			}
		}
	}

	private class InteractiveTableModelListener implements TableModelListener {
		@Override
		public void tableChanged(TableModelEvent e) {
		}
	}

	@Override
	public void dispose() {
		// Stops the background inbox worker only if one was started; the field is cleared either
		// way. Clearing INSTANCE makes the next getInstance build a new dialog.
		if (workerInputMessages != null)
			workerInputMessages.stop();
		workerInputMessages = null;
		// The notice animation and the mailbox loads end with the dialog; a reopened window is a
		// new dialog that starts its own.
		if (workerInformant != null)
			workerInformant.cancel(true);
		if (chekMessagesReceive != null)
			chekMessagesReceive.cancel(true);
		if (checkMessagesDispatched != null)
			checkMessagesDispatched.cancel(true);
		INSTANCE = null;
		super.dispose();
	}

	@Override
	public void update(INotificacion<?, ?> notificacion) {
		// A notification from TableModelMessagesTo carries a Long. A non-null value clears the
		// vehicle filter, shows the Sent tab and reloads only the Sent box. Any other notification
		// is treated as a FastTable of new received messages.
		if (notificacion.getHandler() instanceof TableModelMessagesTo) {
			Long Id = (Long) notificacion.getContent();
			if (Id != null) {
				selectTab(TypeMailbox.OUTPUT);
				loadMessagesDispatched();
			}
		} else {
			if (lstMensajesNuevos == null)
				lstMensajesNuevos = new FastTable();
			FastTable nuevosmensajes = (FastTable) notificacion.getContent();
			// Batches are added to the buffer, so two notifications of 2 and 3 messages before a
			// click give 5 messages in the table.
			lstMensajesNuevos.addAll(nuevosmensajes);
			// Only one animation job runs at a time; it is cancelled and set to null only from the
			// label click handler, and cancelled without clearing it when the dialog is disposed.
			if (workerInformant == null) {
				workerInformant = new JobAnimationInformant(lblInformant);
				workerInformant.execute();
			}
		}
	}

	/**
	 * Drops the vehicle filter first by clearing the list selection, vehicleSelected and
	 * indexSelected, and it does not reload. INPUT selects tab 0 and any other value selects tab
	 * 1.
	 */
	public void selectTab(TypeMailbox box) {
		final ListSelectionModel model = jlistVehicles.getSelectionModel();
		if (indexSelected != -1) {
			model.removeSelectionInterval(0, indexSelected);
			vehicleSelected = null;
			indexSelected = -1;
		}
		if (box == TypeMailbox.INPUT)
			tabbs.setSelectedIndex(0);
		else
			tabbs.setSelectedIndex(1);
	}

	/**
	 * Clears the vehicle filter the same way as selectTab and always shows the Sent tab; it starts
	 * no load itself.
	 */
	public void refreshMessagesOut() {
		final ListSelectionModel model = jlistVehicles.getSelectionModel();
		if (indexSelected != -1) {
			model.removeSelectionInterval(0, indexSelected);
			vehicleSelected = null;
			indexSelected = -1;
		}
		tabbs.setSelectedIndex(1);
	}
}
