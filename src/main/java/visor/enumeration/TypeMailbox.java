/*
 * Message box direction, INPUT or OUTPUT, with integer codes 0 and 1.
 */
package visor.enumeration;

public enum TypeMailbox {
	INPUT (0), OUTPUT (1);
	
	private int box;
	
	private TypeMailbox(int type)
	{
		this.box = type;
	}
	

}
