package com.valvizo.dispatch.action;

import com.valvizo.types.ACLCode;
import com.valvizo.user.ValviZoUserManager;

/**
 * This type is just a base three classes handling the editing, 
 * saving, and displaying of ValviZo classes. ValviZo classes 
 * are our roles in the system that determine permissions and 
 * defaults for users who are members of those roles classes.
 *
 */
public abstract class ValviZoClassBaseAction extends BaseEditSaveAction {
	/**
	 * Set from the request; null, empty or "-1" means a new class.
	 */
	protected String classKey = null;
	/**
	 * Each action instance owns its own manager.
	 */
	protected ValviZoUserManager classManager = new ValviZoUserManager();

	public String getClassKey() {
		return classKey;
	}

	public void setClassKey(String classKey) {
		this.classKey = classKey;
	}

	protected ACLCode getACLCode() {
		return ACLCode.SYSTEM_POLICY;
	}
}
