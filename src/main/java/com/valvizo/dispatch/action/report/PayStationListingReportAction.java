/*
 * Produces a listing report of pay stations with no filters or input. When runReport is pressed,
 * PayStationListingReportBuilder builds a JasperPrint from buildSourceData, and performExport
 * turns it into the result view. Any other request, or a failed build, falls through to
 * payStationListingReportView.
 */
package com.valvizo.dispatch.action.report;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.report.ReportSourceData;
import com.valvizo.report.builder.PayStationListingReportBuilder;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.validator.Validator;
import com.valvizo.webtags.ButtonTag;

import net.sf.jasperreports.engine.JasperPrint;

public class PayStationListingReportAction extends BaseReportAction {

	@Override
	public ACLCode[] getReportAccessCodes() {
        return new ACLCode[] { ACLCode.NON_FINANCIAL_REPORTS };
    }
	
	@Override
	public Validator validateReport() {
        // The report takes no parameters, so there is nothing to validate and an empty Validator
        // is returned.
        return new Validator();
	}
	
	@Override
	public Dispatchable executeReport() {
        Dispatchable resultView = null;
        if(ButtonTag.isPressed(getWebRequestData(), "runReport") ) {

            ReportSourceData sourceData = buildSourceData();
            PayStationListingReportBuilder reportBuilder = new PayStationListingReportBuilder(sourceData, 
            		ReportLayoutType.payStationListingReport);            
            // An exception from either the build or the export is reported on the action message,
            // and the listing page view is returned.
            try {
                JasperPrint reportData = reportBuilder.buildReport();
                resultView = performExport(reportData, "PayStationListingReport", sourceData);
            }
            catch (Exception ex) {
                /* if an error occurs, add an error to the action message and return the report view again */
                getActionMessage().addToNegativeContent("Error generating report", ex);
                log.error("Error generating ReleaseStation Listing Report: " + ex.getMessage(), ex);
            }
        }
        if(resultView == null){
        	resultView = WebView.payStationListingReportView;
        }
        return resultView;
	}

}
