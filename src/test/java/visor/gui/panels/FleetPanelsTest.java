/*
 * Drives the main window's fleet panels: the company list, the vehicle list and its filter, the
 * sort button, the global-view checkbox, the info panel and the fleet tabs. It checks what reaches
 * VisorControl's vehicle model and the map. pick selects a company and waits until ids() returns
 * exactly that company's vehicle list. gui and vc are static and shared, so tests that change a
 * filter, the selection, a tab, the password or a plate undo it in a finally block or before
 * returning.
 */
package visor.gui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testsupport.Ui.find;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import fenravio.gui.MainGUI;
import fenravio.program.model.Settings;
import testsupport.Fleet;
import visor.User;
import visor.VisorControl;
import visor.elements.Vehiculo;
import visor.gui.IbuttonsLayer;
import visor.gui.JListVehicles;
import visor.gui.tabs.JTabContentsIbuttons;
import visor.model.ListaEmpresas;

public class FleetPanelsTest {
	/**
	 * Vehicle ids of company 12 (EBRO) and company 13 (LEVANTE), in the order the vehicle model
	 * lists them.
	 */
	private static final List<Long> EBRO = Arrays.asList(101L, 102L, 103L);
	private static final List<Long> LEVANTE = Arrays.asList(201L, 202L);
	private static MainGUI gui;
	/**
	 * Bound to the singleton when the class loads, and read by every helper.
	 */
	private static VisorControl vc = VisorControl.getInstance();

	@BeforeClass
	public static void open() throws Exception {
		gui = Fleet.window();
	}

	@Test
	public void pickingACompanyFillsTheListAndTheMap() throws Exception {
		// Picking 13 first makes the switch to 12 a real change. The map must then show one marker
		// for each of EBRO's three vehicles.
		pick(13, LEVANTE);
		pick(12, EBRO);
		Fleet.waitFor("3 markers", 5000, () -> gui.previewMap.mapMarkerList.size() == 3);
	}

	@Test
	public void filterCompaniesByName() throws Exception {
		pick(12, EBRO);
		JEmpresasPanel p = find(gui, JEmpresasPanel.class);
		Fleet.onEdt(() -> {
			// Filtering the company list by "LEVANTE" leaves one entry and hides company 12, which
			// was selected.
			p.jlist.getFilterField().setText("LEVANTE");
			return null;
		});
		try {
			assertEquals(1, (int) Fleet.onEdt(() -> p.jlist.getModel().getSize()));
			assertEquals(-5, vc.getIDCompany());
		} finally {
			Fleet.onEdt(() -> {
				p.jlist.getFilterField().setText("");
				return null;
			});
		}
		// Clearing the filter must bring both companies back.
		assertEquals(2, (int) Fleet.onEdt(() -> p.jlist.getModel().getSize()));
	}

	@Test
	public void arrowKeysStepThroughCompanies() throws Exception {
		pick(12, EBRO);
		// The down arrow moves from company 12 to 13 and the up arrow moves back, because 13
		// follows 12 in the list.
		key(find(gui, JEmpresasPanel.class).jlist, KeyEvent.VK_DOWN);
		Fleet.waitFor("company 13 loaded", 10000, () -> ids().equals(LEVANTE));
		key(find(gui, JEmpresasPanel.class).jlist, KeyEvent.VK_UP);
		Fleet.waitFor("company 12 loaded", 10000, () -> ids().equals(EBRO));
	}

	@Test
	public void filterVehiclesByPlate() throws Exception {
		pick(12, EBRO);
		JListVehicles list = find(gui, JListVehicles.class);
		Fleet.onEdt(() -> {
			// "56" matches only vehicle 102's plate. Both the list and the map must narrow to it.
			list.getFilterField().setText("56");
			return null;
		});
		try {
			assertEquals(Arrays.asList(102L), Fleet.onEdt(FleetPanelsTest::ids));
			assertEquals(102L, ((Vehiculo) gui.previewMap.mapMarkerList.get(0)).getId());
			assertEquals(1, gui.previewMap.mapMarkerList.size());
		} finally {
			Fleet.onEdt(() -> {
				list.getFilterField().setText("");
				return null;
			});
		}
	}

