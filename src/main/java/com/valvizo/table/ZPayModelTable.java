/*
 * Describes the ZPayModel table through static descriptors: its columns, a primary key, a second
 * index and a relation to AccountTable. The static block, which runs after all the field
 * initializers above it, fills the indexes and the relation with AccountKey and registers them on
 * the table.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * ZPayModel Table Class definition: one row per model account, keyed by its AccountKey.
 */
public class ZPayModelTable extends DatabaseTable {

    public static final TableDescriptor Table = new TableDescriptor("ZPayModel", "Device models of a vendor");

    /**
     * VendorKey is a plain integer column. Of the relations, this class declares only the one on
     * AccountKey.
     */
    public static final FieldDescriptor AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, null);
    public static final FieldDescriptor VendorKey = new FieldDescriptor(Table, "VendorKey", SqlDataType.getIntegerType(), false, "The vendor of the model");
    public static final FieldDescriptor Notes = new FieldDescriptor(Table, "Notes", SqlDataType.getVarcharType(200), false, "Notes for the company");
    public static final FieldDescriptor Active = new FieldDescriptor(Table, "Active", SqlDataType.getBooleanType(), true, "Whether this entry is active.");
    public static final FieldDescriptor CreatedDate = new FieldDescriptor(Table, "CreatedDate", SqlDataType.getDateType(true), true, "The date of the create");

    /**
     * The key and the index hold the same single column, AccountKey.
     */
    public static final IndexDescriptor PK_ZPAYMODEL = new IndexDescriptor(Table, "PK_ZPAYMODEL");
    public static final IndexDescriptor IX_ZPAYMODEL_ACCOUNT = new IndexDescriptor(Table, "IX_ZPAYMODEL_ACCOUNT");

    public static final RelationDescriptor FK_ZPAYMODEL_ACCOUNT = new RelationDescriptor(Table, "FK_ZPAYMODEL_ACCOUNT", AccountTable.Table);

    static {
        PK_ZPAYMODEL.addField(AccountKey);
        Table.setPrimaryKey(PK_ZPAYMODEL);
        IX_ZPAYMODEL_ACCOUNT.addField(AccountKey);
        Table.addIndex(IX_ZPAYMODEL_ACCOUNT);
        // The argument order is AccountTable's column first, then this table's column, as in the
        // other ZPay tables.
        FK_ZPAYMODEL_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
        Table.addRelation(FK_ZPAYMODEL_ACCOUNT);
    }
}
