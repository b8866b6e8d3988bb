/*
 * Lists the report output formats as shared instances keyed by int, and each one registers itself
 * in a lookup map and an ordered list as it is built. HTML, XML, CSV and XLS are anonymous
 * subclasses that override getDefaultParameters to request unpaginated output, while PDF keeps the
 * base method's null. getAll follows declaration order through the list, and find resolves stored
 * keys.
 */
package com.valvizo.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportExportType {
	private static final Map<Integer, ReportExportType> keyToTypeMap = new HashMap<Integer, ReportExportType>();
    /**
     * Keeps construction order, which the key map cannot, so getAll returns HTML, PDF, XML, CSV
     * and XLS in that order.
     */
    private static final List<ReportExportType> orderedList = new ArrayList<ReportExportType>();

    public static final ReportExportType HTML = new ReportExportType(0,
			"HTML") {
		public Map<String, Object> getDefaultParameters() {
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("IS_IGNORE_PAGINATION", Boolean.TRUE);
			return parameters;
		}
	};
	public static final ReportExportType PDF = new ReportExportType(1,
			"PDF");
	public static final ReportExportType XML = new ReportExportType(2,
			"XML") {
		public Map<String, Object> getDefaultParameters() {
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("IS_IGNORE_PAGINATION", Boolean.TRUE);
			return parameters;
		}
	};
	public static final ReportExportType CSV = new ReportExportType(3,
			"CSV") {
		public Map<String, Object> getDefaultParameters() {
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("IS_IGNORE_PAGINATION", Boolean.TRUE);
			return parameters;
		}
	};
	public static final ReportExportType XLS = new ReportExportType(4,
			"XLS") {
		public Map<String, Object> getDefaultParameters() {
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("IS_IGNORE_PAGINATION", Boolean.TRUE);
			return parameters;
		}
	};
	
	private int key;
	private String name;

	private ReportExportType(int key, String name) {
		this.key = key;
		this.name = name;
		keyToTypeMap.put(key, this);
		orderedList.add(this);
	}

	public static List<ReportExportType> getAll() {
		return Collections.unmodifiableList(new ArrayList<ReportExportType>(orderedList));
	}

	public static ReportExportType find(int key) {
		return keyToTypeMap.get(key);
	}

	/**
	 * Any parse failure, including a null or non-numeric string, gives null, and so does a number
	 * that has no format.
	 */
	public static ReportExportType find(String key){
		try{
			return find(Integer.parseInt(key));
		}catch(Exception ex){
			return null;
		}
	}
	
	public int getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return key;
	}

	/**
	 * For PDF, callers get null here. The overriding formats build a new map on each call, so
	 * changing the returned map does not affect later calls.
	 */
	public Map<String, Object> getDefaultParameters(){
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof ReportExportType) {
			return (hashCode() == obj.hashCode());
		}
		return false;
	}

}
