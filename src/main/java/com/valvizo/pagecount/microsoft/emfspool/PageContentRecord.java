package com.valvizo.pagecount.microsoft.emfspool;

/**
 * Microsoft EMFSPOOL Page Content Record Data.
 * @see EMFSPOOLRecordType#EMRI_METAFILE
 * @see EMFSPOOLRecordType#EMRI_FORM_METAFILE
 * @see EMFSPOOLRecordType#EMRI_BW_METAFILE
 * @see EMFSPOOLRecordType#EMRI_BW_FORM_METAFILE
 * @see EMFSPOOLRecordType#EMRI_METAFILE_DATA
 */
public class PageContentRecord extends EMFSPOOLDataRecord
{
	/**
	 * The whole record data is the EMF metafile, and five metafile record types share this class.
	 */
	public byte[] getEmfMetafile()
	{
		return getData();
	}
}
