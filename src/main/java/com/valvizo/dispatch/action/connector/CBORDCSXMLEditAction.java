/*
 * Loads a CBORD CS Gold XML connector account for its edit page, along with its pending offline
 * payment count and amount. validate requires a numeric CSXMLKey. A key of -1 opens an empty form
 * with delete hidden. For any other key, offline transactions are first cancelled if the request
 * asks for it, then the account is loaded and remembered, and the offline totals are read. The
 * account and both totals go on the request for WebView.csxmlView.
 */
package com.valvizo.dispatch.action.connector;

import com.valvizo.databean.CBORDCSXMLDataBean;
import com.valvizo.databean.PaymentJournalDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.Price;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.CBORDCSXML;

public class CBORDCSXMLEditAction extends BaseEditSaveAction {

	public static final String CSXML_KEY = "CSXMLKey";
	/**
	 * Request attribute names for the pending offline count and amount handed to the view.
	 */
	public static final String PENDING_OFFLINE_CT_KEY = "pendingOfflineTransCt";
	public static final String PENDING_OFFLINE_AMOUNT_KEY = "pendingOfflineTransAmount";
	/**
	 * Request parameter whose presence alone triggers cancelling offline transactions for this
	 * account.
	 */
	public static final String CANCEL_OFFLINE_TRANSACTION_KEY = "cancelOfflineTransactons";

	@Override
	protected ACLCode getACLCode() {
		return ACLCode.PAYMENT_CONNECTOR;
	}

	public boolean authorize() {
		return performStandardEditAuthorization();
	}

	public boolean validate() {
		boolean valid = true;
		if (!getWebRequestData().hasParameter(CSXML_KEY)) {
			getActionMessage().addToNegativeContent(
					"Cannot proceed when no CBORD CS Gold XML key is specified.");
			valid = false;
		} else {
			String cbordKey = getWebRequestData().getParameter(
					CSXML_KEY);
			if (!InputCheck.isNumeric(cbordKey)) {
				getActionMessage().addToNegativeContent(
						"Cannot proceed when invalid CBORD CS Gold XML key is specified: "
								+ cbordKey);
				valid = false;
			}
		}
		return valid;
	}

	public Dispatchable execute() {
		CBORDCSXML cbord = null;
		// These defaults are what the view gets for a new account or when loading fails: a count
		// of 0 and an amount of 0.
		int pendingOfflineTrans = 0;
		Price pendingOfflineTransAmt = new Price(0);
		try {
			int cbordKey = Integer.parseInt(getWebRequestData()
					.getParameter(CSXML_KEY));
			if (cbordKey == -1) {
				setAllowDelete(false); // hide the delete button
			} else {
				// Cancelling runs before the account and totals are read, so the count and amount
				// shown reflect the state after cancellation.
				if (getWebRequestData().hasParameter(CANCEL_OFFLINE_TRANSACTION_KEY)) {
					new PaymentJournalDataBean().cancelOfflineTransactions(cbordKey);
				}
				cbord = new CBORDCSXMLDataBean().getCSXMLByAccountKey(cbordKey);
				// The return link is built from the requested key, while the offline queries below
				// use the loaded record's key.
				getWebContext().getSession().rememberView(
						getActionURI(CBORDCSXMLEditAction.class, CSXML_KEY + "="
								+ cbordKey), "CBORD: "
								+ cbord.getAccountID());
				pendingOfflineTrans = new PaymentJournalDataBean().
					getOfflinePendingTransactionCountForDevice(cbord.getKey());
				pendingOfflineTransAmt = new PaymentJournalDataBean().
					getAcctOfflinePaymentAmount(cbord.getKey(),"");
			}
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent(
					"Error retrieving CBORD CS Gold XML entry: " + ex.getMessage(), ex);
		}
		getWebRequestData().setAttribute("cbord", cbord);
		getWebRequestData().setAttribute(PENDING_OFFLINE_CT_KEY, new Integer(pendingOfflineTrans));
		// The Price amount is passed to the view as a Double, and the count as an Integer.
		getWebRequestData().setAttribute(PENDING_OFFLINE_AMOUNT_KEY, new Double(pendingOfflineTransAmt.toDouble()));
		return WebView.csxmlView;
	}

}
