package com.valvizo.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A query definition, that defines filter, sort and field selection.
 *
 */
public class QueryDef {
	
	/** Identified set operations */
	public static enum SET_OPERATOR {
		/**
		 * The string is the SQL keyword written between the member queries.
		 */
		UNION ("UNION"), UNIONALL("UNION ALL"), INTERSECT("INTERSECT"), MINUS("MINUS");
		
		private final String sqlSetOperator;
		
		String opertator() { return sqlSetOperator; }
		
		SET_OPERATOR(String operation) {
			this.sqlSetOperator = operation;
		}
	}

	/**
	 * Used by addJoin to strip lowercase letters from a table name, e.g. "OrderItem" gives the
	 * alias "OI". "Order" gives "O", which is too short, so such a table gets no alias.
	 */
	private static final Pattern PATTERN_LOWERCASE = Pattern.compile("[a-z]");

	/**
	 * The list of tables used in the query definition.
	 */
	private List<TableDescriptor> tables = new ArrayList<TableDescriptor> ();
	
	/**
	 * A table specific name to be used in the select list along with the fields.
	 */
	private Map<TableDescriptor,String> tableAliases = new HashMap<TableDescriptor, String> ();
	
	/**
	 * The list of fields, which are to be included in the SELECT clause.
	 */
	private List<FieldDescriptor> selectFields = new ArrayList<FieldDescriptor> ();
	
	/**
	 * Custom fields can be added to the dynamic SELECT query for inclusion in the result set.
	 */
    private Map<String, StringBuilder> selectCustomFields = new HashMap<String, StringBuilder>();
	
	/**
	 * The list of parameters for the WHERE clause.
	 * The list can be either QueryParameter objects
	 * or further ParameterGroup definitions.
	 */
	private List<Object> parameters = new ArrayList<Object> ();
	
	/**
	 * The list of definitions for the OrderBy clause.
	 */
	private List<SortDef> sortDefs = new ArrayList<SortDef> ();
	
	/**
	 * List of unions.
	 */
	private List<QueryDef> unionDefs = new ArrayList<QueryDef> ();
	
	/**
	 * List of joins.
	 */
	private List<JoinDef> joinDefs = new ArrayList<JoinDef> ();
	
    /**
     * A custom condition string defining the WHERE clause.
     */
	private String customWhereCondition = null;
	
	/**
	 * Building a UNION clause.
	 */
	private boolean union = false;
	
	/**
	 * Defined in which Set Operation the UNION clause will be built.
	 */
	private SET_OPERATOR unionType = SET_OPERATOR.UNION;
	
	/**
	 * Defined if the primary select should have the DISTINCT modifier.
	 */
	private boolean distinct = false;
	
	/**
	 * Is the search based on lower- or uppercase parameters.
	 */
	private boolean caseInsensitiveSearch = false;
	
	/**
	 * Lock the rows listed in the result set for update. MS-SQL uses a HOLDLOCK hint,
	 * HyperSQL gets no lock clause, other databases use FOR UPDATE.
	 */
	private boolean lockForUpdate = false;
	
	/**
	 * Adds a NOLOCK hint on MS-SQL, if no update lock is requested.
	 */
	private boolean noLockHint = false;
	
	private String customSqlQuery = null;
	
	private final DatabaseDriver dbdriver;
	
	/**
	 * Constructor, that can be used when UNION clause parameters are added later.
	 * @param dbdriver
	 */
	public QueryDef (DatabaseDriver dbdriver) {
		this.dbdriver = dbdriver;
	}
	
	/**
	 * A shortcut for creating a simple query definition for one table.
	 * @param table
	 */
	public QueryDef (TableDescriptor table, DatabaseDriver dbdriver) {
		// An empty alias means columns are written without a table prefix.
		this (table, "", dbdriver);
	}
	
	/**
	 * A shortcut for creating a simple query definition for one table.
	 * @param table Table to query
	 * @param tableAlias a table alias for the table in the select list of the query
	 */
	public QueryDef (TableDescriptor table, String tableAlias, DatabaseDriver dbdriver) {
		this.dbdriver = dbdriver;
		addTable (table, tableAlias);
		addFieldsFromTable(table);
	}
	
	/**
	 * Constructor to build a UNION query.
	 * @param firstQuery
	 * @param secondQuery
	 */
	public QueryDef (QueryDef firstQuery, QueryDef secondQuery, DatabaseDriver dbdriver) {
		this.dbdriver = dbdriver;
		union = true;
		unionDefs.add(firstQuery);
		unionDefs.add(secondQuery);
	}

