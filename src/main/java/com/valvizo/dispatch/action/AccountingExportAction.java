/*
 * Collects the export folder's file names and the cached system policy and puts them on the
 * request for the export view. It also registers this action's URI in the session under the title
 * "Export Transactions".
 */
package com.valvizo.dispatch.action;

import com.valvizo.cache.CacheManager;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ACLCode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Shows the accounting export settings (nightly export on or off, days to keep the files), the
 * export folder with the CSV files in it, and a day to export now (yesterday by default).
 */
public class AccountingExportAction extends BaseEditSaveAction {

	public static final String EXPORT_DATE_FORMAT = "yyyy-MM-dd";

	@Override
	protected ACLCode getACLCode() {
		return ACLCode.FINANCIAL_REPORTS;
	}

	@Override
	public boolean authorize() {
		return performStandardEditAuthorization();
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public Dispatchable execute() {
		File exportFolder = new File(SystemProperties.getInstance().getNightlyExportsPath());
		// list() returns null when the folder is missing or cannot be read; that case is shown as
		// an empty list rather than failing.
		String[] names = exportFolder.list();
		List<String> exportFiles = names == null ? Collections.<String>emptyList() : Arrays.asList(names);
		// The names end in yyyyMMdd, so after this sort the files of each prefix appear oldest
		// first.
		Collections.sort(exportFiles);

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);

		getWebRequestData().setAttribute("systemPolicy", CacheManager.getSystemPolicyCache().getSystemPolicy());
		getWebRequestData().setAttribute("exportPath", exportFolder.getAbsolutePath());
		getWebRequestData().setAttribute("exportFiles", exportFiles);
		// A day already on the request is kept, so the form shows the day just exported;
		// AccountingExportSaveAction sets it before returning here. Otherwise yesterday is offered
		// in yyyy-MM-dd.
		if (!getWebRequestData().hasAttribute("exportDate")) {
			getWebRequestData().setAttribute("exportDate", new SimpleDateFormat(EXPORT_DATE_FORMAT).format(yesterday.getTime()));
		}
		getWebContext().getSession().rememberView(getActionURI(this.getClass()), "Export Transactions");
		return WebView.accountingExportView;
	}
}
