/*
 * Tests route downloads for company 12 from start to end through the main window. Each test opens
 * the route dialog from a vehicle's popup menu, presses Download, waits for a new route tab and
 * then checks the tab, the map layers, charts, exports or dialogs. The helpers do this work:
 * dialog fills in the plate and optional dates on the event thread, download waits for the tab
 * count to grow by one, and export drives the file chooser and reads the confirmation. @Before
 * selects company 12, and @After removes every route and waits until none is left, so no tab
 * carries over into the next test. A few tests work on model classes directly, without the window.
 */
package visor.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import javolution.util.FastTable;

import org.freixas.jcalendar.JCalendarCombo;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fenravio.gui.MainGUI;
import fenravio.program.DirectoryManager;
import testsupport.Dialogs;
import testsupport.Fleet;
import testsupport.Ui;
import visor.VisorControl;
import visor.elements.Canbus;
import visor.elements.PositionPath;
import visor.elements.Vehiculo;
import visor.enumeration.Resultado;
import visor.gui.GraphicsTimeslots;
import visor.gui.JRecorrido;
import visor.gui.MenuPopPup;
import visor.gui.tabs.JTabContentsTravel;
import visor.model.TableModelCanbus;
import visor.utilities.Utiles;
import visor.workers.ThreadGetCanbus;

/** Route jobs: download from the vehicle menu, the route tab, its export, centring and closing. */
public class GenerarInformeRecorridoTest {
	/**
	 * One hour in milliseconds, 60 × 60 × 1000, used for the default window and for date
	 * arithmetic.
	 */
	private static final long HOUR = 3600000L;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MainGUI gui;
	private final VisorControl vc = VisorControl.getInstance();

	@Before
	public void company12() throws Exception {
		gui = Fleet.window();
		Ui.company(12);
	}

	@After
	public void removeRoutes() throws Exception {
		Fleet.onEdt(() -> {
			vc.removeAllTravels();
			return null;
		});
		Fleet.waitFor("no route left", 5000, () -> vc.getTabsTravels() == null || vc.getTabsTravels().isEmpty());
	}

	@Test
	public void downloadShowsTheWindowsPositionsInARouteTab() throws Exception {
		JTabContentsTravel tab = download("1234ABC", null, null);
		Date from = tab.getLayer().getStartDate(), to = tab.getLayer().getEndDate();
		// The dialog's default window is exactly one hour, as the difference between the layer's
		// dates shows.
		assertEquals(HOUR, to.getTime() - from.getTime());
		List<PositionPath> positions = tab.getTravelModel().getPositions();
		// More than 30 positions fall within the hour, every one of them inside [from, to], and
		// the last one is dated exactly at the end of the window.
		assertTrue(positions.size() > 30);
		for (PositionPath p : positions)
			assertFalse(p.getPositionDate(false).before(from) || p.getPositionDate(false).after(to));
		assertEquals(to, positions.get(positions.size() - 1).getPositionDate(false));
		assertTrue(gui.previewMap.mapTravelLayers.contains(tab.getLayer()));
		assertNotNull(tab.getLayer().getTravelColor());
		// vehicle 101 has CAN-bus: its readings get their own tab
		JTabbedPane inner = Ui.find(tab, JTabbedPane.class);
		// Index 1, because index 0 holds the Route tab.
		assertEquals("Canbus", inner.getTitleAt(1));
		JTable canbus = Ui.find(inner.getComponentAt(1), JTable.class);
		assertTrue(canbus.getRowCount() > 0);
	}

	@Test
	public void aVehicleWithoutCanbusGetsNoCanbusTab() throws Exception {
		JTabbedPane inner = Ui.find(download("5678DEF", null, null), JTabbedPane.class);
		assertEquals("Route", inner.getTitleAt(0));
		assertEquals(1, inner.getTabCount());
	}

