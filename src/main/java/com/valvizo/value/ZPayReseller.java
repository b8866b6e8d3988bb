/*
 * Holds one reseller's name, phone, mobile, email, notes, active flag and creation time on top of
 * Account, and tags itself with the reseller entity type when constructed. Each setter hands the
 * field's current and incoming value to the inherited setModified and only then stores the
 * incoming value. Getters return fields exactly as stored.
 */
package com.valvizo.value;

import com.valvizo.types.EntityType;

import java.sql.Timestamp;

public class ZPayReseller extends Account {

	private static final long serialVersionUID = -6282020466817566666L;

	private int resellerKey;
	private String firstName;
	private String lastName;
	private String phoneNumber;
	private String mobileNumber;
	private String email;
	private String notes;
	private boolean active = true;
	/**
	 * Stamped with the clock time when the object is constructed; setCreatedDate replaces it, so
	 * this value holds only until a caller supplies another.
	 */
	private Timestamp createdDate = new Timestamp(System.currentTimeMillis());

	public ZPayReseller() {
		setEntityType(EntityType.NetZCorePayResellerEntity);
	}

	public int getResellerKey() {
		return resellerKey;
	}

	public void setResellerKey(int resellerKey) {
		// this.resellerKey is evaluated before the assignment, so setModified receives the old key
		// and the new one; swapping the two lines would pass the new value twice.
		setModified(this.resellerKey, resellerKey);
		this.resellerKey = resellerKey;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		setModified(this.firstName, firstName);
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		setModified(this.lastName, lastName);
		this.lastName = lastName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		setModified(this.phoneNumber, phoneNumber);
		this.phoneNumber = phoneNumber;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		setModified(this.mobileNumber, mobileNumber);
		this.mobileNumber = mobileNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		setModified(this.email, email);
		this.email = email;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		setModified(this.notes, notes);
		this.notes = notes;
	}

	public Timestamp getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Timestamp createdDate) {
		setModified(this.createdDate, createdDate);
		this.createdDate = createdDate;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		setModified(this.active, active);
		this.active = active;
	}

	/**
	 * Turns the flag into a display label: true gives "Active" and false gives "Inactive".
	 */
	public String getActiveAsString() {
		return active ? "Active" : "Inactive";
	}

}
