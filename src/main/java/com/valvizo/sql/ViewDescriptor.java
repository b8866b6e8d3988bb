package com.valvizo.sql;

import com.valvizo.exception.AppException;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * A view has no indexes of its own: adding one is ignored and reading them returns null, not an
 * empty list.
 */
public class ViewDescriptor extends TableDescriptor 
{

public ViewDescriptor(String tableName, String tableDescription)
{
	super(tableName, tableDescription);
}

@Override
public List<IndexDescriptor> getIndexes()
{
	return null;
}

@Override
public void addIndex(IndexDescriptor id)
{
} 

/**
 * Returns the statements in execution order. On SQL Server that is a drop of any existing view
 * followed by a create; elsewhere it is a single create-or-replace.
 */
public List<String> generateViewDDL(DatabaseDriver dbDriver) throws AppException
{	
	List<String> ddlStatements = new ArrayList<String>();
	StringBuilder ddlBuilder = new StringBuilder();
	
	if (dbDriver.isMSSQL())
	{
		// SQL-server doesn't support command "CREATE OR REPLACE VIEW", 
		// so we have to check whether the view exists and drop it first
		ddlBuilder.append("IF EXISTS (SELECT TABLE_NAME FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_NAME = '")
			.append(getSchemaAndTableName()).append("') ")
			.append("DROP VIEW ").append(getSchemaAndTableName());
		ddlStatements.add(ddlBuilder.toString());
	
		// Initialize a new builder statement to create the correct SQL
		ddlBuilder = new StringBuilder();
		ddlBuilder.append("CREATE VIEW ").append(getSchemaAndTableName()).append(" AS ");
	}
	else
		ddlBuilder.append("CREATE OR REPLACE VIEW ").append(getSchemaAndTableName()).append(" AS ");

	// Get the ddl from the resource file
	String dbKey = null;
	// Selects the resource suffix for the database. An unlisted database leaves the key as "null",
	// so the lookup below fails with a missing-resource error.
	if (dbDriver.isOracle())
		dbKey = "ora";
	else if (dbDriver.isMSSQL())
		dbKey = "mssql";
	else if (dbDriver.isPostgreSQL())
		dbKey = "psql";
	else if (dbDriver.isDB2())
		dbKey = "db2";
	else if (dbDriver.isMySQL())
	{
		dbKey = "mysql";
	}
	
	String viewDDL = null; 
	
	// The view body comes from a resource entry named after the view and the database key, such as
	// the view name followed by ".psql".
	viewDDL = ResourceBundle.getBundle("com.valvizo.db.resource.viewSQL").getString(getTableName() + '.' + dbKey);
	
	ddlBuilder.append(" (").append(viewDDL).append(" )");
	ddlStatements.add(ddlBuilder.toString());

	return ddlStatements;
}

}
