/*
 * Shows the full update history, in the order the data bean returns it, to admins only. A fetch
 * failure adds an error message but still renders the view.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.UpdateHistoryDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.value.UpdateHistory;

import java.util.List;

/**
 * Update history list
 * 
 * 
 */
public class UpdateHistoryAction extends WebAction {

	/**
	 * Prepare to run, check member logged in.
	 */
	@Override
	public boolean authorize() {
		// Only a logged-in admin may view the history.
		ValviZoUserToken loggedInUserToken = this.getWebContext().getLoggedInUserToken();

		if (loggedInUserToken == null) {
			return false;
		} else {
			if (!loggedInUserToken.getMembership().isAdmin()) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Validate retrieved inputs.
	 */
	@Override
	public boolean validate() {
		return true;
	}

	/**
	 * Run after authorize and validate succeed.
	 */
	@Override
	public Dispatchable execute() {
		UpdateHistoryDataBean updateHistoryDataBean=new UpdateHistoryDataBean();
		// Stays null if the fetch throws, so the view then receives a null list.
		List<UpdateHistory> updateHistories = null;
		try {
			updateHistories = updateHistoryDataBean.getAllUpdatesOrdered();
		}
		catch(Exception ex) {
			this.getActionMessage().addToNegativeContent("Error getting Update Histories: " + ex.getMessage(), ex);
		}
		// The view reads the list from this request attribute.
		this.getWebRequestData().setAttribute("updateHistories", updateHistories);

		return WebView.updateHistoryView;
	}

}
