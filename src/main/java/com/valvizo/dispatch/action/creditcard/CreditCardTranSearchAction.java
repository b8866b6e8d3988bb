/*
 * Runs the admin credit card transaction search page. It checks that the caller is an admin with
 * write access to financial reports, and when the search button was pressed it also validates the
 * optional start and end date/times. It then does one of three things: runs the search, hands off
 * to the account picker, or just redraws the form. execute reads the account, transaction key,
 * gateway reference and date filters from the request and stores any result list as
 * "transactions". It echoes each filter back as a request attribute so the view can refill its
 * fields, and it sets flags for manual verification and gateway lookup.
 */
package com.valvizo.dispatch.action.creditcard;

import com.valvizo.creditcard.CreditCardManager;
import com.valvizo.creditcard.gateway.ICreditCardPaymentGateway;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.AccountSearchAndSelectAction;
import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.action.WebAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.CreditCardTranExtended;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.util.CalendarUtil;
import com.valvizo.validator.Validator;
import com.valvizo.webtags.ButtonTag;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CreditCardTranSearchAction extends WebAction
{
	public static final String ACCOUNT_ID = "accountID";
	public static final String TRAN_KEY = "tranKey";
	public static final String GATEWAY_REF_NO = "gatewayRefNo";
	public static final String START_DATE_KEY = "startDateTime";
	public static final String END_DATE_KEY = "endDateTime";
	public static final String SEARCH_ACTION_KEY = "searchActionKey";
	public static final String ACCOUNT_SEARCH_ACTION_KEY = "acctSearchActionKey";

	/**
	 * Both admin membership and write access to financial reports are required, and a missing
	 * login token fails before the membership is read.
	 */
	public boolean authorize()
	{
		ValviZoUserToken token = getWebContext().getLoggedInUserToken();
		return token != null && token.getMembership().isAdmin() && token.getMembership().hasWriteAccess(ACLCode.FINANCIAL_REPORTS);
	}

	public boolean validate()
	{
		// Dates are only checked for a search press, so any other press, such as the account
		// search button, passes validation without a date check.
		if(ButtonTag.isPressed(getWebRequestData(), SEARCH_ACTION_KEY))
		{
			Validator v = new Validator();
			if(getWebRequestData().hasParameter(START_DATE_KEY))
				v.check(CalendarUtil.isValidDateTime(getWebRequestData().getParameter(START_DATE_KEY)), "Start Date must be a valid Date/Time.");
			if(getWebRequestData().hasParameter(END_DATE_KEY))
				v.check(CalendarUtil.isValidDateTime(getWebRequestData().getParameter(END_DATE_KEY)), "End Date must be a valid Date/Time.");

			// The ordering check only runs when both dates are present, so a range with only one
			// bound passes.
			if(getWebRequestData().hasParameter(START_DATE_KEY) && getWebRequestData().hasParameter(END_DATE_KEY))
				v.check(!CalendarUtil.isDateTimeAfter(getWebRequestData().getParameter(START_DATE_KEY), getWebRequestData().getParameter(END_DATE_KEY)), "Start Date must be prior to End Date", "");
			
			return checkValidator(v);
		}
		return true;
	}

	public Dispatchable execute()
	{
		Calendar sd = null;
		Calendar ed = null;
		WebRequestData data = getWebRequestData();

		// Parsing happens before the button check so that the search below receives the parsed
		// bounds, and a bound that is absent stays null.
		try
		{
			if(data.hasParameter(START_DATE_KEY))
				sd = CalendarUtil.parseDateTimeToCalendar(data.getParameter(START_DATE_KEY));
			if(data.hasParameter(END_DATE_KEY))
				ed = CalendarUtil.parseDateTimeToCalendar(data.getParameter(END_DATE_KEY));
		}
		catch (ParseException ex) {}

		String accountID = null;
		if(data.hasParameter(ACCOUNT_ID))
		{
			accountID = data.getParameter(ACCOUNT_ID);
		}
		
		String tranKey = null;
		if(data.hasParameter(TRAN_KEY))
		{
			tranKey = data.getParameter(TRAN_KEY);
		}
		
		String gatewayRefNo = null;
		if(data.hasParameter(GATEWAY_REF_NO))
		{
			gatewayRefNo = data.getParameter(GATEWAY_REF_NO);
		}

		// Search takes precedence, so if both buttons are reported pressed the account search
		// branch is not reached.
		if(ButtonTag.isPressed(data, SEARCH_ACTION_KEY))
		{
			try
			{
				CreditCardManager ccm = new CreditCardManager();
				List<CreditCardTranExtended> tranList = ccm.findExtendedTransactions(accountID, sd, ed, tranKey, gatewayRefNo);
				data.setAttribute("transactions", tranList);
			}
			catch (Exception ex)
			{
				getActionMessage().addToNegativeContent("Error loading Credit Card Transactions.", ex);
			}
		}
		else if(ButtonTag.isPressed(data, ACCOUNT_SEARCH_ACTION_KEY))
		{
			// The pressed state is cleared before handing off. The two attributes tell the account
			// picker which action to return to and which field to fill with the chosen account ID.
			ButtonTag.clearPressedState(data, ACCOUNT_SEARCH_ACTION_KEY);
			data.setAttribute("_original_action_class", CreditCardTranSearchAction.class);
			data.setAttribute("_original_acctfield_class", ACCOUNT_ID);
			return Action.getDispatchable(AccountSearchAndSelectAction.class);
		}

		// The defaults below are built after the search has already run, so they only prefill the
		// form for the next request and do not filter this one.
		if(data.hasParameter(START_DATE_KEY))
			data.setAttribute(START_DATE_KEY, data.getParameter(START_DATE_KEY));
		else
		{
			// HOUR is the 12-hour field, so hour 0 with AM and zeroed minutes, seconds and
			// milliseconds gives today at 00:00:00.000.
			sd = new GregorianCalendar();
			sd.set(Calendar.HOUR, 0);
			sd.set(Calendar.MINUTE, 0);
			sd.set(Calendar.SECOND, 0);
			sd.set(Calendar.MILLISECOND, 0);
			sd.set(Calendar.AM_PM, Calendar.AM);
			data.setAttribute(START_DATE_KEY, CalendarUtil.getDateTimeString(sd));
		}
		if(data.hasParameter(END_DATE_KEY))
			data.setAttribute(END_DATE_KEY, data.getParameter(END_DATE_KEY));
		else
		{
			// Hour 11 with PM and 59:59.999 gives today at 23:59:59.999, the last millisecond of
			// the day.
			ed = new GregorianCalendar();
			ed.set(Calendar.HOUR, 11);
			ed.set(Calendar.MINUTE, 59);
			ed.set(Calendar.SECOND, 59);
			ed.set(Calendar.MILLISECOND, 999);
			ed.set(Calendar.AM_PM, Calendar.PM);
			data.setAttribute(END_DATE_KEY, CalendarUtil.getDateTimeString(ed));
		}
		
		
		// These echo the raw request values so the form keeps what was entered.
		data.setAttribute(ACCOUNT_ID, data.getParameter(ACCOUNT_ID));
		data.setAttribute(TRAN_KEY, data.getParameter(TRAN_KEY));
		data.setAttribute(GATEWAY_REF_NO, data.getParameter(GATEWAY_REF_NO));
		
		Boolean allowManualVerification = Boolean.FALSE;
		Boolean allowLookup = Boolean.FALSE;
		
        	// Manual verification is always offered here. Only lookup depends on the active
        	// gateway, and any failure while getting the gateway leaves lookup off.
        	allowManualVerification = Boolean.TRUE;
			
			try
			{
	        	CreditCardManager ccm = new CreditCardManager();
				ICreditCardPaymentGateway gateway = ccm.getActiveCreditCardGatewayRequired();
				if(gateway.isTransactionLookupSupported())
					allowLookup = Boolean.TRUE;			
			}
			catch (Exception ex) {}
		
		data.setAttribute("allowManualVerification", allowManualVerification);
		data.setAttribute("allowLookup", allowLookup);		
		return WebView.creditCardTranSearchView;
	}
}
