/*
 * Describes the PayflowLinkGateway table of credit card gateway settings as static descriptors.
 * The TableDescriptor is declared first because every field, index and relation descriptor is
 * built from it, and Java initializes static fields in textual order. The static block then makes
 * GatewayKey the primary key, indexes it, and links it to AccountTable.AccountKey, so each gateway
 * row is keyed by an account's key.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class PayflowLinkGatewayTable extends DatabaseTable
{
	// Class Members

    public static final TableDescriptor Table  = new TableDescriptor("PayflowLinkGateway",
            "Payflow Link Credit Card Gateway Settings.");

    /**
     * The constant is Key and the column is GatewayKey. It is the only field used by the primary
     * key, the index and the account relation.
     */
    public static final FieldDescriptor Key  = new FieldDescriptor(Table,  "GatewayKey",
    		SqlDataType.getIntegerType(), true, "The key for the gateway.");

    /**
     * This boolean column passes the string N ahead of the description, as Irreconcilable does,
     * using the five-argument constructor.
     */
    public static final FieldDescriptor Active  = new FieldDescriptor(Table,  "Active",
            SqlDataType.getBooleanType(), true, "N", "Whether this gateway is active.");
    
    /**
     * NUMERIC(19, 4) keeps four decimal places, so 5.0 is held as 5.0000. All six fee and deposit
     * columns share this type.
     */
    public static final FieldDescriptor GatewayFlatFee  = new FieldDescriptor(Table,  "GatewayFlatFee",
    		SqlDataType.getNumericType(19, 4), true, "0.0", "Flat fee charged by the gateway.");
    
    public static final FieldDescriptor GatewayPercentFee  = new FieldDescriptor(Table,  "GatewayPercentFee",
    		SqlDataType.getNumericType(19, 4), true, "0.0", "Percentage fee charged by the gateway.");
    
    public static final FieldDescriptor MinDeposit  = new FieldDescriptor(Table,  "MinDeposit",
    		SqlDataType.getNumericType(19, 4), true, "5.0", "The minimum amount depositable with this gateway.");
    
    public static final FieldDescriptor MaxDeposit  = new FieldDescriptor(Table,  "MaxDeposit",
    		SqlDataType.getNumericType(19, 4), true, "25.0", "The maximum amount depositable with this gateway.");
    
    public static final FieldDescriptor UserFlatFee  = new FieldDescriptor(Table,  "UserFlatFee",
    		SqlDataType.getNumericType(19, 4), true, "0.0", "The fee charged to users for using the gateway.");
    
    public static final FieldDescriptor UserPercentFee  = new FieldDescriptor(Table,  "UserPercentFee",
    		SqlDataType.getNumericType(19, 4), true, "0.0", "Percentage fee charged to users for using the gateway.");
    
    public static final FieldDescriptor UserAgreementURL  = new FieldDescriptor(Table,  "UserAgreementURL",
    		SqlDataType.getVarcharType(255), true, "NONE", "The location of the User Agreement.");
    
    public static final FieldDescriptor Irreconcilable  = new FieldDescriptor(Table,  "Irreconcilable",
    		SqlDataType.getBooleanType(), true, "N", "Whether not to store the last four numbers of card used with transaction");
    
    /**
     * SMALLINT column whose extra string argument is 15.
     */
    public static final FieldDescriptor CardsAccepted  = new FieldDescriptor(Table,  "CardsAccepted",
    		SqlDataType.getSmallIntType(), true, "15", "Which charge card issuers are accepted by this gateway account");
        
    /**
     * Integer key of an environment; the static block declares no index or relation for it.
     */
    public static final FieldDescriptor Environment  = new FieldDescriptor(Table,  "Environment",
    		SqlDataType.getIntegerType(), true,	"The key of the environment for which this gateway is configured.");
        
    /**
     * The constant User maps to the column Username. User and Vendor share the same 64-character
     * width and the same description text.
     */
    public static final FieldDescriptor User  = new FieldDescriptor(Table,  "Username",
    		SqlDataType.getVarcharType(64),	true, "If you set up one or more additional users on the account, this value is the ID of the user authorized to process transactions. If, however, you have not set up additional" +
    				"\nusers on the account, USER has the same value as VENDOR. Limitations: Sixty-four alphanumeric, case-sensitive characters.");
    
    public static final FieldDescriptor Vendor  = new FieldDescriptor(Table,  "Vendor",
    		SqlDataType.getVarcharType(64),	true, "If you set up one or more additional users on the account, this value is the ID of the user authorized to process transactions. If, however, you have not set up additional" +
    				"\nusers on the account, USER has the same value as VENDOR. Limitations: Sixty-four alphanumeric, case-sensitive characters.");

    /**
     * Uses the four-argument form with no boolean flag, unlike every other field in this table.
     */
    public static final FieldDescriptor Partner  = new FieldDescriptor(Table,  "Partner",
    		SqlDataType.getVarcharType(64),	"The ID provided to you by the authorized PayPal Reseller who registered you for the Payflow SDK. If you purchased your account directly from PayPal, use PayPal." +
    				"\nLimitations: Sixty-four alphanumeric, case-sensitive characters.");

    /**
     * Starts empty; the static block adds Key and registers it as the primary key.
     */
    public static final IndexDescriptor PK_PAYFLOWLINKGATEWAY = 
            new IndexDescriptor(Table, "PK_PAYFLOWLINKGATEWAY");
    
    public static final IndexDescriptor IX_PAYFLOWLINKGATEWAY_ACCOUNT = 
            new IndexDescriptor(Table, "IX_PAYFLOWLINKGATEWAY_ACCOUNT");
        
    public static final RelationDescriptor FK_PAYFLOWLINKGATEWAY_ACCOUNT = 
            new RelationDescriptor(Table, "FK_PAYFLOWLINKGATEWAY_ACCOUNT", AccountTable.Table);

	static{
		
		PK_PAYFLOWLINKGATEWAY.addField(Key);
		Table.setPrimaryKey(PK_PAYFLOWLINKGATEWAY);

		// Indexes GatewayKey alone, the same single column as the primary key.
		IX_PAYFLOWLINKGATEWAY_ACCOUNT.addField(Key);
		Table.addIndex(IX_PAYFLOWLINKGATEWAY_ACCOUNT);
		
		// The referenced column AccountTable.AccountKey comes first and the local Key second, the
		// same argument order used for addRelation in PayStationTable.
		FK_PAYFLOWLINKGATEWAY_ACCOUNT.addRelation(AccountTable.AccountKey, Key);
		Table.addRelation(FK_PAYFLOWLINKGATEWAY_ACCOUNT);
		
	}
}
