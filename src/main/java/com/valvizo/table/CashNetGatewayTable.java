/*
 * Describes the CashNetGateway table as static descriptors: one TableDescriptor, a FieldDescriptor
 * for each fee, deposit limit, card and CashNet connection column, and the primary key, index and
 * foreign-key descriptors. Each descriptor is created against Table as the class initializes. The
 * static block at the end then fills the key and index with their column and registers them on
 * Table, along with the relation to AccountTable. Code that reads or writes gateway settings can
 * refer to these constants for the table and its columns.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class CashNetGatewayTable extends DatabaseTable {
    public static final TableDescriptor Table = new TableDescriptor(
            "CashNetGateway",
            "CashNet Credit Card Gateway Settings.");

    /**
     * Key is the only column the static block places in the primary key, the account index and the
     * account relation.
     */
    public static final FieldDescriptor Key = new FieldDescriptor(
            Table,
            "GatewayKey",
            SqlDataType.getIntegerType(),
            true,
            "The key for the gateway.");

    /**
     * Active and Irreconcilable are boolean columns that pass the extra string N ahead of the
     * description, while Key uses the shorter constructor with no such string.
     */
    public static final FieldDescriptor Active = new FieldDescriptor(
            Table,
            "Active",
            SqlDataType.getBooleanType(),
            true,
            "N",
            "Whether this gateway is active.");

    /**
     * All six fee and deposit columns use NUMERIC(19,4). Read as SQL precision and scale, that is
     * 19 digits in total with 4 after the point, so at most 15 before it; a value such as 25.0 is
     * held as 25.0000.
     */
    public static final FieldDescriptor GatewayFlatFee = new FieldDescriptor(
            Table,
            "GatewayFlatFee",
            SqlDataType.getNumericType(19,4),
            true,
            "0.0",
            "Flat fee charged by the gateway.");

    public static final FieldDescriptor GatewayPercentFee = new FieldDescriptor(
            Table,
            "GatewayPercentFee",
            SqlDataType.getNumericType(19,4),
            true,
            "0.0",
            "Percentage fee charged by the gateway.");

    /**
     * MinDeposit and MaxDeposit carry the strings 5.0 and 25.0; nothing in this class ties the two
     * columns together, so no constraint here keeps the minimum at or below the maximum.
     */
    public static final FieldDescriptor MinDeposit = new FieldDescriptor(
            Table,
            "MinDeposit",
            SqlDataType.getNumericType(19,4),
            true,
            "5.0",
            "The minimum amount depositable with this gateway.");

    public static final FieldDescriptor MaxDeposit = new FieldDescriptor(
            Table,
            "MaxDeposit",
            SqlDataType.getNumericType(19,4),
            true,
            "25.0",
            "The maximum amount depositable with this gateway.");

    public static final FieldDescriptor UserFlatFee = new FieldDescriptor(
            Table,
            "UserFlatFee",
            SqlDataType.getNumericType(19,4),
            true,
            "0.0",
            "The fee charged to users for using the gateway.");

    public static final FieldDescriptor UserPercentFee = new FieldDescriptor(
            Table,
            "UserPercentFee",
            SqlDataType.getNumericType(19,4),
            true,
            "0.0",
            "Percentage fee charged to users for using the gateway.");

    /**
     * The extra string here is the literal text NONE rather than a URL.
     */
    public static final FieldDescriptor UserAgreementURL = new FieldDescriptor(
            Table,
            "UserAgreementURL",
            SqlDataType.getVarcharType(255),
            true,
            "NONE",
            "The location of the User Agreement.");

    public static final FieldDescriptor Irreconcilable = new FieldDescriptor(
            Table,
            "Irreconcilable",
            SqlDataType.getBooleanType(),
            true,
            "N",
            "Whether not to store the last four numbers of card used with transaction");

    /**
     * A SMALLINT column whose extra string is 15, given as text like every other such value in
     * these descriptors.
     */
    public static final FieldDescriptor CardsAccepted = new FieldDescriptor(
            Table,
            "CardsAccepted",
            SqlDataType.getSmallIntType(),
            true,
            "15",
            "Which charge card issuers are accepted by this gateway account");

    /**
     * SiteUrl through RetriesAllowed use the five-argument constructor, so they carry no extra
     * string before the description.
     */
    public static final FieldDescriptor SiteUrl = new FieldDescriptor(
            Table,
            "SiteUrl",
            SqlDataType.getVarcharType(255),
            true,
            "The location of the CashNet server.");

    public static final FieldDescriptor MerchantID = new FieldDescriptor(
            Table,
            "MerchantID",
            SqlDataType.getVarcharType(255),
            true,
            "The CASHNet Merchant ID.");

    public static final FieldDescriptor CustCode = new FieldDescriptor(
            Table,
            "CustCode",
            SqlDataType.getVarcharType(255),
            true,
            "The Customer code into which the transaction is tagged.");

    /**
     * The column name given to the descriptor is IdemCode while the constant is ItemCode; renaming
     * one does not rename the other.
     */
    public static final FieldDescriptor ItemCode = new FieldDescriptor(
            Table,
            "IdemCode",
            SqlDataType.getVarcharType(255),
            true,
            "The Item Code which identified the type of goods being sold.");

    public static final FieldDescriptor RetriesAllowed = new FieldDescriptor(
            Table,
            "RetriesAllowed",
            SqlDataType.getIntegerType(),
            true,
            "The number of retries allowed.");

    /**
     * The five CashNet authentication and reference columns below size key values at 100
     * characters and parameter or reference names at 55.
     */
    public static final FieldDescriptor MerchReqAuthKey = new FieldDescriptor(
            Table,
            "MerchReqAuthKey",
            SqlDataType.getVarcharType(100),
            true,
            "",
            "This is the shared secret authentication key as defined in the CashNet settings."
                    +
                    " This value is defined in the CashNet System Setup's under Merchant settings "
                    +
                    "(see field labeled 'Checkout Request Authentication Key'). This value is required for security reasons.");

    public static final FieldDescriptor MerchReqDigestParam = new FieldDescriptor(
            Table,
            "MerchReqDigestParam",
            SqlDataType.getVarcharType(55),
            true,
            "",
            "This is the name of the request parameter that will hold the message authentication code or "
                    +
                    "digest. This will default to 'digest'.  This value is defined in the CashNet System Setup's under "
                    +
                    "Merchant settings (see field labeled 'Checkout Request Parameter Name').");

    /**
     * The constant and the column string are both spelled TranResponseEncyptionKey, so the code
     * name and the column name match as written.
     */
    public static final FieldDescriptor TranResponseEncyptionKey = new FieldDescriptor(
            Table,
            "TranResponseEncyptionKey",
            SqlDataType.getVarcharType(100),
            true,
            "",
            "This is the secret encryption key that the ValviZo gateway to uses to encode and "
                    +
                    "decode the required values. Since the ValviZo payment gateway will include this in the initial "
                    +
                    "request, we can verify that the request originated with us.");

    public static final FieldDescriptor TranResponseDigestRefType = new FieldDescriptor(
            Table,
            "TranResponseDigestRefType",
            SqlDataType.getVarcharType(55),
            true,
            "",
            "This is the parameter the ValviZo gateway uses to pass the encrypted transaction values "
                    +
                    "to CashNet so the CashNet responses can be securely verified. This will default to 'GSDIGEST'.  This parameter "
                    +
                    "must be setup as a valid reference type in the CashNet System Settings.");

    public static final FieldDescriptor TranKeyRefType = new FieldDescriptor(
            Table,
            "TranKeyRefType",
            SqlDataType.getVarcharType(55),
            true,
            "",
            "This is the parameter the ValviZo gateway uses to pass local transaction key. This will default "
                    +
                    "to 'CCTRANNUM'.  This parameter must be setup as a valid reference type in the CashNet System Settings.");

    /**
     * Created with a name only; its column is added in the static block before Table.setPrimaryKey
     * receives it.
     */
    public static final IndexDescriptor PK_CASHNETGATEWAY = new IndexDescriptor(
            Table,
            "PK_CASHNETGATEWAY");

    public static final IndexDescriptor IX_CASHNETGATEWAY_ACCOUNT = new IndexDescriptor(
            Table,
            "IX_CASHNETGATEWAY_ACCOUNT");

    /**
     * Reading AccountTable.Table here makes Java initialize AccountTable first if its
     * initialization has not started, so the target table descriptor exists before this relation
     * is built.
     */
    public static final RelationDescriptor FK_CASHNETGATEWAY_ACCOUNT = new RelationDescriptor(
            Table,
            "FK_CASHNETGATEWAY_ACCOUNT",
            AccountTable.Table);

    static {
        //Set up CashNetGateway Table
        PK_CASHNETGATEWAY.addField(Key);
        // Java runs static field initializers and this block in textual order, so every descriptor
        // above is already built here; if the block were placed above the declarations, it would
        // see null fields. The key gets its column before it is handed to Table.
        Table.setPrimaryKey(PK_CASHNETGATEWAY);

        IX_CASHNETGATEWAY_ACCOUNT.addField(Key);
        // The account index is also built over Key, the same single column as the primary key.
        Table.addIndex(IX_CASHNETGATEWAY_ACCOUNT);

        // addRelation takes the referenced AccountTable column first and the local column second,
        // the same order the other tables in this package use; the relation is complete before
        // Table.addRelation registers it.
        FK_CASHNETGATEWAY_ACCOUNT.addRelation(AccountTable.AccountKey, Key);
        Table.addRelation(FK_CASHNETGATEWAY_ACCOUNT);
    }
}
