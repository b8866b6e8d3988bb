/*
 * Builds one grouped SQL query that totals printed, paid, free and duplex pages per account,
 * class, print server and queue. It passes that query with a title to the inherited createReport
 * and returns the JasperPrint it gives back. The constructor only forwards the source data and
 * layout to the base builder. buildReport appends the SELECT, the FROM with its joins, the WHERE
 * with optional filters, the GROUP BY and the ORDER BY, in that order, to a single StringBuilder.
 * The print action value and any dates are rendered as SQL literals by the driver from
 * getDbDriver, so their text depends on that driver.
 */
package com.valvizo.report.builder;

import com.valvizo.exception.AppException;
import com.valvizo.report.ReportSourceData;
import com.valvizo.table.AccountTable;
import com.valvizo.table.ClassMemberTable;
import com.valvizo.table.DequeuedJobTable;
import com.valvizo.table.ValviZoClassTable;
import com.valvizo.table.ValviZoUserTable;
import com.valvizo.table.PrintQueueTable;
import com.valvizo.table.PrintServerTable;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.util.QueueKeyUtil;

import java.util.Calendar;

import net.sf.jasperreports.engine.JasperPrint;

public class AccountPrintingReportBuilder extends BaseReportBuilder
{
    /**
     * Source data and layout go straight to the base builder; this class keeps no state of its
     * own, so each buildReport call starts from an empty query.
     */
    public AccountPrintingReportBuilder(ReportSourceData sourceData, ReportLayoutType layoutType)
    {
        super(sourceData, layoutType);
    }

