package an.model.recorrido;

/**
 * fh is a UTC "yyyy-MM-dd HH:mm:ss" string. sensores is comma-separated "key=value" pairs.
 */
public class Posicion {

	public double lat; //obj.p.lat
	public double lon; //obj.p.lon
	public int velocidad; //obj.p.velocidad
	public int course; //obj.p.course
	public String fh; //obj.p.fh
	public int contacto; //obj.p.contacto
	public int distancia; //obj.p.distancia
	public int fix; //obj.p.fix
	public double s41; //obj.p.s41
	public String lugar; //obj.p.lugar
	public String sensores; //obj.p.sensores

}
