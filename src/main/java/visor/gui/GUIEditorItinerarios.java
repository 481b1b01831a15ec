/*
 * Lets the user build an itinerary, an ordered list of Track positions, and address it to fleet
 * vehicles whose terminal supports itineraries. It can also load a past or favourite itinerary
 * onto the map and save or delete favourites. Only one dialog exists at a time. The constructor
 * filters the fleet, builds the controls and their table models, then preselects the map's vehicle
 * and starts two background loads. Selecting a vehicle, or any notification from the recipient
 * model, rebuilds a query and restarts the history load into mdlRoutes. Selecting a history or
 * favourite row copies its positions into an ItineraryLayer on the map and into mdlItinerario.
 * show(mapa) must run before any route row is selected, and dispose clears the models and resets
 * the singleton.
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
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import javolution.util.FastTable;

import org.freixas.jcalendar.DateEvent;
import org.freixas.jcalendar.DateListener;
import org.freixas.jcalendar.JCalendarCombo;
import org.openstreetmap.gui.jmapviewer.JMapViewer;

import visor.VisorControl;
import visor.elements.MessageWrapper;
import visor.elements.Track;
import visor.elements.Vehiculo;
import visor.enumeration.TypeDataTerminal;
import visor.enumeration.TypeStatusMessage;
import visor.interfaces.INotificacion;
import visor.interfaces.IObservador;
import visor.model.TableModelFavoritesRoutes;
import visor.model.TableModelHistoryItinerary;
import visor.model.TableModelItineraty;
import visor.model.TableModelMessagesTo;
import visor.utilities.Utiles;
import visor.workers.JobAddItineraryToFavorites;
import visor.workers.JobAnimationIcon;
import visor.workers.JobDispathcItinerary;
import visor.workers.JobLoadFavoritesRoutes;
import visor.workers.JobLoadHistoricalRoutes;
import visor.workers.JobRemoveItineraryToFavorites;

/**
 * The private constructor, getInstance and dispose keep at most one instance referenced in
 * INSTANCE. As an IObservador it registers itself on the recipient model in getDestinatarios, and
 * update reacts to notifications whose handler is that model.
 */
