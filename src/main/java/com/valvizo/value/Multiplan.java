/*
 * Extends Account with an endpoint, a device ID, an atrium key, a last run date and four boolean
 * options. The constructor fixes the entity type, and each setter hands the old and new value to
 * setModified before assigning.
 */
package com.valvizo.value;

import com.valvizo.types.EntityType;

import java.util.Date;

/**
 * Class that holds account info for multiplan accounts
 *
 */
public class Multiplan extends Account {
	
	private static final long serialVersionUID = -3137666540673759416L;

	/**
	 * Sets the multiplan entity type once super() has run.
	 */
	public Multiplan(){
		super();
		setEntityType(EntityType.MultiplanEntity);
	}
	
	/**
	 * String fields start as empty strings and booleans as false, so the string getters return
	 * non-null values until a setter stores null. Only lastRunDate starts as null.
	 */
	private String endpoint = "";
	private String deviceID = "";
	private boolean useNetID = false;
	private boolean updateCardNo = false;
	private Date lastRunDate;
	private boolean offlineSchedule = false;
	private boolean pinRequired = false;
	private String atriumKey = "";
	
	public String getEndpoint() {
		return endpoint;
	}
	public void setEndpoint(String endpoint) {
		setModified(this.endpoint,endpoint);
		this.endpoint = endpoint;
	}
	
	/**
	 * @return the deviceID
	 */
	public String getDeviceID() {
		return deviceID;
	}
	/**
	 * @param deviceID the deviceID to set
	 */
	public void setDeviceID(String deviceID) {
		setModified(this.deviceID,deviceID);
		this.deviceID = deviceID;
	}
	/**
	 * @return the useNetID
	 */
	public boolean isUseNetID() {
		return useNetID;
	}
	/**
	 * @param useNetID the useNetID to set
	 */
	public void setUseNetID(boolean useNetID) {
		setModified(this.useNetID,useNetID);
		this.useNetID = useNetID;
	}
	
	/**
	 * @return the pinRequired
	 */
	public boolean isPinRequired() {
		return pinRequired;
	}
	/**
	 * @param pinRequired the pinRequired to set
	 */
	public void setPinRequired(boolean pinRequired) {
		setModified(this.pinRequired,pinRequired);
		this.pinRequired = pinRequired;
	}
	/**
	 * @return the updateCardNo
	 */
	public boolean isUpdateCardNo() {
		return updateCardNo;
	}
	/**
	 * @param updateCardNo the updateCardNo to set
	 */
	public void setUpdateCardNo(boolean updateCardNo) {
		setModified(this.updateCardNo, updateCardNo);
		this.updateCardNo = updateCardNo;
	}
	
	public Date getLastRunDate() {
		return lastRunDate;
	}
	/**
	 * Stores the given Date reference itself. If the caller later mutates that Date, this field
	 * changes too, with no further setModified call.
	 */
	public void setLastRunDate(Date lastRunDate) {
		setModified(this.lastRunDate, lastRunDate);
		this.lastRunDate = lastRunDate;
	}
	public boolean isOfflineSchedule() {
		return offlineSchedule;
	}
	public void setOfflineSchedule(boolean offlineSchedule) {
		setModified(this.offlineSchedule, offlineSchedule);
		this.offlineSchedule = offlineSchedule;
	}
	public String getAtriumKey() {
		return atriumKey;
	}
	public void setAtriumKey(String atriumKey) {
		setModified(this.atriumKey, atriumKey);
		this.atriumKey = atriumKey;
	}
}
