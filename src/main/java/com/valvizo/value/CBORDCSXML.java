/*
 * Holds the connection and tender settings for one account whose entity type is set to
 * CBORDCSXMLEntity in the constructor. Each setter passes the current value and the new value to
 * the inherited setModified before it overwrites the field. The settings come in two parallel
 * groups: a primary tender name, location, plan code and code map, and a secondary set of the same
 * four. Alongside them sit server, port, TLS, timeout, operator, vendor and offline options. No
 * method checks or derives anything, so values are stored exactly as given.
 */
package com.valvizo.value;

import com.valvizo.types.EntityType;

public class CBORDCSXML extends Account {

	private static final long serialVersionUID = 615311680157329641L;
	private String server;
	/**
	 * Fields start with these values until a setter runs: port 24201, TLS off, timeout 20 and
	 * operator "95", with the operator number kept as a String.
	 */
	private int port = 24201;
	private boolean isTLS = false;
	private int timeout = 20;
	private String operatorNo = "95";
	private String vendorName;
	private boolean allowIdAsAccountNo;
	private String tenderName;
	private String location;
	/**
	 * The plan code and code map start as empty strings, but the tender name and location start as
	 * null, so code reading an unconfigured primary group must handle both null and empty.
	 */
	private String planCode = "";
	private String codeMap = "";
	/**
	 * The secondary group mirrors the primary four fields and their starting values, with names
	 * null and codes empty.
	 */
	private String secondaryTenderName;
	private String secondaryLocation;
	private String secondaryPlanCode = "";
	private String secondaryCodeMap = "";
	/**
	 * Offline use starts disabled with a limit of 0.0, and its accessors are named
	 * isAllowOfflineTrans, setAllowOfflineTrans and getOfflineTransLimit rather than after the
	 * allowOffline field.
	 */
	private boolean allowOffline = false;
	private double offlineTransLimit = 0.0;

	public CBORDCSXML() {
		// Tags every new instance with its entity type at construction, before any setter runs.
		setEntityType(EntityType.CBORDCSXMLEntity);
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		// setModified must come before the assignment because it receives this.server, the value
		// being replaced; reversing the two lines would pass the new value twice.
		setModified(this.server, server);
		this.server = server;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		setModified(this.port, port);
		this.port = port;
	}

	public boolean isTLS() {
		return isTLS;
	}

	public void setTLS(boolean isTLS) {
		setModified(this.isTLS, isTLS);
		this.isTLS = isTLS;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		setModified(this.timeout, timeout);
		this.timeout = timeout;
	}

	public String getOperatorNo() {
		return operatorNo;
	}

	public void setOperatorNo(String operatorNo) {
		setModified(this.operatorNo, operatorNo);
		this.operatorNo = operatorNo;
	}

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		setModified(this.vendorName, vendorName);
		this.vendorName = vendorName;
	}

	public boolean isAllowIdAsAccountNo() {
		return allowIdAsAccountNo;
	}

	public void setAllowIdAsAccountNo(boolean allowIdAsAccountNo) {
		setModified(this.allowIdAsAccountNo, allowIdAsAccountNo);
		this.allowIdAsAccountNo = allowIdAsAccountNo;
	}

	public String getTenderName() {
		return tenderName;
	}

	public void setTenderName(String tenderName) {
		setModified(this.tenderName, tenderName);
		this.tenderName = tenderName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		setModified(this.location, location);
		this.location = location;
	}

	public String getPlanCode() {
		return planCode;
	}

	public void setPlanCode(String planCode) {
		setModified(this.planCode, planCode);
		this.planCode = planCode;
	}

	public String getCodeMap() {
		return codeMap;
	}

	public void setCodeMap(String codeMap) {
		setModified(this.codeMap, codeMap);
		this.codeMap = codeMap;
	}

	public String getSecondaryTenderName() {
		return secondaryTenderName;
	}

	public void setSecondaryTenderName(String secondaryTenderName) {
		setModified(this.secondaryTenderName, secondaryTenderName);
		this.secondaryTenderName = secondaryTenderName;
	}

	public String getSecondaryLocation() {
		return secondaryLocation;
	}

	public void setSecondaryLocation(String secondaryLocation) {
		setModified(this.secondaryLocation, secondaryLocation);
		this.secondaryLocation = secondaryLocation;
	}

	public String getSecondaryPlanCode() {
		return secondaryPlanCode;
	}

	public void setSecondaryPlanCode(String secondaryPlanCode) {
		setModified(this.secondaryPlanCode, secondaryPlanCode);
		this.secondaryPlanCode = secondaryPlanCode;
	}

	public String getSecondaryCodeMap() {
		return secondaryCodeMap;
	}

	public void setSecondaryCodeMap(String secondaryCodeMap) {
		setModified(this.secondaryCodeMap, secondaryCodeMap);
		this.secondaryCodeMap = secondaryCodeMap;
	}

	public boolean isAllowOfflineTrans() {
		return allowOffline;
	}

	public void setAllowOfflineTrans(boolean allowOffline) {
		setModified(this.allowOffline, allowOffline);
		this.allowOffline = allowOffline;
	}

	public double getOfflineTransLimit() {
		return offlineTransLimit;
	}

	public void setOfflineTransLimit(double offlineTransLimit) {
		setModified(this.offlineTransLimit, offlineTransLimit);
		this.offlineTransLimit = offlineTransLimit;
	}

}
