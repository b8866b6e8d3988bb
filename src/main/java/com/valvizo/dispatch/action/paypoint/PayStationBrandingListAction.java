/*
 * Loads every pay station branding and shows it in the list view, using the standard edit
 * authorization.
 */
package com.valvizo.dispatch.action.paypoint;

import com.valvizo.databean.PayStationBrandingDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.value.minimal.BaseBranding;

import java.util.ArrayList;
import java.util.List;

public class PayStationBrandingListAction extends BaseEditSaveAction {
	private List<BaseBranding> brandingList;

	public List<BaseBranding> getBrandingList() {
		return brandingList;
	}

	/**
	 * Get the type of ACL code this action will be working with.
	 * 
	 * @return type of ACL code relevant to this action.
	 */
	@Override
	protected ACLCode getACLCode() {
		return ACLCode.PAY_STATION;
	}

	public boolean authorize() {
		return performStandardEditAuthorization();
	}

	public boolean validate() {
		return true;
	}
	
	public Dispatchable execute() {
		try {
			PayStationBrandingDataBean brandingData = new PayStationBrandingDataBean();
			// On failure an empty list replaces the result, so the view always gets a non-null
			// list alongside the error message.
			brandingList = brandingData.getAllBaseBrandings();
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent(
					"Failed to retrieve ReleaseStation brandings", ex);
			brandingList = new ArrayList<BaseBranding>();
		}

		return WebView.paystationBrandingListView;
	}
}
