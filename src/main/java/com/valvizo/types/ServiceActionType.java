/*
 * Three fixed instances, each with a one-character key. Equality and hash use only that key, so a
 * deserialized copy equals its constant even though it is a different object.
 */
package com.valvizo.types;

import java.io.Serializable;

/**
 * An action queued on a service of a node, for its control thread to carry out.
 */
public class ServiceActionType implements Serializable
{
	private static final long serialVersionUID = -1804466392215807126L;

	private final char key;
	private final String desc;

	public static final ServiceActionType Start = new ServiceActionType( 'S', "Start" );

	public static final ServiceActionType Stop = new ServiceActionType( 'T', "Stop" );

	public static final ServiceActionType Restart = new ServiceActionType( 'R', "Restart" );

	private ServiceActionType( char key, String desc )
	{
		this.key = key;
		this.desc = desc;
	}

	public char getKey()
	{
		return key;
	}

	public String getDesc()
	{
		return desc;
	}

	@Override
	public String toString()
	{
		return desc;
	}

	@Override
	public int hashCode()
	{
		// The char key widens to an int: 'S' is 83, 'T' is 84 and 'R' is 82.
		return key;
	}

	@Override
	public boolean equals( Object that )
	{
		return that instanceof ServiceActionType && ((ServiceActionType) that).key == key;
	}
}
