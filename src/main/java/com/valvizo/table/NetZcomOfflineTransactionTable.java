/*
 * Describes the NetZcomOfflineTransaction table as static descriptors: one TableDescriptor that
 * every column and index is built against, a FieldDescriptor per column with its SQL type and
 * description, and a primary key index that the static block fills and then registers. Java runs
 * static initializers in textual order, so Table exists before any field receives it, and the
 * static block runs only after every descriptor has been created.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class NetZcomOfflineTransactionTable extends DatabaseTable {

    public static final TableDescriptor Table = new TableDescriptor("NetZcomOfflineTransaction", "null");
    public static final FieldDescriptor TransactionID = new FieldDescriptor(Table, "TransactionID",
            SqlDataType.getIntegerType(), true, null);
    public static final FieldDescriptor CreatedDate = new FieldDescriptor(Table, "CreatedDate",
            SqlDataType.getDateType(true),
            true,
            "The date of the transaction created on the device");
    /**
     * Stored as numeric with the arguments 19 and 4, the same pair NetZcomTable uses for its
     * Balance column.
     */
    public static final FieldDescriptor Amount = new FieldDescriptor(Table, "Amount",
            SqlDataType.getNumericType(19, 4),
            false,
            "Amount");
    public static final FieldDescriptor CardNo = new FieldDescriptor(Table, "CardNo",
            SqlDataType.getVarcharType(67),
            false,
            "Card Number");
    public static final FieldDescriptor DeviceID = new FieldDescriptor(Table, "DeviceID",
            SqlDataType.getVarcharType(16),
            false,
            "The Device ID of the netZtouch device.");

    public static final FieldDescriptor TransactionNo = new FieldDescriptor(Table, "TransactionNo",
            SqlDataType.getIntegerType(),
            false,
            "Transaction Number");

    public static final FieldDescriptor UserPINEnabled = new FieldDescriptor(Table, "UserPINEnabled",
            SqlDataType.getBooleanType(),
            false,
            "Whether User PIN Enabled");

    public static final FieldDescriptor Notes = new FieldDescriptor(Table, "Notes",
            SqlDataType.getVarcharType(128),
            false,
            "Notes for the Activity");

    public static final FieldDescriptor UpdatedDate = new FieldDescriptor(Table, "UpdatedDate",
            SqlDataType.getDateType(true),
            false,
            "The date of the create");

    public static final FieldDescriptor Status = new FieldDescriptor(Table, "Status",
            SqlDataType.getCharType(1),
            false,
            "Status of the Offline Transaction");

    /**
     * Length 39 fits the longest IPv6 text form: eight groups of four hex digits plus seven
     * colons, 8 × 4 + 7 = 39.
     */
    public static final FieldDescriptor IP = new FieldDescriptor(Table, "IP",
            SqlDataType.getVarcharType(39),
            false,
            "The IP address of the netZtouch device.");

    public static final FieldDescriptor MacAddress = new FieldDescriptor(Table, "MacAddress",
            SqlDataType.getCharType(64),
            false,
            "MAC Address of this device");
    public static final FieldDescriptor PostedDate = new FieldDescriptor(Table, "PostedDate",
            SqlDataType.getDateType(true),
            false,
            "The date of transaction was posted on the device");
    public static final IndexDescriptor PK_NETZCOMOFFLINETRANSACTION = new IndexDescriptor(Table, "PK_NETZCOMOFFLINETRANSACTION");

    static {

        // The key has the single column TransactionID; setPrimaryKey is called only after the
        // field is added, so the table receives a filled index.
        PK_NETZCOMOFFLINETRANSACTION.addField(TransactionID);

        Table.setPrimaryKey(PK_NETZCOMOFFLINETRANSACTION);
    }

}
