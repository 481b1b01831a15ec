/*
 * Jar entry point that forwards its arguments unchanged to Main.main.
 */
package fenravio;

/**
 * Entry point of the program's jar; Utiles.restartApplication relaunches the jar that holds it.
 */
public class StartFENRAVIO {
	public static void main(String[] args) throws Exception {
		Main.main(args);
	}
}