	@Test
	public void anEmptyWindowSaysSoAndOpensNoTab() throws Exception {
		// A one-hour window that starts 72 hours back; the test expects no positions there.
		Date from = new Date(System.currentTimeMillis() - 72 * HOUR);
		JRecorrido dialog = dialog("1234ABC", from, new Date(from.getTime() + HOUR));
		Dialogs.press(dialog, "Download");
		assertTrue(Dialogs.dismiss("Download route").contains("Not obtained route data for the given dates."));
		// A short pause, so a tab that opened late after the message would still be seen.
		Thread.sleep(300);
		assertTrue(vc.getTabsTravels() == null || vc.getTabsTravels().isEmpty());
	}

	@Test
	public void aCanbusDownloadThatCannotReachTheServerSaysSo() throws Exception {
		Vehiculo car = Fleet.onEdt(() -> (Vehiculo) gui.previewMap.mapMarkerList.get(0));
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		Fleet.pointSettingsAt(closed);
		try {
			// ThreadGetCanbus is started directly while the settings point at a closed port; its
			// error dialog title and text are matched in Spanish.
			new ThreadGetCanbus(car, new Date(System.currentTimeMillis() - HOUR), new Date()).start();
			assertTrue(Dialogs.dismiss("Descargar Canbus").startsWith("No se han podido descargar los datos de Canbus"));
		} finally {
			Fleet.pointSettingsAt(Fleet.server().getPort());
		}
	}

	@Test
	public void fromAfterToIsRefused() throws Exception {
		Date to = new Date(System.currentTimeMillis() - HOUR);
		// From is one minute after to; for example, to = now − 1 h and from = now − 59 min.
		JRecorrido dialog = dialog("1234ABC", new Date(to.getTime() + 60000), to);
		Dialogs.press(dialog, "Download");
		assertTrue(Dialogs.dismiss("Incorrect selection").contains("Initial date can not be posterior to final date"));
		// The dialog stays open after the refusal so the dates can be corrected; Cancel then
		// closes it.
		assertTrue(Fleet.onEdt(dialog::isShowing));
		Dialogs.press(dialog, "Cancel");
		Fleet.waitFor("dialog closed", 5000, () -> !dialog.isShowing());
	}

	@Test
	public void aDialogClosedFromTheTitleBarAfterAnAcceptedOneIsCancelled() throws Exception {
		// The first dialog is accepted with Download and disposed only at the end, so two
		// JRecorrido dialogs exist at once; the second one is told apart by identity.
		SwingUtilities.invokeLater(() -> new JRecorrido(gui, -1));
		JRecorrido first = (JRecorrido) Ui.dialog("route", d -> d instanceof JRecorrido);
		Dialogs.press(first, "Download");
		Fleet.waitFor("first dialog accepted", 5000, () -> !first.isShowing());
		AtomicReference<Resultado> result = new AtomicReference<>();
		// getResult is read after the second dialog closes; closing it from the title bar must
		// report CANCELAR, not the first dialog's accepted result.
		SwingUtilities.invokeLater(() -> result.set(new JRecorrido(gui, -1).getResult()));
		JRecorrido second = (JRecorrido) Ui.dialog("route", d -> d instanceof JRecorrido && d != first);
		Fleet.onEdt(() -> {
			second.dispatchEvent(new WindowEvent(second, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		Fleet.waitFor("second dialog closed", 5000, () -> result.get() != null);
		SwingUtilities.invokeLater(first::dispose);
		assertEquals(Resultado.CANCELAR, result.get());
	}

	@Test
	public void tableRowAndMapPositionFollowEachOther() throws Exception {
		JTabContentsTravel tab = download("1234ABC", null, null);
		JTable table = Ui.find(tab, JTable.class);
		PositionPath third = tab.getTravelModel().getElement(3);
		Fleet.onEdt(() -> {
			// Selecting table row 3 must move the map balloon to element 3 and mark it selected.
			// The reverse is checked next: selectPositionTravel on element 10 must select row 10.
			table.setRowSelectionInterval(3, 3);
			return null;
		});
		Fleet.waitFor("balloon on the third position", 3000,
				() -> gui.previewMap.globoVisible != null && gui.previewMap.globoVisible.getOwner() == third);
		assertTrue(third.isSelected());
		PositionPath tenth = tab.getTravelModel().getElement(10);
		Fleet.onEdt(() -> {
			vc.selectPositionTravel(gui.previewMap, tenth, tab);
			return null;
		});
		Fleet.waitFor("tenth row selected", 3000, () -> table.getSelectedRow() == 10
				&& gui.previewMap.globoVisible.getOwner() == tenth);
	}

	@Test
	public void speedChartsAndTheCopiedSummary() throws Exception {
		JTabContentsTravel tab = download("1234ABC", null, null);
		// Index 1 of all the tabbed panes: index 0 is the route tab's own inner pane, which comes
		// first in depth-first order.
		JTabbedPane charts = Ui.all(tab, JTabbedPane.class).get(1);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < charts.getTabCount(); i++)
			titles.add(charts.getTitleAt(i));
		assertEquals(List.of("Speed", "Analog sensors", "Times", "Intervals"), titles);
		AbstractButton copy = Ui.find(charts.getComponentAt(0), AbstractButton.class);
		Fleet.onEdt(() -> {
			copy.doClick();
			return null;
		});
		// Copy puts the summary on the system clipboard; the pattern expects the max, min, mean
		// and distance lines in that order.
		String summary = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(summary, summary.matches("(?s)Max\\. +\\d+ Km/h.*Mín\\. +\\d+ Km/h.*Mean\\. +\\d+ Km/h.*Dist\\. +\\d+ m\\..*"));
		// Every JWindow is disposed, so none stays open into later tests.
		Fleet.onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JWindow)
					w.dispose();
			return null;
		});
	}

