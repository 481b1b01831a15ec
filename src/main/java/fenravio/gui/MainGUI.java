/*
 * Builds the main window once, on the event thread, and registers its panels and map with
 * VisorControl so other code can reach them. Route tabs can be requested from any thread. Their
 * creation and removal are queued onto the event thread, and removal also clears the route's layer
 * and any balloon it owns from the map. Closing the window, or choosing Exit, goes through exit(),
 * which stops the workers, saves the settings and ends the JVM. INSTANCE is set in the
 * constructor, so getMainGUI() returns null until the window exists.
 */
package fenravio.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import fenravio.gui.mapview.PreviewMap;
import fenravio.program.ProgramInfo;
import fenravio.program.model.Settings;

import visor.VisorControl;
import visor.actions.KmlLoad;
import visor.gui.CoordinateSearchFrame;
import visor.gui.MessagesFrame;
import visor.gui.SettingsGUI;
import visor.gui.TravelLayer;
import visor.gui.panels.JEmpresasPanel;
import visor.gui.panels.JFlotaPanel;
import visor.gui.panels.JInfoPanel;
import visor.gui.panels.JNewMessagePanel;
import visor.gui.panels.JPanelNotifications;
import visor.gui.panels.JPlaces;
import visor.gui.panels.JRuler;
import visor.gui.panels.JSelector;
import visor.gui.tabs.JTabContentsTravel;
import visor.interfaces.INotificacion;
import visor.interfaces.IObservador;
import visor.model.TableModelCanbus;
import visor.notifications.AvisosWeb;
import visor.utilities.Utiles;
import visor.workers.JobCheckWarning;

/**
 * Main window: the side panels on the left, the map with its notices on the right and the route
 * tabs below the map.
 */
public class MainGUI extends JFrame implements IObservador {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(MainGUI.class);
	private static MainGUI INSTANCE;

	/**
	 * Created before createMapPane runs, because that pane's doLayout sizes this field directly.
	 */
	public PreviewMap previewMap;
	/**
	 * A single instance is handed to every side panel and route tab.
	 */
	private final KeyHandler keyHandler = new KeyHandler();
	private JTabbedPane routeTabs;
	private JSplitPane mapSplit;

	/**
	 * Key listener shared by the side panels' lists, fields and tables.
	 */
	public static class KeyHandler extends KeyAdapter {
	}

	/**
	 * Returns null before the constructor has run.
	 */
	public static MainGUI getMainGUI() {
		return INSTANCE;
	}

	/**
	 * Builds the window; must run on the event thread after the login.
	 * @param parameters command line pairs (-empresa, -vh), or null
	 */
	public MainGUI(Map<String, String> parameters) {
		super(ProgramInfo.getCompleteTitle());
		// Set first, so code reached from the panel constructors below can already find this
		// window.
		INSTANCE = this;
		setIconImage(Utiles.LOGO_APP16.getImage());
		VisorControl vc = VisorControl.getInstance();

		previewMap = new PreviewMap();
		vc.setPreviewMap(previewMap);
		JInfoPanel info = new JInfoPanel();
		vc.setPanelInfo(info);
		JFlotaPanel flota = new JFlotaPanel(previewMap, keyHandler);
		vc.setPanelFlota(flota);
		JEmpresasPanel empresas = new JEmpresasPanel(parameters, keyHandler);
		vc.setPanelEmpresas(empresas);

		JPanel side = new JPanel();
		side.setLayout(new BoxLayout(side, BoxLayout.Y_AXIS));
		side.add(empresas);
		side.add(flota);
		side.add(info);
		side.add(new JPlaces(keyHandler));
		side.add(new JRuler(keyHandler));
		side.add(new JSelector(keyHandler));
		JPanel sideTop = new JPanel(new BorderLayout());
		sideTop.add(side, BorderLayout.NORTH);
		JScrollPane sideScroll = new JScrollPane(sideTop, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Sets the starting width of the side column in the horizontal split.
		sideScroll.setPreferredSize(new Dimension(300, 600));

		routeTabs = new JTabbedPane();
		// A zero minimum lets the divider close the tabs completely.
		routeTabs.setMinimumSize(new Dimension(0, 0));
		mapSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, createMapPane(), routeTabs);
		// A weight of 1.0 gives all extra height to the map, so resizing the window never grows
		// the tabs.
		mapSplit.setResizeWeight(1.0);
		JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sideScroll, mapSplit);
		add(main, BorderLayout.CENTER);
		setJMenuBar(createMenu(flota));

