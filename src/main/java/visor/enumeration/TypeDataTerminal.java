/*
 * Terminal kinds, each keyed by an integer code that getSize and getName switch on. Sizes are 160
 * for DISPLAY, 185 for TOMTOM, 199 for GARMIN and 1430 for TABLET. NONE gives 0 and "None".
 */
package visor.enumeration;

public enum TypeDataTerminal
{
	NONE(0), DISPLAY(1), TOMTOM(2), GARMIN(7), TABLET(8);
	private int type;
	private int numChars;

	private TypeDataTerminal(int type)
	{
		this.type = type;

	}

	public int getSize()
	{
		int result = 0;
		// Matching on the stored code rather than the constant means two constants sharing a code
		// would share a size.
		switch (type)
		{
			case 1:
				result = 160;
				break;
			case 2:
				result = 185;
				break;
			case 7:
				result = 199;
				break;
			case 8:
				result = 1430;
				break;
			default:
				result = 0;
		}
		return result;
	}

	public String getName()
	{
		String result = "None";
		switch (type)
		{
			case 1:
				result = "Display";
				break;
			case 2:
				result = "TomTom";
				break;
			case 7:
				result = "Garmin";
				break;
			case 8:
				result = "Tablet";
				break;
			default:
				result = "None";
		}
		return result;
	}
}
