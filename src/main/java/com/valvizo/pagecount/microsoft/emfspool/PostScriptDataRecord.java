/*
 * Wraps a raw PostScript data structure and reads little-endian fields at fixed offsets: an escape
 * code at 4, a size at 8 and the payload from 12.
 */
package com.valvizo.pagecount.microsoft.emfspool;

public class PostScriptDataRecord
{
	private final byte[] psDataStruct;


	public PostScriptDataRecord( byte[] struct )
	{
		this.psDataStruct = struct;
	}

	public int getEscapeCode()
	{
		// Masking with 0xFF turns Java's signed bytes into values from 0 to 255 before shifting,
		// so a byte of 0x80 adds 128 rather than a negative number.
		return (psDataStruct[4] & 0xFF) | (psDataStruct[5] & 0xFF) << 8;
	}

	public long getPostScriptDataSize()
	{
		// Little-endian 32-bit size stored after the escape code.
		return  (psDataStruct[8] & 0xFF) | (psDataStruct[9] & 0xFF) << 8 | (psDataStruct[10] & 0xFF) << 16 | (long) (psDataStruct[11] & 0xFF) << 24;
	}

	public byte[] getPostScriptData()
	{
		long size = getPostScriptDataSize();
		// Rejects any size larger than the bytes that follow the 12-byte prefix, which also keeps
		// the int cast below within range.
		if ( size > psDataStruct.length - 12 )
			throw new IndexOutOfBoundsException( "PostScript data size " + size + " exceeds record data" );
		byte[] data = new byte[(int)size];
		System.arraycopy( psDataStruct, 12, data, 0, data.length );
		return data;
	}
}
