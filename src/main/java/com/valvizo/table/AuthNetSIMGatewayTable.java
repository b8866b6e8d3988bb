/*
 * Describes the AuthNetSIMGateway table, which stores settings for an Authorize.Net SIM credit
 * card gateway: fees, deposit limits, accepted cards, credentials and host details. Columns are
 * static FieldDescriptors on one Table descriptor. The static block sets GatewayKey as the primary
 * key, indexes it again, and adds a foreign-key relation to the Account table. Referencing
 * AccountTable's constants makes that class initialize first, so its descriptors exist before the
 * relation uses them.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * Authorize.Net SIM gateway table definition.
 */
public class AuthNetSIMGatewayTable extends DatabaseTable {

    public static final TableDescriptor Table = new TableDescriptor("AuthNetSIMGateway", "Authorize.Net SIM Credit Card Gateway Settings.");

    /**
     * The Java constant is Key while the column is GatewayKey; it backs the primary key, the
     * secondary index and the relation to AccountTable.
     */
    public static final FieldDescriptor Key = new FieldDescriptor(Table, "GatewayKey", SqlDataType.getIntegerType(), true, "The key for the gateway.");
    public static final FieldDescriptor Active = new FieldDescriptor(Table, "Active", SqlDataType.getBooleanType(), true, "N", "Whether this gateway is active.");
    /**
     * All four fee columns and both deposit limits use numeric(19, 4): up to 19 digits with 4
     * after the decimal point, leaving 15 before it, so 25.0 is held as 25.0000.
     */
    public static final FieldDescriptor GatewayFlatFee = new FieldDescriptor(Table, "GatewayFlatFee", SqlDataType.getNumericType(19, 4), true, "0.0", "Flat fee charged by the gateway.");
    public static final FieldDescriptor GatewayPercentFee = new FieldDescriptor(Table, "GatewayPercentFee", SqlDataType.getNumericType(19, 4), true, "0.0", "Percentage fee charged by the gateway.");
    /**
     * Its extra string is 5.0 and MaxDeposit's is 25.0, so the two start out as a range of 5.0 to
     * 25.0.
     */
    public static final FieldDescriptor MinDeposit = new FieldDescriptor(Table, "MinDeposit", SqlDataType.getNumericType(19, 4), true, "5.0", "The minimum amount depositable with this gateway.");
    public static final FieldDescriptor MaxDeposit = new FieldDescriptor(Table, "MaxDeposit", SqlDataType.getNumericType(19, 4), true, "25.0", "The maximum amount depositable with this gateway.");
    public static final FieldDescriptor UserFlatFee = new FieldDescriptor(Table, "UserFlatFee", SqlDataType.getNumericType(19, 4), true, "0.0", "The fee charged to users for using the gateway.");
    public static final FieldDescriptor UserPercentFee = new FieldDescriptor(Table, "UserPercentFee", SqlDataType.getNumericType(19, 4), true, "0.0", "Percentage fee charged to users for using the gateway.");
    public static final FieldDescriptor UserAgreementURL = new FieldDescriptor(Table, "UserAgreementURL", SqlDataType.getVarcharType(255), true, "NONE", "The location of the User Agreement.");
    public static final FieldDescriptor Irreconcilable = new FieldDescriptor(Table, "Irreconcilable", SqlDataType.getBooleanType(), true, "N", "Whether not to store the last four numbers of card used with transaction");
    public static final FieldDescriptor CardsAccepted = new FieldDescriptor(Table, "CardsAccepted", SqlDataType.getSmallIntType(), true, "15", "Which charge card issuers are accepted by this gateway account");
    /**
     * ItemName, APILoginId, TransKey and ExternalHostname are passed false in the fourth argument,
     * unlike the other columns here.
     */
    public static final FieldDescriptor ItemName = new FieldDescriptor(Table, "ItemName", SqlDataType.getVarcharType(255), false, "The Item Name when adding funds to a ValviZo account.");
    public static final FieldDescriptor APILoginId = new FieldDescriptor(Table, "APILoginId", SqlDataType.getVarcharType(20), false, "The login ID of the account funds are being deposited.");
    public static final FieldDescriptor TransKey = new FieldDescriptor(Table, "TransKey", SqlDataType.getVarcharType(16), false, "The transaction Id that is used to authenticate when submitting transactions.");
    public static final FieldDescriptor MD5HashValue = new FieldDescriptor(Table, "MD5HashValue", SqlDataType.getVarcharType(16), true, "The MD5-Hash Value is configured on the Merchant Website to verify postback information.");
    public static final FieldDescriptor Environment = new FieldDescriptor(Table, "Environment", SqlDataType.getIntegerType(), true, "The key of the environment for which this gateway is configured.");
    public static final FieldDescriptor ExternalHostname = new FieldDescriptor(Table, "ExternalHostname", SqlDataType.getVarcharType(60), false, "The external hostname of the GTX server so that Authorize.Net servers can access this server to send us confirmation receipts.");


    public static final IndexDescriptor PK_AUTHNETSIMGATEWAY = new IndexDescriptor(Table, "PK_AUTHNETSIMGATEWAY");
    public static final IndexDescriptor IX_AUTHNETSIMGATEWAY_ACCOUNT = new IndexDescriptor(Table, "IX_AUTHNETSIMGATEWAY_ACCOUNT");

    /**
     * The relation is created against AccountTable.Table, so it points from this table to Account;
     * the column pairing is filled in by the static block.
     */
    public static final RelationDescriptor FK_AUTHNETSIMGATEWAY_ACCOUNT = new RelationDescriptor(Table, "FK_AUTHNETSIMGATEWAY_ACCOUNT", AccountTable.Table);

    static {
        PK_AUTHNETSIMGATEWAY.addField(Key);
        Table.setPrimaryKey(PK_AUTHNETSIMGATEWAY);
        // The secondary index covers the same single column as the primary key.
        IX_AUTHNETSIMGATEWAY_ACCOUNT.addField(Key);
        Table.addIndex(IX_AUTHNETSIMGATEWAY_ACCOUNT);
        // Pairs AccountTable.AccountKey with this table's GatewayKey, in the same argument order
        // BlackboardTable uses for its account key; the pairing is filled before addRelation
        // registers the relation on the table.
        FK_AUTHNETSIMGATEWAY_ACCOUNT.addRelation(AccountTable.AccountKey, Key);
        Table.addRelation(FK_AUTHNETSIMGATEWAY_ACCOUNT);
    }
}
