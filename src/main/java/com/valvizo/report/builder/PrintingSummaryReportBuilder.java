/*
 * Builds one aggregate SQL query over dequeued print jobs and passes it, with a report title, to
 * the inherited createReport to produce a JasperPrint. buildReport first prepares date-part
 * expressions for the database in use: DATEPART on MSSQL, EXTRACT elsewhere, and an ISO week via
 * TO_CHAR on Oracle. It then assembles the SELECT list, FROM, WHERE filters and GROUP BY/ORDER BY
 * in that order. The grouping type decides which date parts become real columns and which become
 * the constant 0. Literals, dates and string concatenation all come from the base class's database
 * driver.
 */
package com.valvizo.report.builder;

import com.valvizo.exception.AppException;
import com.valvizo.report.ReportSourceData;
import com.valvizo.table.DequeuedJobTable;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.types.ReportQueryGroupByType;
import com.valvizo.util.QueueKeyUtil;

import java.util.Calendar;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * Holds no state of its own; the source data and layout go to the base builder, which also
 * supplies the driver and createReport used below.
 */
public class PrintingSummaryReportBuilder extends BaseReportBuilder {

  public PrintingSummaryReportBuilder(ReportSourceData sourceData, ReportLayoutType layoutType) {
    super(sourceData, layoutType);
  }

