/*
 * Handles gateways that collect card details on their own site. It takes the stored deposit from
 * the session, clears it, and on the add-value button asks CreditCardManager for a redirect URL to
 * hand to the redirect servlet view.
 */
package com.valvizo.webaction.user;

import com.valvizo.creditcard.CreditCardManager;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.CreditCardDeposit;
import com.valvizo.webtags.ButtonTag;

public class UserCreditCardRemoteDepositAction extends UserBaseAction {
  public boolean authorize() {
    return (getWebContext().getLoggedInUserToken() == null ? false : true);
  }

  public boolean validate() {
    return true;
  }

  public Dispatchable execute() {
    CreditCardDeposit creditCardDeposit = (CreditCardDeposit) (getWebContext().getSession().getSessionAttribute(UserCreditCardConfirmAction.CREDIT_CARD_DEPOSIT_KEY));

    // Clear stored credit card deposit from session object
    getWebContext().getSession().setSessionAttribute(UserCreditCardConfirmAction.CREDIT_CARD_DEPOSIT_KEY, null);

    Dispatchable result = null;

    // Reuses the add-value button name defined by UserCreditCardDepositAction.
    if (ButtonTag.isPressed(getWebRequestData(), UserCreditCardDepositAction.ADD_VALUE)) {
      if (creditCardDeposit != null) {
        try {
          String redirectUrl = new CreditCardManager().getRemoteCollectionUrl(creditCardDeposit, getWebRequestData().getRequest());
          getWebRequestData().setAttribute("redirectUrl", redirectUrl);
        }
        catch (Exception ex) {
          getActionMessage().addToNegativeContent("Error processing deposit.", ex);
        }
      }
      else {
        getActionMessage().addToNegativeContent("No deposit request found. Please re-submit your information.");
      }

      // The redirect view is chosen whether or not redirectUrl was set; problems are carried in
      // the action message.
      result = WebView.redirectServlet;
    }
    else {
      result = getDispatchable(UserAddValueAction.class);
    }

    return result;
  }
}
