package com.valvizo.printer.win32;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrinterStatus
{
	private long code = 0;
	private String desc = null;
	
	/**
	 * Registry of every constant, keyed by code; filled as each static field below is built, in
	 * declaration order.
	 */
	private static final Map<Long, PrinterStatus> hmAll = new HashMap<Long, PrinterStatus>();
	
	/**
	 * Each new instance registers itself, so a second instance with the same code replaces the
	 * earlier one in find and getStatusList.
	 */
	protected PrinterStatus(long code, String desc) {
		this.code = code;
		this.desc = desc;
		hmAll.put(code, this);
	}
	
	public final long getCode() {
		return code;
	}
	
	public final String getDesc() {
		return desc;
	}
	
	/**
	 * True when every bit of this code is present in bitFlags. A zero code matches any flags, so
	 * Unknown is always reported as set.
	 */
	public final boolean isSet(long bitFlags) {
		return ((bitFlags&code) == code);
	}
	
	/**
	 * Returns null for any code that is not exactly one registered value, including a combination
	 * of several bits such as 0x00000003.
	 */
	public static final PrinterStatus find(long code) {
		if (!hmAll.containsKey(code)) return null;
		return hmAll.get(code);
	}
	
	/**
	 * Collects every status whose bits are all present. For 0x00000081 the list holds Paused,
	 * Offline and Unknown, in HashMap order rather than bit order.
	 */
	public static final List<PrinterStatus> getStatusList(long flags) {
		List<PrinterStatus> statusList = new ArrayList<PrinterStatus>();
		
		for (PrinterStatus status: hmAll.values()) {
			if (status.isSet(flags)) {
				statusList.add(status);
			}
		}
		
		return statusList;
	}
	
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj instanceof PrinterStatus) {
			return (this.code == ((PrinterStatus)obj).code);
		}
		return false;
	}
	
	/**
	 * Matches equals, which compares only the code; codes above 32 bits keep only their low 32
	 * bits here.
	 */
	public int hashCode() {
		return new Long(code).intValue();
	}		
			
	/**
	 * Single-bit codes, so several may be set at once in one flags value; Unknown is the zero
	 * code.
	 */
	public static final PrinterStatus Unknown 			= new PrinterStatus(0x00000000, "Unknown");  				//Unknown? The status of the printer cannot be determined.
	public static final PrinterStatus Paused 			= new PrinterStatus(0x00000001, "Paused");   				//Printer is paused
	public static final PrinterStatus Error 			= new PrinterStatus(0x00000002, "Error");    				//Printer is in an error state
	public static final PrinterStatus PendingDeletion	= new PrinterStatus(0x00000004, "Pending Deletion"); 		//Printer is being deleted
	public static final PrinterStatus PaperJam 			= new PrinterStatus(0x00000008, "Paper Jam"); 				//Paper jam
	public static final PrinterStatus PaperOut 			= new PrinterStatus(0x00000010, "Paper Out"); 				//Out of paper
	public static final PrinterStatus ManualFeed 		= new PrinterStatus(0x00000020, "Manual Feed");  			//Manual feed required
	public static final PrinterStatus PaperProblem 		= new PrinterStatus(0x00000040, "Paper Problem");  			//Paper problem
	public static final PrinterStatus Offline 			= new PrinterStatus(0x00000080, "Offline");  				//Printer is offline
	public static final PrinterStatus IOActive 			= new PrinterStatus(0x00000100, "I/O Active");  			//Data transfering to/from spooler.
	public static final PrinterStatus Busy 				= new PrinterStatus(0x00000200, "Busy");  					//Printer is busy
	public static final PrinterStatus Printing 			= new PrinterStatus(0x00000400, "Printing");  				//Printing a job
	public static final PrinterStatus OutputBinFull 	= new PrinterStatus(0x00000800, "Output Bin Full");  		//Output bin full
	public static final PrinterStatus NotAvailable 		= new PrinterStatus(0x00001000, "Not Available");  			//Printer not available for printing
	public static final PrinterStatus Waiting 			= new PrinterStatus(0x00002000, "Waiting");  				//Waiting to print
	public static final PrinterStatus Processing 		= new PrinterStatus(0x00004000, "Processing");  			//Processing
	public static final PrinterStatus Initializing 		= new PrinterStatus(0x00008000, "Initializing");  			//Initializing
	public static final PrinterStatus WarmingUp 		= new PrinterStatus(0x00010000, "Warming Up");  			//Printer warming up
	public static final PrinterStatus TonerLow 			= new PrinterStatus(0x00020000, "Toner Low");  				//Black cartridge is running low.
	public static final PrinterStatus NoToner 			= new PrinterStatus(0x00040000, "No Toner");  				//Black cartridge is out/missing.
	public static final PrinterStatus PagePunt 			= new PrinterStatus(0x00080000, "Page Punt");  				//Too complex to print
	public static final PrinterStatus UserIntervention 	= new PrinterStatus(0x00100000, "User Intervention");  		//Requires user intervention
	public static final PrinterStatus OutOfMemory 		= new PrinterStatus(0x00200000, "Out of Memory");  			//Out of memory at the printing device.
	public static final PrinterStatus DoorOpen 			= new PrinterStatus(0x00400000, "Door Open");  				//Device cover open.
	public static final PrinterStatus ServerUnknown 	= new PrinterStatus(0x00800000, "Server Unknown");  		//Unknown server
	public static final PrinterStatus PowerSave 		= new PrinterStatus(0x01000000, "Power Save");  			//Energy saving mode
}
