package com.valvizo.pagecount.microsoft.emfspool;

/**
 * Microsoft EMFSPOOL Design Vector Record Data.
 * @see EMFSPOOLRecordType#EMRI_DESIGNVECTOR
 */
public class DesignVectorRecord extends EMFSPOOLDataRecord
{
	public byte[] getUniversalFontId()
	{
		return getData(0, 8);
	}

	/**
	 * Returns the data after the first 8 bytes, which hold the universal font id.
	 */
	public byte[] getDesignVector()
	{
		return getData(8, getDataLength()-8);
	}
}
