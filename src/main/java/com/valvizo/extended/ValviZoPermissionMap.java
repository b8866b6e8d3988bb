/*
 * Stores ValviZoPermission objects by ACL code id and merges other maps into them; each access
 * query answers false for a code with no entry.
 */
package com.valvizo.extended;

import com.valvizo.types.ACLCode;
import com.valvizo.types.ACLPermission;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one permission per ACL code and compiles permissions coming from several sources.
 */
public class ValviZoPermissionMap implements Serializable{

	private static final long serialVersionUID = -4861469622938454392L;

	private Map<Integer, ValviZoPermission> permissionMap = new HashMap<Integer, ValviZoPermission>(); // keyed by ACL Code
	
	public void clear() {
		permissionMap.clear();
	}
	
	public boolean isEmpty(){
		return permissionMap.size() == 0 ;
	}
	
	
	/**
	 * A null or empty source changes nothing. Only codes returned by ACLCode.asList are visited: a
	 * code the source lacks is left as it is, one both maps hold is narrowed through
	 * compilePermission, and one only the source holds is taken over.
	 */
	public void compilePermissions(ValviZoPermissionMap gpPermissions) {
		if (gpPermissions != null && !gpPermissions.isEmpty()) {
			for (ACLCode nextACLCode : ACLCode.asList()) {
				ValviZoPermission currentPermission = getPermission(nextACLCode);
				ValviZoPermission incomingPermission = gpPermissions.getPermission(nextACLCode);
				if (incomingPermission == null) {
					continue;
				}
				if (currentPermission != null) {
					currentPermission.compilePermission(incomingPermission); 
				} else { // store in map as new
					// The source's own instance is stored, not a copy, so compiling later sources
					// into this map also changes the object the source map holds.
					setPermission(nextACLCode, incomingPermission);
				}
			}	
		}
	}
	
	/**
	 * A null permission removes the code's entry instead of storing one.
	 */
	public void setPermission(ACLCode code, ACLPermission permission) {
		if (permission == null) {
			removePermission(code);
		} else {
			setPermission(code, new ValviZoPermission(permission));
		}
	}
	
	public void setPermission(ACLCode code, ValviZoPermission permission) {
		permissionMap.put(code.getId(), permission);
	}
	
	public void removePermission(ACLCode code){
		permissionMap.remove(code.getId());
	}
	
	public ValviZoPermission getPermission(ACLCode code) {
		return permissionMap.get(code.getId());
	}
	
	public boolean hasReadAccess(ACLCode aclCode) {
		ValviZoPermission permission = getPermission(aclCode);
		return permission != null && permission.hasReadPermission();
	}
	
	public boolean hasWriteAccess(ACLCode aclCode) {
		ValviZoPermission permission = getPermission(aclCode);
		return permission != null && permission.hasWritePermission();
	}
	
	public boolean hasDeleteAccess(ACLCode aclCode) {
		ValviZoPermission permission = getPermission(aclCode);
		return permission != null && permission.hasDeletePermission();
	}
	
	public boolean hasGrantAccess(ACLCode aclCode) {
		ValviZoPermission permission = getPermission(aclCode);
		return permission != null && permission.hasGrantPermission();
	}
}
