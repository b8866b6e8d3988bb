/*
 * Declares the ResourceLink table, where each row is one labelled link belonging to a set in
 * ResourceLinks through its ResourceLinksKey column. The static block makes ResourceLinkKey the
 * primary key, indexes ResourceLinksKey and ties it by foreign key to ResourceLinksTable. That
 * class is loaded when this one initializes, because the relation names ResourceLinksTable.Table.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class ResourceLinkTable extends DatabaseTable {

	public static final TableDescriptor Table =
	    new TableDescriptor("ResourceLink", "Individual resource links.");
    
	public static final FieldDescriptor ResourceLinkKey =
        new FieldDescriptor(Table, "ResourceLinkKey", SqlDataType.getIntegerType(), true,
                            "The unique key of this ResourceLink.");
    /**
     * This column has no unique index, so many links may carry the same set key; it is the column
     * indexed and referenced below.
     */
    public static final FieldDescriptor ResourceLinksKey =
        new FieldDescriptor(Table, "ResourceLinksKey", SqlDataType.getIntegerType(), true,
                            "The key of the Resource set this link belongs to.");
    
    public static final FieldDescriptor Label =
        new FieldDescriptor(Table, "Label", SqlDataType.getVarcharType(65), true,
                            "Label describing the ResourceLink.");
    /**
     * URL is the only column here passed false, and its limit is 200 characters where Label allows
     * 65.
     */
    public static final FieldDescriptor URL =
        new FieldDescriptor(Table, "URL", SqlDataType.getVarcharType(200), false,
                            "URL of the ResourceLink.");
    
    public static final IndexDescriptor PK_RESOURCELINK =
        new IndexDescriptor(Table, "PK_RESOURCELINK");
    public static final IndexDescriptor IX_PDL_RESOURCELINKSKEY =
        new IndexDescriptor(Table, "IX_PDL_RESOURCELINKSKEY");
    
    public static final RelationDescriptor FK_PDL_RESOURCELINKSKEY =
        new RelationDescriptor(Table, "FK_PDL_RESOURCELINKSKEY", ResourceLinksTable.Table);

    static {
        PK_RESOURCELINK.addField(ResourceLinkKey);
        Table.setPrimaryKey(PK_RESOURCELINK);
        
        IX_PDL_RESOURCELINKSKEY.addField(ResourceLinksKey);
        Table.addIndex(IX_PDL_RESOURCELINKSKEY);
        
        // The referenced column comes first and the local column second; both are named
        // ResourceLinksKey, so only the table prefix tells them apart.
        FK_PDL_RESOURCELINKSKEY.addRelation(ResourceLinksTable.ResourceLinksKey, ResourceLinksKey);
        Table.addRelation(FK_PDL_RESOURCELINKSKEY);
    }

    
}
