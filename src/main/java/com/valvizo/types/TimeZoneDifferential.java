/*
 * Lists four time zones as constants with numeric ids and names, kept in a list in declaration
 * order, with findById resolving a stored id by linear search.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Enumeration of the supported time zones.
 */
public class TimeZoneDifferential implements Serializable {
	
	private static final long serialVersionUID = 3651101023265103196L;
	private static final List<TimeZoneDifferential> orderedList = new ArrayList<TimeZoneDifferential>();
	
	public static final TimeZoneDifferential EasternTime = new TimeZoneDifferential(705, "Eastern Time");
	public static final TimeZoneDifferential CentralTime = new TimeZoneDifferential(706, "Central Time");
	public static final TimeZoneDifferential MountainTime = new TimeZoneDifferential(707, "Mountain Time");
	public static final TimeZoneDifferential PacificTime = new TimeZoneDifferential(708, "Pacific Time");
	
	private int id;
	private String name;
	
	/**
	 * An instance made here has id 0 and a null name, is not added to the list, and so is never
	 * returned by findById.
	 */
	public TimeZoneDifferential() {
		
	}
	
	private TimeZoneDifferential(final int id, final String name) {
		
		this.id = id;
		this.name = name;

		orderedList.add(this);
	}
	
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Returns the shared list itself, not a copy.
	 */
	public static List<TimeZoneDifferential> asList() {
		return orderedList;
	}
	
	/**
	 * 706 gives CentralTime; any id outside 705 to 708 gives null.
	 */
	public static TimeZoneDifferential findById(final int id) {
		for(TimeZoneDifferential tzd : orderedList) {
			if(tzd.id == id)
				return tzd;
		}
		
		return null;
	}

}
