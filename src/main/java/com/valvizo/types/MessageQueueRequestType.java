package com.valvizo.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A type-safe enumerated type for the different request types that are supported by
 * the queue.
 * 
 * 
 */
public class MessageQueueRequestType {

	/**
	 * Has to be declared before the constants further down, which register themselves here while
	 * the class is initializing.
	 */
	private final static Map<String,MessageQueueRequestType> keyToTypeMap = new HashMap<String,MessageQueueRequestType>();
	
	private String key;
	
	/**
	 * Keys must be unique. A repeated key would replace the earlier constant in the lookup.
	 */
	private MessageQueueRequestType( String key) 
	{
		this.key = key;
		keyToTypeMap.put(key, this);
	}
	
	/**
	 * Follows the HashMap order, not the order in which the constants are declared.
	 */
	public static List<MessageQueueRequestType> getAll()
	{
		return Collections.unmodifiableList( new ArrayList<MessageQueueRequestType>(keyToTypeMap.values()) );
	}
	
	
	public String getKey() {
		return key;
	}

	/**
	 * Returns null for keys that are unknown or null.
	 */
	public static MessageQueueRequestType find( String key) 
	{
		return keyToTypeMap.get(key);
	}
	

	/*********************************************************************
	 * Content Objects
	 *********************************************************************/
	
	/**
	 * An acceptable value for a request -- initially accepted msg queue operation.
	 * This usually means registering for a specific message key.
	 */
	public final static MessageQueueRequestType RegisterRequest = new MessageQueueRequestType("register");

	public final static MessageQueueRequestType QueryRequest = new MessageQueueRequestType("query");
	
	/**
	 * Destructive read of data in message queue
	 */
	public final static MessageQueueRequestType TakeRequest = new MessageQueueRequestType("take");

	
	public final static MessageQueueRequestType UnregisterRequest = new MessageQueueRequestType("unregister"); 
	
	
	
	/*********************************************************************
	 * Overrides of useful object functions 
	 *********************************************************************/
	@Override
	public boolean equals(final Object obj) 
	{
		if( this == obj)
		{
			return true;
		}
		if( obj instanceof MessageQueueRequestType) 
		{
			// Equality goes by the hash code of the key string, not by the string itself.
			return this.hashCode() == obj.hashCode();
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode() 
	{
		return this.key.hashCode();
	}
}
