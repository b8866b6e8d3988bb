/*
 * Holds a read-only pair linking a source field to a related field; both are stored as given,
 * without null or table checks.
 */
package com.valvizo.sql;

public class FieldRelationDescriptor {
    private FieldDescriptor sourceField = null;
    private FieldDescriptor relatedField = null;

    public FieldRelationDescriptor(FieldDescriptor sourceField, FieldDescriptor relatedField) {
        this.sourceField = sourceField;
        this.relatedField = relatedField;
    }

    public FieldDescriptor getSourceField() {
        return sourceField;
    }

    public FieldDescriptor getRelatedField() {
        return relatedField;
    }
}
