/*
 * Prepares the edit form for one `Multiplan` connector account. `validate` requires a numeric
 * `multiplanKey`. `execute` either disables delete for a new entry (key -1), leaving the record
 * null, or loads the stored record and remembers it as a view. In both cases the record, which may
 * be null, is placed in the request attribute "multiplan" for `WebView.multiplanView`.
 */
package com.valvizo.dispatch.action.connector;

import com.valvizo.databean.MultiplanDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.Multiplan;

public class MultiplanEditAction extends BaseEditSaveAction
{
	/**
	 * This is the same parameter name that `NewPaymentConnectorAction` sets to -1 for a new entry.
	 */
	public static final String MULTIPLAN_KEY = "multiplanKey";
	@Override
	protected ACLCode getACLCode() { return ACLCode.PAYMENT_CONNECTOR; }

	public boolean authorize()
	{
		return performStandardEditAuthorization();
	}

	public boolean validate()
	{
		boolean valid = true;
		// Messages are added directly to the action message. A missing key and a non-numeric key
		// each make the result false.
		if (!getWebRequestData().hasParameter(MULTIPLAN_KEY))
		{
			getActionMessage().addToNegativeContent("Cannot proceed when no ITC AVRO key is specified.");
			valid = false;
		} else {
			String multiplanKey = getWebRequestData().getParameter(MULTIPLAN_KEY);
			if (!InputCheck.isNumeric(multiplanKey))
			{
				getActionMessage().addToNegativeContent("Cannot proceed when invalid ITC AVRO key is specified: " + multiplanKey);
				valid = false;
			}
		}
		return valid;
	}

	public Dispatchable execute()
	{
		Multiplan multiplan = null;
		try {
			int multiplanKey = Integer.parseInt(getWebRequestData().getParameter(MULTIPLAN_KEY));
			if (multiplanKey == -1)
			{
				// A new entry has nothing stored to delete, and `multiplan` stays null.
				setAllowDelete(false);		// is a new one
			} else {
				MultiplanDataBean multiplanDataBean = new MultiplanDataBean();
				multiplan = multiplanDataBean.getMultiplanByAccountKey(multiplanKey);

				getWebContext().getSession().rememberView(getActionURI(MultiplanEditAction.class,
						MULTIPLAN_KEY + "=" + multiplan.getKey()), "Multiplan: " + multiplan.getAccountID());
			}
		} catch (Exception ex) {
			// If parsing or the lookup fails, the error is reported and `multiplan` stays null,
			// but it is still set on the request below.
			getActionMessage().addToNegativeContent("Error retrieving ITC AVRO entry: " + ex.getMessage(), ex);
		}
		getWebRequestData().setAttribute("multiplan", multiplan);

		return WebView.multiplanView;
	}
}
