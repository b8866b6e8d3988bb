/*
 * Defines a fixed set of result-code constants, each with a string code, an integer value and a
 * description, and resolves integers received from the server to those constants. Each constant
 * registers itself in two static maps as it is built: one keyed by code, and one mapping the
 * absolute integer value to the code. findByVal goes through both maps, so a value and its
 * negation resolve to the same constant. A value with no registered constant falls back to
 * UNEXPECTED_ERROR, carrying the raw value in otherErrorCode.
 */
package com.valvizo.connector.transerver.cbord.csgold;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines the set of CSGold response codes and has the replacement data.
 *
 */
public final class CSGoldResultCode {
	private final String code;
	private final int intval;
	private final String description;
	/**
	 * Static fields are initialized in textual order, so both map declarations must stay above the
	 * constants at the bottom; otherwise the constructor would put entries into null maps while
	 * the class loads.
	 */
	private static final Map<String, CSGoldResultCode> htCodes = new HashMap<String, CSGoldResultCode>(32);
	private static final Map<Integer, String> hmVals = new HashMap<Integer, String>(32);

	/**
	 * findByVal sets this on UNEXPECTED_ERROR to the unrecognized value; on other constants it
	 * stays 0 unless the setter is called.
	 */
	private int otherErrorCode = 0;

	/**
	 * Constructor.
	 *
	 * @param code
	 * @param intval
	 * @param description
	 */
	private CSGoldResultCode(String code, int intval, String description) {
		this.code = code;
		this.intval = intval;
		this.description = description;

		htCodes.put(code, this);
		// Keyed by absolute value, so a negative server code such as -30017 is stored under 30017;
		// a later constant with the same absolute value or the same code replaces the earlier map
		// entry.
		hmVals.put(Math.abs(intval), code);
	}

	/**
	 * Lookup the code based on its code value.
	 *
	 * @param code
	 * @return the CSGoldResultCode object
	 */
	private final static CSGoldResultCode find(String code) {
		if (code == null)
			return null;

		// Returns null when no constant was registered under this code.
		return htCodes.get(code);
	}

	/**
	 * Lookup the code based on its integer value.
	 *
	 * @param val
	 * @return the CSGoldResultCode object
	 */
	public final static CSGoldResultCode findByVal(int val) {
		// Example: the server's -30017 becomes key 30017, which maps to "_STI_AMTBAD" and then to
		// AMTBAD; a positive 30017 gives the same result.
		Integer key = Math.abs(val);

		if (hmVals.containsKey(key)) {
			return find(hmVals.get(key));
		}

		// An unknown value such as 12345 returns the UNEXPECTED_ERROR constant itself with
		// otherErrorCode set to 12345, so every holder of that constant sees the most recent
		// value.
		CSGoldResultCode retval = CSGoldResultCode.UNEXPECTED_ERROR;
		retval.otherErrorCode = val;
		return retval;
	}

	public String getCode() {
		return this.code;
	}

	public int getIntval() {
		return this.intval;
	}

	public String getDescription() {
		return this.description;
	}

	@Override
	public String toString() {
		return this.code;
	}

	public int getOtherErrorCode() {
		return otherErrorCode;
	}

	public void setOtherErrorCode(int otherErrorCode) {
		this.otherErrorCode = otherErrorCode;
	}

	@Override
	public boolean equals(Object that) {
		if (this == that)
			return true;

		if (that instanceof CSGoldResultCode) {
			// Two codes are equal when their code strings hash alike, matching hashCode below;
			// intval and description play no part.
			return this.hashCode() == that.hashCode();
		}

		return false;
	}

	@Override
	public int hashCode() {
		return this.code.hashCode();
	}

