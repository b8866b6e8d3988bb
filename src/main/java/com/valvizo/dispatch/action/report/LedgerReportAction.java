/*
 * Builds the ledger report from a date range and filters for account, purse, class, pay method,
 * point of sale, pay point, pay reason, pay station type and payment source, grouped and ordered
 * as chosen and optionally with copier details. A runReport request is validated first.
 * executeReport then reads every filter, adds the grouping as a Jasper parameter and passes
 * everything to LedgerReportBuilder for export. Any other request either hands off to the account
 * search or prepares the form: it loads the purse, class, point of sale and pay point lists and
 * writes the current selections back as request attributes.
 */
package com.valvizo.dispatch.action.report;

import com.valvizo.accounting.AccountManager;
import com.valvizo.databean.ValviZoClassDataBean;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.AccountSearchAndSelectAction;
import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.view.View;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.purse.PurseManager;
import com.valvizo.report.ReportSourceData;
import com.valvizo.report.builder.LedgerReportBuilder;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ClassType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.PayReasonType;
import com.valvizo.types.PayStationType;
import com.valvizo.types.PaymentSourceType;
import com.valvizo.types.ReportGroupByType;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.types.ReportOrderByType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.util.CalendarUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.Account;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.PayPoint;
import com.valvizo.value.Purse;
import com.valvizo.webtags.ButtonTag;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * ActionController which processes the Ledger Report.
 */
public class LedgerReportAction extends BaseReportAction
{
	/**
	 * Name of the button that sends the user to the account search; its pressed state is cleared
	 * before the handoff.
	 */
	public static final String ACCOUNT_SEARCH_ACTION_KEY = "acctSearchActionKey";
	/**
	 * Request parameter names for the pay reason, pay station, payment source and copier options;
	 * the same names are reused as request attributes when the form is redisplayed.
	 */
	public static final String PAYREASON_KEY = "payReasonLedgerKey";
	public static final String PAYSTATION_KEY = "payStationLedgerKey";
	public static final String PAYMENTSOURCE_KEY = "paymentSourceLedgerKey";
	public static final String COPIER_OPTION_KEY = "copierOptionLedgerKey";
	/**
	 * Matched case-insensitively, so "yes" or "YES" also turns the copier option on.
	 */
	public static final String YES_VALUE = "Yes";

	
	@Override
	public ACLCode[] getReportAccessCodes()
	{
		return new ACLCode[] { ACLCode.FINANCIAL_REPORTS };
	}

	/**
	 * Override to perform validation for the report. Should return a validator containing success or failure details.
	 */
	@Override
	public Validator validateReport()
	{
		Validator validator = new Validator();
		
		if (ButtonTag.isPressed(getWebRequestData(), "runReport"))
		{
			// validate start/end dates.
			if (getWebRequestData().hasParameter("startDateTime"))
			{
				validator.check(CalendarUtil.isValidDateTime(getWebRequestData().getParameter("startDateTime")),
						"Start Date must be a valid Date/Time", "");
			}
			if (getWebRequestData().hasParameter("endDateTime"))
			{
				validator.check(CalendarUtil.isValidDateTime(getWebRequestData().getParameter("endDateTime")),
				"End Date must be a valid Date/Time", "");
			}
			if (getWebRequestData().hasParameter("startDateTime") && getWebRequestData().hasParameter("endDateTime"))
			{
				validator.check(!CalendarUtil.isDateTimeAfter(getWebRequestData().getParameter("startDateTime"), getWebRequestData().getParameter("endDateTime")),
				"Start Date must be prior to End Date", "");
			}
			
			// Rejects a request that picks both a specific point of sale and a specific pay point;
			// leaving either absent or at "all" passes. The comparison with "all" here is
			// case-sensitive.
			if (getWebRequestData().hasParameter("pointOfSale") && !getWebRequestData().getParameter("pointOfSale").equals("all") &&
					getWebRequestData().hasParameter("payPointKey") && !getWebRequestData().getParameter("payPointKey").equals("all"))
			{
				validator.addMessage("Please only specify Point of Sale or Site.", "");
			}
		}

		return validator;
	}

