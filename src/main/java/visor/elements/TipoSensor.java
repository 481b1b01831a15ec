package visor.elements;

/**
 * Defines a custom sensor type.
 */
public class TipoSensor
{
	/**
	 * All fields are set once in the constructor and have no setters, so an instance never
	 * changes.
	 */
	String name;
	String status_0; //Status = 0
	String status_1; //Status = 1
	String tipo;
	String unidad_medida;
	boolean analogica;
	
	/**
	 * Single constructor.
	 * @param nombre: Name of the sensor type
	 * @param estado_0: Status = 0
	 * @param estado_1: Status = 1
	 * @param tipo: Type of sensor: T = Temperature, B = Battery.
	 * @param unidad: Measurement units.
	 * @param analogica: Establishes if it is an analog sensor
	 */
	public TipoSensor(String nombre, String estado_0, String estado_1, String tipo, String unidad, boolean analogica)
	{
		// Arguments are stored as given, nulls included.
		this.name = nombre;
		this.status_0 = estado_0;
		this.status_1 = estado_1;
		this.tipo = tipo;
		this.unidad_medida = unidad;
		this.analogica = analogica;
	}
	
	/**
	 * Gets the sensor name.
	 * @return name
	 */
	public String getName()
	{
		return this.name;
	}
	
	/**
	 * Gets the name of the auxiliary status 0.
	 * @return status_0
	 */
	public String getnameStatusZero()
	{
		return this.status_0;
	}
	
	/**
	 * Gets the name of the auxiliary status 1.
	 * @return status_1
	 */
	public String getnameStatusOne()
	{
		return this.status_1;
	}
	
	/**
	 * Gets the sensor type: T = Temperature, B = Battery.
	 * @return tipo
	 */
	public String getTipo()
	{
		return this.tipo;
	}
	
	/**
	 * Gets the measurement unit for the value.
	 * @return unidad_medida
	 */
	public String getMetrics()
	{
		return this.unidad_medida;
	}
	
	/**
	 * Establishes if it is an analog sensor
	 * @return analogica
	 */
	public boolean isAnalogica()
	{
		return this.analogica;
	}	
}
