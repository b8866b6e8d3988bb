package com.valvizo.report.builder;

import com.valvizo.exception.AppException;
import com.valvizo.extended.ListStringData;
import com.valvizo.report.ReportSourceData;
import com.valvizo.table.AccountBalanceTable;
import com.valvizo.table.AccountTable;
import com.valvizo.table.ClassMemberTable;
import com.valvizo.table.ValviZoClassTable;
import com.valvizo.table.ValviZoUserTable;
import com.valvizo.table.PurseTable;
import com.valvizo.table.TranHistoryTable;
import com.valvizo.table.TranLedgerTable;
import com.valvizo.types.AccountType;
import com.valvizo.types.ReportGroupByType;
import com.valvizo.types.ReportLayoutType;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * The AccountActivityReportBuilder class contains the methods to build the Account Activity Report.
 * 
 */
public class AccountActivityReportBuilder extends BaseReportBuilder {
    /**
     * Kept so generateTableModel can pass it to the table model and the balance queries can split
     * ledger and history rows at this date.
     */
    private Calendar startDate;

    /**
     * Constructs the object with the specified values.
     * 
     * @param sourceData - the source data to use to generate the report
     * @param layoutType - the layout type of the report
     */
    public AccountActivityReportBuilder(ReportSourceData sourceData, ReportLayoutType layoutType) {
        super(sourceData, layoutType);
    }

