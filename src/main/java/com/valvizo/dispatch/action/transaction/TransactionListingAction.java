package com.valvizo.dispatch.action.transaction;

import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.dispatch.action.WebAction;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.util.CalendarUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.Account;
import com.valvizo.value.ValviZoUser;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Shared parts of the transaction and journal listings: admin access by any of some read rights,
 * and the start and end dates (MM/dd/yyyy, both days included) of the listing.
 */
abstract class TransactionListingAction extends WebAction {
	/**
	 * Both keys name the request parameter and also the view attribute that holds the date shown
	 * back to the user.
	 */
	public static final String START_DATE_KEY = "startDate";
	public static final String END_DATE_KEY = "endDate";

	/** Logged-in admin holding read access to at least one of the codes */
	protected boolean isAdminWithReadAccess(ACLCode... codes) {
		// A missing token means nobody is logged in. That case and a non-admin both return false
		// before any code is checked.
		ValviZoUserToken token = getWebContext().getLoggedInUserToken();
		if (token == null || !token.getMembership().isAdmin()) {
			return false;
		}
		// Any one matching code is enough. An empty codes list always returns false.
		for (ACLCode code : codes) {
			if (token.getMembership().hasReadAccess(code)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean validate() {
		Validator v = new Validator();
		String start = getWebRequestData().getParameter(START_DATE_KEY);
		String end = getWebRequestData().getParameter(END_DATE_KEY);
		if (getWebRequestData().hasParameter(START_DATE_KEY)) {
			v.check(CalendarUtil.isValidDate(start), "Start Date must be a valid date (MM/DD/YYYY)");
		}
		if (getWebRequestData().hasParameter(END_DATE_KEY)) {
			v.check(CalendarUtil.isValidDate(end), "End Date must be a valid date (MM/DD/YYYY)");
		}
		// The order check runs only when both dates are present and both passed their format
		// checks, so a malformed date gets one message rather than two.
		if (!v.hasErrors() && getWebRequestData().hasParameter(START_DATE_KEY) && getWebRequestData().hasParameter(END_DATE_KEY)) {
			// Equal dates pass, because only a start after the end is rejected.
			v.check(!CalendarUtil.isDateAfter(start, end), "Start Date must be prior to End Date");
		}
		return checkValidator(v);
	}

	/**
	 * The key of the account with the given login name, or NO_ACCOUNT_KEY when none is given or
	 * none has it (then with a message).
	 */
	protected int getAccountKey(String accountId) throws DataAccessException {
		// A null or empty login name means no account filter, and no message is added.
		if (StrUtil.isEmpty(accountId)) {
			return Account.NO_ACCOUNT_KEY;
		}
		ValviZoUser account = new ValviZoUserDataBean().getUserByAccountID(accountId);
		if (account == null) {
			getActionMessage().addToNegativeContent("No account has the login name '" + accountId + "'.");
			return Account.NO_ACCOUNT_KEY;
		}
		return account.getKey();
	}

	/**
	 * The start of the given day, or of the day the given number of days back when none is given;
	 * the date shown is handed to the view.
	 */
	protected Calendar getStartDate(int defaultDaysBack) throws ParseException {
		Calendar start;
		// Any nonempty value here has already passed validate's format check.
		if (getWebRequestData().hasParameter(START_DATE_KEY)) {
			start = CalendarUtil.parseDateToCalendar(getWebRequestData().getParameter(START_DATE_KEY));
		} else {
			start = CalendarUtil.clearTime(new GregorianCalendar());
			// A value of 30 moves the start back 30 days from today, with the time cleared first.
			start.add(Calendar.DATE, -defaultDaysBack);
		}
		// The date is stored in string form so the view shows the date actually used, including
		// the default one.
		getWebRequestData().setAttribute(START_DATE_KEY, CalendarUtil.getDateString(start));
		return start;
	}

	/** The end of the given day, or null (up to now) when none is given */
	protected Calendar getEndDate() throws ParseException {
		if (!getWebRequestData().hasParameter(END_DATE_KEY)) {
			return null;
		}
		Calendar end = CalendarUtil.parseDateToCalendar(getWebRequestData().getParameter(END_DATE_KEY));
		// The attribute is set before the day is moved forward, so the view shows the entered day
		// and not the next one.
		getWebRequestData().setAttribute(END_DATE_KEY, CalendarUtil.getDateString(end));
		// One day forward and then 1 ms back turns midnight of day D into D 23:59:59.999, so the
		// end day is included.
		end.add(Calendar.DATE, 1);
		end.add(Calendar.MILLISECOND, -1);
		return end;
	}
}