	@Test
	public void sortVehiclesByPlate() throws Exception {
		pick(12, EBRO);
		// The sort button is the first component of the fleet panel's toolbar.
		JToggleButton sort = (JToggleButton) find(find(gui, JFlotaPanel.class), JToolBar.class).getComponentAtIndex(0);
		List<List<Long>> orders = Fleet.onEdt(() -> {
			// Renaming 101 to ZZZ9999 sends it last when sorting by plate, giving [102, 103, 101].
			// The second click must give back the unsorted order. The plate is restored within the
			// same call.
			vehicle(101).setMatricula("ZZZ9999");
			List<List<Long>> o = new ArrayList<>();
			sort.doClick();
			o.add(ids());
			sort.doClick();
			o.add(ids());
			vehicle(101).setMatricula("1234ABC");
			return o;
		});
		assertEquals(Arrays.asList(102L, 103L, 101L), orders.get(0));
		assertEquals(EBRO, orders.get(1));
	}

	@Test
	public void globalViewFitsTheWholeFleet() throws Exception {
		pick(12, EBRO);
		JCheckBox global = find(find(gui, JFlotaPanel.class), JCheckBox.class);
		Fleet.onEdt(() -> {
			// Clearing the box and moving the map to (0, 0) at zoom 15 pushes the fleet out of
			// view. Ticking the box again must fit it back.
			global.setSelected(false);
			gui.previewMap.setDisplayPositionByLatLon(0, 0, 15);
			global.setSelected(true);
			return null;
		});
		try {
			for (long id : EBRO)
				assertNotNull("vehicle " + id + " in view",
						Fleet.onEdt(() -> gui.previewMap.getMapPosition(vehicle(id).getLat(), vehicle(id).getLon())));
		} finally {
			Fleet.onEdt(() -> {
				global.setSelected(false);
				return null;
			});
		}
	}

	@Test
	public void selectedVehicleShowsBalloonAndTacogestInformation() throws Exception {
		pick(12, EBRO);
		// A password with a space and an ampersand tests encoding in the info panel's link, which
		// must carry "de+mo%261".
		User.getInstance().setPassword("de mo&1");
		try {
			// Row 0 is vehicle 101, which must own the balloon that opens.
			select(0);
			Fleet.waitFor("balloon with tacogest data", 10000, () -> gui.previewMap.globoVisible != null
					&& vehicle(101).getTacogestData() != null);
			assertSame(vehicle(101), gui.previewMap.globoVisible.getOwner());
			String info = Fleet.onEdt(() -> find(find(gui, JInfoPanel.class), JEditorPane.class).getText()).replaceAll("\\s+", " ");
			assertTrue(info, info.contains("1234ABC"));
			assertTrue(info, info.contains(Settings.getInstance().getMasterServer()
					+ "login.asp?usuario=demo&z=de+mo%261&x3=tacogest/estado.asp?driver_id=55\">Ver detalle en la web</a>"));
		} finally {
			User.getInstance().setPassword("demo");
			select(-1);
		}
	}

	@Test
	public void switchingFleetTabsFitsTheMapToTheTab() throws Exception {
		pick(12, EBRO);
		JTabbedPane tabs = find(gui, JFlotaPanel.class).getTabbedPaneFlota();
		Fleet.waitFor("identifiers tab", 10000, () -> tabs.indexOfTab("Identifiers") > -1);
		select(0);
		Fleet.onEdt(() -> {
			// Switching to "Identifiers" must clear the vehicle selection and balloon and fit the
			// ibutton markers. Switching back to tab 0 must fit the vehicles again.
			tabs.setSelectedIndex(tabs.indexOfTab("Identifiers"));
			return null;
		});
		try {
			assertEquals(-1, vc.getIndexVehicleSelected());
			assertNull(gui.previewMap.globoVisible);
			IbuttonsLayer layer = (IbuttonsLayer) find(tabs, JTabContentsIbuttons.class).getLayer();
			assertTrue(layer.getList().size() > 0);
			for (MapMarker m : layer.getList())
				assertNotNull(Fleet.onEdt(() -> gui.previewMap.getMapPosition(m.getLat(), m.getLon())));
		} finally {
			Fleet.onEdt(() -> {
				tabs.setSelectedIndex(0);
				return null;
			});
		}
		for (long id : EBRO)
			assertNotNull(Fleet.onEdt(() -> gui.previewMap.getMapPosition(vehicle(id).getLat(), vehicle(id).getLon())));
	}

