/*
 * Lists mobile printing services by integer key; constants with a positive key register in a
 * static map, and findByKey falls back to UnknownMobileService whenever a key is null or
 * unregistered, so it never returns null. Equality and hashing rest on the key alone.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enumeration of the supported mobile printing services.
 *
 */


public class MobileServiceType implements Serializable
{
	private static final long serialVersionUID = -190652720105801322L;
	
	private static final Map<Integer,MobileServiceType> keyToTypeMap = new HashMap<Integer,MobileServiceType>();
	
	private int key;
	private String desc;
	
	
	/**
	 * Only keys 0, 4 and 5 back constants below; the constructor keeps keys of 0 or lower out of
	 * the lookup map.
	 */
	private static final int UNKNOWN_KEY = 0;
	private static final int BREEZY_KEY   = 1;
	private static final int CORTADO_KEY  = 2;
	private static final int GOOGLE_KEY   = 3;
	private static final int PRINTERON_KEY   = 4;
	private static final int NETZCOREPRINT_KEY   = 5;
	private static final int EPRINTIT_KEY = 6;
	
	public static final MobileServiceType UnknownMobileService         = new MobileServiceType(UNKNOWN_KEY, "None");
	public static final MobileServiceType netZcoreCloudService = new MobileServiceType(NETZCOREPRINT_KEY, "ValviZo Cloud Printing");
	public static final MobileServiceType PrinterOnMobileService = new MobileServiceType(PRINTERON_KEY, "PrinterOn Cloud Printing");
	
		
	private MobileServiceType( int key, String desc) 
	{
		this.key = key;
		this.desc = desc;
		
		// the unknown type is never registered for lookup
		if( key > 0) {
			keyToTypeMap.put( key, this);
		}
	}
	
	/**
	 * Because key 0 is never registered, this list holds only the registered services and leaves
	 * out UnknownMobileService.
	 */
	public static List<MobileServiceType> getAll() {
		return Collections.unmodifiableList( new ArrayList<MobileServiceType>(keyToTypeMap.values()) );
	}
	
	/**
	 * Examples: findByKey(4) gives PrinterOnMobileService, while findByKey(null) and findByKey(1)
	 * give UnknownMobileService, since no constant with key 1 is built.
	 */
	public static MobileServiceType findByKey( Integer typeKey) 
	{
		MobileServiceType type = UnknownMobileService;
		
		if( typeKey != null) {
			type = keyToTypeMap.get( typeKey);
			if( type == null) {
				type = UnknownMobileService;
			}
		} 
		
		return type;
	}
	
	
	// Getters
	
	public int getKey() {
		return key;
	}

	public String getDesc() {
		return desc;
	}
	
	@Override
	public boolean equals( Object that) {
		if( this == that){
			return true;
		}
		
		if( that instanceof MobileServiceType) {
			return this.hashCode() == that.hashCode();
		}
		return false;
		
	}
	
	@Override
	public int hashCode() {
		return key;
	}
}
