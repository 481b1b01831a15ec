package visor.utilities.file;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class FileFilters extends FileFilter {

	private String filterExtension;

	/**
	 * Constructor to the filter.
	 * 
	 * @param value
	 *            extension to be filtered.
	 */
	public FileFilters(String value) {

		// A blank value leaves no extension: every file is accepted, and getDescription() then
		// returns null.
		if (value == null || value.trim().isEmpty()){
			filterExtension = null;
			return;
		}

		// Add the dot as the file has.
		if (value.startsWith(".")) {
			filterExtension = value;
		}
		else {
			filterExtension = "." + value;
		}
	}

	/**
	 * Whether the given file is accepted by this filter or not.
	 * 
	 * @param f
	 *            <code>File</code>
	 * @return <code>true</code> : file is accepted or <code>false</code> : file
	 *         is not accepted.
	 */
	@Override
	public boolean accept(File f) {
		// Directories always pass so the chooser can navigate. The match is case-sensitive, so
		// "a.TXT" fails ".txt".
		return f.isDirectory() || filterExtension == null || f.getName().endsWith(filterExtension);
	}

	/**
	 * Returns the short description of this filter.
	 * 
	 * @return short description of this filter
	 */
	@Override
	public String getDescription() {
		if (filterExtension != null) {
			return "Files (*" + filterExtension + ")";
		}

		return null;
	}
}
