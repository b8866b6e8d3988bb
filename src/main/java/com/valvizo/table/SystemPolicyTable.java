/*
 * Describes the SystemPolicy table, which holds system-wide settings, as a set of static
 * descriptors that other code reads to name its columns, indexes and relation. Everything is built
 * once in the static initializer when the class is first used. The table descriptor comes first,
 * then each current column, then the deprecated columns, and last the primary key, the branding
 * index and the foreign key to the branding table. Each descriptor takes the table descriptor as
 * its first argument, so they all share it as their owner. Because the fields are static final,
 * none of these references can be reassigned after the block runs.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 *
 * This table is used to store global policy and setup settings
 * for the whole system.
 * 
 */
public class SystemPolicyTable extends DatabaseTable
{
	/**
	 * Created first in the static block. Every descriptor below is constructed against it, so it
	 * must exist before any of them.
	 */
	public static final TableDescriptor Table;

	/**
	 * These are blank finals. Java requires each one to be assigned exactly once in the static
	 * block, so a field added here without an assignment there will not compile.
	 */
	public static final FieldDescriptor SystemPolicyID;
	public static final FieldDescriptor SiteName;
	public static final FieldDescriptor SerialNo;
	public static final FieldDescriptor LicenseKey;
	public static final FieldDescriptor LogLevel;
	public static final FieldDescriptor SMTPMailServer;
        public static final FieldDescriptor SmtpProtocol;
	public static final FieldDescriptor EmailFrom;
        public static final FieldDescriptor SmtpPort;
	public static final FieldDescriptor SmtpPassword;
	public static final FieldDescriptor EmailOnError;
	public static final FieldDescriptor AllowCredit;
	public static final FieldDescriptor CreditLimit;
	public static final FieldDescriptor NotifyUser;
	public static final FieldDescriptor NotifyAmount;
	public static final FieldDescriptor FiscalYearEnd;
	public static final FieldDescriptor AllowCopyPINs;
	public static final FieldDescriptor AlwaysAuth;
	public static final FieldDescriptor LastProcessDate;
	public static final FieldDescriptor BackupOption;
	public static final FieldDescriptor BackupCommand;
	public static final FieldDescriptor BackupPath;
	public static final FieldDescriptor BackupLimit;
	public static final FieldDescriptor ExportData;
	public static final FieldDescriptor ExportRetainDays;
	public static final FieldDescriptor JobHistoryLifeSpan;
	public static final FieldDescriptor ExternalSystemOfflineMessage;
	public static final FieldDescriptor NoExternalSystemAccountMessage;
	public static final FieldDescriptor MenuModeId;
	public static final FieldDescriptor LogMsgExpiry;
	public static final FieldDescriptor LogFileExpiry;
	public static final FieldDescriptor NightlyProcessExecutionTime;
	public static final FieldDescriptor ControlCenterBrandingKey;
	public static final FieldDescriptor ControlCenterItemDisplayType;
	public static final FieldDescriptor AllowLostPasswordRequest;
	public static final FieldDescriptor LostPasswordRequestLifetime;
	public static final FieldDescriptor LostPasswordEmailText;
	public static final FieldDescriptor UseProxy;
	public static final FieldDescriptor HttpProxyServer;
	public static final FieldDescriptor HttpProxyPort;
	public static final FieldDescriptor AdminSessionTimeout;
	public static final FieldDescriptor UserSessionTimeout;
	public static final FieldDescriptor Port80Listener;
	public static final FieldDescriptor NightlyScheduledQuota;
	public static final FieldDescriptor SessionHistoryLife;
	public static final FieldDescriptor SSOAuthType;
	public static final FieldDescriptor CasServerUrlPrefix;
	public static final FieldDescriptor CasServerLoginUrl;
    
        public static final FieldDescriptor UpdateAvaialable;
        public static final FieldDescriptor LastUpdateCheck;
        
       
        public static final FieldDescriptor LicensedDate;
          public static final FieldDescriptor oAuth2;
        public static final FieldDescriptor oAuthToken;
        public static final FieldDescriptor oAuthExpiringDate;
        public static final FieldDescriptor oAuthAccessTokenExpiringDate;
        public static final FieldDescriptor oAuthRedirectURL;
        public static final FieldDescriptor oAuthServer;
        
