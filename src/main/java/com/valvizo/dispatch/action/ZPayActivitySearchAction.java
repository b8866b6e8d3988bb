/*
 * Searches zPay activity records for admins with read access to users or the cashier role. The
 * search criteria live in the session between requests. Each request either clears them or
 * overwrites only the fields whose parameters are present. execute builds the criteria first, then
 * passes them to getList, which runs the search and caches the results in the session. The full
 * result count and one page of results are then handed to the view as request attributes. The
 * clear button is checked in both steps, so the criteria and the cached list are wiped together.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayActivityDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.PaginationConfigData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ZPayActivitySearchRequest;
import com.valvizo.types.ACLCode;
import com.valvizo.util.CalendarUtil;
import com.valvizo.value.ZPayActivity;
import com.valvizo.webtags.ButtonTag;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * zPay Activity List action
 * 
 * 
 */
public class ZPayActivitySearchAction extends WebAction {

	/**
	 * PaginationConfigData uses this key for the entries-per-page setting of this list.
	 */
	public static final String ENTRIES_PER_PAGE_KEY = "zpayActivity_entries_page";

	/**
	 * Set only by authorize on success and read by the view; save is always allowed and delete
	 * never is.
	 */
	private boolean allowSave, allowDelete;

	public static final String CLEAR_ACTION_KEY = "zpayActivityClear";
	public static final String SEARCH_ACTION_KEY = "zpayActivitySearch";
	public static final String SORT_COLUMN_NAME = "sortActivityColumnName";
	/**
	 * Session key under which the search criteria persist across requests.
	 */
	public static final String ZPAY_SEARCH = "_search_zpay_activity_data_key";
	public static final String ZPAY_ACTIVITY_ID = "_zpay_activity_id";

	public static final String ZPAY_VENDOR_KEY_SEARCH = "zPayActivityVendorKeySearch";
	public static final String ZPAY_RESELLER_KEY_SEARCH = "zPayActivityResellerKeySearch";
	public static final String ZPAY_CUSTOMER_KEY_SEARCH = "zPayActivityCustomerKeySearch";
	public static final String ZPAY_REGION_KEY_SEARCH = "zPayActivityRegionKeySearch";
	public static final String ZPAY_GROUP_KEY_SEARCH = "zPayActivityGroupKeySearch";
	public static final String ZPAY_SITE_KEY_SEARCH = "zPayActivitySiteKeySearch";

	public static final String ZPAY_MFP_NAME_SEARCH = "zPayActivityMFPNameSearch";
	public static final String ZPAY_MFP_MAC_SEARCH = "zPayActivityMFPMACSearch";

	public static final String ZPAY_CMD_SEARCH = "zPayActivityCMDSearch";
	public static final String ZPAY_JOBTYPE_SEARCH = "zPayActivityJobTypeSearch";
	public static final String ZPAY_PAGECOUNTER_SEARCH = "zPayActivityPageCounterSearch";
	public static final String ZPAY_AMOUNT_SEARCH = "zPayActivityAmountSearch";
	public static final String ZPAY_STATUS_SEARCH = "zPayActivityStatusSearch";
	public static final String ZPAY_PAYMETHOD_SEARCH = "zPayActivityPayMethodSearch";

	public static final String ZPAY_CREATED_SINCE_SEARCH = "zPayActivityCreatedSinceSearch";

	public boolean isAllowSave() {
		return allowSave;
	}

	public boolean isAllowDelete() {
		return allowDelete;
	}

	/**
	 * Check authorization
	 */
	@Override
	public boolean authorize() {
		ValviZoUserToken loggedInUserToken = this.getWebContext().getLoggedInUserToken();
		if (loggedInUserToken == null) {
			return false;
		} else {
			if (!loggedInUserToken.getMembership().isAdmin()) {
				return false;
			} else {
				// Admins also need read access to either VALVIZO_USERS or CASHIER_ROLE; without
				// both checks passing, access is refused.
				if ((!loggedInUserToken.getMembership().hasReadAccess(ACLCode.VALVIZO_USERS)
					&& (!loggedInUserToken.getMembership().hasReadAccess(ACLCode.CASHIER_ROLE)))) {
					// Refused only when the admin lacks read access to both codes; read access to
					// either one is enough.
					return false;
				} else {

					this.allowSave = true;
					this.allowDelete = false;
				}
			}
		}
		return true;
	}

