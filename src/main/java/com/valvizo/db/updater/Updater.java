package com.valvizo.db.updater;

import com.valvizo.databean.DataVersionDataBean;
import com.valvizo.db.DataSource;
import com.valvizo.db.ValviZoDatabase;
import com.valvizo.db.SchemaUpdater;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.DatabaseDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.DataVersionKeyType;
import com.valvizo.value.DataVersion;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class handles all major steps with updating the database environment to match what is requested
 * by the ValviZo Library
 */
public class Updater {
    private static final Logger log = LoggerFactory.getLogger(Updater.class);

    private boolean updaterStarted = false;
    private boolean updaterCompleted = false;
    private SchemaUpdater schemaUpdater = null;
    private DataSource dataSource = null;

    /**
     * The SchemaUpdater is built once here and reused by both the initial and the final schema
     * step.
     */
    public Updater(final DataSource dataSource, final DatabaseDescriptor db) {
        this.dataSource = dataSource;
        schemaUpdater = new SchemaUpdater(dataSource, db);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Runs the initial schema update, then the data updates, then the final schema update.
     * If one step fails the following steps are not performed.
     */
    public void runUpdater() throws Exception {
        // indicate the update has started
        updaterStarted = true;

        // verify correctness of database class model
        checkFieldNameCollision();

        // first we update the initial schema
        boolean result = initalSchemaUpdate();

        // if the inital schema update was successful, run the data updates if any need to be run
        if (result) {
            // Only reached when the initial schema step returned true, so data updates always run
            // against the initialized schema.
            result = dataUpdate();
        } else {
            log.warn("Updater Error: Data Updates not performed.");
        }

        // if the data update was successfull, perform a final schema update
        if (result) {
            result = finalSchemaUpdate();
        } else {
            log.warn("Update Error: Schema Finalization not performed.");
        }

        // if all steps were successful, indicate the update was completed
        if (result) {
            // Stays false if any step failed; updaterStarted alone then marks a run that began but
            // did not finish.
            updaterCompleted = true;
        }
    }

    /**
     * Performs the initial schema update
     */
    private boolean initalSchemaUpdate() {
        boolean result = true;

        try {
            if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                log.debug("Initializing schema");
            }
            // Both the update flag and development database mode must be set, otherwise this step
            // does nothing and still reports success.
            if (SystemProperties.getInstance().isUpdateDatabase()) {
                if (SystemProperties.getInstance().isDevelopmentDatabaseMode()) {
                    schemaUpdater.initalSchemaUpdate();
                }
            }

        } catch (final Exception ex) {
            log.error("Exception while performing schema initialization: ", ex);
            result = false;
        }

        return result;
    }

    /**
     * Performs the final shema update after the produt data has been updated
     */
    private boolean finalSchemaUpdate() {
        boolean result = true;

        try {

            if (SystemProperties.getInstance().isUpdateDatabase()) {
                if (SystemProperties.getInstance().isDevelopmentDatabaseMode()) {
                    if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                        log.debug("Finalizing schema");
                    }
                    schemaUpdater.finalSchemaUpdate(ValviZoDatabase.goprintdb);
                }
            }

        } catch (final Exception ex) {
            log.error("Exception while performing schema finalization: ", ex);
            result = false;
        }

        return result;
    }

    /**
     * This method cycles through every data update until no more exist, or an update exception occurs.
     * The data update version is tracked so each data update is only run once.
     */
    private boolean dataUpdate() {
        if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
            log.info("Applying product data updates");
        }

        DataVersion currentVersion = null;

        try {
            // A missing version row is not an error: a fresh DataVersion for the main key is
            // created, so updates are chosen starting from its initial version.
            currentVersion = new DataVersionDataBean().getVersion(DataVersionKeyType.MainData.getKey());

            // if no current data version exists
            if (currentVersion == null) {
                currentVersion = new DataVersion();
                currentVersion.setVersionKey(DataVersionKeyType.MainData.getKey());
            }
        } catch (final DataAccessException ex) {
            log.error("Unable to load current data version.", ex);
            return false;
        }

        Class<? extends BaseDataUpdate> updateClass = null;

        // Repeats until UpdatePath returns no class for the current version; each pass bumps the
        // version, so the next lookup moves to the following update.
        do {
            updateClass = UpdatePath.getDataUpdateClass(currentVersion);
            if (updateClass != null) {
                if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
                    log.info("Performing Data Update: " + updateClass.getName());
                }

                // Each update gets its own new work unit, so a failure rolls back only that update
                // and its version bump, leaving earlier updates committed.
                final SqlWorkUnit transaction = SqlWorkUnit.requiresNew();

                try {
                    transaction.begin();

                    // Requires a public no-argument constructor on the update class; a failure
                    // here is caught below and stops the whole chain.
                    final BaseDataUpdate update = updateClass.newInstance();
                    update.setWorkUnit(transaction);
                    update.performUpdate();

                    final DataVersionDataBean dataVersionData = new DataVersionDataBean(transaction);
                    // The version is raised and persisted in the same transaction as the update,
                    // so the update and its version record commit or roll back together, e.g.
                    // version 4 becomes 5 only if update 5 succeeded.
                    currentVersion.setVersion(currentVersion.getVersion() + 1);
                    // The persisted result replaces currentVersion so the next UpdatePath lookup
                    // sees the stored state.
                    currentVersion = dataVersionData.persist(currentVersion);

                } catch (final Exception ex) {
                    log.error("Error in update: " + updateClass.getName(), ex);
                    transaction.rollbackOnEnd();
                    // The return still runs the finally block, which ends the work unit after
                    // rollbackOnEnd has been set.
                    return false;
                } finally {
                    try {
                        transaction.end();
                    } catch (final DataAccessException ex) {
                        log.error("Error in ending database connection.");
                        // A return from finally overrides both the normal path and any earlier
                        // return, so a failed end stops the chain with false.
                        return false;
                    }
                }

            }
        } while (updateClass != null);

        return true;
    }

    /**
     * Checks for any different fields that have the same table column name on the same table.
     */
    private void checkFieldNameCollision() throws Exception {
        // Every field, current or deprecated, is compared with every field of both lists on its
        // table, quadratic in the field count per table.
        for (final TableDescriptor table : ValviZoDatabase.goprintdb.getTables()) {
            checkTableForFieldNameCollision(table, table.getFieldList());
            checkTableForFieldNameCollision(table, table.getDeprecatedFieldList());
        }
    }

    private void checkTableForFieldNameCollision(final TableDescriptor table,
            final List<? extends FieldDescriptor> fields) throws Exception {
        for (final FieldDescriptor field : fields) {
            checkFieldForNameCollision(table, field);
        }
    }

    private void checkFieldForNameCollision(final TableDescriptor table, final FieldDescriptor field) throws Exception {
        checkFieldListForNameCollision(field, table.getFieldList());
        checkFieldListForNameCollision(field, table.getDeprecatedFieldList());
    }

    private void checkFieldListForNameCollision(final FieldDescriptor givenField,
            final List<? extends FieldDescriptor> fields) throws Exception {
        for (final FieldDescriptor field : fields) {
            // Skips comparing a field with itself; two distinct descriptors with the same name in
            // any letter case count as a collision.
            if (!field.equals(givenField)) {
                if (field.getFieldName().compareToIgnoreCase(givenField.getFieldName()) == 0) {
                    throw new Exception("Name collision!  Table: " + givenField.getTable().getSchemaAndTableName()
                            + " has multiple fields with the name: " + givenField.getFieldName());
                }
            }
        }
    }

}
