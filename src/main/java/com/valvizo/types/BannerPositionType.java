/*
 * Defines a closed set of three banner placements as singleton instances. Each one is registered
 * in a shared key map as it is built, so find can turn a stored key string back into an instance.
 * Keys and descriptions are the same text, and find falls back to NoBanner for any key it does not
 * know.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerPositionType implements Serializable {

	private static final long serialVersionUID = -8077116952815852152L;
	private String key;
	private String desc;
	/**
	 * Must stay declared above the constants: static fields initialize in textual order, and the
	 * constructors put into this map, so they would fail if it were still null.
	 */
	private static final Map<String, BannerPositionType> keyToTypeMap = new HashMap<String, BannerPositionType>();

	public static final BannerPositionType NoBanner = new BannerPositionType(
			"No Banner", "No Banner");
	public static final BannerPositionType Before = new BannerPositionType(
			"Before Document", "Before Document");
	public static final BannerPositionType After = new BannerPositionType(
			"After Document", "After Document");

	private BannerPositionType(String key, String desc) {
		this.key = key;
		this.desc = desc;
		keyToTypeMap.put(key, this);
	}

	/**
	 * A null or unknown key, e.g. "Top", returns NoBanner rather than null.
	 */
	public static BannerPositionType find(String key) {
		BannerPositionType type = keyToTypeMap.get(key);
		if (type == null) {
			type = NoBanner;
		}

		return type;
	}

	public static List<BannerPositionType> getAll() {
		return Collections.unmodifiableList(new ArrayList<BannerPositionType>(
				keyToTypeMap.values()));
	}

	public String getKey() {
		return key;
	}

	public String getDesc() {
		return desc;
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) { // performance optimization
			return true;
		} else if (object instanceof BannerPositionType) {
			BannerPositionType otherType = (BannerPositionType) object;
			return otherType.hashCode() == hashCode();

		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return desc;
	}

}
