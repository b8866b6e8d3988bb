/*
 * Handles the post from the customer edit form. validate requires an accountID of 1 to 30
 * characters. execute loads the entry by key, or creates one for key -1, then either runs the
 * two-step delete or copies the form into the entry with fillFromPage and persists it. The result
 * defaults to the edit action, so a caught failure or a post with neither button returns to the
 * form. The static text and phone helpers are also called by ZPayResellerSaveAction, so changing
 * their limits or cleanup affects both forms.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayCustomerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.ZPayCustomer;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

import java.sql.Timestamp;
import java.util.function.Consumer;

/**
 * Handles both Save and Delete posts from the customer edit form; delete takes two presses,
 * confirmed through the "secondDelete" parameter.
 */
public class ZPayCustomerSaveAction extends BaseEditSaveAction
{
	protected ACLCode getACLCode()
	{
		return(ACLCode.SYSTEM_POLICY);
	}

	public boolean authorize()
	{
		ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
		// && binds tighter than ||, so the second branch admits only a Save press by a user with
		// write access on SUPPORT_ADMIN. A Delete press needs performStandardSaveAuthorization to
		// pass.
		return(performStandardSaveAuthorization() ||
			SaveButtonTag.isPressed(getWebRequestData()) &&
			loggedInUserToken.getMembership().hasWriteAccess(ACLCode.SUPPORT_ADMIN));
	}

	public boolean validate()
	{
		Validator v = new Validator();
		final String accountID = getWebRequestData().getParameter("accountID");
		v.check(!StrUtil.isEmpty(accountID), "A name needs to be specified.");
		// Runs only once the first check passed, so length() is never called on a null or empty
		// value. "< 31" allows up to 30 characters, and a 31-character ID fails.
		if (!v.hasErrors())
			v.check(accountID.length() < 31, "Customer needs to be up to 30 characters long.");
		return(checkValidator(v));
	}

	/**
	 * Sets a text field that the page sent; one longer than max (trimmed) is cut to max - 1
	 * characters, as in the other zPay forms. An absent field keeps its value. Also used by
	 * ZPayResellerSaveAction.
	 */
	static void text(WebRequestData webRequestData, String name, int max, Consumer<String> setter)
	{
		if (webRequestData.hasParameter(name))
		{
			String value = webRequestData.getParameter(name);
			// Example with max 30: a 35-character value keeps its first 29 characters. A value
			// whose trimmed length is 30 is stored as sent, surrounding spaces included, since
			// only the length test trims.
			setter.accept(value.trim().length() <= max ? value : value.substring(0, max - 1));
		}
	}

	/**
	 * A phone number without dashes and spaces, from its first 19 characters when longer than
	 * 20; null when the field is absent.
	 */
	static String phone(WebRequestData webRequestData, String name)
	{
		if (!webRequestData.hasParameter(name))
			return null;
		String phone = webRequestData.getParameter(name).trim();
		// Example: " 555-123 4567 " becomes "5551234567". A 25-character entry is cut to its first
		// 19 characters before dashes and spaces are removed, so the stored number can be shorter
		// still.
		return (phone.length() < 21 ? phone : phone.substring(0, 19)).replace("-", "").replace(" ", "");
	}

