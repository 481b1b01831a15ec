/*
 * Shows the length of a line measured on the map and lets the user change its unit. A toggle
 * button puts the map into ruler mode. It sets the shared isPaintingRuler flag, hides the fleet,
 * creates the map's RulerLayer on first use and registers this panel as its observer. The layer
 * then calls update with a distance in meters, which is stored and shown by recalculateDistance in
 * the unit picked in the combo. Changing the unit shows the stored value again in the new unit,
 * with no new notification needed. The clear button zeros the value, leaves ruler mode and empties
 * the layer.
 */
package visor.gui.panels;

import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import fenravio.gui.MainGUI;
import fenravio.gui.components.JCollapsiblePanel;
import fenravio.utilities.GBC;

import visor.VisorControl;
import visor.enumeration.EarthMeasure;
import visor.gui.RulerLayer;
import visor.interfaces.INotificacion;
import visor.interfaces.IObservador;
import visor.utilities.Utiles;

public class JRuler extends JCollapsiblePanel implements IObservador {

	private static final long serialVersionUID = 1L;

	/**
	 * Each name's position must match the case numbers in the combo listener, because the selected
	 * index picks the EarthMeasure, not the text.
	 */
	private static final String[] units = { "Meters", "Kilometers", "Miles", "Nautical miles" };
	// etiqueta en la que se muestra el valor
	private JLabel lbValue;
	// lista desplegable para elegir la unidad
	private JComboBox comboUnits;
	/**
	 * Starts as METERS to match index 0. setSelectedIndex(0) runs before the combo listener is
	 * added, so no event sets this field during construction.
	 */
	private EarthMeasure earthmeasure = EarthMeasure.METERS;
	// instancia de control de visor
	private VisorControl vc = VisorControl.getInstance();

	/**
	 * Last distance received through update, in meters, kept so a unit change can convert it
	 * again; the clear button sets it back to 0.
	 */
	private double distance;
	/**
	 * Held as a field so the clear handler can deselect it.
	 */
	JToggleButton btnMedir;

	/**
	 * Builds the panel without a key handler. Unlike the keyed constructor, its toggle does not
	 * unselect the map vehicle.
	 */
	public JRuler() {
		super("Rule", new GridBagLayout());
		initialize();
	}

	/**
	 * Same panel as the no-argument constructor, plus key forwarding from the combo and vehicle
	 * unselection when the ruler is switched on. The two initialize methods repeat the same setup,
	 * so a change to one usually belongs in both.
	 */
	public JRuler(MainGUI.KeyHandler key) {
		super("Rule", new GridBagLayout());
		initialize(key);
	}

