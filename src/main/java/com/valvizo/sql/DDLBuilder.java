package com.valvizo.sql;

import com.valvizo.db.ValviZoDataSource;
import com.valvizo.sql.info.ForeignKeyInfo;
import com.valvizo.sql.info.IndexInfo;
import com.valvizo.sql.info.PrimaryKeyInfo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class that contains static routines for building SQL statements used for managing the
 * database, for example creating tables, indexes, primary keys, etc.
 * 
 */
public class DDLBuilder
{
	private static final Logger log = LoggerFactory.getLogger(DDLBuilder.class);

	/**
	 * Build a SQL create statement for the supplied table.
	 * 
	 * @param dbDriver
	 *          the target database driver
	 * @param table
	 *          the table to create
	 * @param tableSql
	 *          list of statements, the supplied SQL create statement will be added to the list supplied
	 */
	public static void makeCreateTable(final DatabaseDriver dbDriver,
			final TableDescriptor table, List<String> tableSql)
	{
		StringBuilder sql = new StringBuilder();
		for (FieldDescriptor fd : table.getFieldList())
		{
			if (sql.length() > 0)
			{
				sql.append(", ");
			}
			sql.append(fd.getFieldName()).append(' ')
					.append(fd.getSqlDataType().getTypeForSql(dbDriver));

			// For Oracle the NOT NULL constraint is placed after the default clause.
			if (fd.isRequired() && !dbDriver.isOracle())
			{
				sql.append(" NOT NULL");
			}

			// Add the default (if any).
			if (fd.getDefaultValue() != null && fd.getDefaultValue().length() > 0)
			{
				if (dbDriver.isSupportsDefaults())
				{
					if (fd.isCharacterField())
					{
						// Character defaults are quoted as they stand, with no escaping, so a
						// quote inside the value ends the literal early.
						sql.append(" DEFAULT '").append(fd.getDefaultValue()).append('\'');
					}
					else
					{
						sql.append(" DEFAULT ").append(fd.getDefaultValue());
					}
				}
				else
				{
					// On platforms without defaults the column is still created, just without the
					// default, and only a warning is logged.
					log.warn("Database platform does not support default values for "
							+ table.getSchemaAndTableName() + '.' + fd.getFieldName());
				}
			}

			if (fd.isRequired() && dbDriver.isOracle())
			{
				sql.append(" NOT NULL");
			}
		}
		// The prefix is inserted after the loop so the loop's empty check can decide where commas
		// go. Example: "CREATE TABLE S.T (A INT NOT NULL, B VARCHAR(10))".
		sql.insert(0, "CREATE TABLE " + table.getSchemaAndTableName() + " (");
		sql.append(')');

		tableSql.add(sql.toString());
	}

	/**
	 * Create the primary key.
	 * 
	 * @param dbDriver
	 *          the target database driver
	 * @param table
	 *          the table for which the primary key is defined
	 * @return the SQL statement to create the primary key
	 */
	public static String makeCreatePrimaryKey(final DatabaseDriver dbDriver,
			final TableDescriptor table)
	{
		IndexDescriptor primaryKey = table.getPrimarykey();
		StringBuilder primaryKeySql = new StringBuilder();
		for (FieldDescriptor fd : primaryKey.getFieldList())
		{
			if (primaryKeySql.length() > 0)
			{
				primaryKeySql.append(", ");
			}
			primaryKeySql.append(fd.getFieldName());
		}
		// With no key fields the clause stays empty and the result is just "ALTER TABLE name ADD
		// ".
		if (primaryKeySql.length() > 0)
		{
			if (dbDriver.isSupportsPKeyNames())
			{
				// Example: "ALTER TABLE S.T ADD CONSTRAINT PK_T PRIMARY KEY (A, B)".
				primaryKeySql.insert(0, "CONSTRAINT " + primaryKey.getIndexName()
						+ " PRIMARY KEY (");
			}
			else
			{
				primaryKeySql.insert(0, "PRIMARY KEY (");
			}
			primaryKeySql.append(')');
		}

		primaryKeySql.insert(0, "ALTER TABLE " + table.getSchemaAndTableName() + " ADD ");
		return primaryKeySql.toString();
	}

	/**
	 * Drop the primary key for the supplied table.
	 * 
	 * @param dbDriver
	 *          the target database driver
	 * @param table
	 *          table to drop the primary key from
	 * @param pkInfo
	 *          information about the primary key to drop
	 * @return the SQL to drop the primary key
	 */
	public static String makeDropPrimaryKey(final DatabaseDriver dbDriver,
			final TableDescriptor table, PrimaryKeyInfo pkInfo)
	{
		return makeDropPrimaryKey(dbDriver, table.getSchemaAndTableName(), pkInfo.getKeyName());
	}

	/**
	 * Drop the named primary key of the supplied table.
	 * 
	 * @param dbDriver
	 *          the target database driver
	 * @param tableName
	 *          fully qualified name of the database table
	 * @param primaryKeyName
	 *          name of the primary key constraint
	 * @return the SQL statement needed to delete the primary key
	 */
	public static String makeDropPrimaryKey(final DatabaseDriver dbDriver, final String tableName,
			String primaryKeyName)
	{
		String dropPrimaryKey = "ALTER TABLE " + tableName + " DROP ";
		// On platforms that name primary keys the constraint is dropped by name; otherwise the
		// generic DROP PRIMARY KEY form is used and the name is ignored.
		if (dbDriver.isSupportsPKeyNames())
		{
			dropPrimaryKey += "CONSTRAINT " + primaryKeyName;
		}
		else
		{
			dropPrimaryKey += "PRIMARY KEY";
		}
		return dropPrimaryKey;
	}

