/*
 * Gives each user row whose card number is NULL, or equal to its account ID, a card number made of
 * the account ID in angle brackets. Two join queries over the user and account tables collect
 * account key and ID pairs. Each pair becomes one UPDATE string, and the strings are executed only
 * after both result sets are closed, so no update runs while a query is being read.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.table.AccountTable;
import com.valvizo.table.ValviZoUserTable;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class NullCardNoDataUpdate extends BaseDataUpdate
{
    public void performUpdate() throws Exception
    {
        QueryRunner queryRunner = new QueryRunner( getWorkUnit() );

        // The driver turns each bracketed ID into a SQL string literal for the generated
        // statements.
        DatabaseDriver dbDriver = getWorkUnit().getDataSource().getDatabaseDriver();

        List<String> sqlUpdates = new ArrayList<>();

        // Generating statements for records of which ValviZoUser CardNo is null
        ResultSet rs = queryRunner.executeSqlQuery( "SELECT gu." + ValviZoUserTable.AccountKey +
                                                ", acct." + AccountTable.AccountID +
                                                " FROM " + ValviZoUserTable.Table + " gu" +
                                            " INNER JOIN " + AccountTable.Table + " acct" +
                                                    " ON gu." + ValviZoUserTable.AccountKey + " = acct." + AccountTable.AccountKey +
                                                " WHERE " + ValviZoUserTable.CardNo + " IS NULL" );

        try
        {
            // For account key 7 with account ID 1001, this produces an UPDATE that sets CardNo to
            // the literal for <1001> where AccountKey = 7.
            while ( rs.next() )
            {
                int accountKey = rs.getInt( 1 );
                // If AccountID is NULL, getString returns null and Java concatenation yields the
                // text <null>.
                String accountId = rs.getString( 2 );

                sqlUpdates.add( "UPDATE " + ValviZoUserTable.Table +
                                    " SET " + ValviZoUserTable.CardNo + " = " + dbDriver.getSqlString( '<' + accountId + '>' ) +
                                  " WHERE " + ValviZoUserTable.AccountKey + " = " + accountKey );
            }
        }
        finally
        {
            // The finally block closes the result set even when reading a row throws.
            rs.close();
        }

        // Generating statements for records which ValviZoUser CardNo is equal to its account ID
        rs = queryRunner.executeSqlQuery( "SELECT gu." + ValviZoUserTable.AccountKey +
                                                ", acct." + AccountTable.AccountID +
                                            " FROM " + ValviZoUserTable.Table + " gu" +
                                      " INNER JOIN " + AccountTable.Table + " acct" +
                                                " ON gu." + ValviZoUserTable.AccountKey + " = acct." + AccountTable.AccountKey +
                                            " WHERE " + ValviZoUserTable.CardNo + " = acct." + AccountTable.AccountID );

        try
        {
            while ( rs.next() )
            {
                int accountKey = rs.getInt( 1 );
                String accountId = rs.getString( 2 );

                sqlUpdates.add( "UPDATE " + ValviZoUserTable.Table +
                                    " SET " + ValviZoUserTable.CardNo + " = " + dbDriver.getSqlString( '<' + accountId + '>' ) +
                                  " WHERE " + ValviZoUserTable.AccountKey + " = " + accountKey );
            }
        }
        finally
        {
            rs.close();
        }

        for ( String sql : sqlUpdates )
        {
            // Every statement runs under the same label, including those from the second query.
            queryRunner.executeSql( "Change null Card No to Account ID", sql );
        }
    }
}
