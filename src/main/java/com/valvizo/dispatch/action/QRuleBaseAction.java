package com.valvizo.dispatch.action;

import com.valvizo.types.ACLCode;

/**
 * Base for the queue rule actions: carries the key of the rule being listed, edited or saved.
 */
public abstract class QRuleBaseAction extends BaseEditSaveAction {

	/**
	 * Key of the rule; empty or "-1" means a new rule.
	 */
	protected String ruleKey;

	public String getRuleKey() {
		return ruleKey;
	}

	public void setRuleKey(String ruleKey) {
		this.ruleKey = ruleKey;
	}

	/**
	 * All queue rule actions share the RULES ACL code, and validate accepts every request.
	 */
	@Override
	protected ACLCode getACLCode() {
		return ACLCode.RULES;
	}

	@Override
	public boolean validate() {
		return true;
	}

}
