/*
 * Brings a live database schema in line with a DatabaseDescriptor in two passes, reading the
 * current state through JDBC DatabaseMetaData and queuing generated SQL into four per-kind lists
 * before running them. initalSchemaUpdate tries to drop every existing view. For each described
 * table it then queues a create, or column additions, widenings and nullability changes together
 * with drops of mismatched primary keys, indexes and foreign keys. finalSchemaUpdate drops
 * undescribed tables, removes stale columns, adds missing primary keys, indexes and foreign keys,
 * and then recreates views. Both update methods share statementsContainer, resetting it on entry
 * and in their finally blocks, and each runs the lists in an order that removes dependent objects
 * before what they rely on and creates them after.
 */
package com.valvizo.db;

import com.valvizo.log.SQLLogger;
import com.valvizo.sql.DDLBuilder;
import com.valvizo.sql.DatabaseDescriptor;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.FieldRelationDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.ViewDescriptor;
import com.valvizo.sql.info.ForeignKeyInfo;
import com.valvizo.sql.info.ForeignKeyRelationInfo;
import com.valvizo.sql.info.IndexInfo;
import com.valvizo.sql.info.PrimaryKeyInfo;
import com.valvizo.util.StrUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Schema update functionality
 *
 */
public class SchemaUpdater {
   
    private static final Logger log = LoggerFactory.getLogger(SchemaUpdater.class);
    
    /**
     * Supplies connections, identifier formatting and the platform checks (isOracle, isMSSQL,
     * getDatabaseDriver) that almost every step branches on.
     */
    private DataSource dataSource               = null;
    /**
     * Target schema description read by initalSchemaUpdate and createOrReplaceViews;
     * finalSchemaUpdate compares tables against the descriptor passed to it instead.
     */
    private DatabaseDescriptor db               = null;

    public SchemaUpdater(DataSource dataSource, DatabaseDescriptor db) {
        this.dataSource = dataSource;
        this.db = db;
    }
    
    /**
     *  Schema update SQL statements container
     */
    private static class StatementsContainer {
        /**
         * Statements are grouped by kind so each update phase can choose the execution order. The
         * getters return the live lists, so DDLBuilder, the iterator removal in the view-drop loop
         * and addAll in createOrReplaceViews all modify them directly.
         */
        private List<String> tableSql       = new ArrayList<String>();
        private List<String> indexSql       = new ArrayList<String>();
        private List<String> constraintSql  = new ArrayList<String>();
        private List<String> viewSql        = new ArrayList<String>();
        
        /**
         * Called at the start and in the finally block of both update methods, so statements
         * collected in one run are never executed by the next.
         */
        public void reset(){
            this.tableSql.clear();
            this.indexSql.clear();
            this.constraintSql.clear();
            this.viewSql.clear();
        }
        
        public List<String> getTableSQL() {
            return tableSql;
        }
        public void addTableSQL(String sql) {
            tableSql.add(sql);
        }
        
        public List<String> getIndexSQL() {
            return indexSql;
        }
        public void addIndexSQL(String sql) {
            indexSql.add(sql);
        }
        
        public List<String> getConstraintSQL() {
            return constraintSql;
        }
        public void addConstraintSQL(String sql) {
            constraintSql.add(sql);
        }
        
        public List<String> getViewSQL() {
            return viewSql;
        }
        public void addViewSQL(String sql) {
            viewSql.add(sql);
        }
    }
    
