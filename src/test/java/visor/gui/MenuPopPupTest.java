/*
 * Drives the vehicle marker's context menu on the map the way a user does, and checks the windows
 * it opens: the itinerary editor with its favourites and history, the immediate destination dialog
 * and the tachograph graph form. A class-level setup opens the main window, switches to company 12
 * and keeps the map and the vehicle with plate 1234ABC in static fields that every test reads.
 * Each test fires a menu item through choose, waits for the resulting dialog with shown, and
 * reaches widgets by type and button text or tooltip with find, button and table. Swing changes
 * are passed to Fleet.onEdt. After each test, open dialogs are disposed and itinerary and points
 * layers are taken off the map, so every test starts from an empty editor.
 */
package visor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.MouseEvent;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumnModel;

import org.freixas.jcalendar.JCalendarCombo;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import fenravio.gui.MainGUI;
import fenravio.gui.mapview.PreviewMap;
import testsupport.Fleet;
import testsupport.Ui;
import visor.VisorControl;
import visor.elements.Itinerary;
import visor.elements.Track;
import visor.elements.Vehiculo;
import visor.enumeration.TypeStatusMessage;
import visor.http.VisorHttp;
import visor.model.TableModelFavoritesRoutes;
import visor.model.TableModelHistoryItinerary;
import visor.model.TableModelItineraty;
import visor.model.TableModelMessagesTo;
import visor.utilities.Utiles;

/** The vehicle menu's itinerary, destination and tachograph items, as a user works them. */
public class MenuPopPupTest {
	/**
	 * Set once in openCompany. choose anchors every popup on it, and closeWindows strips layers
	 * from it.
	 */
	private static PreviewMap map;
	/**
	 * Stays null until company 12's vehicle list holds plate 1234ABC. If several vehicles share
	 * the plate, the last one in the list wins.
	 */
	private static Vehiculo car;

	@BeforeClass
	public static void openCompany() throws Exception {
		MainGUI gui = Fleet.window();
		map = gui.previewMap;
		Ui.company(12);
		// Polls the vehicle model, because company 12's vehicles load after Ui.company returns.
		// The lambda reports success as soon as the plate has been seen.
		Fleet.waitFor("vehicle 1234ABC", 5000, () -> {
			for (Vehiculo v : VisorControl.getInstance().getModelListVehiculos().getVehiculos())
				if (v.getMatricula().equals("1234ABC"))
					car = v;
			return car != null;
		});
	}

