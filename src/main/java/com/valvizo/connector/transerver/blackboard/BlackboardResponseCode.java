/*
 * Holds the closed set of response codes the Blackboard server can return, each pairing a numeric
 * value with a fixed description. Every constant registers itself in allMap from its private
 * constructor, and find looks codes up there. Any value without a constant gets
 * UnknownResponseCode. Because the constructor is private, each code has exactly one instance, so
 * results of find can be compared with ==.
 */
package com.valvizo.connector.transerver.blackboard;

import java.util.HashMap;
import java.util.Map;

public class BlackboardResponseCode
{
	private final int value;
	private final String description;
	/**
	 * Registers into allMap as a side effect. A second constant with the same value would replace
	 * the first in the map, and find would then return only the later one.
	 */
	private BlackboardResponseCode(int value, String desc)
	{
		this.value = value;
		this.description = desc;
		allMap.put(value, this);
	}
	
	/**
	 * Must stay declared above the constants. Static fields initialize in textual order, so a
	 * constant built before this map exists would call put on null and fail class initialization.
	 */
	private static final Map<Integer, BlackboardResponseCode> allMap = new HashMap<Integer, BlackboardResponseCode>();
	/**
	 * Never returns null. For example, find(211) and find(117) have no constant and return
	 * UnknownResponseCode. find(999) returns that same instance because it is registered under 999
	 * too.
	 */
	public static final BlackboardResponseCode find(int value)
	{
		BlackboardResponseCode rc = allMap.get(value);
		if (rc != null)
			return rc;
		return UnknownResponseCode;
	}

	/**
	 * The numeric code as sent by the server; each constant's value is distinct, so it maps back
	 * through find to the same instance.
	 */
	public int getValue() {	return this.value;}
	public String getDescription() {	return this.description;}
	/**
	 * Returns only the description, so codes that share text, such as 215, 221 and 222, print the
	 * same; use getValue to tell them apart.
	 */
	public String toString()
	{	return description;	}

	// Accepted / balance responses
	public static final BlackboardResponseCode AcceptedValidNoError = new BlackboardResponseCode(0, "Accepted/Valid/No Error with Balance amount");
	/**
	 * The description is fixed text: the nnnnnn.nn pattern is returned literally and no balance is
	 * filled in here.
	 */
	public static final BlackboardResponseCode BalanceResponse = new BlackboardResponseCode(1, "Balance nnnnnn.nn or -nnnnnn.nn");
	public static final BlackboardResponseCode AuthLimitResponse = new BlackboardResponseCode(2, "Authorization Limit Balance nnnnnn.nn");

	// Message formatting errors
	public static final BlackboardResponseCode MsgLenInvalid = new BlackboardResponseCode(100, "Message Length < '44' or > '145' or not numeric type");
	public static final BlackboardResponseCode EncryptionOptionInvalid = new BlackboardResponseCode(101, "Must be '0' (no encryption/LRC) or '1' (AES/CRC)");
	public static final BlackboardResponseCode VendorNoInvalid = new BlackboardResponseCode(102, "Vendor number '0' or >'9999' or not numeric type");
	public static final BlackboardResponseCode TerminalNoInvalid = new BlackboardResponseCode(103, "Terminal number '0' or > '99999999' or not numeric type");
	public static final BlackboardResponseCode EncryptedDataInvalid = new BlackboardResponseCode(104, "Encrypted length<'48' or > '112' or not numeric type");
	public static final BlackboardResponseCode VersionInvalid = new BlackboardResponseCode(105, "Version number not '2'");
	public static final BlackboardResponseCode MsgTypeInvalid = new BlackboardResponseCode(106, "Message type '0' or > '8' or not numeric type");
	public static final BlackboardResponseCode SequenceInvalid = new BlackboardResponseCode(107, "Sequence number invalid, '0' or > '999999'");
	public static final BlackboardResponseCode TenderNoInvalid = new BlackboardResponseCode(108, "Tender number invalid, '0' or > '9999' or not numeric type");
	public static final BlackboardResponseCode DateTimeInvalid = new BlackboardResponseCode(109, "Date and time invalid character(s) or not 14 characters");
	public static final BlackboardResponseCode OnlineOptionInvalid = new BlackboardResponseCode(110, "Online flag invalid, not 'T' or 'F'");
	public static final BlackboardResponseCode AmountInvalid = new BlackboardResponseCode(111, "Transaction amount invalid characters or formatting");
	public static final BlackboardResponseCode CurrencyInvalid = new BlackboardResponseCode(112, "Currency entry not alphabetic or invalid type");
	public static final BlackboardResponseCode ManualIdOptionInvalid = new BlackboardResponseCode(113, "Manual ID entry invalid, not 'T' or 'F'");
	public static final BlackboardResponseCode CardDataInvalid = new BlackboardResponseCode(114, "ID or Card data error - invalid characters or mismatch with Manual ID entry field");
	public static final BlackboardResponseCode PINInvalid = new BlackboardResponseCode(115, "PIN number '0' or > '999999999'");
	public static final BlackboardResponseCode CashAmountInvalid = new BlackboardResponseCode(116, "Cash Equivalency amount invalid characters or not numeric type");
	/**
	 * Values 117, 119 and 120 have no constant and resolve to UnknownResponseCode.
	 */
	public static final BlackboardResponseCode CRCInvalid = new BlackboardResponseCode(118, "CRC/LRC error - calculated versus expected");
	public static final BlackboardResponseCode VendorTerminalInvalid = new BlackboardResponseCode(121, "Vendor and/or Terminal not defined");
	public static final BlackboardResponseCode CardDataEncodingInvalid = new BlackboardResponseCode(122, "ID number or Track 2 card data ID does not match the card definition encoding.");
	public static final BlackboardResponseCode EncryptionRequired = new BlackboardResponseCode(123, "Encryption/error checking of '0' and a defined encryption key in the configuration file requires the transaction request to be encrypted.");

