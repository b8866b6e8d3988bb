package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * <p>Represents the DequedJob table of the ValviZo database.</p>
 */
public class DequeuedJobTable extends DatabaseTable {
	/** The recommended name of the table. */
	public static final TableDescriptor Table = new TableDescriptor("DequedJob", "Printjobs in the system that have been dequeued");
	/** The recommended name of the PrintJobID column. */
	public static final FieldDescriptor Key = 	new FieldDescriptor(Table, "PrintJobID", SqlDataType.getIntegerType(), true, "The key for the printjob");
	/** The recommended name of the PrintServerID column. */
	public static final FieldDescriptor PrintServerKey = new FieldDescriptor(Table, "PrintServerID", SqlDataType.getIntegerType(), true, "The key for the printserver of the job");
	/** The recommended name of the QueueNo column. */
	public static final FieldDescriptor QueueNo = new FieldDescriptor(Table, "QueueNo", SqlDataType.getIntegerType(), true, "The current number for the queue of the job (always represents the job's queue)");
	/** The recommended name of the OriginalQueueNo column. */
	public static final FieldDescriptor OriginalQueueNo = new FieldDescriptor(Table, "OriginalQueueNo", SqlDataType.getIntegerType(), true, "The original number for the queue of the job (prior to any redirection)");
	/** The recommended name of the JobNo column. */
	public static final FieldDescriptor JobNo = new FieldDescriptor(Table, "JobNo", SqlDataType.getIntegerType(), true, "The job number in the queue");
	/** The recommended name of the Submitted column. */
	public static final FieldDescriptor Submitted = new FieldDescriptor(Table, "Submitted", SqlDataType.getDateType(true),  true, "The timestamp for when the job was submitted");
	/** The recommended name of the DequeueAction column. */
	public static final FieldDescriptor DequeueAction = new FieldDescriptor(Table, "DequeAction", SqlDataType.getVarcharType(20),  false, "The action that resulted in the job being dequeued");
	/** The recommended name of the DequeueDate column. */
	public static final FieldDescriptor DequeueDate = new FieldDescriptor(Table, "DequeDate", SqlDataType.getDateType(true),  false, "The timestamp for when the job was dequeued");
	/** The recommended name of the TotalCost column. */
	public static final FieldDescriptor TotalCost = new FieldDescriptor(Table, "TotalCost", SqlDataType.getNumericType(19, 4),  true, "The total cost of the job");
	/** The recommended name of the AmountPaid column. */
	public static final FieldDescriptor AmountPaid = new FieldDescriptor(Table, "AmountPaid", SqlDataType.getNumericType(19, 4),  true, "The amount that was paid for the job");
	/** The recommended name of the Pages column. */
	public static final FieldDescriptor Pages = new FieldDescriptor(Table, "Pages", SqlDataType.getIntegerType(),  true, "The number of pages that comprise the job.  Multiple by Copies to arrive at total pages.");
	/** The recommended name of the Copies column. */
	public static final FieldDescriptor Copies = new FieldDescriptor(Table, "Copies", SqlDataType.getSmallIntType(),  true, "The number of copies that were made of the job");
	/** The recommended name of the Protocol column. */
	public static final FieldDescriptor Protocol = new FieldDescriptor(Table, "Protocol", SqlDataType.getVarcharType(20),  false, "The printing protocal used, such as PCL or LPR");
	/** The recommended name of the MachineName column. */
	public static final FieldDescriptor MachineName = new FieldDescriptor(Table, "MachineName", SqlDataType.getVarcharType(65),  false, "The name of the machine from which the job was printed");
	/** The recommended name of the MachineIP column. */
	public static final FieldDescriptor MachineIP = new FieldDescriptor(Table, "MachineIP", SqlDataType.getVarcharType(39),  false, "The IP address of the machine from which the job was printed");
	/** The recommended name of the UserName column. */
	public static final FieldDescriptor UserName = new FieldDescriptor(Table, "UserName", SqlDataType.getVarcharType(65),  false, "The name of the user that printed the job");
	/** The recommended name of the DocumentTitle column. */
	public static final FieldDescriptor DocumentTitle = new FieldDescriptor(Table, "DocumentTitle", SqlDataType.getVarcharType(255),  false, "The document title on the job");
	/** The recommended name of the NotifyName column. */
	public static final FieldDescriptor NotifyName = new FieldDescriptor(Table, "NotifyName", SqlDataType.getVarcharType(32),  false, null);
	/** The recommended name of the BigByteSize column. */
	public static final FieldDescriptor BigByteSize = new FieldDescriptor(Table, "BigByteSize", SqlDataType.getBigIntegerType(),  false, "The size in bytes of the job");
	/** The recommended name of the Duplex column. */
	public static final FieldDescriptor Duplex = new FieldDescriptor(Table, "Duplex", SqlDataType.getBooleanType(), false, "The indicator if printing single or dual sided");
	/** The recommended name of the Orientation column. */
	public static final FieldDescriptor Orientation = new FieldDescriptor(Table, "Orientation", SqlDataType.getBooleanType(), false, "The indicator if printing is portrait or landscape");
	/** The recommended name of the PaperLength column. */
	public static final FieldDescriptor PaperLength = new FieldDescriptor(Table, "PaperLength", SqlDataType.getSmallIntType(), false, "The length of the paper in inches x 100");
	/** The recommended name of the PaperWidth column. */
	public static final FieldDescriptor PaperWidth = new FieldDescriptor(Table, "PaperWidth", SqlDataType.getSmallIntType(), false, "The width of the paper in inches x 100");
	/** The recommended name of the PrintQuality column. */
	public static final FieldDescriptor PrintQuality = new FieldDescriptor(Table, "PrintQuality", SqlDataType.getBooleanType(), false, null);
	/** The recommended name of the Color column. */
	public static final FieldDescriptor Color = new FieldDescriptor(Table, "Color", SqlDataType.getBooleanType(), false, "The indicator if color printing was used");
	/** The recommended name of the Collated column. */
	public static final FieldDescriptor Collated = new FieldDescriptor(Table, "Collated", SqlDataType.getBooleanType(), false, "The indicator if the job pages were collated");
	/** The recommended name of the DequeByRule column. */
	public static final FieldDescriptor DequeByRule = new FieldDescriptor(Table, "DequeByRule", SqlDataType.getIntegerType(), false, "The rule that was used to dequeue the job");
	/** The recommended name of the PayStationAccountKey column. */
	public static final FieldDescriptor PointOfSaleAccountKey = new FieldDescriptor(Table, "PayStationAccountKey", SqlDataType.getIntegerType(), false, "The point of sale for this print job");
	/** The recommended name of the CollectTranKey column. */
	public static final FieldDescriptor CollectTranKeyRef = new FieldDescriptor(Table, "CollectTranKey", SqlDataType.getIntegerType(), false, "The TranLedger/TranHistory TranKey that references the transaction that collected funds for this print job.");
	/** The recommended name of the PaymentTranKey column. */
	public static final FieldDescriptor PaymentTranKeyRef = new FieldDescriptor(Table, "PaymentTranKey", SqlDataType.getIntegerType(), false, "The TranLedger/TranHistory TranKey that references the transaction that paid for this print job.");
	/** The recommended name of the AccountKey column. */
	public static final FieldDescriptor DequeuedAccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), false, "The account key of the user account that released the job");
	/** The recommended name of the Passwd column. */
	public static final FieldDescriptor Passwd = new FieldDescriptor(Table, "Passwd", SqlDataType.getVarcharType(40), false, "The password used to hold the job, such as for a guest account");
	/** The recommended name of the TrueRuleIDs column. */
	public static final FieldDescriptor TrueRuleIDs = new FieldDescriptor(Table, "TrueRuleIDs", SqlDataType.getVarcharType(128), false, "A list of rule keys that apply to the print job (for pricing)");
	/** The recommended name of the PrintProcessorException column. */
	public static final FieldDescriptor PrintProcessorException = new FieldDescriptor(Table, "PrintProcessorException", SqlDataType.getVarcharType(255), false, null);
	/** The recommended name of the ClaimedByUser column. */
	public static final FieldDescriptor ClaimedByUser = new FieldDescriptor(Table, "ClaimedByUser", SqlDataType.getBooleanType(), false, "Whether the print job has been claimed by a user through a web client");
	/** The recommended name of the ValviZoUsername column. */
	public static final FieldDescriptor ValviZoUsername = new FieldDescriptor(Table, "ValviZoUsername", SqlDataType.getVarcharType(65), false, "The username of the ValviZoUser which printed this job.");
	/**
	 * The recommended name of the RefNo column.
	 */
	public static final FieldDescriptor RefNo = new FieldDescriptor(Table, "RefNo", SqlDataType.getVarcharType(65), 
			false, "The external accounting reference number (aka. Department Number) that was in effect when the user paid for this job.");
	/** The recommended name of the MobileUserLinkKey column. */
	public static final FieldDescriptor MobileUserLinkKey = new FieldDescriptor(Table, "MobileUserLinkKey", SqlDataType.getIntegerType(), 
			false, "The key to a MobileUserLink record that this print job was associated with automatically.");
	/**
	 * The recommended name of the Discount Applied column
	 */
	public static final FieldDescriptor DiscountApplied = new FieldDescriptor(Table, "DiscountApplied", SqlDataType.getBooleanType(), 
			false, "The indicator if discount applied to print job");
	/** The recommended name of the DepartmentCode column.
	 */
	public static final FieldDescriptor DepartmentCode = new FieldDescriptor(Table, "DepartmentCode", SqlDataType.getVarcharType(65), 
			false, "The name of the department for the job");
	/** The recommended name of the ColorPages column.
	 */
	public static final FieldDescriptor ColorPages = new FieldDescriptor(Table, "ColorPages", SqlDataType.getIntegerType(), false, "The number of colour pages");
	/** The recommended name of the SiteCode column.
	 */
	public static final FieldDescriptor SiteCode = new FieldDescriptor(Table, "SiteCode", SqlDataType.getVarcharType(20), false, "SiteCode for the print job");
	/** The recommended name of the PageRange column.
	 */
	public static final FieldDescriptor PageRange = new FieldDescriptor(Table, "PageRange", SqlDataType.getVarcharType(32), false, "PageRange for the print job");

	/**
	 * <p>The total number of pages that comprise the job, multiply by Copies to arrive a total pages.
	 * Use {@link #Pages} instead.</p>
	 */
	public static final DeprecatedFieldDescriptor TotalPages = new DeprecatedFieldDescriptor(Table, "TotalPages", SqlDataType.getIntegerType(), true, "The total number of pages that comprise the job");
	/** The recommended name of the ByteSize column. */
	public static final DeprecatedFieldDescriptor ByteSize = new DeprecatedFieldDescriptor(Table, "ByteSize", SqlDataType.getIntegerType(), false, "The size in bytes of the job");
	/** The recommended name of the TranNo column. */
	public static final DeprecatedFieldDescriptor TranNo = new DeprecatedFieldDescriptor(Table, "TranNo", SqlDataType.getIntegerType(), false, "The TranLedger/TranHistory TranKey that references ledger entries for the transaction that paid for this print job.");

	/** The recommended name of the DequedJob primary key index. */
	public static final IndexDescriptor PK_DEQUEDJOB = new IndexDescriptor(Table, "PK_DEQUEDJOB");
	/** The recommended name of the DequedJob alternate key index. */
	public static final IndexDescriptor AK_DEQUEDJOB = new IndexDescriptor(Table, "AK_DEQUEDJOB");
	/** The recommended name of the DequedJob report index. */
	public static final IndexDescriptor IX_DEQUEDJOB_RPT1 = new IndexDescriptor(Table, "IX_DEQUEDJOB_RPT1");
	/** The recommended name of the DequedJob report index. */
	public static final IndexDescriptor IX_DEQUEDJOB_RPT2 = new IndexDescriptor(Table, "IX_DEQUEDJOB_RPT2");
	/** The recommended name of the DequedJob report index. */
	public static final IndexDescriptor IX_DEQUEDJOB_RPT3 = new IndexDescriptor(Table, "IX_DEQUEDJOB_RPT3");
	/** The recommended name of the DequedJob payment transaction index. */
	public static final IndexDescriptor IX_DEQUEDJOB_PAYMENTTRAN = new IndexDescriptor(Table, "IX_DEQUEDJOB_PAYMENTTRAN");
	/** The recommended name of the DequedJob foreign key. */
	public static final IndexDescriptor IX_DEQUEDJOB_PAYSTATION = new IndexDescriptor(Table, "IX_DEQUEDJOB_PAYSTATION");
	/** The recommended name of the DequedJob foreign key. */
	public static final IndexDescriptor IX_DEQUEDJOBS_PAIDBYACCOUNT = new IndexDescriptor(Table, "IX_DEQUEDJOBS_PAIDBYACCOUNT");
	/** The recommended name of the DequedJob foreign key. */
	public static final IndexDescriptor IX_DEQUEDJOB_PRINTQUEUE = new IndexDescriptor(Table, "IX_DEQUEDJOB_PRINTQUEUE");
	/** The recommended name of the DequedJob foreign key. */
	public static final IndexDescriptor IX_DEQUEDJOB_DEQUERULE = new IndexDescriptor(Table, "IX_DEQUEDJOB_DEQUERULE");
	/** The recommended name of the DequedJob report index. */
	public static final IndexDescriptor IX_DEQUEDJOB_DEQUEDATEACTION = new IndexDescriptor(Table, "IX_DEQUEDJOB_DEQUEDATEACTION");
	/** The recommended name of the MobileUserLink foreign key index. */
	public static final IndexDescriptor IX_DEQUEDJOB_MOBILEUSERLINK= new IndexDescriptor(Table, "IX_DEQUEDJOB_MOBILEUSERLINK");

	/** The recommended name of the Account foreign key. */
	public static final RelationDescriptor FK_DEQUEDJOBS_PAIDBYACCOUNT = new RelationDescriptor(Table, "FK_DEQUEDJOBS_PAIDBYACCOUNT", AccountTable.Table);
	/** The recommended name of the PrintQueue foreign key. */
	public static final RelationDescriptor FK_DEQUEDJOB_PRINTQUEUE = new RelationDescriptor(Table, "FK_DEQUEDJOB_PRINTQUEUE", PrintQueueTable.Table);
	/** The recommended name of the QRule foreign key. */
	public static final RelationDescriptor FK_DEQUEDJOB_DEQUERULE = new RelationDescriptor(Table, "FK_DEQUEDJOB_DEQUERULE", QRuleTable.Table);
	/** The recommended name of the MobileUserLink foreign key. */
	public static final RelationDescriptor FK_DEQUEDJOB_MOBILEUSERLINK = new RelationDescriptor(Table, "FK_DEQUEDJOB_MOBILEUSERLINK", MobileUserLinkTable.Table);

	// Initialize the object relations
	static {
		// The PK index
		PK_DEQUEDJOB.addField(Key);
		// The primary key covers PrintJobID alone, so every dequeued job row is identified by that
		// one integer key; registering the index here is what makes it the table's primary key
		// rather than an ordinary index.
		Table.setPrimaryKey(PK_DEQUEDJOB);
		// The AK index (non-unique)
		AK_DEQUEDJOB.addField(PrintServerKey);
		// The alternate key orders server, queue number, job number and submit time, matching the
		// natural identity of a job as the print server numbers it; column order matters for
		// lookups that supply only the leading columns.
		AK_DEQUEDJOB.addField(QueueNo);
		AK_DEQUEDJOB.addField(JobNo);
		AK_DEQUEDJOB.addField(Submitted);
		// Marked non-unique on purpose in the code: the same server, queue, job number and
		// timestamp are not enforced to occur once, so inserts never fail on this index.
		AK_DEQUEDJOB.setUnique(false);
		// Each index must be added to the table after its fields are set, or the table descriptor
		// holds an incomplete column list.
		Table.addIndex(AK_DEQUEDJOB);
		// The first Report Filter index
		IX_DEQUEDJOB_RPT1.addField(DequeueDate);
		// Report index one leads with DequeDate so date-range filters can use it, then narrows by
		// user and dequeue action; Pages and Copies are carried so totals of pages times copies
		// can be read from the index.
		IX_DEQUEDJOB_RPT1.addField(UserName);
		IX_DEQUEDJOB_RPT1.addField(DequeueAction);
		IX_DEQUEDJOB_RPT1.addField(Pages);
		IX_DEQUEDJOB_RPT1.addField(Copies);
		IX_DEQUEDJOB_RPT1.setUnique(false);
		Table.addIndex(IX_DEQUEDJOB_RPT1);
		// The second Report Filter index
		IX_DEQUEDJOB_RPT2.addField(DequeueDate);
		// Report index two swaps the user column for the pay station account, serving the same
		// date-range reports grouped by point of sale.
		IX_DEQUEDJOB_RPT2.addField(PointOfSaleAccountKey);
		IX_DEQUEDJOB_RPT2.addField(DequeueAction);
		IX_DEQUEDJOB_RPT2.addField(Pages);
		IX_DEQUEDJOB_RPT2.addField(Copies);
		IX_DEQUEDJOB_RPT2.setUnique(false);
		Table.addIndex(IX_DEQUEDJOB_RPT2);
		// The third Report Filter index
		IX_DEQUEDJOB_RPT3.addField(DequeueDate);
		// Report index three adds server and queue after the date, and carries AmountPaid
		// alongside Pages and Copies so per-queue revenue and page reports share one index.
		IX_DEQUEDJOB_RPT3.addField(PrintServerKey);
		IX_DEQUEDJOB_RPT3.addField(QueueNo);
		IX_DEQUEDJOB_RPT3.addField(DequeueAction);
		IX_DEQUEDJOB_RPT3.addField(AmountPaid);
		IX_DEQUEDJOB_RPT3.addField(Pages);
		IX_DEQUEDJOB_RPT3.addField(Copies);
		// None of the report indexes are unique; many jobs share a date, user and action.
		IX_DEQUEDJOB_RPT3.setUnique(false);
		Table.addIndex(IX_DEQUEDJOB_RPT3);
		// The foreign key index PaymentTranKey
		IX_DEQUEDJOB_PAYMENTTRAN.addField(PaymentTranKeyRef);
		// No setUnique call is made for the single-column foreign key indexes, so they keep
		// whatever default IndexDescriptor applies.
		Table.addIndex(IX_DEQUEDJOB_PAYMENTTRAN);
		// The foreign key index PaystationKey
		IX_DEQUEDJOB_PAYSTATION.addField(PointOfSaleAccountKey);
		Table.addIndex(IX_DEQUEDJOB_PAYSTATION);
		// The foreign key index AccountKey
		IX_DEQUEDJOBS_PAIDBYACCOUNT.addField(DequeuedAccountKey);
		Table.addIndex(IX_DEQUEDJOBS_PAIDBYACCOUNT);
		// The foreign key index QueueNo
		IX_DEQUEDJOB_PRINTQUEUE.addField(QueueNo);
		// QueueNo alone is indexed here, while the PrintQueue relation below joins on both
		// PrintServerID and QueueNo; this index covers only the second of those columns.
		Table.addIndex(IX_DEQUEDJOB_PRINTQUEUE);
		// The foreign key index DequeByRule
		IX_DEQUEDJOB_DEQUERULE.addField(DequeByRule);
		Table.addIndex(IX_DEQUEDJOB_DEQUERULE);
		// The Report Filter 4 index
		IX_DEQUEDJOB_DEQUEDATEACTION.addField(DequeueDate);
		// Report filter four holds only DequeDate then DequeAction, the narrowest form of the
		// report indexes for queries filtering by date and action alone.
		IX_DEQUEDJOB_DEQUEDATEACTION.addField(DequeueAction);
		Table.addIndex(IX_DEQUEDJOB_DEQUEDATEACTION);
		// The FK DequedJob to Account relation
		FK_DEQUEDJOBS_PAIDBYACCOUNT.addRelation(AccountTable.AccountKey, DequeuedAccountKey);
		Table.addRelation(FK_DEQUEDJOBS_PAIDBYACCOUNT);
		//  The FK DequedJob to PrintQueue relation
		FK_DEQUEDJOB_PRINTQUEUE.addRelation(PrintQueueTable.PrintServerKey, PrintServerKey);
		// The PrintQueue relation is composite; both pairs must be added to the same relation, in
		// the same order as the queue table's key, for the join to match on server and queue
		// together.
		FK_DEQUEDJOB_PRINTQUEUE.addRelation(PrintQueueTable.QueueNo, QueueNo);
		Table.addRelation(FK_DEQUEDJOB_PRINTQUEUE);
		//  The FK DequedJob to QRule relation
		FK_DEQUEDJOB_DEQUERULE.addRelation(QRuleTable.Key, DequeByRule);
		Table.addRelation(FK_DEQUEDJOB_DEQUERULE);
		// The foreign key index MobileUserLinkKey
		IX_DEQUEDJOB_MOBILEUSERLINK.addField(MobileUserLinkKey);
		// The MobileUserLink index and relation are registered last, after the other relations,
		// and both refer to the optional MobileUserLinkKey column.
		Table.addIndex(IX_DEQUEDJOB_MOBILEUSERLINK);
		//  The FK DequedJob to MobileUserLink relation
		FK_DEQUEDJOB_MOBILEUSERLINK.addRelation(MobileUserLinkTable.LinkKey, MobileUserLinkKey);
		Table.addRelation(FK_DEQUEDJOB_MOBILEUSERLINK);
	}
}
