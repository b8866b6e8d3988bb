/*
 * Holds the permission one class has for one ACL code, identified by the pair of class key and ACL
 * code, plus who last updated it.
 */
package com.valvizo.value;

import java.util.ArrayList;
import java.util.List;

/**
 * The permission a user class holds for one ACL code.
 */
public class ClassPolicy extends CompositeKeyDataTransferObject {

	private static final long serialVersionUID = -486371968208936160L;

	private int classKey;
	private int aclCode;
	private int aclPermission;
	private String updateByUserID;

	/** Key order follows the table's primary key: classKey, aclCode. */
	@Override
	public List<Object> getKeys() {
		// Built afresh on each call with both ints boxed, so editing the returned list leaves the
		// fields alone.
		List<Object> keyList = new ArrayList<Object>();
		keyList.add(classKey);
		keyList.add(aclCode);
		return keyList;
	}

	public int getClassKey() {
		return classKey;
	}

	public void setClassKey(int classKey) {
		setModified(this.classKey, classKey);
		this.classKey = classKey;
	}

	public int getAclCode() {
		return aclCode;
	}

	public void setAclCode(int aclCode) {
		setModified(this.aclCode, aclCode);
		this.aclCode = aclCode;
	}

	public int getAclPermission() {
		return aclPermission;
	}

	public void setAclPermission(int aclPermission) {
		// aclPermission is not in the key list, so changing it alters the row in place while
		// getKeys returns the same pair.
		setModified(this.aclPermission, aclPermission);
		this.aclPermission = aclPermission;
	}

	public String getUpdateByUserID() {
		return updateByUserID;
	}

	public void setUpdateByUserID(String updateByUserID) {
		setModified(this.updateByUserID, updateByUserID);
		this.updateByUserID = updateByUserID;
	}
}
