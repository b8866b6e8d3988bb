package com.valvizo.databean;

import com.google.visualization.datasource.base.DataSourceException;
import com.google.visualization.datasource.datatable.ColumnDescription;
import com.google.visualization.datasource.datatable.DataTable;
import com.google.visualization.datasource.datatable.TableCell;
import com.google.visualization.datasource.datatable.TableRow;
import com.google.visualization.datasource.datatable.value.DateTimeValue;
import com.google.visualization.datasource.datatable.value.NumberValue;
import com.google.visualization.datasource.datatable.value.TextValue;
import com.google.visualization.datasource.datatable.value.ValueType;
import com.valvizo.cache.CacheManager;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.PrinterQueueSummary;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.table.PrinterQueueSummaryView;
import com.valvizo.util.DateUtil;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data bean class to manage the printer queue summary view and return an object
 * representing a single record.
 * 
 */
public class PrinterQueueSummaryDataBean extends DataBean {

	/**
	 * The logger is keyed to PrintJobDataBean, so messages from this class appear under that name.
	 */
	private final static Logger log = LoggerFactory
			.getLogger(PrintJobDataBean.class);

	public PrinterQueueSummaryDataBean() {
		super();
	}

	/**
	 * @see DataBean#makeDTO(DataTransferObject, ResultSet)
	 */
	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs)
			throws SQLException {

		// Any other DTO type is left untouched, so a mismatched class passed to getList yields
		// unfilled objects rather than an error.
		if (dto instanceof PrinterQueueSummary) {
			PrinterQueueSummary printerQueueSummary = (PrinterQueueSummary) dto;
			printerQueueSummary.setTimePoint(getDate(rs,
					PrinterQueueSummaryView.Timepoint));
			printerQueueSummary.setQueueName(getString(rs,
					PrinterQueueSummaryView.QueueName));
			printerQueueSummary.setPagesSubmitted(getInt(rs,
					PrinterQueueSummaryView.PagesSubmitted));
			printerQueueSummary.setPagesPrinted(getInt(rs,
					PrinterQueueSummaryView.PagesPrinted));
			printerQueueSummary.setPagesExpired(getInt(rs,
					PrinterQueueSummaryView.PagesExpired));
			printerQueueSummary.setPagesDiscarded(getInt(rs,
					PrinterQueueSummaryView.PagesDiscarded));
			printerQueueSummary.setPrintRevenue(getPrice(rs,
					PrinterQueueSummaryView.PrintRevenue));
		}

	}

	/**
	 * Gets the view's data in a format so that the Google Visualization API
	 * Java library can work with it to generate the chart data for Google
	 * Charts.
	 * 
	 * @param histRange
	 *            the number of months worth of historical data to retrieve,
	 *            where a negative value means return ALL data
	 * 
	 * @return the data object that the Google Visualization API library uses
	 * @throws DataAccessException
	 * @throws DataSourceException
	 */
	public DataTable getGVisPrinterQueueSummary(final int histRange)
			throws DataAccessException, DataSourceException {

		final DataTable dataTable = new DataTable();

		// One formatter serves both the column pattern and each cell's formatted text, so the two
		// always agree.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yyyy H:mm");

		// a column to hold the date/time for each data point
		ColumnDescription columnDescription = new ColumnDescription(
				PrinterQueueSummaryView.Timepoint.getFieldName(),
				ValueType.DATETIME,
				PrinterQueueSummaryView.Timepoint.getFieldDescription());
		columnDescription.setPattern(dateFormat.toPattern());  
		dataTable.addColumn(columnDescription);

		// a column to hold the queue name for the data point
		columnDescription = new ColumnDescription(
				PrinterQueueSummaryView.QueueName.getFieldName(),
				ValueType.TEXT, PrinterQueueSummaryView.QueueName
						.getFieldDescription());
		// The queue name is a TEXT column, so this date pattern has no effect on how its values
		// are shown.
		columnDescription.setPattern(dateFormat.toPattern());
		dataTable.addColumn(columnDescription);

		// a column to hold the number of pages submitted for the queue
		columnDescription = new ColumnDescription(
				PrinterQueueSummaryView.PagesSubmitted.getFieldName(),
				ValueType.NUMBER,
				PrinterQueueSummaryView.PagesSubmitted.getFieldDescription());
		// "#0" shows whole page counts with no grouping, e.g. 1234 stays "1234".
		columnDescription.setPattern("#0");
		dataTable.addColumn(columnDescription);

		// a column to hold the number of pages printed for the queue
		columnDescription = new ColumnDescription(
				PrinterQueueSummaryView.PagesPrinted.getFieldName(),
				ValueType.NUMBER,
				PrinterQueueSummaryView.PagesPrinted.getFieldDescription());
		columnDescription.setPattern("#0");
		dataTable.addColumn(columnDescription);

		// a column to hold the number of pages expired for the queue
		columnDescription = new ColumnDescription(
				PrinterQueueSummaryView.PagesExpired.getFieldName(),
				ValueType.NUMBER,
				PrinterQueueSummaryView.PagesExpired.getFieldDescription());
		columnDescription.setPattern("#0");
		dataTable.addColumn(columnDescription);

		// a column to hold the number of pages discarded for the queue
		columnDescription = new ColumnDescription(
				PrinterQueueSummaryView.PagesDiscarded.getFieldName(),
				ValueType.NUMBER,
				PrinterQueueSummaryView.PagesDiscarded.getFieldDescription());
		columnDescription.setPattern("#0");
		dataTable.addColumn(columnDescription);

		// a column to hold the print revenue for the queue
		columnDescription = new ColumnDescription(
				PrinterQueueSummaryView.PrintRevenue.getFieldName(),
				ValueType.NUMBER,
				PrinterQueueSummaryView.PrintRevenue.getFieldDescription());
		// Revenue shows as currency with grouping and two decimals, e.g. 1234.5 becomes
		// "$1,234.50".
		columnDescription.setPattern("$#,##0.00");
		dataTable.addColumn(columnDescription);

		List<PrinterQueueSummary> summaryList;
		// One calendar is reused for every row; each iteration resets it with setTime before
		// reading fields.
		final Calendar cal = new GregorianCalendar();
		TableRow tableRow;
		TableCell tableCell;
		DateTimeValue dtv;

		// Zero is a valid range and goes to the filtered query, so only negative values fetch the
		// whole view.
		if (histRange >= 0) {
			summaryList = this.getViewData(histRange);
		} else {
			summaryList = this.getViewData();
		}

		for (PrinterQueueSummary summaryRec : summaryList) {

			tableRow = new TableRow();

			cal.setTime(summaryRec.getTimePoint());
			// Calendar.MONTH is zero-based and is passed through unchanged; the fields come from
			// the default time zone.
			dtv = new DateTimeValue(cal.get(Calendar.YEAR), cal
					.get(Calendar.MONTH), cal.get(Calendar.DATE), cal
					.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal
					.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND));

			tableCell = new TableCell(dtv, dateFormat.format(summaryRec
					.getTimePoint()));
			tableRow.addCell(tableCell);

			tableCell = new TableCell(new TextValue(summaryRec.getQueueName()),
					summaryRec.getQueueName());
			tableRow.addCell(tableCell);

			tableCell = new TableCell(new NumberValue(summaryRec
					.getPagesSubmitted()), String.valueOf(summaryRec
					.getPagesSubmitted()));
			tableRow.addCell(tableCell);

			tableCell = new TableCell(new NumberValue(summaryRec
					.getPagesPrinted()), String.valueOf(summaryRec
					.getPagesPrinted()));
			tableRow.addCell(tableCell);

			tableCell = new TableCell(new NumberValue(summaryRec
					.getPagesExpired()), String.valueOf(summaryRec
					.getPagesExpired()));
			tableRow.addCell(tableCell);

			tableCell = new TableCell(new NumberValue(summaryRec
					.getPagesDiscarded()), String.valueOf(summaryRec
					.getPagesDiscarded()));
			tableRow.addCell(tableCell);

			// Unlike the other cells, revenue gets no formatted text, so the column pattern alone
			// controls how it is shown.
			tableCell = new TableCell(new NumberValue(summaryRec
					.getPrintRevenue().toDouble()));
			tableRow.addCell(tableCell);

			dataTable.addRow(tableRow);
		}

		return dataTable;
	}

	/**
	 * Gets all rows from the view. The results are cached.
	 * 
	 * @return a list of all data from the view
	 * @throws DataAccessException
	 */
	public List<PrinterQueueSummary> getViewData() throws DataAccessException {

		// The unfiltered result is cached under a key with no suffix, separate from each
		// months-based entry.
		final Ehcache viewCache = CacheManager.getPrinterQueueSummaryCache();

		Element cachedElement = viewCache.get("printerQueueSummaryView");
		if (cachedElement != null) {
			// The cached list object itself is returned to every caller, so changes made to it are
			// seen by later calls.
			return (List<PrinterQueueSummary>) cachedElement.getObjectValue();
		}

		final QueryDef queryDef = new QueryDef(PrinterQueueSummaryView.View,
				getDbDriver());

		final List<PrinterQueueSummary> data = getList(
				PrinterQueueSummary.class, queryDef.getSelectSQL());
		viewCache.put(new Element("printerQueueSummaryView", data));

		return data;
	}

	/**
	 * Gets the view's current timepoint plus the last <code>months</code>
	 * worth of timepoint values.
	 * 
	 * @param months
	 *            the number of months of historical data to include in final
	 *            results
	 * @return the view's current timepoint plus the last <code>months</code>
	 *         worth of timepoint values
	 * @throws DataAccessException
	 */
	public List<PrinterQueueSummary> getViewData(final int months)
			throws DataAccessException {

		// check result cache
		final Ehcache viewCache = CacheManager.getPrinterQueueSummaryCache();
		// The month count is part of the key, so each distinct range is cached separately, e.g.
		// "printerQueueSummaryView6".
		Element cachedElement = viewCache.get("printerQueueSummaryView"
				+ months);
		if (cachedElement != null) {
			return (List<PrinterQueueSummary>) cachedElement.getObjectValue();
		}

		// The cutoff is now minus the given months, taken when the cache misses; a cached entry
		// keeps its original cutoff until it leaves the cache.
		final Calendar cal = new GregorianCalendar();
		cal.add(Calendar.MONTH, -months);

		// get data for requested number of months
		final QueryDef queryDef = new QueryDef(PrinterQueueSummaryView.View,
				getDbDriver());
		// A strict greater-than excludes a timepoint exactly at the cutoff.
		queryDef.addParameter(new QueryParameter(
				PrinterQueueSummaryView.Timepoint, ">", DateUtil
						.cal2Timestamp(cal)));

		final List<PrinterQueueSummary> data = getList(
				PrinterQueueSummary.class, queryDef.getSelectSQL());
		viewCache.put(new Element("printerQueueSummaryView" + months, data));

		return data;
	}
}
