/*
 * Describes the ClientSettings table, which holds web client settings, as static descriptor
 * constants that other code can use to name its columns, indexes and foreign keys. Every field,
 * index and relation descriptor is handed Table when it is built. The static block at the end then
 * puts columns into the primary key and three indexes, and pairs columns for three foreign keys to
 * AccountTable, ClientBrandingTable and PayPointTable. Java runs static initializers in source
 * order, so every constant exists before that block uses it. Loading this class also initializes
 * those three table classes, because their Table and key constants are read here.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * Every member is static final, so this schema description is built once, when the class loads,
 * and all readers share it.
 */
public class ClientSettingsTable extends DatabaseTable
{	
	/**
	 * Must stay declared before all the other constants, because each one passes Table to its
	 * constructor and static field initializers run top to bottom.
	 */
	public final static TableDescriptor Table = 
	      new TableDescriptor("ClientSettings",
	      "Global settings for the web client");

	/**
	 * AccountKey has three roles, all wired in the static block: it is the only primary key
	 * column, the only column of IX_CLIENTSETTINGS_ACCOUNT, and the local side of the foreign key
	 * to AccountTable.AccountKey. Renaming or retyping it touches all three.
	 */
	public final static FieldDescriptor AccountKey = new FieldDescriptor(Table,
			"AccountKey", SqlDataType.getIntegerType(), true,
			"The key for the web client account");

	/**
	 * PayPointKey is indexed by IX_CLIENTSETTINGS_PAYPOINTKEY and is the local side of the foreign
	 * key to PayPointTable.PayPointKey. Like AccountKey, it passes true as the fourth argument,
	 * while most columns here pass false.
	 */
	public final static FieldDescriptor PayPointKey = new FieldDescriptor(Table, 
			"PayPointKey", SqlDataType.getIntegerType(), true,
			"The key of the Site template");

	public final static FieldDescriptor DefaultProfile = new FieldDescriptor(Table,
			"DefaultProfile", SqlDataType.getBooleanType(), false,
			"Indicates the default Web Client profile.");
	
	public final static FieldDescriptor Description = new FieldDescriptor(Table,
			"Description", SqlDataType.getVarcharType(255), false,
			"The description of the Web Client profile");
		
	/**
	 * ClientAuthType and ClientPaymentType are single CHAR(1) codes. The allowed code letters are
	 * not listed in this class.
	 */
	public final static FieldDescriptor ClientAuthType = new FieldDescriptor(Table,
			"ClientAuthType", SqlDataType.getCharType(1), false,
			"The authentication requirements for the Web Client");
	
	public final static FieldDescriptor ClientPaymentType = new FieldDescriptor(Table,
			"ClientPaymentType", SqlDataType.getCharType(1), false,
			"The specified location where in the client is allowed to pay");
		
	/**
	 * Link and field labels are capped at VARCHAR(50), so a label of 51 characters exceeds the
	 * declared width.
	 */
	public final static FieldDescriptor SignInLabel = new FieldDescriptor(Table,
			"SignInLabel", SqlDataType.getVarcharType(50), false,
			"The label for the sign in link on the web client");

	public final static FieldDescriptor PayPrintLabel = new FieldDescriptor(Table,
			"PayPrintLabel", SqlDataType.getVarcharType(50), false,
			"The label for the pay and print link on the web client");

	public final static FieldDescriptor PayAtStationLabel = new FieldDescriptor(Table,
			"PayAtStationLabel", SqlDataType.getVarcharType(50), false,
			"The label for the pay at station link on the web client");

	public final static FieldDescriptor UpdateJobsLabel = new FieldDescriptor(Table,
			"UpdateJobsLabel", SqlDataType.getVarcharType(50), false,
			"The label for the update jobs link on the web client");

	public final static FieldDescriptor CancelLabel = new FieldDescriptor(Table, 
			"CancelLabel", SqlDataType.getVarcharType(50), false,
			"The label for the cancel jobs link on the web client");

	public final static FieldDescriptor CloseLabel = new FieldDescriptor(Table,
			"CloseLabel", SqlDataType.getVarcharType(50), false,
			"The label for the close link on the web client");

	public final static FieldDescriptor GuestLabel = new FieldDescriptor(Table,
			"GuestLabel", SqlDataType.getVarcharType(50), false,
			"The label for the guest user link on the web client");

	public final static FieldDescriptor ReleaseUserLabel = new FieldDescriptor(Table,
			"ReleaseUserLabel", SqlDataType.getVarcharType(50), false,
			"The label for the release user field on the web client");

