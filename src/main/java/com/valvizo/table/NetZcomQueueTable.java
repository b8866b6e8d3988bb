/*
 * Describes the table that links netZcom devices to print server queues, one row per device,
 * server and queue triple. Columns, indexes and relations are static descriptors, and the static
 * block fills each index and relation with columns before registering it on Table. Reading
 * NetZcomTable.Table and PrintQueueTable.Table initializes those classes first, so their
 * descriptors exist when the relations are built.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class NetZcomQueueTable
        extends DatabaseTable {


    public static final TableDescriptor Table = new TableDescriptor("NetZcomQueueTable", "netZcom terminal associated print server queue");
    public static final FieldDescriptor DeviceKey = new FieldDescriptor(Table, "DeviceKey", SqlDataType.getIntegerType(), true, "The device key for the netZcom terminal of the queue");
    public static final FieldDescriptor PrintServerKey = new FieldDescriptor(Table, "PrintServerKey", SqlDataType.getIntegerType(), true, "The print server identifier of the queue");
    public static final FieldDescriptor QueueNo = new FieldDescriptor(Table, "QueueNo", SqlDataType.getIntegerType(), true, "The number of the queue");
    public static final FieldDescriptor PageDetectionType =
            new FieldDescriptor(Table, "PageDetectionType", SqlDataType.getCharType(1), false,
                                "The setting for the Page Detection Type of printer represented by the queue");

    public static final IndexDescriptor PK_NETZCOMQUEUE = new IndexDescriptor(Table, "PK_NETZCOMQUEUE");
    public static final IndexDescriptor IX_NETZCOMQUEUE_QUEUE = new IndexDescriptor(Table, "IX_NETZCOMQUEUE_QUEUE");
    public static final IndexDescriptor IX_NETZCOMQUEUE_DEVICE = new IndexDescriptor(Table, "IX_NETZCOMQUEUE_DEVICE");
    public static final IndexDescriptor IX_NETZCOMQUEUE_SERVER_QUEUE = new IndexDescriptor(Table, "IX_NETZCOMQUEUE_SERVER_QUEUE");


    public static final RelationDescriptor FK_NETZCOMQUEUE_DEVICE = new RelationDescriptor(Table, "FK_NETZCOMQUEUE_DEVICE", NetZcomTable.Table);
    public static final RelationDescriptor FK_NETZCOMQUEUE_QUEUE = new RelationDescriptor(Table, "FK_NETZCOMQUEUE_QUEUE", PrintQueueTable.Table);


    static {
        // Column order in the composite key is DeviceKey, PrintServerKey, QueueNo; a row is unique
        // only on all three together.
        PK_NETZCOMQUEUE.addField(DeviceKey);
        PK_NETZCOMQUEUE.addField(PrintServerKey);
        PK_NETZCOMQUEUE.addField(QueueNo);
        Table.setPrimaryKey(PK_NETZCOMQUEUE);


        // Unlike the device and server-queue indexes below, this index gets no setUnique call, so
        // it keeps whatever uniqueness IndexDescriptor starts with.
        IX_NETZCOMQUEUE_QUEUE.addField(QueueNo);
        Table.addIndex(IX_NETZCOMQUEUE_QUEUE);

        IX_NETZCOMQUEUE_DEVICE.addField(DeviceKey);
        IX_NETZCOMQUEUE_DEVICE.setUnique(false);
        Table.addIndex(IX_NETZCOMQUEUE_DEVICE);

        IX_NETZCOMQUEUE_SERVER_QUEUE.addField(PrintServerKey);
        IX_NETZCOMQUEUE_SERVER_QUEUE.addField(QueueNo);
        IX_NETZCOMQUEUE_SERVER_QUEUE.setUnique(false);
        Table.addIndex(IX_NETZCOMQUEUE_SERVER_QUEUE);


        // In each addRelation call the referenced column comes first and the local column second;
        // DeviceKey points at NetZcom's AccountKey, which is that table's primary key.
        FK_NETZCOMQUEUE_DEVICE.addRelation(NetZcomTable.AccountKey, DeviceKey);
        Table.addRelation(FK_NETZCOMQUEUE_DEVICE);

        // The queue relation spans two column pairs, so a row must match one print queue on both
        // PrintServerKey and QueueNo together.
        FK_NETZCOMQUEUE_QUEUE.addRelation(PrintQueueTable.PrintServerKey, PrintServerKey);
        FK_NETZCOMQUEUE_QUEUE.addRelation(PrintQueueTable.QueueNo, QueueNo);

        Table.addRelation(FK_NETZCOMQUEUE_QUEUE);

    }

}
