/*
 * Pairs a short id with a Color; the constructor is the only place that sets them, and the getters
 * only read them.
 */
package visor;

import java.awt.Color;

public class TipoVehiculo{

	private short id;
	private Color color;
	
	public TipoVehiculo(short tipo, Color color){
		this.id=tipo;
		this.color=color;
	}
	
	public short getID(){
		return id;
	}
	
	public Color getColor(){
		return color;
	}
}
