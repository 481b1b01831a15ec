/*
 * Process-wide settings singleton, loaded lazily from XML through JAXB's field access. Elements
 * missing from the file keep the field initialisers. load() applies two corrections: the refresh
 * period is raised to at least 1, and the server addresses get a trailing slash. The apply*
 * methods put settings into effect for the whole JVM: proxy properties, default Authenticator and
 * default time zone. Main calls them before the login. save() always writes the singleton.
 */
package fenravio.program.model;

import java.io.File;
import java.net.Authenticator;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.log4j.Logger;

import fenravio.program.DirectoryManager;
import visor.http.ProxyAuthenticator;
import visor.model.ControlIni;

/**
 * The user's settings, kept as XML (JAXB) in settings.xml inside the program folder
 * (DirectoryManager.userHomeDir). A missing or unreadable file gives the defaults.
 */
@XmlRootElement(name = "settings")
@XmlAccessorType(XmlAccessType.FIELD)
public class Settings {

	private static Logger log = Logger.getLogger(Settings.class);

	private static final String FILE_NAME = "settings.xml";

	/**
	 * The default number of seconds between fleet downloads, also used when the stored value is
	 * below 1.
	 */
	private static final int DEFAULT_REFRESH = 30;

	/**
	 * Written only inside the synchronized getInstance, so concurrent first calls load the file
	 * only once.
	 */
	private static Settings INSTANCE = null;

	/** Base address of the fleet server, with scheme and trailing slash. */
	private String masterServer = "https://fleet-es.example/";

	/**
	 * A second server address, normalised like masterServer.
	 */
	private String slaveServer = "https://fleet-es.example/";

	private ProxyType proxyType = ProxyType.SYSTEM;

	private String customProxyHost = "";

	/**
	 * Kept as text. applyProxySettings trims it and passes it to the JVM without checking it is a
	 * number.
	 */
	private String customProxyPort = "";

	/** NTLM domain of the proxy user. */
	private String domainProxy = "";

	/** Proxy user. */
	private String user = "";

	/** Proxy password, Base64 encoded. */
	private String password = "";

	public AppLogin appLogin = new AppLogin();

	/** Vehicle icons show the bearing (true) or the vehicle number (false). */
	public boolean showCourse = true;

	/** Seconds between two downloads of the fleet. */
	public int refresco = DEFAULT_REFRESH;

	/** "decDegree", "degreeDecMin" or "degreeMinSec". */
	public String coordFormat = "decDegree";

	/** "default" (the system's) or an ID of visor.utilities.TimeZones.zonesValues. */
	public String appTimeZone = "default";

	/**
	 * Defaults to false, like an element missing from settings.xml.
	 */
	public boolean showDateChangeStatus = false;

	public ShowLabels showLabels = new ShowLabels();

	/** The imported KML/KMZ files, reloaded at start. */
	public List<PathFile> pthFile = new ArrayList<PathFile>();

	/**
	 * The first call loads the file. Later calls return the same object, which every caller shares
	 * and changes in place.
	 */
	public static synchronized Settings getInstance() {
		if (INSTANCE == null) {
			INSTANCE = load();
		}
		return INSTANCE;
	}

	private static File getFile() {
		return new File(DirectoryManager.userHomeDir, FILE_NAME);
	}

	private static Settings load() {
		Settings s = null;
		File f = getFile();
		// A missing file, or a path that is a folder, skips reading and gives the defaults.
		if (f.isFile()) {
			try {
				// Any read or parse error is logged and falls back to the defaults. A bad file is
				// never deleted or overwritten here.
				s = (Settings) JAXBContext.newInstance(Settings.class).createUnmarshaller().unmarshal(f);
			} catch (Exception e) {
				log.error("Could not read " + f + ", using the default settings", e);
			}
		}
		if (s == null) {
			s = new Settings();
		}
		// A period of 0 would make the downloader wait forever.
		if (s.refresco < 1) {
			// For example, a stored 0 or -5 becomes 30.
			s.refresco = DEFAULT_REFRESH;
		}
		// Loaded addresses are normalised at once, so code using the singleton before Main's own
		// call already sees the trailing slash.
		s.applyServerSettings();
		return s;
	}

	/**
	 * Writes the settings to settings.xml in the program folder.
	 */
	public static void save() throws JAXBException {
		File f = getFile();
		// Creates the program folder if it is gone. A JAXBException reaches the caller; Main and
		// MainGUI only log it.
		f.getParentFile().mkdirs();
		Marshaller m = JAXBContext.newInstance(Settings.class).createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		// getInstance() is written rather than this object, and the call loads the settings first
		// if nobody has yet.
		m.marshal(getInstance(), f);
	}

	/**
	 * The deployment domain, read from control.xml.
	 */
	public String getDomain() {
		return ControlIni.getInstance().getDomain();
	}

	/**
	 * The main server without its scheme, for example "127.0.0.1:8086/".
	 */
	public String getWebServer() {
		return masterServer.replaceFirst("^[A-Za-z]+://", "");
	}

	public String getMasterServer() {
		return masterServer;
	}

	public void setMasterServer(String masterServer) {
		this.masterServer = masterServer;
	}

	public String getSlaveServer() {
		return slaveServer;
	}

	public void setSlaveServer(String slaveServer) {
		this.slaveServer = slaveServer;
	}

	/**
	 * Trims the server addresses and ends them with a slash, so page names can be appended.
	 */
	public void applyServerSettings() {
		masterServer = baseUrl(masterServer);
		slaveServer = baseUrl(slaveServer);
	}

