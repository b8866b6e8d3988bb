/*
 * Describes the AccountImport table, which holds named account import templates: the import file
 * location, an import type, a watch flag, one column per account attribute recording which import
 * field maps to it, and fallback values for new accounts. Each column is a static FieldDescriptor
 * bound to the shared Table descriptor. The static block then attaches the primary key on ImportID
 * and a unique index on ImportName. It reads the index and field constants, so it has to stay
 * below their declarations, because static initializers run in textual order.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;
import com.valvizo.types.PayMethodType;

/**
 * Holds only static descriptors, so nothing here needs an instance, and each descriptor is built
 * once when the class is first initialized.
 */
public class AccountImportTable extends DatabaseTable
{
	/**
	 * Must stay above every field and index, since each passes it as its first argument and Java
	 * rejects a forward reference to a static field from these initializers.
	 */
	public static final TableDescriptor Table = new TableDescriptor("AccountImport", "Account import template");

	public static final FieldDescriptor ImportID = new FieldDescriptor(Table, "ImportID", SqlDataType.getIntegerType(), true, "The id of the account import template");
	/**
	 * ImportName is the only column of the unique IX_ACCIMPORTNAME index, so no two templates can
	 * share a name.
	 */
	public static final FieldDescriptor ImportName = new FieldDescriptor(Table, "ImportName", SqlDataType.getVarcharType(128), true, "", "The name of the account import template");
	public static final FieldDescriptor ImportDirName = new FieldDescriptor(Table, "ImportDirName", SqlDataType.getVarcharType(260), true, "", "The fully qualified file name of the import file");
	/**
	 * The extra string importUpdate is 12 characters and fits the 16-character column; any other
	 * import type stored here must also fit in 16.
	 */
	public static final FieldDescriptor ImportType = new FieldDescriptor(Table, "ImportType", SqlDataType.getVarcharType(16), true, "importUpdate", "The import type of the account import template");
	public static final FieldDescriptor WatchFile = new FieldDescriptor(Table, "WatchFile", SqlDataType.getBooleanType(), true, "N", "Whether or not to watch the import file for changes and reimport when changed");
	/**
	 * This and each attribute column through Access share one shape: varchar(128), the extra
	 * string noField, and a description naming the attribute, so a new attribute mapping should
	 * follow the same pattern.
	 */
	public static final FieldDescriptor AccountID = new FieldDescriptor(Table, "AccountID", SqlDataType.getVarcharType(128), true, "noField", "The Account ID Attribute Field association value");
	public static final FieldDescriptor FirstName = new FieldDescriptor(Table, "FirstName", SqlDataType.getVarcharType(128), true, "noField", "The First Name Attribute Field association value");
	public static final FieldDescriptor LastName = new FieldDescriptor(Table, "LastName", SqlDataType.getVarcharType(128), true, "noField", "The Last Name Attribute Field association value");
	public static final FieldDescriptor Email = new FieldDescriptor(Table, "Email", SqlDataType.getVarcharType(128), true, "noField", "The Email Attribute Field association value");
	public static final FieldDescriptor CardNo = new FieldDescriptor(Table, "CardNo", SqlDataType.getVarcharType(128), true, "noField", "The Card Number Attribute Field association value");
	public static final FieldDescriptor PIN = new FieldDescriptor(Table, "PIN", SqlDataType.getVarcharType(128), true, "noField", "The Password Attribute Field association value");
	public static final FieldDescriptor RefNo = new FieldDescriptor(Table, "RefNo", SqlDataType.getVarcharType(128), true, "noField", "The Reference Number Attribute Field association value");
	public static final FieldDescriptor ClassName = new FieldDescriptor(Table, "ClassName", SqlDataType.getVarcharType(128), true, "noField", "The Class Name Attribute Field association value");
	public static final FieldDescriptor Balance = new FieldDescriptor(Table, "Balance", SqlDataType.getVarcharType(128), true, "noField", "The beginning Balance Attribute Field association value");
        public static final FieldDescriptor Password = new FieldDescriptor(Table, "Password", SqlDataType.getVarcharType(128), true, "noField", "The password Attribute Field association value");

