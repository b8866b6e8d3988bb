/*
 * Builds the credit card usage report for a submitted date range. validateReport checks the start
 * and end date parameters only when runReport was pressed. executeReport then passes the range to
 * CreditCardReportBuilder and exports the result, adding no Jasper parameters of its own. Any
 * other request, a failed build or a null export result returns the credit card form view.
 */
package com.valvizo.dispatch.action.report;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.View;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.report.ReportSourceData;
import com.valvizo.report.builder.CreditCardReportBuilder;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.util.CalendarUtil;
import com.valvizo.validator.Validator;
import com.valvizo.webtags.ButtonTag;

import java.util.Calendar;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * ActionController which processes the Credit Card Usage Report.
 */
public class CreditCardReportAction extends BaseReportAction
{
	@Override
	public ACLCode[] getReportAccessCodes()
	{
		return new ACLCode[] { ACLCode.FINANCIAL_REPORTS };
	}

	/**
	 * Override to perform validation for the report. Should return a validator containing success or failure details.
	 */
	@Override
	public Validator validateReport()
	{
		Validator validator = new Validator();
		
		// Without runReport no checks are made and an empty validator is returned, so a plain
		// visit to the form adds no messages.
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
			if (getWebRequestData().hasParameter("startDateTime") && getWebRequestData().hasParameter("endDateTime"))
			{
				// Fails when the start is after the end; the two dates are only compared when both
				// parameters are present.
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
		View resultView = null;
		
		if (ButtonTag.isPressed(getWebRequestData(), "runReport"))
		{
			Calendar startDate = getStartDateTime();
			Calendar endDate = getEndDateTime();
			
			ReportSourceData sourceData = buildSourceData();
			
			CreditCardReportBuilder reportBuilder = new CreditCardReportBuilder(sourceData, ReportLayoutType.creditCardReport);
			try
			{
				JasperPrint reportData = reportBuilder.buildReport(startDate, endDate);

				resultView = performExport(reportData, "CreditCardUsageReport", sourceData);
			}
			catch (Exception ex)
			{
				// The error is shown on the page and resultView stays null, so the form view is
				// returned below.
				getActionMessage().addToNegativeContent("Error generating report", ex);
				log.error("Error generating Credit Card Usage Report: " + ex.getMessage(), ex);
			}
		}
		else
		{
			// clicked from link, set up date fields, etc.
			setDatesForPage(0);
		}
		
		// Covers the form visit, a failed build and a null result from performExport alike.
		if (resultView == null)
		{
			resultView = WebView.creditCardReportView;
		}

		return resultView;
	}
}
