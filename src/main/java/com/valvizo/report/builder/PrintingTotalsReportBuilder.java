/*
 * Builds one SQL aggregate query over dequeued print jobs and passes it to createReport, which
 * returns a JasperPrint. buildReport adds the SELECT list, the joins, the WHERE filters, GROUP BY
 * and ORDER BY to a single StringBuilder, in that order. The groupBy value decides which of four
 * label slots holds a real column; the other slots get a "(None)" literal, so every grouping
 * returns the same slots in the same order. An optional join is added only when its filter is
 * active, because only that filter refers to the joined alias.
 */
package com.valvizo.report.builder;

import com.valvizo.exception.AppException;
import com.valvizo.report.ReportSourceData;
import com.valvizo.table.AccountTable;
import com.valvizo.table.CPadTouchscreenTable;
import com.valvizo.table.ObvarenTable;
import com.valvizo.table.ClassMemberTable;
import com.valvizo.table.ClientSettingsTable;
import com.valvizo.table.DequeuedJobTable;
import com.valvizo.table.ValviZoClassTable;
import com.valvizo.table.NetLinkTable;
import com.valvizo.table.PayStationTable;
import com.valvizo.table.PrintQueueTable;
import com.valvizo.table.PrintServerTable;
import com.valvizo.table.PurseTable;
import com.valvizo.table.TranHistoryTable;
import com.valvizo.table.TranLedgerTable;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.ReportGroupByType;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.types.ReportOrderByType;
import com.valvizo.util.QueueKeyUtil;

import java.util.Calendar;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * Report builder whose query text and date literals come from the base class's getDbDriver().
 */
public class PrintingTotalsReportBuilder extends BaseReportBuilder {

	public PrintingTotalsReportBuilder(ReportSourceData sourceData, ReportLayoutType layoutType) {
		super(sourceData, layoutType);	
	}

