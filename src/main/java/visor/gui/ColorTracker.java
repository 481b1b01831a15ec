/*
 * Declares an empty public class with no fields or methods.
 */
package visor.gui;

public class ColorTracker {
	
}
