/*
 * Live state of one vehicle, which responseMonitor turns into one #_ record of fields separated by
 * |\.
 */
package an.model.vehiculos;

public class Monitor {

	// obj.vehiculo.localizable_id
	// obj.vehiculo.matricula
	// obj.vehiculo.ult_ts_mon
	// obj.vehiculo.ult_lat_mon
	// obj.vehiculo.ult_lon_mon
	// obj.vehiculo.alertas_nuevas

	public String sensores;
	
	public int localizable_id;
	public String matricula;
	/**
	 * Epoch seconds; it is shown in the default time zone, and subtracting ult_ts_cambio_contacto
	 * gives the h, m, s duration.
	 */
	public long ult_ts_mon;
	public double ult_lat_mon;
	public double ult_lon_mon;
	public int alertas_nuevas;
	
	public int ult_fix_mon;
	public int ult_vel_mon;
	/**
	 * Degrees; (course+22)/45 picks one of 8 sectors, e.g. 350 gives 8, which wraps to 0.
	 */
	public int ult_course_mon;
	public int ult_hdop_mon;

	public String ult_lugar;

	/**
	 * A value of 1 is written as C, anything else as c.
	 */
	public int ult_conectado;
	public int ult_contacto;
	
	public String info;
	
	public long ult_ts_cambio_contacto;
	
	
}