	public final static FieldDescriptor ReleaseCodeLabel = new FieldDescriptor(Table,
			"ReleaseCodeLabel", SqlDataType.getVarcharType(50), false,
			"The label for the release code field on the web client");

	/**
	 * Message, footer and instruction text gets wider columns: 1024 characters for messages,
	 * instructions and PageFooter, and 255 for each tab footer.
	 */
	public final static FieldDescriptor InvalidLoginMsg = new FieldDescriptor(Table,
			"InvalidLoginMsg", SqlDataType.getVarcharType(1024), false,
			"The message to show when an invalid login occurs on the web client");

	public final static FieldDescriptor SummaryMsg = new FieldDescriptor(Table,
			"SummaryMsg", SqlDataType.getVarcharType(1024), false,
			"The summary message on the web client");

	public final static FieldDescriptor ClientTitle = new FieldDescriptor(Table,
			"ClientTitle", SqlDataType.getVarcharType(50), false,
			"The title on the web client");

	public final static FieldDescriptor PageFooter = new FieldDescriptor(Table,
			"PageFooter", SqlDataType.getVarcharType(1024), false,
			"The page footer on the web client");
			
	public final static FieldDescriptor PrinterDirectoryFooter = new FieldDescriptor(Table,
			"PrinterDirectoryFooter", SqlDataType.getVarcharType(255), false,
			"The page footer on the Printer Directory tab of the web client");
			
	public final static FieldDescriptor PrintJobsFooter = new FieldDescriptor(Table,
			"PrintJobsFooter", SqlDataType.getVarcharType(255), false,
			"The page footer on the My Print Jobs tab of the web client");
			
	public final static FieldDescriptor AccountFooter = new FieldDescriptor(Table,
			"AccountFooter", SqlDataType.getVarcharType(255), false,
			"The page footer on the My Account tab of the web client");

	public final static FieldDescriptor LoginInstructions = new FieldDescriptor(Table,
			"LoginInstructions", SqlDataType.getVarcharType(1024), false,
			"Login Instructions for the web client");

	public final static FieldDescriptor GuestInstructions = new FieldDescriptor(Table,
			"GuestInstructions", SqlDataType.getVarcharType(1024), false,
			"Guest Login Instructions for the web client");

	/**
	 * Show and Hide flags have opposite senses according to their descriptions: true on
	 * ShowPrintJobHistory displays an item, while true on a Hide column such as HideCancelJobs
	 * removes one.
	 */
	public final static FieldDescriptor ShowPrintJobHistory = new FieldDescriptor(Table,
			"ShowPrintJobHistory", SqlDataType.getBooleanType(), false,
			"Whether to show the user's PrintJob history on the web client");

	public final static FieldDescriptor ShowTransactionHistory = 
			new FieldDescriptor(Table,
			"ShowTransactionHistory", SqlDataType.getBooleanType(), false,
			"Whether to show the user's transaction history on the web client");

	public final static FieldDescriptor ShowAccountSummary = new FieldDescriptor(Table,
			"ShowAccountSummary", SqlDataType.getBooleanType(), false,
			"Whether to show the user's account summary on the My Print Jobs tab");

	public final static FieldDescriptor ShowMyAccountTab = new FieldDescriptor(Table,
			"ShowMyAccountTab", SqlDataType.getBooleanType(), false,
			"Whether to show the My Account tab on the web client");
	
	/**
	 * The Java constant ShowDownloadWebClient maps to the column name ShowDownloadClientPopup.
	 * Java code refers to the constant, while the descriptor carries the column string, so search
	 * for both names when changing this setting.
	 */
	public final static FieldDescriptor ShowDownloadWebClient = 
			new FieldDescriptor(Table,
			"ShowDownloadClientPopup", SqlDataType.getBooleanType(), false,
			"Whether to show the section for downloading the web client on the web client");

	public final static FieldDescriptor HideCancelJobs = new FieldDescriptor(Table,
			"HideCancelJobs", SqlDataType.getBooleanType(), false,
			"Whether to hide the Cancel Jobs button on the web client");

	public final static FieldDescriptor HideSelectAll = new FieldDescriptor(Table,
			"HideSelectAll", SqlDataType.getBooleanType(), false,
			"Whether to hide the SelectAll button on the web client");
			
