/*
 * Models three class levels, each a one-letter id and a name. The map here stores id-to-name
 * pairs, and getById uses it to build a fresh instance for a case-insensitive id.
 */
package com.valvizo.types;

import com.valvizo.value.ValviZoClass;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ClassType implements Serializable {

	private static final long serialVersionUID = 8888857465775538716L;
	private final String id;
	private final String name;

	private static Map<String, String> keyToTypeMap = new HashMap<String, String>(
			3);
	public static final ClassType SYSTEM = new ClassType("S", "SYSTEM");
	public static final ClassType ADMIN = new ClassType("A", "ADMIN");
	public static final ClassType USERS = new ClassType("U", "USERS");

	private ClassType(String id, String name) {
		this.id = id;
		this.name = name;
		keyToTypeMap.put(id, name);
	}

	/**
	 * A null id defaults to USERS. "a" becomes "A" and returns a new instance equal to ADMIN but
	 * not the same object, and building it re-puts an identical pair into the map. An unknown id
	 * returns null.
	 */
	public static ClassType getById(String id) {
		if (id == null)
			return ClassType.USERS;
		String name = keyToTypeMap.get(id.toUpperCase());
		if (null != name) {
			return new ClassType(id.toUpperCase(), name);
		}
		return null;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public boolean equals(Object that) {
		if (this == that) { // performance optimization
			return true;
		} else if (that instanceof ClassType) {
			return that.hashCode() == this.hashCode();
		} else if (that instanceof ValviZoClass) {
			return (((ValviZoClass) that).getClassType().hashCode() == this
					.hashCode());
		} else {
			return false;
		}
	}
}
