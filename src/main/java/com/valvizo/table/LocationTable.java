/*
 * Declares the Location table: an integer LocationKey primary key plus Name, Building and Floor
 * text columns of varchar(65), with Room declared through DeprecatedFieldDescriptor but otherwise
 * built the same way. The static block creates the table first, because every descriptor is
 * constructed against it. It then adds LocationKey to PK_LOCATION and sets that index as the
 * primary key; no other indexes or relations are registered.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class LocationTable extends DatabaseTable
{
    public static final TableDescriptor Table;
    public static final FieldDescriptor LocationKey;
    public static final FieldDescriptor Name;
    public static final FieldDescriptor Building;
    public static final FieldDescriptor Floor;
    public static final DeprecatedFieldDescriptor Room;
    public static final IndexDescriptor PK_LOCATION;
    
    static {
        Table = new TableDescriptor("Location", "Physical Locations.");
        LocationKey = new FieldDescriptor(LocationTable.Table, "LocationKey", SqlDataType.getIntegerType(), true, "The key of this location.");
        Name = new FieldDescriptor(LocationTable.Table, "Name", SqlDataType.getVarcharType(65), true, "The name of this location.");
        Building = new FieldDescriptor(LocationTable.Table, "Building", SqlDataType.getVarcharType(65), true, "The building name for this location.");
        Floor = new FieldDescriptor(LocationTable.Table, "Floor", SqlDataType.getVarcharType(65), true, "The floor name for this location.");
        // Room keeps the same type and flag as Building and Floor.
        Room = new DeprecatedFieldDescriptor(LocationTable.Table, "Room", SqlDataType.getVarcharType(65), true, "The room name for this location.");
        PK_LOCATION = new IndexDescriptor(LocationTable.Table, "PK_LOCATION");
        LocationTable.PK_LOCATION.addField(LocationTable.LocationKey);
        LocationTable.Table.setPrimaryKey(LocationTable.PK_LOCATION);
    }
}
