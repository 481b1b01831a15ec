/*
 * A modal Swing dialog that lets the user pick a vehicle and a start and end date-time, then hands
 * them to WinGraphic.show to display the online tachograph graphic. showFormTacografo schedules
 * construction on the event dispatch thread. The constructor builds the components, fills the
 * combo with each vehicle's registration in list order, optionally preselects a vehicle, attaches
 * the button listeners and then blocks in setVisible until the dialog is disposed. The combo's
 * listener keeps vehicleSelected and the enabled state of the calendars and accept button in step
 * with the combo selection.
 */
package visor.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import fenravio.utilities.GBC;

import org.freixas.jcalendar.JCalendarCombo;

import visor.elements.Vehiculo;

/**
 * Formulario para la selecci&oacute;n de opciones y solicitar la grafica <i>OnLine</i>
 * 
 */
public class FormTacografo extends JDialog {

	private static final long serialVersionUID = 1L;

	private static final String VEHICULO = "Veh\u00EDculo";

	private static final String FECHAYHORA = "Fecha y hora";

	private static final String DESDE = "Desde";

	private static final String HASTA = "Hasta";

	private static final String VER = "Ver gr\u00E1fica"; 

	private static final String CANCELAR = "Cancelar";
	
	private JFrame owner;
	private JPanel contentPane;
	private JPanel elementsPane;
	private JPanel buttonPane;
	private JLabel labelVehicle;
	private JComboBox comboVehicles;
	private JLabel labelDesde;
	private JCalendarCombo calendarDesde;
	private JLabel labelHasta;
	private JCalendarCombo calendarHasta;
	private JButton aceptButton;
	private JButton cancelButton;

	/**
	 * Kept at -1 unless a preselected vehicle with online tachograph is found; -1 makes the combo
	 * start with no selection.
	 */
	private int selectedIndex = -1;
	/**
	 * Written only by the combo listener; null whenever the combo has no selection, which
	 * checkAndLaunchRequest reports as a warning.
	 */
	private Vehiculo vehicleSelected;
	private List<Vehiculo> listaVehiculos;


	/**
	 * Metodo para llamar al form desde la clase. Construido para ejecutarse en el EDT
	 * 
	 * @param owner			Frame desde donde se invoca
	 * @param vehicle		Veh&iacute;culo preseleccionado
	 * @param list			Lista de veh&iacute;culos disponibles
	 */
	public static void showFormTacografo(final JFrame owner, final Vehiculo vehicle, final List<Vehiculo> list) {
		// Returns immediately; the modal dialog is built and shown later on the EDT, and the
		// Runnable blocks there until the dialog closes.
		SwingUtilities.invokeLater( new Runnable() {
			@Override
			public void run() {
				new FormTacografo(owner, vehicle, list);
			}
		});
	}

	/**
	 * Crea el formulario modal y lo muestra
	 * 
	 * @param owner			Frame desde donde se invoca
	 * @param vehicle		Veh&iacute;culo preseleccionado
	 * @param list			Lista de veh&iacute;culos disponibles
	 */
	private FormTacografo(JFrame owner, Vehiculo vehicle, List<Vehiculo> list) {
		super(owner, true);
		this.owner = owner;
		this.listaVehiculos = list;
		// initialize must run first because it creates comboVehicles, the calendars and the
		// buttons that the following calls and the combo listener use.
		initialize();
		CargarComboBox();
		// A vehicle without online tachograph, or one not in the list, leaves the index at -1, so
		// the combo starts empty and the accept button disabled.
		if ((vehicle != null) && vehicle.tieneTacografoOnline()) {
			selectedIndex = getIndexVehicleSelected(vehicle);
		}
		// Setting the index explicitly replaces whatever selection the combo made while items were
		// added, and fires the listener that sets the enabled state.
		comboVehicles.setSelectedIndex(selectedIndex);
		this.pack();
		// Must come before setVisible, because for a modal dialog that call does not return until
		// the dialog is closed.
		addListeners();
		this.setVisible(true);
	}

	
	/**
	 * Devuelve la posici&oacute;n del vehiculo seleccionado en la lista
	 *  
	 * @param value		El veh&iacute;culo preseleccionado
	 * 
	 * @return		La posici&oacute;n en la lista del veh&iacute;culo seleccionado
	 */
	private int getIndexVehicleSelected(Vehiculo value) {
		
		int result = -1;
		if (value != null && listaVehiculos != null) {
			// indexOf uses equals and returns the first match, or -1 when the vehicle is absent.
			result = listaVehiculos.indexOf(value);
		}
		return result;
	}


	/**
	 * Carga la lista de veh&iacute;culos desde la lista
	 */
	private void CargarComboBox() {
		if (listaVehiculos != null) {
			for (Iterator<Vehiculo> it = listaVehiculos.iterator(); it.hasNext();) {
				Vehiculo v = it.next();
				// Items are added in list order, so combo index i always corresponds to
				// listaVehiculos.get(i); vehicles with equal registrations still map by position.
				comboVehicles.addItem(v.getMatricula());
			}
		}
	}


