package com.valvizo.pagecount.microsoft;

/**
 * A record of a Microsoft spool or metafile stream: its type id, its size and its data bytes
 * (without the type and size header).
 */
public class DataRecord {
	private long type;
	private long size;
	/**
	 * Starts empty rather than null, so getDataLength returns 0 before setData is called.
	 */
	private byte[] data = new byte[0];

	public long getType() {
		return type;
	}

	public void setType(long type) {
		this.type = type;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * Stores the given array itself, not a copy, so later changes by the caller show through
	 * getData.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * @return a copy of length bytes of the data, starting at offset
	 */
	public byte[] getData(int offset, int length) {
		// Throws if offset or length runs past the data; a negative length fails with
		// NegativeArraySizeException.
		byte[] part = new byte[length];
		System.arraycopy(data, offset, part, 0, length);
		return part;
	}

	public int getDataLength() {
		return data.length;
	}
}