    /**
     * A null startDate, a null endDate, a printServerKey of -1 and a null printQueueKey each drop
     * their filter; with all four unset the report covers every dequeued job whose action is not
     * null.
     */
    public JasperPrint buildReport(Calendar startDate, Calendar endDate, int printServerKey, String printQueueKey) throws
            AppException
    {
        // tab nick name
        final String AccountAlias = "ac";
        // Each alias is reused across the SELECT, joins, WHERE and GROUP BY, so one constant
        // changes it everywhere it is used.
        final String ValviZoUserAlias = "gu";
        final String ClassMemberAlias = "cm";
        final String ClassAlias = "cl";
        final String DequeuedJobAlias = "dj";
        final String PrintServerAlias = "ps";
        final String PrintQueueAlias = "pq";

        StringBuilder reportQuery = new StringBuilder();

        // These eight plain columns must reappear in the GROUP BY below, since every
        // non-aggregated selected column has to be grouped.
        reportQuery.append("SELECT ").append(AccountAlias).append('.').append(AccountTable.AccountKey).append(", ").
                append(AccountAlias).append('.').append(AccountTable.AccountID).append(", ").
                append(ValviZoUserAlias).append('.').append(ValviZoUserTable.LastName).append(", ").
                append(ValviZoUserAlias).append('.').append(ValviZoUserTable.FirstName).append(", ").
                append(ClassAlias).append('.').append(ValviZoClassTable.ClassName).append(", ").
                append(AccountAlias).append('.').append(AccountTable.RefNo).append(", ").
                append(PrintServerAlias).append('.').append(PrintServerTable.PrintServerName).append(", ").
                append(PrintQueueAlias).append('.').append(PrintQueueTable.QueueName).append(", ");

        // Each printed job adds Pages times Copies, so a job of 3 pages and 2 copies adds 6, while
        // a job with any other action adds 0. Column names inside these CASE expressions carry no
        // table alias.
        reportQuery.append("SUM(").append(" CASE ").append(" WHEN ").append(DequeuedJobTable.DequeueAction).
                append(" = ").append(getDbDriver().getSqlString(DequeueActionType.Print)).append(" THEN ").
                append(DequeuedJobTable.Pages).append('*').append(DequeuedJobTable.Copies).append(" ELSE ").append('0').
                append(" END ").append(')').append(" AS ").append("\"printedPages\"").append(", ");

        // paidPages and freePages split the printed pages by whether AmountPaid is zero. The 3x2
        // job with a nonzero payment adds 6 here and 0 to freePages. A null AmountPaid passes
        // neither test, so such a job counts only in printedPages.
        reportQuery.append("SUM(").append(" CASE ").append(" WHEN ").append(DequeuedJobTable.DequeueAction).
                append(" = ").append(getDbDriver().getSqlString(DequeueActionType.Print)).append(" AND ").
                append(DequeuedJobTable.AmountPaid).append(" != ").append('0').append(" THEN ").
                append(DequeuedJobTable.Pages).append('*').append(DequeuedJobTable.Copies).append(" ELSE ").append('0').
                append(" END ").append(')').append(" AS ").append("\"paidPages\"").append(", ");

        reportQuery.append("SUM(").append(" CASE ").append(" WHEN ").append(DequeuedJobTable.DequeueAction).
                append(" = ").append(getDbDriver().getSqlString(DequeueActionType.Print)).append(" AND ").
                append(DequeuedJobTable.AmountPaid).append(" = ").append('0').append(" THEN ").
                append(DequeuedJobTable.Pages).append('*').append(DequeuedJobTable.Copies).append(" ELSE ").append('0').
                append(" END ").append(')').append(" AS ").append("\"freePages\"").append(", ");

        // Only printed jobs whose Duplex column equals 'Y' count here, so duplexPages is a part of
        // printedPages, not a separate total. This is the last select item, hence no trailing
        // comma.
        reportQuery.append("SUM(").append(" CASE ").append(" WHEN ").append(DequeuedJobTable.Duplex).
                append(" = 'Y' AND ").append(DequeuedJobTable.DequeueAction).append(" = ").
                append(getDbDriver().getSqlString(DequeueActionType.Print)).append(" THEN ").
                append(DequeuedJobTable.Pages).append('*').append(DequeuedJobTable.Copies).append(" ELSE ").append('0').
                append(" END ").append(')').append(" AS ").append("\"duplexPages\"");

        // FROM part
        reportQuery.append(" FROM ").append(AccountTable.Table).append(' ').append(AccountAlias);
        // Every join is inner, so an account with no matching user, membership, class, dequeued
        // job, server or queue row yields no report line.
        reportQuery.append(" INNER JOIN ").append(ValviZoUserTable.Table).append(' ').append(ValviZoUserAlias).
                append(" ON ").append(AccountAlias).append('.').append(AccountTable.AccountKey).append(" = ").
                append(ValviZoUserAlias).append('.').append(ValviZoUserTable.AccountKey);

        reportQuery.append(" INNER JOIN ").append(ClassMemberTable.Table).append(' ').append(ClassMemberAlias).
                append(" ON ").append(AccountAlias).append('.').append(AccountTable.AccountKey).append(" = ").
                append(ClassMemberAlias).append('.').append(ClassMemberTable.AccountKey);

        // Only classes with ClassType 'U' join. Because ClassName is a grouping column, an account
        // in two such classes gets two rows, and each row carries the same page totals for a given
        // server and queue.
        reportQuery.append(" INNER JOIN ").append(ValviZoClassTable.Table).append(' ').append(ClassAlias).
                append(" ON ").append(ClassMemberAlias).append('.').append(ClassMemberTable.ClassKey).append(" = ").
                append(ClassAlias).append('.').append(ValviZoClassTable.ClassKey).append(" AND ").
                append(ClassAlias).append('.').append(ValviZoClassTable.ClassType).append(" = 'U'");

        // Jobs are tied to accounts through DequeuedAccountKey, not through any other account
        // column.
        reportQuery.append(" INNER JOIN ").append(DequeuedJobTable.Table).append(' ').append(DequeuedJobAlias).
                append(" ON ").append(AccountAlias).append('.').append(AccountTable.AccountKey).append(" = ").
                append(DequeuedJobAlias).append('.').append(DequeuedJobTable.DequeuedAccountKey);

        reportQuery.append(" INNER JOIN ").append(PrintServerTable.Table).append(' ').append(PrintServerAlias).
                append(" ON ").append(DequeuedJobAlias).append('.').append(DequeuedJobTable.PrintServerKey).
                append('=').append(PrintServerAlias).append('.').append(PrintServerTable.PrintServerKey);

        // A queue row is identified by the pair of print server key and queue number, so both
        // values must match for a job to join.
        reportQuery.append(" INNER JOIN ").append(PrintQueueTable.Table).append(' ').append(PrintQueueAlias).
                append(" ON ").append(DequeuedJobAlias).append('.').append(DequeuedJobTable.PrintServerKey).
                append('=').append(PrintQueueAlias).append('.').append(PrintQueueTable.PrintServerKey).
                append(" AND ").append(DequeuedJobAlias).append('.').append(DequeuedJobTable.QueueNo).append('=').
                append(PrintQueueAlias).append('.').append(PrintQueueTable.QueueNo);

        // WHERE part
        reportQuery.append(" WHERE ").append(DequeuedJobAlias).append('.').append(DequeuedJobTable.DequeueAction).
                append(" IS NOT NULL");

        // The lower bound is inclusive, so a job dequeued exactly at startDate is counted.
        if (startDate != null)
        {
            reportQuery.append(" AND ").append(DequeuedJobAlias).append('.').append(DequeuedJobTable.DequeueDate).
                    append(" >= ").append(getDbDriver().getSqlDateTime(startDate));
        }

        // The upper bound is also inclusive, so a job dequeued exactly at endDate is counted.
        if (endDate != null)
        {
            reportQuery.append(" AND ").append(DequeuedJobAlias).append('.').append(DequeuedJobTable.DequeueDate).
                    append(" <= ").append(getDbDriver().getSqlDateTime(endDate));
        }

        // Any value other than -1, including 0, filters on the server key, which is appended as a
        // plain number.
        if (printServerKey != -1)
        {
            reportQuery.append(" AND ").append(PrintServerAlias).append('.').append(PrintServerTable.PrintServerKey).
                    append(" = ").append(printServerKey);
        }

        // QueueKeyUtil splits the queue key into a queue number and a server key, and both filters
        // are applied. A queue filter therefore also restricts the server, even when
        // printServerKey is -1.
        if (printQueueKey != null)
        {
            reportQuery.append(" AND ").append(DequeuedJobAlias).append('.').append(DequeuedJobTable.QueueNo).
                    append(" = ").append(QueueKeyUtil.getQueueNoFromQueueKey(printQueueKey));

            reportQuery.append(" AND ").append(DequeuedJobAlias).append('.').append(DequeuedJobTable.PrintServerKey).
                    append(" = ").append(QueueKeyUtil.getPrintServerKeyFromQueueKey(printQueueKey));
        }

        // group columns
        reportQuery.append(" GROUP BY ").append(AccountAlias).append('.').append(AccountTable.AccountKey).append(", ").
                append(AccountAlias).append('.').append(AccountTable.AccountID).append(", ").
                append(ValviZoUserAlias).append('.').append(ValviZoUserTable.LastName).append(", ").
                append(ValviZoUserAlias).append('.').append(ValviZoUserTable.FirstName).append(", ").
                append(ClassAlias).append('.').append(ValviZoClassTable.ClassName).append(", ").
                append(AccountAlias).append('.').append(AccountTable.RefNo).append(", ").
                append(PrintServerAlias).append('.').append(PrintServerTable.PrintServerName).append(", ").
                append(PrintQueueAlias).append('.').append(PrintQueueTable.QueueName);

        // order by
        reportQuery.append(" ORDER BY ").append(ValviZoUserAlias).append('.').append(ValviZoUserTable.LastName).
                append(", ").append(ValviZoUserAlias).append('.').append(ValviZoUserTable.FirstName).append(", ").
                append(PrintServerAlias).append('.').append(PrintServerTable.PrintServerName).append(", ").
                append(PrintQueueAlias).append('.').append(PrintQueueTable.QueueName);

        // Rows come out sorted by last name, first name, server name and queue name. The finished
        // SQL and the fixed title go to the inherited createReport, and its JasperPrint or
        // AppException passes straight to the caller.
        return createReport("Printing Account Printing Report", reportQuery.toString());
    }
}
