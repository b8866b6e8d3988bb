/*
 * Declares the LoginHistory table, with one row per login event: its own integer key, the
 * AccountKey of the account that logged in, and the LoginDate. The static block builds the primary
 * key on LoginHistoryKey, an index on AccountKey, and a relation from AccountKey to
 * AccountTable.AccountKey. Referencing AccountTable constants initializes that class if needed.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class LoginHistoryTable extends DatabaseTable
{
    public static final TableDescriptor Table;
    public static final FieldDescriptor LoginHistoryKey;
    public static final FieldDescriptor AccountKey;
    public static final FieldDescriptor LoginDate;
    public static final IndexDescriptor PK_LOGINHISTORY;
    public static final IndexDescriptor IX_LOGINHISTORY_ACCOUNT;
    public static final RelationDescriptor FK_LOGINHISTORY_ACCOUNT;
    
    static {
        // This table is given null as its description, while each of its fields gets one.
        Table = new TableDescriptor("LoginHistory", null);
        LoginHistoryKey = new FieldDescriptor(LoginHistoryTable.Table, "LoginHistoryKey", SqlDataType.getIntegerType(), true, "The key for this login history entry.");
        AccountKey = new FieldDescriptor(LoginHistoryTable.Table, "AccountKey", SqlDataType.getIntegerType(), true, "The key of the account which this entry represents.");
        LoginDate = new FieldDescriptor(LoginHistoryTable.Table, "LoginDate", SqlDataType.getDateType(true), true, "The date of the login event.");
        PK_LOGINHISTORY = new IndexDescriptor(LoginHistoryTable.Table, "PK_LOGINHISTORY");
        IX_LOGINHISTORY_ACCOUNT = new IndexDescriptor(LoginHistoryTable.Table, "IX_LOGINHISTORY_ACCOUNT");
        FK_LOGINHISTORY_ACCOUNT = new RelationDescriptor(LoginHistoryTable.Table, "FK_LOGINHISTORY_ACCOUNT", AccountTable.Table);
        LoginHistoryTable.PK_LOGINHISTORY.addField(LoginHistoryTable.LoginHistoryKey);
        LoginHistoryTable.Table.setPrimaryKey(LoginHistoryTable.PK_LOGINHISTORY);
        // The AccountKey index covers the column used by the relation below, which is not part of
        // the primary key.
        LoginHistoryTable.IX_LOGINHISTORY_ACCOUNT.addField(LoginHistoryTable.AccountKey);
        LoginHistoryTable.Table.addIndex(LoginHistoryTable.IX_LOGINHISTORY_ACCOUNT);
        // The referenced AccountTable field comes first and the local field second, the same order
        // every relation in these tables uses.
        LoginHistoryTable.FK_LOGINHISTORY_ACCOUNT.addRelation(AccountTable.AccountKey, LoginHistoryTable.AccountKey);
        LoginHistoryTable.Table.addRelation(LoginHistoryTable.FK_LOGINHISTORY_ACCOUNT);
    }
}
