/*
 * Signals a failure reading a server answer, keeping the numeric parser error code so callers can
 * read it back through getParserErr.
 */
package visor.http;

import java.io.IOException;

/**
 * Exception if a status parser error
 */
public class DataParserException extends IOException {
	private static final long serialVersionUID = 1L;
	private final int err;
	
	public DataParserException(int code) {
		super("Error analizing server answer: " + code);
		this.err = code;
	}
	
	public int getParserErr() {
		return this.err;
	}
}
