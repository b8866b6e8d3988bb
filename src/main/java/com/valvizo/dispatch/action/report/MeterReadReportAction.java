/*
 * Runs the meter read report and exports it, or redisplays the report page. validateReport checks
 * the start and end date/time parameters, but only when the runReport button is pressed.
 * executeReport branches on that same button. On a run, it narrows the customer and site filters
 * to the logged-in user's scope, MeterReadReportBuilder builds a JasperPrint, and performExport
 * turns that into the result view. Otherwise it sets the dates to today and copies the filter
 * parameters back into request attributes. Whenever no export view is produced,
 * MeterReadReportView is returned.
 */
package com.valvizo.dispatch.action.report;

import com.valvizo.databean.ZPayCustomerDataBean;
import com.valvizo.databean.ZPaySiteDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.View;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.report.ReportSourceData;
import com.valvizo.report.builder.MeterReadReportBuilder;
import com.valvizo.types.ACLCode;
import com.valvizo.types.JobType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.types.ReportOrderByType;
import com.valvizo.util.CalendarUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.MetricPaperSize;
import com.valvizo.value.ZPayCustomer;
import com.valvizo.value.ZPaySite;
import com.valvizo.webtags.ButtonTag;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

/**
* 
* Handles interaction between the http request, the report view(s) and the Meter Read Builder
*
*/

public class MeterReadReportAction extends BaseReportAction {
	
	public static final String ACCOUNT_SEARCH_ACTION_KEY = "acctSearchActionKey";
	/**
	 * Each of these keys serves as both a request parameter name and a request attribute name. On
	 * a request that does not run the report, executeReport copies each parameter into the
	 * attribute of the same name, so the page can reload its selections.
	 */
	public static final String CUSTOMER_NAME_KEY = "customerNameMeterReadKey";
	public static final String SITE_NAME_KEY = "siteNameMeterReadKey";
	public static final String DEVICE_NAME_KEY = "deviceNameMeterReadKey";
	public static final String JOBTYPE_KEY = "jobTypeMeterReadKey";
	public static final String PAPERSIZE_KEY = "paperSizeMeterReadKey";
    public static final String COLOR_KEY = "colorMeterReadKey";
	public static final String PAYMENT_METHOD_KEY = "paymentMethodMeterReadKey";
	public static final String YES_VALUE = "Yes";
	 
    /* (non-Javadoc)
	 * @see com.valvizo.dispatch.action.report.BaseReportAction#getReportAccessCodes()
	 */
	@Override
	public ACLCode[] getReportAccessCodes() {
        // This report requires the financial reports access code. The other report actions here
        // use NON_FINANCIAL_REPORTS.
        return new ACLCode[] { ACLCode.FINANCIAL_REPORTS };
    }
    
