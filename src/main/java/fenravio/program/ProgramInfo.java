/*
 * Fixed program name and version. getCompleteTitle joins them with a space, and MainGUI uses the
 * result as its window title.
 */
package fenravio.program;

/**
 * Name and version of the program.
 */
public class ProgramInfo {

	private static final String TITLE = "Visor";

	/** Sent to the server at login, which answers whether a newer version exists. */
	private static final String VERSION = "1.0.0";

	public static String getTitle() {
		return TITLE;
	}

	public static String getCompleteVersion() {
		return VERSION;
	}

	public static String getCompleteTitle() {
		return TITLE + " " + VERSION;
	}
}
