package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * <p>Represents the ExternalAuth table of the ValviZo database.</p>
 */
public class ExternalAuthTable extends DatabaseTable {
	/** The recommended name of the table. */
	public static final TableDescriptor Table = new TableDescriptor("ExternalAuth", "External programs used in authentication");
	/** The recommended name of the ID column. */
	public static final FieldDescriptor Key = 	new FieldDescriptor(Table, "ID",		SqlDataType.getIntegerType(),		true, "The key of the externalauth");
	/** The recommended name of the AuthType column. */
	public static final FieldDescriptor AuthType = new FieldDescriptor(Table, "AuthType",  SqlDataType.getIntegerType(),	true, "The type of auth used");
	/** The recommended name of the Cmd column. */
	public static final FieldDescriptor Cmd = new FieldDescriptor(Table, "Cmd", SqlDataType.getVarcharType(100), false, "The command used to authenticate");
	/** The recommended name of the UserLookupCmd column. */
	public static final FieldDescriptor UserLookupCmd = new FieldDescriptor(Table, "UserLookupCmd", SqlDataType.getVarcharType(100),  false, "The command used to check whether a username is in use");
	/** The recommended name of the DBDriverClass column. */
	public static final FieldDescriptor DBDriverClass = new FieldDescriptor(Table, "DBDriverClass", SqlDataType.getVarcharType(100),  false, "The class for the database driver used for auth");
	/** The recommended name of the Server column. */
	public static final FieldDescriptor Server = new FieldDescriptor(Table, "Server", SqlDataType.getVarcharType(30),  false, "The server responsible for the auth");
	/** The recommended name of the Catalog column. */
	public static final FieldDescriptor Catalog = new FieldDescriptor(Table, "Catalog",  SqlDataType.getVarcharType(100), false, "The catalog of the database used for auth");
	/** The recommended name of the UserName column. */
	public static final FieldDescriptor UserName = new FieldDescriptor(Table, "UserName", SqlDataType.getVarcharType(50),  false, "The username by which to allow auth to occur");
	/** The recommended name of the DBPassword column. */
	public static final FieldDescriptor DBPassword = new FieldDescriptor(Table, "DBPassword", SqlDataType.getVarcharType(50),  false, "The password by which to allow auth to occur. This field is encrypted.");
	/** The recommended name of the PWEncryptType column. */
	public static final FieldDescriptor PWEncryptType = new FieldDescriptor(Table, "PWEncryptType", SqlDataType.getCharType(10), false, "The type of encryption used for the password");
	/** The recommended name of the SQLQuery column. */
	public static final FieldDescriptor SQLQuery = new FieldDescriptor(Table, "SQLQuery", SqlDataType.getVarcharType(4000),  false, "The SQL query used to retrieve the user");
	/** The recommended name of the SQLLookupQuery column. */
	public static final FieldDescriptor SQLLookupQuery = new FieldDescriptor(Table, "SQLLookupQuery", SqlDataType.getVarcharType(4000),  false, "The SQL query used to lookup a username");
	/** The recommended name of the AttrQuotaID column. */
	public static final FieldDescriptor AttrQuotaID = new FieldDescriptor(Table, "AttrQuotaID", SqlDataType.getVarcharType(50),  false, "The unique Account ID attribute name used by the auth system");
	/** The recommended name of the AttrFirstName column. */
	public static final FieldDescriptor AttrFirstName = new FieldDescriptor(Table, "AttrFirstName", SqlDataType.getVarcharType(50),  false, "The 'first name' attribute name used by the auth system");
	/** The recommended name of the AttrLastName column. */
	public static final FieldDescriptor AttrLastName = new FieldDescriptor(Table, "AttrLastName", SqlDataType.getVarcharType(50),  false, "The 'last name' attribute name used by the auth system");
	/** The recommended name of the AttrClass column. */
	public static final FieldDescriptor AttrClass = new FieldDescriptor(Table, "AttrClass", SqlDataType.getVarcharType(50),  false, "The 'class' attribute name used by the auth system");
	/** The recommended name of the AttrRefNum column. */
	public static final FieldDescriptor AttrRefNum = new FieldDescriptor(Table, "AttrRefNum", SqlDataType.getVarcharType(50),  false, "The 'reference number' attribute name used by the auth system");
	/** The recommended name of the AttrEmail column. */
	public static final FieldDescriptor AttrEmail = new FieldDescriptor(Table, "AttrEmail", SqlDataType.getVarcharType(50),  false, "The 'email' attribute name used by the auth system");
	/** The recommended name of the DefaultClassKey column. */
	public static final FieldDescriptor DefaultClassKey = new FieldDescriptor(Table, "DefaultClassKey", SqlDataType.getIntegerType(),  false, "The default class key of the cost center");
	/** The recommended name of the AttrCardNo column. */
	public static final FieldDescriptor AttrCardNumber = new FieldDescriptor(Table, "AttrCardNo", SqlDataType.getVarcharType(50),  false, "The 'card number' attribute name used by the auth system");
	/** The recommended name of the Name column. */
	public static final FieldDescriptor Name = new FieldDescriptor(Table, "Name", SqlDataType.getVarcharType(50),  true, "The descriptive name for this external authentication setting.");
	/** The recommended name of the CardSwipeRegEx column. */
	public static final FieldDescriptor CardSwipeRegEx = new FieldDescriptor(Table, "CardSwipeRegEx", SqlDataType.getVarcharType(255),  false, "Regular Expression used to parse card swipe data.");
	/** The recommended name of the OracleDbNameAsService column. */
	public static final FieldDescriptor OracleDbNameAsService = new FieldDescriptor(Table, "OracleDbNameAsService", SqlDataType.getBooleanType(),  false, "If using service (preferred) or if using SID (optional setting, only applicable when Oracle is the driver).");
	/** The recommended name of the OracleDriverType column. */
	public static final FieldDescriptor OracleDriverType = new FieldDescriptor(Table, "OracleDriverType", SqlDataType.getVarcharType(12),  false, "The driver type, such as OCIx or THIN (optional setting, only applicable if Oracle is the driver).");

	/** The recommended name of the Password column. <b>Use the DBPassword field instead</b> */
	public static final DeprecatedFieldDescriptor Password = new DeprecatedFieldDescriptor(Table, "Password", SqlDataType.getVarcharType(50),  false, "The password by which to allow auth to occur");
	/** The recommended name of the SQL column. */
	public static final DeprecatedFieldDescriptor SQL = new DeprecatedFieldDescriptor(Table, "SQL", SqlDataType.getVarcharType(4000),  false, "The SQL query used to retrieve the user");

	/** The recommended name of the ExternalAuth primary key index. */
	public static final IndexDescriptor PK_EXTERNALAUTH = new IndexDescriptor(Table, "PK_EXTERNALAUTH");

	// Initialize the object relations
	static {
		// ExternalAuth has only its primary key on ID; no secondary indexes or relations are
		// declared, so lookups by Name or AuthType are not backed by an index described here.
		PK_EXTERNALAUTH.addField(Key);
		// Setting the primary key in the static block ties it to class loading: the table
		// descriptor is complete as soon as any field of this class is first used.
		Table.setPrimaryKey(PK_EXTERNALAUTH);
	}
}