    /* (non-Javadoc)
	 * @see com.valvizo.dispatch.action.report.BaseReportAction#validateReport()
	 */
	@Override
	public Validator validateReport() {
        // Messages are added only when runReport is pressed, so a plain page load always gets an
        // empty Validator back.
        Validator validator = new Validator();
        
        if(ButtonTag.isPressed(getWebRequestData(), "runReport") ) {

            // Each date is checked only if its parameter is present, so a missing date adds no
            // message here.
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
            
            // The ordering check runs only when both dates are present. It is added on top of the
            // per-date validity checks above, so one request can collect several messages.
            if (getWebRequestData().hasParameter("startDateTime") && getWebRequestData().hasParameter("endDateTime")) {
                validator.check(
                        !CalendarUtil.isDateTimeAfter(getWebRequestData().getParameter("startDateTime"), getWebRequestData().getParameter("endDateTime")),
                        "Start Date must be prior to End Date",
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
        View resultView = null;
        if(ButtonTag.isPressed(getWebRequestData(), "runReport") ) {
        	// Building a Meter Read requires the following parameters:
            Calendar startDate = getStartDateTime();
            Calendar endDate = getEndDateTime();
            // Both names keep this default unless the user lookup below replaces them. With no
            // token, no user, an unmatched scope or a failed lookup, the builder receives this
            // value for customer and site.
            String customerName = "DONOTSHOWANYTHING";
            String siteName = "DONOTSHOWANYTHING";
            // Device, job type, paper size and pay method always go to the builder as null. Their
            // filter keys are only echoed back to the page in the non-run branch.
            String deviceName = null;
            JobType jobType = null;
            MetricPaperSize paperSize = null;
            PayMethodType payMethodType = null;
            ReportOrderByType orderBy = getReportOrderByType();
            
            // The parameters map is made non-null and set back before the builder is created. This
            // way the builder gets source data that carries a map even when buildSourceData
            // supplied none.
            ReportSourceData sourceData = buildSourceData();
            Map parameters = sourceData.getJRParameters();
            if(parameters == null){
            	parameters = new HashMap();
            }
            sourceData.setJRParameters(parameters);
            
            MeterReadReportBuilder reportBuilder = new MeterReadReportBuilder(sourceData, 
            		ReportLayoutType.meterReadReport);
            
            try {
            	ValviZoUserToken userToken = getWebContext().getLoggedInUserToken();
            	if (userToken != null){
	            	ValviZoUser valviZoUser = userToken.getValviZoUser();
	            	if (valviZoUser != null){
	            		// The scope is chosen in order. An admin account ID clears both filters to
	            		// null. Otherwise a customer key above zero filters by that customer's
	            		// account ID. Otherwise a site key above zero filters by the site's
	            		// account ID. For example, customerKey 12 with siteKey 4 takes only the
	            		// customer branch, leaving siteName null.
	            		if (valviZoUser.getAccountID().equals("admin")){
	            			customerName = null;
	            			siteName = null;
	            		}
	            		else if (valviZoUser.getCustomerKey() > 0) {
	            			// If the customer or site record is not found, both names keep their
	            			// default value.
	            			ZPayCustomer zPayCustomer = new ZPayCustomerDataBean().getZPayCustomer(valviZoUser.getCustomerKey());
	            			if (zPayCustomer != null){
	            				customerName = zPayCustomer.getAccountID();
	            				siteName = null;
	            			}	            		
	            		}
	            		else if (valviZoUser.getSiteKey() > 0) {
	            			ZPaySite zPaySite = new ZPaySiteDataBean().getZPaySite(valviZoUser.getSiteKey());
	            			if (zPaySite != null){
	            				customerName = null;
	            				siteName = zPaySite.getAccountID();
	            			}
	            		}
	            	}
            	}
            }
            catch (Exception ex) {
                // Any exception in the lookup, including one from the account ID comparison, is
                // only logged at debug level. The report still runs with whatever names were set
                // before the failure.
                if(log.isDebugEnabled()){
                	log.debug("Exception while getting Customer or Site name");
                }
            }
            
            try {
            	// The build and the export share one try block. A failure in either leaves
            	// resultView null, so the report page is shown again with the error message added.
            	JasperPrint reportData = reportBuilder.buildReport(startDate, endDate, customerName, siteName, 
            		deviceName, jobType, paperSize, payMethodType, orderBy);
            	resultView = performExport(reportData, "MeterReadReport", sourceData);
                
            }
            catch (Exception ex) {
                /* if an error occurs, add an error to the action message and return the content view again */
                getActionMessage().addToNegativeContent("Error generating report", ex);
                log.error("Error generating Meter Read Report: " + ex.getMessage(), ex);
            }
        }
        else {
            /* returned to the page the first time: set the start/end date to 'today'
             * to support the date widget
             */
            setDatesForPage(0); // 0 = today
            /* for any filters on the page - need to set back to the webrequest so
             * that they are automatically reloaded
             */
            getWebRequestData().setAttribute(CUSTOMER_NAME_KEY, getWebRequestData().getParameter(CUSTOMER_NAME_KEY));
            getWebRequestData().setAttribute(SITE_NAME_KEY, getWebRequestData().getParameter(SITE_NAME_KEY));
            getWebRequestData().setAttribute(DEVICE_NAME_KEY, getWebRequestData().getParameter(DEVICE_NAME_KEY));
            getWebRequestData().setAttribute(JOBTYPE_KEY, getWebRequestData().getParameter(JOBTYPE_KEY));
            getWebRequestData().setAttribute(PAPERSIZE_KEY, getWebRequestData().getParameter(PAPERSIZE_KEY));
            getWebRequestData().setAttribute(COLOR_KEY, getWebRequestData().getParameter(COLOR_KEY));
            getWebRequestData().setAttribute(PAYMENT_METHOD_KEY, getWebRequestData().getParameter(PAYMENT_METHOD_KEY));

            
        }
        // no export produced - show the report page
        if(resultView == null){
        	// This is reached on first load, on a failed build, or whenever performExport returns
        	// null.
        	resultView = WebView.MeterReadReportView;
        }
        return resultView;
    }

}
