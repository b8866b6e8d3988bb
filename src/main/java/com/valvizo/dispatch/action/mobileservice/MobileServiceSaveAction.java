/*
 * Saves, deletes or copies a mobile service account from the submitted form. validate requires a
 * numeric account key and an accountID parameter. For the netZcoreCloudService type it also checks
 * that the chosen server and queue numbers resolve to a print queue. execute sends the copy button
 * to copyService, which loads the account, renames it and clears its key and device ID, then shows
 * the config form without storing anything. Otherwise execute loads or creates the account, marks
 * it deleted or fills it from the form, persists it and dispatches to the list view.
 */
package com.valvizo.dispatch.action.mobileservice;

import com.valvizo.databean.MobileServiceDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.types.MobileServiceType;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.MobileServiceAccount;
import com.valvizo.value.PrintQueue;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.DeleteButtonTag;

/**
 * Action: Save the data of a Mobile Service account to the database, either by adding a new account
 * or modifying an existing account.
 *
 */
public class MobileServiceSaveAction extends BaseEditSaveAction {


	@Override
	protected ACLCode getACLCode() {
		// Like the edit and view actions, saving is governed by the SYSTEM_ADMIN code.
		return ACLCode.SYSTEM_ADMIN;
	}

	/**
	 * Save authorization is tried first; the copy-button test with edit authorization is only
	 * reached when save authorization fails.
	 */
	@Override
	public boolean authorize() {
		// Copy only shows a copy of the account to be saved later, so read access is enough for it.
		return performStandardSaveAuthorization() || (ButtonTag.isPressed(getWebRequestData(), COPY_ACTION)
				&& performStandardEditAuthorization());
	}

	@Override
	public boolean validate() {
		WebRequestData webRequestData = getWebRequestData();
		Validator v = new Validator();
		v.check(webRequestData.hasParameter(MobileServiceEditAction.ACCOUNT_KEY),
				"Cannot proceed when no Mobile Service key is specified.");
		String accountKey = webRequestData.getParameter(MobileServiceEditAction.ACCOUNT_KEY);
		v.check(InputCheck.isNumeric(accountKey), "Cannot proceed when invalid Mobile Service key " +
				"is specified: " + accountKey);
		v.check(webRequestData.hasParameter("accountID"),
				"The name must be specified.");

		// Checking that the selected print server and queue belong together for the cloud service
		MobileServiceType selctedServiceType = MobileServiceType.
				findByKey( Integer.parseInt(webRequestData.getParameter( "serviceType" )));
		// The queue check applies only to the netZcoreCloudService type and only when a server
		// number was submitted; every other type skips it.
		if ((selctedServiceType != null && selctedServiceType.equals( MobileServiceType.netZcoreCloudService ))
				&& webRequestData.hasParameter(MobileServiceEditAction.MOBILE_PRINT_SERVER_NO_KEY)) {

			String strServer = webRequestData.getParameter(MobileServiceEditAction.MOBILE_PRINT_SERVER_NO_KEY);
			try {
				int serverKey = Integer.parseInt(strServer);
				// A delete request skips the match, because execute ignores the form fields when
				// deleting.
				if (!DeleteButtonTag.isPressed(webRequestData)
						&& webRequestData.hasParameter(MobileServiceEditAction.MOBILE_PRINT_QUEUE_NO_KEY)) {

					String strQueue = webRequestData.getParameter(MobileServiceEditAction.MOBILE_PRINT_QUEUE_NO_KEY);
					int queueNo = Integer.parseInt(strQueue);
					// A null result counts as a mismatch: server 3 with queue 12 passes only if
					// queue 12 is found on server 3.
					PrintQueue printQueue = new PrintQueueDataBean().getPrintQueue(serverKey, queueNo);
					v.check(printQueue != null, "Print Server and the Queue did not match.");
				}
			}
			catch(Exception e) {}
		}

		return checkValidator(v);
	}

