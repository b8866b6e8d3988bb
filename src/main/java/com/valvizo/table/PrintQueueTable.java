/*
 * Describes the PrintQueue table as static descriptors: one TableDescriptor, column descriptors
 * bound to it, then index and relation descriptors that the static block fills and registers on
 * the table. Java runs static field initializers and the static block in textual order, so every
 * descriptor already exists when the block wires it up. Any access to a static member initializes
 * the whole class, and because the relation initializers read PrintServerTable.Table,
 * QRuleTable.Table and PriceSheetTable.Table, those classes are initialized first.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class PrintQueueTable extends DatabaseTable
{
   /**
    * The table descriptor must be created before any column, index or relation, because each of
    * them is passed Table and would otherwise receive null during static initialization.
    */
   public static final TableDescriptor Table = new TableDescriptor("PrintQueue", "Print queues in the system");

   /**
    * The Java name PrintServerKey maps to the column "PrintServerID", which has the same column
    * name as the key in PrintServerTable; the static block joins the two through
    * FK_PRINTQUEUE_PRINTSERVER.
    */
   public static final FieldDescriptor PrintServerKey = new FieldDescriptor(Table, "PrintServerID", SqlDataType.getIntegerType(), true, "The id of the print server for the print queue");
   public static final FieldDescriptor QueueNo = new FieldDescriptor(Table, "QueueNo", SqlDataType.getIntegerType(), true, "The number of the queue");
   /**
    * QueueName is paired with PrintServerKey in the unique AK_PRINTQUEUE index, so a name only has
    * to be distinct within one server.
    */
   public static final FieldDescriptor QueueName = new FieldDescriptor(Table, "QueueName", SqlDataType.getVarcharType(220), true, "The name of the queue");
   public static final FieldDescriptor Status = new FieldDescriptor(Table, "Status", SqlDataType.getCharType(10), true, "The status (or type) of the queue, such as active or inactive");
   public static final FieldDescriptor DriverName = new FieldDescriptor(Table, "DriverName", SqlDataType.getVarcharType(80), false, "The name of the printer driver for the queue");
   public static final FieldDescriptor PriceSheetID = new FieldDescriptor(Table, "PriceSheetID", SqlDataType.getIntegerType(), false, "The id of the pricesheet used for the queue");
   /**
    * The Java name ends in Key but the column is "AutoDiscardRuleID", and the index and relation
    * that use it are named AUTODELETERULE, so a search by one name misses the others.
    */
   public static final FieldDescriptor AutoDiscardRuleKey = new FieldDescriptor(Table, "AutoDiscardRuleID", SqlDataType.getIntegerType(), false, "The key of the rule to check for auto-discarding for the queue");
   public static final FieldDescriptor ShowAutoDiscarded = new FieldDescriptor(Table, "ShowAutoDiscarded", SqlDataType.getBooleanType(), true, "The indicator if auto-discarded jobs should be shown to the user");
   public static final FieldDescriptor FreeSkipStation = new FieldDescriptor(Table, "FreeSkipStation", SqlDataType.getBooleanType(), true, "The indicator if free jobs skip showing up at the station");
   public static final FieldDescriptor ReverseDNS = new FieldDescriptor(Table, "ReverseDNS", SqlDataType.getBooleanType(), true, "The indicator if to use reverse DNS for resolution");
   public static final FieldDescriptor UseSpoolUserName = new FieldDescriptor(Table, "UseSpoolUserName", SqlDataType.getBooleanType(), true, "The indicator if the username should be gotten from the spool file");
   public static final FieldDescriptor AutoDuplex = new FieldDescriptor(Table, "AutoDuplex", SqlDataType.getBooleanType(), true, "The indicator if jobs are automatically duplexed.");
   public static final FieldDescriptor JobExpiry = new FieldDescriptor(Table, "JobExpiry", SqlDataType.getIntegerType(), true, "The time after which the job is set to expire");
   public static final FieldDescriptor PartialPaidExpiry = new FieldDescriptor(Table, "PartialPaidExpiry", SqlDataType.getIntegerType(), true, "The time after which a partially paid job is set to expire");
   public static final FieldDescriptor PageCounters = new FieldDescriptor(Table, "PageCounters", SqlDataType.getVarcharType(255), false, "The page counters that will be applied to jobs for the printer");
   /**
    * SMALLINT holds values up to 32767 in standard SQL, which bounds the lines-per-page setting
    * stored here.
    */
   public static final FieldDescriptor TextLPP = new FieldDescriptor(Table, "TextLPP", SqlDataType.getSmallIntType(), true, "The lines per page for text page counting");
   /**
    * NUMERIC(10, 4) keeps four digits after the decimal point and six before it, so the largest
    * storable cost is 999999.9999.
    */
   public static final FieldDescriptor OperatingPageCost = new FieldDescriptor(Table, "OperatingPageCost", SqlDataType.getNumericType(10, 4), true, "The operating page cost for this print queue - filled in by an admin and used for reports");
   public static final FieldDescriptor UserIdAdjRegEx = new FieldDescriptor(Table, "UserIdAdjRegEx", SqlDataType.getVarcharType(255), false, "The regular expression to touch up the user id from the jobs on this printer");
   public static final FieldDescriptor NotifyAdmin = new FieldDescriptor(Table, "NotifyAdmin", SqlDataType.getVarcharType(100), false, "The email of the admin for queue error notifications");
   public static final FieldDescriptor LastStatus = new FieldDescriptor(Table, "LastStatus", SqlDataType.getVarcharType(255), false, "The last recorded status of the queue");
   public static final FieldDescriptor PagePerMinute = new FieldDescriptor(Table, "PagePerMinute", SqlDataType.getIntegerType(), true, "The pages per minute of the queue");
   public static final FieldDescriptor DetectAdobeBinary = new FieldDescriptor(Table, "DetectAdobeBinary", SqlDataType.getBooleanType(), true, "The indicator if to detect Adobe postscript jobs that are problematic for some HP printers");
   public static final FieldDescriptor VirtualPrinter = new FieldDescriptor(Table, "VirtualPrinter", SqlDataType.getCharType(1), true, "The setting for the type of printer represented by the queue");
   public static final FieldDescriptor JobHistoryLifeSpan = new FieldDescriptor(Table, "JobHistoryLifeSpan", SqlDataType.getIntegerType(), true, "The maximum length of time that jobs stay archived");
   public static final FieldDescriptor BannerPosition = new FieldDescriptor(Table, "BannerPosition", SqlDataType.getVarcharType(20), false, "The position of the banner in relation to the job");
   public static final FieldDescriptor BannerContent = new FieldDescriptor(Table, "BannerContent", SqlDataType.getTextType(), false, "The text content of the pcl banner");
   public static final FieldDescriptor BannerContentPostScript = new FieldDescriptor(Table, "BannerContentPostScript", SqlDataType.getTextType(), false, "The text content of the postscript banner");
   public static final FieldDescriptor PrinterIpAddress = new FieldDescriptor(Table, "PrinterIpAddress", SqlDataType.getVarcharType(30), false, "IP address of the printer");
   public static final FieldDescriptor PrinterSnmpPort = new FieldDescriptor(Table, "PrinterSnmpPort", SqlDataType.getIntegerType(), false, "The SNMP port for the printer");
   public static final FieldDescriptor PrinterSnmpCommunityName = new FieldDescriptor(Table, "PrinterSnmpCommunityName", SqlDataType.getVarcharType(30), false, "The SNMP public community name for the printer");
   public static final FieldDescriptor SnmpTrayNames = new FieldDescriptor(Table, "SnmpTrayNames", SqlDataType.getVarcharType(100), false, "The SNMP tray names for the printer");
   public static final FieldDescriptor SnmpTrayLevels = new FieldDescriptor(Table, "SnmpTrayLevels", SqlDataType.getVarcharType(100), false, "The SNMP tray levels for the printer");
   public static final FieldDescriptor SnmpTrayStatus = new FieldDescriptor(Table, "SnmpTrayStatus", SqlDataType.getVarcharType(255), false, "The SNMP tray status for the printer");
   public static final FieldDescriptor Hidden = new FieldDescriptor(Table, "Hidden", SqlDataType.getBooleanType(), false, "The indicator if the queue is hidden (via delete) or not");
   public static final FieldDescriptor LoadBalanceGroupType = new FieldDescriptor(Table, "LoadBalanceGroupType", SqlDataType.getIntegerType(), false, "The type of load balancing this queue will perform if it is a load balancer");
   /**
    * This overload takes an extra string argument, "N" here, ahead of the description; the other
    * boolean columns that use it follow the same pattern.
    */
   public static final FieldDescriptor UseNotifyName = new FieldDescriptor(Table, "UseNotifyName", SqlDataType.getBooleanType(), true, "N", "The indicator if the Windows Notify Name should be used as the Job Owner");
   public static final FieldDescriptor UseWindowsDocumentName = new FieldDescriptor(Table, "UseWindowsDocumentName", SqlDataType.getBooleanType(), true, "N", "The indicator if the windows document name field should be used instead of the spool file job name");
   public static final FieldDescriptor UseMachineName = new FieldDescriptor(Table, "UseMachineName", SqlDataType.getBooleanType(), true, "N", "The indicator if the host machine name field should be used instead of the spool file job name");
   public static final FieldDescriptor PageDetectionType = new FieldDescriptor(Table, "PageDetectionType", SqlDataType.getCharType(1), false, "The setting for the Page Detection Type of printer represented by the queue");
   public static final FieldDescriptor KMSecurePrint = new FieldDescriptor(Table, "KMSecurePrint", SqlDataType.getBooleanType(), true, "N", "The indicator if the printer is using Konica Minolta secure printing");
   public static final FieldDescriptor KMAutoRelease = new FieldDescriptor(Table, "KMAutoRelease", SqlDataType.getBooleanType(), true, "N", "The indicator if the printer is using Konica Minolta auto release");
   public static final FieldDescriptor StationKey = new FieldDescriptor(Table, "StationKey", SqlDataType.getSmallIntType(), false, "The indicator if which release station to get the printer configuration");
   public static final FieldDescriptor AttachedPrinter = new FieldDescriptor(Table, "AttachedPrinter", SqlDataType.getVarcharType(100), false, "For secure Print, attached printers");
   public static final FieldDescriptor SecureVendor = new FieldDescriptor(Table, "SecureVendor", SqlDataType.getSmallIntType(), false, "The indicator which Secure PRINT vendor is active");
   /**
    * Declared with DeprecatedFieldDescriptor rather than FieldDescriptor, and no index or relation
    * in the static block refers to it.
    */
   public static final DeprecatedFieldDescriptor PageCountOption = new DeprecatedFieldDescriptor(Table, "PageCountOption", SqlDataType.getVarcharType(255), false, "The previous valvizo 3.x page count option field");
   /**
    * Same overload as the "N" columns, but the extra string is built with Integer.toString(0),
    * giving "0" for an integer column.
    */
   public static final FieldDescriptor UnclaimedExpiry = new FieldDescriptor(Table, "UnclaimedExpiry", SqlDataType.getIntegerType(), true, Integer.toString(0), "The time after which a unclaimed job is set to expire");

   /**
    * The index descriptors start empty; the static block adds their columns and registers them,
    * and until it has run they carry no fields.
    */
   public static final IndexDescriptor PK_PRINTQUEUE = new IndexDescriptor(Table, "PK_PRINTQUEUE");
   public static final IndexDescriptor AK_PRINTQUEUE = new IndexDescriptor(Table, "AK_PRINTQUEUE");
   public static final IndexDescriptor IX_PRINTQUEUE_PRINTSERVER = new IndexDescriptor(Table, "IX_PRINTQUEUE_PRINTSERVER");
   public static final IndexDescriptor IX_PRINTQUEUE_AUTODELETERULE = new IndexDescriptor(Table, "IX_PRINTQUEUE_AUTODELETERULE");
   public static final IndexDescriptor IX_PRINTQUEUE_PRICESHEET = new IndexDescriptor(Table, "IX_PRINTQUEUE_PRICESHEET");

   /**
    * The third argument names the table on the other side of the relation; the matching column
    * pair is added in the static block.
    */
   public static final RelationDescriptor FK_PRINTQUEUE_PRINTSERVER = new RelationDescriptor(Table, "FK_PRINTQUEUE_PRINTSERVER", PrintServerTable.Table);
   public static final RelationDescriptor FK_PRINTQUEUE_AUTODELETERULE = new RelationDescriptor(Table, "FK_PRINTQUEUE_AUTODELETERULE", QRuleTable.Table);
   public static final RelationDescriptor FK_PRINTQUEUE_PRICESHEET = new RelationDescriptor(Table, "FK_PRINTQUEUE_PRICESHEET", PriceSheetTable.Table);
   
   /**
    * Placed after every field initializer so that all descriptors it touches are non-null; moving
    * this block above the field declarations would pass nulls to addField and addRelation.
    */
   static
   {
      // The primary key is composite, with PrintServerKey first and QueueNo second, so the same
      // queue number may appear under different servers: (1, 5) and (2, 5) are distinct rows.
      PK_PRINTQUEUE.addField(PrintServerKey);
      PK_PRINTQUEUE.addField(QueueNo);
      
      // setPrimaryKey is called only after both key fields have been added, so the table receives
      // the finished two-column key.
      Table.setPrimaryKey(PK_PRINTQUEUE);

      // Once created as a unique index, this rejects a second queue named Lab on server 1 while
      // still allowing a queue named Lab on server 2.
      AK_PRINTQUEUE.addField(PrintServerKey);
      AK_PRINTQUEUE.addField(QueueName);
      AK_PRINTQUEUE.setUnique(true);
      
      Table.addIndex(AK_PRINTQUEUE);
      
      // A separate single-column index on the foreign key column, alongside the composite primary
      // key that also leads with it.
      IX_PRINTQUEUE_PRINTSERVER.addField(PrintServerKey);
      Table.addIndex(IX_PRINTQUEUE_PRINTSERVER);
      
      IX_PRINTQUEUE_AUTODELETERULE.addField(AutoDiscardRuleKey);
      Table.addIndex(IX_PRINTQUEUE_AUTODELETERULE);
      
      IX_PRINTQUEUE_PRICESHEET.addField(PriceSheetID);
      Table.addIndex(IX_PRINTQUEUE_PRICESHEET);
      
      // The first argument is always the column of the referenced table and the second the column
      // in this table, matching the other two addRelation calls below; swapping them would reverse
      // the direction of the link.
      FK_PRINTQUEUE_PRINTSERVER.addRelation(PrintServerTable.PrintServerKey, PrintServerKey);
      Table.addRelation(FK_PRINTQUEUE_PRINTSERVER);
      
      // Links the queue's AutoDiscardRuleID column to QRuleTable.Key under the AUTODELETERULE
      // relation name.
      FK_PRINTQUEUE_AUTODELETERULE.addRelation(QRuleTable.Key, AutoDiscardRuleKey);
      Table.addRelation(FK_PRINTQUEUE_AUTODELETERULE);
      
      // Both sides use the name PriceSheetID here, unlike the server and rule relations, where the
      // Java names differ from the column names.
      FK_PRINTQUEUE_PRICESHEET.addRelation(PriceSheetTable.PriceSheetID, PriceSheetID);
      Table.addRelation(FK_PRINTQUEUE_PRICESHEET);
   }
}
