/*
 * Starts the program: it reads the command line, loads the stored settings and puts the server,
 * proxy, credential and time-zone settings into effect before anything touches the network. Then,
 * on the event thread, it logs in and opens the main window. The settings are applied before the
 * login because the login check is the program's first request. A cancelled login ends the JVM
 * before any window exists. The settings are saved only after a login that succeeds.
 */
package fenravio;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import fenravio.gui.MainGUI;
import fenravio.program.model.Settings;

import visor.enumeration.TypeStatusLogin;
import visor.gui.Logging;
import visor.utilities.Utiles;

/**
 * Starts the program: settings, login, then the main window.
 */
public class Main {
	private static final Logger log = Logger.getLogger(Main.class);

	public static void main(String[] args) throws Exception {
		// Sends log4j output to the console. The root level is then raised to INFO, so debug lines
		// such as the one from MapSourcesUpdater are dropped.
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);
		// This is parsed before the event thread runs. The lambda captures the result, which may
		// be null, and hands it to MainGUI and from there to JEmpresasPanel.
		final Map<String, String> parameters = parseParameters(args);

		// The first call loads settings.xml, or the defaults when it cannot be read.
		Settings s = Settings.getInstance();
		s.applyServerSettings();
		s.applyProxySettings();
		s.applyCredentialsUser();
		s.applyTimeZone();

		// invokeAndWait holds the main thread until the dialog and the window have been built, so
		// every Swing object is created on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			if (!login(s)) {
				log.info("Login cancelled");
				System.exit(0);
			}
			try {
				// A failed save is only logged; the window still opens.
				Settings.save();
			} catch (Exception e) {
				log.error("Settings not saved: " + e.getMessage());
			}
			new MainGUI(parameters).setVisible(true);
		});
	}

	/**
	 * Logs in with the remembered credentials, or else asks for them.
	 * @return false when the user cancels the login
	 */
	private static boolean login(Settings s) {
		// The dialog is skipped only when all three hold: remember is set, the user is not empty,
		// and the server answers OK for the stored pair. Any other status falls through to the
		// dialog.
		if (s.appLogin.getRemember() && !s.appLogin.getUser().isEmpty()
				&& Utiles.validateLogin(s.appLogin.getUser(), s.appLogin.getPass()) == TypeStatusLogin.OK)
			return true;
		// Only a return value of 1 from the dialog counts as a successful login.
		return Logging.show(null) == 1;
	}

	/**
	 * Command line pairs such as "-empresa 12 -vh 101".
	 * @return the pairs keyed by option, or null when there are none
	 */
	static Map<String, String> parseParameters(String[] args) {
		Map<String, String> parameters = new HashMap<>();
		// Arguments are read in steps of two. An odd trailing argument is ignored, and other
		// options are skipped with their value. For example, "-empresa 12 -x 5 -vh 101" gives
		// {-empresa=12, -vh=101}, while "foo -empresa 12" pairs "foo" with "-empresa" and gives
		// nothing. A repeated option keeps its last value.
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("-empresa") || args[i].equals("-vh"))
				parameters.put(args[i], args[i + 1]);
		}
		// Callers get null rather than an empty map, so they must check for null.
		return parameters.isEmpty() ? null : parameters;
	}
}
