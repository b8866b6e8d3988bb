/*
 * Splits this record's data into consecutive PostScript data records, each beginning with a 32-bit
 * unsigned size that counts the whole record, size field included.
 */
package com.valvizo.pagecount.microsoft.emfspool;

import com.valvizo.pagecount.microsoft.EncodingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Microsoft EMFSPOOL PostScript Job Data Record.
 */
public class PostScriptJobDataRecord extends EMFSPOOLDataRecord
{
	public PostScriptDataRecord[] getPostScriptDataRecords()
	{
		int nextRecordOffset = 0;
		List<PostScriptDataRecord> records = new ArrayList<PostScriptDataRecord>();
		while ( nextRecordOffset < getDataLength() )
		{
			long dataRecordSize = EncodingUtil.get32bitUnsignedInteger( getData(), nextRecordOffset );
			// With 10 bytes left at the offset, a size of 12 throws rather than copying past the
			// data.
			if ( dataRecordSize > getDataLength() - nextRecordOffset )
				throw new IndexOutOfBoundsException( "PostScript data record size " + dataRecordSize + " exceeds record data" );
			// A zero size would leave the offset unchanged and loop forever.
			if ( dataRecordSize == 0 )
				throw new IndexOutOfBoundsException( "PostScript data record size is zero" );
			byte[] dataRecord = new byte[(int)dataRecordSize];
			System.arraycopy( getData(), nextRecordOffset, dataRecord, 0, dataRecord.length );
			records.add( new PostScriptDataRecord( dataRecord ) );
			// The size is a long, so the compound assignment narrows it back to int.
			nextRecordOffset += dataRecordSize;
		}
		return records.toArray( new PostScriptDataRecord[records.size()] );
	}
}