	/**
	 * This method initializes contentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (contentPane == null) {
			contentPane = new JPanel();
			contentPane.setLayout(new BorderLayout());
		}
		return contentPane;
	}


	/**
	 * This method initializes elementsPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getElementsPane() {
		if (elementsPane == null) {
			elementsPane = new JPanel(new GridBagLayout());
		}
		return elementsPane;
	}


	/**
	 * This method initializes buttonPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getButtonPane() {
		// Creates both buttons, so addListeners only works after initialize has called this
		// method.
		if (buttonPane == null) {
			buttonPane = new JPanel(new GridBagLayout());
			aceptButton = new JButton(VER);
			cancelButton = new JButton(CANCELAR);
			GBC gbc = GBC.std().insets(5, 5, 5, 5);
			buttonPane.add(aceptButton, gbc);
			buttonPane.add(cancelButton, gbc);
		}
		return buttonPane;
	}


	/**
	 * Get events from controls
	 */
	private void addListeners() {
		aceptButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// On a failed check the dialog stays open so the user can correct the input after
				// the warning.
				if (checkAndLaunchRequest()) dispose();
			}
		});
		cancelButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				dispose();
			}
		});
	}


	/**
	 * Prepara los componentes del formulario
	 */
	private void initialize() {
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setMinimumSize(new Dimension(361, 243));
		this.setResizable(false);
		this.setContentPane(getJContentPane());
		this.setTitle("Gr\u00E1fica Tac\u00F3grafo OnLine");
		this.setLocationRelativeTo(null);
		
		GBC gbc_eolh = GBC.eol().fill(GBC.HORIZONTAL).insets(5, 5, 5, 5);
		labelVehicle = new JLabel(VEHICULO + ": ");
		comboVehicles = new JComboBox<String>();
		comboVehicles.setEditable(false);
		comboVehicles.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				if (comboVehicles.getSelectedIndex() > -1) {
					// Relies on the combo being filled from this same list in the same order.
					vehicleSelected = listaVehiculos.get(comboVehicles.getSelectedIndex()); 
					calendarDesde.setEnabled(true);
					calendarHasta.setEnabled(true);
					aceptButton.setEnabled(true);
				} else {
					vehicleSelected = null;
					calendarDesde.setEnabled(false);
					calendarHasta.setEnabled(false);
					aceptButton.setEnabled(false);
				}
			}
		});
		labelVehicle.setLabelFor(comboVehicles);
		elementsPane = getElementsPane();
		elementsPane.add(labelVehicle, GBC.std().insets(5, 5, 5, 5));
		elementsPane.add(comboVehicles, gbc_eolh);
		
		JPanel panelTime = new JPanel(new GridBagLayout());
		panelTime.setBorder(BorderFactory.createTitledBorder(FECHAYHORA));
		labelDesde = new JLabel(DESDE + ": ");
		// Estilo 3: muestra fecha y hora
		calendarDesde = new JCalendarCombo(3, false);
		calendarDesde.setLocale( Locale.getDefault() );
		calendarDesde.setDateFormat( DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.MEDIUM ) );
		// Start defaults to 00:00:00 of the current day in the default time zone, for example
		// today at midnight.
		Calendar horaInicial = Calendar.getInstance(Locale.getDefault());
		horaInicial.setTimeInMillis( System.currentTimeMillis());
		horaInicial.set(Calendar.HOUR_OF_DAY, 0);
		horaInicial.set(Calendar.MINUTE, 0);
		horaInicial.set(Calendar.SECOND, 0);
		calendarDesde.setDate(horaInicial.getTime());
		calendarDesde.setNullAllowed( false );
		calendarDesde.setEditable(true);
		labelDesde.setLabelFor(calendarDesde);
		labelHasta = new JLabel(HASTA + ": ");
		calendarHasta = new JCalendarCombo(3, false);
		calendarHasta.setLocale( Locale.getDefault() );
		calendarHasta.setDateFormat( DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.MEDIUM ) );
		Calendar horaFinal = Calendar.getInstance(Locale.getDefault());
		horaFinal.setTime(horaInicial.getTime());
		// End is start plus 24 hours, for example from 00:00:00 today to 00:00:00 tomorrow; add
		// rolls the date over to the next day.
		horaFinal.add(Calendar.HOUR_OF_DAY, 24);
		calendarHasta.setDate(horaFinal.getTime());
		calendarHasta.setNullAllowed( false );
		calendarHasta.setEditable(true);
		labelHasta.setLabelFor(calendarHasta);
		
		panelTime.add(labelDesde, GBC.std());
		panelTime.add(calendarDesde, gbc_eolh);
		panelTime.add(labelHasta, GBC.std());
		panelTime.add(calendarHasta, gbc_eolh);
		elementsPane.add(panelTime, gbc_eolh);

		// JDialog.add goes to the content pane, whose BorderLayout places the elements in the
		// centre and the buttons in the south.
		this.add(elementsPane);
		this.add(getButtonPane(), BorderLayout.SOUTH);
	}


	/**
	 * Chequea que se han rellenado todos los campos en la forma correcta y muestra la gr&aacute;fica
	 * del veh&iacute;culo seleccionado en el intervalo indicado
	 */
	private boolean checkAndLaunchRequest() {
		boolean result = false;
		String mensaje = null;
		if (vehicleSelected != null) {
			if (calendarDesde != null && calendarHasta != null) {
				// Chequeo de fechas
				if (calendarDesde.getDate().compareTo(calendarHasta.getDate()) < 0) {
					result = true;
					// The graphic is opened with the dialog's owner as its parent, and the accept
					// listener disposes this dialog once this method returns true.
					WinGraphic.show(owner, vehicleSelected, calendarDesde.getDate(), calendarHasta.getDate());
				} else {
					mensaje = "La fecha inicial no puede ser posterior a la fecha final.";
				}
			} else {
				mensaje = "Los formatos de fecha no son v\u00E1lidos.";
			}

		} else {
			mensaje = "Debe seleccionar un veh\u00EDculo.";
		}

		// Every branch that leaves result false also sets mensaje, so the warning always carries a
		// message.
		if (!result) {
			JOptionPane.showMessageDialog(this, mensaje, "Selecci\u00F3n incorrecta", JOptionPane.WARNING_MESSAGE);
		}
		return result;
	}

}
