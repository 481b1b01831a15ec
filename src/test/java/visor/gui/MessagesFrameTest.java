/*
 * Exercises the mail window and the new-message editor against the test server: reading the inbox
 * and filtering it by date and vehicle, marking messages read, writing and sending, keeping the
 * recipients table in view, and opening the editor from the vehicle menu. It also covers the
 * dispatch and status-polling workers on their own and the notice raised by an incoming message.
 * Each test starts on company 12 and ends by disposing every MessagesFrame and GUIEditorMessages,
 * so windows do not stack up across tests. box() resolves the model of the inbox (tab 0) or the
 * sent box (tab 1), and messages and texts turn that model into lists for the assertions.
 */
package visor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import javolution.util.FastTable;

import org.freixas.jcalendar.JCalendarCombo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import fenravio.gui.MainGUI;
import fleetserver.FleetServer;
import testsupport.Dialogs;
import testsupport.Fleet;
import testsupport.Ui;
import visor.VisorControl;
import visor.elements.MessageWrapper;
import visor.elements.Notificacion;
import visor.elements.Vehiculo;
import visor.enumeration.TypeStatusMessage;
import visor.gui.panels.JNewMessagePanel;
import visor.model.TableModelMessagesBox;
import visor.model.TableModelMessagesTo;
import visor.workers.ExecutorTask;
import visor.workers.JobDispatchMessages;
import visor.workers.JobInputBoxMessages;

/** Messages: the mail window, marking read, writing and sending, and the new-message notice. */
public class MessagesFrameTest {
	/**
	 * Set before each test and used to reach the main menu bar and the map markers.
	 */
	private MainGUI gui;

	@Before
	public void company12() throws Exception {
		gui = Fleet.window();
		Ui.company(12);
	}

