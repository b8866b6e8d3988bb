package com.valvizo.pagecount.microsoft.emfspool;

import com.valvizo.pagecount.microsoft.DataRecord;

/**
 * Microsoft EMFSPOOL Data Records.  Direct subclasses of this are all defined in the
 * published EMFSPOOL specification.
 */
abstract public class EMFSPOOLDataRecord extends DataRecord
{
	/**
	 * Returns null when the stored type id matches no known EMFSPOOL record type.
	 */
	public final EMFSPOOLRecordType getRecordType()
	{
		return EMFSPOOLRecordType.find( getType() );
	}

	public final void setRecordType( EMFSPOOLRecordType recordType )
	{
		setType( recordType.getId() );
	}
}
