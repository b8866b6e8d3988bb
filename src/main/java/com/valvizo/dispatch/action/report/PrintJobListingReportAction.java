/*
 * Drives the print job listing report. It validates the filter input, runs the report, or prepares
 * the selection page, and can hand off to an account search. validateReport checks the dates, two
 * pairs of mutually exclusive selections, and the limit. executeReport maps the filterBy value to
 * a DequeueActionType plus flags, stores the group-by and limit as JR parameters, and has
 * PrintJobListingReportBuilder produce a JasperPrint for performExport. If the account search
 * button was pressed instead, it records this action class and returns
 * AccountSearchAndSelectAction's dispatchable. Otherwise it loads the queue, server, point-of-sale
 * and pay point lists into the request for the page.
 */
package com.valvizo.dispatch.action.report;

import com.valvizo.accounting.AccountManager;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.AccountSearchAndSelectAction;
import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.report.ReportSourceData;
import com.valvizo.report.builder.PrintJobListingReportBuilder;
import com.valvizo.types.ACLCode;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.ReportGroupByType;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.types.ReportOrderByType;
import com.valvizo.util.CalendarUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.Account;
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
* 
* Handles interaction between the http request, the report view(s) and the Print Job Listing Report
*
*/

public class PrintJobListingReportAction extends BaseReportAction {
    
        /**
        * Button key for starting an Account Search
        */
        public static final String ACCOUNT_SEARCH_ACTION_KEY = "acctSearchActionKey";
        /**
        * Request parameter holding the filter on the print job listing
        */
        public static final String FILTERBY_KEY = "filterBy";
        /**
        * Used to set the filter on the print job listing - all printed jobs
        */
        public static final String PRINTED_ALL_VALUE = "printedAll";
        /**
        * Used to set the filter on the print job listing - print only free jobs
        */
        public static final String PRINTED_FREE_VALUE = "printedFree";
        /**
        * Used to set the filter on the print job listing - print only paid jobs
        */
        public static final String PRINTED_PAID_VALUE = "printedPaid";

        /**
         * These filterBy values select discarded jobs, split by whether a rule or the user
         * discarded them. Both map to DequeueActionType.Discard with a different flag set.
         */
        public static final String RULE_DISCARD_VALUE = "rulediscarded";

        public static final String USER_DISCARD_VALUE = "userdiscarded";
        
        /**
        * Used to set the filter on the print job listing - expired jobs only
        */
        public static final String EXPIRED_VALUE = "expiredValue";
        
        /* (non-Javadoc)
		 * @see com.valvizo.dispatch.action.report.BaseReportAction#getReportAccessCodes()
		 */
        @Override
        public ACLCode[] getReportAccessCodes() {
            return new ACLCode[] { ACLCode.NON_FINANCIAL_REPORTS };
        }
        