	@Test
	public void intervalsSummaryCellsHoldOnlyTheirText() throws Exception {
		GraphicsTimeslots intervals = Ui.find(download("1234ABC", null, null), GraphicsTimeslots.class);
		String summary = Fleet.onEdt(() -> {
			// JTextPane extends JEditorPane, so it is excluded to reach the plain editor pane that
			// holds the summary.
			Document doc = Ui.find(intervals, JEditorPane.class, p -> !(p instanceof JTextPane)).getDocument();
			return doc.getText(0, doc.getLength());
		});
		// The summary must start with the motion start count, such as "12 times", followed by the
		// total motion time.
		assertTrue(summary, summary.matches("(?s)\\s*Motion start:\n\\d+ times\nTotal motion time:\n.*"));
	}

	@Test
	public void exportWritesEveryPositionToKmzAndGpx() throws Exception {
		JTabContentsTravel tab = download("1234ABC", null, null);
		int n = tab.getTravelModel().getRowCount();
		// most of the route out of view: the export must not depend on what was drawn
		Fleet.onEdt(() -> {
			PositionPath p = tab.getTravelModel().getElement(0);
			gui.previewMap.setDisplayPositionByLatLon(p.getLat(), p.getLon(), 18);
			return null;
		});
		File kmz = export(tab, 0, "kmz");
		try (ZipFile zip = new ZipFile(kmz)) {
			// A KMZ is a zip, and the Placemark elements are counted in its first .kml entry.
			// split gives one more piece than there are matches, hence the − 1: 40 placemarks give
			// 41 pieces.
			ZipEntry kml = zip.stream().filter(e -> e.getName().endsWith(".kml")).findFirst().get();
			assertEquals(n, new String(zip.getInputStream(kml).readAllBytes(), StandardCharsets.UTF_8)
					.split("<ns2:Placemark>").length - 1);
		}
		String gpx = Files.readString(export(tab, 1, "gpx").toPath());
		assertEquals(n, gpx.split("<trkpt ").length - 1);
		PositionPath first = tab.getTravelModel().getElement(0);
		// The first position's latitude must appear as the start of a lat attribute.
		assertTrue(gpx.contains("lat=\"" + first.getLat()));
	}

