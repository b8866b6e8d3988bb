/*
 * Lists the known EMFSPOOL specification versions as constants, each pairing a numeric version
 * with a display name. Each constant adds itself to a static list when it is constructed.
 */
package com.valvizo.pagecount.microsoft.emfspool;

import java.util.ArrayList;
import java.util.List;

/**
 * Enumeration of the known EMFSPOOL spec versions.
 */
public class SpecVersion
{
	/**
	 * Declared ahead of the constants because static initializers run in textual order; a later
	 * declaration would leave it null when the constructors append to it.
	 */
	private static final List<SpecVersion> all = new ArrayList<>();

	public static final SpecVersion WIN32_WINNT_NT4 = new SpecVersion( 0x0400, "Windows NT 4.0" );
	public static final SpecVersion WIN32_WINNT_WIN2K = new SpecVersion( 0x0500, "Windows 2000" );
	public static final SpecVersion WIN32_WINNT_WINXP = new SpecVersion( 0x0501, "Windows XP" );
	public static final SpecVersion WIN32_WINNT_WS03 = new SpecVersion( 0x0502, "Windows Server 20003" );
	public static final SpecVersion WIN32_WINNT_VISTA = new SpecVersion( 0x0600, "Windows Vista and Windows Server 2008" );
	public static final SpecVersion WIN32_WINNT_WIN7 = new SpecVersion( 0x0601, "Windows 7 and Windows Server 2008 R2" );


	private long id;
	private String name;


	private SpecVersion( long id, String name )
	{
		this.id = id;
		this.name = name;
		// Registration happens during class initialization, so the list holds all six constants
		// once SpecVersion is first used.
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
}
