package com.valvizo.pagecount.microsoft;

/**
 * Reads the little-endian integers of Microsoft spool and metafile records.
 */
public class EncodingUtil {
	/**
	 * Four bytes always fit in a long, so the result lies between 0 and 4294967295.
	 */
	public static long get32bitUnsignedInteger(byte[] data, int offset) {
		return getLittleEndian(data, offset, 4);
	}

	/**
	 * Values above Long.MAX_VALUE come back negative.
	 */
	public static long get64bitUnsignedInteger(byte[] data, int offset) {
		return getLittleEndian(data, offset, 8);
	}

	private static long getLittleEndian(byte[] data, int offset, int length) {
		long value = 0;
		// Walks from the last byte down so that it ends up most significant: bytes 01 02 03 04
		// give 0x04030201. Too few bytes after offset throw ArrayIndexOutOfBoundsException.
		for (int i = length - 1; i >= 0; i--)
			value = (value << 8) | (data[offset + i] & 0xFF);
		return value;
	}
}
