/*
 * Checks that KmlUtils.loadKmlFile reads both the KML 2.2 and the older 2.0 namespace into the
 * same Document model, placemarks nested in a folder included, and that any other namespace fails
 * with a JAXBException.
 */
package visor.data.kml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.bind.JAXBException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.Fleet;

public class KmlUtilsTest {
	/**
	 * Lacks the opening kml element on purpose; each test adds a root with its own namespace in
	 * front of it.
	 */
	private static final String BODY = "<Document><Folder><Placemark><name>Depósito</name>"
			+ "<Point><coordinates>-0.88,41.65,0</coordinates></Point></Placemark></Folder>"
			+ "<Placemark><name>Taller</name><Point><coordinates>-3.7,40.4,0</coordinates></Point></Placemark></Document></kml>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void kml22And20FilesLoad() throws Exception {
		Fleet.home();
		for (String ns : new String[] { "http://www.opengis.net/kml/2.2", "http://earth.google.com/kml/2.0" }) {
			Document d = KmlUtils.loadKmlFile(file("<kml xmlns=\"" + ns + "\">" + BODY)).getDocument();
			// A placemark inside a folder and one directly under the document must both be
			// reachable; the namespace is used as the failure message.
			assertEquals(ns, "Depósito", d.getFolders().get(0).getPlacesMarks().get(0).getName());
			assertEquals(ns, "-0.88,41.65,0", d.getFolders().get(0).getPlacesMarks().get(0).getPoint().getCoordinates());
			assertEquals(ns, "Taller", d.getPlacesMarks().get(0).getName());
		}
	}

	@Test(expected = JAXBException.class)
	public void otherNamespaceIsRefused() throws Exception {
		KmlUtils.loadKmlFile(file("<kml xmlns=\"http://example.org/other\">" + BODY));
	}

	/**
	 * Adds the UTF-8 XML declaration and writes UTF-8 bytes, so the accented name must come back
	 * unchanged.
	 */
	private File file(String xml) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
		return f;
	}
}
