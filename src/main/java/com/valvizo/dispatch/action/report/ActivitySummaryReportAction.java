package com.valvizo.dispatch.action.report;

import com.valvizo.databean.ZPayCustomerDataBean;
import com.valvizo.databean.ZPaySiteDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.report.ReportSourceData;
import com.valvizo.report.builder.ActivitySummaryReportBuilder;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.types.ReportQueryGroupByType;
import com.valvizo.util.CalendarUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.ZPayCustomer;
import com.valvizo.value.ZPaySite;
import com.valvizo.webtags.ButtonTag;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * Report action for activity summary; the data shown depends on who is logged in: everything, one
 * customer, one site, or nothing.
 */
public class ActivitySummaryReportAction extends BaseReportAction
{
    public static final String ACCOUNT_SEARCH_ACTION_KEY = "acctSearchActionKey";
    
    @Override
    public ACLCode[] getReportAccessCodes() 
    {
        // Needs the all-activity fund access code.
        return new ACLCode[]{ACLCode.FUND_ALL_ACTIVITY};
    }
    
    @Override
    public Validator validateReport()
    {
        Validator validator = new Validator();
        
        //if this was the standard report run
        if ( ButtonTag.isPressed(getWebRequestData(), "runReport"))
        {
            //validate the dates
            if (getWebRequestData().hasParameter("startDateTime"))
            {
               validator.check(CalendarUtil.isValidDateTime((getWebRequestData().getParameter("startDateTime"))),
                               "Start Date must be a valid Date/Time", "");
            }
            
            if (getWebRequestData().hasParameter("endDateTime"))
            {
               validator.check(CalendarUtil.isValidDateTime((getWebRequestData().getParameter("endDateTime"))),
                               "End Date must be a valid Date/Time", "");
            }
            
            //next validate that the start date is prior to the end date
            if (getWebRequestData().hasParameter("startDateTime") &&
                getWebRequestData().hasParameter("endDateTime"))
            {
                // Equal start and end times pass, since only a start strictly after the end fails.
                validator.check(!CalendarUtil.isDateAfter(getWebRequestData().getParameter("startDateTime"),
                                                         getWebRequestData().getParameter("endDateTime")),
                                                        "Start Date must be prior to End Date", "");
            }
            
        }
        
        return validator;
    }
    
    @Override
    public Dispatchable executeReport()
    {
        Dispatchable resultView = null;
        
        //if they requested the report be run
        if (ButtonTag.isPressed(getWebRequestData(), "runReport"))
        {
            //get the actual report requested parameters from the user
            Calendar startDate = getStartDateTime();
            Calendar endDate = getEndDateTime();
            // These calls keep no result; only their side effects on this action, if any, matter
            // here.
            this.getPrintServerKey();
            this.getUser();
            this.getWorkstation();
            this.getQueueKey();
            // The grouping is passed to the builder and also stored as a report parameter, so both
            // see the same value.
            ReportQueryGroupByType queryGroupByType = this.getReportQueryGroupByType();
            
            //create the report source data
            ReportSourceData sourceData = this.buildSourceData();
            
            //get the report parameters to add our custom ones to it
            Map<String,Object> parameters = sourceData.getJRParameters();
            //if there are none, then create an empty map
            if(parameters == null)
            {
                parameters = new HashMap<String,Object>();
            }
            //include the selected group by value
            parameters.put("REPORT_QUERY_GROUPBY_TYPE", queryGroupByType);

            //set the new parameters on the report source data
            sourceData.setJRParameters(parameters);
            
            //create a report builder for this report
            ActivitySummaryReportBuilder reportBuilder = 
                new ActivitySummaryReportBuilder(sourceData, ReportLayoutType.ActivitySummaryReport);
            
            //generate the report
            try
            {
                // show data based on the customer that is logged in.
                // if the account is "admin" then run the report with no account restriction,
                // else run it as per the mapped account id.

                //get the token for the current user in the session
                ValviZoUserToken userToken = getWebContext().getLoggedInUserToken();
                
                // Every branch below assigns this before export, so the export never gets a null
                // from a skipped branch.
                JasperPrint reportData = null;
                
                // check if token and the user are both not null, which means that they are logged in
                if(userToken != null && userToken.getValviZoUser() != null)
                {
                    // get the user itself
                    ValviZoUser valviZoUser = userToken.getValviZoUser();
                    // check if the user is admin
                    if(valviZoUser.getAccountID().equals("admin"))
                    {
                        // admin has no restriction on what account is shown. so show the complete report, as is.
                        reportData = reportBuilder.buildReport(startDate, endDate, null, null, queryGroupByType);
                    }
                    // if user is not admin, but mapped with a customer account
                    else if(valviZoUser.getCustomerKey() > 0)
                    {
                        // get the mapped customer
                        ZPayCustomer zPayCustomer = new ZPayCustomerDataBean().getZPayCustomer(valviZoUser.getCustomerKey());
                        // if a customer is mapped
                        if(zPayCustomer != null)
                        {
                            // run report specific to customer
                            reportData = reportBuilder.buildReport(startDate, endDate, zPayCustomer.getAccountID(), null, queryGroupByType);
                        } else {
                            // A customer key that finds no customer still builds a report,
                            // filtered by an account id meant to match nothing rather than showing
                            // everything.
                            reportData = reportBuilder.buildReport(startDate, endDate, "DONOTSHOWANYTHING", null, queryGroupByType);
                        }
                    }
                    // if user is not admin, but mapped with a site account
                    else if(valviZoUser.getSiteKey() > 0)
                    {
                        // get the mapped site
                        ZPaySite zPaySite = new ZPaySiteDataBean().getZPaySite(valviZoUser.getSiteKey());
                        // if a site is mapped
                        if(zPaySite != null)
                        {
                            // run report specific to site
                            reportData = reportBuilder.buildReport(startDate, endDate, null, zPaySite.getAccountID(), queryGroupByType);
                        } else {
                            // A missing site falls back to the same no-match customer filter, not
                            // a site filter.
                            reportData = reportBuilder.buildReport(startDate, endDate, "DONOTSHOWANYTHING", null, queryGroupByType);
                        }
                    } else {
                        // A user who is not admin and has no customer or site key sees no rows.
                        reportData = reportBuilder.buildReport(startDate, endDate, "DONOTSHOWANYTHING", null, queryGroupByType);
                    }
                } else {
                    // Without a logged-in user in the token, the report still runs but is filtered
                    // to show nothing.
                    reportData = reportBuilder.buildReport(startDate, endDate, "DONOTSHOWANYTHING", null, queryGroupByType);
                }
                        
                //export the report and assign that result view
                resultView = performExport(reportData, "ActivitySummaryReport", sourceData);
            }
            catch ( Exception ex )
            {
                // Errors from data lookups or the build are shown and logged; the page view is
                // returned instead.
                getActionMessage().addToNegativeContent( "Error generating report", ex );
                log.error("Error generating Activity Summary Report: " + ex.getMessage(), ex);
            }
        }
        else
        {
            //this is the initial display so set the initial page values
            this.setDatesForPage(0);
        }
        
        //if they're still null, then default to the start page
        if (resultView == null)
        {
            resultView = WebView.activitySummaryReportView;
        }
        
        return resultView;
    }
    
}
