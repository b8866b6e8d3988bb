/*
 * Models request operation codes as shared constants, some of which stand for whole reserved id
 * ranges. While the class initializes, each constructor sorts its constant into an exact-id map or
 * a range list. findById resolves a code by trying the map and then the ranges in declaration
 * order. The ranges overlap named codes; ReservedVendor, for instance, spans the CUPS ids. So the
 * exact map must be consulted first for named codes to be found.
 */
package com.valvizo.ipp.type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IPPOperationType {

	// Maps the Operation IDs to the Operation types.
	private static final Map<Integer, IPPOperationType> idToOperationMap = new HashMap<Integer, IPPOperationType>();
	/**
	 * Declared, like the map, ahead of the constants. It fills in declaration order (NotUsed,
	 * ReservedIETF, then ReservedVendor), and findById scans it in that order.
	 */
	private static final List<IPPOperationType> rangeOperations = new ArrayList<IPPOperationType>();

	private int id, endId;
	private String desc;

	// The actual possible Operation Types.
	public static final IPPOperationType NotUsed = new IPPOperationType(0x0000, 0x0001, "reserved, not used");
	public static final IPPOperationType PrintJob = new IPPOperationType(0x0002, "Print-Job");
	public static final IPPOperationType PrintURI = new IPPOperationType(0x0003, "Print-URI");
	public static final IPPOperationType ValidateJob = new IPPOperationType(0x0004, "Validate-Job");
	public static final IPPOperationType CreateJob = new IPPOperationType(0x0005, "Create-Job");
	public static final IPPOperationType SendDocument = new IPPOperationType(0x0006, "Send-Document");
	public static final IPPOperationType SendURI = new IPPOperationType(0x0007, "Send-URI");

	public static final IPPOperationType CancelJob = new IPPOperationType(0x0008, "Cancel-Job");
	public static final IPPOperationType GetJobAttributes = new IPPOperationType(0x0009, "Get-Job-Attributes");
	public static final IPPOperationType GetJobs = new IPPOperationType(0x000A, "Get-Jobs");
	public static final IPPOperationType GetPrinterAttributes = new IPPOperationType(0x000B, "Get-Printer-Attributes");
	public static final IPPOperationType HoldJob = new IPPOperationType(0x000C, "Hold-Job");
	public static final IPPOperationType ReleaseJob = new IPPOperationType(0x000D, "Release-Job");
	public static final IPPOperationType RestartJob = new IPPOperationType(0x000E, "Restart-Job");
	public static final IPPOperationType Reserved = new IPPOperationType(0x000F, "reserved for a future operation");

	public static final IPPOperationType PausePrinter = new IPPOperationType(0x0010, "Pause-Printer");
	public static final IPPOperationType ResumePrinter = new IPPOperationType(0x0011, "Resume-Printer");
	public static final IPPOperationType PurgeJobs = new IPPOperationType(0x0012, "Purge-Jobs");
	public static final IPPOperationType CreatePrinterSubscriptions = new IPPOperationType(0x0016, "Create-Printer-Subscriptions");
	public static final IPPOperationType GetSubscriptions = new IPPOperationType(0x0019, "Get-Subscriptions");

	// Range of operations
	public static final IPPOperationType ReservedIETF = new IPPOperationType(0x0013, 0x3FFF, "reserved for future IETF standards track");
	/**
	 * Covers 0x4000 to 0x8FFF, which contains the CUPS ids 0x4001 to 0x400D below. 0x4000 itself
	 * has no exact entry and resolves to this range.
	 */
	public static final IPPOperationType ReservedVendor = new IPPOperationType(0x4000, 0x8FFF, "reserved for vendor extensions");

	// CUPS Extensions
	public static final IPPOperationType CupsGetDefault = new IPPOperationType(0x4001, "CUPS-Get-Default");
	public static final IPPOperationType CupsGetPrinters = new IPPOperationType(0x4002, "CUPS-Get-Printers");
	public static final IPPOperationType CupsAddModifyPrinter = new IPPOperationType(0x4003, "CUPS-Add-Modify-Printer");
	public static final IPPOperationType CupsDeletePrinter = new IPPOperationType(0x4004, "CUPS-Delete-Printer");
	public static final IPPOperationType CupsGetClasses = new IPPOperationType(0x4005, "CUPS-Get-Classes");
	public static final IPPOperationType CupsAddModifyClass = new IPPOperationType(0x4006, "CUPS-Add-Modify-Class");
	public static final IPPOperationType CupsDeleteClass = new IPPOperationType(0x4007, "CUPS-Delete-Class");
	public static final IPPOperationType CupsAcceptJobs = new IPPOperationType(0x4008, "CUPS-Accept-Jobs");
	public static final IPPOperationType CupsRejectJobs = new IPPOperationType(0x4009, "CUPS-Reject-Jobs");
	public static final IPPOperationType CupsSetDefault = new IPPOperationType(0x400A, "CUPS-Set-Default");
	public static final IPPOperationType CupsGetDevices = new IPPOperationType(0x400B, "CUPS-Get-Devices");
	public static final IPPOperationType CupsGetPPDS = new IPPOperationType(0x400C, "CUPS-Get-PPDs");
	public static final IPPOperationType CupsMoveJob = new IPPOperationType(0x400D, "CUPS-Move-Job");

	// We use a simple constructor, this creates a lookup table based on the id.
	private IPPOperationType(int id, String desc) {

		this(id, id, desc);
	}

	// Range Constructor, used for operations that cover multiple ids
	private IPPOperationType(int id, int endId, String desc) {

		this.id = id;
		this.endId = endId;
		this.desc = desc;

		// Whether endId differs from id decides the collection. The two-argument constructor
		// passes id twice, so its constants always land in the map.
		if (isRange()) {

			IPPOperationType.rangeOperations.add(this);
		} else {

			IPPOperationType.idToOperationMap.put(id, this);
		}
	}

	public String getDesc() {

		return desc;
	}

	public int getId() {

		return id;
	}

	public boolean isRange() {

		return this.id != this.endId;
	}

	public boolean covers(int testID) {

		return testID >= this.id && testID <= this.endId;
	}

	/**
	 * Traced through: 0x000B hits the map and gives GetPrinterAttributes. 0x0100 misses and falls
	 * in ReservedIETF. 0x4003 hits CupsAddModifyPrinter although it lies in the vendor range.
	 * 0x9000 matches nothing and yields null. Only the static collections are read, so the
	 * instance it is called on does not change the result.
	 */
	public IPPOperationType findById(int id) {

		IPPOperationType operationType = IPPOperationType.idToOperationMap.get(id);

		if (operationType == null) {

			// Look for the range
			for (IPPOperationType testOperation : IPPOperationType.rangeOperations) {

				if (testOperation.covers(id)) {
					operationType = testOperation;
					break;
				}
			}
		}

		return operationType;
	}

	@Override
	public int hashCode() {

		return this.id;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) return (true);

		if (!(obj instanceof IPPOperationType)) return (false);

		// Compares start ids through hashCode.
		return ((IPPOperationType) obj).hashCode() == this.hashCode();
	}

}
