/*
 * Helpers for class-path resources under one fixed base folder, plus reading files, closing
 * streams quietly and probing for JAXB. The image helpers build on each other:
 * loadResourceImageIcon asks getResourceImageUrl for the URL, which logs a warning when the image
 * is absent. The other helpers are independent static calls with no shared state beyond the logger
 * and the number format.
 */
package fenravio.utilities;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.ImageIcon;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;

/**
 * Resource and file helpers. Resources live under /fenravio/ on the class path, images under
 * /fenravio/images/.
 */
public class Utilities {

	private static Logger log = Logger.getLogger(Utilities.class);

	/**
	 * The leading slash makes Class.getResource resolve from the class-path root rather than from
	 * this class's package.
	 */
	private static final String RESOURCE_BASE = "/fenravio/";

	/** One decimal, for example "54.0". */
	public static final NumberFormat FORMAT_1_DEC = new DecimalFormat("0.0");

	/**
	 * The URL of an image resource, null when it does not exist.
	 */
	public static URL getResourceImageUrl(String fileName) {
		// For example "flag.png" is looked up as "/fenravio/images/flag.png".
		URL url = Utilities.class.getResource(RESOURCE_BASE + "images/" + fileName);
		if (url == null) {
			log.warn("Image not found: " + fileName);
		}
		return url;
	}

	/**
	 * The icon of an image resource, built from its URL (the icon's description is the URL).
	 * A missing image gives an empty icon.
	 */
	public static ImageIcon loadResourceImageIcon(String fileName) {
		URL url = getResourceImageUrl(fileName);
		// A null URL gives an icon with no image rather than an exception, so callers can always
		// set the result on a component.
		return url == null ? new ImageIcon() : new ImageIcon(url);
	}

	/**
	 * A resource under /fenravio/, for example "images/flag.png"; null when it does not exist.
	 */
	public static InputStream loadResourceAsStream(String path) {
		// Unlike images, a missing resource here is not logged; the caller gets null and must
		// check it.
		return Utilities.class.getResourceAsStream(RESOURCE_BASE + path);
	}

	public static byte[] getFileBytes(File f) throws IOException {
		// Reads the whole file into memory at once, so it suits small files only.
		return Files.readAllBytes(f.toPath());
	}

	/**
	 * Closes the stream, if any, ignoring errors.
	 */
	public static void closeStream(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			// A failed close is logged as a warning and never rethrown, so this can sit in a
			// finally block without hiding an earlier exception.
			log.warn(e);
		}
	}

	/**
	 * True when a JAXB implementation is available.
	 */
	public static boolean checkJAXBVersion() {
		try {
			// Building a context for this class is only a probe; LinkageError is caught too,
			// because missing JAXB classes surface as NoClassDefFoundError rather than
			// JAXBException.
			JAXBContext.newInstance(Utilities.class);
			return true;
		} catch (JAXBException | LinkageError e) {
			log.error("JAXB not available", e);
			return false;
		}
	}
}
