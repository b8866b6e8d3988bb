/*
 * Creates, updates or marks deleted a CBORD CS Gold ETI account from the posted form. validate
 * collects its checks in one Validator, including a range check on locationNo, and execute parses
 * port, key and location on the strength of those checks. A -1 key builds a new record; any other
 * key loads the stored one, which persist then saves. The result is always the payment connector
 * list.
 */
package com.valvizo.dispatch.action.connector;

import com.valvizo.databean.CBORDCSGoldDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.IntegerRange;
import com.valvizo.validator.Validator;
import com.valvizo.value.CBORDCSGold;
import com.valvizo.webtags.DeleteButtonTag;

public class CBORDCSGoldSaveAction extends BaseEditSaveAction {

	@Override
	protected ACLCode getACLCode() {
		return ACLCode.PAYMENT_CONNECTOR;
	}

	public boolean authorize() {
		return performStandardSaveAuthorization();
	}

	public boolean validate() {
		Validator v = new Validator();
		v.check(getWebRequestData().hasParameter(CBORDCSGoldEditAction.CSGOLD_KEY),
				"Cannot proceed when no CBORD CS Gold ETI key is specified.");
		String csgoldKey = getWebRequestData().getParameter(CBORDCSGoldEditAction.CSGOLD_KEY);
		v.check(InputCheck.isNumeric(csgoldKey),
				"Cannot proceed when invalid CBORD CS Gold ETI key is specified: " + csgoldKey);
		v.check(getWebRequestData().hasParameter("accountID"), "The name must be specified.");
		v.check(getWebRequestData().hasParameter("server"), "The server must be specified.");
		v.check(InputCheck.isIntGreaterThanZero(getWebRequestData().getParameter("port")),
				"The port must be greater than 1.");
		// locationNo must be an integer from 1 to 32767, so "0" or "40000" fail and "12" passes.
		v.checkRange(getWebRequestData().getParameter("locationNo"), new IntegerRange("1-32767"),
				"Location No");
		return checkValidator(v);
	}

	public Dispatchable execute() {
		try {
			CBORDCSGoldDataBean csgoldDataBean = new CBORDCSGoldDataBean();
			CBORDCSGold csgold = null;
			int csgoldKey = Integer.parseInt(getWebRequestData().getParameter(CBORDCSGoldEditAction.CSGOLD_KEY));
			// -1 stands for a new account, so a blank record is filled instead of loading one.
			if (csgoldKey == -1) {
				csgold = new CBORDCSGold();
			} else {
				csgold = csgoldDataBean.getCSGold(csgoldKey);
			}
			// Delete only sets the flag; the form fields and the update user are left as loaded.
			if (DeleteButtonTag.isPressed(getWebRequestData())) {
				csgold.setDeleted(true);
			} else {
				csgold.setAccountID(getWebRequestData().getParameter("accountID"));
				csgold.setRefNo(getWebRequestData().getParameter("refNo"));
				csgold.setServer(getWebRequestData().getParameter("server"));
				csgold.setPort(Integer.parseInt(getWebRequestData().getParameter("port")));
				csgold.setCryptoKey(getWebRequestData().getParameter("cryptoKey"));
				csgold.setLocationNo(Integer.parseInt(getWebRequestData().getParameter("locationNo")));
				csgold.setPlanCode(getWebRequestData().getParameter("planCode"));
				csgold.setUpdateByUserID(getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());
			}
			// The persisted object replaces the local one, so its key is the one used for the
			// return link below.
			csgold = csgoldDataBean.persist(csgold);
			if (csgold.isDeleted()) {
				// Deletes are reported through the negative list and get no return link.
				getActionMessage().addToNegativeContent(
						"Successfully deleted CBORD CS Gold ETI account '"
								+ csgold.getAccountID() + '\'');
			} else {
				getActionMessage().addToPositiveContent(
						"Successfully saved CBORD CS Gold ETI account '"
								+ csgold.getAccountID() + '\'');
				getWebContext().getSession().rememberView(
						getActionURI(CBORDCSGoldEditAction.class, CBORDCSGoldEditAction.CSGOLD_KEY + "="
								+ csgold.getKey()), "CS Gold: "
								+ csgold.getAccountID());
			}
		} catch (Exception ex) {
			// Failures are reported rather than rethrown, and the list page is still returned.
			getActionMessage().addToNegativeContent(
					"Error saving CBORD CS Gold ETI account: "
					+ ex.getMessage(), ex);
		}
		return getDispatchable(PaymentConnectorListAction.class);
	}

}
