package visor.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;

import fenravio.gui.MainGUI;

import org.freixas.jcalendar.DateEvent;
import org.freixas.jcalendar.DateListener;
import org.freixas.jcalendar.JCalendarCombo;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import visor.VisorControl;
import visor.elements.Vehiculo;
import visor.enumeration.Marker;
import visor.enumeration.Resultado;
import visor.gui.tabs.JTabContentsTravel;
import visor.utilities.Utiles;

/**
 * This class represents the dialog window to choose the options for the download of the route
 * (extended or summarized), the vehicle to do the route and the dates to be identified.
 */
public class JRecorrido extends JDialog implements WindowListener
{

	/**
	 * The serial version id
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Label text.
	 */
	private static final String VEHICULO = "Vehicle";
	/**
	 * Label text.
	 */
	private static final String TIPORECORRIDO = "Route type";
	/**
	 * Label text.
	 */
	private static final String EXTENDIDO = "Extended";
	/**
	 * Label text.
	 */
	private static final String RESUMIDO = "Summarized";
	/**
	 * Label text.
	 */
	private static final String FECHAYHORA = "Date and time";
	/**
	 * Label text.
	 */
	private static final String DESDE = "From";
	/**
	 * Label text.
	 */
	private static final String HASTA = "To";
	/**
	 * Label text.
	 */
	private static final String DESCARGAR = "Download";
	/**
	 * Label text.
	 */
	private static final String CANCELAR = "Cancel";

	/**
	 * Variable that indicating if the action taken in the modal dialog has been
	 * descending the route or to cancel that operation.
	 */
	private Resultado result = Resultado.CANCELAR;

	/**
	 * The list of the vehicles that can be selected to ask for the route.
	 * This list is the same list of the MainGUI.
	 */
	private List<MapMarker> vehiculos = MainGUI.getMainGUI().previewMap.getMapMarkerList();

	/**
	 * JDialog specific variable
	 */
	private JPanel jContentPane = null;
	
	/**
	 * Group of the route type radio buttons.
	 */
	private ButtonGroup buttonGroup1;

	/**
	 * Extended radio button.
	 */
	private JRadioButton rbtnExtendido;

	/**
	 * Summarized radio button.
	 */
	private JRadioButton rbtnResumido;
	
	/**
	 * Button to keep dates.
	 */
	private JCheckBox chkFijarSeleccionFechas;

	/**
	 * Combo box for the vehicle to be selected.
	 */
	private JComboBox comboVehiculos;
	
	/**
	 * Button to start the download of the route from the system.
	 */
	private JButton btnDescargar;

	/**
	 * Button to cancel the operation to download the route from the system.
	 */
	private JButton btnCancelar;

	/**
	 * Combo box for the initial date of the route.
	 */
	private JCalendarCombo desde;

	/**
	 * Combo box for the final date of the route.
	 */
	private JCalendarCombo hasta;
	
	/**
	 * Label to identify the vehicle combo box.
	 */
	private JLabel lbVehiculos;

	/**
	 * Label to identify the initial date at the route dates.
	 */
	private JLabel lbDesde;

	/**
	 * Label to identify the final date at the route dates.
	 */
	private JLabel lbHasta;

	/**
	 * Panel for the route options.
	 */
	private JPanel jContentOpciones;

	/**
	 * Panel for the date options.
	 */
	private JPanel jContentFechas;

	/**
	 * Check to remove the previous route option selected by user. By default
	 * it is selected to remove the route from the application.
	 */
	private JCheckBox chkRemovePreviousTravel;	

	
	/**
	 * Indicates if the selection of the route type is extended or summarized.
	 * By default it is extended.
	 */
	private boolean recorridoExtendido = true;

	/**
	 * The variable that identifies the vehicle selected from which the route is 
	 * going to be downloaded.
	 */
	private Vehiculo vehiculoSeleccionado;
	
	/**
	 * String that will finally accommodate the parameters that define the
	 * vehicle whose route is going to be downloaded and for which dates.
	 */
	private StringBuffer parametros = null;
	
	/**
	 * Variable that defines the object that controls the application.
	 */
	private VisorControl vc = VisorControl.getInstance();
	
	/**
	 * Variable to establish the first date of the route temporally
	 */
	private Date fh_ini_temp = null;
	
	/**
	 * Variable to establish the final date of the route temporally 
	 */
	private Date fh_fin_temp = null;
	
