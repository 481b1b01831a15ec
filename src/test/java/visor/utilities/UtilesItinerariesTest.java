/*
 * Checks Utiles.ExtractRoutes and ExtractFavoritesRoutes: a reply with comma decimals and an
 * unreadable date must still give its itinerary, and empty replies must give empty lists.
 */
package visor.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

import visor.elements.Itinerary;

public class UtilesItinerariesTest {
	@Test
	public void commaDecimalsAndUnreadableDate() {
		// Fields are split by "|\" and the reply ends with ".FIN.1.FIN.". The asserts expect the
		// name after "WP:", epoch zero for the date "ayer", and "41,6563" read as 41.6563.
		Itinerary sent = Utiles.ExtractRoutes("#_101|\\Furgoneta 1234ABC|\\Juan|\\ayer|\\WP:Reparto#Almacén;41,6563;-0,878*Cliente;41.64;-0.9|\\2|\\.FIN.1.FIN.").get(0);
		assertEquals("Reparto", sent.getName());
		assertEquals(new Date(0), sent.getDate());
		assertEquals(41.6563, sent.getListPositions().get(0).getLat(), 1e-9);
		assertEquals(-0.878, sent.getListPositions().get(0).getLon(), 1e-9);
		assertEquals("Cliente", sent.getListPositions().get(1).getDescription());
	}

	@Test
	public void emptyRepliesGiveNoItineraries() {
		assertTrue(Utiles.ExtractRoutes("|\\.FIN.0.FIN.").isEmpty());
		assertTrue(Utiles.ExtractFavoritesRoutes("|\\.FIN.0.FIN.").isEmpty());
		assertTrue(Utiles.ExtractFavoritesRoutes("").isEmpty());
	}
}
