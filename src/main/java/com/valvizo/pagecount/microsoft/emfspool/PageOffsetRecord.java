package com.valvizo.pagecount.microsoft.emfspool;

import com.valvizo.pagecount.microsoft.EncodingUtil;

/**
 * Microsoft EMFSPOOL Page Extension Record Data.
 * @see EMFSPOOLRecordType#EMRI_METAFILE_EXT
 * @see EMFSPOOLRecordType#EMRI_BW_METAFILE_EXT
 */
public class PageOffsetRecord extends EMFSPOOLDataRecord
{
	public long getOffset()
	{
		// The 64-bit offset comes from the first 8 data bytes and is shared by both metafile
		// extension types.
		return EncodingUtil.get64bitUnsignedInteger( getData(), 0 );
	}
}