	@Test
	public void commandLineOpensOnTheCompanyThenAClickLoadsTheClickedOne() throws Exception {
		pick(12, EBRO);
		Fleet.onEdt(() -> {
			// Clears the selection on the main panel before a second panel is built from
			// command-line style arguments.
			find(gui, JEmpresasPanel.class).cancelSelectionCompany();
			return null;
		});
		Map<String, String> args = new HashMap<>();
		args.put("-empresa", "13");
		args.put("-vh", "201");
		// A new panel given -empresa 13 and -vh 201 must load company 13 by itself. A later click
		// on company 12 in that panel must then win.
		JEmpresasPanel panel = Fleet.onEdt(() -> new JEmpresasPanel(args, new MainGUI.KeyHandler()));
		try {
			Fleet.waitFor("company 13 loaded", 10000, () -> ids().equals(LEVANTE));
			assertEquals(13, vc.getIDCompany());
			Fleet.onEdt(() -> {
				panel.jlist.setSelectedIndex(((ListaEmpresas) panel.jlist.getModel()).searchCompany(12));
				return null;
			});
			Fleet.waitFor("company 12 loaded", 10000, () -> ids().equals(EBRO));
		} finally {
			Fleet.onEdt(() -> {
				panel.cancelSelectionCompany();
				return null;
			});
		}
	}

	@Test
	public void unsortedCompaniesComeBackInTheirFirstOrder() throws Exception {
		ListaEmpresas model = (ListaEmpresas) find(gui, JEmpresasPanel.class).jlist.getModel();
		List<Object> first = Fleet.onEdt(() -> companies(model));
		assertEquals(first, Fleet.onEdt(() -> {
			// Sorting by name and then unsorting must restore the list's first order, compared
			// element by element.
			model.SortCompanyByName();
			model.unsortList();
			return companies(model);
		}));
	}

	@Test
	public void commandLineCompanyNotInTheListGivesWayToTheClickedOne() throws Exception {
		pick(12, EBRO);
		Fleet.onEdt(() -> {
			find(gui, JEmpresasPanel.class).cancelSelectionCompany();
			return null;
		});
		Map<String, String> args = new HashMap<>();
		// Company 99 is not in the list. The test first waits for the load that the argument
		// starts, then a click on 13 must replace it.
		args.put("-empresa", "99");
		JEmpresasPanel panel = Fleet.onEdt(() -> new JEmpresasPanel(args, new MainGUI.KeyHandler()));
		try {
			Fleet.waitFor("company 99 job", 10000, () -> vc.getIDCompany() == 99 && !ids().isEmpty());
			Fleet.onEdt(() -> {
				panel.jlist.setSelectedIndex(((ListaEmpresas) panel.jlist.getModel()).searchCompany(13));
				return null;
			});
			Fleet.waitFor("company 13 loaded", 10000, () -> ids().equals(LEVANTE));
			assertEquals(13, vc.getIDCompany());
		} finally {
			Fleet.onEdt(() -> {
				panel.cancelSelectionCompany();
				return null;
			});
		}
	}

	/** Picks a company in Groups as a click does and waits for its vehicles. */
	private static void pick(long company, List<Long> vehicles) throws Exception {
		// searchCompany turns the company id into its index in the list, and selecting that index
		// acts like a click.
		JEmpresasPanel p = find(gui, JEmpresasPanel.class);
		Fleet.onEdt(() -> {
			p.jlist.setSelectedIndex(((ListaEmpresas) p.jlist.getModel()).searchCompany(company));
			return null;
		});
		// Uses a 10000 ms wait, because the vehicles load after the selection returns.
		Fleet.waitFor("vehicles of company " + company, 10000, () -> ids().equals(vehicles));
	}

	/** Selects a row of the Vehicles list as a left click does; -1 clears the selection. */
	private static void select(int row) throws Exception {
		Fleet.onEdt(() -> {
			// A negative row clears the selection through VisorControl, because the list offers no
			// row for "none".
			if (row < 0)
				vc.setIndexVehicleSelected(null, -1);
			else
				find(gui, JListVehicles.class).setSelectedIndex(row);
			return null;
		});
	}

	private static void key(Component c, int code) throws Exception {
		Fleet.onEdt(() -> {
			// Sends only KEY_PRESSED, with no typed or released event.
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
			return null;
		});
	}

	private static List<Long> ids() {
		List<Long> ids = new ArrayList<>();
		for (Vehiculo v : vc.getModelListVehiculos().getVehiculos())
			ids.add(v.getId());
		return ids;
	}

	private static Vehiculo vehicle(long id) {
		for (Vehiculo v : vc.getModelListVehiculos().getVehiculos())
			if (v.getId() == id)
				return v;
		// Fails the test when the current company has no vehicle with that id.
		throw new AssertionError("no vehicle " + id);
	}

	private static List<Object> companies(ListaEmpresas model) {
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < model.getSize(); i++)
			list.add(model.getElementAt(i));
		return list;
	}
}
