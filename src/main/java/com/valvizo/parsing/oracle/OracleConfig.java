/*
 * Name-to-value store for parsed Oracle configuration; names are upper-cased on both store and
 * lookup, so access ignores case.
 */
package com.valvizo.parsing.oracle;

import java.util.HashMap;
import java.util.Map;

public class OracleConfig {
	private Map<String, String> nameToValueMap = new HashMap<>();

	private static String normalize(final String name) {
		return ((name == null) ? null : name.toUpperCase());
	}

	public boolean hasValue(final String name) {
		// Also false when a name was stored with a null value.
		return (getValue(name) != null);
	}
	public String getValue(final String name) {
		return nameToValueMap.get(normalize(name));
	}

	public void setValue(final String name, final String value) {
		nameToValueMap.put(normalize(name), value);
	}
}
