/*
 * Extensible enumeration of Canon packet types keyed by their numeric type word. Each constructor
 * call registers the instance in a static map. For the named constants, findByKey returns the
 * registered instance. For any other key it creates and registers an unknown-described type, then
 * reuses it on later lookups.
 */
package com.valvizo.pagecount.canon;

import java.util.HashMap;
import java.util.Map;

public class CanonPacketType{
	/**
	 * Declared before the constants so the map exists when their constructors register into it.
	 */
	private static final Map<Integer,CanonPacketType>	keyToTypeMap					= new HashMap<Integer,CanonPacketType>();
	
	private int											key;
	private String										desc;
	
	public static final CanonPacketType					UnknownPacket					= new CanonPacketType(0x0, "Unknown Type");
	
	public static final CanonPacketType					PageDescriptionLanguageClass	= new CanonPacketType(0x1A, "PDL");
	public static final CanonPacketType					HeaderPacket					= new CanonPacketType(0x6B, "Header");
	public static final CanonPacketType					JobInformationPacketClass		= new CanonPacketType(0x12, "JobInfo");
	public static final CanonPacketType					InformationPacketClass			= new CanonPacketType(0x15, "Info");
	public static final CanonPacketType					StatePacketClass				= new CanonPacketType(0x18, "State");
	public static final CanonPacketType					EndOfJobClass					= new CanonPacketType(0x19, "EndOfJob");


	private CanonPacketType(int key, String desc)
	{
		this.key = key;
		this.desc = desc;
		keyToTypeMap.put(key, this);
	}


	private static CanonPacketType createUnknownPacket(int key)
	{
		// The constructor registers the new type, so a second lookup of the same key returns this
		// instance.
		CanonPacketType newType = new CanonPacketType(key, UnknownPacket.desc);
		return (newType);
	}

	public static CanonPacketType findByKey(int key)
	{
		// Try to get a matching packet class type.
		CanonPacketType packetClassType = CanonPacketType.keyToTypeMap.get(key);
		if (packetClassType == null)
		{
			// If not found, treat the packet as an unknown packet type...
			packetClassType = CanonPacketType.createUnknownPacket(key);
		}
		return (packetClassType);
	}
	
	public int getKey()
	{
		return key;
	}
	
	public String getDesc()
	{
		return desc;
	}
	
	public boolean equals(Object o)
	{
		boolean isEqual = false;

		if (this == o)
			isEqual = true;
		else if (o instanceof CanonPacketType)
			isEqual =  (this.hashCode() == o.hashCode());

		return isEqual;
	}

	public int hashCode()
	{
		return desc.hashCode();
	}
}