	public final static FieldDescriptor HidePricesAndBalances =
			new FieldDescriptor(Table,
			"HidePricesAndBalances", SqlDataType.getBooleanType(), false,
			"Whether to hide prices and balances in the web client user interface");	

	public final static FieldDescriptor ShowPrinterDirectory =
			new FieldDescriptor(Table,
					"ShowPrinterDirectory", SqlDataType.getBooleanType(), false,
					"Whether to show the Printer Directory tab on the web client");	
			
	public final static FieldDescriptor RememberMeOption =
			new FieldDescriptor(Table,
		            "RememberMeOption", SqlDataType.getIntegerType(), false,
		            "The Remember Me Option allowed from this Web Client");

	/**
	 * The description gives the unit as minutes, so a stored 30 means thirty idle minutes. The cap
	 * against the system session timeout appears only in the description text within this class.
	 */
	public final static FieldDescriptor KeepSignedInLifetime =
			new FieldDescriptor(Table,
		            "KeepSignedInLifetime", SqlDataType.getIntegerType(), false,
		            "The number of minutes a user's login session can last without " +
		            "any activity.  Cannot surpass System Policy's User Session " +
		            "Timeout setting."); 

	public final static FieldDescriptor AutoLogoutOnClose =
			new FieldDescriptor(Table,
		            "AutoLogoutOnClose", SqlDataType.getBooleanType(), false,
		            "Whether user is auto logged out when closes web client"); 
	
	/**
	 * ClientBrandingKey is indexed by IX_CLIENTSETTINGS_CLNTBRAND and references
	 * ClientBrandingTable.Key. Unlike the other two foreign key columns, it passes false as the
	 * fourth argument.
	 */
	public final static FieldDescriptor ClientBrandingKey = 
			new FieldDescriptor(Table,
			"ClientBrandingKey",SqlDataType.getIntegerType(), false,
			"The key of the web client branding that is set for the web client");

	/**
	 * ClientMode is described as a WebClientModeType key, but the static block declares no index
	 * or relation for it.
	 */
	public final static FieldDescriptor ClientMode =
			new FieldDescriptor(Table,
					"ClientMode", SqlDataType.getIntegerType(), false,
					"The key of the WebClientModeType for this web client");
	
	/**
	 * All subnets are stored as one text value of up to 512 characters. This class does not define
	 * how separate subnets are delimited within it.
	 */
	public final static FieldDescriptor Subnets = new FieldDescriptor(Table,
		"Subnets", SqlDataType.getVarcharType(512), false,
		"The subnets this web client is for");

	public final static FieldDescriptor AllowRedirect = new FieldDescriptor(Table,
			"AllowRedirect", SqlDataType.getBooleanType(), false,
			"Whether users can redirect jobs from this web client");  	
	
	/**
	 * PrintJobAuthority is an integer id with no index or relation declared in this class.
	 */
	public final static FieldDescriptor PrintJobAuthority = new FieldDescriptor(Table,
			"PrintJobAuthority", SqlDataType.getIntegerType(), false,
			"The id of the print job authority setting");   	
	
	public final static FieldDescriptor RequireGuestReleaseCode =
			new FieldDescriptor(Table,
			"RequireGuestReleaseCode", SqlDataType.getBooleanType(), false,
			"Whether release code is required for guest users");	
	
	public final static FieldDescriptor LinkMobileHidden =
			new FieldDescriptor(Table,
					"LinkMobileHidden", SqlDataType.getBooleanType(), false,
					"Whether link mobile service eMail button is hidden on web client.");

	public final static FieldDescriptor HideClearTitles = new FieldDescriptor(Table,
			"HideClearTitles", SqlDataType.getBooleanType(), false,
			"Whether to hide the Clear Titles button on the web client");	
	
	public final static FieldDescriptor CardSwipeLabel = new FieldDescriptor(Table,
			"CardSwipeLabel", SqlDataType.getVarcharType(50), false,
			"The label for the card swipe field on the web client");
	
	/**
	 * The sent message title is limited to 100 characters, while its body gets 1024.
	 */
	public final static FieldDescriptor JobSentMessage = new FieldDescriptor(Table,
			"JobSentMessage", SqlDataType.getVarcharType(100), false,
			"The Job Sent Message is for the web client");
		
	public final static FieldDescriptor JobSentMessageBody = new FieldDescriptor(Table,
			"JobSentMessageBody", SqlDataType.getVarcharType(1024), false,
			"The Job Sent Message Body is for the web client");

