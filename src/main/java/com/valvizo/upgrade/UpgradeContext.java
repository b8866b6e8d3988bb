/*
 * Carries the shared state of one upgrade run. It holds the current UpgradeState, the in-progress
 * and complete flags, the dispatchable, the database info, the runner and the license data.
 * Options, status and the ID tracker are created with the context and never replaced, so every
 * caller sees the same instances. getUpgradeStatusCopy and getUpgradePart give access to the
 * status, the first by cloning it under its monitor.
 */
package com.valvizo.upgrade;

import com.valvizo.dispatch.Dispatchable;

public class UpgradeContext {
	private UpgradeState upgradeState = null;
	private boolean upgradeInProgress = false;
	private boolean upgradeComplete = false;

	private Dispatchable dispatchable = null;

	private UpgradeDBInfo upgradeDBInfo = null;
	private UpgradeRunner upgradeRunner = null;

	/**
	 * Final and created eagerly, so the getters never return null and changes made through them
	 * are visible to every holder of this context.
	 */
	private final UpgradeOptions upgradeOptions = new UpgradeOptions();
	private final UpgradeStatus upgradeStatus = new UpgradeStatus();
	private final UpgradeIDTracker upgradeIDTracker = new UpgradeIDTracker();

	// license data
	private String siteName;
	private String serialNo;
	private String licenseKey;

	public UpgradeContext(UpgradeState initialUpgradeState) {
		this.upgradeState = initialUpgradeState;
	}

	public UpgradeState getUpgradeState() {
		return upgradeState;
	}

	/**
	 * Protected, so only classes in this package or subclasses can move the run to another state.
	 */
	protected void setUpgradeState(UpgradeState upgradeState) {
		this.upgradeState = upgradeState;
	}

	public Dispatchable getDispatchable() {
		return dispatchable;
	}

	protected void setDispatchable(Dispatchable dispatchable) {
		this.dispatchable = dispatchable;
	}

	public boolean isUpgradeInProgress() {
		return upgradeInProgress;
	}

	/**
	 * Both flags are written together, so once either setter has run they are never both true.
	 * Before the first call, both are false.
	 */
	public void setUpgradeInProgress() {
		this.upgradeInProgress = true;
		this.upgradeComplete = false;
	}

	public boolean isUpgradeComplete() {
		return upgradeComplete;
	}

	/**
	 * Clears the in-progress flag so that isUpgradeInProgress and isUpgradeComplete cannot both
	 * report true.
	 */
	public void setUpgradeComplete() {
		this.upgradeComplete = true;
		this.upgradeInProgress = false;
	}

	public UpgradeDBInfo getUpgradeDBInfo() {
		return upgradeDBInfo;
	}

	public UpgradeStatus getUpgradeStatus() {
		return upgradeStatus;
	}

	/**
	 * Takes the clone while holding the status object's monitor, so it does not interleave with
	 * other code that synchronizes on the same object.
	 */
	public UpgradeStatus getUpgradeStatusCopy() {
		synchronized (upgradeStatus) {
			return upgradeStatus.createClone();
		}
	}

	public void setUpgradeDBInfo(UpgradeDBInfo upgradeDBInfo) {
		this.upgradeDBInfo = upgradeDBInfo;
	}

	public UpgradeIDTracker getUpgradeIDTracker() {
		return upgradeIDTracker;
	}

	public UpgradeRunner getUpgradeRunner() {
		return upgradeRunner;
	}

	public void setUpgradeRunner(UpgradeRunner upgradeRunner) {
		this.upgradeRunner = upgradeRunner;
	}

	/**
	 * Delegates to the shared status, so the part returned is looked up in the live status, not a
	 * copy.
	 */
	public UpgradePart getUpgradePart(UpgradePartType partType) {
		return upgradeStatus.getUpgradePart(partType);

	}

	/**
	 * @return the upgrade options
	 */
	public UpgradeOptions getUpgradeOptions() {
		return upgradeOptions;
	}

	public String getSiteName() {
		return siteName;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	/**
	 * The three values are always replaced together; nothing here checks them for null.
	 */
	public void setLicenseData(String siteName, String serialNo, String licenseKey) {
		this.siteName = siteName;
		this.serialNo = serialNo;
		this.licenseKey = licenseKey;
	}

}