    /**
     * One container per updater instance holds a single batch at a time; the private helpers only
     * append to it, and the public update methods decide when it is executed and cleared.
     */
    private final StatementsContainer statementsContainer = new StatementsContainer();

    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * First pass: removes views, then queues and runs per-table create and alter statements. SQL
     * logging is forced on for the duration, and the previous setting is restored in finally.
     */
    public void initalSchemaUpdate() throws Exception {
        Connection conn                         = null;
        // Holds the constraint, index or table statement being run when a failure escapes, so the
        // catch block can report it; it stays '(none)' if the failure comes earlier.
        String lastSql                          = "(none)";
        Statement stmt                          = null;
        statementsContainer.reset();
        // Shared by all tables of this run, so a foreign key dropped along with a referenced
        // primary key is not dropped a second time when its own table is processed.
        List<ForeignKeyInfo> removedForeignKeys = new ArrayList<ForeignKeyInfo>();
        boolean sqlLoggingEnabled               = SQLLogger.isEnabled();
        SQLLogger.setEnabled(true);

        try {
            conn = dataSource.acquireConnection();
            DatabaseMetaData dmd = conn.getMetaData();
            stmt = conn.createStatement();
            // Only Oracle lookups are scoped to the configured schema; elsewhere a null schema
            // pattern tells JDBC not to filter by schema.
            String schema = null;
            if (dataSource.isOracle()) {
                schema = dataSource.getDatabaseSchema();
            }
            // Column 3 of a JDBC getTables row is TABLE_NAME.
            ResultSet rsViews = dmd.getTables(null, schema, null, new String[] { "VIEW" });
            // Drop all existing views
            if (schema != null && schema.length() > 0) {
                // With a schema the drop is schema-qualified, so the view in that schema is the
                // one removed.
                while (rsViews.next()) {
                    statementsContainer.addViewSQL("DROP VIEW " + dataSource.formatIdentifier(schema + '.' + rsViews.getString(3)));
                }
            } else {
                while (rsViews.next()) {
                    statementsContainer.addViewSQL("DROP VIEW " + dataSource.formatIdentifier(rsViews.getString(3)));
                }
            }
            rsViews.close();
            String statement = "";
            // A drop can fail while other views still depend on the view, so each pass tries every
            // remaining drop and removes the ones that succeed, and attempts+1 passes bound the
            // loop. Example: views A and B, with B depending on A and A listed first. Pass one
            // fails on A and drops B; pass two drops A. Drops that still fail after the last pass
            // are left without error.
            int attempts = statementsContainer.getViewSQL().size();
            int attempt = 0;
            while (statementsContainer.getViewSQL().size() > 0 && attempt <= attempts) {
                attempt++;
                Iterator<String> itr = statementsContainer.getViewSQL().iterator();
                while (itr.hasNext()) {
                    statement = itr.next();
                    try {
                        stmt.execute(statement);
                        SQLLogger.log(statement);
                        itr.remove();
                    } catch (Exception ex) {
                    }
                }
            }
            // Only queues statements; nothing runs until every table has been inspected.
            for(TableDescriptor td: this.db.getTables()) {
                initalCreateOrModifyTable(dmd, td, removedForeignKeys);
            }

            // run SQL against database
            for (String sql: statementsContainer.getConstraintSQL()) {
                // Constraint drops run first, then index drops, then table changes, so keys are
                // gone before the indexes and columns behind them are altered. A failure in these
                // two loops aborts the update.
                SQLLogger.log(sql);
                lastSql = sql;
                stmt.execute(sql);
            }

            for (String sql: statementsContainer.getIndexSQL()) {
                SQLLogger.log(sql);
                lastSql = sql;
                stmt.execute(sql);
            }

            // Failures of individual table statements (creates, column adds and alters, default
            // fills) are ignored, so one rejected change does not stop the others.
            for (String sql: statementsContainer.getTableSQL()) {
                SQLLogger.log(sql);
                lastSql = sql;
                try {
                    stmt.execute(sql);
                    }
                catch (Exception ex) {
                    }
                }
        }
        catch (Exception ex) {
            // Rethrown after logging; the finally block still resets the container and releases
            // the connection.
            log.error("Error while performing initial schema update.", ex);
            log.warn("Failed SQL: "+lastSql);
            throw ex;
        }finally {
            // cleanup
            statementsContainer.reset();
            // Restores the caller's SQL logging setting captured before it was forced on.
            SQLLogger.setEnabled(sqlLoggingEnabled);
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                dataSource.releaseConnection(conn);
            }
        }
    }

    /**
     * Inspects one described table and appends, without executing, what the first pass needs to
     * align it. An absent table gets a CREATE. An existing one gets added and widened columns,
     * nullability changes, and drops of a mismatched primary key and of indexes and foreign keys
     * that no longer match. A SQLException is taken to mean the table is missing, so a CREATE is
     * queued instead.
     */
    @SuppressWarnings("null")
    private void initalCreateOrModifyTable(DatabaseMetaData dmd, TableDescriptor table, List<ForeignKeyInfo> removedForeignKeys) {
        DatabaseDriver driver = dataSource.getDatabaseDriver();
        try {
            // This formatted name drives the metadata lookups below, while the generated DDL uses
            // table.getSchemaAndTableName().
            String tableName = dataSource.formatIdentifier(table.getTableName());
            String schema = null;
            if (dataSource.isOracle()) {
                schema = dataSource.getDatabaseSchema();
            }


            // First, check for the existence of the table
            boolean tableExists = isTablePresent(dmd, tableName);
            
            // Oracle may hold the name in upper case. If only the upper-case form is found, the
            // data source is switched to upper-case mode and that form is used for this table's
            // remaining lookups.
            if (!tableExists && dataSource.isOracle() && isTablePresent(dmd, tableName.toUpperCase())) {
                dataSource.setStoresUpperCaseIdentifiers(true);
                tableName = tableName.toUpperCase();
                tableExists = true;
            }

            if (!tableExists) {
                // A new table is created complete, so the column, key and index checks are
                // skipped.
                DDLBuilder.makeCreateTable(driver, table, statementsContainer.getTableSQL());
                return;
            }

            // Next, process any new or changed columns
            ResultSet rs = getTableColumns(dmd, tableName);
            // Filled by findNewChangedColumns; a field can land in both changedcols and
            // adjustNullabilityCols.
            List<FieldDescriptor> newcols = new ArrayList<FieldDescriptor>();
            List<FieldDescriptor> changedcols = new ArrayList<FieldDescriptor>();
            List<FieldDescriptor> adjustNullabilityCols = new ArrayList<FieldDescriptor>();
            findNewChangedColumns(rs, table, newcols, changedcols, adjustNullabilityCols);
            for (FieldDescriptor fd : newcols) {
                // New columns are always added as NULL so existing rows are accepted. A required
                // new column can be tightened on a later run by the nullability step below, once
                // it exists.
                String sql = "ALTER TABLE " + table.getSchemaAndTableName() + " ADD " +
                        fd.getFieldName() + ' ' + fd.getSqlDataType().getTypeForSql(driver) + " NULL";
                statementsContainer.addTableSQL(sql);
            }
            rs.close();
            // Only widened character columns arrive here, and the ALTER syntax is chosen per
            // platform. PostgreSQL uses ALTER ... TYPE unless the postgres.not.v8 system property
            // is set, in which case it reaches the unsupported branch.
            for (FieldDescriptor fd : changedcols) {
                StringBuilder sql = new StringBuilder();
                sql.append("ALTER TABLE ").append(table.getSchemaAndTableName());
                if (driver.isMySQL() || driver.isOracle()) {
                    sql.append(" MODIFY ").append(fd.getFieldName()).append(' ').
                            append(fd.getSqlDataType().getTypeForSql(driver));
                } else if (driver.isPostgreSQL() && System.getProperty("postgres.not.v8") == null) {
                    sql.append(" ALTER ").append(fd.getFieldName()).append(" TYPE ").
                            append(fd.getSqlDataType().getTypeForSql(driver));
                } else if (dataSource.getDatabaseDriver().isMSSQL()) {
                    sql.append(" ALTER COLUMN ").append(fd.getFieldName()).append(' ').
                            append(fd.getSqlDataType().getTypeForSql(driver));
                } else {
                    log.info("Alter column " + tableName + '.' + fd.getFieldName() +
                             " to " + fd.getSqlDataType().getTypeForSql(driver) + " is not supported on your database platform");
                    break;
                }
                statementsContainer.addTableSQL(sql.toString());
            }
            // Moves each column toward the descriptor's nullability. Relaxing to NULL needs no
            // data change. Tightening to NOT NULL first fills existing NULLs with the default
            // value, and is skipped when there is no default, since the constraint cannot be
            // applied while NULLs remain.
            for (FieldDescriptor fd : adjustNullabilityCols) {
                StringBuilder sql = new StringBuilder();
                sql.append("ALTER TABLE " + table.getSchemaAndTableName());
                if (!fd.isRequired()) {
                    if (driver.isPostgreSQL()) {
                        sql.append(" ALTER COLUMN " + fd.getFieldName() + " DROP NOT NULL");
                    } else if (driver.isMSSQL()) {
                        sql.append(" ALTER COLUMN " + fd.getFieldName() + " " + fd.getSqlDataType().getTypeForSql(driver) + " NULL");
                    } else if (driver.isMySQL()) {
                        // MySQL MODIFY redefines the whole column; leaving out NOT NULL makes it
                        // nullable.
                        sql.append(" MODIFY " + fd.getFieldName() + " " + fd.getSqlDataType().getTypeForSql(driver));
                    } else if (driver.isOracle()) {
                        sql.append(" MODIFY(" + fd.getFieldName() + " NULL)");
                    } else {
                        log.info("Alter column " + tableName + "." + fd.getFieldName() + " from NOT NULL to NULL  is not supported on your database platform");
                        continue;
                    }
                }
                else if (fd.isRequired()) {
                    // ensure it has been initialised
                    if (StrUtil.isEmpty(fd.getDefaultValue())) {
                        if(log.isDebugEnabled())
                            log.debug("Alter column " + tableName + "." + fd.getFieldName() + " to be required is not supported because no default value given");
                        continue;
                    } else {
                        // The UPDATE is queued before the ALTER and table statements run in queue
                        // order, so NULLs are replaced before the constraint applies. The default
                        // is always written as a string literal with single quotes doubled: a
                        // default of it's becomes 'it''s'.
                        statementsContainer.addTableSQL("UPDATE " + table.getSchemaAndTableName() + " SET " +
                                fd.getFieldName() + " = '" + fd.getDefaultValue().replace("'", "''") + "' WHERE " + fd.getFieldName() + " IS NULL");
                        
                        if (driver.isPostgreSQL()) {
                            sql.append(" ALTER COLUMN " + fd.getFieldName() + " SET NOT NULL");
                        } else if (driver.isMSSQL()) {
                            sql.append(" ALTER COLUMN " + fd.getFieldName() + " " + fd.getSqlDataType().getTypeForSql(driver) + " NOT NULL");
                        } else if (driver.isMySQL()) {
                            sql.append(" MODIFY " + fd.getFieldName() + " " + fd.getSqlDataType().getTypeForSql(driver) + " NOT NULL");
                        } else if (driver.isOracle()) {
                            sql.append(" MODIFY(" + fd.getFieldName() + " NOT NULL)");
                        } else {
                            log.info("Alter column " + tableName + "." + fd.getFieldName() + " from NULL to NOT NULL  is not supported on your database platform");
                            continue;
                        }
                    }
                } 
                statementsContainer.addTableSQL(sql.toString());
            }
            // Next, do primary key checks and changes
            ResultSet rsPKey = getTablePrimaryKeys(dmd, tableName);

            // A null result means the table has no primary key; determineRemovePrimaryKey then
            // reports nothing to remove.
            PrimaryKeyInfo pkInfo =
                    PrimaryKeyInfo.getPrimaryKeyInfo(rsPKey);

            boolean removePrimaryKey = determineRemovePrimaryKey(pkInfo, table, driver);

            if (removePrimaryKey) {
                // getExportedKeys lists the foreign keys in other tables that reference this
                // table's primary key, so they are queued for dropping along with the key they
                // depend on.
                statementsContainer.addConstraintSQL(DDLBuilder.makeDropPrimaryKey(driver, table, pkInfo));

                ResultSet rsFKeys = getTableExportedKeys(dmd, tableName);
                List<ForeignKeyInfo> foreignKeys =
                        ForeignKeyInfo.getForeignKeyInfoArray(rsFKeys);
                for (ForeignKeyInfo fkInfo : foreignKeys) {
                    // Relies on ForeignKeyInfo equality to keep the same drop from being queued
                    // twice across tables.
                    if (!removedForeignKeys.contains(fkInfo)) {
                        statementsContainer.addConstraintSQL(DDLBuilder.makeDropForeignKey(fkInfo, schema));
                        removedForeignKeys.add(fkInfo);
                    }
                }
                rsFKeys.close();
            }
            rsPKey.close();

            // Next, check Indexes
            List<IndexInfo> indexArray = getTableIndexes(dmd, tableName);
            for (IndexInfo indexInfo: indexArray) {
                boolean removeIndex = determineRemoveIndex(indexInfo, table);

                // An index named like the primary key being dropped is left to the key drop.
                // pkInfo is non-null whenever removePrimaryKey is true, because
                // determineRemovePrimaryKey returns false for a null key.
                if (removeIndex && (!removePrimaryKey || (removePrimaryKey &&
                                    !pkInfo.getKeyName().equalsIgnoreCase(indexInfo.
                        getIndexName())))) {

                    statementsContainer.addIndexSQL(DDLBuilder.makeDropIndex(indexInfo, table.getTableName()));
                }
            }

            // Next, check Foreign Keys
            ResultSet rsFKeys = getTableImportedKeys(dmd, tableName);
            // getImportedKeys lists this table's own foreign keys to other tables.
            List<ForeignKeyInfo> foreignKeys = ForeignKeyInfo.getForeignKeyInfoArray(rsFKeys);
            for (ForeignKeyInfo fkInfo: foreignKeys) {
                boolean removeForeignKey = determineRemoveForeignKey(fkInfo, table);
                // A foreign key is dropped when it no longer matches the descriptor or when this
                // table's primary key is being dropped, unless it is already queued through
                // another table's exported keys.
                if ((!removeForeignKey && !removePrimaryKey) || removedForeignKeys.contains(fkInfo)) {
                    continue;
                }

                statementsContainer.addConstraintSQL(DDLBuilder.makeDropForeignKey(fkInfo, schema));
                removedForeignKeys.add(fkInfo);
            }
            rsFKeys.close();
            
        } catch (SQLException ex) {
            // assume that the table is not present
            log.warn("SQL exception attempting inital schema update for table " + table.getSchemaAndTableName(), ex);
            DDLBuilder.makeCreateTable(driver, table, statementsContainer.getTableSQL());
        }

        return;
    }

    /**
     * Create or replace views
     */
    public void createOrReplaceViews() {
        
        // Appends each view's generated DDL to the view list without executing it;
        // finalSchemaUpdate runs the list afterwards. A view whose DDL cannot be generated is
        // logged and skipped, and the remaining views are still processed. Views come from the db
        // field, not from a descriptor passed to finalSchemaUpdate.
        for(ViewDescriptor vd: this.db.getViews()) {
            
            try {
                statementsContainer.getViewSQL().addAll(vd.generateViewDDL(dataSource.getDatabaseDriver()));
            } catch (Exception mrEx) {
                
                log.error("Unable to a required database view : " + vd.getTableName() + ". Please Contact Examplesoft as this can impact any functions that depend on this view.", mrEx);
            }
        }
    }

    /**
     * Second pass, in three steps. It drops tables missing from the given descriptor, then removes
     * stale columns and adds missing primary keys, indexes and foreign keys, then recreates views.
     * The container is reset between the drop step and the modify step, so each step runs only its
     * own statements.
     */
    public void finalSchemaUpdate(DatabaseDescriptor db) throws Exception {
        Connection conn         = null;
        String lastSql          = "(none)";
        Statement stmt          = null;
        statementsContainer.reset();
        boolean sqlLoggingEnabled = SQLLogger.isEnabled();
        SQLLogger.setEnabled(true);

        try {
            conn = dataSource.acquireConnection();
            DatabaseMetaData dmd = conn.getMetaData();
            String schema = null;
            if (dataSource.isOracle()) {
                schema = dataSource.getDatabaseSchema();
            }            
            
            // Every table in scope is matched case-insensitively by name against the descriptor's
            // tables.
            ResultSet rsTables = dmd.getTables(null, schema, null, new String[] { "TABLE" });
            while (rsTables.next()) {
                String tablename = rsTables.getString(3);
                boolean tableFound = false;
                TableDescriptor tableDescriptor = null;
                for (TableDescriptor td : db.getTables()) {
                    if (tablename.equalsIgnoreCase(td.getTableName())) {
                        tableDescriptor = td;
                        tableFound = true;
                        break;
                    }
                }
                if (!tableFound) {
                    // Undescribed tables are dropped, except SQL Server tables whose names start
                    // with trace_xe_ or sysdiagrams and Oracle recycle-bin entries whose names
                    // start with BIN$.
                    if (!((dataSource.getDatabaseDriver().isMSSQL() && (tablename.startsWith("trace_xe_") || tablename.startsWith("sysdiagrams"))) ||
                          (dataSource.isOracle() && tablename.startsWith("BIN$")))) {
                        dropTable(dataSource.getDatabaseDriver(), dmd, schema, tablename);
                    }
                }
            }
            rsTables.close();

            // Drop order is foreign keys, then indexes, then primary keys and tables, which
            // dropTable queues in the table list. Failures here abort the update.
            stmt = conn.createStatement();
            // run SQL against database
            for (String sql: statementsContainer.getConstraintSQL()) {
                SQLLogger.log(sql);
                lastSql = sql;
                stmt.execute(sql);
            }

            for (String sql: statementsContainer.getIndexSQL()) {
                SQLLogger.log(sql);
                lastSql = sql;
                stmt.execute(sql);
            }

            for (String sql: statementsContainer.getTableSQL()) {
                SQLLogger.log(sql);
                lastSql = sql;
                stmt.execute(sql);
            }
            stmt.close();
            
            // Discards the executed drop statements so the modify step starts from empty lists.
            statementsContainer.reset();
            for(TableDescriptor td: db.getTables()) {
                finalModifyTable(dmd, td);
            }
            stmt = conn.createStatement();
            // Creation reverses the drop order: column and primary-key changes first, then
            // indexes, then foreign keys, so what they need already exists. Individual failures
            // are ignored so one bad statement does not block the rest.
            for(String sql: statementsContainer.getTableSQL()) {
                SQLLogger.log(sql);
                lastSql = sql;
                try {
                    stmt.execute(sql);
                }
                catch (Exception ex) {
                    if(log.isDebugEnabled());
                }
            }

            for(String sql: statementsContainer.getIndexSQL()) {
                SQLLogger.log(sql);
                lastSql = sql;
                try {
                    stmt.execute(sql);
                }
                catch (Exception ex) {
                }
            }

            for(String sql: statementsContainer.getConstraintSQL()) {
                SQLLogger.log(sql);
                lastSql = sql;
                try {
                    stmt.execute(sql);
                }
                catch (Exception ex) {
                }
            }
            stmt.close();

            stmt = conn.createStatement();
            // View DDL is generated only now, after all table changes; a failing view statement is
            // ignored.
            createOrReplaceViews();
            for(String sql: statementsContainer.getViewSQL()) {
                SQLLogger.log(sql);
                lastSql = sql;
                try {
                    stmt.execute(sql);
                }
                catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
            log.error("Error while performing final schema update" + ((lastSql != null) ? (" - SQL failed: " + lastSql) : ""), ex);
            throw ex;
        } finally {
            // cleanup
            statementsContainer.reset();
            SQLLogger.setEnabled(sqlLoggingEnabled);
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                dataSource.releaseConnection(conn);
            }
        }
    }

    /**
     * Appends, without executing, the second-pass statements for one existing table. These cover
     * dropping columns the descriptor no longer has, along with their SQL Server default
     * constraints. They also add a primary key if none exists, and indexes and foreign keys whose
     * names are not found in the database. Errors are logged and swallowed, so one failing table
     * does not stop the others.
     */
    @SuppressWarnings("null")
    private void finalModifyTable(DatabaseMetaData dmd, TableDescriptor table) {
        DatabaseDriver driver = dataSource.getDatabaseDriver();
        try {
            String tableName = dataSource.formatIdentifier(table.getTableName());
            ResultSet rs = getTableColumns(dmd, tableName);
            List<String> oldcols = new ArrayList<String>();
            // Collects database columns that have no case-insensitive match among the descriptor's
            // fields.
            findOldColumns(rs, table, oldcols);
            rs.close();
            for (String fieldName: oldcols) {
                // MS SQL: erase default constraints
                if (dataSource.isMSSQL()) {
                    // SQL Server will not drop a column that still has a default constraint. The
                    // constraint names (xtype 'D' objects tied to the column) are read from the
                    // system catalog, and their drops are queued ahead of the column drop. Each
                    // lookup uses its own connection, released in finally, and binds the
                    // unformatted table name.
                    Connection conn = dataSource.acquireConnection();
                    try {
                        PreparedStatement ps = conn.prepareStatement("select c_obj.name\n" +
                            "from dbo.sysobjects c_obj\n" +
                            "  inner join dbo.syscomments com on c_obj.id = com.id\n" +
                            "  inner join dbo.sysobjects t_obj on c_obj.parent_obj = t_obj.id\n" +
                            "  inner join dbo.sysconstraints con on c_obj.id = con.constid\n" +
                            "  inner join dbo.syscolumns col on t_obj.id = col.id and con.colid = col.colid\n" +
                            "where c_obj.xtype = 'D'\n" +
                            "  and t_obj.name = ?\n" +
                            "  and col.name = ?");
                        ps.setString(1, table.getTableName());
                        ps.setString(2, fieldName);
                        rs = ps.executeQuery();
                        while (rs.next()) {
                            String defaultConstraintName = rs.getString(1);
                            statementsContainer.addTableSQL("ALTER TABLE " + table.getSchemaAndTableName() +
                                " DROP CONSTRAINT " + defaultConstraintName);
                        }
                        rs.close();
                        }
                    finally {
                        dataSource.releaseConnection(conn);
                        }
                }
                // Oracle and SQL Server get DROP COLUMN; other platforms get DROP followed
                // directly by the column name.
                statementsContainer.addTableSQL("ALTER TABLE " + table.getSchemaAndTableName() +
                               " DROP " + ((dataSource.isOracle() || dataSource.isMSSQL()) ? "COLUMN " : " ") +
                               fieldName);
            }

            // Check for existence of PK and add it if it does not exist
            ResultSet rsPKey = getTablePrimaryKeys(dmd, tableName);

            PrimaryKeyInfo pkInfo =
                    PrimaryKeyInfo.getPrimaryKeyInfo(rsPKey);

            // Only a missing primary key is created here; an existing key is left as it is.
            if (pkInfo == null) {
                statementsContainer.addTableSQL(DDLBuilder.makeCreatePrimaryKey(driver, table));
            }
            rsPKey.close();

            // Next, check Indexes
            List<IndexInfo> indexArray = getTableIndexes(dmd, tableName);
            // Start from the programmatic indexes
            List<IndexDescriptor> programmaticIndexArray = new ArrayList<IndexDescriptor>(table.getIndexes());
            // Each existing index name removes at most one case-insensitive match from the copy,
            // so what remains are descriptor indexes absent from the database. Matching is by name
            // only: an index with the same name but different fields is not recreated here.
            for (IndexInfo indexInfo: indexArray) {
                String indexName = indexInfo.getIndexName();
                // Now, if indexName exists in programmaticIndexArray, then remove it
                Iterator<IndexDescriptor> programmaticIndexIterator = programmaticIndexArray.iterator();
                while(programmaticIndexIterator.hasNext()) {
                    IndexDescriptor id = programmaticIndexIterator.next();
                    if(id.getIndexName().compareToIgnoreCase(indexName) == 0) {
                        // We found a match so remove it from the list of programmatic indexes
                        programmaticIndexIterator.remove();
                        break;
                    }
                }
            }
            // For any indexes left, add them into the database
            for(IndexDescriptor id: programmaticIndexArray) {
                // Oracle keeps an index for the primary key, so it is not created again
                if (dataSource.isOracle() && id.isSame(table.getPrimarykey())) {
                    continue;
                }
                statementsContainer.addIndexSQL(DDLBuilder.makeCreateIndex(id));
            }

            ResultSet rsFKeys = getTableImportedKeys(dmd, tableName);
            List<String> fkeyNames = new ArrayList<String>();
            // Existing foreign key names are compared case-sensitively below against the formatted
            // relation name.
            while(rsFKeys.next()) {
                // FK_NAME, read by column position
                String fkeyname = rsFKeys.getString(12);
                if(fkeyname != null) {
                    fkeyNames.add(fkeyname);
                }
            }
            rsFKeys.close();

            // Only relations whose related table equals this table are considered. A foreign key
            // is queued when its formatted relation name is not among the existing FK_NAME values.
            for(RelationDescriptor rd: table.getRelations()) {
                // Ensure this is a table we are interested in
                if(!rd.getRelatedTable().equals(table)) continue;
                String relationName = dataSource.formatIdentifier(rd.getRelationName());
                if(fkeyNames.contains(relationName)) continue;
                statementsContainer.addConstraintSQL(DDLBuilder.makeForeignKeyConstraint(rd));
            }
        } catch (Exception ex) {
            log.error("SQL exception attempting final schema update for table " + table.getSchemaAndTableName(), ex);
        }

        return;
    }

    /**
     * Compares getColumns rows (column 4 COLUMN_NAME, 7 COLUMN_SIZE, 11 NULLABLE) with the
     * descriptor's fields. Every field starts in newColumns and is removed once a database column
     * matches it case-insensitively. A matched character field is marked changed only when its
     * declared size is positive and larger than the database size: 100 against 50 widens, 30
     * against 50 is left alone, so columns are never narrowed here. On an exception, the lists
     * keep what was collected so far.
     */
    private void findNewChangedColumns(ResultSet rs, TableDescriptor td, List<FieldDescriptor> newColumns,
                         List<FieldDescriptor> changedColumns,
                         List<FieldDescriptor> adjustNullabilityColumns) {

        try {
            // firstly, set up ALL fields as new
            List<FieldDescriptor> programmaticFields = new ArrayList<FieldDescriptor>(td.getFieldList());
            newColumns.addAll(programmaticFields);

            while (rs.next()) {
                String fieldName = rs.getString(4);
                int fieldNullable = rs.getInt(11);

                for(FieldDescriptor fd: programmaticFields) {
                    if(fieldName.compareToIgnoreCase(fd.getFieldName()) == 0) {
                        newColumns.remove(fd);
                        if(fd.isCharacterField()) {
                            int charFieldSize = fd.getCharFieldSize();

                            if(charFieldSize > 0 && charFieldSize > rs.getInt(7)) {
                                changedColumns.add(fd);
                            }
                        }
                        // A required field must report columnNoNulls and an optional one
                        // columnNullable, so columnNullableUnknown always triggers an adjustment.
                        if ((fd.isRequired() && fieldNullable != DatabaseMetaData.columnNoNulls) ||
                            (!fd.isRequired() && fieldNullable != DatabaseMetaData.columnNullable)) {
                            adjustNullabilityColumns.add(fd);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            log.warn("Failed to difference result set against table " + td.getSchemaAndTableName() + ": " + ex.getMessage());
        }
    }

    /**
     * The inverse of the new-column check: gathers each database column name for which no
     * descriptor field matches case-insensitively, keeping the database's spelling for the later
     * DROP.
     */
    private void findOldColumns(ResultSet rs, TableDescriptor td, List<String> oldColumns) {
        try {
            while (rs.next()) {
                String fieldName = rs.getString(4);
                boolean fieldFound = false;
                for(FieldDescriptor fd: td.getFieldList()){
                    if(fd.getFieldName().compareToIgnoreCase(fieldName) == 0) {
                        fieldFound = true;
                    }
                }
                if(!fieldFound) {
                    oldColumns.add(fieldName);
                }
            }
        } catch (Exception ex) {
            log.warn("Failed to difference result set against table " + td.getSchemaAndTableName() + ": " + ex.getMessage());
        }
    }

    /**
     * Queues everything needed to drop an undescribed table. Its primary key and the table itself
     * go in the table list, its other indexes in the index list, and its own foreign keys in the
     * constraint list. The caller runs constraints, then indexes, then table statements.
     */
    private void dropTable(DatabaseDriver driver, DatabaseMetaData dmd,
     String schemaName, String tableName) {
        try {
            ResultSet rsPrimaryKey = getTablePrimaryKeys(dmd, tableName);
            PrimaryKeyInfo pkInfo = PrimaryKeyInfo.getPrimaryKeyInfo(rsPrimaryKey);

            if (pkInfo != null) {
                statementsContainer.addTableSQL(DDLBuilder.makeDropPrimaryKey(driver, tableName, pkInfo.getKeyName()));
            }
            rsPrimaryKey.close();
            
            List<IndexInfo> indexArray = getTableIndexes(dmd, tableName);
            for (IndexInfo indexInfo : indexArray) {

                // The index carrying the primary key's name is left to the key drop.
                if (pkInfo == null ||
                    indexInfo.getIndexName().compareToIgnoreCase(pkInfo.
                        getKeyName()) != 0) {

                    statementsContainer.addIndexSQL(DDLBuilder.makeDropIndex(indexInfo,tableName));
                }
            }
            ResultSet rsFKeys = getTableImportedKeys(dmd, tableName);
            List<ForeignKeyInfo> foreignKeys = ForeignKeyInfo.getForeignKeyInfoArray(rsFKeys);
            for (ForeignKeyInfo fkInfo : foreignKeys) {
                statementsContainer.addConstraintSQL(DDLBuilder.makeDropForeignKey(fkInfo, schemaName));
            }
            statementsContainer.addTableSQL(DDLBuilder.makeDropTable(tableName));
            rsFKeys.close();
        } catch (Exception ex) {
            log.warn("Failed to drop table: " + tableName);
        }
    }

    /**
     * Returns true when the existing key has a different name (checked only on drivers that
     * support key names) or a different set of columns. Descriptor names are formatted and
     * compared as sets via mutual containsAll, so order is ignored: (A, B) against (B, A) keeps
     * the key, while (A) against (A, B) drops it. A null key or any exception yields false.
     */
    private boolean determineRemovePrimaryKey(PrimaryKeyInfo pkInfo,
                                              TableDescriptor table,
                                              DatabaseDriver driver) {
        try {
            boolean removeResult = false;

            if (pkInfo == null) {
                return removeResult;
            }

            if (driver.isSupportsPKeyNames()) {
                String primaryKeyName = dataSource.formatIdentifier(table.getPrimarykey().getIndexName());

                if (pkInfo.getKeyName().compareToIgnoreCase(primaryKeyName) != 0) {
                    removeResult = true;
                }
            }

            // make sure primary key fields are the same
            if (!removeResult) {
                List<String> keyFields = new ArrayList<String>();
                for(FieldDescriptor fd: table.getPrimarykey().getFieldList()) {
                    String fieldName = dataSource.formatIdentifier(fd.getFieldName());
                    keyFields.add(fieldName);
                }
                if(!keyFields.containsAll(pkInfo.getFieldList()) ||
                   !pkInfo.getFieldList().containsAll(keyFields)) {
                    removeResult = true;
                }
            }
            return removeResult;
        } catch (Exception ex) {
            log.error("Unable to determine if PrimaryKey should be removed.", ex);
        }
        return false;
    }

    private boolean determineRemoveIndex(IndexInfo indexInfo,
                                         TableDescriptor table) {

        try {
            // Indexes start as removable unless their name begins with SYS_ in any case. An index
            // with no same-named descriptor keeps this starting value.
            boolean removeIndex = !indexInfo.getIndexName().toUpperCase().startsWith("SYS_");

            // now look at each Index and ensure fields and uniqueness is the same
            for (IndexDescriptor id : table.getIndexes()) {
                // see if names are the same
                if (id.getIndexName().compareToIgnoreCase(indexInfo.
                        getIndexName()) == 0) {
                    // see if fields are the same
                    List<String> fieldList = new ArrayList<String>();

                    // Descriptor field names are formatted like the metadata names and compared as
                    // sets. Example: database idx_a on (B, A) against descriptor IDX_A on (A, B)
                    // with equal uniqueness ends false; if uniqueness differs it ends true even
                    // with equal fields.
                    for(FieldDescriptor fd: id.getFieldList()) {

                        String fieldName = dataSource.formatIdentifier(fd.getFieldName());
                        fieldList.add(fieldName);
                    }

                    // by default, we remove an index.  If the fields are the same
                    // then we don't want to remove, so if we find a field that
                    // is different we default back to removing
                    if(fieldList.containsAll(indexInfo.getFieldList()) &&
                       indexInfo.getFieldList().containsAll(fieldList)) {
                        removeIndex = false;
                    }

                    // check uniqueness
                    if (id.isUnique() != indexInfo.isUnique()) {
                        removeIndex = true;
                    }
                }
            }

            // Even a mismatching index is kept when it carries the descriptor's primary key name,
            // or on MySQL when it is the built-in PRIMARY index.
            if (removeIndex) {
                // make sure we are OK with removing this, firstly make sure
                // we don't lose the primary key
                if(indexInfo.getIndexName().equalsIgnoreCase(table.getPrimarykey().getIndexName())) {
                    removeIndex = false;
                }

                // MySQL is a special case in that it always has a 'PRIMARY' index
                // so don't attempt to drop it even if there is no Primarykey defined
                else if(dataSource.getDatabaseDriver().isMySQL() && indexInfo.getIndexName().equalsIgnoreCase("PRIMARY")) {
                    removeIndex = false;
                }
            }
            return removeIndex;
        } catch (Exception ex) {
            log.error("Unable to determine if Index should be removed.", ex);
        }
        return false;
    }

    /**
     * Removal is the default and is cleared only by a relation whose name matches the key
     * case-insensitively. That relation's related table must also equal the key's table name, and
     * its source table the key's foreign table name. Its field pairs must match in both
     * directions. A key with no same-named relation is removed, and an exception yields false.
     */
    private boolean determineRemoveForeignKey(ForeignKeyInfo fkInfo,
                                              TableDescriptor table) {
        try {

            boolean removeForeignKey = true;

            // must ensure that all fields are here
            for (RelationDescriptor rd : table.getRelations()) {
                if (rd.getRelationName().compareToIgnoreCase(fkInfo.getKeyName()) ==
                    0) {
                    removeForeignKey = false;
                    if (rd.getRelatedTable().getTableName().
                        compareToIgnoreCase(fkInfo.getTableName()) != 0) {
                        removeForeignKey = true;
                    }
                    if (rd.getSourceTable().getTableName().
                        compareToIgnoreCase(fkInfo.getForeignTableName()) !=
                        0) {
                        removeForeignKey = true;
                    }

                    // must ensure all relations are the same
                    // first ensure FKinfo relations are in metadata for foreign keys
                    boolean allRelationsFound = true;

                    // Every database (field, foreign field) pair must appear among the relation's
                    // (source field, related field) pairs, and the second loop checks the reverse,
                    // so both sides must hold the same set of pairs.
                    for (ForeignKeyRelationInfo fkrInfo : fkInfo.getRelations()) {
                        boolean relationFound = false;
                        for(FieldRelationDescriptor frd: rd.getRelationList()) {
                            if (fkrInfo.getFieldName().compareToIgnoreCase(frd.getSourceField().getFieldName()) == 0 &&
                                fkrInfo.getForeignFieldName().compareToIgnoreCase(frd.getRelatedField().getFieldName()) == 0){
                                relationFound = true;
                                break;
                            }
                        }

                        if (!relationFound) {
                            allRelationsFound = false;
                            break;
                        }
                    }

                    // second ensure metadata relations are in fkInfo
                    if (allRelationsFound) {

                        for(FieldRelationDescriptor frd: rd.getRelationList()) {

                            boolean relationFound = false;

                            for (ForeignKeyRelationInfo fkrInfo : fkInfo.getRelations()) {

                                if (fkrInfo.getFieldName().compareToIgnoreCase(frd.getSourceField().getFieldName()) == 0 &&
                                    fkrInfo.getForeignFieldName().compareToIgnoreCase(frd.getRelatedField().getFieldName()) == 0){
                                    relationFound = true;
                                    break;
                                }
                            }

                            if (!relationFound) {
                                allRelationsFound = false;
                                break;
                            }
                        }
                    }
                    if (!allRelationsFound) {
                        removeForeignKey = true;
                    }
                }
            }
            return removeForeignKey;

        } catch (Exception ex) {
            log.error("Unable to determine if Foreign Key should be removed.", ex);
        }
        return false;
    }

    /**
     * True when a TABLE-type entry exists under the formatted name; the result set's statement is
     * also closed when the driver reports one.
     */
    private boolean isTablePresent(DatabaseMetaData dmd, String tableName) throws SQLException {
        String schema = null;
        if (dataSource.isOracle()) {
            schema = dataSource.getDatabaseSchema();
        }
        boolean tableExists = false;
        ResultSet rsTables = dmd.getTables(null, schema,
                                                dataSource.formatIdentifier(tableName),
                                                new String[] {
                                                "TABLE"});
        if (rsTables.next()) {
            tableExists = true;
        }
        if ( rsTables.getStatement()!=null ) rsTables.getStatement().close();
        rsTables.close();
        return tableExists;
    }

    /**
     * Like the other metadata helpers below, scopes to the configured schema only on Oracle,
     * formats the table name, and returns an open result set that the caller must close.
     */
    private ResultSet getTableColumns(DatabaseMetaData dmd, String tableName) throws SQLException {
        String schema = null;
        if (dataSource.isOracle()) {
            schema = dataSource.getDatabaseSchema();
        }

        return dmd.getColumns(null, schema,
                                      dataSource.formatIdentifier(tableName),
                                      null);
    }

    /**
     * Rows follow JDBC getPrimaryKeys and are read by PrimaryKeyInfo.getPrimaryKeyInfo.
     */
    private ResultSet getTablePrimaryKeys(DatabaseMetaData dmd, String tableName) throws SQLException {
        String schema = null;
        if (dataSource.isOracle()) {
            schema = dataSource.getDatabaseSchema();
        }

        return dmd.getPrimaryKeys(null, schema,
                                      dataSource.formatIdentifier(tableName));
    }

    /**
     * Foreign keys declared on this table that point at other tables.
     */
    private ResultSet getTableImportedKeys(DatabaseMetaData dmd, String tableName) throws SQLException {
        String schema = null;
        if (dataSource.isOracle()) {
            schema = dataSource.getDatabaseSchema();
        }
        return dmd.getImportedKeys(null, schema, dataSource.formatIdentifier(tableName));
    }

    /**
     * Foreign keys in other tables that reference this table's primary key.
     */
    private ResultSet getTableExportedKeys(DatabaseMetaData dmd, String tableName) throws SQLException {
        String schema = null;
        if (dataSource.isOracle()) {
            schema = dataSource.getDatabaseSchema();
        }
        return dmd.getExportedKeys(null, schema, dataSource.formatIdentifier(tableName));
    }

    /**
     * Reads index metadata into IndexInfo objects and closes the result set (and, on Oracle, the
     * statement) before returning, so callers get a list rather than an open cursor.
     */
    private List<IndexInfo> getTableIndexes(DatabaseMetaData dmd, String tableName) throws SQLException {
        String schema = null;
        boolean approximate;
        Statement stmt = null;
        ResultSet rsIndexes = null;
        List<IndexInfo> indexArray = null;

        try {
        if (dataSource.isOracle()) {
            schema = dataSource.getDatabaseSchema();
            // On Oracle, a query against all_tables, all_indexes and all_ind_columns returns the
            // column names and order of JDBC getIndexInfo. A type-0 statistics row comes first,
            // then one row per indexed column with NON_UNIQUE 0 for UNIQUE indexes and 1
            // otherwise, ordered by uniqueness, type, index name and position. The table name and
            // schema are bound as given, without formatIdentifier.
            String sql =
                "select null as table_cat, owner as table_schem, table_name, 0 as NON_UNIQUE, " +
                "null as index_qualifier, null as index_name, 0 as type, 0 as ordinal_position, " +
                "null as column_name, null as asc_or_desc, num_rows as cardinality, blocks as pages, null as filter_condition\n" +
                "from all_tables\n" +
                "where table_name = ? and owner = ?\n" +
                "union\n" +
                "select null as table_cat, i.owner as table_schem, i.table_name, " +
                     "decode(i.uniqueness, 'UNIQUE', 0, 1), " +
                     "null as index_qualifier, i.index_name, " +
                     "1 as type, c.column_position as ordinal_position, c.column_name, null as asc_or_desc, " +
                     "i.distinct_keys as cardinality, i.leaf_blocks as pages, null as filter_condition\n" +
                "from all_indexes i, all_ind_columns c\n" +
                "where i.table_name = ? and owner = ?\n" +
                "  and i.index_name = c.index_name and i.table_owner = c.table_owner\n" +
                "  and i.table_name = c.table_name and i.owner = c.index_owner\n" +
                "order by non_unique, type, index_name, ordinal_position";
            PreparedStatement ps = dmd.getConnection().prepareStatement(sql);
            stmt = ps;
            ps.setString(1, tableName);
            ps.setString(2, schema);
            ps.setString(3, tableName);
            ps.setString(4, schema);
            rsIndexes = ps.executeQuery();
        } else {
            approximate = true;
            // unique=false asks JDBC for all indexes rather than only unique ones, and
            // approximate=true allows the reported statistics to be approximate.
            rsIndexes = dmd.getIndexInfo(null, schema, dataSource.formatIdentifier(tableName), false, true);
        }
        indexArray = IndexInfo.getIndexInfoArray(rsIndexes);
        } finally {
            if (rsIndexes != null)
                rsIndexes.close();
            if (stmt != null)
                stmt.close();
        }
        return indexArray;
    }
}