	public QueryDef (QueryDef firstQuery, QueryDef secondQuery, QueryDef thirdQuery, DatabaseDriver dbdriver) {
		this.dbdriver = dbdriver;
		union = true;
		unionDefs.add(firstQuery);
		unionDefs.add(secondQuery);
		unionDefs.add(thirdQuery);
	}
	
	public QueryDef (QueryDef firstQuery, QueryDef secondQuery, QueryDef thirdQuery, QueryDef fourthQuery, DatabaseDriver dbdriver) {
		this.dbdriver = dbdriver;
		union = true;
		unionDefs.add(firstQuery);
		unionDefs.add(secondQuery);
		unionDefs.add(thirdQuery);
		unionDefs.add(fourthQuery);
	}
	
	/**
	 * Build a set operation query. Can be applied on UNION, UNION ALL, INTERSECT, MINUS.
	 * @param firstQuery
	 * @param secondQuery
	 * @param setType
	 */
	public QueryDef (QueryDef firstQuery, QueryDef secondQuery, DatabaseDriver dbdriver, SET_OPERATOR setType) {
		this.dbdriver = dbdriver;
		union = true;
		unionDefs.add(firstQuery);
		unionDefs.add(secondQuery);
		unionType = setType;
		
	}
	
	/**
	 * @return the distinct
	 */
	public boolean isDistinct() {
		return distinct;
	}

