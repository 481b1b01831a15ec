package testsupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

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

	/** Every component of a type under a container, in tree order. */
	public static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	/** The first component of a type under a container that passes the test, or null. */
	public static <T> T find(Container root, Class<T> type, Predicate<T> test) {
		for (T c : all(root, type))
			if (test.test(c))
				return c;
		return null;
	}

	/** The first showing window of a type that passes the test, or null. */
	public static <T extends Window> T window(Class<T> type, Predicate<T> test) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w)))
				return type.cast(w);
		return null;
	}

	/** The first button under a container whose text or action command is the given one. */
	public static AbstractButton button(Container root, String textOrCommand) {
		return find(root, AbstractButton.class,
				b -> textOrCommand.equals(b.getText()) || textOrCommand.equals(b.getActionCommand()));
	}

	/**
	 * Presses, releases and clicks a button at (x, y) of a component, as the mouse does; the right
	 * button is a popup trigger on press and release. Runs on the caller's thread when it is the
	 * event thread.
	 */
	public static void click(JComponent c, int x, int y, int button, int count) {
		int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		boolean popup = button == MouseEvent.BUTTON3;
		long now = System.currentTimeMillis();
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, mask, x, y, count, popup, button));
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
			JEmpresasPanel panel = find(gui.getContentPane(), JEmpresasPanel.class, p -> true);
			for (int i = 0; i < panel.jlist.getModel().getSize(); i++)
				if (((Company) panel.jlist.getModel().getElementAt(i)).getId() == id && panel.jlist.getSelectedIndex() != i) {
					panel.jlist.setSelectedIndex(i);
					panel.changeCompany();
				}
			return null;
		});
		Fleet.waitFor("vehicles and identifiers of company " + id, 10000, () -> !gui.previewMap.mapMarkerList.isEmpty()
				&& gui.previewMap.mapMarkerList.stream().allMatch(m -> ((Vehiculo) m).getEmpresaID() == id)
				&& VisorControl.getInstance().stableApp() && Utiles.searchLayer(IbuttonsLayer.class) != null);
	}
}
