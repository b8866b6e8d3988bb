/*
 * Describes the table holding one XML transaction server configuration per account. Its columns
 * fall into groups: connection settings, a primary tender, location, plan and code-map set, a
 * secondary set of the same four columns, offline-transaction settings, and two columns declared
 * with DeprecatedFieldDescriptor. As in the sibling account tables, AccountKey alone forms the
 * primary key and a separate index. It also links each row to the account table through a
 * one-column relation built in the static block.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class CBORDCSXMLTable extends DatabaseTable {
   public static final TableDescriptor Table = new TableDescriptor("CBORDCSXML", "CBORD CS Gold XML transaction servers defined in the system");
   
   public static final FieldDescriptor AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, "The key for the CBORD CS Gold XML transaction server");
   public static final FieldDescriptor Server = new FieldDescriptor(Table, "Server", SqlDataType.getVarcharType(40), true, "The hostname or IP address of the CBORD CS Gold XML transaction server");
   public static final FieldDescriptor Port = new FieldDescriptor(Table, "Port", SqlDataType.getIntegerType(), true, "The port to use to communicate with the CBORD CS Gold XML transaction server");
   /**
    * TLS is the only column here that gets the extra string argument "N" before its description;
    * the other Boolean columns below omit it.
    */
   public static final FieldDescriptor TLS = new FieldDescriptor(Table, "TLS", SqlDataType.getBooleanType(), true, "N", "The connection uses TLS to communicate with the CBORD CS Gold XML transaction server");
   public static final FieldDescriptor Timeout = new FieldDescriptor(Table, "Timeout", SqlDataType.getIntegerType(), true, "The CBORD CS Gold XML timeout setting");
   public static final FieldDescriptor OperatorNo = new FieldDescriptor(Table, "OperatorNo", SqlDataType.getVarcharType(100), true, "The CBORD CS Gold XML operator number");
   public static final FieldDescriptor VendorName = new FieldDescriptor(Table, "VendorName", SqlDataType.getVarcharType(100), true, "The vendor that owns the device. ");
   /**
    * The Java field name starts lowercase while the column is named AllowIdAsAccountNo, so code
    * must refer to it as allowIdAsAccountNo.
    */
   public static final FieldDescriptor allowIdAsAccountNo = new FieldDescriptor(Table, "AllowIdAsAccountNo", SqlDataType.getBooleanType(), false, "Allow sending user ID if card number is not present.");
   
   /**
    * The primary and secondary groups match column for column in type and length (30, 15, 23, 50).
    * Only the primary Location is passed true, while SecondaryLocation is passed false.
    */
   public static final FieldDescriptor TenderName = new FieldDescriptor(Table, "TenderName", SqlDataType.getVarcharType(30), false, "The primary tender name used when representing two balances from a single CS Gold XML connector (not a CBORD-side value).");
   public static final FieldDescriptor Location = new FieldDescriptor(Table, "Location", SqlDataType.getVarcharType(15), true, "The primary location or nodesid used to comunicate with CBORD CS Gold XML server.");
   public static final FieldDescriptor PlanCode = new FieldDescriptor(Table, "PlanCode", SqlDataType.getVarcharType(23), false, "The primary CBORD CS Gold XML optional plan code (the only plan that will get checked)");
   public static final FieldDescriptor CodeMap = new FieldDescriptor(Table, "CodeMap", SqlDataType.getVarcharType(50), false, "The primary CBORD CS Gold XML optional plan code map (allows checking search paths)");

   public static final FieldDescriptor SecondaryTenderName = new FieldDescriptor(Table, "SecondaryTenderName", SqlDataType.getVarcharType(30), false, "The secondary tender name used when representing two balances from a single CS Gold XML connector (not a CBORD-side value).");
   public static final FieldDescriptor SecondaryLocation = new FieldDescriptor(Table, "SecondaryLocation", SqlDataType.getVarcharType(15), false, "The secondary location or nodesid used to comunicate with CBORD CS Gold XML server.");
   public static final FieldDescriptor SecondaryPlanCode = new FieldDescriptor(Table, "SecondaryPlanCode", SqlDataType.getVarcharType(23), false, "The secondary CBORD CS Gold XML optional plan code (the only plan that will get checked)");
   public static final FieldDescriptor SecondaryCodeMap = new FieldDescriptor(Table, "SecondaryCodeMap", SqlDataType.getVarcharType(50), false, "The secondary CBORD CS Gold XML optional plan code map (allows checking search paths)");
    
   public static final FieldDescriptor AllowOffline = new FieldDescriptor(Table, "AllowOffline", SqlDataType.getBooleanType(), true, "The transaction server allows offline transactions. ");
   /**
    * Numeric with precision 9 and scale 2, so the largest magnitude it holds is 9999999.99, with
    * two decimal places.
    */
   public static final FieldDescriptor OfflineTransLimit = new FieldDescriptor(Table, "OfflineTransLimit", SqlDataType.getNumericType(9, 2), false, "The transaction limit amount for offline transactions. ");
   
   /**
    * TenderPlan has the same length of 23 as the plan-code columns, and SSL sits beside the TLS
    * column; both use the deprecated descriptor type.
    */
   public static final DeprecatedFieldDescriptor TenderPlan = new DeprecatedFieldDescriptor(Table, "TenderPlan", SqlDataType.getVarcharType(23), true, "The CBORD CS Gold XML tender / plan number");
   public static final DeprecatedFieldDescriptor SSL = new DeprecatedFieldDescriptor(Table, "SSL", SqlDataType.getBooleanType(), true, "The connection uses SSL to communicate with the CBORD CS Gold XML transaction server");
   
   
   
   public static final IndexDescriptor PK_CBORDCSXML = new IndexDescriptor(Table, "PK_CBORDCSXML");
   public static final IndexDescriptor IX_CBORDCSXML_ACCOUNT = new IndexDescriptor(Table, "IX_CBORDCSXML_ACCOUNT");

   public static final RelationDescriptor FK_CBORDCSXML_ACCOUNT = new RelationDescriptor(Table, "FK_CBORDCSXML_ACCOUNT", AccountTable.Table);

   static {
      // The primary key and the secondary index both cover only AccountKey, so uniqueness per
      // account and lookups by account rest on the same column.
      PK_CBORDCSXML.addField(AccountKey);
      Table.setPrimaryKey(PK_CBORDCSXML);
      
      IX_CBORDCSXML_ACCOUNT.addField(AccountKey);
      Table.addIndex(IX_CBORDCSXML_ACCOUNT);
      
      // The account table's key is given first and this table's key second.
      FK_CBORDCSXML_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
      Table.addRelation(FK_CBORDCSXML_ACCOUNT);
   }
   
}