    /**
     * Builds the Account Activity Report using the given search criteria.
     * 
     * @param startDate - the start date
     * @param endDate - the end date
     * @param groupBy - the group by type
     * @param purseKeys - the list of purse keys to use
     * @param activeUsers - TRUE to include only active user accounts, otherwise FALSE to include all user accounts
     * @return a JasperPrint object containing the report
     * @throws AppException
     */
    public JasperPrint buildReport(Calendar startDate, Calendar endDate, ReportGroupByType groupBy, List<Integer> purseKeys,
            boolean activeUsers) throws AppException {
        // Saved before the queries run, because generateTableModel is called later through
        // createReport and has no other way to see the start date.
        this.startDate = startDate;

        // Alias constants to use for the table names in the queries
        final String TranLedgerAlias = "tl";
        final String TranHistoryAlias = "th";
        final String PurseAlias = "purse";
        final String AccountAlias = "acct";
        final String ValviZoUserAlias = "u";
        final String ClassMemberAlias = "cm";
        final String ClassAlias = "cl";

        // The ledger and history queries select the same columns in the same order so they can be
        // joined with UNION ALL; a column added to one must be added to the other at the same
        // position.
        StringBuilder tranHistQuery = new StringBuilder();
        StringBuilder tranLedgQuery = new StringBuilder();

        // Construct the TranHistory query string.
        // Select from the following tables:
        tranHistQuery.append("SELECT ").append(AccountAlias).append('.').append(AccountTable.AccountKey).append(", ")
                .append(AccountAlias).append('.').append(AccountTable.AccountID).append(", ").append(ValviZoUserAlias)
                .append('.').append(ValviZoUserTable.LastName).append(", ").append(ValviZoUserAlias).append('.')
                .append(ValviZoUserTable.FirstName).append(", ").append(ValviZoUserAlias).append('.')
                .append(ValviZoUserTable.Email).append(", ").append(ClassAlias).append('.')
                .append(ValviZoClassTable.ClassName).append(", ").append(PurseAlias).append('.')
                .append(PurseTable.PurseKey).append(", ").append(PurseAlias).append('.').append(PurseTable.PurseName)
                .append(", ").append(PurseAlias).append('.').append(PurseTable.PayMethod).append(", ")
                .append(TranHistoryAlias).append('.').append(TranHistoryTable.Note).append(", ")
                .append(TranHistoryAlias).append('.').append(TranHistoryTable.TranDate).append(", ")
                .append(TranHistoryAlias).append('.').append(TranHistoryTable.Debit).append(", ")
                .append(TranHistoryAlias).append('.').append(TranHistoryTable.Credit);

        // Describe how all the tables are joined together.
        tranHistQuery.append(" FROM ").append(AccountTable.Table).append(' ').append(AccountAlias);

        // Inner joins drop any account that has no user row, no class membership, no active purse
        // for its class or no matching transaction, so such accounts never appear in the report.
        tranHistQuery.append(" INNER JOIN ").append(ValviZoUserTable.Table).append(' ').append(ValviZoUserAlias)
                .append(" ON ").append(AccountAlias).append('.').append(AccountTable.AccountKey).append(" = ")
                .append(ValviZoUserAlias).append('.').append(ValviZoUserTable.AccountKey);

        tranHistQuery.append(" INNER JOIN ").append(ClassMemberTable.Table).append(' ').append(ClassMemberAlias)
                .append(" ON ").append(AccountAlias).append('.').append(AccountTable.AccountKey).append(" = ")
                .append(ClassMemberAlias).append('.').append(ClassMemberTable.AccountKey);

        // Only purses flagged active are joined, so transactions against an inactive purse are
        // left out even when their key is in purseKeys.
        tranHistQuery.append(" INNER JOIN ").append(PurseTable.Table).append(' ').append(PurseAlias).append(" ON ")
                .append(ClassMemberAlias).append('.').append(ClassMemberTable.ClassKey).append(" = ")
                .append(PurseAlias).append('.').append(PurseTable.ClassKey).append(" AND ").append(PurseAlias)
                .append('.').append(PurseTable.Active).append(" = 'Y'");

        // Restricting the class type to 'U' keeps only the classes of that type; an account that
        // belongs to several such classes with the same purse yields one row per class.
        tranHistQuery.append(" INNER JOIN ").append(ValviZoClassTable.Table).append(' ').append(ClassAlias)
                .append(" ON ").append(ClassMemberAlias).append('.').append(ClassMemberTable.ClassKey).append(" = ")
                .append(ClassAlias).append('.').append(ValviZoClassTable.ClassKey).append(" AND ").append(ClassAlias)
                .append('.').append(ValviZoClassTable.ClassType).append(" = 'U'");

        // The transaction must match both the account and the purse reached through the class, and
        // only contra-asset entries are counted.
        tranHistQuery.append(" INNER JOIN ").append(TranHistoryTable.Table).append(' ').append(TranHistoryAlias)
                .append(" ON ").append(AccountAlias).append('.').append(AccountTable.AccountKey).append(" = ")
                .append(TranHistoryAlias).append('.').append(TranHistoryTable.AccountKey).append(" AND ")
                .append(PurseAlias).append('.').append(PurseTable.PurseKey).append(" = ").append(TranHistoryAlias)
                .append('.').append(TranHistoryTable.PurseKey).append(" AND ").append(TranHistoryAlias).append('.')
                .append(TranHistoryTable.AccountType).append(" = ")
                .append(getDbDriver().getSqlString(AccountType.ContraAsset.getKey()));

        /*
         * Construct the TranLedger query string.
         */
        // Select from the following tables (TranLedger table instead of TranHistory).
        tranLedgQuery.append("SELECT ").append(AccountAlias).append('.').append(AccountTable.AccountKey).append(", ")
                .append(AccountAlias).append('.').append(AccountTable.AccountID).append(", ").append(ValviZoUserAlias)
                .append('.').append(ValviZoUserTable.LastName).append(", ").append(ValviZoUserAlias).append('.')
                .append(ValviZoUserTable.FirstName).append(", ").append(ValviZoUserAlias).append('.')
                .append(ValviZoUserTable.Email).append(", ").append(ClassAlias).append('.')
                .append(ValviZoClassTable.ClassName).append(", ").append(PurseAlias).append('.')
                .append(PurseTable.PurseKey).append(", ").append(PurseAlias).append('.').append(PurseTable.PurseName)
                .append(", ").append(PurseAlias).append('.').append(PurseTable.PayMethod).append(", ")
                .append(TranLedgerAlias).append('.').append(TranLedgerTable.Note).append(", ")
                .append(TranLedgerAlias).append('.').append(TranLedgerTable.TranDate).append(", ")
                .append(TranLedgerAlias).append('.').append(TranLedgerTable.Debit).append(", ")
                .append(TranLedgerAlias).append('.').append(TranLedgerTable.Credit);

        // Describe how all the tables are joined together.
        tranLedgQuery.append(" FROM ").append(AccountTable.Table).append(' ').append(AccountAlias);

        tranLedgQuery.append(" INNER JOIN ").append(ValviZoUserTable.Table).append(' ').append(ValviZoUserAlias)
                .append(" ON ").append(AccountAlias).append('.').append(AccountTable.AccountKey).append(" = ")
                .append(ValviZoUserAlias).append('.').append(ValviZoUserTable.AccountKey);

        tranLedgQuery.append(" INNER JOIN ").append(ClassMemberTable.Table).append(' ').append(ClassMemberAlias)
                .append(" ON ").append(AccountAlias).append('.').append(AccountTable.AccountKey).append(" = ")
                .append(ClassMemberAlias).append('.').append(ClassMemberTable.AccountKey);

        tranLedgQuery.append(" INNER JOIN ").append(PurseTable.Table).append(' ').append(PurseAlias).append(" ON ")
                .append(ClassMemberAlias).append('.').append(ClassMemberTable.ClassKey).append(" = ")
                .append(PurseAlias).append('.').append(PurseTable.ClassKey).append(" AND ").append(PurseAlias)
                .append('.').append(PurseTable.Active).append(" = 'Y'");

        tranLedgQuery.append(" INNER JOIN ").append(ValviZoClassTable.Table).append(' ').append(ClassAlias)
                .append(" ON ").append(ClassMemberAlias).append('.').append(ClassMemberTable.ClassKey).append(" = ")
                .append(ClassAlias).append('.').append(ValviZoClassTable.ClassKey).append(" AND ").append(ClassAlias)
                .append('.').append(ValviZoClassTable.ClassType).append(" = 'U'");

        // Same join as the history query but against TranLedger, so both halves of the union
        // filter transactions the same way.
        tranLedgQuery.append(" INNER JOIN ").append(TranLedgerTable.Table).append(' ').append(TranLedgerAlias)
                .append(" ON ").append(AccountAlias).append('.').append(AccountTable.AccountKey).append(" = ")
                .append(TranLedgerAlias).append('.').append(TranLedgerTable.AccountKey).append(" AND ")
                .append(PurseAlias).append('.').append(PurseTable.PurseKey).append(" = ").append(TranLedgerAlias)
                .append('.').append(TranLedgerTable.PurseKey).append(" AND ").append(TranLedgerAlias).append('.')
                .append(TranLedgerTable.AccountType).append(" = ")
                .append(getDbDriver().getSqlString(AccountType.ContraAsset.getKey()));

        /*
         * Construct the WHERE Condition strings for Tran History and Tran Ledger using the active user, purse key, start date, and end date criteria.
         */
        StringBuilder tranLedgQueryWhereCondition = new StringBuilder();
        // The two WHERE builders are always appended to together, so they stay the same length;
        // checking only the ledger builder's length below is enough to decide whether " AND " is
        // needed in both.
        StringBuilder tranHistQueryWhereCondition = new StringBuilder();

        // The user Active flag comes first so that the later conditions can rely on the length
        // check to add their " AND ".
        if (activeUsers) {
            tranLedgQueryWhereCondition.append(ValviZoUserAlias).append('.').append(ValviZoUserTable.Active)
                    .append(" = 'Y'");
            tranHistQueryWhereCondition.append(ValviZoUserAlias).append('.').append(ValviZoUserTable.Active)
                    .append(" = 'Y'");
        }

        // An empty purseKeys list adds no purse filter, so every active purse is reported; a null
        // list throws here.
        if (purseKeys.size() > 0) {
            if (tranLedgQueryWhereCondition.length() != 0) {
                tranLedgQueryWhereCondition.append(" AND ");
                tranHistQueryWhereCondition.append(" AND ");
            }

            // Add the IN condition of Purse keys.
            ListStringData purseKeyData = new ListStringData();
            purseKeyData.addList(purseKeys);
            // The keys are written into the SQL as a parenthesised list, for example [3, 7] gives
            // an IN condition over (3,7).
            String purseListForSql = purseKeyData.getEntryStringForSqlWithParens();

            tranLedgQueryWhereCondition.append(PurseAlias).append('.').append(PurseTable.PurseKey).append(" IN ")
                    .append(purseListForSql);
            tranHistQueryWhereCondition.append(PurseAlias).append('.').append(PurseTable.PurseKey).append(" IN ")
                    .append(purseListForSql);
        }

        // A null start date leaves the lower bound open here, and retrieveCurrentTransactions and
        // retrieveHistoryTransactions then back out every transaction.
        if (startDate != null) {
            if (tranLedgQueryWhereCondition.length() != 0) {
                tranLedgQueryWhereCondition.append(" AND ");
                tranHistQueryWhereCondition.append(" AND ");
            }

            // The lower bound is inclusive, so a transaction exactly at startDate counts as
            // activity and not as part of the beginning balance; the balance queries back out the
            // same transactions, using >=.
            tranLedgQueryWhereCondition.append(TranLedgerAlias).append('.').append(TranLedgerTable.TranDate)
                    .append(" >= ").append(getDbDriver().getSqlDateTime(startDate));
            tranHistQueryWhereCondition.append(TranHistoryAlias).append('.').append(TranHistoryTable.TranDate)
                    .append(" >= ").append(getDbDriver().getSqlDateTime(startDate));
        }

        if (endDate != null) {
            if (tranLedgQueryWhereCondition.length() != 0) {
                tranLedgQueryWhereCondition.append(" AND ");
                tranHistQueryWhereCondition.append(" AND ");
            }

            // The upper bound is inclusive.
            tranLedgQueryWhereCondition.append(TranLedgerAlias).append('.').append(TranLedgerTable.TranDate)
                    .append(" <= ").append(getDbDriver().getSqlDateTime(endDate));
            tranHistQueryWhereCondition.append(TranHistoryAlias).append('.').append(TranHistoryTable.TranDate)
                    .append(" <= ").append(getDbDriver().getSqlDateTime(endDate));
        }

        /*
         * Construct the ORDER BY condition using the group by criteria.
         */
        StringBuilder orderByCondition = new StringBuilder();
        // With no groupBy the query has no ORDER BY, and the union rows come back in whatever
        // order the database returns them.
        if (groupBy != null) {
            if (groupBy.equals(ReportGroupByType.UserClassType)) {
                // Unqualified column names are used because ORDER BY on a UNION can only refer to
                // the output columns, not the table aliases.
                orderByCondition.append(ValviZoClassTable.ClassName).append(", ");
                orderByCondition.append(PurseTable.PayMethod).append(", ");
            }
            else if (groupBy.equals(ReportGroupByType.PaymethodType)) {
                orderByCondition.append(PurseTable.PayMethod).append(", ");
                orderByCondition.append(ValviZoClassTable.ClassName).append(", ");
            }

            // Whatever the grouping, rows are sorted by account ID and then by transaction date,
            // so each account's activity reads in time order.
            orderByCondition.append(AccountTable.AccountID).append(", ");
            // The TranLedger date column name stands for both halves of the union, since the
            // output column takes its name from the first SELECT.
            orderByCondition.append(TranLedgerTable.TranDate);
        }

        /*
         * Construct the complete SQL query from the Tran Ledger and Tran History SQL strings, the WHERE condition strings, and the ORDER BY condition
         * string.
         */
        StringBuilder completeSQL = new StringBuilder();
        // Add the Tran Ledger query.
        completeSQL.append(tranLedgQuery);
        // The ledger WHERE clause has to be attached before UNION ALL; a WHERE placed after it
        // would apply only to the history query.
        if (tranLedgQueryWhereCondition.length() != 0) {
            completeSQL.append(" WHERE ").append(tranLedgQueryWhereCondition);
        }
        // Add the UNION ALL.
        completeSQL.append(" UNION ALL ");
        // Add the Tran History query.
        completeSQL.append(tranHistQuery);
        if (tranHistQueryWhereCondition.length() != 0) {
            completeSQL.append(" WHERE ").append(tranHistQueryWhereCondition);
        }
        // Add the ORDER BY.
        if (orderByCondition.length() != 0) {
            // The ORDER BY goes last and sorts the whole union, not just the history half.
            completeSQL.append(" ORDER BY ").append(orderByCondition);
        }

        // The account key and purse key selected above must stay in the result because the table
        // model looks up those columns to find each row's beginning balance.
        return createReport("Account Activity Report", completeSQL.toString(), 0);
    }

