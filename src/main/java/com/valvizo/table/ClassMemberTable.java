/*
 * Describes the ClassMember table, which links accounts to classes. It also records a flag for
 * externally set memberships and the time and user of the last update. The static block builds a
 * composite primary key over the class and account keys, indexes each key alone, and adds
 * foreign-key relations from them to ValviZoClassTable and AccountTable.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * Relates accounts and classes.
 */
public class ClassMemberTable extends DatabaseTable {
    public static final TableDescriptor Table = new TableDescriptor(
            "ClassMember",
            "Classes to which accounts belong");

    public static final FieldDescriptor ClassKey = new FieldDescriptor(
            Table,
            "ClassKey",
            SqlDataType.getIntegerType(),
            true,
            "The key for the class");

    public static final FieldDescriptor AccountKey = new FieldDescriptor(
            Table,
            "AccountKey",
            SqlDataType.getIntegerType(),
            true,
            "The key for the account");

    public static final FieldDescriptor IsExternal = new FieldDescriptor(
            Table,
            "IsExternal",
            SqlDataType.getBooleanType(),
            true,
            "If this class membership was set by external system authentication");

    public static final FieldDescriptor UpdateDate = new FieldDescriptor(
            Table,
            "UpdateDate",
            SqlDataType.getDateType(true),
            true,
            "The timestamp for when the classmember was last updated");
    
    /**
     * UpdateByUserID is text of up to 65 characters rather than an integer account key, the same
     * as the matching column in ClassPolicyTable.
     */
    public static final FieldDescriptor UpdateByUserID = new FieldDescriptor(
            Table,
            "UpdateByUserID",
            SqlDataType.getVarcharType(65),
            true,
            "The id of the account responsible for the update");

    /**
     * The static block builds this key from two columns, so the table admits at most one row per
     * class and account pair; once the key exists in the database, a second insert of the same
     * pair is refused.
     */
    public static final IndexDescriptor PK_CLASSMEMBER = new IndexDescriptor(Table, "PK_CLASSMEMBER");

    public static final IndexDescriptor IX_CLASSMEMBER_CLASS = new IndexDescriptor(Table, "IX_CLASSMEMBER_CLASS");

    public static final IndexDescriptor IX_CLASSMEMBER_ACCOUNT = new IndexDescriptor(Table, "IX_CLASSMEMBER_ACCOUNT");

    public static final RelationDescriptor FK_CLASSMEMBER_CLASS = new RelationDescriptor(
            Table,
            "FK_CLASSMEMBER_CLASS",
            ValviZoClassTable.Table);

    public static final RelationDescriptor FK_CLASSMEMBER_ACCOUNT = new RelationDescriptor(
            Table,
            "FK_CLASSMEMBER_ACCOUNT",
            AccountTable.Table);

    static {
        // Set up ClassMember table
        PK_CLASSMEMBER.addField(ClassKey);
        // ClassKey is added first, so it leads the composite key.
        PK_CLASSMEMBER.addField(AccountKey);
        Table.setPrimaryKey(PK_CLASSMEMBER);

        // Each key column also gets its own single-column index.
        IX_CLASSMEMBER_CLASS.addField(ClassKey);
        Table.addIndex(IX_CLASSMEMBER_CLASS);

        IX_CLASSMEMBER_ACCOUNT.addField(AccountKey);
        Table.addIndex(IX_CLASSMEMBER_ACCOUNT);

        // Both relations depend on ValviZoClassTable and AccountTable already holding initialized
        // descriptors when this static block runs.
        FK_CLASSMEMBER_CLASS.addRelation(ValviZoClassTable.ClassKey, ClassKey);
        Table.addRelation(FK_CLASSMEMBER_CLASS);

        // Both relations name the referenced table's column first and the local column second.
        FK_CLASSMEMBER_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
        Table.addRelation(FK_CLASSMEMBER_ACCOUNT);
    }

}
