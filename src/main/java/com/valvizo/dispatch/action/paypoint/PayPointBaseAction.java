/*
 * Holds the pay point key as a string and a PayPointManager per action instance for the pay point
 * maintenance actions. It also ties their permission checks to the PAY_POINT ACL code.
 */
package com.valvizo.dispatch.action.paypoint;

import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.paypoint.PayPointManager;
import com.valvizo.types.ACLCode;

/**
 * This is the base action for payment point maintenance
 */
public abstract class PayPointBaseAction extends BaseEditSaveAction {
	protected String payPointKey = null;

	protected PayPointManager paypointManager = new PayPointManager();

	public String getPayPointKey() {
		return this.payPointKey;
	}

	public void setPayPointKey(String payPointKey) {
		this.payPointKey = payPointKey;
	}

	@Override
	protected ACLCode getACLCode() {
		return ACLCode.PAY_POINT;
	}
}
