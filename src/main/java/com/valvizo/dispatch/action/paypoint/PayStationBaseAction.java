package com.valvizo.dispatch.action.paypoint;

import com.valvizo.acl.ACLPermissionManager;
import com.valvizo.databean.PayStationDataBean;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.paypoint.PayStationManager;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ACLEntityType;
import com.valvizo.value.PayStation;

/**
 * Base for pay station actions; subclasses receive the station key as a string request value.
 */
public  abstract class PayStationBaseAction extends BaseEditSaveAction {
	
	protected String payStationKey = null;
	protected PayStationManager paystationManager  = new PayStationManager();	

	public String getPayStationKey() {
		return payStationKey;
	}

	/**
	 * Access is denied only when lookup fails; a null key, key -1, or a station with no pay point
	 * all pass.
	 */
	public boolean hasACLPermission() {
		if (payStationKey != null) {
			// Parsing sits outside the try, so a non-numeric key throws instead of returning
			// false.
			int key = Integer.parseInt(payStationKey);
			Integer payPointKey;
			try {
				// -1 marks a new, unsaved station, which has no pay point to check yet.
				if (key == -1)
					return true;

				payPointKey = new PayStationDataBean().getPayPointKey(key);

				if (payPointKey == null)
					return true;
				return new ACLPermissionManager().hasAccess(
						ACLEntityType.PayPoint, payPointKey, getWebContext()
								.getLoggedInUserToken());

			} catch (Exception ex) {
				log.error("Error determing ACL Permission.", ex);
				return false;
			}
		}

		return true;

	}

	public void setPayStationKey(String payStationKey) {
		this.payStationKey = payStationKey;
	}

	/**
	 * The station a previous action in the chain worked on, handed on through the request.
	 */
	public abstract void setPayStation(PayStation payStation);

	/**
	 * Get the type of ACL code this action will be working with.
	 * 
	 * @return type of ACL code relevant to this action.
	 */
	@Override
	protected ACLCode getACLCode() {
		return ACLCode.PAY_STATION;
	}

}
