/*
 * Describes the CreditCardTran table's schema as static descriptors: one TableDescriptor, twenty
 * FieldDescriptors bound to it, a primary key, two secondary indexes and two foreign keys. Each
 * descriptor is built in its own static field initializer, and the static block at the end fills
 * the key, indexes and relations with their columns and registers them on Table. The two foreign
 * keys point at PurseTable and AccountTable, so initializing this class also initializes those
 * classes to read their Table and key fields.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * Define the table  CreditCardTran.
 * 
 */
public class CreditCardTranTable extends DatabaseTable
{

   /**
    * Owner of every descriptor below: each field, index and relation passes it as its first
    * argument, and the static block registers the primary key, indexes and relations on it.
    */
   public static final TableDescriptor      Table                  
                    = new TableDescriptor( "CreditCardTran", 
                                           "Bank Card Transactions." );

   /**
    * Sole column of PK_CREDITCARDTRANKEY, set up in the static block.
    */
   public static final FieldDescriptor      TranKey                
                    = new FieldDescriptor( Table,
                                           "TranKey",
                                           SqlDataType.getIntegerType(),
                                           true,
                                           "The key for the credit card transaction " + 
                                             "(not the same as a TranLedger.TranKey)." );

   public static final FieldDescriptor      LocallyCollected       
                    = new FieldDescriptor( Table,
                                           "LocallyCollected",
                                           SqlDataType.getBooleanType(),
                                           true,
                                           "Whether the credit card information " +
                                             "was collected by ValviZo." );

   /**
    * The Java constant is CreditCardTypeKey, but the column name given to the descriptor is
    * "CardType", so search for CardType when matching this field to the schema. It passes false
    * for the boolean argument, as do LastFour, ApprovedAccountKey, GatewayRefNo,
    * GatewayResultMessage and TranLedgerKey; the other fourteen fields pass true.
    */
   public static final FieldDescriptor      CreditCardTypeKey      
                    = new FieldDescriptor( Table,
                                           "CardType",
                                           SqlDataType.getIntegerType(),
                                           false,
                                           "The credit card type used in this transaction. " +
                                             "Only valid if ValviZo collected Credit Card information." );

   /**
    * A varchar of length 4 holds the four trailing digits as text, which keeps leading zeros such
    * as "0042" that an integer column would drop.
    */
   public static final FieldDescriptor      LastFour               
                    = new FieldDescriptor( Table,
                                           "LastFour",
                                           SqlDataType.getVarcharType( 4 ),
                                           false,
                                           "The last four digits of the credit card used. " +
                                             "Only valid if ValviZo collected Credit Card information." );

   /**
    * GatewayKey and GatewayTypeKey are plain integer columns here, with no index or relation
    * defined on them in this class.
    */
   public static final FieldDescriptor      GatewayKey             
                    = new FieldDescriptor( Table,
                                           "GatewayKey",
                                           SqlDataType.getIntegerType(),
                                           true,
                                           "The key for the credit card gateway " +
                                             "this transaction is for." );

   public static final FieldDescriptor      GatewayTypeKey         
                    = new FieldDescriptor( Table,
                                           "GatewayTypeKey",
                                           SqlDataType.getIntegerType(),
                                           true,
                                           "The key for the credit card gateway type " +
                                             "this transaction is for." );

   /**
    * Backs both IX_CREDITCARDTRAN_ACCOUNTKEY and FK_CREDITCARDTRAN_ACCOUNTKEY, which pairs it with
    * AccountTable.AccountKey.
    */
   public static final FieldDescriptor      AccountKey             
                    = new FieldDescriptor( Table,
                                           "AccountKey",
                                           SqlDataType.getIntegerType(),
                                           true,
                                           "The key of the account performing this transaction." );

   /**
    * Although described as an account key, this column is not part of any relation in this class;
    * only AccountKey is linked to AccountTable.
    */
   public static final FieldDescriptor      PaySourceKey
                    = new FieldDescriptor( Table,
                                           "PaySourceKey",
                                           SqlDataType.getIntegerType(),
                                           true,
                                           "The account key where the transaction started." );

   public static final FieldDescriptor      PayPointKey
                    = new FieldDescriptor( Table,
                                           "PayPointKey",
                                           SqlDataType.getIntegerType(),
                                           true,
                                           "The PayPoint where this transaction started." );

   /**
    * Like PaySourceKey, this account key has no relation or index defined in this class.
    */
   public static final FieldDescriptor      ApprovedAccountKey     
                    = new FieldDescriptor( Table,
                                           "ApprovedAccountKey",
                                           SqlDataType.getIntegerType(),
                                           false,
                                           "The account key of who approved this transaction." );

   /**
    * Backs IX_CREDITCARDTRAN_PURSEKEY and FK_CREDITCARDTRAN_PURSEKEY, which pairs it with
    * PurseTable.PurseKey.
    */
   public static final FieldDescriptor      PurseKey               
                    = new FieldDescriptor( Table,
                                           "PurseKey",
                                           SqlDataType.getIntegerType(),
                                           true,
                                           "The key of the purse this transaction is for." );

   /**
    * NUMERIC(19, 4) allows 19 digits in total with 4 after the decimal point, leaving 15 before
    * it; an amount of 12.5 is held as 12.5000. TotalTranAmount and GatewayFee use the same
    * precision and scale.
    */
   public static final FieldDescriptor      TranAmount             
                    = new FieldDescriptor( Table,
                                           "TranAmount",
                                           SqlDataType.getNumericType( 19, 4 ),
                                           true,
                                           "The amount before the user convenience fee is applied." );