	/**
	 * Variable that indicates if the dates should be kept constant to all
	 * categories of vehicles.
	 */
	private boolean recordar_fechas = false;
	
	/**
	 * Variable to establish the variable that indicates if it wishes to delete
	 * the previous route.
	 */
	private boolean remove_previous_travel = true;

	/**
	 * Constructor.
	 * <p>
	 * Initialize the GUI for the modal and creates the interface components to
	 * make visible for the user.
	 * 
	 * @param owner the parent frame.
	 * @param indexVehiculo the index of the vehicle associated to the route.
	 */
	public JRecorrido(Frame owner, int indexVehiculo)
	{
		// Modal dialog: the setVisible(true) below blocks the constructor until the dialog is
		// hidden by Download or Cancel, or disposed from the title bar.
		super(owner, true);
		
		// initialize() must run before CargarComboBox(), because the combo's action listener
		// registered there is what sets vehiculoSeleccionado and fills the dates when items are
		// added and selected. Without it vehiculoSeleccionado would stay null.
		initialize();
		CargarComboBox();
		
		// Passing -1 keeps the first vehicle chosen by CargarComboBox(). Any other index must be
		// within the combo's item count.
		if (indexVehiculo>-1)
		{
			comboVehiculos.setSelectedIndex(indexVehiculo);
		}
			
		this.setVisible(true);
		
		// Desactivamos la visibilidad de todos los vehículos
		VisorControl vc = VisorControl.getInstance();
		// Runs only after the dialog has been hidden or closed, whatever the result was.
		vc.viewAllFleet(false);
		vc.UnselectMapVehicle();
		vc.unselectAllMarkersFromMap();
	}

	/**
	 * Return the result obtained at the modal.
	 * 
	 * @return the result obtained at the modal.
	 */
	public Resultado getResult()
	{
		return result;
	}

	/**
	 * Return the parameters for the vehicle and the dates included at the modal.
	 * 
	 * @return the parameters for the vehicle and the dates included at the modal.
	 */
	public String getParametros()
	{
		// parametros is built only by a successful acceptOptions(). Before that it is null, so
		// call this only when getResult() is ACEPTAR.
		return parametros.toString();
	}

	/**
	 * Return true if the route to download is extended, otherwise false.
	 * 
	 * @return true if the route to download is extended, otherwise false.
	 */
	public boolean getExtendido()
	{
		return recorridoExtendido;
	}

	/**
	 * Return the first date selected from the two selected in the modal.
	 * 
	 * @return the first date selected from the two selected in the modal.
	 */
	public Date getDesde()
	{
		return desde.getDate();
	}

	/**
	 * Return the final date selected from the two selected in the modal.
	 * 
	 * @return the final date selected from the two selected in the modal.
	 */
	public Date getHasta()
	{

		return hasta.getDate();
	}

