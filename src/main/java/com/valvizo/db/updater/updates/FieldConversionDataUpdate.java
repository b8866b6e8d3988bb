/*
 * Copies the values of a deprecated column into a new column on the same table by translating each
 * old value through a map that subclasses supply. It runs inside the work unit given to the update
 * and first checks that both fields belong to the same table. It then looks the old column up in
 * JDBC metadata and issues one UPDATE per map entry only if that column still exists.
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
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class for converting the data of a deprecated field into a new field on the same table, using a map
 * from old values to new values.
 */

public abstract class FieldConversionDataUpdate extends BaseDataUpdate {
    private static final Logger log = LoggerFactory.getLogger(FieldConversionDataUpdate.class);

    /**
     * The table of this field must have the same name as the table of getNewField, ignoring case,
     * or performUpdate throws before any data is touched.
     */
    public abstract DeprecatedFieldDescriptor getOldField();

    public abstract FieldDescriptor getNewField();

    /**
     * Keys are values found in the old column and values are what the new column receives; rows
     * whose old value matches no key are left unchanged.
     */
    public abstract Map<String, String> getConversionMap();

    @Override
    public void performUpdate() throws Exception {

        SqlWorkUnit sqlWorkUnit = getWorkUnit();

        DatabaseMetaData dmd = sqlWorkUnit.getConnection().getMetaData();

        // Stays null unless the database is Oracle, and a null schema means the getColumns lookup
        // is not narrowed by schema.
        String schema = null;

        if (ValviZoDataSource.getInstance().isOracle()) {
            schema = ValviZoDataSource.getInstance().getDatabaseSchema();
        }

        if (getOldField().getTable().getTableName()
                .compareToIgnoreCase(getNewField().getTable().getTableName()) != 0) {

            throw new Exception(getOldField().getFieldName() + " is not on the same table as "
                    + getNewField().getFieldName());
        }

        String tableName = getOldField().getTable().getTableName();
        String oldFieldName = getOldField().getFieldName();
        String newFieldName = getNewField().getFieldName();

        // Names are cased the way the database stores unquoted identifiers so the metadata lookup
        // matches; if neither flag is set they keep their descriptor casing.
        if (dmd.storesLowerCaseIdentifiers()) {
            tableName = tableName.toLowerCase();
            oldFieldName = oldFieldName.toLowerCase();
            newFieldName = newFieldName.toLowerCase();
        }

        if (dmd.storesUpperCaseIdentifiers()) {
            tableName = tableName.toUpperCase();
            oldFieldName = oldFieldName.toUpperCase();
            newFieldName = newFieldName.toUpperCase();
        }

        final ResultSet rsColumn = dmd.getColumns(null, schema, tableName, oldFieldName);

        boolean isOldFieldString = false;
        boolean isNewFieldString = false;

        // Old and new types are checked separately because a conversion can go between a quoted
        // and an unquoted type; the four codes tested below route literals through getSqlString.
        final int oldFieldType = getOldField().getSqlDataType().getType();
        final int newFieldType = getNewField().getSqlDataType().getType();

        // these data types need their values quoted in SQL
        if (oldFieldType == 2 || oldFieldType == 7 || oldFieldType == 8 || oldFieldType == 1) {
            isOldFieldString = true;
        }

        if (newFieldType == 2 || newFieldType == 7 || newFieldType == 8 || newFieldType == 1) {
            isNewFieldString = true;
        }

        // if the database has the field, apply the conversion
        if (rsColumn.next()) {
            try (Statement stmt = sqlWorkUnit.getConnection().createStatement()) {

                final Map<String, String> conversionMap = getConversionMap();

                // Each entry becomes its own UPDATE; the old column is never written, so entries
                // cannot affect one another and map order does not matter.
                for (String oldValue : conversionMap.keySet()) {
                    String newValue = conversionMap.get(oldValue);

                    if (isOldFieldString) {
                        oldValue = ValviZoDataSource.getInstance().getDatabaseDriver().getSqlString(oldValue);
                    }

                    if (isNewFieldString) {
                        newValue = ValviZoDataSource.getInstance().getDatabaseDriver().getSqlString(newValue);
                    }

                    // For entry "1" to "Y", with an unquoted old type and a quoted new type, this
                    // runs update T set NEW = <"Y" as SQL string> where OLD = 1.
                    stmt.execute("update " + tableName + " set " + newFieldName + " = " + newValue
                            + " where " + oldFieldName + " = " + oldValue);
                }

                log.info("Table '" + tableName + "' has deprecated field '" + oldFieldName + "'. Data converted to '"
                        + newFieldName + "'.");
            }

        } else {
            // A missing old column is not an error: performUpdate returns normally, so Updater
            // still advances the data version for this update.
            if (log.isDebugEnabled()) {
                log.debug("Table '" + tableName + "' does not have deprecated field '" + oldFieldName
                        + "'.  Data conversion to '" + newFieldName + "' ignored.");
            }
        }
    }

    /**
     * This method provides a standard conversion maping for a field that is being changed from an integer
     * value to letrers, i.e. 1 = Y, and 0 = N
     */
    protected Map<String, String> getNumericToBooleanConversionMap() {
        final Map<String, String> conversionMap = new HashMap<>();
        // Only 0 and 1 are mapped, so any other number in the old column leaves the new column
        // untouched for that row.
        conversionMap.put("0", "N");
        conversionMap.put("1", "Y");
        return conversionMap;
    }

}
