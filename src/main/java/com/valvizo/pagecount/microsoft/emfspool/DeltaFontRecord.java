package com.valvizo.pagecount.microsoft.emfspool;

/**
* Mircrosoft EMFSPOOL Delta Font Record Data.
* @see EMFSPOOLRecordType#EMRI_DELTA_FONT
*/
public class DeltaFontRecord extends SubsetFontRecord
{
}
