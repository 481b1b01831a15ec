/*
 * Paired setters and getters for a vehicle's plate, heading, speed and distance, and two boolean
 * flags, contacto and fix.
 */
package visor.interfaces;

public interface IDatosVehiculo {
	void setMatricula(String matricula);
	void setRumbo(short rumbo);
	void setVelocidad(short velocidad);
	void setDistancia(long distancia);
	void setContacto(boolean contacto);
	void setFix(boolean fix);
	//Datos recuperables
	String getMatricula();
	short getRumbo();
	short getVelocidad();
	long getDistancia();
	boolean getContacto();
	boolean getFix();
}