	// our response to report unexpected errors;  CS Gold ETI doesn't return this code
	public final static CSGoldResultCode UNEXPECTED_ERROR = new CSGoldResultCode("UNEXPECTED", 50000, "Unexpected error occurred - check log.");
	/**
	 * Like UNEXPECTED_ERROR above, this value is positive and outside the absolute range 0 to
	 * 30035 used by the server codes, so its map entries never collide with theirs.
	 */
	public final static CSGoldResultCode CONNLIMIT = new CSGoldResultCode("CONNLIMIT", 50001, "CS Gold ETI connection limit exceeded - check log.");
	public final static CSGoldResultCode OK = new CSGoldResultCode("_STI_OK", 0, "No errors");
	public final static CSGoldResultCode NOENV = new CSGoldResultCode("_STI_NOENV", -30000, "No envelope defined");
	public final static CSGoldResultCode NOMEM = new CSGoldResultCode("_STI_NOMEM", -30001, "No memory for envelope");
	public final static CSGoldResultCode EXRANGE = new CSGoldResultCode("_STI_EXRANGE", -30002, "Exceeded size of envelope");
	public final static CSGoldResultCode ENVEMPTY = new CSGoldResultCode("_STI_ENVEMPTY", -30003, "No data left in envelope");
	public final static CSGoldResultCode NOCONNECT = new CSGoldResultCode("_STI_NOCONNECT", -30004, "Unable to connect to server");
	public final static CSGoldResultCode NOTERM = new CSGoldResultCode("_STI_NOTERM", -30005, "Unable to disconnect from server");
	public final static CSGoldResultCode NOSOCKET = new CSGoldResultCode("_STI_NOSOCKET", -30006, "Socket not defined");
	public final static CSGoldResultCode NOWRITE = new CSGoldResultCode("_STI_NOWRITE", -30007, "Write to server failed");
	public final static CSGoldResultCode NOREAD = new CSGoldResultCode("_STI_NOREAD", -30008, "Read from server failed");
	public final static CSGoldResultCode MEMCMP = new CSGoldResultCode("_STI_MEMCMP", -30009, "Data in != data out");
	public final static CSGoldResultCode NOTP = new CSGoldResultCode("_STI_NOTP", -30010, "Server cannot communicate with TP");
	public final static CSGoldResultCode PUTIPWD = new CSGoldResultCode("_STI_PUTIPWD", -30011, "Setting an IP Word failed");
	public final static CSGoldResultCode GETIPWD = new CSGoldResultCode("_STI_GETIPWD", -30012, "Getting an IP Word failed");
	public final static CSGoldResultCode PUTIPDWD = new CSGoldResultCode("_STI_PUTIPDWD", -30013, "Setting an IP DWord failed");
	public final static CSGoldResultCode GETIPDWD = new CSGoldResultCode("_STI_GETIPDWD", -30014, "Could not get IP DWord from structure");
	public final static CSGoldResultCode PUTIPBY = new CSGoldResultCode("_STI_PUTIPBY", -30015, "Could not set IP Bytes in structure");
	public final static CSGoldResultCode GETIPBY = new CSGoldResultCode("_STI_GETIPBY", -30016, "Could not get IP Bytes from structure");
	public final static CSGoldResultCode AMTBAD = new CSGoldResultCode("_STI_AMTBAD", -30017, "Credit/debit amount invalid");
	public final static CSGoldResultCode NOCONFIG = new CSGoldResultCode("_STI_NOCONFIG", -30018, "Configuration file not loaded");
	public final static CSGoldResultCode CFG_RISK = new CSGoldResultCode("_STI_CFG_RISK", -30019, "Risk amount missing from config");
	public final static CSGoldResultCode CFG_PATH = new CSGoldResultCode("_STI_CFG_PATH", -30020, "Offline path is missing from config");
	public final static CSGoldResultCode CFG_OFFL = new CSGoldResultCode("_STI_CFG_OFFL", -30021, "Offline tag missing in config");
	public final static CSGoldResultCode CFG_DCSRV = new CSGoldResultCode("_STI_CFG_DCSRV", -30022, "DC IP missing from config");
	public final static CSGoldResultCode CFG_TPSRV = new CSGoldResultCode("_STI_CFG_TPSRV", -30023, "TP IP missing from config");
	public final static CSGoldResultCode CFG_CRYPT = new CSGoldResultCode("_STI_CFG_CRYPT", -30024, "Crypt key missing from config");
	/**
	 * Values jump from -30024 to -30030 here, so findByVal returns UNEXPECTED_ERROR for -30025
	 * through -30029.
	 */
	public final static CSGoldResultCode CANNOTFWD = new CSGoldResultCode("_STI_CANNOTFWD", -30030, "Could not forward transaction to file");
	public final static CSGoldResultCode TRANFWD = new CSGoldResultCode("_STI_TRANFWD", -30031, "Transaction was forwarded to file");
	public final static CSGoldResultCode DENIED = new CSGoldResultCode("_STI_DENIED", -30032, "Transaction was denied");
	public final static CSGoldResultCode UP_OK = new CSGoldResultCode("_STI_UP_OK", -30033, "Transaction upload successful");
	public final static CSGoldResultCode UP_RETRANS = new CSGoldResultCode("_STI_UP_RETRANS", -30034, "Resend current transaction for upload");
	public final static CSGoldResultCode UP_STOP = new CSGoldResultCode("_STI_UP_STOP", -30035, "Stop uploading transactions");
}
