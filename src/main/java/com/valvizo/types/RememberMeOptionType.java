/*
 * Holds the two remember-me choices as serializable shared instances keyed by int, and each
 * constructor adds its instance to a static map so find can map a stored number back to an
 * instance.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RememberMeOptionType implements Serializable {
	private static final long serialVersionUID = 6045151808375790877L;

	/**
	 * Declared before the constants so that it exists when their constructors register them.
	 */
	private static final HashMap<Integer, RememberMeOptionType> keyToTypeMap = new HashMap<Integer, RememberMeOptionType>();

	public static final RememberMeOptionType NoRememberMe = new RememberMeOptionType(
			0, "No Remember Me");
	public static final RememberMeOptionType RememberMyID = new RememberMeOptionType(
			1, "Remember ID");

	private int key;
	private String desc;

	public RememberMeOptionType(int key, String desc) {
		this.key = key;
		this.desc = desc;
		keyToTypeMap.put(key, this);
	}

	public static List<RememberMeOptionType> getAll() {
		return Collections.unmodifiableList(new ArrayList<RememberMeOptionType>(
				keyToTypeMap.values()));
	}

	/**
	 * Boxes the int and defers to the Integer overload, so any key not registered, say 5, gives
	 * NoRememberMe.
	 */
	public static RememberMeOptionType find(int key) {
		return find(new Integer(key));
	}

	public static RememberMeOptionType find(Integer key) {
		RememberMeOptionType t = keyToTypeMap.get(key);
		if (t == null) {
			t = RememberMeOptionType.NoRememberMe;
		}
		return t;
	}

	public int getKey() {
		return key;
	}

	public String getDesc() {
		return desc;
	}
}
