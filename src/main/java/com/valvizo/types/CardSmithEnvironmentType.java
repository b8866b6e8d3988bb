/*
 * Holds three fixed connection profiles, each pairing a numeric key (0, 1, 2) with a description,
 * an environment label, a host name and a port. Every profile registers itself under its key when
 * built, so findByKey can map a stored number back to a profile and getAll can list them.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardSmithEnvironmentType implements Serializable {
	private static final long serialVersionUID = -7461307428519463945L;
	private int key;
	private String desc;
	private String environment;
	private String hostURL;
	private int hostPort;
	private static final Map<Integer, CardSmithEnvironmentType> keyToTypeMap = new HashMap<Integer, CardSmithEnvironmentType>();

	public static final CardSmithEnvironmentType Test = new CardSmithEnvironmentType(
			0, "Test", "Test environment", "test.fastauthorize.com", 10120);
	public static final CardSmithEnvironmentType TestTLS = new CardSmithEnvironmentType(
			1, "TestTLS", "Test environment over TLS",
			"test.fastauthorize.com", 10420);
	public static final CardSmithEnvironmentType Prod = new CardSmithEnvironmentType(
			2, "Production", "Production TLS", "xmlssl.fastauthorize.com", 8420);

	/**
	 * Arguments run key, description, environment label, host, port; the third parameter is stored
	 * as environment.
	 */
	private CardSmithEnvironmentType(int key, String desc, String location,
			String hostURL, int port) {
		this.key = key;
		this.desc = desc;
		this.environment = location;
		this.hostURL = hostURL;
		this.hostPort = port;
		keyToTypeMap.put(key, this);
	}

	/**
	 * Copies the map values, so the order follows HashMap iteration rather than declaration.
	 */
	public static List<CardSmithEnvironmentType> getAll() {
		return Collections
				.unmodifiableList(new ArrayList<CardSmithEnvironmentType>(
						keyToTypeMap.values()));
	}

	/**
	 * Boxes the key and delegates; any key other than 0, 1 or 2 yields null.
	 */
	public static CardSmithEnvironmentType findByKey(int key) {
		return findByKey(new Integer(key));
	}

	public static CardSmithEnvironmentType findByKey(Integer key) {
		return keyToTypeMap.get(key);
	}

	public int getKey() {
		return key;
	}

	public String getDesc() {
		return desc;
	}

	public String getEnvironment() {
		return environment;
	}

	public String getHostURL() {
		return hostURL;
	}

	public int getPort() {
		return hostPort;
	}
}
