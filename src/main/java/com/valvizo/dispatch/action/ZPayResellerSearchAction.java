/*
 * Lists zPay resellers page by page, mirroring the customer search, except that it filters on last
 * name where the customer search filters on notes. Criteria live in the session under
 * ZPayResellerEditAction.ZPAY_SEARCH and are updated in place from whichever filter parameters
 * arrive. The full query result is cached under its own session key and reused only when a query
 * fails. execute passes the full count and one trimmed page to the view, while Clear empties both
 * the criteria and the cache.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayResellerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.PaginationConfigData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ZPayResellerSearchRequest;
import com.valvizo.types.ACLCode;
import com.valvizo.util.CalendarUtil;
import com.valvizo.value.ZPayReseller;
import com.valvizo.webtags.ButtonTag;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists zPay resellers with paging; the search criteria and the last result list are kept in the
 * session between requests.
 */
public class ZPayResellerSearchAction extends WebAction
{
	public static final String ENTRIES_PER_PAGE_KEY = "entries_page";
	public static final String CLEAR_ACTION_KEY = "clear";
	public static final String SEARCH_ACTION_KEY = "search";
	public static final String SORT_COLUMN_NAME = "sortResellerColumnName";
	/**
	 * Session key for the cached full reseller list, separate from the customer list's key.
	 */
	private static final String LIST_KEY = "_zpayReseller_list";

	/**
	 * Fixed by authorize: saving is offered to any authorized user, deleting to none.
	 */
	private boolean allowSave;
	private boolean allowDelete;

	public boolean isAllowSave()
	{
		return(allowSave);
	}

	public boolean isAllowDelete()
	{
		return(allowDelete);
	}

