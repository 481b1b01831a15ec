/*
 * Lets the user draw an area on the map and copies to the clipboard a URL whose query filters
 * records by the area's bounds. The area toggle sets the shared isPaintingSelector flag, hides the
 * fleet, creates the map's SelectorLayer on first use and registers this panel with it. The static
 * applySelection ends selection mode and calls getLocate. getLocate reads the corner points from
 * SelectorLayer.calculatePoints, multiplies them by 1,000,000, truncates them to int and builds
 * the URL. btnArea, comboModes and points are static, so every instance shares them and they refer
 * to the last JSelector built. Notifications sent to update are ignored.
 */
package visor.gui.panels;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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

import org.openstreetmap.gui.jmapviewer.DefaultMapController;
import org.openstreetmap.gui.jmapviewer.Pop;

import visor.VisorControl;
import visor.enumeration.EarthMeasure;
import visor.gui.SelectorLayer;
import visor.interfaces.INotificacion;
import visor.interfaces.IObservador;
import visor.utilities.Utiles;

public class JSelector extends JCollapsiblePanel implements IObservador {

	private static final long serialVersionUID = 1L;

	/**
	 * The only mode; applySelection and the description switch check its index, 0.
	 */
	private static final String[] modes = { "URL Intranet with Fix and Connected" };
	// lista desplegable para elegir el modo
	private static JComboBox comboModes;
	private EarthMeasure earthmeasure = EarthMeasure.METERS;
	// instancia de control de visor
	private VisorControl vc = VisorControl.getInstance();
	/**
	 * Corner coordinates from the last getLocate call, after they have been multiplied by
	 * 1,000,000.
	 */
	private static double[][] points;
	private JLabel lblDesc;

	/**
	 * Public and static so applySelection can deselect it; each constructor replaces it.
	 */
	public static JToggleButton btnArea;

	/**
	 * Starts collapsed. In this variant the labels and the combo listener set a unit instead of a
	 * mode description. Its clear button leaves the paintPreview and isMarcasCreated flags as they
	 * are.
	 */
	public JSelector() {
		super("Selector", new GridBagLayout());
		this.setCollapsed(true);
		initialize();
	}

	/**
	 * Starts collapsed with the mode description label. It forwards combo key presses to the main
	 * window's handler and unselects any map vehicle when area selection starts.
	 */
	public JSelector(MainGUI.KeyHandler key) {
		super("Selector", new GridBagLayout());
		this.setCollapsed(true);
		initialize(key);
	}

	// inicializamos los componentes
	private void initialize() {
		JLabel label = new JLabel("Measure distance between points:");
		JLabel lblongitud = new JLabel("Length:");
		// The combo holds a single mode, so after setSelectedIndex(0) the listener sees index 0
		// and sets earthmeasure to METERS.
		comboModes = new JComboBox<String>(modes);

		// establecemos el tipo de unidad por defecto (metros)
		comboModes.setSelectedIndex(0);
		// añadimos un escuchador tipo accion al combo de seleccion de unidades
		comboModes.addActionListener(new ActionListener() {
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

			}
		});

		// Boton para marcar una zona
		btnArea = new JToggleButton(Utiles.MEASURE);
		btnArea.setToolTipText("Select Area");
		btnArea.setFocusable(false);

