package com.valvizo.report.builder;

import com.valvizo.exception.AppException;
import com.valvizo.table.AccountTable;
import com.valvizo.table.PurseTable;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The AccountActivityTableModel class is an extended version of the ReportTableModel class. It adds the concept of a beginning balance column. The
 * beginning balance column is a calculated column based on the Credit and Debit columns, as well as storing a map of beginning balances.
 * 
 */
public class AccountActivityTableModel extends ReportTableModel {
    private static final long serialVersionUID = 3982693914605431159L;

    /**
     * Both maps are keyed by "accountKey-purseKey", for example account 12 with purse 5 gives
     * "12-5".
     */
    private Map<String, BigDecimal> purseToCurrentBalanceMap = new HashMap<String, BigDecimal>();
    private Map<String, BigDecimal> purseToBeginningBalanceMap = new HashMap<String, BigDecimal>();
    /**
     * Stays -1 until fillFromResultSet adds the balance column, so before that no column index
     * matches it.
     */
    private int balanceColIndex = -1;
    private int acctCol;
    private int purseCol;

    /**
     * Constructs the object with the given values.
     * 
     * @param startDate - the start date
     */
    public AccountActivityTableModel(Calendar startDate) {
    }

    /**
     * Retrieves the object that is stored at row rowIndex and column columnIndex.
     * 
     * @param rowIndex - the row whose value is to be queried
     * @param columnIndex - the column whose value is to be queried
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The beginning balance column holds no stored data; its value is looked up per row from
        // the account and purse key columns.
        if (columnIndex == balanceColIndex && acctCol != -1) {
            int acctKey = (Integer)super.getValueAt(rowIndex, acctCol);
            int purseKey = (Integer)super.getValueAt(rowIndex, purseCol);

            String mapKey = Integer.toString(acctKey) + '-' + Integer.toString(purseKey);
            BigDecimal balance = purseToBeginningBalanceMap.get(mapKey);
            // A key with no stored credit or debit shows its stored current balance, or zero when
            // none was stored.
            if (balance == null)
                balance = purseToCurrentBalanceMap.get(mapKey);
            if (balance == null)
                balance = new BigDecimal(0);
            return balance;
        }
        else {
            // On exception, return zero.
            Object object = new BigDecimal(0);
            try {
                object = super.getValueAt(rowIndex, columnIndex);
            }
            catch(Exception ex) {

            }
            return object;
        }
    }

    /**
     * Load the given result set into the table.
     * 
     * @param reportResultSet - the result set to load
     * @throws AppException
     */
    @Override
    public void fillFromResultSet(ResultSet reportResultSet) throws AppException {
        super.fillFromResultSet(reportResultSet);

        // Both key columns must be in the result set; the report query selects them for this
        // lookup.
        acctCol = findColumn(AccountTable.AccountKey.getFieldName());
        purseCol = findColumn(PurseTable.PurseKey.getFieldName());

        // Add beginning balance column.
        balanceColIndex = addColumn("beginningBalance", BigDecimal.class);
    }

    /**
     * Store a given account balance for the given account key.
     * 
     * @param acctKey - the account key to store
     * @param currentBalance - the current balance to store
     */
    public final void storeCurrentBalance(int acctKey, int purseKey, BigDecimal currentBalance) {
        // Zero balances are not stored; a missing key is read as zero later, so the result is the
        // same. A null balance throws here.
        if (currentBalance.doubleValue() > 0.0 || currentBalance.doubleValue() < 0.0) {
            String mapKey = Integer.toString(acctKey) + '-' + Integer.toString(purseKey);
            purseToCurrentBalanceMap.put(mapKey, currentBalance);
        }
    }

    /**
     * Store a given credit, "removing" it from the beginning balance map.
     * 
     * @param acctKey - the account key to store
     * @param creditAmount - the credit amount to store
     */
    public final void storeAccountCredit(int acctKey, int purseKey, BigDecimal creditAmount) {
        // Null or zero credits are ignored. The first credit for a key starts from the current
        // balance; later ones start from the value already stored.
        if (creditAmount != null && (creditAmount.doubleValue() > 0.0 || creditAmount.doubleValue() < 0.0)) {
            String mapKey = Integer.toString(acctKey) + '-' + Integer.toString(purseKey);
            BigDecimal balance = null;
            if (purseToBeginningBalanceMap.containsKey(mapKey)) {
                balance = purseToBeginningBalanceMap.get(mapKey);
            }
            else {
                balance = purseToCurrentBalanceMap.get(mapKey);
                if (balance == null)
                    balance = new BigDecimal(0);
            }

            // A credit after startDate raised the balance, so subtracting it moves back toward
            // startDate. For example 14 - 5 gives 9.
            balance = balance.subtract(creditAmount);

            purseToBeginningBalanceMap.put(mapKey, balance);
        }
    }

    /**
     * Store a given debit, "adding" it to the beginning balance map.
     * 
     * @param acctKey - the account key to store
     * @param debitAmount - the debit amount to store
     */
    public final void storeAccountDebit(int acctKey, int purseKey, BigDecimal debitAmount) {
        if (debitAmount != null && (debitAmount.doubleValue() > 0.0 || debitAmount.doubleValue() < 0.0)) {
            String mapKey = Integer.toString(acctKey) + '-' + Integer.toString(purseKey);

            BigDecimal balance = purseToBeginningBalanceMap.get(mapKey);
            if (purseToBeginningBalanceMap.containsKey(mapKey)) {
                balance = purseToBeginningBalanceMap.get(mapKey);
            }
            else {
                balance = purseToCurrentBalanceMap.get(mapKey);
                if (balance == null)
                    balance = new BigDecimal(0);
            }

            // A debit after startDate lowered the balance, so adding it back gives the earlier
            // balance. For example 9 + 3 gives 12.
            balance = balance.add(debitAmount);

            purseToBeginningBalanceMap.put(mapKey, balance);
        }
    }
}
