/*
 * Describes a link table that associates touchscreen devices with print server queues. A row is
 * identified by device key, print server key and queue number together. Two non-unique indexes
 * support lookups by device and by server and queue, and two relations tie each row to the
 * touchscreen table and to the print queue table. Every index and relation is filled in and
 * registered in the static block, after all descriptors have been constructed.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class CPadTouchscreenQueueTable extends DatabaseTable {
   public static final TableDescriptor Table = new TableDescriptor("CPadTouchscreenQueueTable", "cPad Touchscreen associated print server queue");
   
   public static final FieldDescriptor DeviceKey = new FieldDescriptor(Table, "DeviceKey", SqlDataType.getIntegerType(), true, "The device key for the cPad Touchscreen of the queue");
   public static final FieldDescriptor PrintServerKey = new FieldDescriptor(Table, "PrintServerKey", SqlDataType.getIntegerType(), true, "The print server identifier of the queue");
   public static final FieldDescriptor QueueNo = new FieldDescriptor(Table, "QueueNo", SqlDataType.getIntegerType(), true, "The number of the queue");
      
   public static final IndexDescriptor PK_CPADQUEUE = new IndexDescriptor(Table, "PK_CPADQUEUE");
   public static final IndexDescriptor IX_CPADQUEUE_QUEUE = new IndexDescriptor(Table, "IX_CPADQUEUE_QUEUE");
   public static final IndexDescriptor IX_CPADQUEUE_DEVICE = new IndexDescriptor(Table, "IX_CPADQUEUE_DEVICE");
   public static final IndexDescriptor IX_CPADQUEUE_SERVER_QUEUE = new IndexDescriptor(Table, "IX_CPADQUEUE_SERVER_QUEUE");
   
   /**
    * Reading the Table fields of both referenced classes here initializes those classes before
    * these relations are built.
    */
   public static final RelationDescriptor FK_CPADQUEUE_DEVICE = new RelationDescriptor(Table, "FK_CPADQUEUE_DEVICE", CPadTouchscreenTable.Table);
   public static final RelationDescriptor FK_CPADQUEUE_QUEUE = new RelationDescriptor(Table, "FK_CPADQUEUE_QUEUE", PrintQueueTable.Table);
   
   static {
      PK_CPADQUEUE.addField(DeviceKey);
      PK_CPADQUEUE.addField(PrintServerKey);
      PK_CPADQUEUE.addField(QueueNo);
      Table.setPrimaryKey(PK_CPADQUEUE);
      IX_CPADQUEUE_QUEUE.addField(QueueNo);
      Table.addIndex(IX_CPADQUEUE_QUEUE);
      IX_CPADQUEUE_DEVICE.addField(DeviceKey);
      IX_CPADQUEUE_DEVICE.setUnique(false);
      Table.addIndex(IX_CPADQUEUE_DEVICE);
      IX_CPADQUEUE_SERVER_QUEUE.addField(PrintServerKey);
      IX_CPADQUEUE_SERVER_QUEUE.addField(QueueNo);
      IX_CPADQUEUE_SERVER_QUEUE.setUnique(false);
      Table.addIndex(IX_CPADQUEUE_SERVER_QUEUE);
      // DeviceKey is matched to the touchscreen table's AccountKey column, so the two related
      // columns do not share a name.
      FK_CPADQUEUE_DEVICE.addRelation(CPadTouchscreenTable.AccountKey, DeviceKey);
      Table.addRelation(FK_CPADQUEUE_DEVICE);
      // A print queue is identified by two columns, so this relation pairs them one by one.
      // IX_CPADQUEUE_SERVER_QUEUE above lists the same two columns in the same order.
      FK_CPADQUEUE_QUEUE.addRelation(PrintQueueTable.PrintServerKey, PrintServerKey);
      FK_CPADQUEUE_QUEUE.addRelation(PrintQueueTable.QueueNo, QueueNo);
      Table.addRelation(FK_CPADQUEUE_QUEUE);
   }
}
