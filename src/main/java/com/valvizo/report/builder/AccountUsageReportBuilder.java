/*
 * Builds the Account Usage Report. buildReport saves its filter arguments in fields, then
 * assembles a SQL query that lists each account with its user class and that class's active
 * purses, and passes it to createReport. generateTableModel fills an AccountUsageTableModel from a
 * result set and then runs three more queries in a fixed order. First it stores current balances,
 * then derives starting balances from them, then stores credit and debit totals within the date
 * range. Those queries read the date, card number, account ID and purse fields rather than taking
 * arguments, so they depend on buildReport having stored them first.
 */
package com.valvizo.report.builder;

import com.valvizo.exception.AppException;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.Price;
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
 * Generates Account Usage Report by QUERYING account activity for each account
 * based upon the user class and payment method groupings and sorting.
 */
public class AccountUsageReportBuilder extends BaseReportBuilder {
    /**
     * Lower bound of the range. When null, neither history-summing query has a lower bound, so the
     * starting balance walks back every recorded credit and debit.
     */
    private Calendar startDate;
    /**
     * Upper bound of the range, read only by retrieveEndingBalance. When null, the in-range totals
     * run up to the latest transaction.
     */
    private Calendar endDate;
    /**
     * When true, the main query keeps only active users, and generateTableModel then removes
     * accounts that the model counts as having no activity.
     */
    private boolean activeUsers;

    /**
     * @param sourceData  Data source object for getting report source file information
     * @param layoutType  Define Report layout type either Landscape or Portrait.
     */
    public AccountUsageReportBuilder(ReportSourceData sourceData, ReportLayoutType layoutType) {
        super(sourceData, layoutType);
    }
    /**
     * Comma separated list of purse keys as string used in sql IN operator
     */
    private String purseListForSql = "";
    /**
     * Optional card number filter; null or empty means no filter. When set, each balance query
     * keeps only the account key that a subquery finds for this card number. Because the subquery
     * is compared with '=', it has to return at most one row.
     */
    private String cardNo;
    /**
     * Optional account ID filter, applied like cardNo through a subquery on the account table.
     * When both filters are set, the two conditions are joined with AND, so a card and an ID for
     * different accounts match nothing.
     */
    private String accountId;
    
    /**
     * The sql alias of the users table.
     */
    private final String valviZoUserAlias = "gpu";
    /**
     * Alias of the account table, used both in the main query and in the account ID subqueries of
     * the balance queries.
     */
    private final String AccountAlias = "acct";

