/*
 * Declares the PrintJob table's schema as static descriptors: one TableDescriptor, a
 * FieldDescriptor for each live column, three DeprecatedFieldDescriptor columns, and index and
 * relation descriptors. Every column, index and relation constructor receives Table. The static
 * block runs after all static fields are initialized in textual order, so by then it can attach
 * columns to indexes and register the primary key, the indexes and the foreign keys on Table. The
 * relations reference AccountTable, PrintQueueTable, QRuleTable and MobileUserLinkTable, so
 * initializing this class also initializes those classes if they have not been initialized yet.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class PrintJobTable extends DatabaseTable {
    static public final TableDescriptor Table = new TableDescriptor("PrintJob",
        "Print jobs in the system that are active and have not been dequeued");

    /**
     * Java names and SQL column names do not always match: Key is stored as PrintJobID and
     * PrintServerKey as PrintServerID. SQL text must use the string argument, not the Java field
     * name.
     */
    static public final FieldDescriptor Key = new FieldDescriptor(Table, "PrintJobID", SqlDataType.getIntegerType(),
            true, "The key for the printjob");

    static public final FieldDescriptor PrintServerKey = new FieldDescriptor(Table, "PrintServerID", SqlDataType
            .getIntegerType(), true, "The id for the printserver of the job");

    /**
     * QueueNo and PrintServerKey together form the composite foreign key into PrintQueueTable set
     * up in the static block. OriginalQueueNo takes part in no index or relation.
     */
    static public final FieldDescriptor QueueNo = new FieldDescriptor(Table, "QueueNo", SqlDataType.getIntegerType(),
            true, "The current number for the queue of the job (always represents the job's queue)");

    static public final FieldDescriptor OriginalQueueNo = new FieldDescriptor(Table, "OriginalQueueNo", SqlDataType
            .getIntegerType(), true, "The original number for the queue of the job (prior to any redirection)");

    static public final FieldDescriptor JobNo = new FieldDescriptor(Table, "JobNo", SqlDataType.getIntegerType(), true,
            "The job number in the queue");

    static public final FieldDescriptor Submitted = new FieldDescriptor(Table, "Submitted", SqlDataType.getDateType(true),
            true, "The timestamp for when the job was submitted");

    /**
     * The column is spelled DequeAction, and DequeueDate below is stored as DequeDate. Queries
     * must use these spellings.
     */
    static public final FieldDescriptor DequeueAction = new FieldDescriptor(Table, "DequeAction", SqlDataType
            .getVarcharType(20), false, "The action that resulted in the job being dequeued");

    /**
     * DequeueDate is the last of the five columns in the unique index AK_PRINTJOB.
     */
    static public final FieldDescriptor DequeueDate = new FieldDescriptor(Table, "DequeDate", SqlDataType.getDateType(true),
            false, "The timestamp for when the job was dequeued");

    /**
     * NUMERIC(19,4) keeps four decimal places and up to 15 integer digits, so a cost of 1234.5 is
     * held as 1234.5000. AmountPaid uses the same precision.
     */
    static public final FieldDescriptor TotalCost = new FieldDescriptor(Table, "TotalCost", SqlDataType.getNumericType(
            19, 4), true, "The total cost of the job");

    static public final FieldDescriptor AmountPaid = new FieldDescriptor(Table, "AmountPaid", SqlDataType
            .getNumericType(19, 4), true, "The amount that was paid for the job");

    /**
     * Total pages come from multiplying by Copies: 12 pages with 3 copies gives 36 printed pages.
     */
    static public final FieldDescriptor Pages = new FieldDescriptor(Table, "Pages", SqlDataType.getIntegerType(), true,
    "The number of pages that comprise the job.  Multiple by Copies to arrive at total pages.");

    /**
     * Copies is SMALLINT, capped at 32767, while Pages is INTEGER.
     */
    static public final FieldDescriptor Copies = new FieldDescriptor(Table, "Copies", SqlDataType.getSmallIntType(), true,
        "The number of copies that were made of the job");

    static public final FieldDescriptor Protocol = new FieldDescriptor(Table, "Protocol", SqlDataType.getVarcharType(20),
        false, "The printing protocal used, such as PCL or LPR");

    static public final FieldDescriptor MachineName = new FieldDescriptor(Table, "MachineName", SqlDataType
            .getVarcharType(65), false, "The name of the machine from which the job was printed");

    /**
     * Thirty-nine characters fit the longest plain IPv6 text form: eight groups of four hex digits
     * plus seven colons is 32 + 7 = 39.
     */
    static public final FieldDescriptor MachineIP = new FieldDescriptor(Table, "MachineIP", SqlDataType.getVarcharType(39),
            false, "The IP address of the machine from which the job was printed");

    static public final FieldDescriptor UserName = new FieldDescriptor(Table, "UserName", SqlDataType.getVarcharType(65),
            false, "The name of the user that printed the job");

    static public final FieldDescriptor DocumentTitle = new FieldDescriptor(Table, "DocumentTitle", SqlDataType
            .getVarcharType(255), false, "The document title on the job");

    static public final FieldDescriptor NotifyName = new FieldDescriptor(Table, "NotifyName", SqlDataType.getVarcharType(32),
            false, null);

    /**
     * BIGINT size column. The deprecated ByteSize below carries the same description but with an
     * INTEGER type.
     */
    static public final FieldDescriptor BigByteSize = new FieldDescriptor(Table, "BigByteSize", SqlDataType
            .getBigIntegerType(), false, "The size in bytes of the job");

    static public final FieldDescriptor Duplex = new FieldDescriptor(Table, "Duplex", SqlDataType.getBooleanType(), false,
            "The indicator if printing single or dual sided");

    static public final FieldDescriptor Orientation = new FieldDescriptor(Table, "Orientation", SqlDataType
            .getBooleanType(), false, "The indicator if printing is portrait or landscape");

    /**
     * Sizes are scaled by 100, so an 8.5 by 11 inch sheet is stored as PaperWidth 850 and
     * PaperLength 1100. SMALLINT tops out at 32767, which is 327.67 inches.
     */
    static public final FieldDescriptor PaperLength = new FieldDescriptor(Table, "PaperLength", SqlDataType
            .getSmallIntType(), false, "The length of the paper in inches x 100");

    static public final FieldDescriptor PaperWidth = new FieldDescriptor(Table, "PaperWidth", SqlDataType.getSmallIntType(),
            false, "The width of the paper in inches x 100");

    static public final FieldDescriptor PrintQuality = new FieldDescriptor(Table, "PrintQuality", SqlDataType.getCharType(1),
            false, null);

    static public final FieldDescriptor Color = new FieldDescriptor(Table, "Color", SqlDataType.getBooleanType(), false,
            "The indicator if color printing was used");

    static public final FieldDescriptor Collated = new FieldDescriptor(Table, "Collated", SqlDataType.getBooleanType(),
            false, "The indicator if the job pages were collated");

    static public final FieldDescriptor DequeByRule = new FieldDescriptor(Table, "DequeByRule", SqlDataType.getIntegerType(),
            false, "The rule that was used to dequeue the job");

    /**
     * The column is named PayStationAccountKey, which is the name the index comments below use. It
     * is indexed alone and as the third column of IX_PRINTJOB_STATIONUSER and
     * IX_PRINTJOB_STATIONMACHINE.
     */
    static public final FieldDescriptor PointOfSaleAccountKey = new FieldDescriptor(Table, "PayStationAccountKey", SqlDataType
            .getIntegerType(), false, "The point of sale for this print job (may not be just ReleaseStation, but using the old name)");

    /**
     * The column drops the Ref suffix and is stored as CollectTranKey, as PaymentTranKeyRef is
     * stored as PaymentTranKey. Neither column is indexed or related here.
     */
    static public final FieldDescriptor CollectTranKeyRef = new FieldDescriptor(Table, "CollectTranKey", SqlDataType
            .getIntegerType(), false, "The TranLedger/TranHistory TranKey that references the transaction that collected funds for this print job.");

    static public final FieldDescriptor PaymentTranKeyRef = new FieldDescriptor(Table, "PaymentTranKey", SqlDataType
            .getIntegerType(), false, "The TranLedger/TranHistory TranKey that references the transaction that paid for this print job.");

    // Make this the Account key for the account that is used to release the job.
    static public final FieldDescriptor DequeuedAccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType
        .getIntegerType(), false, "The account key of the user account that released the job");

    static public final FieldDescriptor Passwd = new FieldDescriptor(Table, "Passwd", SqlDataType.getVarcharType(50), false,
            "The password used to hold the job, such as for a guest account");

    static public final FieldDescriptor TrueRuleIDs = new FieldDescriptor(Table, "TrueRuleIDs", SqlDataType.getVarcharType(
            128), false, "A list of rule keys that apply to the print job (for pricing)");

    static public final FieldDescriptor PrintProcessorException = new FieldDescriptor(Table, "PrintProcessorException",
            SqlDataType.getVarcharType(255), false, null);

    static public final FieldDescriptor ClaimedByUser = new FieldDescriptor(Table, "ClaimedByUser", SqlDataType.getCharType(
            1), false, "Whether the print job has been claimed by a user through a web client");
    static public final FieldDescriptor ValviZoUsername = new FieldDescriptor(Table, "ValviZoUsername", SqlDataType.getVarcharType(
        65), false, "The username of the ValviZoUser who printed this job.");
    static public final FieldDescriptor RefNo = new FieldDescriptor(Table, "RefNo", SqlDataType.getVarcharType(
        65), false, "The external accounting reference number (aka. Department Number) that was in effect when the user paid for this job.");
    static public final FieldDescriptor MobileUserLinkKey = new FieldDescriptor(Table, "MobileUserLinkKey",
        SqlDataType.getIntegerType(), false, "The key to a MobileUserLink record that this print job was associated with automatically.");

    static public final FieldDescriptor DiscountApplied = new FieldDescriptor(Table, "DiscountApplied", SqlDataType
            .getBooleanType(), false, "The indicator if discount applied to print job");
    
    static public final FieldDescriptor DepartmentCode = new FieldDescriptor(Table, "DepartmentCode", SqlDataType
            .getVarcharType(65), false, "The name of the department for the job");

    static public final FieldDescriptor ColorPages = new FieldDescriptor(Table, "ColorPages", SqlDataType
            .getIntegerType(), false, "The number of colour pages");
    
    static public final FieldDescriptor SiteCode = new FieldDescriptor(Table, "SiteCode", SqlDataType
            .getVarcharType(20), false, "SiteCode for the print job");

    static public final FieldDescriptor PageRange = new FieldDescriptor(Table, "PageRange", SqlDataType
            .getVarcharType(32), false, "PageRange for the print job");    

    /**
     * The three deprecated columns are built with the same argument shape as FieldDescriptor. None
     * of them is added to an index or relation in the static block.
     */
    static public final DeprecatedFieldDescriptor TotalPages = new DeprecatedFieldDescriptor(Table, "TotalPages", SqlDataType
            .getIntegerType(), true, "The total number of pages that comprise the job.");

    static public final DeprecatedFieldDescriptor ByteSize = new DeprecatedFieldDescriptor(Table, "ByteSize", SqlDataType.getIntegerType(),
            false, "The size in bytes of the job");

    static public final DeprecatedFieldDescriptor TranNo = new DeprecatedFieldDescriptor(Table, "TranNo", SqlDataType
            .getIntegerType(), false, "The TranLedger/TranHistory TranKey that references ledger entries for this print job's payment.");

    /**
     * The trailing comments on these declarations list the columns each index receives in the
     * static block, so change both together.
     */
    static public final IndexDescriptor PK_PRINTJOB = new IndexDescriptor(Table, "PK_PRINTJOB"); // Key
    static public final IndexDescriptor AK_PRINTJOB = new IndexDescriptor(Table, "AK_PRINTJOB"); // PrintServerKey,
                                                                                                    // QueueNo, JobNo,
                                                                                                    // Submitted,
                                                                                                    // DequeueDate
    static public final IndexDescriptor IX_PRINTJOB_STATIONUSER = new IndexDescriptor(Table, "IX_PRINTJOB_STATIONUSER"); // PrintServerKey,
                                                                                                                            // QueueNo,
                                                                                                                            // PayStationAccountKey,
                                                                                                                            // UserName,
                                                                                                                            // DequeueAction
    static public final IndexDescriptor IX_PRINTJOB_STATIONMACHINE = new IndexDescriptor(Table,
            "IX_PRINTJOB_STATIONMACHINE"); // PrintServerKey, QueueNo, PayStationAccountKey, MachineName,
    // DequeueAction
    static public final IndexDescriptor IX_PRINTJOB_PAIDBYACCOUNT = new IndexDescriptor(Table, "IX_PRINTJOB_PAIDBYACCOUNT"); // AccountKey
    static public final IndexDescriptor IX_PRINTJOB_PAYSTATION = new IndexDescriptor(Table, "IX_PRINTJOB_PAYSTATION"); // PayStationAccountKey
    static public final IndexDescriptor IX_PRINTJOB_PRINTQUEUE = new IndexDescriptor(Table, "IX_PRINTJOB_PRINTQUEUE"); // QueueNo
    static public final IndexDescriptor IX_PRINTJOB_DEQUERULE = new IndexDescriptor(Table, "IX_PRINTJOB_DEQUERULE"); // DequeByRule
    static public final IndexDescriptor IX_PRINTJOB_MOBILEUSERLINK = new IndexDescriptor(Table, "IX_PRINTJOB_MOBILEUSERLINK"); // MobileUserLinkKey

    /**
     * Despite its name, this relation links DequeuedAccountKey (column AccountKey) to
     * AccountTable.AccountKey.
     */
    static public final RelationDescriptor FK_PRINTJOB_PAIDBYACCOUNT = new RelationDescriptor(Table,
            "FK_PRINTJOB_PAIDBYACCOUNT", AccountTable.Table);
    static public final RelationDescriptor FK_PRINTJOB_PRINTQUEUE = new RelationDescriptor(Table, "FK_PRINTJOB_PRINTQUEUE",
            PrintQueueTable.Table);
    static public final RelationDescriptor FK_PRINTJOB_DEQUERULE = new RelationDescriptor(Table, "FK_PRINTJOB_DEQUERULE",
            QRuleTable.Table);
    static public final RelationDescriptor FK_PRINTJOB_MOBILEUSERLINK = new RelationDescriptor(Table, "FK_PRINTJOB_MOBILEUSERLINK",
        MobileUserLinkTable.Table);

    static {
        // The addField calls add each index's columns in the same order as the trailing comments
        // on the index declarations.
        PK_PRINTJOB.addField(Key);
        // The primary key is registered through setPrimaryKey rather than addIndex.
        Table.setPrimaryKey(PK_PRINTJOB);
        AK_PRINTJOB.addField(PrintServerKey);
        AK_PRINTJOB.addField(QueueNo);
        AK_PRINTJOB.addField(JobNo);
        AK_PRINTJOB.addField(Submitted);
        AK_PRINTJOB.addField(DequeueDate);
        // Uniqueness covers all five columns, so two rows may share server, queue and job number
        // as long as Submitted or DequeueDate differs.
        AK_PRINTJOB.setUnique(true);
        Table.addIndex(AK_PRINTJOB);
        IX_PRINTJOB_STATIONUSER.addField(PrintServerKey);
        IX_PRINTJOB_STATIONUSER.addField(QueueNo);
        IX_PRINTJOB_STATIONUSER.addField(PointOfSaleAccountKey);
        IX_PRINTJOB_STATIONUSER.addField(UserName);
        IX_PRINTJOB_STATIONUSER.addField(DequeueAction);
        // The two composite station indexes call setUnique(false) explicitly. The single-column
        // indexes below do not call setUnique at all.
        IX_PRINTJOB_STATIONUSER.setUnique(false);
        Table.addIndex(IX_PRINTJOB_STATIONUSER);

        IX_PRINTJOB_STATIONMACHINE.addField(PrintServerKey);
        IX_PRINTJOB_STATIONMACHINE.addField(QueueNo);
        IX_PRINTJOB_STATIONMACHINE.addField(PointOfSaleAccountKey);
        IX_PRINTJOB_STATIONMACHINE.addField(MachineName);
        IX_PRINTJOB_STATIONMACHINE.addField(DequeueAction);
        IX_PRINTJOB_STATIONMACHINE.setUnique(false);
        Table.addIndex(IX_PRINTJOB_STATIONMACHINE);

        // Each single-column foreign key below (AccountKey, DequeByRule, MobileUserLinkKey) gets
        // its own single-column index. The two-column queue key shares its leading columns with
        // AK_PRINTJOB.
        IX_PRINTJOB_PAIDBYACCOUNT.addField(DequeuedAccountKey);
        Table.addIndex(IX_PRINTJOB_PAIDBYACCOUNT);

        IX_PRINTJOB_PAYSTATION.addField(PointOfSaleAccountKey);
        Table.addIndex(IX_PRINTJOB_PAYSTATION);

        IX_PRINTJOB_PRINTQUEUE.addField(QueueNo);
        Table.addIndex(IX_PRINTJOB_PRINTQUEUE);

        IX_PRINTJOB_DEQUERULE.addField(DequeByRule);
        Table.addIndex(IX_PRINTJOB_DEQUERULE);

        // Throughout this block, addRelation receives the referenced column first and the local
        // column second.
        FK_PRINTJOB_PAIDBYACCOUNT.addRelation(AccountTable.AccountKey, DequeuedAccountKey);
        Table.addRelation(FK_PRINTJOB_PAIDBYACCOUNT);

        // Two addRelation calls on one descriptor build a composite foreign key that pairs both
        // PrintQueueTable key columns with this table's columns.
        FK_PRINTJOB_PRINTQUEUE.addRelation(PrintQueueTable.PrintServerKey, PrintServerKey);
        FK_PRINTJOB_PRINTQUEUE.addRelation(PrintQueueTable.QueueNo, QueueNo);
        Table.addRelation(FK_PRINTJOB_PRINTQUEUE);

        FK_PRINTJOB_DEQUERULE.addRelation(QRuleTable.Key, DequeByRule);
        Table.addRelation(FK_PRINTJOB_DEQUERULE);
        
        // The mobile-user-link index and relation are registered last, after all the other
        // relations.
        IX_PRINTJOB_MOBILEUSERLINK.addField(MobileUserLinkKey);
        Table.addIndex(IX_PRINTJOB_MOBILEUSERLINK);
        FK_PRINTJOB_MOBILEUSERLINK.addRelation(MobileUserLinkTable.LinkKey, MobileUserLinkKey);
        Table.addRelation(FK_PRINTJOB_MOBILEUSERLINK);
    }
}
