/*
 * Gson root of the alerts response, whose avisos list responseAvisos walks.
 */
package an.model.avisos;

import java.util.List;

public class ResponseAvisos {
	public List<Aviso> avisos;
}
