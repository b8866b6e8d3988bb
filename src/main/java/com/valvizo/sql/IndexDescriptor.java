/*
 * Describes a named index on one table as an ordered list of that table's fields plus a uniqueness
 * flag. addField accepts only fields the owning table already holds, so fields must be registered
 * with the table first.
 */
package com.valvizo.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IndexDescriptor {
    private final TableDescriptor table;
    private final String indexName;
    private boolean unique = false;
    private List<FieldDescriptor> fieldList = new ArrayList<FieldDescriptor>();

    public IndexDescriptor(TableDescriptor tableDescriptor, String indexName) {
        this.table = tableDescriptor;
        this.indexName = indexName;
    }

    public final TableDescriptor getTable() {
        return table;
    }

    public final String getIndexName() {
        return indexName;
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public void addField(FieldDescriptor fd) {
        // getFieldIndex gives -1 for a field the table lacks; a field added twice is not rejected.
        if (table.getFieldIndex(fd) == -1)
            throw new IllegalArgumentException("Indexed fields must be present in table descriptor");
        fieldList.add(fd);
    }

    public List<FieldDescriptor> getFieldList() {
        // Returns a snapshot, so later addField calls do not show through and callers cannot
        // change it.
        return Collections.unmodifiableList(new ArrayList<FieldDescriptor>(fieldList));
    }

    public boolean isSame(IndexDescriptor that) {
        List<FieldDescriptor> thisFields = this.getFieldList();
        List<FieldDescriptor> thatFields = that.getFieldList();
        // The two-way containsAll ignores order, count, name and uniqueness: [a,b] matches [b,a],
        // and [a,a,b] matches [a,b].
        if (thisFields.containsAll(thatFields) && thatFields.containsAll(thisFields))
            return true;
        else
            return false;
    }
}