	/**
	 * Sets the DISTINCT query modifier. By default it's turned off. 
	 * @param distinct true for selecting DISTINCT records, false for normal SELECT 
	 */
	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}
	
	/**
	 * @return the caseInsensitiveSearch
	 */
	public boolean isCaseInsensitiveSearch() {
		return caseInsensitiveSearch;
	}

	/**
	 * If enabled, then all character ranges are checked with the SQL LOWER(columnName). This means,
	 * that all searches are being done without any respect of the case. 
	 * @param caseInsensitiveSearch true for lower- and uppercase, false by default
	 */
	public void setCaseInsensitiveSearch(boolean caseInsensitiveSearch) {
		this.caseInsensitiveSearch = caseInsensitiveSearch;
	}
	
	public boolean isLockForUpdate() {
		return lockForUpdate;
	}

	public void setLockForUpdate(boolean lockForUpdate) {
		this.lockForUpdate = lockForUpdate;
	}
	
	public boolean isNoLockHint() {
		return noLockHint;
	}

	public void setNoLockHint(boolean noLockHint) {
		this.noLockHint = noLockHint;
	}

	public void setCustomSqlQuery(String customSqlQuery) {
		this.customSqlQuery = customSqlQuery;
	}

	/**
	 * Add a single table to the query definition.
	 * @param table
	 */
	public void addTable(TableDescriptor table) {
		addTable (table, "");
	}
	
	/**
	 * Add a table to the query definition.
	 * @param table
	 */
	public void addTable(TableDescriptor table, String tableAlias) {
		tables.add(table);
		// Aliases are keyed by table. Adding the same table twice lists it twice but keeps one
		// alias, the last one given, and removeTable drops that alias for both entries.
		tableAliases.put (table, tableAlias);
	}
	
	/**
	 * Add a range of tables to the query definition.
	 * @param table
	 */
	public void addTables(TableDescriptor[] table) {
		for (TableDescriptor aTable : table) {
			tables.add (aTable);
			tableAliases.put (aTable, "");
		}
	}
	
	/**
	 * Remove a given table from the query.
	 * @param table
	 */
	public void removeTable (TableDescriptor table) {
		int i = tables.indexOf(table);
		if (i==-1)
			throw new IllegalArgumentException ("Table "+table+" is not part of the QueryDef");
		tables.remove(i);
		tableAliases.remove(table);
	}
	
	/**
	 * Get a readonly List containing the tables.
	 */
	public List<TableDescriptor> getTables () {
		// The list is copied first, so later changes to the query do not show through the returned
		// list.
		return Collections.unmodifiableList(new ArrayList<TableDescriptor> (this.tables));
	}
	
	/**
	 * Add a field to the list of fields to be included in the result set.<br>
	 * If the field's table is not yet included in the query, it is included.
	 * @param fd
	 */
	public void addField (FieldDescriptor fd) {
		if (!tables.contains(fd.getTable()))
			addTable(fd.getTable());
		selectFields.add(fd);
	}
	
	/**
	 * Add a range of fields to the list of fields to be included in the result set.
	 * It is necessary, that the tables for the fields are included in the query definition.
	 * @param fd
	 */
	public void addField (FieldDescriptor[] fd) {
		// Unlike the single-field variant, this one does not register the fields' tables.
		Collections.addAll(selectFields, fd);
	}
	
    /**
     * Add a custom field using a specific field name.
     * @param fieldIdentifier the field identifier for the select list
     * @param customValue normally a sum or max
     */
    public void addField (String fieldIdentifier, StringBuilder customValue) {
        // An existing entry with the same identifier is replaced. The map is a HashMap, so custom
        // columns come out in no fixed order, after all regular fields.
        selectCustomFields.put(fieldIdentifier, customValue);
    }
    
	/**
	 * Use this method to add all fields from the table definition to the list 
	 * of fields to be included in the result set.
	 * @param table
	 */
	public void addFieldsFromTable(TableDescriptor table) {
		selectFields.addAll(table.getFieldList());
	}
	
	/**
	 * Add a list of fields to the SELECT definition.
	 * @param fdc list of FieldDescriptor instances
	 */
	public void addFields (List< ? extends FieldDescriptor> fdc) {
		selectFields.addAll(fdc);
	}
	
	/**
	 * Remove a given field from the list of fields, which are to be included in the result set.
	 * @param fd
	 */
	public void removeField (FieldDescriptor fd) {
		int i = selectFields.indexOf(fd);
		if (i==-1)
			throw new IllegalArgumentException ("Field "+fd.getFieldName() + " is not part of the selection");
		selectFields.remove(i);
	}
	
	/**
	 * Remove a custom field from the list of fields using a specific field name.
     * @param customFieldName the field identifier for the select list
	 */
	public void removeField (String customFieldName) {
		if (!selectCustomFields.containsKey(customFieldName))
			throw new IllegalArgumentException ("Field "+customFieldName + " is not part of the selection");
		selectCustomFields.remove(customFieldName);
	}
	
	/**
	 * Get a readonly list containing the fields.
	 */
	public List<FieldDescriptor> getFields () {
		return Collections.unmodifiableList(new ArrayList<FieldDescriptor> (this.selectFields));
	}
	
	/**
	 * Add a QueryParameter object to the WHERE clause.
	 * @param qp
	 */
	public void addParameter(QueryParameter qp) {
		parameters.add(qp);
	}
	
	/**
	 * Add a CustomParameter object to the WHERE clause.
	 * @param cp
	 */
	public void addParameter(CustomParameter cp) {
		parameters.add(cp);
	}
	
	/**
	 * Add a nested ParameterGroup to the list of queries.
	 * @param pg
	 */
	public void addParameter(ParameterGroup pg) {
		parameters.add(pg);
	}
	
	/**
	 * Add a parameter to the query, which is consisting of a comparison between two fields.
	 * 
	 * The query parameter is usually verified using an equal (=) sign 
	 * and used for building up join expressions.
	 * 
	 * @param fd
	 * @param value
	 */
	public void addParameter (FieldDescriptor fd, FieldDescriptor value) {
		parameters.add(new QueryParameter (fd, value));
	}
	
	/**
	 * Add a parameter to the query, which is consisting of a field and respective value.
	 * The field is used in a formula. It can be used in dynamic SQL expressions 
	 * (values are set using PreparedStatement) or static expressions (values are concatenated 
	 * into string).
	 * @param fd
	 * @param value
	 */
	public void addParameter (FieldDescriptor fd, Object value) {
		parameters.add(new QueryParameter (fd, value));
	}
	
	/**
	 * conveniance wrapper
	 * @param fd
	 * @param value
	 */
	public void addParameter (FieldDescriptor fd, int value) {
		parameters.add(new QueryParameter (fd, value));
	}
	
	public void addParameter (FieldDescriptor fd, long value) {
		parameters.add(new QueryParameter (fd, value));
	}
	
	/**
	 * Add a boolean parameter. Can only apply for char fields of length one.<br>
	 * TRUE and FALSE is converted to character Y and N.
	 * @param fd
	 * @param value
	 */
	public void addParameter (FieldDescriptor fd, boolean value) {
		parameters.add (new QueryParameter (fd, value));
	}
	
	/**
	 * Add a range of parameters to this QueryDef.
	 * @param qp
	 */
	public void addParameters (QueryParameter[] qp) {
		for (QueryParameter aQp : qp) {
			parameters.add (aQp);
		}
	}
	
	/**
	 * Add a list containing parameters, that are QueryParameter and ParameterGroup objects.
     * @param qpc
	 */
	public void addParameters (List<Object> qpc) {
		parameters.addAll(qpc);
	}
	
	/**
	 * Remove a parameter passed as argument from the WHERE clause.
	 * Only works for query parameter instances, no groups of parameters.
	 * @param qp
	 */
	public void removeParameter (QueryParameter qp) {
	    if (qp==null)
	        return;
		// Removes only the first equal entry; null is ignored.
		int i = parameters.indexOf(qp);
		if (i==-1)
			throw new IllegalArgumentException ("Parameter for "+qp.getLeftField().getFieldName()+" is not part of the condition");
		parameters.remove(i);
	}
	
	/**
	 * Get a readonly list containing the QueryParameter and ParameterGroup objects
	 * of this QueryDef.
	 */
	public List<Object> getParameters () {
	    return Collections.unmodifiableList(new ArrayList<Object> (this.parameters));
	}
	
	/**
	 * Add a new SortDef object to the query definition.
	 * @param sd
	 */
	public void addSortDef (SortDef sd) {
		sortDefs.add(sd);
	}
	
	/**
	 * Add a sort definition containing a single field.
	 * @param fd sort field
	 */
	public void addSortField (FieldDescriptor fd) {
		sortDefs.add (new SortDef (fd));
	}
	
	/**
	 * Add a sort definition containing a single field.
	 * @param fd sort field
	 * @param sortOrder sortOrder eg SortDef.SORT_ASCENDING
	 */
	public void addSortField (FieldDescriptor fd, int sortOrder) {
		sortDefs.add (new SortDef (fd, sortOrder));
	}
	
	/**
	 * Add a SortDef object for every field supplied.
	 * @param fd
	 */
	public void addSortFields (FieldDescriptor[] fd) {
		for (FieldDescriptor aFd : fd) {
			addSortField(aFd);
		}
	}
	
	/**
	 * Add a SortDef object for a specific position based on the select list.
	 * @param sortPosition
	 */
	public void addSortPosition (int sortPosition) {
		sortDefs.add(new SortDef (Integer.valueOf(sortPosition)));
	}
	
	/**
	 * Add a SortDef object for a specific position based on the select list.
	 * @param sortPosition
	 */
	public void addSortPosition (int sortPosition, int sortOrder) {
		sortDefs.add(new SortDef (Integer.valueOf(sortPosition), sortOrder));
	}
	
	/**
	 * Add a SortDef object for every position specified based on the select list.
	 * @param sortPosition
	 */
	public void addSortPositions (int[] sortPositions) {
		for (int sortPosition : sortPositions)
			addSortPosition (sortPosition);
	}

	public String getCustomWhereCondition() {
		return customWhereCondition;
	}

	public void setCustomWhereCondition(String customWhereCondition) {
		this.customWhereCondition = customWhereCondition;
	}
	
	/**
	 * Add a further QueryDef object for building up a UNION query.
	 * @param queryDef
	 */
	public void addUnion (QueryDef queryDef) {
		// From here on, getSelectSQL renders only the union members, even if this query already
		// has tables and fields of its own.
		union = true;
		unionDefs.add(queryDef);
	}
	
	public void addJoin (JoinDef joinDef) {
		// A table already in the query keeps its existing alias, and no second entry is added for
		// it.
		if (!tables.contains(joinDef.getTable())) {
		    // the alias is built from the uppercase letters of the table name
		    String alias=PATTERN_LOWERCASE.matcher(joinDef.getTable().getTableName()).replaceAll("");
		    if (alias!=null&&alias.length()>1) {
	            addTable(joinDef.getTable(), alias);
		    } else {
	            addTable(joinDef.getTable());		        
		    }
		}
		joinDefs.add(joinDef);
	}
	
	/**
	 * Build and return the select SQL statement.
	 */
	public String getSelectSQL () {
	    // A custom SQL text overrides every other setting of this query.
	    if (customSqlQuery!=null) {
	        return customSqlQuery;
	    }
		StringBuilder sql = new StringBuilder ();
		// Set-operation mode: only the member queries are rendered, joined by the operator text,
		// e.g. two members give "SELECT ... UNION SELECT ...". This query's own fields, tables,
		// parameters and lock flags are not used; only its sort definitions are appended once at
		// the end. Each member's text is complete, including any ORDER BY or FOR UPDATE it builds
		// itself.
		if (union) {
			for (int unionIndex=0; unionIndex<unionDefs.size(); unionIndex++) {
				if (unionIndex!=0)
					sql.append(' ').append(unionType.opertator()).append(' ');
				sql.append(unionDefs.get(unionIndex).getSelectSQL());
			}
			sql.append(buildOrderByClause());
			return sql.toString();
		}
		// A query needs at least one regular or custom field.
		if (selectFields.size()+selectCustomFields.size()==0)
			throw new IllegalArgumentException ("No fields specified for SELECT clause");
		sql.append(getFieldListForSQL(selectFields, selectCustomFields));
		// The keyword is inserted at the front once the field list is built.
		sql.insert(0,distinct ? "SELECT DISTINCT " : "SELECT ");
		StringBuilder fromSql = new StringBuilder();
		for (TableDescriptor table : tables) {
			// Tables brought in by a JoinDef are left out of the comma list, because the join
			// itself renders them.
			if (!isTableUsedByJoin(table)) {
				if (fromSql.length()>0)
					fromSql.append(", ");
				fromSql.append(table);
				String tableAlias=tableAliases.get(table);
				// Every listed table needs a non-null alias here; an empty string means no alias.
				if (tableAlias.length()>0) {
					fromSql.append(' ').append(tableAlias);
				}
			}
		}
        // MS-SQL uses table hints for locking
		if (dbdriver.isMSSQL()) {
			if (lockForUpdate)
				fromSql.append(" WITH (HOLDLOCK)");
			else if (noLockHint)
				fromSql.append(" WITH (NOLOCK)");
		}
		for (JoinDef join : joinDefs) {
			fromSql.append(join.buildJoinSql(tableAliases, lockForUpdate && dbdriver.isMSSQL()));
		}
		sql.append(" FROM ").append(fromSql);
		// A non-empty custom condition replaces all parameters and is inserted as-is, without a
		// WHERE keyword, so the string has to carry its own.
		if (customWhereCondition!=null && customWhereCondition.length()>0) {
			sql.append(' ');
			sql.append (customWhereCondition);
			sql.append(' ');
		} else if (parameters.size()>0) {
			StringBuilder paramSql = new StringBuilder();
			// Positions are numbered depth-first in list order across nested groups. For example,
			// [dynamic a, group(dynamic b, static c), dynamic d] gives a=1, b=2, d=3, and each
			// dynamic parameter records its own index for binding.
			int dynPosition = 1; // first position is 1 for Prepared statements
			for (Object qryObj : parameters) {
				if (paramSql.length()>0)
					paramSql.append(" AND ");
				if (qryObj instanceof ParameterGroup) {
					dynPosition = buildParameterGroupSql((ParameterGroup)qryObj, paramSql, dynPosition);
				} else if (qryObj instanceof QueryParameter) {
					dynPosition = buildQueryParameterSql((QueryParameter)qryObj, paramSql, dynPosition);
				} else if (qryObj instanceof CustomParameter) {
	                paramSql.append (' ').append(((CustomParameter)qryObj).getCondition());
				}
			}
			sql.append (" WHERE ").append(paramSql.toString());
		}
		sql.append(buildOrderByClause());
		// The row lock clause goes after ORDER BY. MS-SQL locks through table hints instead, and
		// HyperSQL gets no lock clause.
		if (lockForUpdate && !dbdriver.isMSSQL() && !dbdriver.isHyperSQL())
			sql.append(" FOR UPDATE");
		return sql.toString();
	}
	
	/**
	 * Field sorts are prefixed with this query's alias for the field's table, if it has one. A
	 * sort order other than ascending or descending adds no keyword, which leaves the database
	 * default.
	 */
	private String buildOrderByClause() {
		StringBuilder orderSql = new StringBuilder();
		for (SortDef sortDef : sortDefs) {
			if (orderSql.length()>0)
				orderSql.append (", ");
			if (sortDef.isFieldSort()) {
				FieldDescriptor field=sortDef.getSortField();
				String tableAlias=tableAliases.get(field.getTable());
				if (tableAlias!=null && tableAlias.length()>0)
					orderSql.append (tableAlias).append ('.');
				orderSql.append (field.getFieldName());
			} else if (sortDef.isPositionSort()) {
				Integer nextPosition=sortDef.getSortPosition();
				orderSql.append (nextPosition.intValue());
			}
			// sort order 1 is ascending, 2 is descending
			if (sortDef.getSortOrder()==SortDef.SORT_ASCENDING)
				orderSql.append(' ').append(SortDef.SQL_ASCENDING);
			else if (sortDef.getSortOrder()==SortDef.SORT_DESCENDING)
				orderSql.append(' ').append(SortDef.SQL_DESCENDING);
		}
		if (orderSql.length()>0)
			return " ORDER BY "+orderSql;
		return "";
	}
	
	/**
	 * Wraps the members in parentheses joined by the group's operator, and returns the next free
	 * dynamic position.
	 */
	private int buildParameterGroupSql(ParameterGroup pg, StringBuilder paramSql, final int dynPositionParam) {
		int dynPosition=dynPositionParam;
		paramSql.append('(');
		List<Object> paramList = pg.getParameters();
		for (int i=0; i<paramList.size(); i++) {
			Object qryObj=paramList.get(i);
			if (i!=0)
				paramSql.append(' ').append(pg.getOperator()).append(' ');
			// Only nested groups and QueryParameters produce text inside a group.
			if (qryObj instanceof ParameterGroup) {
				dynPosition = buildParameterGroupSql((ParameterGroup)qryObj, paramSql, dynPosition);
			} else if (qryObj instanceof QueryParameter) {
				dynPosition = buildQueryParameterSql((QueryParameter)qryObj, paramSql, dynPosition);
			}
		}
		paramSql.append (')');
		return dynPosition;
	}
	
	/**
	 * When the parameter has no alias of its own, the field's table must be registered in this
	 * query, because its alias is read with length(). Either alias is turned into a "X." prefix.
	 */
	private int buildQueryParameterSql (QueryParameter qp, StringBuilder paramSql, final int dynPositionArg) {
		int dynPosition=dynPositionArg;
		FieldDescriptor fd=qp.getLeftField();
		String tableAlias=tableAliases.get(fd.getTable());
		if (qp.getTableAlias().length()>0)
			tableAlias=qp.getTableAlias()+'.';
		else if (tableAlias.length()>0)
			tableAlias=tableAlias+".";
		if (qp.isDynamic()) {
			// dynamic parameter expression
			if (qp.isInverse())
				paramSql.append("NOT (");
			paramSql.append(tableAlias)
					.append(fd.getFieldName())
					.append(' ')
					.append(qp.getEquality())
					.append(" ?");
			if (qp.isInverse())
				paramSql.append(')');
			// The position is stored on the parameter itself, so a QueryParameter shared by
			// several queries keeps the index from whichever query was rendered last.
			qp.setDynPosition(dynPosition);
			dynPosition++;
		} else if (qp.getRightField()!=null) { // normally table.col = table.col
			if (qp.isInverse())
				throw new IllegalArgumentException("Inverse join arguments are not yet supported");
	        paramSql.append(tableAlias)
		                .append(fd.getFieldName())
	                    .append(' ')
                        .append(qp.getEquality())
                        .append(' ');
            // The right-hand field's table must also be registered here; a parameter alias is
            // never applied to this side.
            tableAlias=tableAliases.get(qp.getRightField().getTable());
	        if (tableAlias.length()>0)
	        	tableAlias=tableAlias+".";
	        paramSql.append(tableAlias)
                    .append(qp.getRightField().getFieldName());
		} else { // construct query with static values
			String value="";
			if (qp.getLeftField().isDateNoTimeField()) {
				value=dbdriver.getSqlDate(qp.getRightValue());
			} else if (qp.getLeftField().isDateTimeField()) {
				value=dbdriver.getSqlDateTime(qp.getRightValue());
			} else if (qp.getLeftField().isCharacterField()) {
				if (qp.getEquality().equalsIgnoreCase("in")) { // IN lists are passed through unquoted
					value=qp.getRightValue().toString();
				} else {
					value=dbdriver.getSqlString(qp.getRightValue(),!qp.getLeftField().isRequired());
				}
			} else {
				value=dbdriver.getSqlParam(qp.getRightValue(),!qp.getLeftField().isRequired());
			}
			// When the driver renders the value as null or 'null', the equality operator is
			// dropped and the test becomes IS NULL, or IS NOT NULL when inverted.
			if (!value.equals("null") 
			 && !value.equals("'null'")) {
				if (qp.isInverse())
					paramSql.append("NOT (");
				boolean caseInsensitiveSearch=this.caseInsensitiveSearch
							|| qp.isIgnoreCase();
				if (caseInsensitiveSearch && qp.getLeftField().isCharacterField()) {
					// Only static values take part in case-insensitive search; dynamic "?"
					// parameters are emitted unchanged. The whole rendered literal is lowercased,
					// e.g. 'Smith' becomes 'smith' against LOWER(c.NAME).
					value=value.toLowerCase();
					paramSql.append("LOWER(")
							.append(tableAlias)
							.append(fd.getFieldName())
							.append(") ")
							.append(qp.getEquality())
							.append(' ')
							.append(value);
				} else {
					paramSql.append (tableAlias)
							.append (fd.getFieldName())
							.append (' ')
							.append (qp.getEquality())
							.append (' ')
							.append (value);
				}
				if (qp.isInverse())
					paramSql.append(')');
			} else {
				if (qp.isInverse())
					paramSql.append(tableAlias).append(fd.getFieldName()).append(" is not null");
				else
					paramSql.append(tableAlias).append(fd.getFieldName()).append(" is null");
			}
		}
		return dynPosition;
	}

	protected String getFieldListForSQL(List<FieldDescriptor> fieldDescriptors) {
		StringBuilder sql = new StringBuilder ();
		for (FieldDescriptor fd : fieldDescriptors) {
            FieldDescriptor refFieldDescriptor=null;
			if (sql.length()>0)
				sql.append (", ");
            String tableAlias=tableAliases.get(fd.getTable());
            if (refFieldDescriptor!=null && tableAliases.containsKey(refFieldDescriptor.getTable())) {
            	@SuppressWarnings("unused")
				String result=tableAliases.get(refFieldDescriptor.getTable());
            	tableAlias=tableAliases.get(refFieldDescriptor.getTable());
            }
			if (tableAlias.length()>0)
				sql.append (tableAlias).append('.');
            if (refFieldDescriptor==null ||refFieldDescriptor.getFieldName().equalsIgnoreCase(fd.getFieldName()))
    			sql.append (fd.getFieldName());
            else {
                sql.append(refFieldDescriptor.getFieldName()).append(" AS ").append(fd.getFieldName());
            }
		}
		return sql.toString();
	}
	
    /**
     * Get and format the field list for the SELECT part
     * @param fieldDescriptors
     * @param selectCustomFields custom value fields
     * @return formatted sql containing the field list
     */
    protected String getFieldListForSQL(List<FieldDescriptor> fieldDescriptors, Map<String, StringBuilder> selectCustomFields) {
        final StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(this.getFieldListForSQL(fieldDescriptors));
        if(sqlBuilder.length()>0 && selectCustomFields.size()>0) {
            sqlBuilder.append(", ");
        }
        if (selectCustomFields.size()>0) {
            sqlBuilder.append(getFieldListForSQL(selectCustomFields) );
        }
        return sqlBuilder.toString();
    }	
	
    /**
     * Format the field list. More special handling of custom values is required to format the fields correctly.
     * @param selectCustomFields custom value fields
     * @return formatted sql containing the field list
     */
    protected String getFieldListForSQL(Map<String, StringBuilder> selectCustomFields) {
        StringBuilder sql = new StringBuilder ();
        for (Map.Entry<String, StringBuilder> entry : selectCustomFields.entrySet()) {
            if (sql.length()>0) {
                sql.append (", ");
            }
            StringBuilder fieldData=entry.getValue();
            if(fieldData.length()>0) {
                sql.append(fieldData).append(" AS ").append(entry.getKey()).append(' ');
            }
        }
        return sql.toString();
    }
	
	/**
	 * Check if a table is employed for a join expression.
	 * @param table
	 */
	private boolean isTableUsedByJoin(TableDescriptor table) {
		for (JoinDef joinDef : joinDefs) {
			if (joinDef.getTable().equals(table))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the alias of the supplied table or null if the table isn't in this queryDef.
	 *
	 * @param tableDescriptor
	 * @return table alias or null
	 */
	public String findAlias(TableDescriptor tableDescriptor) {
		// Returns an empty string for a table that has no alias, and null only for a table that is
		// not part of this query.
		if (tableAliases.containsKey(tableDescriptor)) {
			return tableAliases.get(tableDescriptor);
		}
		return null;
	}
}
