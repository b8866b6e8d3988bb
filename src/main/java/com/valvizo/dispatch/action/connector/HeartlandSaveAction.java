/*
 * Handles the save form for one connector account. `authorize` uses the standard save check, and
 * `validate` collects problems with the request parameters in a `Validator`. `execute` then
 * creates, updates or flags the `Heartland` record for deletion and hands it to
 * `HeartlandDataBean.persist`. `execute` relies on `validate` having passed, because it parses
 * `heartlandKey`, `port`, `timeout` and `customerNo` with `Integer.parseInt` without checking them
 * again. Whatever the outcome, control goes to `PaymentConnectorListAction`, and the result is
 * reported through the action message.
 */
package com.valvizo.dispatch.action.connector;

import com.valvizo.databean.HeartlandDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.IntegerRange;
import com.valvizo.validator.Validator;
import com.valvizo.value.Heartland;
import com.valvizo.webtags.DeleteButtonTag;

public class HeartlandSaveAction  extends BaseEditSaveAction
{

	@Override
	protected ACLCode getACLCode() { return ACLCode.PAYMENT_CONNECTOR; }

	public boolean authorize()
	{
		return performStandardSaveAuthorization();
	}

	public boolean validate()
	{
		// Nothing here returns early, so every check runs and each failing field can add its own
		// message. `checkValidator` then turns the collected result into the pass or fail answer.
		Validator v = new Validator();
		v.check(getWebRequestData().hasParameter("heartlandKey"), "Cannot proceed when no Heartland key is specified.");
		String cbordKey = getWebRequestData().getParameter("heartlandKey");
		// The key must be numeric because `execute` parses it directly; the value -1 stands for a
		// new record.
		v.check(InputCheck.isNumeric(cbordKey),"Cannot proceed when invalid Heartland key is specified: " + cbordKey);

		v.check(getWebRequestData().hasParameter("accountID"), "The name must be specified.");
		v.check(getWebRequestData().hasParameter("server"), "The server must be specified.");
		// The port must pass `isIntGreaterThanZero`, so "0" or "-5" is rejected and "1" is
		// accepted.
		v.check(InputCheck.isIntGreaterThanZero(getWebRequestData().getParameter("port")), "The port must be greater than 1.");
		v.check(getWebRequestData().hasParameter("customerNo"), "Customer No must be specified.");
		// The timeout must fall inside the range 1-999, so 30 passes and 1000 fails; "Timeout" is
		// the field label used for the message.
		v.checkRange(getWebRequestData().getParameter("timeout"), new IntegerRange("1-999"), "Timeout");

		return checkValidator(v);
	}

	public Dispatchable execute()
	{
		try {
			HeartlandDataBean heartlandDataBean = new HeartlandDataBean();
			Heartland heartland = null;

			// -1 is the value `NewPaymentConnectorAction` sets for a new account. Any other key
			// loads the stored record.
			int heartlandKey = Integer.parseInt(getWebRequestData().getParameter("heartlandKey"));
			if (heartlandKey == -1)
			{
				heartland = new Heartland();
			}
			else
			{
				heartland = heartlandDataBean.getHeartlandByAccountKey(heartlandKey);
			}

			// A delete only sets the deleted flag. No form fields are copied, so the record is
			// persisted with its stored values.
			if (DeleteButtonTag.isPressed(this.getWebRequestData()))
			{
				heartland.setDeleted(true);
			} else {
				heartland.setAccountID(getWebRequestData().getParameter("accountID"));
				heartland.setRefNo(getWebRequestData().getParameter("refNo"));
				heartland.setServer(getWebRequestData().getParameter("server"));
				heartland.setPort(Integer.parseInt(getWebRequestData().getParameter("port")));
				// Checkbox fields: the parameter being present means true, and being absent means
				// false.
				heartland.setTLS(getWebRequestData().hasParameter("tls"));
				heartland.setTimeout(Integer.parseInt(getWebRequestData().getParameter("timeout")));
				heartland.setCustomerNo(Integer.parseInt(getWebRequestData().getParameter("customerNo")));
				heartland.setTerminalID(getWebRequestData().getParameter("terminalId"));
				// `billType` is optional. When it is missing or empty, the record keeps whatever
				// bill type it already had.
				if (getWebRequestData().getParameter("billType")!=null && !getWebRequestData().getParameter("billType").isEmpty()){
					heartland.setBillType(Integer.parseInt(getWebRequestData().getParameter("billType")));
				}
				heartland.setAllowOfflineTrans(getWebRequestData().hasParameter("allowOffline"));
				heartland.setCardPresentOverride(getWebRequestData().getParameter("cardPresentOverride"));
				heartland.setUpdateByUserID(getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());
			}

			// The returned record replaces the local one, so the messages and the remembered view
			// below read from what `persist` gave back.
			heartland = heartlandDataBean.persist(heartland);

			if (heartland.isDeleted())
				getActionMessage().addToNegativeContent("Successfully deleted Heartland account '" + heartland.getAccountID() + "'");
			else {
				getActionMessage().addToPositiveContent("Successfully saved Heartland account '" + heartland.getAccountID() + "'");
				// Only a saved, non-deleted record is remembered, as a view that links back to
				// `HeartlandEditAction` with its key.
				getWebContext().getSession().rememberView(getActionURI(HeartlandEditAction.class, "heartlandKey" + "=" + heartland.getKey()), "Heartland: " + heartland.getAccountID());
			}

		} catch (Exception ex) {
			// Any failure, such as a parse error or a failed lookup, becomes a negative message
			// instead of propagating. The connector list is still shown.
			getActionMessage().addToNegativeContent("Error saving Heartland account: " + ex.getMessage(), ex);
		}

		return getDispatchable(PaymentConnectorListAction.class);
	}

}
