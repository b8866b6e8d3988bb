/*
 * Declares the column, key and type metadata for the PayPoint table as static descriptors, each
 * bound to the shared Table descriptor when it is constructed. Every field descriptor carries a
 * column name, an SQL type from SqlDataType, a boolean flag and a description. Java runs these
 * static initializers in textual order, so Table must stay first and the static block must stay
 * after PK_PAYPOINT. That block adds PayPointKey to PK_PAYPOINT and then registers it as the
 * table's primary key, once, when the class loads.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 *  Paypoint database table.
 */
public class PayPointTable extends DatabaseTable {
	/**
	 * Table descriptor [PayPoint]
	 */
	public static final TableDescriptor Table = new TableDescriptor("PayPoint", "PayPoint templates");

	/**
	 * Field descriptor [PayPoint.[PayPointKey]]
	 */
	public static final FieldDescriptor PayPointKey = new FieldDescriptor(Table, "PayPointKey", SqlDataType.getIntegerType(), true, "The key of the paypoint");

	/**
	 * Like PayPointKey, this column passes true as the fourth constructor argument, unlike the
	 * prompt and label text columns that follow.
	 */
	public static final FieldDescriptor Name = new FieldDescriptor(Table, "Name", SqlDataType.getVarcharType(50), true, "Name of this paypoint template");
	
	/**
	 * Prompt columns are varchar(30), shorter than the 50-character limit used for the other label
	 * and suffix text.
	 */
	public static final FieldDescriptor LogonIDPrompt = new FieldDescriptor(Table, "LogonIDPrompt", SqlDataType.getVarcharType(30), false, "The label for the login id");
	
	public static final FieldDescriptor LogonIDSuffix = new FieldDescriptor(Table, "LogonIDSuffix", SqlDataType.getVarcharType(50), false, "The suffix appended to all login ids");
	
	/**
	 * AllowEmailChange passes false as its flag, while the similar AllowPINChange and
	 * AutoFillUserName columns pass true.
	 */
	public static final FieldDescriptor AllowEmailChange = new FieldDescriptor(Table, "AllowEmailChange", SqlDataType.getBooleanType(), false, "The indicator if E-mail address changes are allowed");
	
	public static final FieldDescriptor AllowPINChange = new FieldDescriptor(Table, "AllowPINChange", SqlDataType.getBooleanType(), true, "The indicator if Password changes are allowed");
	
	public static final FieldDescriptor AutoFillUserName = new FieldDescriptor(Table, "AutoFillUserName", SqlDataType.getBooleanType(), true, "The indicator if the user name should be auto filled");
	
	public static final FieldDescriptor BalanceLabel = new FieldDescriptor(Table, "BalanceLabel", SqlDataType.getVarcharType(50), false, "The label to use on a balance display line.");
	
	public static final FieldDescriptor BalancePrefix = new FieldDescriptor(Table, "BalancePrefix", SqlDataType.getVarcharType(50), false, "The prefix to use on a balance amount.");
	
	public static final FieldDescriptor BalanceSuffix = new FieldDescriptor(Table, "BalanceSuffix", SqlDataType.getVarcharType(50), false, "The suffix to use on a balance amount.");
	
	public static final FieldDescriptor PINPrompt = new FieldDescriptor(Table, "PINPrompt", SqlDataType.getVarcharType(30), false, "The pin prompt text");

	/**
	 * numeric(19,4) keeps four decimal places and up to fifteen integer digits, so a factor such
	 * as 0.0125 is stored exactly.
	 */
	public static final FieldDescriptor UnitConversion = new FieldDescriptor(Table, "UnitConversion", SqlDataType.getNumericType(19,4), false, "The unit conversion factor to display unit balance instead of currency.");

    /**
     * The two message columns use varchar(400), the widest text in this table.
     */
    public static final FieldDescriptor PartialPaymentMadeMessage = new FieldDescriptor(Table, "PartialPaymentMadeMessage", SqlDataType.getVarcharType(400), false, "The message when a partial payment has been made");

    public static final FieldDescriptor InsufficientFundsMessage = new FieldDescriptor(Table, "InsufficientFundsMessage", SqlDataType.getVarcharType(400), false, "The message to show when there are insufficient funds for payment");

	/**
	 * The Java constant is RequireWebClient, but the column name given to the descriptor is
	 * RequireClientPopup, so SQL built from this descriptor uses the latter.
	 */
	public static final FieldDescriptor RequireWebClient = new FieldDescriptor(Table, "RequireClientPopup", SqlDataType.getBooleanType(), false, "Whether the Web Client is required for PayStations on this PayPoint");

	public static final FieldDescriptor AllowSelfServe = new FieldDescriptor(Table, "AllowSelfServe", SqlDataType.getBooleanType(), true, "Whether Self Serve accounts are allowed from this PayPoint.");

	/**
	 * Stored as a plain integer; the static block below registers no relation for this column.
	 */
	public static final FieldDescriptor SelfServeUserClassKey = new FieldDescriptor(Table, "SelfServeUserClassKey", SqlDataType.getIntegerType(), false, "The User Class Key for Self Serve accounts created from this PayPoint.");

	public static final FieldDescriptor HideAccountID = new FieldDescriptor(Table, "HideAccountID", SqlDataType.getBooleanType(), false, "The indicator if to hide the account ID in balance display areas.");

	/**
	 * Despite its name, this column is declared with the boolean type, so it holds a flag, not a
	 * code value.
	 */
	public static final FieldDescriptor DepartmentCode = new FieldDescriptor(Table, "DepartmentCode", SqlDataType.getBooleanType(), false, "The indicator if department code is needed.");

	public static final FieldDescriptor CardPinRequired = new FieldDescriptor(Table, "CardPinRequired", SqlDataType.getBooleanType(), false, "The indicator if Card Pin is needed.");

	/**
	 * Deprecated field descriptor [PayPoint.[LogonIDDefaultText]]
	 */
	public static final DeprecatedFieldDescriptor LogonIDDefaultText = new DeprecatedFieldDescriptor(Table, "LogonIDDefaultText", SqlDataType.getVarcharType(50), false, "The default text for login");
	
    /**
	 * Primary Key Index [PayPoint].[PK_PAYPOINT]
	 */
	public static final IndexDescriptor PK_PAYPOINT = new IndexDescriptor(Table, "PK_PAYPOINT");
	
	/**
	 * Static initializer to link the table columns to the indices
	 */
	static {
		// PayPoint Columns to Primary Index
		PK_PAYPOINT.addField(PayPointKey);

		// Add Primary Index to the Table Definition
		Table.setPrimaryKey(PK_PAYPOINT);
	}
}
