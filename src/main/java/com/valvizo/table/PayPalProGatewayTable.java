package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * The PayPalProGatewayTable maps directly to the table in the database holding the
 * PayPal Website Payments Pro gateway settings.
 */
public class PayPalProGatewayTable extends DatabaseTable {

	/**
	 * The stored table name is PayPalGatewayTable, which differs from this class name; the
	 * Standard gateway uses its own table.
	 */
	public static final TableDescriptor	Table =
		new TableDescriptor("PayPalGatewayTable", 
						  "PayPal Website Payments Pro Credit Card Gateway Settings.");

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
	 * Stored as a small integer with default 15, so it holds a set of accepted card issuers as one
	 * number rather than naming a single issuer.
	 */
	public static final FieldDescriptor CardsAccepted =
		new FieldDescriptor( Table, "CardsAccepted",
							 SqlDataType.getSmallIntType(),
							 true,
							 "15",
							 "Which charge card issuers are accepted by this gateway account" );
	


	/**
	 * The API username as supplied from PayPal.
	 */
	public static final FieldDescriptor ApiUsername =
		new FieldDescriptor( Table, "ApiUsername",
							 SqlDataType.getVarcharType(255),
							 true,
							 "The Api Username as supplied from PayPal.");

	/**
	 * The API password as supplied from PayPal. This
	 * field is stored encrypted. 
	 */
	public static final FieldDescriptor ApiPassword =
		new FieldDescriptor( Table, "ApiPassword",
							 SqlDataType.getVarcharType(255), 
							 true,
							 "The Api Password as supplied from PayPal. This field is encrypted.");

	/**
	 * The API signature as provided by PayPal.
	 * This field is stored encrypted.
	 */
	public static final FieldDescriptor ApiSignature =
		new FieldDescriptor( Table, "ApiSignature",
							 SqlDataType.getVarcharType(255),
							 false,
							 "The Api Signature as provided by PayPal. This field is encrypted.");

	/**
	 * The Certificate filePath (if using PEM certificate method)
	 */
	public static final FieldDescriptor CertificateFile =
		new FieldDescriptor( Table, "CertificateFile",
							 SqlDataType.getTextType(),
							 false,
							 "The location of the Certificate File.");

	/**
	 * The Certificate Password (if available) (for PEM certificates).
	 * This field is stored encrypted.
	 */
	public static final FieldDescriptor PrivateKeyPassword =
		new FieldDescriptor( Table, "PrivateKeyPassword",
							 SqlDataType.getVarcharType(255),
							 false,
							 "Password for the client-side certificate file. This field is encrypted.");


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
	 * The key for the associated authentication type.
	 */
	public static final FieldDescriptor AuthenticationType =
		new FieldDescriptor(	Table, "AuthType", SqlDataType.getIntegerType(),
								true, "The key of the authentication type for which this gateway is configured.");


	/**
	 * Primary Key.
	 */
	public static final IndexDescriptor PK_PAYPALGATEWAY =
		new IndexDescriptor( Table, "PK_PAYPALGATEWAY" );

	/**
	 * This index and the account foreign key are both built on GatewayKey, so a gateway row shares
	 * its key with an account instead of having a separate account column.
	 */
	public static final IndexDescriptor IX_PAYPALGATEWAY_ACCOUNT =
		new IndexDescriptor(Table, "IX_PAYPALGATEWAY_ACCOUNT" );

	/**
	 * Foreign Key to the account.
	 */
	public static final RelationDescriptor FK_PAYPALGATEWAY_ACCOUNT =
		new RelationDescriptor(Table, "FK_PAYPALGATEWAY_ACCOUNT", AccountTable.Table );

	static {
		// Fields are added to an index before the table registers it, for the primary key and the
		// secondary index alike.
		PK_PAYPALGATEWAY.addField( Key );
		Table.setPrimaryKey( PK_PAYPALGATEWAY );

		// Same column as the primary key; removing it changes only the named index, not how rows
		// are keyed.
		IX_PAYPALGATEWAY_ACCOUNT.addField( Key );
		Table.addIndex( IX_PAYPALGATEWAY_ACCOUNT );

		// Links AccountTable.AccountKey to this table's Key, so each gateway row's key must match
		// an existing account key.
		FK_PAYPALGATEWAY_ACCOUNT.addRelation( AccountTable.AccountKey, Key );
		Table.addRelation( FK_PAYPALGATEWAY_ACCOUNT );
	}

}
