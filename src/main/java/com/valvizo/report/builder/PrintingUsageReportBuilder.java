/*
 * Builds a printing usage report with one row per account and purse, giving deposits and payments
 * totalled over an inclusive date range, plus per-account counts of paid and free print jobs.
 * buildReport gets the main SQL from buildQuery, which also keeps the dates in fields, and passes
 * it to createReport from the base class. generateTableModel fills a PrintingUsageTableModel from
 * the main result, then runs two grouped count queries over dequeued jobs and stores their counts
 * in the model, which serves them as extra columns. buildQuery must run before generateTableModel,
 * because the count queries read the stored dates.
 */
package com.valvizo.report.builder;

import com.valvizo.exception.AppException;
import com.valvizo.extended.ListStringData;
import com.valvizo.report.ReportSourceData;
import com.valvizo.table.AccountTable;
import com.valvizo.table.ClassMemberTable;
import com.valvizo.table.DequeuedJobTable;
import com.valvizo.table.ValviZoUserTable;
import com.valvizo.table.PurseTable;
import com.valvizo.table.TranHistoryTable;
import com.valvizo.table.TranLedgerTable;
import com.valvizo.types.AccountType;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.ReportLayoutType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import net.sf.jasperreports.engine.JasperPrint;

public class PrintingUsageReportBuilder extends BaseReportBuilder {

  /**
   * Set by each buildQuery call so that generateTableModel and both job-count queries use the same
   * range as the main query, which means one builder holds one range at a time.
   */
  private Calendar        startDate                   ;
  private Calendar        endDate                     ;
  
  /**
   * CTOR
   * @param sourceData
   * @param layoutType
   */
  public PrintingUsageReportBuilder(ReportSourceData sourceData, ReportLayoutType layoutType) {
    super(sourceData, layoutType);
  }

  /**
   * Build and return the report
   * @param startDate
   * @param endDate
   * @param purseKeys
   * @return the filled report
   * @throws AppException
   */
  public JasperPrint buildReport(Calendar startDate, Calendar endDate, List<Integer> purseKeys) throws AppException {
    // Building the query has to come first, since it also stores the date range that the table
    // model and count queries read later.
    String reportQuery = buildQuery(startDate, endDate, purseKeys);
    return createReport("Printing Usage Report", reportQuery);
  }

