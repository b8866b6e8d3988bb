/*
 * Produces a listing report of print queues with no filter input. When runReport is pressed,
 * buildSourceData feeds PrintQueueListingReportBuilder, and performExport turns the built
 * JasperPrint into the result view. Any other request, a failed build, or an export that returns
 * null falls back to printQueueListingReportView.
 */
package com.valvizo.dispatch.action.report;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.report.ReportSourceData;
import com.valvizo.report.builder.PrintQueueListingReportBuilder;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.validator.Validator;
import com.valvizo.webtags.ButtonTag;

import net.sf.jasperreports.engine.JasperPrint;

/**
* 
* Handles interaction between the http request, the report view(s) and the Print Queue Listing Builder
*
*/

public class PrintQueueListingReportAction extends BaseReportAction {
    
    /* (non-Javadoc)
	 * @see com.valvizo.dispatch.action.report.BaseReportAction#getReportAccessCodes()
	 */
    @Override
    public ACLCode[] getReportAccessCodes() {
        // Shares the non-financial reports access code with the other listing reports.
        return new ACLCode[] { ACLCode.NON_FINANCIAL_REPORTS };
    }
    
    /* (non-Javadoc)
	 * @see com.valvizo.dispatch.action.report.BaseReportAction#validateReport()
	 */
    @Override
    public Validator validateReport() {
        // The report takes no parameters, so an empty Validator is always returned.
        return new Validator();
    }

    /* (non-Javadoc)
	 * @see com.valvizo.dispatch.action.report.BaseReportAction#executeReport()
	 */
    @Override
    public Dispatchable executeReport() {
        Dispatchable resultView = null;
            if(ButtonTag.isPressed(getWebRequestData(), "runReport") ) {

                ReportSourceData sourceData = buildSourceData();
                PrintQueueListingReportBuilder reportBuilder = new PrintQueueListingReportBuilder(sourceData, 
                		ReportLayoutType.printQueueListingReport);            
                // Any exception from building or exporting is added to the action message and
                // logged. resultView stays null, so the listing page is shown again.
                try {
                    JasperPrint reportData = reportBuilder.buildReport();
                    resultView = performExport(reportData, "PrintQueueListingReport", sourceData);
                }
                catch (Exception ex) {
                    /* if an error occurs, add an error to the action message and return the report view again */
                    getActionMessage().addToNegativeContent("Error generating report", ex);
                    log.error("Error generating Print Queue Listing Report: " + ex.getMessage(), ex);
                }
            }
        if(resultView == null){
        	resultView = WebView.printQueueListingReportView;
        }
        return resultView;
    }
}