	private static String baseUrl(String server) {
		String s = server == null ? "" : server.trim();
		if (!s.isEmpty() && !s.endsWith("/")) {
			s += "/";
		}
		return s;
	}

	public ProxyType getProxyType() {
		return proxyType;
	}

	public void setProxyType(ProxyType proxyType) {
		this.proxyType = proxyType;
	}

	public String getCustomProxyHost() {
		return customProxyHost;
	}

	public void setCustomProxyHost(String customProxyHost) {
		this.customProxyHost = customProxyHost;
	}

	public String getCustomProxyPort() {
		return customProxyPort;
	}

	public void setCustomProxyPort(String customProxyPort) {
		this.customProxyPort = customProxyPort;
	}

	/**
	 * Puts the proxy into effect for the whole JVM through its system properties. Loopback
	 * addresses stay direct (the JVM's default http.nonProxyHosts).
	 */
	public void applyProxySettings() {
		// The http and https properties are always set or cleared together, so both schemes use
		// one route.
		for (String scheme : new String[] { "http", "https" }) {
			if (proxyType == ProxyType.CUSTOM) {
				// Host and port are trimmed. An empty host or port is passed on as empty.
				System.setProperty(scheme + ".proxyHost", customProxyHost.trim());
				System.setProperty(scheme + ".proxyPort", customProxyPort.trim());
			} else {
				// Clearing the properties keeps a custom proxy from an earlier call from outliving
				// a switch to another mode.
				System.clearProperty(scheme + ".proxyHost");
				System.clearProperty(scheme + ".proxyPort");
			}
		}
		// Only SYSTEM sets this to true. CUSTOM and DIRECT both set it to false.
		System.setProperty("java.net.useSystemProxies", String.valueOf(proxyType == ProxyType.SYSTEM));
	}

	public String getDomainProxy() {
		return domainProxy;
	}

	public void setDomainProxy(String domainProxy) {
		this.domainProxy = domainProxy;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Answers the proxy's requests for credentials with the stored user when one is set.
	 */
	public void applyCredentialsUser() {
		// A user made only of blanks counts as no user.
		if (user != null && !user.trim().isEmpty()) {
			// From here on the JVM asks the ProxyAuthenticator for credentials whenever a server
			// or proxy demands them.
			Authenticator.setDefault(new ProxyAuthenticator());
		} else {
			// A null default removes any authenticator set by an earlier call.
			Authenticator.setDefault(null);
		}
	}

	/**
	 * Makes appTimeZone the JVM's default time zone, unless it is "default".
	 */
	public void applyTimeZone() {
		// "default" leaves the JVM's zone as it is. That zone stays in force even after switching
		// from another zone back to "default", until the program restarts.
		if (!"default".equals(appTimeZone)) {
			// TimeZone.getTimeZone returns GMT for an ID it does not know.
			TimeZone.setDefault(TimeZone.getTimeZone(appTimeZone));
		}
	}

	/**
	 * The remembered login.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class AppLogin {
		/**
		 * Main skips the login dialog with these values only when remember is true and user is not
		 * empty.
		 */
		private boolean remember = false;
		private String user = "";
		private String pass = "";

		public boolean getRemember() {
			return remember;
		}

		public void setRemember(boolean remember) {
			this.remember = remember;
		}

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}

		public String getPass() {
			return pass;
		}

		public void setPass(String pass) {
			this.pass = pass;
		}
	}

	/**
	 * Which labels the map and the lists show.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class ShowLabels {
		/**
		 * Every label is shown until the user turns it off.
		 */
		private boolean showVehicles = true;
		private boolean showMatricula = true;
		private boolean showModelo = true;
		private boolean showConductor = true;
		private boolean showIbuttons = true;
		private boolean showWaypoints = true;

		public boolean getShowVehicles() {
			return showVehicles;
		}

		public void setShowVehicles(boolean showVehicles) {
			this.showVehicles = showVehicles;
		}

		public boolean getShowMatricula() {
			return showMatricula;
		}

		public void setShowMatricula(boolean showMatricula) {
			this.showMatricula = showMatricula;
		}

		public boolean getShowModelo() {
			return showModelo;
		}

		public void setShowModelo(boolean showModelo) {
			this.showModelo = showModelo;
		}

		public boolean getShowConductor() {
			return showConductor;
		}

		public void setShowConductor(boolean showConductor) {
			this.showConductor = showConductor;
		}

		public boolean getShowIbuttons() {
			return showIbuttons;
		}

		public void setShowIbuttons(boolean showIbuttons) {
			this.showIbuttons = showIbuttons;
		}

		public boolean getShowWaypoints() {
			return showWaypoints;
		}

		public void setShowWaypoints(boolean showWaypoints) {
			this.showWaypoints = showWaypoints;
		}
	}

	/**
	 * An imported KML/KMZ file: trackID -1 is the file's places, 0 or more one of its tracks.
	 * The colour is the decimal text of Color.getRGB(); the opacity is 0..255.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class PathFile {
		/**
		 * path has no default, so an empty PathFile from JAXB keeps it null until the file
		 * supplies it.
		 */
		private String path;
		/**
		 * -1 is the default, so an entry without a trackID is read as the file's places.
		 */
		private int trackID = -1;
		private String color;
		private int opacity = 255;

		/** For JAXB. */
		public PathFile() {
		}

		public PathFile(String path, int trackID, String color, int opacity) {
			this.path = path;
			this.trackID = trackID;
			this.color = color;
			this.opacity = opacity;
		}

		public String getPath() {
			return path;
		}

		public int getTrackID() {
			return trackID;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}

		public int getOpacity() {
			return opacity;
		}

		public void setOpacity(int opacity) {
			this.opacity = opacity;
		}
	}
}
