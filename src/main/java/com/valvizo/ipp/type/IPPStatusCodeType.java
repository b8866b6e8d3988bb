/*
 * Represents individual status codes as shared instances keyed by numeric id, and classifies each
 * by asking the status class type which range holds its id. Known codes register themselves in a
 * map while the class initializes. findById returns the registered instance or builds a new one
 * whose description names the class. That new instance also enters the map, so later lookups of
 * the same id reuse it. The is-methods all delegate to the class lookup rather than storing a
 * class per code.
 */
package com.valvizo.ipp.type;

import java.util.HashMap;
import java.util.Map;

public class IPPStatusCodeType {

	// Maps the Status Code IDs to the Status Types.
	private static final Map<Integer, IPPStatusCodeType> idToTypeMap = new HashMap<Integer, IPPStatusCodeType>();

	private int id;
	private String desc;

	// Specific status codes.
	public static final IPPStatusCodeType SUCCESSFUL_OK = new IPPStatusCodeType(0x00, "successful-ok");
	public static final IPPStatusCodeType SUCCESSFUL_OK_IGNORED_OR_SUBSTITUTED_ATTRIBUTES = new IPPStatusCodeType(0x01, "successful-ok-ignored-or-substituted-attributes");
	public static final IPPStatusCodeType SUCCESSFUL_OK_CONFLICTING_ATTRIBUTES = new IPPStatusCodeType(0x02, "successful-ok-conflicting-attributes");

	public static final IPPStatusCodeType CLIENT_ERROR_BAD_REQUEST = new IPPStatusCodeType(0x400, "client-error-bad-request");
	public static final IPPStatusCodeType CLIENT_ERROR_FORBIDDEN = new IPPStatusCodeType(0x401, "client-error-forbidden");
	public static final IPPStatusCodeType CLIENT_ERROR_NOT_AUTHENTICATED = new IPPStatusCodeType(0x402, "client-error-not-authenticated");
	public static final IPPStatusCodeType CLIENT_ERROR_NOT_AUTHORIZED = new IPPStatusCodeType(0x403, "client-error-not-authorized");

	public static final IPPStatusCodeType CLIENT_ERROR_NOT_POSSIBLE = new IPPStatusCodeType(0x404, "client-error-not-possible");
	public static final IPPStatusCodeType CLIENT_ERROR_TIMEOUT = new IPPStatusCodeType(0x405, "client-error-timeout");
	public static final IPPStatusCodeType CLIENT_ERROR_NOT_FOUND = new IPPStatusCodeType(0x406, "client-error-not-found");
	public static final IPPStatusCodeType CLIENT_ERROR_GONE = new IPPStatusCodeType(0x407, "client-error-gone");

	public static final IPPStatusCodeType CLIENT_ERROR_REQUEST_ENTITY_TOO_LARGE = new IPPStatusCodeType(0x408, "client-error-request-entity-too-large");
	public static final IPPStatusCodeType CLIENT_ERROR_REQUEST_VALUE_TOO_LONG = new IPPStatusCodeType(0x409, "client-error-request-value-too-long");
	public static final IPPStatusCodeType CLIENT_ERROR_DOCUMENT_FORMAT_NOT_SUPPORTED = new IPPStatusCodeType(0x40A, "client-error-document-format-not-supported");
	public static final IPPStatusCodeType CLIENT_ERROR_ATTRIBUTES_OR_VALUE_NOT_SUPPORTED = new IPPStatusCodeType(0x40B, "client-error-attributes-or-values-not-supported");

	public static final IPPStatusCodeType CLIENT_ERROR_URI_SCHEME_NOT_SUPPORTED = new IPPStatusCodeType(0x40C, "client-error-uri-scheme-not-supported");
	public static final IPPStatusCodeType CLIENT_ERROR_CHARSET_NOT_SUPPORTED = new IPPStatusCodeType(0x40D, "client-error-charset-not-supported");
	public static final IPPStatusCodeType CLIENT_ERROR_CONFLICTING_ATTRIBUTES = new IPPStatusCodeType(0x40E, "client-error-conflicting-attributes");
	public static final IPPStatusCodeType CLIENT_ERROR_COMPRESSION_NOT_SUPPORTED = new IPPStatusCodeType(0x40F, "client-error-compression-not-supported");

	public static final IPPStatusCodeType CLIENT_ERROR_COMPRESSION_ERROR = new IPPStatusCodeType(0x410, "client-error-compression-error");
	public static final IPPStatusCodeType CLIENT_ERROR_DOCUMENT_FORMAT_ERROR = new IPPStatusCodeType(0x411, "client-error-document-format-error");
	public static final IPPStatusCodeType CLIENT_ERROR_DOCUMENT_ACCESS_ERROR = new IPPStatusCodeType(0x412, "client-error-document-access-error");

