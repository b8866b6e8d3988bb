package com.valvizo.dispatch.action.mobileservice;

import com.valvizo.databean.MobileServiceDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.MobileServiceAccount;

/**
 * Action: Edit an existing or new database entry of the Cloud Printing Receipt Service.
 *
 */
public class MobileServiceEditAction extends BaseEditSaveAction {
	/**
	 * Request parameter 'accountKey': The key of the Cloud Printing entry
	 */
	public static final String ACCOUNT_KEY  = "accountKey";

	/**
	 * Attribute parameter 'Mobile Print Queue No': The Primary Key value of the Print Queue
	 */
	public static final String MOBILE_PRINT_QUEUE_NO_KEY  	= "cloudMobilePrintQueueNo";

	/**
	 * Attribute parameter 'Mobile Print Server No': The Primary Key value of the Print Servers
	 */
	public static final String MOBILE_PRINT_SERVER_NO_KEY  = "cloudMobilePrintServerNo";

	@Override
	protected ACLCode getACLCode() {
		return ACLCode.SYSTEM_ADMIN;
	}

	public boolean authorize() {
		return performStandardEditAuthorization();
	}

	public boolean validate() {
		boolean valid = true;
		// The key is optional: without it execute() builds a new, empty account, so only a present
		// but non-numeric key is rejected.
		if (getWebRequestData().hasParameter(ACCOUNT_KEY)) {
			String accountKey = getWebRequestData().getParameter( ACCOUNT_KEY );
			if (! InputCheck.isNumeric( accountKey )) {
				getActionMessage().addToNegativeContent( "Cannot proceed when invalid "
						+ "Cloud Printing Service Account key is specified: " + accountKey );
				valid = false;
			}
		}
		return valid;
	}

	public Dispatchable execute() {
		MobileServiceAccount serviceAccount = null;
		try {
			// No key means a new entry; deletion is turned off because there is nothing stored yet
			// to delete.
			if (! getWebRequestData().hasParameter(ACCOUNT_KEY)) {
				// We provide a new, empty Receipt Service, not allowing deletion:
				setAllowDelete( false );
				serviceAccount = new MobileServiceAccount();
			}
			else {
				// We retrieve the Receipt Service from the given key:
				int accountKey = Integer.parseInt(getWebRequestData().
						getParameter( ACCOUNT_KEY ));
				serviceAccount = new MobileServiceDataBean().
						getMobileServiceAccount( accountKey );
				// The view is remembered only for stored entries, keyed by the entry's own key so
				// the link reopens this same account.
				getWebContext().getSession().rememberView(
						getActionURI( MobileServiceEditAction.class,
						ACCOUNT_KEY + "=" + serviceAccount.getKey()),
						"Cloud Printing: " + serviceAccount.getAccountID());
			}
		} catch (Exception ex) {
			// On failure the attribute below is still set, but to null, and the config view is
			// still shown.
			getActionMessage().addToNegativeContent(
					"Error retrieving Cloud Printing Service Account entry: "
							+ ex.getMessage(), ex);
		}
		// The config view reads the account from the "serviceAccount" request attribute.
		getWebRequestData().setAttribute("serviceAccount", serviceAccount);

		return WebView.mobileServiceConfigView;
	}


}
