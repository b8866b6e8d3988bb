/*
 * Shows one credit card transaction's details to a financial-reports admin and lets them settle
 * its status, either by hand or through the active gateway. Manual settling takes two requests.
 * First, a Confirmed, Rejected or Error button only stores that status name in "manualAction" and
 * turns on the confirmation prompt. Then the confirm button reads the name back from the
 * manualVerification parameter, saves it, and accepts or rejects the deposit. A lookup asks the
 * gateway for the current state and accepts the deposit when it reports Confirmed.
 */
package com.valvizo.dispatch.action.creditcard;

import com.valvizo.creditcard.CreditCardManager;
import com.valvizo.creditcard.CreditCardTransactionManager;
import com.valvizo.creditcard.gateway.ICreditCardPaymentGateway;
import com.valvizo.databean.AccountDataBean;
import com.valvizo.databean.CreditCardTranDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.WebAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.CreditCardTranExtended;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.types.CreditCardProcessStatus;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.Account;
import com.valvizo.value.CreditCardTran;
import com.valvizo.webtags.ButtonTag;

public class CreditCardTranVerifyAction extends WebAction
{
	public static final String CREDIT_CARD_TRAN_KEY = "ccTranKey";
	public static final String LOOKUP_ACTION_KEY = "lookupTransaction";
	public static final String MANUAL_VERIFICATION_ACTION_KEY = "manualVerification";
	public static final String MANUAL_CONFIRM_ACTION_KEY = "manualConfirm";
	public static final String MANUAL_REJECTED_ACTION_KEY = "manualRejected";
	public static final String MANUAL_ERROR_ACTION_KEY = "manualError";
	public static final String CONFIRM_VERIFICATION_ACTION_KEY = "confirmVerification";

	public boolean authorize()
	{
		ValviZoUserToken token = getWebContext().getLoggedInUserToken();
		return token != null && token.getMembership().isAdmin() && token.getMembership().hasWriteAccess(ACLCode.FINANCIAL_REPORTS);
	}

	public boolean validate()
	{
		Validator v = new Validator();
		// A non-numeric key fails here, which is what lets execute pass the key straight to
		// Integer.parseInt.
		v.check(InputCheck.isNumeric(getWebRequestData().getParameter(CREDIT_CARD_TRAN_KEY)), "Invalid transaction number.");
		return checkValidator(v);
	}

