/*
 * Holds one vendor's name, phone, mobile, email, notes, active flag and creation time on top of
 * Account, tagging itself with the vendor entity type at construction. Every setter first passes
 * the field's current and new value to the inherited setModified and then assigns. Getters return
 * stored values unchanged.
 */
package com.valvizo.value;

import com.valvizo.types.EntityType;

import java.sql.Timestamp;

public class ZPayVendor extends Account {

	private static final long serialVersionUID = -6282020466817566666L;

	private int vendorKey;
	private String firstName;
	private String lastName;
	private String phoneNumber;
	private String mobileNumber;
	private String email;
	private String notes;
	private boolean active = true;
	/**
	 * Set to the clock time when the object is constructed and kept until setCreatedDate supplies
	 * another value.
	 */
	private Timestamp createdDate = new Timestamp(System.currentTimeMillis());

	public ZPayVendor() {
		setEntityType(EntityType.NetZCorePayVendorEntity);
	}

	public int getVendorKey() {
		return vendorKey;
	}

	public void setVendorKey(int vendorKey) {
		// The first argument is read before the assignment, so setModified gets the prior
		// vendorKey and the new one; reversing the two lines would pass the new value twice.
		setModified(this.vendorKey, vendorKey);
		this.vendorKey = vendorKey;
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
	 * Maps the flag to a display label: true gives "Active", false gives "Inactive".
	 */
	public String getActiveAsString() {
		return active ? "Active" : "Inactive";
	}

	
}
