/*
 * Lists zPay customers page by page. validate resets the searchHasBeenExecuted flag and rejects a
 * bad inactiveSince date. execute then merges the request's filter parameters into the criteria
 * object kept in the session, runs the query through ZPayCustomerDataBean, caches the full result
 * in the session and passes one trimmed page to the view. The Clear button wipes both the criteria
 * and the cached list. The criteria are kept under ZPayCustomerEditAction.ZPAY_SEARCH, and the
 * filter parameter names come from that class as well.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayCustomerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.PaginationConfigData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ZPayCustomerSearchRequest;
import com.valvizo.types.ACLCode;
import com.valvizo.util.CalendarUtil;
import com.valvizo.value.ZPayCustomer;
import com.valvizo.webtags.ButtonTag;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists zPay customers with paging; the search criteria and the last result list are kept in the
 * session between requests.
 */
public class ZPayCustomerSearchAction extends WebAction
{
	public static final String ENTRIES_PER_PAGE_KEY = "entries_page";
	public static final String CLEAR_ACTION_KEY = "clear";
	public static final String SEARCH_ACTION_KEY = "search";
	public static final String SORT_COLUMN_NAME = "sortCustomerColumnName";
	/**
	 * Session key for the last full result list, kept apart from the criteria key.
	 */
	private static final String LIST_KEY = "_zpayCustomer_list";

	/**
	 * authorize sets these so that every authorized user may save and none may delete from this
	 * page.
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
		// Same gate as the edit action: an admin with read access on VALVIZO_USERS, CASHIER_ROLE
		// or SUPPORT_ADMIN.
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
		// Set false first so the flag exists even when validation stops the request; getList may
		// raise it to true.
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
		ZPayCustomerSearchRequest searchRequest = updateSearchRequest();
		List<ZPayCustomer> list = getList(searchRequest);
		// Taken before trimList, so listSize is the full hit count while list holds only the
		// current page.
		final int listSize = list.size();

		PaginationConfigData paginationConfig = new PaginationConfigData();
		paginationConfig.setEntriesPerPageKey(ENTRIES_PER_PAGE_KEY);
		paginationConfig.parseRequestData(getWebRequestData());
		paginationConfig.setAction(ZPayCustomerSearchAction.class);
		list = paginationConfig.trimList(list);

		getWebRequestData().setAttribute("searchData", searchRequest);
		getWebRequestData().setAttribute("list", list);
		getWebRequestData().setAttribute("listSize", listSize);
		getWebRequestData().setAttribute("paginationConfig", paginationConfig);
		return WebView.zPayCustomersView;
	}

	private ZPayCustomerSearchRequest updateSearchRequest()
	{
		// The criteria object is reused across requests and changed in place; a new one is made
		// only when the session holds none.
		ZPayCustomerSearchRequest searchRequest = (ZPayCustomerSearchRequest)getWebContext()
			.getSession().getSessionAttribute(ZPayCustomerEditAction.ZPAY_SEARCH);
		if (searchRequest == null)
			searchRequest = new ZPayCustomerSearchRequest();

		if (ButtonTag.isPressed(getWebRequestData(), CLEAR_ACTION_KEY))
		{
			searchRequest.clearAllData();
		}
		else
		{
			// The sort column falls back to "AccountID" on any request without a sort parameter.
			// The filters below change only when their parameter is present, so an omitted filter
			// keeps its earlier session value.
			if (getWebRequestData().hasParameter(SORT_COLUMN_NAME))
				searchRequest.setSortColumnName(getWebRequestData().getParameter(SORT_COLUMN_NAME));
			else
				searchRequest.setSortColumnName("AccountID");
			if (getWebRequestData().hasParameter(ZPayCustomerEditAction.ZPAY_NAME_SEARCH))
				searchRequest.setAccountID(getWebRequestData().getParameter(ZPayCustomerEditAction.ZPAY_NAME_SEARCH));
			if (getWebRequestData().hasParameter(ZPayCustomerEditAction.ZPAY_NOTES_SEARCH))
				searchRequest.setNotes(getWebRequestData().getParameter(ZPayCustomerEditAction.ZPAY_NOTES_SEARCH));
			if (getWebRequestData().hasParameter(ZPayCustomerEditAction.ZPAY_PHONE_NUMBER_SEARCH))
				searchRequest.setPhoneNumber(getWebRequestData().getParameter(ZPayCustomerEditAction.ZPAY_PHONE_NUMBER_SEARCH));
			if (getWebRequestData().hasParameter(ZPayCustomerEditAction.ZPAY_MOBILE_NUMBER_SEARCH))
				searchRequest.setMobileNumber(getWebRequestData().getParameter(ZPayCustomerEditAction.ZPAY_MOBILE_NUMBER_SEARCH));
			if (getWebRequestData().hasParameter(ZPayCustomerEditAction.ZPAY_ACTIVE_SEARCH))
			{
				String activeString = getWebRequestData().getParameter(ZPayCustomerEditAction.ZPAY_ACTIVE_SEARCH);
				// "active" maps to true and "inactive" to false; any other value, an empty one
				// included, maps to null.
				if ("active".equals(activeString))
					searchRequest.setActive(true);
				else if ("inactive".equals(activeString))
					searchRequest.setActive(false);
				else
					searchRequest.setActive(null);
			}
			if (getWebRequestData().hasParameter(ZPayCustomerEditAction.ZPAY_ACTIVE_SINCE_SEARCH))
			{
				try
				{
					searchRequest.setActiveSince(CalendarUtil.parseDateToCalendar(
						getWebRequestData().getParameter(ZPayCustomerEditAction.ZPAY_ACTIVE_SINCE_SEARCH)));
				}
				catch (ParseException ex)
				{
					// On a parse failure setActiveSince is skipped, so the criteria keep whatever
					// date they held before. Both notices go to the positive content.
					getActionMessage().addToPositiveContent("Error determining Inactive Since date: " + ex.getMessage());
					getActionMessage().addToPositiveContent("The Inactive Since date has been excluded from the search.");
				}
			}
		}
		getWebContext().getSession().rememberView(getActionURI(getClass()), "ZPayCustomer Search");
		// Stored back on every path, so a criteria object created above survives to the next
		// request.
		getWebContext().getSession().setSessionAttribute(ZPayCustomerEditAction.ZPAY_SEARCH, searchRequest);
		return searchRequest;
	}

	private List<ZPayCustomer> getList(ZPayCustomerSearchRequest searchRequest)
	{
		// Read before the clear test so the flag reflects an earlier non-empty result, and so the
		// catch below has a list to fall back on.
		List<ZPayCustomer> list = (List<ZPayCustomer>)getWebContext().getSession().getSessionAttribute(LIST_KEY);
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
				// A fresh query runs on every request that is not a clear. The cached list is used
				// only when this throws DataAccessException.
				list = (new ZPayCustomerDataBean()).getAllZPayCustomersSearchRequest(searchRequest);
				getWebContext().getSession().setSessionAttribute(LIST_KEY, list);
				getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);
			}
			catch (DataAccessException ex)
			{
				getActionMessage().addToNegativeContent("Error occurred while searching for ZPayCustomers: " + ex.getMessage() + '.', ex);
				// The list still holds the session copy here, so the earlier result is shown with
				// this note.
				if (list != null && list.size() > 0)
					getActionMessage().addToPositiveContent("Displaying cached zPay Customer search result.");
			}
		}
		// The list is null after a clear, or when nothing was cached and the query failed.
		// Returning an empty list lets execute call size() and paginate without a null check.
		if (list == null)
			list = new ArrayList<ZPayCustomer>();
		return list;
	}
}
