/*
 * Declares the schema of the PayStation table as public static descriptors: one TableDescriptor, a
 * FieldDescriptor or DeprecatedFieldDescriptor per column, and index and relation descriptors.
 * Every column descriptor receives Table as its first argument. Java runs static initializers in
 * textual order, so Table must be declared before any descriptor that uses it, or that descriptor
 * would receive null. Once all descriptors exist, the static block at the end adds the primary
 * key, three secondary indexes and three foreign-key relations to Table. The relation descriptors
 * refer to PrintQueueTable, AccountTable and PayPointTable, and those references make the JVM
 * initialize those classes.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;
import com.valvizo.types.StationPrinterSettingType;

/**
 * Declares no instance members of its own; all schema information is in the static descriptors
 * below.
 */
public class PayStationTable extends DatabaseTable
{    
    // Class Members
    //
    public static final TableDescriptor Table  = new TableDescriptor("PayStation", "ReleaseStation accounts in the system");

    /**
     * Primary-key column. The static block also puts it in IX_PAYSTATION_ACCOUNT and makes it the
     * local side of FK_PAYSTATION_ACCOUNT, so a station row shares its key with an AccountTable
     * row.
     */
    public static final FieldDescriptor AccountKey  = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), 
        true, "The key for the ReleaseStation account");
    /**
     * Sole field of IX_PAYSTATION_PAYPOINTKEY and the local side of FK_PAYSTATION_PAYPOINTKEY,
     * which links it to PayPointTable.PayPointKey.
     */
    public static final FieldDescriptor PayPointKey  = new FieldDescriptor(Table, "PayPointKey", SqlDataType.getIntegerType(), 
        true, "The key of the PayPoint that this ReleaseStation belongs to.");
    public static final FieldDescriptor Description  = new FieldDescriptor(Table, "Description", SqlDataType.getVarcharType(255), 
        false, "The description of the ReleaseStation");
    /**
     * OsName and OsVersion are 30 characters wide and JavaVersion below is 20, so a reported value
     * longer than its width will not fit its column.
     */
    public static final FieldDescriptor OsName  = new FieldDescriptor(Table, "OsName", SqlDataType.getVarcharType(30), 
        false, "The last reported operating system name for this ReleaseStation");
    public static final FieldDescriptor OsVersion  = new FieldDescriptor(Table, "OsVersion", SqlDataType.getVarcharType(30), 
        false, "The last reported operating system version for this ReleaseStation");
    public static final FieldDescriptor JavaVersion  = new FieldDescriptor(Table, "JavaVersion", SqlDataType.getVarcharType(20), 
        false, "The last reported Java version for this ReleaseStation");
    public static final FieldDescriptor PayStationMode  = new FieldDescriptor(Table, "PayStationMode", SqlDataType.getVarcharType(20), 
        true, "The mode of operation of the ReleaseStation");
    public static final FieldDescriptor InitialView  = new FieldDescriptor(Table, "InitialView", SqlDataType.getVarcharType(20), 
        true, "The intitial view of the ReleaseStation");
    public static final FieldDescriptor PayStationBrandingKey  = new FieldDescriptor(Table, "PayStationBrandingKey", SqlDataType.getIntegerType(), 
        true, "The reference to a PayStationBranding record for customization of the ReleaseStation");
    public static final FieldDescriptor DeleteAllowed  = new FieldDescriptor(Table, "DeleteAllowed", SqlDataType.getBooleanType(), true, 
        "Whether deletes are allowed at the ReleaseStation");
    public static final FieldDescriptor RedirectAllowed  = new FieldDescriptor(Table, "RedirectAllowed", SqlDataType.getBooleanType(), true, 
        "Whether redirects are allowed at the ReleaseStation");
    public static final FieldDescriptor CopiesAllowed  = new FieldDescriptor(Table, "CopiesAllowed", SqlDataType.getBooleanType(), true, 
        "Whether copies are allowed at the ReleaseStation");
    public static final FieldDescriptor ShowConfirmationScreen  = new FieldDescriptor(Table, "ShowConfirmationScreen", SqlDataType.getBooleanType(), false, 
        "The indicator if to show the confirmation screen prior to releasing jobs");
    public static final FieldDescriptor UsedPrintersShown  = new FieldDescriptor(Table, "UsedPrintersShown", SqlDataType.getBooleanType(), true, 
        "Whether used printers are shown at the ReleaseStation");
    /**
     * RefreshInterval, ResetTimeout and RestartTimeout are SMALLINT, which limits each value to
     * the signed 16-bit range, at most 32767.
     */
    public static final FieldDescriptor RefreshInterval  = new FieldDescriptor(Table, "RefreshInterval", SqlDataType.getSmallIntType(), 
        true, "The interval of time until a refresh of data at the ReleaseStation occurs");
    public static final FieldDescriptor ResetTimeout  = new FieldDescriptor(Table, "ResetTimeout", SqlDataType.getSmallIntType(), 
        true, "The interval of time until a reset to login at the ReleaseStation occurs");
    public static final FieldDescriptor RestartTimeout  = new FieldDescriptor(Table, "RestartTimeout", SqlDataType.getSmallIntType(), 
        true, "The interval of time until a restart of the ReleaseStation occurs");
    /**
     * The constant is named PrimaryPrintServerKey, but the column string is PrimaryPrintServerID,
     * so search for both when renaming. It pairs with PrimaryQueueNo in the composite index and
     * the foreign key to PrintQueueTable.
     */
    public static final FieldDescriptor PrimaryPrintServerKey  = new FieldDescriptor(Table, "PrimaryPrintServerID", SqlDataType.getIntegerType(), 
        false, "The id of the primary print server");
    public static final FieldDescriptor PrimaryQueueNo  = new FieldDescriptor(Table, "PrimaryQueueNo", SqlDataType.getIntegerType(), 
        false, "The id of the primary print queue");
    /**
     * Uses the longer constructor, which passes the key of
     * StationPrinterSettingType.UserOriginalSetting as an extra string ahead of the description.
     * DefaultColourPrinter passes the same key but with false as its flag.
     */
    public static final FieldDescriptor DefaultPrinter  = new FieldDescriptor(Table, "DefaultPrinter", SqlDataType.getVarcharType(20), 
        true, StationPrinterSettingType.UserOriginalSetting.getKey(), "The default printer for the ReleaseStation");
    public static final FieldDescriptor CardReaderID  = new FieldDescriptor(Table, "CardReaderID", SqlDataType.getIntegerType(), 
        false, "The id of the cardreader for the ReleaseStation");
    public static final FieldDescriptor CardReaderSettings  = new FieldDescriptor(Table, "CardReaderSettings", SqlDataType.getVarcharType(255), 
        false, "The settings for the cardreader at the ReleaseStation");
    public static final FieldDescriptor ShowKeys  = new FieldDescriptor(Table, "ShowKeys", SqlDataType.getBooleanType(), 
        true, "The indicator if to show the keys or not");
    public static final FieldDescriptor OnscreenKeyboard  = new FieldDescriptor(Table, "OnscreenKeyboard", SqlDataType.getBooleanType(), 
        true, "The indicator if to show the on screen keyboard or not");
    /**
     * PressActionDescription, PaymentTypeDescription and CardActionDescription map to the
     * generically named columns Interaction1, Interaction2 and Interaction3. The third is 30
     * characters wide and the other two are 20.
     */
    public static final FieldDescriptor PressActionDescription  = new FieldDescriptor(Table, "Interaction1", SqlDataType.getVarcharType(20),
        true, "What action is to be performed to interact with the ReleaseStation (ie. Touch, Click) ");
    public static final FieldDescriptor PaymentTypeDescription  = new FieldDescriptor(Table, "Interaction2", SqlDataType.getVarcharType(20),
        true, "The description of the Payment type.  (ie. Card)");
    public static final FieldDescriptor CardActionDescription  = new FieldDescriptor(Table, "Interaction3", SqlDataType.getVarcharType(30),
        true, "How the 'card' is used with the ReleaseStation (ie. Swipe, Insert)");
    public static final FieldDescriptor JobSelectDoneButtonText  = new FieldDescriptor(Table, "JobSelectDoneButtonText", SqlDataType.getVarcharType(20),
        true, "The text of the button that is used to proceed past the job selection screen.");
    public static final FieldDescriptor PaySummaryDoneButtonText  = new FieldDescriptor(Table, "PaySummaryDoneButtonText", SqlDataType.getVarcharType(20),
        true, "The text of the button that is used to proceed past the job payment summary screen.");
    public static final FieldDescriptor DiscardDoneButtonText  = new FieldDescriptor(Table, "DiscardDoneButtonText", SqlDataType.getVarcharType(20),
        true, "The text of the button that is used to discard a print job.");
    /**
     * Here the extra string is the message text itself, 43 characters long, which fits the
     * 50-character column.
     */
    public static final FieldDescriptor NoJobsPendingLabel  = new FieldDescriptor(Table, "NoJobsPendingLabel", SqlDataType.getVarcharType(50), 
        true, "There are currently no print jobs available", "The message text to display when no print jobs are pending.");
    public static final FieldDescriptor CardReaderPurseKey  = new FieldDescriptor(Table, "CardReaderPurseKey", SqlDataType.getIntegerType(), 
        false, "The Key of the Purse to use with the Card Reader.");
    public static final FieldDescriptor AuthenticationKey  = new FieldDescriptor(Table, "AuthenticationKey", SqlDataType.getIntegerType(), 
        true, "The Key of the Authentication Type used by the ReleaseStation.");
    public static final FieldDescriptor LinkMobileHidden  = new FieldDescriptor(Table, "LinkMobileHidden", SqlDataType.getBooleanType(), 
        false, "Whether link mobile service eMail button is hidden at ReleaseStation.");
    /**
     * The only constant that starts in lower case; its column string is IsAirPrintStation.
     */
    public static final FieldDescriptor isAirPrintStation  = new FieldDescriptor(Table, "IsAirPrintStation", SqlDataType.getBooleanType(), 
        false, "Whether ReleaseStation is configured as an AirPrint aka ValviZoAir station.");
    public static final FieldDescriptor AutoDiscardAirPrintJobs   = new FieldDescriptor(Table, "AutoDiscardAirPrintJobs", SqlDataType.getBooleanType(), 
        false, "Whether the AirPrint jobs should be auto deleted when an AirPrint capture session is closed.");
    public static final FieldDescriptor ReleaseCodeRequired  = new FieldDescriptor(Table, "ReleaseCodeRequired", SqlDataType.getBooleanType(), 
        false, "Whether Release Code is required at the ReleaseStation");
    
    /* DEPRECATED FLAGS */
    
    public static final DeprecatedFieldDescriptor AllowDelete  = new DeprecatedFieldDescriptor(Table, "AllowDelete", SqlDataType.getSmallIntType(), 
        true, "The indicator if allowing deletes at the ReleaseStation");
    /**
     * Deprecated columns, starting with AllowDelete above, use DeprecatedFieldDescriptor but are
     * still bound to Table. The four SMALLINT flags AllowDelete, AllowRedirect, AllowCopies and
     * ShowPrintersUsed have boolean counterparts with matching descriptions: DeleteAllowed,
     * RedirectAllowed, CopiesAllowed and UsedPrintersShown.
     */
    public static final DeprecatedFieldDescriptor AllowRedirect  = new DeprecatedFieldDescriptor(Table, "AllowRedirect", SqlDataType.getSmallIntType(), 
        true, "The indicator if allowing redirects at the ReleaseStation");
    public static final DeprecatedFieldDescriptor AllowCopies  = new DeprecatedFieldDescriptor(Table, "AllowCopies", SqlDataType.getSmallIntType(), 
        true, "The indicator if allowing copies at the ReleaseStation");
    public static final DeprecatedFieldDescriptor ShowPrintersUsed  = new DeprecatedFieldDescriptor(Table, "ShowPrintersUsed", SqlDataType.getSmallIntType(), 
        true, "The indicator if showing printers used at the ReleaseStation");
    public static final DeprecatedFieldDescriptor Purses   = new DeprecatedFieldDescriptor(Table, "Purses", SqlDataType.getVarcharType(200), 
        false, "The purses to be used at the ReleaseStation (becoming obsolete)");
    /**
     * A 65-character text id. The integer AccountKey, not this column, is what the primary key,
     * the index and the account relation use.
     */
    public static final DeprecatedFieldDescriptor  AccountID = new DeprecatedFieldDescriptor(Table, "AccountID", SqlDataType.getVarcharType(65), 
        true, "The id of the ReleaseStation");
    /**
     * Unlike the SMALLINT deprecated flags above, this deprecated flag is BOOLEAN.
     */
    public static final DeprecatedFieldDescriptor CardSwipeLogin = new DeprecatedFieldDescriptor(Table, "CardSwipeLogin", SqlDataType.getBooleanType(), 
        true, "Whether this ReleaseStation is to use a Card Swipe for login.");
    

    /* FIELD DESCRIPTORS */
    public static final FieldDescriptor CoinOpUsedForNoCard = new FieldDescriptor(Table, "CoinOpUsedForNoCard",  SqlDataType.getBooleanType(), 
        false, "Whether to use CoinOp when no card number provided in the ValviZo Cloud Request");
    /**
     * CoinOpUsedForNoCard above covers a request with no card number. This flag covers a request
     * for which no account is found.
     */
    public static final FieldDescriptor CoinOpUsedForNoAcc = new FieldDescriptor(Table, "CoinOpUsedForNoAcc",  SqlDataType.getBooleanType(), 
        false, "Whether to use CoinOp when no account is found for the ValviZo Cloud Request");
    /**
     * CHAR rather than VARCHAR, so standard SQL pads a shorter stored pattern with spaces to 32
     * characters. Trailing spaces in a regular expression change what it matches.
     */
    public static final FieldDescriptor CardRegEx = new FieldDescriptor(Table, "CardRegEx", SqlDataType.getCharType(32), 
        false, "Regular expression to be applied to the incoming card swipe data.");
    /**
     * The colour queue pair (ColorPrimaryQueueNo, ColorPrimaryPrintServerKey) parallels
     * PrimaryQueueNo and PrimaryPrintServerKey, but the static block gives it no index or
     * relation. Its server constant also ends in Key while its column string ends in ID.
     */
    public static final FieldDescriptor ColorPrimaryQueueNo  = new FieldDescriptor(Table, "ColorPrimaryQueueNo", SqlDataType.getIntegerType(), 
        false, "The id of the color primary print queue");
    public static final FieldDescriptor ColorPrimaryPrintServerKey  = new FieldDescriptor(Table, "ColorPrimaryPrintServerID", SqlDataType.getIntegerType(), 
        false, "The id of the primary Color print server");
    /**
     * Like CoinOpUsedForNoCard and CoinOpUsedForNoAcc, these later boolean flags pass false as
     * their flag argument.
     */
    public static final FieldDescriptor DisableCardSwipeField = new FieldDescriptor(Table, "DisableCardSwipeField", SqlDataType.getBooleanType(), 
        false, "Whether disable card swipe field or not");    
    public static final FieldDescriptor AddFundToAccount = new FieldDescriptor(Table, "AddFundToAccount", SqlDataType.getBooleanType(), 
        false, "Whether add fund from 5400 or other devices to an account");        
    /**
     * Same UserOriginalSetting key and VARCHAR(20) type as DefaultPrinter, but with false instead
     * of true as the flag argument.
     */
    public static final FieldDescriptor DefaultColourPrinter  = new FieldDescriptor(Table, "DefaultColourPrinter", SqlDataType.getVarcharType(20), 
        false, StationPrinterSettingType.UserOriginalSetting.getKey(), "The default colour printer for the ReleaseStation");
    /**
     * The card PIN and department code descriptors pair a 200-character info column with a
     * 65-character label column.
     */
    public static final FieldDescriptor CardPinInfo  = new FieldDescriptor(Table, "CardPinInfo", SqlDataType.getVarcharType(200), 
        false, "The CardPinInfo is for Card PIN related information");
    public static final FieldDescriptor CardPinLabel  = new FieldDescriptor(Table, "CardPinLabel", SqlDataType.getVarcharType(65), 
        false, "The CardPinLabel is for the Card PIN");
    public static final FieldDescriptor DeptCodeInfo  = new FieldDescriptor(Table, "DeptCodeInfo", SqlDataType.getVarcharType(200), 
        false, "The DeptCodeInfo is for Department Code related information");
    public static final FieldDescriptor DeptCodeLabel  = new FieldDescriptor(Table, "DeptCodeLabel", SqlDataType.getVarcharType(65), 
        false, "The DeptCodeLabel is for the Department Code");
    public static final FieldDescriptor ListPrinters  = new FieldDescriptor(Table, "ListPrinters", SqlDataType.getBooleanType(), 
        false, "List printers so that user can choose where to release the job to");
    public static final FieldDescriptor SwipeCardMessage  = new FieldDescriptor(Table, "SwipeCardMessage", SqlDataType.getVarcharType(200), 
        false, "The SwipeCardMessage");
    public static final FieldDescriptor SwipeCard  = new FieldDescriptor(Table, "SwipeCard", SqlDataType.getBooleanType(), 
            false, "SwipeCard is to display the Swipe Card message");    
    /**
     * Index and relation descriptors are created with only a name. The static block adds their
     * fields and registers them with Table.
     */
    public static final IndexDescriptor PK_PAYSTATION = new IndexDescriptor(Table,  "PK_PAYSTATION");
    public static final IndexDescriptor IX_PAYSTATION_PRIMARYQUEUE = new IndexDescriptor(Table,  "IX_PAYSTATION_PRIMARYQUEUE");
    public static final IndexDescriptor IX_PAYSTATION_ACCOUNT = new IndexDescriptor(Table,  "IX_PAYSTATION_ACCOUNT");
    public static final IndexDescriptor IX_PAYSTATION_PAYPOINTKEY = new IndexDescriptor(Table,  "IX_PAYSTATION_PAYPOINTKEY");
    /**
     * Each relation names its referenced table here; the column pairs are supplied in the static
     * block.
     */
    public static final RelationDescriptor FK_PAYSTATION_PRIMARYQUEUE = new RelationDescriptor(Table, "FK_PAYSTATION_PRIMARYQUEUE", PrintQueueTable.Table);
    public static final RelationDescriptor FK_PAYSTATION_ACCOUNT = new RelationDescriptor(Table, "FK_PAYSTATION_ACCOUNT", AccountTable.Table);
    public static final RelationDescriptor FK_PAYSTATION_PAYPOINTKEY = new RelationDescriptor(Table, "FK_PAYSTATION_PAYPOINTKEY", PayPointTable.Table);
    
    /**
     * Runs once when the class is initialized, after every static field above, so all descriptors
     * it touches are already constructed.
     */
    static
    {
        // The primary key holds the single column AccountKey.
        PK_PAYSTATION.addField(AccountKey);
        Table.setPrimaryKey(PK_PAYSTATION);
        
        // Field order here is server then queue number, the same order as the column pairs added
        // to FK_PAYSTATION_PRIMARYQUEUE below.
        IX_PAYSTATION_PRIMARYQUEUE.addField(PrimaryPrintServerKey);
        IX_PAYSTATION_PRIMARYQUEUE.addField(PrimaryQueueNo);
        Table.addIndex(IX_PAYSTATION_PRIMARYQUEUE);
        
        // Indexes the single column AccountKey, the same column as PK_PAYSTATION.
        IX_PAYSTATION_ACCOUNT.addField(AccountKey);
        Table.addIndex(IX_PAYSTATION_ACCOUNT);
        
        IX_PAYSTATION_PAYPOINTKEY.addField(PayPointKey);
        Table.addIndex(IX_PAYSTATION_PAYPOINTKEY);

        // Each addRelation call passes the referenced table's column first and the local column
        // second. Two calls make this a composite link that matches a print queue by server key
        // and queue number together.
        FK_PAYSTATION_PRIMARYQUEUE.addRelation(PrintQueueTable.PrintServerKey, PrimaryPrintServerKey);
        FK_PAYSTATION_PRIMARYQUEUE.addRelation(PrintQueueTable.QueueNo, PrimaryQueueNo);
        Table.addRelation(FK_PAYSTATION_PRIMARYQUEUE);
        
        // Links the station's own primary key to AccountTable.AccountKey, so a station row
        // corresponds to the account row with the same key.
        FK_PAYSTATION_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
        Table.addRelation(FK_PAYSTATION_ACCOUNT);
        
        // Ties PayPointKey to PayPointTable.PayPointKey, the PayPoint the station belongs to.
        FK_PAYSTATION_PAYPOINTKEY.addRelation(PayPointTable.PayPointKey, PayPointKey);
        Table.addRelation(FK_PAYSTATION_PAYPOINTKEY);
    }
}
