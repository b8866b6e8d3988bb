/*
 * Declares the ZPayVendor table's schema with static descriptors: the table, its contact, notes,
 * active and creation-date columns, a primary key, an index and a relation to AccountTable. The
 * field initializers run first, top to bottom. The static block then places AccountKey in the two
 * indexes and the relation and registers them on the table.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * ZPayVendor Table Class definition: one row per vendor account, keyed by its AccountKey.
 */
public class ZPayVendorTable extends DatabaseTable {

    /**
     * Each descriptor below refers to this one as its owning table, so it must keep its place
     * before them.
     */
    public static final TableDescriptor Table = new TableDescriptor("ZPayVendor", "Vendors of the cloud service");

    /**
     * AccountKey is an integer column with a null description. It is the single column used by the
     * primary key, the index and the relation.
     */
    public static final FieldDescriptor AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, null);
    /**
     * The widths follow the other ZPay tables: 30 characters for the names, 20 for each number, 65
     * for the e-mail and 200 for Notes.
     */
    public static final FieldDescriptor FirstName = new FieldDescriptor(Table, "FirstName", SqlDataType.getVarcharType(30), false, "First Name of the contact at the Vendor");
    public static final FieldDescriptor LastName = new FieldDescriptor(Table, "LastName", SqlDataType.getVarcharType(30), false, "Last Name of the contact at the Vendor");
    public static final FieldDescriptor PhoneNumber = new FieldDescriptor(Table, "PhoneNumber", SqlDataType.getVarcharType(20), false, "Phone Number of the contact at the Vendor");
    public static final FieldDescriptor MobileNumber = new FieldDescriptor(Table, "MobileNumber", SqlDataType.getVarcharType(20), false, "Mobile Number of the contact at the Vendor");
    public static final FieldDescriptor EMail = new FieldDescriptor(Table, "EMail", SqlDataType.getVarcharType(65), false, "Email of the contact at the Vendor");
    public static final FieldDescriptor Notes = new FieldDescriptor(Table, "Notes", SqlDataType.getVarcharType(200), false, "Notes for the company");
    public static final FieldDescriptor Active = new FieldDescriptor(Table, "Active", SqlDataType.getBooleanType(), true, "Whether this entry is active.");
    public static final FieldDescriptor CreatedDate = new FieldDescriptor(Table, "CreatedDate", SqlDataType.getDateType(true), true, "The date of the create");

    public static final IndexDescriptor PK_ZPAYVENDOR = new IndexDescriptor(Table, "PK_ZPAYVENDOR");
    public static final IndexDescriptor IX_ZPAYVENDOR_ACCOUNT = new IndexDescriptor(Table, "IX_ZPAYVENDOR_ACCOUNT");

    /**
     * Reading AccountTable.Table here makes AccountTable initialize first if it has not yet done
     * so. The relation receives its columns in the static block.
     */
    public static final RelationDescriptor FK_ZPAYVENDOR_ACCOUNT = new RelationDescriptor(Table, "FK_ZPAYVENDOR_ACCOUNT", AccountTable.Table);

    static {
        // The primary key and IX_ZPAYVENDOR_ACCOUNT are each made of AccountKey alone.
        PK_ZPAYVENDOR.addField(AccountKey);
        Table.setPrimaryKey(PK_ZPAYVENDOR);
        IX_ZPAYVENDOR_ACCOUNT.addField(AccountKey);
        Table.addIndex(IX_ZPAYVENDOR_ACCOUNT);
        // AccountTable's AccountKey is passed first and the local AccountKey second, in the same
        // order as in the other ZPay tables.
        FK_ZPAYVENDOR_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
        Table.addRelation(FK_ZPAYVENDOR_ACCOUNT);
    }
}
