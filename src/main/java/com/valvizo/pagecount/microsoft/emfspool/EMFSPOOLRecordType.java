/*
 * Maps EMFSPOOL record identifiers to a display name and to the record class built for each one.
 * Each constant adds itself to a static list when it is constructed, and find scans that list to
 * match an identifier read from the stream. EMFSPOOLRecordConstructor then creates an instance of
 * getRecordClass() reflectively.
 */
package com.valvizo.pagecount.microsoft.emfspool;

import java.util.ArrayList;
import java.util.List;

/**
 * Enumeration of the known EMFSPOOL record types.
 */
public class EMFSPOOLRecordType
{
	/**
	 * Declared before the constants because static initializers run in textual order; if it were
	 * declared after them, it would still be null when their constructors call all.add.
	 */
	private static final List<EMFSPOOLRecordType> all = new ArrayList<>();

	/**
	 * Not wrapped in a constant, so find returns null for it; readNextRecord compares the
	 * identifier against this value directly to size the header differently.
	 */
	public static final long EMFSPOOL_HEADER_RECORD_UID = 0x00010000L;


	/**
	 * Several identifiers share one record class; for example 1, 9, 10, 11 and 12 all build
	 * PageContentRecord, so only the stored type identifier tells those records apart.
	 */
	public static final EMFSPOOLRecordType EMRI_METAFILE = new EMFSPOOLRecordType( 0x00000001, "Metafile", PageContentRecord.class );
	public static final EMFSPOOLRecordType EMRI_ENGINE_FONT = new EMFSPOOLRecordType( 0x00000002, "Engine Font", EngineFontRecord.class );
	public static final EMFSPOOLRecordType EMRI_DEVMODE = new EMFSPOOLRecordType( 0x00000003, "DevMode", DevModeRecord.class );
	public static final EMFSPOOLRecordType EMRI_TYPE1_FONT = new EMFSPOOLRecordType( 0x00000004, "Type1 Font", Type1FontRecord.class );
	public static final EMFSPOOLRecordType EMRI_PRESTARTPAGE = new EMFSPOOLRecordType( 0x00000005, "Prestart Page", PrestartPageRecord.class );
	public static final EMFSPOOLRecordType EMRI_DESIGNVECTOR = new EMFSPOOLRecordType( 0x00000006, "Design Vector", DesignVectorRecord.class );
	public static final EMFSPOOLRecordType EMRI_SUBSET_FONT = new EMFSPOOLRecordType( 0x00000007, "Subset Font", SubsetFontRecord.class );
	public static final EMFSPOOLRecordType EMRI_DELTA_FONT = new EMFSPOOLRecordType( 0x00000008, "Delta Font", DeltaFontRecord.class );
	public static final EMFSPOOLRecordType EMRI_FORM_METAFILE = new EMFSPOOLRecordType( 0x00000009, "Form Metafile", PageContentRecord.class );
	public static final EMFSPOOLRecordType EMRI_BW_METAFILE = new EMFSPOOLRecordType( 0x0000000A, "Monochrome Metafile", PageContentRecord.class );
	public static final EMFSPOOLRecordType EMRI_BW_FORM_METAFILE = new EMFSPOOLRecordType( 0x0000000B, "Monochrome Form Metafile", PageContentRecord.class );
	public static final EMFSPOOLRecordType EMRI_METAFILE_DATA = new EMFSPOOLRecordType( 0x0000000C, "Metafile Data", PageContentRecord.class );
	public static final EMFSPOOLRecordType EMRI_METAFILE_EXT = new EMFSPOOLRecordType( 0x0000000D, "Metafile Extension", PageOffsetRecord.class );
	public static final EMFSPOOLRecordType EMRI_BW_METAFILE_EXT = new EMFSPOOLRecordType( 0x0000000E, "Monochrome Metafile Extension", PageOffsetRecord.class );
	public static final EMFSPOOLRecordType EMRI_ENGINE_FONT_EXT = new EMFSPOOLRecordType( 0x0000000F, "Engine Font Extension", FontOffsetRecord.class );
	public static final EMFSPOOLRecordType EMRI_TYPE1_FONT_EXT = new EMFSPOOLRecordType( 0x00000010, "Type1 Font Extension", FontOffsetRecord.class );
	public static final EMFSPOOLRecordType EMRI_DESIGNVECTOR_EXT = new EMFSPOOLRecordType( 0x00000011, "Design Vector Extension", FontOffsetRecord.class );
	public static final EMFSPOOLRecordType EMRI_SUBSET_FONT_EXT = new EMFSPOOLRecordType( 0x00000012, "Subset Font Extension", FontOffsetRecord.class );
	public static final EMFSPOOLRecordType EMRI_DELTA_FONT_EXT = new EMFSPOOLRecordType( 0x00000013, "Delta Font Extension", FontOffsetRecord.class );
	public static final EMFSPOOLRecordType EMRI_PS_JOB_DATA = new EMFSPOOLRecordType( 0x00000014, "PostScript Job Data", PostScriptJobDataRecord.class );
	public static final EMFSPOOLRecordType EMRI_EMBED_FONT_EXT = new EMFSPOOLRecordType( 0x00000015, "Embedded Font Extension", FontOffsetRecord.class );


	private long id;
	private String name;
	/**
	 * Must name a class with an accessible no-argument constructor, because readDataRecord creates
	 * it with newInstance.
	 */
	private Class<? extends EMFSPOOLDataRecord> recordClass;


	private EMFSPOOLRecordType( long id, String name, Class<? extends EMFSPOOLDataRecord> recordClass )
	{
		this.id = id;
		this.name = name;
		this.recordClass = recordClass;
		all.add( this );
	}

	public final long getId()
	{
		return id;
	}

	public final String getName()
	{
		return name;
	}

	public final Class<? extends EMFSPOOLDataRecord> getRecordClass()
	{
		return recordClass;
	}

	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * Linear search in declaration order that returns the first type whose identifier equals uid,
	 * or null when none matches.
	 */
	public static EMFSPOOLRecordType find( long uid )
	{
		for ( EMFSPOOLRecordType compare : all )
			if ( compare.id == uid )
				return compare;
		return null;
	}
}
