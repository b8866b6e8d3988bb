/*
 * Handles the save form for one `Multiplan` connector account. `validate` checks the key, the
 * name, the device code and that the endpoint parses as a URL. `execute` creates, updates or flags
 * the record for deletion and hands it to `MultiplanDataBean.persist`. `execute` parses
 * `multiplanKey` without checking it again, so it relies on `validate` having passed. Control
 * always returns to `PaymentConnectorListAction`; success or failure is reported through the
 * action message, and a saved record is remembered as a link to `MultiplanEditAction`.
 */
package com.valvizo.dispatch.action.connector;

import com.valvizo.databean.MultiplanDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.Multiplan;
import com.valvizo.webtags.DeleteButtonTag;

import java.net.MalformedURLException;
import java.net.URL;

public class MultiplanSaveAction  extends BaseEditSaveAction
{
	@Override
	protected ACLCode getACLCode() { return ACLCode.PAYMENT_CONNECTOR; }

	public boolean authorize()
	{
		return performStandardSaveAuthorization();
	}

	public boolean validate()
	{
		WebRequestData webRequestData = getWebRequestData();

		Validator v = new Validator();
		// All checks run with no early return, so several missing fields are reported together.
		v.check(webRequestData.hasParameter("multiplanKey"), "Cannot proceed when no ITC netZcom key is specified.");
		String multiplanKey = webRequestData.getParameter("multiplanKey");
		v.check(InputCheck.isNumeric(multiplanKey),"Cannot proceed when invalid ITC netZcom key is specified: " + multiplanKey);

		v.check(webRequestData.hasParameter("accountID"), "The name must be specified.");
		v.check(webRequestData.hasParameter("endpoint"), "The endpoint must be specified.");
		// URL parsing is attempted only when the endpoint is present, because a missing endpoint
		// is already reported by the check above.
		if (webRequestData.hasParameter("endpoint"))
		{
			String endpoint = webRequestData.getParameter("endpoint");
			try {
				URL url = new URL(endpoint);
			} catch (MalformedURLException mue) {
				v.addMessage("MalformedURLException", "Endpoint must be a valid URL: " + endpoint);
			}
		}

		v.check(webRequestData.hasParameter("deviceID"), "The device code must be specified.");

		return checkValidator(v);
	}

	public Dispatchable execute()
	{
		WebRequestData webRequestData = getWebRequestData();
		try {
			MultiplanDataBean multiplanDataBean = new MultiplanDataBean();
			Multiplan multiplan = null;

			int multiplanKey = Integer.parseInt(webRequestData.getParameter("multiplanKey"));
			if (multiplanKey == -1)
			{
				multiplan = new Multiplan();
			}
			else
			{
				multiplan = multiplanDataBean.getMultiplanByAccountKey(multiplanKey);
			}

			if (DeleteButtonTag.isPressed(webRequestData))
			{
				multiplan.setDeleted(true);
			} else {
				multiplan.setAccountID(webRequestData.getParameter("accountID"));
				multiplan.setRefNo(webRequestData.getParameter("refNo"));
				multiplan.setEndpoint(webRequestData.getParameter("endpoint"));
				if (multiplan.getEndpoint().endsWith("/")) {
					String endpoint = multiplan.getEndpoint();
					multiplan.setEndpoint(endpoint.substring(0, endpoint.length() - 1));
				}

				multiplan.setDeviceID(webRequestData.getParameter("deviceID"));

				// `atriumKey` is overwritten only when the parameter is supplied; otherwise the
				// record keeps its current value.
				if (webRequestData.hasParameter("atriumKey"))
					multiplan.setAtriumKey(webRequestData.getParameter("atriumKey"));

				// Each flag is true only when its parameter equals exactly "Y". A missing
				// parameter or any other value gives false.
				multiplan.setPinRequired("Y".equals(webRequestData.getParameter("pinPassRequired")));
				multiplan.setUseNetID("Y".equals(webRequestData.getParameter("allowToUseNetworkID")));
				multiplan.setUpdateCardNo("Y".equals(webRequestData.getParameter("allowToUpdateCardNo")));

				multiplan.setUpdateByUserID(getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());
			}

			// The record returned by `persist` is used for the messages and the remembered view
			// below.
			multiplan = multiplanDataBean.persist(multiplan);

			if (multiplan.isDeleted())
				getActionMessage().addToNegativeContent("Successfully deleted ITC netZcom account '" + multiplan.getAccountID() + "'");
			else {
				getActionMessage().addToPositiveContent("Successfully saved ITC netZcom account '" + multiplan.getAccountID() + "'");
				getWebContext().getSession().rememberView(getActionURI(MultiplanEditAction.class, "multiplanKey" + "=" + multiplan.getKey()), "Multiplan: " + multiplan.getAccountID());
			}

		} catch (Exception ex) {
			// Any failure, including a parse error or a failed lookup, becomes a negative message,
			// and the list is still returned.
			getActionMessage().addToNegativeContent("Error saving ITC netZcom account: " + ex.getMessage(), ex);
		}

		return getDispatchable(PaymentConnectorListAction.class);
	}

}
