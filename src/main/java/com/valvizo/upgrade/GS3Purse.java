/*
 * Holds one row of the PURSE table. UpgradeDBInfo.getGS3Purses builds and caches these, and
 * getGS3PurseName searches them by purseKey.
 */
package com.valvizo.upgrade;

/**
 * Corresponds to the PURSE table.
 */
public class GS3Purse {
	private int purseKey;
	private String purseName;
	/**
	 * True only when the PURSE active text equals "y" in any case; a NULL column, "N" or any other
	 * text gives false.
	 */
	private boolean active;
	public int getPurseKey() {
		return purseKey;
	}
	public void setPurseKey(int purseKey) {
		this.purseKey = purseKey;
	}
	public String getPurseName() {
		return purseName;
	}
	public void setPurseName(String purseName) {
		this.purseName = purseName;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
}
