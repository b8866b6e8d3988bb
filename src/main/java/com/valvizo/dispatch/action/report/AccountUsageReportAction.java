/*
 * Serves the account usage report screen and picks one of three paths from the button that was
 * pressed. Running the report turns the request fields into filters (dates, group-by, purse keys,
 * active-user flag, card number and account id) and adds a group-by value and a readable label to
 * the Jasper parameters. It then has AccountUsageReportBuilder fill the report and exports it
 * through the base class. The account search button passes control to AccountSearchAction, and any
 * other request fills in default dates, the limit and the purse and class lists for the filter
 * form. When no export view is produced, the report page is shown.
 */
package com.valvizo.dispatch.action.report;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.AccountSearchAction;
import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.purse.PurseManager;
import com.valvizo.report.ReportSourceData;
import com.valvizo.report.builder.AccountUsageReportBuilder;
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

public class AccountUsageReportAction extends BaseReportAction
{
    /**
     * Request parameter names shared with the report page; PURSE_KEYS may hold several values, and
     * the value "all" among them means no purse filter.
     */
    public static final String PURSE_KEYS             = "purseKeys";
    public static final String ACCOUNT_SEARCH_ACTION_KEY = "acctSearchActionKey";
    public static final String ACTIVE_USERS = "activeUsers";
    public static final String CARD_NO = "cardNo";
    public static final String ACCOUNT_ID = "accountId";
    
    @Override
    public ACLCode[] getReportAccessCodes() 
    {
        // Only the non-financial reports access code is returned for this report.
        return new ACLCode[]{ACLCode.NON_FINANCIAL_REPORTS};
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
               // Each date is checked only when its field was sent, so a missing date raises no
               // error here.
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
                // Only a start strictly after the end fails, so equal start and end times pass.
                validator.check(!CalendarUtil.isDateAfter(getWebRequestData().getParameter("startDateTime"),
                                                         getWebRequestData().getParameter("endDateTime")),
                                                        "Start Date must be prior to End Date", "");
            }
            
