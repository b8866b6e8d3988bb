/*
 * Declares the schema of the PelmeLinGateway table as public static descriptors: one table
 * descriptor, one field descriptor per column, two index descriptors and one relation to
 * AccountTable. Each descriptor is built against the shared Table instance as the class
 * initializes. The static block then gives the indexes their columns and registers the primary
 * key, the extra index and the foreign key on Table. The class keeps no instance state, and
 * callers read these constants directly.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * The <code>PelmeLinGatewayTable</code> represents the Settings for a PelmeLin Credit Card Gateway Account. Each PelmeLin Gateway account maps one-to-one with an existing Account.
 */
public class PelmeLinGatewayTable extends DatabaseTable
{
	/**
	 * Every field, index and relation below passes this instance to its constructor, and Java
	 * initializes static fields in textual order, so this declaration has to stay first.
	 */
	public static final TableDescriptor Table = new TableDescriptor("PelmeLinGateway", "PelmeLin Credit Card Gateway Settings.");

	/**
	 * GatewayKey serves as the primary key and is also the column the relation at the end matches
	 * against AccountTable.AccountKey, which is how one gateway row lines up with one account.
	 */
	public static final FieldDescriptor Key = new FieldDescriptor(Table, "GatewayKey", SqlDataType.getIntegerType(), true, "The key for the gateway.");
	public static final FieldDescriptor Active = new FieldDescriptor(Table, "Active", SqlDataType.getBooleanType(), true, "N", "Whether this gateway is active.");

	/**
	 * All money amounts here use NUMERIC(19,4): four digits after the decimal point and up to
	 * fifteen before it, so a string such as "25.0" is held exactly as 25.0000 rather than as a
	 * floating-point value.
	 */
	public static final FieldDescriptor GatewayFlatFee = new FieldDescriptor(Table, "GatewayFlatFee", SqlDataType.getNumericType(19,4), true, "0.0", "Flat fee charged by the gateway.");
	public static final FieldDescriptor GatewayPercentFee = new FieldDescriptor(Table, "GatewayPercentFee", SqlDataType.getNumericType(19,4), true, "0.0", "Percentage fee charged by the gateway.");
	public static final FieldDescriptor MinDeposit = new FieldDescriptor(Table, "MinDeposit", SqlDataType.getNumericType(19, 4), true, "5.0", "The minimum amount depositable with this gateway.");
	public static final FieldDescriptor MaxDeposit = new FieldDescriptor(Table, "MaxDeposit", SqlDataType.getNumericType(19, 4), true, "25.0", "The maximum amount depositable with this gateway.");
	public static final FieldDescriptor UserFlatFee = new FieldDescriptor(Table, "UserFlatFee", SqlDataType.getNumericType(19,4), true, "0.0", "The fee charged to users for using the gateway.");
	public static final FieldDescriptor UserPercentFee = new FieldDescriptor(Table, "UserPercentFee", SqlDataType.getNumericType(19,4), true, "0.0", "Percentage fee charged to users for using the gateway.");
	/**
	 * UserAgreementURL allows 255 characters, while WebServiceUrl and uPaySiteUrl below allow only
	 * 120, so a URL that fits here may not fit there.
	 */
	public static final FieldDescriptor UserAgreementURL = new FieldDescriptor(Table, "UserAgreementURL", SqlDataType.getVarcharType(255), true, "NONE", "The location of the User Agreement.");

	public static final FieldDescriptor Irreconcilable = new FieldDescriptor(Table, "Irreconcilable", SqlDataType.getBooleanType(), true, "N", "Whether not to store the last four numbers of card used with transaction");

	public static final FieldDescriptor CardsAccepted = new FieldDescriptor(Table, "CardsAccepted", SqlDataType.getSmallIntType(), true, "15", "Which charge card issuers are accepted by this gateway account");

