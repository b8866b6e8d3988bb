/*
 * Holds one permission level as an int and narrows it when combined with another source's level.
 * Read, write and delete are checked by comparing the level against thresholds, while grant is
 * checked as a bit.
 */
package com.valvizo.extended;

import com.valvizo.types.ACLPermission;

import java.io.Serializable;

public class ValviZoPermission implements Serializable {

	private static final long serialVersionUID = -1933868745389674935L;
	
	private int level ;
	
	public ValviZoPermission(int level) {
		this.level = level;
	}
	
	public ValviZoPermission() {
		this(ACLPermission.NONE.getId());
	}
	
	/**
	 * Rejects null outright; ValviZoPermissionMap.setPermission removes the entry for a null
	 * permission before this constructor is reached.
	 */
	public ValviZoPermission(ACLPermission p) {
		if (p == null) {
			throw new IllegalArgumentException("Coding error: null permission should simply not be stored!");
		}
		level = p.getId();
	}
	
	
	// a NONE on either side yields NONE, otherwise only the bits both levels share are kept
	public void compilePermission(ValviZoPermission newPermission) {
		if (this.level == ACLPermission.NONE.getId() || newPermission.level == ACLPermission.NONE.getId()) {
			this.level = ACLPermission.NONE.getId();
		} else {
			this.level = this.level & newPermission.level;
		}
	}
	
	public int getLevel() {
		return level;
	}
	
	private void setPermission(int level) {
		this.level = level;
	}
	
	
	public boolean hasReadPermission() {
		return level >= ACLPermission.READ.getId();
	}
	
	public boolean hasWritePermission() {
		return level >= ACLPermission.WRITE.getId();
	}
	
	public boolean hasDeletePermission() {
		return level >= ACLPermission.DELETE.getId();
	}
	
	public boolean hasGrantPermission() {
		// A bit test rather than a threshold: any level sharing a bit with GRANT passes.
		return  (level&ACLPermission.GRANT.getId()) != 0 ;
	}
	
	
	
}
