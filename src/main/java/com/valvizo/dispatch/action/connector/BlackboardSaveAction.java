/*
 * Creates, updates or marks deleted a Blackboard connector account from the posted edit form.
 * validate gathers all field checks into one Validator and hands it to checkValidator, and execute
 * relies on those checks when it parses numbers. A key of -1 starts a new Blackboard; any other
 * key loads the stored one. The delete button only sets the deleted flag, any other submit copies
 * the form fields, and both paths go through persist. Control returns to the payment connector
 * list whether the save worked or failed.
 */
package com.valvizo.dispatch.action.connector;

import com.valvizo.databean.BlackboardDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.Blackboard;
import com.valvizo.webtags.DeleteButtonTag;

public class BlackboardSaveAction extends BaseEditSaveAction {

	@Override
	protected ACLCode getACLCode() {
		return ACLCode.PAYMENT_CONNECTOR;
	}

	public boolean authorize() {
		return performStandardSaveAuthorization();
	}

	public boolean validate() {
		WebRequestData webRequestData = getWebRequestData();
		
		// Every check call below is made no matter how earlier ones came out, and checkValidator
		// then turns the collected results into the answer.
		Validator v = new Validator();
		v.check(webRequestData.hasParameter(BlackboardEditAction.BLACKBOARD_KEY),
				"Cannot proceed when no Blackboard key is specified.");
		String blackboardKey = webRequestData.getParameter(BlackboardEditAction.BLACKBOARD_KEY);
		v.check(InputCheck.isNumeric(blackboardKey),
				"Cannot proceed when invalid Blackboard key is specified: " + blackboardKey);
		v.check(webRequestData.hasParameter("accountID"), "The name must be specified.");
		v.check(webRequestData.hasParameter("server"), "The server must be specified.");
		v.check(InputCheck.isIntGreaterThanZero(webRequestData.getParameter("port")),
				"The port must be greater than zero.");
		v.check(InputCheck.isIntZeroOrMore(webRequestData.getParameter("tenderNo")),
				"Tender Number must be a positive integer from 0 to 9999.");
		// secondaryTenderNo is optional, so it is only checked when sent; execute stores -1 when
		// it is absent.
		if (webRequestData.hasParameter("secondaryTenderNo")) {
			v.check(InputCheck.isIntZeroOrMore(webRequestData.getParameter("secondaryTenderNo")),
					"Secondary Tender Number must be a positive integer from 0 to 9999 if optionally specified.");
		}
		v.check(InputCheck.isIntGreaterThanZero(webRequestData.getParameter("terminalNo")),
				"Terminal Number must be an integer greater than zero.");
		v.check(InputCheck.isIntGreaterThanZero(webRequestData.getParameter("vendorNo")),
				"Vendor Number must be an integer greater than zero.");
		v.check(InputCheck.isIntGreaterThanZero(webRequestData.getParameter("versionNo")),
				"Version Number must be an integer greater than zero.");
		// unitConversion is only checked when the currency type is exactly "useUnits".
		if(webRequestData.getParameter("blackboardCurrencyType").equals("useUnits") ) {
			v.check(InputCheck.isFloatGreaterThanZero(webRequestData.getParameter("unitConversion")),
				"Unit Conversion must be a number greater than zero.");
		}
		v.check(InputCheck.isIntGreaterThanZero(webRequestData.getParameter("bbTimeOutValue")),
				"TimeOut value must be an integer greater than 1000.");
		return checkValidator(v);
	}

