/*
 * Exercises the Identifiers tab of the fleet panel with the company 12 and 13 data from the local
 * server. openCompany switches company through the company list, tab finds the Identifiers tab by
 * its title, and names reads the tab's model; names returns an empty list while the tab is
 * missing, so waits just keep polling. The @After hook selects company 12 again, so a test that
 * moves to 13 does not carry that state into the next test.
 */
package visor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.JToggleButton;

import org.junit.After;
import org.junit.Test;

import fenravio.gui.MainGUI;
import testsupport.Fleet;
import testsupport.Ui;
import visor.elements.Ibutton;
import visor.gui.IbuttonsLayer;
import visor.gui.JListBox;
import visor.gui.panels.JEmpresasPanel;
import visor.gui.panels.JFlotaPanel;
import visor.gui.panels.JInfoPanel;
import visor.gui.tabs.JTabContentsIbuttons;
import visor.model.ListaEmpresas;

/** The identifiers of the chosen company: their tab, filter, sort and selection. */
public class DownloaderIbuttonsTest {

	@After
	public void backToFirstCompany() throws Exception {
		openCompany(12);
	}

	@Test
	public void identifiersTabListsTheCompanysIdentifiers() throws Exception {
		openCompany(12);
		// The initial order is Juan before Ana, so the later check that the sort gives Ana before
		// Juan shows a real reordering.
		Fleet.waitFor("identifiers of company 12", 5000, () -> names().equals(List.of("Llave Juan", "Llave Ana")));
		Fleet.onEdt(() -> {
			JTabContentsIbuttons tab = tab();
			// The filter "ana" leaves only Llave Ana. Selecting row 0 of the filtered list must
			// therefore pick her, and the map balloon and the info panel then show her.
			Ui.find(tab, JListBox.class).getFilterField().setText("ana");
			tab.selectElementAtList(0);
			return null;
		});
		Fleet.waitFor("filtered", 2000, () -> names().equals(List.of("Llave Ana")));
		MainGUI gui = Fleet.window();
		assertEquals("Llave Ana", ((Ibutton) gui.previewMap.globoVisible.getOwner()).getName());
		assertTrue(Ui.find(Ui.find(gui, JInfoPanel.class), JTextPane.class).getText().contains("Llave Ana"));

		Fleet.onEdt(() -> {
			Ui.find(tab(), JListBox.class).getFilterField().setText("");
			// The first JToggleButton in the tab sorts by name; the second click below turns the
			// sort off again so later tests see the download order.
			Ui.find(tab(), JToggleButton.class).doClick();
			return null;
		});
		Fleet.waitFor("sorted", 2000, () -> names().equals(List.of("Llave Ana", "Llave Juan")));
		Fleet.onEdt(() -> {
			Ui.find(tab(), JToggleButton.class).doClick();
			return null;
		});
	}

	@Test
	public void identifiersFollowTheCompanyChange() throws Exception {
		openCompany(12);
		Fleet.waitFor("identifiers of company 12", 5000, () -> names().contains("Llave Juan"));
		openCompany(13);
		Fleet.waitFor("identifiers of company 13", 5000, () -> names().equals(List.of("Llave Marta")));
		// After the switch, any thread named "Identifiers 12" must have ended; the 300 ms pause
		// gives the old download time to stop.
		Thread.sleep(300);
		for (Thread t : Thread.getAllStackTraces().keySet())
			assertFalse(t.getName(), t.getName().equals("Identifiers 12") && t.isAlive());
	}

	@Test
	public void selectionKeptUnderAFilterWhenANewListArrives() throws Exception {
		openCompany(12);
		Fleet.waitFor("identifiers of company 12", 5000, () -> names().equals(List.of("Llave Juan", "Llave Ana")));
		// Copied into a new LinkedList on the event thread, so the snapshot does not change when
		// the model's list is replaced below.
		List<Ibutton> all = Fleet.onEdt(() -> new LinkedList<>(tab().getIbuttonsModel().getList()));
		Fleet.onEdt(() -> {
			Ui.find(tab(), JListBox.class).getFilterField().setText("ana");
			return null;
		});
		MainGUI gui = Fleet.window();
		try {
			Fleet.onEdt(() -> {
				tab().selectElementAtList(0);
				// the next download: Juan, first in the new list, has no position
				all.get(0).setVisible(false);
				// Replays a refresh by hand: the full list, with Juan hidden, goes to the layer,
				// and then the layer's list goes to the model while the filter still shows only
				// Ana. The balloon must stay on Ana.
				IbuttonsLayer layer = (IbuttonsLayer) tab().getLayer();
				layer.setListIbuttons(new LinkedList<>(all), layer);
				tab().getIbuttonsModel().setListIbuttons(layer.getList());
				return null;
			});
			assertEquals("Llave Ana", Fleet.onEdt(() -> ((Ibutton) gui.previewMap.globoVisible.getOwner()).getName()));
		} finally {
			// Juan's visibility and the filter are restored even when the test fails, because the
			// Ibutton objects and the filter field are shared with later tests.
			Fleet.onEdt(() -> {
				all.get(0).setVisible(true);
				Ui.find(tab(), JListBox.class).getFilterField().setText("");
				return null;
			});
		}
	}

	private static void openCompany(long id) throws Exception {
		MainGUI gui = Fleet.window();
		Fleet.onEdt(() -> {
			JEmpresasPanel companies = Ui.find(gui, JEmpresasPanel.class);
			// The selection changes only when VisorControl's current company differs from the id;
			// the result of searchCompany is used as the list index.
			if (VisorControl.getInstance().getIDCompany() != id)
				companies.jlist.setSelectedIndex(((ListaEmpresas) companies.jlist.getModel()).searchCompany(id));
			return null;
		});
	}

	private static JTabContentsIbuttons tab() {
		JFlotaPanel fleet = Ui.find(MainGUI.getMainGUI(), JFlotaPanel.class);
		// The tab is looked up by its title on every call; an index of -1 means it is not there
		// yet, which gives null.
		int i = fleet.getTabbedPaneFlota().indexOfTab("Identifiers");
		return i < 0 ? null : (JTabContentsIbuttons) fleet.getTabbedPaneFlota().getComponentAt(i);
	}

	/** The names the Identifiers tab shows, in its order; empty without the tab. */
	private static List<String> names() {
		List<String> names = new ArrayList<>();
		JTabContentsIbuttons tab = tab();
		// The null check in the loop condition gives an empty list when the tab is missing.
		for (int i = 0; tab != null && i < tab.getIbuttonsModel().getSize(); i++)
			names.add(((Ibutton) tab.getIbuttonsModel().getElementAt(i)).getName());
		return names;
	}
}
