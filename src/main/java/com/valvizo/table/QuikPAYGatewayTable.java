/*
 * Declares the schema of the QuikPAY credit card gateway settings table as static descriptors, one
 * per column, plus a primary key, an index and a foreign key to AccountTable. Most columns use the
 * FieldDescriptor form that takes an extra default-value string between the boolean flag and the
 * description. The rest use the shorter form with no default. The static block runs after all
 * field initializers and uses the single Key column for the primary key, the index and the
 * relation.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class QuikPAYGatewayTable extends DatabaseTable {

    /**
     * The database name is the literal string given here, not derived from the class name; unlike
     * QRule or ResourceLink, it ends in Table.
     */
    public static final TableDescriptor Table =
            new TableDescriptor("QuikPAYGatewayTable", "QuikPAY Credit Card Gateway Settings.");

    public static final FieldDescriptor Key =
            new FieldDescriptor(Table, "GatewayKey", SqlDataType.getIntegerType(), true, "The key for the gateway.");
    /**
     * Boolean defaults are written as the string N, here and for Irreconcilable below.
     */
    public static final FieldDescriptor Active =
            new FieldDescriptor(Table, "Active", SqlDataType.getBooleanType(), true, "N", "Whether this gateway is active.");
    /**
     * All six money and fee columns share the numeric type built with 19 and 4, and their defaults
     * are decimal strings: 0.0 for the fees, 5.0 for MinDeposit and 25.0 for MaxDeposit.
     */
    public static final FieldDescriptor GatewayFlatFee =
            new FieldDescriptor(Table, "GatewayFlatFee", SqlDataType.getNumericType(19, 4), true, "0.0", "Flat fee charged by the gateway.");
    public static final FieldDescriptor GatewayPercentFee =
            new FieldDescriptor(Table, "GatewayPercentFee", SqlDataType.getNumericType(19, 4), true, "0.0", "Percentage fee charged by the gateway.");
    public static final FieldDescriptor MinDeposit =
            new FieldDescriptor(Table, "MinDeposit", SqlDataType.getNumericType(19, 4), true, "5.0", "The minimum amount depositable with this gateway.");
    public static final FieldDescriptor MaxDeposit =
            new FieldDescriptor(Table, "MaxDeposit", SqlDataType.getNumericType(19, 4), true, "25.0", "The maximum amount depositable with this gateway.");
    public static final FieldDescriptor UserFlatFee =
            new FieldDescriptor(Table, "UserFlatFee", SqlDataType.getNumericType(19, 4), true, "0.0", "The fee charged to users for using the gateway.");
    public static final FieldDescriptor UserPercentFee =
            new FieldDescriptor(Table, "UserPercentFee", SqlDataType.getNumericType(19, 4), true, "0.0", "Percentage fee charged to users for using the gateway.");
    /**
     * The default NONE is a literal string, not a database null.
     */
    public static final FieldDescriptor UserAgreementURL =
            new FieldDescriptor(Table, "UserAgreementURL", SqlDataType.getVarcharType(255), true, "NONE", "The location of the User Agreement.");
    public static final FieldDescriptor Irreconcilable =
            new FieldDescriptor(Table, "Irreconcilable", SqlDataType.getBooleanType(), true, "N", "Whether not to store the last four numbers of card used with transaction");
    /**
     * CardsAccepted is a small integer whose default is given as the string 15.
     */
    public static final FieldDescriptor CardsAccepted =
            new FieldDescriptor(Table, "CardsAccepted", SqlDataType.getSmallIntType(), true, "15", "Which charge card issuers are accepted by this gateway account");
    /**
     * Server through RetriesAllowed use the shorter constructor and so carry no default value.
     */
    public static final FieldDescriptor Server =
            new FieldDescriptor(Table, "Server", SqlDataType.getVarcharType(255), true, "The location of the QuikPAY server.");
    /**
     * The encryption is stated only in the description; this descriptor itself declares a plain
     * 255-character varchar.
     */
    public static final FieldDescriptor SecretKey =
            new FieldDescriptor(Table, "SecretKey", SqlDataType.getVarcharType(255), true, "An encrypted copy of the secret key used by the QuikPAY system.");
    public static final FieldDescriptor OrderType =
            new FieldDescriptor(Table, "OrderType", SqlDataType.getVarcharType(255), true, "The Order Type when adding funds to ValviZo.");
    public static final FieldDescriptor OrderDescription =
            new FieldDescriptor(Table, "OrderDescription", SqlDataType.getVarcharType(255), true, "The Order Description when adding funds to ValviZo.");
    public static final FieldDescriptor RetriesAllowed =
            new FieldDescriptor(Table, "RetriesAllowed", SqlDataType.getIntegerType(), true, "The number of retries allowed.");

    // Indices
    public static final IndexDescriptor PK_QUIKPAYGATEWAY =
            new IndexDescriptor(Table, "PK_QUIKPAYGATEWAY");
    public static final IndexDescriptor IX_QUIKPAYGATEWAY_ACCOUNT =
            new IndexDescriptor(Table, "IX_QUIKPAYGATEWAY_ACCOUNT");

    // Relations
    public static final RelationDescriptor FK_QUIKPAYGATEWAY_ACCOUNT =
            new RelationDescriptor(Table, "FK_QUIKPAYGATEWAY_ACCOUNT", AccountTable.Table);

    static {
        // Key is used three times below: as the primary key column, as the only column of
        // IX_QUIKPAYGATEWAY_ACCOUNT, and as the local side of the relation.
        PK_QUIKPAYGATEWAY.addField(Key);
        Table.setPrimaryKey(PK_QUIKPAYGATEWAY);

        IX_QUIKPAYGATEWAY_ACCOUNT.addField(Key);
        Table.addIndex(IX_QUIKPAYGATEWAY_ACCOUNT);
        // The referenced AccountTable.AccountKey comes first and the local Key second, so each
        // gateway's own key value is matched against an account key.
        FK_QUIKPAYGATEWAY_ACCOUNT.addRelation(AccountTable.AccountKey, Key);
        Table.addRelation(FK_QUIKPAYGATEWAY_ACCOUNT);
    }
}
