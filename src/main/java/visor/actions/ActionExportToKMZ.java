/*
 * Handles the export button of a route: it offers KMZ, GPX and UTC-time GPX filters in a save
 * dialog with a suggested name, normalises the chosen path's extension to match the chosen filter,
 * and starts a JobExportTrackToKmz with the matching file type. The chosen filter is identified by
 * object identity, which is why each filter is its own instance.
 */
package visor.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import fenravio.gui.MainGUI;

import visor.elements.PositionPath;
import visor.enumeration.FileTypeExport;
import visor.utilities.file.FileFilters;
import visor.workers.JobExportTrackToKmz;

/**
 * "Export to KMZ/GPX file" button of a route tab: asks for a file and a type, then exports the
 * route's positions in the background.
 */
public class ActionExportToKMZ implements ActionListener {

	private final List<PositionPath> positions;

	public ActionExportToKMZ(List<PositionPath> positions) {
		this.positions = positions;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// An empty route does nothing, not even open the dialog.
		if (positions.isEmpty()) {
			return;
		}
		FileFilter kmz = new FileFilters("kmz");
		FileFilter gpx = new FileFilters("gpx");
		// An anonymous subclass gives a second GPX filter object with its own description, so the
		// identity checks below can tell it from the plain GPX one.
		FileFilter utcGpx = new FileFilters("gpx") {
			@Override
			public String getDescription() {
				return super.getDescription() + ", UTC times";
			}
		};
		JFileChooser chooser = new JFileChooser();
		// Without the all-files filter the chosen filter always is one of the three, so the else
		// branch only sees the two GPX kinds.
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.addChoosableFileFilter(kmz);
		chooser.addChoosableFileFilter(gpx);
		chooser.addChoosableFileFilter(utcGpx);
		chooser.setFileFilter(kmz);
		chooser.setSelectedFile(new File(JobExportTrackToKmz.prepareDefaultFileName(positions)));
		if (chooser.showSaveDialog(MainGUI.getMainGUI()) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		// The extension follows the chosen type, whatever the typed name ends with.
		String name = chooser.getSelectedFile().getAbsolutePath().replaceFirst("\\.(kmz|gpx)$", "");
		FileFilter chosen = chooser.getFileFilter();
		// Compared by identity, since two FileFilters("gpx") objects are different instances.
		if (chosen == kmz) {
			// KMZ passes null as the second file.
			new JobExportTrackToKmz(positions, new File(name + ".kmz"), null, FileTypeExport.KMZ).execute();
		} else {
			// The job reports its first file, so for GPX both are the GPX file.
			File file = new File(name + ".gpx");
			new JobExportTrackToKmz(positions, file, file, chosen == gpx ? FileTypeExport.GPX : FileTypeExport.UTC_GPX).execute();
		}
	}
}