    /**
     * Builds the report retrieving each account's activity in the date range
     * and for the given purse payment methods OPTIONALLY limiting to only accounts with activity
     * in the transaction ledger table for the date range and purse payment methods.
     *
     * @param startDate      The start date for the transaction history.
     * @param endDate        The end date for the transaction history.
     * @param groupBy        The grouping and sorting of the users.
     * @param purseKeys      A list of purse keys from which to include the user transaction history.
     * @param activeUsers    Flag indicating to include only active users i.e. those user accounts
     *                       that have had transaction activity in the transaction ledger
     *                       for the date range and purse payment methods.
     * @param cardNo         Including only this user account given the unique card number.
     * @param accountId      An unique account id with which to filter..
     * @return The JasperPrint object containing the built report.
     * @throws AppException if encountered SQL exception executing query.
     */
    @SuppressWarnings({"HardCodedStringLiteral", "DynamicRegexReplaceableByCompiledPattern"})
    public JasperPrint buildReport(Calendar startDate, Calendar endDate, ReportGroupByType groupBy,
                                   List<Integer> purseKeys, boolean activeUsers,
                                   String cardNo, String accountId) throws AppException {
        // These values go into fields because generateTableModel and the balance queries read them
        // later instead of receiving them as arguments.
        this.startDate = startDate;
        this.endDate = endDate;
        this.activeUsers = activeUsers;
        this.cardNo = cardNo;
        this.accountId = accountId;
        // Only a non-empty key list builds the parenthesised list that is appended directly after
        // " IN ". The main query tests purseKeys, and the balance queries test this field's
        // length.
        if (purseKeys.size() > 0) {
            ListStringData purseKeyData = new ListStringData();
            purseKeyData.addList(purseKeys);
            // One list string is shared by the main query and all three balance queries, so every
            // step filters on the same purses.
            purseListForSql = purseKeyData.getEntryStringForSqlWithParens();
        }
        // The local user alias "u" is used in the main query. The field valviZoUserAlias "gpu" is
        // used in the card number subqueries, so the two never share a scope.
        @SuppressWarnings("LocalVariableNamingConvention")
        String PurseAlias = "purse";
        @SuppressWarnings({"LocalVariableNamingConvention", "UnusedDeclaration"})
        String ValviZoUserAlias = "u";
        @SuppressWarnings({"LocalVariableNamingConvention", "UnusedDeclaration"})
        String ClassMemberAlias = "cm";
        @SuppressWarnings({"LocalVariableNamingConvention", "UnusedDeclaration"})
        String ClassAlias = "cl";

        // Main query: one row per account, class membership and active purse of that class,
        // carrying last name, first name and email for display.
        StringBuilder activeAccountsQuery = new StringBuilder();
        activeAccountsQuery.append("SELECT ").
                append(AccountAlias).append('.').append(AccountTable.AccountKey).append(", ").
                append(AccountAlias).append('.').append(AccountTable.AccountID).append(", ").
                append(ValviZoUserAlias).append('.').append(ValviZoUserTable.LastName).append(", ").
                append(ValviZoUserAlias).append('.').append(ValviZoUserTable.FirstName).append(", ").
                append(ValviZoUserAlias).append('.').append(ValviZoUserTable.Email).append(", ").
                append(ClassAlias).append('.').append(ValviZoClassTable.ClassName).append(", ").
                append(ClassAlias).append('.').append(ValviZoClassTable.ClassKey).append(", ").
                append(PurseAlias).append('.').append(PurseTable.PurseKey).append(", ").
                append(PurseAlias).append('.').append(PurseTable.PurseName).append(", ").
                append(PurseAlias).append('.').append(PurseTable.PayMethod);
        activeAccountsQuery.append(" FROM ").append(AccountTable.Table).append(' ').
                append(AccountAlias);
        // The inner join on account key drops accounts that have no user row.
        activeAccountsQuery.append(" INNER JOIN ").append(ValviZoUserTable.Table).append(' ').
                append(ValviZoUserAlias).append(" ON ").
                append(AccountAlias).append('.').append(AccountTable.AccountKey).
                append(" = ").
                append(ValviZoUserAlias).append('.').append(ValviZoUserTable.AccountKey);
        // Joining class membership on account key gives one row for each class the account belongs
        // to.
        activeAccountsQuery.append(" INNER JOIN ").append(ClassMemberTable.Table).append(' ').
                append(ClassMemberAlias).append(" ON ").
                append(AccountAlias).append('.').append(AccountTable.AccountKey).
                append(" = ").
                append(ClassMemberAlias).append('.').append(ClassMemberTable.AccountKey);
        // Only classes whose type is 'U' take part, so memberships in other class types never
        // reach the report.
        activeAccountsQuery.append(" INNER JOIN ").append(ValviZoClassTable.Table).append(' ').
                append(ClassAlias).append(" ON ").
                append(ClassMemberAlias).append('.').append(ClassMemberTable.ClassKey).
                append(" = ").
                append(ClassAlias).append('.').append(ValviZoClassTable.ClassKey).
                append(" AND ").
                append(ClassAlias).append('.').append(ValviZoClassTable.ClassType).append(" = 'U'");
        // Purses are joined through the class key, so each class row fans out to every active
        // purse of that class. For example, an account in one class whose class has two active
        // purses gives two rows.
        activeAccountsQuery.append(" INNER JOIN ").append(PurseTable.Table).append(' ').
                append(PurseAlias).append(" ON ").
                append(ClassMemberAlias).append('.').append(ClassMemberTable.ClassKey).
                append(" = ").
                append(PurseAlias).append('.').append(PurseTable.ClassKey).
                append(" AND ").
                append(PurseAlias).append('.').append(PurseTable.Active).append(" = 'Y'");
        // The three WHERE variants cover the combinations of purse filter and activity flag. With
        // neither set, no WHERE is added and every joined row is kept.
        if (purseKeys.size() > 0 && activeUsers) {
            activeAccountsQuery.append("WHERE ").append(PurseAlias).append('.').append(PurseTable.PurseKey).
                    append(" IN ").append(purseListForSql).append(" AND ").
                    append(ValviZoUserAlias).append('.').append(ValviZoUserTable.Active).append(" = 'Y'");
        } else if (activeUsers) {
            activeAccountsQuery.append("WHERE ").append(ValviZoUserAlias).append('.').append(ValviZoUserTable.Active).append(" = 'Y'");
        } else if (purseKeys.size() > 0) {
            activeAccountsQuery.append("WHERE ").append(PurseAlias).append('.').append(PurseTable.PurseKey).
                    append(" IN ").append(purseListForSql);
        }
        // Grouping sets the leading sort keys, and account ID is always last. For UserClassType
        // the order is class name, purse name, account ID. For PaymethodType the first two swap.
        // Any other group type sorts by account ID alone.
        activeAccountsQuery.append(" ORDER BY ");
        if (groupBy.equals(ReportGroupByType.UserClassType)) {
            activeAccountsQuery.append(ClassAlias).append('.').append(ValviZoClassTable.ClassName).
                    append(", ").
                    append(PurseAlias).append('.').append(PurseTable.PurseName).append(", ");
        } else if (groupBy.equals(ReportGroupByType.PaymethodType)) {
            activeAccountsQuery.append(PurseAlias).append('.').append(PurseTable.PurseName).
                    append(", ").
                    append(ClassAlias).append('.').append(ValviZoClassTable.ClassName).append(", ");
        }
        activeAccountsQuery.append(AccountAlias).append('.').append(AccountTable.AccountID);

        // The finished SQL and the report title go to createReport, and its JasperPrint is
        // returned unchanged.
        return createReport("Account Usage Report", activeAccountsQuery.toString());
    }