	/**
	 * Purses and AccountID use DeprecatedFieldDescriptor instead of FieldDescriptor, and neither
	 * joins any index or relation in the static block. AccountID is the one that passes true as
	 * the fourth argument.
	 */
	public final static DeprecatedFieldDescriptor Purses = new DeprecatedFieldDescriptor(Table, 
			"Purses", SqlDataType.getVarcharType(200), false,
			"The purses to be used on the web client (becoming obsolete)");	
	
	public final static DeprecatedFieldDescriptor AccountID =new DeprecatedFieldDescriptor(Table,
			"AccountID", SqlDataType.getVarcharType(65), true, 
			"The Location ID for the Web Client profile");

	/**
	 * Index descriptors start with no columns; addField in the static block supplies them. Adding
	 * a new index therefore takes both a constant here and an addField plus addIndex pair below.
	 */
	public final static IndexDescriptor PK_CLIENTSETTINGS = new IndexDescriptor(
			Table, "PK_CLIENTSETTINGS");

	public final static IndexDescriptor IX_CLIENTSETTINGS_ACCOUNT = new IndexDescriptor(
			Table, "IX_CLIENTSETTINGS_ACCOUNT");
	
	public final static IndexDescriptor IX_CLIENTSETTINGS_CLNTBRAND = new IndexDescriptor(
			Table, "IX_CLIENTSETTINGS_CLNTBRAND");
	
	public final static IndexDescriptor IX_CLIENTSETTINGS_PAYPOINTKEY = new IndexDescriptor(
	  Table, "IX_CLIENTSETTINGS_PAYPOINTKEY");

	/**
	 * A relation descriptor names only the referenced table at construction. The column pairing
	 * comes later from addRelation, with the referenced column as the first argument and the local
	 * column as the second.
	 */
	public final static RelationDescriptor FK_CLIENTSETTINGS_ACCOUNT = new RelationDescriptor(
			Table, "FK_CLIENTSETTINGS_ACCOUNT", AccountTable.Table);

	public final static RelationDescriptor FK_CLIENTSETTINGS_CLNTBRND = new RelationDescriptor(
			Table, "FK_CLIENTSETTINGS_CLNTBRND", ClientBrandingTable.Table);

	public final static RelationDescriptor FK_CLIENTSETTINGS_PAYPOINTKEY = new RelationDescriptor(
			Table, "FK_CLIENTSETTINGS_PAYPOINTKEY", PayPointTable.Table);


	/**
	 * Runs once, after every field initializer above, because Java executes static initializers in
	 * textual order. Each key, index and relation receives its columns before it is registered on
	 * Table.
	 */
	static
	{
		// The primary key consists of AccountKey alone, which allows at most one ClientSettings
		// row per AccountKey value. IX_CLIENTSETTINGS_ACCOUNT covers the same single column.
		PK_CLIENTSETTINGS.addField(AccountKey);
		Table.setPrimaryKey(PK_CLIENTSETTINGS);
		
		IX_CLIENTSETTINGS_ACCOUNT.addField(AccountKey);
		Table.addIndex(IX_CLIENTSETTINGS_ACCOUNT);		

		IX_CLIENTSETTINGS_CLNTBRAND.addField(ClientBrandingKey);
		Table.addIndex(IX_CLIENTSETTINGS_CLNTBRAND);
		
		IX_CLIENTSETTINGS_PAYPOINTKEY.addField(PayPointKey);
		Table.addIndex(IX_CLIENTSETTINGS_PAYPOINTKEY);

		// Reading AccountTable.AccountKey here forces AccountTable to finish its static
		// initialization before the pairing is recorded.
		FK_CLIENTSETTINGS_ACCOUNT.addRelation(
				AccountTable.AccountKey, AccountKey);
		Table.addRelation(FK_CLIENTSETTINGS_ACCOUNT);

		// On the ClientBranding side, the referenced column is that table's Key constant, not a
		// field named ClientBrandingKey.
		FK_CLIENTSETTINGS_CLNTBRND.addRelation(
				ClientBrandingTable.Key, ClientBrandingKey);
		Table.addRelation(FK_CLIENTSETTINGS_CLNTBRND);

		// Pairs the local PayPointKey with PayPointTable.PayPointKey, and the relation is then
		// registered on Table.
		FK_CLIENTSETTINGS_PAYPOINTKEY.addRelation(
				PayPointTable.PayPointKey, PayPointKey);
		Table.addRelation(FK_CLIENTSETTINGS_PAYPOINTKEY);
	}
}