  /**
   * Creates a Report which summarizes the Printing.
   * 
   * @param dateRangeFrom The Date at which the Report will start
   * @param dateRangeTo The Date at which the Report will end
   * @param printServerKey A Printer Server Key. Can be -1 to indicate that this Report will aggregate results
   * for all available Printer Servers.
   * @param queueKey A Unique Identifier for the Printer Queue on which this Report will operate. Can be null
   * to indicate that this Report will aggregate all results for all available Printer Queues.
   * @param printingUser An optional Printing User. The results of the Report will be filtered based on the
   * Printing User supplied by this Parameter.
   * @param printingWorkstation An optional Printing Workstation. The results of the Report will be filtered
   * based on the Printing Workstation supplied by this Parameter.
   * @param queryGroupByType The GroupByType which will be applied to the Report's Query.
   * @return The JasperPrint Object with the Report's data.
   * @throws AppException If the BaseReportBuilder::createReport() Method fails.
   */
  public JasperPrint buildReport(Calendar dateRangeFrom, Calendar dateRangeTo, int printServerKey,
    String queueKey, String printingUser, String printingWorkstation, ReportQueryGroupByType queryGroupByType)
    throws AppException {

    // sb collects the whole statement, while groupByList gathers only the date expressions
    // selected as real columns, so GROUP BY and ORDER BY match the SELECT list.
    StringBuilder sb = new StringBuilder();
    StringBuilder groupByList = new StringBuilder();
    StringBuilder extractYear = new StringBuilder();
    StringBuilder extractMonth = new StringBuilder();
    StringBuilder extractWeek = new StringBuilder();
    StringBuilder extractDay = new StringBuilder();

    // These builders hold expression text only; each is copied into the SELECT list and, when
    // grouped on, into groupByList.
    if (this.getDbDriver().isMSSQL()) {
      extractYear.append("DATEPART(").append("YEAR").append(", ").append(DequeuedJobTable.DequeueDate)
        .append(')');
      extractMonth.append("DATEPART(").append("MONTH").append(", ").append(DequeuedJobTable.DequeueDate)
        .append(')');
      extractWeek.append("DATEPART(").append("WEEK").append(", ").append(DequeuedJobTable.DequeueDate)
        .append(')');
      extractDay.append("DATEPART(").append("DAY").append(", ").append(DequeuedJobTable.DequeueDate)
        .append(')');
    } else {
      extractYear.append("EXTRACT(").append("YEAR").append(" FROM ").append(DequeuedJobTable.DequeueDate)
        .append(')');
      extractMonth.append("EXTRACT(").append("MONTH").append(" FROM ").append(DequeuedJobTable.DequeueDate)
        .append(')');

      if (this.getDbDriver().isOracle()) {
        // TO_CHAR with 'IW' yields the ISO week number as text, and the cast turns it into an
        // integer so dateWeek is numeric here too.
        extractWeek.append("CAST(TO_CHAR(").append(DequeuedJobTable.DequeueDate).append(", 'IW') AS INTEGER)");
      } else {
        extractWeek.append("EXTRACT(").append("WEEK")
          .append(" FROM ").append(DequeuedJobTable.DequeueDate).append(')');
      }

      extractDay.append("EXTRACT(").append("DAY").append(" FROM ").append(DequeuedJobTable.DequeueDate)
        .append(')');
    }

    // Select Query Segments
    sb.append("SELECT ");

    // Primary Selections
    sb.append(extractYear.toString()).append(" AS ").append("\"dateYear\"").append(", ");
    // Year is grouped in every case; a comma follows only if another part will be appended, so any
    // other grouping type, including null, groups by year alone.
    groupByList.append(extractYear.toString());
    // Resulting groupings: Month gives year, month; Week gives year, week with no month; Day gives
    // year, month, day with no week.
    if (ReportQueryGroupByType.Day.equals(queryGroupByType) || ReportQueryGroupByType.Month.equals(queryGroupByType)
      || ReportQueryGroupByType.Week.equals(queryGroupByType)) {
      groupByList.append(", ");
    }

    if (ReportQueryGroupByType.Day.equals(queryGroupByType)
      || ReportQueryGroupByType.Month.equals(queryGroupByType)) {
      sb.append(extractMonth.toString()).append(" AS ").append("\"dateMonth\"").append(", ");
      groupByList.append(extractMonth.toString());

      if (ReportQueryGroupByType.Day.equals(queryGroupByType)) {
        groupByList.append(", ");
      }
    } else {
      // Constant 0 columns keep the aliases the same for every grouping type, and since they are
      // not in groupByList they need no grouping.
      sb.append('0').append(" AS ").append("\"dateMonth\"").append(", ");
    }

    if (ReportQueryGroupByType.Week.equals(queryGroupByType)) {
      sb.append(extractWeek.toString()).append(" AS ").append("\"dateWeek\"").append(", ");
      groupByList.append(extractWeek.toString());
    } else {
      sb.append('0').append(" AS ").append("\"dateWeek\"").append(", ");
    }

    if (ReportQueryGroupByType.Day.equals(queryGroupByType)) {
      sb.append(extractDay.toString()).append(" AS ").append("\"dateDay\"").append(", ");
      groupByList.append(extractDay.toString());
    } else {
      sb.append('0').append(" AS ").append("\"dateDay\"").append(", ");
    }

    // Aggregations
    sb.append("COUNT(").append(DequeuedJobTable.JobNo).append(')').append(" AS ").append("\"totalJobs\"")
      .append(", ");
    // Multiplying by 1.0 keeps the average fractional on databases that average integers as
    // integers; for example, jobs of 3×1 and 2×1 pages average 2.5 rather than 2.
    sb.append('(').append("AVG(").append(DequeuedJobTable.Pages).append('*').append(DequeuedJobTable.Copies)
      .append(" * 1.0").append(')').append(')').append(" AS ").append("\"averagePages\"").append(", ");
    // Each SUM(CASE) adds pages times copies only for rows matching its condition and 0 otherwise;
    // for example, a printed job of 5 pages and 2 copies adds 10 to printedPages.
    sb.append("SUM(");
    sb.append(" CASE ");
    sb.append(" WHEN ").append(DequeuedJobTable.DequeueAction).append(" = ")
      .append(this.getDbDriver().getSqlString(DequeueActionType.Print));
    sb.append(" THEN ").append(DequeuedJobTable.Pages).append('*').append(DequeuedJobTable.Copies);
    sb.append(" ELSE ").append('0').append(" END ");
    sb.append(')').append(" AS ").append("\"printedPages\"").append(", ");
    sb.append("SUM(");
    sb.append(" CASE ");
    // Splits printed pages by whether AmountPaid is nonzero; a row with NULL AmountPaid matches
    // neither this nor the free condition and falls to ELSE 0.
    sb.append(" WHEN ").append(DequeuedJobTable.DequeueAction).append(" = ")
      .append(this.getDbDriver().getSqlString(DequeueActionType.Print)).append(" AND ")
      .append(DequeuedJobTable.AmountPaid).append(" != ").append('0');
    sb.append(" THEN ").append(DequeuedJobTable.Pages).append('*').append(DequeuedJobTable.Copies);
    sb.append(" ELSE ").append('0').append(" END ");
    sb.append(')').append(" AS ").append("\"paidPages\"").append(", ");
    sb.append("SUM(");
    sb.append(" CASE ");
    sb.append(" WHEN ").append(DequeuedJobTable.DequeueAction).append(" = ")
      .append(this.getDbDriver().getSqlString(DequeueActionType.Print)).append(" AND ")
      .append(DequeuedJobTable.AmountPaid).append(" = ").append('0');
    sb.append(" THEN ").append(DequeuedJobTable.Pages).append('*').append(DequeuedJobTable.Copies);
    sb.append(" ELSE ").append('0').append(" END ");
    sb.append(')').append(" AS ").append("\"freePages\"").append(", ");
    sb.append("SUM(");
    sb.append(" CASE ");
    sb.append(" WHEN ").append(DequeuedJobTable.DequeueAction).append(" = ")
      .append(this.getDbDriver().getSqlString(DequeueActionType.Discard));
    sb.append(" THEN ").append(DequeuedJobTable.Pages).append('*').append(DequeuedJobTable.Copies);
    sb.append(" ELSE ").append('0').append(" END ");
    sb.append(')').append(" AS ").append("\"discardedPages\"").append(", ");
    sb.append("SUM(");
    sb.append(" CASE ");
    sb.append(" WHEN ").append(DequeuedJobTable.DequeueAction).append(" = ")
      .append(this.getDbDriver().getSqlString(DequeueActionType.Expired));
    sb.append(" THEN ").append(DequeuedJobTable.Pages).append('*').append(DequeuedJobTable.Copies);
    sb.append(" ELSE ").append('0').append(" END ");
    sb.append(')').append(" AS ").append("\"expiredPages\"").append(", ");
    sb.append("SUM(");
    sb.append(" CASE ");
    // Duplex pages count only printed jobs whose Duplex flag is 'Y'.
    sb.append(" WHEN ").append(DequeuedJobTable.Duplex).append(" = 'Y' AND ")
      .append(DequeuedJobTable.DequeueAction).append(" = ")
      .append(this.getDbDriver().getSqlString(DequeueActionType.Print)).append(" THEN ")
      .append(DequeuedJobTable.Pages).append('*').append(DequeuedJobTable.Copies);
    sb.append(" ELSE ").append('0').append(" END ");
    sb.append(')').append(" AS ").append("\"duplexPages\"").append(", ");
    sb.append("SUM(");
    sb.append(" CASE ");
    // Unlike the other page totals, this condition ignores the dequeue action; for example, length
    // 3000 and width 2500 give 30 × 25 = 750, above 650, so the job counts.
    sb.append(" WHEN ").append("((").append(DequeuedJobTable.PaperLength).append(" / 100) * (")
      .append(DequeuedJobTable.PaperWidth).append(" / 100)) > 650");
    sb.append(" THEN ").append(DequeuedJobTable.Pages).append('*').append(DequeuedJobTable.Copies);
    sb.append(" ELSE ").append('0').append(" END ");
    sb.append(')').append(" AS ").append("\"oversizedPages\"").append(", ");
    sb.append("COUNT(").append("DISTINCT ");
    // Counting distinct server-key/queue-number strings treats the same queue number on two
    // servers as two printers; the concatenation operator comes from the driver.
    sb.append('(').append(DequeuedJobTable.PrintServerKey).append(' ')
      .append(this.getDbDriver().getStringConcatOp()).append(' ').append("'-'").append(' ')
      .append(this.getDbDriver().getStringConcatOp()).append(' ').append(DequeuedJobTable.QueueNo).append(')');
    sb.append(')').append(" AS ").append("\"printers\"");

    // Table Query Segment
    sb.append(" FROM ").append(DequeuedJobTable.Table);

    // Where Query Segment
    sb.append(" WHERE ");
    // Both ends of the date range are inclusive, and the dates become SQL literals through the
    // driver.
    sb.append(DequeuedJobTable.DequeueDate).append(" >= ")
      .append(this.getDbDriver().getSqlDateTime(dateRangeFrom)).append(" AND ");
    sb.append(DequeuedJobTable.DequeueDate).append(" <= ")
      .append(this.getDbDriver().getSqlDateTime(dateRangeTo));

    // -1 disables the server filter; any other value is written as a bare numeric literal.
    if (printServerKey != -1) {
      sb.append(" AND ");
      sb.append(DequeuedJobTable.PrintServerKey).append(" = ").append(printServerKey);
    }

    // The queue key is split into its queue number and server key, and both conditions are added
    // alongside any printServerKey filter above.
    if (queueKey != null) {
      sb.append(" AND ");
      sb.append(DequeuedJobTable.QueueNo).append(" = ")
        .append(QueueKeyUtil.getQueueNoFromQueueKey(queueKey));
      sb.append(" AND ");
      sb.append(DequeuedJobTable.PrintServerKey).append(" = ")
        .append(QueueKeyUtil.getPrintServerKeyFromQueueKey(queueKey));
    }

    if (printingUser != null) {
      sb.append(" AND ");
      // A null user or workstation skips its filter; otherwise getSqlString renders the value as a
      // SQL string literal.
      sb.append(DequeuedJobTable.UserName).append(" = ").append(this.getDbDriver().getSqlString(printingUser));
    }

    if (printingWorkstation != null) {
      sb.append(" AND ");
      sb.append(DequeuedJobTable.MachineName).append(" = ")
        .append(this.getDbDriver().getSqlString(printingWorkstation));
    }

    // GroupBy/OrderBy Query Segment
    sb.append(" GROUP BY ").append(groupByList.toString());
    // Ordering by the grouped date parts returns rows chronologically: year first, then month,
    // then week or day.
    sb.append(" ORDER BY ").append(groupByList.toString());

    // The finished SQL goes to createReport under a fixed title, and any AppException it throws
    // reaches the caller.
    return this.createReport("Printing Summary Report", sb.toString());
  }
}