	public Dispatchable execute()
	{
		CreditCardTranExtended extTran = null;
		String paySourceName = null;
		String approvedByAccountID = null;
		
		// These defaults are what the view receives when no button was pressed, or when loading
		// fails before they are changed.
		Boolean allowManualVerification = Boolean.FALSE;
		Boolean allowLookup = Boolean.FALSE;
		Boolean showConfirmation = Boolean.FALSE;
		String manualAction = "BLANK";
		// no parameter means do not show confirmation, this saves from always having to set defaults for no-param calls
		
		int tranKey = Integer.parseInt(getWebRequestData().getParameter(CREDIT_CARD_TRAN_KEY));
		// The detail view is the default target, and only a successful manual confirmation
		// switches it to the search action.
		Dispatchable disp = WebView.creditCardTranDetailView;
		try
		{
			AccountDataBean accountDB = new AccountDataBean();
			CreditCardTranDataBean creditCardTranDB = new CreditCardTranDataBean();
			// The pay source and the optional approver are shown by account ID, resolved from the
			// account keys stored on the transaction.
			extTran = creditCardTranDB.getExtenedByKey(tranKey);
			paySourceName = accountDB.getAccountID(extTran.getPaySourceKey());
			if(extTran.getApprovedAccountKey() != null)
			{
				approvedByAccountID = accountDB.getAccountID(extTran.getApprovedAccountKey());
			}
			 
	        	// Manual verification is always offered, while lookup is offered only when the
	        	// active gateway supports it.
	        	allowManualVerification = Boolean.TRUE;
				CreditCardManager ccm = new CreditCardManager();
				ICreditCardPaymentGateway gateway = ccm.getActiveCreditCardGatewayRequired();

				if(gateway.isTransactionLookupSupported())
					allowLookup = Boolean.TRUE;

				// These checks are independent ifs, so when several buttons are reported pressed
				// the later one wins: Error overrides Rejected, and Rejected overrides Confirmed.
				if(ButtonTag.isPressed(getWebRequestData(), MANUAL_CONFIRM_ACTION_KEY))
				{
					showConfirmation = Boolean.TRUE;
					manualAction = CreditCardProcessStatus.Confirmed.getName();
				}

				if(ButtonTag.isPressed(getWebRequestData(), MANUAL_REJECTED_ACTION_KEY))
				{
					showConfirmation = Boolean.TRUE;
					manualAction = CreditCardProcessStatus.Rejected.getName();
				}
				if(ButtonTag.isPressed(getWebRequestData(), MANUAL_ERROR_ACTION_KEY))
				{
					showConfirmation = Boolean.TRUE;
					manualAction = CreditCardProcessStatus.Error.getName();
				}

				CreditCardTransactionManager tranManager = new CreditCardTransactionManager();
				if(ButtonTag.isPressed(getWebRequestData(), CONFIRM_VERIFICATION_ACTION_KEY))
				{
					try
					{
						CreditCardProcessStatus newType = null;

						// The chosen status name sent back with the confirm button is mapped onto
						// the matching CreditCardProcessStatus by comparing it with each status
						// name.
						if(getWebRequestData().getParameter(MANUAL_VERIFICATION_ACTION_KEY).equals(CreditCardProcessStatus.Confirmed.getName()))
						{
							newType = CreditCardProcessStatus.Confirmed;
						}
						else if(getWebRequestData().getParameter(MANUAL_VERIFICATION_ACTION_KEY).equals(CreditCardProcessStatus.Rejected.getName()))
						{
							newType = CreditCardProcessStatus.Rejected;
						}
						else if(getWebRequestData().getParameter(MANUAL_VERIFICATION_ACTION_KEY).equals(CreditCardProcessStatus.Error.getName()))
						{
							newType = CreditCardProcessStatus.Error;
						}

						// The new status is persisted first, and the returned record's key is the
						// one passed to the deposit call.
						extTran.setProcessStatus(newType);
						CreditCardTran pojo = new CreditCardTranDataBean().persist(extTran);


						Account loggedInAccount = getWebContext().getLoggedInUserToken().getValviZoUser();
						// Only Confirmed accepts the deposit, while Rejected and Error both reject
						// it, and in both cases the logged-in admin is recorded as the one acting.
						if(newType.equals(CreditCardProcessStatus.Confirmed))
						{
							tranManager.acceptDeposit(pojo.getKey(), loggedInAccount.getKey(), loggedInAccount.getAccountID());
						}
						else
						{
							tranManager.rejectDeposit(pojo.getKey(), loggedInAccount.getKey(), loggedInAccount.getAccountID());
						}

						getActionMessage().addToPositiveContent("Transaction status set to " + newType.getName() + '.');
						disp = getDispatchable(CreditCardTranSearchAction.class);
						// After success the prompt is turned off and the request goes to the
						// search action, carrying the success message.
						showConfirmation = Boolean.FALSE;
					}
					catch (Exception ex)
					{
						getActionMessage().addToNegativeContent("Error verifying the deposit.", ex);
					}
				}
				else if(ButtonTag.isPressed(getWebRequestData(), LOOKUP_ACTION_KEY))
				{
					// A null result means the gateway gave no answer, so only an error message is
					// added and no deposit call is made.
					CreditCardTran pojo = gateway.lookupTransaction(extTran);

					if(pojo == null)
					{
						getActionMessage().addToNegativeContent("Unable to perform transaction lookup.");
					}
					else
					{
						if(pojo.getProcessStatus().equals(CreditCardProcessStatus.Confirmed))
						{
							// A Confirmed lookup accepts the deposit under the gateway's own
							// account key and ID, while Rejected, Error and still-pending results
							// only add a message.
							tranManager.acceptDeposit(pojo.getKey(), gateway.getAccountKey(), gateway.getAccountID());

							getActionMessage().addToPositiveContent("Transaction verified.");
						}
						else if(pojo.getProcessStatus().equals(CreditCardProcessStatus.Rejected))
						{
							getActionMessage().addToNegativeContent("The transaction was rejected.");
						}
						else if(pojo.getProcessStatus().equals(CreditCardProcessStatus.Error))
						{
							getActionMessage().addToNegativeContent("The transaction failed in error.");
						}
						else
						{
							getActionMessage().addToPositiveContent("The transaction is still being processed.");
						}
					}
				}
			
		}
		catch (Exception ex) {}
		// These attributes are set on every path, including a failed load, in which case the
		// transaction and both account names stay null.
		getWebRequestData().setAttribute("manualAction", manualAction);
		getWebRequestData().setAttribute("transaction", extTran);
		getWebRequestData().setAttribute("paySourceName", paySourceName);
		getWebRequestData().setAttribute("approvedByAccountID", approvedByAccountID);
		getWebRequestData().setAttribute("allowLookup", allowLookup);
		getWebRequestData().setAttribute("showConfirmation", showConfirmation);
		getWebRequestData().setAttribute("allowManualVerification", allowManualVerification);
		return disp;
	}
}
