package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Title:		PageCounterType.java
 * <p>Description:  Typesafe enumeration class to identify different type
 *                  of page-counting mechanisms
 */
public class PageCounterType implements Serializable
{
    /** File versioning to maintain the integrity of serialisation */
	private static final long serialVersionUID = 5527102686793507772L;
	
	/** Internal mapping of instances of this typesafe enums */
	private static final Map<Integer, PageCounterType>
			keyToTypeMap = new HashMap<Integer, PageCounterType>();
			
	/* Identities to differentiates the singleton objects eliminate duplication */
	private static final int
			PCL345_ID = 0, PCL6_ID = PCL345_ID + 1,
			ESC_P2_ID = PCL6_ID + 1, POSTSCRIPT_ID = ESC_P2_ID + 1,
			TEXT_ID = POSTSCRIPT_ID + 1, DISCARD_ID = TEXT_ID + 1,
			PDF_ID = DISCARD_ID + 1, EMF_ID = PDF_ID + 1;
			
	/* Different type of singleton page-counting TypeSafe Enum, add them as necessary */
	public static final PageCounterType
			PCL345 = new PageCounterType(PCL345_ID, "PCL3, PCL4, PCL5",
					new String[]{ "PCL3", "PCL 3", "PCL4", "PCL 4", "PCL5", "PCL 5", "PCL3, PCL4, PCL5"} ),
			PCL6 = new PageCounterType(PCL6_ID, "PCL6", 
					new String[]{ "PCL6", "PCL 6", "PCLXL", "PCL XL"} ),
			ESC_P2 = new PageCounterType(ESC_P2_ID, "ESC/P2", 
					new String[]{ "ESC/P2", "ESC", "P2" } ),
			POSTSCRIPT = new PageCounterType(POSTSCRIPT_ID, "PostScript", 
					new String[]{ "POSTSCRIPT", "POST SCRIPT", "PS" } ),
			TEXT = new PageCounterType(TEXT_ID, "Text", 
					new String[]{ "TEXT" } ),
			DISCARD = new PageCounterType(DISCARD_ID, "Discard", 
					new String[]{ "DISCARD"} ),
			PDF = new PageCounterType(PDF_ID, "PDF", 
					new String[]{ "PDF"} ),
			EMF = new PageCounterType(EMF_ID, "EMF", 
					new String[]{ "EMF"} );
                    
    /** Private constructor initialises important member of the singleton enums */
    private PageCounterType(int key, String name, String[] resembleNames)
    {
    	this.key = key;
    	this.name = name;
    	this.resembleNames = resembleNames;
    	
    	/** Map to its own key so future lookup can be successful */
    	keyToTypeMap.put(key, this);
    }
    
    /** To lookup any known typesafe by the similar string */
    public static PageCounterType findBySimilarity(String resembleName)
    {
    	PageCounterType foundType = null;    	
    	if(resembleName == null) return foundType;
    	
    	/** Loop within the known typesafe by their expected similar names */
    	for(PageCounterType nextType : getAllTypes())
    	{
    		if(nextType.matches(resembleName))
    		{
    			foundType = nextType;
    			break;
    		}    		
    	}
    	
    	return foundType;
    }
    
    /** To get instance of known TypeSafe by its identity */
    public static PageCounterType findByID(int pctID)
    {
    	return findByKey(pctID);
    }
    
    /** to get instance of known TypeSafe by its integer key */
    public static PageCounterType findByKey(Integer key)
    {
    	return keyToTypeMap.get(key);
    }
	
    /** Returns all instances of this TypeSafe enums */
    public static List<PageCounterType> getAllTypes()
    {
    	return new ArrayList<>(keyToTypeMap.values());
    }
    
    /**
     * A way to match this TypeSafe with a name that it may resemble
     */
    public boolean matches(String resembleName)
    {
    	boolean match = false;
    	if(resembleName == null) return match;
    	
    	String lowerCaseName = resembleName.toLowerCase();
    	
    	for(String resembleName1 : this.resembleNames)
    	{
    		if(lowerCaseName.contains(resembleName1.toLowerCase()))
    		{
    			match = true;
    			break;
    		}    		
    	}
    	
    	return match;
    }

	/** Getters to use within other classes */
    public int getKey() { return key; }
    public String getName() { return name; }

	/** Member that stores identity of instance of TypeSafe enum */
    private int key;
    
    /** Human readable representation of the enum */
    private String name;
    
    /** To resemble this enum by its similar names */
    private String[] resembleNames;
    
    /* Overridden super type methods */
    public int hashCode()
    {
    	return this.key;
    }
    
    public boolean equals(Object that)
    {
    	if(this == that) return true;
    	if(that instanceof PageCounterType)
    		return that.hashCode() == this.hashCode();
    		
    	return false;
    }
}
