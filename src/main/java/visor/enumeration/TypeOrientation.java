/*
 * Label placement directions with integer codes 0 to 3; Waypoint labels use RIGHT.
 */
package visor.enumeration;

public enum TypeOrientation {

	BUTTON (0), TOP (1),LEFT(2), RIGHT(3);
	
	private int orientation;

	private TypeOrientation(int value)
	{
		orientation = value;
	}
	
	
}
