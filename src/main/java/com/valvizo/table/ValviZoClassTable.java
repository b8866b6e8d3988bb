/*
 * Declares the ValviZoClass table as static descriptors: a class key, a name, a one-letter type, a
 * parent class key, up to five directory group DNs plus a directory filter for membership, and the
 * columns that record the last update. Only a primary key on ClassKey is registered. The parent
 * link is a plain column with no declared relation.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * Classes (groups) of accounts: system, admin and user classes. Members, purses, policies and
 * queue permissions refer to a class by ClassKey.
 */
public class ValviZoClassTable extends DatabaseTable
{
	public static final TableDescriptor Table = new TableDescriptor("ValviZoClass", "Classes of accounts in the system");

	public static final FieldDescriptor ClassKey = new FieldDescriptor(Table, "ClassKey", SqlDataType.getIntegerType(), true, "The key for the class");
	public static final FieldDescriptor ClassName = new FieldDescriptor(Table, "ClassName", SqlDataType.getVarcharType(65), true, "The name of the class");
	/**
	 * One letter: S system, A admin, U users (see ClassType).
	 */
	public static final FieldDescriptor ClassType = new FieldDescriptor(Table, "ClassType", SqlDataType.getCharType(1), true, "The type of the class");
	/**
	 * Names another ClassKey of this same table, but as a plain column with no relation
	 * descriptor, so nothing declared here ties it to an existing row.
	 */
	public static final FieldDescriptor ParentClassKey = new FieldDescriptor(Table, "ParentClassKey", SqlDataType.getIntegerType(), false, "The parent class of the class");
	/**
	 * Group DNs sit in five fixed columns rather than a child table, so a class can name at most
	 * five groups; a sixth would need another column here.
	 */
	public static final FieldDescriptor LDAPGroupDN1 = new FieldDescriptor(Table, "LDAPGroupDN1", SqlDataType.getVarcharType(255), false, "A directory group whose members belong to the class");
	public static final FieldDescriptor LDAPGroupDN2 = new FieldDescriptor(Table, "LDAPGroupDN2", SqlDataType.getVarcharType(255), false, "A directory group whose members belong to the class");
	public static final FieldDescriptor LDAPGroupDN3 = new FieldDescriptor(Table, "LDAPGroupDN3", SqlDataType.getVarcharType(255), false, "A directory group whose members belong to the class");
	public static final FieldDescriptor LDAPGroupDN4 = new FieldDescriptor(Table, "LDAPGroupDN4", SqlDataType.getVarcharType(255), false, "A directory group whose members belong to the class");
	public static final FieldDescriptor LDAPGroupDN5 = new FieldDescriptor(Table, "LDAPGroupDN5", SqlDataType.getVarcharType(255), false, "A directory group whose members belong to the class");
	/**
	 * Sized at 1024 characters, against 255 for each DN column.
	 */
	public static final FieldDescriptor LDAPFilter = new FieldDescriptor(Table, "LDAPFilter", SqlDataType.getVarcharType(1024), false, "A directory filter whose matches belong to the class");
	public static final FieldDescriptor UpdateDate = new FieldDescriptor(Table, "UpdateDate", SqlDataType.getDateType(true), true, "The timestamp for when the class was last updated");
	/**
	 * Stores the acting account's ID text rather than its key, in a 65-character varchar like the
	 * deprecated AccountID column of ValviZoUserTable.
	 */
	public static final FieldDescriptor UpdateByUserID = new FieldDescriptor(Table, "UpdateByUserID", SqlDataType.getVarcharType(65), true, "The id of the account responsible for the update");

	public static final IndexDescriptor PK_CLASS = new IndexDescriptor(Table, "PK_CLASS");

	static
	{
		// ClassKey alone is the primary key; ClassName has no unique index, so two classes can
		// share a name.
		PK_CLASS.addField(ClassKey);
		Table.setPrimaryKey(PK_CLASS);
	}
}