        /* (non-Javadoc)
		 * @see com.valvizo.dispatch.action.report.BaseReportAction#validateReport()
		 */
        @Override
        public Validator validateReport() {
            // Messages are added only when runReport is pressed.
            Validator validator = new Validator();
            
            if(ButtonTag.isPressed(getWebRequestData(), "runReport") ) {

                if (getWebRequestData().hasParameter("startDateTime")) {
                    validator.check(
                            CalendarUtil.isValidDateTime(getWebRequestData().getParameter("startDateTime")),
                            "Start Date must be a valid Date/Time", 
                            ""
                    );
                }
                
                if (getWebRequestData().hasParameter("endDateTime")) {
                    validator.check(
                            CalendarUtil.isValidDateTime(getWebRequestData().getParameter("endDateTime")),
                            "End Date must be a valid Date/Time.",
                            ""
                    );
                }
                
                // Runs only when both dates are present, in addition to the per-date checks above.
                if (getWebRequestData().hasParameter("startDateTime") && getWebRequestData().hasParameter("endDateTime")) {
                    validator.check(
                            !CalendarUtil.isDateTimeAfter(getWebRequestData().getParameter("startDateTime"), getWebRequestData().getParameter("endDateTime")),
                            "Start Date must be prior to End Date",
                            ""
                   );
                }
                // reject a specific print queue and a specific print server (neither 'all') selected together
                if ((getWebRequestData().hasParameter("queueKey") && (!getWebRequestData().getParameter("queueKey").equals("all"))) && 
                		(getWebRequestData().hasParameter("printServerKey") && (!getWebRequestData().getParameter("printServerKey").equals("all")))) {
                	// The message is added only when both selections are present and neither is
                	// "all". For example, queueKey=5 with printServerKey=2 fails, while queueKey=5
                	// with printServerKey=all passes.
                	validator.addMessage("Please only specify Print Queue or Print Server.","");
                }
                // and the same for Point of Sale
                if ((getWebRequestData().hasParameter("pointOfSale") && (!getWebRequestData().getParameter("pointOfSale").equals("all"))) && 
                		(getWebRequestData().hasParameter("payPointKey") && (!getWebRequestData().getParameter("payPointKey").equals("all")))) {
                	// Same rule for pointOfSale and payPointKey: both present and neither "all"
                	// adds the message.
                	validator.addMessage("Please only specify Point of Sale or Site.","");
                }
                    
                // The limit must be an integer of zero or more when present.
                if (getWebRequestData().hasParameter("limit")) {
                    validator.check(
                            InputCheck.isIntZeroOrMore(getWebRequestData().getParameter("limit")),
                            "The Limit must be either a positive integer or zero/blank to apply no limit",
                            ""
                   );
                }
            }

            return validator;
        }

        
        /* (non-Javadoc)
		 * @see com.valvizo.dispatch.action.report.BaseReportAction#executeReport()
		 */
        @Override
        public Dispatchable executeReport() {
            Dispatchable resultView = null;
                if(ButtonTag.isPressed(getWebRequestData(), "runReport") ) {
                	// Building a Print Job Listing requires the following parameters:
                    Calendar startDate = getStartDateTime();
                    Calendar endDate = getEndDateTime();
                    String printedUser = getUser();
                    String workstation = getWorkstation();
                	String queueKey = getQueueKey();
                    // dequeueAction stays null and all four flags stay false unless filterBy names
                    // one of the known values.
                    DequeueActionType dequeueAction = null;
                    int printServerKey = getPrintServerKey();
                    int pointOfSaleKey = getPointOfSaleKey();
                    int payPointKey = getPayPointKey();
                    boolean showFreeJobsOnly = false;
                    boolean showPaidJobsOnly = false;
                    boolean showUserDiscardsOnly = false;
                    boolean showRuleDiscardsOnly = false;
                    // Each known value sets the dequeue action, and at most one flag. For example,
                    // printedPaid gives Print with showPaidJobsOnly true, and rulediscarded gives
                    // Discard with showRuleDiscardsOnly true.
                    if(getWebRequestData().hasParameter(FILTERBY_KEY)) {
                        String filterBy = getWebRequestData().getParameter(FILTERBY_KEY);
                        switch (filterBy) {
                            case PRINTED_ALL_VALUE:
                                dequeueAction = DequeueActionType.Print;
								break;
                            case PRINTED_FREE_VALUE:
                                dequeueAction = DequeueActionType.Print;
                                showFreeJobsOnly = true;
								break;
                            case PRINTED_PAID_VALUE:
                                dequeueAction = DequeueActionType.Print;
                                showPaidJobsOnly = true;
								break;
                            case EXPIRED_VALUE:
                                dequeueAction = DequeueActionType.Expired;
								break;
                            case USER_DISCARD_VALUE:
                                dequeueAction = DequeueActionType.Discard;
                                showUserDiscardsOnly = true;
								break;
                            case RULE_DISCARD_VALUE:
                                dequeueAction = DequeueActionType.Discard;
                                showRuleDiscardsOnly = true;
								break;
						// An unrecognised filterBy value leaves the defaults, so the builder gets
						// a null dequeue action and no flags.
						default:
							break;
                        }
                    }
                    Integer limit = getLimit();
                    ReportOrderByType orderBy = getReportOrderByType();
                    ReportGroupByType groupBy = getReportGroupByType();

                    ReportSourceData sourceData = buildSourceData();
                    Map parameters = sourceData.getJRParameters();
                    if(parameters == null){
                    	parameters = new HashMap();
                    }
                    /* need to put the GroupBy and Limit JRParameters in the sourcedata once all the values have been retrieved */
                    parameters.put("REPORT_GROUPBY_TYPE", groupBy);
                    // The same groupBy and limit values stored here are also passed directly to
                    // buildReport below.
                    parameters.put("REPORT_LIMIT", limit);
                    sourceData.setJRParameters(parameters);

                	PrintJobListingReportBuilder reportBuilder = new PrintJobListingReportBuilder(sourceData, 
                			ReportLayoutType.printJobListingReport);
                    try {
                    	// The build and the export share one try block. On failure the error goes
                    	// to the action message and the listing page is returned.
                    	JasperPrint reportData = reportBuilder.buildReport(startDate, endDate, printedUser, workstation,
                            pointOfSaleKey, queueKey, printServerKey, payPointKey, dequeueAction, 
                            limit, groupBy, orderBy, showFreeJobsOnly, showPaidJobsOnly, showUserDiscardsOnly,
                            showRuleDiscardsOnly);
                    	resultView = performExport(reportData, "PrintJobListing", sourceData);
                        
                    }
                    catch (Exception ex) {
                        /* if an error occurs, add an error to the action message and return the content view again */
                        getActionMessage().addToNegativeContent("Error generating report", ex);
                        log.error("Error generating Ledger Report: " + ex.getMessage(), ex);
                    }
                }
                else {
                    /* the report has not been run: either start an Account Search, or
                     *  reset the selections and set the start/end date to 'today' to support the date widget
                     */
                	if(ButtonTag.isPressed(getWebRequestData(), ACCOUNT_SEARCH_ACTION_KEY)) {
                		/* clear the pressed state of the search button */
                		ButtonTag.clearPressedState(getWebRequestData(), ACCOUNT_SEARCH_ACTION_KEY);
                		
                		/* record this Action Class and the account field in the request
                		 * so the search knows where to return to
                		 */
                		getWebRequestData().setAttribute(
                		        "_original_action_class",
                		        PrintJobListingReportAction.class
                		);
                		// Together with the action class, this records the account field name,
                		// which the search receives through the request.
                		getWebRequestData().setAttribute(
                                "_original_acctfield_class",
                                "user"
                        );
                		/* go execute the Action that searches & selects a Account */
                		return Action.getDispatchable(AccountSearchAndSelectAction.class);
                	}

                	// This is a normal page load. Dates are reset to today and the limit is reset
                	// before the selection lists are loaded.
                	setDatesForPage(0);
                    setLimitForPage();
                    List<PrintQueue> allPrintQueues = null;
                    List<PrintServer> allPrintServers= null;
                    List<Account> allPointsOfSale= null;
                    List<PayPoint> allPayPoints= null;

                    // The four loads run in order inside one try block. If one throws, the lists
                    // loaded before it are kept and the rest stay null. For example, a failure in
                    // getAllPointsOfSale leaves queues and servers set but points of sale and pay
                    // points null.
                    try {
                        allPrintQueues = new PrintQueueDataBean().getAllowedPrintQueues(getWebContext().getLoggedInUserToken());
                        allPrintServers = new PrintServerDataBean().getAllowedPrintServers(getWebContext().getLoggedInUserToken());
                        allPointsOfSale = new AccountManager().getAllPointsOfSale();
                        allPayPoints = new PayPointDataBean().getAllPayPoints();
                   }
                   catch (Exception ex) {
                       getActionMessage().addToNegativeContent("Error loading Points of Sale, Site, Print Server and PrintQueue data: " + ex.getMessage(), ex);
                   }
                    // populate the request with the selection lists and the current selections
                    getWebRequestData().setAttribute("loggedInUserToken", getWebContext().getLoggedInUserToken());
                    // Each list is set even when null, so the page must handle a missing list
                    // after a load failure.
                    getWebRequestData().setAttribute("allPrintQueues", allPrintQueues);
                    getWebRequestData().setAttribute("allPrintServers", allPrintServers);
                    getWebRequestData().setAttribute("allPointsOfSale", allPointsOfSale);
                    getWebRequestData().setAttribute("allPayPoints", allPayPoints);
                    getWebRequestData().setAttribute("user", getUser());
                    getWebRequestData().setAttribute("workstation", getWorkstation());
                    // The current selections are written back under the same names the page
                    // submits, which are also the names the validation compares against "all".
                    getWebRequestData().setAttribute("pointOfSale", getPointOfSaleKey());
                    getWebRequestData().setAttribute("payPointKey", getPayPointKey());
                    getWebRequestData().setAttribute("queueKey", getQueueKey());
                    getWebRequestData().setAttribute("printServerKey", getPrintServerKey());
                }
            // no export produced - show the report page
            if(resultView == null){
            	// Used when the report was not run or produced no export. The account search path
            	// has already returned before this point.
            	resultView = WebView.printJobListingReportView;
            }
            return resultView;
        }

}