	// inicializamos los componentes
	private void initialize() {
		JLabel label = new JLabel(" Measure distance between points:");
		JLabel lblongitud = new JLabel(" Length:");
		lbValue = new JLabel("0.00", JLabel.RIGHT);
		comboUnits = new JComboBox<String>(units);

		// establecemos el tipo de unidad por defecto (metros)
		comboUnits.setSelectedIndex(0);
		// añadimos un escuchador tipo accion al combo de seleccion de unidades
		comboUnits.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox combo = (JComboBox) e.getSource();
				// dependiendo del indice seleccionado establecerla una unidad u otra
				switch (combo.getSelectedIndex()) {
				// The default branch falls back to meters for any index outside 0..3, such as -1
				// when nothing is selected.
				case 0:
					earthmeasure = EarthMeasure.METERS;
					break;
				case 1:
					earthmeasure = EarthMeasure.KILOMETERS;
					break;
				case 2:
					earthmeasure = EarthMeasure.MILES;
					break;
				case 3:
					earthmeasure = EarthMeasure.NAUTICAL_MILES;
					break;
				default:
					earthmeasure = EarthMeasure.METERS;
					break;
				}
				// actualizamos la distancia
				recalculateDistance();
			}
		});

		// Boton para activar la regla
		btnMedir = new JToggleButton(Utiles.MEASURE);
		btnMedir.setToolTipText("Rule");
		btnMedir.setFocusable(false);

		// boton de limpiar el panel
		ImageIcon iconClear = new ImageIcon(Utiles.getScaledImage(Utiles.PAPELERA.getImage(), 21, 22, (float) 1));
		JButton btnClear = new JButton(iconClear);
		btnClear.setToolTipText("Delete rule");
		btnClear.setFocusable(false);

		JToolBar options = new JToolBar();
		options.setFloatable(false);
		options.setOrientation(SwingConstants.HORIZONTAL);
		options.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		options.add(btnMedir);
		options.add(btnClear);

		GBC eol = GBC.eol();
		GBC std = GBC.std().fill(GBC.NONE);

		// mapeamos los componentes a la vista del panel
		addContent(label, eol.fill(GBC.HORIZONTAL));
		addContent(lblongitud, std);
		addContent(lbValue, std.insets(5, 2, 0, 0).fill(GBC.HORIZONTAL));
		addContent(comboUnits, eol.insets(5, 2, 0, 0));
		addContent(options, eol.insets(0, 5, 0, 0));

		// evento de activar la regla
		btnMedir.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JToggleButton btnSource = (JToggleButton) e.getSource();
				// Turning on sets a crosshair cursor over the map's parent, sets the ruler flag
				// and hides the fleet. The layer kept on previewMap is created once and reused,
				// and this panel is added as its listener so it receives distances.
				if (btnSource.isSelected()) {
					MainGUI.getMainGUI().previewMap.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
					vc.isPaintingRuler = true;
					vc.viewAllFleet(false);
					if (MainGUI.getMainGUI().previewMap.layerForRuler == null)
						MainGUI.getMainGUI().previewMap.layerForRuler = new RulerLayer();
					MainGUI.getMainGUI().previewMap.layerForRuler.addListeners(JRuler.this);
				} else {
					// Turning off keeps the layer and what it has drawn; only the flag, the cursor
					// and the listener are undone. The layer is not null here because switching on
					// created it.
					vc.isPaintingRuler = false;
					MainGUI.getMainGUI().previewMap.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					MainGUI.getMainGUI().previewMap.layerForRuler.removeListener(JRuler.this);
				}
			}
		});

		// accion de boton limpiar
		btnClear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The label is reset even when no layer exists yet, while distance is zeroed only
				// when a layer exists.
				lbValue.setText("0.00");
				if (MainGUI.getMainGUI().previewMap.layerForRuler != null) {
					distance = 0d;
					// setSelected does not fire the toggle's action listener, so this handler
					// clears the flag and cursor itself; the panel stays registered on the layer.
					btnMedir.setSelected(false);
					vc.isPaintingRuler = false;
					MainGUI.getMainGUI().previewMap.layerForRuler.clear();
					MainGUI.getMainGUI().previewMap.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					MainGUI.getMainGUI().previewMap.repaint();
				}

			}
		});

	}

	// inicializamos los componentes
	private void initialize(final MainGUI.KeyHandler key) {
		JLabel label = new JLabel(" Measure distance between points:");
		JLabel lblongitud = new JLabel(" Length:");
		lbValue = new JLabel("0.00", JLabel.RIGHT);
		comboUnits = new JComboBox<String>(units);
		// Key presses made while the combo has focus go to the main window's key handler.
		comboUnits.addKeyListener(key);
		// establecemos el tipo de unidad por defecto (metros)
		comboUnits.setSelectedIndex(0);
		// añadimos un escuchador tipo accion al combo de seleccion de unidades
		comboUnits.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox combo = (JComboBox) e.getSource();
				// dependiendo del indice seleccionado establecerla una unidad u otra
				switch (combo.getSelectedIndex()) {
				case 0:
					earthmeasure = EarthMeasure.METERS;
					break;
				case 1:
					earthmeasure = EarthMeasure.KILOMETERS;
					break;
				case 2:
					earthmeasure = EarthMeasure.MILES;
					break;
				case 3:
					earthmeasure = EarthMeasure.NAUTICAL_MILES;
					break;
				default:
					earthmeasure = EarthMeasure.METERS;
					break;
				}
				// actualizamos la distancia
				recalculateDistance();
			}
		});

		// Boton para activar la regla
		btnMedir = new JToggleButton(Utiles.MEASURE);
		btnMedir.setToolTipText("Rule");
		btnMedir.setFocusable(false);
		// evento de activar la regla
		btnMedir.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JToggleButton btnSource = (JToggleButton) e.getSource();
				if (btnSource.isSelected()) {
					MainGUI.getMainGUI().previewMap.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
					vc.isPaintingRuler = true;
					vc.viewAllFleet(false);
					if (MainGUI.getMainGUI().previewMap.layerForRuler == null)
						MainGUI.getMainGUI().previewMap.layerForRuler = new RulerLayer();
					MainGUI.getMainGUI().previewMap.layerForRuler.addListeners(JRuler.this);
					// Only this variant also unselects any vehicle selected on the map when
					// measuring starts.
					VisorControl.getInstance().UnselectMapVehicle();
				} else {
					vc.isPaintingRuler = false;
					MainGUI.getMainGUI().previewMap.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					MainGUI.getMainGUI().previewMap.layerForRuler.removeListener(JRuler.this);
				}
			}
		});

		// boton de limpiar el panel
		ImageIcon iconClear = new ImageIcon(Utiles.getScaledImage(Utiles.PAPELERA.getImage(), 21, 22, (float) 1));
		JButton btnClear = new JButton(iconClear);
		btnClear.setToolTipText("Delete rule");
		btnClear.setFocusable(false);
		// accion de boton limpiar
		btnClear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				lbValue.setText("0.00");
				if (MainGUI.getMainGUI().previewMap.layerForRuler != null) {
					distance = 0d;
					btnMedir.setSelected(false);
					vc.isPaintingRuler = false;
					MainGUI.getMainGUI().previewMap.layerForRuler.clear();
					MainGUI.getMainGUI().previewMap.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					MainGUI.getMainGUI().previewMap.repaint();
				}

			}
		});

		JToolBar options = new JToolBar();
		options.setFloatable(false);
		options.setOrientation(SwingConstants.HORIZONTAL);
		options.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		options.add(btnMedir);
		options.add(btnClear);

		GBC eol = GBC.eol();
		GBC std = GBC.std().fill(GBC.NONE);

		// mapeamos los componentes a la vista del panel
		addContent(label, eol.fill(GBC.HORIZONTAL));
		addContent(lblongitud, std);
		addContent(lbValue, std.insets(5, 2, 0, 0).fill(GBC.HORIZONTAL));
		addContent(comboUnits, eol.insets(5, 2, 0, 0));
		addContent(options, eol.insets(0, 5, 0, 0));

	}

	/**
	 * Unboxes the notification content, so content that is null or not a Double throws instead of
	 * updating the label.
	 */
	@Override
	public void update(INotificacion<?, ?> notificacion) {
		// obtenemos la distancia en metros
		distance = (Double) notificacion.getContent();
		// recalculamos la distancia dependiendo de la unidad seleccionada
		recalculateDistance();
	}

	// metodo para recalcular la distancia y mostrarla correctamente
	private void recalculateDistance() {
		// Example: a distance of 1500 with MILES gives 1500 × 6.21371192E-4 ≈ 0.932057, shown as
		// "0,932". With KILOMETERS it gives 1.5, shown as "1,5". With METERS it stays 1500, shown
		// as "1.500".
		double result = 0d;

		if (earthmeasure == EarthMeasure.KILOMETERS) {
			result = distance * 1.0E-3;
		} else if (earthmeasure == EarthMeasure.MILES) {
			result = distance * 6.21371192E-4;
		} else if (earthmeasure == EarthMeasure.NAUTICAL_MILES) {
			result = distance * 5.39957E-4;
		} else {
			result = distance;
		}

		// The German locale uses a comma for decimals and a dot for grouping, and the minimum
		// fraction digits stay at zero. So the label goes from its initial "0.00" to "0" when a
		// distance of zero is recalculated.
		NumberFormat nf = DecimalFormat.getInstance(Locale.GERMANY);
		nf.setMaximumFractionDigits(3);
		lbValue.setText(nf.format(result));

	}
}
