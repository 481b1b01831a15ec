/*
 * Maps file names to byte offsets in a Hashtable, storing each offset as a 512-byte block index;
 * getEntryOffset multiplies it back and returns -1 for an unknown name.
 */
package fenravio.utilities.tar;

import java.util.Hashtable;

public class TarIndexTable {

	private Hashtable<String, Integer> hashTable;

	public TarIndexTable(int initialCapacity) {
		hashTable = new Hashtable<String, Integer>(initialCapacity);
	}

	public void addTarEntry(String filename, long streamPos) {
		assert (streamPos & 0x1FL) == 0L;
		// Shifting right by 9 divides by 512 and drops the remainder, so position 1536 is stored
		// as 3 and read back as 1536.
		int tarBlockIndex = (int) (streamPos >> 9);
		hashTable.put(filename, tarBlockIndex);
	}

	public long getEntryOffset(String filename) {
		Integer tarBlockIndex = hashTable.get(filename);
		if (tarBlockIndex == null)
			return -1;
		long offset = ((long) tarBlockIndex) << 9;
		return offset;
	}

	public int size() {
		return hashTable.size();
	}

}
