/*
 * Checks how ExecutorItinerary ends a send. For a vehicle id the user cannot reach, it must finish
 * within a second as UNCONFIRMED. When the calling thread is already interrupted, it must still
 * leave the message UNCONFIRMED and keep the interrupt flag set.
 */
package visor.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

import testsupport.Fleet;
import visor.elements.MessageWrapper;
import visor.enumeration.TypeStatusMessage;
import visor.model.TableModelMessagesTo;

public class ExecutorItineraryTest {
	@Test
	public void refusedSendEndsUnconfirmedWithoutPolling() throws Exception {
		Fleet.window();
		TableModelMessagesTo recipients = new TableModelMessagesTo();
		MessageWrapper toStranger = new MessageWrapper();
		// An id of 999999 is expected to match no vehicle of the user, so the send is refused.
		toStranger.setVehicleId(999999);
		toStranger.setMessage("WP:Ruta#A;41.6;-0.9");
		recipients.addElement(toStranger);
		long start = System.currentTimeMillis();
		new ExecutorItinerary(0, toStranger, recipients).execute();
		// Finishing in under 1000 ms is what shows that no status polling took place after the
		// refusal.
		assertTrue(System.currentTimeMillis() - start < 1000);
		assertEquals(TypeStatusMessage.UNCONFIRMED, toStranger.getStatus());
	}

	@Test
	public void anInterruptCancelsPollingAndStaysSet() throws Exception {
		Fleet.window();
		TableModelMessagesTo recipients = new TableModelMessagesTo();
		MessageWrapper toCar = new MessageWrapper();
		toCar.setVehicleId(101);
		toCar.setMessage("WP:Ruta#A;41.6;-0.9");
		recipients.addElement(toCar);
		AtomicBoolean stillInterrupted = new AtomicBoolean();
		Thread worker = new Thread(() -> {
			// The thread interrupts itself before execute, so any wait during polling is cut short
			// at once.
			Thread.currentThread().interrupt();
			try {
				new ExecutorItinerary(0, toCar, recipients).execute();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// The flag is read inside the worker thread, since only that thread's state matters;
			// join(5000) bounds how long the test waits for it.
			stillInterrupted.set(Thread.currentThread().isInterrupted());
		});
		worker.start();
		worker.join(5000);
		assertTrue(stillInterrupted.get());
		assertEquals(TypeStatusMessage.UNCONFIRMED, toCar.getStatus());
	}
}
