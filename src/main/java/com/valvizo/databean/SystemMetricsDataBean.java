/*
 * Loads system metric rows from a database view, caches them, and converts them into a Google
 * Visualization DataTable for charting. makeDTO copies the current result-set row into a
 * SystemMetrics object. getGVisSystemMetrics picks one of the two getViewData overloads from its
 * month argument: one returns the whole history, the other only rows newer than a cut-off that
 * many months back. Both overloads check the shared system-metrics cache first and query the view
 * only on a miss. The chart table has one date-time column followed by seven numeric columns, and
 * every row fills them in that order.
 */
package com.valvizo.databean;

import com.google.visualization.datasource.base.TypeMismatchException;
import com.google.visualization.datasource.datatable.ColumnDescription;
import com.google.visualization.datasource.datatable.DataTable;
import com.google.visualization.datasource.datatable.TableCell;
import com.google.visualization.datasource.datatable.TableRow;
import com.google.visualization.datasource.datatable.value.DateTimeValue;
import com.google.visualization.datasource.datatable.value.NumberValue;
import com.google.visualization.datasource.datatable.value.ValueType;
import com.valvizo.cache.CacheManager;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.SystemMetrics;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.table.SystemMetricsView;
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

public class SystemMetricsDataBean extends DataBean 
{

    private static final Logger log = LoggerFactory.getLogger(PrintJobDataBean.class);

    @Override
    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
    {
        // Only SystemMetrics instances are filled; any other DTO is left untouched.
        if (dto instanceof SystemMetrics)
        {
            // convert the current resultset to a client object
            SystemMetrics metrics = (SystemMetrics)dto;

            // The timepoint comes from getDate, the counts from getInt and the revenue from
            // getPrice, each read from the current row of the result set.
            metrics.setTimePoint( getDate(rs, SystemMetricsView.Timepoint) );
            metrics.setSessionCount( getInt(rs, SystemMetricsView.SessionCount) );
            metrics.setPagesSubmitted( getInt(rs, SystemMetricsView.PagesSubmitted) );
            metrics.setPagesPrinted( getInt(rs, SystemMetricsView.PagesPrinted) );
            metrics.setPagesDeleted( getInt(rs, SystemMetricsView.PagesDeleted) );
            metrics.setPagesExpired( getInt(rs, SystemMetricsView.PagesExpired) );
            metrics.setPagesDiscarded( getInt(rs, SystemMetricsView.PagesDiscarded) );
            metrics.setPrintRevenue( getPrice(rs, SystemMetricsView.PrintRevenue) );
        }

    }

    /**
     * Special method for Google viz
     * @param histRange in months, negative for the whole history
     * @return DataTable
     * @throws DataAccessException
     * @throws TypeMismatchException 
     */
    public DataTable getGVisSystemMetrics(int histRange) throws DataAccessException, TypeMismatchException
    {

        DataTable dataTable = new DataTable();
        // The same format object supplies the column pattern and each cell's display text, so the
        // two always agree. For example, hour 9 and minute 5 display as "9:05".
        SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yyyy H:mm");
        
        // Add column description
        ColumnDescription cd = new ColumnDescription(SystemMetricsView.Timepoint.getFieldName(), ValueType.DATETIME, SystemMetricsView.Timepoint.getFieldDescription());
        cd.setPattern(dateFormat.toPattern());
        dataTable.addColumn(cd);
        
        cd = new ColumnDescription(SystemMetricsView.SessionCount.getFieldName(), ValueType.NUMBER, SystemMetricsView.SessionCount.getFieldDescription());
        // "#0" shows whole numbers without grouping separators, so 1500 displays as 1500.
        cd.setPattern("#0");
        dataTable.addColumn(cd);
        
        cd = new ColumnDescription(SystemMetricsView.PagesSubmitted.getFieldName(), ValueType.NUMBER, SystemMetricsView.PagesSubmitted.getFieldDescription());
        cd.setPattern("#0");
        dataTable.addColumn(cd);
        
        cd = new ColumnDescription(SystemMetricsView.PagesPrinted.getFieldName(), ValueType.NUMBER, SystemMetricsView.PagesPrinted.getFieldDescription());
        cd.setPattern("#0");
        dataTable.addColumn(cd);
        
        cd = new ColumnDescription(SystemMetricsView.PagesDeleted.getFieldName(), ValueType.NUMBER, SystemMetricsView.PagesDeleted.getFieldDescription());
        cd.setPattern("#0");
        dataTable.addColumn(cd);
        
        cd = new ColumnDescription(SystemMetricsView.PagesExpired.getFieldName(), ValueType.NUMBER, SystemMetricsView.PagesExpired.getFieldDescription());
        cd.setPattern("#0");
        dataTable.addColumn(cd);
        
        cd = new ColumnDescription(SystemMetricsView.PagesDiscarded.getFieldName(), ValueType.NUMBER, SystemMetricsView.PagesDiscarded.getFieldDescription());
        cd.setPattern("#0");
        dataTable.addColumn(cd);
        
        cd = new ColumnDescription(SystemMetricsView.PrintRevenue.getFieldName(), ValueType.NUMBER, SystemMetricsView.PrintRevenue.getFieldDescription());
        // This pattern adds a dollar sign, thousands grouping and two decimals, so 1234.5 displays
        // as $1,234.50.
        cd.setPattern("$#,##0.00");
        dataTable.addColumn(cd);

        
        List<SystemMetrics> statsList;
        TableRow tableRow;
        TableCell tableCell;
        // One calendar is reused for every row; setTime replaces its instant each time, so no
        // state carries over between rows.
        Calendar cal = new GregorianCalendar() ;

        // Zero counts as a range and takes the first branch. A zero range puts the cut-off at the
        // current time, so only later rows are returned, under their own cache key. Any negative
        // value loads the full history.
        if (histRange >= 0)
        {
            statsList = getViewData(histRange);
        }
        else
        {
            statsList = getViewData();
        }
        
        for(SystemMetrics sessionStat : statsList)
        {
            tableRow = new TableRow();
            
            cal.setTime(sessionStat.getTimePoint());
            
            // The fields are read in the JVM's default time zone. Calendar.MONTH is zero-based and
            // is passed through unchanged, which matches the zero-based month that DateTimeValue
            // takes.
            DateTimeValue dtv = new DateTimeValue(
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 
                cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), 
                cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND)
            );
            tableCell = new TableCell(dtv, dateFormat.format(sessionStat.getTimePoint()));
            tableRow.addCell(tableCell);
            