	public Dispatchable execute() {
		WebRequestData webRequestData = getWebRequestData();
		
		try {
			BlackboardDataBean blackboardDataBean = new BlackboardDataBean();
			Blackboard blackboard = null;
			// Parsing relies on validate having accepted the key as numeric.
			int blackboardKey = Integer.parseInt(webRequestData.getParameter(BlackboardEditAction.BLACKBOARD_KEY));
			// -1 means the form was for a new account, so a blank Blackboard is filled in instead
			// of loading one.
			if (blackboardKey == -1) {
				blackboard = new Blackboard();
			} else {
				blackboard = blackboardDataBean.getBlackboardByAccountKey(blackboardKey);
			}
			// Delete only flags the record: no form values are copied and no update user is set,
			// so persist gets the loaded object otherwise unchanged.
			if (DeleteButtonTag.isPressed(webRequestData)) {
				blackboard.setDeleted(true);
			} else {
				blackboard.setAccountID(webRequestData.getParameter("accountID"));
	            blackboard.setRefNo(webRequestData.getParameter("refNo"));
	            blackboard.setServer(webRequestData.getParameter("server"));
	            blackboard.setPort(Integer.parseInt(webRequestData.getParameter("port")));
	            blackboard.setEncryptionKey(webRequestData.getParameter("encryptionKey"));
	            blackboard.setTenderNo(Integer.parseInt(webRequestData.getParameter("tenderNo")));
	            blackboard.setTenderName(webRequestData.getParameter("tenderName"));
	            // Without this branch an earlier secondary tender number would survive; e.g. a
	            // form with no secondaryTenderNo stores -1.
	            if (webRequestData.hasParameter("secondaryTenderNo")) {
                    blackboard.setSecondaryTenderNo(Integer.parseInt(webRequestData.getParameter("secondaryTenderNo")));
                } else {
                    blackboard.setSecondaryTenderNo(-1);
                }
	            blackboard.setSecondaryTenderName(webRequestData.getParameter("secondaryTenderName"));
	            blackboard.setTerminalNo(Integer.parseInt(webRequestData.getParameter("terminalNo")));
	            blackboard.setVendorNo(Integer.parseInt(webRequestData.getParameter("vendorNo")));
	            blackboard.setVersionNo(Integer.parseInt(webRequestData.getParameter("versionNo")));
	            blackboard.setCurrency(webRequestData.getParameter("currency"));
	            // Only the exact value "useCurrency" stores a unit conversion of 0; any other
	            // value parses unitConversion as a float, e.g. "useUnits" with "2.5" stores 2.5.
	            if(webRequestData.getParameter("blackboardCurrencyType").equals("useCurrency")) {
	            	blackboard.setUnitConversion(0);
	            }
	            else
	            {
	            	blackboard.setUnitConversion(Float.parseFloat(webRequestData.getParameter("unitConversion")));
	            }
	            blackboard.setCardPresentOverride(webRequestData.getParameter("cardPresentOverride"));
	            blackboard.setTimeOut(Integer.parseInt(webRequestData.getParameter("bbTimeOutValue")));
	            // The account ID of the logged-in user is recorded on saves only, not on deletes.
	            blackboard.setUpdateByUserID(getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());
 			}
			// The object returned by persist replaces the local one, and its key is the one put
			// into the remembered edit link, including for a new account that started at -1.
			blackboard = blackboardDataBean.persist(blackboard);
			if (blackboard.isDeleted()) {
				// A delete is reported through the negative message list, and no return link is
				// remembered for the removed account.
				getActionMessage().addToNegativeContent(
						"Successfully deleted Blackboard account '"
								+ blackboard.getAccountID() + '\'');
			} else {
				getActionMessage().addToPositiveContent(
						"Successfully saved Blackboard account '"
								+ blackboard.getAccountID() + '\'');
				getWebContext().getSession().rememberView(
						getActionURI(BlackboardEditAction.class, BlackboardEditAction.BLACKBOARD_KEY + "="
								+ blackboard.getKey()), "Blackboard: "
								+ blackboard.getAccountID());
			}
		} catch (Exception ex) {
			// Parse, lookup and persist errors are reported rather than rethrown, so the list page
			// is still shown.
			getActionMessage().addToNegativeContent(
					"Error saving Blackboard account: "
					+ ex.getMessage(), ex);
		}
		return getDispatchable(PaymentConnectorListAction.class);
	}

}
