/*
 * Walks the JDBC metadata list of tables and, when it meets either of two source tables by name,
 * moves their rows flagged Environment = 1 into the mobile service account and mobile user link
 * tables. For the service account source, it first clears print server references to accounts
 * outside that set and then copies the accounts. For the user link source, it first relinks rows
 * to the default system account and then copies them. The order in which the two branches run
 * follows the order of the metadata result. All statements share one QueryRunner and one reused
 * StringBuilder.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.DataSource;
import com.valvizo.db.ValviZoDataSource;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.AccountTable;
import com.valvizo.table.MobileServiceAccountTable;
import com.valvizo.table.MobileUserLinkTable;
import com.valvizo.table.PrintServerTable;
import com.valvizo.types.EntityType;
import com.valvizo.value.Account;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

// Update the Breezy test environment records to the mobile test environment records
public class MobileEnvironmentUpdate extends BaseDataUpdate {
    /**
     * This shared data source decides whether a schema filter is used and quotes every identifier
     * built below.
     */
    private static final DataSource dataSource = ValviZoDataSource.getInstance();

    public void performUpdate() throws Exception {
        // The metadata comes from the work unit's own connection, so the table scan sees the same
        // database the updates run against.
        DatabaseMetaData dmd = getWorkUnit().getConnection().getMetaData();
        String schema = null;

        // A null schema means getTables does not narrow the search by schema; only on Oracle is
        // the configured schema passed as a filter.
        if(dataSource.isOracle())
            schema = dataSource.getDatabaseSchema();

        // load all the tables
        ResultSet rsTables = dmd.getTables(null, schema, null, new String[] {"TABLE"});

        // One runner and one buffer serve every statement; each statement clears the buffer before
        // it is built.
        QueryRunner queryRunner = new QueryRunner(getWorkUnit());
        StringBuilder sql = new StringBuilder();

        while ( rsTables.next() )
        {
            // Column 3 of a getTables result is TABLE_NAME.
            String tableName = rsTables.getString(3);

            // The match ignores case, because databases such as Oracle report unquoted names in
            // upper case.
            if(tableName.equalsIgnoreCase("BreezyService")){
                // When a schema is set, the name is qualified with it before quoting, so the
                // statements below reach that schema's table.
                if(schema != null && schema.length() > 0)
                    tableName = dataSource.formatIdentifier(schema + '.' + tableName);
                else
                    tableName = dataSource.formatIdentifier(tableName);

                // clear print server service accounts that are not in the test environment
                sql.setLength(0);
                // Both the connector name and the service account key are nulled together, so a
                // print server never keeps one without the other.
                sql.append("UPDATE ").append(PrintServerTable.Table);
                sql.append(" SET ").append(PrintServerTable.BreezyConnectorPName).append(" = NULL, ");
                sql.append(PrintServerTable.BreezyServiceAccountKey).append(" = NULL");
                // NOT EXISTS also matches print servers whose key is already NULL, because a NULL
                // key equals nothing in the subquery; those rows stay NULL.
                sql.append(" WHERE NOT EXISTS (SELECT * FROM ").append(tableName).append(" BSA");
                sql.append(" WHERE BSA.").append(dataSource.formatIdentifier("Environment")).append(" = 1");
                sql.append(" AND BSA.").append(dataSource.formatIdentifier("AccountKey"));
                // The correlated subquery refers to the outer row by the full table name, because
                // the outer table has no alias.
                sql.append(" = ").append(PrintServerTable.Table).append('.').append(PrintServerTable.BreezyServiceAccountKey).append(')');

                // This runs before the copy, so afterwards any print server still holding a key
                // points at an account that the copy will bring over.
                queryRunner.executeSql("Clear print server table Breezy test environment service accounts", sql.toString());

                sql.setLength(0);
                sql.append("INSERT INTO ").append(MobileServiceAccountTable.Table).append(" (");
                sql.append(MobileServiceAccountTable.AccountKey).append(", ");
                sql.append(MobileServiceAccountTable.MobileService).append(", ");
                sql.append(MobileServiceAccountTable.ServiceUsername).append(", ");
                sql.append(MobileServiceAccountTable.ServicePassword).append(") ");
                sql.append(" SELECT ");
                sql.append(" BSA.").append(dataSource.formatIdentifier("AccountKey")).append(", ");
                // Every copied account gets the literal 1 in the mobile service column.
                sql.append(1).append(", ");
                sql.append(" BSA.").append(dataSource.formatIdentifier("BreezyUsername")).append(", ");
                sql.append(" BSA.").append(dataSource.formatIdentifier("BreezyPassword"));
                sql.append(" FROM ").append(tableName).append(" BSA");
                // Only rows with Environment = 1 are copied; the same filter is used by the
                // clearing step above.
                sql.append(" WHERE BSA.").append(dataSource.formatIdentifier("Environment")).append(" = 1");

                queryRunner.executeSql("Copy records from the Breezy service account table to the mobile service account table", sql.toString());

            }else if(tableName.equalsIgnoreCase("BreezyUserLink")){
                // The table name is qualified and quoted the same way as in the service account
                // branch.
                if(schema != null && schema.length() > 0)
                    tableName = dataSource.formatIdentifier(schema + '.' + tableName);
                else
                    tableName = dataSource.formatIdentifier(tableName);

                // relink users linked to the service account to the default system account
                sql.setLength(0);
                sql.append("UPDATE ").append(tableName);
                sql.append(" SET ").append(dataSource.formatIdentifier("LinkedAccountKey")).append(" = ").append(Account.DEFAULT_SYSTEM_ACCOUNT_KEY);
                sql.append(" WHERE EXISTS (SELECT * FROM ").append(AccountTable.Table).append(" ACT");
                // The subquery matches only when the row's linked account key equals the entity
                // type key and an account row with that key exists; otherwise no row changes.
                sql.append(" WHERE ACT.").append(AccountTable.AccountKey).append(" = ").append(tableName).append('.').append(dataSource.formatIdentifier("LinkedAccountKey"));
                sql.append(" AND ACT.").append(AccountTable.AccountKey).append(" = ").append(EntityType.MobileServiceEntity.getKey()).append(')');

                queryRunner.executeSql("Update Breezy User Link from Breezy service account to default System account", sql.toString());

                sql.setLength(0);
                sql.append("UPDATE ").append(tableName);
                // This second update resets the row whose own link key is the default system
                // account key to point at that same account.
                sql.append(" SET ").append(dataSource.formatIdentifier("LinkedAccountKey")).append(" = ").append(Account.DEFAULT_SYSTEM_ACCOUNT_KEY);
                sql.append(" WHERE ").append(dataSource.formatIdentifier("LinkKey")).append(" = ").append(Account.DEFAULT_SYSTEM_ACCOUNT_KEY);

                queryRunner.executeSql("Reset Breezy User Link for Breezy System account to default System account", sql.toString());

                sql.setLength(0);
                sql.append("INSERT INTO ").append(MobileUserLinkTable.Table).append(" (");
                sql.append(MobileUserLinkTable.LinkKey).append(", ");
                sql.append(MobileUserLinkTable.AccountKey).append(", ");
                sql.append(MobileUserLinkTable.MobileUsername).append(") ");
                sql.append(" SELECT ");
                sql.append(" BUL.").append(dataSource.formatIdentifier("LinkKey")).append(", ");
                sql.append(" BUL.").append(dataSource.formatIdentifier("LinkedAccountKey")).append(", ");
                sql.append(" BUL.").append(dataSource.formatIdentifier("BreezyUsername"));
                sql.append(" FROM ").append(tableName).append(" BUL");
                // Both relinking updates run before this copy, so the copied AccountKey values
                // already carry the default system account where they were reset.
                sql.append(" WHERE BUL.").append(dataSource.formatIdentifier("Environment")).append(" = 1");

                queryRunner.executeSql("Copy records from the Breezy user link table to the mobile user link table", sql.toString());
            }
        }

        // The result set is closed once every table has been examined.
        rsTables.close();
    }
}