	public void fillFromPage(ZPayCustomer zPay, WebRequestData webRequestData)
	{
		// Set unconditionally, because validate has already required it to be non-empty.
		zPay.setAccountID(webRequestData.getParameter("accountID"));
		// Each save stamps the editing user's account ID, and the last line stamps the current
		// time.
		zPay.setUpdateByUserID(getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());
		text(webRequestData, ZPayCustomerEditAction.ZPAY_FIRST_NAME, 30, zPay::setFirstName);
		text(webRequestData, ZPayCustomerEditAction.ZPAY_LAST_NAME, 30, zPay::setLastName);
		// Unlike the text fields, an absent phone field sets null rather than keeping the stored
		// number.
		zPay.setPhoneNumber(phone(webRequestData, ZPayCustomerEditAction.ZPAY_PHONE_NUMBER));
		zPay.setMobileNumber(phone(webRequestData, ZPayCustomerEditAction.ZPAY_MOBILE_NUMBER));
		text(webRequestData, ZPayCustomerEditAction.ZPAY_EMAIL, 65, zPay::setEmail);
		text(webRequestData, ZPayCustomerEditAction.ZPAY_NOTES, 200, zPay::setNotes);
		text(webRequestData, ZPayCustomerEditAction.ZPAY_USER_NAME, 30, zPay::setUserName);
		text(webRequestData, ZPayCustomerEditAction.ZPAY_PASSWORD, 30, zPay::setPassword);
		text(webRequestData, ZPayCustomerEditAction.ZPAY_LOGIN, 30, zPay::setLogin);
		text(webRequestData, ZPayCustomerEditAction.ZPAY_LOGOUT, 30, zPay::setLogout);
		text(webRequestData, ZPayCustomerEditAction.ZPAY_GUEST_LOGIN_PROMPT, 60, zPay::setGuestLoginPrompt);
		text(webRequestData, ZPayCustomerEditAction.ZPAY_PRINT_NAME, 30, zPay::setPrintName);
		text(webRequestData, ZPayCustomerEditAction.ZPAY_PASS_CODE, 30, zPay::setPassCode);
		text(webRequestData, ZPayCustomerEditAction.ZPAY_SITE_SELECT, 60, zPay::setSiteSelectPrompt);
		// Checkboxes send no parameter when unchecked.
		zPay.setActive(webRequestData.hasParameter(ZPayCustomerEditAction.ZPAY_ACTIVE));
		zPay.setPrintOption(webRequestData.hasParameter(ZPayCustomerEditAction.ZPAY_PRINT_OPTION));
		zPay.setShowLogin(webRequestData.hasParameter(ZPayCustomerEditAction.ZPAY_SHOW_LOGIN));
		zPay.setPassCodeOption(webRequestData.hasParameter(ZPayCustomerEditAction.ZPAY_PASS_CODE_OPTION));
		zPay.setUpdateDate(new Timestamp(System.currentTimeMillis()));
	}

	public Dispatchable execute()
	{
		WebRequestData webRequestData = getWebRequestData();
		Dispatchable result = getDispatchable(ZPayCustomerEditAction.class);
		try
		{
			// A non-numeric key throws. The catch reports it, and the default result returns to
			// the edit form.
			final int zpaykey = Integer.parseInt(webRequestData.getParameter(ZPayCustomerEditAction.ZPAY_KEY));
			ZPayCustomer zPay;
			if (zpaykey == -1)
				zPay = new ZPayCustomer();
			else
				zPay = (new ZPayCustomerDataBean()).getZPayCustomer(zpaykey);

			// Delete is tested before Save, so a post carrying both is handled as a delete.
			if (DeleteButtonTag.isPressed(webRequestData))
			{
				// The flag is set on the loaded object at the first press, but it is persisted
				// only on the confirming press inside deleteZPay.
				zPay.setDeleted(true);
				DeleteResult deleteResult = deleteZPay(zPay);
				result = getDispatchable(deleteResult.isDeleted() ?
					ZPayCustomerSearchAction.class : ZPayCustomerEditAction.class);
			}
			else if (SaveButtonTag.isPressed(webRequestData))
			{
				fillFromPage(zPay, webRequestData);
				(new ZPayCustomerDataBean()).persist(zPay);
				// After a successful persist the user goes to the search list rather than back to
				// the form.
				result = getDispatchable(ZPayCustomerSearchAction.class);
			}
		}
		catch (Exception ex)
		{
			getActionMessage().addToNegativeContent("Failed to persist ZPayCustomer", ex);
		}
		return result;
	}

	private DeleteResult deleteZPay(ZPayCustomer zPay)
	{
		WebRequestData webRequestData = getWebRequestData();
		DeleteResult deleteResult;
		// The form sends "secondDelete" as "Y" only after a first press has set that attribute
		// below, so a first press only warns.
		if (webRequestData.getParameter("secondDelete").equals("Y"))
		{
			// The deleted result and the success message are made before persist, and persist
			// errors are caught here, so execute still receives a deleted result and routes to the
			// search page.
			deleteResult = DeleteResult.getYesDeletedResult("Valvizo Cloud Customer Setting: " +
				zPay.getAccountID() + " has been successfully removed", zPay);
			getActionMessage().addToPositiveContent("Valvizo Cloud Customer: " +
				zPay.getAccountID() + " has been successfully removed");
			try
			{
				new ZPayCustomerDataBean().persist(zPay);
			}
			catch (Exception exe)
			{
				getActionMessage().addToNegativeContent("Failed to delete ZPayCustomer", exe);
			}
		}
		else
		{
			webRequestData.setAttribute("secondDelete", "Y");
			deleteResult = DeleteResult.getNotDeletedResult("Pressing Delete again will delete the Valvizo Cloud Customer.");
			getActionMessage().addToNegativeContent("Pressing Delete again will delete the Valvizo Cloud Customer.");
		}
		return deleteResult;
	}
}