            tableCell = new TableCell(new NumberValue(sessionStat.getSessionCount()), String.valueOf(sessionStat.getSessionCount()));
            tableRow.addCell(tableCell);
            tableCell = new TableCell(new NumberValue(sessionStat.getPagesSubmitted()), String.valueOf(sessionStat.getPagesSubmitted()));
            tableRow.addCell(tableCell);
            tableCell = new TableCell(new NumberValue(sessionStat.getPagesPrinted()), String.valueOf(sessionStat.getPagesPrinted()));
            tableRow.addCell(tableCell);
            tableCell = new TableCell(new NumberValue(sessionStat.getPagesDeleted()), String.valueOf(sessionStat.getPagesDeleted()));
            tableRow.addCell(tableCell);
            tableCell = new TableCell(new NumberValue(sessionStat.getPagesExpired()), String.valueOf(sessionStat.getPagesExpired()));
            tableRow.addCell(tableCell);
            tableCell = new TableCell(new NumberValue(sessionStat.getPagesDiscarded()), String.valueOf(sessionStat.getPagesDiscarded()));
            tableRow.addCell(tableCell);
            
            // The revenue cell gets no display text, unlike the count cells above, so its shown
            // value comes from the column's currency pattern.
            tableCell = new TableCell(new NumberValue(sessionStat.getPrintRevenue().toDouble()));
            tableRow.addCell(tableCell);
            
            // Rows are appended in the order of the list; this method does no sorting.
            dataTable.addRow(tableRow);
        }

        return dataTable;
    }

    /**
     * Used for general caching
     * @return list of system metrics
     * @throws DataAccessException
     */
    public List<SystemMetrics> getViewData() throws DataAccessException
    {
        List<SystemMetrics> viewData = null;
        Ehcache viewCache = CacheManager.getSystemMetricsCache();
        QueryDef queryDef;

        // The full history is stored under one fixed key. When a cached entry exists, it is
        // returned without querying, so how fresh the data is depends on the cache's own expiry
        // settings.
        Element cachedElement = viewCache.get("systemMetricsView");
        if (cachedElement != null)
        {
            viewData = (List<SystemMetrics>) cachedElement.getObjectValue();
        }
        else
        {
            // On a miss, the whole view is selected with no filter, and the result is cached for
            // later calls.
            queryDef = new QueryDef(SystemMetricsView.View, getDbDriver());
            viewData = getList(SystemMetrics.class, queryDef.getSelectSQL());
            viewCache.put(new Element("systemMetricsView", viewData));
        }

        return viewData;
    }
    
    /**
     * Used for cache history range
     * @param months
     * @return list of system metrics newer than the given number of months
     * @throws DataAccessException
     */
    public List<SystemMetrics> getViewData(int months) throws DataAccessException
    {
        List<SystemMetrics> viewData = null;
        Ehcache viewCache = CacheManager.getSystemMetricsCache();
        QueryDef queryDef;

        // The month count is part of the key; for example, 6 gives "systemMetricsView6". Each
        // range is therefore cached separately from the others and from the full-history entry.
        Element cachedElement = viewCache.get("systemMetricsView"+months);
        if (cachedElement != null)
        {
            viewData = (List<SystemMetrics>) cachedElement.getObjectValue();
        }
        else
        {
            Calendar cal = new GregorianCalendar() ;
            // The cut-off is the current time minus the given months. For 3, that is three months
            // before this call.
            cal.add(Calendar.MONTH, -months);
            queryDef = new QueryDef(SystemMetricsView.View, getDbDriver());
            // The comparison is strict, so a row whose timepoint equals the cut-off is excluded.
            queryDef.addParameter(new QueryParameter(SystemMetricsView.Timepoint, ">", DateUtil.cal2Timestamp(cal) ));
            viewData = getList(SystemMetrics.class, queryDef.getSelectSQL());
            // The cached list keeps the window computed at this miss. Later hits return that same
            // window, even as the current time moves forward, until the entry leaves the cache.
            viewCache.put(new Element("systemMetricsView"+months, viewData));
        }

        return viewData;
    }
    	
}
