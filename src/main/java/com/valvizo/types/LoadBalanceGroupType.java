package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Value Types used to assign a network load balancing scheme for a group.
 *
 */
public class LoadBalanceGroupType implements Serializable
{
	private static final long serialVersionUID = -419628349143862379L;
	
	/**
	 * Declared before the constants, because the constructor puts each one in this map during
	 * static initialization.
	 */
	private final static Map<Integer,LoadBalanceGroupType> keyToTypeMap = new HashMap<Integer,LoadBalanceGroupType>(); 
	
	private int key;
	private String desc;
	
	//Device Chooser algorithms support different load balance groups
	public static LoadBalanceGroupType availabilityType   = new LoadBalanceGroupType(1, "Availability");
	
    //satisfies the workload while minimizing the number of work site jobs per server
	public static LoadBalanceGroupType usageType   = new LoadBalanceGroupType(2, "Usage");
		
		
	//This is the type that we use when we don't know how to assign a load balancing needs of a group.  		
	private final static LoadBalanceGroupType defaultType = availabilityType;
	
	
	/*************************************************
	 * Private methods
	 *************************************************/
	private LoadBalanceGroupType( int key, String desc)
	{
		this.key = key;
		this.desc = desc;
		
		keyToTypeMap.put(key, this);
	}

	
	/******************************************************
	 * Access to the collection of load balance group types
	 ******************************************************/

	public static LoadBalanceGroupType find( int key) {
		
		// Boxes the key and passes it to the Integer overload, so both overloads have the same
		// fallback.
		return find( new Integer(key));
	}
	
	/**
	 * Never returns null. An unknown or null key, for example 7, gives the Availability type
	 * rather than an error.
	 */
	public static LoadBalanceGroupType find( Integer key) {

		LoadBalanceGroupType groupType = keyToTypeMap.get( key);
		if( groupType == null){
			groupType = LoadBalanceGroupType.defaultType;
		}
		
		return groupType;
	}
	
	/**
	 * The list order follows the HashMap and is not guaranteed.
	 */
	public static List<LoadBalanceGroupType> getAll()
	{
		return Collections.unmodifiableList( new ArrayList<LoadBalanceGroupType>( keyToTypeMap.values()));
	}
	
	
	/************************************************************
	 * GETTERS
	 ***********************************************************/
	

	public int getKey() {
		return key;
	}
	
	public String getDesc() {
		return desc;
	}
	
	@Override
	public int hashCode() 
	{
		// This is just the key itself, for example 2 for Usage, so equals in effect compares keys.
		return Integer.valueOf( key).hashCode();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if( this == obj){
			return true;
		}
		
		if( obj instanceof LoadBalanceGroupType){
			return hashCode() == obj.hashCode();
		}
		
		return false;
		
		
	}
	
	@Override
	public String toString()
	{
		return desc;
	}
	
}
