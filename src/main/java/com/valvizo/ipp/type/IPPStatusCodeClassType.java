/*
 * Groups status codes into classes by numeric range. findById scans the classes in declaration
 * order and returns the first whose inclusive range holds the id, or null if none does.
 */
package com.valvizo.ipp.type;

import java.util.ArrayList;
import java.util.List;

public class IPPStatusCodeClassType {

	private static final List<IPPStatusCodeClassType> statusClassList = new ArrayList<IPPStatusCodeClassType>();

	private int startId, endId;
	private String desc;

	// Generic categories of statuses.
	public static final IPPStatusCodeClassType Successful = new IPPStatusCodeClassType(0x00, 0xFF, "successful");
	public static final IPPStatusCodeClassType Informational = new IPPStatusCodeClassType(0x100, 0x1FF, "informational");
	public static final IPPStatusCodeClassType Redirection = new IPPStatusCodeClassType(0x200, 0x2FF, "redirection");
	public static final IPPStatusCodeClassType ClientError = new IPPStatusCodeClassType(0x400, 0x4FF, "client-error");
	public static final IPPStatusCodeClassType ServerError = new IPPStatusCodeClassType(0x500, 0x5FF, "server-error");

	private IPPStatusCodeClassType(int startId, int endId, String desc) {

		this.startId = startId;
		this.endId = endId;
		this.desc = desc;
		IPPStatusCodeClassType.statusClassList.add(this);
	}

	public String getDesc() {

		return desc;
	}

	public int getStartId() {

		return startId;
	}

	public int getEndId() {

		return endId;
	}

	public static IPPStatusCodeClassType findById(int id) {

		IPPStatusCodeClassType foundClass = null;

		for (IPPStatusCodeClassType classType : IPPStatusCodeClassType.statusClassList) {

			// For example, 0x40B lies between 0x400 and 0x4FF and returns ClientError, while 0x300
			// fails every check and returns null.
			if (classType.startId <= id && classType.endId >= id) {

				foundClass = classType;
				break;
			}
		}

		return foundClass;
	}

	public static IPPStatusCodeClassType findById(Integer id) {

		return IPPStatusCodeClassType.findById(id.intValue());
	}

	@Override
	public int hashCode() {

		// Hash and equality depend only on the description, so classes are told apart by their
		// text.
		return desc.hashCode();
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) return (true);

		if (!(obj instanceof IPPStatusCodeClassType)) return (false);

		return ((IPPStatusCodeClassType) obj).hashCode() == hashCode();
	}

}
