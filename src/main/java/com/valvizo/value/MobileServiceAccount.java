/*
 * Holds the settings of a mobile service account: credentials, client, device and site
 * identifiers, a base URL, a production flag, a last job key and two queue numbers. The
 * constructor tags the instance with the mobile service entity type after the Account constructor
 * returns. Every setter reports the old and new values to setModified before storing the new one.
 */
package com.valvizo.value;

import com.valvizo.types.EntityType;
import com.valvizo.types.MobileServiceType;

import java.io.Serializable;
import java.sql.Timestamp;

public class MobileServiceAccount extends Account implements Serializable {
	private static final long serialVersionUID = 6468436121580367014L;
	
	/**
	 * The entity type is set only after super() returns, so it is in place before any caller
	 * receives the object.
	 */
	public MobileServiceAccount() {
		super();
		this.setEntityType(EntityType.MobileServiceEntity);
	}

	/**
	 * Defaults are the netZcoreCloudService type, not production, a creation time taken when the
	 * object is constructed, a last job key of 0 and both queue numbers at -1.
	 */
	private MobileServiceType mobileServiceType = MobileServiceType.netZcoreCloudService;
	private String serviceUsername;
	private String servicePassword;
	private String orgSubdomain;
	private Boolean prod = false;
	private String clientID;
	private String authBasic;
	private Timestamp createdDate = new Timestamp(System.currentTimeMillis());
	private String deviceID;
	private String siteID;
	private String baseURL;
	private Integer lastJobKey = 0;
	private int mobileServiceQueueNo = -1;
	private int mobileQueueServerNo = -1;
	
	public MobileServiceType getMobileServiceType() {
		return mobileServiceType;
	}
	/**
	 * Each setter passes the current field value to setModified before assigning. Swapping the two
	 * lines would hand setModified the new value twice.
	 */
	public void setMobileServiceType(MobileServiceType mobileServiceType) {
		setModified(this.mobileServiceType, mobileServiceType);
		this.mobileServiceType = mobileServiceType;
	}
	public String getServiceUsername() {
		return serviceUsername;
	}
	public void setServiceUsername(String serviceUsername) {
		setModified(this.serviceUsername, serviceUsername);
		this.serviceUsername = serviceUsername;
	}
	public String getServicePassword() {
		return servicePassword;
	}
	public void setServicePassword(String servicePassword) {
		setModified(this.servicePassword, servicePassword);
		this.servicePassword = servicePassword;
	}
	public String getOrgSubdomain() {
		return orgSubdomain;
	}
	public void setOrgSubdomain(String orgSubdomain) {
		setModified(this.orgSubdomain, orgSubdomain);
		this.orgSubdomain = orgSubdomain;
	}
	/**
	 * Returns the boxed Boolean. After setProd(null) it returns null, and a caller that unboxes it
	 * to boolean gets NullPointerException.
	 */
	public Boolean isProd() {
		return prod;
	}
	public void setProd(Boolean prod) {
		setModified(this.prod, prod);
		this.prod = prod;
	}
	public Timestamp getCreatedDate() {
		return createdDate;
	}
	/**
	 * Overrides the timestamp captured when the object was constructed.
	 */
	public void setCreatedDate(Timestamp createdDate) {
		setModified(this.createdDate, createdDate);
		this.createdDate = createdDate;
	}
	public String getClientID() {
		return clientID;
	}
	public void setClientID(String clientID) {
		setModified(this.clientID, clientID);
		this.clientID = clientID;
	}
	public String getAuthBasic() {
		return authBasic;
	}
	public void setAuthBasic(String authBasic) {
		setModified(this.authBasic, authBasic);
		this.authBasic = authBasic;
	}
	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		setModified(this.deviceID, deviceID);
		this.deviceID = deviceID;
	}
	public String getSiteID() {
		return siteID;
	}
	public void setSiteID(String siteID) {
		setModified(this.siteID, siteID);
		this.siteID = siteID;
	}
	public String getBaseURL() {
		return baseURL;
	}
	public void setBaseURL(String baseURL) {
		setModified(this.baseURL, baseURL);
		this.baseURL = baseURL;
	}
	public Integer getLastJobKey() {
		return lastJobKey;
	}
	public void setLastJobKey(Integer lastJobKey) {
		setModified(this.lastJobKey, lastJobKey);
		this.lastJobKey = lastJobKey;
	}
	public int getMobileServiceQueueNo() {
		return mobileServiceQueueNo;
	}
	/**
	 * Both queue numbers are primitive ints, so they are never null. They stay at -1 until a
	 * setter changes them.
	 */
	public void setMobileServiceQueueNo(int mobileServiceQueueNo) {
		setModified(this.mobileServiceQueueNo, mobileServiceQueueNo);
		this.mobileServiceQueueNo = mobileServiceQueueNo;
	}
	public int getMobileQueueServerNo() {
		return mobileQueueServerNo;
	}
	public void setMobileQueueServerNo(int mobileQueueServerNo) {
		setModified(this.mobileQueueServerNo, mobileQueueServerNo);
		this.mobileQueueServerNo = mobileQueueServerNo;
	}
}
