/*
 * Describes the ClassPolicy table, which stores one ACL permission value per ACL code for each
 * class, along with who last updated it and when. The static block keys rows by class and ACL
 * code, indexes the class key, and relates it to ValviZoClassTable.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * The permission policies beloning to a class
 */
public class ClassPolicyTable extends DatabaseTable {
    public static final TableDescriptor Table = new TableDescriptor(
            "ClassPolicy",
            "Permission policies for classes");

    public static final FieldDescriptor ClassKey = new FieldDescriptor(
            Table,
            "ClassKey",
            SqlDataType.getIntegerType(),
            true,
            "The key of the class");

    /**
     * ACLCode and ACLPermission are plain integers; this class puts no range on either.
     */
    public static final FieldDescriptor ACLCode = new FieldDescriptor(
            Table,
            "ACLCode",
            SqlDataType.getIntegerType(),
            true,
            "The acl code for the class");

    public static final FieldDescriptor ACLPermission = new FieldDescriptor(
            Table,
            "ACLPermission",
            SqlDataType.getIntegerType(),
            true,
            "the acl permission for the class");

    public static final FieldDescriptor UpdateDate = new FieldDescriptor(
            Table,
            "UpdateDate",
            SqlDataType.getDateType(true),
            true,
            "The timestamp for when the classpolicy was last updated");
    
    public static final FieldDescriptor UpdateByUserID = new FieldDescriptor(
            Table,
            "UpdateByUserID",
            SqlDataType.getVarcharType(65),
            true,
            "The id of the account responsible for the update");

    public static final IndexDescriptor PK_CLASSPOLICY = new IndexDescriptor(Table, "PK_CLASSPOLICY");

    public static final IndexDescriptor IX_CLASSPOLICY_CLASS = new IndexDescriptor(Table, "IX_CLASSPOLICY_CLASS");

    public static final RelationDescriptor FK_CLASSPOLICY_CLASS = new RelationDescriptor(
            Table,
            "FK_CLASSPOLICY_CLASS",
            ValviZoClassTable.Table);

    static {
        // Set up ClassPolicy table
        PK_CLASSPOLICY.addField(ClassKey);
        // With ClassKey and ACLCode as the composite key, a class holds at most one row, and so
        // one ACLPermission, per ACL code. Giving an existing code a new permission means updating
        // that row rather than adding another.
        PK_CLASSPOLICY.addField(ACLCode);
        Table.setPrimaryKey(PK_CLASSPOLICY);

        // ClassKey, the leading column of the primary key, also gets an index of its own.
        IX_CLASSPOLICY_CLASS.addField(ClassKey);
        Table.addIndex(IX_CLASSPOLICY_CLASS);

        // The relation requires ValviZoClassTable.ClassKey to be initialized before this block
        // runs.
        FK_CLASSPOLICY_CLASS.addRelation(ValviZoClassTable.ClassKey, ClassKey);
        // The relation is filled before Table.addRelation registers it.
        Table.addRelation(FK_CLASSPOLICY_CLASS);
    }
}
