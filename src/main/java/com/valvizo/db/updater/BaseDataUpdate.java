package com.valvizo.db.updater;

import com.valvizo.db.ValviZoDataSource;
import com.valvizo.exception.AppException;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.value.CompositeKeyDataTransferObject;
import com.valvizo.value.DataTransferObject;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for all data updates.  This is used to check if a column already exists, and retrieve deprecated values.
 * 
 */
public abstract class BaseDataUpdate {
	private static final Logger log = LoggerFactory.getLogger(BaseDataUpdate.class);
	
	private SqlWorkUnit workUnit = null;
	
	public BaseDataUpdate() {	
	}
	
	/**
	 * Callers get the work unit only while it is set and active. Otherwise an AppException is
	 * thrown.
	 */
	protected SqlWorkUnit getWorkUnit() throws AppException {
		if(workUnit != null && workUnit.isActive()) {
			return(workUnit);
		}
		
		throw new AppException("Work Unit not set or invalid.");
	}

	public void setWorkUnit(SqlWorkUnit workUnit) {
		this.workUnit = workUnit;
	}
	
	public abstract void performUpdate() throws Exception;
	
	/**
	 * This function loads the deprecated values that match fields which previously existed in the table the present DTO queries
	 * against, but do not contain corresponding Java fields.  Any field which exists in the current database which is no longer mapped from
	 * the DTO cannot be determined and needs the values stored in a map in order to prevent its inadvertent removal from the database.
	 * 
	 * @return Map of deprecated fields found in the schema, and their value in the database for the record matching obj's key
	 */
	protected Map<DeprecatedFieldDescriptor, Object> loadDeprecatedFields(DataTransferObject obj, TableDescriptor table) {
		Map<DeprecatedFieldDescriptor, Object> deprecatedFields = new HashMap<DeprecatedFieldDescriptor, Object>();
		
		// The field is read directly rather than through getWorkUnit, so no active-state check is
		// made here.
		Connection connection = workUnit.getConnection();

		try {
			DatabaseMetaData dmd = connection.getMetaData();
	        
			String schema = null;
			// The schema narrows the column lookup only on Oracle. Elsewhere null leaves the
			// lookup not narrowed by schema.
			if(ValviZoDataSource.getInstance().isOracle()) {
	        	schema = ValviZoDataSource.getInstance().getDatabaseSchema();
	        }
			
			// Loop through the deprecated fields and look up the ones that still exist as database columns
			for(DeprecatedFieldDescriptor deprecatedField : table.getDeprecatedFieldList()) {
				// Names are passed through formatIdentifier so they match the way the database
				// reports identifiers.
				ResultSet columnSearchResultSet = dmd.getColumns(null, schema, 
						ValviZoDataSource.getInstance().formatIdentifier(table.getTableName()), 
						ValviZoDataSource.getInstance().formatIdentifier(deprecatedField.getFieldName()));
				try {
				// A value is queried only when the deprecated column still exists in the table.
				// Missing columns are skipped.
				if (columnSearchResultSet.next()) {
					StringBuilder sqlSelect = new StringBuilder();
					List<Object> keyValues = new ArrayList<Object>();
					sqlSelect.append("SELECT ").
						append(ValviZoDataSource.getInstance().formatIdentifier(deprecatedField.getFieldName())).
						append(" FROM ").
						append(ValviZoDataSource.getInstance().formatIdentifier(table.getSchemaAndTableName())).
						append(" WHERE ");
					
					// Key values are paired in order with the primary key fields. If the object
					// has fewer keys than there are key fields, keyIterator.next() throws
					// NoSuchElementException.
					if(obj instanceof CompositeKeyDataTransferObject) {
						Iterator<FieldDescriptor> keyFieldIterator = table.getPrimarykey().getFieldList().iterator();
						Iterator<Object> keyIterator = ((CompositeKeyDataTransferObject)obj).getKeys().iterator();
						while(keyFieldIterator.hasNext()) {
							FieldDescriptor keyField = keyFieldIterator.next();
							Object keyValue = keyIterator.next();
							
							sqlSelect.
							append(ValviZoDataSource.getInstance().formatIdentifier(keyField.getFieldName())).
							append(" = ").
							append('?').
							append(' ');
							keyValues.add(keyValue);
							
							// " AND " goes between conditions only, never after the last one. The
							// extra space before it is harmless in SQL.
							if(keyFieldIterator.hasNext()) {
								sqlSelect.append(" AND ");
							}
						}
						
					}
					else {
						// A plain DTO is matched on the first primary key field alone, using its
						// int key.
						FieldDescriptor keyField = table.getPrimarykey().getFieldList().iterator().next();
						int keyValue = obj.getKey();
						sqlSelect.
						append(ValviZoDataSource.getInstance().formatIdentifier(keyField.getFieldName())).
						append(" = ").
						append('?');
						keyValues.add(keyValue);
					}
					
					// Execute a SQL query against the table with the deprecated field and select particular deprecated field
					// along with the object's primary key value.  Then assign it to a map
					
					PreparedStatement selectStatement = connection.prepareStatement(sqlSelect.toString());
					try {
					for(int i = 0; i < keyValues.size(); i++) {
						// JDBC parameter indexes start at 1, so the list index is shifted by one.
						selectStatement.setObject(i + 1, keyValues.get(i));
					}
					ResultSet selectResultSet = selectStatement.executeQuery();
					try {
					// If no row matches the key, the field gets no entry in the map at all, rather
					// than a null value.
					if(selectResultSet.next()) {
						deprecatedFields.put(deprecatedField, selectResultSet.getObject(deprecatedField.getFieldName()));
					}
					} finally {
					selectResultSet.close();
					}
					} finally {
						selectStatement.close();
					}
				}
				} finally {
				columnSearchResultSet.close();
				}
				
			}
		} 
		catch (SQLException e) {
			log.error("Unable to load deprecated fields: " + e.getMessage(), e);
			// A SQL error marks the work unit for rollback and returns the fields collected so
			// far, without throwing.
			workUnit.rollbackOnEnd();
		}
		
		return(deprecatedFields);
	}

}
