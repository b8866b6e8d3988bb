package com.valvizo.pagecount.microsoft.emfspool;

import com.valvizo.pagecount.microsoft.EncodingUtil;

/**
 * Microsoft EMFSPOOL Prestart Page Record Data.
 * @see EMFSPOOLRecordType#EMRI_PRESTARTPAGE
 */
public class PrestartPageRecord extends EMFSPOOLDataRecord
{
	public boolean getEPSFlag()
	{
		// Any nonzero 32-bit value at data offset 4 counts as true.
		return EncodingUtil.get32bitUnsignedInteger( getData(), 4 ) != 0;
	}
}
