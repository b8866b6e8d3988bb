/*
 * Declares the schema for the PayflowProGateway table as static descriptors. The table descriptor
 * is created first, then one FieldDescriptor per column, then the index and relation descriptors.
 * The static block runs after all of those initializers and wires them together: it fills the
 * primary key and secondary index with their columns, links the gateway key to the account table,
 * and registers each on the table descriptor. Other code reads these public constants instead of
 * spelling column names, so the Java constant name and the SQL column name can differ, as with
 * User and Username.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * The Class PayflowProGatewayTable.
 * This table stores payflow pro gateway settings.
 */
public class PayflowProGatewayTable extends DatabaseTable
{
	/**
	 * Declared before every other constant because Java runs static initializers in textual order;
	 * each field, index and relation below passes Table to its constructor and would receive null
	 * if it came later.
	 */
	public static final TableDescriptor		Table					= new TableDescriptor("PayflowProGateway", "PayflowPro Credit Card Gateway Settings.");

	/**
	 * The gateway key is the sole primary key column and also the local side of the account
	 * relation set up in the static block.
	 */
	public static final FieldDescriptor		Key						= new FieldDescriptor(Table, "GatewayKey", SqlDataType.getIntegerType(), true, "The key for the gateway.");

	/**
	 * Boolean and numeric columns here use the six-argument constructor, with an extra string
	 * before the description: "N" for the flags, "0.0" for fees, "5.0" and "25.0" for the deposit
	 * limits.
	 */
	public static final FieldDescriptor		Active					= new FieldDescriptor(Table, "Active", SqlDataType.getBooleanType(), true, "N", "Whether this gateway is active.");
	public static final FieldDescriptor		GatewayFlatFee			= new FieldDescriptor(Table, "GatewayFlatFee", SqlDataType.getNumericType(19, 4), true, "0.0", "Flat fee charged by the gateway.");
	public static final FieldDescriptor		GatewayPercentFee		= new FieldDescriptor(Table, "GatewayPercentFee", SqlDataType.getNumericType(19, 4), true, "0.0", "Percentage fee charged by the gateway.");
	public static final FieldDescriptor		MinDeposit				= new FieldDescriptor(Table, "MinDeposit", SqlDataType.getNumericType(19, 4), true, "5.0", "The minimum amount depositable with this gateway.");
	public static final FieldDescriptor		MaxDeposit				= new FieldDescriptor(Table, "MaxDeposit", SqlDataType.getNumericType(19, 4), true, "25.0", "The maximum amount depositable with this gateway.");
	public static final FieldDescriptor		UserFlatFee				= new FieldDescriptor(Table, "UserFlatFee", SqlDataType.getNumericType(19, 4), true, "0.0", "The fee charged to users for using the gateway.");
	public static final FieldDescriptor		UserPercentFee			= new FieldDescriptor(Table, "UserPercentFee", SqlDataType.getNumericType(19, 4), true, "0.0", "Percentage fee charged to users for using the gateway.");
	public static final FieldDescriptor		UserAgreementURL		= new FieldDescriptor(Table, "UserAgreementURL", SqlDataType.getVarcharType(255), true, "NONE", "The location of the User Agreement.");
	public static final FieldDescriptor		Irreconcilable			= new FieldDescriptor(Table, "Irreconcilable", SqlDataType.getBooleanType(), true, "N", "Whether not to store the last four numbers of card used with transaction");
	
