package com.valvizo.dispatch.data;

import com.valvizo.dispatch.action.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores the state of the pagination rendering.
 */
public class PaginationConfigData {

	private static Logger log = LoggerFactory.getLogger(PaginationConfigData.class);

	public static final String DEFAULT_KEY = "pagination";
	private static final int DEFAULT_ENTRIES_PER_PAGE = 100;

	private static final String currentPagePrefix = "currentPage_";

	/** Unique key for this pagination configuration */
	private String key;

	/** Parameters preserved by pagination */
	private final Map<String, Object> parameters;

	/** Parameter key for page size */
	private String entriesPerPageKey;

	/** Current page that the user is on */
	private int currentPage = 0;

	/** Number of records per page to display */
	private int entriesPerPage = DEFAULT_ENTRIES_PER_PAGE;

	/** Currently known maximum page id */
	private int maxPage = 0;

	/** ValviZo action associated with this pagination instance */
	private String action;

	/**
	 * Creates a new pagination configuration data with the default data key.
	 */
	public PaginationConfigData() {
		this(DEFAULT_KEY);
	}

	/**
	 * Creates a new pagination configuration data with the specified data key.
	 *
	 * @param key
	 *            Key
	 */
	public PaginationConfigData(String key) {
		parameters = new HashMap<String, Object>();
		this.key = key;
	}

	/**
	 * Sets the key for the parameter that stores the number of entries per
	 * page.
	 *
	 * @param recordsPerPageKey
	 *            Parameter key for the number of entries per page
	 */
	public void setEntriesPerPageKey(String recordsPerPageKey) {
		this.entriesPerPageKey = recordsPerPageKey;
	}

	/**
	 * Parses the request data for current page and number of entries per page.
	 *
	 * @param requestData
	 *            Request data
	 */
	public void parseRequestData(WebRequestData requestData) {
		if (requestData.hasParameter(entriesPerPageKey)) {
			try {
				// An unparseable value is logged and the previous or default size of 100 is kept.
				entriesPerPage = Integer.parseInt(requestData.getParameter(entriesPerPageKey));
			} catch (Exception ex) {
				log.error("Entries per page is not a valid integer.");
			}
		}

		// Throws IllegalArgumentException if this key was already added, so this method must be
		// called at most once per instance.
		addParameter(entriesPerPageKey, entriesPerPage);

		if (requestData.hasParameter(currentPagePrefix + key)) {
			try {
				// The page parameter name is "currentPage_" plus this instance's key, so several
				// paginated lists on one page keep separate positions.
				currentPage = Integer.parseInt(requestData.getParameter(currentPagePrefix + key));
			} catch (Exception ex) {
				log.error("Current page is not a valid integer");
			}
		}
	}

	/**
	 * Adds a parameter to carry along with the pagination configuration.
	 *
	 * @param parameterKey
	 *            Parameter key
	 * @param parameterValue
	 *            Parameter value
	 */
	public void addParameter(String parameterKey, Object parameterValue) {
		if (parameters.containsKey(parameterKey)) {
			throw new IllegalArgumentException("Paramter already specified: " + parameterKey);
		}
		parameters.put(parameterKey, parameterValue);
	}

	/**
	 * Takes a full set of data and cuts it down to a page's worth based on the
	 * current pagination settings.
	 *
	 * @param <T>
	 *            Generic list type
	 *
	 * @param listData
	 *            Full set of data
	 *
	 * @return Parsed list of data for a single page
	 */
	public <T> List<T> trimList(List<T> listData) {
		// Also records the page count for getMaxPage; for example 250 entries at 100 per page
		// gives ceil(2.5) = 3 pages, numbered 0 to 2.
		maxPage = (int) Math.ceil(listData.size() / (double) entriesPerPage);

		// Pages are zero-based, so page 2 at 100 per page starts at index 200.
		int fromIndex = (currentPage) * entriesPerPage;
		int toIndex = Math.min((currentPage + 1) * entriesPerPage, listData.size());

		// A negative or past-the-end page yields an empty list instead of a subList exception; so
		// does a negative page size.
		if (fromIndex >= 0 && toIndex <= listData.size() && fromIndex <= toIndex) {
			return listData.subList(fromIndex, toIndex);
		} else {
			return new ArrayList<T>();
		}
	}

	/**
	 * Sets the action for this pagination configuration.
	 *
	 * @param clazz
	 *            Action
	 */
	public void setAction(Class<?> clazz) {
		this.action = Action.getActionURI(clazz);
	}

	/**
	 * Retrieves parameters associated with this pagination configuration as a
	 * GET input.
	 *
	 * @return Pagination configuration parameters
	 */
	public String getParametersAsString() {
		StringBuilder parameterBuilder = new StringBuilder();

		boolean firstParameter = true;
		for (Map.Entry<String, Object> parameterEntry : parameters.entrySet()) {
			if (firstParameter) {
				firstParameter = false;
			} else {
				parameterBuilder.append('&');
			}
			// Keys and values are appended as they are, without URL encoding, in HashMap order.
			parameterBuilder.append(parameterEntry.getKey() + '=' + parameterEntry.getValue());
		}

		return parameterBuilder.toString();
	}

	/**
	 * Returns the current page position of the pagination.
	 *
	 * @return Current page
	 * @see #getMaxPage()
	 */
	public int getCurrentPage() {
		return this.currentPage;
	}

	/**
	 * Returns the current known maximum page for all entries. The maximum page
	 * is not known until the caller triggers PaginationConfigData.trimList().
	 *
	 * @return Maximum page
	 * @see #getCurrentPage()
	 */
	public int getMaxPage() {
		return this.maxPage;
	}

	/**
	 * Returns the action for this pagination.
	 *
	 * @return Action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * Convenience method to return current pagination configuration key.
	 *
	 * @return Current key
	 */
	public String getCurrentPageKey() {
		return currentPagePrefix + key;
	}

	/**
	 * Returns the number of entries per page to display.
	 *
	 * @return Entries per page
	 */
	public int getEntriesPerPage() {
		return this.entriesPerPage;
	}
}
