/*
 * Describes the Purse table as static descriptors: a purse key, the owning class key, a pay
 * method, a name, an active flag, audit columns and a credit limit. The static block sets the
 * single-column primary key, a unique alternate key on class and pay method, and a plain index on
 * class. It also registers one foreign key to ValviZoClassTable. Reading ValviZoClassTable.Table
 * initializes that class before the relation is built.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * Stores Purses defined for a class of users that use and maintain a balance with the system.
 * 
 */
public class PurseTable extends DatabaseTable
{
    public static final TableDescriptor   Table       = new TableDescriptor("Purse","Purses in the system");
    public static final FieldDescriptor   PurseKey    = new FieldDescriptor(Table,"PurseKey", SqlDataType.getIntegerType(),true,"The key for the purse");
    public static final FieldDescriptor   ClassKey    = new FieldDescriptor(Table,"ClassKey", SqlDataType.getIntegerType(),true,"The class to which the purse belongs");
    public static final FieldDescriptor   PayMethod   = new FieldDescriptor(Table,"PayMethod", SqlDataType.getSmallIntType(),true,"The pay method for the class of the purse");
    public static final FieldDescriptor   PurseName   = new FieldDescriptor(Table,"PurseName", SqlDataType.getVarcharType(50),true,"The name of the purse"); 
    public static final FieldDescriptor   Active      = new FieldDescriptor(Table,"Active", SqlDataType.getBooleanType(), true,"The indicator if the purse is active or not");
    public static final FieldDescriptor   UpdateDate  = new FieldDescriptor(Table,"UpdateDate", SqlDataType.getDateType(true), true,"The timestamp for when the purse was last updated");
    public static final FieldDescriptor   UpdateByUserID = new FieldDescriptor(Table,"UpdateByUserID", SqlDataType.getVarcharType(65), true,"The id of the account responsible for the update");
    /**
     * NUMERIC with precision 10 and scale 4 allows six digits before the decimal point, so the
     * largest limit storable is 999999.9999.
     */
    public static final FieldDescriptor   CreditLimit = new FieldDescriptor(Table,"CreditLimit", SqlDataType.getNumericType(10,4),true,"The maximum allowed credit for the purse");
   
    public static final IndexDescriptor   PK_PURSE     = new IndexDescriptor(Table, "PK_PURSE");   
    public static final IndexDescriptor   AK_PURSE     = new IndexDescriptor(Table, "AK_PURSE");
    public static final IndexDescriptor   IX_PURSE_CLASS  = new IndexDescriptor(Table, "IX_PURSE_CLASS");    
  
    public static final com.valvizo.sql.RelationDescriptor FK_PURSE_CLASS  = new com.valvizo.sql.RelationDescriptor(Table,"FK_PURSE_CLASS",ValviZoClassTable.Table); 

  static
  {
   PK_PURSE.addField(PurseKey);
   Table.setPrimaryKey(PK_PURSE);

   // The pair is unique, so a class may hold only one purse per pay method. For example, class 7
   // can have one purse with pay method 1 and another with pay method 2, but never two with pay
   // method 1.
   AK_PURSE.addField(ClassKey);
   AK_PURSE.addField(PayMethod);
   AK_PURSE.setUnique(true);
   Table.addIndex(AK_PURSE);    
    
   IX_PURSE_CLASS.addField(ClassKey);
   Table.addIndex(IX_PURSE_CLASS);
   
   // Links this table's ClassKey to ValviZoClassTable.ClassKey, with the referenced column passed
   // first. IX_PURSE_CLASS indexes the same column on its own.
   FK_PURSE_CLASS.addRelation(ValviZoClassTable.ClassKey,ClassKey);  
   Table.addRelation(FK_PURSE_CLASS);   
  }
}
