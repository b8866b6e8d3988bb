/*
 * Shows a credit card transaction receipt to a logged-in user. validate checks the two request
 * parameters. execute then loads the transaction, the account's user and the purse name. If the
 * account or the transaction is not the logged-in user's, it returns to the account view; while
 * the transaction is Started or Processing, it returns the login view; otherwise it sets the
 * loaded values as request attributes and returns the receipt view.
 */
package com.valvizo.webaction.user;

import com.valvizo.databean.CreditCardTranDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.CreditCardProcessStatus;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.CreditCardTran;
import com.valvizo.value.ValviZoUser;

public class UserCreditCardRemoteReceiptAction extends UserBaseAction {
  public static final String ACCOUNT_KEY = "accountKey";
  public static final String CREDIT_CARD_TRAN_KEY = "ccTranKey";

  public static final boolean isSessionActivator() {
    return true;
  }

  /**
   * Only checks that a login token exists; ownership of the account and transaction is checked
   * later in execute.
   */
  public boolean authorize() {
    return (getWebContext().getLoggedInUserToken() != null);
  }

  public boolean validate() {
    Validator validator = new Validator();

    validator.check(!StrUtil.isEmpty(getWebRequestData().getParameter(ACCOUNT_KEY)), "No account id found.");
    validator.check(InputCheck.isNumeric(getWebRequestData().getParameter(CREDIT_CARD_TRAN_KEY)), "Invalid Transaction number found.");

    return checkValidator(validator);
  }

  public Dispatchable execute() {
    String accountKeyString = getWebRequestData().getParameter(ACCOUNT_KEY);
    // This parse sits outside the try, so it relies on validate having passed the numeric check.
    int creditCardTranKey = Integer.parseInt(getWebRequestData().getParameter(CREDIT_CARD_TRAN_KEY));

    Dispatchable result = null;
    try {
      // The account key is only checked for being non-empty, so a non-numeric value throws here
      // and is caught below.
      int accountKey = Integer.parseInt(accountKeyString);
      CreditCardTran creditCardTran = new CreditCardTranDataBean().getByKey(creditCardTranKey);
      ValviZoUser user = new ValviZoUserDataBean().getUserByAccountKey(accountKey);
      // All three lookups run before the ownership check, and any exception they throw goes to the
      // catch.
      String purseName = new PurseDataBean().getPurseName(creditCardTran.getPurseKey());

      if (accountKey != getUser().getKey() || creditCardTran.getAccountKey() != accountKey) {
        getActionMessage().addToNegativeContent("The transaction was not found in your account.");
        result = getDispatchable(UserAccountViewAction.class);
      }
      else if (creditCardTran.getProcessStatus().equals(CreditCardProcessStatus.Started) || creditCardTran.getProcessStatus().equals(CreditCardProcessStatus.Processing)) {
        // Send them back to login page
        result = WebView.userLoginView;
      }
      else {
        getWebRequestData().setAttribute("purseName", purseName);
        getWebRequestData().setAttribute("creditCardTran", creditCardTran);
        getWebRequestData().setAttribute("user", user);

        result = WebView.userCreditCardReceipt;
      }

    }
    catch (Exception ex) {
      // After an exception, result stays null and only the error message is added.
      getActionMessage().addToNegativeContent("Error loading Credit Card Transaction.", ex);
    }

    return result;
  }
}
