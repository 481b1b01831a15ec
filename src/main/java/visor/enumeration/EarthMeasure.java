/*
 * Mean Earth radius expressed as a whole number in four units.
 */
package visor.enumeration;

public enum EarthMeasure
{
	METERS(6371000), KILOMETERS(6371), MILES(3960), NAUTICAL_MILES(3440);

	private int measure;

	private EarthMeasure(int value)
	{
		measure = value;
	}

	public int getEarthMeasure()
	{
		return measure;
	}
}
