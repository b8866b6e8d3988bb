/*
 * Marks a table column as deprecated by extending FieldDescriptor without adding state or
 * behavior, so it differs from a plain field only by its type. Each shorter constructor fills in
 * not required and a null default before reaching the full one.
 */
package com.valvizo.sql;

import com.valvizo.sql.type.SqlDataType;

/**
 * Identifies a field in a database table as being deprecated.
 */
public class DeprecatedFieldDescriptor extends FieldDescriptor {
    public DeprecatedFieldDescriptor(TableDescriptor tableDescriptor, String fieldName,
                                     SqlDataType type, String fieldDescription) {
        this(tableDescriptor, fieldName, type, false, fieldDescription);
    }

    public DeprecatedFieldDescriptor(TableDescriptor tableDescriptor, String fieldName,
                                     SqlDataType type, boolean required,
                                     String fieldDescription) {
        this(tableDescriptor, fieldName, type, required, null, fieldDescription);
    }

    public DeprecatedFieldDescriptor(TableDescriptor tableDescriptor, String fieldName,
                                     SqlDataType type, boolean required, String defaultValue,
                                     String fieldDescription) {
        // The superclass constructor calls tableDescriptor.addField(this), so each instance joins
        // its table's field list, and a null table fails here.
        super(tableDescriptor, fieldName, type, required, defaultValue, fieldDescription);
    }
}
