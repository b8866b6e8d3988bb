/*
 * Lets an administrator settle selected credit card deposit transactions, either by forcing one
 * status onto all of them or by asking the active payment gateway to look each one up. authorize
 * limits access, validate requires the key parameter, and execute branches on the pressed button.
 * The manual path first persists the new status for every key inside one work unit, then accepts
 * or rejects each deposit under the logged-in account. The lookup path sorts gateway results into
 * counters that become summary messages.
 */
package com.valvizo.dispatch.action.creditcard;

import com.valvizo.creditcard.CreditCardManager;
import com.valvizo.creditcard.CreditCardTransactionManager;
import com.valvizo.creditcard.gateway.ICreditCardPaymentGateway;
import com.valvizo.databean.CreditCardTranDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.WebAction;
import com.valvizo.extended.CreditCardTranExtended;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ACLCode;
import com.valvizo.types.CreditCardProcessStatus;
import com.valvizo.validator.Validator;
import com.valvizo.value.Account;
import com.valvizo.value.CreditCardTran;
import com.valvizo.webtags.ButtonTag;

public class BatchCreditCardTranVerifyAction extends WebAction
{
  /**
   * Each value under this parameter is parsed with Integer.parseInt in execute, so a non-numeric
   * key throws and is reported by whichever catch block encloses that loop.
   */
  public static final String CREDIT_CARD_TRAN_KEYS = "ccTranKey";

  /**
   * Button names tested with ButtonTag.isPressed; the three manual keys pick the status to force,
   * and LOOKUP_ACTION_KEY asks the gateway instead.
   */
  public static final String MANUAL_CONFIRM_ACTION_KEY = "manualConfirm";
  public static final String MANUAL_REJECTED_ACTION_KEY = "manualRejected";
  public static final String MANUAL_ERROR_ACTION_KEY = "manualError";
  public static final String LOOKUP_ACTION_KEY = "confirmVerification";

  /**
   * @see com.valvizo.dispatch.action.WebAction#authorize()
   */
  @Override
  public boolean authorize()
  {
    ValviZoUserToken token = getWebContext().getLoggedInUserToken();
    // The null check short-circuits before getMembership, so a request with no logged-in user is
    // refused rather than failing.
    return token != null && token.getMembership().isAdmin() && token.getMembership().hasWriteAccess(ACLCode.FINANCIAL_REPORTS);
  }

  @Override
  public boolean validate()
  {
    Validator validator = new Validator();

    // Only the presence of the parameter array is checked, not whether its values parse as keys.
    validator.check(getWebRequestData().getParameterArray(CREDIT_CARD_TRAN_KEYS) != null, "No transactions selected.");

    return checkValidator(validator);
  }

