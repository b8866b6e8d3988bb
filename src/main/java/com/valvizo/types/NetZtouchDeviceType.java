package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Title:		    NetZtouchDeviceType.java
 * <p>Description:      describes verious NetZtouch model(s) identity of device that
 * 						could be used for transaction
 */
public class NetZtouchDeviceType implements Serializable
{
	/** Required to maintain serializable integrity */
	private static final long serialVersionUID = 6551165522470179075L;

	/** Stores static instance of TypeSafeEnum for look up etc */
	private static final Map<String, NetZtouchDeviceType> keyToTypeMap = 
			new LinkedHashMap<String, NetZtouchDeviceType>();

	/** Singleton instances (add more as required) */
	public final static NetZtouchDeviceType Unknown = new NetZtouchDeviceType("0000", "Unknown Model", false);
	/**
	 * Only instances built with usable set to true can be found by key or listed by getAll;
	 * Unknown and Model7808 are never registered.
	 */
	public final static NetZtouchDeviceType Model5800 = new NetZtouchDeviceType("5800", "5800 Elite ", true);
	public final static NetZtouchDeviceType Model7800 = new NetZtouchDeviceType("7800", "7800 Terminal ", true);
	public final static NetZtouchDeviceType Model7808 = new NetZtouchDeviceType("7808", "7808 Attendance ", false);
	public final static NetZtouchDeviceType Model7880 = new NetZtouchDeviceType("7880", "7880 Loader ", true);
	public final static NetZtouchDeviceType Model7830 = new NetZtouchDeviceType("7830", "7830 Laundry Master", true);
	public final static NetZtouchDeviceType ModelVX680 = new NetZtouchDeviceType("680", "VX680 Verifones", true);
	public final static NetZtouchDeviceType Model8910 = new NetZtouchDeviceType("8910", "Ricoh MFP", true);
   
    private String model;
    private String name;

	/**
	 * construct without critical member
	 */
	public NetZtouchDeviceType()
	{		
	}
    
    /**
     * Private, so the map holds only the constants declared here.
     */
    private NetZtouchDeviceType(String model, String name, boolean usable)
    {
    	this.model = model;
    	this.name = name;
    	
    	if(usable)
    		keyToTypeMap.put(model, this);
    }
       
    public String getModel()
	{
		return model;
	}

	public void setModel(String model)
	{
		this.model = model;
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Converts without padding, so 680 becomes "680" and matches ModelVX680.
	 */
	public static NetZtouchDeviceType find(int model)
	{
		return find(Integer.toString(model));
	}
	
	/**
	 * Lookup method to find a device type from String value of model
	 * @param model
	 * @return value corresponding to model string name null pointer safe
	 */
	public static NetZtouchDeviceType find(String model)
	{
		if(model == null)
			return Unknown;
		
		NetZtouchDeviceType type = keyToTypeMap.get(model);
		return type == null ? Unknown : type;
	}
	  	    
	/**
	 * To return unmodifiable list of netztouch devices. This list of object should
	 * be used to populate netztouch devices for various usage, viz; transaction
	 * processing, combo-box in user interface
	 * @return list of devices
	 */
	public static List<NetZtouchDeviceType> getAll()
	{
		return Collections.unmodifiableList(
				new ArrayList<NetZtouchDeviceType>(keyToTypeMap.values()));
	}

	/**
	 * Equality check based on the model key
	 * @return true if the other object is a device type with the same model
	 */
	public boolean equals(Object that)
	{
		if (this == that) return true;

		if (that instanceof NetZtouchDeviceType)
		{
			return hashCode() == that.hashCode(); 
		}

		return false;
	}

	/**
	 * To uniquely identify this object for collections and other
	 * grouping, storage purposes
	 * @return hash code of key value
	 */
	public int hashCode()
	{
		return this.model.hashCode();
	}
	
	/**
	 * Convenience method, returns the string value of this model type
	 */
	public String toString()
	{
		return name;
	}
}
