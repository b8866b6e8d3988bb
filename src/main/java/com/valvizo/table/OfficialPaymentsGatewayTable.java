/*
 * Describes the OfficialPaymentsGateway settings table: a gateway key, fee and deposit limits,
 * card acceptance, and the identifiers and timeout used with the Official Payments processor. Most
 * columns use the six-argument FieldDescriptor, whose fifth argument is a default written as text
 * even for boolean and numeric columns. The static block makes GatewayKey the primary key, indexes
 * it, and links it to AccountTable.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class OfficialPaymentsGatewayTable
        extends DatabaseTable {

    public static final TableDescriptor Table = new TableDescriptor("OfficialPaymentsGateway", "Official Payments Credit Card Gateway Settings.");

    /**
     * The Java name is Key but the column is GatewayKey; SQL text must use GatewayKey.
     */
    public static final FieldDescriptor Key =
            new FieldDescriptor(Table, "GatewayKey", SqlDataType.getIntegerType(), true, "The key for the gateway.");

    /**
     * The default "N" is given as text for a boolean column; Irreconcilable uses the same form.
     */
    public static final FieldDescriptor Active =
            new FieldDescriptor(Table, "Active", SqlDataType.getBooleanType(), true, "N", "Whether this gateway is active.");

    public static final FieldDescriptor GatewayFlatFee =
            new FieldDescriptor(Table, "GatewayFlatFee", SqlDataType.getNumericType(19, 4), true, "0.0", "Flat fee charged by the gateway.");

    public static final FieldDescriptor GatewayPercentFee =
            new FieldDescriptor(Table, "GatewayPercentFee", SqlDataType.getNumericType(19, 4), true, "0.0", "Percentage fee charged by the gateway.");

    /**
     * New rows default to a deposit range from 5.0 up to 25.0, both given as text.
     */
    public static final FieldDescriptor MinDeposit =
            new FieldDescriptor(Table, "MinDeposit", SqlDataType.getNumericType(19, 4), true, "5.0", "The minimum amount depositable with this gateway.");

    public static final FieldDescriptor MaxDeposit =
            new FieldDescriptor(Table, "MaxDeposit", SqlDataType.getNumericType(19, 4), true, "25.0", "The maximum amount depositable with this gateway.");

    public static final FieldDescriptor UserFlatFee =
            new FieldDescriptor(Table, "UserFlatFee", SqlDataType.getNumericType(19, 4), true, "0.0", "The fee charged to users for using the gateway.");

    public static final FieldDescriptor UserPercentFee =
            new FieldDescriptor(Table, "UserPercentFee", SqlDataType.getNumericType(19, 4), true, "0.0", "Percentage fee charged to users for using the gateway.");

    public static final FieldDescriptor UserAgreementURL =
            new FieldDescriptor(Table, "UserAgreementURL", SqlDataType.getVarcharType(255), true, "NONE", "The location of the User Agreement.");

    public static final FieldDescriptor Irreconcilable =
            new FieldDescriptor(Table, "Irreconcilable", SqlDataType.getBooleanType(), true, "N", "Whether not to store the last four numbers of card used with transaction");

    /**
     * Unlike the fee columns, this default is a whole number, matching the small integer type.
     */
    public static final FieldDescriptor CardsAccepted =
            new FieldDescriptor(Table, "CardsAccepted", SqlDataType.getSmallIntType(), true, "15", "Which charge card issuers are accepted by this gateway account");


    /**
     * Environment, ClientID, ProductID and TimeoutSeconds use the five-argument constructor, so
     * they carry no default value.
     */
    public static final FieldDescriptor Environment =
            new FieldDescriptor(Table, "Environment", SqlDataType.getIntegerType(), true, "The key of the environment for which this gateway is configured.");

    public static final FieldDescriptor ClientID =
            new FieldDescriptor(Table, "ClientID", SqlDataType.getVarcharType(64), true, "Identifier given by Official Payments for the client identifier.");

    public static final FieldDescriptor ProductID =
            new FieldDescriptor(Table, "ProductID", SqlDataType.getVarcharType(64), true, "Identifier given by Official Payments for the product.");

    public static final FieldDescriptor TimeoutSeconds =
            new FieldDescriptor(Table, "TimeoutSeconds", SqlDataType.getIntegerType(), true, "The amount of time in seconds to wait for a response from the Official Payments transaction processor.");

    /**
     * The default "cde-Default-0" is 13 characters, well within the 75 this column allows.
     */
    public static final FieldDescriptor CustomDataName =
            new FieldDescriptor(
                    Table, "CustomDataName",
                    SqlDataType.getVarcharType(75),
                    true,
                    "cde-Default-0",
                    "CDEs are used to capture custom data that is necessary to tie a payment to a person and product. The CDEs are defined by the client."
            );

    public static final IndexDescriptor PK_OFFICIALPAYMENTS = new IndexDescriptor(Table, "PK_OFFICIALPAYMENTS");
    public static final IndexDescriptor IX_OFFICIALPAYMENTS_ACCOUNT = new IndexDescriptor(Table, "IX_OFFICIALPAYMENTS_ACCOUNT");

    public static final RelationDescriptor FK_OFFICIALPAYMENTS_ACCOUNT = new RelationDescriptor(Table, "FK_OFFICIALPAYMENTS_ACCOUNT", AccountTable.Table);


    static {
        PK_OFFICIALPAYMENTS.addField(Key);
        Table.setPrimaryKey(PK_OFFICIALPAYMENTS);

        // The secondary index covers the same single column as the primary key.
        IX_OFFICIALPAYMENTS_ACCOUNT.addField(Key);
        Table.addIndex(IX_OFFICIALPAYMENTS_ACCOUNT);

        // GatewayKey is the local side of the relation and must equal an existing
        // AccountTable.AccountKey, so each gateway row is tied to one account by sharing its key.
        FK_OFFICIALPAYMENTS_ACCOUNT.addRelation(AccountTable.AccountKey, Key);
        Table.addRelation(FK_OFFICIALPAYMENTS_ACCOUNT);
    }

}
