/*
 * Gson root of the vehicle list; a null vehiculos makes responseVehiculos return 0.
 */
package an.model.vehiculos;

import java.util.List;

public class ResponseVehiculos {

	public List<Vehiculo> vehiculos;

}
