/*
 * Drives the main window's map with synthetic mouse events and checks the effects. Panning and
 * zooming must keep the pointed spot under the pointer, and pointer coordinates must follow the
 * chosen format. Clicks must select vehicles and identifiers and keep their lists in step, stacked
 * pins must spread and be pickable, and context-menu items must copy or zoom. Markers get hit
 * areas only when painted, so the helpers paint into an off-screen image before clicking. The
 * after-each hook closes menus and clears spread pins and selection, so the cases stay
 * independent.
 */
package org.openstreetmap.gui.jmapviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import fenravio.gui.mapview.PreviewMap;
import fenravio.gui.mapview.ScaleBar;
import fenravio.program.model.Settings;
import testsupport.Fleet;
import testsupport.Ui;
import visor.VisorControl;
import visor.elements.CoordFormat;
import visor.elements.Ibutton;
import visor.elements.Vehiculo;
import visor.gui.IbuttonsLayer;
import visor.gui.MenuPopPup;
import visor.gui.tabs.JTabContentsIbuttons;
import visor.utilities.Utiles;

/** Mouse work on the map, dispatched to the map as the user's mouse would. */
public class MapMouseTest {
	/**
	 * Shared by every case; the class-wide setup takes it from the fleet window once.
	 */
	private static PreviewMap map;

	@BeforeClass
	public static void showFleet() throws Exception {
		map = Fleet.window().previewMap;
		Ui.company(12);
	}

	@After
	public void closeMenuAndUnselect() throws Exception {
		Fleet.onEdt(() -> {
			MenuSelectionManager.defaultManager().clearSelectedPath();
			map.chinchetasSolapadas.clear();
			VisorControl.getInstance().unselectAll(false);
			return null;
		});
	}

