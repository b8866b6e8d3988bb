/*
 * Decodes a 16-byte rectangle from a byte array at an offset into four immutable ints, read in the
 * order left, top, right, bottom.
 */
package com.valvizo.pagecount.microsoft.wmf;

/**
 * A RECTL of a metafile: left, top, right and bottom as signed 32-bit little-endian integers.
 */
public class WMFRectL {
	private final int left;
	private final int top;
	private final int right;
	private final int bottom;

	private WMFRectL(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public static WMFRectL constructFromBytes(byte[] data, int offset) {
		// Needs 16 bytes from offset; a shorter array throws ArrayIndexOutOfBoundsException.
		return new WMFRectL(getInt(data, offset), getInt(data, offset + 4), getInt(data, offset + 8), getInt(data, offset + 12));
	}

	private static int getInt(byte[] data, int offset) {
		// The lower three bytes are masked to stay unsigned, but the top byte is not, so its sign
		// carries through: bytes FF FF FF FF give -1.
		return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16 | data[offset + 3] << 24;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}

	public int getBottom() {
		return bottom;
	}
}
