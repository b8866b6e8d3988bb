/*
 * Defines a fixed set of application types and resolves identifiers back to these shared
 * instances; each pairs a numeric identifier string with a display name. Every call to the private
 * constructor registers its instance in a static map that keeps insertion order. The lookups and
 * the list view therefore see the constants declared below, in declaration order. Lookups never
 * return null: a null or unmatched identifier resolves to Unknown. Equality and hashing both rest
 * on the identifier alone.
 */
package com.valvizo.connector.device.netlink.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NetLinkApplicationType implements Serializable {

	private static final long serialVersionUID = 8380849219928180642L;

	/**
	 * Must stay declared above the constants. Static initializers run top to bottom, and each
	 * constant's constructor writes into this map, which would still be null if it were declared
	 * later. LinkedHashMap keeps declaration order for getAll.
	 */
	private static final Map<String, NetLinkApplicationType> keyToTypeMap = new LinkedHashMap<String, NetLinkApplicationType>();
	
	public static final NetLinkApplicationType Unknown = new NetLinkApplicationType("-2", "Unknown");
	public static final NetLinkApplicationType Generic = new NetLinkApplicationType("-1", "Generic");
	public static final NetLinkApplicationType SmartLink = new NetLinkApplicationType("0", "SmartLink");
	public static final NetLinkApplicationType PrintManagerOne = new NetLinkApplicationType("1", "Print Manager 1");
	public static final NetLinkApplicationType Copier = new NetLinkApplicationType("2", "Copier");
	public static final NetLinkApplicationType Fax = new NetLinkApplicationType("3", "Fax");
	public static final NetLinkApplicationType Multiplan = new NetLinkApplicationType("4", "Multiplan");
	public static final NetLinkApplicationType CashCardManager = new NetLinkApplicationType("5", "Cash Card Manager");
	public static final NetLinkApplicationType Loader = new NetLinkApplicationType("6", "Loader (Add Value)");
	public static final NetLinkApplicationType Vending = new NetLinkApplicationType("7", "Vending");
	public static final NetLinkApplicationType LaundryMaster = new NetLinkApplicationType("8", "Laundry Master");
	public static final NetLinkApplicationType FundsTransfer = new NetLinkApplicationType("9", "Funds Transfer");
	public static final NetLinkApplicationType HandScanner = new NetLinkApplicationType("10", "Hand Scanner");
	public static final NetLinkApplicationType VerifonePOS = new NetLinkApplicationType("11", "Verifone POS");
	public static final NetLinkApplicationType CardUpdater = new NetLinkApplicationType("12", "Card Updater");
	public static final NetLinkApplicationType Unused = new NetLinkApplicationType("13", "Unused");
	public static final NetLinkApplicationType Posera = new NetLinkApplicationType("14", "Posera");
	public static final NetLinkApplicationType PrintManagerTwo = new NetLinkApplicationType("21", "Print Manager 2");
	public static final NetLinkApplicationType PapercutMP = new NetLinkApplicationType("61", "Papercut MP");
	public static final NetLinkApplicationType Volante = new NetLinkApplicationType("80", "Volante");
	public static final NetLinkApplicationType netZtouchTerminal = new NetLinkApplicationType("81", "netZtouch Terminal");
	public static final NetLinkApplicationType netZtouchLoader = new NetLinkApplicationType("82", "netZtouch Loader");
	public static final NetLinkApplicationType netZtouchAttendance = new NetLinkApplicationType("83", "netZtouch Attendance");
	
	
	private String identifier;
	private String application;
	
	/**
	 * Creates an instance that is not registered in the lookup map, with identifier and
	 * application null until the setters run.
	 */
	public NetLinkApplicationType() {
	}
	
	private NetLinkApplicationType(String identifier, String application) {
		this.identifier = identifier;
		this.application = application;
		// Registering here is what lets find resolve this instance; a repeated identifier would
		// replace the earlier entry in the map.
		keyToTypeMap.put(identifier, this);
	}

	public String getIdentifier() {
		return identifier;
	}
	
	/**
	 * Changing the identifier does not re-key the map, so find still resolves the instance under
	 * its original identifier.
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getApplication() {
		return application;
	}
	
	public void setApplication(String application) {
		this.application = application;
	}
	
	/**
	 * Converts to decimal text, so find(21) looks up "21" and yields PrintManagerTwo, while
	 * find(15) matches nothing and yields Unknown.
	 */
	public static NetLinkApplicationType find(int identifier) {
		return find(Integer.toString(identifier));
	}
	
	/**
	 * Uses an exact, case-sensitive string match, so "01" yields Unknown even though find(1)
	 * yields PrintManagerOne; null returns Unknown before the map is touched.
	 */
	public static NetLinkApplicationType find(String identifier) {
		if (identifier == null) {
			return Unknown;
		}
		
		NetLinkApplicationType applicationType = keyToTypeMap.get(identifier); 
		return applicationType == null ? Unknown : applicationType;
	}
	
	public static List<NetLinkApplicationType> getAll() {
		// Copies the values into a new list, so the result is a snapshot in declaration order
		// starting with Unknown, wrapped so callers cannot modify it.
		return Collections.unmodifiableList(new ArrayList<NetLinkApplicationType>(keyToTypeMap.values()));
	}
	
	@Override
	public boolean equals(Object that) {
	    if (this == that ) return true;
	    // Two instances count as equal when their identifier strings hash alike, so a separately
	    // built instance with a matching identifier equals the constant.
	    if (that instanceof NetLinkApplicationType) return this.hashCode() == that.hashCode();
	    return false;
	}
	
	@Override
  public int hashCode() {
	  // Throws NullPointerException while the identifier is null, as it is for an instance from
	  // the no-argument constructor before setIdentifier runs.
	  return identifier.hashCode();
	}
	
	@Override
	public String toString() {
		// Returns the display name, for example "Loader (Add Value)" for identifier "6".
		return application;
	}
}
