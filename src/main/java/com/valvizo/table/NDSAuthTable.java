/*
 * Describes the NDSAuth table of named NDS settings, holding tree, organization and unit strings
 * and a default class key, keyed by an integer id. The static block runs after the field
 * initializers and sets the primary key to that id field.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class NDSAuthTable extends DatabaseTable {
	public static final TableDescriptor Table = new TableDescriptor("NDSAuth", "null");
	//fields
	public static final FieldDescriptor NDSKEY = new FieldDescriptor(Table, "NDSID", SqlDataType.getIntegerType(), true, null);
	public static final FieldDescriptor Name = new FieldDescriptor(Table, "Name", SqlDataType.getVarcharType(100), true, "The descriptive name of this NDS setting.");
	public static final FieldDescriptor Tree = new FieldDescriptor(Table, "Tree", SqlDataType.getVarcharType(50), true, null);
	public static final FieldDescriptor Organization = new FieldDescriptor(Table, "Organization", SqlDataType.getVarcharType(50), true, null);
	public static final FieldDescriptor OrgUnit = new FieldDescriptor(Table, "OrgUnit", SqlDataType.getVarcharType(50), true, null);
	public static final FieldDescriptor DefaultClassKey = new FieldDescriptor(Table, "DefaultClassKey", SqlDataType.getIntegerType(), true, "The default class to make users a member of if they authenticate with these NDS settings.");
	
	public static final IndexDescriptor PK_NDSAUTH = new IndexDescriptor(Table, "PK_NDSAUTH");
	
	static{
		
		PK_NDSAUTH.addField(NDSKEY);
		Table.setPrimaryKey(PK_NDSAUTH);
	}
}
