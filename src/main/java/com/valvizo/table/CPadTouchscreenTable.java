/*
 * Describes the CPadTouchscreen table to the schema layer as static descriptor objects: one table,
 * its columns, a primary key, three secondary indexes and three foreign-key relations. Everything
 * is built once in the static initializer. It creates the TableDescriptor first and then passes it
 * to every column, index and relation, so each is built against the same table. Indexes and
 * relations come only after the columns they name exist. Each relation reads another table class's
 * static descriptors, which makes Java initialize that class first if it has not been already.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;
import com.valvizo.types.StationPrinterSettingType;

/**
 * Contains a listing of CPad/Touchscreen device definitions in the system.
 */
public class CPadTouchscreenTable extends DatabaseTable
{
	/**
	 * Shared by every descriptor below; it must exist before any of them is constructed, which is
	 * why it is assigned first in the static block.
	 */
	static	public	final	TableDescriptor		Table;
	/**
	 * Sole column of the primary key and also the local side of FK_CPAD_ACCOUNT, so a given
	 * AccountTable row can match at most one row here.
	 */
	static	public	final 	FieldDescriptor		AccountKey;
	static	public	final 	FieldDescriptor		PayPointKey;
	static	public	final 	FieldDescriptor		DeviceID;
	static	public	final 	FieldDescriptor		IP;
	static	public	final 	FieldDescriptor		Timeout;
	static	public	final 	FieldDescriptor		LoginCard;
	static	public	final 	FieldDescriptor		LoginUser;
	static	public	final 	FieldDescriptor		CardRegEx;
	static	public	final 	FieldDescriptor		NumericUser;
	static	public	final 	FieldDescriptor		NumericCode;
	static	public	final 	FieldDescriptor		PeripheralType;
	static	public	final 	FieldDescriptor		PeripheralAddress;
	static	public	final 	FieldDescriptor		PeripheralInterface;
	static	public	final 	FieldDescriptor		LetterAllowed;
	static	public	final 	FieldDescriptor		LegalAllowed;
	static	public	final 	FieldDescriptor		A4Allowed;
	static	public	final 	FieldDescriptor		A3Allowed;
	static	public	final 	FieldDescriptor		ScanAllowed;
	static	public	final 	FieldDescriptor		FaxAllowed;
	static	public	final 	FieldDescriptor		Monochrome;
	static	public	final 	FieldDescriptor		Duplex;
	static	public	final 	FieldDescriptor		LetterMono;
	static	public	final 	FieldDescriptor		LetterMonoDuplex;
	static	public	final 	FieldDescriptor		LetterColor;
	static	public	final 	FieldDescriptor		LetterColorDuplex;
	static	public	final 	FieldDescriptor		LegalMono;
	static	public	final 	FieldDescriptor		LegalMonoDuplex;
	static	public	final 	FieldDescriptor		LegalColor;
	static	public	final 	FieldDescriptor		LegalColorDuplex;
	static	public	final 	FieldDescriptor		ScanAny;
	static	public	final 	FieldDescriptor		FaxAny;
	static	public	final 	FieldDescriptor		PayMethodType;
	static	public	final 	FieldDescriptor		AllowCredit;
	static	public	final 	FieldDescriptor		PassthroughMode;
	/**
	 * Indexed by IX_CPAD_PURSE and linked to PurseTable by FK_CPAD_PURSE; unlike the other two
	 * foreign-key columns, AccountKey and PayPointKey, it is built with false as its fourth
	 * argument.
	 */
	static	public	final 	FieldDescriptor		PurseKey;
	static	public	final 	FieldDescriptor		PrimaryPrintServerKey;
	static	public	final 	FieldDescriptor		PrimaryQueueNo;
	static	public	final 	FieldDescriptor		PrinterSettings;
	static	public	final 	FieldDescriptor		ListAllJobs;
	static	public	final 	FieldDescriptor		Version;

	static	public	final	IndexDescriptor		PK_CPAD;
	static	public	final	IndexDescriptor		IX_CPAD_ACCOUNT;
	static	public	final	IndexDescriptor		IX_CPAD_PAYPOINT;
	static	public	final	IndexDescriptor		IX_CPAD_PURSE;

	static	public	final 	RelationDescriptor	FK_CPAD_ACCOUNT;
	static	public	final 	RelationDescriptor	FK_CPAD_PAYPOINT;
	static	public	final 	RelationDescriptor	FK_CPAD_PURSE;