		// evento de activar la seleccion
		btnArea.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JToggleButton btnSource = (JToggleButton) e.getSource();
				// Turning on sets a crosshair cursor, sets the selector flag and hides the fleet.
				// The SelectorLayer kept on previewMap is created once and reused, and this panel
				// is added as its listener.
				if (btnSource.isSelected()) {
					MainGUI.getMainGUI().previewMap.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
					vc.isPaintingSelector = true;
					vc.viewAllFleet(false);
					if (MainGUI.getMainGUI().previewMap.layerForSelector == null)
						MainGUI.getMainGUI().previewMap.layerForSelector = new SelectorLayer();
					MainGUI.getMainGUI().previewMap.layerForSelector.addListeners(JSelector.this);
				} else {
					// Turning off keeps what was drawn; only the flag, the cursor and the listener
					// are undone. The layer exists here because switching on created it.
					vc.isPaintingSelector = false;
					MainGUI.getMainGUI().previewMap.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					MainGUI.getMainGUI().previewMap.layerForSelector.removeListener(JSelector.this);
				}
			}
		});

		// boton de limpiar el panel
		ImageIcon iconClear = new ImageIcon(Utiles.getScaledImage(Utiles.PAPELERA.getImage(), 21, 22, (float) 1));
		JButton btnClear = new JButton(iconClear);
		btnClear.setToolTipText("Delete selection zone");
		btnClear.setFocusable(false);
		// accion de boton limpiar
		btnClear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (MainGUI.getMainGUI().previewMap.layerForSelector != null) {
					// Deselecting through setSelected fires no action event, so the flag and
					// cursor are reset here. With no layer, the click does nothing.
					btnArea.setSelected(false);
					vc.isPaintingSelector = false;
					MainGUI.getMainGUI().previewMap.layerForSelector.clear();
					MainGUI.getMainGUI().previewMap.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					MainGUI.getMainGUI().previewMap.repaint();
				}

			}
		});

		JToolBar options = new JToolBar();
		options.setFloatable(false);
		options.setOrientation(SwingConstants.HORIZONTAL);
		options.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		options.add(btnArea);
		options.add(btnClear);

		GBC eol = GBC.eol();
		GBC std = GBC.std().fill(GBC.NONE);

		// mapeamos los componentes a la vista del panel
		addContent(label, eol.fill(GBC.HORIZONTAL));
		addContent(lblongitud, std);
		addContent(comboModes, eol.insets(5, 2, 0, 0));
		addContent(options, eol.insets(0, 5, 0, 0));

	}

	// inicializamos los componentes
	private void initialize(final MainGUI.KeyHandler key) {
		lblDesc = new JLabel(" Get the link to locate state:");
		JLabel lblongitud = new JLabel(" Mode:");
		comboModes = new JComboBox<String>(modes);
		comboModes.setSelectedIndex(0);
		comboModes.addKeyListener(key);
		// añadimos un escuchador tipo accion al combo de seleccion de modo
		comboModes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox combo = (JComboBox) e.getSource();
				// dependiendo del indice seleccionado se muestra una descripcion u otra
				switch (combo.getSelectedIndex()) {
				case 0:
					lblDesc.setText(" Get the link to locate state:");
					break;
				default:
					lblDesc.setText(" Get the link to locate state:");
				}

			}
		});

		// Boton para marcar una zona
		btnArea = new JToggleButton(Utiles.SELECT_AREA);
		btnArea.setToolTipText("Select Area");
		btnArea.setFocusable(false);
		// evento de activar la seleccion
		btnArea.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JToggleButton btnSource = (JToggleButton) e.getSource();
				if (btnSource.isSelected()) {
					MainGUI.getMainGUI().previewMap.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
					vc.isPaintingSelector = true;
					vc.viewAllFleet(false);
					if (MainGUI.getMainGUI().previewMap.layerForSelector == null)
						MainGUI.getMainGUI().previewMap.layerForSelector = new SelectorLayer();
					MainGUI.getMainGUI().previewMap.layerForSelector.addListeners(JSelector.this);
					// Only this variant also unselects a vehicle selected on the map when area
					// selection starts.
					VisorControl.getInstance().UnselectMapVehicle();
				} else {
					vc.isPaintingSelector = false;
					MainGUI.getMainGUI().previewMap.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					MainGUI.getMainGUI().previewMap.layerForSelector.removeListener(JSelector.this);
				}
			}
		});
		// boton de limpiar el panel
		ImageIcon iconClear = new ImageIcon(Utiles.getScaledImage(Utiles.PAPELERA.getImage(), 21, 22, (float) 1));
		JButton btnClear = new JButton(iconClear);
		btnClear.setToolTipText("Delete selection area");
		btnClear.setFocusable(false);
		// accion de boton limpiar
		btnClear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (MainGUI.getMainGUI().previewMap.layerForSelector != null) {
					btnArea.setSelected(false);
					vc.isPaintingSelector = false;
					MainGUI.getMainGUI().previewMap.layerForSelector.clear();
					MainGUI.getMainGUI().previewMap.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					MainGUI.getMainGUI().previewMap.repaint();
					// Besides clearing the layer, this variant resets the static paintPreview flag
					// on the map controller and SelectorLayer.isMarcasCreated.
					DefaultMapController.paintPreview = false;
					SelectorLayer.isMarcasCreated = false;
				}

			}
		});

		JToolBar options = new JToolBar();
		options.setFloatable(false);
		options.setOrientation(SwingConstants.HORIZONTAL);
		options.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		options.add(btnArea);
		options.add(btnClear);

		GBC eol = GBC.eol();
		GBC std = GBC.std().fill(GBC.NONE);

		// mapeamos los componentes a la vista del panel
		addContent(lblDesc, eol.fill(GBC.HORIZONTAL));
		addContent(lblongitud, std);
		addContent(comboModes, eol.insets(5, 2, 0, 0));
		addContent(options, eol.insets(0, 5, 0, 0));

	}

	/**
	 * Static entry point. A JSelector must have been built first, or btnArea and comboModes are
	 * still null. Unselecting the toggle fires no action, so isPaintingSelector is cleared here,
	 * as the clear button does.
	 */
	public static void applySelection() {
		btnArea.setSelected(false);
		VisorControl.getInstance().isPaintingSelector = false;
		MainGUI.getMainGUI().previewMap.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// Both branches call getLocate, so every mode yields the same URL. The cursor and flag are
		// already reset before the URL is built.
		switch (comboModes.getSelectedIndex()) {
		case 0:
			getLocate();
			break;
		default:
			getLocate();

		}

	}

	// copia al portapapeles la URL que filtra los localizables dentro de la zona seleccionada
	public static void getLocate() {
		// Each row is [latitude, longitude]. points[0] gives the upper latitude and lower
		// longitude bounds, and points[1] gives the lower latitude and upper longitude bounds. The
		// array must be at least 2 by 2, or the indexing below throws.
		points = SelectorLayer.calculatePoints();
		// The array returned by calculatePoints is scaled in place. The later (int) cast then
		// truncates toward zero, so 40.4167759 becomes 40416775 and -3.7037909 becomes -3703790.
		points[0][0] = points[0][0] * 1000000;
		points[0][1] = points[0][1] * 1000000;
		points[1][0] = points[1][0] * 1000000;
		points[1][1] = points[1][1] * 1000000;
		// In the query, %3C is "<", %3E is ">", %3D is "=", %22 is a double quote and + is a
		// space. It asks for fix equal to 1, latitude and longitude strictly between the bounds,
		// vsoft above 0 and conectado equal to 1.
		String locate = "https://intranet.example/vps/grids/localizables_estado?keywords=localizables_estado_tbl.fix+%3D+%221%22+and+localizables_estado_tbl.lat+%3C+%22"
				+ ((int) points[0][0])
				+ "%22+and+localizables_estado_tbl.lat+%3E+%22"
				+ ((int) points[1][0])
				+ "%22+and+localizables_estado_tbl.lon+%3E+%22"
				+ ((int) points[0][1])
				+ "%22+and+localizables_estado_tbl.lon+%3C+%22"
				+ ((int) points[1][1]) + "%22+and+localizables_estado_tbl.vsoft+%3E+%220%22+and+localizables_estado_tbl.conectado+%3D+\"1\"";
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Clipboard clipboard = toolkit.getSystemClipboard();
		StringSelection strSel = new StringSelection(locate);
		// No ClipboardOwner is passed, so nothing is told when another program replaces the
		// clipboard content.
		clipboard.setContents(strSel, null);
		// Confirms the copy with a notification showing a shortened form of the link in two shades
		// of green.
		Pop.showNoti("URL copied to clipboard", "https://intranet.example/vps/grids/loca...", new Color(0, 153, 51), new Color(221, 244, 234));
	}

	/**
	 * Empty, so notifications from the layer cause no action in this panel.
	 */
	@Override
	public void update(INotificacion<?, ?> notificacion) {
	}
}
