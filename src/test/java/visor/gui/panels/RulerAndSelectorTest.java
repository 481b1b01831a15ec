/*
 * Exercises the ruler and area-selector panels on a map set to a fixed view (41.65, -0.88, zoom
 * 12), finding their tool buttons by tooltip. The ruler test clicks two points and compares the
 * shown length with a haversine distance between the same map positions. It then removes a point
 * with a right click and deletes the rule. The selector test marks an area with two clicks, reads
 * the query URL copied to the clipboard and checks its bounds against the corner positions.
 */
package visor.gui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JWindow;

import org.junit.Test;

import fenravio.gui.MainGUI;
import fenravio.gui.mapview.PreviewMap;
import testsupport.Fleet;
import testsupport.Ui;
import visor.VisorControl;

/** The "Rule" and "Selector" panels working on the map. */
public class RulerAndSelectorTest {

	@Test
	public void rulerMeasuresClickedPointsInTheChosenUnit() throws Exception {
		MainGUI gui = Fleet.window();
		PreviewMap map = gui.previewMap;
		Fleet.onEdt(() -> {
			JRuler ruler = Ui.find(gui.getContentPane(), JRuler.class, r -> true);
			// A fixed view makes the clicked pixels stand for the same coordinates on every run.
			map.setDisplayPositionByLatLon(41.65, -0.88, 12);
			tool(ruler, "Rule").doClick();
			Ui.click(map, 100, 100, MouseEvent.BUTTON1, 1);
			Ui.click(map, 400, 300, MouseEvent.BUTTON1, 1);
			assertEquals("the move cursor goes at release", Cursor.DEFAULT_CURSOR, map.getCursor().getType());
			double km = haversineKm(map.getPosition(new Point(100, 100)), map.getPosition(new Point(400, 300)));
			paint(map);
			// Index 1 of the unit box is the unit that the haversine figure in kilometres is
			// compared with.
			Ui.find(ruler, JComboBox.class, c -> true).setSelectedIndex(1);
			// Picks the label holding a number other than "0.00", which is the measured length.
			JLabel length = Ui.find(ruler, JLabel.class, l -> l.getText().matches("[\\d.,]+") && !"0.00".equals(l.getText()));
			// The label uses '.' for thousands and ',' for decimals, so "1.234,56" becomes 1234.56
			// before parsing; the allowed error is 0.002 km.
			assertEquals(km, Double.parseDouble(length.getText().replace(".", "").replace(',', '.')), 0.002);

			// A right click on the second point removes it, leaving one point; after a repaint,
			// the length label must read "0".
			Ui.click(map, 400, 300, MouseEvent.BUTTON3, 1);
			assertEquals("a right click removes the point", 1, map.layerForRuler.getList().size());
			paint(map);
			assertEquals("0", length.getText());
			tool(ruler, "Delete rule").doClick();
			assertFalse(VisorControl.getInstance().isPaintingRuler);
			assertTrue(map.layerForRuler.getList().isEmpty());
			return null;
		});
	}

	@Test
	public void selectorCopiesTheAreaQuery() throws Exception {
		MainGUI gui = Fleet.window();
		PreviewMap map = gui.previewMap;
		Point2D.Double[] corners = Fleet.onEdt(() -> {
			JSelector selector = Ui.find(gui.getContentPane(), JSelector.class, s -> true);
			map.setDisplayPositionByLatLon(41.65, -0.88, 12);
			tool(selector, "Select Area").doClick();
			// The clicks go from lower right to upper left, so corners[0] (100,100) holds the
			// larger latitude and the smaller longitude.
			Ui.click(map, 400, 300, MouseEvent.BUTTON1, 1);
			Ui.click(map, 100, 100, MouseEvent.BUTTON1, 1);
			assertFalse("map clicks free again", VisorControl.getInstance().isPaintingSelector);
			return new Point2D.Double[] { map.getPosition(new Point(100, 100)), map.getPosition(new Point(400, 300)) };
		});
		String url = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		// The query holds URL-encoded conditions such as lat < "n" (%3C is <, %3E is >, %22 a
		// quote, + a space), with coordinates as integer millionths of a degree. The four groups
		// capture, in order, the upper and lower latitude bounds and the lower and upper longitude
		// bounds.
		Matcher m = Pattern.compile("lat\\+%3C\\+%22(-?\\d+)%22.*lat\\+%3E\\+%22(-?\\d+)%22.*lon\\+%3E\\+%22(-?\\d+)%22.*lon\\+%3C\\+%22(-?\\d+)%22").matcher(url);
		assertTrue(url, url.startsWith("https://intranet.example/vps/grids/localizables_estado?keywords=") && m.find());
		// The int cast truncates toward zero, so 41.6789123 is expected as 41678912.
		assertEquals((int) (corners[0].x * 1e6), Integer.parseInt(m.group(1)));
		assertEquals((int) (corners[1].x * 1e6), Integer.parseInt(m.group(2)));
		assertEquals((int) (corners[0].y * 1e6), Integer.parseInt(m.group(3)));
		assertEquals((int) (corners[1].y * 1e6), Integer.parseInt(m.group(4)));
		// Waits up to 2000 ms for a window whose label says the URL was copied.
		Fleet.waitFor("the notice", 2000, () -> Ui.window(JWindow.class,
				w -> Ui.find(w.getContentPane(), JLabel.class, l -> "URL copied to clipboard".equals(l.getText())) != null) != null);
		Fleet.onEdt(() -> {
			tool(Ui.find(gui.getContentPane(), JSelector.class, s -> true), "Delete selection area").doClick();
			assertTrue(map.layerForSelector.getList().isEmpty());
			return null;
		});
	}

	private static AbstractButton tool(java.awt.Container panel, String tip) {
		return Ui.find(panel, AbstractButton.class, b -> tip.equals(b.getToolTipText()));
	}

	private static void paint(PreviewMap map) {
		map.paint(new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_RGB).createGraphics());
	}

	/**
	 * x is latitude and y is longitude, and the Earth radius is 6371 km. Two points 0.01 degrees
	 * apart in latitude give about 1.11 km.
	 */
	private static double haversineKm(Point2D.Double a, Point2D.Double b) {
		double dLat = Math.toRadians(b.x - a.x), dLon = Math.toRadians(b.y - a.y);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.x)) * Math.cos(Math.toRadians(b.x)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}
}
