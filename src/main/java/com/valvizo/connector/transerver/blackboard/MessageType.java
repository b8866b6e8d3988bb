/*
 * Defines message type codes 0 to 8 as a closed set of constants. Each constant is registered in
 * htAll by its constructor, so find can map a parsed number back to its instance.
 */
package com.valvizo.connector.transerver.blackboard;

import java.util.HashMap;
import java.util.Map;

public class MessageType
{
	/**
	 * Declared before the constants so the map exists when their constructors call put.
	 */
	protected static final Map<Integer, MessageType> htAll = new HashMap<Integer, MessageType>();
	public static final MessageType Unknown 			= new MessageType(0);
	public static final MessageType Debit 				= new MessageType(1);
	public static final MessageType Balance_Inquiry 	= new MessageType(2);
	public static final MessageType Count 				= new MessageType(3);
	public static final MessageType Activity 			= new MessageType(4);
	public static final MessageType Refund 				= new MessageType(5);
	public static final MessageType Deposit 			= new MessageType(6);
	public static final MessageType Authorization_Limit = new MessageType(7);
	public static final MessageType Cash_Equivalency 	= new MessageType(8);
	
	private final int code;
	private MessageType(int code)
	{
		this.code = code;
		htAll.put(code, this);
	}
	public int getCode() { return this.code; }
	/**
	 * Returns null for ids with no constant, such as 9.
	 */
	public static final MessageType find(int id)	{	return htAll.get(id);	}
	
	/**
	 * Equality and hashCode both use code alone, which keeps them consistent for map keys.
	 */
	public boolean equals(Object that)
	{
		if (this == that)
			return true;
		if (that instanceof MessageType)
		{
			MessageType mt = (MessageType)that;
			return (this.code == mt.code);
		}
		else
		{	return false;	}
	}
	public int hashCode()
	{	return this.code;	}
}
