/*
 * Describes the bulletin board database table as static descriptors: a table descriptor, six
 * column descriptors that each register against it, and a primary-key index. The static block runs
 * after every field initializer, in textual order, so the index already exists when it receives
 * its column and is set as the table's primary key.
 */
package com.valvizo.table;

public class BulletinBoardTable extends DatabaseTable {
   /**
    * Declared before every other descriptor because each of their constructors takes it; moving it
    * lower would turn those references into illegal forward references.
    */
   public static final com.valvizo.sql.TableDescriptor Table = new com.valvizo.sql.TableDescriptor("BulletinBoard", "Bulletin Board settings");
   public static final com.valvizo.sql.FieldDescriptor Key = new com.valvizo.sql.FieldDescriptor(Table, "BulletinBoardKey", com.valvizo.sql.type.SqlDataType.getIntegerType(), true, "The unique key for the Bulletin Board record.");
   public static final com.valvizo.sql.FieldDescriptor Name = new com.valvizo.sql.FieldDescriptor(Table, "Name", com.valvizo.sql.type.SqlDataType.getVarcharType(50), false, "The name of the Bulletin Board record.");
   public static final com.valvizo.sql.FieldDescriptor Active = new com.valvizo.sql.FieldDescriptor(Table, "Active", com.valvizo.sql.type.SqlDataType.getBooleanType(), false, "Indicates whether this bulletin board record is active or not.");
   public static final com.valvizo.sql.FieldDescriptor StartDateTime = new com.valvizo.sql.FieldDescriptor(Table, "StartDateTime", com.valvizo.sql.type.SqlDataType.getDateType(true), false, "Start date for the effective dates that this bulletin board record may be shown.");
   public static final com.valvizo.sql.FieldDescriptor EndDateTime = new com.valvizo.sql.FieldDescriptor(Table, "EndDateTime", com.valvizo.sql.type.SqlDataType.getDateType(true), false, "End date for the effective dates that this bulletin board record may be shown.");
   public static final com.valvizo.sql.FieldDescriptor Content = new com.valvizo.sql.FieldDescriptor(Table, "Content", com.valvizo.sql.type.SqlDataType.getVarcharType(1024), false, "Content of the bulletin board (basic HTML allowed).");
   public static final com.valvizo.sql.IndexDescriptor PK_BULLETINBOARD = new com.valvizo.sql.IndexDescriptor(Table, "PK_BULLETINBOARD");
   
   static {
      // The key is the sole primary-key column; unlike the account-linked tables in this package,
      // no secondary index or relation is declared.
      PK_BULLETINBOARD.addField(BulletinBoardTable.Key);
      Table.setPrimaryKey(PK_BULLETINBOARD);
   }
}
