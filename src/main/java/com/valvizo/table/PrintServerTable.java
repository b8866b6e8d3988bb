/*
 * Describes the PrintServer table: a TableDescriptor, its column descriptors, and a primary key
 * plus a unique alternate key, both filled in by the static block after all field initializers
 * have run. PrintQueueTable reads Table and PrintServerKey from here to build its foreign key, so
 * this class is initialized whenever that one is.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class PrintServerTable extends DatabaseTable
{
   public static final TableDescriptor Table = new TableDescriptor("PrintServer", "Print servers in the system");

   /**
    * The Java name PrintServerKey maps to the column "PrintServerID", which is the same column
    * name PrintQueueTable uses for its foreign key to this table.
    */
   public static final FieldDescriptor PrintServerKey = new FieldDescriptor(Table, "PrintServerID", SqlDataType.getIntegerType(), true, "The key of the print server");
   public static final FieldDescriptor PrintServerName = new FieldDescriptor(Table, "PrintServerName", SqlDataType.getVarcharType(65), true, "The name of the print server");
   public static final FieldDescriptor OsName = new FieldDescriptor(Table, "OsName", SqlDataType.getVarcharType(30), false, "The last reported operating system name for this print server");
   public static final FieldDescriptor OsVersion = new FieldDescriptor(Table, "OsVersion", SqlDataType.getVarcharType(30), false, "The last reported operating system version for this print server");
   public static final FieldDescriptor JavaVersion = new FieldDescriptor(Table, "JavaVersion", SqlDataType.getVarcharType(20), false, "The last reported Java version for this print server");
   public static final FieldDescriptor DisplayOptions = new FieldDescriptor(Table, "DisplayOptions", SqlDataType.getVarcharType(10), true, "The simple binary-encoded display options for this print server");
   public static final FieldDescriptor LprPath = new FieldDescriptor(Table, "LprPath", SqlDataType.getVarcharType(50), false, "The LPR path on the print server");
   public static final FieldDescriptor LpcPath = new FieldDescriptor(Table, "LpcPath", SqlDataType.getVarcharType(50), false, "The LPC path on the print server");
   public static final FieldDescriptor LprmPath = new FieldDescriptor(Table, "LprmPath", SqlDataType.getVarcharType(50), false, "The LPRM path on the print server");
   public static final FieldDescriptor PrintSpooler = new FieldDescriptor(Table, "PrintSpooler", SqlDataType.getIntegerType(), false, "The key of the Print Spooler used by the print server");
   public static final FieldDescriptor Port = new FieldDescriptor(Table, "Port", SqlDataType.getIntegerType(), false, "The Port the Print Server runs on. Used for IPP Print Servers.");
   public static final FieldDescriptor CertificateDirectory = new FieldDescriptor(Table, "CertificateDirectory", SqlDataType.getVarcharType(255), false, "The Certificate Directory. Used by CUPS");
   /**
    * The Java field is named SpoolFileDirectory, but the column it declares is "SpoolDirectory".
    */
   public static final FieldDescriptor SpoolFileDirectory = new FieldDescriptor(Table, "SpoolDirectory", SqlDataType.getVarcharType(255), false, "The directory of the spool files. Used by CUPS");   
   public static final FieldDescriptor LastConfigured = new FieldDescriptor(Table, "LastConfigured", SqlDataType.getDateType(true), false, "When the configuration script was last generated.");
   /**
    * No index or relation in this class refers to the mobile service columns; they are declared
    * only as plain columns.
    */
   public static final FieldDescriptor MobileServiceAccountKey = new FieldDescriptor(Table, "MobileServiceAccountKey", SqlDataType.getIntegerType(), false, "The mobile service account Key for this print server to process print jobs from the mobile service connector");
   public static final FieldDescriptor MobileConnectorPName = new FieldDescriptor(Table, "MobileConnectorPName", SqlDataType.getVarcharType(64), false, "The name of the process account that the mobile service connector runs as on this print server");
   public static final FieldDescriptor MobileQueueNo = new FieldDescriptor(Table, "MobileQueueNo", SqlDataType.getIntegerType(), false, "The number of the queue");
   
   /**
    * These two columns use DeprecatedFieldDescriptor and, like the mobile columns above, take no
    * part in the keys set up in the static block.
    */
   public static final DeprecatedFieldDescriptor BreezyConnectorPName = new DeprecatedFieldDescriptor(Table, "BreezyConnectorPName", SqlDataType.getVarcharType(64), false, "The name of the process account that the Breezy connector service runs as on this print server");
   public static final DeprecatedFieldDescriptor BreezyServiceAccountKey = new DeprecatedFieldDescriptor(Table, "BreezyServiceAccountKey", SqlDataType.getIntegerType(), false, "The Breezy mobile service account Key for this print server to process print jobs from the Breezy connector service");
   
   public static final IndexDescriptor PK_PRINTSERVER = new IndexDescriptor(Table, "PK_PRINTSERVER");
   public static final IndexDescriptor AK_PRINTSERVER = new IndexDescriptor(Table, "AK_PRINTSERVER");

   /**
    * Runs after every field initializer above, so PrintServerKey and PrintServerName are already
    * constructed when they are added to the indexes.
    */
   static
   {
      // The primary key has the single column PrintServerKey, which is the target of
      // FK_PRINTQUEUE_PRINTSERVER in PrintQueueTable.
      PK_PRINTSERVER.addField(PrintServerKey);
      Table.setPrimaryKey(PK_PRINTSERVER);

      // The unique index makes PrintServerName distinct across the whole table, whereas queue
      // names are only unique per server.
      AK_PRINTSERVER.addField(PrintServerName);
      AK_PRINTSERVER.setUnique(true);
      Table.addIndex(AK_PRINTSERVER);
   }
}
