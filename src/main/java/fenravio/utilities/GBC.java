/*
 * Creates GridBagConstraints anchored to the west, through the factories std() and eol(). The
 * other methods change the same instance and return it, so calls chain: for example,
 * GBC.eol().fillH().insets(2, 2, 2, 2). A fresh object is needed for each component added.
 */
package fenravio.utilities;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * GridBagConstraints with a fluent style: std() is a cell that continues the row, eol() one that
 * ends it. The setters change this instance and return it.
 */
public class GBC extends GridBagConstraints {

	private static final long serialVersionUID = 1L;

	private GBC() {
		anchor = WEST;
	}

	/** A new cell that continues the current row. */
	public static GBC std() {
		return new GBC();
	}

	/** A new cell that ends the current row. */
	public static GBC eol() {
		GBC gbc = new GBC();
		// REMAINDER makes this cell the last in its row, so the next component starts a new row.
		gbc.gridwidth = REMAINDER;
		return gbc;
	}

	/**
	 * Sets the fill; a filled direction also gets the spare space (weight 1).
	 */
	public GBC fill(int value) {
		fill = value;
		// The weights follow the fill. For example, fill(HORIZONTAL) gives weightx 1 and weighty
		// 0, and fill(NONE) clears both.
		weightx = (value == HORIZONTAL || value == BOTH) ? 1.0 : 0.0;
		weighty = (value == VERTICAL || value == BOTH) ? 1.0 : 0.0;
		return this;
	}

	/** Fills both directions. */
	public GBC fill() {
		return fill(BOTH);
	}

	public GBC fillH() {
		return fill(HORIZONTAL);
	}

	public GBC insets(int top, int left, int bottom, int right) {
		insets = new Insets(top, left, bottom, right);
		return this;
	}
}