	/**
	 * Build a SQL alter statement for adding the supplied relation (foreign key).
	 * 
	 * @param rd
	 *          the relation to add as a foreign key
	 * @return a SQL statement for adding the supplied relation
	 */
	public static String makeForeignKeyConstraint(RelationDescriptor rd)
	{
		StringBuilder fkeySql = new StringBuilder();
		StringBuilder refSql = new StringBuilder();
		for (FieldRelationDescriptor frDesc : rd.getRelationList())
		{
			if (fkeySql.length() > 0)
			{
				fkeySql.append(',');
				refSql.append(',');
			}
			// The related table holds the foreign key columns and the source table is the one
			// referenced; the two column lists line up by position.
			fkeySql.append(frDesc.getRelatedField().getFieldName());
			refSql.append(frDesc.getSourceField().getFieldName());
		}

		return "ALTER TABLE " + rd.getRelatedTable().getSchemaAndTableName() + " ADD CONSTRAINT "
				+ rd.getRelationName() + " FOREIGN KEY (" + fkeySql.toString() + ')' + " REFERENCES "
				+ rd.getSourceTable().getSchemaAndTableName() + " (" + refSql.toString() + ')';
	}

	/**
	 * Build a SQL statement for dropping the specified table
	 * 
	 * @param table
	 *          the table to drop
	 * @return the SQL statement for dropping the supplied table
	 */
	public static String makeDropTable(TableDescriptor table)
	{
		return "DROP TABLE " + table.getSchemaAndTableName();
	}

	/**
	 * Build a SQL statement for dropping the specified table name
	 * 
	 * @param tablename
	 *          the name of the table to drop
	 * @return the SQL statement for dropping the supplied table
	 */
	public static String makeDropTable(String tablename)
	{
		return "DROP TABLE " + tablename;
	}

	/**
	 * Create the SQL statement needed to create the specified index.
	 * 
	 * @param index
	 *          index to create
	 * @return SQL to create the supplied index
	 */
	public static String makeCreateIndex(IndexDescriptor index)
	{
		StringBuilder sql = new StringBuilder();
		for (FieldDescriptor fd : index.getFieldList())
		{
			if (sql.length() > 0)
			{
				sql.append(", ");
			}
			sql.append(fd.getFieldName());
		}
		// Example: "CREATE UNIQUE INDEX IX1 ON S.T (A, B)".
		sql.insert(
				0,
				"CREATE " + (index.isUnique() ? "UNIQUE " : "") + "INDEX " + index.getIndexName()
						+ " ON " + index.getTable().getSchemaAndTableName() + " (");
		sql.append(')');

		return sql.toString();
	}

	/**
	 * Create the SQL statement needed to drop the supplied index.
	 * 
	 * @param indexInfo
	 *          information about the index to drop
	 * @param tablename
	 *          table the index belongs to
	 * @return SQL to drop the supplied index
	 */
	public static String makeDropIndex(IndexInfo indexInfo, String tablename)
	{
		// Chooses the syntax from the global data source's driver, not from a driver passed in the
		// way the other builders receive one.
		DatabaseDriver dbdriver = ValviZoDataSource.getInstance().getDatabaseDriver();
		if (dbdriver.isMSSQL())
		{
			// SQL Server needs the index qualified by its table, MySQL names the table after ON; the
			// other platforms take the bare index name.
			return "DROP INDEX " + tablename + '.' + indexInfo.getIndexName();
		}
		else if (dbdriver.isMySQL())
		{
			return "DROP INDEX " + indexInfo.getIndexName() + " ON " + tablename;
		}
		else
		{
			return "DROP INDEX " + indexInfo.getIndexName();
		}
	}

	/**
	 * Build a SQL drop statement for the supplied foreign key.
	 * 
	 * @param fkInfo
	 *          information about the foreign key to drop
	 * @param schema
	 *          schema of the table to drop the foreign key from, may be empty
	 * @return the SQL to drop the supplied key
	 */
	public static String makeDropForeignKey(final ForeignKeyInfo fkInfo, String schema)
	{
		// A null or empty schema leaves the table name unqualified.
		if (schema != null && schema.length() > 0)
		{
			return "ALTER TABLE " + schema + '.' + fkInfo.getTableName() + " DROP CONSTRAINT "
					+ fkInfo.getKeyName();
		}
		else
		{
			return "ALTER TABLE " + fkInfo.getTableName() + " DROP CONSTRAINT " + fkInfo.getKeyName();
		}
	}

	/**
	 * Returns a statement that will return no records but still allow discovery to work.
	 * 
	 * @param table
	 *          table used to create the test statement
	 * @return the statement as a string
	 */
	public static String makeTableExistenceTest(TableDescriptor table)
	{
		// WHERE 1 = 0 returns no rows but still fails when the table is missing and still exposes
		// column metadata.
		return "SELECT * FROM " + table.getSchemaAndTableName() + " WHERE 1 = 0";
	}
}
