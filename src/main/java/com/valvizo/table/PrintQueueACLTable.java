/*
 * Describes the PrintQueueACL table as static descriptors wired together in the static block. Each
 * row is a (user class, print server, queue) triple, and all three columns form the composite
 * primary key. A secondary index covers the server and queue pair, and foreign keys point into
 * ValviZoClassTable and PrintQueueTable.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class PrintQueueACLTable extends DatabaseTable {

    static public final TableDescriptor Table = new TableDescriptor("PrintQueueACL",
        "Print Queue ACL Permissions List to prevent release of jobs to a queue by unauthorized users");

    static public final FieldDescriptor UserClassKey = new FieldDescriptor(Table, "UserClassKey",
        SqlDataType.getIntegerType(), true, "The key for the User Class");

    /**
     * Here the column is named PrintServerKey, whereas PrintJob stores the same reference as
     * PrintServerID. Both point at PrintQueueTable.PrintServerKey.
     */
    static public final FieldDescriptor PrintServerKey = new FieldDescriptor(Table, "PrintServerKey",
        SqlDataType.getIntegerType(), true, "Print Server Key");

    static public final FieldDescriptor QueueNo = new FieldDescriptor(Table, "QueueNo", SqlDataType.getIntegerType(),
        true, "Print Queue Number");

    static public final IndexDescriptor PK_PRINTQUEUEACL = new IndexDescriptor(Table, "PK_PRINTQUEUEACL"); // UserClassKey, PrintServerKey, QueueNo
    /** Backs FK_PQACL_PQ; without it MySQL adds an index of its own that the updater would drop. */
    static public final IndexDescriptor IX_PQACL_PQ = new IndexDescriptor(Table, "IX_PQACL_PQ"); // PrintServerKey, QueueNo

    static public final RelationDescriptor FK_PQACL_USERCLASS = new RelationDescriptor(Table, "FK_PQACL_USERCLASS",
        ValviZoClassTable.Table);
    static public final RelationDescriptor FK_PQACL_PQ = new RelationDescriptor(Table, "FK_PQACL_PQ", PrintQueueTable.Table);

    static {
        // The primary key leads with UserClassKey, so it serves lookups by user class. It cannot
        // serve lookups by server and queue alone, which IX_PQACL_PQ handles.
        PK_PRINTQUEUEACL.addField(UserClassKey);
        PK_PRINTQUEUEACL.addField(PrintServerKey);
        PK_PRINTQUEUEACL.addField(QueueNo);
        Table.setPrimaryKey(PK_PRINTQUEUEACL);
        IX_PQACL_PQ.addField(PrintServerKey);
        IX_PQACL_PQ.addField(QueueNo);
        Table.addIndex(IX_PQACL_PQ);

        FK_PQACL_USERCLASS.addRelation(ValviZoClassTable.ClassKey, UserClassKey);
        Table.addRelation(FK_PQACL_USERCLASS);
        // The referenced column comes first in each call, and the two calls pair both
        // PrintQueueTable key columns, as PrintJob's queue relation does.
        FK_PQACL_PQ.addRelation(PrintQueueTable.PrintServerKey, PrintServerKey);
        FK_PQACL_PQ.addRelation(PrintQueueTable.QueueNo, QueueNo);
        Table.addRelation(FK_PQACL_PQ);

    }

}
