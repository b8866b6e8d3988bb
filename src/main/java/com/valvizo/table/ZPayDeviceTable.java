/*
 * Describes, as static descriptors, a device table holding cloud hierarchy keys, network identity,
 * a site contact, a street address and location, an expiry date, and a block of boolean and
 * integer options for printing and upload at the device. The static block makes AccountKey the
 * primary key, indexes it on its own and links it to Account.AccountKey, so each device row shares
 * its key with an Account row.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * ZPayDevice Table Class definition: one row per device account, keyed by its AccountKey.
 */
public class ZPayDeviceTable extends DatabaseTable {

    /**
     * Created before any column because every field initializer below passes it, and static
     * initialization runs in source order.
     */
    public static final TableDescriptor Table = new TableDescriptor("ZPayDevice", "Devices of the cloud service");

    /**
     * AccountKey is the only column passed a null description; every other column here has text.
     */
    public static final FieldDescriptor AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, null);
    /**
     * These integer keys place the device in the cloud hierarchy; all are flagged false and none
     * has a relation descriptor, so nothing here ties them to other tables.
     */
    public static final FieldDescriptor CustomerKey = new FieldDescriptor(Table, "CustomerKey", SqlDataType.getIntegerType(), false, "The customer of the device");
    public static final FieldDescriptor RegionKey = new FieldDescriptor(Table, "RegionKey", SqlDataType.getIntegerType(), false, "The region of the device");
    public static final FieldDescriptor GroupKey = new FieldDescriptor(Table, "GroupKey", SqlDataType.getIntegerType(), false, "The group of the device");
    public static final FieldDescriptor SiteKey = new FieldDescriptor(Table, "SiteKey", SqlDataType.getIntegerType(), false, "The site of the device");
    public static final FieldDescriptor VendorKey = new FieldDescriptor(Table, "VendorKey", SqlDataType.getIntegerType(), false, "The vendor of the device");
    public static final FieldDescriptor ModelKey = new FieldDescriptor(Table, "ModelKey", SqlDataType.getIntegerType(), false, "The model of the device");
    public static final FieldDescriptor ResellerKey = new FieldDescriptor(Table, "ResellerKey", SqlDataType.getIntegerType(), false, "The reseller of the device");
    /**
     * Holds an integer key for a local device record; no relation is declared, so this schema does
     * not fix which table it points to.
     */
    public static final FieldDescriptor ExternalDeviceKey = new FieldDescriptor(Table, "ExternalDeviceKey", SqlDataType.getIntegerType(), false, "The local device of the device");
    /**
     * Twenty characters covers six hex pairs with five separators, which is 17 characters.
     */
    public static final FieldDescriptor MACAddress = new FieldDescriptor(Table, "MACAddress", SqlDataType.getVarcharType(20), false, "The MAC address of the device");
    /**
     * Thirty-nine characters fits a fully written IPv6 address (eight four-digit groups and seven
     * colons) as well as any IPv4 address.
     */
    public static final FieldDescriptor IPAddress = new FieldDescriptor(Table, "IPAddress", SqlDataType.getVarcharType(39), false, "The IP address of the device");
    public static final FieldDescriptor Serial = new FieldDescriptor(Table, "Serial", SqlDataType.getVarcharType(65), false, "The serial number of the device");
    /**
     * Contact name columns are limited to 30 characters each, shorter than the 65 used for user
     * names in ValviZoUserTable.
     */
    public static final FieldDescriptor FirstName = new FieldDescriptor(Table, "FirstName", SqlDataType.getVarcharType(30), false, "First Name of the contact at the Device");
    public static final FieldDescriptor LastName = new FieldDescriptor(Table, "LastName", SqlDataType.getVarcharType(30), false, "Last Name of the contact at the Device");
    public static final FieldDescriptor PhoneNumber = new FieldDescriptor(Table, "PhoneNumber", SqlDataType.getVarcharType(20), false, "Phone Number of the contact at the Device");
    public static final FieldDescriptor MobileNumber = new FieldDescriptor(Table, "MobileNumber", SqlDataType.getVarcharType(20), false, "Mobile Number of the contact at the Device");
    /**
     * Allows 65 characters against 128 for user Email, so an address that fits a user row can be
     * too long here.
     */
    public static final FieldDescriptor EMail = new FieldDescriptor(Table, "EMail", SqlDataType.getVarcharType(65), false, "Email of the contact at the Device");
    public static final FieldDescriptor Notes = new FieldDescriptor(Table, "Notes", SqlDataType.getVarcharType(200), false, "Notes for the company");
    public static final FieldDescriptor Active = new FieldDescriptor(Table, "Active", SqlDataType.getBooleanType(), true, "Whether this entry is active.");
    public static final FieldDescriptor CreatedDate = new FieldDescriptor(Table, "CreatedDate", SqlDataType.getDateType(true), true, "The date of the create");
    public static final FieldDescriptor MobileQueueNo = new FieldDescriptor(Table, "MobileQueueNo", SqlDataType.getIntegerType(), false, "The mobile print queue of the device");
    /**
     * Coordinates and height are stored as text, not numbers, so any parsing, range check or
     * numeric sorting happens in the code that reads them.
     */
    public static final FieldDescriptor Latitude = new FieldDescriptor(Table, "Latitude", SqlDataType.getVarcharType(30), false, "Latitude of the location");
    public static final FieldDescriptor Longitude = new FieldDescriptor(Table, "Longitude", SqlDataType.getVarcharType(30), false, "Longitude of the location");
    public static final FieldDescriptor Height = new FieldDescriptor(Table, "Height", SqlDataType.getVarcharType(30), false, "Floor or height of the location");
    public static final FieldDescriptor AddressLineOne = new FieldDescriptor(Table, "AddressLineOne", SqlDataType.getVarcharType(100), false, "First address line");
    public static final FieldDescriptor AddressLineTwo = new FieldDescriptor(Table, "AddressLineTwo", SqlDataType.getVarcharType(100), false, "Second address line");
    public static final FieldDescriptor City = new FieldDescriptor(Table, "City", SqlDataType.getVarcharType(50), false, "City");
    public static final FieldDescriptor State = new FieldDescriptor(Table, "State", SqlDataType.getVarcharType(50), false, "State");
    public static final FieldDescriptor Country = new FieldDescriptor(Table, "Country", SqlDataType.getVarcharType(50), false, "Country");
    public static final FieldDescriptor PostalCode = new FieldDescriptor(Table, "PostalCode", SqlDataType.getVarcharType(20), false, "Postal code");
    public static final FieldDescriptor ExpiryDate = new FieldDescriptor(Table, "ExpiryDate", SqlDataType.getDateType(true), false, "The date the device registration expires");
    /**
     * From here to ColorAsDefault, most columns are boolean switches flagged true; MinPassCode and
     * MaxFileSize are the integer exceptions and are flagged false.
     */
    public static final FieldDescriptor Direction = new FieldDescriptor(Table, "Direction", SqlDataType.getBooleanType(), true, "Whether directions are shown");
    public static final FieldDescriptor Copies = new FieldDescriptor(Table, "Copies", SqlDataType.getBooleanType(), true, "Whether copies can be chosen");
    public static final FieldDescriptor Pages = new FieldDescriptor(Table, "Pages", SqlDataType.getBooleanType(), true, "Whether a page range can be chosen");
    public static final FieldDescriptor Color = new FieldDescriptor(Table, "Color", SqlDataType.getBooleanType(), true, "Whether color can be chosen");
    public static final FieldDescriptor Duplex = new FieldDescriptor(Table, "Duplex", SqlDataType.getBooleanType(), true, "Whether duplex can be chosen");
    /**
     * DuplexAsDefault is stored apart from Duplex, and ColorAsDefault apart from Color; the schema
     * sets no rule between the members of each pair.
     */
    public static final FieldDescriptor DuplexAsDefault = new FieldDescriptor(Table, "DuplexAsDefault", SqlDataType.getBooleanType(), true, "Whether duplex is the default");
    public static final FieldDescriptor Alphanumeric = new FieldDescriptor(Table, "Alphanumeric", SqlDataType.getBooleanType(), true, "Whether release codes may hold letters");
    /**
     * An integer length with no range declared at this level.
     */
    public static final FieldDescriptor MinPassCode = new FieldDescriptor(Table, "MinPassCode", SqlDataType.getIntegerType(), false, "The minimum release code length");
    public static final FieldDescriptor PrintVendor = new FieldDescriptor(Table, "PrintVendor", SqlDataType.getBooleanType(), true, "Whether the vendor is printed");
    /**
     * An integer count of megabytes, so code comparing it with a file size in bytes has to convert
     * units first.
     */
    public static final FieldDescriptor MaxFileSize = new FieldDescriptor(Table, "MaxFileSize", SqlDataType.getIntegerType(), false, "The largest upload in MB");
    public static final FieldDescriptor GuestAutoUpload = new FieldDescriptor(Table, "GuestAutoUpload", SqlDataType.getBooleanType(), true, "Whether guest uploads print at once");
    public static final FieldDescriptor PdfOutputOnly = new FieldDescriptor(Table, "PdfOutputOnly", SqlDataType.getBooleanType(), true, "Whether only PDF output is made");
    public static final FieldDescriptor ColorAsDefault = new FieldDescriptor(Table, "ColorAsDefault", SqlDataType.getBooleanType(), true, "Whether color is the default");

    /**
     * This primary key and the index below both cover AccountKey alone, so there can be at most
     * one device row per account.
     */
    public static final IndexDescriptor PK_ZPAYDEVICE = new IndexDescriptor(Table, "PK_ZPAYDEVICE");
    public static final IndexDescriptor IX_ZPAYDEVICE_ACCOUNT = new IndexDescriptor(Table, "IX_ZPAYDEVICE_ACCOUNT");

    /**
     * Reading AccountTable.Table here initializes AccountTable before this class's static block
     * reads AccountTable.AccountKey.
     */
    public static final RelationDescriptor FK_ZPAYDEVICE_ACCOUNT = new RelationDescriptor(Table, "FK_ZPAYDEVICE_ACCOUNT", AccountTable.Table);

    static {
        // Columns are attached to each descriptor before it is registered on Table, the same order
        // the other table classes use.
        PK_ZPAYDEVICE.addField(AccountKey);
        Table.setPrimaryKey(PK_ZPAYDEVICE);
        IX_ZPAYDEVICE_ACCOUNT.addField(AccountKey);
        Table.addIndex(IX_ZPAYDEVICE_ACCOUNT);
        // Account's column comes first and this table's column second, matching ValviZoUserTable
        // and HeartlandTable.
        FK_ZPAYDEVICE_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
        Table.addRelation(FK_ZPAYDEVICE_ACCOUNT);
    }
}
