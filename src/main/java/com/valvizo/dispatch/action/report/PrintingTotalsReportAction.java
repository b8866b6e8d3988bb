/*
 * Serves the Printing Totals report page in two modes, keyed by the "runReport" button. When the
 * button is pressed, validateReport checks the date strings and two exclusive filter pairs: print
 * queue versus print server, and point of sale versus site. In that case executeReport reads nine
 * criteria through inherited getters, adds the group-by type and a date-range label to the Jasper
 * parameter map, builds the report and exports it. Otherwise executeReport loads the point of
 * sale, site, print queue, print server and user class lists for the dropdowns and echoes the
 * current criteria back as request attributes. A null result falls back to
 * printingTotalsReportView.
 */
package com.valvizo.dispatch.action.report;

import com.valvizo.accounting.AccountManager;
import com.valvizo.databean.ValviZoClassDataBean;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.report.ReportSourceData;
import com.valvizo.report.builder.PrintingTotalsReportBuilder;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ClassType;
import com.valvizo.types.ReportGroupByType;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.types.ReportOrderByType;
import com.valvizo.util.CalendarUtil;
import com.valvizo.util.DateUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.Account;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.valvizo.webtags.ButtonTag;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

/**
 *  The <i>PrintingTotalsReportAction</i> generates the Printing Totals report
 *  using the associated PrintingTotalsReportBuilder.
 */
public class PrintingTotalsReportAction extends BaseReportAction {

