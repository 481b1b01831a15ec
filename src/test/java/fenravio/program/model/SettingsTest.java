/*
 * Round-trips the settings. The test changes several fields of the live singleton, saves them and
 * clears the singleton through reflection. It then checks that the next getInstance builds a new
 * object whose fields all match. The finally block puts the singleton and the changed fields back
 * and saves again, so later tests and runs start from the same settings.
 */
package fenravio.program.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import testsupport.Fleet;

public class SettingsTest {
	@Test
	public void savedSettingsLoadBack() throws Exception {
		Fleet.server();
		Settings saved = Settings.getInstance();
		// The private static INSTANCE field is cleared and restored by reflection; after it is
		// cleared, getInstance must create a fresh object.
		Field instance = Settings.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		int refresco = saved.refresco;
		try {
			saved.refresco = 45;
			saved.coordFormat = "degreeMinSec";
			saved.showLabels.setShowConductor(false);
			saved.appLogin.setRemember(true);
			saved.appLogin.setUser("demo");
			// Appended last, so both the check and the cleanup find it at the end of the list.
			saved.pthFile.add(new Settings.PathFile("/tmp/places.kml", 2, "-65536", 128));
			Settings.save();
			instance.set(null, null);
			Settings loaded = Settings.getInstance();
			assertNotSame(saved, loaded);
			assertEquals(45, loaded.refresco);
			assertEquals("degreeMinSec", loaded.coordFormat);
			assertEquals(false, loaded.showLabels.getShowConductor());
			assertTrue(loaded.appLogin.getRemember());
			assertEquals("demo", loaded.appLogin.getUser());
			assertEquals(saved.getMasterServer(), loaded.getMasterServer());
			assertEquals(ProxyType.CUSTOM, loaded.getProxyType());
			Settings.PathFile f = loaded.pthFile.get(loaded.pthFile.size() - 1);
			assertEquals("/tmp/places.kml", f.getPath());
			assertEquals(2, f.getTrackID());
			assertEquals("-65536", f.getColor());
			assertEquals(128, f.getOpacity());
		} finally {
			// The original object goes back first, so the final save and later tests work with it.
			instance.set(null, saved);
			saved.refresco = refresco;
			saved.coordFormat = "decDegree";
			saved.showLabels.setShowConductor(true);
			saved.appLogin.setRemember(false);
			saved.appLogin.setUser("");
			saved.pthFile.remove(saved.pthFile.size() - 1);
			Settings.save();
		}
	}
}