	public static final IPPStatusCodeType SERVER_ERROR_INTERNAL_ERROR = new IPPStatusCodeType(0x500, "server-error-internal-error");
	public static final IPPStatusCodeType SERVER_ERROR_OPERATION_NOT_SUPPORTED = new IPPStatusCodeType(0x501, "server-error-operation-not-supported");
	public static final IPPStatusCodeType SERVER_ERROR_SERVICE_UNAVAILABLE = new IPPStatusCodeType(0x502, "server-error-service-unavailable");
	public static final IPPStatusCodeType SERVER_ERROR_VERSION_NOT_SUPPORTED = new IPPStatusCodeType(0x503, "server-error-version-not-supported");

	public static final IPPStatusCodeType SERVER_ERROR_DEVICE_ERROR = new IPPStatusCodeType(0x504, "server-error-device-error");
	public static final IPPStatusCodeType SERVER_ERROR_TEMPORARY_ERROR = new IPPStatusCodeType(0x505, "server-error-temporary-error");
	public static final IPPStatusCodeType SERVER_ERROR_NOT_ACCEPTING_JOBS = new IPPStatusCodeType(0x506, "server-error-not-accepting-jobs");
	public static final IPPStatusCodeType SERVER_ERROR_BUSY = new IPPStatusCodeType(0x507, "server-error-busy");
	public static final IPPStatusCodeType SERVER_ERROR_JOB_CANCELED = new IPPStatusCodeType(0x508, "server-error-job-canceled");
	public static final IPPStatusCodeType SERVER_ERROR_MULTIPLE_DOCUMENT_JOBS_NOT_SUPPORTED = new IPPStatusCodeType(0x509, "server-error-multiple-document-jobs-not-supported");

	// Constructor sets up lookup and variables.
	private IPPStatusCodeType(int id, String desc) {

		this.id = id;
		this.desc = desc;
		// This covers both the constants and codes created by findById, so after its first lookup
		// an id maps to one instance.
		IPPStatusCodeType.idToTypeMap.put(id, this);
	}

	public boolean isSuccessful() {

		// The class lookup returns null for ids in no class, and equals then returns false because
		// null fails the instanceof check.
		return IPPStatusCodeClassType.Successful.equals(IPPStatusCodeClassType.findById(this.id));
	}

	public boolean isInformational() {

		return IPPStatusCodeClassType.Informational.equals(IPPStatusCodeClassType.findById(this.id));
	}

	public boolean isRedirection() {

		return IPPStatusCodeClassType.Redirection.equals(IPPStatusCodeClassType.findById(this.id));
	}

	/**
	 * One lookup serves both checks. For example, 0x405 falls in 0x400 to 0x4FF and counts as an
	 * error, as does any id from 0x500 to 0x5FF.
	 */
	public boolean isError() {

		IPPStatusCodeClassType classType = IPPStatusCodeClassType.findById(this.id);

		return IPPStatusCodeClassType.ClientError.equals(classType) || IPPStatusCodeClassType.ServerError.equals(classType);
	}

	public String getDesc() {

		return desc;
	}

	public static IPPStatusCodeType findById(int id) {

		// Boxes the int and routes through the Integer overload, so both forms share one lookup
		// and creation path.
		return findById(new Integer(id));
	}

	public static IPPStatusCodeType findById(Integer id) {

		IPPStatusCodeType statusCode = IPPStatusCodeType.idToTypeMap.get(id);

		if (statusCode == null) {

			// With an Integer argument this selects the Integer overload of the class lookup,
			// which unboxes it.
			IPPStatusCodeClassType classType = IPPStatusCodeClassType.findById(id);

			String statusCodeName;
			// Example: 0x0FF is unlisted but lies in the successful range, giving "Unknown
			// successful Status Code". 0x300 belongs to no class and gets the plain "Unknown
			// Status Code".
			if (classType != null)
				statusCodeName = "Unknown " + classType.getDesc() + " Status Code";
			else
				statusCodeName = "Unknown Status Code";

			// The constructor stores this instance in the map, so the next lookup of the same id
			// returns it instead of building another.
			statusCode = new IPPStatusCodeType(id, statusCodeName);
		}

		return statusCode;
	}

	@Override
	public String toString() {

		return desc;
	}

	@Override
	public int hashCode() {

		return this.id;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) return (true);

		if (!(obj instanceof IPPStatusCodeType)) return (false);

		// Compares ids through hashCode.
		return ((IPPStatusCodeType) obj).hashCode() == this.hashCode();
	}

}
