/*
 * Describes a table: its name, description, current and deprecated field lists, primary key, other
 * indexes and relations. An added field goes to the deprecated list when it is a
 * DeprecatedFieldDescriptor, otherwise to the current list, and each added field is pointed back
 * at this table. The schema-qualified name is built from the shared data source's schema and
 * identifier formatting on every call, so it follows that data source's current settings. Equality
 * and hashing use only the table name.
 */
package com.valvizo.sql;

import com.valvizo.db.ValviZoDataSource;
import com.valvizo.sql.type.SqlDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TableDescriptor {
    private String tableName;
    private String tableDescription;

    private List<FieldDescriptor> fieldList = new ArrayList<FieldDescriptor>();
    private List<DeprecatedFieldDescriptor> deprecatedFieldList = new ArrayList<DeprecatedFieldDescriptor>();
    private IndexDescriptor primaryKey = null;
    private List<IndexDescriptor> indexes = new ArrayList<IndexDescriptor>();
    private List<RelationDescriptor> relations = new ArrayList<RelationDescriptor>();

    public TableDescriptor(String tableName, String tableDescription) {
        this.tableName = tableName;
        this.tableDescription = tableDescription;
    }

    public String getTableName() {
        return tableName;
    }

    public String getSchemaAndTableName() {
    	String schema = ValviZoDataSource.getInstance().getDatabaseSchema();
    	// A null or empty schema yields the bare formatted name; schema app yields app followed by
    	// a dot and the formatted name, and the schema itself is not formatted.
    	if((schema == null) || (schema.length() <= 0))
    		return ValviZoDataSource.getInstance().formatIdentifier(tableName);

    	return schema +'.' + ValviZoDataSource.getInstance().formatIdentifier(tableName);
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableDescription() {
        return tableDescription;
    }

    public void setTableDescription(String tableDescription) {
        this.tableDescription = tableDescription;
    }

    public FieldDescriptor addField(String fieldName, SqlDataType sqlDataType, boolean required, String description) {
        // Routes through addField so the deprecated/current split and duplicate skip apply; the
        // new descriptor is returned even when an equal one was already present and nothing was
        // added.
        FieldDescriptor fd = new FieldDescriptor(this, fieldName, sqlDataType, required, description);
        addField(fd);
        return fd;
    }

    public void addField(FieldDescriptor fd) {
        // The cast shows DeprecatedFieldDescriptor is a FieldDescriptor subtype, so without this
        // check deprecated fields would land in the current list.
        if(fd instanceof DeprecatedFieldDescriptor) {
            addDeprecatedField((DeprecatedFieldDescriptor)fd);
        }
        else {
            addCurrentField(fd);
        }
    }
    
    private void addCurrentField(FieldDescriptor fd) {
        // Duplicates by equals are skipped silently, and the skipped descriptor keeps its old
        // table.
        if(fieldList.contains(fd)) {
            return;         // can't add duplicate
        }

        // Rebinds the field to this table even if it was built for another.
        fd.setTable(this);
        fieldList.add(fd);
    }

    // add a deprecated field
    private void addDeprecatedField(DeprecatedFieldDescriptor fd) {
        if(deprecatedFieldList.contains(fd)) {
            return;         // can't add duplicate deprecated
        }

        fd.setTable(this);
        deprecatedFieldList.add(fd);
    }

    public void setPrimaryKey(IndexDescriptor id) {
        primaryKey = id;
    }

    /**
     * Null until setPrimaryKey is called.
     */
    public IndexDescriptor getPrimarykey() {
        return primaryKey;
    }

    public List<FieldDescriptor> getFieldList() {
        // Snapshot copy, so later additions do not show in a list already returned.
        return Collections.unmodifiableList(new ArrayList<FieldDescriptor>(fieldList));
    }

    public List<DeprecatedFieldDescriptor> getDeprecatedFieldList() {
        return Collections.unmodifiableList(new ArrayList<DeprecatedFieldDescriptor>(deprecatedFieldList));
    }

    public int getFieldIndex(FieldDescriptor fd) {
        // Zero-based, or -1 when the field is not in the current list; deprecated fields are never
        // found here.
        return fieldList.indexOf(fd);
    }

    public int getFieldPosition(FieldDescriptor fd) {
        // One-based: the third field gives 3, and an absent field gives 0.
        return fieldList.indexOf(fd) + 1;
    }

    public int[] getFieldPositions(FieldDescriptor[] fd) {
        int[] fieldPositions = new int[fd.length];
        for(int pos=0; pos<fd.length; pos++) {
            // Positions follow argument order, so a missing field gives a 0 at its slot.
            fieldPositions[pos] = getFieldPosition(fd[pos]);
        }

        return fieldPositions;
    }

    public List<IndexDescriptor> getIndexes() {
        return Collections.unmodifiableList(new ArrayList<IndexDescriptor>(indexes));
    }

    public void addIndex(IndexDescriptor id) {
        // Unlike fields, indexes and relations are added without a duplicate check.
        indexes.add(id);
    }

    public List<RelationDescriptor> getRelations() {
        return Collections.unmodifiableList(new ArrayList<RelationDescriptor>(relations));
    }

    public void addRelation(RelationDescriptor rd) {
        relations.add(rd);
    }

    @Override
    public String toString() {
    	// Consults the data source on every call, like getSchemaAndTableName.
    	return getSchemaAndTableName();
    }
    
    @Override
    public int hashCode() {
        // tableName must be non-null here, or hashCode and equals throw NullPointerException.
        return tableName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof TableDescriptor) {
            // Compares only hash codes of the table names; fields, indexes and description are
            // ignored.
            return hashCode() == obj.hashCode();
        }
        
        return false;
    }
}
