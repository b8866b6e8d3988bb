package com.valvizo.pagecount.microsoft.emfspool;

import com.valvizo.pagecount.microsoft.EncodingUtil;

/**
 * Microsoft EMFSPOOL Engine Font Extension Record Data.
 * @see EMFSPOOLRecordType#EMRI_ENGINE_FONT_EXT
 */
public class FontOffsetRecord extends EMFSPOOLDataRecord
{
	public long getOffset()
	{
		// The 64-bit offset is read from the first 8 bytes of the record data.
		return EncodingUtil.get64bitUnsignedInteger( getData(), 0 );
	}
}
