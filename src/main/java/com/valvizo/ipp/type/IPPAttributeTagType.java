/*
 * Keeps the attribute group tags as shared constants and maps a numeric tag back to its constant.
 * Each constant registers itself while the class initializes. Single-id tags go into a map keyed
 * by id, and tags spanning several ids go into a list of ranges. findById tries the map first,
 * then scans the ranges, and returns null when neither matches.
 */
package com.valvizo.ipp.type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IPPAttributeTagType {

	// Maps the ID to the actual named type.
	private static final Map<Integer, IPPAttributeTagType> idToAttributeMap = new HashMap<Integer, IPPAttributeTagType>();
	/**
	 * Both this list and the map above must be declared before the constants. Static initializers
	 * run top to bottom, and each constructor adds to one of these collections, so declared later
	 * they would still be null.
	 */
	private static final List<IPPAttributeTagType> rangeAttributes = new ArrayList<IPPAttributeTagType>();

	private int id, endId;
	private String desc;

	// Valid Attribute Tag Types
	public static final IPPAttributeTagType ReservedTag = new IPPAttributeTagType(0x00, "reserved for definition in a future IETF standards track document");
	public static final IPPAttributeTagType OperationTag = new IPPAttributeTagType(0x01, "operation-attributes-tag");
	public static final IPPAttributeTagType JobTag = new IPPAttributeTagType(0x02, "job-attributes-tag");
	public static final IPPAttributeTagType EndTag = new IPPAttributeTagType(0x03, "end-of-attributes-tag");
	public static final IPPAttributeTagType PrinterTag = new IPPAttributeTagType(0x04, "printer-attributes-tag");
	public static final IPPAttributeTagType UnsupportedTag = new IPPAttributeTagType(0x05, "unsupported-attributes-tag");
	public static final IPPAttributeTagType SubscriptionTag = new IPPAttributeTagType(0x06, "subscription-attributes-tag");
	public static final IPPAttributeTagType EventNotificationTag = new IPPAttributeTagType(0x07, "event-notification-attributes-tag");
	/**
	 * Spans 0x08 through 0x0F, so it goes into the range list rather than the id map.
	 */
	public static final IPPAttributeTagType ReservedFutureTag = new IPPAttributeTagType(0x08, 0x0F, "reserved for definition in a future IETF standards track document");

	// Single-id constructor, registers the tag in the id lookup
	private IPPAttributeTagType(int id, String desc) {

		this(id, id, desc);
	}

	// Range Constructor, used for tags that cover multiple ids
	private IPPAttributeTagType(int id, int endId, String desc) {

		this.id = id;
		this.endId = endId;
		this.desc = desc;

		// A single-id tag has id equal to endId and is keyed exactly. A range cannot be keyed by
		// one id, so it is kept for a linear scan.
		if (isRange()) {

			IPPAttributeTagType.rangeAttributes.add(this);
		} else {

			IPPAttributeTagType.idToAttributeMap.put(id, this);
		}
	}

	public String getDesc() {

		return desc;
	}

	@Override
	public String toString() {

		return desc;
	}

	public int getId() {

		return id;
	}

	public int getEndId() {

		return endId;
	}

	public boolean isRange() {

		return this.id != this.endId;
	}

	public boolean covers(int testID) {

		return testID >= this.id && testID <= this.endId;
	}

	public static IPPAttributeTagType findById(int id) {

		IPPAttributeTagType attributeTag = IPPAttributeTagType.idToAttributeMap.get(id);

		// Exact ids win over ranges. For example, 0x04 returns PrinterTag from the map, 0x0C
		// misses the map and is matched by ReservedFutureTag, and 0x10 matches nothing and comes
		// back null.
		if (attributeTag == null) {

			// Look for the range
			for (IPPAttributeTagType testTag : IPPAttributeTagType.rangeAttributes) {

				if (testTag.covers(id)) {
					attributeTag = testTag;
					break;
				}
			}
		}

		return attributeTag;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) return (true);

		if (!(obj instanceof IPPAttributeTagType)) return (false);

		// Equality reduces to comparing start ids, since hashCode returns the id.
		return hashCode() == ((IPPAttributeTagType) obj).hashCode();
	}

	@Override
	public int hashCode() {

		return this.id;
	}

}
