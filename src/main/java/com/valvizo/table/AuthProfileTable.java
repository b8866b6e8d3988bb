/*
 * Describes the AuthProfile table, whose rows place an authentication entry, identified by
 * AuthType and AuthKey, at a position within a profile. The static block makes AuthProfileKey the
 * primary key and adds a unique index on the AuthType and AuthKey pair.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class AuthProfileTable extends DatabaseTable
{
	public static final TableDescriptor Table = new TableDescriptor("AuthProfile", "A profile of authentication plugins.");

	public static final FieldDescriptor Key = new FieldDescriptor(Table, "AuthProfileKey", SqlDataType.getIntegerType(), true, "The key of the authorder");
	public static final FieldDescriptor AuthKey = new FieldDescriptor(Table, "AuthKey", SqlDataType.getIntegerType(), true, "Key of the authentication entry.");
	public static final FieldDescriptor AuthType = new FieldDescriptor(Table, "AuthType", SqlDataType.getIntegerType(), true, "The type of auth used");
	/**
	 * The Java constant is Order but the column is AuthOrder; ORDER is an SQL reserved word.
	 */
	public static final FieldDescriptor Order = new FieldDescriptor(Table, "AuthOrder", SqlDataType.getIntegerType(), true, "The order of the authentication entry.");
	public static final FieldDescriptor Active = new FieldDescriptor(Table, "Active", SqlDataType.getBooleanType(), true, "Whether this authentication entry is active.");
	public static final FieldDescriptor AuthProfileType = new FieldDescriptor(Table, "AuthProfileType", SqlDataType.getIntegerType(), true, "The type of this Authentication Profile.");

	public static final IndexDescriptor PK_AUTHPROFILE = new IndexDescriptor(Table, "PK_AUTHPROFILE");
	public static final IndexDescriptor IX_AUTHPROFILE = new IndexDescriptor(Table, "IX_AUTHPROFILE");
	
	static{
		PK_AUTHPROFILE.addField(Key);
		Table.setPrimaryKey(PK_AUTHPROFILE);
		// AuthProfileType is not part of this unique index, so a given AuthType and AuthKey pair
		// can appear in only one row of the whole table, whatever its profile type.
		IX_AUTHPROFILE.addField(AuthType);
		IX_AUTHPROFILE.addField(AuthKey);
		IX_AUTHPROFILE.setUnique(true);
		Table.addIndex(IX_AUTHPROFILE);
	};

}