    @Override
    protected ReportTableModel generateTableModel(ResultSet reportResultSet) throws AppException {
        // The model is filled from the main query before any balance is stored against an account
        // and purse key.
        AccountUsageTableModel reportTable = new AccountUsageTableModel();
        reportTable.fillFromResultSet(reportResultSet);

        // now calculate the usage during the date range for each account for each purse payment method
        retrieveCurrentBalances(reportTable);
        // Starting balances are computed from the current balances already stored in the model, so
        // retrieveCurrentBalances must run before this call.
        retrieveStartingBalance(reportTable);
        // Despite its name, this step stores the credit and debit totals within the date range for
        // each account and purse.
        retrieveEndingBalance(reportTable);

        // finally, remove accounts with no activity if option to not include no activity users
        if (activeUsers) {
            reportTable.removeNoActivityAccounts();
        }
        return reportTable;
    }

    /**
     * Doubles single quotes so the value can be embedded in a quoted SQL string literal.
     */
    private static String escapeSqlLiteral(String value) {
        // For example, it's becomes it''s, so the inner quote does not end the literal that the
        // card number and account ID subqueries wrap around the value.
        return value.replace("'", "''");
    }

    @SuppressWarnings("UnnecessaryParentheses")
    private void retrieveCurrentBalances(AccountUsageTableModel reportTable) throws AppException {
        // The current balance per account and purse is the stored balance plus the purged balance
        // plus ledger credits minus debits, with each missing part turned into 0 by coalesce. For
        // example, balance 40, purged 5, and ledger credits 20 against debits 15 give 50.
        final String tranLedgerAlias = "tl";
        final String accountBalanceAlias = "ab";
        StringBuilder currentBalanceQuery = new StringBuilder();
        currentBalanceQuery.append("SELECT ").
                append(accountBalanceAlias).append('.').append(AccountBalanceTable.AccountKey).
                append(", ").
                append(accountBalanceAlias).append('.').append(AccountBalanceTable.PurseKey).
                append(", ").
                append("coalesce(").append(accountBalanceAlias).append('.').append(AccountBalanceTable.Balance).
                append(",0)").
                append(" + coalesce(").append(accountBalanceAlias).append('.').append(AccountBalanceTable.PurgedBalance).
                append(",0)").
                append(" + coalesce(sum(").
                append(tranLedgerAlias).append('.').append(TranLedgerTable.Credit).append(" - ").
                append(tranLedgerAlias).append('.').append(TranLedgerTable.Debit).append("),0) currentbalance");
        currentBalanceQuery.append(" FROM ").append(AccountBalanceTable.Table).append(' ').append(accountBalanceAlias);
        // The LEFT JOIN keeps balance rows that have no ledger entries; their ledger sum is null
        // and coalesce makes it 0. Ledger rows are matched on account, purse and account type.
        currentBalanceQuery.append(" LEFT JOIN ").append(TranLedgerTable.Table).append(' ').
                append(tranLedgerAlias).
                append(" ON ").
                append(accountBalanceAlias).append('.').append(AccountBalanceTable.AccountKey).
                append(" = ").
                append(tranLedgerAlias).append('.').append(TranLedgerTable.AccountKey).
                append(" AND ").
                append(accountBalanceAlias).append('.').append(AccountBalanceTable.PurseKey).
                append(" = ").
                append(tranLedgerAlias).append('.').append(TranLedgerTable.PurseKey).
                append(" AND ").
                append(accountBalanceAlias).append('.').append(AccountBalanceTable.AccountType).
                append(" = ").
                append(tranLedgerAlias).append('.').append(TranLedgerTable.AccountType);
        // Only contra-asset balance rows are read. The history and ledger sums filter on the same
        // type, so the starting-balance arithmetic subtracts like from like.
        currentBalanceQuery.append(" WHERE ").
                append(accountBalanceAlias).append('.').append(AccountBalanceTable.AccountType).
                append(" = ").append(getDbDriver().getSqlString(AccountType.ContraAsset.getKey()));
        // An empty purseListForSql means no purse filter in this query.
        if (purseListForSql.length() > 0) {
            currentBalanceQuery.append(" AND ").
                    append(accountBalanceAlias).append('.').append(AccountBalanceTable.PurseKey).
                    append(" IN ").append(purseListForSql);
        }
        // The scalar subquery looks up the account key for the card number. If no user has that
        // card, the subquery yields null, the equality is never true, and no balance rows come
        // back.
        if ((cardNo != null) && (cardNo.length() > 0)) {
            currentBalanceQuery.append(" AND ").
                    append(accountBalanceAlias).append('.').append(AccountBalanceTable.AccountKey)
                    .append(" = ( ")
                    .append("SELECT ").append(valviZoUserAlias).append(".").append(ValviZoUserTable.AccountKey)
                    .append(" FROM ").append(ValviZoUserTable.Table).append(" ").append(valviZoUserAlias)
                    .append(" WHERE ").append(valviZoUserAlias).append(".").append(ValviZoUserTable.CardNo)
                    .append(" = ").append("'").append(escapeSqlLiteral(cardNo)).append("'").append(" ) ");
        }
        // Same pattern as the card filter, looking up the account key by account ID.
        if ((accountId != null) && (accountId.length() > 0)) {
            currentBalanceQuery.append(" AND ").
                    append(accountBalanceAlias).append('.').append(AccountBalanceTable.AccountKey)
                    .append(" = ( ")
                    .append("SELECT ").append(AccountAlias).append(".").append(AccountTable.AccountKey)
                    .append(" FROM ").append(AccountTable.Table).append(" ").append(AccountAlias)
                    .append(" WHERE ").append(AccountAlias).append(".").append(AccountTable.AccountID)
                    .append(" = ").append("'").append(escapeSqlLiteral(accountId)).append("'").append(" ) ");
        }
        // Balance and purged balance sit outside the sum, so they must appear in GROUP BY as
        // standard SQL requires. Account type is grouped too, although the WHERE already fixes it.
        currentBalanceQuery.append(" GROUP BY ").
                append(accountBalanceAlias).append('.').append(AccountBalanceTable.AccountKey).append(", ").
                append(accountBalanceAlias).append('.').append(AccountBalanceTable.PurseKey).append(", ").
                append(accountBalanceAlias).append('.').append(AccountBalanceTable.AccountType).append(", ").
                append(accountBalanceAlias).append('.').append(AccountBalanceTable.Balance).append(", ").
                append(accountBalanceAlias).append('.').append(AccountBalanceTable.PurgedBalance);
        try {
            // Columns are read by position: 1 is account key, 2 is purse key, 3 is currentbalance.
            ResultSet currentBalanceResultSet = executeSqlQuery(currentBalanceQuery.toString());
            try {
                while (currentBalanceResultSet.next()) {
                    int acctKey = currentBalanceResultSet.getInt(1);
                    int purseKey = currentBalanceResultSet.getInt(2);
                    BigDecimal currentBalance = currentBalanceResultSet.getBigDecimal(3);
                    reportTable.storeCurrentBalance(acctKey, purseKey, currentBalance);
                }
            } finally {
                // The result set is closed in finally, so an error while reading still releases it
                // before the SQLException is wrapped below.
                closeResultSet(currentBalanceResultSet);
            }
        } catch (SQLException e) {
            // Any SQLException from running or reading the query becomes an AppException carrying
            // the driver message and the cause.
            throw new AppException("SQL error getting current account balances: " +
                    e.getMessage(), e);
        }
    }

