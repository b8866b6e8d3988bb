/*
 * Names the ways a message destination can be identified (user name, machine, IP, or any) and
 * registers each in a static map by its key string. find and getAll read that map;
 * matchingIdentifier decides whether two identifier kinds fit each other, with "any" acting as a
 * wildcard.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The {@link MessageIdentifierType} class is a type safe enumeration for the different 
 * types of message identifier is used in the MessageQueueConnector to distinguish different
 * destinations.
 * 
 * 
 */
public class MessageIdentifierType implements Serializable {
	
	private static final long serialVersionUID = -7978451128132514977L;
	
	private static final Map<String,MessageIdentifierType> keyToTypeMap = new HashMap<String,MessageIdentifierType>();
	
	private String key;
	
	
	public static MessageIdentifierType UsernameIdentifier	 = new MessageIdentifierType("username");
	public static MessageIdentifierType MachinenameIdentifier = new MessageIdentifierType("machine");
	public static MessageIdentifierType IPIdentifier = new MessageIdentifierType("ip");
	public static MessageIdentifierType AnyIdentifier = new MessageIdentifierType("any");
	
	
	private MessageIdentifierType(String key) 
	{
		this.key = key;
		keyToTypeMap.put(key,this);
	}
	
	
	/*********************************************************************
	 * Access to the values of MessageIdentifierType objects 
	 *********************************************************************/
	
	public static List<MessageIdentifierType> getAll()
	{
		return Collections.unmodifiableList( new ArrayList<MessageIdentifierType>( keyToTypeMap.values()) );
	} 
	
	/**
	 * Returns null for an unregistered key, such as "host", or for null.
	 */
	public static MessageIdentifierType find( String key) 
	{
		return keyToTypeMap.get(key);
	}

	
	/*********************************************************************
	 * Overrides of key object operations.
	 *********************************************************************/
	public String getKey() {
		return key;
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public boolean equals(Object obj) {

		if( this == obj)
		{
			return true;
		}
		
		if( obj instanceof MessageIdentifierType) 
		{
			return this.hashCode() == obj.hashCode();
		}
		return false;
	}

	/**
	 * True when both kinds are the same or either is AnyIdentifier: IPIdentifier against
	 * UsernameIdentifier gives false, AnyIdentifier against IPIdentifier gives true either way
	 * round. With a null argument the result is true only when this is AnyIdentifier.
	 */
	public boolean matchingIdentifier(MessageIdentifierType identiferType)
	{
		return (this.equals(identiferType) 
				|| this.equals(AnyIdentifier) 
				|| AnyIdentifier.equals(identiferType) );
	}
	
}
