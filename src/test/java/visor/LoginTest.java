/*
 * Tests login against the shared local fleet server and against small HttpServer instances built
 * to misbehave: refused connections, empty replies, session cookies and a newer version number.
 * Every test that points Settings elsewhere ends with restore, which points them back at the
 * shared server and logs in again, asserting OK. One test drives the Logging dialog from the test
 * thread, then calls Main's private login method by reflection to check that remembered
 * credentials let the next start skip the dialog.
 */
package visor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Ui.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import fenravio.Main;
import fenravio.program.model.Settings;
import fleetserver.FleetServer;
import testsupport.Fleet;
import visor.enumeration.TypeStatusLogin;
import visor.gui.Logging;
import visor.http.Session;

public class LoginTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rightAndWrongPassword() throws Exception {
		assertEquals(TypeStatusLogin.INCORRECT, Fleet.login("demo", "wrong"));
		assertEquals(TypeStatusLogin.OK, Fleet.login("demo", "demo"));
	}

	@Test
	public void serverDownOrNoLoginReplyFails() throws Exception {
		int closed;
		// The port is taken free and then closed, so nothing listens on it and the first login
		// meets a refused connection.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", ex -> {
			// Status 200 with length -1 sends no body, so the reply is valid HTTP but carries no
			// login data.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		empty.start();
		try {
			Fleet.pointSettingsAt(closed);
			assertEquals(TypeStatusLogin.FAIL, Fleet.login("demo", "demo"));
			Fleet.pointSettingsAt(empty.getAddress().getPort());
			assertEquals(TypeStatusLogin.FAIL, Fleet.login("demo", "demo"));
		} finally {
			empty.stop(0);
			restore();
		}
	}

	@Test
	public void sessionCookieWithOrWithoutAttributesIsKept() throws Exception {
		// Held in an AtomicReference so the handler sends whatever cookie the test sets next.
		AtomicReference<String> cookie = new AtomicReference<>("SID=ab12");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// A minimal login reply: no new version, not root, and a single company 12.
			byte[] body = "{\"datos\":{\"nueva_version\":0,\"es_root\":0},\"empresas\":[{\"empresa_id\":12,\"nombre\":\"Norte\"}]}"
					.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Set-Cookie", cookie.get());
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			Fleet.pointSettingsAt(server.getAddress().getPort());
			assertEquals(TypeStatusLogin.OK, Fleet.login("demo", "demo"));
			assertEquals("SID=ab12", Session.getInstance().get());
			assertFalse(Session.getInstance().expired());
			// With attributes, only the name=value pair may be kept; because this Expires
			// attribute lies in the past, the session must then report itself expired.
			cookie.set("SID=cd34; Expires=Wed, 21 Oct 2015 07:28:00 GMT; Path=/");
			assertEquals(TypeStatusLogin.OK, Fleet.login("demo", "demo"));
			assertEquals("SID=cd34", Session.getInstance().get());
			assertTrue(Session.getInstance().expired());
		} finally {
			server.stop(0);
			restore();
		}
	}

	@Test
	public void newVersionIsOffered() throws Exception {
		Path data = tmp.newFile("fleet-data.json").toPath();
		String json = new String(Files.readAllBytes(Paths.get("stubs/fleet-data.json")), StandardCharsets.UTF_8);
		// Replaces the first version value in the stub data with 99.0 so the login reply announces
		// a newer version; it is written to a temporary copy and the shared file is left as it is.
		Files.write(data, json.replaceFirst("\"version\": \"[^\"]*\"", "\"version\": \"99.0\"").getBytes(StandardCharsets.UTF_8));
		FleetServer newer = FleetServer.start(0, data);
		AtomicReference<Object> status = new AtomicReference<>();
		// The login runs on its own thread because the version offer keeps it waiting until
		// answered; an exception is stored in status, so the assert below reports it.
		Thread login = new Thread(() -> {
			try {
				status.set(Fleet.login("demo", "demo"));
			} catch (Exception e) {
				status.set(e);
			}
		});
		try {
			Fleet.pointSettingsAt(newer.getPort());
			login.start();
			JDialog offer = dialog("New version available");
			// The No button is found by the look and feel's own label from UIManager, so the test
			// does not depend on the language.
			EventQueue.invokeLater(() -> button(offer, UIManager.getString("OptionPane.noButtonText")).doClick());
			login.join(5000);
			assertEquals(TypeStatusLogin.OK, status.get());
		} finally {
			newer.stop();
			restore();
		}
	}

	@Test
	public void loginDialogRemembersCredentialsForTheNextStart() throws Exception {
		Fleet.server();
		Settings s = Settings.getInstance();
		AtomicInteger result = new AtomicInteger(-1);
		// Logging.show runs on the event thread through invokeLater; -1 means it has not returned
		// yet.
		EventQueue.invokeLater(() -> result.set(Logging.show(null)));
		try {
			JDialog login = dialog("login", d -> d instanceof Logging);
			// Accept with empty fields must bring up the "Session start" message, which is closed
			// before the fields are filled.
			EventQueue.invokeLater(() -> button(login, "Accept").doClick());
			JDialog message = dialog("Session start");
			EventQueue.invokeLater(message::dispose);
			Fleet.waitFor("message closed", 5000, () -> !message.isShowing());
			Fleet.onEdt(() -> {
				// The exact class check skips subclasses of JTextField, such as JPasswordField,
				// which leaves the plain user-name field.
				all(login, JTextField.class).stream().filter(f -> f.getClass() == JTextField.class).findFirst().get().setText("demo");
				find(login, JPasswordField.class).setText("demo");
				find(login, JCheckBox.class).setSelected(true);
				return null;
			});
			EventQueue.invokeLater(() -> button(login, "Accept").doClick());
			// The test takes a result of 1 as an accepted login.
			Fleet.waitFor("login accepted", 10000, () -> result.get() == 1);
			assertTrue(s.appLogin.getRemember());
			assertEquals("demo", s.appLogin.getUser());
			// Main.login is private, so it is opened by reflection. It runs on a daemon thread so
			// that a login dialog that appears anyway cannot keep the JVM alive, and the join
			// timeout turns that case into a failure.
			Method start = Main.class.getDeclaredMethod("login", Settings.class);
			start.setAccessible(true);
			AtomicReference<Object> again = new AtomicReference<>();
			Thread next = new Thread(() -> {
				try {
					again.set(start.invoke(null, s));
				} catch (Exception e) {
					again.set(e);
				}
			});
			next.setDaemon(true);
			next.start();
			next.join(10000);
			assertFalse("the next start asked for the login", next.isAlive());
			assertEquals(Boolean.TRUE, again.get());
		} finally {
			// Closes any Logging dialog still open and clears the remembered credentials in the
			// shared Settings, so later tests and runs start without them.
			for (Window w : Window.getWindows())
				if (w instanceof Logging)
					EventQueue.invokeLater(w::dispose);
			s.appLogin.setRemember(false);
			s.appLogin.setUser("");
			s.appLogin.setPass("");
		}
	}

	@Test
	public void aUserWithoutProbesHasNoSensorTypes() throws Exception {
		assertEquals(TypeStatusLogin.OK, Fleet.login("demo", "demo"));
		// The demo user's data has no probes, so the test expects null for "temp".
		assertNull(User.getInstance().getTipoSensor("temp"));
	}

	private static void restore() throws Exception {
		Fleet.pointSettingsAt(Fleet.server().getPort());
		assertEquals(TypeStatusLogin.OK, Fleet.login("demo", "demo"));
	}
}