		// The window never closes by itself. The listener below sends every close through exit(),
		// so the jobs are stopped and the settings saved.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		setSize(1200, 800);
		setLocationRelativeTo(null);
		// Passes this window as the observer whose update() receives the web notices.
		new JobCheckWarning(this);
	}

	/**
	 * The map, with the web notices at its top right and the new-message notice at its bottom
	 * left, over it.
	 */
	private JLayeredPane createMapPane() {
		final JPanelNotifications notices = JPanelNotifications.getInstance();
		final JNewMessagePanel newMessages = JNewMessagePanel.getInstance();
		// A JLayeredPane has no layout manager, so doLayout places the children by hand on every
		// layout pass. The map fills the pane. The notices sit 10 px from the top right. The
		// new-message notice sits 10 px from the left and 40 px above the bottom. For example, at
		// width 800 a notices panel 250 px wide starts at x = 540. Math.max keeps a panel at 0
		// rather than negative when the pane is smaller than it.
		JLayeredPane pane = new JLayeredPane() {
			private static final long serialVersionUID = 1L;

			@Override
			public void doLayout() {
				int w = getWidth(), h = getHeight();
				previewMap.setBounds(0, 0, w, h);
				Dimension n = notices.getPreferredSize();
				notices.setBounds(Math.max(0, w - n.width - 10), 10, n.width, n.height);
				Dimension m = newMessages.getPreferredSize();
				newMessages.setBounds(10, Math.max(0, h - m.height - 40), m.width, m.height);
			}
		};
		pane.add(previewMap, JLayeredPane.DEFAULT_LAYER);
		// PALETTE_LAYER is above DEFAULT_LAYER, so both notices paint over the map.
		pane.add(notices, JLayeredPane.PALETTE_LAYER);
		pane.add(newMessages, JLayeredPane.PALETTE_LAYER);
		pane.setPreferredSize(new Dimension(800, 600));
		return pane;
	}

	private JMenuBar createMenu(final JFlotaPanel flota) {
		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("File");
		JMenuItem item = new JMenuItem("Import KML/KMZ...");
		// The fleet panel is handed to the KML loader.
		item.addActionListener(new KmlLoad(flota));
		file.add(item);
		item = new JMenuItem("Settings...", Utiles.ICON_CONFIG);
		item.addActionListener((ActionEvent e) -> SettingsGUI.showSettingsDialog(this));
		file.add(item);
		file.addSeparator();
		item = new JMenuItem("Exit", Utiles.BOTON_OFF);
		item.addActionListener((ActionEvent e) -> exit());
		file.add(item);
		bar.add(file);
		JMenu tools = new JMenu("Tools");
		item = new JMenuItem("Messages...", Utiles.MESSAGE);
		item.addActionListener((ActionEvent e) -> MessagesFrame.getInstance(this, null,
				VisorControl.getInstance().getVehiclesWithMessenger()));
		tools.add(item);
		item = new JMenuItem("Search by coordinates...", Utiles.COORDINATES_SEARCH);
		item.addActionListener((ActionEvent e) -> CoordinateSearchFrame.showMe(this));
		tools.add(item);
		bar.add(tools);
		return bar;
	}

	/**
	 * Opens a tab for a downloaded route, in the next route colour; may be called off the event
	 * thread.
	 */
	public void createRouteTab(final TravelLayer routelayer, final TableModelCanbus modelCanbus) {
		// The colour is taken on the calling thread, before the hand-off, so routes get colours in
		// the order of the calls. The header created later reads this colour.
		routelayer.setTravelColor(VisorControl.getInstance().getNextColorTravel());
		SwingUtilities.invokeLater(() -> {
			JTabContentsTravel tab = new JTabContentsTravel(routeTabs, routelayer.getShortTitleRoute(),
					routelayer, modelCanbus, keyHandler);
			VisorControl.getInstance().setTabTravels(tab);
			// The header is installed at the tab's index in routeTabs, so the tab must already be
			// in the pane at this point. The custom header replaces the plain title with a
			// coloured title and a close button.
			routeTabs.setTabComponentAt(routeTabs.indexOfComponent(tab), createRouteTabHeader(tab));
			routeTabs.setSelectedComponent(tab);
		});
	}

	private JPanel createRouteTabHeader(final JTabContentsTravel tab) {
		JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		header.setOpaque(false);
		JLabel title = new JLabel(tab.getLayer().getShortTitleRoute());
		// The title uses a darker shade of the route's colour.
		title.setForeground(tab.getLayer().getTravelColor().darker());
		header.add(title);
		JButton close = new JButton("x");
		close.setToolTipText("Close route");
		close.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 2));
		close.setContentAreaFilled(false);
		close.addActionListener((ActionEvent e) -> removeRouteTab(tab));
		header.add(close);
		return header;
	}

	/**
	 * Undoes createRouteTab: unregisters the tab, drops its layer from the map and then removes
	 * the tab itself. Must run on the event thread.
	 */
	private void removeRouteTab(JTabContentsTravel tab) {
		VisorControl.getInstance().removeTabTravels(tab);
		previewMap.mapTravelLayers.remove(tab.getLayer());
		// An open balloon whose owner belongs to this route's list is closed. Otherwise the map
		// would keep showing a balloon for a route that is gone.
		if (previewMap.globoVisible != null && previewMap.globoVisible.getOwner() != null
				&& tab.getLayer().getList().contains(previewMap.globoVisible.getOwner()))
			previewMap.globoVisible = null;
		routeTabs.remove(tab);
		previewMap.repaint();
	}

	/**
	 * Shows the route tabs under the map, leaving the map in view.
	 */
	public void activeTabMap() {
		SwingUtilities.invokeLater(() -> {
			// Height 0 means the split has not been laid out yet. The divider moves only when it
			// is within 100 px of the bottom, that is when the tabs are hidden or nearly so. For
			// example, with height 700 and the divider at 650, it moves to 55%, which is 385 px.
			if (mapSplit.getHeight() > 0 && mapSplit.getDividerLocation() > mapSplit.getHeight() - 100)
				mapSplit.setDividerLocation(0.55);
		});
	}

	/**
	 * Closes every route tab.
	 */
	public void removeAllRouteTab() {
		Runnable remove = () -> {
			// The loop counts down because each removal shifts the indices of the tabs after it.
			// Tabs that are not route tabs stay.
			for (int i = routeTabs.getTabCount() - 1; i >= 0; i--)
				if (routeTabs.getComponentAt(i) instanceof JTabContentsTravel)
					removeRouteTab((JTabContentsTravel) routeTabs.getComponentAt(i));
		};
		// On the event thread the removal runs at once, so the tabs are gone when the call
		// returns. From another thread it is queued.
		if (SwingUtilities.isEventDispatchThread())
			remove.run();
		else
			SwingUtilities.invokeLater(remove);
	}

	/**
	 * Shows the new-message notice; called from the inbox thread.
	 */
	public void showMessagesNotification() {
		SwingUtilities.invokeLater(() -> JNewMessagePanel.getInstance().showNotification());
	}

	/**
	 * Saves the settings to their file.
	 */
	public void checkAndSaveSettings() throws Exception {
		Settings.save();
	}

	/**
	 * Web notices from JobCheckWarning, shown on the event thread.
	 */
	@Override
	public void update(final INotificacion<?, ?> notificacion) {
		// Only AvisosWeb content is shown. Any other notification is ignored.
		if (notificacion.getContent() instanceof AvisosWeb)
			SwingUtilities.invokeLater(() -> JPanelNotifications.getInstance().setAvisos((AvisosWeb) notificacion.getContent()));
	}

	/**
	 * Stops the download threads, saves the settings and ends the program.
	 */
	public void exit() {
		VisorControl vc = VisorControl.getInstance();
		// The download and message threads are stopped before saving, and the JVM exits even when
		// the save fails.
		vc.removeAllJobs();
		vc.stopJobCheckInputMessages();
		try {
			checkAndSaveSettings();
		} catch (Exception e) {
			log.error("Settings not saved: " + e.getMessage());
		}
		System.exit(0);
	}
}
