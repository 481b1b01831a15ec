/*
 * Reports whether the running JVM's os.name property starts with "Mac".
 */
package fenravio.utilities;

public class OSUtilities {

	public static boolean isPlatformOsx() {
		return System.getProperty("os.name", "").startsWith("Mac");
	}
}