	public boolean authorize()
	{
		ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
		// Requires a logged-in admin who can read at least one of VALVIZO_USERS, CASHIER_ROLE or
		// SUPPORT_ADMIN.
		if (loggedInUserToken == null) return false;
		if (!loggedInUserToken.getMembership().isAdmin())
			return false;
		if (!loggedInUserToken.getMembership().hasReadAccess(ACLCode.VALVIZO_USERS) &&
			!loggedInUserToken.getMembership().hasReadAccess(ACLCode.CASHIER_ROLE) &&
			!loggedInUserToken.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN))
			return false;
		allowSave = true;
		allowDelete = false;
		return(true);
	}

	public boolean validate()
	{
		// Defaulted to false before any check, so the flag is present even when validation fails.
		getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.FALSE);
		if (getWebRequestData().hasParameter("inactiveSince"))
		{
			final String inactiveSince = getWebRequestData().getParameter("inactiveSince");
			if (!CalendarUtil.isValidDate(inactiveSince))
			{
				getActionMessage().addToNegativeContent("Invalid input for the Inactive Since date: " + inactiveSince);
				return false;
			}
		}
		return true;
	}

	public Dispatchable execute()
	{
		ZPayResellerSearchRequest searchRequest = updateSearchRequest();
		List<ZPayReseller> list = getList(searchRequest);
		// The full hit count, read before pagination cuts the list down to one page.
		final int listSize = list.size();

		PaginationConfigData paginationConfig = new PaginationConfigData();
		paginationConfig.setEntriesPerPageKey(ENTRIES_PER_PAGE_KEY);
		paginationConfig.parseRequestData(getWebRequestData());
		paginationConfig.setAction(ZPayResellerSearchAction.class);
		list = paginationConfig.trimList(list);

		getWebRequestData().setAttribute("searchData", searchRequest);
		getWebRequestData().setAttribute("list", list);
		getWebRequestData().setAttribute("listSize", listSize);
		getWebRequestData().setAttribute("paginationConfig", paginationConfig);
		return WebView.zPayResellersView;
	}

	private ZPayResellerSearchRequest updateSearchRequest()
	{
		// The same session object is mutated on each request and created only when missing.
		ZPayResellerSearchRequest searchRequest = (ZPayResellerSearchRequest)getWebContext()
			.getSession().getSessionAttribute(ZPayResellerEditAction.ZPAY_SEARCH);
		if (searchRequest == null)
			searchRequest = new ZPayResellerSearchRequest();

		if (ButtonTag.isPressed(getWebRequestData(), CLEAR_ACTION_KEY))
		{
			searchRequest.clearAllData();
		}
		else
		{
			// Without a sort parameter the column resets to "AccountID". The filters keep their
			// earlier values unless their parameter is sent.
			if (getWebRequestData().hasParameter(SORT_COLUMN_NAME))
				searchRequest.setSortColumnName(getWebRequestData().getParameter(SORT_COLUMN_NAME));
			else
				searchRequest.setSortColumnName("AccountID");
			if (getWebRequestData().hasParameter(ZPayResellerEditAction.ZPAY_NAME_SEARCH))
				searchRequest.setAccountID(getWebRequestData().getParameter(ZPayResellerEditAction.ZPAY_NAME_SEARCH));
			// The reseller form filters on last name in this slot, where the customer search reads
			// notes.
			if (getWebRequestData().hasParameter(ZPayResellerEditAction.ZPAY_LAST_NAME_SEARCH))
				searchRequest.setLastName(getWebRequestData().getParameter(ZPayResellerEditAction.ZPAY_LAST_NAME_SEARCH));
			if (getWebRequestData().hasParameter(ZPayResellerEditAction.ZPAY_PHONE_NUMBER_SEARCH))
				searchRequest.setPhoneNumber(getWebRequestData().getParameter(ZPayResellerEditAction.ZPAY_PHONE_NUMBER_SEARCH));
			if (getWebRequestData().hasParameter(ZPayResellerEditAction.ZPAY_MOBILE_NUMBER_SEARCH))
				searchRequest.setMobileNumber(getWebRequestData().getParameter(ZPayResellerEditAction.ZPAY_MOBILE_NUMBER_SEARCH));
			if (getWebRequestData().hasParameter(ZPayResellerEditAction.ZPAY_ACTIVE_SEARCH))
			{
				String activeString = getWebRequestData().getParameter(ZPayResellerEditAction.ZPAY_ACTIVE_SEARCH);
				// Only "active" and "inactive" set a value; anything else stores null.
				if ("active".equals(activeString))
					searchRequest.setActive(true);
				else if ("inactive".equals(activeString))
					searchRequest.setActive(false);
				else
					searchRequest.setActive(null);
			}
			if (getWebRequestData().hasParameter(ZPayResellerEditAction.ZPAY_ACTIVE_SINCE_SEARCH))
			{
				try
				{
					searchRequest.setActiveSince(CalendarUtil.parseDateToCalendar(
						getWebRequestData().getParameter(ZPayResellerEditAction.ZPAY_ACTIVE_SINCE_SEARCH)));
				}
				catch (ParseException ex)
				{
					// The earlier active-since date stays in the criteria when parsing fails,
					// since its setter is never called.
					getActionMessage().addToPositiveContent("Error determining Inactive Since date: " + ex.getMessage());
					getActionMessage().addToPositiveContent("The Inactive Since date has been excluded from the search.");
				}
			}
		}
		getWebContext().getSession().rememberView(getActionURI(getClass()), "ZPayReseller Search");
		// Written back every time so the criteria, new or changed, carry over to the next request.
		getWebContext().getSession().setSessionAttribute(ZPayResellerEditAction.ZPAY_SEARCH, searchRequest);
		return searchRequest;
	}

	private List<ZPayReseller> getList(ZPayResellerSearchRequest searchRequest)
	{
		// Read first so the flag can report an earlier non-empty result and so a failed query
		// below can return it.
		List<ZPayReseller> list = (List<ZPayReseller>)getWebContext().getSession().getSessionAttribute(LIST_KEY);
		if (list != null && list.size() > 0)
			getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);

		if (ButtonTag.isPressed(getWebRequestData(), CLEAR_ACTION_KEY))
		{
			list = null;
			getWebContext().getSession().setSessionAttribute(LIST_KEY, list);
		}
		else
		{
			try
			{
				// Queried on every request that is not a clear, and the new result replaces the
				// cached list.
				list = (new ZPayResellerDataBean()).getAllZPayResellersSearchRequest(searchRequest);
				getWebContext().getSession().setSessionAttribute(LIST_KEY, list);
				getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);
			}
			catch (DataAccessException ex)
			{
				getActionMessage().addToNegativeContent("Error occurred while searching for ZPayResellers: " + ex.getMessage() + '.', ex);
				if (list != null && list.size() > 0)
					getActionMessage().addToPositiveContent("Displaying cached zPay Reseller search result.");
			}
		}
		// Null after a clear or after a failed query with no cache; an empty list lets execute
		// call size() without a null check.
		if (list == null)
			list = new ArrayList<ZPayReseller>();
		return list;
	}
}
