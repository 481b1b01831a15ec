/*
 * A Swing text document that caps its content by UTF-8 byte count rather than by characters, and
 * listens to itself so that an optional label shows the bytes still free after every insert or
 * removal. insertString lets in text that fits whole. Text that would overflow is merged into the
 * current content, trimmed from the end until it fits, written back with one replace, and a dialog
 * reports the cut. A limit of zero or less turns the check off, and the label then reads no limit.
 */
package visor.utilities;

import java.io.UnsupportedEncodingException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LimitadorLongitudTexto extends PlainDocument implements DocumentListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Zero or below means unlimited; insertString, setNumBytesLimit and the update handlers all
	 * test for a value above zero.
	 */
	private int maxBytesLength;
	private JLabel lbContador;

	public LimitadorLongitudTexto(int maxByteLen) {
		maxBytesLength = maxByteLen;
		// Listening to itself makes insertUpdate and removeUpdate fire on every change, which
		// keeps the label current.
		this.addDocumentListener(this);
	}
	
	/**
	 * Lowering the limit only updates the label; text already past the new limit stays until
	 * refresh is called.
	 */
	public void setNumBytesLimit (int limit){
		 maxBytesLength = limit;
		 if (lbContador != null){
			 if (maxBytesLength > 0)
				 lbContador.setText("Nº of characters: " + Integer.toString(calculateLen()));
			 else
				 lbContador.setText("Nº of characters: " + "No limit");
		 }
	 }
	
	public void setscoreBoard(JLabel lb){
		 this.lbContador = lb;
	 }
	
	public void refresh(){
		try {
			// replace removes the whole text and then inserts it back through insertString, so
			// text longer than the current limit is trimmed to it.
			String currVal = this.getText(0, this.getLength());
			this.replace(0, this.getLength(), currVal, null);
		}
		catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Insert text checking the limits of bytes.
	 * @param offset
	 * @param str
	 * @param attr
	 */
	@Override
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
	

		if (str == null) {
			return;
		}
		
		if (maxBytesLength <= 0) {
			super.insertString(offset, str, attr);
			return;
		}

		int numBytesCurrentVal = 0;
		int numBytesDocument = 0;
		
		try {
			numBytesCurrentVal = str.getBytes("utf-8").length;
			numBytesDocument = this.getText(0, this.getLength()).getBytes("utf-8").length;				
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		int len = numBytesCurrentVal + numBytesDocument;

		if (len <= maxBytesLength) {			
			super.insertString(offset, str, attr);
		}
		else {
			// A document already exactly at the limit drops the new text with no dialog; with
			// limit 10 and a 10-byte document, any insert is ignored.
			if (numBytesDocument == maxBytesLength)
				return;
			
			// Example: limit 10 and document "abcdefgh" (8 bytes); pasting "xyz" at offset 2 gives
			// "abxyzcdefgh" (11 bytes), and trimming removes one char to get "abxyzcdefg". The
			// tail of the old text is cut, not only the pasted part.
			StringBuilder sBuff = new StringBuilder(this.getText(0, this.getLength()));			
			sBuff.insert(offset, str);			
			removeCharBufferToLimit(sBuff, maxBytesLength);			
			String newValue = sBuff.toString();
			// super.replace empties the document and then calls this class's insertString, which
			// now finds the trimmed value within the limit and inserts it directly.
			super.replace(0, this.getLength(), newValue, attr);
			JOptionPane.showMessageDialog(null, "Pasted text has been cutted as it exceeded the maximum limit.");
		}

	}

	/**
	 * Trim a text content until it fits the limit.
	 * @param sb builder where has the content.
	 * @param byteslimit max limit of bytes.
	 */
	private void removeCharBufferToLimit(StringBuilder sb, int byteslimit) {
		
		if (sb == null){
			return;
		}
		
		try {
			int numBytes = sb.toString().getBytes("utf-8").length;		
			// One char comes off the end per pass, and the whole buffer is encoded again to
			// recount, so a 2-byte 'ñ' is removed as a unit.
			while (numBytes > byteslimit) {
				sb.deleteCharAt(sb.length() - 1);
				numBytes = sb.toString().getBytes("utf-8").length;				
			}
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Returns 0 when the text cannot be read or encoded.
	 */
	private int calculateLen() {
		int result = 0;
		try {
			int numBytesDoc = this.getText(0, this.getLength()).getBytes("utf-8").length;
			// Remaining bytes: limit 100 with 30 bytes gives 70. An overrun comes out negative.
			result = maxBytesLength - numBytesDoc;
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (BadLocationException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	

	@Override
	public void changedUpdate(DocumentEvent e) {
		// Nothing to do
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		// The label shows the bytes left under the limit, taken from calculateLen.
		if (lbContador != null){
			lbContador.setText("Nº of characters: " + (maxBytesLength > 0 ? Integer.toString(calculateLen()) : "No limit"));
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		if (lbContador != null){
			lbContador.setText("Nº of characters: " + (maxBytesLength > 0 ? Integer.toString(calculateLen()) : "No limit"));
		}
	}

}
