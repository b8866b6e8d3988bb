/*
 * Lists each pay station with its account ID, its settings, and the print queues and servers
 * linked to it. The query starts from the pay station table and LEFT JOINs outward. As a result, a
 * station appears even without an account or queue, and a station with several queue rows appears
 * once per queue. The SQL has no ORDER BY, so row order is left to the database before
 * createReport builds the report.
 */
package com.valvizo.report.builder;

import com.valvizo.exception.AppException;
import com.valvizo.report.ReportSourceData;
import com.valvizo.table.AccountTable;
import com.valvizo.table.PayStationQueuesTable;
import com.valvizo.table.PayStationTable;
import com.valvizo.table.PrintQueueTable;
import com.valvizo.table.PrintServerTable;
import com.valvizo.types.ReportLayoutType;

import net.sf.jasperreports.engine.JasperPrint;

public class PayStationListingReportBuilder extends BaseReportBuilder
{
   public PayStationListingReportBuilder(ReportSourceData sourceData, ReportLayoutType layoutType)
   {
      super(sourceData, layoutType);
   }

   public JasperPrint buildReport() throws AppException
   {
      // The aliases are held in variables so every column reference and ON clause uses the same
      // name. Here "ps" is the pay station; the print server uses "s".
      String accountAlias          = "a";
      String paystationAlias       = "ps";
      String paystationQueuesAlias = "psq";
      String printQueueAlias       = "pq";
      String printServerAlias      = "s";

      StringBuilder sqlSelect = new StringBuilder();
      sqlSelect.append   ("SELECT ")
         .append(accountAlias).append('.').append(AccountTable.AccountID).append(", ")
         .append(paystationAlias).append('.').append(PayStationTable.Description).append(", ")
         .append(paystationAlias).append('.').append(PayStationTable.PayStationMode).append(", ")
         .append(paystationAlias).append('.').append(PayStationTable.InitialView).append(", ")
         .append(paystationAlias).append('.').append(PayStationTable.RefreshInterval).append(", ")
         .append(paystationAlias).append('.').append(PayStationTable.RestartTimeout).append(", ")
         .append(paystationAlias).append('.').append(PayStationTable.CardReaderID).append(", ")
         .append(paystationAlias).append('.').append(PayStationTable.CardReaderSettings).append(", ")
         .append(printQueueAlias).append('.').append(PrintQueueTable.QueueName).append(", ")
         .append(printServerAlias).append('.').append(PrintServerTable.PrintServerName);

      sqlSelect.append   (" FROM ")
         .append(PayStationTable.Table).append(' ').append(paystationAlias);
      sqlSelect.append   (" LEFT JOIN ")
         .append(AccountTable.Table).append(' ').append(accountAlias);
      sqlSelect.append   (" ON ")
         .append(paystationAlias).append('.').append(PayStationTable.AccountKey)
         .append(" = ")
         .append(accountAlias).append('.').append(AccountTable.AccountKey);
      // Queue rows are matched by comparing the station's AccountKey with PayStationAccountKey, so
      // the account key is what ties a station to its queues.
      sqlSelect.append   (" LEFT JOIN ")
         .append(PayStationQueuesTable.Table).append(' ').append(paystationQueuesAlias);
      sqlSelect.append   (" ON ")
         .append(paystationAlias).append('.').append(PayStationTable.AccountKey)
         .append(" = ")
         .append(paystationQueuesAlias).append('.').append(PayStationQueuesTable.PayStationAccountKey);
      sqlSelect.append   (" LEFT JOIN ")
         .append(PrintQueueTable.Table).append(' ').append(printQueueAlias);
      // A queue is named by its print server and queue number together, as queue numbers repeat
      // across servers.
      sqlSelect.append   (" ON ")
         .append(paystationQueuesAlias).append('.').append(PayStationQueuesTable.PrintServerKey)
         .append(" = ")
         .append(printQueueAlias).append('.').append(PrintQueueTable.PrintServerKey)
         .append(" AND ")
         .append(paystationQueuesAlias).append('.').append(PayStationQueuesTable.QueueNo)
         .append(" = ")
         .append(printQueueAlias).append('.').append(PrintQueueTable.QueueNo);
      // The print server is reached through the queue's server key, so when no queue matches, the
      // server columns are null as well.
      sqlSelect.append   (" LEFT JOIN ")
         .append(PrintServerTable.Table).append(' ').append(printServerAlias);
      sqlSelect.append   (" ON ")
         .append(printQueueAlias).append('.').append(PrintQueueTable.PrintServerKey)
         .append(" = ")
         .append(printServerAlias).append('.').append(PrintServerTable.PrintServerKey);

      // The heading passed to createReport reads ReleaseStation rather than PayStation.
      return createReport("ReleaseStation Listing Report", sqlSelect.toString());
   }
}