	/**
	 * From WebServiceUrl through CancelLinkText each field passes false for the boolean flag,
	 * where the columns above it pass true, and none of them uses the form with the extra string
	 * value.
	 */
	public static final FieldDescriptor WebServiceUrl = new FieldDescriptor(Table, "WebServiceUrl", SqlDataType.getVarcharType(120), false, "The service endpoint URL for the T-Link web service.");
	public static final FieldDescriptor Username = new FieldDescriptor(Table, "Username", SqlDataType.getVarcharType(40), false, "The username for HTTP Basic Authentication to access the T-Link web service.");
	public static final FieldDescriptor Password = new FieldDescriptor(Table, "Password", SqlDataType.getVarcharType(80), false, "The encrypted password for HTTP Basic Authentication to access the T-Link web service.");
	public static final FieldDescriptor uPaySiteUrl = new FieldDescriptor(Table, "uPaySiteUrl", SqlDataType.getVarcharType(120), false, "The URL to the uPay web user interface that is used to collect payment.");
	/**
	 * uPaySiteId is declared as an integer column, unlike the text columns around it, so a
	 * non-numeric site identifier cannot be stored here.
	 */
	public static final FieldDescriptor uPaySiteId = new FieldDescriptor(Table, "uPaySiteId", SqlDataType.getIntegerType(), false, "The uPay identifier assigned to this web application.");
	public static final FieldDescriptor TimeoutSeconds = new FieldDescriptor(Table, "TimeoutSeconds", SqlDataType.getIntegerType(), false, "The amount of time in seconds to wait for a connection and then for a response from the T-Link web service.");
	
	public static final FieldDescriptor SuccessLinkText = new FieldDescriptor(Table, "SuccessLinkText", SqlDataType.getVarcharType(50), false, "The text for the Success Link (aka. Return Link), which is shown in a hyperlink that targets where the user is redirected to after their payment info is collected.");
	public static final FieldDescriptor ErrorLinkText = new FieldDescriptor(Table, "ErrorLinkText", SqlDataType.getVarcharType(50), false, "The text shown in the uPay web interface after an error has occurred for the cancel and return hyperlink.");
	public static final FieldDescriptor CancelLinkText = new FieldDescriptor(Table, "CancelLinkText", SqlDataType.getVarcharType(50), false, "The text shown with cancel links throughout the uPay web interface.");
	
	public static final FieldDescriptor MailReceipt = new FieldDescriptor(Table, "MailReceipt", SqlDataType.getBooleanType(), true, "N", "Whether to eMail a receipt to user for each deposit transaction.");

	/**
	 * Both index objects start with no columns; they get them only in the static block, after
	 * every field above already exists.
	 */
	public static final IndexDescriptor PK_TOUCHNETGATEWAY = new IndexDescriptor(Table, "PK_TOUCHNETGATEWAY");
	public static final IndexDescriptor IX_TOUCHNETGATEWAY_ACCOUNT = new IndexDescriptor(Table, "IX_TOUCHNETGATEWAY_ACCOUNT");

	/**
	 * Reading AccountTable.Table here makes AccountTable initialize first, so its AccountKey field
	 * is available when the static block links it below.
	 */
	public static final RelationDescriptor FK_TOUCHNETGATEWAY_ACCOUNT = new RelationDescriptor(Table, "FK_TOUCHNETGATEWAY_ACCOUNT", AccountTable.Table);

	static {
		// The primary key holds the single column GatewayKey, so a given key value can appear in
		// at most one row.
		PK_TOUCHNETGATEWAY.addField(Key);
		Table.setPrimaryKey(PK_TOUCHNETGATEWAY);

		// This index also covers only GatewayKey, the same single column as the primary key.
		IX_TOUCHNETGATEWAY_ACCOUNT.addField(Key);
		Table.addIndex(IX_TOUCHNETGATEWAY_ACCOUNT);

		// addRelation is given the referenced column first and this table's column second, the
		// same order the transaction tables use for their purse and account relations.
		FK_TOUCHNETGATEWAY_ACCOUNT.addRelation(AccountTable.AccountKey, Key);
		Table.addRelation(FK_TOUCHNETGATEWAY_ACCOUNT);
	}
}
