/*
 * Thin wrapper over java.util.Base64 that picks the plain or the MIME encoder and always decodes
 * with the MIME decoder.
 */
package visor.utilities;

/**
 * Base64 encoding and decoding, done by java.util.Base64.
 */
public class Base64 {

	/**
	 * Encodes the bytes; with lineSep the text is broken into lines of 76 characters.
	 */
	public static String encodeToString(byte[] data, boolean lineSep) {
		return (lineSep ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder()).encodeToString(data);
	}

	/**
	 * Decodes the text, ignoring line breaks; an empty or missing value gives no bytes.
	 */
	public static byte[] decode(String s) {
		if (s == null || s.isEmpty()) {
			return new byte[0];
		}
		// The MIME decoder skips line breaks and any other character outside the Base64 alphabet.
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
