/*
 * Drives the place search panel of the main window. Setting the field's text and posting an action
 * starts a search, and the results fill a marker list. Picking a row puts a place layer on the
 * map, centred on it, whose icon opens and closes a balloon. The panel, its field and its list are
 * looked up once per class; each test expands the panel first and afterwards closes any open menu,
 * clears the text and collapses it, so no search leaks into the next test. The last test parses a
 * search reply directly and paints a balloon for a place with missing parts.
 */
package visor.gui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.StringReader;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.xml.bind.JAXBContext;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import fenravio.gui.MainGUI;
import fenravio.gui.mapview.PreviewMap;
import testsupport.Fleet;
import testsupport.Ui;
import visor.data.nominatim.Searchresults;
import visor.elements.JGloboInfo;
import visor.elements.MapPlace;
import visor.gui.JListMapMarkers;
import visor.gui.MenuPopPup;
import visor.gui.PlacesLayer;
import visor.utilities.Utiles;

/** The place search panel, answered by the stand-in through the proxy setting. */
public class JPlacesTest {
	/**
	 * These four are static, set once in findPanel and shared by every test; the map is read from
	 * the window Fleet.window() returns.
	 */
	private static PreviewMap map;
	private static JPlaces places;
	private static JTextField field;
	private static JListMapMarkers results;

	@BeforeClass
	public static void findPanel() throws Exception {
		MainGUI gui = Fleet.window();
		map = gui.previewMap;
		Fleet.onEdt(() -> {
			// The predicates accept any match, so the first component of each type found under the
			// content pane is the one used.
			places = Ui.find(gui.getContentPane(), JPlaces.class, p -> true);
			field = Ui.find(places, JTextField.class, f -> true);
			results = Ui.find(places, JListMapMarkers.class, l -> true);
			return null;
		});
	}

	@Before
	public void expand() throws Exception {
		Fleet.onEdt(() -> {
			places.setCollapsed(false);
			return null;
		});
	}

	@After
	public void clearSearch() throws Exception {
		Fleet.onEdt(() -> {
			// Clearing the selected path closes a popup menu that the right-click test may have
			// left open.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			field.setText("");
			places.setCollapsed(true);
			return null;
		});
	}

