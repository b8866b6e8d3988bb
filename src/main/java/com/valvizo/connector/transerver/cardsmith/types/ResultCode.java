/*
 * Defines the result codes as shared constants, each with a name and a ResultState that classifies
 * it. The private constructor registers each constant in a list kept in declaration order and in a
 * map keyed by code, and asList and findByCode read these. The four predicates test the state. For
 * every constant declared here exactly one predicate is true, since isOffline covers both failure
 * states.
 */
package com.valvizo.connector.transerver.cardsmith.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultCode {

	/**
	 * Private, so callers classify a code only through the predicates, never by the state value
	 * itself.
	 */
	private enum ResultState {
		Success,
		Reject,
		TransactionError,
		PaymentConnectorFailure,
		ExternalSystemFailure
	}

	private String code;
	private String name;
	private ResultState state;

	/**
	 * Declared before the constants so they exist when each constant's constructor adds to them;
	 * moved below, they would still be null during class initialization.
	 */
	private static final List<ResultCode> all = new ArrayList<ResultCode>();
	private static final Map<String, ResultCode> map = new HashMap<String, ResultCode>();

	private ResultCode(String code, String name, ResultState state) {
		this.code = code;
		this.name = name;
		this.state = state;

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
	 * Based on state, not code, so Approved ("00"), TransactionApproved ("01") and
	 * ReconciliationRequest ("95") all return true.
	 */
	public boolean isApproval() {
		return state.equals(ResultState.Success);
	}

	public boolean isDeclined() {
		return state.equals(ResultState.Reject);
	}

	public boolean isError() {
		return state.equals(ResultState.TransactionError);
	}

	/**
	 * True for codes 07, 08 and 10 (PaymentConnectorFailure) and 97 (ExternalSystemFailure).
	 */
	public boolean isOffline() {
		return state.equals(ResultState.ExternalSystemFailure) || state.equals(ResultState.PaymentConnectorFailure);
	}

	public static List<ResultCode> asList() {
		return Collections.unmodifiableList(new ArrayList<ResultCode>(all));
	}

	/**
	 * Returns null for any code not declared here; "1" does not match "01".
	 */
	public static ResultCode findByCode(String code) {
	    return map.get(code);
	}

	/**
	 * Two codes share the name "Transaction approved", so getName alone cannot tell "00" from
	 * "01".
	 */
	public static final ResultCode Approved     			      = new ResultCode("00", "Transaction approved", ResultState.Success);
	public static final ResultCode TransactionApproved 	      = new ResultCode("01", "Transaction approved", ResultState.Success);
	public static final ResultCode CardNotActive 	            = new ResultCode("04", "Card not activated or Cardholder not active", ResultState.Reject);
	public static final ResultCode MissingFields		          = new ResultCode("05", "Missing fields, Issuer mismatch We use this for NSF and other declines", ResultState.Reject);

	public static final ResultCode CardExpired	   			   = new ResultCode("06", "Card expired", ResultState.Reject);

	public static final ResultCode InvalidTerminal   		   = new ResultCode("07", "Invalid terminal", ResultState.PaymentConnectorFailure);
	public static final ResultCode InactiveTerminal			  	= new ResultCode("08", "Inactive terminal", ResultState.PaymentConnectorFailure);
	public static final ResultCode InactiveMerchant			  	= new ResultCode("10", "Inactive merchant", ResultState.PaymentConnectorFailure);

	public static final ResultCode DeclineSystemError		       = new ResultCode("11", "Generic decline - system error", ResultState.Reject);
	public static final ResultCode InvalidAmount 				    = new ResultCode("12", "Invalid amount", ResultState.Reject);
	public static final ResultCode DeclineNullTransaction 	      = new ResultCode("13", "Generic decline - system error (null transaction)", ResultState.TransactionError);
	public static final ResultCode InvalidMessage			       = new ResultCode("14", "Invalid message", ResultState.TransactionError);

	public static final ResultCode TransactionNotFound 			 = new ResultCode("21", "Transaction not found", ResultState.TransactionError);

	/**
	 * Counts as an error rather than a decline, so isDeclined is false for "92".
	 */
	public static final ResultCode VoidedTransaction		      = new ResultCode("92", "Voided transaction", ResultState.TransactionError);

	public static final ResultCode ReconciliationRequest 		   = new ResultCode("95", "Reconciliation request", ResultState.Success);
	public static final ResultCode PreAuthExpired 	   		   = new ResultCode("96", "Preauth expired", ResultState.Reject);

	public static final ResultCode DatabaseError 				    = new ResultCode("97", "Database error", ResultState.ExternalSystemFailure);
	public static final ResultCode AbortedTransaction			    = new ResultCode("99", "Aborted transaction", ResultState.TransactionError);

} // END ResultCode
