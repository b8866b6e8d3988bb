package com.valvizo.dispatch.action.report;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.report.ReportSourceData;
import com.valvizo.report.builder.LoadBalancerQueuesReportBuilder;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.validator.Validator;
import com.valvizo.webtags.ButtonTag;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * ActionController which processes the Load Balancer Queues Report.
 */
public class LoadBalancerQueuesReportAction extends BaseReportAction
{
	@Override
	public ACLCode[] getReportAccessCodes()
	{
		return new ACLCode[] { ACLCode.NON_FINANCIAL_REPORTS };
	}

	/**
	 * Override to perform validation for the report. Should return a validator containing success or failure details.
	 */
	@Override
	public Validator validateReport()
	{
		// This report takes no inputs, so there is nothing to validate.
		return new Validator();
	}

	/**
	 * Override to perform processing for the report. Should return a Dispatchable or null.
	 */
	@Override
	public Dispatchable executeReport()
	{
		Dispatchable resultView = null;
		
		// Without the run button nothing is built and only the page is shown; there are no date
		// fields to set up.
		if (ButtonTag.isPressed(getWebRequestData(), "runReport"))
		{
			ReportSourceData sourceData = buildSourceData();
			
			LoadBalancerQueuesReportBuilder reportBuilder = new LoadBalancerQueuesReportBuilder(sourceData, ReportLayoutType.loadBalancerQueuesReport);
			try
			{
				// The builder takes no arguments; the report shows the current queue state rather
				// than a date range.
				JasperPrint reportData = reportBuilder.buildReport();

				resultView = performExport(reportData, "LoadBalancerQueuesReport", sourceData);
			}
			catch (Exception ex)
			{
				// On failure resultView stays null and the page is shown again with the error
				// message.
				getActionMessage().addToNegativeContent("Error generating report", ex);
				log.error("Error generating Load Balancer Queues Report: " + ex.getMessage(), ex);
			}
		}
		
		if (resultView == null)
		{
			resultView = WebView.loadBalancerQueuesReportView;
		}

		return resultView;
	}
}
