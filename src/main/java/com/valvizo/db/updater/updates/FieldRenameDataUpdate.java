/*
 * Moves every value of a deprecated column into a new column on the same table with a single
 * UPDATE. Subclasses name the two fields. The copy runs only if JDBC metadata shows that the old
 * column still exists in the database.
 */
package com.valvizo.db.updater.updates;

import com.valvizo.db.ValviZoDataSource;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.SqlWorkUnit;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FieldRenameDataUpdate extends BaseDataUpdate {
    private static final Logger log = LoggerFactory.getLogger(FieldRenameDataUpdate.class);

    public abstract DeprecatedFieldDescriptor getOldField();

    public abstract FieldDescriptor getNewField();

    @Override
    public void performUpdate() throws Exception {
        SqlWorkUnit sqlWorkUnit = getWorkUnit();

        DatabaseMetaData dmd = sqlWorkUnit.getConnection().getMetaData();

        String schema = null;

        if (ValviZoDataSource.getInstance().isOracle()) {
            schema = ValviZoDataSource.getInstance().getDatabaseSchema();
        }

        // Only the unqualified table names are compared, ignoring case, so a difference in schema
        // alone is not caught here.
        if (getOldField().getTable().getTableName()
                .compareToIgnoreCase(getNewField().getTable().getTableName()) != 0) {

            throw new Exception(getOldField().getFieldName() + " is not on the same table as "
                    + getNewField().getFieldName());
        }

        // Identifiers are formatted by the data source instead of case-converted from metadata,
        // and the unqualified table name is passed to getColumns as the table pattern.
        final String schemaTableName = ValviZoDataSource.getInstance()
                .formatIdentifier(getOldField().getTable().getSchemaAndTableName());

        final String oldFieldName = ValviZoDataSource.getInstance().formatIdentifier(getOldField().getFieldName());
        final String newFieldName = ValviZoDataSource.getInstance().formatIdentifier(getNewField().getFieldName());

        final String tableName = ValviZoDataSource.getInstance()
                .formatIdentifier(getOldField().getTable().getTableName());

        // The schema is null except on Oracle, so on other databases the lookup is not narrowed by
        // schema.
        final ResultSet rsColumn = dmd.getColumns(null, schema, tableName, oldFieldName);

        if (rsColumn.next()) {

            try (Statement stmt = sqlWorkUnit.getConnection().createStatement()) {
                // There is no WHERE clause, so every row's new column is overwritten, including
                // with nulls from the old column, and running this again writes the same values.
                stmt.execute("update " + schemaTableName + " set " + newFieldName + " = " + oldFieldName);

                log.info("Table '" + schemaTableName + "' has deprecated field '" + oldFieldName + "'. Data moved to '"
                        + newFieldName + "'.");
            }
        } else {
            // A missing old column skips the copy without an error, so Updater still records this
            // update as applied.
            if (log.isDebugEnabled()) {
                log.debug("Table '" + schemaTableName + "' does not have deprecated field '" + oldFieldName
                        + "'.  Moving data to '" + newFieldName + "' ignored.");
            }
        }
    }

}
