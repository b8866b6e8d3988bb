/*
 * Handles the post from the reseller edit form the same way as the customer save. validate limits
 * accountID to 1 to 30 characters. execute loads the entry by key, or creates one on -1, then runs
 * the two-step delete or fills the entry and persists it through ZPayResellerDataBean.
 * fillFromPage copies fewer fields than the customer form and reuses ZPayCustomerSaveAction's text
 * and phone helpers, so their length limits and phone cleanup apply here too.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayResellerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.ZPayReseller;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

import java.sql.Timestamp;

/**
 * Handles both Save and Delete posts from the reseller edit form; delete takes two presses,
 * confirmed through the "secondDelete" parameter.
 */
public class ZPayResellerSaveAction extends BaseEditSaveAction
{
	protected ACLCode getACLCode()
	{
		return(ACLCode.SYSTEM_POLICY);
	}

	public boolean authorize()
	{
		ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
		// The SUPPORT_ADMIN write branch lets only Save through, since && binds before ||. Delete
		// depends on performStandardSaveAuthorization.
		return(performStandardSaveAuthorization() ||
			SaveButtonTag.isPressed(getWebRequestData()) &&
			loggedInUserToken.getMembership().hasWriteAccess(ACLCode.SUPPORT_ADMIN));
	}

	public boolean validate()
	{
		Validator v = new Validator();
		final String accountID = getWebRequestData().getParameter("accountID");
		v.check(!StrUtil.isEmpty(accountID), "A name needs to be specified.");
		// Length is checked only for a non-empty ID: 30 characters pass and 31 fail.
		if (!v.hasErrors())
			v.check(accountID.length() < 31, "Reseller needs to be up to 30 characters long.");
		return(checkValidator(v));
	}

	public void fillFromPage(ZPayReseller zPay, WebRequestData webRequestData)
	{
		// Name, email and notes keep their stored values when absent, but both phone numbers
		// become null.
		zPay.setAccountID(webRequestData.getParameter("accountID"));
		zPay.setUpdateByUserID(getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());
		ZPayCustomerSaveAction.text(webRequestData, ZPayResellerEditAction.ZPAY_FIRST_NAME, 30, zPay::setFirstName);
		ZPayCustomerSaveAction.text(webRequestData, ZPayResellerEditAction.ZPAY_LAST_NAME, 30, zPay::setLastName);
		zPay.setPhoneNumber(ZPayCustomerSaveAction.phone(webRequestData, ZPayResellerEditAction.ZPAY_PHONE_NUMBER));
		zPay.setMobileNumber(ZPayCustomerSaveAction.phone(webRequestData, ZPayResellerEditAction.ZPAY_MOBILE_NUMBER));
		ZPayCustomerSaveAction.text(webRequestData, ZPayResellerEditAction.ZPAY_EMAIL, 65, zPay::setEmail);
		ZPayCustomerSaveAction.text(webRequestData, ZPayResellerEditAction.ZPAY_NOTES, 200, zPay::setNotes);
		// The only checkbox on this form; an unchecked box sends no parameter, so active becomes
		// false.
		zPay.setActive(webRequestData.hasParameter(ZPayResellerEditAction.ZPAY_ACTIVE));
		zPay.setUpdateDate(new Timestamp(System.currentTimeMillis()));
	}

	public Dispatchable execute()
	{
		WebRequestData webRequestData = getWebRequestData();
		// Stays the edit action when an exception is caught or neither button was pressed.
		Dispatchable result = getDispatchable(ZPayResellerEditAction.class);
		try
		{
			// -1 is the same new-entry sentinel the edit form uses. A non-numeric key throws into
			// the catch below.
			final int zpaykey = Integer.parseInt(webRequestData.getParameter(ZPayResellerEditAction.ZPAY_KEY));
			ZPayReseller zPay;
			if (zpaykey == -1)
				zPay = new ZPayReseller();
			else
				zPay = (new ZPayResellerDataBean()).getZPayReseller(zpaykey);

			// Delete wins over Save when a post carries both.
			if (DeleteButtonTag.isPressed(webRequestData))
			{
				// Only marked in memory here; the flag reaches storage on the confirming press in
				// deleteZPay.
				zPay.setDeleted(true);
				DeleteResult deleteResult = deleteZPay(zPay);
				result = getDispatchable(deleteResult.isDeleted() ?
					ZPayResellerSearchAction.class : ZPayResellerEditAction.class);
			}
			else if (SaveButtonTag.isPressed(webRequestData))
			{
				fillFromPage(zPay, webRequestData);
				(new ZPayResellerDataBean()).persist(zPay);
				result = getDispatchable(ZPayResellerSearchAction.class);
			}
		}
		catch (Exception ex)
		{
			getActionMessage().addToNegativeContent("Failed to persist ZPayReseller", ex);
		}
		return result;
	}

	private DeleteResult deleteZPay(ZPayReseller zPay)
	{
		WebRequestData webRequestData = getWebRequestData();
		DeleteResult deleteResult;
		// The first press stores "secondDelete" as "Y" for the form to send back; only a post
		// carrying that value deletes.
		if (webRequestData.getParameter("secondDelete").equals("Y"))
		{
			deleteResult = DeleteResult.getYesDeletedResult("Valvizo Cloud Reseller Setting: " +
				zPay.getAccountID() + " has been successfully removed", zPay);
			getActionMessage().addToPositiveContent("Valvizo Cloud Reseller: " +
				zPay.getAccountID() + " has been successfully removed");
			try
			{
				// Persisting the entry with its deleted flag is what removes it. A failure is
				// caught here, so the result built above still reports deleted.
				new ZPayResellerDataBean().persist(zPay);
			}
			catch (Exception exe)
			{
				getActionMessage().addToNegativeContent("Failed to delete ZPayReseller", exe);
			}
		}
		else
		{
			webRequestData.setAttribute("secondDelete", "Y");
			deleteResult = DeleteResult.getNotDeletedResult("Pressing Delete again will delete the Valvizo Cloud Reseller.");
			getActionMessage().addToNegativeContent("Pressing Delete again will delete the Valvizo Cloud Reseller.");
		}
		return deleteResult;
	}
}
