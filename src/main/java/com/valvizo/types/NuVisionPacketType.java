/*
 * Enumerates packet kinds, each keyed by one character. Each instance is kept in a list in
 * creation order, so lookups and getAllTypes follow the declaration order.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>Title:		NuVisionPacketType.java
 * <p>Description:  defines various NuVision packet types for used in transaction responds
 */
public class NuVisionPacketType implements Serializable
{
    private static final long serialVersionUID = -7745421034666823736L;
	
	/**
	 * This list must stay above the constants because static fields initialise from top to bottom.
	 * The constructor adds to this list, which would still be null if the constants came first.
	 */
	private static final List<NuVisionPacketType> orderedList = new ArrayList<NuVisionPacketType>();
    
    private final char code;	
    private final String description;
	
	/** Private so only the instances below exist */
    private NuVisionPacketType(char code, String description)
    {
    	this.code = code;    	
		this.description = description;
		
		orderedList.add(this);
    }
    
    public char getCode()
    {
    	return code;
    }
	
	public String getDescription()
	{
		return description;
	}
	
	public static final List<NuVisionPacketType> getAllTypes()
	{
		// Returns a fresh copy wrapped read-only, so callers cannot change the shared list.
		return Collections.unmodifiableList(new ArrayList<NuVisionPacketType>(orderedList));
	}
	
	/**
	 * Performs a linear scan that is case-sensitive: 'a' finds Declining while 'A' finds Response.
	 * No match returns null.
	 */
	public static final NuVisionPacketType find(char code)
	{
		for(NuVisionPacketType pt : orderedList)
		{
			if(pt.code == code) return pt;
		}
		
		return null;
	}
	
	public static final NuVisionPacketType find(String code)
	{
		// Only the first character counts, so "bXYZ" finds Account1, while null or an empty string
		// gives null.
		if(code != null && code.length() > 0) 
			return find(code.charAt(0));
		
		return null;
	}
	
	public static final NuVisionPacketType
			Declining = new NuVisionPacketType('a', "Declining"),
			Account1 = new NuVisionPacketType('b', "Debit Account 1"),
			Account2 = new NuVisionPacketType('c', "Debit Account 2"),
			Account3 = new NuVisionPacketType('d', "Debit Account 3"),
			Account4 = new NuVisionPacketType('e', "Debit Account 4"),
			Account5 = new NuVisionPacketType('f', "Debit Account 5"),
			Equivalence = new NuVisionPacketType('g', "Equivalence"),
			Charge = new NuVisionPacketType('h', "Charge"),
			Cash = new NuVisionPacketType('i', "Cash"),
			Response = new NuVisionPacketType('A', "Response");
}
