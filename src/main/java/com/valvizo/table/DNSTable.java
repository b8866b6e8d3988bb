/*
 * Describes the DNS table as static descriptors: a TableDescriptor, three FieldDescriptors bound
 * to it and a primary-key index. The static block fills the key with DnsID and installs it on
 * Table once the field initializers above have run.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * Define the table  DNS.
 * 
 */
public class DNSTable extends DatabaseTable
{

   public static final TableDescriptor      Table            
                    = new TableDescriptor( "DNS", 
                                           "DNS entries in the system" );

   public static final FieldDescriptor      DnsID            
                    = new FieldDescriptor( Table,
                                           "DnsID",
                                           SqlDataType.getIntegerType(),
                                           true,
                                           "The primary key for the DNS table" );

   /**
    * 39 characters fits the longest full IPv6 address text, eight four-digit hex groups plus seven
    * colons (8 × 4 + 7 = 39), and any dotted IPv4 address.
    */
   public static final FieldDescriptor      IP               
                    = new FieldDescriptor( Table,
                                           "IP",
                                           SqlDataType.getVarcharType( 39 ),
                                           true,
                                           "The IP address for the DNS" );

   /**
    * Names are capped at 30 characters.
    */
   public static final FieldDescriptor      Name             
                    = new FieldDescriptor( Table,
                                           "Name",
                                           SqlDataType.getVarcharType( 30 ),
                                           true,
                                           "The name for the DNS" );

   /**
    * Created empty and filled in the static block below, which runs after every field above has
    * been constructed.
    */
   public static final IndexDescriptor      PK_DNS           
                    = new IndexDescriptor( Table,
                                           "PK_DNS" );

   static {
      PK_DNS.addField( DnsID );
      Table.setPrimaryKey( PK_DNS );
   }
}
