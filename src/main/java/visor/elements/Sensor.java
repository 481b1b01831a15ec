package visor.elements;

import java.awt.Color;

/**
 * Defines a custom sensor.
 */
public class Sensor
{
	Vehiculo vehiculo;
	String tipo;
	String nombre;
	/**
	 * The value is kept as text and parsed only when containCorrectValue runs.
	 */
	String value;
	boolean analogic;
	boolean warning;
	Color displayColor; //Sensor display color.
	String logicalValue; //Logical value that compares with the limit_value.
	String logicalExpresion; // <   >   =
	String unidad;
	int digitalValue = 0;
	
	/**
	 * Single constructor.
	 * @param vehiculo: The vehicle that contains it.
	 */
	public Sensor(Vehiculo vehiculo)
	{
		this.vehiculo = vehiculo;
	}
	
	/**
	 * Gets the vehicle data.
	 * @return vehiculo
	 */
	public Vehiculo getVehicle()
	{
		return vehiculo;
	}
	
	/**
	 * Sets the digital status.
	 * @param value
	 */
	public void setDigitalStatus(int value)
	{
		digitalValue = value;
	}
	
	/**
	 * Gets the digital status.
	 * @return digitalValue
	 */
	public int getDigitalStatus()
	{
		return digitalValue;
	}
	
	/**
	 * Sets if the sensor will be analog type.
	 * @param value 
	 */
	public void setSensorAnalogicType(boolean value)
	{
		analogic = value;
	}
	
	/**
	 * Establishes if it is of analog type.
	 * @return a boolean value.
	 */
	public boolean isAnalogicType()
	{
		return analogic;
	}
	
	/**	
	 * Sets the sensor type.
	 * @param tipoSensor = type of sensor. Ex: T=Temperature / B=Battery
	 */	
	public void setTipo(String tipoSensor)
	{
		this.tipo = tipoSensor;
	}
	
	/**	
	 * Sets the sensor name.
	 * @param nombreSensor = Sensor name.
	 */
	public void setName(String nombreSensor)
	{
		this.nombre = nombreSensor;
	}
	
	/**	
	 * Sets the sensor value.
	 * @param valor = Sensor value.
	 */ 
	public void setSensorValue(String valor)
	{
		this.value=valor;
	}
	
	/**	
	 * Set the color that will be displayed on the sensors panel.
	 * @param color = color.
	 */ 
	public void setDisplayColor(Color color)
	{
		this.displayColor = color;
	}
	
	/**
     * Sets the logical expression to be satisfied. 
     * @param espresion: Could be if is minor <, if is major >, or if is equal =.  
     */
	public void setLogicalExpression(String espresion)
	{
		this.logicalExpresion = espresion;
	}
	
	/**
     * Sets the logical value that compares with the limit_value. 
     * @param value 
     */
	public void setLogicalValue(String value)
	{
		logicalValue = value;		
	}
	
	/**
     * Sets the measurement unit for the value. Ex: °C, dB, ˚psi
     * @param metrics 
     */
	public void setMetrics(String metrics)
    {
		unidad=metrics;
    }
    
	/**	
	 * Activa o desactiva el estado de alerta del sensor.
	 * @param warning = Activa o desactiva el estado de alerta del sensor.
	 */ 
	public void setWarning(boolean warning)
	{
		this.warning=warning;
	}
	
	/**	
	 * Gets the sensor type.
	 * @return tipo
	 */
	public String getTipo()
	{
		return this.tipo;
	}
	
	/**	
	 * Gets the sensor name.
	 * @return nombre
	 */
	public String getNombre()
	{
		return this.nombre;
	}
	
	/**	
	 * Gets the sensor value.
	 * @return value
	 */		
	public String getSensorValue()
	{
		return this.value;
	}
	
	/**
	 * Gets the sensor value + measurement units. Ej 22.5˚.
	 * @return a string containing the value.
	 */
	public String getSensorValueMetrics()
	{
		// With no value the result is an empty string. Without a unit the bare value is returned.
		if(value == null)
		{
			return "";
		}
		else
		{
			if(unidad != null)
			{
				return value + " " + unidad;
			}
			else
			{
				return value;
			}
		}
	}
	
	/**	
	 * Return the color that will be displayed on the sensors panel.
	 * @return Sensor display color.
	 */ 
	public Color getDisplayColor()
	{
		return displayColor;
	}
	
	/**
     * Checks the value against the logical rule.
     * @return: for < and >, true when the value does not pass the limit; for =, true when it equals the limit;
     * false when there is no value, no limit or no known expression.
     */
	public boolean containCorrectValue()
	{
		// Both strings are parsed as floats, so non-numeric text throws NumberFormatException.
		// Example with "<" and limit 10: value 12 gives true, 8 gives false. "=" uses exact float
		// equality, so 10 and 10.0 match but 9.99 does not.
		float valor = 0f;
		float valorLimite = 0f;
		
		if(value!=null && logicalValue!=null)
        {
			valor = Float.parseFloat(value);
			valorLimite = Float.parseFloat(logicalValue);
			
			// The literal is on the left, so a null expression falls through to false instead of
			// throwing.
			if("<".equals(logicalExpresion))
			{
				if(valor < valorLimite)
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			else if(">".equals(logicalExpresion))
			{
				if(valor > valorLimite)
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			else if("=".equals(logicalExpresion))
			{
				if(valor == valorLimite)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
        }       
        return false;
	}	
}