	@Test
	public void chosenResultIsShownWithItsBalloon() throws Exception {
		search("Calle Mayor");
		Fleet.waitFor("two results", 5000, () -> results.getModel().getSize() == 2);
		Fleet.onEdt(() -> {
			// getCellBounds(1, 1) is the second row; clicking 5 px right of and 3 px below its
			// corner keeps the click inside that row.
			Rectangle row = results.getCellBounds(1, 1);
			Ui.click(results, row.x + 5, row.y + 3, MouseEvent.BUTTON1, 1);
			return null;
		});
		// The place layer is looked up again on each poll, because layer() gives null until the
		// chosen place has been put on the map.
		Fleet.waitFor("the place on the map", 5000, () -> layer() != null && layer().getMarker() != null);
		Fleet.onEdt(() -> {
			MapPlace place = (MapPlace) layer().getMarker();
			assertEquals(39.4620, place.getLat(), 1e-9);
			assertEquals("Ruzafa", place.getSuburb());
			// The point at the middle of the map component must be the chosen place, with latitude
			// in x and longitude in y, each within 1e-4 of 39.4620 and -0.3730.
			Point2D.Double centre = map.getPosition(new Point(map.getWidth() / 2, map.getHeight() / 2));
			assertEquals(39.4620, centre.x, 1e-4);
			assertEquals(-0.3730, centre.y, 1e-4);
			// Paints the map into an offscreen image before the place's area is read, and the
			// clicks below aim at the centre of that area.
			map.paint(new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_RGB).createGraphics());
			Rectangle icon = place.getArea().getBounds();
			// The first click on the icon must open a balloon owned by this place; the same click
			// again must close it, leaving globoVisible null.
			Ui.click(map, (int) icon.getCenterX(), (int) icon.getCenterY(), MouseEvent.BUTTON1, 1);
			assertSame(place, map.globoVisible.getOwner());
			Ui.click(map, (int) icon.getCenterX(), (int) icon.getCenterY(), MouseEvent.BUTTON1, 1);
			assertNull(map.globoVisible);
			// Editing the text is expected to drop the place layer and empty the result list at
			// once.
			field.setText("Calle");
			assertNull("editing the text clears the place", layer());
			assertEquals(0, results.getModel().getSize());
			return null;
		});
	}

	@Test
	public void resultMenuCopiesThePlaceCoordinates() throws Exception {
		search("Delicias");
		Fleet.waitFor("one result", 5000, () -> results.getModel().getSize() == 1);
		Fleet.onEdt(() -> {
			Rectangle row = results.getCellBounds(0, 0);
			// BUTTON3 is a right click on the only row; the popup it opens is taken as the first
			// element of the menu selection path.
			Ui.click(results, row.x + 5, row.y + 3, MouseEvent.BUTTON3, 1);
			MenuPopPup menu = (MenuPopPup) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			Ui.find(menu, JMenuItem.class, i -> "Copy coordinates".equals(i.getText())).doClick();
			return null;
		});
		// Read after onEdt has returned; the expected text is latitude and longitude with four
		// decimals, separated by one space.
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertEquals("41.6589 -0.9114", copied);
	}

	@Test
	public void blankTextSearchesNothingAndNoMatchGivesEmptyList() throws Exception {
		// The search button is found by identity of its icon with Utiles.SEEK, not by text.
		JButton button = Fleet.onEdt(() -> Ui.find(places, JButton.class, b -> b.getIcon() == Utiles.SEEK));
		// A query of spaces alone must start no search, so the button is still enabled right after
		// it.
		search("   ");
		Fleet.onEdt(() -> {
			assertTrue(button.isEnabled());
			return null;
		});
		// "Zaragoza Valencia" is expected to match no place; the button coming back enabled marks
		// the end of the search, and only then is the empty list checked.
		search("Zaragoza Valencia");
		Fleet.waitFor("the button back after an empty reply", 5000, button::isEnabled);
		assertEquals(0, (int) Fleet.onEdt(() -> results.getModel().getSize()));
	}

	@Test
	public void typingDuringASearchDropsItsResults() throws Exception {
		JButton button = Fleet.onEdt(() -> Ui.find(places, JButton.class, b -> b.getIcon() == Utiles.SEEK));
		Fleet.onEdt(() -> {
			field.setText("Calle Mayor");
			// Appending " 1" right after posting the action changes the text while that search is
			// running, and the test expects its results to be dropped.
			field.postActionEvent();
			field.getDocument().insertString(field.getText().length(), " 1", null);
			return null;
		});
		Fleet.waitFor("the button back", 5000, button::isEnabled);
		// The extra 500 ms gives any late results time to reach the list before the test checks
		// that it is still empty.
		Thread.sleep(500);
		assertEquals(0, (int) Fleet.onEdt(() -> results.getModel().getSize()));
	}

	@Test
	public void nominatimReplyWithMissingPartsAndItsBalloon() throws Exception {
		// The second place has no position and no address parts, so its missing attributes must
		// read as null.
		String xml = "<searchresults><place lat=\"40.5\" lon=\"-3.25\" display_name=\"Somewhere\" class=\"highway\""
				+ " type=\"primary\"><road>N-II</road></place><place display_name=\"No position\"/></searchresults>";
		Searchresults reply = (Searchresults) JAXBContext.newInstance(Searchresults.class).createUnmarshaller()
				.unmarshal(new StringReader(xml));
		assertEquals(2, reply.getPlace().size());
		Searchresults.Place p = reply.getPlace().get(0);
		// A delta of 0 asks for the exact value -3.25.
		assertEquals(-3.25, p.getLon(), 0);
		assertEquals("highway", p.getClase());
		assertEquals("Somewhere", p.getDisplayName());
		assertNull(p.getCountry());
		assertNull(reply.getPlace().get(1).getLat());
		// Most address parts of this place are null; the test only requires that painting the
		// balloon for it completes.
		JGloboInfo balloon = new JGloboInfo(new MapPlace(p.getLat(), p.getLon(), p.getRoad(), p.getSuburb(), p.getCity(),
				p.getCounty(), p.getState(), p.getPostcode(), p.getCountry()));
		balloon.paint(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics(), new Point(200, 250));
	}

	/**
	 * Sets the text and posts an action event on the field, as pressing Enter in it would.
	 */
	private static void search(String text) throws Exception {
		Fleet.onEdt(() -> {
			field.setText(text);
			field.postActionEvent();
			return null;
		});
	}

	/**
	 * The PlacesLayer currently on the map, or null when there is none, as the asserts after
	 * editing the text expect.
	 */
	private static PlacesLayer layer() {
		return (PlacesLayer) Utiles.searchLayer(PlacesLayer.class);
	}
}
