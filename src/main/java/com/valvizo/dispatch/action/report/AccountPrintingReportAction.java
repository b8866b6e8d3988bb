/*
 * Builds the account printing report over a date range, optionally narrowed to one print server or
 * one print queue. With runReport pressed, the dates are validated and a request naming both a
 * specific queue and a specific server is rejected; then the dates and keys go to
 * AccountPrintingReportBuilder and the JasperPrint is exported. Otherwise the print servers and
 * queues the logged-in user may see are loaded, and the current selections are echoed back for the
 * form.
 */
package com.valvizo.dispatch.action.report;

import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.report.ReportSourceData;
import com.valvizo.report.builder.AccountPrintingReportBuilder;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.util.CalendarUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.valvizo.webtags.ButtonTag;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

public class AccountPrintingReportAction extends BaseReportAction {
	public static final String ACCOUNT_SEARCH_ACTION_KEY = "acctSearchActionKey";

	@Override
	public ACLCode[] getReportAccessCodes() {
		// Same access code as the account activity report.
		return new ACLCode[] { ACLCode.NON_FINANCIAL_REPORTS };
	}
	
	@Override
	public Validator validateReport() {
		Validator validator = new Validator();
		
		if (ButtonTag.isPressed(getWebRequestData(), "runReport")) {
				// Each date check runs only if that parameter is present, so absent dates are not
				// flagged.
				if (getWebRequestData().hasParameter("startDateTime"))
					validator.check(CalendarUtil.isValidDateTime(getWebRequestData().getParameter("startDateTime")),
											"Start Date must be a valid Date/Time", "");
				if (getWebRequestData().hasParameter("endDateTime"))
					validator.check(CalendarUtil.isValidDateTime(getWebRequestData().getParameter("endDateTime")),
											"End Date must be a valid Date/Time", "");
				// Because isDateAfter is negated, equal start and end values pass.
				if (getWebRequestData().hasParameter("startDateTime") && getWebRequestData().hasParameter("endDateTime"))
					validator.check(!CalendarUtil.isDateAfter(getWebRequestData().getParameter("startDateTime"), getWebRequestData().getParameter("endDateTime")),
											"Start Date must be prior to End Date", "");
				// With queueKey=5 and printServerKey=2 the message is added; with either one
				// absent or set to "all", for example queueKey=all and printServerKey=2, the check
				// passes.
				if (getWebRequestData().hasParameter("queueKey") && !getWebRequestData().getParameter("queueKey").equals("all") &&
						getWebRequestData().hasParameter("printServerKey") && !getWebRequestData().getParameter("printServerKey").equals("all"))
					validator.addMessage("Please only specify Print Queue or Print Server.", "");
		}
		return validator;
	}

	@Override
	public Dispatchable executeReport() {
		// Stays null unless the export succeeds, which sends control to the report page.
		Dispatchable resultView = null;

		/* Run the Report and push to client */
		if (ButtonTag.isPressed(getWebRequestData(), "runReport")) {
			/* Get our information for builder */
			Calendar startDate = getStartDateTime();
			Calendar endDate = getEndDateTime();
			// The server key is an int while the queue key stays a String, and both are passed to
			// the builder unchanged.
			int printServerKey = getPrintServerKey();
			String printQueueKey = getQueueKey();

			ReportSourceData sourceData = buildSourceData();
			Map<String, Object> parameters = sourceData.getJRParameters();	
			
			// No parameters are added here, but the map is created and set back so the source data
			// always carries one.
			if (parameters == null)
				parameters = new HashMap<String, Object>();
			// Put back our parameter list
			sourceData.setJRParameters(parameters);
			
			/* Build our Report */
			AccountPrintingReportBuilder reportBuilder = new AccountPrintingReportBuilder(sourceData, ReportLayoutType.accountPrintingReport);

			// A build or export failure is reported to the user and logged, and resultView stays
			// null.
			try {
				/* Generate the raw report */
				JasperPrint reportData = reportBuilder.buildReport(startDate, endDate, printServerKey, printQueueKey);

				/* Build Export based on file. */
				resultView = performExport(reportData, "AccountPrintingReport", sourceData);
			} catch (Exception ex) {
				getActionMessage().addToNegativeContent("Error generating report", ex);
				log.error("Error generating Account Printing Report: " + ex.getMessage(), ex);
			}
		} else {
			setDatesForPage(0);

			List<PrintServer> allPrintServers = null;
			List<PrintQueue> allPrintQueues = null;
			
			try {
				// Both lists depend on the logged-in user's token and share one try, so a server
				// lookup failure also leaves the queue list null.
				allPrintServers = (new PrintServerDataBean()).getAllowedPrintServers(getWebContext().getLoggedInUserToken());
				allPrintQueues = (new PrintQueueDataBean()).getAllowedPrintQueues(getWebContext().getLoggedInUserToken());
			} catch (Exception ex) {
				getActionMessage().addToNegativeContent("Error loading PrintServer and PrintQueue data: " + ex.getMessage(), ex);
			}

			// Set our Print Server and Print Queue data for use
			getWebRequestData().setAttribute("allPrintServers", allPrintServers);
			getWebRequestData().setAttribute("allPrintQueues", allPrintQueues);
			// The current selections are stored as attributes so the page can preselect them.
			getWebRequestData().setAttribute("printServerKey", getPrintServerKey());
			getWebRequestData().setAttribute("queueKey", getQueueKey());
		}

		/* Did we have nothing to do */
		if (resultView == null) {
			// Used for the selection page and after a failed report run.
			resultView = WebView.accountPrintingReportView;
		}
		
		// Return our result
		return resultView;
	}
}