        /**
         * These are kept in a separate descriptor type from the current columns, but they are
         * built with the same argument pattern as FieldDescriptor.
         */
        public static final DeprecatedFieldDescriptor AuthType;
	public static final DeprecatedFieldDescriptor AllowPINChange;
	public static final DeprecatedFieldDescriptor LogonIDPrompt;
	public static final DeprecatedFieldDescriptor LogonIDDefaultText;
	public static final DeprecatedFieldDescriptor UserFundDisplay;
	public static final DeprecatedFieldDescriptor AutoFillUserName;
	public static final DeprecatedFieldDescriptor PINPrompt;
	public static final DeprecatedFieldDescriptor UnitConversion;
	public static final DeprecatedFieldDescriptor PartialPaymentMadeMessage;
	public static final DeprecatedFieldDescriptor InsufficientFundsMessage;
	public static final DeprecatedFieldDescriptor ClientAuthType;
	public static final DeprecatedFieldDescriptor ClientPaymentType;
    
        /**
         * Both are built at the end of the static block, after the columns they refer to have been
         * assigned.
         */
        public static final IndexDescriptor PK_SYSTEMPOLICY;
        public static final IndexDescriptor IX_CONTROL_CENTER_BRANDING_KEY;
    
        /**
         * Links ControlCenterBrandingKey to the branding table. It is built only after both the
         * column and the index on it exist.
         */
        public static final RelationDescriptor FK_CONTROL_CENTER_BRANDING_KEY;

