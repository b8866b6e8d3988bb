/*
 * Gives report actions a fixed request flow and shared form readers. authorize needs a logged-in
 * admin with write access to at least one of getReportAccessCodes. validate only stores the result
 * of validateReport, and execute checks it before calling executeReport, so input that fails those
 * checks leads to the invalid report input view. Subclasses read their filters through the
 * protected getters and build source data with the export type's default parameters. They then
 * hand a filled JasperPrint to performExport, which sends the result to the file servlet as CSV or
 * PDF.
 */
package com.valvizo.dispatch.action.report;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.WebAction;
import com.valvizo.dispatch.view.View;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.report.ReportExporter;
import com.valvizo.report.ReportSourceData;
import com.valvizo.report.TableModelExporter;
import com.valvizo.servlet.GenericFileServlet;
import com.valvizo.types.ACLCode;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.ReportExportType;
import com.valvizo.types.ReportGroupByType;
import com.valvizo.types.ReportOrderByType;
import com.valvizo.types.ReportQueryGroupByType;
import com.valvizo.util.CalendarUtil;
import com.valvizo.validator.Validator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.Calendar;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Base of the Control Center report actions. A report is open to an admin with write access to any
 * of its ACL codes; input that fails the report's validation shows the invalid report input view.
 * The filter getters read the report form: a missing or "all" selection means no filter (-1 for
 * keys, null otherwise).
 */
public abstract class BaseReportAction extends WebAction
{
	public static final String START_DATE_TIME = "startDateTime";
	public static final String END_DATE_TIME = "endDateTime";
	public static final String EXPORT_TYPE = "exportType";
	public static final String GROUP_BY = "groupBy";
	public static final String ORDER_BY = "orderBy";
	public static final String QUERY_GROUP_BY = "queryGroupBy";
	public static final String LIMIT = "limit";
	public static final String ALL_VALUE = "all";

	/**
	 * Carries validateReport's result from validate to execute; null means the report has nothing
	 * to check.
	 */
	private Validator reportValidator = null;

	public abstract ACLCode[] getReportAccessCodes();

	public abstract Validator validateReport();

	public abstract Dispatchable executeReport();