	public static final FieldDescriptor DefaultPassword = new FieldDescriptor(Table, "DefaultPassword", SqlDataType.getVarcharType(128), true, "noField", "The default password Attribute Field association value");
	public static final FieldDescriptor Site = new FieldDescriptor(Table, "Site", SqlDataType.getVarcharType(128), true, "noField", "The Site Attribute Field association value");
	/**
	 * The Java constant is Group but the column is named GroupField, so SQL built from this
	 * descriptor uses GroupField; GROUP is an SQL reserved word.
	 */
	public static final FieldDescriptor Group = new FieldDescriptor(Table, "GroupField", SqlDataType.getVarcharType(128), true, "noField", "The Group Attribute Field association value");
	public static final FieldDescriptor Region = new FieldDescriptor(Table, "Region", SqlDataType.getVarcharType(128), true, "noField", "The Region Attribute Field association value");
	public static final FieldDescriptor Customer = new FieldDescriptor(Table, "Customer", SqlDataType.getVarcharType(128), true, "noField", "The Customer Attribute Field association value");
	public static final FieldDescriptor Reseller = new FieldDescriptor(Table, "Reseller", SqlDataType.getVarcharType(128), true, "noField", "The Reseller Attribute Field association value");
	public static final FieldDescriptor Vendor = new FieldDescriptor(Table, "Vendor", SqlDataType.getVarcharType(128), true, "noField", "The Vendor Attribute Field association value");

	public static final FieldDescriptor Access = new FieldDescriptor(Table, "Access", SqlDataType.getVarcharType(128), true, "noField", "The Access Attribute Field association value");
	/**
	 * Unlike the mapping columns, DefaultPIN is capped at 40 characters and does not use noField
	 * as its extra string.
	 */
	public static final FieldDescriptor DefaultPIN = new FieldDescriptor(Table, "DefaultPIN", SqlDataType.getVarcharType(40), true, "", "The encrypted default Password will be used when either the user's record contains no password or no password field has been set");
	/**
	 * Its 65-character width matches AccountTable.RefNo.
	 */
	public static final FieldDescriptor DefaultRefNo = new FieldDescriptor(Table, "DefaultRefNo", SqlDataType.getVarcharType(65), true, "", "The default Reference Number will be used when either the user's record contains no Reference Number or no Reference Number field has been set");
	/**
	 * Integer columns take their extra value as a string, so -1 goes through Integer.toString and
	 * is passed as "-1".
	 */
	public static final FieldDescriptor DefaultClassKey = new FieldDescriptor(Table, "DefaultClassKey", SqlDataType.getIntegerType(), true, Integer.toString(-1), "The Default Class Key will be used when either the user's record contains no Class entry, the Class entry does not map to an existing Class name, or no Class field has been set");
	/**
	 * The extra string runScheduleQuotas is 17 characters, within the 26-character limit.
	 */
	public static final FieldDescriptor ScheduledQuotas = new FieldDescriptor(Table, "ScheduledQuotas", SqlDataType.getVarcharType(26), true, "runScheduleQuotas", "The Scheduled Quotas Option will be used when importing new users");
	/**
	 * The value comes from PayMethodType.QUOTA's method ID when the class initializes and is
	 * turned into its decimal string, so a change to that ID changes this value with no edit here.
	 */
	public static final FieldDescriptor BalancePayMethod = new FieldDescriptor(Table, "BalancePayMethod", SqlDataType.getIntegerType(), true, Integer.toString(PayMethodType.QUOTA.getMethodID()), "The Balance PayMethod will be used when importing a Beginning Balance for new users");

	public static final IndexDescriptor PK_ACCOUNTIMPORT = new IndexDescriptor(Table, "PK_ACCOUNTIMPORT");
	public static final IndexDescriptor IX_ACCIMPORTNAME = new IndexDescriptor(Table, "IX_ACCIMPORTNAME");
	
	static{
		// ImportID becomes the sole primary-key column; the field is added to the index before the
		// index is handed to the table.
		PK_ACCOUNTIMPORT.addField(ImportID);
		Table.setPrimaryKey(PK_ACCOUNTIMPORT);
		// setUnique is called before addIndex, so the table receives the index already flagged
		// unique.
		IX_ACCIMPORTNAME.addField(ImportName);
		IX_ACCIMPORTNAME.setUnique(true);
		Table.addIndex(IX_ACCIMPORTNAME);
	};

}
