/*
 * Reads the EMFSPOOL header record's data: two 32-bit offsets at its start, and the UTF-16 strings
 * those offsets point to.
 */
package com.valvizo.pagecount.microsoft.emfspool;

import com.valvizo.pagecount.microsoft.EncodingUtil;

/**
 * Microsoft EMFSPOOL File Header Record.
 */
public class EMFSPOOLHeaderRecord extends EMFSPOOLDataRecord
{
	/**
	 * Returns the record's type field, which readHeaderRecord fills with the first 32-bit value
	 * read for the record.
	 */
	public long getVersion()
	{
		return getType();
	}

	public int getDocNameOffset()
	{
		return (int) EncodingUtil.get32bitUnsignedInteger( getData(), 0 );
	}

	public int getOutputDeviceNameOffset()
	{
		return (int) EncodingUtil.get32bitUnsignedInteger( getData(), 4 );
	}



	public byte[] getExtraDataDocName()
	{
		if ( getDocNameOffset() == 0 )
			return null;

		// Offsets count from the start of the record, and the record's 8-byte identifier and size
		// prefix is not kept in the data, so 8 is subtracted; an offset of 16 starts reading at
		// data index 8.
		int dataIndex = getDocNameOffset() - 8;
		int dataLength = 0;
		byte[] data = getData();

		// Scans two bytes at a time until it meets a pair of zero bytes, so the returned bytes
		// hold the string without its terminator.
		while ( data[dataIndex + dataLength] != 0 || data[dataIndex + dataLength + 1] != 0 )
			dataLength += 2;

		byte[] stringValue = new byte[dataLength];
		System.arraycopy( data, dataIndex, stringValue, 0, stringValue.length );
		return stringValue;
	}

	public byte[] getExtraDataOutputDevice()
	{
		if ( getOutputDeviceNameOffset() == 0 )
			return null;

		int dataIndex = getOutputDeviceNameOffset() - 8;
		int dataLength = 0;
		byte[] data = getData();

		while ( data[dataIndex + dataLength] != 0 || data[dataIndex + dataLength + 1] != 0 )
			dataLength += 2;

		byte[] stringValue = new byte[dataLength];
		System.arraycopy( data, dataIndex, stringValue, 0, stringValue.length );
		return stringValue;
	}
}