    /**
     * Using the total credits and debits from the starting date through now and
     * the current balance get the starting balance at the beginning of the date range.
     *
     * @param reportTable Report table to store the starting balances.
     * @throws AppException if encountered SQL error running query.
     */
    private void retrieveStartingBalance(AccountUsageTableModel reportTable) throws AppException {
        // The outer query sums credits and debits over an inner UNION ALL of history and ledger
        // totals, grouped by account and purse. One pair can appear once from each table, and the
        // outer sum merges them. For example, history credits 30 and ledger credits 10 give
        // credits 40.
        StringBuilder toStartDateQuery = new StringBuilder();
        toStartDateQuery.
                append("SELECT x.").append(TranHistoryTable.AccountKey).append(',').
                append(" x.").append(TranHistoryTable.PurseKey).append(',').
                append(" sum(x.credit) credits,").
                append(" sum(x.debit) debits").
                append(" FROM (");
        // Sums history rows dated on or after the start date (all of them with no start date). The
        // ledger block below does the same, and the outer query adds the two sums per account and
        // purse.
        toStartDateQuery.
                append("SELECT ").append(TranHistoryTable.AccountKey).append(", ").
                append(TranHistoryTable.PurseKey).append(", ").
                append("sum(").append(TranHistoryTable.Credit).append(")  credit, ").
                append("sum(").append(TranHistoryTable.Debit).append(")  debit").
                append(" FROM ").append(TranHistoryTable.Table).
                append(" WHERE ").
                append(TranHistoryTable.AccountType).
                append(" = ").append(getDbDriver().getSqlString(AccountType.ContraAsset.getKey()));
        // Both bounds are inclusive: a transaction dated exactly at startDate counts as activity
        // since the start.
        if (startDate != null) {
            toStartDateQuery.append(" AND ").
                    append(TranHistoryTable.TranDate).append(" >= ").append(getDbDriver().getSqlDateTime(startDate));
        }
        if (purseListForSql.length() > 0) {
            toStartDateQuery.append(" AND ").
                    append(TranHistoryTable.PurseKey).
                    append(" IN ").append(purseListForSql);
        }
        // The inner GROUP BY gives at most one history row per account and purse before the union.
        toStartDateQuery.append(" GROUP BY ").
                append(TranHistoryTable.AccountKey).append(", ").append(TranHistoryTable.PurseKey);
        // UNION ALL rather than UNION, because UNION would collapse a history row and a ledger row
        // with identical values into one and lose half the total.
        toStartDateQuery.append(" UNION ALL ");
        toStartDateQuery.
                append("SELECT ").append(TranLedgerTable.AccountKey).append(", ").
                append(TranLedgerTable.PurseKey).append(", ").
                append("sum(").append(TranLedgerTable.Credit).append(") credit, ").
                append("sum(").append(TranLedgerTable.Debit).append(") debit").
                append(" FROM ").append(TranLedgerTable.Table).
                append(" WHERE ").
                append(TranLedgerTable.AccountType).
                append(" = ").append(getDbDriver().getSqlString(AccountType.ContraAsset.getKey()));
        if (startDate != null) {
            toStartDateQuery.append(" AND ").
                    append(TranLedgerTable.TranDate).append(" >= ").append(getDbDriver().getSqlDateTime(startDate));
        }
        if (purseListForSql.length() > 0) {
            toStartDateQuery.append(" AND ").
                    append(TranLedgerTable.PurseKey).
                    append(" IN ").append(purseListForSql);
        }
        toStartDateQuery.append(" GROUP BY ").
                append(TranLedgerTable.AccountKey).append(", ").append(TranLedgerTable.PurseKey);
        // The derived table is named x, and the outer filters and sums refer to it.
        toStartDateQuery.append(" ) x ");
        // WHERE is written once if either filter is set. The account ID block adds AND only when
        // the card condition came first, so both filters give WHERE card-condition AND
        // id-condition.
        if (((cardNo != null) && (cardNo.length() > 0))
                ||
                ((accountId != null) && (accountId.length() > 0))
                )
        {
            toStartDateQuery.append(" WHERE ");
        }
        if ((cardNo != null) && (cardNo.length() > 0)) {
            // The outer filter uses x's account key column, which carries the history table's
            // column name because a UNION takes its column names from its first SELECT.
            toStartDateQuery.append("x").append('.').
                    append(TranHistoryTable.AccountKey)
                    .append(" = ( ")
                    .append("SELECT ").append(valviZoUserAlias).append(".").append(ValviZoUserTable.AccountKey)
                    .append(" FROM ").append(ValviZoUserTable.Table).append(" ").append(valviZoUserAlias)
                    .append(" WHERE ").append(valviZoUserAlias).append(".").append(ValviZoUserTable.CardNo)
                    .append(" = ").append("'").append(escapeSqlLiteral(cardNo)).append("'").append(" ) ");
        }
        if ((accountId != null) && (accountId.length() > 0)) {
            if ((cardNo != null) && (cardNo.length() > 0)) {
                toStartDateQuery.append(" AND ");
            }
            toStartDateQuery.append("x").append('.').
                    append(TranHistoryTable.AccountKey)
                    .append(" = ( ")
                    .append("SELECT ").append(AccountAlias).append(".").append(AccountTable.AccountKey)
                    .append(" FROM ").append(AccountTable.Table).append(" ").append(AccountAlias)
                    .append(" WHERE ").append(AccountAlias).append(".").append(AccountTable.AccountID)
                    .append(" = ").append("'").append(escapeSqlLiteral(accountId)).append("'").append(" ) ");
        }
        // The outer GROUP BY merges each pair's history row and ledger row into one result row.
        toStartDateQuery.append(" GROUP BY").
                append(" x.").append(TranHistoryTable.AccountKey).append(',').
                append(" x.").append(TranHistoryTable.PurseKey);
        try {
            ResultSet toStartDateResultSet = executeSqlQuery(toStartDateQuery.toString());
            try {
                while (toStartDateResultSet.next()) {
                    int acctKey = toStartDateResultSet.getInt(1);
                    int purseKey = toStartDateResultSet.getInt(2);
                    BigDecimal totalCredits = toStartDateResultSet.getBigDecimal(3);
                    BigDecimal totalDebits = toStartDateResultSet.getBigDecimal(4);
                    // Reads the current balance stored by retrieveCurrentBalances for this account
                    // and purse, which is the figure walked back to the start date.
                    Price currentBalance = reportTable.getCurrentBalance(acctKey, purseKey);
                    // The starting balance is current balance minus credits plus debits since the
                    // start date. For example, current 50, credits 30 and debits 10 give 30. The
                    // amounts pass through double values into Price.
                    Price startingBalance = currentBalance.
                            remove(totalCredits.doubleValue()).
                            add(totalDebits.doubleValue());// add debits to reverse the running total
                    // Stored as BigDecimal to match the other values the model receives.
                    reportTable.storeStartingBalance(acctKey, purseKey, startingBalance.toBigDecimal());
                }
            } finally {
                closeResultSet(toStartDateResultSet);
            }
        } catch (SQLException e) {
            throw new AppException("SQL error getting current account balances: " +
                    e.getMessage(), e);
        }
    }

