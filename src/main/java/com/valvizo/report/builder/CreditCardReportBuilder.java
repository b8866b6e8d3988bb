/*
 * Builds the credit card transaction report by merging the current and history transaction tables
 * with UNION ALL, each joined to account IDs. The select helper writes both halves with matching
 * columns and a date filter of their own. The date range is therefore bound twice, and the result
 * becomes the report's table model and data source.
 */
package com.valvizo.report.builder;

import com.valvizo.exception.AppException;
import com.valvizo.report.ReportSourceData;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.table.AccountTable;
import com.valvizo.table.CreditCardTranHistoryTable;
import com.valvizo.table.CreditCardTranTable;
import com.valvizo.types.ReportLayoutType;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * Lists the credit card transactions of a date range, both the open ones and those the nightly
 * process has moved to the history table, in date order.
 */
public class CreditCardReportBuilder extends BaseReportBuilder
{
   public CreditCardReportBuilder(ReportSourceData sourceData, ReportLayoutType layoutType)
   {
      super(sourceData, layoutType);
   }

   /**
    * Both dates are required, since getTimeInMillis is called on each, and both bounds are
    * inclusive.
    */
   public JasperPrint buildReport(Calendar startDate, Calendar endDate) throws AppException
   {
      // The halves list the same fields in the same order, because UNION ALL pairs columns by
      // position and keeps every row of both. ORDER BY 1 sorts the merged rows by their first
      // column, the transaction date.
      String sql = select(CreditCardTranTable.Table, CreditCardTranTable.TranDate, CreditCardTranTable.AccountKey,
            CreditCardTranTable.CreditCardTypeKey, CreditCardTranTable.LastFour, CreditCardTranTable.TranAmount,
            CreditCardTranTable.GatewayFee, CreditCardTranTable.TotalTranAmount, CreditCardTranTable.StatusKey,
            CreditCardTranTable.GatewayRefNo)
         + " UNION ALL "
         + select(CreditCardTranHistoryTable.Table, CreditCardTranHistoryTable.TranDate, CreditCardTranHistoryTable.AccountKey,
            CreditCardTranHistoryTable.CreditCardTypeKey, CreditCardTranHistoryTable.LastFour, CreditCardTranHistoryTable.TranAmount,
            CreditCardTranHistoryTable.GatewayFee, CreditCardTranHistoryTable.TotalTranAmount, CreditCardTranHistoryTable.StatusKey,
            CreditCardTranHistoryTable.GatewayRefNo)
         + " ORDER BY 1";

      PreparedStatement statement = null;
      try
      {
         getSqlWorkUnit().begin();
         statement = prepareStatement(sql);
         // Each half has a start placeholder and an end placeholder. The pass with i = 0 binds
         // indexes 1 and 2 of the current table's half, and the pass with i = 2 binds 3 and 4 of
         // the history half.
         for (int i = 0; i < 4; i += 2)
         {
            statement.setTimestamp(i + 1, new Timestamp(startDate.getTimeInMillis()));
            statement.setTimestamp(i + 2, new Timestamp(endDate.getTimeInMillis()));
         }
         ReportTableModel reportTable = generateTableModel(statement.executeQuery());
         getSourceData().setJRDataSource(new JRTableModelDataSourceEx(reportTable));
         getSourceData().setReportTable(reportTable);
         return fillReport();
      }
      catch (SQLException ex)
      {
         throw new AppException("Failed to query the credit card transactions", ex);
      }
      finally
      {
         closeStatement(statement);
         getSqlWorkUnit().end();
      }
   }

   /**
    * The transaction fields with the account ID in second place, for the given date range.
    */
   private static String select(TableDescriptor table, FieldDescriptor tranDate, FieldDescriptor accountKey,
         FieldDescriptor... fields)
   {
      // The date comes first and the account ID second, then the given fields, in both halves.
      StringBuilder sql = new StringBuilder("SELECT t.").append(tranDate).append(", a.").append(AccountTable.AccountID);
      for (FieldDescriptor field : fields)
      {
         sql.append(", t.").append(field);
      }
      // The LEFT JOIN keeps transactions whose account key matches no account, giving them a null
      // account ID.
      return sql.append(" FROM ").append(table).append(" t LEFT JOIN ").append(AccountTable.Table).append(" a ON t.")
         .append(accountKey).append(" = a.").append(AccountTable.AccountKey)
         .append(" WHERE t.").append(tranDate).append(" >= ? AND t.").append(tranDate).append(" <= ?").toString();
   }
}
