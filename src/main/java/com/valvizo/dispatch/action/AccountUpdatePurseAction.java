/*
 * Reads the account, purse, signed amount and reason from the request and turns the reason into a
 * TranNoteType. It then passes the adjustment to QuotaManager.adjustPurseBalanceChecked, together
 * with the logged-in token, the cashier payment type and the receipt flag. The number of purses it
 * reports updated picks the success or failure message. Any exception, parsing errors included,
 * becomes an error message, and every path returns to the account edit page.
 */
package com.valvizo.dispatch.action;

import com.valvizo.accounting.QuotaManager;
import com.valvizo.databean.TranNoteTypeDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.Price;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.types.CashierPaymentType;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.TranNoteType;

/**
 * Deposits to or withdraws from one purse of one account (the quota adjustment of the account
 * page, at the cashier or by an admin), then shows the account again. Takes the same fields as
 * the purse adjustment of AccountTasksAction.
 */
public class AccountUpdatePurseAction extends WebAction {

	/** Same rule as the quota adjust right of the account page */
	public boolean authorize() {
		// A caller who is not logged in or not an admin is refused before any ACL right is
		// checked; after that, either write access to the cashier role or read access to support
		// admin is enough.
		ValviZoUserToken token = getWebContext().getLoggedInUserToken();
		if (token == null || !token.getMembership().isAdmin()) {
			return false;
		}
		return token.getMembership().hasWriteAccess(ACLCode.CASHIER_ROLE)
				|| token.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN);
	}

	public boolean validate() {
		WebRequestData webRequestData = getWebRequestData();
		Validator v = new Validator();
		v.check(InputCheck.isInt(webRequestData.getParameter(AccountBaseAction.ACCOUNT_KEY)), "No account has been specified");
		v.check(InputCheck.isInt(webRequestData.getParameter(AccountTasksAction.PURSE_KEY)), "No purse has been specified");
		// A zero change is rejected here, so every accepted request moves the balance; the sign of
		// the amount is passed on unchanged in the Price.
		v.check(InputCheck.isFloatNonZero(webRequestData.getParameter(AccountTasksAction.PURSEBALANCECHANGE_KEY)), "No purse balance change amount has been specified");
		v.check(InputCheck.isNotEmpty(webRequestData.getParameter(AccountTasksAction.TRAN_NOTE_KEY)), "No adjustment reason has been specified");
		// The free-text reason is required only when the reason dropdown holds "Other".
		if ("Other".equals(webRequestData.getParameter(AccountTasksAction.TRAN_NOTE_KEY))) {
			v.check(InputCheck.isNotEmpty(webRequestData.getParameter(AccountTasksAction.OTHER_NOTE_KEY)), "No adjustment reason was specified for Other.");
		}
		return checkValidator(v);
	}

	public Dispatchable execute() {
		WebRequestData webRequestData = getWebRequestData();
		try {
			int accountKey = Integer.parseInt(webRequestData.getParameter(AccountBaseAction.ACCOUNT_KEY));
			int purseKey = Integer.parseInt(webRequestData.getParameter(AccountTasksAction.PURSE_KEY));
			// The text is trimmed first so spaces around the typed amount do not make parseFloat
			// fail, e.g. " -2.50 " gives -2.5.
			float balanceChange = Float.parseFloat(webRequestData.getParameter(AccountTasksAction.PURSEBALANCECHANGE_KEY).trim());
			String tranNoteKey = webRequestData.getParameter(AccountTasksAction.TRAN_NOTE_KEY);
			TranNoteType note = new TranNoteType();
			// validate has required a non-empty tranNoteKey. "Other" builds a note from the typed
			// text; any other value is looked up as a note type id.
			if (tranNoteKey.equals("Other")) {
				note.setNote(webRequestData.getParameter(AccountTasksAction.OTHER_NOTE_KEY));
			} else {
				TranNoteType foundNote = new TranNoteTypeDataBean().getTranNoteTypeById(tranNoteKey);
				// An unknown id keeps the empty TranNoteType created above, so the adjustment
				// still goes ahead with no stored reason text.
				if (foundNote != null) {
					note = foundNote;
				}
			}
			CashierPaymentType cashierPaymentType = CashierPaymentType.find(webRequestData.getParameter(AccountTasksAction.CASHIER_PAYMENT_TYPE_KEY));
			// The receipt checkbox counts as ticked whenever the parameter is present, whatever
			// its value.
			boolean mailReceipt = webRequestData.hasParameter(AccountTasksAction.EMAIL_RECEIPT);

			int pursesUpdated = new QuotaManager().adjustPurseBalanceChecked(accountKey, purseKey, new Price(balanceChange),
					getWebContext().getLoggedInUserToken(), note, cashierPaymentType, mailReceipt);
			// Exactly one purse is expected to change; a count of 0, or any other count, is
			// reported as a failure.
			if (pursesUpdated == 1) {
				getActionMessage().addToPositiveContent("The purse balance has been updated.");
			} else {
				getActionMessage().addToNegativeContent("The purse balance did not update. Check purse and balance specified.");
			}
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error updating purse balance", ex);
		}
		return getDispatchable(AccountEditAction.class);
	}
}