	/**
	 * Override to perform processing for the report. Should return a Dispatchable or null.
	 */
	@Override
	public Dispatchable executeReport()
	{
		View resultView = null;
		
		if (ButtonTag.isPressed(getWebRequestData(), "runReport"))
		{
			// Every filter is read before the builder is created; the getters defined below return
			// null for an "all" choice, and the rest are inherited.
			Calendar startDate = getStartDateTime();
			Calendar endDate = getEndDateTime();
			String account = getAccount();
			int purseKey = getPurseKey();
			int classKey = getClassKey();
			PayMethodType payMethod = getPayMethodType();
			int pointOfSaleKey = getPointOfSaleKey();
			int payPointKey = getPayPointKey();
			ReportGroupByType groupBy = getReportGroupByType();
			ReportOrderByType orderBy = getReportOrderByType();
			PayReasonType payReasonType = getPayReasonType();
			PayStationType payStationType = getPayStationType();
			PaymentSourceType paymentSourceType = getPaymentSourceType();
			boolean includeCopier = includeCopierInfo();
			
			ReportSourceData sourceData = buildSourceData();
			
			Map<String, Object> parameters = sourceData.getJRParameters();
			// A missing map is replaced by a new one, which setJRParameters below stores back into
			// the source data.
			if (parameters == null)
			{
				parameters = new HashMap<String, Object>();
			}
			
			// The grouping is handed over twice: as the REPORT_GROUPBY_TYPE report parameter and
			// as a buildReport argument.
			parameters.put("REPORT_GROUPBY_TYPE", groupBy);
			sourceData.setJRParameters(parameters);

			LedgerReportBuilder reportBuilder = new LedgerReportBuilder(sourceData, ReportLayoutType.ledgerReport);
			try
			{
				JasperPrint reportData = reportBuilder.buildReport(startDate, endDate, account, purseKey, classKey, payMethod, pointOfSaleKey, payPointKey, groupBy, orderBy, payReasonType, payStationType, paymentSourceType, includeCopier);

				resultView = performExport(reportData, "LedgerReport", sourceData);
			}
			catch (Exception ex)
			{
				// The error is shown on the page and resultView stays null, so the ledger form
				// view is returned below.
				getActionMessage().addToNegativeContent("Error generating report", ex);
				log.error("Error generating Ledger Report: " + ex.getMessage(), ex);
			}
		}
		else
		{
			// hand over to the account search, which returns to this action with the chosen account
			if (ButtonTag.isPressed(getWebRequestData(), ACCOUNT_SEARCH_ACTION_KEY))
			{
				// Cleared before the handoff because the account search returns to this action,
				// where a still-pressed button would take this branch again.
				ButtonTag.clearPressedState(getWebRequestData(), ACCOUNT_SEARCH_ACTION_KEY);

				// These attributes name the action to come back to and the form field, "account",
				// that receives the chosen account.
				getWebRequestData().setAttribute("_original_action_class", LedgerReportAction.class);
				getWebRequestData().setAttribute("_original_acctfield_class", "account");
				// Returning here skips the date setup and list loading below.
				return Action.getDispatchable(AccountSearchAndSelectAction.class);
			}

			// clicked from link, set up date fields, etc.
			setDatesForPage(0);
			
			List<Purse> allPurses = null;
			List<ValviZoClass> allClasses = null;
			List<Account> allPointsOfSale = null;
			List<PayPoint> allPayPoints = null;
			Map<Integer, ValviZoClass> classKeyToClassMap = null;
			// All five lookups share one try block, so a failure leaves that list and every later
			// one null. For example, if loading points of sale throws, the pay point list and
			// class map stay null while purses and classes are set.
			try
			{
				allPurses = new PurseManager().getOrderedPurses();
				allClasses = new ValviZoClassDataBean().getAllClassesByType(ClassType.USERS);
				allPointsOfSale = new AccountManager().getAllPointsOfSale();	
				allPayPoints = new PayPointDataBean().getAllPayPoints();
				classKeyToClassMap = new ValviZoUserManager().getClassKeyToClassMap(ClassType.USERS);
			}
			catch (Exception ex)
			{
				getActionMessage().addToNegativeContent("Error loading Purse and Class data: " + ex.getMessage(), ex);
			}
			
			// Set even when null after a failure, so the form receives whatever did load.
			getWebRequestData().setAttribute("allPurses", allPurses);
			getWebRequestData().setAttribute("allClasses", allClasses);
			getWebRequestData().setAttribute("allPointsOfSale", allPointsOfSale);
			getWebRequestData().setAttribute("allPayPoints", allPayPoints);
			getWebRequestData().setAttribute("classKeyToClassMap", classKeyToClassMap);
			
			// The current selections are written back so the redisplayed form keeps them; the last
			// four are the raw parameter strings, not the parsed types.
			getWebRequestData().setAttribute("account", getAccount());
			getWebRequestData().setAttribute("purseKey", getPurseKey());
			getWebRequestData().setAttribute("classKey", getClassKey());
			getWebRequestData().setAttribute("pointOfSale", getPointOfSaleKey());
			getWebRequestData().setAttribute("payPointKey", getPayPointKey());
			getWebRequestData().setAttribute(PAYREASON_KEY, getWebRequestData().getParameter(PAYREASON_KEY));
			getWebRequestData().setAttribute(PAYSTATION_KEY, getWebRequestData().getParameter(PAYSTATION_KEY));
			getWebRequestData().setAttribute(PAYMENTSOURCE_KEY, getWebRequestData().getParameter(PAYMENTSOURCE_KEY));
			getWebRequestData().setAttribute(COPIER_OPTION_KEY, getWebRequestData().getParameter(COPIER_OPTION_KEY));
		}

		// Reached after a form visit, a failed build or a null export result.
		if (resultView == null)
		{
			resultView = WebView.ledgerReportView;
		}

		return resultView;
	}

	
	/**
	 * Returns the selected pay reason, or null when none or "all" is selected.
	 */
	protected PayReasonType getPayReasonType()
	{
		PayReasonType option = null;
		
		if (getWebRequestData().hasParameter(PAYREASON_KEY))
		{
			String optionString = getWebRequestData().getParameter(PAYREASON_KEY);
			
			// "all" matches in any case, so "ALL" also yields null; any other value goes to find
			// unchanged.
			if (optionString.equalsIgnoreCase("all"))
			{
				option = null;
			}
			else
			{
				option = PayReasonType.find(optionString);
			}
		}

		return option;
	}
	
