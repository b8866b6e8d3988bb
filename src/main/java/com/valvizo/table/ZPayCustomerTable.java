/*
 * Describes the ZPayCustomer table: contact details, boolean flags and a group of text columns,
 * all keyed by an integer AccountKey. AccountKey serves three roles. It is the only primary key
 * column, the only column of IX_ZPAYCUSTOMER_ACCOUNT, and the local side of
 * FK_ZPAYCUSTOMER_ACCOUNT, which points at AccountTable.AccountKey. Static field initialisers run
 * in textual order before the static block, so every descriptor exists when the block links them.
 * Reading AccountTable.Table while building the relation triggers AccountTable's own static
 * initialisation first.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * ZPayCustomer Table Class definition
 *
 */
public class ZPayCustomerTable extends DatabaseTable {

    /**
     * TableDescriptor contains metadata about the table
     */
    public static final TableDescriptor Table = new TableDescriptor("ZPayCustomer", "null");

    /**
     * Definition for the Key field
     */
    public static final FieldDescriptor AccountKey = new FieldDescriptor(
            Table,
            "AccountKey",
            SqlDataType.getIntegerType(),
            true,
            null);
    /**
     * Definition for the FirstName field.
     */
    public static final FieldDescriptor FirstName = new FieldDescriptor(
            Table,
            "FirstName",
            SqlDataType.getVarcharType(30),
            false,
            "First Name of the contact at the Customer");
    /**
     * Definition for the LastName field.
     */
    public static final FieldDescriptor LastName = new FieldDescriptor(
            Table,
            "LastName",
            SqlDataType.getVarcharType(30),
            false,
            "Last Name of the contact at the Customer");

    /**
     * Definition for the PhoneNumber field.
     */
    public static final FieldDescriptor PhoneNumber = new FieldDescriptor(
            Table,
            "PhoneNumber",
            SqlDataType.getVarcharType(20),
            false,
            "Phone Number of the contact at the Customer");
    /**
     * Definition for the MobileNumber field.
     */
    public static final FieldDescriptor MobileNumber = new FieldDescriptor(
            Table,
            "MobileNumber",
            SqlDataType.getVarcharType(20),
            false,
            "Mobile Number of the contact at the Customer");

    /**
     * Definition for the EMail field.
     */
    public static final FieldDescriptor EMail = new FieldDescriptor(
            Table,
            "EMail",
            SqlDataType.getVarcharType(65),
            false,
            "Email of the contact at the Customer");

     /**
     * Definition for the Active field.
     */
    public static final FieldDescriptor Active = new FieldDescriptor(
            Table,
            "Active",
            SqlDataType.getBooleanType(),
            true,
            "Whether this entry is active.");

    /**
     * Definition for the Notes field.
     */
    public static final FieldDescriptor Notes = new FieldDescriptor(
            Table,
            "Notes",
            SqlDataType.getVarcharType(200),
            false,
            "Notes for the company");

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
     * PrintOption is a boolean that, like Active, passes true as the fourth argument and uses the
     * five-argument constructor.
     */
    public static final FieldDescriptor PrintOption = new FieldDescriptor(
            Table,
            "PrintOption",
            SqlDataType.getBooleanType(),
            true,
            "PrintOption");