	@Override
	public boolean authorize()
	{
		ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
		if (loggedInUserToken == null || !loggedInUserToken.getMembership().isAdmin())
		{
			return false;
		}
		// One matching code is enough; an empty array denies every admin.
		for (ACLCode aclCode : getReportAccessCodes())
		{
			if (loggedInUserToken.getMembership().hasWriteAccess(aclCode))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean validate()
	{
		reportValidator = validateReport();
		// validate always passes here, so an input error is reported in execute instead, where the
		// report input view can be chosen.
		return true;
	}

	@Override
	public Dispatchable execute()
	{
		if (reportValidator != null && !checkValidator(reportValidator))
		{
			return WebView.invalidReportInputView;
		}
		return executeReport();
	}

	/**
	 * Source data carrying the default parameters of the requested export type.
	 */
	protected ReportSourceData buildSourceData()
	{
		ReportSourceData sourceData = new ReportSourceData();
		// The export type is read from the request, so PDF defaults apply when none was given.
		sourceData.setJRParameters(getReportExportType().getDefaultParameters());
		return sourceData;
	}

	/**
	 * Hands the report to the file servlet: CSV from the report's table model, otherwise PDF.
	 */
	protected View performExport(JasperPrint reportData, String fileName, ReportSourceData sourceData) throws JRException
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		if (ReportExportType.CSV.equals(getReportExportType()))
		{
			// CSV is written from sourceData's report table, so reportData is unused for it and
			// the table must already be filled.
			new TableModelExporter().export(sourceData.getReportTable(), output);
			getWebRequestData().setAttribute(GenericFileServlet.FILE_CONTENT_TYPE, GenericFileServlet.CSV_CONTENT_TYPE);
			getWebRequestData().setAttribute(GenericFileServlet.FILE_NAME_KEY, fileName + ".csv");
		}
		else
		{
			ReportExporter.exportToPdf(reportData, output);
			getWebRequestData().setAttribute(GenericFileServlet.FILE_CONTENT_TYPE, GenericFileServlet.PDF_CONTENT_TYPE);
			getWebRequestData().setAttribute(GenericFileServlet.FILE_NAME_KEY, fileName + ".pdf");
		}
		// The whole file is buffered in memory and handed over as a stream, along with its type
		// and name.
		getWebRequestData().setAttribute(GenericFileServlet.FILE_DATA_KEY, new ByteArrayInputStream(output.toByteArray()));
		return WebView.genericFileServlet;
	}

	protected ReportExportType getReportExportType()
	{
		ReportExportType exportType = ReportExportType.find(getWebRequestData().getParameter(EXPORT_TYPE));
		// A missing or unknown exportType falls back to PDF.
		return (exportType == null) ? ReportExportType.PDF : exportType;
	}

	/**
	 * Sets the date fields of the page: the submitted ones, else from midnight the given number of
	 * days back until the end of today.
	 */
	protected void setDatesForPage(int daysBack)
	{
		Calendar start = CalendarUtil.clearTime(Calendar.getInstance());
		// With daysBack 7, the default start is midnight seven days before today.
		start.add(Calendar.DATE, -daysBack);
		Calendar end = CalendarUtil.clearTime(Calendar.getInstance());
		// 24 * 60 - 1 = 1439 minutes after midnight, which gives 23:59 today.
		end.add(Calendar.MINUTE, 24 * 60 - 1);
		// A submitted date wins even when it is empty, since only its presence is tested.
		getWebRequestData().setAttribute(START_DATE_TIME, getParameterOr(START_DATE_TIME, CalendarUtil.getDateTimeString(start)));
		getWebRequestData().setAttribute(END_DATE_TIME, getParameterOr(END_DATE_TIME, CalendarUtil.getDateTimeString(end)));
	}

	protected Calendar getStartDateTime()
	{
		return getDateTime(START_DATE_TIME);
	}

	protected Calendar getEndDateTime()
	{
		return getDateTime(END_DATE_TIME);
	}

	protected Integer getLimit()
	{
		String limit = getFilter(LIMIT);
		// No limit, a blank one or "all" gives 0; any other text that is not a whole number throws
		// NumberFormatException.
		return (limit == null) ? Integer.valueOf(0) : Integer.valueOf(limit.trim());
	}

	protected void setLimitForPage()
	{
		getWebRequestData().setAttribute(LIMIT, getLimit());
	}

	protected ReportGroupByType getReportGroupByType()
	{
		String key = getFilter(GROUP_BY);
		// Each type lookup follows the same pattern: no filter gives null, and otherwise the key
		// must parse as an int or an exception is thrown.
		return (key == null) ? null : ReportGroupByType.find(Integer.parseInt(key));
	}

	protected ReportOrderByType getReportOrderByType()
	{
		String key = getFilter(ORDER_BY);
		return (key == null) ? null : ReportOrderByType.find(Integer.parseInt(key));
	}

	protected ReportQueryGroupByType getReportQueryGroupByType()
	{
		String key = getFilter(QUERY_GROUP_BY);
		return (key == null) ? null : ReportQueryGroupByType.find(Integer.parseInt(key));
	}

	protected PayMethodType getPayMethodType()
	{
		String key = getFilter("payMethod");
		return (key == null) ? null : PayMethodType.findById(Integer.parseInt(key));
	}

	protected String getQueueKey()
	{
		return getFilter("queueKey");
	}

	protected String getUser()
	{
		return getFilter("user");
	}

	protected String getWorkstation()
	{
		return getFilter("workstation");
	}

	protected String getAccount()
	{
		return getFilter("account");
	}

	protected int getPrintServerKey()
	{
		return getKey("printServerKey");
	}

	protected int getPointOfSaleKey()
	{
		return getKey("pointOfSale");
	}

	protected int getPayPointKey()
	{
		return getKey("payPointKey");
	}

	protected int getClassKey()
	{
		return getKey("classKey");
	}

	protected int getPurseKey()
	{
		return getKey("purseKey");
	}

	private int getKey(String name)
	{
		String key = getFilter(name);
		// -1 stands for no filter in every key getter above.
		return (key == null) ? -1 : Integer.parseInt(key);
	}

	/**
	 * The trimmed parameter, or null when it is missing, blank or "all".
	 */
	private String getFilter(String name)
	{
		if (!getWebRequestData().hasParameter(name))
		{
			return null;
		}
		String value = getWebRequestData().getParameter(name).trim();
		// Trimming first means " all " is also treated as no filter.
		return (value.length() == 0 || value.equals(ALL_VALUE)) ? null : value;
	}

	private String getParameterOr(String name, String defaultValue)
	{
		return getWebRequestData().hasParameter(name) ? getWebRequestData().getParameter(name) : defaultValue;
	}

	private Calendar getDateTime(String name)
	{
		// Missing and unparseable values both give null, so callers can't tell them apart.
		if (!getWebRequestData().hasParameter(name))
		{
			return null;
		}
		try
		{
			return CalendarUtil.parseDateTimeToCalendar(getWebRequestData().getParameter(name));
		}
		catch (ParseException ex)
		{
			return null;
		}
	}
}
