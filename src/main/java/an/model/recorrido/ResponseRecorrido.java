/*
 * Gson root of the route response; each position becomes one #_ record.
 */
package an.model.recorrido;

import java.util.List;

public class ResponseRecorrido {

	public List<Posicion> recorrido_extendido;

}
