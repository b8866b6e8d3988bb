/*
 * Builds the cashier journal page. It decides whose journal to list, then loads that journal's
 * entries for the date range set by TransactionListingAction. It also maps each cashier account
 * key found in the entries to a login name for display. The account key, the entries, the name map
 * and a close-drawer flag are all set as request attributes, even when loading fails.
 */
package com.valvizo.dispatch.action.transaction;

import com.valvizo.databean.CashierJournalDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.CashierJournal;
import com.valvizo.value.ValviZoUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the cashier journal (new users, deposits, withdrawals, drawer closings) of one cashier, or
 * of all cashiers (accountKey -1), between two dates; today's entries by default. A cashier
 * without financial report access sees only their own journal.
 */
public class CashierJournalListingAction extends TransactionListingAction {
	public static final String ACCOUNT_KEY = "accountKey";

	@Override
	public boolean authorize() {
		return isAdminWithReadAccess(ACLCode.CASHIER_ROLE, ACLCode.FINANCIAL_REPORTS);
	}

	@Override
	public Dispatchable execute() {
		ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
		// Defaults to the logged-in user's own key. Only a user with financial report read access
		// can replace it with an integer accountKey parameter, so a cashier-only user who sends
		// another key still gets their own journal.
		int accountKey = loggedInUserToken.getValviZoUser().getKey();
		if (loggedInUserToken.getMembership().hasReadAccess(ACLCode.FINANCIAL_REPORTS)
				&& InputCheck.isInt(getWebRequestData().getParameter(ACCOUNT_KEY))) {
			accountKey = Integer.parseInt(getWebRequestData().getParameter(ACCOUNT_KEY));
		}
		List<CashierJournal> entries = new ArrayList<CashierJournal>();
		Map<Integer, String> cashierAccountIds = new HashMap<Integer, String>();
		try {
			// With no start date given, getStartDate(0) gives the start of today. A null result
			// from getEndDate leaves the range open up to now.
			entries = new CashierJournalDataBean().getCashierJournalEntries(accountKey, getStartDate(0), getEndDate());
			ValviZoUserDataBean userData = new ValviZoUserDataBean();
			for (CashierJournal entry : entries) {
				// Each account key is looked up once, however many entries share it. An account
				// that is no longer found maps to an empty name instead of null.
				if (!cashierAccountIds.containsKey(entry.getAccountKey())) {
					ValviZoUser cashier = userData.getUserByAccountKey(entry.getAccountKey());
					cashierAccountIds.put(entry.getAccountKey(), cashier == null ? "" : cashier.getAccountID());
				}
			}
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error retrieving the cashier journal", ex);
		}
		getWebRequestData().setAttribute(ACCOUNT_KEY, accountKey);
		getWebRequestData().setAttribute("cashierJournalEntries", entries);
		getWebRequestData().setAttribute("cashierAccountIds", cashierAccountIds);
		// Only one's own drawer is closed from this page
		getWebRequestData().setAttribute("allowCloseDrawer", accountKey == loggedInUserToken.getValviZoUser().getKey()
				&& loggedInUserToken.getMembership().hasWriteAccess(ACLCode.CASHIER_ROLE));
		return WebView.cashierJournalListingView;
	}
}
