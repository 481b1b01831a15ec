/*
 * Opens the configuration dialog through SettingsGUI. It checks that Accept on the general tab
 * writes settings.xml, that a changed refresh rate asks what to do, and that the internet-access
 * tab applies a custom proxy. Every test works on the shared Settings singleton. restore therefore
 * turns the bearing and driver flags back on, points at the test server again and saves, so one
 * test's choices do not carry into the next. Fields without a name are reached through after(),
 * which returns the component that follows a given label.
 */
package visor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Ui.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import fenravio.program.model.ProxyType;
import fenravio.program.model.Settings;
import testsupport.Fleet;

public class SettingsGUITest {
	private Settings s;

	@Before
	public void settings() throws Exception {
		Fleet.window();
		s = Settings.getInstance();
	}

	@After
	public void restore() throws Exception {
		s.showCourse = true;
		s.showLabels.setShowConductor(true);
		Fleet.pointSettingsAt(Fleet.server().getPort());
		Settings.save();
	}

	@Test
	public void generalTabAcceptSavesTheFile() throws Exception {
		JDialog d = open();
		Fleet.onEdt(() -> {
			// Assumes both options start on, as restore leaves them. Each click then turns one
			// off.
			button(d, "Show bearing").doClick();
			button(d, "View driver").doClick();
			button(d, "Accept").doClick();
			return null;
		});
		assertFalse(d.isDisplayable());
		assertFalse(s.showCourse);
		assertFalse(s.showLabels.getShowConductor());
		String file = settingsFile();
		assertTrue(file, file.contains("<showCourse>false</showCourse>"));
		assertTrue(file, file.contains("<showConductor>false</showConductor>"));
	}

	@Test
	public void changedRefreshOffersARestart() throws Exception {
		// Remembers the refresh value, because choosing to discard after "+" must leave it
		// unchanged.
		int refresco = s.refresco;
		JDialog d = open();
		Fleet.onEdt(() -> {
			button(d, "+").doClick();
			return null;
		});
		// Queued because Accept opens the modal confirmation, which the next lines find and
		// answer.
		EventQueue.invokeLater(() -> button(d, "Accept").doClick());
		JDialog confirm = dialog("Please confirm");
		EventQueue.invokeLater(() -> button(confirm, "Discard changes and continue").doClick());
		Fleet.waitFor("settings closed", 5000, () -> !d.isDisplayable() && !confirm.isShowing());
		assertEquals(refresco, s.refresco);
	}

	@Test
	public void internetAccessTabAppliesTheProxy() throws Exception {
		JDialog d = open();
		Fleet.onEdt(() -> {
			((JComboBox<?>) after(d, "Proxy configuration: ")).setSelectedItem(ProxyType.CUSTOM);
			((JTextField) after(d, "Proxy port: ")).setText("3128");
			button(d, "Accept").doClick();
			return null;
		});
		// Accepting must set the JVM's http.proxyPort property as well as the saved setting.
		assertEquals("3128", System.getProperty("http.proxyPort"));
		assertEquals("3128", s.getCustomProxyPort());
		assertTrue(settingsFile().contains("<customProxyPort>3128</customProxyPort>"));
	}

	private static JDialog open() throws Exception {
		SettingsGUI.showSettingsDialog(Fleet.window());
		return dialog("Configuration");
	}

	private static String settingsFile() throws Exception {
		return new String(Files.readAllBytes(Fleet.home().resolve("settings.xml")), StandardCharsets.UTF_8);
	}

	/** The component placed after the label with this text. */
	private static Component after(Component root, String label) {
		// Searches depth-first. When the matching label is found, the next child of its parent is
		// returned, and null comes back when no label has that text.
		if (root instanceof JLabel && label.equals(((JLabel) root).getText())) {
			Container parent = root.getParent();
			for (int i = 0; i < parent.getComponentCount(); i++)
				if (parent.getComponent(i) == root)
					return parent.getComponent(i + 1);
		}
		if (root instanceof Container)
			for (Component c : ((Container) root).getComponents()) {
				Component found = after(c, label);
				if (found != null)
					return found;
			}
		return null;
	}
}
