/*
 * Sorts a user's class keys into user, admin and system lists and accumulates the permissions
 * granted to those classes. isAdmin, isUser and isSystem read the key lists, while isSysAdmin and
 * the access checks read only the compiled permission map. The two are fed separately, through
 * addMembership and addPermissions.
 */
package com.valvizo.extended;

import com.valvizo.types.ACLCode;
import com.valvizo.types.ClassType;
import com.valvizo.value.ValviZoClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What classes does this user belong to? An instance of this class is needed to determine their access as well.
 */
public class ValviZoMembership implements Serializable {
	
	
	private static final long serialVersionUID = 5495027357885521878L;
	
	/**
	 * Starts empty, so every access check returns false until addPermissions is called.
	 */
	private ValviZoPermissionMap permissionMap = new ValviZoPermissionMap(); 
	
	
	private List<Integer> userClassKeys = new ArrayList<Integer>();
	private List<Integer> systemClassKeys = new ArrayList<Integer>();
	private List<Integer> adminClassKeys = new ArrayList<Integer>();
	
	public ValviZoMembership() {
		super();
	}
	
	/**
	 * A class whose type is none of ADMIN, USERS or SYSTEM is ignored; a key already recorded for
	 * its type is not added again.
	 */
	public void addMembership(ValviZoClass gp) {
		if (ClassType.ADMIN.equals(gp.getClassType()) && !adminClassKeys.contains(gp.getKey())) {
			this.adminClassKeys.add(gp.getKey());
		}
		if (ClassType.USERS.equals(gp.getClassType()) && !userClassKeys.contains(gp.getKey())) {
			this.userClassKeys.add(gp.getKey());
		}
		if (ClassType.SYSTEM.equals(gp.getClassType()) && !systemClassKeys.contains(gp.getKey())) {
			this.systemClassKeys.add(gp.getKey());
		}
	}
	
	/**
	 * Builds a new list in the order user, admin, system; a key filed under more than one type
	 * appears once per type.
	 */
	public List<Integer> getAllClassKeys() {
		List<Integer> allClassKeys = new ArrayList<Integer>();
		
		allClassKeys.addAll(userClassKeys);
		allClassKeys.addAll(adminClassKeys);
		allClassKeys.addAll(systemClassKeys);
		
		return Collections.unmodifiableList(allClassKeys);
	}

	/**
	 * These views reflect later addMembership calls but cannot be changed through them.
	 */
	public List<Integer> getAdminClassKeys() {
		return Collections.unmodifiableList(adminClassKeys);
	}
	public List<Integer> getUserClassKeys() {
		return Collections.unmodifiableList(userClassKeys);
	}
	public List<Integer> getSystemClassKeys() {
		return Collections.unmodifiableList(systemClassKeys);
	}
	
	
	
	/**
	 * Each source narrows the codes the map already holds and adds the ones it lacks, so the
	 * result depends on what was compiled before.
	 */
	public void addPermissions(ValviZoPermissionMap permissions) {
		permissionMap.compilePermissions(permissions);
	}
	
	public boolean isMember(ValviZoClass gpClass) {
		return isMember(gpClass.getKey());
	}
	
	/**
	 * Only user and admin classes count here, not system classes.
	 */
	public boolean isMember(int gpClassKey) {
		return userClassKeys.contains(gpClassKey) || adminClassKeys.contains(gpClassKey);
	}
	
	public boolean isAdmin() {
		return this.adminClassKeys.size() > 0;
	}
	
	/**
	 * Decided by SYSTEM_ADMIN read access in the permissions, not by admin class membership.
	 */
	public boolean isSysAdmin() {
		return hasReadAccess(ACLCode.SYSTEM_ADMIN);
	}
	
	public boolean isSystem() {
		return this.systemClassKeys.size() > 0;
	}
	
	// 4 is the key of the demo customer user class
	public boolean isDemoCustomer() {
		return this.userClassKeys.contains(4);
	}
	
	public boolean isUser() {
		return this.userClassKeys.size() > 0;
	}
	
	
	
	public boolean hasReadAccess(ACLCode code) {
		return permissionMap.hasReadAccess(code);
	}
	
	public boolean hasWriteAccess(ACLCode code) {
		return permissionMap.hasWriteAccess(code);
	}
	
	public boolean hasDeleteAccess(ACLCode code) {
		return permissionMap.hasDeleteAccess(code);
	}
	
	/**
	 * Whether the compiled permissions allow granting access for the given code.
	 * 
	 * @param code
	 * @return
	 */
	public boolean hasGrantAccess(ACLCode code) {
		return permissionMap.hasGrantAccess(code);
	}
}
