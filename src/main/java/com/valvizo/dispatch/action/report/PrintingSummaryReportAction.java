/*
 * Serves the Printing Summary report page in two modes, keyed by the "runReport" button. When the
 * button is pressed, validateReport checks the date strings and that a specific print queue and a
 * specific print server are not both chosen. In that case executeReport reads the criteria through
 * inherited getters, puts the group-by type into the Jasper parameter map, builds the report and
 * hands it to performExport. Otherwise executeReport either chains to AccountSearchAndSelectAction
 * or loads the print queue and print server lists and echoes the current criteria into request
 * attributes. Except for the account search return, a null result falls back to
 * printingSummaryReportView.
 */
package com.valvizo.dispatch.action.report;

import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.AccountSearchAndSelectAction;
import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.report.ReportSourceData;
import com.valvizo.report.builder.PrintingSummaryReportBuilder;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.types.ReportQueryGroupByType;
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

/**
 *  The <i>PrintingSummaryReportAction</i> generates the Printing Summary
 *  report using the associated PrintingSummaryReportBuilder.
 */
public class PrintingSummaryReportAction extends BaseReportAction {

    /** Button key for the Account Search action dispatch */
    public static final String ACCOUNT_SEARCH_ACTION_KEY = "acctSearchActionKey";
        
    public PrintingSummaryReportAction() {
        super();
    }
    
    /**
     *  Returns the ACLCodes that determine who can run this report
     */
    @Override
    public ACLCode[] getReportAccessCodes() {
        return new ACLCode[] {ACLCode.NON_FINANCIAL_REPORTS};
    }
        
    /**
     *  Verifies that the user supplied correct parameters
     */
    @Override
    public Validator validateReport() {
    
        // When the run button is not pressed, a fresh Validator with no messages is returned as
        // is, so page loads and account search requests add nothing here.
        Validator validator = new Validator();
            
        if (ButtonTag.isPressed(getWebRequestData(), "runReport")) {
        
            // Each date is checked only if its parameter is present, so a missing start or end
            // date adds no message.
            if (getWebRequestData().hasParameter("startDateTime")) {
                validator.check(CalendarUtil.isValidDateTime(getWebRequestData().getParameter("startDateTime")), "Start Date must be a valid Date/Time", "");
            }

            if (getWebRequestData().hasParameter("endDateTime")) {
                validator.check(CalendarUtil.isValidDateTime(getWebRequestData().getParameter("endDateTime")), "End Date must be a valid Date/Time", "");
            }

            // Runs only when both dates are present and negates isDateAfter, so a message is added
            // only when that helper reports the start after the end. The call is still made when
            // one of the strings already failed the checks above.
            if (getWebRequestData().hasParameter("startDateTime") && getWebRequestData().hasParameter("endDateTime")) {
                validator.check(! CalendarUtil.isDateAfter(getWebRequestData().getParameter("startDateTime"), getWebRequestData().getParameter("endDateTime")), "Start Date must be prior to End Date", "");
            }
                    
            // The queue and server filters exclude each other. The message is added only when both
            // parameters are present and neither is the literal "all". For example, queueKey=5
            // with printServerKey=all passes, while queueKey=5 with printServerKey=3 fails.
            if (getWebRequestData().hasParameter("queueKey")
                && !getWebRequestData().getParameter("queueKey").equals("all")
                && getWebRequestData().hasParameter("printServerKey")
                && !getWebRequestData().getParameter("printServerKey").equals("all")) {
                // addMessage takes no condition, so the if above is the whole test.
                validator.addMessage("Please only specify Print Queue or Print Server.", "");
            }

        }
    
        return validator;
        
    }
    
