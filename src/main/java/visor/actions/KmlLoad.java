/*
 * Imports a KML or KMZ file chosen by the user as waypoint layers of the Fleet panel and saves one
 * settings entry per layer. It counts the file's places and tracks, lets WinSelectIcon pick icons
 * and colours through the two static counters, which the dialog may zero to cancel, then builds
 * all layers, adds them to the panel and appends the entries to the settings before saving them.
 * Place layers use index -1; each track gets its own index.
 */
package visor.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.bind.JAXBException;

import fenravio.gui.MainGUI;
import fenravio.program.model.Settings;

import org.apache.log4j.Logger;

import visor.data.kml.KmlUtils;
import visor.gui.WaypointsLayer;
import visor.gui.WinSelectIcon;
import visor.gui.panels.JFlotaPanel;

/**
 * Imports a KML or KMZ file: one waypoint layer for its places and one per track, each in its own
 * Fleet tab, and remembered in the settings so the next start reloads them.
 */
public class KmlLoad implements ActionListener {

	private static final Logger log = Logger.getLogger(KmlLoad.class);

	/**
	 * Places and tracks of the file being imported. WinSelectIcon sets both to 0 when it is closed
	 * without Apply, which cancels the import.
	 */
	public static int flagsIndex;
	public static int trackIndex;

	private final JFlotaPanel panel;

	public KmlLoad(JFlotaPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Without JAXB the file cannot be parsed, so the import stops before any dialog.
		if (!KmlUtils.checkJAXBVersion()) {
			return;
		}
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("KML/KMZ files", "kml", "kmz"));
		if (chooser.showOpenDialog(MainGUI.getMainGUI()) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		String path = file.getAbsolutePath();
		// The saved entries are reloaded only with these endings.
		String extension = path.endsWith(".kmz") ? ".kmz" : path.endsWith(".kml") ? ".kml" : null;
		if (extension == null) {
			JOptionPane.showMessageDialog(MainGUI.getMainGUI(), "Choose a .kml or .kmz file.", "Import", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// lastIndexOf strips only the final ending: "trip.kml.kml" gives the name "trip.kml".
		String name = file.getName().substring(0, file.getName().lastIndexOf(extension));
		try {
			int[] counts = WaypointsLayer.countPlacesAndTracks(file);
			if (counts[0] == 0 && counts[1] == 0) {
				JOptionPane.showMessageDialog(MainGUI.getMainGUI(), "The file holds no places or tracks.", "Import", JOptionPane.WARNING_MESSAGE);
				return;
			}
			// The counters are set before the dialog is built, since the check below reads them
			// after the WinSelectIcon constructor returns.
			flagsIndex = counts[0];
			trackIndex = counts[1];
			// 0 shows both sections, 1 the places only, 2 the tracks only.
			WinSelectIcon select = new WinSelectIcon(MainGUI.getMainGUI(), counts[1] == 0 ? 1 : counts[0] == 0 ? 2 : 0, name);
			if (flagsIndex == 0 && trackIndex == 0) {
				return;
			}
			List<WaypointsLayer> layers = new ArrayList<WaypointsLayer>();
			List<Settings.PathFile> entries = new ArrayList<Settings.PathFile>();
			// The place layer is built only while the counter is positive after the dialog; -1 is
			// the index the place layer and its entry use.
			if (flagsIndex > 0) {
				layers.add(new WaypointsLayer(name, select.getFlagIcon(), file, path, -1));
				entries.add(new Settings.PathFile(path, -1, select.getFlagColor(), -1));
			}
			// Each track index gets its own layer and its own settings entry, sharing the chosen
			// colour and opacity.
			for (int i = 0; i < trackIndex; i++) {
				WaypointsLayer track = new WaypointsLayer(name, select.getTrackColor(), select.getTrackOpacity(), i, file, path, i, select.isDef(), false);
				layers.add(track);
				// The colour actually drawn is saved, so the reload needs no default.
				String color = select.isDef() && track.getDef() != null ? String.valueOf(track.getDef().getRGB()) : select.getTrackColor();
				entries.add(new Settings.PathFile(path, i, color, select.getTrackOpacity()));
			}
			// Layers reach the panel only after all were built, so a constructor failing above
			// adds none of them.
			for (WaypointsLayer layer : layers) {
				panel.addWaypointLayer(layer);
			}
			// The entries are appended after the layers are on the panel; if saving fails they
			// stay in memory but are not written.
			Settings.getInstance().pthFile.addAll(entries);
			Settings.save();
		} catch (JAXBException ex) {
			log.error("Settings not saved: " + ex.getMessage());
		} catch (Exception ex) {
			log.error("Import of " + path + " failed", ex);
			JOptionPane.showMessageDialog(MainGUI.getMainGUI(), "The file could not be read:\n" + ex.getMessage(), "Import", JOptionPane.ERROR_MESSAGE);
		}
	}
}
