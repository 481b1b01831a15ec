/*
 * Holds the environment that every test in the JVM shares. server creates a temporary visor.home,
 * starts a FleetServer on a free port with stubs/fleet-data.json, registers a shutdown hook that
 * stops it and deletes the folder, then points Settings at it. home, login and window each call
 * server first, so any of them can be the first call. onEdt and waitFor connect the test thread
 * with the event thread, and waitFor polls through onEdt.
 */
package testsupport;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import fenravio.gui.MainGUI;
import fenravio.program.model.ProxyType;
import fenravio.program.model.Settings;
import fleetserver.FleetServer;
import visor.enumeration.TypeStatusLogin;
import visor.utilities.Utiles;

/**
 * Shared test setup: one fleet server stand-in on a free loopback port, a temporary program folder
 * (visor.home) with settings pointing at it, and the main window built as the program builds it.
 * Everything is removed when the test JVM ends.
 */
public final class Fleet {
	private static FleetServer server;
	private static Path home;

	private Fleet() {
	}

	/** Starts the stand-in and points the settings at it; only the first call does the work. */
	public static synchronized FleetServer server() throws IOException {
		// synchronized, so two first calls at once still start a single server; visor.home is set
		// before the server starts and before the settings are applied.
		if (server == null) {
			home = Files.createTempDirectory("visor-test");
			System.setProperty("visor.home", home.toString());
			// Port 0 lets the system choose a free port, and getPort later reports the real one.
			server = FleetServer.start(0, Paths.get("stubs/fleet-data.json"));
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				server.stop();
				delete(home);
			}));
			pointSettingsAt(server.getPort());
		}
		return server;
	}

	/** Points the main and secondary server, and the proxy for the place search, at a port. */
	public static void pointSettingsAt(int port) {
		Settings s = Settings.getInstance();
		s.setMasterServer("http://127.0.0.1:" + port + "/");
		s.setSlaveServer("http://127.0.0.1:" + port + "/");
		s.applyServerSettings();
		s.setProxyType(ProxyType.CUSTOM);
		s.setCustomProxyHost("127.0.0.1");
		s.setCustomProxyPort(String.valueOf(port));
		s.applyProxySettings();
	}

	/** The program folder of this test run. */
	public static Path home() throws IOException {
		server();
		return home;
	}

	/** Logs in to the stand-in as the program's login dialog does. */
	public static TypeStatusLogin login(String user, String password) throws IOException {
		server();
		return Utiles.validateLogin(user, password);
	}

	/** The main window, logged in as demo and shown; built once for the whole run. */
	public static synchronized MainGUI window() throws Exception {
		// The window is built only while MainGUI.getMainGUI returns null; the demo login runs
		// first, and a refusal stops the build with an exception.
		if (MainGUI.getMainGUI() == null) {
			if (login("demo", "demo") != TypeStatusLogin.OK)
				throw new IllegalStateException("demo login refused");
			// invokeAndWait, so the window is built and shown on the event thread, and this
			// returns only after both steps.
			EventQueue.invokeAndWait(() -> new MainGUI(null).setVisible(true));
		}
		return MainGUI.getMainGUI();
	}

	/** Runs on the event thread and returns its result. */
	public static <T> T onEdt(Callable<T> task) throws Exception {
		// Any Exception from the task is caught on the event thread and thrown again on the
		// calling thread, so the test sees the original exception; an Error such as AssertionError
		// is not caught here and comes back from invokeAndWait wrapped in
		// InvocationTargetException.
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		EventQueue.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	/** Waits until the condition, checked on the event thread, holds; fails after the timeout. */
	public static void waitFor(String what, long millis, BooleanSupplier condition) throws Exception {
		// The deadline is fixed once. The timeout is checked only after a false result, so the
		// condition is always evaluated at least once; 5000 ms with 100 ms pauses gives about 50
		// checks.
		long end = System.currentTimeMillis() + millis;
		while (!onEdt(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for: " + what);
			Thread.sleep(100);
		}
	}

	private static void delete(Path dir) {
		try (Stream<Path> files = Files.walk(dir)) {
			// Reverse path order puts each file before its folder, so every folder is already
			// empty when its turn comes; the results of File.delete are ignored.
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		} catch (IOException e) {
			// left for the system's temporary folder cleaning
		}
	}
}
