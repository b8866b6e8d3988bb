/*
 * Defines the JobArchive table through static descriptors, with one row per archived spool file
 * and ArchiveID as primary key. The file is tied to a print server, queue and job only by plain
 * integer columns; this class declares no foreign keys, so the schema does not check those keys
 * against other tables. A composite index on server and then queue supports reading a server's
 * archive entries queue by queue.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * Spool files archived by the print agents, with what happened to them (new, requeued,
 * discarded, purged).
 */
public class JobArchiveTable extends DatabaseTable
{
	public static final TableDescriptor Table = new TableDescriptor("JobArchive", "Archived print job spool files");

	public static final FieldDescriptor ArchiveID = new FieldDescriptor(Table, "ArchiveID", SqlDataType.getIntegerType(), true, "The key for the archive entry");
	public static final FieldDescriptor PrintServerKey = new FieldDescriptor(Table, "PrintServerKey", SqlDataType.getIntegerType(), true, "The print server holding the archived file");
	public static final FieldDescriptor PrintQueueNum = new FieldDescriptor(Table, "PrintQueueNum", SqlDataType.getIntegerType(), true, "The queue the job was submitted to");
	public static final FieldDescriptor Printjobkey = new FieldDescriptor(Table, "Printjobkey", SqlDataType.getIntegerType(), true, "The print job the file belongs to");
	public static final FieldDescriptor FileName = new FieldDescriptor(Table, "FileName", SqlDataType.getVarcharType(255), false, "The archived file name");
	/**
	 * Holds an integer code for the kind of entry; this class declares no constants for the codes,
	 * so readers and writers must use the same numbering.
	 */
	public static final FieldDescriptor ArchiveType = new FieldDescriptor(Table, "ArchiveType", SqlDataType.getIntegerType(), true, "The archive type (new, requeue, discard, purge)");
	public static final FieldDescriptor CreatedDate = new FieldDescriptor(Table, "CreatedDate", SqlDataType.getDateType(true), false, "The timestamp for when the entry was created");
	public static final FieldDescriptor TargetQueueNo = new FieldDescriptor(Table, "TargetQueueNo", SqlDataType.getIntegerType(), false, "The queue a requeued job goes to");
	public static final FieldDescriptor Recharge = new FieldDescriptor(Table, "Recharge", SqlDataType.getBooleanType(), true, "The indicator if a requeued job is charged again");

	/**
	 * The Java constant is mixed case, but the index name the descriptor carries is the string
	 * PK_JOBARCHIVE.
	 */
	public static final IndexDescriptor PK_JobArchive = new IndexDescriptor(Table, "PK_JOBARCHIVE");
	public static final IndexDescriptor IX_JOBARCHIVE_SERVERQUEUE = new IndexDescriptor(Table, "IX_JOBARCHIVE_SERVERQUEUE");

	static
	{
		PK_JobArchive.addField(ArchiveID);
		Table.setPrimaryKey(PK_JobArchive);
		// Column order matters in a composite index: with PrintServerKey first, lookups by server
		// alone or by server and queue can use it, while lookups by queue alone generally cannot.
		IX_JOBARCHIVE_SERVERQUEUE.addField(PrintServerKey);
		IX_JOBARCHIVE_SERVERQUEUE.addField(PrintQueueNum);
		Table.addIndex(IX_JOBARCHIVE_SERVERQUEUE);
	}
}
