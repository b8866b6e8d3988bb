/*
 * Gathers the values of one request, body and headers alike, in a mutable bean that callers fill
 * through setters and read through getters. It adds no checks, so each value is exactly what was
 * set, or its default.
 */
package com.branevia.rest;

import com.valvizo.extended.Price;
import com.branevia.netzcom.AuthType;

/**
 * A netZcom REST v4 request: the client fields of the JSON body (see ZPayHelper.parseNetZcomRest)
 * and the vendor, site and device of the request headers.
 */
public class NetZcomRestRequest {

	/**
	 * This is null until set, because no default is given for the enum.
	 */
	private AuthType authType;
	private String clientID;
	private String cardNumber;
	private String networkID;
	private String userPIN;
	/**
	 * This is a primitive, so it reads false when the request never set it.
	 */
	private boolean userPINenabled;
	private String departmentCode;
	// a balance request carries no amount
	private Price amount = Price.Zero;
	/**
	 * Both keys are primitives and read 0 when unset, so an unset key cannot be told apart from a
	 * key given as 0.
	 */
	private int accountID;
	private int lastJobKey;
	private String host;
	private String application;
	private String build;
	private String vendorId;
	/**
	 * The credential and password are kept as plain strings, exactly as set.
	 */
	private String credential;
	private String password;
	private String siteId;
	private String deviceId;

	public AuthType getAuthType() {
		return authType;
	}

	public void setAuthType(AuthType authType) {
		this.authType = authType;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getNetworkID() {
		return networkID;
	}

	public void setNetworkID(String networkID) {
		this.networkID = networkID;
	}

	public String getUserPIN() {
		return userPIN;
	}

	public void setUserPIN(String userPIN) {
		this.userPIN = userPIN;
	}

	public boolean isUserPINenabled() {
		return userPINenabled;
	}

	public void setUserPINenabled(boolean userPINenabled) {
		this.userPINenabled = userPINenabled;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	public Price getAmount() {
		return amount;
	}

	/**
	 * Passing null here replaces the Price.Zero default, after which getAmount returns null.
	 */
	public void setAmount(Price amount) {
		this.amount = amount;
	}

	public void setAccountID(int accountID) {
		this.accountID = accountID;
	}

	public void setLastJobKey(int lastJobKey) {
		this.lastJobKey = lastJobKey;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public String getVendorId() {
		return vendorId;
	}

	public void setVendorId(String vendorId) {
		this.vendorId = vendorId;
	}

	public void setCredential(String credential) {
		this.credential = credential;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
