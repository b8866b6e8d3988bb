/*
 * Describes a table holding one external card-account server configuration per account: server,
 * port, encryption key, location, an optional plan code, and one column declared through
 * DeprecatedFieldDescriptor. AccountKey alone is the primary key, a separate index and the local
 * side of a relation to the account table. Because the primary key is that single column, at most
 * one row can exist for any account key value.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class CBORDCSGoldTable extends DatabaseTable {
   public static final TableDescriptor Table = new TableDescriptor("CBORDCSGold", "CBORD CS Gold ETI (fka. Diebold ETI) accounts in the system");
   
   public static final FieldDescriptor AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, "The key for the " + "CS Gold" + " ETI account");
   public static final FieldDescriptor Server = new FieldDescriptor(Table, "Server", SqlDataType.getVarcharType(65), true, "The " + "CS Gold" + " ETI server");
   public static final FieldDescriptor Port = new FieldDescriptor(Table, "Port", SqlDataType.getIntegerType(), true, "The " + "CS Gold" + " ETI port");
   public static final FieldDescriptor CryptoKey = new FieldDescriptor(Table, "CryptoKey", SqlDataType.getVarcharType(16), true, "The " + "CS Gold" + " ETI encryption key");
   public static final FieldDescriptor Location = new FieldDescriptor(Table, "Location", SqlDataType.getIntegerType(), true, "The " + "CS Gold" + " ETI location");
   public static final FieldDescriptor PlanCode = new FieldDescriptor(Table, "PlanCode", SqlDataType.getVarcharType(16), true, "The " + "CS Gold" + " ETI (optional) plan code");

      
   /**
    * AccountID uses the deprecated descriptor type instead of FieldDescriptor, but its constructor
    * still receives Table like the other columns.
    */
   public static final DeprecatedFieldDescriptor AccountID = new DeprecatedFieldDescriptor(Table, "AccountID", SqlDataType.getVarcharType(65), true, "The id for the " + "CS Gold" + " ETI account");
   
   public static final IndexDescriptor PK_CSGOLD = new IndexDescriptor(Table, "PK_" + "CBORDCSGold");
   public static final IndexDescriptor IX_CSGOLD_ACCOUNT = new IndexDescriptor(Table, "IX_" + "CBORDCSGold" + "_ACCOUNT");
   
   public static final RelationDescriptor FK_CSGOLD_ACCOUNT = new RelationDescriptor(Table, "FK_" + "CBORDCSGold" + "_ACCOUNT", AccountTable.Table);
   
   static {
      PK_CSGOLD.addField(AccountKey);
      Table.setPrimaryKey(PK_CSGOLD);
      
      IX_CSGOLD_ACCOUNT.addField(AccountKey);
      Table.addIndex(IX_CSGOLD_ACCOUNT);
      
      // The account table's key is passed first and this table's AccountKey second, the same order
      // the other account-linked tables here use. Reading AccountTable fields initializes that
      // class, so its descriptors exist before this relation is built.
      FK_CSGOLD_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
      Table.addRelation(FK_CSGOLD_ACCOUNT);
   }
}
