/*
 * Records who claimed a job, as a closed set of twelve single-letter codes, each with a
 * description. Constructors register every code in a shared map, and find maps a stored code back
 * to its instance, treating anything unrecognized as NotClaimed. toString yields the code, not the
 * description, so passing that string to find returns the same instance.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClaimedByUserType implements Serializable {

	private static final long serialVersionUID = 4628584253896405305L;
	private String key;
	private String desc;
	/**
	 * Declared before the constants because each constructor writes into it; a null map would make
	 * class initialization fail.
	 */
	private static final Map<String, ClaimedByUserType> keyToTypeMap = new HashMap<String, ClaimedByUserType>();

	public static final ClaimedByUserType NotClaimed = new ClaimedByUserType(
			"N", "Not Claimed");
	public static final ClaimedByUserType ClaimedAtClient = new ClaimedByUserType(
			"Y", "Claimed by Web Client");
	public static final ClaimedByUserType ForwardedToStation = new ClaimedByUserType(
			"F", "Claimed by Web Client and Forwarded to Station");
	/**
	 * The codes from here on each name a separate service that took the claim. Their letters must
	 * stay unique, since a repeated key would replace the earlier entry in the map.
	 */
	public static final ClaimedByUserType ClaimedByBreezy = new ClaimedByUserType(
			"B", "Claimed by Breezy service");
	public static final ClaimedByUserType ClaimedByThinPrint = new ClaimedByUserType(
			"C", "Claimed by ThinPrint service");
	public static final ClaimedByUserType ClaimedByGoogle = new ClaimedByUserType(
			"G", "Claimed by Google service");
	public static final ClaimedByUserType ClaimedByPrinterOn = new ClaimedByUserType(
			"P", "Claimed by PrinterOn service");
	public static final ClaimedByUserType ClaimedByMyPC = new ClaimedByUserType(
			"M", "Claimed by MyPC service");
	public static final ClaimedByUserType ClaimedByEnvisionWare = new ClaimedByUserType(
			"E", "Claimed by EnvisionWare service");
	public static final ClaimedByUserType ClaimedByComprise = new ClaimedByUserType(
			"O", "Claimed by Comprise service");
	public static final ClaimedByUserType ClaimedBySystem = new ClaimedByUserType(
			"S", "Claimed by System Discount service");
	public static final ClaimedByUserType ClaimedByneZcorePrint = new ClaimedByUserType(
			"Z", "Claimed by ValviZo Mobile");

	private ClaimedByUserType(String key, String desc) {
		this.key = key;
		this.desc = desc;
		keyToTypeMap.put(key, this);
	}

	/**
	 * A null, empty or unknown key, e.g. "X", returns NotClaimed rather than null.
	 */
	public static ClaimedByUserType find(String key) {
		ClaimedByUserType type = keyToTypeMap.get(key);
		if (type == null) {
			type = NotClaimed;
		}

		return type;
	}

	/**
	 * The order follows the map's iteration, not the declaration order.
	 */
	public static List<ClaimedByUserType> getAll() {
		return Collections
				.unmodifiableList(new ArrayList<ClaimedByUserType>(
						keyToTypeMap.values()));
	}

	public final String getKey() {
		return key;
	}

	public final String getDesc() {
		return desc;
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	/**
	 * Compares key hash codes, so equality depends only on the code letter.
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object) { // performance optimization
			return true;
		} else if (object instanceof ClaimedByUserType) {
			ClaimedByUserType otherType = (ClaimedByUserType) object;
			return otherType.hashCode() == hashCode();

		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return key;
	}

}