	/**
	 * Returns the selected pay station type, or null when none or "all" is selected.
	 */
	protected PayStationType getPayStationType()
	{
		PayStationType option = null;
		
		if (getWebRequestData().hasParameter(PAYSTATION_KEY))
		{
			String optionString = getWebRequestData().getParameter(PAYSTATION_KEY);
			
			// Same rule as the pay reason: "all" in any case gives null, anything else is resolved
			// by PayStationType.find.
			if (optionString.equalsIgnoreCase("all"))
			{
				option = null;
			}
			else
			{
				option = PayStationType.find(optionString);
			}
		}

		return option;
	}
	
	/**
	 * Returns the selected payment source, or null when none or "all" is selected.
	 */
	protected PaymentSourceType getPaymentSourceType()
	{
		PaymentSourceType option = null;
		
		if (getWebRequestData().hasParameter(PAYMENTSOURCE_KEY))
		{
			String optionString = getWebRequestData().getParameter(PAYMENTSOURCE_KEY);
			
			// Same rule again, resolved by PaymentSourceType.find.
			if (optionString.equalsIgnoreCase("all"))
			{
				option = null;
			}
			else
			{
				option = PaymentSourceType.find(optionString);
			}
		}

		return option;
	}
	
	/**
	 * Returns true when the copier option is set to "Yes".
	 */
	protected boolean includeCopierInfo()
	{
		boolean option = false;
		
		if (getWebRequestData().hasParameter(COPIER_OPTION_KEY))
		{
			String optionString = getWebRequestData().getParameter(COPIER_OPTION_KEY);
			
			// Defaults to false when the parameter is absent; for example "yes" gives true and
			// "No" gives false.
			if (optionString.equalsIgnoreCase(YES_VALUE))
			{
				option = true;
			}
		}

		return option;
	}
}
