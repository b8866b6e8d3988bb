/*
 * Describes the SecureSheetEntry table, whose rows belong to a sheet in SecurePrintSheetTable. The
 * static block builds a two-column primary key and a separate index on the sheet column. It also
 * adds a relation linking SecureSheetID to SecurePrintSheetTable.SecurePrintSheetID, and it
 * attaches each of these to Table.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class SecureSheetEntryTable extends DatabaseTable
{
    public static final TableDescriptor Table = new TableDescriptor("SecureSheetEntry", "Secure Print Sheet Entry");

    public static final FieldDescriptor SecureSheetID = new FieldDescriptor(Table, "SecureSheetID", SqlDataType.getIntegerType(), true, "The id of the Secure sheet for the entry");
    public static final FieldDescriptor EntryNo = new FieldDescriptor(Table, "EntryNo", SqlDataType.getSmallIntType(), true, "Entry Number for the sheet");
    public static final FieldDescriptor EntryTypeID = new FieldDescriptor(Table, "EntryTypeID", SqlDataType.getSmallIntType(), true, "The entry TypeID of the sheet entry");
    public static final FieldDescriptor EntryName = new FieldDescriptor(Table, "EntryName", SqlDataType.getVarcharType(100), true, "The EntryName");
    public static final FieldDescriptor Value = new FieldDescriptor(Table, "Value", SqlDataType.getVarcharType(100), false, "The custom field");
    public static final FieldDescriptor CreatedDate = new FieldDescriptor(Table, "CreatedDate", SqlDataType.getDateType(true), true, "The date of the create");

    public static final IndexDescriptor PK_SECURESHEETENTRY = new IndexDescriptor(Table, "PK_SECURESHEETENTRY");
    public static final IndexDescriptor IX_SECURESHEETENTRY_SS = new IndexDescriptor(Table, "IX_SECURESHEETENTRY_SS");

    /**
     * Reading SecurePrintSheetTable.Table here triggers that class's static initialization, so the
     * referenced table and its key exist before this relation is built.
     */
    public static final RelationDescriptor FK_SECURESHEETENTRY_SS = new RelationDescriptor(Table, "FK_SECURESHEETENTRY_SS", SecurePrintSheetTable.Table);

    static
    {
        // The key is SecureSheetID followed by EntryNo, so EntryNo numbers entries within one
        // sheet, and the same EntryNo can appear under different sheets.
        PK_SECURESHEETENTRY.addField(SecureSheetID);
        PK_SECURESHEETENTRY.addField(EntryNo);
        Table.setPrimaryKey(PK_SECURESHEETENTRY);

        // The sheet column gets its own index as well as leading the primary key.
        IX_SECURESHEETENTRY_SS.addField(SecureSheetID);
        Table.addIndex(IX_SECURESHEETENTRY_SS);
        
        FK_SECURESHEETENTRY_SS.addRelation(SecurePrintSheetTable.SecurePrintSheetID, SecureSheetID);
        Table.addRelation(FK_SECURESHEETENTRY_SS);
    }
}