    /**
     * Generate the table model that flattens the list of objects into a table.
     *
     * @param reportResultSet - the result set to generate the table model from
     * @return a ReportTableModel object containing the values
     * @throws AppException
     */
    @Override
    protected ReportTableModel generateTableModel(ResultSet reportResultSet) throws AppException {
        // The model is filled with the report rows first, so it knows its columns; the three
        // balance steps run after that.
        AccountActivityTableModel reportTable = new AccountActivityTableModel(startDate);

        reportTable.fillFromResultSet(reportResultSet);

        // Order matters: current balances must be stored before any credits or debits, because the
        // first credit or debit for an account-purse key starts from the stored current balance.
        retrieveCurrentBalances(reportTable);
        retrieveCurrentTransactions(reportTable);
        // Ledger and history amounts both add to the same running balance per account and purse,
        // so activity since startDate from both tables is backed out.
        retrieveHistoryTransactions(reportTable);

        return reportTable;
    }

    /**
     * Build the query for the current balances and store the results.
     *
     * @param reportTable - the account activity report table model to store the current balances
     * @throws AppException
     */
    private void retrieveCurrentBalances(AccountActivityTableModel reportTable) throws AppException {
        // Both aliases are local to this query and separate from those in buildReport.
        final String tranLedgerAlias = "tl";
        final String accountBalanceAlias = "ab";

        // Construct the Current Balance query string.
        StringBuilder currentBalanceQuery = new StringBuilder();
        // Select the following items:
        currentBalanceQuery.append("SELECT ").append(accountBalanceAlias).append('.')
                .append(AccountBalanceTable.AccountKey).append(", ").append(accountBalanceAlias).append('.')
                .append(AccountBalanceTable.PurseKey).append(", ").append("coalesce(").append(accountBalanceAlias)
                .append('.').append(AccountBalanceTable.Balance).append(",0)").append(" + ").append("coalesce(")
                .append(accountBalanceAlias).append('.').append(AccountBalanceTable.PurgedBalance).append(",0)")
                .append(" + coalesce(sum(").append(tranLedgerAlias).append('.').append(TranLedgerTable.Credit)
                .append(" - ").append(tranLedgerAlias).append('.').append(TranLedgerTable.Debit)
                .append("),0) currentbalance");

        // Describe how all the tables are joined together.
        currentBalanceQuery.append(" FROM ").append(AccountBalanceTable.Table).append(' ').append(accountBalanceAlias)
                .append(" LEFT JOIN ").append(TranLedgerTable.Table).append(' ').append(tranLedgerAlias).append(" ON ")
                .append(accountBalanceAlias).append('.').append(AccountBalanceTable.AccountKey).append(" = ")
                .append(tranLedgerAlias).append('.').append(TranLedgerTable.AccountKey).append(" and ")
                .append(accountBalanceAlias).append('.').append(AccountBalanceTable.PurseKey).append(" = ")
                .append(tranLedgerAlias).append('.').append(TranLedgerTable.PurseKey).append(" and ")
                .append(accountBalanceAlias).append('.').append(AccountBalanceTable.AccountType).append(" = ")
                .append(tranLedgerAlias).append('.').append(TranLedgerTable.AccountType);

        // Only contra-asset balances are read, matching the transaction type in the report.
        currentBalanceQuery.append(" WHERE ").append(accountBalanceAlias).append('.')
                .append(AccountBalanceTable.AccountType).append(" = ")
                .append(getDbDriver().getSqlString(AccountType.ContraAsset.getKey()));

        // Add the Group By.
        currentBalanceQuery.append(" GROUP BY ").append(accountBalanceAlias).append('.')
                .append(AccountBalanceTable.AccountKey).append(", ").append(accountBalanceAlias).append('.')
                .append(AccountBalanceTable.PurseKey).append(", ").append(accountBalanceAlias).append('.')
                .append(AccountBalanceTable.AccountType).append(", ").append(accountBalanceAlias).append('.')
                .append(AccountBalanceTable.Balance).append(", ").append(accountBalanceAlias).append('.')
                .append(AccountBalanceTable.PurgedBalance);

        try {
            // Each balance value is the stored balance plus the purged balance plus the net ledger
            // credit minus debit, with nulls counted as zero. For example 10 + 2 + (5 - 3) gives
            // 14.
            ResultSet currentBalanceResultSet = executeSqlQuery(currentBalanceQuery.toString());
            try {
                // Store the Current Balance map using the query result.
                while (currentBalanceResultSet.next()) {
                    int acctKey = currentBalanceResultSet.getInt(1);
                    int purseKey = currentBalanceResultSet.getInt(2);
                    BigDecimal currentBalance = currentBalanceResultSet.getBigDecimal(3);

                    reportTable.storeCurrentBalance(acctKey, purseKey, currentBalance);
                }
            }
            finally {
                // The result set is closed even when reading a row fails.
                closeResultSet(currentBalanceResultSet);
            }
        }
        catch (SQLException e) {
            // SQL errors are rethrown as AppException with the cause kept.
            throw new AppException("SQL error getting current account balances: " + e.getMessage(), e);
        }
    }

