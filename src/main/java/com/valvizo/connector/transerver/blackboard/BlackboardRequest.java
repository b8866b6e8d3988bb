/*
 * Holds the fields of one Blackboard request, with setters that enforce numeric ranges by throwing
 * IllegalArgumentException before a bad value is stored. The controller fills it through
 * createRequest() and its do*Request methods. Fields without a check, such as the amount, date, ID
 * data, pad and CRC, accept any value, including null for the object types.
 */
package com.valvizo.connector.transerver.blackboard;

import java.util.Date;

/**
 * 
 * Represents a Blackboard request object.
 *
 */
public class BlackboardRequest {
	public static final char FieldSeparator = '~';
	public static final int ENCRYPTION_NONE = 0;
	public static final int ENCRYPTION_AES = 1;
	/**
	 * Upper bound for setSeqNo(); the controller also passes it as the limit when drawing sequence
	 * numbers.
	 */
	public static final int MAX_TRANSACTION_NUMBER = 999999;

	/**
	 * Defaults hold until a setter runs: no encryption, version 1, USD as the currency, and a null
	 * message type.
	 */
	private int encryptionType = ENCRYPTION_NONE;
	private int vendorNo = 0;
	private long terminalNo = 0;
	private int encryptedLength = 0;
	private int versionNo = 1;
	private MessageType messageType = null;
	private long seqNo = 0;
	private int tenderNo = 0;
	private Date dateTime;
	private boolean onlineFlag;
	private float tranAmount = 0;
	private String currency = "USD";
	private boolean manualIdEntry;
	private String idData;
	private long pin;
	private double cashEquivAmount;
	private String encryptionPad;
	private String crc;

	public int getEncryptionType() {
		return encryptionType;
	}

	public void setEncryptionType(int encryptionType) {
		// Only ENCRYPTION_NONE and ENCRYPTION_AES are accepted.
		if ((encryptionType != ENCRYPTION_NONE) && (encryptionType != ENCRYPTION_AES)) {
			throw new IllegalArgumentException("Encryption type must be either 0 or 1.");
		}
		this.encryptionType = encryptionType;
	}

	public int getVendorNo() {
		return vendorNo;
	}

	public void setVendorNo(int vendorNo) {
		if ((vendorNo > 9999) || (vendorNo < 1)) {
			throw new IllegalArgumentException("Vendor number must be between 1 and 9999.");
		}
		this.vendorNo = vendorNo;
	}

	public long getTerminalNo() {
		return terminalNo;
	}

	public void setTerminalNo(long terminalNo) {
		if ((terminalNo > 99999999) || (terminalNo < 1)) {
			throw new IllegalArgumentException("Terminal number must be between 1 and 99999999.");
		}
		this.terminalNo = terminalNo;
	}

	public int getEncryptedLength() {
		return encryptedLength;
	}

	public void setEncryptedLength(int encryptedLength) {
		// Zero is allowed outside the 48 to 112 range, matching the field's default.
		if (((encryptedLength > 112) || (encryptedLength < 48)) && (encryptedLength != 0)) {
			throw new IllegalArgumentException("Encryption length must be between 48 and 112 or 0.");
		}
		this.encryptedLength = encryptedLength;
	}

	public int getVersionNo() {
		return versionNo;
	}

	public void setVersionNo(int versionNo) {
		if ((versionNo > 9999) || (versionNo < 1)) {
			throw new IllegalArgumentException("Version number must be between 1 and 9999.");
		}
		this.versionNo = versionNo;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	public long getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(long seqNo) {
		// Zero is rejected, so the sequence source must start at 1; 999999 is the last valid
		// number.
		if ((seqNo > MAX_TRANSACTION_NUMBER) || (seqNo < 1)) {
			throw new IllegalArgumentException("Sequence number must be between 1 and " + MAX_TRANSACTION_NUMBER + "; " + seqNo + " is not in range.");
		}
		this.seqNo = seqNo;
	}

	public int getTenderNo() {
		return tenderNo;
	}

	public void setTenderNo(int tenderNo) {
		// Zero is accepted, but -1, which the controller uses to mean no secondary tender, is
		// rejected.
		if ((tenderNo > 9999) || (tenderNo < 0)) {
			throw new IllegalArgumentException("Tender number must be between 0 and 9999.");
		}
		this.tenderNo = tenderNo;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public boolean isOnlineFlag() {
		return onlineFlag;
	}

	public void setOnlineFlag(boolean onlineFlag) {
		this.onlineFlag = onlineFlag;
	}

	public float getTranAmount() {
		return tranAmount;
	}

	/**
	 * No range or sign check is made here. The controller passes 0 for inquiries and whole unit
	 * counts for count requests.
	 */
	public void setTranAmount(float tranAmount) {
		this.tranAmount = tranAmount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public boolean isManualIdEntry() {
		return manualIdEntry;
	}

	public void setManualIdEntry(boolean manualIdEntry) {
		this.manualIdEntry = manualIdEntry;
	}

	public String getIdData() {
		return idData;
	}

	public void setIdData(String idData) {
		this.idData = idData;
	}

	public long getPin() {
		return pin;
	}

	public void setPin(long pin) {
		// Accepts 0 through 999999999, so at most nine digits.
		if ((pin > 999999999) || (pin < 0)) {
			throw new IllegalArgumentException("PIN number must be between 0 and 999999999.");
		}
		this.pin = pin;
	}

	public double getCashEquivAmount() {
		return cashEquivAmount;
	}

	public void setCashEquivAmount(double cashEquivAmount) {
		this.cashEquivAmount = cashEquivAmount;
	}

	public String getEncryptionPad() {
		return encryptionPad;
	}

	public void setEncryptionPad(String encryptionPad) {
		this.encryptionPad = encryptionPad;
	}

	public String getCrc() {
		return crc;
	}

	public void setCrc(String crc) {
		this.crc = crc;
	}
}