    /**
     *  Generates the report data to be displayed
     *  
     *  @return The next Dispatchable to execute after this Action
     */
    @Override
    public Dispatchable executeReport() {
        
        // Stays null unless performExport returns a view, so a failed run and the non-run path
        // both reach the form view at the end.
        Dispatchable resultView = null;
        
        if (ButtonTag.isPressed(getWebRequestData(), "runReport")) {
           
            // All criteria are read before the source data is built. printServerKey comes back as
            // an int, while queueKey stays a String.
            Calendar startDateTime = getStartDateTime();
            Calendar endDateTime = getEndDateTime();
            int printServerKey = getPrintServerKey();
            String user = getUser(); 
            String workstation = getWorkstation();
            String queueKey = getQueueKey();
            ReportQueryGroupByType reportQueryGroupByType = getReportQueryGroupByType();
            
            ReportSourceData sourceData = buildSourceData();
            
            // Store the group by type in the report parameters,
            // creating the parameter map if there is none yet
            Map<String, Object> reportParameters = sourceData.getJRParameters();
            // getJRParameters can give null, so a new map is made here. setJRParameters below
            // attaches it, because a map created here is not otherwise part of sourceData.
            if (reportParameters == null) {
                reportParameters = new HashMap<String, Object>();
            }
        
            // The same group-by type goes into the layout parameters here and is also passed to
            // buildReport below.
            reportParameters.put("REPORT_QUERY_GROUPBY_TYPE", reportQueryGroupByType);

            sourceData.setJRParameters(reportParameters);
            
            PrintingSummaryReportBuilder reportBuilder = new PrintingSummaryReportBuilder(sourceData, ReportLayoutType.printingSummaryReport);
            
            JasperPrint reportData = null;
            
            // Any exception from building or exporting becomes a negative message plus a log
            // entry. resultView stays null, so the form is shown again.
            try {
                reportData = reportBuilder.buildReport(startDateTime, endDateTime, printServerKey, queueKey, user, workstation, reportQueryGroupByType);

                resultView = performExport(reportData, "PrintingSummaryReport", sourceData);

            } catch (Exception ex) {
                getActionMessage().addToNegativeContent("Error generating report", ex);
                log.error("Error generating Printing Summary Report: " + ex.getMessage(), ex);
            }
            
        } else {
        
            // If the user is invoking the Account Search function (chained action)
            if (ButtonTag.isPressed(getWebRequestData(), ACCOUNT_SEARCH_ACTION_KEY)) {
                // Clears the pressed state and stores this class and the field name "user" as
                // request attributes. It then returns the AccountSearchAndSelectAction
                // dispatchable directly, which skips the dropdown loading and the default view
                // below.
                ButtonTag.clearPressedState(getWebRequestData(), ACCOUNT_SEARCH_ACTION_KEY);
                getWebRequestData().setAttribute("_original_action_class", PrintingSummaryReportAction.class);
                getWebRequestData().setAttribute("_original_acctfield_class", "user");
                return Action.getDispatchable(AccountSearchAndSelectAction.class); 
            }

            // Set the default date range shown to the user
            setDatesForPage(0);

            // Load PrintQueue and PrintServer data for the dropdowns
            
            List<PrintQueue> allPrintQueues = null;
            List<PrintServer> allPrintServers = null;
            
            // Both lists start null. If the queue lookup throws, the server lookup never runs, so
            // the page can receive null for either list alongside the error message. Both lookups
            // are made with the logged-in user's token.
            try {
                PrintQueueDataBean pqdb = new PrintQueueDataBean();
                allPrintQueues = pqdb.getAllowedPrintQueues(getWebContext().getLoggedInUserToken());
                PrintServerDataBean psdb = new PrintServerDataBean();
                allPrintServers = psdb.getAllowedPrintServers(getWebContext().getLoggedInUserToken());            
            } catch (Exception ex) {
                getActionMessage().addToNegativeContent("Error loading PrintServer and PrintQueue data: " + ex.getMessage(), ex);
            }
        
            // These attributes are set even when a lookup failed and the list is still null.
            getWebRequestData().setAttribute("allPrintQueues", allPrintQueues);
            getWebRequestData().setAttribute("allPrintServers", allPrintServers);
            
            // Preserve the user/workstation/etc criteria when reloading the page
            getWebRequestData().setAttribute("user", getUser());
            getWebRequestData().setAttribute("workstation", getWorkstation());
            getWebRequestData().setAttribute("queueKey", getQueueKey());
            getWebRequestData().setAttribute("printServerKey", getPrintServerKey());
            
        }
        
        // Reached on the non-run path and after a run whose export failed or returned nothing.
        if (resultView == null) {
            resultView = WebView.printingSummaryReportView; 
        }
            
        return resultView;
        
    }
        
}
