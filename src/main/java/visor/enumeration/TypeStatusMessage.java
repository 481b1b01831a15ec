/*
 * Message states, each exposing an integer code through getStatus. No state uses code 3, and
 * CANCELLED uses 101.
 */
package visor.enumeration;

public enum TypeStatusMessage {
	
	UNPROCESSED (0),
	READED (1),
	SENDING (2),
	SENDED (4),
	UNCONFIRMED (5),
	CANCELLED (101);
	
	
	private int status;	
	
	
	private TypeStatusMessage(int value)
	{
		this.status = value;
	}
	
	public int getStatus()
	{
		return status;
	}

}
