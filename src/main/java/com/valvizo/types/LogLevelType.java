/*
 * Four severity levels, each keyed by one character, register themselves in a public static map
 * when built; find maps a character, or the first character of a string, back to a level, and
 * toString writes the key character.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Enum that describes the severity of an event surfaced into a log file.
 *
 */


public class LogLevelType implements Serializable
{
	private static final long serialVersionUID = -2363121498320008167L;
	
	public static final Map<Character, LogLevelType> keyToTypeMap = new HashMap<Character,LogLevelType>();
	
	private char key;
	private String desc;
	

	
	
	/**
	 * Public, so any new instance also registers itself; reusing a key such as 'E' replaces the
	 * earlier entry, and find then returns the newer object.
	 */
	public LogLevelType( char key, String desc){
		this.key = key;
		this.desc = desc;
		
		keyToTypeMap.put( key, this);
	}
	
	public static LogLevelType find( char key){
		
		return keyToTypeMap.get(key);
	}
	
	public static LogLevelType find( String key){
		
		// Only the first character counts: "Error" and "E" both resolve to Error. An empty string
		// throws StringIndexOutOfBoundsException and null throws NullPointerException.
		return keyToTypeMap.get( key.charAt(0) );
	}
	
	
	
	public static final LogLevelType Info = new LogLevelType( 'I', "Info");
	
	public static final LogLevelType Success = new LogLevelType( 'S', "Success");
	
	public static final LogLevelType Warn = new LogLevelType( 'W', "Warn");
	
	public static final LogLevelType Error = new LogLevelType( 'E', "Error");

	/***********************************************************************
	 * GETTERS
	 ***********************************************************************/
	public char getKey(){
		return key;
	}
	
	public String getDesc(){
		return desc;
	}
	
	
	@Override
	public String toString()
	{
		return String.valueOf( key);
	}
	
	
	@Override
	public int hashCode() 
	{
		return new Character(key).hashCode();
	}

	@Override
	public boolean equals(Object that)
	{
		if( this == that)
		{
			return true;
		}
		else if( that instanceof LogLevelType)
		{
			return that.hashCode() == hashCode();
		}
		else
		{
			return false;
		}
	}
}