	@Test
	public void exportGoesOnWithoutIconsThatCannotBeCopied() throws Exception {
		JTabContentsTravel tab = download("1234ABC", null, null);
		File aside = new File(tmp.getRoot(), "aside");
		// Moving DirectoryManager.tempDir aside makes the icon copy fail; the export must still
		// produce a KMZ with a single entry. The folder is moved back in finally.
		Files.move(DirectoryManager.tempDir.toPath(), aside.toPath());
		try (ZipFile zip = new ZipFile(export(tab, 0, "kmz"))) {
			assertEquals(1, zip.size());
		} finally {
			Files.move(aside.toPath(), DirectoryManager.tempDir.toPath());
		}
	}

	@Test
	public void viewOnMapFitsTheRoute() throws Exception {
		JTabContentsTravel tab = download("1234ABC", null, null);
		Fleet.onEdt(() -> {
			// Starts from a far view at zoom 10, so View on map has to move the map.
			gui.previewMap.setDisplayPositionByLatLon(40.0, -3.0, 10);
			Dialogs.button(tab, "View on map").doClick();
			return null;
		});
		// The test treats a non-null getMapPosition as a point in view, so every result being
		// non-null means the whole route is visible.
		Fleet.waitFor("every position in view", 3000, () -> tab.getTravelModel().getPositions().stream()
				.allMatch(p -> gui.previewMap.getMapPosition(p.getLat(), p.getLon()) != null));
	}

	@Test
	public void closingATabOrAllRoutesTakesThemOffTheMap() throws Exception {
		JTabContentsTravel first = download("1234ABC", null, null);
		// With remove_previous_travel false, the second download keeps the first route; it is set
		// back in finally because VisorControl is shared by every test.
		vc.remove_previous_travel = false;
		JTabContentsTravel second;
		try {
			second = download("5678DEF", null, null);
		} finally {
			vc.remove_previous_travel = true;
		}
		assertEquals(2, gui.previewMap.mapTravelLayers.size());
		Fleet.onEdt(() -> {
			// A position of the first route is selected before the close, so the test can check
			// that the balloon goes with that route.
			vc.selectPositionTravel(gui.previewMap, first.getTravelModel().getElement(1), first);
			closeButton(first).doClick();
			return null;
		});
		Fleet.waitFor("first tab closed", 3000, () -> first.getParent() == null);
		assertEquals(List.of(second.getLayer()), gui.previewMap.mapTravelLayers);
		assertEquals(1, vc.getTabsTravels().size());
		assertNull(gui.previewMap.globoVisible);
		Fleet.onEdt(() -> {
			vc.removeAllTravels();
			return null;
		});
		Fleet.waitFor("all routes gone", 3000, () -> second.getParent() == null && gui.previewMap.mapTravelLayers.isEmpty()
				&& vc.getTabsTravels().isEmpty());
	}

	@Test
	public void eightRoutesTakeEightColours() throws Exception {
		Set<Color> colours = new HashSet<>();
		// The colour index is reset before and after, so the eight colours start from the first
		// one and later routes are not affected.
		vc.resetIndexColorTravel();
		for (int i = 0; i < 8; i++)
			colours.add(vc.getNextColorTravel());
		vc.resetIndexColorTravel();
		assertEquals(8, colours.size());
	}

	@Test
	public void canbusDataWithOneSampleHasNoTotals() throws Exception {
		// Readings at 100 and 150 km would give 50 km travelled; replacing them with a single
		// sample must bring the total to 0.
		FastTable<Canbus> two = new FastTable<>();
		for (float km : new float[] { 100, 150 }) {
			Canbus c = new Canbus();
			c.setTraveledKilometers(km);
			two.add(c);
		}
		TableModelCanbus model = new TableModelCanbus(null, two, null, null);
		FastTable<Canbus> one = new FastTable<>();
		one.add(new Canbus());
		model.setDataCanbus(one, null, null);
		assertEquals(0f, model.getKilometersTraveled(), 0f);
	}

