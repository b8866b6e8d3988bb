/*
 * Defines three policies for choosing the queue a station sends print jobs to, each a key and
 * description registered in a map as the class loads. findByKey treats missing input as the
 * UserOriginalSetting policy, and getAll exposes the set as a read-only copy.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Class for  printer  setting types in PayStation
 */
public class StationPrinterSettingType implements Serializable {

	private static final long serialVersionUID = -2845864007540135262L;
	
	private static final Map<String, StationPrinterSettingType> keyToTypeMap = new HashMap<String, StationPrinterSettingType>();

	public static final StationPrinterSettingType UserOriginalSetting = new StationPrinterSettingType("UsersOriginal", "Send print jobs to the queue the user printed to");
	public static final StationPrinterSettingType LoadBalanceSetting = new StationPrinterSettingType("LoadBalance", "Load balance between the attached queues");
	public static final StationPrinterSettingType StationPrimarySetting = new StationPrinterSettingType("StationsPrimary", "Send print jobs to the Primary Printer");
	
	private String key;
	private String desc;
	
	private StationPrinterSettingType(String key, String desc) {
		super();

		this.key = key;
		this.desc = desc;

		keyToTypeMap.put(key, this);
	}
	
	/**
	 * Null or "" yields UserOriginalSetting, but a non-empty unknown key such as "usersoriginal"
	 * yields null, so callers must handle null here.
	 */
	public static StationPrinterSettingType findByKey(String key) {
		if (key == null || key.isEmpty()) {
			return UserOriginalSetting;
		} else {
			return keyToTypeMap.get(key);
		}
	}
	
	/**
	 * Order follows HashMap iteration, not declaration order.
	 */
	public static List<StationPrinterSettingType> getAll() {
		return Collections.unmodifiableList(new ArrayList<StationPrinterSettingType>(keyToTypeMap.values()));
	}

	public String getDesc() {
		return desc;
	}

	public String getKey() {
		return key;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (other instanceof StationPrinterSettingType) {
			// Equality rests on the two keys' hash codes alone.
			return this.key.hashCode() ==  ((StationPrinterSettingType) other).key.hashCode();
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return key.hashCode();
	}	
}
