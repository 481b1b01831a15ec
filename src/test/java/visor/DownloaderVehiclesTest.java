/*
 * Runs DownloaderVehicles on its own thread, with listeners built by java.lang.reflect.Proxy that
 * record the calls the job makes. The first test points the settings at a closed port so the first
 * download fails, restores the real server and counts the updates that follow. The second test
 * checks what finalize does to the listeners.
 */
package visor;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import fenravio.program.model.Settings;
import testsupport.Fleet;
import visor.interfaces.DataVehiclesListener;

public class DownloaderVehiclesTest {
	@Test
	public void afterAFailedDownloadTheRefreshPeriodHoldsAgain() throws Exception {
		Fleet.window();
		Settings s = Settings.getInstance();
		int refresco = s.refresco;
		int closed;
		// Binding port 0 and closing the socket at once gives a port with nothing listening, so
		// connections to it are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		List<Object> updates = new CopyOnWriteArrayList<>();
		DownloaderVehicles job = new DownloaderVehicles(12, -1);
		job.addDataVehiclesListener((DataVehiclesListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { DataVehiclesListener.class }, (proxy, m, args) -> {
					if (m.getName().equals("updateVehiclesList"))
						updates.add(args[0]);
					// Methods returning int get 0 and all others get null; a proxy that returns
					// null for a primitive return type throws NullPointerException.
					return m.getReturnType() == int.class ? 0 : null;
				}));
		// With refresco set to 1, the test expects the job to retry after the failure and then
		// deliver one update about every second. The 8500 ms wait allows a retry after about 5 s
		// plus three updates.
		s.refresco = 1;
		Fleet.pointSettingsAt(closed);
		try {
			job.start();
			// TIMED_WAITING is read as the job sleeping after its failed first attempt.
			Fleet.waitFor("first download failed", 5000, () -> job.getState() == Thread.State.TIMED_WAITING);
			Fleet.pointSettingsAt(Fleet.server().getPort());
			Fleet.waitFor("retry after 5 s, then one download a second", 8500, () -> updates.size() >= 3);
		} finally {
			// The job is ended, and refresco and the server address are restored, whatever the
			// outcome.
			job.end();
			s.refresco = refresco;
			Fleet.pointSettingsAt(Fleet.server().getPort());
		}
	}

	@Test
	public void droppingTheJobReleasesEveryListener() throws Throwable {
		List<Object> cleared = new CopyOnWriteArrayList<>();
		DownloaderVehicles job = new DownloaderVehicles(12, -1);
		for (int i = 0; i < 3; i++)
			job.addDataVehiclesListener((DataVehiclesListener) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { DataVehiclesListener.class }, (proxy, m, args) -> {
						if (m.getName().equals("clearVehiclesByCompany"))
							cleared.add(proxy);
						// equals answers by identity, so each of the three proxies equals only
						// itself; every other method returns null.
						return m.getName().equals("equals") ? proxy == args[0] : null;
					}));
		// finalize is called twice, but the test expects three clearVehiclesByCompany calls in
		// all, one per listener, so the second call must find no listeners left.
		job.finalize();
		job.finalize();
		assertEquals("each listener told once, then released", 3, cleared.size());
	}
}
