/*
 * Builds the transaction inquiry page. It validates an optional transaction number on top of the
 * inherited date checks. It then searches either by that number or by account and date range, and
 * passes the results to the view along with a map of every purse by key.
 */
package com.valvizo.dispatch.action.transaction;

import com.valvizo.databean.TransactionDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.TransactionWithUser;
import com.valvizo.types.ACLCode;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.Account;
import com.valvizo.value.Purse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds ledger transactions by transaction number, or by account login name between two dates
 * (the last seven days by default); each entry shows its account, purse, type and amounts.
 */
public class TranInquiryAction extends TransactionListingAction {
	public static final String TRAN_KEY = "tranKey";
	public static final String ACCOUNT_ID_KEY = "accountId";

	@Override
	public boolean authorize() {
		return isAdminWithReadAccess(ACLCode.FINANCIAL_REPORTS);
	}

	@Override
	public boolean validate() {
		Validator v = new Validator();
		if (getWebRequestData().hasParameter(TRAN_KEY)) {
			v.check(InputCheck.isInt(getWebRequestData().getParameter(TRAN_KEY)), "The transaction number must be a whole number");
		}
		// When checkValidator(v) returns false, the && skips super.validate, so the dates are not
		// checked in that pass.
		return checkValidator(v) && super.validate();
	}

	@Override
	public Dispatchable execute() {
		List<TransactionWithUser> transactions = new ArrayList<TransactionWithUser>();
		Map<Integer, Purse> purseKeyToPurseMap = new HashMap<Integer, Purse>();
		try {
			// Loaded first, so the view can name each transaction's purse. If a later step throws,
			// the map is still set as a request attribute.
			purseKeyToPurseMap = new ValviZoUserManager().getPurseKeyToPurseMapForAllPurses();
			Calendar start = getStartDate(7);
			Calendar end = getEndDate();
			String accountId = getWebRequestData().getParameter(ACCOUNT_ID_KEY);
			int accountKey = getAccountKey(accountId);
			// parseInt relies on the integer check in validate. The account key is passed along as
			// well, and it is NO_ACCOUNT_KEY when the name is missing or unknown.
			if (getWebRequestData().hasParameter(TRAN_KEY)) {
				// One transaction is found whatever its date
				transactions = new TransactionDataBean().getTransactionsForInquiry(
						Integer.parseInt(getWebRequestData().getParameter(TRAN_KEY)), accountKey, null, null);
			} else if (accountKey != Account.NO_ACCOUNT_KEY || StrUtil.isEmpty(accountId)) {
				// Passes -1 in place of a transaction number, with the resolved start and end. A
				// null end leaves the range open up to now.
				transactions = new TransactionDataBean().getTransactionsForInquiry(-1, accountKey, start, end);
			}
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error searching for transactions", ex);
		}
		getWebRequestData().setAttribute("transactions", transactions);
		getWebRequestData().setAttribute("purseKeyToPurseMap", purseKeyToPurseMap);
		return WebView.transactionInquiryView;
	}
}