	/**
	 * Stored as a small integer with the string "15" passed before the description.
	 */
	public static final FieldDescriptor		CardsAccepted			= new FieldDescriptor(Table, "CardsAccepted", SqlDataType.getSmallIntType(), true, "15", "Which charge card issuers are accepted by this gateway account");
	/**
	 * Uses the five-argument form with no extra string, like the key column.
	 */
	public static final FieldDescriptor		Environment				= new FieldDescriptor(Table, "Environment", SqlDataType.getIntegerType(), true, "The key of the environment for which this gateway is configured.");
	/**
	 * The description text contains an embedded newline, which is kept as part of the stored
	 * description; Vendor carries the same text.
	 */
	public static final FieldDescriptor		User					= new FieldDescriptor(Table, "Username", SqlDataType.getVarcharType(64), true, "If you set up one or more additional users on the account, this value is the ID of the user authorized to process transactions. If, however, you have not set up additional\nusers on the account, USER has the same value as VENDOR. Limitations: Sixty-four alphanumeric, case-sensitive characters.");
	public static final FieldDescriptor		Vendor					= new FieldDescriptor(Table, "Vendor", SqlDataType.getVarcharType(64), true, "If you set up one or more additional users on the account, this value is the ID of the user authorized to process transactions. If, however, you have not set up additional\nusers on the account, USER has the same value as VENDOR. Limitations: Sixty-four alphanumeric, case-sensitive characters.");
	/**
	 * Unlike most columns in this table, the boolean flag is false here, as it is for
	 * TimeoutSeconds and the four invoice and transaction text columns below.
	 */
	public static final FieldDescriptor		Partner					= new FieldDescriptor(Table, "Partner", SqlDataType.getVarcharType(64), false, "The ID provided to you by the authorized PayPal Reseller who registered you for the Payflow SDK. If you purchased your account directly from PayPal, use PayPal.\nLimitations: Sixty-four alphanumeric, case-sensitive characters.");
	public static final FieldDescriptor		Password				= new FieldDescriptor(Table, "Password", SqlDataType.getVarcharType(80), true, "Your merchant login ID that you created when you registered for the account. Limitations: Sixty-four alphanumeric, case-sensitive characters");
	public static final FieldDescriptor		TimeoutSeconds			= new FieldDescriptor(Table, "TimeoutSeconds", SqlDataType.getIntegerType(), false, "The amount of time in seconds to wait for a connection and then for a response from the T-Link web service.");
	public static final FieldDescriptor		InvoiceMerchantName		= new FieldDescriptor(Table, "InvoiceMerchantName", SqlDataType.getVarcharType(38), false, "Optional Merchant Service Name field that will map to the merchant service name of on the invoice");
	public static final FieldDescriptor		InvoiceMerchantDescription = new FieldDescriptor(Table, "InvoiceMerchantDescription", SqlDataType.getVarcharType(128), false, "Optional merchant description for the user invoice");
	public static final FieldDescriptor		TransactionComment1		= new FieldDescriptor(Table, "TransactionComment1", SqlDataType.getVarcharType(128), false, "Optional comment line for the Payflow transaction ");
	public static final FieldDescriptor		PurchaseOrderNumber		= new FieldDescriptor(Table, "PurchaseOrderNum", SqlDataType.getVarcharType(17), false, "Optional Purchase Order field for mapping to the PONUM field of the invoice ");

	/**
	 * Filled only in the static block, since its column must already exist when addField is
	 * called.
	 */
	public static final IndexDescriptor		PK_PAYFLOWPROGATEWAY	= new IndexDescriptor(Table, "PK_PAYFLOWPROGATEWAY");

	/**
	 * Covers the same single Key column and is the index paired with the account relation.
	 */
	public static final IndexDescriptor		IX_PAYFLOWPROGATEWAY_ACCOUNT = new IndexDescriptor(Table, "IX_PAYFLOWPROGATEWAY_ACCOUNT");
	/**
	 * Creating this relation reads AccountTable.Table, which makes Java initialize AccountTable
	 * before this class finishes initializing.
	 */
	public static final RelationDescriptor	FK_PAYFLOWPROGATEWAY_ACCOUNT = new RelationDescriptor(Table, "FK_PAYFLOWPROGATEWAY_ACCOUNT", AccountTable.Table);

	/**
	 * Each descriptor gets its columns before it is passed to setPrimaryKey, addIndex or
	 * addRelation on the table.
	 */
	static
	{
		PK_PAYFLOWPROGATEWAY.addField(Key);
		Table.setPrimaryKey(PK_PAYFLOWPROGATEWAY);
		
		IX_PAYFLOWPROGATEWAY_ACCOUNT.addField(Key);
		Table.addIndex(IX_PAYFLOWPROGATEWAY_ACCOUNT);

		// The referenced column comes first and the local column second, so the gateway Key is
		// tied to AccountTable.AccountKey.
		FK_PAYFLOWPROGATEWAY_ACCOUNT.addRelation(AccountTable.AccountKey, Key);
		Table.addRelation(FK_PAYFLOWPROGATEWAY_ACCOUNT);
	}
}