            // check limit value
            if (getWebRequestData().hasParameter("limit"))
            {
                // Zero is accepted, which the message treats like a blank limit meaning no limit.
                validator.check(InputCheck.isIntZeroOrMore(getWebRequestData().getParameter("limit")),
                                "The Limit must be either a positive integer or zero/blank to apply no limit","");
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
            boolean activeUsers = this.getActiveUsers();
            ReportGroupByType groupBy = this.getReportGroupByType();
            String cardNo = this.getCardNo();
            String accountId = this.getAccountId();

            // An empty list stands for every purse, both for the builder and in the label below.
            List<Integer> purseKeys = new ArrayList<Integer>();
            String[] purseKeyStrings = getWebRequestData().getParameterArray(PURSE_KEYS);
            if ((purseKeyStrings != null) && (purseKeyStrings.length > 0))
            {
                for (String purseKeyStr: purseKeyStrings)
                {
                    //if they selected all, then we don't care what else they selected
                    if (purseKeyStr.equals("all"))
                    {
                        // Clearing and stopping at "all" drops keys chosen before it and skips
                        // those after it, so ["3","all","5"] gives an empty list and so all
                        // purses.
                        purseKeys.clear();
                        break;
                    }

                    // A value that is not an integer throws NumberFormatException here, before the
                    // try block below, so this method does not catch it.
                    purseKeys.add(new Integer(purseKeyStr));
                }
            }
            
            //create the report source data
            ReportSourceData sourceData = this.buildSourceData();
            
            //get the report parameters to add our custom ones to it
            Map<String,Object> parameters = sourceData.getJRParameters();
            //if there are none, then create an empty map
            if(parameters == null)
            {
                // A fresh map is needed because the group-by and label entries are put into it
                // next and the map is then set back on the source data.
                parameters = new HashMap<String,Object>();
            }
            //include the selected group by value
            parameters.put("REPORT_GROUPBY_TYPE", groupBy);
            
            //create and set the parameter label
            StringBuilder parametersLabel = new StringBuilder();
            // Worked example: two purse keys give "For dates <start> thru <end> and limited to 2
            // purses", and a single key gives "purse" with no "s".
            parametersLabel.append("For dates ").append(DateUtil.formatDate(startDate));
            parametersLabel.append(" thru ").append(DateUtil.formatDate(endDate));
            if (purseKeys.size() == 0)
            {
                parametersLabel.append(" for all purses");
            }
            else
            {
                parametersLabel.append(" and limited to ");
                parametersLabel.append(purseKeys.size()).append(" purse").append((purseKeys.size() == 1) ? "" : "s");
            }
            parameters.put("PARAMETER_LABEL", parametersLabel.toString());
        
            //set the new parameters on the report source data
            sourceData.setJRParameters(parameters);
            
            //create a report builder for this report
            AccountUsageReportBuilder reportBuilder = 
                new AccountUsageReportBuilder(sourceData, ReportLayoutType.accountUsageReport);
        
            //generate the report
            try
            {
                // The parsed filters are passed straight through, so null card number or account
                // id values and an empty purse list reach the builder unchanged.
                JasperPrint reportData = 
                    reportBuilder.buildReport(startDate, endDate, groupBy, purseKeys, activeUsers, cardNo, accountId);

                //export the report and assign that result view
                resultView = performExport(reportData, "AccountUsageReport", sourceData);
            }
            catch ( Exception ex )
            {
                // A failure leaves resultView null, so the report page is shown again with this
                // error message.
                getActionMessage().addToNegativeContent( "Error generating report", ex );
                log.error("Error generating Account Usage Report: " + ex.getMessage(), ex);
            }
        }
        else if (ButtonTag.isPressed(getWebRequestData(), ACCOUNT_SEARCH_ACTION_KEY))
        {
            // The pressed flag is cleared before the search action is dispatched, so this request
            // no longer reports the search button as pressed.
            ButtonTag.clearPressedState(getWebRequestData(), ACCOUNT_SEARCH_ACTION_KEY);
            return Action.getDispatchable(AccountSearchAction.class);
        }
        else
        {
            //this is the initial display so set the initial page values
            this.setDatesForPage(0);
            this.setLimitForPage();
            
            //load the filter data to prepopulate the filter lists...
            List<Purse> allPurses = null;
            Map<Integer, ValviZoClass> classKeyToClassMap = null;
            try
            {
                // Both lookups share one try, so if the class map lookup fails after the purses
                // load, allPurses is set while the class map stays null.
                allPurses = new PurseManager().getOrderedPurses();
                classKeyToClassMap = new ValviZoUserManager().getClassKeyToClassMap(ClassType.USERS);
            }
            catch (Exception ex)
            {
                getActionMessage().addToNegativeContent( "Error loading Purse data.", ex );
            }

            // These attributes are set even after a load error, in which case one or both may be
            // null.
            getWebRequestData().setAttribute("allPurses", allPurses);
            getWebRequestData().setAttribute("classKeyToClassMap", classKeyToClassMap);            
        }
        
        //if they're still null, then default to the start page
        if (resultView == null)
        {
            // This covers the initial display, a failed report run and any export that returns no
            // view.
            resultView = WebView.accountUsageReportView;
        }
        
        return resultView;
    }
    
    public boolean getActiveUsers()
    {
        // Only the presence of the parameter counts, not its value, so any submitted value, even
        // an empty one, gives true.
        boolean activeUsers = getWebRequestData().hasParameter("activeUsers");
        return activeUsers;
    }
    
    public String getCardNo()
    {
        // Null means the card number filter was not sent, and the value is passed on without
        // trimming or checks.
        String cardNo = null;
        if(getWebRequestData().hasParameter(CARD_NO))
        {
            cardNo = getWebRequestData().getParameter(CARD_NO); 
        }
        return cardNo;
    }
    
    public String getAccountId()
    {
        // As with the card number, null here means the account id field was absent from the
        // request.
        String accountId = null;
        if(getWebRequestData().hasParameter(ACCOUNT_ID))
        {
            accountId = getWebRequestData().getParameter(ACCOUNT_ID); 
        }
        return accountId;
    }    
}
