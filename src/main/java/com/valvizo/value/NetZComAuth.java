/*
 * Keeps the settings of one netZcom authentication source as plain fields; each setter passes the
 * old and the new value to setModified before overwriting, and no setter checks its argument.
 */
package com.valvizo.value;

import com.valvizo.types.NetZcomAccountIDType;

/**
 * Settings of an authentication source that checks users against a netZcom service.
 */
public class NetZComAuth extends DataTransferObject {

	private static final long serialVersionUID = -1460004518123447530L;

	private String name;
	private String url;
	/**
	 * Primitive, so it reads as 0 until set.
	 */
	private int defaultClassKey;
	private String deviceCode;
	/**
	 * primaryID and secondaryID are set independently; nothing here stops both holding the same
	 * type or either being null.
	 */
	private NetZcomAccountIDType primaryID;
	private NetZcomAccountIDType secondaryID;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		setModified(this.name, name);
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		// Stored as given; nothing here parses or checks it as a URL.
		setModified(this.url, url);
		this.url = url;
	}

	public int getDefaultClassKey() {
		return defaultClassKey;
	}

	public void setDefaultClassKey(int defaultClassKey) {
		setModified(this.defaultClassKey, defaultClassKey);
		this.defaultClassKey = defaultClassKey;
	}

	public String getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		setModified(this.deviceCode, deviceCode);
		this.deviceCode = deviceCode;
	}

	public NetZcomAccountIDType getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(NetZcomAccountIDType primaryID) {
		setModified(this.primaryID, primaryID);
		this.primaryID = primaryID;
	}

	public NetZcomAccountIDType getSecondaryID() {
		return secondaryID;
	}

	public void setSecondaryID(NetZcomAccountIDType secondaryID) {
		setModified(this.secondaryID, secondaryID);
		this.secondaryID = secondaryID;
	}
}
