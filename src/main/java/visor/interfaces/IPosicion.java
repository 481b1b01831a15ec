/*
 * Latitude, longitude, place name and a date held as text, each of them settable and readable.
 */
package visor.interfaces;

public interface IPosicion {
	void setLatitud(double latitud);
	void setLongitud(double longitud);
	void setLugar(String lugar);
	void setFecha(String fecha);
	//Datos recuperables
	double getLatitud();
	double getLongitud();
	String getLugar();
	String getFecha();
}
