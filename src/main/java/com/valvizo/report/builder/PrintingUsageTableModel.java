/*
 * Serves the report rows with three extra integer columns (paid jobs, free jobs and printed
 * pages), whose values are looked up per row by account key in maps filled through the store
 * methods. fillFromResultSet loads the base rows, locates the account key column and appends the
 * three columns, and it must run before getValueAt.
 */
package com.valvizo.report.builder;

import com.valvizo.exception.AppException;
import com.valvizo.table.AccountTable;

import java.sql.ResultSet;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintingUsageTableModel extends ReportTableModel {

  private static final long serialVersionUID = -157664582996408092L;
  
  @SuppressWarnings("unused")
  private static final Logger log = LoggerFactory.getLogger(AccountActivityTableModel.class);

  /**
   * Keyed by account key, and a key with no entry reads as 0.
   */
  private Map<Integer, Integer> acctToPaidJobCountMap = new HashMap<Integer, Integer>();
  private Map<Integer, Integer> acctToFreeJobCountMap = new HashMap<Integer, Integer>();
  private Map<Integer, Integer> acctToPrintedPagesMap = new HashMap<Integer, Integer>();
  /**
   * All four indexes are set in fillFromResultSet.
   */
  private int acctCol;
  private int paidJobsIndex;
  private int freeJobsIndex;
  private int printedPagesIndex;

  public PrintingUsageTableModel(Calendar startDate, Calendar endDate) {
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    // When acctCol holds -1, every cell reads null, including the base columns.
    if (acctCol == -1)  return null;
    if (columnIndex == paidJobsIndex) {
      // The account key cell must hold an Integer, which is unboxed for the map lookup.
      int acctKey = (Integer)super.getValueAt(rowIndex, acctCol);
      Integer paidJobsCount =acctToPaidJobCountMap.get(acctKey);
      // An account with no stored count shows 0 rather than null.
      if (paidJobsCount == null) return 0;
      return paidJobsCount;
    } else if (columnIndex == freeJobsIndex) {
      int acctKey = (Integer)super.getValueAt(rowIndex, acctCol);
      Integer freeJobsCount =acctToFreeJobCountMap.get(acctKey);
      if (freeJobsCount == null) return 0;
      return freeJobsCount;
    } else if (columnIndex == printedPagesIndex) {
      int acctKey = (Integer)super.getValueAt(rowIndex, acctCol);
      Integer printedPagesCount = acctToPrintedPagesMap.get(acctKey);
      if (printedPagesCount == null) return 0;
      return printedPagesCount;
    }
    // Columns other than the three extra ones come straight from the base rows.
    return super.getValueAt(rowIndex, columnIndex);
  }

  @Override
  public void fillFromResultSet(ResultSet reportResultSet) throws AppException {
    super.fillFromResultSet(reportResultSet);
    acctCol = findColumn(AccountTable.AccountKey.getFieldName());
    // Each extra column's index comes from addColumn and is the value getValueAt compares against.
    paidJobsIndex = addColumn("paidjobs", Integer.class);
    freeJobsIndex = addColumn("freejobs", Integer.class);
    printedPagesIndex = addColumn("printedpages", Integer.class);
  }
  
  /**
   * put replaces any earlier count stored for the same account.
   */
  public final void storePaidPrintJobCount(int acctKey, int paidCount) {
    acctToPaidJobCountMap.put(acctKey, paidCount);
  }
  
  public final void storeFreePrintJobCount(int acctKey, int freeCount) {
    acctToFreeJobCountMap.put(acctKey, freeCount);
  }
  
  public final void storePrintedPagesCount(int acctKey, int printedPages) {
    acctToPrintedPagesMap.put(acctKey, printedPages);
  }
}
