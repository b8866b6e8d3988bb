/*
 * Builds and runs an aggregate SQL query over the payment activity table that totals jobs, pages
 * and amounts per period, and also splits pages and amounts by print, copy, scan and fax job type.
 * The grouping type decides which date parts are selected and grouped. Date parts outside the
 * grouping are still selected as the constant 0, so the result columns are the same for every
 * grouping. Date expressions are written per database dialect, and rows are filtered by customer
 * or site name and by an inclusive date range. The finished query goes to the base builder's
 * createReport.
 */
package com.valvizo.report.builder;

import com.valvizo.exception.AppException;
import com.valvizo.report.ReportSourceData;
import com.valvizo.table.ZPayActivityTable;
import com.valvizo.types.JobType;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.types.ReportQueryGroupByType;
import com.valvizo.util.StrUtil;

import java.util.Calendar;

import net.sf.jasperreports.engine.JasperPrint;

public class ActivitySummaryReportBuilder extends BaseReportBuilder {
    public ActivitySummaryReportBuilder(ReportSourceData sourceData,
                                        ReportLayoutType layoutType) {
        super(sourceData, layoutType);
    }

    /**
     * Any grouping value other than Month, Week or Day, including null, groups by year alone.
     */
    public JasperPrint buildReport(
            Calendar startDate, Calendar endDate,
            String customerName, String siteCode,
            ReportQueryGroupByType queryGroupByType)
            throws AppException {
        StringBuilder reportQuery = new StringBuilder();

        // groupDate collects the same date expressions that are selected, separated by commas, and
        // serves as both the GROUP BY and the ORDER BY list.
        StringBuilder groupDate = new StringBuilder();
        StringBuilder extractYear = new StringBuilder();
        StringBuilder extractMonth = new StringBuilder();
        StringBuilder extractWeek = new StringBuilder();
        StringBuilder extractDay = new StringBuilder();

        // SQL Server takes DATEPART(part, column); the other databases use the standard
        // EXTRACT(part FROM column) form.
        if (getDbDriver().isMSSQL()) {
            extractYear.append("DATEPART(").append("YEAR").append(", ")
                    .append(ZPayActivityTable.CreatedDate).append(')');
            extractMonth.append("DATEPART(").append("MONTH").append(", ")
                    .append(ZPayActivityTable.CreatedDate).append(')');
            extractWeek.append("DATEPART(").append("WEEK").append(", ")
                    .append(ZPayActivityTable.CreatedDate).append(')');
            extractDay.append("DATEPART(").append("DAY").append(", ")
                    .append(ZPayActivityTable.CreatedDate).append(')');
        } else {
            extractYear.append("EXTRACT(").append("YEAR").append(" FROM ")
                    .append(ZPayActivityTable.CreatedDate).append(')');
            extractMonth.append("EXTRACT(").append("MONTH").append(" FROM ")
                    .append(ZPayActivityTable.CreatedDate).append(')');
            // Oracle's EXTRACT has no WEEK field, so the ISO week number is taken from TO_CHAR
            // with the 'IW' format and cast to an integer.
            if (getDbDriver().isOracle()) {
                extractWeek.append("CAST(TO_CHAR(").append(ZPayActivityTable.CreatedDate)
                        .append(", 'IW') AS INTEGER)");
            } else {
                extractWeek.append("EXTRACT(").append("WEEK").append(" FROM ")
                        .append(ZPayActivityTable.CreatedDate).append(')');
            }
            extractDay.append("EXTRACT(").append("DAY").append(" FROM ")
                    .append(ZPayActivityTable.CreatedDate).append(')');
        }

        reportQuery.append("SELECT ");

        reportQuery.append(extractYear.toString()).append(" AS ").append("\"dateYear\"").append(", ");
        groupDate.append(extractYear.toString()).append(", ");

        // For Day and Month the month expression follows the year, and only Day keeps a trailing
        // separator because the day expression comes later. Traced: Month gives "year, month" and
        // Day gives "year, month, day".
        if (ReportQueryGroupByType.Day.equals(queryGroupByType)
            || ReportQueryGroupByType.Month.equals(queryGroupByType)) {
            reportQuery.append(extractMonth.toString()).append(" AS ").append("\"dateMonth\"").append(", ");
            groupDate.append(extractMonth.toString());
            if (ReportQueryGroupByType.Day.equals(queryGroupByType)) {
                groupDate.append(", ");
            }
        } else {
            // If the grouping type is Year or null, nothing follows the year part, so its
            // trailing ", " is dropped from groupDate.
            reportQuery.append('0').append(" AS ").append("\"dateMonth\"").append(", ");
            // Week keeps the year's trailing separator for the week expression appended below,
            // which gives "year, week". The constant 0 above keeps a dateMonth column for
            // groupings without a month.
            if (!ReportQueryGroupByType.Week.equals(queryGroupByType)) {
                groupDate.setLength(groupDate.length() - 2);
            }
        }

        // Week and day are each selected only for their own grouping; otherwise a 0 placeholder
        // keeps the column in the result.
        if (ReportQueryGroupByType.Week.equals(queryGroupByType)) {
            reportQuery.append(extractWeek.toString()).append(" AS ").append("\"dateWeek\"").append(", ");
            groupDate.append(extractWeek.toString());
        } else {
            reportQuery.append('0').append(" AS ").append("\"dateWeek\"").append(", ");
        }

        if (ReportQueryGroupByType.Day.equals(queryGroupByType)) {
            reportQuery.append(extractDay.toString()).append(" AS ").append("\"dateDay\"").append(", ");
            groupDate.append(extractDay.toString());
        } else {
            reportQuery.append('0').append(" AS ").append("\"dateDay\"").append(", ");
        }

        // COUNT counts rows with a non-null activity ID and reports them as the job count.
        reportQuery.append("COUNT(").append(ZPayActivityTable.ActivityID).append(')')
                .append(" AS ").append("\"totalJobs\"").append(", ");

        // Multiplying by 1.0 turns the integer page total into a decimal expression.
        reportQuery.append('(')
                .append("SUM(").append(ZPayActivityTable.TotalPages).append(')')
                .append(" * 1.0")
                .append(')')
                .append(" AS ").append("\"pagecount\"").append(", ");
        // The 1.0 factor sits inside AVG so pages are averaged as decimals; databases that average
        // integer columns as integers would truncate, so jobs of 1, 2 and 2 pages would give 1
        // instead of about 1.67.
        reportQuery.append('(')
                .append("AVG(").append(ZPayActivityTable.TotalPages)
                .append(" * 1.0")
                .append(')').append(')')
                .append(" AS ").append("\"averagePages\"").append(", ");

        // Conditional sums split pages by job type: each row adds its pages to the sum whose job
        // type key matches and adds 0 to the others, so the four sums add up to the page total
        // only when every row has one of these four types. getSqlString supplies the key literal.
        reportQuery.append("SUM(")
                .append(" CASE ")
                .append(" WHEN ").append(ZPayActivityTable.JobTypeKey).append(" = ")
                .append(getDbDriver().getSqlString(JobType.Print.getKey()))
                .append(" THEN ").append(ZPayActivityTable.TotalPages).append(" * 1.0")
                .append(" ELSE ").append('0')
                .append(" END ")
                .append(')').append(" AS ").append("\"printPages\"").append(", ");
        reportQuery.append("SUM(")
                .append(" CASE ")
                .append(" WHEN ").append(ZPayActivityTable.JobTypeKey).append(" = ")
                .append(getDbDriver().getSqlString(JobType.Copy.getKey()))
                .append(" THEN ").append(ZPayActivityTable.TotalPages).append(" * 1.0")
                .append(" ELSE ").append('0')
                .append(" END ")
                .append(')').append(" AS ").append("\"copyPages\"").append(", ");
        reportQuery.append("SUM(")
                .append(" CASE ")
                .append(" WHEN ").append(ZPayActivityTable.JobTypeKey).append(" = ")
                .append(getDbDriver().getSqlString(JobType.Scan.getKey()))
                .append(" THEN ").append(ZPayActivityTable.TotalPages).append(" * 1.0")
                .append(" ELSE ").append('0')
                .append(" END ")
                .append(')').append(" AS ").append("\"scanPages\"").append(", ");
        reportQuery.append("SUM(")
                .append(" CASE ")
                .append(" WHEN ").append(ZPayActivityTable.JobTypeKey).append(" = ")
                .append(getDbDriver().getSqlString(JobType.Fax.getKey()))
                .append(" THEN ").append(ZPayActivityTable.TotalPages).append(" * 1.0")
                .append(" ELSE ").append('0')
                .append(" END ")
                .append(')').append(" AS ").append("\"faxPages\"").append(", ");

        // Same split as the page sums, applied to the amount column.
        reportQuery.append("SUM(")
                .append(" CASE ")
                .append(" WHEN ").append(ZPayActivityTable.JobTypeKey).append(" = ")
                .append(getDbDriver().getSqlString(JobType.Print.getKey()))
                .append(" THEN ").append(ZPayActivityTable.TotalAmount).append(" * 1.0")
                .append(" ELSE ").append('0')
                .append(" END ")
                .append(')').append(" AS ").append("\"printAmount\"").append(", ");
        reportQuery.append("SUM(")
                .append(" CASE ")
                .append(" WHEN ").append(ZPayActivityTable.JobTypeKey).append(" = ")
                .append(getDbDriver().getSqlString(JobType.Copy.getKey()))
                .append(" THEN ").append(ZPayActivityTable.TotalAmount).append(" * 1.0")
                .append(" ELSE ").append('0')
                .append(" END ")
                .append(')').append(" AS ").append("\"copyAmount\"").append(", ");
        reportQuery.append("SUM(")
                .append(" CASE ")
                .append(" WHEN ").append(ZPayActivityTable.JobTypeKey).append(" = ")
                .append(getDbDriver().getSqlString(JobType.Scan.getKey()))
                .append(" THEN ").append(ZPayActivityTable.TotalAmount).append(" * 1.0")
                .append(" ELSE ").append('0')
                .append(" END ")
                .append(')').append(" AS ").append("\"scanAmount\"").append(", ");
        reportQuery.append("SUM(")
                .append(" CASE ")
                .append(" WHEN ").append(ZPayActivityTable.JobTypeKey).append(" = ")
                .append(getDbDriver().getSqlString(JobType.Fax.getKey()))
                .append(" THEN ").append(ZPayActivityTable.TotalAmount).append(" * 1.0")
                .append(" ELSE ").append('0')
                .append(" END ")
                .append(')').append(" AS ").append("\"faxAmount\"").append(", ");

        // Total amount across all job types; no comma follows because it ends the select list.
        reportQuery.append('(')
                .append("SUM(").append(ZPayActivityTable.TotalAmount)
                .append(" * 1.0")
                .append(')')
                .append(')')
                .append(" AS ").append("\"amount\"");

        reportQuery.append(" FROM ").append(ZPayActivityTable.Table);
        // The date range is always appended, so WHERE is never left empty.
        reportQuery.append(" WHERE ");

        // the customer name filter takes precedence over the site code filter
        if (!StrUtil.isEmpty(customerName) || !StrUtil.isEmpty(siteCode)) {
            // Both the trimmed, uppercased name and the uppercased column go into a LIKE
            // comparison, so the match ignores case.
            if (!StrUtil.isEmpty(customerName)) {
                reportQuery.append(" UPPER(").append(ZPayActivityTable.CustomerName)
                        .append(") like ")
                        .append(getDbDriver().getSqlString(customerName.trim().toUpperCase()));
            } else if (!StrUtil.isEmpty(siteCode)) {
                reportQuery.append(" UPPER(").append(ZPayActivityTable.SiteName)
                        .append(") like ")
                        .append(getDbDriver().getSqlString(siteCode.trim().toUpperCase()));
            }
            // Joins the name filter to the date range that follows.
            reportQuery.append(" AND ");
        }
        // Both bounds are inclusive; getSqlDateTime renders each Calendar as an SQL literal
        // through the driver.
        reportQuery.append(ZPayActivityTable.CreatedDate).append(" >= ")
                .append(getDbDriver().getSqlDateTime(startDate))
                .append(" AND ");
        reportQuery.append(ZPayActivityTable.CreatedDate).append(" <= ")
                .append(getDbDriver().getSqlDateTime(endDate));
        // Ordering by the grouping expressions lists periods in date order, year first.
        reportQuery.append(" GROUP BY ").append(groupDate.toString());
        reportQuery.append(" ORDER BY ").append(groupDate.toString());

        // The description is used for logging and for the ledger check in createReport; since it
        // does not match that check, the plain table model is built.
        return createReport("Activity Summary Report", reportQuery.toString());
    }
}
