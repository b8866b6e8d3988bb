package com.valvizo.dispatch.action.report;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.report.ReportSourceData;
import com.valvizo.report.builder.PrintRuleListingReportBuilder;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.validator.Validator;
import com.valvizo.webtags.ButtonTag;

import net.sf.jasperreports.engine.JasperPrint;

/**
 *  The <i>PrintRuleListingReportAction</i> generates the Print Rule Listing
 *  report using the associated PrintRuleListingReportBuilder.
 */
public class PrintRuleListingReportAction extends BaseReportAction {
    
    public PrintRuleListingReportAction() {
        super();
    }
    
    /**
     *  Returns the ACLCodes that determine who can run this report
     */
    @Override
    public ACLCode[] getReportAccessCodes() {
        // Only users holding the non-financial reports code can run this report.
        return new ACLCode[] {ACLCode.NON_FINANCIAL_REPORTS};
    }
        
    /**
     *  Verifies that the user supplied correct parameters
     */
    @Override
    public Validator validateReport() {
        
        // No parameters are checked, so the returned validator always starts with no messages.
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
        
        Dispatchable resultView = null;
        
        // The report is built only when the runReport button was pressed; any other request just
        // redisplays the page.
        if (ButtonTag.isPressed(getWebRequestData(), "runReport")) {
           
            ReportSourceData sourceData = buildSourceData();
            
            PrintRuleListingReportBuilder reportBuilder = new PrintRuleListingReportBuilder(sourceData, ReportLayoutType.printRuleListingReport);
            
            JasperPrint reportData = null;
            
            try {
                reportData = reportBuilder.buildReport();

                resultView = performExport(reportData, "PrintRuleListingReport", sourceData);

            } catch (Exception ex) {
                // A failure is reported to the user and logged, leaving resultView null so the
                // report page is shown again instead of an export.
                getActionMessage().addToNegativeContent("Error generating report", ex);
                log.error("Error generating Print Rule Listing Report: " + ex.getMessage(), ex);
            }
            
        } 
        
        // Falls back to the report page whenever no export view was produced, either because the
        // button was not pressed or because generation failed.
        if (resultView == null) {
            resultView = WebView.printRuleListingReportView;
        }
            
        return resultView;
        
    }
        
}