    /**
     * Runs once, on first use of the class. The order of statements matters: the table comes
     * first, then the columns, then the keys and relation that read those columns.
     */
    static
	{
		// The first argument is the database name of the table and the second is its description.
		Table = new TableDescriptor("SystemPolicy", "Global settings for the system policy");

		// The arguments are the owning table, the database column name, the SQL type, a boolean
		// flag and a description. This is the only column in the primary key built at the end of
		// the block.
		SystemPolicyID = new FieldDescriptor(Table, "SystemPolicyID", SqlDataType.getIntegerType(), true,
		"The id of the system policy");
        
		SiteName = new FieldDescriptor(Table, "SiteName", SqlDataType.getVarcharType(50), false,
		"The name of the registered site");

		SerialNo = new FieldDescriptor(Table, "SerialNo", SqlDataType.getVarcharType(20), false,
		"The serial number");

		LicenseKey = new FieldDescriptor(Table, "LicenseKey", SqlDataType.getVarcharType(64), false,
		"The license key");

		LogLevel = new FieldDescriptor(Table, "LogLevel", SqlDataType.getBooleanType(), true,
		"The level of logging");

		SMTPMailServer = new FieldDescriptor(Table, "SMTPMailServer", SqlDataType.getVarcharType(64), false,
		"The host of the SMTP mail server");
 
                SmtpProtocol = new FieldDescriptor(Table, "SmtpProtocol", SqlDataType.getVarcharType(254), false,
		"The protocol of the SMTP mail server");

		EmailFrom = new FieldDescriptor(Table, "EmailFrom", SqlDataType.getVarcharType(254), false,
		"The email of the SMTP mail server");

                // SmtpPort is declared as a 254-character varchar rather than an integer like
                // HttpProxyPort, so port values are read and written as text.
                SmtpPort = new FieldDescriptor(Table, "SmtpPort", SqlDataType.getVarcharType(254), false,
		"The port of the SMTP mail server");

		SmtpPassword = new FieldDescriptor(Table, "SmtpPassword", SqlDataType.getVarcharType(254), false,
		"The password of the SMTP mail server");

		EmailOnError = new FieldDescriptor(Table, "EmailOnError", SqlDataType.getVarcharType(254), false,
		"The email address for error notifications");


		AllowCredit = new FieldDescriptor(Table, "AllowCredit", SqlDataType.getBooleanType(), true,
		"The indicator if credit is allowed for payment");

		// NUMERIC(19, 4) holds up to 15 digits before the decimal point and 4 after, so a limit of
		// 12.5 is stored as 12.5000.
		CreditLimit = new FieldDescriptor(Table, "CreditLimit", SqlDataType.getNumericType(19, 4), true,
		"The limit of the credit");

		// Only three fields pass an extra string argument before the description: "N" here, "0.0"
		// for NotifyAmount and "0" for SSOAuthType.
		NotifyUser = new FieldDescriptor(Table, "NotifyUser", SqlDataType.getBooleanType(), true, "N",
		"Whether to notify users when their balance drops below specified notify amount is enabled");

		NotifyAmount = new FieldDescriptor(Table, "NotifyAmount", SqlDataType.getNumericType(19, 4), true, "0.0",
		"The threshold amount to notify users when notify user is enabled and balance drops below specified");

		// CHAR(5) is fixed width, so under standard SQL a shorter value is padded with spaces to
		// five characters.
		FiscalYearEnd = new FieldDescriptor(Table, "FiscalYearEnd", SqlDataType.getCharType(5), false,
		"The month and day when the fiscal year ends");

		AllowCopyPINs = new FieldDescriptor(Table, "AllowCopyPINs", SqlDataType.getBooleanType(), false,
		"The indicator if an print/copy PINs should be proactively collected");

		AlwaysAuth = new FieldDescriptor(Table, "AlwaysAuth", SqlDataType.getBooleanType(), true,
		"Indicator if authentication should be used exclusively");

		// Passes null in place of a description, as ClientAuthType does further down.
		LastProcessDate = new FieldDescriptor(Table, "LastProcessDate", SqlDataType.getDateType(true), false, null);

		BackupOption = new FieldDescriptor(Table, "BackupOption", SqlDataType.getSmallIntType(), false,
		"The key of the backup option to use, which defines how the backup command is treated.");

		BackupCommand = new FieldDescriptor(Table, "BackupCommand", SqlDataType.getVarcharType(255), false,
		"The command to execute for backing up the database - dependent on the backup option.");

		BackupPath = new FieldDescriptor(Table, "BackupPath", SqlDataType.getVarcharType(80), false,
		"The path for backing up the database, used in BackupCommand as a substitution marker");

		BackupLimit = new FieldDescriptor(Table, "BackupLimit", SqlDataType.getIntegerType(), true,
		"The limit for how many days backups should be kept, assuming they are stored in the BackupPath");

		ExportData = new FieldDescriptor(Table, "ExportData", SqlDataType.getBooleanType(), true,
		"Controls whether to perform nightly data exports");

		ExportRetainDays = new FieldDescriptor(Table, "ExportRetainDays", SqlDataType.getIntegerType(), false,
		"Limit in days for nightly data export files");

		JobHistoryLifeSpan = new FieldDescriptor(Table, "JobHistoryLifeSpan", SqlDataType.getIntegerType(), true,
		"The maximum life span of archived jobs in the system");

		ExternalSystemOfflineMessage = new FieldDescriptor(Table, "ExternalSystemOfflineMessage", SqlDataType.getVarcharType(400), false,
		"The message when the external auth system is offline");

		NoExternalSystemAccountMessage = new FieldDescriptor(Table, "NoExternalSystemAccountMessage", SqlDataType.getVarcharType(400), false,
		"The message when the external auth system shows no such account");

		MenuModeId = new FieldDescriptor(Table, "MenuModeId", SqlDataType.getSmallIntType(), false,
		"The ID of the menu mode to use, which controls how the navigation menu expands");

		LogMsgExpiry = new FieldDescriptor(Table, "LogMsgExpiry", SqlDataType.getIntegerType(), true,
		"The number of days to keep log messages in the database");


		// The Java name and the column name differ here, because the database column is LogExpiry.
		// SQL text must use that string, not the field name.
		LogFileExpiry = new FieldDescriptor(Table, "LogExpiry", SqlDataType.getIntegerType(), true,
		"The number of days to keep log files");

		// The column string is spelled NightlyProcessExcecutionTime. Queries and schema changes
		// must match that exact string rather than the Java field name.
		NightlyProcessExecutionTime = new FieldDescriptor(Table, "NightlyProcessExcecutionTime", SqlDataType.getDateType(true), true,
		"The time to execute Nightly Process.  The date portion is unused.");

		// Both the index and the foreign key built at the end of the block refer to this column.
		ControlCenterBrandingKey = new FieldDescriptor(Table, "ControlCenterBrandingKey", SqlDataType.getIntegerType(), false,
		"The key of the branding that is currently in effect for the control center");

		ControlCenterItemDisplayType = new FieldDescriptor(Table, "ControlCenterItemDisplayType", SqlDataType.getIntegerType(), false,
		"The key of the display type used to render the items on the main control center screen.");

		AllowLostPasswordRequest = new FieldDescriptor(Table, "AllowLostPasswordRequest", SqlDataType.getBooleanType(), true,
		"Whether the Lost Password feature is enabled.");

		LostPasswordRequestLifetime = new FieldDescriptor(Table, "LostPasswordRequestLifetime", SqlDataType.getIntegerType(), true,
		"The number of hours a lost password request is valid.");

		LostPasswordEmailText = new FieldDescriptor(Table, "LostPasswordEmailText", SqlDataType.getVarcharType(600), false,
		"The email text sent when a lost password request is made.");

		UseProxy = new FieldDescriptor(Table, "UseProxy", SqlDataType.getBooleanType(), true,
		"Whether to use the proxy settings.");

		HttpProxyServer = new FieldDescriptor(Table, "HttpProxyServer", SqlDataType.getVarcharType(255), false,
		"The HTTP Proxy Server");

		HttpProxyPort = new FieldDescriptor(Table, "HttpProxyPort", SqlDataType.getIntegerType(), false,
		"The HTTP Proxy Server Port");

		// The timeout is counted in seconds, so a value of 1800 means 30 minutes.
		// UserSessionTimeout below uses the same unit.
		AdminSessionTimeout = new FieldDescriptor(Table, "AdminSessionTimeout", SqlDataType.getIntegerType(), true,
		"The timeout (in seconds) for admin user sessions.");

		UserSessionTimeout = new FieldDescriptor(Table, "UserSessionTimeout", SqlDataType.getIntegerType(), true,
		"The timeout (in seconds) for user sessions.");

		Port80Listener = new FieldDescriptor(Table, "Port80Listener", SqlDataType.getBooleanType(), false,
		"Whether to run a port 80 listener for credit card payment notifications.");

		NightlyScheduledQuota = new FieldDescriptor(Table, "NightlyScheduledQuota", SqlDataType.getBooleanType(), false,
		"Whether to run the Scheduled Quota Nightly Task.");

		SessionHistoryLife = new FieldDescriptor(Table, "SessionHistoryLife", SqlDataType.getIntegerType(), false,
		"The number of days the system will store the user session history");
		
		SSOAuthType = new FieldDescriptor(Table, "SSOAuthType", SqlDataType.getIntegerType(), true, "0",
		"The type of Single Sign-On Authentication that the system uses; 0=none, 1=waffle, 2=CAS");

		CasServerUrlPrefix = new FieldDescriptor(Table, "CasServerUrlPrefix", SqlDataType.getVarcharType(200), false,
		"The start of the CAS server URL, i.e. https://CAS_SERVERNAME:8443/cas");

		CasServerLoginUrl = new FieldDescriptor(Table, "CasServerLoginUrl", SqlDataType.getVarcharType(200), false,
		"Defines the location of the CAS server login URL, i.e. https://CAS_SERVERNAME:8443/cas/login");
                
                // The column string matches the field name exactly as it is spelled here, so SQL
                // must use this same spelling.
                UpdateAvaialable = new FieldDescriptor(Table, "UpdateAvaialable", SqlDataType.getBooleanType(), false,
		"The indicator if pin Update Avaialable");
                
                LastUpdateCheck = new FieldDescriptor(Table, "LastUpdateCheck", SqlDataType.getDateType(true), false,
		"The date of the last time check to see if there is any new updates");                   
                LicensedDate = new FieldDescriptor(Table, "LicensedDate", SqlDataType.getDateType(true), false,
		"The Licensed Date");
                oAuth2 = new FieldDescriptor(Table, "oAuth2", SqlDataType.getBooleanType(), false,
		"Whether it uses oAuth2");
                // The Java name is oAuthToken but the column is oAuth2Token. The value is stored
                // with the binary image type, not as text.
                oAuthToken = new FieldDescriptor(Table, "oAuth2Token", SqlDataType.getBinaryImageType(), false,
		"OAuth2 Token");
                // Both expiring-date columns use a big integer type rather than a date type. Their
                // values are plain numbers, and the code that writes them sets the unit.
                oAuthExpiringDate = new FieldDescriptor(Table, "oAuthExpiringDate", SqlDataType.getBigIntegerType(), false,
		"OAuth2 refresh code expiring date");
                oAuthAccessTokenExpiringDate = new FieldDescriptor(Table, "oAuthAccessTokenExpiringDate", SqlDataType.getBigIntegerType(), false,
		"OAuth2 Access Token expiring date");
                 oAuthServer = new FieldDescriptor(Table, "oAuthServer", SqlDataType.getVarcharType(254), false,
		"OAuth2 Server");
            oAuthRedirectURL = new FieldDescriptor(Table, "oAuthRedirectURL", SqlDataType.getVarcharType(254), false,
		"The URL it will ");
		//Fields related to deprecation
		AuthType = new DeprecatedFieldDescriptor(Table, "AuthType", SqlDataType.getIntegerType(), true,
		"The type of authentication to be used in the system");

		// Deprecated columns still carry a name, an SQL type, a flag and a description, just like
		// the current ones.
		AllowPINChange = new DeprecatedFieldDescriptor(Table, "AllowPINChange", SqlDataType.getBooleanType(), true,
		"The indicator if pin changes are allowed");

		LogonIDPrompt = new DeprecatedFieldDescriptor(Table, "LogonIDPrompt", SqlDataType.getVarcharType(30), false,
		"The label for the login id");

		LogonIDDefaultText = new DeprecatedFieldDescriptor(Table, "LogonIDDefaultText", SqlDataType.getVarcharType(50),false,
		"The default text for login");

		UserFundDisplay = new DeprecatedFieldDescriptor(Table, "UserFundDisplay", SqlDataType.getCharType(1), true,
		"The user fund display, which is Available or Credit");

		AutoFillUserName = new DeprecatedFieldDescriptor(Table, "AutoFillUserName", SqlDataType.getBooleanType(), true,
		"The indicator if the user name should be auto filled");

		PINPrompt = new DeprecatedFieldDescriptor(Table, "PINPrompt", SqlDataType.getVarcharType(30), false,
		"The pin prompt text");

		UnitConversion = new DeprecatedFieldDescriptor(Table, "UnitConversion", SqlDataType.getNumericType(19, 4), false,
		"The unit conversion if not using currency");

		PartialPaymentMadeMessage = new DeprecatedFieldDescriptor(Table, "PartialPaymentMadeMessage", SqlDataType.getVarcharType(400), false,
		"The message when a partial payment has been made");

		InsufficientFundsMessage = new DeprecatedFieldDescriptor(Table, "InsufficientFundsMessage", SqlDataType.getVarcharType(400), false,
		"The message to show when there are insufficient funds for payment");

		// ClientAuthType has no description, and null is passed in its place.
		ClientAuthType = new DeprecatedFieldDescriptor(Table, "ClientAuthType", SqlDataType.getCharType(1), false, null);

		ClientPaymentType = new DeprecatedFieldDescriptor(Table, "ClientPaymentType", SqlDataType.getCharType(1), false,
		"The specified location where in the client is allowed to pay");

		// This must come after SystemPolicyID is assigned. Java rejects reading a blank static
		// final inside a static block before its assignment, so moving it above the column would
		// not compile.
		PK_SYSTEMPOLICY = new IndexDescriptor(Table, "PK_SYSTEMPOLICY");
		PK_SYSTEMPOLICY.addField(SystemPolicyID);

		// Registers the single-column index on the integer id as the table's primary key.
		Table.setPrimaryKey(PK_SYSTEMPOLICY);

		// A plain secondary index on the branding key column.
		IX_CONTROL_CENTER_BRANDING_KEY = new IndexDescriptor(Table, "IX_CONTROL_CENTER_BRANDING_KEY");
		IX_CONTROL_CENTER_BRANDING_KEY.addField(ControlCenterBrandingKey);
		// Registered through addIndex rather than setPrimaryKey, so it sits alongside the primary
		// key.
		Table.addIndex(IX_CONTROL_CENTER_BRANDING_KEY);


		// Reading ControlCenterBrandingTable.Table here starts that class's static initialization
		// if it has not already run, so its descriptor exists before this relation uses it.
		FK_CONTROL_CENTER_BRANDING_KEY = new RelationDescriptor(Table, "FK_CONTROL_CENTER_BRANDING_KEY", ControlCenterBrandingTable.Table);
		// The referenced column from the branding table is passed first and this table's column
		// second.
		FK_CONTROL_CENTER_BRANDING_KEY.addRelation(ControlCenterBrandingTable.Key, ControlCenterBrandingKey);
		// Registers the relation on this table so it is listed with the primary key and the index.
		Table.addRelation(FK_CONTROL_CENTER_BRANDING_KEY);
    }
}
