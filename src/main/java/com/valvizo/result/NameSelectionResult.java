/*
 * Holds static descriptors for the NameSelectionResult table and its two columns, each field bound
 * to the shared tableDescriptor.
 */
package com.valvizo.result;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class NameSelectionResult {
    /**
     * Declared first because static fields initialise in textual order, so the field descriptors
     * below receive a non-null table.
     */
    public final static TableDescriptor tableDescriptor = new TableDescriptor(
            "NameSelectionResult", "Name Selection result");

    public final static FieldDescriptor NameValue = new FieldDescriptor(
            tableDescriptor, "NameValue", SqlDataType.getVarcharType(65),
            true, "Name Value Field");
    
    public final static FieldDescriptor NameType = new FieldDescriptor(
            tableDescriptor, "NameType", SqlDataType
                    .getIntegerType(), true, "Name Type Field");
}