  /**
   * Builds a derived-table query. The inner SELECT joins account, user, class member and purse,
   * and computes Deposits and Payments with correlated subqueries. The outer SELECT keeps rows
   * where either total is positive and orders them by AccountID. Dates and keys go into the SQL
   * text through the driver's formatting calls. An empty purseKeys list means no purse filter, and
   * a null list fails at size().
   */
  private String buildQuery(Calendar startDate, Calendar endDate, List<Integer> purseKeys) throws AppException {
    this.startDate = startDate;
    this.endDate = endDate;

    // These aliases serve both the joins and the correlated subqueries, which reach the current
    // outer account and purse rows through acct and purse.
    String TranLedgerAlias   = "tl"     ;
    String TranHistoryAlias    = "th"     ;
    String PurseAlias        = "purse"   ;
    String AccountAlias      = "acct"    ;
    String ValviZoUserAlias      = "u"    ;
    String ClassMemberAlias  = "cm";
    
    ////////////////////
    // select clause  //
    ////////////////////
    
    StringBuilder selectAndJoin = new StringBuilder();
    
    // The outer list names the inner columns with the a. prefix, so the field names written by the
    // inner select and the Deposits and Payments aliases must match these names.
    selectAndJoin.append("SELECT a.AccountKey, a.AccountID, a.LastName, a.FirstName, a.RefNo, a.PurseKey, a.PurseName,a.Deposits, a.Payments FROM ("); 
    selectAndJoin.append("SELECT ");
    selectAndJoin.append(AccountAlias).append('.').append(AccountTable.AccountKey   ).append(", ");  // a.AccountKey    
    selectAndJoin.append(AccountAlias).append('.').append(AccountTable.AccountID    ).append(", ");  // a.AccountID    
    selectAndJoin.append(ValviZoUserAlias)  .append('.').append(ValviZoUserTable.LastName   ).append(", ");  // a.LastName
    selectAndJoin.append(ValviZoUserAlias)  .append('.').append(ValviZoUserTable.FirstName  ).append(", ");  // a.FirstName
    selectAndJoin.append(AccountAlias).append('.').append(AccountTable.RefNo        ).append(", ");  // a.RefNo
    selectAndJoin.append(PurseAlias  ).append('.').append(PurseTable.PurseKey     ).append(", ");  // a.PurseKey        
    selectAndJoin.append(PurseAlias  ).append('.').append(PurseTable.PurseName    ).append(", ");  // a.PurseName        

    // Deposits - credits summed per purse from both the history and the ledger
    selectAndJoin.append("coalesce((SELECT sum("                   );
    selectAndJoin.append(TranHistoryTable.Credit                  );
    selectAndJoin.append(")"                                       );
    selectAndJoin.append(" FROM ").append(TranHistoryTable.Table).append(' ').append(TranHistoryAlias );
    selectAndJoin.append(" WHERE "                                 );
    selectAndJoin.append(TranHistoryAlias  ).append('.').append(TranHistoryTable.AccountKey).append(" = ").append(AccountAlias).append('.').append(AccountTable.AccountKey);
    selectAndJoin.append(" AND "                                 );
    selectAndJoin.append(TranHistoryAlias  ).append('.').append(TranHistoryTable.PurseKey).append(" = ").append(PurseAlias  ).append('.').append(PurseTable.PurseKey            );
    selectAndJoin.append(" AND "                                 );
    // Only transactions whose account type equals the ContraAsset key are counted, and the key is
    // quoted as a SQL string by the driver.
    selectAndJoin.append(TranHistoryAlias  ).append('.').append(TranHistoryTable.AccountType).append(" = ").append(getDbDriver().getSqlString(AccountType.ContraAsset.getKey()));
    // Both date bounds are inclusive, using the same startDate and endDate in all four subqueries.
    selectAndJoin.append(" AND "                                 ).append(TranHistoryAlias  ).append('.').append(TranHistoryTable.TranDate     ).append(" >= ").append(getDbDriver().getSqlDateTime(startDate));
    selectAndJoin.append(" AND "                                 ).append(TranHistoryAlias  ).append('.').append(TranHistoryTable.TranDate     ).append(" <= ").append(getDbDriver().getSqlDateTime(endDate  ));
    // coalesce turns an empty sum, which is NULL, into 0 so the addition still yields a number.
    // For example, history credits of 5.00 and no ledger rows give 5.00 + 0 = 5.00 rather than
    // NULL.
    selectAndJoin.append("),0)"                              );
    selectAndJoin.append(" + "                               );
    selectAndJoin.append("coalesce((SELECT sum("                   );
    selectAndJoin.append(TranLedgerTable.Credit                  );
    selectAndJoin.append(")"                                       );
    selectAndJoin.append(" FROM ").append(TranLedgerTable.Table).append(' ').append(TranLedgerAlias );
    selectAndJoin.append(" WHERE "                                 );
    selectAndJoin.append(TranLedgerAlias  ).append('.').append(TranLedgerTable.AccountKey).append(" = ").append(AccountAlias).append('.').append(AccountTable.AccountKey);
    selectAndJoin.append(" AND "                                 );
    selectAndJoin.append(TranLedgerAlias  ).append('.').append(TranLedgerTable.PurseKey).append(" = ").append(PurseAlias  ).append('.').append(PurseTable.PurseKey            );
    selectAndJoin.append(" AND "                                 );
    selectAndJoin.append(TranLedgerAlias  ).append('.').append(TranLedgerTable.AccountType).append(" = ").append(getDbDriver().getSqlString(AccountType.ContraAsset.getKey()));
    selectAndJoin.append(" AND "                                 ).append(TranLedgerAlias  ).append('.').append(TranLedgerTable.TranDate     ).append(" >= ").append(getDbDriver().getSqlDateTime(startDate));
    selectAndJoin.append(" AND "                                 ).append(TranLedgerAlias  ).append('.').append(TranLedgerTable.TranDate     ).append(" <= ").append(getDbDriver().getSqlDateTime(endDate  ));
    selectAndJoin.append("),0)"                              );
    selectAndJoin.append(" AS Deposits");
    selectAndJoin.append(", ");
    
    // Payments
    selectAndJoin.append("coalesce((select sum("                   );
    // Payments mirrors Deposits over the Debit columns with the same account, purse, account type
    // and date conditions. A change to one filter normally belongs in all four subqueries.
    selectAndJoin.append(TranHistoryTable.Debit                   );
    selectAndJoin.append(")"                                       );
    selectAndJoin.append(" FROM ").append(TranHistoryTable.Table).append(' ').append(TranHistoryAlias );
    selectAndJoin.append(" WHERE "                                 );
    selectAndJoin.append(TranHistoryAlias  ).append('.').append(TranHistoryTable.AccountKey).append(" = ").append(AccountAlias).append('.').append(AccountTable.AccountKey);
    selectAndJoin.append(" AND "                                 );
    selectAndJoin.append(TranHistoryAlias  ).append('.').append(TranHistoryTable.PurseKey).append(" = ").append(PurseAlias  ).append('.').append(PurseTable.PurseKey    );
    selectAndJoin.append(" AND "                                 );
    selectAndJoin.append(TranHistoryAlias  ).append('.').append(TranHistoryTable.AccountType).append(" = ").append(getDbDriver().getSqlString(AccountType.ContraAsset.getKey()));
    selectAndJoin.append(" AND "                                 ).append(TranHistoryAlias  ).append('.').append(TranHistoryTable.TranDate     ).append(" >= ").append(getDbDriver().getSqlDateTime(startDate));
    selectAndJoin.append(" AND "                                 ).append(TranHistoryAlias  ).append('.').append(TranHistoryTable.TranDate     ).append(" <= ").append(getDbDriver().getSqlDateTime(endDate  ));
    selectAndJoin.append("),0)"                              );
    selectAndJoin.append(" + "                               );
    selectAndJoin.append("coalesce((select sum("                   );
    selectAndJoin.append(TranLedgerTable.Debit                   );
    selectAndJoin.append(")"                                       );
    selectAndJoin.append(" FROM ").append(TranLedgerTable.Table).append(' ').append(TranLedgerAlias );
    selectAndJoin.append(" WHERE "                                 );
    selectAndJoin.append(TranLedgerAlias  ).append('.').append(TranLedgerTable.AccountKey).append(" = ").append(AccountAlias).append('.').append(AccountTable.AccountKey);
    selectAndJoin.append(" AND "                                 );
    selectAndJoin.append(TranLedgerAlias  ).append('.').append(TranLedgerTable.PurseKey).append(" = ").append(PurseAlias  ).append('.').append(PurseTable.PurseKey    );
    selectAndJoin.append(" AND "                                 );
    selectAndJoin.append(TranLedgerAlias  ).append('.').append(TranLedgerTable.AccountType).append(" = ").append(getDbDriver().getSqlString(AccountType.ContraAsset.getKey()));
    selectAndJoin.append(" AND "                                 ).append(TranLedgerAlias  ).append('.').append(TranLedgerTable.TranDate     ).append(" >= ").append(getDbDriver().getSqlDateTime(startDate));
    selectAndJoin.append(" AND "                                 ).append(TranLedgerAlias  ).append('.').append(TranLedgerTable.TranDate     ).append(" <= ").append(getDbDriver().getSqlDateTime(endDate  ));
    selectAndJoin.append("),0)"                              );
    selectAndJoin.append(" AS Payments ");

    
    //------------------------------------------------------------------------
    // we are suming up all the transation in the ledger then the history 

    selectAndJoin.append("FROM ");                                                         

 
    // detail user or parent information
    selectAndJoin.append(AccountTable.Table).append(' ').append(AccountAlias)      ;       
    // Inner joins keep only accounts that have a user row and at least one class membership.
    selectAndJoin.append(" INNER JOIN ").append(ValviZoUserTable.Table).append(' ').append(ValviZoUserAlias );                                                   
    selectAndJoin.append(" ON ").append(AccountAlias    ).append('.').append(AccountTable.AccountKey    ).append(" = "    );
    selectAndJoin.append(ValviZoUserAlias ).append('.').append(ValviZoUserTable.AccountKey    );                         
                
   
    // class member table
    selectAndJoin.append(" INNER JOIN ").append(ClassMemberTable.Table).append(' ').append(ClassMemberAlias ); // INNER JOIN      
    // An account in several classes produces one joined row per class, and each of those rows
    // pairs with that class's purses.
    selectAndJoin.append(" ON ").append(AccountAlias    ).append('.').append(AccountTable.AccountKey   ).append(" = "    );
    selectAndJoin.append(ClassMemberAlias).append('.').append(ClassMemberTable.AccountKey);        
                
    // purse table 
    selectAndJoin.append(" INNER JOIN ").append(PurseTable.Table).append(' ').append(PurseAlias );  // INNER JOIN
    // Purses are reached through the class rather than the account, so an account gets a row for
    // every purse of every class it belongs to.
    selectAndJoin.append(" ON ").append(ClassMemberAlias).append('.').append(ClassMemberTable.ClassKey).append(" = ");
    selectAndJoin.append(PurseAlias).append('.').append(PurseTable.ClassKey       );
    
    // With an empty list no filter is added, so every purse of the account's classes appears. The
    // IN condition sits in the ON clause of an inner join, where it narrows the result just as a
    // WHERE would.
    if (purseKeys.size() > 0) {
      ListStringData purseKeyData = new ListStringData();
      purseKeyData.addList(purseKeys);
      // The integer keys are rendered as a parenthesised list for the IN condition.
      String purseListForSql = purseKeyData.getEntryStringForSqlWithParens();
      selectAndJoin.append(" AND ").append(PurseAlias).append('.').append(PurseTable.PurseKey).append(" IN ").append(purseListForSql);
    }
    
    // The outer WHERE and ORDER BY refer to the derived table's columns through this alias.
    selectAndJoin.append(") a "); // this is the sub-query alias


    // Filtering on the computed totals needs the derived table, because column aliases cannot be
    // used in the WHERE of the SELECT that defines them. A row with Deposits 0 and Payments 2.50
    // stays, while one with both at 0 is dropped.
    selectAndJoin.append("WHERE a.Payments > 0 OR a.Deposits > 0 ");
    
    ////////////////////
    // order clause   //
    ////////////////////

    selectAndJoin.append("ORDER BY a.AccountID ");

    return selectAndJoin.toString();
  }

