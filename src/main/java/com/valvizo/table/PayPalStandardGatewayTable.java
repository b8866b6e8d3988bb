package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * The PayPalStandardGatewayTable maps directly to the table in the database holding the
 * PayPal Website Payments Standard gateway settings.
 */
public class PayPalStandardGatewayTable extends DatabaseTable {

	/**
	 * Holds the same fee, deposit limit and card settings as the Pro gateway, plus item name,
	 * currency, receiving email and certificate columns.
	 */
	public static final TableDescriptor	Table =
		new TableDescriptor("PayPalStandardGateway", 
						  "PayPal Website Payments Standard Credit Card Gateway Settings.");

	/**
	 * The table's primary key.
	 */
	public static final FieldDescriptor	Key =
		new FieldDescriptor(	Table,
								"GatewayKey",
								SqlDataType.getIntegerType(), 
								true,
								"The key for the gateway.");

	/**
	 * Whether this perticular gateway is 'turned on'.
	 */
	public static final FieldDescriptor	Active =
		new FieldDescriptor(	Table,
								"Active",
								SqlDataType.getBooleanType(),
								true,
								"N",
								"Whether this gateway is active.");

	/**
	 * The flat fee that PayPal charges.
	 */
	public static final FieldDescriptor	GatewayFlatFee =
		new FieldDescriptor(	Table,
								"GatewayFlatFee",
								SqlDataType.getNumericType(19,4),
								true,
								"0.0",
								"Flat fee charged by the gateway.");
	
	/**
	 * The percentage fee that PayPal charges.
	 */
	public static final FieldDescriptor	GatewayPercentFee =
		new FieldDescriptor(	Table,
								"GatewayPercentFee",
								SqlDataType.getNumericType(19,4),
								true,
								"0.0",
								"Percentage fee charged by the gateway.");
	
	/**
	 * The minimum amount <i>allowed</i> to be deposited using PayPal.
	 */
	public static final FieldDescriptor	MinDeposit =
		new FieldDescriptor(	Table,
								"MinDeposit",
								SqlDataType.getNumericType(19,4),
								true,
								"5.0",
								"The minimum amount depositable with this gateway.");

	/**
	 * The maximum amount <i>allowed</i> to be deposited using PayPal.
	 */
	
	public static final FieldDescriptor	MaxDeposit =
		new FieldDescriptor(	Table,
								"MaxDeposit",
								SqlDataType.getNumericType(19,4),
								true,
								"25.0",
								"The maximum amount depositable with this gateway.");

	/**
	 * The flat fee amount to charge users to deposit using PayPal.
	 */
	
	public static final FieldDescriptor	UserFlatFee =
		new FieldDescriptor(	Table,
								"UserFlatFee",
								SqlDataType.getNumericType(19,4),
								true,
								"0.0",
								"The fee charged to users for using the gateway.");
	
	/**
	 * The percentage fee amount to charge users to deposit using PayPal.
	 */
	
	public static final FieldDescriptor	UserPercentFee =
		new FieldDescriptor(	Table,
								"UserPercentFee",
								SqlDataType.getNumericType(19,4),
								true,
								"0.0",
								"Percentage fee charged to users for using the gateway.");

	/**
	 * The location of text file to present to users containing gateway specific disclaimers/warnings (etc).
	 */
	public static final FieldDescriptor UserAgreementURL =
		new FieldDescriptor( Table, "UserAgreementURL",
							 SqlDataType.getVarcharType(255),
							 true,
							 "NONE",
							 "The location of the User Agreement.");

	/**
	 * Whether the last four numbers of the card are left out of the stored transaction.
	 **/
	public static final FieldDescriptor Irreconcilable = 
		new FieldDescriptor( Table, "Irreconcilable",
							 SqlDataType.getBooleanType(),
							 true,
							 "N",
							 "Whether not to store the last four numbers of card used with transaction");
	
	/**
	 * Same small integer code and default of 15 as the Pro gateway, so both tables keep one shared
	 * encoding.
	 */
	public static final FieldDescriptor CardsAccepted =
		new FieldDescriptor( Table, "CardsAccepted",
							 SqlDataType.getSmallIntType(),
							 true,
							 "15",
							 "Which charge card issuers are accepted by this gateway account" );
	
	/**
	 * The item name used when forwarding customer to PayPal for payments
	 */
	public static final FieldDescriptor ItemName =
		new FieldDescriptor( Table, "ItemName",
							 SqlDataType.getVarcharType(255),
							 false,
							 "The Item Name when adding funds to a ValviZo account.");

	/**
	 * The Currency Code for PayPal transactions
	 */

	public static final FieldDescriptor CurrencyCode = 
		new FieldDescriptor( Table, "CurrencyCode",
							 SqlDataType.getVarcharType(12),
							 false,
							 "The currency code for PayPal transactions.");

	/**
	 * The email address of the account receiving the deposited funds.
	 */
	public static final FieldDescriptor EmailAddress =
		new FieldDescriptor( Table, "emailAddress",
							 SqlDataType.getVarcharType(255),
							 false,
							 "The email address of the account funds are being deposited.");

	/**
	 * The key for the associated environment.
	 */
	public static final FieldDescriptor Environment =
		new FieldDescriptor(	Table,
								"Environment",
								SqlDataType.getIntegerType(),
								true,
								"The key of the environment for which this gateway is configured.");

	/**
	 * PayPal's Certificate ID.
	 */
	public final static FieldDescriptor CertificateID = 
		new FieldDescriptor( Table, "certid", SqlDataType.getVarcharType(255),
							 false, "PayPal's ID for ValviZo's Public Certificate." );

	/**
	 * The path to PayPal's Public Certificate.
	 */
	public final static FieldDescriptor PayPalPublicKeyPath =
		new FieldDescriptor( Table, "paypal_pub_cert", SqlDataType.getVarcharType(255),
							 false, "The path to PayPal's Public Certificate." );

	/**
	 * Primary Key.
	 */
	public static final IndexDescriptor PK_PAYPALWSGATEWAY =
		new IndexDescriptor( Table, "PK_PAYPALWSGATEWAY" );

	/**
	 * Indexes GatewayKey again; the account link below also uses this column.
	 */
	public static final IndexDescriptor IX_PAYPALWSGATEWAY_ACCOUNT =
		new IndexDescriptor(Table, "IX_PAYPALWSGATEWAY_ACCOUNT" );

	/**
	 * Foreign Key to the account.
	 */
	public static final RelationDescriptor FK_PAYPALWSGATEWAY_ACCOUNT =
		new RelationDescriptor(Table, "FK_PAYPALWSGATEWAY_ACCOUNT", AccountTable.Table );

	static {
		// Index fields must be in place before the table registers the index as primary key.
		PK_PAYPALWSGATEWAY.addField( Key );
		Table.setPrimaryKey( PK_PAYPALWSGATEWAY );

		IX_PAYPALWSGATEWAY_ACCOUNT.addField( Key );
		Table.addIndex( IX_PAYPALWSGATEWAY_ACCOUNT );

		// The gateway key doubles as the account key, so every row must point to an existing
		// account.
		FK_PAYPALWSGATEWAY_ACCOUNT.addRelation( AccountTable.AccountKey, Key );
		Table.addRelation( FK_PAYPALWSGATEWAY_ACCOUNT );
	}

}
