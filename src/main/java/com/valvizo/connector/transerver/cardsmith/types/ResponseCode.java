/*
 * Defines the two-character response codes as shared constants, each paired with a readable name.
 * Each constant's constructor registers it in a list kept in declaration order and in a map keyed
 * by code. asList and findByCode read these registries once the class is initialized. isApproval
 * compares a code against the Approved constant.
 */
package com.valvizo.connector.transerver.cardsmith.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResponseCode {

	private String code;
	private String name;

	/**
	 * These two collections must stay declared above the constants: static fields initialize in
	 * textual order, so a constant placed earlier would call the constructor while all and map are
	 * still null, and class initialization would fail with a NullPointerException.
	 */
	private static final List<ResponseCode> all = new ArrayList<ResponseCode>();
	private static final Map<String, ResponseCode> map = new HashMap<String, ResponseCode>();

	/**
	 * Private, so the only instances are the constants below, and each registers itself. A
	 * repeated code would replace the earlier entry in map while both stay in all.
	 */
	private ResponseCode(String code, String name) {
		this.code = code;
		this.name = name;

		all.add(this);
		map.put(code, this);
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/**
	 * True only for code "00"; ApprovedWithPositiveID ("08") returns false.
	 */
	public boolean isApproval() {
		return code.equals(Approved.code);
	}

	/**
	 * Copies the registry and wraps the copy, so callers get the constants in declaration order,
	 * and any attempt to add or remove throws UnsupportedOperationException.
	 */
	public static List<ResponseCode> asList() {
		return Collections.unmodifiableList(new ArrayList<ResponseCode>(all));
	}

	/**
	 * Exact, case-sensitive lookup: "05" returns Declined, but "5" or "05 " returns null, as does
	 * any code not declared here, so callers must handle null.
	 */
	public static ResponseCode findByCode(String code) {
	    return map.get(code);
	}

	/**
	 * Codes are strings rather than numbers because some contain letters, such as "N0" and "XA",
	 * and the leading zero is part of the code.
	 */
	public static final ResponseCode Approved		 	 		= new ResponseCode("00", "Approved");
	public static final ResponseCode Referral			 	 	= new ResponseCode("01", "Referral/Call Issuer");

	public static final ResponseCode PickUpCard 			 	= new ResponseCode("04", "Pick up Card");
	public static final ResponseCode Declined 				 	= new ResponseCode("05", "Declined");

	public static final ResponseCode ApprovedWithPositiveID   = new ResponseCode("08", "Approved with Positive ID");
	public static final ResponseCode InvalidTransaction 	 	= new ResponseCode("12", "Invalid transaction");
	public static final ResponseCode InvalidAmount 		 	   = new ResponseCode("13", "Invalid amount");
	public static final ResponseCode InvalidAccountNo 		 	= new ResponseCode("14", "Invalid account number");
	public static final ResponseCode NoSuchIssuer 			 	= new ResponseCode("15", "No such issuer");
	public static final ResponseCode RetryTransaction		   = new ResponseCode("19", "Re-enter transaction");
	public static final ResponseCode NoActionTaken			   = new ResponseCode("21", "No action taken");
	public static final ResponseCode MissingAccountNo 			 = new ResponseCode("25", "Unable to locate record or missing account number");

	public static final ResponseCode TemporarilyUnavailable	  = new ResponseCode("28", "Temporarily unavailable");
	public static final ResponseCode ReferToIssuer			   = new ResponseCode("32", "Refer to issuer, special condition");
	public static final ResponseCode InvalidMerchant			  = new ResponseCode("33", "Invalid merchant");
	public static final ResponseCode InvalidTerminal			  = new ResponseCode("34", "Invalid terminal");
	public static final ResponseCode Error						  = new ResponseCode("36", "Error");
	public static final ResponseCode PickUpCard2 			 	= new ResponseCode("37", "Pick up Card, special condition");
	public static final ResponseCode PickUpCardStolen			= new ResponseCode("43", "Pick up Card, stolen");

	public static final ResponseCode InsufficientFunds 		= new ResponseCode("51", "Insufficient funds");
	public static final ResponseCode NoCheckingAccount		   = new ResponseCode("52", "No checking account");
	public static final ResponseCode NoSavingsAccount 		   = new ResponseCode("53", "No savings account");
	public static final ResponseCode CardExpired 			 	 = new ResponseCode("54", "Expired card");
	public static final ResponseCode IncorrectPIN			  	= new ResponseCode("55", "Incorrect PIN");

	public static final ResponseCode TranNotPermitted			 = new ResponseCode("57", "Transaction not permitted to cardholder");

	public static final ResponseCode ExceedsWithdrawalLimit		= new ResponseCode("61", "Exceeds withdrawal amount limit");
	public static final ResponseCode RestrictedCard			  	= new ResponseCode("62", "Restricted card");
	public static final ResponseCode SecurityViolation			 = new ResponseCode("63", "Security violation");
	public static final ResponseCode ActivityCountLimitExceeded   = new ResponseCode("65", "Activity count limit exceeded");
	public static final ResponseCode NegativeFileDecline 		 = new ResponseCode("68", "Negative File Decline");
	public static final ResponseCode LostCard                    = new ResponseCode("69", "Lost Card");
	public static final ResponseCode PINAttemptLimitExceeded	  = new ResponseCode("75", "Allowable number of PIN entry tries exceeded");
	public static final ResponseCode NoSuchRecord				  = new ResponseCode("76", "No such record");
	public static final ResponseCode InconsistentData			   = new ResponseCode("77", "Inconsistent Data");

	public static final ResponseCode InvalidDate				   = new ResponseCode("80", "Invalid date");
	public static final ResponseCode CryptoError				   = new ResponseCode("81", "Cryptographic error in PIN or CVV");
	public static final ResponseCode IncorrectCVV		 		 = new ResponseCode("82", "Incorrect CVV");
	public static final ResponseCode UnableToVerifyPIN		    = new ResponseCode("83", "Unable to verify PIN");
	public static final ResponseCode IncorectCVV2		 		 = new ResponseCode("84", "Incorrect CVV2");
	public static final ResponseCode NoReasonDeclineAVS		   = new ResponseCode("85", "No reason to decline request for AVS");

	public static final ResponseCode HostNotAvailable			 = new ResponseCode("91", "Host Not Available");

	public static final ResponseCode ViolationOfLaw			   = new ResponseCode("93", "Transaction cannot be completed, violation of law");

	public static final ResponseCode SystemMalfunction			= new ResponseCode("95", "System malfunction");

	public static final ResponseCode ForceSTIP                 = new ResponseCode("N0", "Force STIP");
	public static final ResponseCode CashServiceNotAvailable   = new ResponseCode("N3", "Cash service not available");
	public static final ResponseCode MiscError                 = new ResponseCode("NA", "Decline/No Reply/No Such Host/Invalid Category");
	/**
	 * XA and XD are separate entries with the same name, so findByCode tells them apart while
	 * getName does not.
	 */
	public static final ResponseCode ForwardToIssuer   		  = new ResponseCode("XA", "Forward to issuer");
	public static final ResponseCode ForwardToIssuer2   		= new ResponseCode("XD", "Forward to issuer"); // same as forward to issuer..?

} // END ResponseCode
