package visor.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		toStranger.setVehicleId(999999);
		toStranger.setMessage("WP:Ruta#A;41.6;-0.9");
		recipients.addElement(toStranger);
		long start = System.currentTimeMillis();
		new ExecutorItinerary(0, toStranger, recipients).execute();
		assertTrue(System.currentTimeMillis() - start < 1000);
		assertEquals(TypeStatusMessage.UNCONFIRMED, toStranger.getStatus());
	}
}