  @Override
  public Dispatchable execute()
  {
    String[] tranKeys = getWebRequestData().getParameterArray(CREDIT_CARD_TRAN_KEYS);

    try
    {
      // Fetched before either branch, so if this throws, neither path runs and only the outer
      // gateway error message is shown.
      ICreditCardPaymentGateway paymentGateway = (new CreditCardManager()).getActiveCreditCardGatewayRequired();

      if ((ButtonTag.isPressed(getWebRequestData(), MANUAL_CONFIRM_ACTION_KEY) || ButtonTag.isPressed(getWebRequestData(), MANUAL_REJECTED_ACTION_KEY) || ButtonTag
        .isPressed(getWebRequestData(), MANUAL_ERROR_ACTION_KEY)))
      {
        try
        {
          // Stays null only when no manual button is pressed, which the enclosing condition has
          // already excluded.
          CreditCardProcessStatus newStatus = null;

          if (ButtonTag.isPressed(getWebRequestData(), MANUAL_CONFIRM_ACTION_KEY))
          {
            newStatus = CreditCardProcessStatus.Confirmed;
          }
          else if (ButtonTag.isPressed(getWebRequestData(), MANUAL_REJECTED_ACTION_KEY))
          {
            newStatus = CreditCardProcessStatus.Rejected;
          }
          else if (ButtonTag.isPressed(getWebRequestData(), MANUAL_ERROR_ACTION_KEY))
          {
            newStatus = CreditCardProcessStatus.Error;
          }

          CreditCardTranExtended creditCardTranExtended = null;

          // Writes go through the bean bound to this work unit, while each record is read through
          // a separate new bean not given the work unit.
          SqlWorkUnit workUnit = SqlWorkUnit.requiresNew();

          workUnit.begin();

          CreditCardTranDataBean creditCardTranDataBean = new CreditCardTranDataBean(workUnit);

          for (String tranKey : tranKeys)
          {
            creditCardTranExtended = (new CreditCardTranDataBean()).getExtenedByKey(Integer.parseInt(tranKey));

            creditCardTranExtended.setProcessStatus(newStatus);

            creditCardTranDataBean.persist(creditCardTranExtended);
          }

          workUnit.end();

          CreditCardTransactionManager creditCardTranManager = new CreditCardTransactionManager();

          Account loggedInAccount = getWebContext().getLoggedInUserToken().getValviZoUser();

          // Runs only after the work unit has ended. Confirmed accepts the deposit, while Rejected
          // and Error both reject it, recorded against the logged-in user's key and account ID.
          for (String tranKey : tranKeys)
          {
            if (newStatus.equals(CreditCardProcessStatus.Confirmed))
            {
              creditCardTranManager.acceptDeposit(Integer.parseInt(tranKey), loggedInAccount.getKey(), loggedInAccount.getAccountID());
            }
            else
            {
              creditCardTranManager.rejectDeposit(Integer.parseInt(tranKey), loggedInAccount.getKey(), loggedInAccount.getAccountID());
            }
          }

          // One key gives "1 transaction" and two give "2 transactions", followed by the status
          // name.
          getActionMessage().addToPositiveContent(
            tranKeys.length + " transaction" + ((tranKeys.length == 1) ? "" : "s") + " manually set to " + newStatus.getName() + " status.");
        }
        catch (Exception ex)
        {
          // Parsing, persistence and deposit failures all land here, and deposits already accepted
          // or rejected in earlier iterations are not reversed by this code.
          getActionMessage().addToNegativeContent("Error verifying the deposits.", ex);
        }
      }
      else if (ButtonTag.isPressed(getWebRequestData(), LOOKUP_ACTION_KEY))
      {
        CreditCardTranExtended creditCardTranExtended = null;
        CreditCardTran creditCardTran = null;

        // Each key increments exactly one counter: a null lookup counts as unable, otherwise the
        // returned status decides.
        int transVerified = 0;
        int transRejected = 0;
        int transProcessing = 0;
        int transUnable = 0;
        int transError = 0;

        for (String tranKey : tranKeys)
        {
          creditCardTranExtended = (new CreditCardTranDataBean()).getExtenedByKey(Integer.parseInt(tranKey));

          // Send the lookup request to the payment gateway
          creditCardTran = paymentGateway.lookupTransaction(creditCardTranExtended);

          // If the credit card gateway returns a non-null credit card transaction, then update the view based on their status
          if (creditCardTran == null)
          {
            transUnable++;
          }
          else
          {
            // Deposits here are recorded against the gateway's account key and ID, not the
            // logged-in user's.
            CreditCardTransactionManager creditCardTranManager = new CreditCardTransactionManager();

            // Only Confirmed and Rejected change the deposit. Error is just counted, and any other
            // status is counted as still processing.
            if (creditCardTran.getProcessStatus().equals(CreditCardProcessStatus.Confirmed))
            {
              creditCardTranManager.acceptDeposit(creditCardTran.getKey(), paymentGateway.getAccountKey(), paymentGateway.getAccountID());

              // The deposit has been confirmed
              transVerified++;
            }
            else if (creditCardTran.getProcessStatus().equals(CreditCardProcessStatus.Rejected))
            {
              creditCardTranManager.rejectDeposit(creditCardTran.getKey(), paymentGateway.getAccountKey(), paymentGateway.getAccountID());

              // The deposit has been rejected by the processor
              transRejected++;
            }
            else if (creditCardTran.getProcessStatus().equals(CreditCardProcessStatus.Error))
            {
              // There was an error processing the deposit
              transError++;
            }
            else
            {
              // The deposit is still processing on the credit card gateway.
              transProcessing++;
            }
          }
        }

        // Zero counters add no message. For example, with three keys, two confirmed and one null
        // lookup give "2 transactions verified." and "1 transaction unable to be verified."
        if (transVerified > 0)
        {
          getActionMessage().addToPositiveContent(transVerified + " transaction" + ((transVerified == 1) ? "" : "s") + " verified.");
        }

        if (transProcessing > 0)
        {
          getActionMessage().addToPositiveContent(transProcessing + " transaction" + ((transProcessing == 1) ? "" : "s") + " still processing.");
        }

        if (transRejected > 0)
        {
          getActionMessage().addToNegativeContent(transRejected + " transaction" + ((transRejected == 1) ? "" : "s") + " rejected.");
        }

        if (transError > 0)
        {
          getActionMessage().addToNegativeContent(transError + " transaction" + ((transError == 1) ? "" : "s") + " failed with an error.");
        }

        if (transUnable > 0)
        {
          getActionMessage().addToNegativeContent(transUnable + " transaction" + ((transUnable == 1) ? "" : "s") + " unable to be verified.");
        }
      }
    }
    catch (Exception ex)
    {
      // Also catches failures inside the lookup loop, in which case none of the count messages are
      // added, even though deposits already handled stay changed.
      getActionMessage().addToNegativeContent("Error loading gateway information.", ex);
    }

    // Returned on every path, including when no recognised button was pressed and nothing but the
    // gateway fetch ran.
    return getDispatchable(CreditCardTranSearchAction.class);
  }
}
