/*
 * Holds the values of one Odyssey PCS request, which the connection reads field by field to build
 * the field-separated text it sends. Setters check numeric ranges and turn null strings into empty
 * ones. The terminal address, transaction function and entry mode stay null until set, and the
 * other fields default to zero, empty or null.
 */
package com.valvizo.connector.transerver.cbord.odysseypcs;

import java.util.Date;

/**
 * A class for encapsulating an Odyssey PCS request.  Default attribute values are
 * set for all fields except the terminal address, transaction function and entry mode.
 *
 */
public class OdysseyPCSRequest {

	private String terminalAddress;
	/**
	 * A value of zero or less tells the connection's execute to fetch a number for this terminal
	 * and store it here before sending.
	 */
	private long tranNo = 0L;
	private int operatorNo = 0;
	private OdysseyPCSTransactionFunction tranFunction = null;
	private int tenderNo = 0;
	private double taxableAmount = 0.0;
	private double nontaxableAmount = 0.0;
	private double tax = 0.0;
	private String swipeData = "";
	private OdysseyPCSEntryMode entryMode = null;
	private String chargeCode = "";
	private Date logDateTime = null;

	/** Creates a request with default values. */
	public OdysseyPCSRequest () {}

    public String getTerminalAddress() {
        return terminalAddress;
    }

    /**
     * No check is made here, yet execute sends this address ahead of the command, counts it in the
     * length prefix and builds the key "Terminal" plus this address from it.
     */
    public void setTerminalAddress(String terminalAddress) {
        this.terminalAddress = terminalAddress;
    }
    
	public long getTranNo() {
		return tranNo;
	}

	public void setTranNo(long tranNo) {
		// The range 0 to 999999 matches the six-digit limit the request formatter uses, so 1000000
		// is rejected here rather than sent.
		if (!(tranNo <= OdysseyPCSConnection.MAX_TRANSACTION_NUMBER && tranNo >= 0L))
			throw new IllegalArgumentException("Transaction number must be between 0 and " +
				OdysseyPCSConnection.MAX_TRANSACTION_NUMBER + '.');
		this.tranNo = tranNo;
	}

	public int getOperatorNo() {
		return operatorNo;
	}

	public void setOperatorNo(int operatorNo) {
		if (!(operatorNo <= 9999 && operatorNo >= 0))
			throw new IllegalArgumentException("Operator number must be between 0 and 9999.");
		this.operatorNo = operatorNo;
	}

	public OdysseyPCSTransactionFunction getTranFunction() {
		return tranFunction;
	}

	public void setTranFunction(OdysseyPCSTransactionFunction tranFunction) {
		this.tranFunction = tranFunction;
	}

	public int getTenderNo() {
		return tenderNo;
	}

	public void setTenderNo(int tenderNo) {
		if (!(tenderNo <= 9999 && tenderNo >= 0))
			throw new IllegalArgumentException("Tender number must be between 0 and 9999.");
		this.tenderNo = tenderNo;
	}

	public double getTaxableAmount() {
		return taxableAmount;
	}

	public void setTaxableAmount(double taxableAmount) {
		if (taxableAmount < 0)
			throw new IllegalArgumentException("Taxable amount must be positive.");
		this.taxableAmount = taxableAmount;
	}

	public double getNontaxableAmount() {
		return nontaxableAmount;
	}

	public void setNontaxableAmount(double nontaxableAmount) {
		if (nontaxableAmount < 0)
			throw new IllegalArgumentException("Nontaxable amount must be positive.");
		this.nontaxableAmount = nontaxableAmount;
	}

	public double getTax() {
		return tax;
	}

	public void setTax(double tax) {
		this.tax = tax;
	}

	public String getSwipeData() {
		return swipeData;
	}

	public void setSwipeData(String swipeData) {
		// Null becomes "" so that StringBuilder.append in the formatter does not write the text
		// "null" into the swipe field.
		if (swipeData == null)
			this.swipeData = "";
        else
            this.swipeData = swipeData;
	}

	public OdysseyPCSEntryMode getEntryMode() {
		return entryMode;
	}

	public void setEntryMode(OdysseyPCSEntryMode entryMode) {
		this.entryMode = entryMode;
	}

	public String getChargeCode() {
		return chargeCode;
	}

	public void setChargeCode(String chargeCode) {
		// Null and "" both store "", which the formatter treats as no charge code; anything else
		// must be exactly two characters, so "A" throws.
		if (!(chargeCode == null || chargeCode.length() == 0)) {
			if (chargeCode.length() != 2)
				throw new IllegalArgumentException("Charge code must be 2 characters.");
			this.chargeCode = chargeCode;
		} else
			this.chargeCode = "";
	}

	public Date getLogDateTime() {
		return logDateTime;
	}

	/**
	 * When non-null, this is sent as the last field in MMddHHmm form, after a separator that
	 * follows the charge code.
	 */
	public void setLogDateTime(Date logDateTime) {
		this.logDateTime = logDateTime;
	}
}