	@After
	public void closeWindows() throws Exception {
		// Runs after every test so that dialogs and map layers from one test are not found by
		// shown or Utiles.searchLayer in the next.
		Fleet.onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing())
					w.dispose();
			// The boolean from removeIf only serves as the value the lambda has to return.
			return map.mapLayers.removeIf(l -> l instanceof ItineraryLayer || l instanceof PointsLayer);
		});
	}

	@Test
	public void itineraryPointsAreRenamedReorderedAndRemovedOnMapAndInEditor() throws Exception {
		// Two ADD_ITINERARIO clicks give rows "Point 1" and "Point 2".
		GUIEditorItinerarios editor = editorWithPoints(2);
		JTable points = table(editor, TableModelItineraty.class);
		ItineraryLayer layer = (ItineraryLayer) Utiles.searchLayer(ItineraryLayer.class);
		Fleet.onEdt(() -> {
			// Column 1 is the point's description, the same value names() reads.
			points.setValueAt("Almacén", 0, 1);
			points.setRowSelectionInterval(0, 0);
			// Moving the renamed row 0 to the end makes the layer read ["Point 2", "Almacén"].
			// This shows the map follows the editor's order and names.
			return click(editor, "Desplazar hacia el final de la lista");
		});
		assertEquals(List.of("Point 2", "Almacén"), names(layer.getList()));

		// Goes the other way: removing the map's first marker through its own menu must also drop
		// it from the editor, leaving only "Almacén".
		choose(layer.getList().get(0), "RM_ITINERARIO");
		assertEquals(List.of("Almacén"), names(((TableModelItineraty) points.getModel()).getElements()));
		Fleet.onEdt(() -> {
			points.setRowSelectionInterval(0, 0);
			return click(editor, "Eliminar de la lista");
		});
		// Deleting the last row from the editor empties the map layer.
		assertTrue(layer.getList().isEmpty());
	}

	@Test
	public void sentItineraryShowsInHistoryAndLoadsBackIntoEditorAndMap() throws Exception {
		GUIEditorItinerarios editor = editorWithPoints(2);
		// The nanoTime suffix makes the name unique, so row() finds this run's history entry and
		// not one left on the server by an earlier run.
		String name = "Ruta " + System.nanoTime();
		JTable points = table(editor, TableModelItineraty.class);
		// Snapshot of description;lat;lon for every point before sending. The points reloaded from
		// history must match it exactly.
		List<String> sent = coords(((TableModelItineraty) points.getModel()).getElements());
		Fleet.onEdt(() -> {
			find(editor, JTextField.class, f -> true).setText(name);
			// Selecting the car in the marker list and pressing "Añadir destinatario" puts it in
			// the recipients table that "Enviar" sends to.
			find(editor, JListMapMarkers.class, l -> true).setSelectedValue(car, false);
			click(editor, "Añadir destinatario");
			return click(editor, "Enviar");
		});
		TableModelMessagesTo to = (TableModelMessagesTo) table(editor, TableModelMessagesTo.class).getModel();
		// Column 2 of the first recipient row holds its delivery status.
		Fleet.waitFor("itinerary delivered", 8000, () -> to.getValueAt(0, 2) == TypeStatusMessage.SENDED);
		TableModelHistoryItinerary history = (TableModelHistoryItinerary) table(editor, TableModelHistoryItinerary.class).getModel();
		Fleet.waitFor("history row", 5000, () -> row(history.getRoutes(), name) > -1);

		// Clears the editor's points first, so that any point seen afterwards can only have come
		// from selecting the history row.
		Fleet.onEdt(() -> {
			points.selectAll();
			click(editor, "Eliminar de la lista");
			table(editor, TableModelHistoryItinerary.class).setRowSelectionInterval(row(history.getRoutes(), name), row(history.getRoutes(), name));
			return null;
		});
		ItineraryLayer layer = (ItineraryLayer) Utiles.searchLayer(ItineraryLayer.class);
		// Asserted straight after onEdt returns, with no wait, so loading the history row must
		// finish while the selection is handled.
		assertEquals(sent, coords(layer.getList()));
		assertEquals(sent, coords(((TableModelItineraty) points.getModel()).getElements()));
	}

	@Test
	public void favouriteIsSavedOverwrittenAndDeleted() throws Exception {
		GUIEditorItinerarios editor = editorWithPoints(1);
		TableModelFavoritesRoutes favourites = (TableModelFavoritesRoutes) table(editor, TableModelFavoritesRoutes.class).getModel();
		// Leaves the overwrite prompt open, and it is answered on the next line.
		String name = savedThenEditedAndSavedAgain(editor, favourites);
		answer("Sobreescribir itinerario", JOptionPane.YES_OPTION);
		// Waits for both the row and its new first description, "Cliente Z". The row alone would
		// already exist from the first save.
		Fleet.waitFor("favourite overwritten", 5000, () -> row(favourites.getRoutes(), name) > -1
				&& favourites.getRoute(row(favourites.getRoutes(), name)).getListPositions().get(0).getDescription().equals("Cliente Z"));
		// A count of exactly one shows that the second save replaced the favourite rather than
		// adding a duplicate.
		assertEquals(1, favourites.getRoutes().stream().filter(r -> name.equals(r.getName())).count());

		Fleet.onEdt(() -> {
			int i = row(favourites.getRoutes(), name);
			table(editor, TableModelFavoritesRoutes.class).setRowSelectionInterval(i, i);
			return null;
		});
		// Runs later on the event queue because the button opens a modal confirmation. A modal
		// dialog would not return until answered, so answer can only reach it from this thread if
		// the click is queued.
		EventQueue.invokeLater(button(editor, "Borrar itinerarios seleccionados")::doClick);
		answer("Borrar itinerarios", JOptionPane.YES_OPTION);
		Fleet.waitFor("favourite deleted", 5000, () -> row(favourites.getRoutes(), name) == -1);
	}

	@Test
	public void closingTheOverwritePromptKeepsTheFavourite() throws Exception {
		GUIEditorItinerarios editor = editorWithPoints(1);
		TableModelFavoritesRoutes favourites = (TableModelFavoritesRoutes) table(editor, TableModelFavoritesRoutes.class).getModel();
		String name = savedThenEditedAndSavedAgain(editor, favourites);
		// Closing through WINDOW_CLOSING acts like the title-bar close button, not like any of the
		// prompt's options.
		JDialog prompt = shown(JDialog.class, "Sobreescribir itinerario");
		Fleet.onEdt(() -> {
			prompt.dispatchEvent(new WindowEvent(prompt, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		// Gives any save that closing might trigger time to reach the server before the favourites
		// are reloaded and checked.
		Thread.sleep(1500);
		Fleet.onEdt(() -> {
			editor.loadFavoritesRoutes();
			return null;
		});
		Fleet.waitFor("favourites reloaded", 5000, () -> row(favourites.getRoutes(), name) > -1);
		// The first point must still carry its original "Point 1" description, not the edited
		// "Cliente Z".
		assertEquals("Point 1", favourites.getRoute(row(favourites.getRoutes(), name)).getListPositions().get(0).getDescription());
	}

	@Test
	public void historyColumnTwoTakesItsShare() throws Exception {
		TableColumnModel columns = table(editorWithPoints(1), TableModelHistoryItinerary.class).getColumnModel();
		// Compares the preferred width of history column 2 with that of column 0.
		assertEquals(columns.getColumn(0).getPreferredWidth(), columns.getColumn(2).getPreferredWidth());
	}

	@Test
	public void immediateDestinationReachesServerAndIsDeletedFromMap() throws Exception {
		// Clears the map selection first, so the immediate destination dialog starts with no
		// recipient, as the next assertion requires.
		Fleet.onEdt(() -> {
			VisorControl.getInstance().UnselectMapVehicle();
			return null;
		});
		choose(car, "SEND_DESTINO_INMEDIATO");
		JDialog dialog = shown(GUIEditorDestinoInmediato.class);
		TableModelMessagesTo to = (TableModelMessagesTo) table(dialog, TableModelMessagesTo.class).getModel();
		assertEquals(0, to.getRowCount());
		Fleet.onEdt(() -> {
			JListMapMarkers list = find(dialog, JListMapMarkers.class, l -> true);
			list.setSelectedValue(car, false);
			// A MOUSE_CLICKED event with click count 2 is the double click that adds the selected
			// vehicle to the recipients table.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
			return click(dialog, "Send");
		});
		assertEquals(1, to.getRowCount());
		Fleet.waitFor("destination delivered", 8000, () -> to.getValueAt(0, 2) == TypeStatusMessage.SENDED);
		Track point = ((PointsLayer) Utiles.searchLayer(PointsLayer.class)).getList().get(0);
		// The server's sent-message page must list the destination as "NT:" followed by longitude,
		// then latitude, then "30 Destination". Longitude comes first.
		assertTrue(VisorHttp.request("mensajes_gps_enviados.asp", "empresa_id=12")
				.contains("NT:" + point.getLon() + " " + point.getLat() + " 30 Destination"));

		// The destination marker has its own menu, and its removal item must empty the points
		// layer.
		choose(point, "RM_DESTINO_INMEDIATO");
		assertTrue(((PointsLayer) Utiles.searchLayer(PointsLayer.class)).getList().isEmpty());
	}

	@Test
	public void tachographWindowGetsGraphAndLegend() throws Exception {
		JDialog form = tachographForm();
		Fleet.onEdt(() -> click(form, "Ver gráfica"));
		JDialog graph = shown(WinGraphic.class);
		// The graph and its legend show as two labels, each with an icon of non-zero width.
		// Exactly two must appear within 5000 ms.
		Fleet.waitFor("graph and legend", 5000, () -> Ui.all(graph, JLabel.class).stream()
				.filter(l -> l.getIcon() != null && l.getIcon().getIconWidth() > 0).count() == 2);
	}

	@Test
	public void tachographGraphThatCannotReachTheServerSaysSo() throws Exception {
		JDialog form = tachographForm();
		int closed;
		// Port 0 makes the system pick a free port. The socket is closed when the try ends, so
		// connections to that port then fail.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		// Points the program's settings at the closed port. The finally block puts back the shared
		// test server so later tests are unaffected.
		Fleet.pointSettingsAt(closed);
		try {
			Fleet.onEdt(() -> click(form, "Ver gráfica"));
			// The failure notice is an option pane inside a dialog titled "Ver gráfica".
			JOptionPane notice = find(shown(JDialog.class, "Ver gráfica"), JOptionPane.class, p -> true);
			assertTrue(String.valueOf(notice.getMessage()).startsWith("No se ha podido obtener la gráfica"));
		} finally {
			Fleet.pointSettingsAt(Fleet.server().getPort());
		}
	}

	@Test
	public void tachographFormRefusesDatesOutOfOrder() throws Exception {
		JDialog form = tachographForm();
		Fleet.onEdt(() -> {
			List<JCalendarCombo> dates = Ui.all(form, JCalendarCombo.class);
			// Sets the start date 3 600 000 ms (one hour) after the end date, which the form must
			// reject.
			dates.get(0).setDate(new java.util.Date(dates.get(1).getDate().getTime() + 3600_000));
			return null;
		});
		// Queued because the warning is modal and would block onEdt until it is dismissed.
		EventQueue.invokeLater(button(form, "Ver gráfica")::doClick);
		JOptionPane notice = find(shown(JDialog.class, "Selección incorrecta"), JOptionPane.class, p -> true);
		assertEquals("La fecha inicial no puede ser posterior a la fecha final.", notice.getMessage());
		// The refused request must not have opened a graph window.
		assertFalse(Fleet.onEdt(() -> showing(WinGraphic.class) != null));
	}

	private JDialog tachographForm() throws Exception {
		// Opens the form from the vehicle's menu and chooses 1234ABC in its first combo box, so
		// the graph request has a vehicle.
		choose(car, "VIEW_GRAPH_TACOGRAPH");
		JDialog form = shown(JDialog.class, "Gráfica Tacógrafo OnLine");
		Fleet.onEdt(() -> {
			find(form, JComboBox.class, c -> true).setSelectedItem("1234ABC");
			return null;
		});
		return form;
	}

	/** Adds the vehicle's position to the itinerary n times through its menu; returns the editor. */
	private GUIEditorItinerarios editorWithPoints(int n) throws Exception {
		// Each ADD_ITINERARIO click appends the vehicle's current position as one more point.
		for (int i = 0; i < n; i++)
			choose(car, "ADD_ITINERARIO");
		GUIEditorItinerarios editor = shown(GUIEditorItinerarios.class);
		JTable points = table(editor, TableModelItineraty.class);
		// Requires exactly n rows. Points left over from another test would make the wait fail
		// after 5000 ms.
		Fleet.waitFor(n + " points", 5000, () -> points.getRowCount() == n);
		return editor;
	}

	/** Opens the marker's context menu on the map and picks the item with the given command. */
	/**
	 * Saves the editor's itinerary as a new favourite, changes its first point and presses "Añadir a
	 * favoritos" again, which asks whether to overwrite. Returns the favourite's name.
	 */
	private String savedThenEditedAndSavedAgain(GUIEditorItinerarios editor, TableModelFavoritesRoutes favourites) throws Exception {
		// Returns while the overwrite prompt is still open, and the caller must answer or close
		// it. The nanoTime suffix keeps the name unique on the server.
		String name = "Favorito " + System.nanoTime();
		Fleet.onEdt(() -> {
			find(editor, JTextField.class, f -> true).setText(name);
			return click(editor, "Añadir a favoritos");
		});
		Fleet.waitFor("favourite listed", 5000, () -> row(favourites.getRoutes(), name) > -1);

		Fleet.onEdt(() -> {
			table(editor, TableModelItineraty.class).setValueAt("Cliente Z", 0, 1);
			return null;
		});
		// Queued because this second press raises the modal overwrite prompt.
		EventQueue.invokeLater(button(editor, "Añadir a favoritos")::doClick);
		return name;
	}

	/**
	 * Builds a new MenuPopPup for the marker and shows it at (20, 20) on the map. It finds the
	 * item whose action command matches, hides the menu, and only then runs the item.
	 */
	private static void choose(MapMarker mark, String command) throws Exception {
		Fleet.onEdt(() -> {
			MenuPopPup menu = new MenuPopPup(map, mark);
			menu.show(map, 20, 20);
			JMenuItem item = find(menu, JMenuItem.class, m -> command.equals(m.getActionCommand()));
			menu.setVisible(false);
			item.doClick();
			return null;
		});
	}

	/**
	 * Setting the option pane's value closes the dialog that JOptionPane created and hands that
	 * option to the code waiting on it.
	 */
	private static void answer(String title, int option) throws Exception {
		JDialog dialog = shown(JDialog.class, title);
		Fleet.onEdt(() -> {
			find(dialog, JOptionPane.class, p -> true).setValue(option);
			return null;
		});
	}

	private static <T extends JDialog> T shown(Class<T> type) throws Exception {
		return shown(type, null);
	}

	/**
	 * Polls for up to 5000 ms. A null title matches any title, and the first match in
	 * Window.getWindows order is returned.
	 */
	private static <T extends JDialog> T shown(Class<T> type, String title) throws Exception {
		AtomicReference<T> found = new AtomicReference<>();
		Fleet.waitFor(type.getSimpleName() + " " + title, 5000, () -> {
			found.set(showing(type, title));
			return found.get() != null;
		});
		return found.get();
	}

	private static <T extends Dialog> T showing(Class<T> type) {
		return showing(type, null);
	}

	/**
	 * Checks once, without waiting, and returns null when no showing window matches.
	 */
	private static <T extends Dialog> T showing(Class<T> type, String title) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing() && (title == null || title.equals(((Dialog) w).getTitle())))
				return type.cast(w);
		return null;
	}

	private static JButton button(Container root, String textOrTip) {
		// Matches either the text or the tooltip, so buttons that show only an icon can be found
		// by their tooltip.
		return find(root, JButton.class, b -> textOrTip.equals(b.getText()) || textOrTip.equals(b.getToolTipText()));
	}

	private static Object click(Container root, String textOrTip) {
		button(root, textOrTip).doClick();
		return null;
	}

	private static JTable table(Container root, Class<?> model) {
		// Identifies a table by the class of its model, because the editor holds several tables.
		return find(root, JTable.class, t -> model.isInstance(t.getModel()));
	}

	/**
	 * Returns the first match in Ui.all order. With no match it throws an AssertionError naming
	 * the root's component name, which may be null.
	 */
	private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		for (T c : Ui.all(root, type))
			if (test.test(c))
				return c;
		throw new AssertionError("no " + type.getSimpleName() + " in " + root.getName());
	}

	/**
	 * Gives -1 for a null list or an unknown name. With duplicate names, the first index wins.
	 */
	private static int row(List<Itinerary> routes, String name) {
		for (int i = 0; routes != null && i < routes.size(); i++)
			if (name.equals(routes.get(i).getName()))
				return i;
		return -1;
	}

	private static List<String> names(List<Track> points) {
		List<String> names = new ArrayList<>();
		points.forEach(p -> names.add(p.getDescription()));
		return names;
	}

	private static List<String> coords(List<Track> points) {
		List<String> coords = new ArrayList<>();
		// One "description;lat;lon" string per point, so order, names and positions are compared
		// together.
		points.forEach(p -> coords.add(p.getDescription() + ";" + p.getLat() + ";" + p.getLon()));
		return coords;
	}
}
