/*
 * Holds a group record: its integer key, contact details, notes, an active flag and a creation
 * time stamped at construction. The constructor tags the instance with the group entity type.
 * Every setter passes the field's old and new values to setModified before storing the new one. No
 * getter fills in defaults, so unset strings read back as null.
 */
package com.valvizo.value;

import com.valvizo.types.EntityType;

public class ZPayGroup extends Account
{
	private final static long serialVersionUID = -6282020464817566666L;

	/**
	 * No initializer, so the key reads 0 until setGroupKey is called.
	 */
	private int groupKey;
	private String firstName;
	private String lastName;
	private String phoneNumber;
	private String mobileNumber;
	private String email;
	private String notes;
 	private boolean active = true;
 	/**
 	 * Set from the system clock when the object is built; setCreatedDate replaces it.
 	 */
 	private java.sql.Timestamp createdDate = new java.sql.Timestamp( System.currentTimeMillis());

 	public ZPayGroup()
	{
		setEntityType( EntityType.NetZCorePayGroupEntity);
	}
	
 	public int getGroupKey() {
		return groupKey;
	}
	public void setGroupKey(int groupKey) {
		// setModified must run while this.groupKey still holds the old value; the assignment has
		// to come second.
		setModified( this.groupKey, groupKey);
		this.groupKey = groupKey;
	}
 	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		setModified( this.firstName, firstName);
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		setModified( this.lastName, lastName);
		this.lastName = lastName;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		setModified( this.phoneNumber, phoneNumber);
		this.phoneNumber = phoneNumber;
	}
	public String getMobileNumber() {
		return mobileNumber;
	}
	public void setMobileNumber(String mobileNumber) {
		setModified( this.mobileNumber, mobileNumber);
		this.mobileNumber = mobileNumber;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		setModified( this.email, email);
		this.email = email;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		setModified( this.notes, notes);
		this.notes = notes;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		setModified( this.active, active);
		this.active = active;
	}
	public String getActiveAsString()
	{
		// Display text for the flag: true gives "Active", false gives "Inactive".
		return active ? "Active" : "Inactive";
	}
	public java.sql.Timestamp getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(java.sql.Timestamp createdDate) {
		setModified( this.createdDate, createdDate);
		this.createdDate = createdDate;
	}
	
}
