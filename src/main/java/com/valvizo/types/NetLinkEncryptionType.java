/*
 * Lists hardware encryption modes by string key, "0" to "2", registering each in a static map;
 * find resolves a key and falls back to None for null or unknown input, and getAll lists all three
 * modes, None included.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enumerated list of different field methods of hardware encryption supported by
 * different NetLink technologies.
 *
 */


public class NetLinkEncryptionType implements Serializable
{
	private static final long serialVersionUID = -183098373402211815L;
	
	
	private static final Map<String,NetLinkEncryptionType> keyToTypeMap = new HashMap<String,NetLinkEncryptionType>();
	
	public static final NetLinkEncryptionType None = new NetLinkEncryptionType("0","None");
	
	public static final NetLinkEncryptionType AES256_1 = new NetLinkEncryptionType("1","Encryption algorithm 1 using AES256");
	
	public static final NetLinkEncryptionType AES256_2 = new NetLinkEncryptionType("2","Encryption algorithm 2 using AES256");
	
	private String key;
	private String name;
	
	
	/**
	 * Leaves key and name null and registers nothing, so such an instance is neither found by find
	 * nor listed by getAll.
	 */
	public NetLinkEncryptionType(){
		
	}
	
	private NetLinkEncryptionType( String key, String name)
	{
		this.key = key;
		this.name = name;
		
		keyToTypeMap.put(key, this);
	}
	
	public String getKey() {
		return key;
	}
	
	public String getName() {
		return name;
	}

	
	//shared NetLink encryption key
	public static String NETLINK_KEY = "YOUR_NETLINK_KEY";
	
	/**
	 * Examples: "1" gives AES256_1, while null, "3" or "" give None, so the result is never null.
	 */
	public static NetLinkEncryptionType find( String id)
	{
		if( id == null){
			return None;
		}
		
		NetLinkEncryptionType type =  keyToTypeMap.get(id);
		if( type == null){
			return None;
		}else return type;
		
	}
	
	public static List<NetLinkEncryptionType> getAll() {
		return Collections.unmodifiableList( new ArrayList<NetLinkEncryptionType>( keyToTypeMap.values()));
	}
	
	@Override
	public boolean equals(final Object that) {
		
		if( this == that ){
			return true;
		}
		if( that instanceof NetLinkEncryptionType ){
			return hashCode() == ((NetLinkEncryptionType)that).hashCode();
		}
		return false;
		
	}
	
	@Override
	public int hashCode() {
		
		// Equality rests on this, so two instances with the same key string compare equal.
		return key.hashCode();
	}
	

}