	@After
	public void closeMessageWindows() throws Exception {
		Fleet.onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof MessagesFrame || w instanceof GUIEditorMessages)
					w.dispose();
			return null;
		});
	}

	@Test
	public void readsTheMailOfTheWindowAndOfOneVehicle() throws Exception {
		MessagesFrame frame = open();
		// The first tab must hold both a message from earlier in the default range and a recent
		// one.
		assertTrue(texts(box(frame, 0)).containsAll(List.of("Salgo del almacén", "Carga completada")));
		JCalendarCombo from = Ui.find(frame, JCalendarCombo.class);
		// Keeps the initial From date so it can be put back after the range has been narrowed.
		Date weekAgo = Fleet.onEdt(from::getDate);
		// 1 800 000 ms is thirty minutes. Only "Carga completada" is recent enough to stay in
		// view.
		setDate(from, new Date(System.currentTimeMillis() - 1800000));
		Fleet.waitFor("the last half hour only", 5000, () -> !texts(box(frame, 0)).contains("Salgo del almacén")
				&& texts(box(frame, 0)).contains("Carga completada"));
		setDate(from, weekAgo);
		JList<?> vehicles = Ui.find(frame, JList.class);
		Fleet.onEdt(() -> {
			int row = 0;
			// Scans the vehicle list for the row holding 1234ABC.
			while (!((Vehiculo) vehicles.getModel().getElementAt(row)).getMatricula().equals("1234ABC"))
				row++;
			Point p = vehicles.indexToLocation(row);
			// A single click on that row restricts the mailbox to that vehicle. The wait below
			// then requires every remaining receiver to be 1234ABC.
			click(vehicles, p.x + 5, p.y + 5, 1);
			return null;
		});
		Fleet.waitFor("1234ABC's mail only", 5000, () -> texts(box(frame, 0)).contains("Salgo del almacén")
				&& messages(box(frame, 0)).stream().allMatch(m -> m.getReceiver().equals("1234ABC")));
	}

	@Test
	public void markAsReadLeavesNoUnreadMessage() throws Exception {
		MessagesFrame frame = open();
		assertTrue(messages(box(frame, 0)).stream().anyMatch(MessageWrapper::isUnread));
		Dialogs.press(frame, "Marcar as read");
		// Requiring more than one row keeps an empty or not-yet-loaded box from passing the
		// noneMatch check with nothing to check.
		Fleet.waitFor("no unread message", 5000, () -> box(frame, 0).getRowCount() > 1
				&& messages(box(frame, 0)).stream().noneMatch(MessageWrapper::isUnread));
	}

	@Test
	public void fromAfterToOnlyWarns() throws Exception {
		MessagesFrame frame = open();
		// Snapshot of the inbox texts, which must be unchanged after the bad range is refused.
		List<String> before = Fleet.onEdt(() -> texts(box(frame, 0)));
		JCalendarCombo from = Ui.find(frame, JCalendarCombo.class);
		Date weekAgo = Fleet.onEdt(from::getDate);
		// Queued because a From date one hour ahead opens a modal warning. Dialogs.dismiss closes
		// that warning and returns its message.
		SwingUtilities.invokeLater(() -> from.setDate(new Date(System.currentTimeMillis() + 3600000)));
		assertTrue(Dialogs.dismiss("Incorrect date range").startsWith("Incoherent date range"));
		// Gives a wrongly triggered reload time to happen before the list is compared.
		Thread.sleep(500);
		assertEquals(before, Fleet.onEdt(() -> texts(box(frame, 0))));
		setDate(from, weekAgo);
	}

	@Test
	public void aWrittenMessageEndsSentAndShowsInTheSentBox() throws Exception {
		MessagesFrame frame = open();
		String text = "Vuelve a base " + System.nanoTime();
		Dialogs.press(frame, "Write message");
		JDialog editor = Ui.dialog("New message");
		Fleet.onEdt(() -> {
			JList<?> vehicles = Ui.find(editor, JList.class);
			Point p = vehicles.indexToLocation(0);
			// A double click on the first vehicle adds it as a receiver.
			click(vehicles, p.x + 5, p.y + 5, 2);
			return null;
		});
		TableModelMessagesTo to = send(editor, text);
		assertEquals(TypeStatusMessage.SENDED, to.getElement(0).getStatus());
		JTabbedPane tabs = Ui.find(frame, JTabbedPane.class);
		// After sending, the frame must switch to the sent box (index 1) and list the new text
		// there.
		Fleet.waitFor("sent box shown with the message", 5000, () -> tabs.getSelectedIndex() == 1
				&& texts(box(frame, 1)).contains(text));
	}

	@Test
	public void anAddedReceiverIsScrolledIntoView() throws Exception {
		Dialogs.press(open(), "Write message");
		JDialog editor = Ui.dialog("New message");
		JTable to = Fleet.onEdt(() -> {
			// Setting the vertical divider to 35 pixels squeezes the receivers table, so its
			// second row is out of view unless the editor scrolls to it.
			Ui.find(editor, JSplitPane.class, p -> p.getOrientation() == JSplitPane.VERTICAL_SPLIT).setDividerLocation(35);
			return Ui.find(editor, JTable.class);
		});
		Fleet.onEdt(() -> {
			JList<?> vehicles = Ui.find(editor, JList.class);
			for (int row = 0; row < 2; row++) {
				Point p = vehicles.indexToLocation(row);
				click(vehicles, p.x + 5, p.y + 5, 2);
			}
			return null;
		});
		Fleet.onEdt(() -> {
			assertEquals(2, to.getRowCount());
			// The second row's cell rectangle must lie inside the table's visible rectangle.
			assertTrue(to.getVisibleRect().contains(to.getCellRect(1, 0, true)));
			return null;
		});
	}

	@Test
	public void vehicleMenuSendMessageWritesToThatVehicle() throws Exception {
		// Picks the 5678DEF marker from the map. The cast assumes every map marker is a Vehiculo.
		Vehiculo v = Fleet.onEdt(() -> (Vehiculo) gui.previewMap.mapMarkerList.stream()
				.filter(m -> ((Vehiculo) m).getMatricula().equals("5678DEF")).findFirst().get());
		// The popup is built but never shown. Its "Send message" entry is pressed directly.
		Dialogs.press(Fleet.onEdt(() -> new MenuPopPup(gui.previewMap, v)), "Send message");
		TableModelMessagesTo to = send(Ui.dialog("New message"), "Revisa ruedas");
		// The editor opened from the menu must already carry that vehicle as its only receiver.
		assertEquals(v.getId(), to.getElement(0).getVehicleId());
		assertEquals(TypeStatusMessage.SENDED, to.getElement(0).getStatus());
	}

	@Test
	public void aMessageTheServerRefusesEndsUnconfirmed() throws Exception {
		// Works without any window. Vehicle 999 is unknown to the server, and the constructor
		// alone starts the dispatch, which must end UNCONFIRMED.
		TableModelMessagesTo to = new TableModelMessagesTo();
		MessageWrapper unknown = new MessageWrapper();
		unknown.setVehicleId(999);
		to.addElement(unknown);
		new JobDispatchMessages(to, "Hola");
		Fleet.waitFor("unconfirmed", 5000, () -> to.getElement(0).getStatus() == TypeStatusMessage.UNCONFIRMED);
	}

	@Test
	public void anInterruptCancelsTheStatusPollingAndStaysSet() throws Exception {
		TableModelMessagesTo to = new TableModelMessagesTo();
		MessageWrapper toCar = new MessageWrapper();
		toCar.setVehicleId(101);
		toCar.setMessage("Hola");
		to.addElement(toCar);
		AtomicBoolean stillInterrupted = new AtomicBoolean();
		// The worker interrupts itself before execute. The test then checks that the flag is still
		// set afterwards and that the message ends UNCONFIRMED. If the worker has not finished
		// within the 5000 ms join, stillInterrupted stays false and the test fails.
		Thread worker = new Thread(() -> {
			Thread.currentThread().interrupt();
			try {
				new ExecutorTask<MessageWrapper>(0, toCar, to).execute();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			stillInterrupted.set(Thread.currentThread().isInterrupted());
		});
		worker.start();
		worker.join(5000);
		assertTrue(stillInterrupted.get());
		assertEquals(TypeStatusMessage.UNCONFIRMED, toCar.getStatus());
	}

	@Test
	public void aNewMessageRaisesTheNoticeThatOpensTheMail() throws Exception {
		// a stand-in of its own, whose first message arrives two seconds after it starts
		Path data = Files.createTempFile("fleet", ".json");
		// String.replace changes every occurrence of the text, and the edited copy goes to a
		// temporary file that the finally block deletes.
		Files.writeString(data, Files.readString(Paths.get("stubs/fleet-data.json")).replace("\"offset\": 60,", "\"offset\": 2,"));
		// Port 0 lets the server choose a free port, which is read back with getPort.
		FleetServer own = FleetServer.start(0, data);
		JobInputBoxMessages job = null;
		JNewMessagePanel notice = JNewMessagePanel.getInstance();
		Fleet.onEdt(() -> {
			// Hidden first, so a notice left over from an earlier test cannot satisfy the check.
			notice.hideNotification();
			return null;
		});
		try {
			Fleet.pointSettingsAt(own.getPort());
			// Logs in again after repointing, so the job polls this server. The finally block
			// restores the shared server and login before stopping this one.
			Fleet.login("demo", "demo");
			job = new JobInputBoxMessages(VisorControl.getInstance(), VisorControl.getInstance());
			// Polls every 500 ms for up to 8000 ms, waking the job each time so it checks the
			// inbox at once.
			long end = System.currentTimeMillis() + 8000;
			while (!Fleet.onEdt(notice::isVisible) && System.currentTimeMillis() < end) {
				Thread.sleep(500);
				job.wakeUp();
			}
			assertTrue("notice shown", Fleet.onEdt(notice::isVisible));
		} finally {
			if (job != null)
				job.stop();
			Fleet.pointSettingsAt(Fleet.server().getPort());
			Fleet.login("demo", "demo");
			own.stop();
			Files.delete(data);
		}
		Fleet.onEdt(() -> {
			// Clicking the notice must open the Messages window and hide the notice. This happens
			// after the restore, so the window reads from the shared server.
			click(notice, 5, 5, 1);
			return null;
		});
		Ui.dialog("Messages");
		assertFalse(Fleet.onEdt(notice::isVisible));
	}

	@Test
	public void reopenedAfterACompanyChangeListsThatCompany() throws Exception {
		MessagesFrame first = open();
		Fleet.onEdt(() -> {
			// WINDOW_CLOSING acts like the title-bar close button rather than a direct dispose.
			first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		// The reopened window must list company 13's vehicles. The finally block puts company 12
		// back for later tests.
		Ui.company(13);
		try {
			JList<?> vehicles = Ui.find(openWindow(), JList.class);
			assertTrue(Fleet.onEdt(() -> vehicles.getModel().getSize() > 0 && ((Vehiculo) vehicles.getModel().getElementAt(0)).getEmpresaID() == 13));
		} finally {
			Ui.company(12);
		}
	}

	@Test
	public void withNoReceiverTheCounterSaysNoLimit() throws Exception {
		Dialogs.press(open(), "Write message");
		JDialog editor = Ui.dialog("New message");
		String counter = Fleet.onEdt(() -> {
			Ui.find(editor, JTextArea.class).setText("Hola");
			// With no receiver chosen, the counter label must read "No limit" even once text has
			// been typed.
			return Ui.find(editor, JLabel.class, l -> l.getText().startsWith("Nº of characters")).getText();
		});
		assertEquals("Nº of characters: No limit", counter);
	}

	@Test
	public void closingTheWindowStopsItsNewMessageNotice() throws Exception {
		MessagesFrame frame = open();
		Fleet.onEdt(() -> {
			// Feeding an empty notification straight to the frame starts the blinking notice, a
			// label that has an icon. After dispose that icon must be cleared.
			frame.update(new Notificacion<Object, FastTable<?>>(frame, new FastTable<MessageWrapper>()));
			return null;
		});
		AtomicReference<JLabel> notice = new AtomicReference<>();
		Fleet.waitFor("the notice blinking", 5000, () -> {
			notice.set(Ui.find(frame, JLabel.class, l -> l.getIcon() != null));
			return notice.get() != null;
		});
		Fleet.onEdt(() -> {
			frame.dispose();
			return null;
		});
		Fleet.waitFor("the notice stopped", 5000, () -> notice.get().getIcon() == null);
	}

	/** Opens the mail window from the main menu, as the user does, and waits for its mail. */
	private MessagesFrame open() throws Exception {
		// Unlike openWindow, waits until the inbox has at least one row.
		MessagesFrame frame = openWindow();
		Fleet.waitFor("mail", 5000, () -> box(frame, 0).getRowCount() > 0);
		return frame;
	}

	private MessagesFrame openWindow() throws Exception {
		Fleet.onEdt(() -> {
			// Looks in the second menu of the main menu bar for the item labelled "Messages...".
			for (JMenuItem item : Ui.all(gui.getJMenuBar().getMenu(1).getPopupMenu(), JMenuItem.class))
				if (item.getText().equals("Messages..."))
					item.doClick();
			return null;
		});
		return (MessagesFrame) Ui.dialog("Messages");
	}

	/** Sends the text to the editor's recipients and waits until every row has an end status. */
	private static TableModelMessagesTo send(JDialog editor, String text) throws Exception {
		TableModelMessagesTo to = Fleet.onEdt(() -> {
			Ui.find(editor, JTextArea.class).setText(text);
			return (TableModelMessagesTo) Ui.find(editor, JTable.class).getModel();
		});
		// Fails at once when the editor has no receiver, instead of waiting on an empty table.
		assertTrue(to.getRowCount() > 0);
		Dialogs.press(editor, "Enviar");
		// SENDED and UNCONFIRMED are treated as end states. The wait allows 10000 ms.
		Fleet.waitFor("message sent", 10000, () -> to.getElements().stream()
				.allMatch(m -> m.getStatus() == TypeStatusMessage.SENDED || m.getStatus() == TypeStatusMessage.UNCONFIRMED));
		return to;
	}

	/** The model of the received (0) or sent (1) box. */
	private static TableModelMessagesBox box(MessagesFrame frame, int tab) {
		// Takes the first JTabbedPane in the frame and the table inside the requested tab.
		JTabbedPane tabs = Ui.find(frame, JTabbedPane.class);
		return (TableModelMessagesBox) Ui.find(tabs.getComponentAt(tab), JTable.class).getModel();
	}

	private static List<MessageWrapper> messages(TableModelMessagesBox box) {
		List<MessageWrapper> list = new ArrayList<>();
		for (int i = 0; i < box.getRowCount(); i++)
			list.add((MessageWrapper) box.getElement(i));
		return list;
	}

	private static List<String> texts(TableModelMessagesBox box) {
		List<String> list = new ArrayList<>();
		for (MessageWrapper m : messages(box))
			list.add(m.getMessage());
		return list;
	}

	/** A left click (count 2: double click) at (x, y), as the mouse makes it. */
	private static void click(Component c, int x, int y, int count) {
		// Sends press, release and click with the same timestamp. Only the press carries
		// BUTTON1_DOWN_MASK, and listeners that read getClickCount see count 2 as a double click.
		long now = System.currentTimeMillis();
		int b = MouseEvent.BUTTON1;
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, count, false, b));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x, y, count, false, b));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, now, 0, x, y, count, false, b));
	}

	private static void setDate(JCalendarCombo field, Date date) throws Exception {
		Fleet.onEdt(() -> {
			field.setDate(date);
			return null;
		});
	}
}