    /**
     * Build the query for transactions on or after the start date in the TranLedger table.
     *
     * @param reportTable - the account activity report table model to store the current transactions
     * @throws AppException
     */
    private void retrieveCurrentTransactions(AccountActivityTableModel reportTable) throws AppException {
        // Totals only contra-asset ledger credits and debits dated on or after startDate (all of
        // them with no startDate), per account and purse; the model backs them out of the current
        // balance to find the beginning balance.
        StringBuilder ledgerQuery = new StringBuilder();

        // Select the following items:
        ledgerQuery.append("SELECT ").append(TranLedgerTable.AccountKey).append(", ")
                .append(TranLedgerTable.PurseKey).append(", ").append("coalesce(sum(")
                .append(TranLedgerTable.Credit).append("),0) credits, ").append("coalesce(sum(")
                .append(TranLedgerTable.Debit).append("),0) debits");

        ledgerQuery.append(" FROM ").append(TranLedgerTable.Table);

        // Column names are unqualified because this query reads one table only.
        ledgerQuery.append(" WHERE ").append(TranLedgerTable.AccountType).append(" = ")
                .append(getDbDriver().getSqlString(AccountType.ContraAsset.getKey()));

        if (startDate != null) {
            ledgerQuery.append(" AND ").append(TranLedgerTable.TranDate).append(" >= ")
                    .append(getDbDriver().getSqlDateTime(startDate));
        }

        // Add the Group By.
        ledgerQuery.append(" GROUP BY ").append(TranLedgerTable.AccountKey).append(", ")
                .append(TranLedgerTable.PurseKey);

        try {
            ResultSet ledgerResultSet = executeSqlQuery(ledgerQuery.toString());
            try {
                // Store the debits, credits using the query result.
                while (ledgerResultSet.next()) {
                    int acctKey = ledgerResultSet.getInt(1);
                    int purseKey = ledgerResultSet.getInt(2);
                    BigDecimal credits = ledgerResultSet.getBigDecimal(3);
                    BigDecimal debits = ledgerResultSet.getBigDecimal(4);

                    reportTable.storeAccountCredit(acctKey, purseKey, credits);
                    reportTable.storeAccountDebit(acctKey, purseKey, debits);
                }
            }
            finally {
                closeResultSet(ledgerResultSet);
            }
        }
        catch (SQLException e) {
            throw new AppException("SQL error getting TranLedger debits and credits: " + e.getMessage(), e);
        }
    }

