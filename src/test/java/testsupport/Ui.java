/*
 * Finds Swing components and windows for tests and imitates user input. all is the recursive walk
 * that find and button build on. window scans Window.getWindows for showing windows, and dialog
 * polls it from the test thread through Fleet.waitFor. click sends a made-up mouse sequence
 * straight to one component, and company selects a company in the list and waits until its data is
 * on the map.
 */
package testsupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;

import fenravio.gui.MainGUI;
import visor.VisorControl;
import visor.elements.Company;
import visor.elements.Vehiculo;
import visor.gui.IbuttonsLayer;
import visor.gui.panels.JEmpresasPanel;
import visor.utilities.Utiles;

/**
 * Swing helpers for the tests: finding components and windows, clicking as a user does, and
 * picking a company. Call them on the event thread unless noted.
 */
public final class Ui {
	private Ui() {
	}

	/** Every component of the type under root, root included, in depth-first order. */
	public static <T> List<T> all(Component root, Class<T> type) {
		List<T> list = new ArrayList<>();
		// The root is checked before its children, so a matching root is element 0 (pre-order).
		if (type.isInstance(root))
			list.add(type.cast(root));
		// Only a Container has children, and getComponents returns only the direct ones, hence the
		// recursion.
		if (root instanceof Container)
			for (Component c : ((Container) root).getComponents())
				list.addAll(all(c, type));
		return list;
	}

	/** The first component of a type under root that passes the test, or null. */
	public static <T> T find(Component root, Class<T> type, Predicate<T> test) {
		for (T c : all(root, type))
			if (test.test(c))
				return c;
		return null;
	}

	/** The first component of the type under root, or null. */
	public static <T> T find(Component root, Class<T> type) {
		return find(root, type, c -> true);
	}

	/** The first showing window of a type that passes the test, or null. */
	public static <T extends Window> T window(Class<T> type, Predicate<T> test) {
		// Windows that are not showing, hidden or disposed ones, are skipped, so a dialog that has
		// just closed is not found again.
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w)))
				return type.cast(w);
		return null;
	}

	/** The first button under root whose text or action command is the given one, or null. */
	public static AbstractButton button(Component root, String textOrCommand) {
		// Unlike Dialogs.button, this matches the action command instead of the tooltip and
		// returns null instead of failing.
		return find(root, AbstractButton.class,
				b -> textOrCommand.equals(b.getText()) || textOrCommand.equals(b.getActionCommand()));
	}

	/** Waits for a showing dialog with this title. Call off the event thread. */
	public static JDialog dialog(String title) throws Exception {
		return dialog(title, d -> title.equals(d.getTitle()));
	}

	/** Waits for a showing dialog that matches. Call off the event thread. */
	public static JDialog dialog(String what, Predicate<JDialog> match) throws Exception {
		// The predicate stores the match while it runs on the event thread, so the window is
		// returned without a second search; the wait gives up after 5000 ms.
		AtomicReference<JDialog> found = new AtomicReference<>();
		Fleet.waitFor("dialog " + what, 5000, () -> {
			found.set(window(JDialog.class, match));
			return found.get() != null;
		});
		return found.get();
	}

	/**
	 * Presses, releases and clicks a button at (x, y) of a component, as the mouse does; the right
	 * button is a popup trigger on press and release.
	 */
	public static void click(JComponent c, int x, int y, int button, int count) {
		// Only BUTTON3 gets the right-button mask and the popup flag; every other button value
		// gets the left-button mask, so BUTTON2 is pressed with BUTTON1_DOWN_MASK.
		int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		boolean popup = button == MouseEvent.BUTTON3;
		// All three events carry the same timestamp.
		long now = System.currentTimeMillis();
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, mask, x, y, count, popup, button));
		// Release and click carry no modifiers, because no button is down once released; the click
		// event never sets the popup flag.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x, y, count, popup, button));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, now, 0, x, y, count, false, button));
	}

	/**
	 * Shows a company's vehicles in the main window, as a click on it in the company list does, and
	 * waits until they and the identifiers are on the map. Call off the event thread.
	 */
	public static void company(long id) throws Exception {
		MainGUI gui = Fleet.window();
		Fleet.onEdt(() -> {
			JEmpresasPanel panel = find(gui.getContentPane(), JEmpresasPanel.class);
			// A linear scan over the list model. The selection changes only when the match is not
			// already selected, so calling this for the current company leaves the list alone and
			// only the wait below runs.
			for (int i = 0; i < panel.jlist.getModel().getSize(); i++)
				if (((Company) panel.jlist.getModel().getElementAt(i)).getId() == id && panel.jlist.getSelectedIndex() != i)
					panel.jlist.setSelectedIndex(i);
			return null;
		});
		// Ready means there is at least one marker, every marker belongs to this company with none
		// left from the previous one, VisorControl reports stableApp, and an IbuttonsLayer exists.
		// Each marker is cast to Vehiculo. The condition is checked on the event thread every 100
		// ms for up to 10 s.
		Fleet.waitFor("vehicles and identifiers of company " + id, 10000, () -> !gui.previewMap.mapMarkerList.isEmpty()
				&& gui.previewMap.mapMarkerList.stream().allMatch(m -> ((Vehiculo) m).getEmpresaID() == id)
				&& VisorControl.getInstance().stableApp() && Utiles.searchLayer(IbuttonsLayer.class) != null);
	}
}
