/*
 * Produces the print job listing report by assembling one SQL string by hand from table column
 * constants and handing it, with a row limit, to the inherited createReport. The SELECT and FROM
 * part always joins each dequeued job to its print queue and print server. The WHERE part adds one
 * clause per supplied filter and then the ORDER BY. The pay point filter spans both builders: it
 * adds five LEFT JOINs to the FROM part and a matching OR clause to the WHERE part, so the two
 * checks on payPointKey must stay in step.
 */
package com.valvizo.report.builder;

import com.valvizo.exception.AppException;
import com.valvizo.report.ReportSourceData;
import com.valvizo.table.CPadTouchscreenTable;
import com.valvizo.table.ObvarenTable;
import com.valvizo.table.ClientSettingsTable;
import com.valvizo.table.DequeuedJobTable;
import com.valvizo.table.NetLinkTable;
import com.valvizo.table.PayStationTable;
import com.valvizo.table.PrintQueueTable;
import com.valvizo.table.PrintServerTable;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.ReportGroupByType;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.types.ReportOrderByType;
import com.valvizo.util.QueueKeyUtil;

import java.util.Calendar;

import net.sf.jasperreports.engine.JasperPrint;

public class PrintJobListingReportBuilder extends BaseReportBuilder {

	public PrintJobListingReportBuilder(ReportSourceData datasource, ReportLayoutType reportLayoutType) {
		super(datasource, reportLayoutType);
	}

