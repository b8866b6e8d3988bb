package com.valvizo.dispatch.action.paypoint;

import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.paypoint.PayStationManager;
import com.valvizo.types.ACLCode;

/**
 * Base for pay station branding actions; the branding key comes from the request as a string.
 */
public  abstract class PayStationBrandingBaseAction extends BaseEditSaveAction {

	/**
	 * Null or "-1" means a new branding rather than an existing one.
	 */
	protected String     brandingKey     = null;
	protected PayStationManager paystationManager = new PayStationManager();
	
		
	public String getPayStationBrandingKey() {
		return brandingKey;
	}
	public void setPayStationBrandingKey(String brandingKey) {
		this.brandingKey = brandingKey;
	}

	/**
	 * Get the type of ACL code this action will be working with.
	 * 
	 * @return type of ACL code relevant to this action.
	 */
	@Override
	protected ACLCode getACLCode() {
		// Brandings share the pay station ACL code, so the same write rights govern both.
		return ACLCode.PAY_STATION;
	}
	 
	
}
