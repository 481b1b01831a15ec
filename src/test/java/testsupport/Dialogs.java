/*
 * Lets a test thread drive buttons that open modal dialogs. button finds the control, press queues
 * its click on the event thread and returns at once, and dismiss waits through Ui.dialog for the
 * dialog, reads its JOptionPane message and disposes it. Tests call press first, then dismiss.
 */
package testsupport;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Buttons that open modal dialogs: they are pressed later on the event thread, so the test thread
 * stays free to find the dialog, read it and close it. Call these off the event thread.
 */
public final class Dialogs {
	private Dialogs() {
	}

	/** The first button under root whose text or tooltip is the given one. */
	public static AbstractButton button(Component root, String textOrTip) {
		// Searches depth-first through Ui.all, so the first match in component order wins;
		// matching the tooltip also finds buttons that show only an icon.
		for (AbstractButton b : Ui.all(root, AbstractButton.class))
			if (textOrTip.equals(b.getText()) || textOrTip.equals(b.getToolTipText()))
				return b;
		throw new AssertionError("no button " + textOrTip);
	}

	/** Clicks the button later on the event thread and returns at once. */
	public static void press(Component root, String textOrTip) throws Exception {
		AbstractButton b = Fleet.onEdt(() -> button(root, textOrTip));
		// invokeLater, not invokeAndWait: a click that opens a modal dialog would not return until
		// the dialog closed, and the test thread would wait forever.
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Waits for a message dialog with this title, closes it and returns its text. */
	public static String dismiss(String title) throws Exception {
		JDialog dialog = Ui.dialog(title);
		return Fleet.onEdt(() -> {
			String text = String.valueOf(Ui.find(dialog, JOptionPane.class).getMessage());
			dialog.dispose();
			return text;
		});
	}
}
