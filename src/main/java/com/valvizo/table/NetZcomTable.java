/*
 * Describes the NetZcom table of netZtouch device accounts: a descriptor per column with SQL type,
 * description and, for some columns, a default value, then a primary key, three secondary indexes
 * and three foreign keys. The static block runs after every field initializer, fills each index or
 * relation, and then registers it on Table. AccountTable, PayPointTable, PurseTable and the two
 * type classes that supply defaults are initialized when their static members are first read
 * during this class's setup.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;
import com.valvizo.types.NetZtouchDeviceType;
import com.valvizo.types.StationPrinterSettingType;

public class NetZcomTable
  extends DatabaseTable
{
  /**
   * Must stay declared above the fields, since each of them reads it during static initialization.
   */
  public static final TableDescriptor Table = new TableDescriptor("NetZcom", "netZtouch device accounts in the system");
  public static final FieldDescriptor AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, "The key for the netZtouch device account");
  public static final FieldDescriptor PayPointKey = new FieldDescriptor(Table, "PayPointKey", SqlDataType.getIntegerType(), true, "The PayPoint key to which the netZtouch device is attached.");
  /**
   * Uses the six-argument constructor: the value before the description is the default, here the
   * model number read from NetZtouchDeviceType.Model7800 when this class initializes.
   */
  public static final FieldDescriptor DeviceType = new FieldDescriptor(Table, "DeviceType", SqlDataType.getIntegerType(), true, NetZtouchDeviceType.Model7800.getModel(), "The model number of the netZtouch device.");
  public static final FieldDescriptor DeviceID = new FieldDescriptor(Table, "DeviceID", SqlDataType.getVarcharType(16), false, "The Device ID of the netZtouch device.");
  /**
   * Length 39 matches the IP column of NetZcomOfflineTransaction, enough for a full IPv6 text
   * address.
   */
  public static final FieldDescriptor IP = new FieldDescriptor(Table, "IP", SqlDataType.getVarcharType(39), false, "The IP address of the netZtouch device.");
  public static final FieldDescriptor Timeout = new FieldDescriptor(Table, "Timeout", SqlDataType.getIntegerType(), true, "Session timeout in seconds.");
  public static final FieldDescriptor CardRegEx = new FieldDescriptor(Table, "CardRegEx", SqlDataType.getCharType(32), false, "Regular expression to be applied to the incoming card swipe data.");
  public static final FieldDescriptor PayMethodType = new FieldDescriptor(Table, "PayMethodType", SqlDataType.getIntegerType(), false, "The payment method type allowed at the netZtouch device.");
  public static final FieldDescriptor AllowCredit = new FieldDescriptor(Table, "AllowCredit", SqlDataType.getBooleanType(), true, "If credit features are allowed.  Not compatible with pass through mode.");
  public static final FieldDescriptor PassthroughMode = new FieldDescriptor(Table, "PassthroughMode", SqlDataType.getBooleanType(), true, "If authentication at the netZtouch device is passed through to external payment connector.");
  public static final FieldDescriptor PurseKey = new FieldDescriptor(Table, "PurseKey", SqlDataType.getIntegerType(), false, "The Key of the Purse to use when operating in pass through mode.");
  /**
   * The primary print server and queue columns, like their colour counterparts below, are plain
   * integers here; the static block declares no relation for them.
   */
  public static final FieldDescriptor PrimaryPrintServerKey = new FieldDescriptor(Table, "PrimaryPrintServerKey", SqlDataType.getIntegerType(), false, "The key of the primary print server for the netZtouch device");
  public static final FieldDescriptor PrimaryQueueNo = new FieldDescriptor(Table, "PrimaryQueueNo", SqlDataType.getIntegerType(), false, "The number of the primary print queue for the netZtouch device");
  /**
   * Defaults to the key of StationPrinterSettingType.UserOriginalSetting; a default longer than 16
   * characters would not fit this column.
   */
  public static final FieldDescriptor PrinterSettings = new FieldDescriptor(Table, "PrinterSettings", SqlDataType.getVarcharType(16), true, StationPrinterSettingType.UserOriginalSetting.getKey(), "The printer settings for the netZtouch device");
  public static final FieldDescriptor ListAllJobs = new FieldDescriptor(Table, "ListAllJobs", SqlDataType.getBooleanType(), false, "whether to list all print jobs from the selected print queues.");
  public static final FieldDescriptor MacAddress = new FieldDescriptor(Table, "MacAddress", SqlDataType.getCharType(64), false, "MAC Address of this device");

  public static final FieldDescriptor SerialNumber = new FieldDescriptor(Table, "SerialNumber", SqlDataType.getCharType(64), false, "Serial Number of this device");

  /**
   * Numeric with 19 and 4, the same as Amount in NetZcomOfflineTransaction.
   */
  public static final FieldDescriptor Balance = new FieldDescriptor(Table, "Balance",
                                                                    SqlDataType.getNumericType(19, 4),
                                                                    false, "This Balance is used by netZcoreCloud");

  public static final FieldDescriptor InvalidCardSwipeMessage = new FieldDescriptor(Table, "InvalidCardSwipeMessage",
                                                                    SqlDataType.getVarcharType(200),
                                                                    false, "The message for invalid card swipe");



  /**
   * A big integer column holds millisecond counts; any value past 2,147,483,647 ms, about 24.8
   * days, would overflow a 32-bit integer.
   */
  public static final FieldDescriptor RequestedTimeMS = new FieldDescriptor(Table, "RequestedTimeMS",
                                                                    SqlDataType.getBigIntegerType(),
                                                                    false, "ValviZo Cloud Requted Time in miliseconds");

  public static final FieldDescriptor LastActivity = new FieldDescriptor(Table, "LastActivity",
                                                                    SqlDataType.getDateType(true),
                                                                    false, "The date device had last activity");
  public static final FieldDescriptor Active = new FieldDescriptor(Table, "Active",
                                                                   SqlDataType.getBooleanType(),
                                                                   false, "Whether this device is active.");

  /**
   * Status is an integer here, while NetZcomOfflineTransaction stores its Status as a single
   * character.
   */
  public static final FieldDescriptor Status = new FieldDescriptor(Table, "Status",
                                                                   SqlDataType.getIntegerType(),
                                                                   false, "Status of the netZcom Device.");
  public static final FieldDescriptor PriceLineSheet = new FieldDescriptor(Table, "PriceLineSheet",
                                                                   SqlDataType.getIntegerType(),
                                                                   false, "Price Line Sheet netZcom Device.");


  public static final FieldDescriptor ColorPrimaryQueueNo = new FieldDescriptor(Table, "ColorPrimaryQueueNo", SqlDataType
    .getIntegerType(), false, "The id of the color primary print queue");
  /**
   * The Java name ends in Key but the column is named ColorPrimaryPrintServerID; SQL text must use
   * the column name.
   */
  public static final FieldDescriptor ColorPrimaryPrintServerKey = new FieldDescriptor(Table, "ColorPrimaryPrintServerID", SqlDataType
    .getIntegerType(), false, "The id of the primary Color print server");

  /**
   * Shares its default with PrinterSettings, the UserOriginalSetting key, but in a 20-character
   * column.
   */
  public static final FieldDescriptor DefaultColourPrinter = new FieldDescriptor(Table, "DefaultColourPrinter", SqlDataType.getVarcharType(20), false, StationPrinterSettingType.UserOriginalSetting.getKey(), "The default colour printer for the ReleaseStation");


  public static final FieldDescriptor LastPaymentSource =
          new FieldDescriptor(Table, "LastPaymentSource", SqlDataType.getVarcharType(30), false, "LastPaymentSource");
  public static final IndexDescriptor PK_NETZCOM = new IndexDescriptor(Table, "PK_NETZCOM");
  public static final IndexDescriptor IX_NETZCOM_ACCOUNT = new IndexDescriptor(Table, "IX_NETZCOM_ACCOUNT");
  public static final IndexDescriptor IX_NETZCOM_PAYPOINT = new IndexDescriptor(Table, "IX_NETZCOM_PAYPOINT");
  public static final IndexDescriptor IX_NETZCOM_PURSE = new IndexDescriptor(Table, "IX_NETZCOM_PURSE");
  /**
   * Each relation names its referenced table here and receives its column pair in the static
   * block, referenced column first.
   */
  public static final RelationDescriptor FK_NETZCOM_ACCOUNT = new RelationDescriptor(Table, "FK_NETZCOM_ACCOUNT", AccountTable.Table);
  public static final RelationDescriptor FK_NETZCOM_PAYPOINT = new RelationDescriptor(Table, "FK_NETZCOM_PAYPOINT", PayPointTable.Table);
  public static final RelationDescriptor FK_NETZCOM_PURSE = new RelationDescriptor(Table, "FK_NETZCOM_PURSE", PurseTable.Table);

  static
  {
    // AccountKey is both the primary key and the only column of IX_NETZCOM_ACCOUNT, and through
    // FK_NETZCOM_ACCOUNT it must match an AccountTable.AccountKey, so each device row shares its
    // key with an account.
    PK_NETZCOM.addField(AccountKey);
    Table.setPrimaryKey(PK_NETZCOM);

    IX_NETZCOM_ACCOUNT.addField(AccountKey);
    Table.addIndex(IX_NETZCOM_ACCOUNT);

    IX_NETZCOM_PAYPOINT.addField(PayPointKey);
    Table.addIndex(IX_NETZCOM_PAYPOINT);

    IX_NETZCOM_PURSE.addField(PurseKey);
    Table.addIndex(IX_NETZCOM_PURSE);

    FK_NETZCOM_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
    Table.addRelation(FK_NETZCOM_ACCOUNT);

    FK_NETZCOM_PAYPOINT.addRelation(PayPointTable.PayPointKey, PayPointKey);
    Table.addRelation(FK_NETZCOM_PAYPOINT);

    // PurseKey, described as the purse used in pass-through mode, is tied to PurseTable.PurseKey
    // by this relation and also has its own index above.
    FK_NETZCOM_PURSE.addRelation(PurseTable.PurseKey, PurseKey);
    Table.addRelation(FK_NETZCOM_PURSE);
  }
}
