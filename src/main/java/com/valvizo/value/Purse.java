/*
 * Holds one purse of a user class: the class it belongs to, its pay method and name, an active
 * flag, who last updated it and a credit limit. Setters pass old and new values to setModified
 * before storing.
 */
package com.valvizo.value;

import com.valvizo.types.PayMethodType;

/**
 * A purse of a user class: one pay method, its name, whether it is active and its credit limit.
 */
public class Purse extends DataTransferObject {

	private static final long serialVersionUID = -4409285976488039177L;

	private int classKey;
	private PayMethodType payMethod;
	private String purseName;
	/**
	 * Defaults to false, so a new purse is inactive until setActive(true) is called.
	 */
	private boolean active;
	private String updateByUserID;
	/**
	 * A double with no range check here; an unset purse has a limit of 0.0.
	 */
	private double creditLimit;

	public int getClassKey() {
		return classKey;
	}

	public void setClassKey(int classKey) {
		setModified(this.classKey, classKey);
		this.classKey = classKey;
	}

	public PayMethodType getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(PayMethodType payMethod) {
		setModified(this.payMethod, payMethod);
		this.payMethod = payMethod;
	}

	public String getPurseName() {
		return purseName;
	}

	public void setPurseName(String purseName) {
		setModified(this.purseName, purseName);
		this.purseName = purseName;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		setModified(this.active, active);
		this.active = active;
	}

	public String getUpdateByUserID() {
		return updateByUserID;
	}

	public void setUpdateByUserID(String updateByUserID) {
		setModified(this.updateByUserID, updateByUserID);
		this.updateByUserID = updateByUserID;
	}

	public double getCreditLimit() {
		return creditLimit;
	}

	public void setCreditLimit(double creditLimit) {
		setModified(this.creditLimit, creditLimit);
		this.creditLimit = creditLimit;
	}
}
