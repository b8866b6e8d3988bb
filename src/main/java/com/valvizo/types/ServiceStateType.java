/*
 * Five fixed states, each with a one-character key and a transitional flag. Starting uses 'S' and
 * Stopping uses 'T', like ServiceActionType's Start and Stop. equals checks the class, so a state
 * never equals an action.
 */
package com.valvizo.types;

import java.io.Serializable;

/**
 * The state of a service on a node. Starting and Stopping are transitional: a start or stop is
 * under way.
 */
public class ServiceStateType implements Serializable
{
	private static final long serialVersionUID = 5713968227512286311L;

	private final char key;
	private final String desc;
	private final boolean transitional;

	public static final ServiceStateType Idle = new ServiceStateType( 'I', "Idle", false );

	public static final ServiceStateType Starting = new ServiceStateType( 'S', "Starting", true );

	public static final ServiceStateType Online = new ServiceStateType( 'O', "Online", false );

	public static final ServiceStateType Stopping = new ServiceStateType( 'T', "Stopping", true );

	public static final ServiceStateType Failed = new ServiceStateType( 'F', "Failed", false );

	private ServiceStateType( char key, String desc, boolean transitional )
	{
		this.key = key;
		this.desc = desc;
		this.transitional = transitional;
	}

	public char getKey()
	{
		return key;
	}

	public String getDesc()
	{
		return desc;
	}

	public boolean isTransitional()
	{
		return transitional;
	}

	@Override
	public String toString()
	{
		return desc;
	}

	@Override
	public int hashCode()
	{
		return key;
	}

	@Override
	public boolean equals( Object that )
	{
		// Only the key is compared, not the description or the flag. A null argument fails
		// instanceof, so the result is false.
		return that instanceof ServiceStateType && ((ServiceStateType) that).key == key;
	}
}
