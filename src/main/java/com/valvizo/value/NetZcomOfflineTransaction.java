/*
 * Holds one offline transaction record as plain fields on top of DataTransferObject, each field
 * with a getter and a setter. Every setter passes the current value and the incoming value to
 * setModified before it overwrites the field, so the inherited code receives both sides of each
 * change.
 */
package com.valvizo.value;

import com.valvizo.extended.Price;
import com.valvizo.types.OfflineTransStatusType;

import java.sql.Timestamp;

/**
 * A payment a netZtouch terminal took while offline and posted later, with the status of its
 * processing.
 */
public class NetZcomOfflineTransaction extends DataTransferObject {

	private static final long serialVersionUID = -8763515677943719401L;

	/**
	 * transactionID and transactionNo are separate ints that both start at 0. Nothing here links
	 * one to the other, so each must be set from its own source.
	 */
	private int transactionID;
	/**
	 * The created, updated and posted timestamps start null and are assigned only through their
	 * own setters. No setter fills one timestamp from another.
	 */
	private Timestamp createdDate;
	private Price amount;
	private String cardNo;
	private String deviceID;
	private int transactionNo;
	private boolean userPINEnabled;
	private String notes;
	private Timestamp updatedDate;
	private OfflineTransStatusType status;
	private String ip;
	private String mac;
	private Timestamp postedDate;

	public int getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(int transactionID) {
		// The old value has to be read before the assignment below. Swapping the two lines would
		// pass setModified the new value twice. Every other setter here keeps the same order.
		setModified(this.transactionID, transactionID);
		this.transactionID = transactionID;
	}

	public Timestamp getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Timestamp createdDate) {
		setModified(this.createdDate, createdDate);
		this.createdDate = createdDate;
	}

	public Price getAmount() {
		return amount;
	}

	public void setAmount(Price amount) {
		setModified(this.amount, amount);
		this.amount = amount;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		setModified(this.cardNo, cardNo);
		this.cardNo = cardNo;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		setModified(this.deviceID, deviceID);
		this.deviceID = deviceID;
	}

	public int getTransactionNo() {
		return transactionNo;
	}

	public void setTransactionNo(int transactionNo) {
		setModified(this.transactionNo, transactionNo);
		this.transactionNo = transactionNo;
	}

	/**
	 * This is a boolean property, so its getter uses the is prefix. It starts false.
	 */
	public boolean isUserPINEnabled() {
		return userPINEnabled;
	}

	public void setUserPINEnabled(boolean userPINEnabled) {
		setModified(this.userPINEnabled, userPINEnabled);
		this.userPINEnabled = userPINEnabled;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		setModified(this.notes, notes);
		this.notes = notes;
	}

	public Timestamp getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(Timestamp updatedDate) {
		setModified(this.updatedDate, updatedDate);
		this.updatedDate = updatedDate;
	}

	/**
	 * The status is null until setStatus is called, because the field has no default.
	 */
	public OfflineTransStatusType getStatus() {
		return status;
	}

	public void setStatus(OfflineTransStatusType status) {
		setModified(this.status, status);
		this.status = status;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		setModified(this.ip, ip);
		this.ip = ip;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		setModified(this.mac, mac);
		this.mac = mac;
	}

	public Timestamp getPostedDate() {
		return postedDate;
	}

	public void setPostedDate(Timestamp postedDate) {
		setModified(this.postedDate, postedDate);
		this.postedDate = postedDate;
	}
}
