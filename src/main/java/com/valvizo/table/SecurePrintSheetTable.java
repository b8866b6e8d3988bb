/*
 * Describes the SecurePrintSheet table: a table descriptor, four column descriptors bound to it,
 * and a primary key on SecurePrintSheetID that the static block fills and sets on the table.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class SecurePrintSheetTable extends DatabaseTable
{
    /**
     * Declared before the fields because each passes it to its constructor; SecureSheetEntryTable
     * also uses it as the target of its foreign key.
     */
    public static final TableDescriptor Table = new TableDescriptor("SecurePrintSheet", "Secure Print sheets in the system");

    public static final FieldDescriptor SecurePrintSheetID = new FieldDescriptor(Table, "SecurePrintSheetID", SqlDataType.getIntegerType(), true, "The id of the Secure Print sheet");
    public static final FieldDescriptor Name = new FieldDescriptor(Table, "Name", SqlDataType.getVarcharType(32), true, "The name of the sheet");
    public static final FieldDescriptor Description = new FieldDescriptor(Table, "Description", SqlDataType.getVarcharType(255), false, "The description of the sheet");
    public static final FieldDescriptor CreatedDate = new FieldDescriptor(Table, "CreatedDate", SqlDataType.getDateType(true), true, "The date of the create");
    public static final IndexDescriptor PK_SECUREPRINTSHEET = new IndexDescriptor(Table, "PK_SECUREPRINTSHEET");

    static
    {
        PK_SECUREPRINTSHEET.addField(SecurePrintSheetID);
        Table.setPrimaryKey(PK_SECUREPRINTSHEET);
    }
}
