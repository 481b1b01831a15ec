/*
 * Signals an HTTP response with an unexpected status code; building one logs the request text and
 * the code at error level, while the message carries only the code.
 */
package visor.http;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Exception for an invalid HTTP response code
 *
 */
public class DataDownloaderException extends IOException {
	private static final long serialVersionUID = 1L;
	
    private static final Logger log = Logger.getLogger(DataDownloaderException.class);
	

    public DataDownloaderException(String request,int code) throws IOException{
    	super("Invalid HTTP response: " + code);
    	log.error(request + "\nResponse code: " + code);
    }
}
