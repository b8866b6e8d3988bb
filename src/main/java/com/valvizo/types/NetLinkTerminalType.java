/*
 * Describes hardware terminal models by model number, name and TCP port, and registers only models
 * marked usable in an insertion-ordered map. find maps a model number, given as text or int, to
 * its entry and falls back to Unknown, and getAll lists the registered models in declaration
 * order. Equality and hashing rest on the model number, and toString shows the name.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores certain common information to go with different version of Hardware
 * terminals. The {@link NetLinkTerminalType} facilitates the lookup of a
 * terminal model by its model number.
 *
 */


public class NetLinkTerminalType implements Serializable
{
	private static final long serialVersionUID = 4589675869241948049L;

	/**
	 * A LinkedHashMap keeps the declaration order of the constants for getAll; Unknown is built
	 * with usable false, so it is absent from both this map and that list.
	 */
	private static final Map<String,NetLinkTerminalType> keyToTypeMap = new LinkedHashMap<String,NetLinkTerminalType>();
	
	public static final NetLinkTerminalType Unknown = new NetLinkTerminalType("0000", "Unknown Model", 0, false);
	
	public static final NetLinkTerminalType Series7010 = new NetLinkTerminalType("7010", "NetLink Copier Terminal 7010", 9898, true);
	public static final NetLinkTerminalType Series7210 = new NetLinkTerminalType("7210", "NetLink Copier Terminal 7210", 9898, true);
	public static final NetLinkTerminalType Series7030 = new NetLinkTerminalType("7030", "NetLink Laundry Master 7030", 9898, true);
	public static final NetLinkTerminalType Series7038 = new NetLinkTerminalType("7038", "NetLink Laundry Master 7038", 9898, true);
	public static final NetLinkTerminalType Series7080 = new NetLinkTerminalType("7080", "NetLink Loader 7080", 9898, true);
	public static final NetLinkTerminalType Series7020 = new NetLinkTerminalType("7020", "NetLink Vending Terminal 7020", 9898, true);
	public static final NetLinkTerminalType Series80520 = new NetLinkTerminalType("80520", "NetLink Verifone POS 80-VX-520", 9898, true);
	public static final NetLinkTerminalType Series6666 = new NetLinkTerminalType("6666", "NetLink Swift", 9898, true);

	private String modelNo;
	private String name;
	private int port;
	
	
	
	/**
	 * Leaves every field unset and registers nothing; modelNo stays null.
	 */
	public NetLinkTerminalType(){
	
	}
	
	private NetLinkTerminalType( String modelNo, String name, int tcpPort, boolean usable) {
		this.modelNo = modelNo;
		this.name    = name;
		this.port    = tcpPort;
		
		//Only usable terminals are registered for lookup.
		if( usable){
			keyToTypeMap.put(modelNo, this);
		}
	}

	
	public String getModelNo() {
		return modelNo;
	}
	
	public String getName() {
		return name;
	}
	
	public int getPort() {
		return port;
	}
	
	/**
	 * The int is turned into decimal text, so 7010 finds Series7010 and 80520 finds Series80520,
	 * but leading zeros are lost: 0 becomes "0", not "0000".
	 */
	public static NetLinkTerminalType find( int modelNo){
		
		return find( Integer.toString(modelNo) );
	}
	
	public static NetLinkTerminalType find( String modelNo) {
		
		if( modelNo == null){
			return Unknown;
		}
		
		NetLinkTerminalType termType = keyToTypeMap.get(modelNo);	
		
		// Unregistered numbers such as "1234" map to Unknown, whose port is 0.
		return (termType == null)  ? Unknown : termType;
	}
	
	public static List<NetLinkTerminalType> getAll() {
		return Collections.unmodifiableList( new ArrayList<NetLinkTerminalType>( keyToTypeMap.values()));
	}

	@Override
	public boolean equals(final Object that) {
		if( this == that ){
			return true;
		}
		if( that instanceof NetLinkTerminalType ){
			return hashCode() == ((NetLinkTerminalType)that).hashCode();
		}
		return false;
	}
	
	@Override 
	public int hashCode() {
		
		return modelNo.hashCode();
	}
	
	@Override
	public String toString(){
		return name;
	}
}