	@Override
	public Dispatchable execute() {
		WebRequestData webRequestData = getWebRequestData();
		// Copy is handled before the account key is parsed, and it returns the config form without
		// persisting anything.
		if (ButtonTag.isPressed(webRequestData, COPY_ACTION)) return copyService();
		try {
			MobileServiceDataBean mobileServiceDataBean = new MobileServiceDataBean();
			MobileServiceAccount serviceAccount = null;
			int accountKey = Integer.parseInt(webRequestData.getParameter(
					MobileServiceEditAction.ACCOUNT_KEY));
			// A key of -1 means a new account is being saved; any other key loads the stored
			// account, which is then modified.
			if (accountKey == -1) {
				serviceAccount = new MobileServiceAccount();
			}
			else {
				serviceAccount = mobileServiceDataBean.getMobileServiceAccount(accountKey);
			}
			// Deleting only sets the flag and leaves every form field untouched; persist then
			// receives the flagged account.
			if (DeleteButtonTag.isPressed(webRequestData)) {
				serviceAccount.setDeleted(true);
			}
			else {
				serviceAccount.setAccountID(webRequestData.getParameter("accountID"));
				serviceAccount.setRefNo(webRequestData.getParameter("refNo"));
				serviceAccount.setMobileServiceType(MobileServiceType.
						findByKey(Integer.parseInt(webRequestData.getParameter("serviceType"))));
				serviceAccount.setServiceUsername(webRequestData.getParameter(
						"serviceUsername" ));
				serviceAccount.setServicePassword(webRequestData.getParameter(
						"servicePassword"));
				serviceAccount.setOrgSubdomain(webRequestData.getParameter("orgSubdomain"));
				serviceAccount.setClientID(webRequestData.getParameter("ePrintClientID"));
				serviceAccount.setAuthBasic(webRequestData.getParameter("ePrintAuthorization"));
				// A checkbox-style parameter: its presence means production, and its absence sets
				// false.
				serviceAccount.setProd(webRequestData.hasParameter("isProduction"));
				serviceAccount.setDeviceID(webRequestData.getParameter("zPrintDeviceID"));
				serviceAccount.setSiteID(webRequestData.getParameter("zPrintSiteID"));
				serviceAccount.setBaseURL(webRequestData.getParameter("zPrintBaseURL"));

				// Setting the queue number
				if(webRequestData.hasParameter(MobileServiceEditAction.MOBILE_PRINT_QUEUE_NO_KEY)) {
					String strQueue = webRequestData.getParameter(MobileServiceEditAction.MOBILE_PRINT_QUEUE_NO_KEY);
					try {
						serviceAccount.setMobileServiceQueueNo(Integer.parseInt(strQueue));
					}
					catch(Exception e) {}
				}
				//setting the queue server
				if(webRequestData.hasParameter(MobileServiceEditAction.MOBILE_PRINT_SERVER_NO_KEY)) {
					String strServer = webRequestData.getParameter(MobileServiceEditAction.MOBILE_PRINT_SERVER_NO_KEY);
					try {
						serviceAccount.setMobileQueueServerNo(Integer.parseInt(strServer));
					}
					catch(Exception e) {}
				}

				// The account ID of the logged-in user is recorded as the one who last updated the
				// account.
				serviceAccount.setUpdateByUserID(getWebContext().getLoggedInUserToken().
						getValviZoUser().getAccountID());
			}
			// The returned account replaces the local one, so the messages and the remembered view
			// below use whatever persist hands back, including its key.
			serviceAccount = mobileServiceDataBean.persist(serviceAccount);
			// A deletion is reported through negative content even though it succeeded.
			if (serviceAccount.isDeleted()) {
				getActionMessage().addToNegativeContent( "Successfully deleted Mobile Service"
						+	" account '" + serviceAccount.getAccountID() + '\'');
			}
			else {
				getActionMessage().addToPositiveContent( "Successfully saved Mobile Service"
						+	" account '" + serviceAccount.getAccountID() + '\'');
				// The remembered view points at the edit action for the key of the account
				// returned by persist.
				getWebContext().getSession().rememberView(
						getActionURI(MobileServiceEditAction.class,
								MobileServiceEditAction.ACCOUNT_KEY
								+ "=" + serviceAccount.getKey()),
								"Account: " + serviceAccount.getAccountID());
			}
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error saving Mobile Service account: " +
					ex.getMessage(), ex);
		}

		// The list view is returned in every case, including after an exception.
		return getDispatchable(MobileServiceViewAction.class);
	}

	/**
	 * The name of the copy button; authorize and execute both test it with ButtonTag.isPressed.
	 */
	public static final String COPY_ACTION	= "copyServiceAction";
	private Dispatchable copyService() {
		MobileServiceAccount serviceAccount = null;
		try {
			// Without a key, an empty account is offered and the delete option is switched off.
			if (! getWebRequestData().hasParameter(MobileServiceEditAction.ACCOUNT_KEY)) {
				// We provide a new, empty Receipt Service, not allowing deletion:
				setAllowDelete( false );
				serviceAccount = new MobileServiceAccount();
			}
			else {
				// We retrieve the Receipt Service from the given key:
				int accountKey = Integer.parseInt(getWebRequestData().
						getParameter(MobileServiceEditAction.ACCOUNT_KEY ));
				serviceAccount = new MobileServiceDataBean().
						getMobileServiceAccount( accountKey );
				// The view is remembered before the key is reset, so it links to the original
				// account and not to the copy.
				getWebContext().getSession().rememberView(
						getActionURI( MobileServiceEditAction.class,
								MobileServiceEditAction.ACCOUNT_KEY + "=" +
										serviceAccount.getKey()),
										"Cloud Printing: " + serviceAccount.getAccountID());
				// The copy is renamed so it can be told apart from the original: "Main" becomes
				// "Main - Copy". Its key is reset and its device ID is emptied.
				serviceAccount.setAccountID(serviceAccount.getAccountID()+" - Copy");
				serviceAccount.setKey(MobileServiceAccount.NO_ACCOUNT_KEY);
				serviceAccount.setDeviceID("");
			}
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent(
					"Error retrieving Cloud Printing Service Account entry: "
							+ ex.getMessage(), ex);
		}
		// The attribute is set even after a failed retrieval, in which case it may be null.
		getWebRequestData().setAttribute("serviceAccount", serviceAccount);

		return WebView.mobileServiceConfigView;
	}

}
