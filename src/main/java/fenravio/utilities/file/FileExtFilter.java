package fenravio.utilities.file;

import java.io.File;
import java.io.FileFilter;

public class FileExtFilter implements FileFilter {

	private final String acceptedFileExt;

	/**
	 * Creates a <code>FileFilter</code> that accepts files with the passed
	 * extension.
	 * 
	 * @param fileExt
	 *            the file extension that this filter accepts
	 */
	public FileExtFilter(String fileExt) {
		this.acceptedFileExt = fileExt;
	}

	public boolean accept(File pathname) {
		// Plain case-sensitive suffix test with no dot added, so "txt" also accepts "notatxt".
		return pathname.getName().endsWith(acceptedFileExt);
	}
}
