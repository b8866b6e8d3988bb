/*
 * Builds the cashier oversight page. It loads the purses in order, then loads the user for each
 * cashier account key. For each purse it reads that cashier's drawer balance and keeps only
 * nonzero ones as CashierPurseBalance rows. The cashiers, the rows and a map from purse key to
 * purse go to the view. On a failure these hold whatever was gathered before it, and an error
 * message is added.
 */
package com.valvizo.dispatch.action.transaction;

import com.valvizo.databean.PurseBalanceDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.WebAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.CashierPurseBalance;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.purse.PurseManager;
import com.valvizo.types.ACLCode;
import com.valvizo.value.Purse;
import com.valvizo.value.ValviZoUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the users with cashier permission and what each holds in their drawer per purse (the
 * deposits taken in since their last drawer closing); each links to that cashier's journal.
 */
public class CashierOversightAction extends WebAction {

	@Override
	public boolean authorize() {
		ValviZoUserToken token = getWebContext().getLoggedInUserToken();
		// Requires admin plus write access, not just read access, to financial reports. A missing
		// login token fails authorization.
		return token != null && token.getMembership().isAdmin() && token.getMembership().hasWriteAccess(ACLCode.FINANCIAL_REPORTS);
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public Dispatchable execute() {
		List<ValviZoUser> cashiers = new ArrayList<ValviZoUser>();
		List<CashierPurseBalance> cashierBalances = new ArrayList<CashierPurseBalance>();
		Map<Integer, Purse> purseKeyToPurseMap = new HashMap<Integer, Purse>();
		try {
			ValviZoUserDataBean userData = new ValviZoUserDataBean();
			PurseBalanceDataBean purseBalanceData = new PurseBalanceDataBean();
			List<Purse> purses = new PurseManager().getOrderedPurses();
			for (Purse purse : purses) {
				purseKeyToPurseMap.put(purse.getKey(), purse);
			}
			for (Integer accountKey : userData.getCashierAccountKeys()) {
				ValviZoUser cashier = userData.getUserByAccountKey(accountKey);
				// Skips account keys whose user is no longer found, so they get neither a cashier
				// entry nor balance rows.
				if (cashier == null) {
					continue;
				}
				cashiers.add(cashier);
				for (Purse purse : purses) {
					PurseBalance purseBalance = purseBalanceData.getPurseBalanceForCashier(accountKey, purse.getKey());
					// Null balances and those equal to Price.Zero add no row, yet the cashier
					// stays in the cashiers list. With two purses, one at Price.Zero and one not,
					// the cashier gets exactly one row.
					if (purseBalance != null && !purseBalance.getBalance().equals(Price.Zero)) {
						CashierPurseBalance cashierBalance = new CashierPurseBalance();
						cashierBalance.setAccountKey(accountKey);
						cashierBalance.setAccountId(cashier.getAccountID());
						cashierBalance.setPurseKey(purse.getKey());
						cashierBalance.setBalance(purseBalance.getBalance());
						cashierBalances.add(cashierBalance);
					}
				}
			}
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error retrieving cashier balances", ex);
		}
		getWebRequestData().setAttribute("cashiers", cashiers);
		getWebRequestData().setAttribute("cashierBalances", cashierBalances);
		getWebRequestData().setAttribute("purseKeyToPurseMap", purseKeyToPurseMap);
		return WebView.cashierOversightView;
	}
}