	public boolean validate() {
		// The search flag is reset to false on every request, and getList sets it to true when
		// results exist or a search runs.
		boolean valid = true;

		// Set the flag that a search has been performed. This intended for use
		// on the search results page to determine whether or not a search had
		// been performed after the user had navigated to that page.
		this.getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.FALSE);

		// Make sure Inactive Date was entered in the proper format, if the
		// user supplied one.
		if (this.getWebRequestData().hasParameter("inactiveSince")) {
			String inactiveSince = this.getWebRequestData().getParameter("inactiveSince");
			// The date is checked only when the parameter is present, and a bad value fails
			// validation with a message naming the input.
			if (!CalendarUtil.isValidDate(inactiveSince)) {
				this.getActionMessage().addToNegativeContent("Invalid input for the Inactive Since date: " + inactiveSince);
				valid = false;
			}
		}
		return valid;

	}

	public Dispatchable execute() {
		// The criteria must be built and saved before the search, because getList searches with
		// exactly this object.
		ZPayActivitySearchRequest searchRequest = updateSearchRequest();
		List<ZPayActivity> list = getList(searchRequest);
		// The count is taken before paging trims the list, so the view gets the total. For
		// example, with 130 matches the listSize is 130 while the list shows only the current
		// page.
		int listSize = list.size();

		// Key count of number of records to controller page offset - virtual
		// page
		PaginationConfigData paginationConfig = new PaginationConfigData();
		paginationConfig.setEntriesPerPageKey(ENTRIES_PER_PAGE_KEY);
		// The entries-per-page key is set before the request is parsed, so the paging settings are
		// read for this list.
		paginationConfig.parseRequestData(this.getWebRequestData());
		paginationConfig.setAction(ZPayActivitySearchAction.class);

		// Get part of list based on page key and page offset
		list = paginationConfig.trimList(list);

		this.getWebRequestData().setAttribute("searchData", searchRequest);
		this.getWebRequestData().setAttribute("list", list);
		this.getWebRequestData().setAttribute("listSize", listSize);
		this.getWebRequestData().setAttribute("paginationConfig", paginationConfig);

		return WebView.zPayActivitiesView;

	}

	/**
	 * Builds the ZPayActivitySearchRequest object. However" If the user pressed
	 * "clear" it clears all the search request info.
	 */
	private ZPayActivitySearchRequest updateSearchRequest() {
		// Earlier criteria from the session are reused, and a fresh request object is used on the
		// first search.
		ZPayActivitySearchRequest searchRequest = (ZPayActivitySearchRequest) this.getWebContext().getSession().getSessionAttribute(ZPAY_SEARCH);

		if (searchRequest == null) {
			searchRequest = new ZPayActivitySearchRequest();
		}

		// Clear wipes every criterion and ignores all other request parameters.
		if (ButtonTag.isPressed(this.getWebRequestData(), CLEAR_ACTION_KEY)) {
			searchRequest.clearAllData();

		} else {
			// Update the sort column name.
			if (this.getWebRequestData().hasParameter(SORT_COLUMN_NAME)) {
				// Unlike the other fields, the sort is not kept from the session; without the
				// parameter it falls back to "Created" on every request.
				searchRequest.setSortColumnName(this.getWebRequestData().getParameter(SORT_COLUMN_NAME));
			}
			else {
				searchRequest.setSortColumnName("Created");
			}

			// Each filter below changes only when its parameter is present. An absent parameter
			// keeps the value already stored in the session criteria.
			if (this.getWebRequestData().hasParameter(ZPAY_MFP_MAC_SEARCH)) {
				searchRequest.setMacAddress(this.getWebRequestData().getParameter(ZPAY_MFP_MAC_SEARCH));
			}
			if (this.getWebRequestData().hasParameter(ZPAY_MFP_NAME_SEARCH)) {
				searchRequest.setDeviceName(this.getWebRequestData().getParameter(ZPAY_MFP_NAME_SEARCH));
			}
			if (this.getWebRequestData().hasParameter(ZPAY_VENDOR_KEY_SEARCH)) {
				searchRequest.setVendorName(this.getWebRequestData().getParameter(ZPAY_VENDOR_KEY_SEARCH));
			}
			if (this.getWebRequestData().hasParameter(ZPAY_RESELLER_KEY_SEARCH)) {
				searchRequest.setResellerName(this.getWebRequestData().getParameter(ZPAY_RESELLER_KEY_SEARCH));
			}
			if (this.getWebRequestData().hasParameter(ZPAY_CUSTOMER_KEY_SEARCH)) {
				searchRequest.setCustomerName(this.getWebRequestData().getParameter(ZPAY_CUSTOMER_KEY_SEARCH));
			}
			if (this.getWebRequestData().hasParameter(ZPAY_REGION_KEY_SEARCH)) {
				searchRequest.setRegionName(this.getWebRequestData().getParameter(ZPAY_REGION_KEY_SEARCH));
			}
			if (this.getWebRequestData().hasParameter(ZPAY_GROUP_KEY_SEARCH)) {
				searchRequest.setGroupName(this.getWebRequestData().getParameter(ZPAY_GROUP_KEY_SEARCH));
			}
			if (this.getWebRequestData().hasParameter(ZPAY_SITE_KEY_SEARCH)) {
				searchRequest.setSiteName(this.getWebRequestData().getParameter(ZPAY_SITE_KEY_SEARCH));
			}
			if (this.getWebRequestData().hasParameter(ZPAY_STATUS_SEARCH)) {
				// "Success" maps to true and "Fail" to false. Any other value maps to null, which
				// means no status filter.
				String activeString = this.getWebRequestData().getParameter(ZPAY_STATUS_SEARCH);
				if ("Success".equals(activeString)) {
					searchRequest.setSuccess(true);
				} else if ("Fail".equals(activeString)) {
					searchRequest.setSuccess(false);
				} else {
					// This is the "All" case
					searchRequest.setSuccess(null);
				}
			}
			if (this.getWebRequestData().hasParameter(ZPAY_CREATED_SINCE_SEARCH)) {
				try {
					String dateString = this.getWebRequestData().getParameter(ZPAY_CREATED_SINCE_SEARCH);
					// If parsing fails, the created-since value already in the session criteria is
					// left unchanged.
					Calendar createdSince = CalendarUtil.parseDateToCalendar(dateString);
					searchRequest.setCreatedSince(createdSince);
				}
				catch(ParseException ex) {
					this.getActionMessage().addToPositiveContent("Error determining Inactive Since date: " + ex.getMessage());
					this.getActionMessage().addToPositiveContent("The Inactive Since date has been excluded from the search.");
				}
			}
		}

		// The criteria are stored back and the view remembered even after a clear, so the next
		// request starts from empty criteria.
		this.getWebContext().getSession().rememberView(this.getActionURI(this.getClass()), "ZPayActivity Search");
		this.getWebContext().getSession().setSessionAttribute(ZPAY_SEARCH, searchRequest);

		return searchRequest;
	}

	private List<ZPayActivity> getList(ZPayActivitySearchRequest searchRequest) {
		// Session key for the cached result list, separate from the criteria key.
		final String LIST_KEY = "_zpayActivity_list";

		// Check for cached zpayActivitys
		List<ZPayActivity> list = (List<ZPayActivity>) this.getWebContext().getSession().getSessionAttribute(LIST_KEY);
		// A cached, non-empty list from an earlier search already counts as an executed search.
		if (list != null && list.size() > 0) {
			this.getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);
		}

		// Clear drops the cached results, and the null list becomes an empty list below.
		if (ButtonTag.isPressed(this.getWebRequestData(), CLEAR_ACTION_KEY)) {
			list = null;
			this.getWebContext().getSession().setSessionAttribute(LIST_KEY, list);

		} else {
			try {
				// Execute search and put in cache
				list = new ZPayActivityDataBean().getAllZPayActivitiesSearchRequest(searchRequest);
				this.getWebContext().getSession().setSessionAttribute(LIST_KEY, list);

				// Set attribute to determine if a search has been performed.
				this.getWebRequestData().setAttribute("searchHasBeenExecuted", Boolean.TRUE);

			} catch (DataAccessException ex) {
				String errMsg = "Error occurred while searching for ZPayActivitys: " + ex.getMessage() + '.';
				this.getActionMessage().addToNegativeContent(errMsg, ex);
				// On a search failure the list still holds the cached result read above, so the
				// older results are shown with a note saying so.
				if (list != null && list.size() > 0) {
					this.getActionMessage().addToPositiveContent("Displaying cached zPay Activity search result.");
				}
			}
		}

		// A null list becomes empty, so execute can always call size and paginate.
		if (list == null) {
			// If no list, return empty
			list = new ArrayList<ZPayActivity>();
		}

		return list;
	}

}
