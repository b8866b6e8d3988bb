package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Typesafe enumeration for the different ways a Station may present itself. 
 */
public class StationInitialViewType implements Serializable {
	
	private static final long serialVersionUID = 859531592007576950L;
	/**
	 * Must be declared before the constants so it is not null when their constructors add to it.
	 */
	private static final List<StationInitialViewType> orderedList = new ArrayList<StationInitialViewType>();

	//show unique user names for users to pick
	public static final StationInitialViewType UserNames = new StationInitialViewType("USER", "User Names", "Show unique user names for users to pick");
	
	//show unique machine names for users to pick
	public static final StationInitialViewType MachineNames = new StationInitialViewType("MACHINE", "Machine Names", "Show unique machine names for users to pick");
	
	//require sign in, then show jobs for that username
	public static final StationInitialViewType SignIn = new StationInitialViewType("SIGNIN", "Sign In", "Require sign in, then show jobs for that username");
	
	//show unique user names, but require sign in to see job list
	public static final StationInitialViewType Restricted = new StationInitialViewType("RESTRICTED", "Restricted", "Show unique user names, but require sign in to see job list");
	
	
	private String id;
	private String name;
	private String description;
	
	/**
	 * Linear scan over the four entries; a null id returns null.
	 */
	public static final StationInitialViewType find(final String id) {
		for(final StationInitialViewType sivt : orderedList) {
			if(sivt.id.equals(id))
				return sivt;
		}
		return null;
	}
	
	public static final List<StationInitialViewType> asList() {
		return Collections.unmodifiableList(new ArrayList<StationInitialViewType>(orderedList));
	}
	
	private StationInitialViewType(final String id, final String name, final String description) {
		this.id = id;
		this.name = name;
		this.description = description;
		
		orderedList.add(this);
	}
	
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return this.id;
	}

	/**
	 * Two instances are equal when their ids have the same hash.
	 */
	@Override
	public boolean equals(final Object that) {
		if(this == that)
			return true;
		
		if(that instanceof StationInitialViewType) {
			return (this.hashCode() == that.hashCode());
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		return id.hashCode();
	}

}
