/*
 * Exercises the waypoint-file workflow end to end through the real window: import a KML or KMZ
 * file from the File menu, choose colours in the icon window, and check the map layers, tabs and
 * settings that result. Other tests cover reloading saved entries at start, the personalise button
 * and the filter. All tests share one static window and tab pane. Each test drives Swing on the
 * event thread through Fleet.onEdt and polls with Fleet.waitFor for results that appear later.
 * After every test, all waypoint tabs are closed so the next test starts with no layers or
 * settings entries left over.
 */
package visor.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fenravio.gui.MainGUI;
import fenravio.program.model.Settings;
import testsupport.Fleet;
import testsupport.Ui;
import visor.VisorControl;
import visor.gui.WaypointsLayer;
import visor.gui.WinSelectIcon;
import visor.gui.panels.JFlotaPanel;
import visor.gui.tabs.JButtonTabComponent;
import visor.gui.tabs.JTabContentsWaypoints;
import visor.utilities.Utiles;
import visor.workers.LoadImportedFilesFromSettings;

/** Waypoint files: import, reload at start, browse, personalise and close. */
public class KmlLoadTest {
	/**
	 * Two top-level point placemarks plus a line placemark inside a folder; the import tests
	 * expect this content to give exactly two waypoint layers for the file.
	 */
	private static final String KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
			+ "<Placemark><name>Almacén Norte</name><Point><coordinates>-0.88,41.66,0</coordinates></Point></Placemark>"
			+ "<Placemark><name>Cliente Sur</name><Point><coordinates>-0.89,41.64,0</coordinates></Point></Placemark>"
			+ "<Folder><Placemark><name>Reparto</name><LineString><coordinates>-0.88,41.66,0 -0.885,41.65,0 -0.89,41.64,0"
			+ "</coordinates></LineString></Placemark></Folder></Document></kml>";

	/**
	 * Files made here are deleted after each test, so each test writes its own file names and the
	 * name checks on settings.xml do not clash.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Created once for the whole class and shared by every test, which is why the After method has
	 * to undo what each test adds.
	 */
	private static MainGUI gui;
	/**
	 * The tabbed pane that holds a "Vehicles" tab; waypoint tabs are added next to it, so it is
	 * searched for their headers.
	 */
	private static JTabbedPane tabs;

	@BeforeClass
	public static void window() throws Exception {
		gui = Fleet.window();
		tabs = Fleet.onEdt(() -> Ui.find(gui.getContentPane(), JTabbedPane.class, t -> t.indexOfTab("Vehicles") > -1));
	}

	/**
	 * Clicks the close button on every tab header and restores the full-fleet view, so layers and
	 * settings entries from one test do not leak into the next.
	 */
	@After
	public void closeWaypointTabs() throws Exception {
		Fleet.onEdt(() -> {
			for (JButtonTabComponent header : Ui.all(tabs, JButtonTabComponent.class))
				Ui.find(header, JButton.class, b -> true).doClick();
			VisorControl.getInstance().viewAllFleet(false);
			return null;
		});
	}

	/**
	 * Choosing two thumbnails then Apply must add two tabs and two map layers, store colours and
	 * save the path; closing both tabs must undo all of it.
	 */
	@Test
	public void importAddsTabsLayersAndSettingsAndClosingRemovesThem() throws Exception {
		File kml = file("rutas.kml", KML);
		importFile(kml);
		WinSelectIcon select = waitForWindow(WinSelectIcon.class);
		// The thumbnails are waited for instead of assumed present as soon as the window is found.
		Fleet.waitFor("colour thumbnails", 5000, () -> Ui.button(select.getContentPane(), "11") != null);
		Fleet.onEdt(() -> {
			Ui.button(select.getContentPane(), "3").doClick();
			Ui.button(select.getContentPane(), "11").doClick();
			Ui.button(select.getContentPane(), "Apply").doClick();
			return null;
		});
		// Layers reach the map some time after Apply, so the count is polled before anything is
		// asserted.
		Fleet.waitFor("two waypoint tabs", 5000, () -> layers(kml).size() == 2);
		Fleet.onEdt(() -> {
			assertEquals(2, Ui.all(tabs, JTabContentsWaypoints.class).size());
			assertTrue(gui.previewMap.mapLayers.containsAll(layers(kml)));
			return null;
		});
		// Colours are stored as the decimal string of the ARGB int; for example,
		// Color.RED.getRGB() is -65536, so the expected value is "-65536". After clicks on "3"
		// then "11", the test expects the -1 entry to be red and the 0 entry to be blue.
		assertEquals(String.valueOf(Color.RED.getRGB()), entry(kml, -1).getColor());
		assertEquals(String.valueOf(Color.BLUE.getRGB()), entry(kml, 0).getColor());
		// Checks the file on disk, not only the in-memory list, so the import must also write
		// settings.xml.
		assertTrue(saved().contains(kml.getPath()));

		// Closing the headers is done here, and not left to the After method, so that the removal
		// of layers, tabs, entries and the saved path can be asserted.
		Fleet.onEdt(() -> {
			for (JButtonTabComponent header : Ui.all(tabs, JButtonTabComponent.class))
				Ui.find(header, JButton.class, b -> true).doClick();
			assertTrue(layers(kml).isEmpty());
			assertTrue(Ui.all(tabs, JTabContentsWaypoints.class).isEmpty());
			return null;
		});
		assertTrue(entries(kml).isEmpty());
		assertFalse(saved().contains(kml.getPath()));
	}

