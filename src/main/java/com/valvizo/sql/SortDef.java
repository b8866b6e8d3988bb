/*
 * Holds one ORDER BY term, targeting either a field descriptor or a numeric column position, plus
 * a direction code. Each constructor sets only one target, so isFieldSort and isPositionSort are
 * never both true, and both are false only when null is passed. The SQL_ strings are the keywords
 * for the two explicit directions.
 */
package com.valvizo.sql;

// SortDef defines a field in an SQL query and its sorting direction
public class SortDef {
    /**
     * Default for the one-argument constructors, meaning no direction was given.
     */
    public static final int SORT_UNSET      = 0;
    public static final int SORT_ASCENDING  = 1;
    public static final int SORT_DESCENDING = 2;

    public static final String SQL_ASCENDING  = "ASC";
    public static final String SQL_DESCENDING = "DESC";

    private int sortOrder = SORT_UNSET;
    /**
     * Boxed so that null can mean this term sorts by field rather than by position.
     */
    private Integer sortPosition = null;
    private FieldDescriptor sortField = null;

    public SortDef(Integer sortPosition) {
        this.sortPosition = sortPosition;
    }

    public SortDef(Integer sortPosition, int sortOrder) {
        this.sortPosition = sortPosition;
        this.sortOrder = sortOrder;
    }

    public SortDef(FieldDescriptor sortField) {
        this.sortField = sortField;
    }

    public SortDef(FieldDescriptor sortField, int sortOrder) {
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public Integer getSortPosition() {
        return sortPosition;
    }

    public FieldDescriptor getSortField() {
        return sortField;
    }

    public boolean isFieldSort() {
        return sortField != null;
    }

    public boolean isPositionSort() {
        return sortPosition != null;
    }
}
