/*
 * Holds a device model record that links a model key to a vendor key, with notes, an active flag
 * and a creation time set at construction. Its setters pass old and new values to setModified
 * before storing them. The constructor tags the instance with the model entity type.
 */
package com.valvizo.value;

import com.valvizo.types.EntityType;

public class ZPayModel extends Account
{
 	private final static long serialVersionUID = -6282020469817566666L;

 	/**
 	 * Both keys start at 0, not at -1 like the link keys in ZPayDevice.
 	 */
 	private int modelKey; 
 	private int vendorKey; 	
	private String notes;
 	private boolean active = true;
 	private java.sql.Timestamp createdDate = new java.sql.Timestamp( System.currentTimeMillis());
 	
 	
 	public ZPayModel()
	{
		setEntityType( EntityType.NetZCorePayModelEntity);
	}

 	public int getModelKey() {
		return modelKey;
	}
	public void setModelKey(int modelKey) {
		// The old value must be read before the assignment overwrites it.
		setModified( this.modelKey, modelKey);
		this.modelKey = modelKey;
	}
	public int getVendorKey() {
		return vendorKey;
	}
	public void setVendorKey(int vendorKey) {
		setModified( this.vendorKey, vendorKey);
		this.vendorKey = vendorKey;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		setModified( this.notes, notes);
		this.notes = notes;
	}
	public java.sql.Timestamp getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(java.sql.Timestamp createdDate) {
		setModified( this.createdDate, createdDate);
		this.createdDate = createdDate;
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
		return active ? "Active" : "Inactive";
	}
	
}
