package com.valvizo.sql;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Maintains information about joins to another table, including the join type and query parameters
 * used to build the join comparison.
 */
public class JoinDef {
    /**
     * Join type codes; any other value passed to the constructor yields SQL with no join keyword.
     */
    public static final int LeftJoin = 0;
    public static final int RightJoin = 1;
    public static final int InnerJoin = 2;

    private TableDescriptor table = null;
    private int joinType = 0;
    private List<QueryParameter> queryParameters = new ArrayList<QueryParameter>();
    private List<CustomParameter> customParameters = new ArrayList<CustomParameter>();

    /**
     * Creates a JoinDef
     *
     * @param table joined table
     */
    public JoinDef(TableDescriptor table) {
        // Defaults to an inner join.
        this(table, InnerJoin);
    }

    /**
     * Creates a JoinDef
     *
     * @param table    joined table
     * @param joinType JoinDef.LeftJoin, JoinDef.RightJoin, or JoinDef.InnerJoin
     */
    public JoinDef(TableDescriptor table, int joinType) {
        this.table = table;
        this.joinType = joinType;
    }

    /**
     * Returns the joined table
     */
    public TableDescriptor getTable() {
        return table;
    }

    /**
     * Adds a join parameter; comparison of one field to field expressed with the join table
     *
     * @param field1 field from the base table or an existing join
     * @param field2 field from the join table
     */
    public void addParameter(FieldDescriptor field1, FieldDescriptor field2) {
        queryParameters.add(new QueryParameter(field1, field2));
    }

    /**
     * Adds a custom join parameter (escape-hatch)
     *
     * @param str conditional to add
     */
    public void addParameter(CustomParameter str) {
        customParameters.add(str);
    }

    /*
     * Builds the join SQL
     * @param tableAliasLookup table alias lookup
     * @param lockForUpdateMSSQL lock for update for SQL Server
     * @return join sql
     */
    public String buildJoinSql(Map<TableDescriptor, String> tableAliasLookup, boolean lockForUpdateMSSQL) {
        StringBuilder joinSql = new StringBuilder();
        switch (joinType) {
            case LeftJoin:
                joinSql.append(" LEFT JOIN ");
                break;
            case RightJoin:
                joinSql.append(" RIGHT JOIN ");
                break;
            case InnerJoin:
                joinSql.append(" INNER JOIN ");
                break;
        }

        // The alias comes from the lookup; a missing entry appends the text "null".
        joinSql.append(table.getSchemaAndTableName()).append(' ');

        // tag with alias and locking directive
        joinSql.append(tableAliasLookup.get(table));
        // HOLDLOCK is a SQL Server table hint placed after the alias and before ON.
        if (lockForUpdateMSSQL)
            joinSql.append(" WITH (HOLDLOCK)");

        // ON clause
        joinSql.append(" ON ");

        // loop through ON criteria and add fields,
        // noting that this "raw" field reference does not use parameter substitution
        StringBuilder on = new StringBuilder();
        // Field conditions come first, joined with AND. Field names are written directly into the
        // SQL, not bound as parameters.
        Iterator<QueryParameter> i = queryParameters.iterator();
        while (i.hasNext()) {
            QueryParameter queryParam = i.next();

            if (on.length() > 0) {
                on.append(" AND ");
            }

            String tag = tableAliasLookup.get(queryParam.getLeftField().getTable());
            if (tag != null && tag.length() > 0)
                on.append(tag).append('.');

            on.append(queryParam.getLeftField().getFieldName());
            on.append(" = ");

            tag = tableAliasLookup.get(queryParam.getRightField().getTable());
            if (tag != null && tag.length() > 0)
                on.append(tag).append('.');

            // Uses toString, which returns the field name.
            on.append(queryParam.getRightField());
        }

        Iterator<CustomParameter> custIter = customParameters.iterator();
        while (custIter.hasNext()) {
            CustomParameter param = custIter.next();
            if (on.length() > 0) {
                on.append(" AND ");
            }

            // After the AND above, length is always non-zero here, so every custom condition is
            // wrapped in parentheses.
            if (on.length() > 0)
                on.append('(').append(param.getCondition()).append(')');
            else
                on.append(param.getCondition());
        }

        // With no parameters of either kind the SQL ends in a bare " ON ".
        joinSql.append(on);

        return joinSql.toString();
    }
}
