/*
 * Holds the ZPaySite table's schema as static descriptors: references to a customer, a region and
 * a group, contact and address columns, login and release-code texts, location data, a logo, HTML
 * texts, several flags, a primary key, an index and a relation to AccountTable. Java initializes
 * the fields in the order written. The static block then puts AccountKey into both indexes and the
 * relation and registers them on the table.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * ZPaySite Table Class definition: one row per site account, keyed by its AccountKey.
 */
public class ZPaySiteTable extends DatabaseTable {

    /**
     * Each descriptor below names this instance as its table, so it must stay the first field.
     */
    public static final TableDescriptor Table = new TableDescriptor("ZPaySite", "Sites of a cloud customer");

    /**
     * An integer key column, and the only column this class puts into an index or a relation. Its
     * description argument is null.
     */
    public static final FieldDescriptor AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, null);
    /**
     * CustomerKey, RegionKey and GroupKey are plain integer columns. This class declares no
     * relation for them.
     */
    public static final FieldDescriptor CustomerKey = new FieldDescriptor(Table, "CustomerKey", SqlDataType.getIntegerType(), false, "The customer of the site");
    public static final FieldDescriptor RegionKey = new FieldDescriptor(Table, "RegionKey", SqlDataType.getIntegerType(), false, "The region of the site");
    public static final FieldDescriptor GroupKey = new FieldDescriptor(Table, "GroupKey", SqlDataType.getIntegerType(), false, "The group of the site");
    /**
     * The contact columns follow the other ZPay tables: 30 characters for the names, 20 for the
     * numbers, 65 for the e-mail and 200 for Notes.
     */
    public static final FieldDescriptor FirstName = new FieldDescriptor(Table, "FirstName", SqlDataType.getVarcharType(30), false, "First Name of the contact at the Site");
    public static final FieldDescriptor LastName = new FieldDescriptor(Table, "LastName", SqlDataType.getVarcharType(30), false, "Last Name of the contact at the Site");
    public static final FieldDescriptor PhoneNumber = new FieldDescriptor(Table, "PhoneNumber", SqlDataType.getVarcharType(20), false, "Phone Number of the contact at the Site");
    public static final FieldDescriptor MobileNumber = new FieldDescriptor(Table, "MobileNumber", SqlDataType.getVarcharType(20), false, "Mobile Number of the contact at the Site");
    public static final FieldDescriptor EMail = new FieldDescriptor(Table, "EMail", SqlDataType.getVarcharType(65), false, "Email of the contact at the Site");
    public static final FieldDescriptor Notes = new FieldDescriptor(Table, "Notes", SqlDataType.getVarcharType(200), false, "Notes for the company");
    public static final FieldDescriptor Active = new FieldDescriptor(Table, "Active", SqlDataType.getBooleanType(), true, "Whether this entry is active.");
    public static final FieldDescriptor CreatedDate = new FieldDescriptor(Table, "CreatedDate", SqlDataType.getDateType(true), true, "The date of the create");
    /**
     * An integer column, passed false as its fourth argument like the other descriptive columns.
     */
    public static final FieldDescriptor MobileQueueNo = new FieldDescriptor(Table, "MobileQueueNo", SqlDataType.getIntegerType(), false, "The mobile print queue of the site");
    public static final FieldDescriptor InheritCustomer = new FieldDescriptor(Table, "InheritCustomer", SqlDataType.getBooleanType(), true, "Whether the site takes its settings from the customer");
    /**
     * PrintOption, ShowLogin and PassCodeOption pass their own column name as the last argument,
     * where most columns pass a sentence.
     */
    public static final FieldDescriptor PrintOption = new FieldDescriptor(Table, "PrintOption", SqlDataType.getBooleanType(), true, "PrintOption");
    public static final FieldDescriptor ShowLogin = new FieldDescriptor(Table, "ShowLogin", SqlDataType.getBooleanType(), true, "ShowLogin");
    /**
     * The columns from UserName through GuestLogin, and PrintName and PassCode, use the
     * constructor with one more string argument. For example, Login passes "LOGIN" and then
     * "Login", and GuestLogin passes "Upload a Document" and then "GuestLogin".
     */
    public static final FieldDescriptor UserName = new FieldDescriptor(Table, "UserName", SqlDataType.getVarcharType(30), true, "UserName", "UserName");
    /**
     * Stored as a VARCHAR(30) text column, like the other login strings next to it.
     */
    public static final FieldDescriptor Password = new FieldDescriptor(Table, "Password", SqlDataType.getVarcharType(30), true, "Password", "Password");
    public static final FieldDescriptor Login = new FieldDescriptor(Table, "Login", SqlDataType.getVarcharType(30), true, "LOGIN", "Login");
    public static final FieldDescriptor Logout = new FieldDescriptor(Table, "Logout", SqlDataType.getVarcharType(30), true, "LOGOUT", "Logout");
    /**
     * At 60 characters this column is twice as wide as the other login texts. Its first string,
     * "Upload a Document", takes 17 of them.
     */
    public static final FieldDescriptor GuestLogin = new FieldDescriptor(Table, "GuestLogin", SqlDataType.getVarcharType(60), true, "Upload a Document", "GuestLogin");
    public static final FieldDescriptor PassCodeOption = new FieldDescriptor(Table, "PassCodeOption", SqlDataType.getBooleanType(), true, "PassCodeOption");
    public static final FieldDescriptor PrintName = new FieldDescriptor(Table, "PrintName", SqlDataType.getVarcharType(30), true, "Release ID", "PrintName");
    public static final FieldDescriptor PassCode = new FieldDescriptor(Table, "PassCode", SqlDataType.getVarcharType(30), true, "Release Code", "PassCode");
    /**
     * Latitude, Longitude and Height are VARCHAR(30) text columns, not numeric ones, so any
     * arithmetic on them needs parsing first.
     */
    public static final FieldDescriptor Latitude = new FieldDescriptor(Table, "Latitude", SqlDataType.getVarcharType(30), false, "Latitude of the location");
    public static final FieldDescriptor Longitude = new FieldDescriptor(Table, "Longitude", SqlDataType.getVarcharType(30), false, "Longitude of the location");
    public static final FieldDescriptor Height = new FieldDescriptor(Table, "Height", SqlDataType.getVarcharType(30), false, "Floor or height of the location");
    /**
     * Search tags, ServerURL and URL each allow up to 255 characters.
     */
    public static final FieldDescriptor SearchTags = new FieldDescriptor(Table, "SearchTags", SqlDataType.getVarcharType(255), false, "Search tags of the site");
    public static final FieldDescriptor Global = new FieldDescriptor(Table, "Global", SqlDataType.getBooleanType(), true, "Whether the site is shown to every customer");
    public static final FieldDescriptor ServerURL = new FieldDescriptor(Table, "ServerURL", SqlDataType.getVarcharType(255), false, "The print server URL of the site");
    public static final FieldDescriptor ShowGuest = new FieldDescriptor(Table, "ShowGuest", SqlDataType.getBooleanType(), true, "Whether guests may upload");
    /**
     * The address lines allow 100 characters each, City, State and Country 50 each, and PostalCode
     * 20.
     */
    public static final FieldDescriptor AddressLineOne = new FieldDescriptor(Table, "AddressLineOne", SqlDataType.getVarcharType(100), false, "First address line");
    public static final FieldDescriptor AddressLineTwo = new FieldDescriptor(Table, "AddressLineTwo", SqlDataType.getVarcharType(100), false, "Second address line");
    public static final FieldDescriptor City = new FieldDescriptor(Table, "City", SqlDataType.getVarcharType(50), false, "City");
    public static final FieldDescriptor State = new FieldDescriptor(Table, "State", SqlDataType.getVarcharType(50), false, "State");
    public static final FieldDescriptor Country = new FieldDescriptor(Table, "Country", SqlDataType.getVarcharType(50), false, "Country");
    public static final FieldDescriptor PostalCode = new FieldDescriptor(Table, "PostalCode", SqlDataType.getVarcharType(20), false, "Postal code");
    /**
     * The logo uses the binary image type rather than a VARCHAR column.
     */
    public static final FieldDescriptor LogoImage = new FieldDescriptor(Table, "LogoImage", SqlDataType.getBinaryImageType(), false, "The logo of the site");
    /**
     * Instruction and Message use the text type instead of a fixed VARCHAR width.
     */
    public static final FieldDescriptor Instruction = new FieldDescriptor(Table, "Instruction", SqlDataType.getTextType(), false, "The welcome instructions (HTML)");
    public static final FieldDescriptor Message = new FieldDescriptor(Table, "Message", SqlDataType.getTextType(), false, "The closing message (HTML)");
    public static final FieldDescriptor URL = new FieldDescriptor(Table, "URL", SqlDataType.getVarcharType(255), false, "The site web address");
    /**
     * A 60-character column, the same width as GuestLogin.
     */
    public static final FieldDescriptor SelectPrinter = new FieldDescriptor(Table, "SelectPrinter", SqlDataType.getVarcharType(60), false, "The printer selection prompt");
    public static final FieldDescriptor Direction = new FieldDescriptor(Table, "Direction", SqlDataType.getBooleanType(), true, "Whether directions are shown");

    /**
     * The primary key and the second index both receive AccountKey as their only column in the
     * static block.
     */
    public static final IndexDescriptor PK_ZPAYSITE = new IndexDescriptor(Table, "PK_ZPAYSITE");
    public static final IndexDescriptor IX_ZPAYSITE_ACCOUNT = new IndexDescriptor(Table, "IX_ZPAYSITE_ACCOUNT");

    /**
     * Initializing this relation reads AccountTable.Table, so AccountTable is initialized before
     * this class finishes.
     */
    public static final RelationDescriptor FK_ZPAYSITE_ACCOUNT = new RelationDescriptor(Table, "FK_ZPAYSITE_ACCOUNT", AccountTable.Table);

    static {
        PK_ZPAYSITE.addField(AccountKey);
        Table.setPrimaryKey(PK_ZPAYSITE);
        IX_ZPAYSITE_ACCOUNT.addField(AccountKey);
        Table.addIndex(IX_ZPAYSITE_ACCOUNT);
        // The argument order is AccountTable.AccountKey first, then this table's AccountKey.
        FK_ZPAYSITE_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
        Table.addRelation(FK_ZPAYSITE_ACCOUNT);
    }
}
