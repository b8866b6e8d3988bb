/*
 * Gives the time buckets a report query can group by, day, week and month, as shared instances.
 * Each one is placed in a static map under its int key as it is built. find resolves a stored key
 * and returns null for any key other than 0, 1 or 2, and equality and hashing rest on the key.
 */
package com.valvizo.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportQueryGroupByType {

	private static final Map<Integer, ReportQueryGroupByType> keyToTypeMap = new HashMap<Integer, ReportQueryGroupByType>();
	
	private static final int DayKey = 0;
	private static final int WeekKey = 1;
	private static final int MonthKey = 2;
	
	/**
	 * Month is built before Week, but their keys stay 2 and 1, so lookups by key are unaffected.
	 */
	public static final ReportQueryGroupByType Day = new ReportQueryGroupByType(DayKey, "Day");
	public static final ReportQueryGroupByType Month = new ReportQueryGroupByType(MonthKey, "Month");
	public static final ReportQueryGroupByType Week = new ReportQueryGroupByType(WeekKey, "Week");
	
	private int key;
	private String name;

	private ReportQueryGroupByType(int key, String name) {
		this.key = key;
		this.name = name;
		keyToTypeMap.put(key, this);
	}

	public static List<ReportQueryGroupByType> getAll() {
		return Collections.unmodifiableList(new ArrayList<ReportQueryGroupByType>(keyToTypeMap.values()));
	}

	public static ReportQueryGroupByType find(int key) {
		return find(new Integer(key));
	}

	public static ReportQueryGroupByType find(Integer key) {
		return keyToTypeMap.get(key);
	}

	public int getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public int hashCode() {
		return key;
	}

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof ReportQueryGroupByType) {
			return (hashCode() == obj.hashCode());
		}
		return false;
	}
	
}
