/*
 * Records one card deposit made by an account through a gateway into a purse, with the gateway's
 * reference, message and status kept beside the local amounts. Most keys are ints, but the
 * approved account key and the ledger key are Integer, so they can stay null until known. Every
 * setter reports the change to setModified before assigning. getUserFeeAmount derives the fee from
 * the two stored amounts instead of storing it.
 */
package com.valvizo.value;

import com.valvizo.extended.Price;
import com.valvizo.types.CreditCardGatewayType;
import com.valvizo.types.CreditCardProcessStatus;
import com.valvizo.types.CreditCardType;

import java.sql.Timestamp;

/**
 * A bank card deposit made through a payment gateway: who paid, into which purse, the amounts,
 * the card details collected locally and the gateway's answer. The total amount is the deposit plus
 * the user's convenience fee.
 */
public class CreditCardTran extends DataTransferObject {

	private static final long serialVersionUID = 4677561784608965677L;

	private boolean locallyCollected;
	private CreditCardType cardType;
	private String lastFour;
	/**
	 * gatewayKey and gatewayType are set separately, so nothing in this class keeps the two in
	 * step.
	 */
	private int gatewayKey;
	private CreditCardGatewayType gatewayType;
	private int accountKey;
	private int paySourceKey;
	private int payPointKey;
	/**
	 * Null until set; setModified treats null to a key as a change and null to null as none.
	 */
	private Integer approvedAccountKey;
	private int purseKey;
	/**
	 * tranAmount and totalTranAmount start null, unlike the amounts in the gateway settings, and
	 * getUserFeeAmount reads both.
	 */
	private Price tranAmount;
	private Price totalTranAmount;
	private Price gatewayFee;
	private String gatewayReferenceNumber;
	private String gatewayMessage;
	private CreditCardProcessStatus processStatus;
	/** A new transaction is dated when it is created. */
	private Timestamp tranDate = new Timestamp(System.currentTimeMillis());
	private String clientIP;
	/**
	 * An Integer like approvedAccountKey, so it stays null until a ledger key is set.
	 */
	private Integer tranLedgerKey;

	public boolean isLocallyCollected() {
		return locallyCollected;
	}

	public void setLocallyCollected(boolean locallyCollected) {
		setModified(this.locallyCollected, locallyCollected);
		this.locallyCollected = locallyCollected;
	}

	public CreditCardType getCardType() {
		return cardType;
	}

	public void setCardType(CreditCardType cardType) {
		setModified(this.cardType, cardType);
		this.cardType = cardType;
	}

	public String getLastFour() {
		return lastFour;
	}

	public void setLastFour(String lastFour) {
		// Kept as a string, so leading zeros such as 0042 survive.
		setModified(this.lastFour, lastFour);
		this.lastFour = lastFour;
	}

	public int getGatewayKey() {
		return gatewayKey;
	}

	public void setGatewayKey(int gatewayKey) {
		setModified(this.gatewayKey, gatewayKey);
		this.gatewayKey = gatewayKey;
	}

	public CreditCardGatewayType getGatewayType() {
		return gatewayType;
	}

	public void setGatewayType(CreditCardGatewayType gatewayType) {
		setModified(this.gatewayType, gatewayType);
		this.gatewayType = gatewayType;
	}

	public int getAccountKey() {
		return accountKey;
	}

	public void setAccountKey(int accountKey) {
		setModified(this.accountKey, accountKey);
		this.accountKey = accountKey;
	}

	public int getPaySourceKey() {
		return paySourceKey;
	}

	public void setPaySourceKey(int paySourceKey) {
		setModified(this.paySourceKey, paySourceKey);
		this.paySourceKey = paySourceKey;
	}

	public int getPayPointKey() {
		return payPointKey;
	}

	public void setPayPointKey(int payPointKey) {
		setModified(this.payPointKey, payPointKey);
		this.payPointKey = payPointKey;
	}

	public Integer getApprovedAccountKey() {
		return approvedAccountKey;
	}

	public void setApprovedAccountKey(Integer approvedAccountKey) {
		// The Integer goes through the object overload of setModified, which compares by equals,
		// so setting 5 over an existing 5 is no change even when it is a different Integer
		// instance.
		setModified(this.approvedAccountKey, approvedAccountKey);
		this.approvedAccountKey = approvedAccountKey;
	}

	public int getPurseKey() {
		return purseKey;
	}

	public void setPurseKey(int purseKey) {
		setModified(this.purseKey, purseKey);
		this.purseKey = purseKey;
	}

	public Price getTranAmount() {
		return tranAmount;
	}

	public void setTranAmount(Price tranAmount) {
		setModified(this.tranAmount, tranAmount);
		this.tranAmount = tranAmount;
	}

	public Price getTotalTranAmount() {
		return totalTranAmount;
	}

	public void setTotalTranAmount(Price totalTranAmount) {
		setModified(this.totalTranAmount, totalTranAmount);
		this.totalTranAmount = totalTranAmount;
	}

	public Price getGatewayFee() {
		return gatewayFee;
	}

	public void setGatewayFee(Price gatewayFee) {
		setModified(this.gatewayFee, gatewayFee);
		this.gatewayFee = gatewayFee;
	}

	public String getGatewayReferenceNumber() {
		return gatewayReferenceNumber;
	}

	public void setGatewayReferenceNumber(String gatewayReferenceNumber) {
		setModified(this.gatewayReferenceNumber, gatewayReferenceNumber);
		this.gatewayReferenceNumber = gatewayReferenceNumber;
	}

	public String getGatewayMessage() {
		return gatewayMessage;
	}

	public void setGatewayMessage(String gatewayMessage) {
		setModified(this.gatewayMessage, gatewayMessage);
		this.gatewayMessage = gatewayMessage;
	}

	public CreditCardProcessStatus getProcessStatus() {
		return processStatus;
	}

	public void setProcessStatus(CreditCardProcessStatus processStatus) {
		setModified(this.processStatus, processStatus);
		this.processStatus = processStatus;
	}

	public Timestamp getTranDate() {
		return tranDate;
	}

	public void setTranDate(Timestamp tranDate) {
		// A row load replaces the creation-time default without flagging the value modified, since
		// setModified does nothing while a row is loading.
		setModified(this.tranDate, tranDate);
		this.tranDate = tranDate;
	}

	public String getClientIP() {
		return clientIP;
	}

	public void setClientIP(String clientIP) {
		setModified(this.clientIP, clientIP);
		this.clientIP = clientIP;
	}

	public Integer getTranLedgerKey() {
		return tranLedgerKey;
	}

	public void setTranLedgerKey(Integer tranLedgerKey) {
		setModified(this.tranLedgerKey, tranLedgerKey);
		this.tranLedgerKey = tranLedgerKey;
	}

	/** The convenience fee the user pays on top of the deposit: total amount less deposit amount. */
	public Price getUserFeeAmount() {
		// Computed on each call with the total first and the deposit second, so a total of 10.50
		// over a 10.00 deposit gives 0.50. The result follows any later change to either amount
		// and is never stored or flagged by setModified.
		return Price.diff(totalTranAmount, tranAmount);
	}
}
