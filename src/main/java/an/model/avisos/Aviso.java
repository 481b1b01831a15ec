/*
 * Gson target for one alert entry, copied field by field into AvisosWeb.Av.
 */
package an.model.avisos;

public class Aviso {

	public long id;
	public String tit;
	public String txt;
	public String dom;
	public byte tip;
	public String col;
}