	/**
	 * A KMZ whose base name has only two letters must still be read as a zip with a KML entry and
	 * give the same two layers.
	 */
	@Test
	public void kmzWithAShortNameIsImported() throws Exception {
		File kmz = folder.newFile("ab.kmz");
		// Closing the stream writes the zip's central directory; without it the file would not be
		// a readable archive when it is imported.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(kmz))) {
			zip.putNextEntry(new ZipEntry("doc.kml"));
			zip.write(KML.getBytes(StandardCharsets.UTF_8));
		}
		importFile(kmz);
		WinSelectIcon select = waitForWindow(WinSelectIcon.class);
		Fleet.waitFor("colour thumbnails", 5000, () -> Ui.button(select.getContentPane(), "11") != null);
		Fleet.onEdt(() -> {
			Ui.button(select.getContentPane(), "Apply").doClick();
			return null;
		});
		Fleet.waitFor("two waypoint tabs", 5000, () -> layers(kmz).size() == 2);
	}

	/**
	 * With no thumbnail clicked, Apply keeps the colour the window shows as selected, which the
	 * test expects to be white for the -1 entry.
	 */
	@Test
	public void applyWithoutAChoiceKeepsTheDefaultShownSelected() throws Exception {
		File kml = file("defecto.kml", KML);
		importFile(kml);
		WinSelectIcon select = waitForWindow(WinSelectIcon.class);
		Fleet.waitFor("colour thumbnails", 5000, () -> Ui.button(select.getContentPane(), "18") != null);
		Fleet.onEdt(() -> {
			Ui.button(select.getContentPane(), "Apply").doClick();
			return null;
		});
		Fleet.waitFor("two waypoint tabs", 5000, () -> layers(kml).size() == 2);
		assertEquals(String.valueOf(Color.WHITE.getRGB()), entry(kml, -1).getColor());
	}

	/**
	 * Button "18" opens a colour dialog; cancelling it must leave the slider disabled and the
	 * window still on its default.
	 */
	@Test
	public void cancelledCustomTrackColourKeepsTheDefault() throws Exception {
		importFile(file("propio.kml", KML));
		WinSelectIcon select = waitForWindow(WinSelectIcon.class);
		Fleet.waitFor("colour thumbnails", 5000, () -> Ui.button(select.getContentPane(), "18") != null);
		// The click is queued and not run inside onEdt, because the dialog it opens would hold
		// that call until the dialog closed and the test could never reach the Cancel button.
		EventQueue.invokeLater(Ui.button(select.getContentPane(), "18")::doClick);
		JDialog chooser = Ui.dialog("Pick a color");
		Fleet.onEdt(() -> {
			Ui.button(chooser.getContentPane(), "Cancel").doClick();
			assertFalse(Ui.find(select.getContentPane(), JSlider.class).isEnabled());
			Ui.button(select.getContentPane(), "Apply").doClick();
			return null;
		});
		assertTrue(select.isDef());
	}

	/**
	 * An HTML body saved with a .kml name must raise the "Import" message and leave no layer or
	 * settings entry behind.
	 */
	@Test
	public void aFileThatIsNotKmlIsRefused() throws Exception {
		File bad = file("notes.kml", "<html><body>not a map</body></html>");
		importFile(bad);
		JDialog message = waitForWindow(JDialog.class, d -> "Import".equals(d.getTitle()));
		Fleet.onEdt(() -> {
			String text = (String) Ui.find(message.getContentPane(), JOptionPane.class, p -> true).getMessage();
			assertTrue(text, text.startsWith("The file could not be read"));
			Ui.button(message.getContentPane(), "OK").doClick();
			assertTrue(layers(bad).isEmpty());
			return null;
		});
		assertTrue(entries(bad).isEmpty());
	}

	/**
	 * Seeds settings with one existing and one missing file, runs the start-up loader, and answers
	 * Yes to forget the missing one. It then uses the existing file's tab to check filtering and
	 * selection.
	 */
	@Test
	public void savedFilesReloadAndMissingOnesCanBeForgotten() throws Exception {
		File kml = file("reload.kml", KML);
		File gone = new File(folder.getRoot(), "gone.kml");
		Settings.getInstance().pthFile.add(new Settings.PathFile(kml.getPath(), -1, String.valueOf(Color.RED.getRGB()), -1));
		Settings.getInstance().pthFile.add(new Settings.PathFile(gone.getPath(), -1, String.valueOf(Color.RED.getRGB()), -1));
		Fleet.onEdt(() -> {
			new LoadImportedFilesFromSettings(Ui.find(gui.getContentPane(), JFlotaPanel.class, p -> true)).execute();
			return null;
		});
		JDialog question = waitForWindow(JDialog.class, d -> "File not found".equals(d.getTitle()));
		Fleet.onEdt(() -> {
			Ui.button(question.getContentPane(), "Yes").doClick();
			return null;
		});
		// The missing entry is removed asynchronously, so its removal is polled before the saved
		// file is checked.
		Fleet.waitFor("the missing file forgotten", 5000, () -> entries(gone).isEmpty());
		assertFalse(saved().contains(gone.getPath()));
		WaypointsLayer layer = layers(kml).get(0);

		JTabContentsWaypoints tab = Fleet.onEdt(() -> Ui.find(tabs, JTabContentsWaypoints.class, t -> t.getLayer() == layer));
		JTextField filter = Fleet.onEdt(() -> Ui.find(tab, JTextField.class, f -> true));
		Fleet.onEdt(() -> {
			// The lower-case "sur" is expected to match "Cliente Sur" and nothing else, so the
			// filter is expected to ignore case.
			filter.setText("sur");
			return null;
		});
		Fleet.onEdt(() -> {
			assertEquals("only the matching waypoints are drawn", 1, layer.getList().size());
			assertEquals("Cliente Sur", layer.getList().get(0).getName());
			// Clearing the filter brings back the full list, so that row 1 below is the layer's
			// second waypoint again.
			filter.setText("");
			return null;
		});
		Fleet.onEdt(() -> {
			JList<?> list = Ui.find(tab, JList.class, l -> true);
			Rectangle row = list.getCellBounds(1, 1);
			// The click is offset into the row so it lands inside the cell; selecting the row is
			// expected to point the map's balloon at that same waypoint object.
			Ui.click(list, row.x + 20, row.y + 3, MouseEvent.BUTTON1, 1);
			assertSame(layer.getList().get(1), gui.previewMap.globoVisible.getOwner());
			return null;
		});
	}

	/**
	 * A saved path ending in upper-case ".KML" counts as neither extension; the loader must skip
	 * it without stopping and still load the entry that follows.
	 */
	@Test
	public void aSavedFileOfNeitherExtensionIsSkippedAndTheNextLoaded() throws Exception {
		File upper = file("UPPER.KML", KML);
		File kml = file("next.kml", KML);
		Settings.getInstance().pthFile.add(new Settings.PathFile(upper.getPath(), -1, String.valueOf(Color.RED.getRGB()), -1));
		Settings.getInstance().pthFile.add(new Settings.PathFile(kml.getPath(), -1, String.valueOf(Color.RED.getRGB()), -1));
		Fleet.onEdt(() -> {
			new LoadImportedFilesFromSettings(Ui.find(gui.getContentPane(), JFlotaPanel.class, p -> true)).execute();
			return null;
		});
		Fleet.waitFor("the next file loaded", 5000, () -> layers(kml).size() == 1);
		assertTrue(layers(upper).isEmpty());
		// The skipped file never gets a tab, so the After method cannot remove its entry; it is
		// removed here instead.
		Settings.getInstance().pthFile.removeAll(entries(upper));
	}

	/**
	 * A layer added directly to the panel must open the icon window from its personalise button
	 * and save the chosen colour over the seeded red.
	 */
	@Test
	public void personalisedIconIsShownAndKept() throws Exception {
		File kml = file("colour.kml", KML);
		Settings.getInstance().pthFile.add(new Settings.PathFile(kml.getPath(), -1, String.valueOf(Color.RED.getRGB()), -1));
		WaypointsLayer layer = new WaypointsLayer("colour", Utiles.FLAG, kml, kml.getPath(), -1);
		JButton personalize = Fleet.onEdt(() -> {
			Ui.find(gui.getContentPane(), JFlotaPanel.class, p -> true).addWaypointLayer(layer);
			JTabContentsWaypoints tab = Ui.find(tabs, JTabContentsWaypoints.class, t -> t.getLayer() == layer);
			return Ui.find(tab, JButton.class, b -> b.getIcon() == Utiles.PERSONALIZE);
		});
		// The click is queued so that the test thread stays free to wait for the window it opens.
		EventQueue.invokeLater(() -> Ui.click(personalize, 5, 5, MouseEvent.BUTTON1, 1));
		WinSelectIcon select = waitForWindow(WinSelectIcon.class);
		Fleet.waitFor("colour thumbnails", 5000, () -> Ui.button(select.getContentPane(), "2") != null);
		Fleet.onEdt(() -> {
			Ui.button(select.getContentPane(), "2").doClick();
			Ui.button(select.getContentPane(), "Apply").doClick();
			return null;
		});
		Fleet.waitFor("the new colour kept", 5000, () -> String.valueOf(Color.GREEN.getRGB()).equals(entry(kml, -1).getColor()));
	}

	/**
	 * When the filter hides every waypoint, the personalise button must open no icon window.
	 */
	@Test
	public void personaliseWithAFilterMatchingNothingDoesNothing() throws Exception {
		File kml = file("none.kml", KML);
		WaypointsLayer layer = new WaypointsLayer("none", Utiles.FLAG, kml, kml.getPath(), -1);
		JTabContentsWaypoints tab = Fleet.onEdt(() -> {
			Ui.find(gui.getContentPane(), JFlotaPanel.class, p -> true).addWaypointLayer(layer);
			JTabContentsWaypoints t = Ui.find(tabs, JTabContentsWaypoints.class, c -> c.getLayer() == layer);
			Ui.find(t, JTextField.class, f -> true).setText("nada");
			return t;
		});
		Fleet.onEdt(() -> {
			assertTrue(layer.getList().isEmpty());
			Ui.click(Ui.find(tab, JButton.class, b -> b.getIcon() == Utiles.PERSONALIZE), 5, 5, MouseEvent.BUTTON1, 1);
			return null;
		});
		// The lookup runs right after the click on the event thread, so a window opened by that
		// click would already be found.
		assertNull(Fleet.onEdt(() -> Ui.window(WinSelectIcon.class, w -> true)));
	}

	/**
	 * Writes the content as UTF-8 so the accented placemark names survive the round trip.
	 */
	private File file(String name, String content) throws Exception {
		File f = folder.newFile(name);
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** File > "Import KML/KMZ...", then the file chosen in the file dialog. */
	private static void importFile(File f) throws Exception {
		// Queued and not run inside onEdt, because the file dialog is modal and would hold the
		// event-thread call open until it closed.
		EventQueue.invokeLater(() -> {
			for (Component c : gui.getJMenuBar().getMenu(0).getMenuComponents())
				if (c instanceof JMenuItem && "Import KML/KMZ...".equals(((JMenuItem) c).getText()))
					((JMenuItem) c).doClick();
		});
		// The file dialog is recognised by the JFileChooser it contains, since it is found by what
		// it holds and not by its title.
		JDialog dialog = waitForWindow(JDialog.class, d -> Ui.find(d.getContentPane(), JFileChooser.class, c -> true) != null);
		Fleet.onEdt(() -> {
			JFileChooser chooser = Ui.find(dialog.getContentPane(), JFileChooser.class, c -> true);
			chooser.setSelectedFile(f);
			// Approving with the file already set closes the dialog as if the user had pressed
			// Open, and the import then goes on.
			chooser.approveSelection();
			return null;
		});
	}

	private static <T extends java.awt.Window> T waitForWindow(Class<T> type) throws Exception {
		return waitForWindow(type, w -> true);
	}

	/**
	 * Polls for a matching window and then looks it up again on the event thread, so the returned
	 * window is read where Swing expects it.
	 */
	private static <T extends java.awt.Window> T waitForWindow(Class<T> type, java.util.function.Predicate<T> test) throws Exception {
		Fleet.waitFor(type.getSimpleName(), 5000, () -> Ui.window(type, test) != null);
		return Fleet.onEdt(() -> Ui.window(type, test));
	}

	/**
	 * Matches on the exact path string, so layers from earlier files or other tests are ignored.
	 */
	private static List<WaypointsLayer> layers(File f) {
		return gui.previewMap.mapLayers.stream().filter(l -> l instanceof WaypointsLayer)
				.map(l -> (WaypointsLayer) l).filter(l -> l.getPath().equals(f.getPath())).collect(Collectors.toList());
	}

	private static List<Settings.PathFile> entries(File f) {
		return Settings.getInstance().pthFile.stream().filter(p -> p.getPath().equals(f.getPath())).collect(Collectors.toList());
	}

	/**
	 * Throws NoSuchElementException when no entry has that track id, so a missing entry fails the
	 * test at once.
	 */
	private static Settings.PathFile entry(File f, int trackId) {
		return entries(f).stream().filter(p -> p.getTrackID() == trackId).findFirst().get();
	}

	/**
	 * Reads the saved settings from the test home directory, to check what was written to disk and
	 * not only what is in memory.
	 */
	private static String saved() throws Exception {
		return new String(Files.readAllBytes(Fleet.home().resolve("settings.xml")), StandardCharsets.UTF_8);
	}
}