	/**
	 * Java's definite-assignment rule requires each static final above to be assigned exactly once
	 * here. Adding a descriptor therefore means declaring it above and assigning it in this block,
	 * or the class does not compile.
	 */
	static
	{
		Table = new TableDescriptor("CPadTouchscreen", "cPad touchscreen device accounts in the system");
		
		AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, "The key for the cPad touchscreen device account");
		PayPointKey = new FieldDescriptor(Table, "PayPointKey", SqlDataType.getIntegerType(), true, "The PayPoint key to which the cPad touchscreen device is attached.");
		DeviceID = new FieldDescriptor(Table, "DeviceID", SqlDataType.getVarcharType(16), true, "The Device ID of the cPad touchscreen device.");
		IP = new FieldDescriptor(Table, "IP", SqlDataType.getVarcharType(39), true, "The IP address of the cPad touchscreen device.");
		Timeout = new FieldDescriptor(Table, "Timeout", SqlDataType.getIntegerType(), true, "Session timeout in seconds.");
		// The six-argument constructor form inserts an extra string before the description, here
		// card_none. LoginUser, NumericUser, NumericCode, PrinterSettings and Version use the same
		// form, and every other column uses the five-argument form.
		LoginCard = new FieldDescriptor(Table, "LoginCard", SqlDataType.getVarcharType(16), true, "card_none", "The supported login types on the cPad touchscreen device.");
		LoginUser = new FieldDescriptor(Table, "LoginUser", SqlDataType.getBooleanType(), true, "Y", "The supported login types on the cPad touchscreen device.");
		// Fixed-length CHAR, unlike the VARCHAR DeviceID and IP columns; in standard SQL a shorter
		// stored value is padded with spaces out to 32 characters.
		CardRegEx = new FieldDescriptor(Table, "CardRegEx", SqlDataType.getCharType(32), false, "Regular expression to be applied to the incoming card swipe data.");
		NumericUser = new FieldDescriptor(Table, "NumericUser", SqlDataType.getBooleanType(), true, "N", "Whether to default keyboard to numeric input for user name.");
		NumericCode = new FieldDescriptor(Table, "NumericCode", SqlDataType.getBooleanType(), true, "N", "Whether to default keyboard to numeric input for password.");
		PeripheralType = new FieldDescriptor(Table, "PeripheralType", SqlDataType.getCharType(8), false, "The cPad touchscreen connected peripheral type.");
		PeripheralAddress = new FieldDescriptor(Table, "PeripheralAddress", SqlDataType.getCharType(20), false, "The cPad touchscreen connected peripheral IP address.");
		PeripheralInterface = new FieldDescriptor(Table, "PeripheralInterface", SqlDataType.getCharType(16), false, "The cPad touchscreen connected peripheral Interface.");
		LetterAllowed = new FieldDescriptor(Table, "LetterAllowed", SqlDataType.getBooleanType(), false, "Whether letter is allowed format option.");
		LegalAllowed = new FieldDescriptor(Table, "LegalAllowed", SqlDataType.getBooleanType(), false, "Whether legal is allowed format option.");
		A4Allowed = new FieldDescriptor(Table, "A4Allowed", SqlDataType.getBooleanType(), false, "Whether A4 is allowed format option.");
		A3Allowed = new FieldDescriptor(Table, "A3Allowed", SqlDataType.getBooleanType(), false, "Whether A3 is allowed format option.");
		ScanAllowed = new FieldDescriptor(Table, "ScanAllowed", SqlDataType.getBooleanType(), false, "Whether scan is allowed peripheral function.");
    	FaxAllowed = new FieldDescriptor(Table, "FaxAllowed", SqlDataType.getBooleanType(), false, "Whether fax is allowed peripheral function.");
		Monochrome = new FieldDescriptor(Table, "Monochrome", SqlDataType.getBooleanType(), false, "Whether to force black and white copy option.");
	    	Duplex = new FieldDescriptor(Table, "Duplex", SqlDataType.getBooleanType(), false, "Whether Duplex is supported copy option.");
	    	// NUMERIC(5, 2) holds up to five digits, two of them after the point. The largest
	    	// value these eight letter and legal price columns, and ScanAny and FaxAny, can store
	    	// is therefore 999.99, and 1000.00 would not fit.
	    	LetterMono = new FieldDescriptor(Table, "LetterMono", SqlDataType.getNumericType(5, 2), false, "Price of letter mono copies / pulse signal 1.");
	    	LetterMonoDuplex = new FieldDescriptor(Table, "LetterMonoDuplex", SqlDataType.getNumericType(5, 2), false, "Duplex discount of letter mono copies / pulse signal 1.");
	    	LetterColor = new FieldDescriptor(Table, "LetterColor", SqlDataType.getNumericType(5, 2), false, "Price of letter color copies / pulse signal 3.");
		LetterColorDuplex = new FieldDescriptor(Table, "LetterColorDuplex", SqlDataType.getNumericType(5, 2), false, "Duplex discount of letter color copies / pulse signal 3.");
	    	LegalMono = new FieldDescriptor(Table, "LegalMono", SqlDataType.getNumericType(5, 2), false, "Price of legal mono copies / pulse signal 2.");
	    	LegalMonoDuplex = new FieldDescriptor(Table, "LegalMonoDuplex", SqlDataType.getNumericType(5, 2), false, "Duplex discount of legal mono copies / pulse signal 2.");
	    	LegalColor = new FieldDescriptor(Table, "LegalColor", SqlDataType.getNumericType(5, 2), false, "Price of legal color copies / pulse signal 4.");
		LegalColorDuplex = new FieldDescriptor(Table, "LegalColorDuplex", SqlDataType.getNumericType(5, 2), false, "Duplex discount of legal color copies / pulse signal 4.");
		ScanAny = new FieldDescriptor(Table, "ScanAny", SqlDataType.getNumericType(5, 2), false, "Price of scan operation.");
	    	FaxAny = new FieldDescriptor(Table, "FaxAny", SqlDataType.getNumericType(5, 2), false, "Price of fax operation.");
		PayMethodType = new FieldDescriptor(Table, "PayMethodType", SqlDataType.getIntegerType(), false, "The payment method type allowed at the cPad touchscreen device.");
		AllowCredit = new FieldDescriptor(Table, "AllowCredit", SqlDataType.getBooleanType(), true, "If credit features are allowed.  Not compatible with pass through mode.");
		PassthroughMode = new FieldDescriptor(Table, "PassthroughMode", SqlDataType.getBooleanType(), true, "Whether authentication at the cPad touchscreen device is passed through to external payment connector.");
		PurseKey = new FieldDescriptor(Table, "PurseKey", SqlDataType.getIntegerType(), false, "The Key of the Purse to use when operating in passthrough mode.");
		PrimaryPrintServerKey = new FieldDescriptor(Table, "PrimaryPrintServerKey", SqlDataType.getIntegerType(), false, "The key of the primary print server for the cPad touchscreen device");
		PrimaryQueueNo = new FieldDescriptor(Table, "PrimaryQueueNo", SqlDataType.getIntegerType(), false, "The number of the primary print queue for the cPad touchscreen device");
		// Its extra string is the key of a StationPrinterSettingType constant rather than a
		// literal, so changing that key changes what this descriptor is given. Reading the
		// constant initializes that type first if it has not been already.
		PrinterSettings = new FieldDescriptor(Table, "PrinterSettings", SqlDataType.getVarcharType(16), true, StationPrinterSettingType.UserOriginalSetting.getKey(), "The printer settings for the cPad touchscreen device");
		ListAllJobs = new FieldDescriptor(Table, "ListAllJobs", SqlDataType.getBooleanType(), false, "whether to list all print jobs from the selected print queues.");
		Version = new FieldDescriptor(Table, "Version", SqlDataType.getIntegerType(), true, "0", "The version of the cPad touchscreen device settings.");