  /**
   * Counts print jobs with a positive amount paid for each dequeued account key within the stored
   * date range, then stores each count in the model. Accounts not in the main result are counted
   * too, but their counts are never looked up.
   */
  private void buildPaidPrintJobsQuery(PrintingUsageTableModel reportTable) throws AppException {
    String paidDequeuedJobAlias = "pdj";
    
    StringBuilder paidJobTotalsQuery = new StringBuilder();
    paidJobTotalsQuery.append("SELECT ").append(DequeuedJobTable.DequeuedAccountKey).append(", COUNT(*) AS PaidJobs");
    paidJobTotalsQuery.append(" FROM ").append(DequeuedJobTable.Table).append(' ').append(paidDequeuedJobAlias);
    paidJobTotalsQuery.append(" WHERE ").append(paidDequeuedJobAlias).append('.').append(DequeuedJobTable.DequeueAction);
    paidJobTotalsQuery.append(" = ").append(getDbDriver().getSqlString(DequeueActionType.Print.getKey()));
    // The "> 0.0" test here and the "= 0.0" test in the free-job query split print jobs into paid
    // and free, and a job with a negative amount falls in neither.
    paidJobTotalsQuery.append(" AND ").append(paidDequeuedJobAlias).append('.').append(DequeuedJobTable.AmountPaid).append(" > 0.0 AND ");
    paidJobTotalsQuery.append(paidDequeuedJobAlias).append('.').append(DequeuedJobTable.DequeueDate).append(" >= ");
    paidJobTotalsQuery.append(getDbDriver().getSqlDateTime(startDate)).append(" AND ");
    paidJobTotalsQuery.append(paidDequeuedJobAlias).append('.').append(DequeuedJobTable.DequeueDate).append(" <= ");
    paidJobTotalsQuery.append(getDbDriver().getSqlDateTime(endDate));
    // Grouping gives one row per account key, so column 1 is the key and column 2 is its count.
    paidJobTotalsQuery.append(" GROUP BY ").append(DequeuedJobTable.DequeuedAccountKey);
    
    try {
      ResultSet paidPrintJobResultSet = executeSqlQuery(paidJobTotalsQuery.toString());
      // The inner finally closes the result set whether reading succeeds or throws, and the outer
      // catch wraps any SQLException in an AppException, keeping it as the cause.
      try {
        while(paidPrintJobResultSet.next()) {
          int acctKey = paidPrintJobResultSet.getInt(1);
          int paidCount = paidPrintJobResultSet.getInt(2);
          reportTable.storePaidPrintJobCount(acctKey, paidCount);
        }
      } finally {
        closeResultSet(paidPrintJobResultSet);
      }
    } catch (SQLException e) {
      throw new AppException("SQL error getting paid print job count: " + e.getMessage(), e);
    }
  }
  
