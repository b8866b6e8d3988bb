/*
 * Builds the print queue listing through QueryDef rather than hand-written SQL. It registers the
 * queue, price sheet, rule and server tables under aliases, adds joins outward from the queue,
 * picks the columns, filters and sorts, then hands the generated SELECT to createReport. The
 * output lists each queue that is not hidden, ordered by server name and then queue name.
 */
package com.valvizo.report.builder;

import com.valvizo.exception.AppException;
import com.valvizo.report.ReportSourceData;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.table.PriceSheetTable;
import com.valvizo.table.PrintQueueTable;
import com.valvizo.table.PrintServerTable;
import com.valvizo.table.QRuleTable;
import com.valvizo.types.ReportLayoutType;

import net.sf.jasperreports.engine.JasperPrint;

public class PrintQueueListingReportBuilder extends BaseReportBuilder {

	public PrintQueueListingReportBuilder(ReportSourceData datasource, ReportLayoutType reportLayoutType) {
		super(datasource, reportLayoutType);
	}

	public JasperPrint buildReport() throws AppException {
		QueryDef queryDef = new QueryDef(getDataSource().getDatabaseDriver());
		queryDef.addTable(PrintQueueTable.Table, "pq");
		queryDef.addTable(PriceSheetTable.Table, "ps");
		queryDef.addTable(QRuleTable.Table, "qr");
		queryDef.addTable(PrintServerTable.Table, "psvr");
		// All three joins are LEFT joins, so a queue with no price sheet, no auto-discard rule or
		// no matching server still appears, with those columns empty.
		JoinDef joinDef = new JoinDef(PriceSheetTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(PrintQueueTable.PriceSheetID, PriceSheetTable.PriceSheetID);
		queryDef.addJoin(joinDef);
		joinDef = new JoinDef(QRuleTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(PrintQueueTable.AutoDiscardRuleKey, QRuleTable.Key);
		queryDef.addJoin(joinDef);
		joinDef = new JoinDef(PrintServerTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(PrintQueueTable.PrintServerKey, PrintServerTable.PrintServerKey);
		queryDef.addJoin(joinDef);
		queryDef.addField(PrintServerTable.PrintServerName);
		queryDef.addField(PrintQueueTable.QueueName);
		queryDef.addField(PrintQueueTable.VirtualPrinter);
		queryDef.addField(PrintQueueTable.Status);
		queryDef.addField(PriceSheetTable.PriceSheetName);
		queryDef.addField(PrintQueueTable.PrinterIpAddress);
		queryDef.addField(PrintQueueTable.JobExpiry);
		queryDef.addField(PrintQueueTable.JobHistoryLifeSpan);
		queryDef.addField(PrintQueueTable.OperatingPageCost);
		queryDef.addField(PrintQueueTable.PagePerMinute);
		queryDef.addField(QRuleTable.RuleName);
		queryDef.addField(PrintQueueTable.AutoDuplex);
		queryDef.addField(PrintQueueTable.BannerPosition);
		// Hidden queues are left out by requiring the Hidden column to be false.
		queryDef.addParameter(PrintQueueTable.Hidden, false);
		queryDef.addSortField(PrintServerTable.PrintServerName);
		queryDef.addSortField(PrintQueueTable.QueueName);
		return createReport("Print Queue Listing Report", queryDef.getSelectSQL());
	}
	
}
