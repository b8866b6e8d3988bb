package com.valvizo.dispatch.action.report;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.View;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.purse.PurseManager;
import com.valvizo.report.ReportSourceData;
import com.valvizo.report.builder.UserAccountRosterReportBuilder;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ClassType;
import com.valvizo.types.ReportGroupByType;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.types.ReportOrderByType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.validator.Validator;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.Purse;
import com.valvizo.webtags.ButtonTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

/**
 *  The <i>UserAccountRosterReportAction</i> generates a list of user account info
 */
public class UserAccountRosterReportAction extends BaseReportAction {
    
    /** Request parameter name for the minimum balance report filter, if any */
    public static final String MIN_BALANCE = "minBalance";

    /** Request parameter name for the maximum balance report filter, if any */
    public static final String MAX_BALANCE = "maxBalance";

    /** Request parameter name for the active users report filter */
    public static final String ACTIVE_USERS = "activeUsers";
    
    /** Request parameter name for the selected purses for the report filter */
    public static final String PURSE_KEYS = "purseKeys";
    
    public UserAccountRosterReportAction() {
        super();
    }

    /**
     *  Returns the ACLCodes that determine who can run this report
     */
    @Override
    public ACLCode[] getReportAccessCodes() {
        // This report needs the financial reports code, unlike the usage and totals reports.
        return new ACLCode[] {ACLCode.FINANCIAL_REPORTS};
    }

    /**
     *  Verifies that the user supplied correct parameters
     */
    @Override
    public Validator validateReport() {
        // No input is checked here; the balance values reach the builder as raw strings.
        Validator validator = new Validator();
        return validator;
    }

    /**
     *  Generates the report data to be displayed
     *  
     *  @return The next Dispatchable to execute after this Action
     */
    @Override
    public Dispatchable executeReport() {

        View resultView = null;

        if (ButtonTag.isPressed(getWebRequestData(), "runReport")) {
            
            String minBalance = getMinBalance();
            String maxBalance = getMaxBalance();
            boolean activeUsers = getActiveUsers();
            ReportGroupByType groupBy = getReportGroupByType();
            ReportOrderByType orderBy = getReportOrderByType();

            // Pull in the selected purse keys from the web request, or
            // use any purse if 'all' is selected            

            List<Integer> purseKeys = new ArrayList<Integer>();

            String[] purseKeyStrings = getWebRequestData().getParameterArray(PURSE_KEYS);

            // "all" anywhere clears the selection and ends the scan, so an empty list stands for
            // all purses.
            if (purseKeyStrings != null && purseKeyStrings.length > 0) {
                for (String purseKeyStr : purseKeyStrings) {
                    if (purseKeyStr.equals("all")) {
                        purseKeys.clear();
                        break;
                    }
                    // Non-numeric keys throw a NumberFormatException outside the try block below.
                    purseKeys.add(new Integer(purseKeyStr));
                }
            }

            ReportSourceData sourceData = buildSourceData();

            Map<String, Object> reportParameters = sourceData.getJRParameters();
            if (reportParameters == null) {
                reportParameters = new HashMap<String, Object>();
            }
            
            reportParameters.put("REPORT_GROUPBY_TYPE", groupBy);
            
            StringBuilder parametersLabel = new StringBuilder();
            
            // groupBy is dereferenced here, so getReportGroupByType must not return null when the
            // report runs.
            parametersLabel.append("Grouped by ").append(groupBy.getName());
            String balanceString = "";
            // Empty strings mean no bound. For example, min "10" with no max gives " with balances
            // greater than 10".
            if (minBalance.length() > 0 && maxBalance.length() > 0) {
                balanceString = " with balance range " + minBalance + " to " + maxBalance;
            } else if (minBalance.length() == 0 && maxBalance.length() > 0) {
                balanceString = " with balances less than " + maxBalance;
            } else if (minBalance.length() > 0 && maxBalance.length() == 0) {
                balanceString = " with balances greater than " + minBalance;
            } else {
                balanceString = " with any balance";
            }
            parametersLabel.append(balanceString);

            if (purseKeys.size() == 0) {
                parametersLabel.append(" for all purses");
            } else {
                parametersLabel.append(" and limited to ").append(purseKeys.size()).append(" purse").append(purseKeys.size() == 1 ? "" : "s");
            }
            
            reportParameters.put("PARAMETER_LABEL", parametersLabel.toString());

            sourceData.setJRParameters(reportParameters);
            
            UserAccountRosterReportBuilder reportBuilder = new UserAccountRosterReportBuilder(sourceData, ReportLayoutType.userAccountRosterReport);

            JasperPrint reportData = null;
            
            try {
                // Balances go to the builder unparsed, as the user typed them.
                reportData = reportBuilder.buildReport(orderBy, groupBy, activeUsers, minBalance, maxBalance, purseKeys);

                resultView = performExport(reportData, "UserAccountRosterReport", sourceData);

            } catch (Exception ex) {
                getActionMessage().addToNegativeContent("Error generating report", ex);
                log.error("Error generating User Account Roster Report: " + ex.getMessage(), ex);
            }
            
        } else {

            // Load purse and class data for the dropdowns

            List<Purse> allPurses = null;
            
            Map<Integer, ValviZoClass> classKeyToClassMap = null;
            
            try {
                
                PurseManager purseMgr = new PurseManager();
                allPurses = purseMgr.getOrderedPurses(); 

                ValviZoUserManager userMgr = new ValviZoUserManager();
                classKeyToClassMap = userMgr.getClassKeyToClassMap(ClassType.USERS); 
                
            } catch (Exception ex) {
                getActionMessage().addToNegativeContent("Error loading Purse data.", ex);
            }
        
            getWebRequestData().setAttribute("allPurses", allPurses);
            getWebRequestData().setAttribute("classKeyToClassMap", classKeyToClassMap);
            
        }

        if (resultView == null) {
            resultView = WebView.userAccountRosterReportView;
        }

        return resultView;

    }
    
    /**
     *  Returns the minimum balance specified by the user, if any
     *  
     *  @return The minimum balance for the report, as input by the user
     */
    public String getMinBalance() {
        // Empty string, never null, when the parameter is absent; the label code relies on calling
        // length() on it.
        String minBalance = "";
        if (getWebRequestData().hasParameter(MIN_BALANCE)) {
            minBalance = getWebRequestData().getParameter(MIN_BALANCE);
        }
        return minBalance;
    }
    
    /**
     *  Returns the maximum balance specified by the user, if any
     *  
     *  @return The maximum balance for the report, as input by the user
     */
    public String getMaxBalance() {
        String maxBalance = "";
        if (getWebRequestData().hasParameter(MAX_BALANCE)) {
            maxBalance = getWebRequestData().getParameter(MAX_BALANCE);
        }
        return maxBalance;
    }
    
    /**
     *  Returns whether the report is limited to active users
     */
    public boolean getActiveUsers() {
        // Active users are selected when the parameter is present at all, whatever its value, as a
        // checkbox submits it.
        boolean activeUsers = getWebRequestData().hasParameter(ACTIVE_USERS);
        return activeUsers;
    }
    
}
