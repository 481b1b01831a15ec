/*
 * Folder paths are fixed once, in the static initialiser, when the class is first used.
 */
package fenravio.program;

import java.io.File;

/**
 * The program's folders. The program folder is the system property visor.home when set, else the
 * environment variable VISOR_HOME (kept by a restart), else .visor in the user's home; it holds
 * settings.xml and exports. Temporary files go to its tmp subfolder.
 */
public class DirectoryManager {

	public static final File userHomeDir;

	public static final File tempDir;

	static {
		// The system property wins over the environment variable. The environment variable is only
		// the default for getProperty.
		String home = System.getProperty("visor.home", System.getenv("VISOR_HOME"));
		userHomeDir = home != null ? new File(home) : new File(System.getProperty("user.home"), ".visor");
		tempDir = new File(userHomeDir, "tmp");
		// mkdirs also creates the program folder. Its result is not checked, so a failure shows up
		// only later, when files are written.
		tempDir.mkdirs();
	}
}