  /**
   * Same as the paid-job count, but it only counts print jobs whose amount paid is exactly 0.0
   * within the stored date range.
   */
  private void buildFreePrintJobsQuery(PrintingUsageTableModel reportTable) throws AppException {
    String freeDequeuedJobAlias = "fdj";
    
    StringBuilder freeJobTotalsQuery = new StringBuilder();
    freeJobTotalsQuery.append("SELECT ").append(DequeuedJobTable.DequeuedAccountKey).append(", COUNT(*) AS FreeJobs");
    freeJobTotalsQuery.append(" FROM ").append(DequeuedJobTable.Table).append(' ').append(freeDequeuedJobAlias);
    freeJobTotalsQuery.append(" WHERE ").append(freeDequeuedJobAlias).append('.').append(DequeuedJobTable.DequeueAction);
    freeJobTotalsQuery.append(" = ").append(getDbDriver().getSqlString(DequeueActionType.Print.getKey()));
    freeJobTotalsQuery.append(" AND ").append(freeDequeuedJobAlias).append('.').append(DequeuedJobTable.AmountPaid).append(" = 0.0 AND ");
    freeJobTotalsQuery.append(freeDequeuedJobAlias).append('.').append(DequeuedJobTable.DequeueDate).append(" >= ");
    freeJobTotalsQuery.append(getDbDriver().getSqlDateTime(startDate)).append(" AND ");
    freeJobTotalsQuery.append(freeDequeuedJobAlias).append('.').append(DequeuedJobTable.DequeueDate).append(" <= ");
    freeJobTotalsQuery.append(getDbDriver().getSqlDateTime(endDate));
    freeJobTotalsQuery.append(" GROUP BY ").append(DequeuedJobTable.DequeuedAccountKey);
    
    try {
      ResultSet freePrintJobResultSet = executeSqlQuery(freeJobTotalsQuery.toString());
      try {
        while(freePrintJobResultSet.next()) {
          int acctKey = freePrintJobResultSet.getInt(1);
          int freeCount = freePrintJobResultSet.getInt(2);
          reportTable.storeFreePrintJobCount(acctKey, freeCount);
        }
      } finally {
        closeResultSet(freePrintJobResultSet);
      }
    } catch (SQLException e) {
      throw new AppException("SQL error getting free print job count: " + e.getMessage(), e);
    }
  }
  
  
  /**
   * The rows are filled first because that sets the account and extra-column indexes. The counts
   * stored afterwards are read lazily by getValueAt, so the order of the two count queries does
   * not matter.
   */
  @Override
  protected ReportTableModel generateTableModel(ResultSet reportResultSet) throws AppException {
    PrintingUsageTableModel reportTable = new PrintingUsageTableModel(startDate, endDate);
    reportTable.fillFromResultSet(reportResultSet);
    buildPaidPrintJobsQuery(reportTable);
    buildFreePrintJobsQuery(reportTable);
    return reportTable;
  }

}
