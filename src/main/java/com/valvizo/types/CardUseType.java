/*
 * Two fixed instances, each with a one-character key. The key alone decides hashCode and equals,
 * and the description is only for display.
 */
package com.valvizo.types;

import java.io.Serializable;

/**
 * What a card reader on a release station is used for: taking payment or signing users in.
 */
public class CardUseType implements Serializable
{
	private static final long serialVersionUID = 7311296409529861741L;

	public static final CardUseType Payment = new CardUseType('P', "Payment");
	public static final CardUseType Authentication = new CardUseType('A', "Authentication");

	private char key;
	private String desc;

	private CardUseType(char key, String desc)
	{
		this.key = key;
		this.desc = desc;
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

	/**
	 * The char key widens to an int, 'P' to 80 and 'A' to 65. These differ, so equals can compare
	 * hash codes.
	 */
	@Override
	public int hashCode()
	{
		return key;
	}

	@Override
	public boolean equals(Object that)
	{
		if (this == that)
		{
			return true;
		}
		else if (that instanceof CardUseType)
		{
			return that.hashCode() == hashCode();
		}
		else
		{
			return false;
		}
	}
}