		// The primary key and IX_CPAD_ACCOUNT both consist of AccountKey alone. The primary key is
		// handed to setPrimaryKey, while the secondary indexes go through addIndex.
		PK_CPAD = new IndexDescriptor(Table, "PK_CPAD");
		PK_CPAD.addField(AccountKey);
		Table.setPrimaryKey(PK_CPAD);
		IX_CPAD_ACCOUNT = new IndexDescriptor(Table, "IX_CPAD_ACCOUNT");
		IX_CPAD_ACCOUNT.addField(AccountKey);
		Table.addIndex(IX_CPAD_ACCOUNT);
		IX_CPAD_PAYPOINT = new IndexDescriptor(Table, "IX_CPAD_PAYPOINT");
		IX_CPAD_PAYPOINT.addField(PayPointKey);
		Table.addIndex(IX_CPAD_PAYPOINT);
		IX_CPAD_PURSE = new IndexDescriptor(Table, "IX_CPAD_PURSE");
		IX_CPAD_PURSE.addField(PurseKey);
		Table.addIndex(IX_CPAD_PURSE);

		// Reading AccountTable.Table makes Java initialize AccountTable first if needed.
		// addRelation pairs the referenced table's key column, given first, with this table's
		// column, given second. The relation joins Table only through the addRelation call that
		// follows.
		FK_CPAD_ACCOUNT = new RelationDescriptor(Table, "FK_CPAD_ACCOUNT", AccountTable.Table);
		FK_CPAD_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
		Table.addRelation(FK_CPAD_ACCOUNT);
		FK_CPAD_PAYPOINT = new RelationDescriptor(Table, "FK_CPAD_PAYPOINT", PayPointTable.Table);
		FK_CPAD_PAYPOINT.addRelation(PayPointTable.PayPointKey, PayPointKey);
		Table.addRelation(FK_CPAD_PAYPOINT);
		// Same pattern as the two links above, but the local column is PurseKey, the one
		// foreign-key column here built with false as its fourth argument.
		FK_CPAD_PURSE = new RelationDescriptor(Table, "FK_CPAD_PURSE", PurseTable.Table);
		FK_CPAD_PURSE.addRelation(PurseTable.PurseKey, PurseKey);
		Table.addRelation(FK_CPAD_PURSE);
	}
}
