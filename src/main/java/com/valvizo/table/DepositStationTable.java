/*
 * Describes the DepositStation table as static descriptors: an integer AccountKey, a description,
 * a deprecated AccountID column, a primary key, one index and a foreign key to AccountTable. The
 * single column AccountKey feeds all three of the key, the index and the relation, which the
 * static block wires onto Table after the fields are built. Reading AccountTable.Table and
 * AccountTable.AccountKey causes that class to be initialized too.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * Define the table  DepositStation.
 * 
 */
public class DepositStationTable extends DatabaseTable
{

   public static final TableDescriptor      Table            
                    = new TableDescriptor( "DepositStation", 
                                           "Deposit stations in the system" );

   public static final FieldDescriptor      AccountKey       
                    = new FieldDescriptor( Table,
                                           "AccountKey",
                                           SqlDataType.getIntegerType(),
                                           true,
                                           "The key for the deposit station account" );

   public static final FieldDescriptor      Description      
                    = new FieldDescriptor( Table,
                                           "Description",
                                           SqlDataType.getVarcharType( 255 ),
                                           false,
                                           "The description of the deposit station" );

   /**
    * Declared with the DeprecatedFieldDescriptor type but built with the same argument shape as
    * the other fields; it takes no part in any index or relation here.
    */
   public static final DeprecatedFieldDescriptor AccountID        
                    = new DeprecatedFieldDescriptor( Table,
                                           "AccountID",
                                           SqlDataType.getVarcharType( 65 ),
                                           true,
                                           "The id for the deposit station account" );

   public static final IndexDescriptor      PK_DEPOSITSTATION
                    = new IndexDescriptor( Table, "PK_DEPOSITSTATION" );

   public static final IndexDescriptor      IX_DEPOSITSTATION_ACCOUNT
                    = new IndexDescriptor( Table, "IX_DEPOSITSTATION_ACCOUNT" );

   public static final RelationDescriptor   FK_DEPOSITSTATION_ACCOUNT
                    = new RelationDescriptor( Table, "FK_DEPOSITSTATION_ACCOUNT",
                                              AccountTable.Table );
   
   /**
    * Wiring happens here rather than in the field initializers, because each index and relation
    * needs its column descriptors to exist first.
    */
   static
   {
      // AccountKey alone is the primary key, so each account has at most one deposit station row.
      PK_DEPOSITSTATION.addField( AccountKey );
      Table.setPrimaryKey( PK_DEPOSITSTATION );

      // The same column also gets its own secondary index, next to the primary key.
      IX_DEPOSITSTATION_ACCOUNT.addField( AccountKey );
      Table.addIndex( IX_DEPOSITSTATION_ACCOUNT );

      // The referenced AccountTable.AccountKey comes first and the local AccountKey second.
      FK_DEPOSITSTATION_ACCOUNT.addRelation( AccountTable.AccountKey, AccountKey );
      Table.addRelation( FK_DEPOSITSTATION_ACCOUNT );
   }
}
