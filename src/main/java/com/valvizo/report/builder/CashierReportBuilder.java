/*
 * Builds the cashier journal report from one query joining journal rows to their cashier accounts,
 * with optional date and account filters. The query runs inside the base builder's SQL work unit.
 * Its result becomes a table model, which is handed to the source data as both the data source and
 * the table before the report is filled.
 */
package com.valvizo.report.builder;

import com.valvizo.exception.AppException;
import com.valvizo.report.ReportSourceData;
import com.valvizo.table.AccountTable;
import com.valvizo.table.CashierJournalTable;
import com.valvizo.types.ReportLayoutType;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * Lists the cashier journal (deposits and closeouts) per cashier account, optionally limited to
 * one cashier's account.
 */
public class CashierReportBuilder extends BaseReportBuilder
{
   public CashierReportBuilder(ReportSourceData sourceData, ReportLayoutType layoutType)
   {
      super(sourceData, layoutType);
   }

   /**
    * A null date leaves that side of the range open; a null account lists every cashier.
    */
   public JasperPrint buildReport(Calendar startDate, Calendar endDate, String account) throws AppException
   {
      // Bind values are added in the order their ? placeholders are appended below, so the two
      // stay in step.
      List<Object> values = new ArrayList<Object>();
      // WHERE 1 = 1 lets each optional filter begin with AND.
      StringBuilder sql = new StringBuilder("SELECT ")
         .append("a.").append(AccountTable.AccountID).append(", ")
         .append("cj.").append(CashierJournalTable.EventDate).append(", ")
         .append("cj.").append(CashierJournalTable.EventType).append(", ")
         .append("cj.").append(CashierJournalTable.TargetAccountId).append(", ")
         .append("cj.").append(CashierJournalTable.CashierPaymentType).append(", ")
         .append("cj.").append(CashierJournalTable.DepositAmount).append(", ")
         .append("cj.").append(CashierJournalTable.CloseoutAmount)
         .append(" FROM ").append(CashierJournalTable.Table).append(" cj JOIN ").append(AccountTable.Table).append(" a ON ")
         .append("cj.").append(CashierJournalTable.AccountKey).append(" = a.").append(AccountTable.AccountKey)
         .append(" WHERE 1 = 1");
      // Both date bounds are inclusive. With only an end date and account C1 given, the clause
      // reads WHERE 1 = 1 AND event date <= ? AND account ID = ?, and values holds the end
      // timestamp then C1.
      if (startDate != null)
      {
         sql.append(" AND cj.").append(CashierJournalTable.EventDate).append(" >= ?");
         values.add(new Timestamp(startDate.getTimeInMillis()));
      }
      if (endDate != null)
      {
         sql.append(" AND cj.").append(CashierJournalTable.EventDate).append(" <= ?");
         values.add(new Timestamp(endDate.getTimeInMillis()));
      }
      if (account != null)
      {
         sql.append(" AND a.").append(AccountTable.AccountID).append(" = ?");
         values.add(account);
      }
      // Ordering by account first keeps each cashier's entries together, in date order.
      sql.append(" ORDER BY a.").append(AccountTable.AccountID).append(", cj.").append(CashierJournalTable.EventDate);

      PreparedStatement statement = null;
      try
      {
         getSqlWorkUnit().begin();
         statement = prepareStatement(sql.toString(), values.toArray());
         ReportTableModel reportTable = generateTableModel(statement.executeQuery());
         getSourceData().setJRDataSource(new JRTableModelDataSourceEx(reportTable));
         getSourceData().setReportTable(reportTable);
         return fillReport();
      }
      catch (SQLException ex)
      {
         throw new AppException("Failed to query the cashier journal", ex);
      }
      finally
      {
         // Runs on success and failure alike, so the statement is closed and the work unit begun
         // above is always ended.
         closeStatement(statement);
         getSqlWorkUnit().end();
      }
   }
}
