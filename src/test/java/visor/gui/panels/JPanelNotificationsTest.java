/*
 * Checks the shared notices panel against the reply of the avisos_web.json page. The notices must
 * appear, and a closed panel must stay hidden while the same notices return, even in another
 * order. Changed text must reopen the panel, and an empty reply must hide it. Every change to the
 * panel runs inside Fleet.onEdt, and tests that alter its notices set them back at the end.
 */
package visor.gui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.StringReader;

import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.xml.bind.JAXB;

import org.junit.BeforeClass;
import org.junit.Test;

import an.model.AN2L;
import testsupport.Fleet;
import testsupport.Ui;
import visor.http.VisorHttp;
import visor.notifications.AvisosWeb;

public class JPanelNotificationsTest {
	/**
	 * A singleton shared by every test, so whatever one test leaves in it is what the next one
	 * starts from.
	 */
	private final JPanelNotifications panel = JPanelNotifications.getInstance();

	@BeforeClass
	public static void window() throws Exception {
		Fleet.window();
	}

	@Test
	public void serverNoticesReachThePanel() throws Exception {
		// Waits up to 5000 ms, because the panel may not yet hold the notices when the test
		// begins.
		Fleet.waitFor("notices shown", 5000, () -> panel.isVisible() && text(panel).contains("Mantenimiento"));
		assertTrue(text(panel).contains("Ya puede enviar itinerarios"));
	}

	@Test
	public void closedPanelStaysHiddenUntilNoticesChange() throws Exception {
		String reply = VisorHttp.request("avisos_web.json", "nombres=1");
		AvisosWeb same = AN2L.responseAvisos(reply), reversed = new AvisosWeb();
		// Copies the notices in reverse order; the test expects a mere change of order not to
		// count as new notices.
		for (int i = same.getAv().size() - 1; i >= 0; i--)
			reversed.getAv().add(same.getAv().get(i));
		Fleet.onEdt(() -> {
			panel.setAvisos(same);
			// Clicks the first JButton in the panel, which the test treats as its close button;
			// the fresh parse and the reversed list that follow must both leave it hidden.
			Ui.find(panel, JButton.class).doClick();
			panel.setAvisos(AN2L.responseAvisos(reply));
			panel.setAvisos(reversed);
			return null;
		});
		assertFalse(panel.isVisible());
		Fleet.onEdt(() -> {
			// Changing one word of the reply makes the notices differ, and that is expected to
			// show the panel again.
			panel.setAvisos(AN2L.responseAvisos(reply.replace("domingo", "lunes")));
			return null;
		});
		assertTrue(panel.isVisible() && text(panel).contains("lunes"));
		Fleet.onEdt(() -> {
			panel.setAvisos(same);
			return null;
		});
	}

	@Test
	public void emptyReplyHidesThePanel() throws Exception {
		String reply = VisorHttp.request("avisos_web.json", "nombres=1");
		Fleet.onEdt(() -> {
			panel.setAvisos(AN2L.responseAvisos(""));
			return null;
		});
		assertFalse(panel.isVisible());
		Fleet.onEdt(() -> {
			panel.setAvisos(AN2L.responseAvisos(reply));
			return null;
		});
		assertTrue(panel.isVisible());
	}

	@Test
	public void aNoticeTypeAboveAByteIsRead() throws Exception {
		// A tip of 200 is above 127, the largest signed byte, so this checks that it is read back
		// as 200 and not wrapped to a negative value.
		AvisosWeb read = JAXB.unmarshal(new StringReader("<avisos_web><av><id>1</id><tit>t</tit><txt>x</txt>"
				+ "<dom></dom><tip>200</tip><col>#CC0000</col></av></avisos_web>"), AvisosWeb.class);
		assertEquals(200, read.getAv().get(0).getTip());
	}

	private static String text(Container root) {
		return Ui.find(root, JTextPane.class).getText();
	}
}
