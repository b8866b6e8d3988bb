/*
 * Defines the kinds of print queue as shared instances. Each instance registers itself in a static
 * map under its one-letter key as it is built, so find can turn a stored key back into an
 * instance. Lookups that miss fall back to RealPrinter, and equality and hashing both rest on the
 * key.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueueType implements Serializable {
	private static final long serialVersionUID = -2095329179062470789L;

	/**
	 * Must be declared before the constants below: static fields initialise in order, and each
	 * constructor writes into this map.
	 */
	private static final Map<String, QueueType> keyToTypeMap = new HashMap<String, QueueType>();

	public static final QueueType RealPrinter = new QueueType("N",
			"Real Printer");
	public static final QueueType LoadBalancer = new QueueType("L",
			"Load Balancer");
	public static final QueueType VirtualPrinter = new QueueType("V",
			"Virtual Printer");

	private String key;
	private String description;

	/**
	 * The constructor is public, so any further instance also joins the map, and a repeated key
	 * replaces the earlier entry.
	 */
	public QueueType(String key, String description) {
		this.key = key;
		this.description = description;
		keyToTypeMap.put(String.valueOf(key), this);
	}

	public static List<QueueType> getAll() {
		return Collections.unmodifiableList(new ArrayList<QueueType>(
				keyToTypeMap.values()));
	}

	/**
	 * A null or unregistered key, such as "X", gives RealPrinter instead of null.
	 */
	public static QueueType find(String key) {
		QueueType t = keyToTypeMap.get(key);
		if (t == null) {
			t = QueueType.RealPrinter;
		}
		return t;
	}

	public String getKey() {
		return key;
	}

	public String getDesc() {
		return description;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof QueueType) {
			return (hashCode() == obj.hashCode());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public String toString() {
		return description;
	}
}
