/*
 * Adds four derived BigDecimal columns (starting balance, deposits, payments and ending balance)
 * to a report table model, taking their values per account-and-purse pair from maps instead of
 * from the query rows. fillFromResultSet loads the rows, finds the account and purse key columns
 * and appends the four columns. The store methods then fill per-pair maps that getValueAt reads on
 * demand. removeNoActivityAccounts drops rows whose pair has no stored starting balance, deposits
 * or payments, and a separate current-balance map is read only through getCurrentBalance.
 */
package com.valvizo.report.builder;

import com.valvizo.exception.AppException;
import com.valvizo.extended.Price;
import com.valvizo.table.AccountTable;
import com.valvizo.table.PurseTable;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccountUsageTableModel extends ReportTableModel {

    private static final long serialVersionUID = -4103276996280911102L;

    /**
     * All four maps use one key format, the account key and purse key joined by a hyphen, so
     * account 12 with purse 3 is stored under "12-3"; every method builds the key this way and
     * must keep doing so.
     */
    private Map<String, BigDecimal> purseToCurrentBalanceMap;
    private Map<String, BigDecimal> purseToStartingBalanceMap;
    private Map<String, BigDecimal> purseToDepositsMap;
    private Map<String, BigDecimal> purseToPaymentsMap;

    /**
     * Positions of the appended columns; they stay -1 until fillFromResultSet sets them from
     * addColumn.
     */
    private int startingBalanceColIndex;
    private int depositsColIndex;
    private int paymentsColIndex;
    private int endingBalanceColIndex;

    /**
     * Positions of the account and purse key columns in the query rows, set by findColumn in
     * fillFromResultSet; before that they hold the int default 0.
     */
    private int acctCol;
    private int purseCol;

    public AccountUsageTableModel() {
        purseToCurrentBalanceMap = new HashMap<String, BigDecimal>();
        purseToStartingBalanceMap = new HashMap<String, BigDecimal>();
        purseToDepositsMap = new HashMap<String, BigDecimal>();
        purseToPaymentsMap = new HashMap<String, BigDecimal>();

        startingBalanceColIndex = -1;
        depositsColIndex = -1;
        paymentsColIndex = -1;
        endingBalanceColIndex = -1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Only the four appended columns are computed here; any other index, including every query
        // column, falls through to the stored row value.
        if ((columnIndex == startingBalanceColIndex)
            || (columnIndex == endingBalanceColIndex)
            || (columnIndex == depositsColIndex)
            || (columnIndex == paymentsColIndex)) {
            // Without an account key column no map key can be built, so each computed column shows
            // zero.
            if (acctCol == -1)
                return new BigDecimal(0);

            // The casts assume the key columns hold Integer values.
            int acctKey = (Integer) super.getValueAt(rowIndex, acctCol);
            int purseKey = (Integer) super.getValueAt(rowIndex, purseCol);
            String mapKey = Integer.toString(acctKey) + '-'
                            + Integer.toString(purseKey);

            // make sure starting balance always have a value
            BigDecimal startingBalance = purseToStartingBalanceMap.get(mapKey);
            // Zero values are never stored in the maps, so a missing entry stands for a zero
            // starting balance; the ending balance below also starts from this value.
            if (startingBalance == null) {
                startingBalance = new BigDecimal(0);
            }

            if (columnIndex == startingBalanceColIndex) {
                return startingBalance;
            } else if (columnIndex == depositsColIndex) {
                // A missing entry means nothing or only a zero total was stored, and it is shown
                // as zero; payments below follow the same rule.
                BigDecimal deposits = purseToDepositsMap.get(mapKey);
                if (deposits == null)
                    return new BigDecimal(0);
                else
                    return deposits;
            } else if (columnIndex == paymentsColIndex) {
                BigDecimal payments = purseToPaymentsMap.get(mapKey);
                if (payments == null)
                    return new BigDecimal(0);
                else
                    return payments;
            } else if (columnIndex == endingBalanceColIndex) {
                // Ending balance is starting balance plus deposits minus payments, each missing
                // entry counted as zero: starting 100, deposits 25 and payments 40 give 85. It is
                // recomputed on every call, not stored.
                BigDecimal endingBalance = startingBalance;
                BigDecimal deposits = purseToDepositsMap.get(mapKey);
                if (deposits != null)
                    endingBalance = endingBalance.add(deposits);
                BigDecimal payments = purseToPaymentsMap.get(mapKey);
                if (payments != null)
                    endingBalance = endingBalance.subtract(payments);

                return endingBalance;
            }
        }
        return super.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public void fillFromResultSet(ResultSet reportResultSet) throws AppException {
        // The base fill runs first so that findColumn can see the query columns before the four
        // extra columns are added.
        super.fillFromResultSet(reportResultSet);

        acctCol = findColumn(AccountTable.AccountKey.getFieldName());
        purseCol = findColumn(PurseTable.PurseKey.getFieldName());

        // add extra columns to the table model
        startingBalanceColIndex = addColumn("startingBalance", BigDecimal.class);
        depositsColIndex = addColumn("deposits", BigDecimal.class);
        paymentsColIndex = addColumn("payments", BigDecimal.class);
        endingBalanceColIndex = addColumn("endingBalance", BigDecimal.class);
    }

    /**
     * Keeps a nonzero current balance for the pair and overwrites any earlier one; a zero at any
     * scale, such as 0.00, is not stored, so getCurrentBalance then falls back to Price.Zero.
     */
    public final void storeCurrentBalance(int acctKey, int purseKey,
                                          BigDecimal currentBalance) {
        // only store if value is not zero
        if (currentBalance.doubleValue() > 0.0 || currentBalance.doubleValue() < 0.0) {
            String mapKey = Integer.toString(acctKey) + '-'
                            + Integer.toString(purseKey);
            purseToCurrentBalanceMap.put(mapKey, currentBalance);
        }
    }

    /**
     * Converts the stored BigDecimal to a Price through its double value; pairs never stored, or
     * stored as zero, give Price.Zero.
     */
    public final Price getCurrentBalance(int acctKey, int purseKey) {
        String mapKey = Integer.toString(acctKey) + '-' + Integer.toString(purseKey);
        BigDecimal balance = purseToCurrentBalanceMap.get(mapKey);
        if (balance == null)
            return Price.Zero;
        else
            return new Price(balance.doubleValue());
    }

    /**
     * Sets the pair's starting balance and replaces any earlier value; a zero is skipped, which
     * leaves the pair without an entry, so removeNoActivityAccounts counts it as inactive.
     */
    public final void storeStartingBalance(int acctKey, int purseKey,
                                           BigDecimal startingBalance) {
        // never store 0.0 as a starting balance
        if (startingBalance.doubleValue() == 0.0)
            return;

        String mapKey = Integer.toString(acctKey) + '-'
                        + Integer.toString(purseKey);
        purseToStartingBalanceMap.put(mapKey, startingBalance);
    }

    /**
     * Replaces the pair's deposit total instead of adding to it; null or zero totals are ignored
     * and leave any earlier value in place.
     */
    public final void storeTotalCredits(int acctKey, int purseKey,
                                        BigDecimal deposits) {
        if (deposits == null || deposits.doubleValue() == 0.0)
            return;

        String mapKey = Integer.toString(acctKey) + '-'
                        + Integer.toString(purseKey);
        purseToDepositsMap.put(mapKey, deposits);
    }

    /**
     * Same rules as storeTotalCredits, applied to the payments map.
     */
    public final void storeTotalDebits(int acctKey, int purseKey,
                                       BigDecimal payments) {
        if (payments == null || payments.doubleValue() == 0.0)
            return;

        String mapKey = Integer.toString(acctKey) + '-'
                        + Integer.toString(purseKey);
        purseToPaymentsMap.put(mapKey, payments);
    }

    /**
     * Call this after the store methods, because activity is judged only by which pairs have
     * entries: a row is kept when its pair has a starting balance, deposits or payments stored. A
     * stored current balance alone does not keep a row.
     */
    public void removeNoActivityAccounts() {
        if (acctCol == -1) {
            return;
        }

        // Rows are removed through the iterator of the list that getRowData returns, so that list
        // must support removal.
        List<Object[]> rowData = getRowData();
        Iterator<Object[]> rowIter = rowData.iterator();
        while (rowIter.hasNext()) {
            Object[] row = rowIter.next();
            int acctKey = (Integer) row[acctCol];
            int purseKey = (Integer) row[purseCol];
            String mapKey = Integer.toString(acctKey) + '-' + Integer.toString(purseKey);

            if (!purseToStartingBalanceMap.containsKey(mapKey)
                && !purseToDepositsMap.containsKey(mapKey)
                && !purseToPaymentsMap.containsKey(mapKey)) {
                rowIter.remove();
            }
        }
    }
}
