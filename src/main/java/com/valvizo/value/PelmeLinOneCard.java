/*
 * Holds the per connection settings of a PelmeLin OneCard web service as an Account subclass, with
 * the entity type stamped by the constructor. Stored fields go through setModified in each setter,
 * while the application origin id, developer key and session expiry are read from system
 * properties on every call. A changed property therefore takes effect at the next call and never
 * marks this object modified.
 */
package com.valvizo.value;

import com.valvizo.types.EntityType;
import com.valvizo.types.PelmeLinOneCardAccountType;
import com.valvizo.types.PelmeLinOneCardTerminalType;

/**
 * Settings of a PelmeLin OneCard web service connection. The origin id, developer key and session
 * length identify this application to the service; they are not stored per connection and come from
 * the system properties pelmelin.onecard.originID, pelmelin.onecard.developerKey and
 * pelmelin.onecard.sessionExpiryInMinutes (30 when not set).
 */
public class PelmeLinOneCard extends Account {

	private static final long serialVersionUID = -5594037139724139280L;

	private String webServiceUrl;
	private String terminalID;
	/**
	 * Terminal and account type are enums and stay null until set.
	 */
	private PelmeLinOneCardTerminalType terminalType;
	private PelmeLinOneCardAccountType accountType;
	private String operatorID;
	private String operatorPassword;
	private String purseID;

	public PelmeLinOneCard() {
		setEntityType(EntityType.PelmeLinOneCardEntity);
	}

	public String getWebServiceUrl() {
		return webServiceUrl;
	}

	public void setWebServiceUrl(String webServiceUrl) {
		setModified(this.webServiceUrl, webServiceUrl);
		this.webServiceUrl = webServiceUrl;
	}

	public String getTerminalID() {
		return terminalID;
	}

	public void setTerminalID(String terminalID) {
		setModified(this.terminalID, terminalID);
		this.terminalID = terminalID;
	}

	public PelmeLinOneCardTerminalType getTerminalType() {
		return terminalType;
	}

	public void setTerminalType(PelmeLinOneCardTerminalType terminalType) {
		setModified(this.terminalType, terminalType);
		this.terminalType = terminalType;
	}

	public PelmeLinOneCardAccountType getAccountType() {
		return accountType;
	}

	public void setAccountType(PelmeLinOneCardAccountType accountType) {
		setModified(this.accountType, accountType);
		this.accountType = accountType;
	}

	public String getOperatorID() {
		return operatorID;
	}

	public void setOperatorID(String operatorID) {
		setModified(this.operatorID, operatorID);
		this.operatorID = operatorID;
	}

	public String getOperatorPassword() {
		return operatorPassword;
	}

	public void setOperatorPassword(String operatorPassword) {
		setModified(this.operatorPassword, operatorPassword);
		this.operatorPassword = operatorPassword;
	}

	public String getPurseID() {
		return purseID;
	}

	public void setPurseID(String purseID) {
		setModified(this.purseID, purseID);
		this.purseID = purseID;
	}

	public String getApplicationOriginID() {
		// Returns null when the property is not set; nothing is cached between calls.
		return System.getProperty("pelmelin.onecard.originID");
	}

	public String getDeveloperKey() {
		return System.getProperty("pelmelin.onecard.developerKey");
	}

	public int getSessionExpiryInMinutes() {
		// Integer.getInteger also falls back to 30 when the property holds something that is not a
		// decimal integer, e.g. "abc"; a set value such as 45 is returned as is, with no lower or
		// upper bound.
		return Integer.getInteger("pelmelin.onecard.sessionExpiryInMinutes", 30);
	}
}
