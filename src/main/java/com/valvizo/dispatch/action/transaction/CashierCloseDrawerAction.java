/*
 * Closes the logged-in cashier's drawer and reports the outcome. Only an admin with write access
 * to the cashier role gets in. execute asks QuotaManager to close the drawer and adds one message
 * per purse closed out, or a single one when nothing was taken in. It puts the result on the
 * request as closingResult and continues to the cashier journal listing whether or not closing
 * succeeded.
 */
package com.valvizo.dispatch.action.transaction;

import com.valvizo.accounting.QuotaManager;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.WebAction;
import com.valvizo.extended.CashierClosingResult;
import com.valvizo.extended.Price;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.value.Purse;

import java.util.Map;

/**
 * Closes the logged-in cashier's drawer: what the cashier took in per purse goes to the system
 * account (QuotaManager.closeCashierDrawer). Shows the cashier's journal afterwards.
 */
public class CashierCloseDrawerAction extends WebAction {

	@Override
	public boolean authorize() {
		ValviZoUserToken token = getWebContext().getLoggedInUserToken();
		return token != null && token.getMembership().isAdmin() && token.getMembership().hasWriteAccess(ACLCode.CASHIER_ROLE);
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public Dispatchable execute() {
		try {
			CashierClosingResult result = new QuotaManager().closeCashierDrawer(getWebContext().getLoggedInUserToken());
			if (result.getAmountClosedByPurse().isEmpty()) {
				getActionMessage().addToPositiveContent("The drawer is empty; nothing was closed out.");
			} else {
				for (Map.Entry<Purse, Price> closed : result.getAmountClosedByPurse().entrySet()) {
					// All purses closed in one call share the same closing transaction number.
					getActionMessage().addToPositiveContent("Closed out " + closed.getValue().formatCurrency() + " in purse "
							+ closed.getKey().getPurseName() + " (transaction #" + result.getClosingTranKey() + ").");
				}
			}
			getWebRequestData().setAttribute("closingResult", result);
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error closing the cashier drawer", ex);
		}
		// The parameter is removed so the journal listing does not pick up an account key carried
		// on this request.
		getWebRequestData().removeParameter(CashierJournalListingAction.ACCOUNT_KEY);
		return getDispatchable(CashierJournalListingAction.class);
	}
}
