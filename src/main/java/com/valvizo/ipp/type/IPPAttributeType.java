/*
 * Holds attribute names as shared instances, one per distinct name, so an attribute can be
 * compared by object or by name. Each constant registers itself in a name-keyed map while the
 * class initializes. findByName returns the registered instance, or creates and registers a new
 * one for a name not seen before. Because lookups can add entries, the map grows by one for each
 * new name passed in.
 */
package com.valvizo.ipp.type;

import java.util.HashMap;
import java.util.Map;

public class IPPAttributeType {

	// Maps the attribute names to the attribute types.
	private static final Map<String, IPPAttributeType> nameToAttributeMap = new HashMap<String, IPPAttributeType>();

	private String name;

	public static final IPPAttributeType ATTRIBUTES_CHARSET = new IPPAttributeType("attributes-charset");
	public static final IPPAttributeType ATTRIBUTES_NATURAL_LANGUAGE = new IPPAttributeType("attributes-natural-language");
	public static final IPPAttributeType REQUESTED_ATTRIBUTES = new IPPAttributeType("requested-attributes");

	public static final IPPAttributeType JOB_ID = new IPPAttributeType("job-id");
	public static final IPPAttributeType JOB_URI = new IPPAttributeType("job-uri");
	public static final IPPAttributeType JOB_NAME = new IPPAttributeType("job-name");
	public static final IPPAttributeType JOB_ORIGINATING_USER_NAME = new IPPAttributeType("job-originating-user-name");
	public static final IPPAttributeType JOB_ORIGINATING_HOST_NAME = new IPPAttributeType("job-originating-host-name");
	public static final IPPAttributeType TIME_AT_CREATION = new IPPAttributeType("time-at-creation");
	public static final IPPAttributeType TIME_AT_PROCESSING = new IPPAttributeType("time-at-processing");

	public static final IPPAttributeType PRINTER_URI = new IPPAttributeType("printer-uri");
	public static final IPPAttributeType PRINTER_URI_SUPPORTED = new IPPAttributeType("printer-uri-supported");
	public static final IPPAttributeType LAST_DOCUMENT = new IPPAttributeType("last-document");
	public static final IPPAttributeType COPIES = new IPPAttributeType("copies");
	public static final IPPAttributeType SIDES = new IPPAttributeType("sides");

	public static final IPPAttributeType REQUESTING_USER_NAME = new IPPAttributeType("requesting-user-name");
	public static final IPPAttributeType DEVICE_URI = new IPPAttributeType("device-uri");

	public static final IPPAttributeType PRINTER_NAME = new IPPAttributeType("printer-name");

	public static final IPPAttributeType JOB_PRINTER_URI = new IPPAttributeType("job-printer-uri");

	public static final IPPAttributeType NOTIFY_RECIPIENT_URI = new IPPAttributeType("notify-recipient-uri");
	public static final IPPAttributeType NOTIFY_RECIPIENT = new IPPAttributeType("notify-recipient");
	public static final IPPAttributeType NOTIFY_CHARSET = new IPPAttributeType("notify-charset");
	public static final IPPAttributeType NOTIFY_NATURAL_LANGUAGE = new IPPAttributeType("notify-natural-language");
	public static final IPPAttributeType NOTIFY_LEASE_DURATION = new IPPAttributeType("notify-lease-duration");
	public static final IPPAttributeType NOTIFY_EVENTS = new IPPAttributeType("notify-events");
	public static final IPPAttributeType NOTIFY_ATTRIBUTES = new IPPAttributeType("notify-attributes");

	// Provide constructor to create the hash lookup of known attribute names
	private IPPAttributeType(String name) {

		this.name = name;
		// The constructor is private and is reached only from the constants and from findByName
		// for a name absent from the map, so each name ends up with one instance.
		IPPAttributeType.nameToAttributeMap.put(name, this);
	}

	// Function to get a constant by name.
	// If the attribute name is not defined, it will create one (unique).
	public static IPPAttributeType findByName(String name) {

		IPPAttributeType attribute = IPPAttributeType.nameToAttributeMap.get(name);
		// For example, findByName("copies") returns COPIES. findByName("media") creates an
		// instance the first time, and because the constructor stores it, later calls return that
		// same instance.
		if (attribute == null) attribute = new IPPAttributeType(name);

		return attribute;
	}

	public String getName() {

		return name;
	}

	@Override
	public String toString() {

		return name;
	}

	public int getNameLength() {

		// Counts UTF-16 chars of the name, which equals the byte count only for names made of
		// ASCII characters.
		return name.length();
	}

	@Override
	public int hashCode() {

		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) return (true);

		if (!(obj instanceof IPPAttributeType)) return (false);

		// Equality follows hashCode, which is the String hash of the name.
		return hashCode() == ((IPPAttributeType) obj).hashCode();
	}

}
