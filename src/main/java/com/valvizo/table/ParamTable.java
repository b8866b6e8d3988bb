/*
 * Declares the Param table for the SQL layer: one TableDescriptor, field descriptors for a key,
 * section, name, value, type and description, and a static block that makes ParamKey the
 * single-column primary key when the class initializes.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class ParamTable extends DatabaseTable
{
	/**
	 * Every descriptor below is built against this one instance, and Java's textual order of
	 * static initialization creates it first.
	 */
	public static final TableDescriptor		Table = 
										new TableDescriptor("Param", "null");
	
	public static final FieldDescriptor 	Key = new FieldDescriptor(
        Table, "ParamKey", SqlDataType.getIntegerType(), true, null);

    public static final FieldDescriptor     Section = new FieldDescriptor( 
    Table, "Section", SqlDataType.getVarcharType(50), true, "Section");

    public static final FieldDescriptor     Name = new FieldDescriptor( 
    Table, "Name", SqlDataType.getVarcharType(50), true, "Name");

    public static final FieldDescriptor		Value = new FieldDescriptor( 
        Table, "Value", SqlDataType.getVarcharType(2000), 
        false, "Value");

    public static final FieldDescriptor		Type = new FieldDescriptor( 
        Table, "Type", SqlDataType.getVarcharType(1), true, "Type");

    public static final FieldDescriptor 	Description = new FieldDescriptor(
        Table, "Description", SqlDataType.getVarcharType(50), false, "Description");

	public static final IndexDescriptor PK_PARAM = new IndexDescriptor
			(Table, "PK_PARAM");

	/**
	 * Runs after all the static fields above are set, so Key and PK_PARAM are non-null here.
	 */
	static
	{
		PK_PARAM.addField( Key );
		Table.setPrimaryKey( PK_PARAM );
	}

}
