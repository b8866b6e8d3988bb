/*
 * Describes a relation between a source table and a related table as a named list of field pairs,
 * each pairing a source field with a related field. The name and both tables can be given to a
 * constructor or set later. Only the field suffix is fixed at construction, and it stays null
 * unless the four-argument constructor supplies it. addRelation appends pairs in call order, and
 * getRelationList hands out a read-only snapshot.
 */
package com.valvizo.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RelationDescriptor {
    private String relationName = null;
    private TableDescriptor sourceTable = null;
    private TableDescriptor relatedTable = null;
    /**
     * Final, so it can only come from a constructor; the three shorter constructors leave it null.
     */
    final private String fieldSuffix;

    private List<FieldRelationDescriptor> relationList = new ArrayList<FieldRelationDescriptor>();

    public RelationDescriptor() {
        this.fieldSuffix = null;
    }

    public RelationDescriptor(String relationName) {
        this.relationName = relationName;
        this.fieldSuffix = null;
    }


    /**
     * Argument order is related table, then name, then source table, which is the reverse of the
     * field order.
     */
    public RelationDescriptor(TableDescriptor relatedTable, String relationName, TableDescriptor sourceTable) {
        this.relatedTable = relatedTable;
        this.relationName = relationName;
        this.sourceTable = sourceTable;
        this.fieldSuffix = null;
    }


    public RelationDescriptor(TableDescriptor relatedTable, String relationName, TableDescriptor sourceTable, String fieldSuffix) {
        this.relatedTable = relatedTable;
        this.relationName = relationName;
        this.sourceTable = sourceTable;
        this.fieldSuffix = fieldSuffix;
    }


    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    public TableDescriptor getSourceTable() {
        return sourceTable;
    }

    public void setSourceTable(TableDescriptor sourceTable) {
        this.sourceTable = sourceTable;
    }

    public TableDescriptor getRelatedTable() {
        return relatedTable;
    }

    public void setRelatedTable(TableDescriptor relatedTable) {
        this.relatedTable = relatedTable;
    }

    public void addRelation(FieldDescriptor source, FieldDescriptor related) {
        // No duplicate check: adding the same pair twice lists it twice.
        relationList.add(new FieldRelationDescriptor(source, related));
    }

    public List<FieldRelationDescriptor> getRelationList() {
        // Copies before wrapping, so callers can neither modify the list nor see pairs added after
        // the call.
        return Collections.unmodifiableList(new ArrayList<FieldRelationDescriptor>(relationList));
    }

    public String getFieldSuffix() {
        return fieldSuffix;
    }
}
