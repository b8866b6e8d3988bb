/*
 * Builds the cashier report for a date range. It produces either the journal or, when the
 * closingreport request parameter is present, the closing report limited to the logged-in user's
 * account. validateReport checks the submitted dates only when runReport was pressed.
 * executeReport then sets the report title in the Jasper parameters and hands the range and
 * optional account to CashierReportBuilder for export. A plain form visit, a failed build or a
 * null export result returns the journal or closing form view, chosen by the same parameter that
 * picked the title.
 */
package com.valvizo.dispatch.action.report;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.report.ReportSourceData;
import com.valvizo.report.builder.CashierReportBuilder;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.util.CalendarUtil;
import com.valvizo.validator.Validator;
import com.valvizo.webtags.ButtonTag;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * ActionController which processes the Cashier Journal and Cashier Closing Reports.
 */
public class CashierReportAction extends BaseReportAction
{
	/**
	 * Only the presence of this request parameter is tested, never its value, so any value selects
	 * the closing report.
	 */
	public static final String CLOSING_REPORT = "closingreport"; 
	
	@Override
	public ACLCode[] getReportAccessCodes()
	{
		return new ACLCode[] { ACLCode.FINANCIAL_REPORTS, ACLCode.CASHIER_ROLE};
	}

	/**
	 * Override to perform validation for the report. Should return a validator containing success or failure details.
	 */
	@Override
	public Validator validateReport()
	{
		Validator validator = new Validator();
		
		if (ButtonTag.isPressed(getWebRequestData(), "runReport"))
		{
			// validate start/end dates.
			if (getWebRequestData().hasParameter("startDateTime"))
			{
				validator.check(CalendarUtil.isValidDateTime(getWebRequestData().getParameter("startDateTime")),
						"Start Date must be a valid Date/Time", "");
			}
			if (getWebRequestData().hasParameter("endDateTime"))
			{
				validator.check(CalendarUtil.isValidDateTime(getWebRequestData().getParameter("endDateTime")),
				"End Date must be a valid Date/Time", "");
			}
			// The order check runs only when both dates are submitted; a start later than the end
			// fails it.
			if (getWebRequestData().hasParameter("startDateTime") && getWebRequestData().hasParameter("endDateTime"))
			{
				validator.check(!CalendarUtil.isDateTimeAfter(getWebRequestData().getParameter("startDateTime"), getWebRequestData().getParameter("endDateTime")),
				"Start Date must be prior to End Date", "");
			}
		}

		return validator;
	}

	/**
	 * Override to perform processing for the report. Should return a Dispatchable or null.
	 */
	@Override
	public Dispatchable executeReport()
	{
		Dispatchable resultView = null;
		
		if (ButtonTag.isPressed(getWebRequestData(), "runReport"))
		{
			Calendar startDate = getStartDateTime();
			Calendar endDate = getEndDateTime();
			
			ReportSourceData sourceData = buildSourceData();
			
			Map<String, Object> parameters = sourceData.getJRParameters();
			// The source data may carry no parameter map yet, so a new one is created to hold the
			// title; setJRParameters below stores the map back, which a newly created map needs.
			if (parameters == null)
			{
				parameters = new HashMap<String, Object>();
			}

			// Stays null for the journal report, so only the closing report passes an account to
			// the builder.
			String account = null;
			
			// a closing report is limited to the logged-in user's account
			if (getWebRequestData().hasParameter(CLOSING_REPORT))
			{
				account = getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID();
				parameters.put("REPORT_TITLE", "Cashier Closing Report");
			}
			else
			{
				parameters.put("REPORT_TITLE", "Cashier Journal Report");
			}
			
			sourceData.setJRParameters(parameters);

			CashierReportBuilder reportBuilder = new CashierReportBuilder(sourceData, ReportLayoutType.cashierReport);
			try
			{
				JasperPrint reportData = reportBuilder.buildReport(startDate, endDate, account);

				resultView = performExport(reportData, "CashierReport", sourceData);
			}
			catch (Exception ex)
			{
				// The failure is reported on the page and resultView stays null, so the form view
				// below is returned instead of an export.
				getActionMessage().addToNegativeContent("Error generating report", ex);
				log.error("Error generating Cashier Report: " + ex.getMessage(), ex);
			}
		}
		else
		{
			// clicked from link, set up date fields, etc.
			setDatesForPage(0);
		}
		
		// Set on every path, whether the report ran, failed or the form is only being shown.
		getWebRequestData().setAttribute("loggedInUserToken", getWebContext().getLoggedInUserToken());

		if (resultView == null)
		{
			if (getWebRequestData().hasParameter(CLOSING_REPORT))
			{
				resultView = WebView.cashierClosingReportView;
			}
			else
			{
				resultView = WebView.cashierJournalReportView;
			}
		}

		return resultView;
	}
}
