package com.valvizo.key;

/**
 * Table-driven CRC-32 (the reflected polynomial 0xEDB88320), one byte at a time.
 */
public class CRCCalc {

	/**
	 * Built once at class load. Each entry is the CRC of one byte value, run through eight
	 * shift-and-XOR steps.
	 */
	private static final int[] table = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = ((c & 1) != 0) ? (0xEDB88320 ^ (c >>> 1)) : (c >>> 1);
			}
			table[n] = c;
		}
	}

	/**
	 * Feeds one byte into a running CRC; the caller chooses the start value and any final
	 * inversion.
	 */
	public static int updateCRC32(byte b, int crc) {
		// The byte is sign-extended before the XOR, so the mask keeps only the low 8 bits as the
		// index.
		return table[(crc ^ b) & 0xff] ^ (crc >>> 8);
	}
}
