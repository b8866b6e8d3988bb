/*
 * Finishes the local deposit flow. It takes the CreditCardDeposit stored by
 * UserCreditCardConfirmAction, clears it from the session and processes it only when the add-value
 * button was pressed.
 */
package com.valvizo.webaction.user;

import com.valvizo.creditcard.CreditCardTransactionManager;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.extended.CreditCardDeposit;
import com.valvizo.webtags.ButtonTag;

public class UserCreditCardDepositAction extends UserBaseAction {
  public static final String ADD_VALUE = "add_value";
  public static final String CANCEL = "cancel";

  public static final String CREDIT_CARD_TRANSACTION_NUMBER = "ccTranNum";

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

    Dispatchable result;
    if (ButtonTag.isPressed(getWebRequestData(), ADD_VALUE)) {
      if (creditCardDeposit != null) {
        try {
          // Process Deposit
          int depositTranNumber = new CreditCardTransactionManager().processDeposit(creditCardDeposit);
          // The transaction number is passed as a request attribute for the status action.
          getWebRequestData().setAttribute(UserCreditCardDepositAction.CREDIT_CARD_TRANSACTION_NUMBER, new Integer(depositTranNumber));
        }
        catch (Exception ex) {
          getActionMessage().addToNegativeContent("Error processing deposit.", ex);
        }
      }
      else {
        getActionMessage().addToNegativeContent("No deposit request found. Please re-submit your information.");
      }
      // Success, failure and a missing deposit all go to the status action, with errors carried in
      // the action message.
      result = getDispatchable(UserCreditCardCheckStatusAction.class);
    }
    else {
      // Any other button, such as cancel, returns to the add-value page.
      result = getDispatchable(UserAddValueAction.class);
    }

    return result;
  }
}
