package testsupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

/**
 * Finds the components and dialogs of the program's windows, as a user sees them.
 */
public final class Ui {
	private Ui() {
	}

	/** Every component of the type under root, root included, in depth-first order. */
	public static <T> List<T> all(Component root, Class<T> type) {
		List<T> list = new ArrayList<>();
		if (type.isInstance(root))
			list.add(type.cast(root));
		if (root instanceof Container)
			for (Component c : ((Container) root).getComponents())
				list.addAll(all(c, type));
		return list;
	}

	/** The first component of the type under root, or null. */
	public static <T> T find(Component root, Class<T> type) {
		List<T> list = all(root, type);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The first button under root with this text, or null. */
	public static AbstractButton button(Component root, String text) {
		for (AbstractButton b : all(root, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		return null;
	}

	/** Waits for a showing dialog with this title. */
	public static JDialog dialog(String title) throws Exception {
		return dialog(title, d -> title.equals(d.getTitle()));
	}

	/** Waits for a showing dialog that matches. */
	public static JDialog dialog(String what, Predicate<JDialog> match) throws Exception {
		AtomicReference<JDialog> found = new AtomicReference<>();
		Fleet.waitFor("dialog " + what, 5000, () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && match.test((JDialog) w))
					found.set((JDialog) w);
			return found.get() != null;
		});
		return found.get();
	}
}