	@Test
	public void aPositionIsDrawnOverItsHalo() throws Exception {
		// The stop icon is replaced with an all-transparent 16×16 image and put back in finally,
		// because Utiles.STOP_TRAVEL is a shared static field.
		ImageIcon stop = Utiles.STOP_TRAVEL;
		// A stop icon with a transparent background, as the real one has.
		Utiles.STOP_TRAVEL = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		try {
			PositionPath position = new PositionPath(null, null);
			position.setColorHalo(Color.RED);
			position.paint(new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB).createGraphics(), new Point(20, 20));
			// After paint, the icon's image must be red at (8, 8), the centre of the 16×16
			// transparent stop icon.
			assertEquals(Color.RED.getRGB(), ((BufferedImage) position.getIcon().getImage()).getRGB(8, 8));
		} finally {
			Utiles.STOP_TRAVEL = stop;
		}
	}

	/** Downloads a route through the vehicle menu; null dates keep the dialog's defaults. */
	private JTabContentsTravel download(String plate, Date from, Date to) throws Exception {
		// Counting the tabs first lets the wait tell the new tab from tabs already open; a null
		// list counts as zero.
		int before = vc.getTabsTravels() == null ? 0 : vc.getTabsTravels().size();
		Dialogs.press(dialog(plate, from, to), "Download");
		Fleet.waitFor("route tab", 10000, () -> vc.getTabsTravels() != null && vc.getTabsTravels().size() == before + 1
				&& vc.getTabsTravels().getLast().isShowing());
		return Fleet.onEdt(() -> vc.getTabsTravels().getLast());
	}

	private JRecorrido dialog(String plate, Date from, Date to) throws Exception {
		// The popup menu is built for the first marker on the map, and its Download route item is
		// pressed later, so this thread can go on to find the JRecorrido it opens.
		Dialogs.press(Fleet.onEdt(() -> new MenuPopPup(gui.previewMap, gui.previewMap.mapMarkerList.get(0))), "Download route");
		JRecorrido dialog = (JRecorrido) Ui.dialog("route", d -> d instanceof JRecorrido);
		Fleet.onEdt(() -> {
			// The plate is chosen in the first combo box. The first calendar is from and the
			// second is to, and to is set only together with from.
			Ui.all(dialog.getContentPane(), JComboBox.class).get(0).setSelectedItem(plate);
			List<JCalendarCombo> dates = Ui.all(dialog.getContentPane(), JCalendarCombo.class);
			if (from != null) {
				dates.get(0).setDate(from);
				dates.get(1).setDate(to);
			}
			return null;
		});
		return dialog;
	}

	/** Exports through the tab's button, choosing the file type at the given filter index. */
	private File export(JTabContentsTravel tab, int filter, String ext) throws Exception {
		File target = new File(tmp.getRoot(), "route");
		Dialogs.press(tab, "Export to KMZ/GPX file");
		// The save dialog is recognised by the JFileChooser it contains, not by its title.
		JDialog save = Ui.dialog("file chooser", d -> Ui.find(d, JFileChooser.class) != null);
		Fleet.onEdt(() -> {
			JFileChooser chooser = Ui.find(save, JFileChooser.class);
			// The filter index selects the type, 0 for KMZ and 1 for GPX as the callers use it.
			// The chosen name "route" has no extension, and the confirmation must name
			// route.<ext>, so the export adds the extension.
			chooser.setFileFilter(chooser.getChoosableFileFilters()[filter]);
			chooser.setSelectedFile(target);
			chooser.approveSelection();
			return null;
		});
		File file = new File(tmp.getRoot(), "route." + ext);
		assertTrue(Dialogs.dismiss("Export to kmz").contains(file.getAbsolutePath()));
		return file;
	}

	private static AbstractButton closeButton(JTabContentsTravel tab) {
		// The close button sits in the tab's own tab component, found through the tab's index in
		// its parent JTabbedPane.
		JTabbedPane tabs = (JTabbedPane) tab.getParent();
		return Ui.find(tabs.getTabComponentAt(tabs.indexOfComponent(tab)), AbstractButton.class);
	}
}