    /**
     * Using the date range get the total credits and debits to the account for the date range and purse payment methods.
     * @param reportTable Report table to store the total credits and debits.
     * @throws AppException if encountered SQL exception when tabulating credits and debits for the date range.
     */
    @SuppressWarnings("UnnecessaryParentheses")
    private void retrieveEndingBalance(AccountUsageTableModel reportTable) throws AppException {
        // Same structure as the starting-balance query, but bounded on both sides, so the sums
        // cover only transactions between startDate and endDate inclusive.
        StringBuilder inDateRangeQuery = new StringBuilder();
        inDateRangeQuery.
                append("SELECT x.").append(TranHistoryTable.AccountKey).append(',').
                append(" x.").append(TranHistoryTable.PurseKey).append(',').
                append(" sum(x.credit) credits,").
                append(" sum(x.debit) debits").
                append(" FROM (");
        // Sums history within the date range; a null start or end date leaves that side open.
        inDateRangeQuery.
                append("SELECT ").append(TranHistoryTable.AccountKey).append(", ").
                append(TranHistoryTable.PurseKey).append(", ").
                append("sum(").append(TranHistoryTable.Credit).append(") credit, ").
                append("sum(").append(TranHistoryTable.Debit).append(") debit").
                append(" FROM ").append(TranHistoryTable.Table).
                append(" WHERE ").
                append(TranHistoryTable.AccountType).
                append(" = ").append(getDbDriver().getSqlString(AccountType.ContraAsset.getKey()));
        // The history block is limited by startDate and endDate in the same way as the ledger
        // block below, so the two halves of the union cover the same period.
        if (startDate != null) {
            inDateRangeQuery.append(" AND TranDate >= ").append(getDbDriver().getSqlDateTime(startDate));
        }
        if (endDate != null) {
            inDateRangeQuery.append(" AND TranDate <= ").append(getDbDriver().getSqlDateTime(endDate));
        }
        // The purse filter repeats in each half of the union, so the outer sum sees only the
        // selected purses.
        if (purseListForSql.length() > 0) {
            inDateRangeQuery.append(" AND ").
                    append(TranHistoryTable.PurseKey).
                    append(" IN ").append(purseListForSql);
        }
        inDateRangeQuery.append(" GROUP BY ").
                append(TranHistoryTable.AccountKey).append(", ").append(TranHistoryTable.PurseKey);
        // UNION ALL keeps a history row and a ledger row with equal sums as two rows until the
        // outer sum adds them.
        inDateRangeQuery.append(" UNION ALL ");
        inDateRangeQuery.
                append("SELECT ").append(TranLedgerTable.AccountKey).append(", ").
                append(TranLedgerTable.PurseKey).append(", ").
                append("sum(").append(TranLedgerTable.Credit).append(") credit, ").
                append("sum(").append(TranLedgerTable.Debit).append(") debit").
                append(" FROM ").append(TranLedgerTable.Table).
                append(" WHERE ").
                append(TranLedgerTable.AccountType).
                append(" = ").append(getDbDriver().getSqlString(AccountType.ContraAsset.getKey()));
        if (startDate != null) {
            inDateRangeQuery.append(" AND ").
                    append(TranLedgerTable.TranDate).append(" >= ").append(getDbDriver().getSqlDateTime(startDate));
        }
        if (endDate != null) {
            inDateRangeQuery.append(" AND ").
                    append(TranLedgerTable.TranDate).append(" <= ").append(getDbDriver().getSqlDateTime(endDate));
        }
        if (purseListForSql.length() > 0) {
            inDateRangeQuery.append(" AND ").
                    append(TranLedgerTable.PurseKey).
                    append(" IN ").append(purseListForSql);
        }
        inDateRangeQuery.append(" GROUP BY ").
                append(TranLedgerTable.AccountKey).append(", ").append(TranLedgerTable.PurseKey);
        // Card and account ID filters apply to the derived table x, with the same WHERE and AND
        // handling as in retrieveStartingBalance.
        inDateRangeQuery.append(" ) x ");
        if (((cardNo != null) && (cardNo.length() > 0))
                ||
                ((accountId != null) && (accountId.length() > 0))
                )
        {
            inDateRangeQuery.append(" WHERE ");
        }
        if ((cardNo != null) && (cardNo.length() > 0)) {
            inDateRangeQuery.append("x").append('.').
                    append(TranHistoryTable.AccountKey)
                    .append(" = ( ")
                    .append("SELECT ").append(valviZoUserAlias).append(".").append(ValviZoUserTable.AccountKey)
                    .append(" FROM ").append(ValviZoUserTable.Table).append(" ").append(valviZoUserAlias)
                    .append(" WHERE ").append(valviZoUserAlias).append(".").append(ValviZoUserTable.CardNo)
                    .append(" = ").append("'").append(escapeSqlLiteral(cardNo)).append("'").append(" ) ");
        }
        if ((accountId != null) && (accountId.length() > 0)) {
            if ((cardNo != null) && (cardNo.length() > 0)) {
                inDateRangeQuery.append(" AND ");
            }
            inDateRangeQuery.append("x").append('.').
                    append(TranHistoryTable.AccountKey)
                    .append(" = ( ")
                    .append("SELECT ").append(AccountAlias).append(".").append(AccountTable.AccountKey)
                    .append(" FROM ").append(AccountTable.Table).append(" ").append(AccountAlias)
                    .append(" WHERE ").append(AccountAlias).append(".").append(AccountTable.AccountID)
                    .append(" = ").append("'").append(escapeSqlLiteral(accountId)).append("'").append(" ) ");
        }
        // The outer grouping gives one row per account and purse, summing the history and ledger
        // parts. For example, history debits 12 and ledger debits 3 give debits 15.
        inDateRangeQuery.append(" GROUP BY").
                append(" x.").append(TranHistoryTable.AccountKey).append(',').
                append(" x.").append(TranHistoryTable.PurseKey);
        try {
            ResultSet inDateRangeResultSet = executeSqlQuery(inDateRangeQuery.toString());
            try {
                // Each row holds in-range totals for one account and purse. Pairs with no
                // transaction in the range return no row, so nothing is stored for them here.
                while (inDateRangeResultSet.next()) {
                    int acctKey = inDateRangeResultSet.getInt(1);
                    int purseKey = inDateRangeResultSet.getInt(2);
                    BigDecimal totalCredits = inDateRangeResultSet.getBigDecimal(3);
                    BigDecimal totalDebits = inDateRangeResultSet.getBigDecimal(4);
                    // Credits and debits are stored separately; this method does no balance
                    // arithmetic.
                    reportTable.storeTotalCredits(acctKey, purseKey, totalCredits);
                    reportTable.storeTotalDebits(acctKey, purseKey, totalDebits);
                }
            } finally {
                // Closed in finally, as in the other balance queries, so the result set is
                // released even when reading fails.
                closeResultSet(inDateRangeResultSet);
            }
        } catch (SQLException e) {
            throw new AppException("SQL error getting current account balances: " +
                    e.getMessage(), e);
        }
    }
}
