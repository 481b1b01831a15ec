/*
 * Checks that server replies pass through AN2L's parsers into the shared User and into vehicle
 * lists built by Utiles. Each login reply must replace the company list and user type, and
 * malformed login replies must be refused. Vehicle and monitor replies must fill vehicles by id,
 * and bad or empty replies must neither create vehicles nor change positions already set. The User
 * singleton is shared with other tests, so the login case calls Fleet.login("demo", "demo") when
 * it ends.
 */
package an.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import javolution.util.FastList;

import org.junit.Test;

import testsupport.Fleet;
import visor.User;
import visor.elements.Vehiculo;
import visor.enumeration.TypeDataTerminal;
import visor.enumeration.TypeUser;
import visor.utilities.Utiles;

public class AN2LTest {
	/**
	 * The first vehicle has every field the assertions look at; the second has only id, plate,
	 * colour and type, so the rest must take defaults.
	 */
	private static final String VEHICLES = "{\"vehiculos\":["
			+ "{\"localizable_id\":101,\"matricula\":\"1234ABC\",\"color_halo\":\"FF0000\",\"ult_ts_pos\":1700000000,"
			+ "\"tipo_vehiculo\":105,\"tipo_halo\":5,\"tacografo\":1,\"terminal_datos\":8,\"canbus\":1},"
			+ "{\"localizable_id\":102,\"matricula\":\"5678DEF\",\"color_halo\":\"00FF00\",\"tipo_vehiculo\":100}]}";
	/**
	 * The entry for id 999 matches no vehicle in the list and comes first; 102 gets only a
	 * position, so its speed must stay 0.
	 */
	private static final String MONITOR = "{\"vehiculos\":["
			+ "{\"localizable_id\":999,\"ult_lat_mon\":1.5,\"ult_lon_mon\":1.5,\"ult_vel_mon\":99},"
			+ "{\"localizable_id\":101,\"ult_ts_mon\":1700000100,\"ult_lat_mon\":41.65,\"ult_lon_mon\":-0.88,"
			+ "\"sensores\":\"65=4.5,12=7\",\"ult_conectado\":1,\"ult_course_mon\":180,\"ult_contacto\":1,"
			+ "\"ult_vel_mon\":38,\"ult_fix_mon\":1,\"info\":\"En ruta\",\"ult_ts_cambio_contacto\":1700000000},"
			+ "{\"localizable_id\":102,\"ult_lat_mon\":40.4,\"ult_lon_mon\":-3.7}]}";

	@Test
	public void loginReplySetsCompaniesAndUserTypeEachTime() throws Exception {
		User u = User.getInstance();
		try {
			u.setUser(AN2L.responseLogin("{\"datos\":{\"nueva_version\":0,\"es_root\":0},\"empresas\":["
					+ "{\"empresa_id\":12,\"nombre\":\"Norte\"},{\"empresa_id\":13,\"nombre\":\"Sur Este\"}]}"));
			assertEquals(2, u.getListCompanies().size());
			assertEquals(13, u.getListCompanies().get(1).getId());
			assertEquals("Sur Este", u.getListCompanies().get(1).getName());
			assertEquals(TypeUser.BUSSINES, User.getType());
			u.setUser(AN2L.responseLogin("{\"datos\":{\"nueva_version\":1,\"es_root\":0},\"empresas\":["
					+ "{\"empresa_id\":14,\"nombre\":\"Frio\"}]}"));
			// The second reply leaves a single company, so nothing from the first reply survives.
			assertEquals(1, u.getListCompanies().size());
			assertEquals(TypeUser.SINGLE, User.getType());
		} finally {
			Fleet.login("demo", "demo");
		}
	}

	@Test
	public void wrongLoginRepliesAreRefused() {
		// A bare number, an empty array, plain text and a non-numeric es_root must all fail the
		// login check.
		for (String reply : new String[] { "0", "[]", "Login incorrecto", "{\"datos\":{\"es_root\":\"x\"}}" })
			assertFalse(reply, Utiles.isLoginOK(AN2L.responseLogin(reply)));
	}

	@Test
	public void vehiclesAndMonitorRepliesFillTheVehicles() throws Exception {
		// 12 is the company id passed in, which every extracted vehicle must carry.
		FastList<Vehiculo> list = Utiles.ExtractVehicles(AN2L.responseVehiculos(VEHICLES), 12);
		assertEquals(2, list.size());
		Vehiculo v = list.get(0);
		assertEquals(101, v.getId());
		assertEquals(12, v.getEmpresaID());
		assertEquals("1234ABC", v.getModeloMatriculaConductor());
		assertEquals(TypeDataTerminal.TABLET, v.getTypeDataTerminal());
		assertEquals(new Color(0xFF0000), v.getColorVehiculo());
		assertTrue(v.hasCanbus());
		// Monitor data is applied to the existing Vehiculo objects in place, so v sees it.
		Utiles.ExtractMonitor(AN2L.responseMonitor(MONITOR), list);
		assertEquals(41.65, v.getLat(), 1e-9);
		assertEquals(-0.88, v.getLon(), 1e-9);
		assertEquals(38, v.getVelocidad());
		assertEquals(4, v.getRumbo());
		assertTrue(v.getContacto() && v.getConectado());
		assertEquals(1, v.getListSensores().size());
		// The expected 1 m 40 s equals the 100 s between the monitor timestamp 1700000100 and the
		// timestamps 1700000000 in the data.
		assertEquals("0 h, 1 m, 40 s", v.getLifeStatus());
		assertEquals(40.4, list.get(1).getLat(), 1e-9);
		assertEquals(0, list.get(1).getVelocidad());
	}

	@Test
	public void wrongOrEmptyFleetRepliesChangeNothing() throws Exception {
		// Starts from filled vehicles, so any change a bad reply made would show in the latitude.
		FastList<Vehiculo> list = Utiles.ExtractVehicles(AN2L.responseVehiculos(VEHICLES), 12);
		Utiles.ExtractMonitor(AN2L.responseMonitor(MONITOR), list);
		// An id that is not a number must drop the whole vehicle, giving an empty list like the
		// other bad replies.
		for (String reply : new String[] { "", "0", "{}", "<html>Error</html>", "{\"vehiculos\":[{\"localizable_id\":\"x\"}]}" }) {
			assertEquals(reply, 0, Utiles.ExtractVehicles(AN2L.responseVehiculos(reply), 12).size());
			Utiles.ExtractMonitor(AN2L.responseMonitor(reply), list);
			assertEquals(reply, 41.65, list.get(0).getLat(), 1e-9);
		}
	}
}
