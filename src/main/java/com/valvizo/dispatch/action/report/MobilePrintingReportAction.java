/*
 * Runs the mobile printing report or redisplays its page, keyed on the runReport button.
 * validateReport checks the date/time parameters, and checks the mobile user and release code
 * parameters as non-negative integers. executeReport reads four optional integer filters, each
 * defaulting to 0. It passes them with the dates to MobilePrintingReportBuilder and exports the
 * resulting JasperPrint through performExport. If nothing is exported, for example on first load
 * or after a failed build, it falls back to mobilePrintingReportView.
 */
package com.valvizo.dispatch.action.report;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.report.ReportSourceData;
import com.valvizo.report.builder.MobilePrintingReportBuilder;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.util.CalendarUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.webtags.ButtonTag;

import java.util.Calendar;

import net.sf.jasperreports.engine.JasperPrint;

/**
* 
* Handles interaction between the http request, the report view(s) and the Mobile Printing Report Builder 
*
*/

public class MobilePrintingReportAction extends BaseReportAction{
	
	/**
	 * These parameter names feed the four integer filters in executeReport, which uses 0 when a
	 * parameter is absent.
	 */
	public static final String MOBILE_USERNLINK_KEY = "LinkKey";
    public static final String RELEASE_CODE_KEY = "passwd";
    public static final String PRINT_SERVER_KEY = "PrintServer";
    public static final String PRINT_QUEUE_KEY = "PrintQueue";
    
    /* (non-Javadoc)
	 * @see com.valvizo.dispatch.action.report.BaseReportAction#getReportAccessCodes()
	 */
    @Override
    public ACLCode[] getReportAccessCodes() {
        // Unlike the meter read report, this one needs only the non-financial reports access code.
        return new ACLCode[] { ACLCode.NON_FINANCIAL_REPORTS };
    }
    

    /* (non-Javadoc)
	 * @see com.valvizo.dispatch.action.report.BaseReportAction#validateReport()
	 */
	@Override
	public Validator validateReport() {
        Validator validator = new Validator();
        
        // Checks run only when runReport is pressed. On any other request the Validator comes back
        // empty.
        if(ButtonTag.isPressed(getWebRequestData(), "runReport") ) {

            // Each date is validated only when its parameter is present.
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
                        "End Date must be a valid Date/Time",
                        ""
                );
            }
            
            if (getWebRequestData().hasParameter("startDateTime") && getWebRequestData().hasParameter("endDateTime")) {
                validator.check(
                        !CalendarUtil.isDateAfter(getWebRequestData().getParameter("startDateTime"), getWebRequestData().getParameter("endDateTime")),
                        "Start Date must be prior to End Date",
                        ""
                );
            }
            // LinkKey and passwd must each be an integer of zero or more.
            if (getWebRequestData().hasParameter("LinkKey")) {
                validator.check( InputCheck.isIntZeroOrMore(getWebRequestData().getParameter("LinkKey")),
                		"The Mobile User id must be either a positive integer or zero/blank to apply filter.","");
            }
            if (getWebRequestData().hasParameter("passwd")) {
                validator.check( InputCheck.isIntZeroOrMore(getWebRequestData().getParameter("passwd")),
                		"The Release Code must be either a positive integer or zero/blank to apply filter.","");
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
        	// Building a Mobile Printing Report requires the following parameters:
            Calendar startDate = getStartDateTime();
            Calendar endDate = getEndDateTime();
            // A present value is parsed with Integer.parseInt, and a missing one stays 0. For
            // example, LinkKey=42 with no passwd gives linkKey 42 and releaseCode 0.
            int linkKey = 0;
            if (getWebRequestData().hasParameter(MOBILE_USERNLINK_KEY)){
                linkKey = Integer.parseInt(getWebRequestData().getParameter(MOBILE_USERNLINK_KEY));
            }
            int releaseCode = 0;
            if (getWebRequestData().hasParameter(RELEASE_CODE_KEY)){
                releaseCode = Integer.parseInt(getWebRequestData().getParameter(RELEASE_CODE_KEY));
            }
            int server = 0;
            if (getWebRequestData().hasParameter(PRINT_SERVER_KEY)) {
            	server = Integer.parseInt(getWebRequestData().getParameter(PRINT_SERVER_KEY));
            }
            int queue = 0;
            if (getWebRequestData().hasParameter(PRINT_QUEUE_KEY)) {
            	queue = Integer.parseInt(getWebRequestData().getParameter(PRINT_QUEUE_KEY));
            }
            ReportSourceData sourceData = buildSourceData();
            MobilePrintingReportBuilder reportBuilder = new MobilePrintingReportBuilder(sourceData, 
            		ReportLayoutType.mobilePrintingReport);            
            // The build and the export share one try block. On failure an error is added to the
            // action message and resultView stays null, so the page view is returned.
            try {
                JasperPrint reportData = reportBuilder.buildReport(startDate, endDate, linkKey, releaseCode, server, queue);
                resultView = performExport(reportData, "MobilePrintingReport", sourceData);
            }
            catch (Exception ex) {
                /* if an error occurs, add an error to the action message and return the content view again */
                getActionMessage().addToNegativeContent("Error generating report", ex);
                log.error("Error generating Mobile Printing Jobs Report: " + ex.getMessage(), ex);
            }
        }
        else {
            /* returned to the page the first time: set the start/end date to 'today'
             * to support the date widget
             */
            setDatesForPage(0); // 0 = today
        }
        // no export produced - show the report page
        if(resultView == null){
        	// Used whenever performExport produced nothing or the report was not run.
        	resultView = WebView.mobilePrintingReportView;
        }
        return resultView;
    }
}