   /**
    * With the same scale as TranAmount, the fee is the difference of the two columns, e.g. a
    * TranAmount of 100.0000 and a TotalTranAmount of 102.5000 give a fee of 2.5000.
    */
   public static final FieldDescriptor      TotalTranAmount        
                    = new FieldDescriptor( Table,
                                           "TotalTranAmount",
                                           SqlDataType.getNumericType( 19, 4 ),
                                           true,
                                           "The amount after the user convenience fee is applied." );

   public static final FieldDescriptor      GatewayFee             
                    = new FieldDescriptor( Table,
                                           "GatewayFee",
                                           SqlDataType.getNumericType( 19, 4 ),
                                           true,
                                           "The amount the gateway is charging for this transaction." );

   /**
    * Gateway text goes into 255-character varchars, here and in GatewayResultMessage.
    */
   public static final FieldDescriptor      GatewayRefNo           
                    = new FieldDescriptor( Table,
                                           "GatewayRefNo",
                                           SqlDataType.getVarcharType( 255 ),
                                           false,
                                           "A reference number for this transaction " +
                                             "(as given by the gateway)." );

   public static final FieldDescriptor      GatewayResultMessage   
                    = new FieldDescriptor( Table,
                                           "GatewayResultMessage",
                                           SqlDataType.getVarcharType( 255 ),
                                           false,
                                           "A result message from the gateway." );

   public static final FieldDescriptor      StatusKey              
                    = new FieldDescriptor( Table,
                                           "StatusKey",
                                           SqlDataType.getIntegerType(),
                                           true,
                                           "The key of the status of this transaction." );

   public static final FieldDescriptor      TranDate       
                    = new FieldDescriptor( Table,
                                           "TranDate",
                                           SqlDataType.getDateType( true ),
                                           true,
                                           "The timestamp of the transaction." );

   /**
    * Up to 64 characters, enough for an IPv4 or IPv6 address in text form.
    */
   public static final FieldDescriptor      ClientIP               
                    = new FieldDescriptor( Table,
                                           "ClientIP",
                                           SqlDataType.getVarcharType( 64 ),
                                           true,
                                           "The IP of the machine performing this transaction." );

   /**
    * No relation to a ledger table is declared for this column in this class, so the link is kept
    * only by the values stored.
    */
   public static final FieldDescriptor      TranLedgerKey          
                    = new FieldDescriptor( Table,
                                           "TranLedgerKey",
                                           SqlDataType.getIntegerType(),
                                           false,
                                           "The key of the TranLedger/TranHistory entry " + 
                                             "for the deposit produced as a result " +
                                             "of an accepted credit card transaction." );

   /**
    * Created empty; the static block adds TranKey to it and installs it as the table's primary
    * key.
    */
   public static final IndexDescriptor      PK_CREDITCARDTRANKEY   
                    = new IndexDescriptor( Table, "PK_CREDITCARDTRANKEY" );

   /**
    * Both secondary indexes cover a single column each: PurseKey here and AccountKey in the next
    * one.
    */
   public static final IndexDescriptor      IX_CREDITCARDTRAN_PURSEKEY
                    = new IndexDescriptor( Table, "IX_CREDITCARDTRAN_PURSEKEY" );

   public static final IndexDescriptor      IX_CREDITCARDTRAN_ACCOUNTKEY
                    = new IndexDescriptor( Table, "IX_CREDITCARDTRAN_ACCOUNTKEY" );

   /**
    * The third argument is the referenced table; the column pairing is added in the static block.
    */
   public static final RelationDescriptor   FK_CREDITCARDTRAN_PURSEKEY
                    = new RelationDescriptor( Table, "FK_CREDITCARDTRAN_PURSEKEY",
                                              PurseTable.Table );

   public static final RelationDescriptor   FK_CREDITCARDTRAN_ACCOUNTKEY
                    = new RelationDescriptor( Table, "FK_CREDITCARDTRAN_ACCOUNTKEY",
                                              AccountTable.Table );
   
   /**
    * Runs after every static field initializer above, because Java initializes statics in textual
    * order, so all descriptors are non-null here; a descriptor declared below this block would
    * still be null when it runs. Each index and relation receives its columns before it is handed
    * to Table.
    */
   static
   {
      PK_CREDITCARDTRANKEY.addField( TranKey );
      // The primary key is installed with setPrimaryKey, whereas the other two indexes go through
      // addIndex.
      Table.setPrimaryKey( PK_CREDITCARDTRANKEY );

      IX_CREDITCARDTRAN_PURSEKEY.addField( PurseKey );
      Table.addIndex( IX_CREDITCARDTRAN_PURSEKEY );

      IX_CREDITCARDTRAN_ACCOUNTKEY.addField( AccountKey );
      Table.addIndex( IX_CREDITCARDTRAN_ACCOUNTKEY );

      // The referenced column in PurseTable comes first, then this table's own PurseKey; the
      // account relation below follows the same order.
      FK_CREDITCARDTRAN_PURSEKEY.addRelation( PurseTable.PurseKey, PurseKey );
      Table.addRelation( FK_CREDITCARDTRAN_PURSEKEY );

      FK_CREDITCARDTRAN_ACCOUNTKEY.addRelation( AccountTable.AccountKey, AccountKey );
      Table.addRelation( FK_CREDITCARDTRAN_ACCOUNTKEY );
   }
}
