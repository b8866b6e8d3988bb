/*
 * Holds one class membership row, identified by the pair of class key and account key, along with
 * the external flag and who last updated it. getKeys returns that pair as a two-element list.
 */
package com.valvizo.value;

import java.util.ArrayList;
import java.util.List;

/**
 * Membership of an account in a user class; external memberships come from the authentication source.
 */
public class ClassMember extends CompositeKeyDataTransferObject {

	private static final long serialVersionUID = 187950242763084465L;

	private int classKey;
	private int accountKey;
	private boolean isExternal;
	private String updateByUserID;

	/** Key order follows the table's primary key: classKey, accountKey. */
	@Override
	public List<Object> getKeys() {
		// A new list is built on every call, with both ints boxed as Integer, so a caller that
		// changes it does not alter this object.
		List<Object> keyList = new ArrayList<Object>();
		keyList.add(classKey);
		keyList.add(accountKey);
		return keyList;
	}

	public int getClassKey() {
		return classKey;
	}

	public void setClassKey(int classKey) {
		setModified(this.classKey, classKey);
		this.classKey = classKey;
	}

	public int getAccountKey() {
		return accountKey;
	}

	public void setAccountKey(int accountKey) {
		setModified(this.accountKey, accountKey);
		this.accountKey = accountKey;
	}

	public boolean isIsExternal() {
		return isExternal;
	}

	public void setIsExternal(boolean isExternal) {
		// Compared by value: false to true flags the row changed, while false to false does not.
		setModified(this.isExternal, isExternal);
		this.isExternal = isExternal;
	}

	public String getUpdateByUserID() {
		return updateByUserID;
	}

	public void setUpdateByUserID(String updateByUserID) {
		setModified(this.updateByUserID, updateByUserID);
		this.updateByUserID = updateByUserID;
	}
}
