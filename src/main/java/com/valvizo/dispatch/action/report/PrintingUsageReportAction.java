/*
 * Serves the Printing Usage report page in two modes, keyed by the "runReport" button. When the
 * button is pressed, validateReport checks only the start and end date strings. executeReport then
 * turns the multi-valued purseKeys parameter into a list of integer keys, builds a label
 * describing the date range and purse count, stores it in the Jasper parameter map, builds the
 * report and exports it. Otherwise executeReport loads the ordered purse list and the user class
 * map for the form. A null result falls back to printingUsageReportView.
 */
package com.valvizo.dispatch.action.report;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.purse.PurseManager;
import com.valvizo.report.ReportSourceData;
import com.valvizo.report.builder.PrintingUsageReportBuilder;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ClassType;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.util.CalendarUtil;
import com.valvizo.util.DateUtil;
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

/**
 *  The <i>PrintingUsageReportAction</i> generates the Printing Usage report
 *  using the associated PrintingUsageReportBuilder.
 */
public class PrintingUsageReportAction extends BaseReportAction {
    
    /** Request parameter name for the selected purses for the report filter */
    public static final String PURSE_KEYS = "purseKeys";
    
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
    
        // When the run button is not pressed, the empty Validator is returned and nothing is
        // checked.
        Validator validator = new Validator();
            
        // Only date rules apply here. This report has no exclusive filter pairs to cross-check.
        if (ButtonTag.isPressed(getWebRequestData(), "runReport")) {
        
            if (getWebRequestData().hasParameter("startDateTime")) {
                validator.check(CalendarUtil.isValidDateTime(getWebRequestData().getParameter("startDateTime")), "Start Date must be a valid Date/Time", "");
            }

            if (getWebRequestData().hasParameter("endDateTime")) {
                validator.check(CalendarUtil.isValidDateTime(getWebRequestData().getParameter("endDateTime")), "End Date must be a valid Date/Time", "");
            }

            // A message is added only when isDateAfter reports the start after the end, and only
            // if both dates were sent.
            if (getWebRequestData().hasParameter("startDateTime") && getWebRequestData().hasParameter("endDateTime")) {
                validator.check(! CalendarUtil.isDateAfter(getWebRequestData().getParameter("startDateTime"), getWebRequestData().getParameter("endDateTime")), "Start Date must be prior to End Date", "");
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
        // both end at the form view.
        Dispatchable resultView = null;
        
        if (ButtonTag.isPressed(getWebRequestData(), "runReport")) {
           
            Calendar startDateTime = getStartDateTime();
            Calendar endDateTime = getEndDateTime();
                        
            // Pull in the selected purse keys from the web request, or
            // use any purse if 'all' is selected            

            List<Integer> purseKeys = new ArrayList<Integer>();

            // Gives every selected purse value. If it is null or empty, the list stays empty.
            String[] purseKeyStrings = getWebRequestData().getParameterArray(PURSE_KEYS);

            // An "all" anywhere in the selection clears the keys gathered so far and stops the
            // loop, so an empty list means all purses. For example, ["3","all","7"] gives [] and
            // ["3","7"] gives [3, 7].
            if (purseKeyStrings != null && purseKeyStrings.length > 0) {
                for (String purseKeyStr : purseKeyStrings) {
                    if (purseKeyStr.equals("all")) {
                        purseKeys.clear();
                        break;
                    }
                    // A value that is not an integer throws NumberFormatException here. This is
                    // outside the try block below, so it leaves executeReport.
                    purseKeys.add(new Integer(purseKeyStr));
                }
            }

            ReportSourceData sourceData = buildSourceData();
            Map<String, Object> reportParameters = sourceData.getJRParameters();
            
            // A null parameter map is replaced with a new one, which setJRParameters below
            // attaches to sourceData.
            if (reportParameters == null) {
                reportParameters = new HashMap<String, Object>();
            }
            
            StringBuilder parametersLabel = new StringBuilder();
            
            parametersLabel.append("For dates ").append(DateUtil.formatDate(startDateTime)).append(" thru ").append(DateUtil.formatDate(endDateTime));
            
            // The purse count decides the suffix. An empty list appends " for all purses", one key
            // appends " and limited to 1 purse", and two keys append " and limited to 2 purses".
            if (purseKeys.size() == 0) {
                parametersLabel.append(" for all purses");
            } else {
                parametersLabel.append(" and limited to ").append(purseKeys.size()).append(" purse").append(purseKeys.size() == 1 ? "" : "s");
            }
            
            reportParameters.put("PARAMETER_LABEL", parametersLabel.toString());

            sourceData.setJRParameters(reportParameters);
            
            PrintingUsageReportBuilder reportBuilder = new PrintingUsageReportBuilder(sourceData, ReportLayoutType.printingUsageReport);
            
            JasperPrint reportData = null;
            
            // Any exception from building or exporting is shown as a negative message and logged.
            // resultView stays null, so the form view is returned.
            try {
                // The empty list is passed as is, matching the "all purses" wording in the label.
                reportData = reportBuilder.buildReport(startDateTime, endDateTime, purseKeys);

                resultView = performExport(reportData, "PrintingUsageReport", sourceData);

            } catch (Exception ex) {
                getActionMessage().addToNegativeContent("Error generating report", ex);
                log.error("Error generating Printing Usage Report: " + ex.getMessage(), ex);
            }
            
        } else {
            
            // Set the default date range shown to the user
            setDatesForPage(0);

            // Load purse and class data for the dropdowns
            
            List<Purse> allPurses = null;
            // Both values start null and stay null for whichever lookup did not complete.
            Map<Integer, ValviZoClass> classKeyToClassMap = null;
            
            try {
                
                // Purses are loaded before the class map. If getOrderedPurses throws, the class
                // map is never requested.
                PurseManager purseMgr = new PurseManager();
                allPurses = purseMgr.getOrderedPurses(); 

                ValviZoUserManager userMgr = new ValviZoUserManager();
                classKeyToClassMap = userMgr.getClassKeyToClassMap(ClassType.USERS); 
                
            } catch (Exception ex) {
                // The same purse message is shown even when it is the class map lookup that
                // failed.
                getActionMessage().addToNegativeContent("Error loading Purse data.", ex);
            }
        
            // The attributes are set even when a lookup failed and left a null value.
            getWebRequestData().setAttribute("allPurses", allPurses);
            getWebRequestData().setAttribute("classKeyToClassMap", classKeyToClassMap);
            
        }
            
        // Reached on the non-run path and after a run whose export failed or returned nothing.
        if (resultView == null) {
            resultView = WebView.printingUsageReportView; 
        }
            
        return resultView;
        
    }
    
}
