/*
 * Describes the ZPayAudit table: an integer AuditID primary key, four text columns, a
 * 255-character Notes column and a CreatedDate date. Unlike the session tables, it declares no
 * alternate key, secondary index or relation. Static field initialisers run in textual order, so
 * every descriptor exists before the static block builds the primary key.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * ZPayAudit Table Class definition
 *
 */
public class ZPayAuditTable extends DatabaseTable {

    /**
     * TableDescriptor contains metadata about the table
     */
    public static final TableDescriptor Table = new TableDescriptor("ZPayAudit", "null");

    /**
     * Definition for the AuditID key field.
     */    
    public static final FieldDescriptor AuditID = new FieldDescriptor(
            Table,
            "AuditID",
            SqlDataType.getIntegerType(),
            true,
            null);
    /**
     * AccountKey here is a varchar of up to 65 characters, not an integer, and no relation in this
     * class links it to another table's key.
     */
    public static final FieldDescriptor AccountKey = new FieldDescriptor(
            Table,
            "AccountKey",
            SqlDataType.getVarcharType(65),
            false,
            "User AccountKey");
    /**
     * AuditKey passes false as the fourth argument; only AuditID and CreatedDate pass true in this
     * class.
     */
    public static final FieldDescriptor AuditKey = new FieldDescriptor(
            Table,
            "AuditKey",
            SqlDataType.getVarcharType(65),
            false,
            "AuditKey");
    /**
     * Name and Field share the same type and width, 65 characters.
     */
    public static final FieldDescriptor Name = new FieldDescriptor(
            Table,
            "Name",
            SqlDataType.getVarcharType(65),
            false,
            "Field");
    public static final FieldDescriptor Field = new FieldDescriptor(
            Table,
            "Field",
            SqlDataType.getVarcharType(65),
            false,
            "Field");
    /**
     * Notes allows 255 characters, the widest text column in this table.
     */
    public static final FieldDescriptor Notes = new FieldDescriptor(
            Table,
            "Notes",
            SqlDataType.getVarcharType(255),
            false,
            "Notes");
    /**
     * Definition for the CreatedDate field.
     */
    public static final FieldDescriptor CreatedDate = new FieldDescriptor(
            Table,
            "CreatedDate",
            SqlDataType.getDateType(true),
            true,
            "The date of the create");
    /**
     * Definition for the PK_ZPayAudit primary key fields
     */
    public static final IndexDescriptor PK_ZPayAudit = new IndexDescriptor(
            Table,
            "PK_ZPayAudit");

    static {
        // AuditID is added to the index before setPrimaryKey, so the table receives a complete
        // single-column primary key.
        PK_ZPayAudit.addField(AuditID);

        // Set the primary key for the table
        Table.setPrimaryKey(PK_ZPayAudit);
    }
}
