package com.valvizo.dispatch.action.report;

/**
 * Same logic as the CashierReportAction, but always runs it as a closing report.
 */
public class CashierReportSubAction extends CashierReportAction
{
	@Override
	public boolean authorize()
	{
		// The flag is only set after authorization succeeds, so an unauthorized request never gets
		// the closing-report parameter.
		boolean authorized = super.authorize();
		
		if (authorized)
		{
			// Any value works here, since the parent checks only that the parameter is present.
			getWebRequestData().setParameter(CLOSING_REPORT, "yes");
		}
		
		return authorized;
	}
}
