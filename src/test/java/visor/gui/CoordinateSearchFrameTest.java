/*
 * Drives the Tools menu's coordinate search dialog. Typed coordinates must add a spot to the
 * found-spots layer, close the dialog and centre the map without changing the zoom. Letters must
 * be refused as they are typed, and values that are not valid must raise a "Wrong coordinate"
 * message while the dialog stays open. A separate test checks that an empty spots layer can be
 * painted. Every Swing step runs through Fleet.onEdt, and results that come later are polled with
 * Fleet.waitFor.
 */
package visor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

import fenravio.gui.MainGUI;
import testsupport.Fleet;
import testsupport.Ui;
import visor.elements.Spot;
import visor.utilities.Utiles;

/** Tools > "Search by coordinates...": a spot at the typed position, or a message for bad input. */
public class CoordinateSearchFrameTest {

	@Test
	public void typedCoordinatesGetASpotBroughtIntoView() throws Exception {
		MainGUI gui = Fleet.window();
		Fleet.onEdt(() -> {
			// Starts at zoom 14 elsewhere on the map, so the later checks can show that the search
			// moved the map but kept the zoom.
			gui.previewMap.setDisplayPositionByLatLon(41.65, -0.88, 14);
			return null;
		});
		CoordinateSearchFrame dialog = open(gui);
		Fleet.onEdt(() -> {
			List<JTextField> fields = Ui.all(dialog.getContentPane(), JTextField.class);
			type(fields.get(0), "37.3866");
			type(fields.get(1), "-5.9941");
			Ui.button(dialog.getContentPane(), "Search").doClick();
			return null;
		});
		// The layer may not exist until the first search, so it is checked for null before its
		// list is read.
		Fleet.waitFor("a spot", 5000, () -> Utiles.searchLayer(SpotsFoundLayer.class) != null
				&& !Utiles.searchLayer(SpotsFoundLayer.class).getList().isEmpty());
		Fleet.onEdt(() -> {
			assertFalse(dialog.isShowing());
			List<?> spots = Utiles.searchLayer(SpotsFoundLayer.class).getList();
			// Takes the newest spot, the one this search added.
			Spot spot = (Spot) spots.get(spots.size() - 1);
			assertEquals(37.3866, spot.getLat(), 1e-9);
			assertEquals(-5.9941, spot.getLon(), 1e-9);
			// Converts the centre pixel back to a map position; the test expects its x to hold the
			// latitude, 37.3866.
			Point2D.Double centre = gui.previewMap.getPosition(new Point(gui.previewMap.getWidth() / 2, gui.previewMap.getHeight() / 2));
			assertEquals(37.3866, centre.x, 1e-4);
			assertEquals(14, gui.previewMap.getZoom());
			// Removed so that later tests and paints do not find this spot.
			gui.previewMap.removeMapLayer(Utiles.searchLayer(SpotsFoundLayer.class));
			return null;
		});
	}

	@Test
	public void aSpotsLayerWithNoSpotYetPaints() throws Exception {
		MainGUI gui = Fleet.window();
		SpotsFoundLayer layer = new SpotsFoundLayer();
		Fleet.onEdt(() -> {
			gui.previewMap.mapLayers.add(layer);
			try {
				gui.previewMap.paint(new BufferedImage(gui.previewMap.getWidth(), gui.previewMap.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
			} finally {
				gui.previewMap.removeMapLayer(layer);
			}
			return null;
		});
	}

	@Test
	public void lettersAreRefusedAndBadValuesTold() throws Exception {
		CoordinateSearchFrame dialog = open(Fleet.window());
		Fleet.onEdt(() -> {
			List<JTextField> fields = Ui.all(dialog.getContentPane(), JTextField.class);
			// Of "a-b.-" only the leading minus is expected to remain, so letters, the dot after
			// it and a second minus are all refused.
			type(fields.get(0), "a-b.-");
			assertEquals("-", fields.get(0).getText());
			type(fields.get(1), "2");
			return null;
		});
		// Queued because the message dialog is modal and would hold an onEdt call open until it
		// closed.
		java.awt.EventQueue.invokeLater(() -> Ui.button(dialog.getContentPane(), "Search").doClick());
		Fleet.waitFor("the message", 5000, () -> Ui.window(JDialog.class, d -> "Wrong coordinate".equals(d.getTitle())) != null);
		Fleet.onEdt(() -> {
			JDialog message = Ui.window(JDialog.class, d -> "Wrong coordinate".equals(d.getTitle()));
			JOptionPane pane = Ui.find(message.getContentPane(), JOptionPane.class, p -> true);
			assertEquals("Incorrect coordinate values", pane.getMessage());
			Ui.button(message.getContentPane(), "OK").doClick();
			return null;
		});
		// Waits for the message to close before checking the search dialog, which must stay open
		// so the user can correct the values.
		Fleet.waitFor("the message closed", 5000, () -> Ui.window(JDialog.class, d -> "Wrong coordinate".equals(d.getTitle())) == null);
		Fleet.onEdt(() -> {
			assertTrue("the search stays open", dialog.isShowing());
			Ui.button(dialog.getContentPane(), "Cancel").doClick();
			return null;
		});
	}

	/** Types a text key by key, as the keyboard does. */
	private static void type(JTextField field, String text) {
		// Inserting one character at a time makes each one pass separately through the checks the
		// field applies to inserted text, as typing does; setText would insert the whole string at
		// once.
		for (char c : text.toCharArray())
			field.replaceSelection(String.valueOf(c));
	}

	/** Opens the dialog from the Tools menu and returns it once shown. */
	private static CoordinateSearchFrame open(MainGUI gui) throws Exception {
		Fleet.onEdt(() -> {
			// Looks through every menu, so the test does not depend on which menu holds the item.
			for (int i = 0; i < gui.getJMenuBar().getMenuCount(); i++)
				for (Component c : gui.getJMenuBar().getMenu(i).getMenuComponents())
					if (c instanceof JMenuItem && "Search by coordinates...".equals(((JMenuItem) c).getText()))
						((JMenuItem) c).doClick();
			return null;
		});
		// The dialog is polled for and not assumed shown as soon as the menu click returns.
		Fleet.waitFor("the search dialog", 5000, () -> Ui.window(CoordinateSearchFrame.class, d -> true) != null);
		CoordinateSearchFrame dialog = Fleet.onEdt(() -> Ui.window(CoordinateSearchFrame.class, d -> true));
		assertNotNull(dialog);
		return dialog;
	}
}
