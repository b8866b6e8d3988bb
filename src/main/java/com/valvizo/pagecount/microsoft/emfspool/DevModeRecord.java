package com.valvizo.pagecount.microsoft.emfspool;

/**
 * Microsoft EMFSPOOL Pass-Thru (DEVMODE) Record Data.
 * @see EMFSPOOLRecordType#EMRI_DEVMODE
 */
public class DevModeRecord extends EMFSPOOLDataRecord
{
	/**
	 * The devmode structure as raw bytes.
	 * @return The devmode structure contained in the data.
	 */
	public byte[] getDevMode()
	{
		// Returns the whole record data, since no DEVMODE fields are parsed here.
		return getData();
	}
}