	/**
	 * An int filter of -1 and a null queueKey both mean "no filter". The groupBy value picks the
	 * grouping column and orderBy picks whether totals or the print server name lead the sort. Any
	 * groupBy other than the three named types groups by queue name.
	 */
	public JasperPrint buildReport(Calendar startDate, Calendar endDate, int pointOfSaleKey, int payPointKey, String queueKey, int printServerKey, ReportGroupByType groupBy, ReportOrderByType orderBy, int classKey) throws AppException {

		// Every column reference below is prefixed with one of these aliases, so a join, a filter
		// and a grouping column must use the same alias for the same table.
		String dequeuedJobAlias = "dj";
		String accountAlias = "ac";
		String printQueueAlias = "pq";
		String printServerAlias = "ps";
		String clientSettingsAlias = "cts";
		String obvarenAlias = "cip";
		String cpadAlias = "cpd";
		String netLinkAlias = "nlk";
		String payStationAlias = "pst";
		String purseAlias = "prs";
		String tranLedgerAlias = "tl";
		String tranHistoryAlias = "th";
		String classAlias = "cl";
		String classMemberAlias = "cm";

		StringBuilder reportQuery = new StringBuilder();
			
		reportQuery.append("SELECT "); 
		
		// The print server name is always the first column and the first GROUP BY key, so totals
		// are always split per print server.
		reportQuery.append(printServerAlias).append('.').append(PrintServerTable.PrintServerName).append(", ");
		
		if (ReportGroupByType.AccountIdType.equals(groupBy)) {

			reportQuery.append(accountAlias).append('.').append(AccountTable.AccountID).append(", ");
			// Each placeholder is a quoted "(None)" literal aliased to the real column name, so
			// every groupBy branch returns the same column names.
			reportQuery.append(getDbDriver().getSqlString("(None)")).append(" AS \"").append(PurseTable.PayMethod).append("\", ");
			reportQuery.append(getDbDriver().getSqlString("(None)")).append(" AS \"").append(PrintQueueTable.QueueName).append("\", ");
			reportQuery.append(accountAlias).append('.').append(AccountTable.RefNo).append(", ");

		} else if (ReportGroupByType.PaymethodType.equals(groupBy)) {

			reportQuery.append(getDbDriver().getSqlString("(None)")).append(" AS \"").append(AccountTable.AccountID).append("\", ");
			// Pay method comes from the purse alias, which is joined further down only when
			// grouping by pay method.
			reportQuery.append(purseAlias).append('.').append(PurseTable.PayMethod).append(", ");
			reportQuery.append(getDbDriver().getSqlString("(None)")).append(" AS \"").append(PrintQueueTable.QueueName).append("\", ");
			reportQuery.append(getDbDriver().getSqlString("(None)")).append(" AS \"").append(AccountTable.RefNo).append("\", ");

		} else if (ReportGroupByType.PrintJobRefNoType.equals(groupBy)) {
			
			reportQuery.append(getDbDriver().getSqlString("(None)")).append(" AS \"").append(AccountTable.AccountID).append("\", ");
			reportQuery.append(getDbDriver().getSqlString("(None)")).append(" AS \"").append(PurseTable.PayMethod).append("\", ");
			reportQuery.append(getDbDriver().getSqlString("(None)")).append(" AS \"").append(PrintQueueTable.QueueName).append("\", ");
			// The job's own reference number fills the fourth slot, so each distinct job reference
			// gets its own total row.
			reportQuery.append(dequeuedJobAlias).append('.').append(DequeuedJobTable.RefNo).append(", ");
		} else {

			reportQuery.append(getDbDriver().getSqlString("(None)")).append(" AS \"").append(AccountTable.AccountID).append("\", ");
			reportQuery.append(getDbDriver().getSqlString("(None)")).append(" AS \"").append(PurseTable.PayMethod).append("\", ");
			// The final branch covers queue grouping and any groupBy value not tested above.
			reportQuery.append(printQueueAlias).append('.').append(PrintQueueTable.QueueName).append(", ");
			reportQuery.append(getDbDriver().getSqlString("(None)")).append(" AS \"").append(AccountTable.RefNo).append("\", ");
		}
		reportQuery.append("SUM(").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.AmountPaid).append(')').append(" AS \"TotalPaid\"").append(", ");
		// Each job's pages are multiplied by its copies before summing, so a 3-page job printed
		// twice adds 6 to TotalPages.
		reportQuery.append("SUM(").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.Pages).append('*').append(dequeuedJobAlias).append('.').append(DequeuedJobTable.Copies).append(')').append(" AS \"TotalPages\"");
		reportQuery.append(" FROM ").append(DequeuedJobTable.Table).append(' ').append(dequeuedJobAlias);

		// LEFT JOIN keeps jobs that have no matching account row, so they still count toward the
		// totals.
		reportQuery.append(" LEFT JOIN ").append(AccountTable.Table).append(' ').append(accountAlias);
		reportQuery.append(" ON ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.DequeuedAccountKey).append(" = ").append(accountAlias).append('.').append(AccountTable.AccountKey);

		// The queue is matched on both queue number and print server key, so a queue number on one
		// server does not match a queue with the same number on another server.
		reportQuery.append(" LEFT JOIN ").append(PrintQueueTable.Table).append(' ').append(printQueueAlias);
		reportQuery.append(" ON ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.QueueNo).append(" = ").append(printQueueAlias).append('.').append(PrintQueueTable.QueueNo);
		reportQuery.append(" AND ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.PrintServerKey).append(" = ").append(printQueueAlias).append('.').append(PrintQueueTable.PrintServerKey);

		reportQuery.append(" LEFT JOIN ").append(PrintServerTable.Table).append(' ').append(printServerAlias);
		reportQuery.append(" ON ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.PrintServerKey).append(" = ").append(printServerAlias).append('.').append(PrintServerTable.PrintServerKey);
		
		// These joins exist only for the class filter further down, which refers to the class
		// alias. A member of several classes gives one row per membership until that filter keeps
		// just the requested class.
		if (classKey != -1) {
			
			reportQuery.append(" LEFT JOIN ").append(ClassMemberTable.Table).append(' ').append(classMemberAlias);
			reportQuery.append(" ON ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.DequeuedAccountKey).append(" = ").append(classMemberAlias).append('.').append(AccountTable.AccountKey);
			
			reportQuery.append(" LEFT JOIN ").append(ValviZoClassTable.Table).append(' ').append(classAlias);
			reportQuery.append(" ON ").append(classMemberAlias).append('.').append(ClassMemberTable.ClassKey).append(" = ").append(classAlias).append('.').append(ValviZoClassTable.ClassKey);
		}
		
		// Five point-of-sale tables are each joined on the job's point-of-sale account key. The
		// pay point filter further down accepts a job if any one of them carries the requested pay
		// point.
		if (payPointKey != -1) {
			reportQuery.append(" LEFT JOIN ").append(ClientSettingsTable.Table).append(' ').append(clientSettingsAlias);
			reportQuery.append(" ON ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.PointOfSaleAccountKey).append(" = ").append(clientSettingsAlias).append('.').append(ClientSettingsTable.AccountKey);

			reportQuery.append(" LEFT JOIN ").append(ObvarenTable.Table).append(' ').append(obvarenAlias);
			reportQuery.append(" ON ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.PointOfSaleAccountKey).append(" = ").append(obvarenAlias).append('.').append(ObvarenTable.AccountKey);

			reportQuery.append(" LEFT JOIN ").append(CPadTouchscreenTable.Table).append(' ').append(cpadAlias);
			reportQuery.append(" ON ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.PointOfSaleAccountKey).append(" = ").append(cpadAlias).append('.').append(CPadTouchscreenTable.AccountKey);

			reportQuery.append(" LEFT JOIN ").append(NetLinkTable.Table).append(' ').append(netLinkAlias);
			reportQuery.append(" ON ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.PointOfSaleAccountKey).append(" = ").append(netLinkAlias).append('.').append(NetLinkTable.AccountKey);

			reportQuery.append(" LEFT JOIN ").append(PayStationTable.Table).append(' ').append(payStationAlias);
			reportQuery.append(" ON ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.PointOfSaleAccountKey).append(" = ").append(payStationAlias).append('.').append(PayStationTable.AccountKey);
		}

		// The purse is reached through the payment transaction, which may be in the ledger table
		// or the history table, so both are joined on the payment reference.
		if (ReportGroupByType.PaymethodType.equals(groupBy)) {

			//Left Join this on PaymentTranKeyRef = TranKey
			reportQuery.append(" LEFT JOIN ").append(TranLedgerTable.Table).append(' ').append(tranLedgerAlias);
			reportQuery.append(" ON ").append(tranLedgerAlias).append('.').append(TranLedgerTable.TranKey).append(" = ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.PaymentTranKeyRef);
			reportQuery.append(" LEFT JOIN ").append(TranHistoryTable.Table).append(' ').append(tranHistoryAlias);
			reportQuery.append(" ON ").append(tranHistoryAlias).append('.').append(TranHistoryTable.TranKey).append(" = ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.PaymentTranKeyRef);
			reportQuery.append(" LEFT JOIN ").append(PurseTable.Table).append(' ').append(purseAlias);
			reportQuery.append(" ON ").append(tranLedgerAlias).append('.').append(TranLedgerTable.PurseKey).append(" = ").append(purseAlias).append('.').append(PurseTable.PurseKey);
			// The OR lets the purse row match whichever of the two transaction tables holds the
			// transaction.
			reportQuery.append(" OR ").append(tranHistoryAlias).append('.').append(TranHistoryTable.PurseKey).append(" = ").append(purseAlias).append('.').append(PurseTable.PurseKey);
		}

		// Only jobs whose dequeue action is Print are counted. Both date bounds are inclusive.
		reportQuery.append(" WHERE ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.DequeueAction).append(" = ").append(getDbDriver().getSqlString(DequeueActionType.Print.getKey()));
		reportQuery.append(" AND ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.DequeueDate).append(" >= ").append(getDbDriver().getSqlDateTime(startDate));
		reportQuery.append(" AND ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.DequeueDate).append(" <= ").append(getDbDriver().getSqlDateTime(endDate));

		// A queue key carries both a queue number and a print server key. QueueKeyUtil splits it,
		// and both parts must match, in line with the queue join.
		if (queueKey != null) {
			reportQuery.append(" AND ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.QueueNo).append(" = ").append(QueueKeyUtil.getQueueNoFromQueueKey(queueKey));
			reportQuery.append(" AND ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.PrintServerKey).append(" = ").append(QueueKeyUtil.getPrintServerKeyFromQueueKey(queueKey));
		}
		
		// The filter tests the joined print server row, so when it is set, jobs with no matching
		// print server row are excluded.
		if (printServerKey != -1) {
			reportQuery.append(" AND ").append(printServerAlias).append('.').append(PrintServerTable.PrintServerKey).append(" = ").append(printServerKey);
		}

		// Point-of-sale is filtered on the job's own account key, so it needs no extra join.
		if (pointOfSaleKey != -1) {
			reportQuery.append(" AND ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.PointOfSaleAccountKey).append(" = ").append(pointOfSaleKey);
		}

		// This filter needs the class joins added above under the same classKey check.
		if (classKey != -1) {
			reportQuery.append(" AND ").append(classAlias).append('.').append(ValviZoClassTable.ClassKey).append(" = ").append(classKey);
		}
		
		if (payPointKey != -1) {
			
			// The parentheses keep the ORs inside one condition; without them the first OR would
			// split the whole WHERE clause and drop the date and action filters for the other
			// branches.
			reportQuery.append(" AND (");
			reportQuery.append(clientSettingsAlias).append('.').append(ClientSettingsTable.PayPointKey).append(" = ").append(payPointKey);
			reportQuery.append(" OR ");
			reportQuery.append(obvarenAlias).append('.').append(ObvarenTable.PayPointKey).append(" = ").append(payPointKey);
			reportQuery.append(" OR ");
			reportQuery.append(cpadAlias).append('.').append(CPadTouchscreenTable.PayPointKey).append(" = ").append(payPointKey);
			reportQuery.append(" OR ");
			reportQuery.append(netLinkAlias).append('.').append(NetLinkTable.PayPointKey).append(" = ").append(payPointKey);
			reportQuery.append(" OR ");
			reportQuery.append(payStationAlias).append('.').append(PayStationTable.PayPointKey).append(" = ").append(payPointKey);
			reportQuery.append(')');
		}
		
		// GROUP BY lists only the real columns chosen in SELECT. The "(None)" literals are
		// constants and need no grouping.
		reportQuery.append(" GROUP BY ");
		reportQuery.append(printServerAlias).append('.').append(PrintServerTable.PrintServerName);
		// These branches must stay in step with the SELECT branches; a selected column missing
		// here would make the query invalid on databases that enforce grouping.
		if (ReportGroupByType.AccountIdType.equals(groupBy)) {

			reportQuery.append(", ").append(accountAlias).append('.').append(AccountTable.AccountID);
			reportQuery.append(", ").append(accountAlias).append('.').append(AccountTable.RefNo);

		} else if (groupBy.equals(ReportGroupByType.PaymethodType)) {

			reportQuery.append(", ").append(purseAlias).append('.').append(PurseTable.PayMethod);
		} else if (groupBy.equals(ReportGroupByType.PrintJobRefNoType)) {
			
			reportQuery.append(", ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.RefNo);
		} else {

			reportQuery.append(", ").append(printQueueAlias).append('.').append(PrintQueueTable.QueueName);
		}

		reportQuery.append(" ORDER BY ");
		
		// PrintServer ordering sorts by server name. Any other orderBy sorts by TotalPaid
		// ascending first, then by server name.
		if (orderBy.equals(ReportOrderByType.PrintServer)) {
			reportQuery.append(printServerAlias).append('.').append(PrintServerTable.PrintServerName);
		} else {
            // The quoted output alias is used because the SUM expression is not repeated in ORDER
            // BY.
            reportQuery.append("\"TotalPaid\" ");
			reportQuery.append(", ").append(printServerAlias).append('.').append(PrintServerTable.PrintServerName);
		}

		// The grouping columns are appended as final sort keys, so rows with equal totals and the
		// same server come out in a stable order.
		if (ReportGroupByType.AccountIdType.equals(groupBy)) {

			reportQuery.append(", ").append(accountAlias).append('.').append(AccountTable.AccountID);
			reportQuery.append(", ").append(accountAlias).append('.').append(AccountTable.RefNo);

		} else if (groupBy.equals(ReportGroupByType.PaymethodType)) {

			reportQuery.append(", ").append(purseAlias).append('.').append(PurseTable.PayMethod);

		} else if (groupBy.equals(ReportGroupByType.PrintJobRefNoType)) {
			
			reportQuery.append(", ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.RefNo);
		} else {

			reportQuery.append(", ").append(printQueueAlias).append('.').append(PrintQueueTable.QueueName);
		}
		// The finished query text goes with the report title to the base class's createReport,
		// whose result is returned as is.
		return createReport("Printing Totals Report", reportQuery.toString());
	}
}
