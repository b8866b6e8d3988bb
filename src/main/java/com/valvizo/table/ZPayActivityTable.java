package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * ZPayActivity Table Class definition
 *
 */
public class ZPayActivityTable extends DatabaseTable {

    /**
     * TableDescriptor contains metadata about the table
     */
    public static final TableDescriptor Table = new TableDescriptor("ZPayActivity", "null");

    /**
     * Definition for the ActivityID key field.
     */
    public static final FieldDescriptor ActivityID = new FieldDescriptor(
            Table,
            "ActivityID",
            SqlDataType.getIntegerType(),
            true,
            null);
    /**
     * Definition for the CreatedDate field.
     */
    public static final FieldDescriptor CreatedDate = new FieldDescriptor(
            Table,
            "CreatedDate",
            SqlDataType.getDateType(true),
            true,
            "The date of the create");
    /**
     * Definition for the DeviceKey field.
     */
    public static final FieldDescriptor DeviceKey = new FieldDescriptor(
            Table,
            "DeviceKey",
            SqlDataType.getIntegerType(),
            false,
            "MFD ID");
    /**
     * Definition for the DeviceName field.
     */

    public static final FieldDescriptor DeviceName = new FieldDescriptor(
            Table,
            "DeviceName",
            SqlDataType.getVarcharType(65),
            false,
            "DeviceName");
    /**
     * Definition for the SiteName field.
     */
    public static final FieldDescriptor SiteName = new FieldDescriptor(
            Table,
            "SiteName",
            SqlDataType.getVarcharType(65),
            false,
            "SiteName");
    /**
     * Definition for the GroupName field.
     */
    public static final FieldDescriptor GroupName = new FieldDescriptor(
            Table,
            "GroupName",
            SqlDataType.getVarcharType(65),
            false,
            "GroupName");
    /**
     * Definition for the RegionName field.
     */
    public static final FieldDescriptor RegionName = new FieldDescriptor(
            Table,
            "RegionName",
            SqlDataType.getVarcharType(65),
            false,
            "RegionName");
    /**
     * Definition for the CustomerName field.
     */
    public static final FieldDescriptor CustomerName = new FieldDescriptor(
            Table,
            "CustomerName",
            SqlDataType.getVarcharType(65),
            false,
            "CustomerName");
    /**
     * Definition for the ResellerName field.
     */
    public static final FieldDescriptor ResellerName = new FieldDescriptor(
            Table,
            "ResellerName",
            SqlDataType.getVarcharType(65),
            false,
            "ResellerName");
    /**
     * Definition for the VendorName field.
     */
    public static final FieldDescriptor VendorName = new FieldDescriptor(
            Table,
            "VendorName",
            SqlDataType.getVarcharType(65),
            false,
            "VendorName");
    /**
     * Definition for the MacAddress field.
     */
    public static final FieldDescriptor MacAddress = new FieldDescriptor(
            Table,
            "MacAddress",
            SqlDataType.getVarcharType(48),
            false,
            "MAC Address of the MFD");
    /**
     * Definition for the IPAddress field.
     */
    public static final FieldDescriptor IPAddress = new FieldDescriptor(
            Table,
            "IPAddress",
            SqlDataType.getVarcharType(15),
            false,
            "IP Address of the MFD");
    /**
     * Definition for the Serial field.
     */
    public static final FieldDescriptor Serial = new FieldDescriptor(
            Table,
            "Serial",
            SqlDataType.getVarcharType(30),
            false,
            "Serial of the device");
    /**
     * Definition for the Command field.
     */
    public static final FieldDescriptor Command = new FieldDescriptor(
            Table,
            "Command",
            SqlDataType.getVarcharType(30),
            false,
            "Command requested");
    /**
     * Definition for the JobTypeKey field.
     */
    public static final FieldDescriptor JobTypeKey = new FieldDescriptor(
            Table,
            "JobTypeKey",
            SqlDataType.getCharType(1),
            false,
            "Job Type");
    /**
     * Definition for the JobID field.
     */
    public static final FieldDescriptor JobID = new FieldDescriptor(
            Table,
            "JobID",
            SqlDataType.getVarcharType(30),
            false,
            "Job ID");
    /**
     * Definition for the PaperSize field.
     */
    public static final FieldDescriptor PaperSize = new FieldDescriptor(
            Table,
            "PaperSize",
            SqlDataType.getVarcharType(16),
            false,
            "Paper Size");
    /**
     * Definition for the Color
     */
    public static final FieldDescriptor Color = new FieldDescriptor(
            Table,
            "Color",
            SqlDataType.getBooleanType(),
            false,
            "Whether Color");

    /**
     * Definition for the Duplex field.
     */
    public static final FieldDescriptor Duplex = new FieldDescriptor(
            Table,
            "Duplex",
            SqlDataType.getBooleanType(),
            false,
            "Whether Duplex");
    /**
     * Definition for the NUP field.
     */
    public static final FieldDescriptor NUP = new FieldDescriptor(
            Table,
            "NUP",
            SqlDataType.getIntegerType(),
            false,
            "nUP");

    /**
     * Definition for the Copies field.
     */
    public static final FieldDescriptor Copies = new FieldDescriptor(
            Table,
            "Copies",
            SqlDataType.getIntegerType(),
            false,
            "Number of Copies");
    /**
     * Definition for the ScanCount field.
     */
    public static final FieldDescriptor ScanCount = new FieldDescriptor(
            Table,
            "ScanCount",
            SqlDataType.getIntegerType(),
            false,
            "Scan Count");
    /**
     * Definition for the TotalPages field.
     */
    public static final FieldDescriptor TotalPages = new FieldDescriptor(
            Table,
            "TotalPages",
            SqlDataType.getIntegerType(),
            false,
            "Total Pages");

     /**
     * Definition for the CardNumber field.
     */
    public static final FieldDescriptor CardNumber = new FieldDescriptor(
            Table,
            "CardNumber",
            SqlDataType.getVarcharType(4),
            false,
            "Card Number");
     /**
     * Definition for the TotalAmount field.
     */
    public static final FieldDescriptor TotalAmount = new FieldDescriptor(
            Table,
            "TotalAmount",
            SqlDataType.getNumericType(19, 4),
            false,
            "Total Amount");
    /**
     * Definition for the Success field.
     */
    public static final FieldDescriptor Success = new FieldDescriptor(
            Table,
            "Success",
            SqlDataType.getBooleanType(),
            false,
            "Whether Success");
    /**
     * Definition for the PayMethodID field.
     */
    public static final FieldDescriptor PayMethodID = new FieldDescriptor(
            Table,
            "PayMethodID",
            SqlDataType.getIntegerType(),
            false,
            "Payment Method");
    /**
     * Definition for the Notes field.
     */
    public static final FieldDescriptor Notes = new FieldDescriptor(
            Table,
            "Notes",
            SqlDataType.getVarcharType(128),
            false,
            "Notes for the Activity");
    /**
     * Definition for the PK_ZPayActivity primary key fields
     */
    public static final IndexDescriptor PK_ZPAYACTIVITY = new IndexDescriptor(
            Table,
            "PK_ZPAYACTIVITY");

    static {
        PK_ZPAYACTIVITY.addField(ActivityID);

        // Set the primary key for the table
        Table.setPrimaryKey(PK_ZPAYACTIVITY);
    }
}
