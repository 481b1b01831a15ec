/*
 * Kinds of map layer: vehicles, track and waypoints.
 */
package visor.enumeration;

public enum TypeLayer
{
	VEHICLES, TRACK, WAYPOINTS
}
