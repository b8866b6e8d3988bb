/*
 * Builds the payment journal page. It reads the date range, seven days back by default, and
 * resolves the optional login name to an account key. It collects the optional purse key and
 * passes these, with the card number, external reference and status filters, to the data bean. The
 * purse list and the fixed set of selectable statuses are set after the try block, so the filter
 * controls are filled even when the search fails.
 */
package com.valvizo.dispatch.action.transaction;

import com.valvizo.databean.PaymentJournalDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.purse.PurseManager;
import com.valvizo.types.ACLCode;
import com.valvizo.types.TransactionStatusType;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.Account;
import com.valvizo.value.PaymentJournal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lists the payment journal (payments made through external payment systems and devices),
 * filtered by account, purse, card number, external reference, status and dates; the last seven
 * days by default.
 */
public class PaymentJournalListingAction extends TransactionListingAction {
	public static final String ACCOUNT_ID_KEY = "accountId";
	public static final String PURSE_KEY = "purseKey";
	public static final String CARD_NO_KEY = "cardNo";
	public static final String EXT_TRAN_NO_KEY = "extTranNo";
	public static final String STATUS_KEY = "transactionStatus";

	@Override
	public boolean authorize() {
		return isAdminWithReadAccess(ACLCode.FINANCIAL_REPORTS, ACLCode.CASHIER_ROLE);
	}

	@Override
	public Dispatchable execute() {
		List<PaymentJournal> entries = new ArrayList<PaymentJournal>();
		try {
			Calendar start = getStartDate(7);
			Calendar end = getEndDate();
			String accountId = getWebRequestData().getParameter(ACCOUNT_ID_KEY);
			int accountKey = getAccountKey(accountId);
			List<Integer> purseKeys = new ArrayList<Integer>();
			// A missing or non-integer purse key adds nothing, and -1 adds nothing either. In both
			// cases the list handed to the data bean is empty.
			if (InputCheck.isInt(getWebRequestData().getParameter(PURSE_KEY))) {
				int purseKey = Integer.parseInt(getWebRequestData().getParameter(PURSE_KEY));
				if (purseKey != -1) {
					purseKeys.add(purseKey);
				}
			}
			// An unknown login name lists nothing
			if (accountKey != Account.NO_ACCOUNT_KEY || StrUtil.isEmpty(accountId)) {
				// No login name and an unknown login name both give NO_ACCOUNT_KEY. The emptiness
				// test on the name is what tells them apart, so only the first runs the search.
				entries = new PaymentJournalDataBean().getPaymentJournalEntries(accountKey, purseKeys, start, end,
						getWebRequestData().getParameter(CARD_NO_KEY), getWebRequestData().getParameter(EXT_TRAN_NO_KEY),
						TransactionStatusType.find(getWebRequestData().getParameter(STATUS_KEY)));
			}
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error retrieving the payment journal", ex);
		}
		getWebRequestData().setAttribute("paymentJournalEntries", entries);
		getWebRequestData().setAttribute("purses", new PurseManager().getOrderedPurses());
		// Only these five statuses are offered as filter choices, and in this order.
		getWebRequestData().setAttribute("transactionStatusTypes", new TransactionStatusType[] { TransactionStatusType.Completed,
				TransactionStatusType.OfflinePending, TransactionStatusType.OfflineCompleted, TransactionStatusType.OfflineCancelled,
				TransactionStatusType.OfflineFailed });
		return WebView.paymentJournalListingView;
	}
}