	/**
	 * Returns the content pane of the dialog, creating it on first use.
	 * 
	 * @return the content pane of the dialog.
	 */
	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
		}
		return jContentPane;
	}

	/**
	 * Load at the combo all the license plates selected.
	 */
	private void CargarComboBox()
	{
		// Every marker in the map list must be a Vehiculo, or the cast fails. Combo positions
		// follow the list order, which the combo listener relies on to map the selected index back
		// to the vehicle.
		Iterator<MapMarker> lista = vehiculos.iterator();
		while (lista.hasNext())
			comboVehiculos.addItem(((Vehiculo) lista.next()).getMatricula());

		// The list must hold at least one vehicle, because setSelectedIndex(0) on an empty combo
		// throws. This selection fires the combo listener, which loads the dates for the first
		// vehicle.
		comboVehiculos.setSelectedIndex(0);
	}

	/**
	 * Shows the default internal data for the vehicle selected.
	 * 
	 * @param car the vehicle whose data will appear in the component.
	 */
	private void showData(Vehiculo car)
	{
		// The default window is the last hour of data for the chosen route type; 3600000 ms is one
		// hour. For example, a last date of 10:00 gives From 09:00 and To 10:00.
		GregorianCalendar fIni = new GregorianCalendar();
		GregorianCalendar fFin = new GregorianCalendar();

		// Remembered dates override the per-vehicle defaults. In this case both stored dates must
		// be non-null.
		if (recordar_fechas)
		{
			fIni.setTimeInMillis(fh_ini_temp.getTime());
			fFin.setTimeInMillis(fh_fin_temp.getTime());
		}
		else
		{
			if (rbtnResumido.isSelected())
			{
				fIni.setTimeInMillis(car.getUltFechaResumido().getTime() - 3600000);
				fFin.setTimeInMillis(car.getUltFechaResumido().getTime());
			}
			else
			{
				fIni.setTimeInMillis(car.getUltFechaPosiciones().getTime() - 3600000);
				fFin.setTimeInMillis(car.getUltFechaPosiciones().getTime());
			}
		}

		desde.setDate(fIni.getTime());
		desde.repaint();
		hasta.setDate(fFin.getTime());
		hasta.repaint();
	}

	/**
	 * This method initializes GUI for the modal.
	 */
	private void initialize()
	{
		// The dialog listens to itself so that windowClosed can reset the result when the window
		// is disposed.
		this.addWindowListener(this);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setSize(361, 243);
		this.setResizable(false);
		this.setContentPane(getJContentPane());
		this.setTitle("Download route");
		this.setLocationRelativeTo(MainGUI.getMainGUI());

		
		rbtnExtendido = new JRadioButton(EXTENDIDO);
		// Matches the default of recorridoExtendido being true.
		rbtnExtendido.setSelected(true);
		rbtnResumido = new JRadioButton(RESUMIDO);
		buttonGroup1 = new ButtonGroup();
		
		chkFijarSeleccionFechas = new JCheckBox("Mantain date selection");
		chkFijarSeleccionFechas.setToolTipText("Dates mantain fixed independent from the type of route");
		
		chkRemovePreviousTravel = new JCheckBox("Delete previous route");
		chkRemovePreviousTravel.setToolTipText("Deactivate this option to visualize more than one route");
		
		comboVehiculos = new JComboBox();
		
		btnDescargar = new JButton(DESCARGAR);
		btnDescargar.setActionCommand(DESCARGAR);
		
		btnCancelar = new JButton(CANCELAR);
		btnCancelar.setActionCommand(CANCELAR);
		
		// Calendarios con fecha y hora
		desde = new JCalendarCombo(3, false);
		hasta = new JCalendarCombo(3, false);
		
		lbVehiculos = new JLabel("Vehicle: ");
		lbVehiculos.setLabelFor(comboVehiculos);

		lbDesde = new JLabel(DESDE+": ");
		lbDesde.setLabelFor(desde);
		
		lbHasta = new JLabel(HASTA+": ");
		lbHasta.setLabelFor(hasta);
		
		jContentOpciones = new JPanel();
		jContentFechas = new JPanel();
		
		comboVehiculos.setEditable(false);
		
		// Cargo las posibles fechas que estuvieran seleccionadas de otra
		// anterior selección.
		fh_ini_temp = vc.recorrido_fecha_ini;
		fh_fin_temp = vc.recorrido_fecha_fin;
		
		recordar_fechas = vc.recorrido_recordar_fechas;
		remove_previous_travel = vc.remove_previous_travel;
		
		// Selección de fijar la selección de las fechas
		chkFijarSeleccionFechas.setSelected(recordar_fechas);
		// Checking the box snapshots the dates shown at that moment. Unchecking only clears the
		// flag, so the last snapshot is still written back to VisorControl on accept.
		chkFijarSeleccionFechas.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (chkFijarSeleccionFechas.isSelected())
				{
					fh_ini_temp = desde.getDate();
					fh_fin_temp = hasta.getDate();
					recordar_fechas = true;
				}
				else
				{
					recordar_fechas = false;
				}
			}
		});

		// Selección de eliminar el anterior recorrido dibujado
		chkRemovePreviousTravel.setSelected(remove_previous_travel);
		chkRemovePreviousTravel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				remove_previous_travel = ((JCheckBox)e.getSource()).isSelected();
			}
		});


		// Selección del vehículo
		comboVehiculos.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// vehiculos must keep the same order and size while the dialog is open, because
				// the combo index is used directly as a list index.
				vehiculoSeleccionado = (Vehiculo) vehiculos.get(comboVehiculos
						.getSelectedIndex());

				// MOBILE vehicles can only download the summarized route, so the Extended option
				// is disabled and deselected. The static JTabContentsTravel.extendido is kept in
				// step with recorridoExtendido on every change.
				if (vehiculoSeleccionado.getTipoVehiculo() == Marker.MOBILE)
				{
					recorridoExtendido = false;
					rbtnExtendido.setSelected(false);
					rbtnExtendido.setEnabled(false);
					// Por defecto descarga el resumido
					JTabContentsTravel.extendido = false;
					rbtnResumido.setSelected(true);
				}
				else
				{
					recorridoExtendido = true;
					rbtnExtendido.setEnabled(true);
					rbtnExtendido.setSelected(true);
					// Por defecto descarga el extendido
					JTabContentsTravel.extendido = true;
					rbtnResumido.setSelected(false);
				}

				// Reloads From and To for the newly selected vehicle and route type, unless the
				// dates are being kept.
				showData(vehiculoSeleccionado);
			}
		});

		// Selección de descargar los parámetros de la modal.
		btnDescargar.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				acceptOptions();
			}
		});

		// Selección de cancelar los parámetros del modal.
		btnCancelar.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				discardOptions();
			}
		});

		// Selección Extendido
		rbtnExtendido.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				recorridoExtendido = true;
				JTabContentsTravel.extendido = true;
				showData(vehiculoSeleccionado);
			}
		});

		// Selección del recorrido resumido
		rbtnResumido.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				recorridoExtendido = false;
				JTabContentsTravel.extendido = false;
				showData(vehiculoSeleccionado);
			}
		});

		// Grouping the two radio buttons makes selecting one deselect the other.
		buttonGroup1.add(rbtnExtendido);
		buttonGroup1.add(rbtnResumido);

		jContentOpciones.setBorder(BorderFactory.createTitledBorder(TIPORECORRIDO));
		jContentFechas.setBorder(BorderFactory.createTitledBorder(FECHAYHORA));

		// Crea los calendarios para las fechas
		desde.setLocale(Locale.getDefault());
		desde.setDateFormat(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM));
		// This starting value (one hour before now) is replaced by showData() as soon as the combo
		// selects a vehicle.
		desde.setDate(new Date(Math.abs(System.currentTimeMillis() - 3600000)));
		// Null dates are refused, so getDate() on both calendars never returns null once set.
		desde.setNullAllowed(false);
		desde.setEditable(true);
		desde.addDateListener(new DateListener()
		{
			@Override
			public void dateChanged(DateEvent de)
			{
				// While the box is checked, every edit updates the remembered date.
				if (chkFijarSeleccionFechas.isSelected())
				{
					fh_ini_temp = desde.getDate();
				}
			}
		});
		hasta.setLocale(Locale.getDefault());
		hasta.setDateFormat(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM));
		hasta.setDate(new Date(System.currentTimeMillis()));
		hasta.setNullAllowed(false);
		hasta.setEditable(true);
		hasta.addDateListener(new DateListener()
		{
			public void dateChanged(DateEvent e)
			{
				if (chkFijarSeleccionFechas.isSelected())
				{
					fh_fin_temp = hasta.getDate();
				}
			}
		});

		// Variable para almacenar los componentes del panel.
		GroupLayout panelLayoutRecorrido = new GroupLayout(jContentOpciones);
		// Establece la disposición del panel.
		jContentOpciones.setLayout(panelLayoutRecorrido);

		panelLayoutRecorrido.setHorizontalGroup(
			        panelLayoutRecorrido.createParallelGroup(GroupLayout.Alignment.LEADING)
			            .addGroup(panelLayoutRecorrido.createSequentialGroup()
			                .addContainerGap()
			                .addGroup(panelLayoutRecorrido.createParallelGroup(GroupLayout.Alignment.LEADING)
			                    .addComponent(rbtnExtendido)
			                    .addComponent(rbtnResumido))
			                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		
		panelLayoutRecorrido.setVerticalGroup(
		    panelLayoutRecorrido.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(panelLayoutRecorrido.createSequentialGroup()
		            .addComponent(rbtnExtendido)
		            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		            .addComponent(rbtnResumido))
		);

		// Variable para almacenar los componentes del panel.
		GroupLayout panelLayoutFechaHora = new GroupLayout(jContentFechas);
		// Establece la disposición del panel.
		jContentFechas.setLayout(panelLayoutFechaHora);

		panelLayoutFechaHora.setHorizontalGroup(
			panelLayoutFechaHora.createParallelGroup(GroupLayout.Alignment.LEADING)
			    .addGroup(panelLayoutFechaHora.createSequentialGroup()
			    	.addComponent(chkFijarSeleccionFechas)
			    	.addContainerGap(151, Short.MAX_VALUE))
			    .addGroup(panelLayoutFechaHora.createSequentialGroup()
			        .addComponent(lbDesde)
			        .addContainerGap(151, Short.MAX_VALUE))
			    .addComponent(desde, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
			    .addGroup(panelLayoutFechaHora.createSequentialGroup()
			        .addComponent(lbHasta)
			        .addGap(148))
			    .addComponent(hasta, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
		);
		panelLayoutFechaHora.setVerticalGroup(
			panelLayoutFechaHora.createParallelGroup(GroupLayout.Alignment.LEADING)
			    .addGroup(panelLayoutFechaHora.createSequentialGroup()
			    	.addComponent(chkFijarSeleccionFechas)
			    	.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			        .addComponent(lbDesde)
			        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			        .addComponent(desde, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
			        .addComponent(lbHasta)
			        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			        .addComponent(hasta, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);

		// Variable para el GroupLayout del panel principal.
		GroupLayout layout = new GroupLayout(getContentPane());
		// getContentPane() is jContentPane, so this GroupLayout replaces the BorderLayout set in
		// getJContentPane().
		getContentPane().setLayout(layout);
		
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			    .addGroup(layout.createSequentialGroup()
			        .addContainerGap()
			        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
			        	.addGroup(layout.createSequentialGroup()
			        		.addComponent(lbVehiculos)
			        		.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			        		.addComponent(comboVehiculos, 0, 267, Short.MAX_VALUE))
			            .addGroup(layout.createSequentialGroup()
			                .addComponent(chkRemovePreviousTravel)
			                .addGap(0, 215, Short.MAX_VALUE))
			            .addGroup(layout.createSequentialGroup()
			                .addComponent(jContentOpciones, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			                .addComponent(jContentFechas, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
			            .addGroup(layout.createSequentialGroup()
			                .addComponent(btnDescargar)
			                .addGap(86)
			                .addComponent(btnCancelar)))
			        .addContainerGap())
		);
		layout.setVerticalGroup(
		    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(layout.createSequentialGroup()
		            .addContainerGap()
		            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
		                .addComponent(lbVehiculos)
		                .addComponent(comboVehiculos, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		            .addComponent(chkRemovePreviousTravel)
		            .addGap(18)
		            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                .addComponent(jContentOpciones, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                .addComponent(jContentFechas, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		            .addGap(18)
		            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
		                .addComponent(btnDescargar)
		                .addComponent(btnCancelar))
		            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		
		
		// pack() resizes the dialog to the layout's preferred size, so the size passed to setSize
		// earlier is not the final one.
		pack();
	}

	/**
	 * Invoked when the window is set to be the active window.
	 */
	@Override
	public void windowActivated(WindowEvent e)
	{

	}

	/**
	 * Invoked when a window has been closed as the result of calling dispose on
	 * the window.
	 */
	@Override
	public void windowClosed(WindowEvent e)
	{
		// Fired only when the dialog is disposed, which here means closing it from the title bar
		// (DISPOSE_ON_CLOSE). Download and Cancel only hide the dialog, so this does not run after
		// them.
		result = Resultado.CANCELAR;		
	}

	/**
	 * Invoked when the user attempts to close the window from the window's
	 * system menu.
	 */
	@Override
	public void windowClosing(WindowEvent e)
	{
		
	}

	/**
	 * Invoked when a Window is no longer the active Window..
	 */
	@Override
	public void windowDeactivated(WindowEvent e)
	{
		
	}

	/**
	 * Invoked when a window is changed from a minimized to a normal state.
	 */
	@Override
	public void windowDeiconified(WindowEvent e)
	{
		
	}

	/**
	 * Invoked when a window is changed from a normal to a minimized state.
	 */
	@Override
	public void windowIconified(WindowEvent e)
	{
		
	}

	/**
	 * Invoked the first time a window is made visible.
	 */
	@Override
	public void windowOpened(WindowEvent e)
	{
		
	}

	/**
	 * Executed when the user has accepted at the screen settings options of the
	 * route.
	 */
	public void acceptOptions()
	{
		if(desde == null && hasta == null)
		{
			JOptionPane.showMessageDialog(this, "Date format is not correct.", "Wrong date", JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Equal dates are accepted; only a From date later than the To date is refused.
		if(desde.getDate().compareTo(hasta.getDate())>0)
		{
			JOptionPane.showMessageDialog(this, 
					"Initial date can not be posterior to final date",
					"Incorrect selection", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		// Builds a query string such as "vehiculo_id=<id>&fh_ini=<from>&fh_fin=<to>", with each
		// date formatted and encoded to ISO-8859-1.
		parametros = new StringBuffer();
		parametros.append("vehiculo_id=");
		parametros.append(vehiculoSeleccionado.getId());
		if(!recorridoExtendido)
		{
			parametros.append("&fh_ini=");
			parametros.append(Utiles.CodificarISO88591(Utiles.FechaToString(desde.getDate())));
			parametros.append("&fh_fin=");
			parametros.append(Utiles.CodificarISO88591(Utiles.FechaToString(hasta.getDate())));
		}
		else
		{
			// For extended routes, position data ends at getUltFechaPosiciones(). When the monitor
			// date is later, the requested range is split at that point, and fh_fin_mon carries
			// the part after it.
			if(vehiculoSeleccionado.getUltFechaMonitor().getTime() <= vehiculoSeleccionado.getUltFechaPosiciones().getTime())
			{
				parametros.append("&fh_ini=");
				parametros.append(Utiles.CodificarISO88591(Utiles.FechaToString(desde.getDate())));
				parametros.append("&fh_fin=");
				parametros.append(Utiles.CodificarISO88591(Utiles.FechaToString(hasta.getDate())));
			}
			else
			{
				// Todas las fechas están en el rango del resumido
				if(desde.getDate().getTime() >= vehiculoSeleccionado.getUltFechaPosiciones().getTime())
				{
					// The whole range lies after the last position. fh_ini and fh_fin are both set
					// to From, and fh_fin_mon is set to To.
					parametros.append("&fh_ini=");
					parametros.append(Utiles.CodificarISO88591(Utiles.FechaToString(desde.getDate())));
					parametros.append("&fh_fin=");
					parametros.append(Utiles.CodificarISO88591(Utiles.FechaToString(desde.getDate())));
					parametros.append("&fh_fin_mon=");
					parametros.append(Utiles.CodificarISO88591(Utiles.FechaToString(hasta.getDate())));
				}
				else
				{
					// Todas las fechas están en el rango del extendido
					if(hasta.getDate().getTime() <= vehiculoSeleccionado.getUltFechaPosiciones().getTime())
					{
						// The whole range ends at or before the last position, so no split is
						// needed.
						parametros.append("&fh_ini=");
						parametros.append(Utiles.CodificarISO88591(Utiles.FechaToString(desde.getDate())));
						parametros.append("&fh_fin=");
						parametros.append(Utiles.CodificarISO88591(Utiles.FechaToString(hasta.getDate())));
					}
					else
					{
						// The range straddles the last position. For example, with positions up to
						// 10:00, a monitor date of 12:00 and a range of 09:00–11:00, this sends
						// fh_ini=09:00, fh_fin=10:00 and fh_fin_mon=11:00.
						parametros.append("&fh_ini=");
						parametros.append(Utiles.CodificarISO88591(Utiles.FechaToString(desde.getDate())));
						parametros.append("&fh_fin=");
						parametros.append(Utiles.CodificarISO88591(Utiles.FechaToString(vehiculoSeleccionado.getUltFechaPosiciones())));
						parametros.append("&fh_fin_mon=");
						parametros.append(Utiles.CodificarISO88591(Utiles.FechaToString(hasta.getDate())));
					}
				}
			}
		}
		
		// The remembered dates and the delete-previous choice are stored in VisorControl only on
		// accept. Cancel leaves the stored values unchanged.
		result = Resultado.ACEPTAR;
		vc.recorrido_recordar_fechas = recordar_fechas;
		vc.recorrido_fecha_ini = fh_ini_temp;
		vc.recorrido_fecha_fin = fh_fin_temp;
		vc.remove_previous_travel = remove_previous_travel;
		// Hiding the dialog lets the constructor's blocked setVisible(true) return once this
		// handler finishes. The previous routes are removed before that happens.
		setVisible(false);		
		// Si se quiere eliminar ruta anterior
		if(remove_previous_travel)
			vc.removeAllTravels();
	}

	/**
	 * Return the vehicle whose route is going to be downloaded.
	 * 
	 * @return the vehicle whose route is going to be downloaded.
	 */
	public Vehiculo getVehicleSelect()
	{
		return vehiculoSeleccionado;
	}

	/**
	 * Discard the options of the modal and does not continue with the action
	 * associated to the route download of the system.
	 */
	public void discardOptions()
	{
		// The dialog is only hidden, not disposed, so windowClosed is not triggered here and the
		// result is set explicitly.
		result = Resultado.CANCELAR;
		setVisible(false);
	}

}
