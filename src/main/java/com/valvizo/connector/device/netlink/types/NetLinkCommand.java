/*
 * Enumerates NetLink command codes as shared instances, each pairing a short code such as "1A" or
 * "7L" with a readable name. Each private-constructor call adds its instance to a static map keyed
 * by code. find turns a code into its instance, falling back to Unknown, and hasCommand tests
 * whether a code is registered. Equality and hashing depend only on the code.
 */
package com.valvizo.connector.device.netlink.types;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NetLinkCommand implements Serializable {

	private static final long serialVersionUID = 5182851774981414069L;

	/**
	 * Declared above the constants because their constructors put into it during static
	 * initialization, which runs in textual order. If it were moved below them, the first
	 * constructor would hit a null map.
	 */
	private static final Map<String, NetLinkCommand> htAll = new HashMap<String, NetLinkCommand>();

	/**
	 * Its empty-string code is registered like any other, so find("") returns Unknown from the map
	 * and hasCommand("") returns true.
	 */
	public static final NetLinkCommand Unknown = new NetLinkCommand("", "Unknown Command Code");
	
	public static final NetLinkCommand GetQuickStatus = new NetLinkCommand("1A", "Get Quick Status");
	public static final NetLinkCommand GetDateTime = new NetLinkCommand("2A", "Get Date Time");
	public static final NetLinkCommand GetCommandLevelHost = new NetLinkCommand("3A", "Get Command Level Of Host");
	public static final NetLinkCommand GetSecretKey = new NetLinkCommand("4A", "Get Secret Key");

	public static final NetLinkCommand OpenSession = new NetLinkCommand("1B", "Open Session");
	public static final NetLinkCommand CloseSession = new NetLinkCommand("1C", "Close Session");
	public static final NetLinkCommand RequestAccountSynchronization = new NetLinkCommand("7A", "Request Account Synchronization");
	public static final NetLinkCommand GetStatus = new NetLinkCommand("1D", "Get Status");
	public static final NetLinkCommand GetMeters = new NetLinkCommand("1E", "Get Meters");
	public static final NetLinkCommand ClearMeters = new NetLinkCommand("1F", "Clear Meters");
	public static final NetLinkCommand GetTransactionLog = new NetLinkCommand("1G","Get Transaction Activity Log");
	public static final NetLinkCommand ClearTransactionLog = new NetLinkCommand("1H", "Clear Transaction Activity Log");
	public static final NetLinkCommand SendMeters = new NetLinkCommand("3E", "Send Meters");
	public static final NetLinkCommand GetAuthorization = new NetLinkCommand("1I", "Get Authorization");
	public static final NetLinkCommand CreateAccount = new NetLinkCommand("2I", "Create Account");
	public static final NetLinkCommand GetBalance = new NetLinkCommand("1K", "Get Balance");
	public static final NetLinkCommand DeductBalance = new NetLinkCommand("1L", "Deduct Balance");
	public static final NetLinkCommand AddBalance = new NetLinkCommand("1M", "Add Balance");
	public static final NetLinkCommand SetBalance = new NetLinkCommand("1N", "Set Balance");
	public static final NetLinkCommand Void = new NetLinkCommand("2L", "Void");
	public static final NetLinkCommand AddBalanceCreditMultiplan = new NetLinkCommand("2M", "Add Balance using credit card (authorized through Multiplan device)");
	public static final NetLinkCommand DeductBalanceJobType = new NetLinkCommand("3L", "Deduct Balance by job type");
	public static final NetLinkCommand AddBalanceCreditOther = new NetLinkCommand("3M", "Add Balance using credit card (authorized through other device)");
	public static final NetLinkCommand AddBalancePlusBonus = new NetLinkCommand("4M", "Add Balance plus bonus");
	public static final NetLinkCommand AddPositiveAccount = new NetLinkCommand("1O", "Add Positive Account");
	public static final NetLinkCommand AddPositivePIN = new NetLinkCommand("1Y", "Add Positive PIN");
	public static final NetLinkCommand AddNegativeAccount = new NetLinkCommand("1P", "Add Negative Account");
	public static final NetLinkCommand DeletePositiveAccount = new NetLinkCommand("1Q", "Delete Positive Account");
	public static final NetLinkCommand DeletePositivePIN = new NetLinkCommand("1Z", "Delete Positive PIN");
	public static final NetLinkCommand DeleteNegativeAccount = new NetLinkCommand("1R", "Delete Negative Account");
	public static final NetLinkCommand SetParameter = new NetLinkCommand("1S", "Set Parameter");

	// Print management
	public static final NetLinkCommand GetJobList = new NetLinkCommand("1T", "Get Job List");
	public static final NetLinkCommand ReleasePrintJob = new NetLinkCommand("1U", "Release Print Job");
	public static final NetLinkCommand DeletePrintJob = new NetLinkCommand("1V", "Delete Print Job");
	
	// Misc
	public static final NetLinkCommand ResetNotification = new NetLinkCommand("1X",	"Reset Notification");
	public static final NetLinkCommand ServiceAlert = new NetLinkCommand("3X",	"Service Alert");
	public static final NetLinkCommand SubmitOfflineTransactions = new NetLinkCommand("1W", "Submit Offline Transactions");

	public static final NetLinkCommand CreateClient = new NetLinkCommand("5A", "Create Client");
	public static final NetLinkCommand CreateRegister = new NetLinkCommand("5B", "Create Register");
	public static final NetLinkCommand GetLastTransaction = new NetLinkCommand("5C", "Get Last Transaction");
	public static final NetLinkCommand UpdateClient = new NetLinkCommand("6A", "Update Client");
	public static final NetLinkCommand UpdateRegister = new NetLinkCommand("6B", "Update Register");
	
	public static final NetLinkCommand TestDeductBalance = new NetLinkCommand("7L", "Test Deduct Balance");
	
	private String key;
	private String name;

	/**
	 * Leaves key and name null and does not register the instance, so hashCode and equals on it
	 * throw NullPointerException.
	 */
	public NetLinkCommand() {
	}

	private NetLinkCommand(String id, String name) {
		this.key = id;
		this.name = name;
		// Codes are case-sensitive map keys; a second constant with the same code would replace
		// the first in lookups.
		htAll.put(id, this);
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	/**
	 * Never returns null: a null code and an unmatched code such as "1g" or "9Z" both give
	 * Unknown, so callers detect a bad code by comparing against Unknown.
	 */
	public static final NetLinkCommand find(final String id) {
		if (id == null) {
			return Unknown;
		}
		
		NetLinkCommand command = htAll.get(id);
		return command == null ? Unknown : command;
	}

	/**
	 * Check if the specified command code has a command associated to it.
	 * 
	 * @param commandCode
	 *            the String containing a command code
	 * 
	 * @return true if the specified command has a matching definition, and
	 *         false if it is unknown.
	 */
	public final static boolean hasCommand(String commandCode) {

		if (commandCode == null) {
			return false;
		}

		// Looks the code up directly rather than calling find, because find turns misses into
		// Unknown and would hide the difference; "1A" gives true and "1a" gives false.
		NetLinkCommand command = htAll.get(commandCode);

		return command != null;
	}
	
	@Override
	public boolean equals(Object that) {
	    if (this == that ) return true;
	    // Compares code hash codes rather than the codes themselves, so an instance equals a
	    // constant when their codes hash alike.
	    if (that instanceof NetLinkCommand) return this.hashCode() == that.hashCode();
	    return false;
	}
	
	@Override
  public int hashCode() {
	  return key.hashCode();
	}
}
