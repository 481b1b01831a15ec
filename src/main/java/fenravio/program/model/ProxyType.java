/*
 * Proxy mode stored in settings.xml under the constant's name. Settings.applyProxySettings turns
 * each mode into JVM proxy properties.
 */
package fenravio.program.model;

/**
 * How the program reaches the network. The text of each constant is what the settings dialog
 * shows.
 */
public enum ProxyType {
	/** The operating system's proxy settings. */
	SYSTEM("Use system settings"),
	/** No proxy. */
	DIRECT("No proxy"),
	/** The host and port given in the settings. */
	CUSTOM("Custom proxy");

	private final String text;

	private ProxyType(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