	@Test
	public void dragPansWheelAndDoubleClickZoom() throws Exception {
		Fleet.onEdt(() -> {
			Vehiculo v = vehicle("1234ABC");
			map.setDisplayPositionByLatLon(v.getLat(), v.getLon(), 10);
			Point2D.Double at = map.getPosition(new Point(200, 200));
			long t = System.currentTimeMillis();
			// Press, drag and release with the first button; the spot that was under (200, 200)
			// must end under (150, 130).
			map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_PRESSED, t, MouseEvent.BUTTON1_DOWN_MASK, 200, 200, 1, false, MouseEvent.BUTTON1));
			for (int[] p : new int[][] { { 200, 200 }, { 170, 160 }, { 150, 130 } })
				map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_DRAGGED, t, MouseEvent.BUTTON1_DOWN_MASK, p[0], p[1], 1, false, MouseEvent.BUTTON1));
			map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_RELEASED, t, 0, 150, 130, 1, false, MouseEvent.BUTTON1));
			assertNear(at, map.getPosition(new Point(150, 130)));

			// One wheel notch with rotation -1 zooms in one level and keeps the spot under the
			// pointer.
			map.dispatchEvent(new MouseWheelEvent(map, MouseEvent.MOUSE_WHEEL, t, 0, 150, 130, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
			assertEquals(11, map.getZoom());
			assertNear(at, map.getPosition(new Point(150, 130)));
			Ui.click(map, 150, 130, MouseEvent.BUTTON1, 2);
			assertEquals(12, map.getZoom());
			assertNear(at, map.getPosition(new Point(150, 130)));

			map.setDisplayPositionByLatLon(v.getLat(), v.getLon(), 12);
			// Painting sets the vehicle's hit area, which must cover the screen point of its
			// coordinates.
			paint();
			Point p = map.getMapPosition(v.getLat(), v.getLon());
			assertTrue("the vehicle is drawn where it is", v.getArea().getBounds().contains(p));
			return null;
		});
	}

	@Test
	public void pointerCoordinatesInTheChosenFormat() throws Exception {
		String format = Settings.getInstance().coordFormat;
		try {
			Fleet.onEdt(() -> {
				Vehiculo v = vehicle("1234ABC");
				map.setDisplayPositionByLatLon(v.getLat(), v.getLon(), 12);
				Point p = new Point(300, 250);
				Point2D.Double at = map.getPosition(p);
				// Moving the pointer refreshes ScaleBar.coords in the format set at that moment.
				Settings.getInstance().coordFormat = "decDegree";
				map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y, 0, false));
				assertNear(at, parse(ScaleBar.coords));
				Settings.getInstance().coordFormat = "degreeDecMin";
				map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y, 0, false));
				// Assumes the view lies at 41 degrees north and 0 degrees west: the minutes are
				// the latitude's fraction beyond 41 times 60, and the negated longitude times 60,
				// to two decimals.
				String minutes = String.format(java.util.Locale.US, "N 41º %.2f' W 0º %.2f'", (at.x - 41) * 60, -at.y * 60);
				assertEquals(minutes, ScaleBar.coords);
				// 51.4779 gives 0.4779 times 60 = 28.674, shown as 28.67', and -0.0005 gives 0.03'
				// west.
				assertEquals("a marker next to Greenwich", "N 51º 28.67' W 0º 0.03'", CoordFormat.getCoords(51.4779, -0.0005));
				return null;
			});
		} finally {
			// Restored in finally, so the format is back even when an assertion fails.
			Settings.getInstance().coordFormat = format;
		}
	}

	@Test
	public void clickSelectsThenDeselectsAVehicle() throws Exception {
		Vehiculo v = Fleet.onEdt(() -> {
			Vehiculo vh = vehicle("1234ABC");
			clickOn(vh, MouseEvent.BUTTON1, 17);
			return vh;
		});
		int index = map.mapMarkerList.indexOf(v);
		// The balloon is polled for up to 5000 ms, so it may appear after the click returns.
		Fleet.waitFor("balloon of the vehicle", 5000, () -> map.globoVisible != null && map.globoVisible.getOwner() == v);
		Fleet.onEdt(() -> {
			assertTrue(v.isSelected());
			// The map's marker index, the selected vehicle index and the vehicle list's selected
			// row must all agree.
			assertEquals(index, VisorControl.getInstance().getIndexVehicleSelected());
			JList<?> list = Ui.find(Fleet.window().getContentPane(), visor.gui.JListVehicles.class, l -> true);
			assertEquals(index, list.getSelectedIndex());
			clickOn(v, MouseEvent.BUTTON1, 17);
			// A second click on the selected vehicle deselects it and resets the selected index to
			// -1.
			assertFalse(v.isSelected());
			assertEquals(-1, VisorControl.getInstance().getIndexVehicleSelected());
			return null;
		});
	}

	@Test
	public void clickSelectsAnIdentifierInItsTab() throws Exception {
		Fleet.onEdt(() -> {
			IbuttonsLayer layer = (IbuttonsLayer) Utiles.searchLayer(IbuttonsLayer.class);
			Ibutton b = (Ibutton) layer.getList().get(1);
			clickOn(b, MouseEvent.BUTTON1, 17);
			assertSame(b, map.globoVisible.getOwner());
			JTabbedPane tabs = Ui.find(Fleet.window().getContentPane(), JTabbedPane.class,
					t -> t.indexOfTab("Identifiers") > -1);
			JTabContentsIbuttons tab = (JTabContentsIbuttons) tabs.getSelectedComponent();
			// The identifier's index in the layer list is its row in the Identifiers tab.
			assertEquals(1, Ui.find(tab, JList.class, l -> true).getSelectedIndex());
			return null;
		});
	}

	@Test
	public void overlappingIconsSpreadOutAndOneIsPicked() throws Exception {
		Fleet.onEdt(() -> {
			Vehiculo v = vehicle("1234ABC");
			// At zoom 8 the click spreads stacked pins instead of selecting v.
			clickOn(v, MouseEvent.BUTTON1, 8);
			assertTrue("stacked icons spread out", map.chinchetasSolapadas.size() > 1);
			assertFalse(v.isSelected());
			Vehiculo other = (Vehiculo) map.chinchetasSolapadas.stream()
					.filter(m -> m instanceof Vehiculo && m != v).findFirst().get();
			paint();
			MapMarker last = map.chinchetasSolapadas.get(map.chinchetasSolapadas.size() - 1);
			Point centre = map.getMapPosition(last.getLat(), last.getLon());
			Rectangle pin = v.getArea().getBounds();
			// The last list entry is the centre, and the pin at index i sits 50 times (i + 1)
			// degrees from it. atan2 is measured on screen, where y grows downward, so index 0
			// lies at 50 degrees and index 1 at 100.
			assertEquals("pins 50 degrees apart", 50.0 * (map.chinchetasSolapadas.indexOf(v) + 1),
					Math.toDegrees(Math.atan2(pin.getCenterY() - centre.y, pin.getCenterX() - centre.x)), 1);
			Rectangle r = other.getArea().getBounds();
			// Clicking a spread pin selects that vehicle and folds the pins back.
			Ui.click(map, (int) r.getCenterX(), (int) r.getCenterY(), MouseEvent.BUTTON1, 1);
			assertTrue(other.isSelected());
			assertEquals(map.mapMarkerList.indexOf(other), VisorControl.getInstance().getIndexVehicleSelected());
			assertTrue(map.chinchetasSolapadas.isEmpty());
			return null;
		});
	}

	@Test(timeout = 10000)
	public void clickPastAnOverlappingMarkerThatInheritsContains() throws Exception {
		Fleet.onEdt(() -> {
			Vehiculo v = vehicle("1234ABC");
			map.setDisplayPositionByLatLon(v.getLat(), v.getLon(), 12);
			// An anonymous subclass declares no contains of its own. getDeclaredMethod looks only
			// at a class's own declarations, so a lookup there finds nothing, and the click must
			// still finish and clear the spread pins.
			map.chinchetasSolapadas.add(new Ibutton() {
			});
			return null;
		});
		// Off the event thread, so that a click that never ends fails this case alone.
		Ui.click(map, 20, 300, MouseEvent.BUTTON1, 1);
		assertTrue(map.chinchetasSolapadas.isEmpty());
	}

	@Test
	public void contextMenuCopiesCoordinatesAndLinkAndZooms() throws Exception {
		Point2D.Double at = Fleet.onEdt(() -> {
			Vehiculo v = vehicle("1234ABC");
			map.setDisplayPositionByLatLon(v.getLat(), v.getLon(), 12);
			// A right-click on the map at (20, 300) opens the map's context menu for that point.
			Ui.click(map, 20, 300, MouseEvent.BUTTON3, 1);
			menuItem("Copy coordinates").doClick();
			return map.getPosition(new Point(20, 300));
		});
		// parse turns decimal commas into points, so either separator style is accepted.
		assertNear(at, parse(clipboard()));
		assertTrue(DefaultMapController.coordsCopyNoti);
		Fleet.onEdt(() -> {
			Ui.click(map, 20, 300, MouseEvent.BUTTON3, 1);
			menuItem("Copy GMaps link").doClick();
			return null;
		});
		String link = clipboard();
		assertTrue(link, link.startsWith("https://www.google.es/maps/place/"));
		// The link ends with lat,lon; the comma becomes a space so parse can split the two
		// numbers.
		assertNear(at, parse(link.substring(link.lastIndexOf('/') + 1).replace(',', ' ')));
		Fleet.onEdt(() -> {
			Ui.click(map, 20, 300, MouseEvent.BUTTON3, 1);
			menuItem("Zoom to position").doClick();
			return null;
		});
		// The zoom is polled for up to 2000 ms, so it may finish after the menu action returns;
		// the clicked spot must then still lie under (20, 300).
		Fleet.waitFor("zoom to 14", 2000, () -> map.getZoom() == 14);
		Fleet.onEdt(() -> {
			assertNear(at, map.getPosition(new Point(20, 300)));
			return null;
		});
	}

	@Test
	public void markerMenuCopiesTheMarkerNotAnEarlierMapPoint() throws Exception {
		Ibutton b = Fleet.onEdt(() -> {
			// A map right-click first records a map point and its menu is closed; the marker's
			// menu must then copy the marker's own coordinates, not that point.
			Ui.click(map, 20, 300, MouseEvent.BUTTON3, 1);
			MenuSelectionManager.defaultManager().clearSelectedPath();
			Ibutton ib = (Ibutton) ((IbuttonsLayer) Utiles.searchLayer(IbuttonsLayer.class)).getList().get(0);
			clickOn(ib, MouseEvent.BUTTON3, 17);
			menuItem("Copy coordinates").doClick();
			return ib;
		});
		assertEquals(b.getCoords(), clipboard());
	}

	private static Vehiculo vehicle(String plate) {
		// Every marker in mapMarkerList is cast to Vehiculo, so the list must hold only vehicles;
		// a plate that is not found fails with AssertionError.
		for (MapMarker m : map.mapMarkerList)
			if (plate.equals(((Vehiculo) m).getMatricula()))
				return (Vehiculo) m;
		throw new AssertionError("no vehicle " + plate);
	}

	/** Centres the map on a marker at a zoom, draws it and clicks the middle of its icon. */
	private static void clickOn(MapMarker m, int button, int zoom) {
		map.setDisplayPositionByLatLon(m.getLat(), m.getLon(), zoom);
		// getArea is only set by a paint, so without this the next line would have no area to aim
		// at.
		paint();
		Rectangle r = m.getArea().getBounds();
		Ui.click(map, (int) r.getCenterX(), (int) r.getCenterY(), button, 1);
	}

	private static void paint() {
		// Draws into an off-screen image of the map's size, so marker areas are set at once
		// without waiting for Swing to repaint.
		map.paint(new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_RGB).createGraphics());
	}

	private static JMenuItem menuItem(String text) {
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		// Requires an open context menu at the head of the selected menu path.
		assertTrue("a context menu is open", path.length > 0 && path[0] instanceof MenuPopPup);
		JMenuItem item = Ui.find((MenuPopPup) path[0], JMenuItem.class, i -> text.equals(i.getText()));
		assertNotNull(text, item);
		return item;
	}

	private static String clipboard() throws Exception {
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	private static Point2D.Double parse(String latLon) {
		// Splits on whitespace after turning commas into points; the first number is latitude and
		// the second longitude.
		String[] parts = latLon.trim().replace(',', '.').split("\\s+");
		return new Point2D.Double(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
	}

	private static void assertNear(Point2D.Double expected, Point2D.Double actual) {
		// The tolerance is 1e-5 degrees on each coordinate.
		assertEquals("latitude", expected.x, actual.x, 1e-5);
		assertEquals("longitude", expected.y, actual.y, 1e-5);
	}
}
