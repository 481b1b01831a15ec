/*
 * A focus listener that selects all text of a text component on focus gain, either at once or
 * deferred through invokeLater; events from other components are ignored.
 */
package visor.actions;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Selects the whole text of a text field when it gains the focus, so typing replaces it.
 */
public class FullTextSelectorListener extends FocusAdapter {

	private final boolean later;

	public FullTextSelectorListener() {
		this(false);
	}

	/**
	 * @param later select after the pending events, so the caret set by a mouse click does not
	 *              undo the selection
	 */
	public FullTextSelectorListener(boolean later) {
		this.later = later;
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Sources that are not text components, such as a button sharing the listener, are
		// ignored.
		if (!(e.getSource() instanceof JTextComponent)) {
			return;
		}
		final JTextComponent text = (JTextComponent) e.getSource();
		// The deferred selection runs after the pending events, including the mouse press that
		// placed the caret.
		if (later) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					text.selectAll();
				}
			});
		} else {
			text.selectAll();
		}
	}
}
