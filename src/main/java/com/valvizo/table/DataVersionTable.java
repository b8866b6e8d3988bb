/*
 * Describes the DataVersion table as static descriptors: an integer Version column, a text
 * VersionKey column and a primary key built from VersionKey alone. The static block adds that
 * column to the key and installs the key on Table after all the fields exist.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * Define the table  DataVersion.
 * 
 */
public class DataVersionTable extends DatabaseTable
{

   public static final TableDescriptor      Table                 
                    = new TableDescriptor( "DataVersion", 
                                           "Current Version of data in the database" );

   /**
    * Not part of the primary key, so two different VersionKey rows may hold the same version
    * number.
    */
   public static final FieldDescriptor      Version               
                    = new FieldDescriptor( Table,
                                           "Version",
                                           SqlDataType.getIntegerType(),
                                           true,
                                           "Version of the database data" );

   public static final FieldDescriptor      VersionKey            
                    = new FieldDescriptor( Table,
                                           "VersionKey",
                                           SqlDataType.getVarcharType( 65 ),
                                           true,
                                           "VersionKey identifier" );

   public static final IndexDescriptor      PK_VERSIONKEY         
                    = new IndexDescriptor( Table,
                                           "PK_VERSIONKEY" );

   
   static {

      // The key is VersionKey, not Version, so each VersionKey string identifies one row and its
      // integer Version.
      PK_VERSIONKEY.addField( VersionKey );
      Table.setPrimaryKey( PK_VERSIONKEY );

   }
}
