/*
 * Builds the account activity report as a JasperReports export. When the runReport button is
 * pressed, the optional start and end dates and limit are checked, the chosen purse keys,
 * active-user flag and group-by type are collected, and a group-by value and a readable parameter
 * label are added to the source data's parameter map before AccountActivityReportBuilder runs.
 * Without the button, default dates are set and the ordered purses and user classes are loaded for
 * the selection page. If no export view was produced, the account activity view is returned.
 */
package com.valvizo.dispatch.action.report;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.purse.PurseManager;
import com.valvizo.report.ReportSourceData;
import com.valvizo.report.builder.AccountActivityReportBuilder;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ClassType;
import com.valvizo.types.ReportGroupByType;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.util.CalendarUtil;
import com.valvizo.util.DateUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.Purse;
import com.valvizo.webtags.ButtonTag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

public class AccountActivityReportAction extends BaseReportAction {

	/**
	 * Name of the multi-valued purse selection parameter; a value of "all" anywhere in it means no
	 * purse filter.
	 */
	public static final String PURSE_KEYS = "purseKeys";
	/**
	 * Only the presence of this parameter matters, not its value, as getActiveUsers shows.
	 */
	public static final String ACTIVE_USERS = "activeUsers";

	@Override
	public ACLCode[] getReportAccessCodes() {
		return new ACLCode[] { ACLCode.NON_FINANCIAL_REPORTS };
	}

	@Override
	public Validator validateReport() {
		Validator validator = new Validator();
		
		// Checks run only for a report run, so a plain page load gets an empty validator. Each
		// date check applies only when that parameter is present, so missing dates are not flagged
		// here.
		if (ButtonTag.isPressed(getWebRequestData(), "runReport")) {
			if (getWebRequestData().hasParameter("startDateTime"))
				validator.check(CalendarUtil.isValidDateTime(getWebRequestData().getParameter("startDateTime")),
										"Start Date must be a valid Date/Time", "");
			if (getWebRequestData().hasParameter("endDateTime"))
				validator.check(CalendarUtil.isValidDateTime(getWebRequestData().getParameter("endDateTime")), "End Date must be a valid Date/Time", "");
			// The ordering check needs both dates, and because isDateAfter is negated, equal start
			// and end values pass.
			if (getWebRequestData().hasParameter("startDateTime") && getWebRequestData().hasParameter("endDateTime"))
				validator.check(!CalendarUtil.isDateAfter(getWebRequestData().getParameter("startDateTime"), getWebRequestData().getParameter("endDateTime")), "Start Date must be prior to End Date", "");

			// Zero or any positive integer passes; the value is checked here but not read in
			// executeReport.
			if (getWebRequestData().hasParameter("limit"))
				validator.check(InputCheck.isIntZeroOrMore(getWebRequestData().getParameter("limit")),
										"The Limit must be either a positive integer or zero/blank to apply no limit", "");
		}
		return validator;
	}

	@Override
	public Dispatchable executeReport() {
		// Stays null unless performExport returns a view, so a failed build falls through to the
		// report page with the error message.
		Dispatchable resultView = null;

		/* Run the Report and push to client */
		if (ButtonTag.isPressed(getWebRequestData(), "runReport")) {
			/* Get our information for builder */
			Calendar startDate = getStartDateTime();
			Calendar endDate = getEndDateTime();
			boolean activeUsers = getActiveUsers();
			ReportGroupByType groupBy = getReportGroupByType();

			/* Build our Purse List */
			List<Integer> purseKeys = new ArrayList<Integer>();
			String[] purseKeyStrings = getWebRequestData().getParameterArray(PURSE_KEYS);
			// For keys ["3","7"] the list becomes [3, 7]; for ["3","all"] 3 is added, then
			// cleared, leaving an empty list, which the builder and the label treat as all purses.
			if (purseKeyStrings != null && purseKeyStrings.length > 0) {
				for (String purseKeyStr : purseKeyStrings) {
					if (purseKeyStr.equals("all")) {
						purseKeys.clear();
						break;
					}
					purseKeys.add(new Integer(purseKeyStr));
				}
			}

			// Get our Source Data
			ReportSourceData sourceData = buildSourceData();
			Map<String, Object> parameters = sourceData.getJRParameters();

			// The source data may carry no map, so a new one is made for the puts and is stored
			// back with setJRParameters below.
			if (parameters == null)
				parameters = new HashMap<String, Object>();

			// Place our parameters into the Map
			parameters.put("REPORT_GROUPBY_TYPE", groupBy);

			// For two purses the label reads "For dates <start> thru <end> and limited to 2
			// purses"; one purse gives the singular "purse", and an empty list gives "for all
			// purses".
			StringBuilder parametersLabel = new StringBuilder();
			
			// Set our dates
			parametersLabel.append("For dates ").append(DateUtil.formatDate(startDate)).append(" thru ").append(DateUtil.formatDate(endDate));
			
			// Which purses
			if (purseKeys.size() == 0)
				parametersLabel.append(" for all purses");
			else
				parametersLabel.append(" and limited to ").append(purseKeys.size()).append(" purse").append(purseKeys.size() == 1 ? "" : "s");
			
			// Save our Parameter Label to be picked up by the Report Builder to insert
			parameters.put("PARAMETER_LABEL", parametersLabel.toString());
			
			// Put back our parameter list
			sourceData.setJRParameters(parameters);

			// Build our Report
			AccountActivityReportBuilder reportBuilder = new AccountActivityReportBuilder(sourceData, ReportLayoutType.accountActivityReport);

			// A failure is shown to the user and logged, and resultView stays null.
			try {
				// Generate the raw report
				JasperPrint reportData = reportBuilder.buildReport(startDate, endDate, groupBy, purseKeys, activeUsers);

				/* Build Export based on file. */
				resultView = performExport(reportData, "AccountActivityReport", sourceData);
			} catch (Exception ex) {
				getActionMessage().addToNegativeContent("Error generating report", ex);
				log.error("Error generating Account Activity Report: " + ex.getMessage(), ex);
			}
		} else {
			// Sets the page's default dates through the base class before the form is shown.
			setDatesForPage(0);

			List<Purse> allPurses = null;
			Map<Integer, ValviZoClass> classKeyToClassMap = null;

			/* Load all the Purse Data we need */
			try {
				// Both loads share one try, so if the purse load fails the class map is never
				// loaded and both attributes are set to null.
				allPurses = (new PurseManager()).getOrderedPurses();
				classKeyToClassMap = (new ValviZoUserManager()).getClassKeyToClassMap(ClassType.USERS);
			} catch (Exception ex) {
				getActionMessage().addToNegativeContent("Error loading Purse data.", ex);
			}

			// Set our Purse Data for web
			getWebRequestData().setAttribute("allPurses", allPurses);
			getWebRequestData().setAttribute("classKeyToClassMap", classKeyToClassMap);
		}

		/* Did we have nothing to do */
		if (resultView == null) {
			// Used both for the selection page and when a report run produced no export.
			resultView = WebView.accountActivityReportView; // Result is our View
		}
		
		// Return our Result View
		return resultView;
	}
	
	/**
	 * Returns whether or not to restrict this Report to Active Users only
	 */
	public boolean getActiveUsers() {
		// True whenever the parameter exists, even with an empty value.
		return getWebRequestData().hasParameter(ACTIVE_USERS);
	}
}
