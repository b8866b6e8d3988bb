package com.valvizo.pagecount.microsoft.emfspool;

/**
* Mircrosoft EMFSPOOL Subset Font Record Data.
* @see EMFSPOOLRecordType#EMRI_SUBSET_FONT
*/
public class SubsetFontRecord extends EMFSPOOLDataRecord
{
	public byte[] getUniversalFontId()
	{
		return getData(0, 8);
	}

	/**
	 * Returns the data after the 8-byte universal font id; DeltaFontRecord inherits this layout.
	 */
	public byte[] getFontData()
	{
		return getData(8, getDataLength()-8);
	}
}
