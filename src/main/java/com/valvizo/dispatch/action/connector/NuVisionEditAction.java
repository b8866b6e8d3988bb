/*
 * Prepares the edit form for one `NuVision` connector account. `validate` requires a numeric
 * `nuVisionKey`. `execute` either disables delete for a new entry (key -1), leaving the record
 * null, or loads the stored record and remembers it as a view. In both cases the record, which may
 * be null, is placed in the request attribute "nuVision" for `WebView.nuVisionView`.
 */
package com.valvizo.dispatch.action.connector;

import com.valvizo.databean.NuVisionDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.NuVision;

public class NuVisionEditAction extends BaseEditSaveAction
{
	/**
	 * This is the same parameter name that `NewPaymentConnectorAction` sets to -1 when a new entry
	 * is chosen.
	 */
	public static final String NUVISION_KEY = "nuVisionKey";
	@Override
	protected ACLCode getACLCode() { return ACLCode.PAYMENT_CONNECTOR; }

	public boolean authorize()
	{
		return performStandardEditAuthorization();
	}

	public boolean validate()
	{
		boolean valid = true;
		// A missing key and a non-numeric key each add their own message and make the result
		// false.
		if (!getWebRequestData().hasParameter(NUVISION_KEY))
		{
			getActionMessage().addToNegativeContent("Cannot proceed when no NuVision key is specified.");
			valid = false;
		} else {
			String nuVisionKey = getWebRequestData().getParameter(NUVISION_KEY);
			if (!InputCheck.isNumeric(nuVisionKey))
			{
				getActionMessage().addToNegativeContent("Cannot proceed when invalid NuVision key is specified: " + nuVisionKey);
				valid = false;
			}
		}
		return valid;
	}

	public Dispatchable execute()
	{
		NuVision nuVision = null;
		try {
			int nuVisionKey = Integer.parseInt(getWebRequestData().getParameter(NUVISION_KEY));
			if (nuVisionKey == -1)
			{
				// A new entry has nothing stored to delete, and `nuVision` stays null.
				setAllowDelete(false);		// is a new one
			} else {
				NuVisionDataBean nuVisionDataBean = new NuVisionDataBean();
				nuVision = nuVisionDataBean.getNuVisionByAccountKey(nuVisionKey);

				getWebContext().getSession().rememberView(getActionURI(NuVisionEditAction.class,
						NUVISION_KEY + "=" + nuVision.getKey()), "NuVision: " + nuVision.getAccountID());
			}
		} catch (Exception ex) {
			// If parsing or the lookup fails, the error is reported and `nuVision` stays null, but
			// it is still set on the request below.
			getActionMessage().addToNegativeContent("Error retrieving NuVision entry: " + ex.getMessage(), ex);
		}
		getWebRequestData().setAttribute("nuVision", nuVision);

		return WebView.nuVisionView;
	}
}
