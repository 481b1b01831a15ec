/*
 * Gson root of the monitor response; a null vehiculos list makes responseMonitor return 0.
 */
package an.model.vehiculos;

import java.util.List;

public class ResponseMonitor {

	public List<Monitor> vehiculos;

}