	// Data errors
	public static final BlackboardResponseCode CardNotFound = new BlackboardResponseCode(200, "Card is not entered in the System.");
	public static final BlackboardResponseCode CardIssueCodeInvalid = new BlackboardResponseCode(201, "Issue code on the card does not match the issue code the system is expecting.");
	public static final BlackboardResponseCode LostCard = new BlackboardResponseCode(202, "Card had been reported lost or stolen.");
	public static final BlackboardResponseCode ExpiredCard = new BlackboardResponseCode(203, "Card has expired.");
	public static final BlackboardResponseCode CardNoLongerValid = new BlackboardResponseCode(204, "Card has been deleted from the Blackboard System and is no longer valid.");
	public static final BlackboardResponseCode SuspendedCard = new BlackboardResponseCode(205, "Card has been suspended.");
	public static final BlackboardResponseCode CardOnTempHold = new BlackboardResponseCode(206, "Card may not be used until the hold expires.");
	public static final BlackboardResponseCode InsufficientFunds = new BlackboardResponseCode(207, "Card account does not have a sufficient balance or credit to cover the purchase.");
	public static final BlackboardResponseCode OverPlanTransactionLimit = new BlackboardResponseCode(208, "Cardholder's transaction is over the amount allowed per transaction as defined in the account plan rules.");
	public static final BlackboardResponseCode OverPlanDailyLimit = new BlackboardResponseCode(209, "Cardholder's transaction is over the amount allowed per day as defined in the account plan rules.");
	public static final BlackboardResponseCode ExceedsAccountLimit = new BlackboardResponseCode(210, "Cardholder's transaction is over the cardholder's personal account or is about to exceed the limit.");
	
	/**
	 * Values 211 and 214 have no constant, so find maps them to UnknownResponseCode.
	 */
	public static final BlackboardResponseCode AccessDenied = new BlackboardResponseCode(212, "Cardholder is not assigned the privilege that he/she attempted to use.");
	public static final BlackboardResponseCode AccessSuspended = new BlackboardResponseCode(213, "Cardholder's privilege has been suspended.");
	public static final BlackboardResponseCode OutsideTimeAllowed = new BlackboardResponseCode(215, "Privilege plan rules do not allow the use of the privilege during the time interval in effect.");
	/**
	 * OutsideTimeAllowed through OutsideTimeAllowed4 are separate instances, so testing one
	 * constant with == does not catch the others.
	 */
	public static final BlackboardResponseCode OutsideTimeAllowed2 = new BlackboardResponseCode(216, "Privilege plan rules deny the use of the privilege during the current time period.");
	public static final BlackboardResponseCode OutsideDailyUseLimit = new BlackboardResponseCode(217, "Cardholder has already exercised the privilege because it was used at a previous time period during the day.");
	public static final BlackboardResponseCode PrivilegePlanExpired = new BlackboardResponseCode(218, "Cardholder's privilege plan has expired.");
	/**
	 * Value 219 flags a PIN that does not match the cardholder, unlike PINInvalid at 115, which
	 * flags a PIN outside the allowed range.
	 */
	public static final BlackboardResponseCode PINInvalid2 = new BlackboardResponseCode(219, "PIN entered does not match the cardholder's PIN defined in the System.");
	public static final BlackboardResponseCode OutsideLocationsAllowed = new BlackboardResponseCode(220, "Privilege plan rules deny the use of the privilege at the location where the cardholder has attempted to use it.");
	public static final BlackboardResponseCode OutsideTimeAllowed3 = new BlackboardResponseCode(221, "Privilege plan rules do not allow the use of the privilege during the time interval in effect.");
	public static final BlackboardResponseCode OutsideTimeAllowed4 = new BlackboardResponseCode(222, "Privilege plan rules do not allow the use of the privilege during the time interval in effect.");
	public static final BlackboardResponseCode HolidayDisallowed = new BlackboardResponseCode(223, "System is programmed to recognize holidays. The privilege plan rules do not allow the use of the privilege during a holiday.");
	public static final BlackboardResponseCode AbnormalError = new BlackboardResponseCode(224, "Abnormal error condition.");

	// Fallback for codes not listed above
	public static final BlackboardResponseCode UnknownResponseCode = new BlackboardResponseCode(999, "Unknown Blackboard error code");
}
