/*
 * Describes the NetZComAuth table of named server settings: a URL, a default class key, a device
 * code and one-character primary and secondary identifier codes, keyed by an integer id. The
 * static block runs after all field initializers above it and makes that id field the sole
 * primary-key field. No other index or relation is declared.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class NetZComAuthTable extends DatabaseTable {
	public static final TableDescriptor Table = new TableDescriptor("NetZComAuth", "null");
	//fields
	public static final FieldDescriptor NCAKEY = new FieldDescriptor(Table, "NCAID", SqlDataType.getIntegerType(), true, null);
	public static final FieldDescriptor Name = new FieldDescriptor(Table, "Name", SqlDataType.getVarcharType(100), true, "The descriptive name of this NetZComAuth setting.");
	public static final FieldDescriptor URL = new FieldDescriptor(Table, "URL", SqlDataType.getVarcharType(256), true, null);
	public static final FieldDescriptor DefaultClassKey = new FieldDescriptor(Table, "DefaultClassKey", SqlDataType.getIntegerType(), true, "The default class to make users a member of if they authenticate with these NetZComAuth settings.");
	public static final FieldDescriptor DeviceCode = new FieldDescriptor(Table, "DeviceCode", SqlDataType.getVarcharType(100), true, "The Device Code of this NetZComAuth settings.");
	/**
	 * CHAR(1) holds exactly one character per code.
	 */
	public static final FieldDescriptor PrimaryID = new FieldDescriptor(Table, "PrimaryID", SqlDataType.getCharType(1), false, "Primary NetZcom identifier as AccountID");
	public static final FieldDescriptor SecondaryID = new FieldDescriptor(Table, "SecondaryID", SqlDataType.getCharType(1), false, "Secondary NetZcom identifier as AccountID");
	
	public static final IndexDescriptor PK_NETZCOMAUTH = new IndexDescriptor(Table, "PK_NETZCOMAUTH");
	
	static{
		
		PK_NETZCOMAUTH.addField(NCAKEY);
		Table.setPrimaryKey(PK_NETZCOMAUTH);
	}
}
