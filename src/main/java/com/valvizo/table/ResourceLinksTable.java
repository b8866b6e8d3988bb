/*
 * Declares the ResourceLinks table, the parent set that ResourceLinkTable rows point to through
 * ResourceLinksKey. It has a primary key and no other indexes or relations, so the static block
 * only builds that key.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class ResourceLinksTable extends DatabaseTable {

	public static final TableDescriptor Table =
	    new TableDescriptor("ResourceLinks", "Set of resources referenced by PrinterCatalogs.");
    
	/**
	 * ResourceLinkTable's foreign key references this column, so a change to its name or type also
	 * affects that relation.
	 */
	public static final FieldDescriptor ResourceLinksKey =
        new FieldDescriptor(Table, "ResourceLinksKey", SqlDataType.getIntegerType(), true,
                            "The key for this set of resources.");
    
    public static final FieldDescriptor Header =
        new FieldDescriptor(Table, "Header", SqlDataType.getVarcharType(100), true,
                    "Header Text for the Resource Set.");
    /**
     * Name and Header are varchar columns with no index, so this schema does not keep set names
     * unique.
     */
    public static final FieldDescriptor Name =
        new FieldDescriptor(Table, "Name", SqlDataType.getVarcharType(65), true,
                            "Name of the Resource set.");
    
    public static final IndexDescriptor PK_RESOURCELINKS =
        new IndexDescriptor(Table, "PK_RESOURCELINKS");

    static {
        PK_RESOURCELINKS.addField(ResourceLinksKey);
        Table.setPrimaryKey(PK_RESOURCELINKS);
    }

    
}
