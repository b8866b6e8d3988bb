/*
 * Reads an engine font record's data: a 32-bit identifier at offset 0, a file count at offset 4,
 * then one 32-bit size for each file.
 */
package com.valvizo.pagecount.microsoft.emfspool;

import com.valvizo.pagecount.microsoft.EncodingUtil;

/**
 * Microsoft EMFSPOOL Engine Font Record Data.
 * @see EMFSPOOLRecordType#EMRI_ENGINE_FONT
 */
public class EngineFontRecord extends EMFSPOOLDataRecord
{
	public long getType1Id()
	{
		return EncodingUtil.get32bitUnsignedInteger( getData(), 0 );
	}

	public int getNumFiles()
	{
		return (int) EncodingUtil.get32bitUnsignedInteger( getData(), 4 );
	}

	/**
	 * Sizes start at byte 8 and sit four bytes apart; with a count of 3 they are read from offsets
	 * 8, 12 and 16.
	 */
	public long[] getFileSizes()
	{
		int numFiles = getNumFiles();
		long[] values = new long[numFiles];
		for ( int i = 0; i < numFiles; i++ )
			values[i] = EncodingUtil.get32bitUnsignedInteger( getData(), 8+i*4 );
		return values;
	}

	public byte[] getFileContent( int index )
	{
		return null;
	}
}
