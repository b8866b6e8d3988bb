/*
 * Save and Export share one form. validate and execute each check which button was pressed and
 * touch only that button's fields; a request with neither button just returns to the export page.
 * Export parses the day and has AccountingDataExporter prepare it. It then writes each CSV through
 * a table of method references paired with file-name prefixes, and ends with readme.txt. Every
 * outcome, down to each file written or failed, is reported as an action message on
 * AccountingExportAction's page.
 */
package com.valvizo.dispatch.action;

import com.valvizo.accounting.export.AccountingDataExporter;
import com.valvizo.cache.CacheManager;
import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.exception.DataAccessException;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.SystemPolicy;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.SaveButtonTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Save stores the nightly export settings in the system policy; Export writes one day's accounting
 * data now, as the nightly export does: TranHistory-, Accounts-, AllActiveAccounts- and
 * Purse-yyyyMMdd.csv and a readme.txt in the exports folder.
 */
public class AccountingExportSaveAction extends BaseEditSaveAction {

	public static final String EXPORT_ACTION_KEY = "Export";
	public static final String EXPORT_DATE_KEY = "exportDate";

	/** One of the exporter's file writers. */
	private interface Part {
		void write(AccountingDataExporter exporter, OutputStream out) throws DataAccessException;
	}

	@Override
	protected ACLCode getACLCode() {
		return ACLCode.FINANCIAL_REPORTS;
	}

	@Override
	public boolean authorize() {
		return performStandardSaveAuthorization();
	}

	@Override
	public boolean validate() {
		Validator v = new Validator();
		// Each button's fields are checked only when that button is pressed, so an export does not
		// need a valid retain-days value, and a save does not need a day.
		if (SaveButtonTag.isPressed(getWebRequestData())) {
			v.check(InputCheck.isIntZeroOrMore(getWebRequestData().getParameter("exportRetainDays")),
					"The number of days to keep export files must be a number greater than or equal to zero.");
		}
		if (ButtonTag.isPressed(getWebRequestData(), EXPORT_ACTION_KEY)) {
			// parseDay returns null for missing or malformed text, which fails validation here;
			// execute parses the day again and relies on this check having passed.
			v.check(parseDay(getWebRequestData().getParameter(EXPORT_DATE_KEY)) != null,
					"The day to export must be given as " + AccountingExportAction.EXPORT_DATE_FORMAT + '.');
		}
		return checkValidator(v);
	}

	@Override
	public Dispatchable execute() {
		if (SaveButtonTag.isPressed(getWebRequestData())) {
			// The policy from the cache gets only its two export settings from the form and is
			// then persisted.
			SystemPolicy systemPolicy = CacheManager.getSystemPolicyCache().getSystemPolicy();
			// exportData is a checkbox: a present parameter turns the nightly export on, an absent
			// one turns it off.
			systemPolicy.setExportData(getWebRequestData().hasParameter("exportData"));
			systemPolicy.setExportRetainDays(Integer.parseInt(getWebRequestData().getParameter("exportRetainDays")));
			try {
				new SystemPolicyDataBean().persist(systemPolicy);
				getActionMessage().addToPositiveContent("The export settings have been saved.");
			} catch (DataAccessException ex) {
				getActionMessage().addToNegativeContent("Failed to save the export settings", ex);
			}
		} else if (ButtonTag.isPressed(getWebRequestData(), EXPORT_ACTION_KEY)) {
			// The typed day is put back on the request so that AccountingExportAction shows it
			// instead of yesterday.
			getWebRequestData().setAttribute(EXPORT_DATE_KEY, getWebRequestData().getParameter(EXPORT_DATE_KEY));
			export(parseDay(getWebRequestData().getParameter(EXPORT_DATE_KEY)));
		}
		return getDispatchable(AccountingExportAction.class);
	}

	private void export(Calendar day) {
		File exportFolder = new File(SystemProperties.getInstance().getNightlyExportsPath());
		// mkdirs also creates missing parent folders. If the folder cannot be made, that shows up
		// as the per-file write failures below.
		exportFolder.mkdirs();
		AccountingDataExporter exporter = new AccountingDataExporter(day);
		try {
			// The exporter is prepared before anything else. If that fails, the method returns
			// before any file is touched.
			exporter.prepare();
		} catch (DataAccessException ex) {
			getActionMessage().addToNegativeContent("The accounting data export failed to start", ex);
			return;
		}
		String stamp = new SimpleDateFormat("yyyyMMdd").format(day.getTime());
		// A day with no transactions writes no files at all, not even the readme.
		if (!exporter.isDataAvailable()) {
			getActionMessage().addToNegativeContent("No transactions were found for " + stamp + "; nothing was exported.");
			return;
		}
		// prefixes and parts are parallel arrays: index i of one names the file written by index i
		// of the other, so both must change together.
		String[] prefixes = { "TranHistory-", "Accounts-", "AllActiveAccounts-", "Purse-" };
		Part[] parts = { AccountingDataExporter::exportTranHistoryData, AccountingDataExporter::exportAccountData,
				AccountingDataExporter::exportAllActiveAccountsData, AccountingDataExporter::exportPurseData };
		for (int i = 0; i < parts.length; i++) {
			File file = new File(exportFolder, prefixes[i] + stamp + ".csv");
			// Each file has its own try, so a failed file is reported and the loop moves on to the
			// next. FileOutputStream replaces an existing file, so exporting the same day twice
			// overwrites that day's CSVs.
			try (OutputStream out = new FileOutputStream(file)) {
				parts[i].write(exporter, out);
				getActionMessage().addToPositiveContent("Exported " + file.getAbsolutePath());
			} catch (IOException | DataAccessException ex) {
				getActionMessage().addToNegativeContent("Failed to produce export file " + file.getAbsolutePath(), ex);
			}
		}
		// The readme is written after the CSV loop, whatever the CSV results were.
		try (OutputStream out = new FileOutputStream(new File(exportFolder, "readme.txt"))) {
			exporter.exportReadme(out);
		} catch (IOException ex) {
			getActionMessage().addToNegativeContent("Failed to write readme.txt", ex);
		}
	}

	private static Calendar parseDay(String text) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(AccountingExportAction.EXPORT_DATE_FORMAT);
			// Non-lenient parsing rejects impossible days, such as a thirtieth of February,
			// instead of rolling them into the next month.
			format.setLenient(false);
			Calendar day = Calendar.getInstance();
			// The Calendar holds midnight at the start of the parsed day in the default time zone.
			day.setTime(format.parse(text));
			return day;
		} catch (ParseException | NullPointerException ex) {
			return null;
		}
	}
}
