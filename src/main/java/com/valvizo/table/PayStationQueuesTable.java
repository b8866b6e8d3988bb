package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * This class contains metadata about the PayStationQueues table.
 */
public class PayStationQueuesTable extends DatabaseTable {
	/**
	 * Table descriptor [PayStationQueues]
	 */
	public static final TableDescriptor 
						Table 			= new TableDescriptor("PayStationQueues", "ReleaseStation queues in the system");
	
	/**
	 * Field descriptor [PayStationQueues.[PayStationAccountKey]]
	 */
	public static final FieldDescriptor PayStationAccountKey = new FieldDescriptor(Table, "PayStationAccountKey", SqlDataType.getIntegerType(), true, "The account key for the ReleaseStation of the queue");

	/**
	 * Field descriptor [PayStationQueues.[PrintServerID]]
	 */
	public static final FieldDescriptor PrintServerKey 	= new FieldDescriptor(Table, "PrintServerID", SqlDataType.getIntegerType(), true, "The print server id of the queue");
	
	/**
	 * Field descriptor [PayStationQueues.[QueueNo]]
	 */
	public static final FieldDescriptor QueueNo 			= new FieldDescriptor(Table, "QueueNo", SqlDataType.getIntegerType(), true, "The number of the queue");
	
	/**
	 * Field descriptor [PayStationQueues.[PageDetectionType]]
     */
	public static final FieldDescriptor PageDetectionType = new FieldDescriptor(Table, "PageDetectionType", SqlDataType.getCharType(1), true, "The setting for the Page Detection Type of printer represented by the queue");

	/**
	 * Primary Key [PayStationQueues].[PK_PAYSTATIONQUEUES]
	 */
	public static final IndexDescriptor 
		PK_PAYSTATIONQUEUES 			= new IndexDescriptor(Table, "PK_PAYSTATIONQUEUES");

	/**
	 * Index [PayStationQueues].[IX_PAYSTATIONQUEUES_QUEUE]
	 */
	public static final IndexDescriptor
		IX_PAYSTATIONQUEUES_QUEUE	= new IndexDescriptor(Table, "IX_PAYSTATIONQUEUES_QUEUE");
	
	/**
	 * Index [PayStationQueues].[IX_PAYSTATIONQUEUES_PAYSTATION]
	 */
	public static final IndexDescriptor 
		IX_PAYSTATIONQUEUES_PAYSTATION	= new IndexDescriptor(Table, "IX_PAYSTATIONQUEUES_PAYSTATION");
	
	/**
	 * Index [PayStationQueues].[IX_PAYSTATIONQUEUES_PRINTQUEUE]
	 */
	public static final IndexDescriptor 
		IX_PAYSTATIONQUEUES_PRINTQUEUE	= new IndexDescriptor(Table, "IX_PAYSTATIONQUEUES_PRINTQUEUE");
	
	/**
	 * Relationship [PayStationQueues].[FK_PAYSTATIONQUEUES_PAYSTATION] ([PayStationQueues.PayStationAccountKey] -> [PayStation.AccountKey])
	 */
	public static final RelationDescriptor 
		FK_PAYSTATIONQUEUES_PAYSTATION = new RelationDescriptor(Table, "FK_PAYSTATIONQUEUES_PAYSTATION", PayStationTable.Table);

	/**
	 * Relationship [PayStationQueues].[FK_PAYSTATIONQUEUES_PRINTQUEUE] ([PayStationQueues.[PrintServerID,QueueNo]] -> [PrintQueue.[PrintServerKey,QueueNo]])
	 */
	public static final RelationDescriptor 
		FK_PAYSTATIONQUEUES_PRINTQUEUE = new RelationDescriptor(Table, "FK_PAYSTATIONQUEUES_PRINTQUEUE", PrintQueueTable.Table);
	
	/**
	 * Static initializer to link primary keys and indexes to the table
	 */
	static {
		// PayStationQueues Columns to Primary Index
		PK_PAYSTATIONQUEUES.addField(PayStationAccountKey);
		// The primary key spans all four columns, so one ReleaseStation account may list many
		// queues, but each print server and queue pair only once per account and page detection type.
		PK_PAYSTATIONQUEUES.addField(PrintServerKey);
		PK_PAYSTATIONQUEUES.addField(QueueNo);
		PK_PAYSTATIONQUEUES.addField(PageDetectionType);
		
		// Add Primary Index to the Table Definition
		Table.setPrimaryKey(PK_PAYSTATIONQUEUES);

		// PrintServerID, QueueNo to Index
		IX_PAYSTATIONQUEUES_QUEUE.addField(PrintServerKey);
		// This index uses the same column order as the composite foreign key to PrintQueue, so
		// that relation's lookups can use it.
		IX_PAYSTATIONQUEUES_QUEUE.addField(QueueNo);
		// This index is marked non-unique because the same print server and queue pair can belong
		// to several ReleaseStation accounts.
		IX_PAYSTATIONQUEUES_QUEUE.setUnique(false);
		Table.addIndex(IX_PAYSTATIONQUEUES_QUEUE);

		// PayStationAccountKey to an Index
		IX_PAYSTATIONQUEUES_PAYSTATION.addField(PayStationAccountKey);
		// The account key repeats once for every queue linked to that account, so this index
		// cannot be unique.
		IX_PAYSTATIONQUEUES_PAYSTATION.setUnique(false);
		Table.addIndex(IX_PAYSTATIONQUEUES_PAYSTATION);

		// QueueNo to an Index
		IX_PAYSTATIONQUEUES_PRINTQUEUE.addField(QueueNo);
		// This index covers QueueNo alone and, unlike the other two, its uniqueness is left at the
		// descriptor's default.
		Table.addIndex(IX_PAYSTATIONQUEUES_PRINTQUEUE);
		
		// PayStationQueues.PayStationAccountKey to PayStation.AccountKey
		FK_PAYSTATIONQUEUES_PAYSTATION.addRelation(PayStationTable.AccountKey, PayStationAccountKey);
		// The relation is added to the table only after its column pair is set, so the table never
		// holds a relation with no columns.
		Table.addRelation(FK_PAYSTATIONQUEUES_PAYSTATION);
		
		// PayStationQueues.[PrintServerID,QueueNo] to PrintQueue.[PrintServerKey,QueueNo]
		FK_PAYSTATIONQUEUES_PRINTQUEUE.addRelation(PrintQueueTable.PrintServerKey, PrintServerKey);
		// The pairs are added in the order print server first, then queue number, which matches
		// the composite key. In each addRelation call, the referenced PrintQueue column comes
		// first and the local column second.
		FK_PAYSTATIONQUEUES_PRINTQUEUE.addRelation(PrintQueueTable.QueueNo, QueueNo);
		Table.addRelation(FK_PAYSTATIONQUEUES_PRINTQUEUE);
	}
}
