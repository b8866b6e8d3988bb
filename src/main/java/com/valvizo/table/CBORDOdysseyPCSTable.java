/*
 * Describes the table storing one transaction server configuration per account for another
 * card-system connector: host, port, terminal, timeout, operator and tender numbers, and a
 * one-character card-present override. AccountKey is the entire primary key, a separate index and
 * the local side of the relation to the account table. The static block wires these in the order
 * primary key, then index, then relation.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class CBORDOdysseyPCSTable extends DatabaseTable {
   public static final TableDescriptor Table = new TableDescriptor("CBORDOdysseyPCS", "CBORD Odyssey PCS transaction servers defined in the system");
   
   public static final FieldDescriptor AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, "The key for the CBORD Odyssey PCS transaction server");
   public static final FieldDescriptor Server = new FieldDescriptor(Table, "Server", SqlDataType.getVarcharType(40), true, "The hostname or IP address of the CBORD Odyssey PCS transaction server");
   public static final FieldDescriptor Port = new FieldDescriptor(Table, "Port", SqlDataType.getIntegerType(), true, "The TCP port to use to communicate with the CBORD Odyssey PCS transaction server");
   public static final FieldDescriptor TerminalNo = new FieldDescriptor(Table, "TerminalNo", SqlDataType.getIntegerType(), true, "The CBORD Odyssey PCS terminal number");
   public static final FieldDescriptor Timeout = new FieldDescriptor(Table, "Timeout", SqlDataType.getIntegerType(), true, "The CBORD Odyssey PCS timeout setting");
   /**
    * OperatorNo is an integer here, whereas the XML server table stores its OperatorNo as
    * varchar(100).
    */
   public static final FieldDescriptor OperatorNo = new FieldDescriptor(Table, "OperatorNo", SqlDataType.getIntegerType(), true, "The CBORD Odyssey PCS operator number");
   public static final FieldDescriptor TenderNo = new FieldDescriptor(Table, "TenderNo", SqlDataType.getIntegerType(), true, "The CBORD Odyssey PCS tender no");
   /**
    * A single character that, per its description, holds Y, N or blank, where blank leaves the
    * choice to logic outside this descriptor.
    */
   public static final FieldDescriptor CardPresentOverride = new FieldDescriptor(Table, "CardPresentOverride", SqlDataType.getCharType(1), false, "The card present indicator, Y to send card-present, N to send id-manually-entered, or blank to use system logic to determine it.");
   
   /**
    * Declared with DeprecatedFieldDescriptor, at the same varchar(65) as the AccountID column of
    * the gold account table.
    */
   public static final DeprecatedFieldDescriptor AccountID = new DeprecatedFieldDescriptor(Table, "AccountID", SqlDataType.getVarcharType(65), true, "The unique ID for this entry");
   
   public static final IndexDescriptor PK_CBORD = new IndexDescriptor(Table, "PK_CBORDOdysseyPCS");
   public static final IndexDescriptor IX_CBORD_ACCOUNT = new IndexDescriptor(Table, "IX_CBORDOdysseyPCS_ACCOUNT");

   public static final RelationDescriptor FK_CBORD_ACCOUNT = new RelationDescriptor(Table, "FK_CBORDOdysseyPCS_ACCOUNT", AccountTable.Table);

   static {
      PK_CBORD.addField(AccountKey);
      Table.setPrimaryKey(PK_CBORD);
      IX_CBORD_ACCOUNT.addField(AccountKey);
      Table.addIndex(IX_CBORD_ACCOUNT);
      // The account table's key is passed first and the local key second, matching the sibling
      // tables.
      FK_CBORD_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
      Table.addRelation(FK_CBORD_ACCOUNT);
   }
}
