/*
 * Refreshes the balance of the session's selected purse against the session's payment token, then
 * always returns "success".
 */
package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.PurseBalance;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.StationSession;
import com.valvizo.station.framework.UIAction;
import com.valvizo.util.StrUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardReaderUpdateAction implements UIAction {
	
	private static final Logger log = LoggerFactory.getLogger(CardReaderUpdateAction.class);

	public String execute() throws AppException {
		// Expects an active session with a selected purse balance and a payment token, since both
		// are dereferenced without null checks.
		StationSession session = ApplicationState.getInstance().getSession();
		PurseBalance currentPurse = session.getSelectedPurseBalance();
		PaymentToken paymentToken = session.getPaymentToken();
		
		// The refresh is skipped only for a userless payment that has no card number; a payment
		// tied to a user, or any payment carrying a card number, is refreshed.
		if ((!paymentToken.isUserlessPayment() || !StrUtil.isEmpty(paymentToken.getCardNo()) ) ) {
			currentPurse.refreshBalance(paymentToken);			
		}
		return "success";
	}
}
