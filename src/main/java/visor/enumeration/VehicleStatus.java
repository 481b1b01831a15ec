/*
 * Vehicle states, each with an integer code that getStatus maps to an English label; code 2 gives
 * "Idle". The default branch returns "None", the same as code 0.
 */
package visor.enumeration;

public enum VehicleStatus {
	NINGUNO (0), CIRCULANDO(1), RALENTI(2), PARADO(3), SINCOBERTURA(4), DESCONECTADO(5);
	private int status;	
	private VehicleStatus(int status)
	{
		this.status = status;
	}
	
	public String getStatus()
	{
		String result = null;
		switch(status)
		{
			case 0: result = "None"; break;
			case 1: result = "Driving"; break;
			case 2: result = "Idle"; break;
			case 3: result = "Stopped"; break;
			case 4: result = "No coverage"; break;
			case 5: result = "Disconnected"; break;
			default: result = "None";
		}
		return result;
	}
}
