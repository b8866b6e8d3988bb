package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintSpoolerType implements Serializable
{
	private static final long serialVersionUID = -229650015331172248L;
	/**
	 * The map has to be initialised before the constants, because each constructor adds to it; it
	 * is not final, so it could be reassigned.
	 */
	private static Map<Integer, PrintSpoolerType> keyToTypeMap = new HashMap<Integer, PrintSpoolerType>();
	private int key;
	private String desc;
        
	private static final int WINDOWS_KEY = 1;
	private static final int LPRNG_KEY = 2;
	private static final int CUPS_KEY = 3;
   
    /**
     * The key constants are declared above these lines so that their values are set before the
     * constructors use them.
     */
    public static final PrintSpoolerType CUPS = new PrintSpoolerType(CUPS_KEY, "CUPS");
	public static final PrintSpoolerType LPRng = new PrintSpoolerType(LPRNG_KEY, "LPRng");
	public static final PrintSpoolerType Windows = new PrintSpoolerType(WINDOWS_KEY, "Windows Spooler");
        
        
	/**
	 * Constructor is protected, so a subclass could register another key or replace an existing
	 * one in the shared map.
	 */
	protected PrintSpoolerType(int key, String desc)
	{
		this.key = key;
	    this.desc = desc;
	    keyToTypeMap.put(key, this);
        }
       
	/**
	 * Getter that returns the key
	 */
	public int getKey()
	{
	    return key;
	}

	/**
	 * Getter that returns the description
	 */
	public String getDesc()
	{
	    return desc;
	}

	/**
	 * Returns a collection of print spoolers
	 */
      public static List<PrintSpoolerType> getSpoolers()
      {
    	  // The order follows the hash map, not the numbering 1 to 3.
    	  return Collections.unmodifiableList(new ArrayList<PrintSpoolerType>(keyToTypeMap.values()));
      }

      	
      /**
       * Returns the print spooler based on the key value
       * @param type
       */
	public static PrintSpoolerType findByKey(int type)
	{
	   return findByKey(new Integer(type));
	}

	
	/**
	 * Returns the print spooler based on the key value
	 * @param type
	 */
	public static PrintSpoolerType findByKey(Integer type)
	{
	    // Returns null for an unknown key or for a null argument.
	    return keyToTypeMap.get(type);
	}

	/**
	 * For use in HashMaps
	 */
    public int hashCode()
    {
        return key;
    }

    /**
     * Returns the type name
     */
    public String toString()
    {
        return desc;
    }
    
    /**
     * For type-safe enumeration
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (obj instanceof PrintSpoolerType)
        {
            // The hash code is the key, so spoolers are equal exactly when their keys match.
            return ( this.hashCode() == obj.hashCode() );
        }
        return false;
    }
    
}