	/**
	 * Object filters are skipped when null and the int keys when -1; the four boolean flags are
	 * read only when dequeueAction is Print or Discard.
	 */
	public JasperPrint buildReport(Calendar startDate, Calendar endDate, String printedUser, String workstation, int pointOfSaleKey, String queueKey, 
					int printServerKey, int payPointKey, DequeueActionType dequeueAction, Integer limit, 
					ReportGroupByType groupBy, ReportOrderByType orderBy, boolean showFreeJobsOnly, 
					boolean showPaidJobsOnly, boolean showUserDiscardsOnly, boolean showRuleDiscardsOnly) throws AppException { 

		// Table aliases are held in variables so every clause below uses the same names; the WHERE
		// and ORDER BY text depends on them matching the FROM clause.
		String dequeuedJobAlias = "dj";
		String printQueueAlias = "pq";
		String printServerAlias = "ps";
		String clientSettingsAlias = "cts";
		String obvarenAlias = "cip";
		String cpadAlias = "cpd";
		String netLinkAlias = "nlk";
		String payStationAlias = "pst";

		StringBuilder sqlSelect = new StringBuilder();
		// Columns come out in a fixed order for the report layout; totalpages is pages times
		// copies, so a 3-page job with 2 copies gives 6, and the action column goes through the
		// driver's null function so a null action reads 'Pending'.
		sqlSelect.append("SELECT ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.MachineName).append(", ")
								   .append(dequeuedJobAlias).append('.').append(DequeuedJobTable.UserName).append(", ")
								   .append(dequeuedJobAlias).append('.').append(DequeuedJobTable.RefNo).append(", ")
								   .append(dequeuedJobAlias).append('.').append(DequeuedJobTable.ValviZoUsername).append(", ")
								   .append(printQueueAlias).append('.').append(PrintQueueTable.QueueName).append(", ")
								   .append(dequeuedJobAlias).append('.').append(DequeuedJobTable.JobNo).append(", ")
								   .append(dequeuedJobAlias).append('.').append(DequeuedJobTable.Submitted).append(", ")
								   .append(dequeuedJobAlias).append('.').append(DequeuedJobTable.DequeueDate).append(", ")
								   .append(dequeuedJobAlias).append('.').append(DequeuedJobTable.DequeByRule).append(", ")
								   .append(dequeuedJobAlias).append('.').append(DequeuedJobTable.DocumentTitle).append(", ")
								   .append(dequeuedJobAlias).append('.').append(DequeuedJobTable.Pages).append('*')
														   .append(dequeuedJobAlias).append('.').append(DequeuedJobTable.Copies).append(" AS totalpages, ")
								   .append(dequeuedJobAlias).append('.').append(DequeuedJobTable.TotalCost).append(", ")
								   .append(dequeuedJobAlias).append('.').append(DequeuedJobTable.AmountPaid).append(", ")
								   .append(getDbDriver().getNullFunc()).append('(').append(dequeuedJobAlias).append('.').append(DequeuedJobTable.DequeueAction)
								   .append(", 'Pending') AS action, ")
								   .append(printServerAlias).append('.').append(PrintServerTable.PrintServerName);
						
		// Queues are matched on print server key and queue number together, so the queue join
		// compares both columns; the server join then supplies the server name.
		sqlSelect.append(" FROM ").append(DequeuedJobTable.Table).append(' ').append(dequeuedJobAlias).append(" INNER JOIN ")
								  .append(PrintQueueTable.Table).append(' ').append(printQueueAlias).append(" ON ")
								  .append(dequeuedJobAlias).append('.').append(DequeuedJobTable.PrintServerKey).append('=').append(printQueueAlias).append('.').append(PrintQueueTable.PrintServerKey).append(" AND ")
								       					     .append(dequeuedJobAlias).append('.').append(DequeuedJobTable.QueueNo).append('=').append(printQueueAlias).append('.').append(PrintQueueTable.QueueNo)
								  .append(" INNER JOIN ") 
								  .append(PrintServerTable.Table).append(' ').append(printServerAlias).append(" ON ")
								  .append(dequeuedJobAlias).append('.').append(DequeuedJobTable.PrintServerKey).append('=').append(printServerAlias).append('.').append(PrintServerTable.PrintServerKey);
		
		// If restrict by Pay Point.
		if(payPointKey != -1) {
			// These five LEFT JOINs exist so the pay point clause in the WHERE part can reference
			// their aliases; LEFT keeps a job when only some of the point-of-sale tables hold a
			// row for its account.
			sqlSelect.append(" LEFT JOIN ").append(ClientSettingsTable.Table).append(' ').append(clientSettingsAlias).append(" ON ")
											.append(dequeuedJobAlias).append('.').append(DequeuedJobTable.PointOfSaleAccountKey).append('=').append(clientSettingsAlias).append('.').append(ClientSettingsTable.AccountKey).append(" LEFT JOIN ")
											.append(ObvarenTable.Table).append(' ').append(obvarenAlias).append(" ON ")
											.append(dequeuedJobAlias).append('.').append(DequeuedJobTable.PointOfSaleAccountKey).append('=').append(obvarenAlias).append('.').append(ObvarenTable.AccountKey).append(" LEFT JOIN ")
											.append(CPadTouchscreenTable.Table).append(' ').append(cpadAlias).append(" ON ")
											.append(dequeuedJobAlias).append('.').append(DequeuedJobTable.PointOfSaleAccountKey).append('=').append(cpadAlias).append('.').append(CPadTouchscreenTable.AccountKey).append(" LEFT JOIN ")
											.append(NetLinkTable.Table).append(' ').append(netLinkAlias).append(" ON ")
											.append(dequeuedJobAlias).append('.').append(DequeuedJobTable.PointOfSaleAccountKey).append('=').append(netLinkAlias).append('.').append(NetLinkTable.AccountKey).append(" LEFT JOIN ")
											.append(PayStationTable.Table).append(' ').append(payStationAlias).append(" ON ")
											.append(dequeuedJobAlias).append('.').append(DequeuedJobTable.PointOfSaleAccountKey).append('=').append(payStationAlias).append('.').append(PayStationTable.AccountKey);
		}

		StringBuilder sqlWhere = new StringBuilder();

		// This clause is always present, so every filter below can start with AND; it limits rows
		// to jobs that have a dequeue action recorded.
		sqlWhere.append(" WHERE ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.DequeueAction).append(" IS NOT NULL");
		// Both bounds are inclusive and each is optional, so passing only startDate gives an
		// open-ended range.
		if (startDate !=null){
			sqlWhere.append(" AND ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.DequeueDate).append(" >= ").append(getDbDriver().getSqlDateTime(startDate));
		}
		if (endDate !=null){
			sqlWhere.append(" AND ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.DequeueDate).append(" <= ").append(getDbDriver().getSqlDateTime(endDate));
		}
		
		if (queueKey != null) {
			// A queue key carries both the queue number and the print server key, and both are
			// matched because the queue join treats the pair as the key.
			sqlWhere.append(" AND ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.QueueNo).append(" = ").append(QueueKeyUtil.getQueueNoFromQueueKey(queueKey));
			sqlWhere.append(" AND ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.PrintServerKey).append(" = ").append(QueueKeyUtil.getPrintServerKeyFromQueueKey(queueKey));
		}
		if (printedUser != null) {
			// Text values go through the driver's getSqlString, while the numeric keys below are
			// appended directly.
			sqlWhere.append(" AND ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.UserName).append(" = ").append(getDbDriver().getSqlString(printedUser));
		}
		if (workstation != null){
			sqlWhere.append(" AND ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.MachineName).append(" = ").append(getDbDriver().getSqlString(workstation));
		}
		if (pointOfSaleKey !=-1){
			sqlWhere.append(" AND ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.PointOfSaleAccountKey).append(" = ").append(pointOfSaleKey);
		}
		if (printServerKey !=-1){
			// Filters on the joined server's key, which equals the job's server key through the
			// inner join.
			sqlWhere.append(" AND ").append(printServerAlias).append('.').append(PrintServerTable.PrintServerKey).append(" = ").append(printServerKey);
		}
		if (payPointKey !=-1){
			// The OR list is wrapped in parentheses so it acts as one condition among the ANDs; a
			// job matches when any of the five point-of-sale tables maps its account to the pay
			// point.
			sqlWhere.append(" AND (").append(clientSettingsAlias).append('.').append(ClientSettingsTable.PayPointKey).append('=').append(payPointKey)
									  .append(" OR ").append(obvarenAlias).append('.').append(ObvarenTable.PayPointKey).append('=').append(payPointKey)
									  .append(" OR ").append(cpadAlias).append('.').append(CPadTouchscreenTable.PayPointKey).append('=').append(payPointKey)
									  .append(" OR ").append(netLinkAlias).append('.').append(NetLinkTable.PayPointKey).append('=').append(payPointKey)
									  .append(" OR ").append(payStationAlias).append('.').append(PayStationTable.PayPointKey).append('=').append(payPointKey)
									  .append(')');
		}
		if (dequeueAction !=null){
			sqlWhere.append(" AND ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.DequeueAction).append(" = ").append(getDbDriver().getSqlString(dequeueAction.getKey()));

			// If both flags of a pair are set, only the first applies: showFreeJobsOnly wins over
			// showPaidJobsOnly and showUserDiscardsOnly over showRuleDiscardsOnly; free means
			// AmountPaid equals 0.
			if(dequeueAction.equals(DequeueActionType.Print)) {
				if (showFreeJobsOnly) {
					sqlWhere.append(" AND ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.AmountPaid).append(" = 0 ");
				} else if (showPaidJobsOnly) {
					sqlWhere.append(" AND ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.AmountPaid).append(" > 0 ");
				}
			} else if (dequeueAction.equals(DequeueActionType.Discard)) {
				if (showUserDiscardsOnly) {
					// A discard with no DequeByRule value counts as a user discard, and one with a
					// value as a rule discard.
					sqlWhere.append(" AND ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.DequeByRule).append(" IS NULL");
				} else if (showRuleDiscardsOnly) {
					sqlWhere.append(" AND ").append(dequeuedJobAlias).append('.').append(DequeuedJobTable.DequeByRule).append(" IS NOT NULL");
				}
			}
		}
		// ORDER BY is appended to the WHERE builder because it must follow the last filter; the
		// group column sorts first so each group's rows sit together.
		if (groupBy !=null){
			sqlWhere.append(" ORDER BY ");
			if (groupBy.equals(ReportGroupByType.PrintQueueType)) {
				sqlWhere.append(printQueueAlias).append('.').append(PrintQueueTable.QueueName);
			} else if (groupBy.equals(ReportGroupByType.PrintServerType)) {
				sqlWhere.append(printServerAlias).append('.').append(PrintServerTable.PrintServerName);
			} else if (groupBy.equals(ReportGroupByType.PrintJobRefNoType)) {
				sqlWhere.append(dequeuedJobAlias).append('.').append(DequeuedJobTable.RefNo);
			}
		}
		// orderBy becomes the only sort key when there is no grouping and the second one
		// otherwise, so PrintServerType with User sorts by server name and then by user name.
		if (orderBy !=null){
			if (groupBy == null){
				sqlWhere.append(" ORDER BY ");
			}else {
				sqlWhere.append(", ");
			}
			if (orderBy.equals(ReportOrderByType.DequeDate)) {
				sqlWhere.append(dequeuedJobAlias).append('.').append(DequeuedJobTable.DequeueDate);
			} else if (orderBy.equals(ReportOrderByType.SubmitDate)) {
				sqlWhere.append(dequeuedJobAlias).append('.').append(DequeuedJobTable.Submitted);
			} else if (orderBy.equals(ReportOrderByType.User)) {
				sqlWhere.append(dequeuedJobAlias).append('.').append(DequeuedJobTable.UserName);
			} else if (orderBy.equals(ReportOrderByType.Workstation)) {
				sqlWhere.append(dequeuedJobAlias).append('.').append(DequeuedJobTable.MachineName);
			}
		}

		// The two builders are joined with no separator, since each WHERE and ORDER BY fragment
		// begins with a space; limit is passed on unchanged and may be null.
		return createReport("Print Job Listing Report", sqlSelect.toString()+sqlWhere.toString(), limit);
	}

}