    /**
     * Build the query for transactions on or after the start date in the TranHistory table.
     *
     * @param reportTable - the account activity report table model to store the history transactions
     * @throws AppException
     */
    private void retrieveHistoryTransactions(AccountActivityTableModel reportTable) throws AppException {
        // Same totals as retrieveCurrentTransactions but from TranHistory; both sets change the
        // same beginning-balance entry.
        StringBuilder historyQuery = new StringBuilder();

        // Select the following items:
        historyQuery.append("SELECT ").append(TranHistoryTable.AccountKey).append(", ")
                .append(TranHistoryTable.PurseKey).append(", ").append("coalesce(sum(")
                .append(TranHistoryTable.Credit).append("),0) credits, ").append("coalesce(sum(")
                .append(TranHistoryTable.Debit).append("),0) debits");

        historyQuery.append(" FROM ").append(TranHistoryTable.Table);

        historyQuery.append(" WHERE ").append(TranHistoryTable.AccountType).append(" = ")
                .append(getDbDriver().getSqlString(AccountType.ContraAsset.getKey()));

        if (startDate != null) {
            historyQuery.append(" AND ").append(TranHistoryTable.TranDate).append(" >= ")
                    .append(getDbDriver().getSqlDateTime(startDate));
        }

        // Add the Group By.
        historyQuery.append(" GROUP BY ").append(TranHistoryTable.AccountKey).append(", ")
                .append(TranHistoryTable.PurseKey);

        try {
            ResultSet historyResultSet = executeSqlQuery(historyQuery.toString());
            try {
                // Each row backs its credits and then its debits out of the same account-purse
                // balance, so after both tables have been read the entry holds the balance at
                // startDate.
                while (historyResultSet.next()) {
                    int acctKey = historyResultSet.getInt(1);
                    int purseKey = historyResultSet.getInt(2);
                    BigDecimal credits = historyResultSet.getBigDecimal(3);
                    BigDecimal debits = historyResultSet.getBigDecimal(4);

                    reportTable.storeAccountCredit(acctKey, purseKey, credits);
                    reportTable.storeAccountDebit(acctKey, purseKey, debits);
                }
            }
            finally {
                closeResultSet(historyResultSet);
            }
        }
        catch (SQLException e) {
            throw new AppException("SQL error getting TranHistory debits and credits: " + e.getMessage(), e);
        }
    }
}