public class GUIEditorItinerarios extends JDialog implements
		IObservador {

	private static final long serialVersionUID = 1L;

	/** Instancia por defecto de esta clase */
	private static GUIEditorItinerarios INSTANCE = null;

	// Mapa de teselas
	private JMapViewer mapa;

	// Lista de vehículos a los que se puede enviar mensaje y recibir el itinerario
	private List<Vehiculo> listavehiculos = new ArrayList<Vehiculo>();

	// Panel lista de vehiculos
	private JListMapMarkers jlistvh;

	// Modelo interno de datos de la tabla
	private TableModelMessagesTo mdlVehiculosTo;
	/**
	 * Positions of the itinerary being edited, shown by tablePosiciones. The history and
	 * favourites selection listeners refill it, the move and delete buttons edit it, and the
	 * Enviar and Añadir a favoritos actions read it.
	 */
	private TableModelItineraty mdlItinerario;

	// Panel de fondo
	private JPanel backGround;

	/**
	 * Recipient table over mdlVehiculosTo. Enviar does nothing but show a message while it has no
	 * rows.
	 */
	private JTable tableItinerariosTo;
	/**
	 * Position table over mdlItinerario. Enviar requires at least one row, and the move and delete
	 * buttons act on its selected rows.
	 */
	private JTable tablePosiciones;

	// Tarea cíclica
	private JobAnimationIcon workAnimation;

	// Etiqueta vacía para la tarea de envio de los mensajes
	private JLabel marcoAnimado = new JLabel();

	// Nombre del itinerario a enviar
	private JTextField txtItinerario;

	// Fecha inicial
	private JCalendarCombo desde;
	// Fecha final
	private JCalendarCombo hasta;

	// Tabla de históricos por vehículo
	private JTable tableHistoryItinerarios;

	// Modelo de datos para el histórico de itinerarios
	private TableModelHistoryItinerary mdlRoutes;

	// Indice del vehículo seleccionado
	private int indexSelectedVh = -1;

	// Hilo para recoger las rutas históricas
	private JobLoadHistoricalRoutes jobGetRoutes;

	/**
	 * Routes of the Favoritos tab. jobGetFavoritesRoutes fills it, and its selection listener and
	 * removeToFavoritos read it by row index.
	 */
	private TableModelFavoritesRoutes mdlFavoritesRoutes;
	private JTable tableFavoritesRoutes;
	/**
	 * Current favourites load. loadFavoritesRoutes cancels it before starting a replacement, so at
	 * most one is referenced.
	 */
	private JobLoadFavoritesRoutes jobGetFavoritesRoutes;

	/** Devuelve la instancia GUIEditorItinerarios */
	public static GUIEditorItinerarios getInstance() {
		// The dialog is built on the first call, and again on the first call after dispose has set
		// INSTANCE back to null. A rebuild also re-reads and re-filters the fleet.
		if (INSTANCE == null) {
			createInstance();
		}

		return INSTANCE;
	}

	/**
	 * Muestra la ventana con el mapa indicado.
	 * 
	 * @param mapa
	 *            Mapa sobre el que se dibujan los itinerarios
	 */
	public void show(JMapViewer mapa) {
		// Selecting a history or favourite row adds a layer to this map and zooms it. Those
		// listeners read this field, so it has to be set before such a row is selected.
		this.mapa = mapa;

		setVisible(true);

		// After the dialog appears, every fleet status marker is hidden and the vehicle and marker
		// selections on the map are cleared.
		VisorControl vc = VisorControl.getInstance();
		// Ocultar todos los marcadores de estados de flota
		vc.viewAllFleet(false);
		// Deseleccionar el vehículo del mapa
		vc.UnselectMapVehicle();
		// Ocultar todos los marcadores
		vc.unselectAllMarkersFromMap();
	}

	/** Crea la instancia GUIEditorItinerarios */
	private static void createInstance() {
		INSTANCE = new GUIEditorItinerarios();
	}

	/** Constructor de la clase GUIEditorItinerarios */
	private GUIEditorItinerarios() {
		// With DISPOSE_ON_CLOSE, closing the window runs the overridden dispose. The singleton is
		// therefore reset on close as well as on Cancelar.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setAlwaysOnTop(true);
		setModal(false);
		setMinimumSize(new Dimension(500, 450));
		setPreferredSize(new Dimension(500, 450));
		setLayout(new GridBagLayout());
		setIconImage(Utiles.LOGO_APP16.getImage());
		setTitle("Itinerarios");

		// Order matters. loadVehicles must fill listavehiculos before createControls copies it
		// into the vehicle JList, and createControls creates the models and jlistvh used by the
		// calls below. mouseListener is already non-null at this point because field initialisers
		// run before the constructor body.
		loadVehicles();
		createControls();

		pack();

		setLocationRelativeTo(null);

		// Preselection and the first loads come last, once mdlVehiculosTo, mdlRoutes and
		// mdlFavoritesRoutes exist. If a vehicle was preselected, the history query is then
		// filtered by it.
		loadVehicleSelected();
		loadHistoricalRoutes();
		loadFavoritesRoutes();
	}

	/** Devuelve el número de vehículos con terminal de itinerarios */
	public int getSizeVehicles() {
		// Counts the filtered list, so fleet vehicles without an itinerary terminal are not
		// included. If setVehiclestoItinerary was called, it counts the list passed there.
		return this.listavehiculos.size();
	}

	/** Selecciona el vehículo seleccionado */
	private void loadVehicleSelected() {

		VisorControl vc = VisorControl.getInstance();
		// Recoger el vehículo seleccionado
		int index = vc.getIndexVehicleSelected();

		// index is a position in the fleet model's list, not in listavehiculos, and -1 means no
		// fleet vehicle is selected.
		if (index > -1) {
			Vehiculo vh = vc.getModelListVehiculos().getVehiculos().get(index);

			// The fleet position is converted to a position in the filtered list only for a
			// connected vehicle with an itinerary terminal. Example: a selected fleet vehicle at
			// index 5 that is the second itinerary-capable one gives indexSelectedVh = 1. A
			// disconnected vehicle leaves indexSelectedVh at -1.
			if (vh.getConectado() && Utiles.hasTerminalItinerary(vh))
				indexSelectedVh = this.listavehiculos.indexOf(vh);

			// indexOf returns -1 when the vehicle is absent from the filtered list, and that also
			// skips the JList selection and the recipient row.
			if (indexSelectedVh > -1) {
				jlistvh.setSelectedIndex(indexSelectedVh);
				addToListReceiver(vh);
			}
		}
	}

	/** Añade vehículos de la flota que tienen terminal itinerario */
	private void loadVehicles() {
		// Recorrer la fota
		VisorControl vc = VisorControl.getInstance();
		// Fleet order is kept, so indices into listavehiculos match the rows of the JList built
		// from it. Connection state is not checked here, only the terminal.
		Iterator<Vehiculo> iterator = vc.getModelListVehiculos().getVehiculos().iterator();

		while (iterator.hasNext()) {
			Vehiculo vehiculo = iterator.next();

			if (Utiles.hasTerminalItinerary(vehiculo)) {
				this.listavehiculos.add(vehiculo);
			}
		}
	}

	/** Sustitue el trabajo de lectura de las rutas guardadas en favoritos y lo lanza de nuevo. */
	public void loadFavoritesRoutes() {
		// Called at start-up, after recipients are added and when the Favoritos tab is opened. Any
		// previous load is cancelled and its reference dropped, so only the newest job is kept.
		if (jobGetFavoritesRoutes != null) {
			jobGetFavoritesRoutes.cancel(true);
			jobGetFavoritesRoutes = null;
		}

		jobGetFavoritesRoutes = new JobLoadFavoritesRoutes(this, mdlFavoritesRoutes);
		jobGetFavoritesRoutes.execute();
	}

	/** Sustituye el trabajo de lectura de las rutas histórica y lo lanza de nuevo. */
	private void loadHistoricalRoutes() {

		// The query range runs from one calendar month before now up to now. Calendar.add clamps
		// the day, so on 31 March the start falls on the last day of February.
		Calendar calendarHasta = Calendar.getInstance();
		Calendar calendarDesde = Calendar.getInstance();
		calendarDesde.add(Calendar.MONTH, -1);

		// Parameters are concatenated as "&name=value" pairs. Each date is formatted with
		// FechaToString and then passed through CodificarISO88591 before it is appended.
		String params = "&filtrar_fh=1";
		params += "&fh_ini=" + Utiles.CodificarISO88591(Utiles.FechaToString(calendarDesde.getTime()));
		params += "&fh_fin=" + Utiles.CodificarISO88591(Utiles.FechaToString(calendarHasta.getTime()));
		params += "&empresa_id=" + VisorControl.getInstance().getIDCompany();

		// vehiculo_id is added only when a vehicle is selected. The size check means get is never
		// called on an empty list. Without a selection, the query carries only the date and
		// company filters.
		if ((indexSelectedVh > -1) && (listavehiculos.size() > 0))
			params += "&vehiculo_id="
					+ listavehiculos.get(indexSelectedVh).getId();

		// The running job is cancelled and released before the new one starts, so only the job
		// with the latest parameters is kept for mdlRoutes.
		if (jobGetRoutes != null) {
			jobGetRoutes.cancel(true);
			jobGetRoutes = null;
		}

		jobGetRoutes = new JobLoadHistoricalRoutes(this, mdlRoutes, params);
		jobGetRoutes.execute();

	}

	/** Libera los recursos de la ventana y la instancia por defecto. */
	@Override
	public void dispose() {
		// Recipient rows are emptied and the model's listeners removed before the reference is
		// dropped. Without removeListeners, notifications from the model could still reach this
		// dialog's update.
		if (mdlVehiculosTo != null) {
			mdlVehiculosTo.getElements().clear();
			mdlVehiculosTo.removeListeners();
		}

		// getRoutes may itself return null, hence the second check.
		if (mdlRoutes != null && mdlRoutes.getRoutes() != null) {
			mdlRoutes.getRoutes().clear();
		}

		if (listavehiculos != null)
			listavehiculos.clear();

		if (jlistvh != null)
			jlistvh.removeAll();

		// Nulling the fields and INSTANCE makes the next getInstance build a new dialog instead of
		// handing back this disposed one.
		mdlItinerario = null;
		mdlVehiculosTo = null;
		mdlRoutes = null;
		listavehiculos = null;
		jlistvh = null;

		INSTANCE = null;

		super.dispose();
	}

	/**
	 * Vehículos que se mostrarán en la lista.
	 * 
	 * @param vehiculos
	 *            Vehiculos a ser añadidos a la lista
	 */
	public void setVehiclestoItinerary(List<Vehiculo> vehiculos) {
		// Only the field is replaced. The vehicle JList keeps the array copied from the earlier
		// list when the controls were built, while indexSelectedVh and the history query index
		// into the new list.
		listavehiculos = vehiculos;
	}

	/**
	 * Vehículo seleccionado de la flota.
	 * 
	 * @param vhSelected
	 *            Vehiculo actualmente seleccionado
	 */
	public void setVehicleSelected(Vehiculo vhSelected) {
		if (vhSelected != null) {
			// Only TABLET and TOMTOM terminals become recipients, and a null argument is ignored.
			// Connection state is not checked here, unlike in the Añadir destinatario button and
			// loadVehicleSelected.
			if (vhSelected.getTypeDataTerminal() == TypeDataTerminal.TABLET
					|| vhSelected.getTypeDataTerminal() == TypeDataTerminal.TOMTOM)
				addToListReceiver(vhSelected);
		}
	}

	/**
	 * Itinerario a cargar en el modelo de datos.
	 * 
	 * @param itinerario
	 *            Itinerario a ser añadido al modelo de datos
	 */
	public void setItinerary(FastTable<Track> itinerario) {
		// A null itinerary leaves the current positions as they are. Otherwise the model's
		// elements are replaced through setItinerario.
		if (itinerario != null) {
			setItinerario(itinerario);
		}
	}

	/**
	 * Marcador individual del itinerario.
	 * 
	 * @param track
	 *            Posición a ser añadida al itinerario.
	 */
	public void setTrackToItinerary(Track track) {
		// A null track is ignored. Any other track is handed to mdlItinerario.addElement.
		if (track != null) {
			addTrackToItinerary(track);
		}
	}

	/** Crea el panel con el filtro de fechas del histórico */
	private JPanel createTopPanelHistoryItinerarios() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 1));

		// desde starts one week before the current time and hasta at the current time. Both refuse
		// null dates and are editable but not focusable.
		desde = new JCalendarCombo(1, false);
		desde.setLocale(Locale.getDefault());
		desde.setDateFormat(DateFormat.getDateInstance(DateFormat.MEDIUM));
		// Una semana antes de la fecha actual
		desde.setDate(new Date(System.currentTimeMillis()
				- 604800000L));
		desde.setNullAllowed(false);
		desde.setEditable(true);
		desde.setFocusable(false);

		desde.addDateListener(new DateListener() {

			@Override
			public void dateChanged(DateEvent event) {

				Calendar calendarDesde = event.getSelectedDate();
				Calendar calendarHasta = hasta.getCalendar();

				// after is strict, so equal start and end dates count as valid and trigger a
				// reload.
				if (calendarDesde.after(calendarHasta)) {
					JOptionPane.showMessageDialog(
							GUIEditorItinerarios.this,
							"El rango de fechas es incoherente, revise la fecha inicial y final.",
							"Rango de fechas incorrecto",
							JOptionPane.INFORMATION_MESSAGE);
				} else {
					loadHistoricalRoutes();
				}
			}
		});

		hasta = new JCalendarCombo(1, false);
		hasta.setLocale(Locale.getDefault());
		hasta.setDateFormat(DateFormat.getDateInstance(DateFormat.MEDIUM));
		hasta.setDate(new Date(System.currentTimeMillis()));
		hasta.setNullAllowed(false);
		hasta.setEditable(true);
		hasta.setFocusable(false);

		hasta.addDateListener(new DateListener() {

			@Override
			public void dateChanged(DateEvent event) {

				Calendar calendarDesde = desde.getCalendar();
				Calendar calendarHasta = event.getSelectedDate();

				// before is strict as well, so an end date equal to the start is accepted.
				if (calendarHasta.before(calendarDesde)) {
					JOptionPane.showMessageDialog(
							GUIEditorItinerarios.this,
							"El rango de fechas es incoherente, revise la fecha inicial y final.",
							"Rango de fechas incorrecto",
							JOptionPane.INFORMATION_MESSAGE);
				} else {
					loadHistoricalRoutes();
				}
			}
		});

		panel.add(new JLabel("Desde"));
		panel.add(desde);
		panel.add(new JLabel("Hasta"));
		panel.add(hasta);

		return panel;
	}

	/** Crea el panel con los itinerarios guardados en favoritos */
	private JPanel createFavoritosItinerariosPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// The model and table are kept in fields because loadFavoritesRoutes, removeToFavoritos
		// and the listener below all use them.
		mdlFavoritesRoutes = new TableModelFavoritesRoutes();
		tableFavoritesRoutes = new JTable(mdlFavoritesRoutes);
		tableFavoritesRoutes.setAutoCreateColumnsFromModel(true);
		tableFavoritesRoutes.setFillsViewportHeight(true);
		tableFavoritesRoutes.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					@Override
					public void valueChanged(ListSelectionEvent event) {
						// Adjusting events are skipped so a route is loaded once per finished
						// selection. getMinSelectionIndex picks the first of several selected rows
						// and returns -1 when the selection is cleared, and the index check
						// handles that case.
						if (!event.getValueIsAdjusting()) {

							ListSelectionModel lsm = (ListSelectionModel) event
									.getSource();

							int index = lsm.getMinSelectionIndex();

							if (index > -1) {
								FastTable<Track> posiciones = mdlFavoritesRoutes
										.getRoute(index).getListPositions();

								// A route without a position list leaves the editor, the name
								// field and the map untouched.
								if (posiciones != null) {
									mdlItinerario.removeAll();

									// The favourite's id is copied into the editor model. Añadir a
									// favoritos then sees an id above 0 and asks whether to
									// overwrite it.
									mdlItinerario
											.setItinerarioID(mdlFavoritesRoutes.getRoute(index).getItineraryId());

									// An existing ItineraryLayer is reused after emptying its
									// list. A new one is added to mapa.mapLayers only when none is
									// found or its list is null, so repeated selections do not
									// pile up layers.
									ItineraryLayer itineraryLayer = (ItineraryLayer) Utiles.searchLayer(ItineraryLayer.class);

									if ((itineraryLayer == null)
											|| (itineraryLayer.getList() == null)) {
										itineraryLayer = new ItineraryLayer();
										mapa.mapLayers.add(itineraryLayer);
									} else
										itineraryLayer.getList().clear();

									// Each position becomes a new Track owned by the itinerary
									// layer, with the same latitude, longitude and description.
									// The route model's own Track objects never go onto the layer.
									for (int i = 0; i < posiciones.size(); i++) {
										Track posicionA = posiciones.get(i);

										Track posicionB = new Track(
												itineraryLayer,
												posicionA.getLat(),
												posicionA.getLon());
										posicionB.setDescription(posicionA
												.getDescription());
										itineraryLayer.addTrack(posicionB);
									}

									txtItinerario
											.setText(mdlFavoritesRoutes
													.getRoute(index)
													.getName());

									// The layer's list is handed to the editor model, and the map
									// view is then fitted to the same positions.
									setItinerario(itineraryLayer.getList());
									mapa.setDisplayToFitMapLayer(itineraryLayer
											.getList());
								}
							}
						}
					}
				});

		tableFavoritesRoutes.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent event) {
			}

			@Override
			public void keyReleased(KeyEvent event) {
			}

			@Override
			public void keyPressed(KeyEvent event) {
				// si ha sido pulsado el botón suprimir
				if (event.getKeyCode() == KeyEvent.VK_DELETE)
					removeToFavoritos();
			}
		});

		// Componente de selección múltiple según creación de la tabla
		JScrollPane scroll = new JScrollPane(tableFavoritesRoutes,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroll.setViewportView(tableFavoritesRoutes);
		scroll.setColumnHeaderView(tableFavoritesRoutes.getTableHeader());

		JPanel toolsPanel = new JPanel();
		toolsPanel.setLayout(new BoxLayout(toolsPanel, BoxLayout.Y_AXIS));

		JButton btnRemoveFavorites = new JButton(Utiles.PAPELERA);
		btnRemoveFavorites.setFocusable(false);
		btnRemoveFavorites.setToolTipText("Borrar itinerarios seleccionados");
		btnRemoveFavorites.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				removeToFavoritos();
			}
		});

		toolsPanel.add(btnRemoveFavorites);

		// The table fills and stretches in column 0. The button stack in column 1 gets no
		// horizontal weight, so it keeps its width and only stretches vertically.
		GridBagConstraints restricciones = new GridBagConstraints();
		restricciones.gridx = 0;
		restricciones.gridy = 0;
		restricciones.weightx = 1.0;
		restricciones.weighty = 1.0;
		restricciones.gridwidth = 1;
		restricciones.gridheight = 1;
		restricciones.fill = GridBagConstraints.BOTH;

		panel.add(scroll, restricciones);

		restricciones.gridx = 1;
		restricciones.weightx = 0.0;
		restricciones.fill = GridBagConstraints.VERTICAL;

		panel.add(toolsPanel, restricciones);

		return panel;
	}

	/**
	 * With no favourite row selected nothing happens. Otherwise the user is asked to confirm
	 * before anything is removed.
	 */
	private void removeToFavoritos() {
		int[] seleccion = tableFavoritesRoutes.getSelectedRows();

		if (seleccion.length > 0) {
			int respuesta = JOptionPane.showConfirmDialog(
					GUIEditorItinerarios.this,
					"¿Desea borrar de la lista de favoritos los itinerarios seleccionados?",
					"Borrar itinerarios", JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);

			// OK_OPTION has the same value as YES_OPTION, so this branch is the Yes answer. No, or
			// closing the prompt, keeps the favourites.
			if (respuesta == JOptionPane.OK_OPTION) {
				// Removal runs in a background job that gets the selected row indices and the
				// model. The editor positions and name are cleared straight away, without waiting
				// for the job to finish.
				JobRemoveItineraryToFavorites jobremoveit = new JobRemoveItineraryToFavorites(
						GUIEditorItinerarios.this, seleccion, mdlFavoritesRoutes);
				jobremoveit.execute();

				mdlItinerario.removeAll();
				txtItinerario.setText("");
			}
		}
	}

	/** Crea el panel con el histórco de itinerarios correspondiente al vehículo seleccionado */
	private JPanel createHistoryItinerariosPanel() {

		GridBagConstraints restricciones = new GridBagConstraints();
		JPanel panelHistoryItinerarios = new JPanel();
		panelHistoryItinerarios.setLayout(new GridBagLayout());

		// mdlRoutes is the model JobLoadHistoricalRoutes writes into. It is created here, so
		// loadHistoricalRoutes must not run before createControls.
		mdlRoutes = new TableModelHistoryItinerary();
		tableHistoryItinerarios = new JTable(mdlRoutes);
		tableHistoryItinerarios.setAutoCreateColumnsFromModel(true);
		tableHistoryItinerarios.setFillsViewportHeight(true);
		tableHistoryItinerarios.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					@Override
					public void valueChanged(ListSelectionEvent event) {
						if (!event.getValueIsAdjusting()) {

							ListSelectionModel lsm = (ListSelectionModel) event
									.getSource();

							int index = lsm.getMinSelectionIndex();

							// This follows the same path to the layer and the editor as the
							// favourites listener, except that no itinerary id is taken from the
							// route.
							if (index > -1) {
								FastTable<Track> posiciones = mdlRoutes
										.getRoute(index).getListPositions();

								if (posiciones != null) {
									mdlItinerario.removeAll();

									ItineraryLayer itineraryLayer = (ItineraryLayer) Utiles
											.searchLayer(ItineraryLayer.class);

									if ((itineraryLayer == null)
											|| (itineraryLayer.getList() == null)) {
										itineraryLayer = new ItineraryLayer();
										mapa.mapLayers.add(itineraryLayer);
									} else
										itineraryLayer.getList().clear();

									for (int i = 0; i < posiciones.size(); i++) {
										Track posicionA = posiciones.get(i);

										Track posicionB = new Track(
												itineraryLayer,
												posicionA.getLat(),
												posicionA.getLon());
										posicionB.setDescription(posicionA
												.getDescription());
										itineraryLayer.addTrack(posicionB);
									}

									txtItinerario.setText(mdlRoutes
											.getRoute(index).getName());

									setItinerario(itineraryLayer.getList());
									mapa.setDisplayToFitMapLayer(itineraryLayer
											.getList());
								}
							}
						}
					}
				});

		// Runs before the dialog is laid out, so the table width is still 0 and
		// setDimensionToColumnTable falls back to its 150 px base.
		setDimensionToColumnTable(tableHistoryItinerarios);

		// Componente de selección múltiple según creación de la tabla
		JScrollPane scroll = new JScrollPane(tableHistoryItinerarios,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroll.setViewportView(tableHistoryItinerarios);
		scroll.setColumnHeaderView(tableHistoryItinerarios.getTableHeader());

		restricciones.weightx = 0.0;
		restricciones.weighty = 0.0;
		restricciones.gridx = 0;
		restricciones.gridy = 0;
		restricciones.gridwidth = 2;
		restricciones.gridheight = 1;
		restricciones.anchor = GridBagConstraints.FIRST_LINE_START;
		restricciones.fill = GridBagConstraints.NONE;
		restricciones.insets = new Insets(0, 0, 5, 0);

		restricciones.weightx = 1.0;
		restricciones.weighty = 1.0;
		restricciones.gridy = 1;
		restricciones.fill = GridBagConstraints.BOTH;
		restricciones.insets = new Insets(0, 0, 0, 0);
		panelHistoryItinerarios.add(scroll, restricciones);

		return panelHistoryItinerarios;
	}

	/** Crea los diferentes componentes de la ventana */
	private void createControls() {

		// Panel superior
		createTopPanel();

		// Vehicles go on the left, and recipients and positions on the right. The divider starts
		// 190 px from the left edge.
		JSplitPane splitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				getJListVehicles(), createRightPanel());

		splitpane.setOneTouchExpandable(true);
		splitpane.setDividerLocation(190);

		// Diseño de los componentes
		GridBagConstraints restricciones = new GridBagConstraints();
		restricciones.gridx = 0;
		restricciones.gridy = 0;
		restricciones.gridheight = 1;
		restricciones.gridwidth = 1;
		restricciones.weightx = 1.0;
		restricciones.weighty = 1.0;
		restricciones.anchor = GridBagConstraints.FIRST_LINE_START;
		restricciones.fill = GridBagConstraints.BOTH;

		// createBackground has to come before the add below, because it creates backGround and
		// adds it to the dialog.
		createBackground();
		backGround.add(splitpane, restricciones);

		restricciones.gridx = 0;
		restricciones.gridy = 1;
		restricciones.gridheight = 1;
		restricciones.gridwidth = 1;
		restricciones.weightx = 1.0;
		restricciones.weighty = 1.0;
		restricciones.anchor = GridBagConstraints.LINE_START;
		restricciones.fill = GridBagConstraints.BOTH;

		// Histórico is tab 0 and Favoritos tab 1 because of the order they are added. The change
		// listener depends on that order.
		JTabbedPane bottomTabs = new JTabbedPane();
		bottomTabs.add("Histórico", createHistoryItinerariosPanel());
		bottomTabs.add("Favoritos", createFavoritosItinerariosPanel());
		bottomTabs.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				JTabbedPane tabPane = (JTabbedPane) e.getSource();

				// Every switch reloads the list of the tab just opened, so it is refreshed each
				// time it is shown.
				if (tabPane.getSelectedIndex() == 0)
					loadHistoricalRoutes();
				else
					loadFavoritesRoutes();
			}
		});

		backGround.add(bottomTabs, restricciones);
	}

	/** Panel Derecho con la información de itinerario */
	private JPanel createRightPanel() {
		GridBagConstraints restricciones = new GridBagConstraints();
		JPanel panel = new JPanel(new GridBagLayout());

		JPanel topLeftPanel = new JPanel();
		topLeftPanel.setLayout(new BoxLayout(topLeftPanel, BoxLayout.Y_AXIS));

		JButton btnAddDestinatario = new JButton(Utiles.BTN_DER);
		btnAddDestinatario.setFocusable(false);
		btnAddDestinatario.setToolTipText("Añadir destinatario");
		btnAddDestinatario.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Recoger los vehículos seleccionados
				Object[] seleccion = jlistvh.getSelectedValues();
				// Recorrer sobre la selección
				if (seleccion != null) {
					// Only connected vehicles in the selection become recipients, and disconnected
					// ones are skipped without a message. No check against the existing recipient
					// rows is made at this point.
					for (int i = 0; i < seleccion.length; i++) {
						// Recoger el vehículo
						Vehiculo vehiculo = (Vehiculo) seleccion[i];
						if (vehiculo.getConectado())
							addToListReceiver(vehiculo);
					}

					// Recargar las rutas favoritas
					loadFavoritesRoutes();
				}
			}
		});

		JButton btnRemoveDestinatario = new JButton(Utiles.BTN_IZQ);
		btnRemoveDestinatario.setFocusable(false);
		btnRemoveDestinatario.setToolTipText("Descartar destinatario");
		btnRemoveDestinatario.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// An empty selection passes an empty array to removeRows. The Delete key on the
				// recipient table does the same work.
				int[] seleccion = tableItinerariosTo.getSelectedRows();

				TableModelMessagesTo modelo = (TableModelMessagesTo) tableItinerariosTo.getModel();

				modelo.removeRows(seleccion);
			}
		});

		topLeftPanel.add(btnAddDestinatario);
		topLeftPanel.add(btnRemoveDestinatario);

		restricciones.gridx = 0;
		restricciones.gridy = 0;
		restricciones.gridheight = 1;
		restricciones.weightx = 0.0;
		restricciones.weighty = 1.0;
		restricciones.anchor = GridBagConstraints.LINE_START;
		restricciones.fill = GridBagConstraints.VERTICAL;
		restricciones.insets = new Insets(10, 5, 0, 0);

		panel.add(topLeftPanel, restricciones);

		JPanel bottomLeftPanel = new JPanel();
		bottomLeftPanel.setLayout(new BoxLayout(bottomLeftPanel,
				BoxLayout.Y_AXIS));

		JButton btnRemove = new JButton(new ImageIcon(Utiles.getScaledImage(Utiles.NOSELECTED.getImage(), 14, 12, 1.0f)));
		btnRemove.setFocusable(false);
		btnRemove.setToolTipText("Eliminar de la lista");
		btnRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Removes the selected position rows from the editor model. The map layer is not
				// touched here.
				int[] seleccion = tablePosiciones.getSelectedRows();

				TableModelItineraty modelo = (TableModelItineraty) tablePosiciones.getModel();
				modelo.removeRows(seleccion);
			}
		});

		JButton btnSubir = new JButton(Utiles.SUBIR);
		btnSubir.setFocusable(false);
		btnSubir.setToolTipText("Desplazar hacia el principio de la lista");
		btnSubir.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// getSelectedRow returns the first selected row, or -1 when nothing is selected,
				// and the value goes to the model unchanged. btnBajar does the same with moveNext.
				int index = tablePosiciones.getSelectedRow();

				mdlItinerario.movePrevious(index);
			}
		});

		JButton btnBajar = new JButton(Utiles.BAJAR);
		btnBajar.setFocusable(false);
		btnBajar.setToolTipText("Desplazar hacia el final de la lista");
		btnBajar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int index = tablePosiciones.getSelectedRow();

				mdlItinerario.moveNext(index);
			}
		});

		JButton btnAddFavorites = new JButton(new ImageIcon(Utiles.getScaledImage(Utiles.ADD_FAVORITES.getImage(),
				14, 12, 1.0f)));
		btnAddFavorites.setFocusable(false);
		btnAddFavorites.setToolTipText("Añadir a favoritos");
		btnAddFavorites.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// respuesta stays YES_OPTION when the itinerary has no ID above 0. In that case the
				// job runs without asking and the ID is kept. Answering No resets the ID to 0,
				// matching the dialog text that No saves it as new. Cancel, or closing the prompt,
				// skips the job.
				int respuesta = JOptionPane.YES_OPTION;

				if (mdlItinerario.getItinerarioID() > 0)
					respuesta = JOptionPane.showConfirmDialog(
							GUIEditorItinerarios.this,
							"¿Desea sobreescribir el itinerario actual?\nEn ese caso pulse (Sí).\nPulse (No) para guardarlo "
									+ "como nuevo o (Cancelar) para ignorar los cambios.",
							"Sobreescribir itinerario",
							JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE);

				if (respuesta == JOptionPane.YES_OPTION || respuesta == JOptionPane.NO_OPTION) {
					if (respuesta == JOptionPane.NO_OPTION)
						mdlItinerario.setItinerarioID(0);

					// The job gets the editor model itself and the name-field text as it is at
					// click time.
					JobAddItineraryToFavorites job = new JobAddItineraryToFavorites(
							GUIEditorItinerarios.this, mdlItinerario, txtItinerario.getText());
					job.execute();
				}
			}
		});

		bottomLeftPanel.add(btnSubir);
		bottomLeftPanel.add(btnBajar);
		bottomLeftPanel.add(btnRemove);
		bottomLeftPanel.add(btnAddFavorites);

		// Column 0 holds two button stacks, the recipient buttons in row 0 and the position
		// buttons in row 1. Column 1 spans both rows with the recipients and positions split.
		restricciones.gridx = 0;
		restricciones.gridy = 1;
		restricciones.gridheight = 1;
		restricciones.weightx = 0.0;
		restricciones.weighty = 1.0;
		restricciones.anchor = GridBagConstraints.LINE_END;
		restricciones.fill = GridBagConstraints.VERTICAL;
		restricciones.insets = new Insets(0, 5, 0, 0);

		panel.add(bottomLeftPanel, restricciones);

		restricciones.gridx = 1;
		restricciones.gridy = 0;
		restricciones.gridheight = 2;
		restricciones.weightx = 1.0;
		restricciones.weighty = 1.0;
		restricciones.anchor = GridBagConstraints.LINE_START;
		restricciones.fill = GridBagConstraints.BOTH;

		panel.add(getRightPanel(), restricciones);

		return panel;
	}

	/** Crea el panel de fondo */
	private void createBackground() {
		// The background sits in dialog row 1, under the button bar. It takes all extra space
		// through weights of 1.0 and fill BOTH.
		GridBagConstraints restricciones = new GridBagConstraints();
		backGround = new JPanel(new GridBagLayout());
		// Border lineas
		Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		// Border margen
		Border margin = new EmptyBorder(3, 3, 3, 3);
		// Borde del panel
		backGround.setBorder(new CompoundBorder(border, margin));

		restricciones.gridx = 0;
		restricciones.gridy = 1;
		restricciones.gridheight = 2;
		restricciones.gridwidth = 1;
		restricciones.weightx = 1.0;
		restricciones.weighty = 1.0;
		restricciones.anchor = GridBagConstraints.LINE_START;
		restricciones.fill = GridBagConstraints.BOTH;
		add(backGround, restricciones);
	}

	/** Crea el panel con los botones generales */
	private void createTopPanel() {
		// Buttons are right-aligned. The bar is row 0 of the dialog with weighty 0, so it keeps
		// its height when the dialog grows.
		JPanel panelTop = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 1));

		Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border margin = new EmptyBorder(3, 3, 3, 3);
		panelTop.setBorder(new CompoundBorder(border, margin));

		JButton btnSend = new JButton("Enviar");
		btnSend.setFocusable(false);
		btnSend.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// consultar nº de destinatarios
				if (tableItinerariosTo.getRowCount() > 0) {
					// Both checks must pass: at least one recipient row and at least one position.
					// Each failure shows its own message and no dispatch job is created.
					if (tablePosiciones.getRowCount() > 0)
						// enviar los itinerarios a los terminales
						new JobDispathcItinerary(txtItinerario.getText(),
								mdlVehiculosTo, mdlItinerario);
					else
						JOptionPane
								.showMessageDialog(
										GUIEditorItinerarios.this,
										"Debe asignar algún punto de paso al itinerario.",
										"Itinerario incompleto",
										JOptionPane.INFORMATION_MESSAGE);
				} else
					JOptionPane
							.showMessageDialog(GUIEditorItinerarios.this,
									"Debe indicar el destinatario del itinerario.",
									"Destinatario desconocido",
									JOptionPane.INFORMATION_MESSAGE);

			}
		});

		JButton btnCancel = new JButton("Cancelar");
		btnCancel.setFocusable(false);
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Cancelar goes through the overridden dispose, so it also resets the singleton.
				dispose();
			}
		});

		// Añadir botones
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

		add(panelTop, restricciones);
	}

	/** Crea el panel con los vehículos susceptibles de recibir itinerarios */
	private JPanel getJListVehicles() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(Utiles.createSectionBorder("Vehículos"));

		// The JList is built from an array copy of listavehiculos taken now, in the same order.
		// Its indices match listavehiculos as long as that field is not replaced.
		jlistvh = new JListMapMarkers(null, this.listavehiculos.toArray());
		jlistvh.setShowIcons(true);
		jlistvh.setFocusable(false);
		// Multiple selection lets Añadir destinatario add several vehicles at once. The mouse
		// listener tracks only the lowest selected index.
		jlistvh.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jlistvh.addMouseListener(mouseListener);

		JScrollPane scroll = new JScrollPane(jlistvh,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		GridBagConstraints restricciones = new GridBagConstraints();
		restricciones.weightx = 1.0;
		restricciones.weighty = 1.0;
		restricciones.gridx = 0;
		restricciones.gridy = 0;
		restricciones.gridwidth = 1;
		restricciones.gridheight = 1;
		restricciones.anchor = GridBagConstraints.FIRST_LINE_START;
		restricciones.fill = GridBagConstraints.BOTH;
		panel.add(scroll, restricciones);

		return panel;
	}

	/**
	 * Panel de la derecha
	 */
	private JSplitPane getRightPanel() {
		// Recipients go in the top half, and the itinerary name and positions in the bottom half.
		JSplitPane rightsplitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				getDestinatarios(), getPanelItinerarios());
		rightsplitpane.setOneTouchExpandable(true);

		return rightsplitpane;

	}

	/**
	 * Panel de destinatarios del itinerario
	 */
	private JPanel getDestinatarios() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(Utiles.createSectionBorder("Destinatarios",
				0));

		// The dialog registers itself on the recipient model so that notifications from it reach
		// update().
		mdlVehiculosTo = new TableModelMessagesTo();
		mdlVehiculosTo.addListeners(this);

		tableItinerariosTo = new JTable(mdlVehiculosTo);
		tableItinerariosTo.setTableHeader(null);
		tableItinerariosTo.setRowHeight(26);

		tableItinerariosTo.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent event) {
			}

			@Override
			public void keyReleased(KeyEvent event) {
			}

			@Override
			public void keyPressed(KeyEvent event) {
				// si ha sido pulsado el botón suprimir
				if (event.getKeyCode() == KeyEvent.VK_DELETE) {
					// Delete removes the selected recipient rows, the same as the left-arrow
					// button.
					int[] seleccion = tableItinerariosTo.getSelectedRows();

					TableModelMessagesTo modelo = (TableModelMessagesTo) tableItinerariosTo.getModel();

					modelo.removeRows(seleccion);
				}

			}
		});

		// This must follow table creation. setupColumns reads columns 0 and 2 from the column
		// model the JTable built from mdlVehiculosTo, so that model needs at least three columns.
		setupColumns(tableItinerariosTo);

		// Componente de selección según creación de la tabla
		JScrollPane scroll = new JScrollPane(tableItinerariosTo,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroll.setViewportView(tableItinerariosTo);

		GridBagConstraints restricciones = new GridBagConstraints();
		restricciones.weightx = 1.0;
		restricciones.weighty = 1.0;
		restricciones.gridx = 0;
		restricciones.gridy = 0;
		restricciones.gridwidth = 1;
		restricciones.gridheight = 1;
		restricciones.anchor = GridBagConstraints.FIRST_LINE_START;
		restricciones.fill = GridBagConstraints.BOTH;
		panel.add(scroll, restricciones);

		return panel;
	}

	/**
	 * Sets preferred widths as a share of the current table width: 40% each for columns 0 to 2 and
	 * 25% for any further column.
	 */
	private void setDimensionToColumnTable(JTable table) {

		// The table has no width before the dialog is laid out, so 150 is the base. Multiplying
		// before dividing keeps integer precision. With 150, columns 0 to 2 get 40 * 150 / 100 =
		// 60 px each.
		int anchoTotal = 150;

		if (table.getWidth() > 0)
			anchoTotal = table.getWidth();

		int anchoColumna = 0;
		TableColumnModel columnas = table.getColumnModel();

		for (int i = 0; i < columnas.getColumnCount(); i++) {
			TableColumn columna = columnas.getColumn(i);

			switch (i) {
			case 0:
				anchoColumna = 40 * anchoTotal / 100;
				break;
			case 1:
				anchoColumna = 40 * anchoTotal / 100;
				break;
			case 2:
				anchoColumna = 40 * anchoTotal / 100;
				break;
			default:
				// For columns past 2 with the 150 base, 25 * 150 / 100 = 3750 / 100 = 37 after
				// integer truncation. With a 400 px table, columns 0 to 2 get 160 each and the
				// rest 100. These are preferred widths only, and the table's auto-resize still
				// fits them into the visible width.
				anchoColumna = 25 * anchoTotal / 100;
				break;
			}

			columna.setPreferredWidth(anchoColumna);
		}

	}

	/** Crea el panel con la información asociada al itinerario enviado a los vehículos */
	private JPanel getPanelItinerarios() {
		// Row 1 holds the label and the name field. Row 2 holds the positions table, which spans
		// both columns and takes all extra space.
		GridBagConstraints restricciones = new GridBagConstraints();
		JPanel panelItinerarios = new JPanel(new GridBagLayout());

		restricciones.weightx = 1.0;
		restricciones.weighty = 0.0;
		restricciones.gridx = 0;
		restricciones.gridy = 0;
		restricciones.gridwidth = 2;
		restricciones.gridheight = 1;
		restricciones.anchor = GridBagConstraints.FIRST_LINE_START;
		restricciones.fill = GridBagConstraints.HORIZONTAL;

		// nombre itinerario
		txtItinerario = new JTextField("Itinerario 1");

		JLabel label = new JLabel("Nombre del itinerario: ");
		label.setLabelFor(txtItinerario);

		restricciones.weightx = 0.0;
		restricciones.weighty = 0.0;
		restricciones.gridx = 0;
		restricciones.gridy = 1;
		restricciones.gridwidth = 1;
		restricciones.gridheight = 1;
		restricciones.anchor = GridBagConstraints.LINE_START;
		restricciones.fill = GridBagConstraints.NONE;
		panelItinerarios.add(label, restricciones);

		restricciones.weightx = 0.0;
		restricciones.weighty = 0.0;
		restricciones.gridx = 1;
		restricciones.gridy = 1;
		restricciones.gridwidth = 1;
		restricciones.gridheight = 1;
		restricciones.anchor = GridBagConstraints.CENTER;
		restricciones.fill = GridBagConstraints.HORIZONTAL;
		panelItinerarios.add(txtItinerario, restricciones);

		// mdlItinerario is created here, so the selection listeners, Enviar and Añadir a favoritos
		// all depend on this method having run inside createControls.
		mdlItinerario = new TableModelItineraty();
		tablePosiciones = new JTable(mdlItinerario);
		tablePosiciones.setAutoCreateColumnsFromModel(true);
		tablePosiciones.setFillsViewportHeight(true);

		setDimensionToColumnTable(tablePosiciones);

		// Componente de selección según creación de la tabla
		JScrollPane scroll = new JScrollPane(tablePosiciones,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroll.setViewportView(tablePosiciones);
		scroll.setColumnHeaderView(tablePosiciones.getTableHeader());

		restricciones.weightx = 1.0;
		restricciones.weighty = 1.0;
		restricciones.gridx = 0;
		restricciones.gridy = 2;
		restricciones.gridwidth = 2;
		restricciones.gridheight = 1;
		restricciones.anchor = GridBagConstraints.LAST_LINE_START;
		restricciones.fill = GridBagConstraints.BOTH;
		panelItinerarios.add(scroll, restricciones);

		return panelItinerarios;
	}

	/**
	 * Crea las diferentes columnas de la tabla de destinatarios
	 * 
	 * @param tabla
	 *            Tabla de destinatarios
	 */
	private void setupColumns(JTable tabla) {
		// recoger el modelo de columnas
		TableColumnModel columnModel = tabla.getColumnModel();
		// sección de la tabla
		TableColumn column = null;

		// Columna 0: destinatario
		column = columnModel.getColumn(0);
		// Columns 0 and 2 are capped at 100 px, which leaves the remaining width to column 1.
		column.setMaxWidth(100);

		column.setCellRenderer(new DefaultTableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// super runs even when another component is returned. A String value gets a new
				// centred label with the recipient icon, and any other value uses this default
				// renderer.
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				// Si el resultado anterior es una cadena
				if (value instanceof String) {
					String s = (String) value;
					return new JLabel(s, Utiles.ICON_DESTINATARIO, JLabel.CENTER);
				}

				return this;
			}

		});

		// Columna 2: estado
		column = columnModel.getColumn(2);
		column.setMaxWidth(100);

		column.setCellRenderer(new DefaultTableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				// At most one JobAnimationIcon runs for the whole table. It is created on the
				// first SENDING cell painted and cancelled when a non-SENDING status cell is
				// painted while no row is SENDING. Every SENDING cell returns the same shared
				// marcoAnimado label.
				if (value instanceof TypeStatusMessage) {
					if (value == TypeStatusMessage.SENDING) {
						// crear la tarea si no existe
						if (workAnimation == null) {
							workAnimation = new JobAnimationIcon(table, marcoAnimado);
							workAnimation.execute();
						}
						return marcoAnimado;
					}

					// The scan reads this column in every row each time a non-SENDING cell is
					// painted, so its cost grows with the number of recipients.
					boolean enviando = false;
					for (int i = 0; i < table.getRowCount(); i++)
						if (table.getValueAt(i, column) == TypeStatusMessage.SENDING)
							enviando = true;

					// si se ha ejecutado la tarea y ninguna fila se está enviando
					if (workAnimation != null && !enviando) {
						workAnimation.cancel(true);
						workAnimation = null;
					}

					// UNPROCESSED renders as a blank label, while SENDED and UNCONFIRMED get their
					// status icons. Any other status value falls through to the default renderer.
					if (value == TypeStatusMessage.UNPROCESSED)
						return new JLabel();

					if (value == TypeStatusMessage.SENDED)
						return new JLabel(Utiles.MESSAGE_SENDED);

					if (value == TypeStatusMessage.UNCONFIRMED)
						return new JLabel(Utiles.MESSAGE_UNCONFIRMED);
				}

				return this;
			}
		});
	}

	private void addToListReceiver(Vehiculo vh) {
		// Each call hands a new row to the model with the vehicle id, the getMatricula value as
		// receiver text and status UNPROCESSED, which the status column renders blank.
		MessageWrapper nuevoItinerario = new MessageWrapper();
		nuevoItinerario.setVehicleId(vh.getId());
		nuevoItinerario.setReceiver(vh.getMatricula());
		nuevoItinerario.setStatus(TypeStatusMessage.UNPROCESSED);
		mdlVehiculosTo.addElement(nuevoItinerario);
	}

	/** Añadir posición al itinerario */
	private void addTrackToItinerary(Track track) {
		mdlItinerario.addElement(track);
	}

	/** Añadir itinerario seleccionado */
	private void setItinerario(FastTable<Track> itinerario) {
		// Replaces the editor's positions with the given table. Callers pass either an outside
		// itinerary or the ItineraryLayer list.
		mdlItinerario.setElements(itinerario);
	}

	/** Adaptador del evento de pulsado sobre la lista de vehículos */
	private final MouseListener mouseListener = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent event) {
			// Only left clicks count. If the lowest selected row equals the stored index, the
			// selection is cleared and the index reset. Any other click stores the new lowest
			// index, which is -1 when nothing is selected. Example: with 2 stored, clicking row 2
			// gives -1, and clicking row 4 gives 4. The reload then filters by that vehicle or
			// drops the vehicle filter.
			if (event.getButton() == MouseEvent.BUTTON1) {
				// Recoger el modelo de esta selección
				ListSelectionModel selectionModel = jlistvh.getSelectionModel();
				// índice que corresponde al primer vehículo seleccionado
				int index = selectionModel.getMinSelectionIndex();

				// Si ya había uno seleccionado y es igual al seleccionado
				if ((indexSelectedVh > -1) && (index == indexSelectedVh)) {
					selectionModel.clearSelection();
					indexSelectedVh = -1;
				} else
					indexSelectedVh = index;

				// recargar el histórico de itinerarios de este vehículo
				loadHistoricalRoutes();
			}
		}
	};

	/**
	 * A notification whose handler is the recipient model clears the vehicle selection. The
	 * history is then reloaded with indexSelectedVh at -1, so there is no vehicle filter.
	 * Notifications from any other handler are ignored.
	 */
	@Override
	public void update(INotificacion<?, ?> notificacion) {
		// si ha sido modificado el panel de destinatarios
		if (notificacion.getHandler() instanceof TableModelMessagesTo) {
			// si había un vehículo seleccionado
			if (indexSelectedVh > -1) {
				// recoger el modelo de datos
				ListSelectionModel selectionModel = jlistvh.getSelectionModel();
				// borrar la selección
				selectionModel.clearSelection();
				// índice sin seleccionar
				indexSelectedVh = -1;
			}

			// recargar el histórico de itinerarios
			loadHistoricalRoutes();
		}
	}
}
