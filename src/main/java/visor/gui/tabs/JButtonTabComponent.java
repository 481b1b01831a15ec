/*
 * Tab header for a waypoint tab: a label plus a borderless close button. The button runs close,
 * which takes these steps in order. It resets the layer's list and drops the map's balloon and
 * spread pins if they may belong to the layer. It then removes the layer and the tab, deletes the
 * settings entry with the same path and track id, saves the settings and repaints.
 */
package visor.gui.tabs;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.xml.bind.JAXBException;

import fenravio.gui.MainGUI;
import fenravio.gui.mapview.PreviewMap;
import fenravio.program.model.Settings;

import org.apache.log4j.Logger;

import visor.gui.WaypointsLayer;
import visor.utilities.Utiles;

/**
 * Header of a waypoint tab: its title and a close button. Closing removes the tab, takes the
 * layer off the map and drops the file's entry from the settings.
 */
public class JButtonTabComponent extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(JButtonTabComponent.class);

	public JButtonTabComponent(String title, final JTabbedPane pane, final JTabContentsWaypoints tab) {
		// Zero gaps keep the header tight; the label's 5-pixel right border is the only space
		// before the button.
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setOpaque(false);
		JLabel label = new JLabel(title);
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		add(label);
		JButton close = new JButton(Utiles.CROSS);
		close.setToolTipText("Close");
		// Not focusable, so clicking it leaves the keyboard focus where it was.
		close.setFocusable(false);
		close.setContentAreaFilled(false);
		close.setBorder(BorderFactory.createEmptyBorder());
		close.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The layer is fetched from the tab at click time rather than when the header is
				// built.
				close(pane, tab.getLayer());
			}
		});
		add(close);
	}

	private void close(JTabbedPane pane, WaypointsLayer layer) {
		PreviewMap map = MainGUI.getMainGUI().previewMap;
		// Restoring first puts filtered-out waypoints back in the list, so the balloon check below
		// also catches a balloon owned by a hidden waypoint.
		layer.restoreWaypoints();
		if (map.globoVisible != null && layer.getList().contains(map.globoVisible.getOwner())) {
			map.globoVisible = null;
		}
		// Cleared whole, since the spread pins may include this layer's waypoints.
		map.chinchetasSolapadas.clear();
		map.removeMapLayer(layer);
		// Looked up at close time because closing other tabs shifts the indexes; -1 means the tab
		// is already gone.
		int i = pane.indexOfTabComponent(this);
		if (i != -1) {
			pane.removeTabAt(i);
		}
		Settings.PathFile entry = null;
		// Only the first entry matching both path and track id is removed, so other tracks of the
		// same file keep theirs.
		for (Settings.PathFile pathFile : Settings.getInstance().pthFile) {
			if (pathFile.getPath().equals(layer.getPath()) && pathFile.getTrackID() == layer.getTrackID()) {
				entry = pathFile;
				break;
			}
		}
		if (entry != null) {
			Utiles.deletePathImportedFile(entry);
			try {
				// A failed save is only logged; the tab and the layer are already removed by this
				// point.
				Settings.save();
			} catch (JAXBException ex) {
				log.error("Settings not saved: " + ex.getMessage());
			}
		}
		map.repaint();
	}
}
