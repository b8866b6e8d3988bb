/*
 * Collects the column assignments and WHERE conditions for one table and renders them as UPDATE,
 * INSERT or DELETE SQL text through a DatabaseDriver. addField puts each assignment into an
 * ordered list and a field-to-parameter map, and also into the function, binary or text lists
 * depending on its flag and SQL type; removeField keeps these collections in step. Conditions
 * added with addParameter feed the WHERE clauses of the update and delete statements. Each SQL
 * generator writes '?' for dynamic parameters and numbers them from 1 with setDynPosition, so the
 * positions stored on the shared QueryParameter objects match whichever statement was generated
 * last; static values are written inline as literals rendered by the driver.
 */
package com.valvizo.sql;

import com.valvizo.sql.type.SqlDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateDef {
static final Logger log = LoggerFactory.getLogger(UpdateDef.class);
private TableDescriptor table = null;
/**
 * Assignments in the order they were added; this order fixes both the column order and the '?'
 * positions in the generated SQL.
 */
private List<QueryParameter> updateFieldQueryParams = new ArrayList<QueryParameter>();
/**
 * Keyed by field, so adding the same field a second time replaces the map entry while the list
 * keeps both parameters.
 */
private Map<FieldDescriptor, QueryParameter> updateFieldToQueryParamMap = new HashMap<FieldDescriptor, QueryParameter>();
/**
 * Fields whose value is written with getSqlParam as given, skipping the date, date-time and
 * character conversions used for plain static values.
 */
private List<FieldDescriptor> updateFieldFunctionList = new ArrayList<FieldDescriptor>();
private List<QueryParameter> parametersQueryParams = new ArrayList<QueryParameter>();
/**
 * Filled by addField when the field's SQL type is BINARY_IMAGE_TYPE; read by hasBinaryFields and
 * the list getters.
 */
private List<FieldDescriptor> binaryFieldList = new ArrayList<FieldDescriptor>();
/**
 * Filled by addField when the field's SQL type is TEXT_TYPE.
 */
private List<FieldDescriptor> textFieldList = new ArrayList<FieldDescriptor>();

/**
 * Renders static values into SQL literals and is only used by the SQL generators.
 */
private DatabaseDriver dbdriver = null;	

/**
 * Leaves table null, so setTable must be called before generating SQL; otherwise the text "null"
 * is appended where the table name belongs.
 */
public UpdateDef(DatabaseDriver dbdriver)
{
	this.dbdriver = dbdriver;
}

public UpdateDef(TableDescriptor table, DatabaseDriver dbdriver)
{
	this.dbdriver = dbdriver;
	this.table = table;
}

public boolean hasBinaryFields()
{
	return binaryFieldList.size()>0;
}

public List<FieldDescriptor> getBinaryFieldList()
{
	return Collections.unmodifiableList(binaryFieldList);
}

public boolean hasTextFields()
{
	return textFieldList.size()>0;
}

public List<FieldDescriptor> getTextFieldList()
{
	return Collections.unmodifiableList(textFieldList);
}

public boolean hasBinaryOrTextFields()
{
	return hasBinaryFields() || hasTextFields();
}


/**
 * Builds a new list with the binary fields first and then the text fields, each group in the order
 * it was added.
 */
public List<FieldDescriptor> getBinaryAndTextFieldList()
{
	List<FieldDescriptor> combinedList = new ArrayList<FieldDescriptor>(binaryFieldList.size() + textFieldList.size());
	combinedList.addAll(binaryFieldList);
	combinedList.addAll(textFieldList);
	return Collections.unmodifiableList(combinedList);
}

public TableDescriptor getTable() {
	return table;
}

public void setTable(TableDescriptor table) {
	this.table = table;
}

public void addField(QueryParameter qp, boolean function)
{
	// The deprecated-field check runs before any collection is touched, so a rejected call leaves
	// the state unchanged.
	if (qp.getLeftField() instanceof DeprecatedFieldDescriptor)
		throw new IllegalArgumentException("Deprecated Field not allowed for updates: " + qp.getLeftField());
	updateFieldQueryParams.add(qp);	
	FieldDescriptor fd = qp.getLeftField();
	updateFieldToQueryParamMap.put(fd, qp);
	// The function flag is recorded per field, so isFieldValueFunction answers for the field
	// rather than for this particular parameter object.
	if (function)
		updateFieldFunctionList.add(fd);
	// sql data type 0 is binary, 7 is text
	if (fd.getSqlDataType().getType() == SqlDataType.BINARY_IMAGE_TYPE)
		binaryFieldList.add(fd);
	else if (fd.getSqlDataType().getType() == SqlDataType.TEXT_TYPE)
		textFieldList.add(fd);
}

public void addField(QueryParameter qp)
{
	this.addField(qp, false);
}

public void addField(FieldDescriptor fd, Object value, boolean function)
{
	addField(new QueryParameter(fd, value), function);
}

public void addField(FieldDescriptor fd, Object value)
{
	addField(fd, value, false);
}

/**
 * The field lands in binaryFieldList only if its own SQL type is BINARY_IMAGE_TYPE, because
 * addField classifies by the field and not by the parameter class.
 */
public void addBinaryField(FieldDescriptor fd, byte[] binaryValue)
{
	addField(new BinaryImageParameter(fd, binaryValue));
}

public void addField(FieldDescriptor fd, char value)
{
	addField(new QueryParameter(fd, value));
}

public void addField(FieldDescriptor fd, int value)
{
	addField(new QueryParameter(fd, value));
}

public void addField(FieldDescriptor fd, long value)
{
	addField(new QueryParameter(fd, value));
}

public void addField(FieldDescriptor fd, double value)
{
	addField(new QueryParameter(fd, value));
}

public void addField(FieldDescriptor fd, boolean value)
{
	addField(new QueryParameter(fd, value));
}

/**
 * Each element is added as a non-function assignment, in array order.
 */
public void addFields(QueryParameter[] qp)
{
	for (QueryParameter queryParameter : qp)
	{
		addField(queryParameter);
	}
}

public void removeField(QueryParameter qp)
{
	FieldDescriptor fd = qp.getLeftField();
	// The parameter is found by equals; a parameter that was never added raises
	// IllegalArgumentException naming its field.
	int i = updateFieldQueryParams.indexOf(qp);
	if (i==-1)
	{
		throw new IllegalArgumentException("Update field for " + fd.getFieldName() + " is not part of the field set");
	}
	else
	{
		updateFieldQueryParams.remove(i);
		// The map entry is removed by field, so it is cleared even when it points to a later
		// parameter for the same field.
		updateFieldToQueryParamMap.remove(fd);
		if (textFieldList.contains(fd))
			textFieldList.remove(fd);
		if (binaryFieldList.contains(fd))
			binaryFieldList.remove(fd);
		if (updateFieldFunctionList.contains(fd))
			updateFieldFunctionList.remove(fd);
	}	
}

/**
 * Looks the parameter up through the map, so it removes the assignment most recently added for
 * this field.
 */
public void removeField(FieldDescriptor fd)
{
	// Fields that were never added are ignored
	QueryParameter queryParam = updateFieldToQueryParamMap.get(fd);
	if (queryParam != null)
	{
		removeField(queryParam);
	}
}

public void removeFields(List<FieldDescriptor> fdList)
{
	// A null or empty list does nothing.
	if (fdList==null || fdList.size()==0)
		return;
	for (FieldDescriptor fd : fdList) 
	{
		removeField(fd);
	}
}

public List<QueryParameter> getFields() {
	return Collections.unmodifiableList(updateFieldQueryParams);
}

/**
 * Conditions are stored apart from assignments and are read only by getUpdateSQL and getDeleteSQL;
 * getInsertSQL ignores them.
 */
public void addParameter(QueryParameter qp)
{
	parametersQueryParams.add(qp);
}

public void addParameter(FieldDescriptor fd, Object value)
{
	parametersQueryParams.add(new QueryParameter(fd, value));
}

public void addParameter(FieldDescriptor fd, int value)
{
	parametersQueryParams.add(new QueryParameter(fd, value));
}

public void addParameter(FieldDescriptor fd, long value)
{
	parametersQueryParams.add(new QueryParameter(fd, value));
}

public void addParameter(FieldDescriptor fd, boolean value)
{
	parametersQueryParams.add(new QueryParameter(fd, value));
}

public void addParameters(QueryParameter[] qp)
{
	Collections.addAll(parametersQueryParams, qp);
}

public void addParameters(List<QueryParameter> qpc)
{
	for (QueryParameter queryParameter : qpc) 
	{
		parametersQueryParams.add(queryParameter);
	}
}

/**
 * Returns a copy widened to List<Object>, so conditions added afterwards do not show up in it.
 */
public List<Object> getParametersQueryParams() 
{
	return Collections.unmodifiableList(new ArrayList<Object>(parametersQueryParams));
}

public List<Object> getUpdateFieldQueryParams() 
{
	return Collections.unmodifiableList(new ArrayList<Object>(updateFieldQueryParams));
}

/**
 * Scans the list in order and returns the value of the first matching assignment; it returns null
 * both when the field is absent and when its value is null.
 */
public Object getUpdateFieldValue(FieldDescriptor fd)
{	
	Object value = null;
	for(QueryParameter queryParam: updateFieldQueryParams)
	{
		if (queryParam.getLeftField().equals(fd))
		{
			value = queryParam.getRightValue();
			break;
		}
	}	
	return value; 
}

public boolean isFieldValueFunction(FieldDescriptor fd)
{
	return updateFieldFunctionList.contains(fd);
}

public String getUpdateSQL()
{
	StringBuilder sql = new StringBuilder();
	// One counter runs through both SET and WHERE: with two dynamic assignments and one dynamic
	// condition, the condition's '?' gets position 3, which matches its place in the statement.
	int dynPosition = 1;
	
	// With no assignments the SET clause is left out entirely and the result starts with just
	// "UPDATE table".
	if (updateFieldQueryParams.size() > 0)
	{
		// First expression is the property list
		StringBuilder valuesSql = new StringBuilder();
		for (QueryParameter qp: updateFieldQueryParams)
		{
			FieldDescriptor fd = qp.getLeftField();
			if (valuesSql.length() > 0) valuesSql.append(", ");
			valuesSql.append(fd.getFieldName()).append(" = ");
			// The dynamic check comes before the function check, so a dynamic parameter flagged as
			// a function still becomes '?'.
			if (qp.isDynamic())
			{
				valuesSql.append('?');
				// assign position maintained by DynamicPreparedStatement
				qp.setDynPosition(dynPosition); 
				dynPosition++;
			}
			else if (isFieldValueFunction(fd))
				valuesSql.append(dbdriver.getSqlParam(qp.getRightValue(), !qp.getLeftField().isRequired()));
			else
			{				
				String value = "";
				// Static values are rendered by field kind in this order: date only, date-time,
				// character, then generic; the boolean passed to getSqlString and getSqlParam is
				// true when the field is not required.
				if (qp.getLeftField().isDateNoTimeField())
				{
					value = dbdriver.getSqlDate(qp.getRightValue());
				}
				else if (qp.getLeftField().isDateTimeField())
				{
					value = dbdriver.getSqlDateTime(qp.getRightValue());
				}
				else if (qp.getLeftField().isCharacterField())
				{
					value = dbdriver.getSqlString(qp.getRightValue(), !qp.getLeftField().isRequired());
				}
				else
				{
					value = dbdriver.getSqlParam(qp.getRightValue(), !qp.getLeftField().isRequired());
				}
				valuesSql.append(value);			
			}
		}
	
		sql.append(" SET ").append(valuesSql.toString());
	} // if updateFieldQueryParams.size()	

	// Prepend the UPDATE clause in front of the property list
	sql.insert(0, "UPDATE " + table );	
	// Second expression is the qualifier list we need to iterate the parametersList
	if (parametersQueryParams.size()>0) 
	{
		StringBuilder paramSql = new StringBuilder();
		for (QueryParameter qryObj : parametersQueryParams)
		{
			QueryParameter qp = qryObj;
			FieldDescriptor fd = qp.getLeftField();
			if (paramSql.length() > 0) 
				paramSql.append(" AND ");
			// An inverse dynamic condition is wrapped as " NOT (field op ?)", using the
			// parameter's own equality operator.
			if (qp.isDynamic())
			{
				if (qp.isInverse()) 
					paramSql.append(" NOT (");
				paramSql.append(fd.getFieldName()).append(' ').append(qp.getEquality()).append(" ?");
				if (qp.isInverse()) 
					paramSql.append(')');
				qp.setDynPosition(dynPosition); // assign position maintained by DynamicPreparedStatement
				dynPosition++;
			}
			else
			{					
				String value = "";
				if (qp.getLeftField().isDateNoTimeField())
				{
					value = dbdriver.getSqlDate(qp.getRightValue());
				}
				else if (qp.getLeftField().isDateTimeField()) 
				{
					value = dbdriver.getSqlDateTime(qp.getRightValue());
				}
				else if (qp.getLeftField().isCharacterField()) 
				{
					value = dbdriver.getSqlString(qp.getRightValue(), !qp.getLeftField().isRequired());
				}
				else 
				{
					value = dbdriver.getSqlParam(qp.getRightValue(), !qp.getLeftField().isRequired());
				}
				// A static value that renders as the text null becomes an IS NULL or IS NOT NULL
				// test, because comparing with = null is never true in SQL; for example, an
				// inverse condition on a null value produces "field is not null".
				if (value.equals("null") || value.endsWith("'null'"))
				{
					if (qp.isInverse())
						paramSql.append(fd.getFieldName()).append(" is not null");
					else 
						paramSql.append(fd.getFieldName()).append(" is null");
				}
				else
				{
					if (qp.isInverse()) 
						paramSql.append(" NOT (");
					paramSql.append(fd.getFieldName()).append(' ').append(qp.getEquality()).append(' ').append(value);
					if (qp.isInverse()) 
						paramSql.append(')');
				}
			}			
		} // for
		// All conditions are joined with AND; there is no OR grouping.
		sql.append(" WHERE ").append(paramSql.toString()); 
	} // if
	else
		log.debug("Unqualified UPDATE statement was created: " + sql.toString());
	return sql.toString();
} // getUpdateSQL

public String getInsertSQL()
{
	// INSERT INTO {0} ({1}) VALUES ({2})
	StringBuilder sql = new StringBuilder();
	StringBuilder fieldsSql = new StringBuilder();
	StringBuilder valuesSql = new StringBuilder();
	
	Iterator<QueryParameter> itValue = updateFieldQueryParams.iterator();
	// insert statements update all fields including the static data
	int dynPosition = 1;
	// Every assignment becomes one column, whether static or dynamic, and the '?' positions start
	// again at 1, overwriting any positions set by an earlier getUpdateSQL call.
	while (itValue.hasNext())
	{		
		QueryParameter qp = itValue.next();
		FieldDescriptor fd = qp.getLeftField();
		
		if (fieldsSql.length() > 0) fieldsSql.append(", ");
		fieldsSql.append(fd.getFieldName());
		if (valuesSql.length() > 0) valuesSql.append(", ");
		
		if (qp.isDynamic())
		{
			valuesSql.append('?');
			qp.setDynPosition(dynPosition); // assign position maintained by DynamicPreparedStatement
			dynPosition++;
		}
		else if (isFieldValueFunction(fd))
		{
			// A function value is written through getSqlParam whatever the field's type, just as
			// in the update statement.
			valuesSql.append(dbdriver.getSqlParam(qp.getRightValue(), !qp.getLeftField().isRequired()));
		}
		else
		{
			String value = "";
			if (qp.getLeftField().isDateNoTimeField())
			{
				value = dbdriver.getSqlDate(qp.getRightValue());
			}
			else if (qp.getLeftField().isDateTimeField())
			{
				value = dbdriver.getSqlDateTime(qp.getRightValue());
			}
			else if (qp.getLeftField().isCharacterField())
			{
				value = dbdriver.getSqlString(qp.getRightValue(), !qp.getLeftField().isRequired());
			}
			else
				value = dbdriver.getSqlParam(qp.getRightValue(), !qp.getLeftField().isRequired());			
			valuesSql.append(value);
		}
	} // while
	// The table is appended through its string form, and the column and value lists keep the same
	// order.
	sql.append("INSERT INTO ").append(table).append(" (").append(fieldsSql.toString()).append(") VALUES (").append(valuesSql.toString()).append(')');
	return sql.toString();
} // getInsertSQL

// TODO: reuse logic with getUpdateSQL
public String getDeleteSQL()
{
	StringBuilder sql = new StringBuilder();			
	// Without conditions this deletes every row of the table; that case is logged as a warning.
	sql.append("DELETE FROM ").append(table);
	if (parametersQueryParams.size()>0) 
	{
		StringBuilder paramSql = new StringBuilder();
		Iterator<QueryParameter> itParam = parametersQueryParams.iterator();
		// As in the update and insert, positions start at 1 here.
		int dynPosition = 1;
		while (itParam.hasNext()) 
		{
			Object qryObj = itParam.next();
			// A ParameterGroup entry raises IllegalArgumentException as soon as it is reached, and
			// the partly built text is discarded.
			if (qryObj instanceof ParameterGroup)
				throw new IllegalArgumentException("ParameterGroup not supported for updates");
			QueryParameter qp = (QueryParameter)qryObj;
			FieldDescriptor fd = qp.getLeftField();
			if (paramSql.length() > 0) 
				paramSql.append(" AND ");
			if (qp.isDynamic())
			{
				if (qp.isInverse()) 
					paramSql.append("NOT (");
				paramSql.append(fd.getFieldName()).append(' ').append(qp.getEquality()).append(" ?");
				if (qp.isInverse()) 
					paramSql.append(')');
				qp.setDynPosition(dynPosition); // assign position maintained by DynamicPreparedStatement
				dynPosition++;
			}
			else
			{
				String value = "";
				if (qp.getLeftField().isDateNoTimeField())
				{
					value = dbdriver.getSqlDate(qp.getRightValue());
				}
				else if (qp.getLeftField().isDateTimeField())
				{
					value = dbdriver.getSqlDateTime(qp.getRightValue());
				}
				else if (qp.getLeftField().isCharacterField())
				{
					value = dbdriver.getSqlString(qp.getRightValue(), !qp.getLeftField().isRequired());
				}
				else
				{
					value = dbdriver.getSqlParam(qp.getRightValue(), !qp.getLeftField().isRequired());
				}				
				// Here a static value counts as null only when the rendered text is exactly "null"
				// or "'null'", and it then becomes an IS NULL or IS NOT NULL test.
				if (value.equals("null") || value.equals("'null'"))
				{
					if (qp.isInverse())
						paramSql.append(fd.getFieldName()).append(" is not null");
					else 
						paramSql.append(fd.getFieldName()).append(" is null");
				}
				else
				{
					if (qp.isInverse()) 
						paramSql.append("NOT (");
					paramSql.append(fd.getFieldName()).append(' ').append(qp.getEquality()).append(' ').append(value);
					if (qp.isInverse()) 
						paramSql.append(')');
				}
			}
		} // while
		// Conditions are joined with AND after a single WHERE, in the order they were added.
		sql.append(" WHERE ").append(paramSql.toString());
	}
	else
		log.warn("Unqualified DELETE statement was created: " + sql.toString());
	return sql.toString();
} // getDeleteSQL

} // UpdateDef