    public PrintingTotalsReportAction() {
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

        // When the run button is not pressed, the empty Validator is returned, so ordinary page
        // loads never fail validation.
        Validator validator = new Validator();
            
        if (ButtonTag.isPressed(getWebRequestData(), "runReport")) {

            // Each date is checked only if its parameter is present, so an absent date adds no
            // message.
            if (getWebRequestData().hasParameter("startDateTime")) {
                validator.check(CalendarUtil.isValidDateTime(getWebRequestData().getParameter("startDateTime")), "Start Date must be a valid Date/Time", "");
            }

            if (getWebRequestData().hasParameter("endDateTime")) {
                validator.check(CalendarUtil.isValidDateTime(getWebRequestData().getParameter("endDateTime")), "End Date must be a valid Date/Time", "");
            }

            // A message is added only when isDateAfter reports the start after the end. Both
            // strings are passed even if one already failed the checks above.
            if (getWebRequestData().hasParameter("startDateTime") && getWebRequestData().hasParameter("endDateTime")) {
                validator.check(! CalendarUtil.isDateAfter(getWebRequestData().getParameter("startDateTime"), getWebRequestData().getParameter("endDateTime")), "Start Date must be prior to End Date", "");
            }
                    
            // A specific queue and a specific server together fail. "all" or an absent parameter
            // on either side passes. For example, queueKey=5 with printServerKey=3 adds the
            // message, and queueKey=5 with printServerKey=all does not.
            if (getWebRequestData().hasParameter("queueKey")
                && !getWebRequestData().getParameter("queueKey").equals("all")
                && getWebRequestData().hasParameter("printServerKey")
                && !getWebRequestData().getParameter("printServerKey").equals("all")) {
                validator.addMessage("Please only specify Print Queue or Print Server.", "");
            }

            // The same rule applies to point of sale and site, sent as pointOfSale and
            // payPointKey. For example, pointOfSale=12 with payPointKey=all passes, while both
            // specific fails. The two pairs are tested independently, so one request can collect
            // both messages.
            if (getWebRequestData().hasParameter("pointOfSale")
                && !getWebRequestData().getParameter("pointOfSale").equals("all")
                && getWebRequestData().hasParameter("payPointKey")
                && !getWebRequestData().getParameter("payPointKey").equals("all")) {
                validator.addMessage("Please only specify Point of Sale or Site.", "");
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
        
        // Stays null unless performExport returns a view, so a failed run falls through to the
        // form view.
        Dispatchable resultView = null;

        List<ValviZoClass> allClasses = null;
        
        if (ButtonTag.isPressed(getWebRequestData(), "runReport")) {
           
            // classKey and reportOrderByType go only to buildReport below. Only the group-by type
            // and the two dates feed the layout parameters.
            Calendar startDateTime = getStartDateTime();
            Calendar endDateTime = getEndDateTime();
            int pointOfSaleKey = getPointOfSaleKey();
            int payPointKey = getPayPointKey();
            int classKey = getClassKey();
            String queueKey = getQueueKey();
            int printServerKey = getPrintServerKey();
            ReportGroupByType reportGroupByType = getReportGroupByType();
            ReportOrderByType reportOrderByType = getReportOrderByType();
            
            ReportSourceData sourceData = buildSourceData();
            
            // Include the groupby and date range in the report
            // header parameters
            
            Map<String, Object> reportParameters = sourceData.getJRParameters();
            // A null parameter map is replaced with a new one, which setJRParameters below
            // attaches to sourceData.
            if (reportParameters == null) {
                reportParameters = new HashMap<String, Object>();
            }
        
            reportParameters.put("REPORT_GROUPBY_TYPE", reportGroupByType);
            // The label is "For dates " plus the start, " thru " and the end, each formatted by
            // DateUtil.formatDate. No other filter appears in it.
            reportParameters.put("PARAMETER_LABEL", "For dates " + DateUtil.formatDate(startDateTime) + " thru " + DateUtil.formatDate(endDateTime));

            sourceData.setJRParameters(reportParameters);
            
            PrintingTotalsReportBuilder reportBuilder = new PrintingTotalsReportBuilder(sourceData, ReportLayoutType.printingTotalsReport);
            
            JasperPrint reportData = null;
            
            // Any exception from building or exporting is shown as a negative message and logged.
            // resultView stays null, so the form view is returned.
            try {
                reportData = reportBuilder.buildReport(startDateTime, endDateTime, pointOfSaleKey, payPointKey, queueKey, printServerKey, reportGroupByType, reportOrderByType, classKey);

                resultView = performExport(reportData, "PrintingTotalsReport", sourceData);

            } catch (Exception ex) {
                getActionMessage().addToNegativeContent("Error generating report", ex);
                log.error("Error generating Printing Totals Report: " + ex.getMessage(), ex);
            }
            
        } else {
        
            // Set the default date range shown to the user
            setDatesForPage(0);

            // Load Point of Sale, Site, Print Queue, Print Server and class data for the dropdowns

            List<Account> allPointsOfSale = null;
            List<PayPoint> allPayPoints = null;
            List<PrintQueue> allPrintQueues = null;
            List<PrintServer> allPrintServers = null;
            
            // The lookups run in order: points of sale, pay points, queues, servers, then classes.
            // The first one that throws skips the rest. For example, if getAllPayPoints throws,
            // only allPointsOfSale is filled and the other lists stay null.
            try {
                allPointsOfSale = (new AccountManager()).getAllPointsOfSale();
                PayPointDataBean pptb = new PayPointDataBean();
                allPayPoints = pptb.getAllPayPoints();
                PrintQueueDataBean pqdb = new PrintQueueDataBean();
                // Only the print queue list is requested with the logged-in user's token. The
                // other four lookups take no user argument.
                allPrintQueues = pqdb.getAllowedPrintQueues(getWebContext().getLoggedInUserToken());
                PrintServerDataBean psdb = new PrintServerDataBean();
                allPrintServers = psdb.getAllPrintServers();
                allClasses = (new ValviZoClassDataBean()).getAllClassesByType(ClassType.USERS);
            } catch (Exception ex) {
                getActionMessage().addToNegativeContent("Error loading Point of Sale, Site, Print Queue, Print Server data: " + ex.getMessage(), ex);
            }
        
            // The attributes are set even when a list is null after a failed lookup.
            getWebRequestData().setAttribute("allPointsOfSale", allPointsOfSale);
            getWebRequestData().setAttribute("allPayPoints", allPayPoints);
            getWebRequestData().setAttribute("allPrintQueues", allPrintQueues);
            getWebRequestData().setAttribute("allPrintServers", allPrintServers);
            
            // Preserve the point of sale/site/printqueue/printserver criteria when reloading the page
            getWebRequestData().setAttribute("pointOfSale", getPointOfSaleKey());
            getWebRequestData().setAttribute("payPointKey", getPayPointKey());
            getWebRequestData().setAttribute("queueKey", getQueueKey());
            getWebRequestData().setAttribute("printServerKey", getPrintServerKey());

            // allClasses is filled only in this branch. Here it is null if any earlier lookup
            // threw.
            getWebRequestData().setAttribute("classKey", getClassKey());            
            getWebRequestData().setAttribute("allClasses", allClasses);
            // groupBy is always set to the PrintQueueType key as a string, whatever the request
            // carried, so the form gets that value on every non-run load.
            getWebRequestData().setAttribute("groupBy", Integer.toString(ReportGroupByType.PrintQueueType.getKey()));
            
        }
        
        // Reached on the non-run path and after a run whose export failed or returned nothing.
        if (resultView == null) {
            resultView = WebView.printingTotalsReportView; 
        }
            
        return resultView;
        
    }
     
}
