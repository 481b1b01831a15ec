/*
 * Vehicle descriptor that responseVehiculos maps into one #_ record; the three timestamps are
 * epoch seconds, rendered as dd/MM/yyyy HH:mm:ss in the default zone.
 */
package an.model.vehiculos;

/**
 * color_halo is appended as it stands, so a null value comes out as the text null.
 */
public class Vehiculo {

	// obj.vehiculo.localizable_id
	public int localizable_id;

	// obj.vehiculo.matricula
	public String matricula;

	// obj.vehiculo.color_halo
	public String color_halo;

	// obj.vehiculo.ult_ts_pos
	public long ult_ts_pos;

	// obj.vehiculo.ult_ts_mon
	public long ult_ts_mon;

	// obj.vehiculo.ult_ts_hist
	public long ult_ts_hist;

	// obj.vehiculo.tipo_vehiculo
	public int tipo_vehiculo;

	// obj.vehiculo.tipo_halo
	public int tipo_halo;

	// obj.vehiculo.tacografo
	public int tacografo;

	// obj.vehiculo.terminal_datos
	public int terminal_datos;

	// obj.vehiculo.canbus
	public int canbus;

}
