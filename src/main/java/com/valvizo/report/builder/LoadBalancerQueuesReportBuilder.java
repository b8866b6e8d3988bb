/*
 * Lists every load-balance group with its print server, the queue it balances from, the queue it
 * balances onto with that queue's page rate, its rule name and its PPM adjustment. It then passes
 * the SQL and a title to createReport from the base builder. The query text is built from the
 * column-name constants of the table classes, so renaming a column there changes the SQL here.
 */
package com.valvizo.report.builder;

import com.valvizo.exception.AppException;
import com.valvizo.report.ReportSourceData;
import com.valvizo.table.LoadBalanceGroupTable;
import com.valvizo.table.PrintQueueTable;
import com.valvizo.table.PrintServerTable;
import com.valvizo.table.QRuleTable;
import com.valvizo.types.ReportLayoutType;

import net.sf.jasperreports.engine.JasperPrint;

public class LoadBalancerQueuesReportBuilder extends BaseReportBuilder
{
   public LoadBalancerQueuesReportBuilder(ReportSourceData sourceData, ReportLayoutType layoutType)
   {
      super(sourceData, layoutType);
   }

   public JasperPrint buildReport() throws AppException
   {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT");
      sql.append("  ps.").append(PrintServerTable.PrintServerName);
      sql.append(", ps.").append(PrintServerTable.PrintServerKey);
      // Both pq1 and pq2 return QueueName, so each one gets a quoted alias. Without them the two
      // columns would share one name in the result set, and the report could not tell the source
      // queue from the target.
      sql.append(", pq1.").append(PrintQueueTable.QueueName).append(" AS ").append("\"loadBalancerQueue\"");
      sql.append(", pq1.").append(PrintQueueTable.LoadBalanceGroupType);
      sql.append(", pq1.").append(PrintQueueTable.QueueNo);
      sql.append(", pq2.").append(PrintQueueTable.QueueName).append(" AS ").append("\"loadBalancedQueue\"");
      sql.append(", pq2.").append(PrintQueueTable.PagePerMinute);
      sql.append(", lbg.").append(LoadBalanceGroupTable.DBRRule);
      sql.append(", qr.").append(QRuleTable.RuleName);
      sql.append(", lbg.").append(LoadBalanceGroupTable.PPMAdjust);
      // Every join is LEFT, so a group whose server, queue or rule row is missing still appears,
      // with nulls in those columns.
      sql.append(" FROM ").append(LoadBalanceGroupTable.Table).append(" lbg");
      sql.append(" LEFT JOIN ").append(PrintServerTable.Table).append(" ps");
      sql.append(" ON ").append("lbg.").append(LoadBalanceGroupTable.PrintServerKey).append(" = ").append("ps.").append(PrintServerTable.PrintServerKey);
      sql.append(" LEFT JOIN ").append(PrintQueueTable.Table).append(" pq1");
      sql.append(" ON ").append("lbg.").append(LoadBalanceGroupTable.PrintServerKey).append(" = ").append("pq1.").append(PrintQueueTable.PrintServerKey);
      sql.append(" AND ").append("lbg.").append(LoadBalanceGroupTable.QueueNo).append(" = ").append("pq1.").append(PrintQueueTable.QueueNo);
      sql.append(" LEFT JOIN ").append(PrintQueueTable.Table).append(" pq2");
      // pq2 is found through the group's LB server key and LB queue number. This is a second
      // server-plus-number pair, separate from the one used for pq1.
      sql.append(" ON ").append("lbg.").append(LoadBalanceGroupTable.LBPrintServerKey).append(" = ").append("pq2.").append(PrintQueueTable.PrintServerKey);
      sql.append(" AND ").append("lbg.").append(LoadBalanceGroupTable.LBQueueNo).append(" = ").append("pq2.").append(PrintQueueTable.QueueNo);
      sql.append(" LEFT JOIN ").append(QRuleTable.Table).append(" qr");
      sql.append(" ON ").append("lbg.").append(LoadBalanceGroupTable.DBRRule).append(" = ").append("qr.").append(QRuleTable.Key);
      // Rows sort by server name, then by source queue name. Groups with no matching server sort
      // wherever the database places nulls.
      sql.append(" ORDER BY").append("  ps.").append(PrintServerTable.PrintServerName).append(", pq1.").append(PrintQueueTable.QueueName);
      
      return createReport("Load Balancer Queues Report", sql.toString());
   }
}