    /**
     * ShowLogin's description is just its own column name, as with PrintOption and PassCodeOption.
     */
    public static final FieldDescriptor ShowLogin = new FieldDescriptor(
            Table,
            "ShowLogin",
            SqlDataType.getBooleanType(),
            true,
            "ShowLogin");
     /**
      * From here most calls take a sixth argument that in each case repeats the column name. The
      * fifth argument is free text; for UserName both match the name.
      */
     public static final FieldDescriptor UserName = new FieldDescriptor(
            Table,
            "UserName",
            SqlDataType.getVarcharType(30),
            true,
            "UserName", "UserName");
     /**
      * Password has the same type and 30-character width as UserName, and its fifth and sixth
      * arguments also both equal the column name.
      */
     public static final FieldDescriptor Password = new FieldDescriptor(
            Table,
            "Password",
            SqlDataType.getVarcharType(30),
            true,
            "Password", "Password");
     /**
      * Login's fifth argument differs from the column name only in letter case.
      */
     public static final FieldDescriptor Login = new FieldDescriptor(
            Table,
            "Login",
            SqlDataType.getVarcharType(30),
            true,
            "LOGIN", "Login");
      /**
       * Logout mirrors Login: the same 30-character width, with an upper-case fifth argument.
       */
      public static final FieldDescriptor Logout = new FieldDescriptor(
            Table,
            "Logout",
            SqlDataType.getVarcharType(30),
            true,
            "LOGOUT", "Logout");
      /**
       * GuestLogin is 60 characters wide, twice most of this group. Its fifth argument is a phrase
       * rather than a form of the column name.
       */
      public static final FieldDescriptor GuestLogin = new FieldDescriptor(
            Table,
            "GuestLogin",
            SqlDataType.getVarcharType(60),
            true,
            "Upload a Document", "GuestLogin");
     /**
      * PassCodeOption is a boolean set among the text columns and uses the five-argument form
      * without a repeated name.
      */
     public static final FieldDescriptor PassCodeOption = new FieldDescriptor(
            Table,
            "PassCodeOption",
            SqlDataType.getBooleanType(),
            true,
            "PassCodeOption");
     /**
      * PrintName's fifth argument is text unrelated in spelling to the column name, which appears
      * only as the sixth.
      */
     public static final FieldDescriptor PrintName = new FieldDescriptor(
            Table,
            "PrintName",
            SqlDataType.getVarcharType(30),
            true,
            "Release ID", "PrintName");
     /**
      * PassCode follows PrintName's pattern: 30 characters, with a fifth argument distinct from
      * the name.
      */
     public static final FieldDescriptor PassCode = new FieldDescriptor(
            Table,
            "PassCode",
            SqlDataType.getVarcharType(30),
            true,
            "Release Code", "PassCode");
    /**
     * SiteSelect is 60 characters wide like GuestLogin and is the last field before the key and
     * relation descriptors.
     */
    public static final FieldDescriptor SiteSelect = new FieldDescriptor(
            Table,
            "SiteSelect",
            SqlDataType.getVarcharType(60),
            true,
            "Select Your Branch", "SiteSelect");
    /**
     * Definition for the PK_ZPAYCUSTOMER primary key fields
     */
    public static final IndexDescriptor PK_ZPAYCUSTOMER = new IndexDescriptor(
            Table,
            "PK_ZPAYCUSTOMER");
    /**
     * Definition for the IX_ZPAYCUSTOMER_ACCOUNT index fields
     */
    public static final IndexDescriptor IX_ZPAYCUSTOMER_ACCOUNT = new IndexDescriptor(
            Table,
            "IX_ZPAYCUSTOMER_ACCOUNT");

    /**
     * Definition for the FK_ZPAYCUSTOMER_ACCOUNT relation
     */
    public static final RelationDescriptor FK_ZPAYCUSTOMER_ACCOUNT = new RelationDescriptor(
            Table,
            "FK_ZPAYCUSTOMER_ACCOUNT",
            AccountTable.Table);

    static {
        // AccountKey is added before setPrimaryKey, so the table receives a primary key that
        // already names its one column.
        PK_ZPAYCUSTOMER.addField(AccountKey);

        // Set the primary key for the table
        Table.setPrimaryKey(PK_ZPAYCUSTOMER);

        // The same AccountKey column also goes into a separate index; setUnique is not called on
        // this one.
        IX_ZPAYCUSTOMER_ACCOUNT.addField(AccountKey);
        // The index is registered only after its field is added, the same order used for the
        // primary key.
        Table.addIndex(IX_ZPAYCUSTOMER_ACCOUNT);

        // Add the relation to the table
        FK_ZPAYCUSTOMER_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
        // addRelation was given AccountTable.AccountKey first and this table's AccountKey second;
        // only after that is the relation registered on Table.
        Table.addRelation(FK_ZPAYCUSTOMER_ACCOUNT);
    }
}
