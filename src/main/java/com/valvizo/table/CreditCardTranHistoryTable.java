/*
 * Declares the CreditCardTranHistory table schema as static descriptors: its columns, a primary
 * key on TranKey, two lookup indexes and two foreign-key relations. Field, index and relation
 * initializers run first, in textual order, and each receives Table. The static block then fills
 * the indexes and relations and registers them with Table. The relations read PurseTable and
 * AccountTable descriptors, so loading this class also initializes those two classes.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class CreditCardTranHistoryTable extends DatabaseTable {

    public static final TableDescriptor Table = new TableDescriptor("CreditCardTranHistory", "Credit Card Transaction History.");

    public static final FieldDescriptor TranKey = new FieldDescriptor(Table, "TranKey", SqlDataType.getIntegerType(), true, "The key for the transaction.");
    public static final FieldDescriptor LocallyCollected = new FieldDescriptor(Table, "LocallyCollected", SqlDataType.getBooleanType(), true, "Whether the credit card information was collected by ValviZo.");
    /**
     * The Java name CreditCardTypeKey maps to a column named CardType, so SQL written by hand must
     * use CardType. This column and LastFour both pass false as the fourth argument, and their
     * descriptions limit them to transactions where LocallyCollected is set.
     */
    public static final FieldDescriptor CreditCardTypeKey = new FieldDescriptor(Table, "CardType", SqlDataType.getIntegerType(), false, "The credit card type used in this transaction. Only valid if ValviZo collected Credit Card information.");
    /**
     * varchar(4) holds exactly the last four digits, for example 1234.
     */
    public static final FieldDescriptor LastFour = new FieldDescriptor(Table, "LastFour", SqlDataType.getVarcharType(4), false, "The last four digits of the credit card used. Only valid if ValviZo collected Credit Card information.");
    public static final FieldDescriptor GatewayKey = new FieldDescriptor(Table, "GatewayKey", SqlDataType.getIntegerType(), true, "The key for the credit card gateway this transaction is for.");
    public static final FieldDescriptor GatewayTypeKey = new FieldDescriptor(Table, "GatewayTypeKey", SqlDataType.getIntegerType(), true, "The key for the credit card gateway type this transaction is for.");
    public static final FieldDescriptor AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, "The key of the account performing this transaction.");
    public static final FieldDescriptor PaySourceKey = new FieldDescriptor(Table, "PaySourceKey", SqlDataType.getIntegerType(), true, "The account key where the transaction started.");
    public static final FieldDescriptor PayPointKey = new FieldDescriptor(Table, "PayPointKey", SqlDataType.getIntegerType(), true, "The PayPoint where this transaction started.");
    public static final FieldDescriptor ApprovedAccountKey = new FieldDescriptor(Table, "ApprovedAccountKey", SqlDataType.getIntegerType(), false, "The account key of who approved this transaction.");
    public static final FieldDescriptor PurseKey = new FieldDescriptor(Table, "PurseKey", SqlDataType.getIntegerType(), true, "The key of the purse this transaction is for.");
    /**
     * TranAmount, TotalTranAmount and GatewayFee all use getNumericType(19, 4), so the amount
     * before fees, the amount after fees and the fee are stored with one numeric type.
     */
    public static final FieldDescriptor TranAmount = new FieldDescriptor(Table, "TranAmount", SqlDataType.getNumericType(19, 4), true, "The amount before fees.");
    public static final FieldDescriptor TotalTranAmount = new FieldDescriptor(Table, "TotalTranAmount", SqlDataType.getNumericType(19, 4), true, "The amount after fees.");
    public static final FieldDescriptor GatewayFee = new FieldDescriptor(Table, "GatewayFee", SqlDataType.getNumericType(19, 4), true, "The amount the gateway is charging for this transaction.");
    public static final FieldDescriptor GatewayRefNo = new FieldDescriptor(Table, "GatewayRefNo", SqlDataType.getVarcharType(255), true, "A reference number for this transaction (as given by the gateway).");
    public static final FieldDescriptor GatewayResultMessage = new FieldDescriptor(Table, "GatewayResultMessage", SqlDataType.getVarcharType(255), false, "A result message from the gateway.");
    public static final FieldDescriptor StatusKey = new FieldDescriptor(Table, "StatusKey", SqlDataType.getIntegerType(), true, "The key of the status of this transaction.");
    public static final FieldDescriptor TranDate = new FieldDescriptor(Table, "TranDate", SqlDataType.getDateType(true), true, "The timestamp of the transaction.");
    /**
     * 64 characters is more than the 45 needed for the longest textual IPv6 address.
     */
    public static final FieldDescriptor ClientIP = new FieldDescriptor(Table, "ClientIP", SqlDataType.getVarcharType(64), true, "The IP of the machine performing this transaction.");
    /**
     * The Java name TranLedgerKey maps to the column TranLedgerKeyForRequest. It passes false as
     * the fourth argument, and its description ties it to accepted transactions only.
     */
    public static final FieldDescriptor TranLedgerKey = new FieldDescriptor(Table, "TranLedgerKeyForRequest", SqlDataType.getIntegerType(), false, "The key of the TranLedger/TranHistory entry for the deposit produced as a result of an accepted credit card transaction.");

    public static final IndexDescriptor PK_CREDITCARDTRANHISTORYKEY = new IndexDescriptor(Table, "PK_CREDITCARDTRANHISTORYKEY");
    public static final IndexDescriptor IX_CARDTRANHIST_PURSEKEY = new IndexDescriptor(Table, "IX_CARDTRANHIST_PURSEKEY");
    public static final IndexDescriptor IX_CARDTRANHIST_ACCOUNTKEY = new IndexDescriptor(Table, "IX_CARDTRANHIST_ACCOUNTKEY");

    /**
     * Building these relations reads PurseTable.Table and AccountTable.Table, which initializes
     * those classes before their descriptors are used here.
     */
    public static final RelationDescriptor FK_CARDTRANHIST_PURSEKEY = new RelationDescriptor(Table, "FK_CARDTRANHIST_PURSEKEY", PurseTable.Table);
    public static final RelationDescriptor FK_CARDTRANHIST_ACCOUNTKEY = new RelationDescriptor(Table, "FK_CARDTRANHIST_ACCOUNTKEY", AccountTable.Table);

    static {
        // TranKey alone forms the primary key. As with every index and relation in this block, the
        // index is filled before it is registered with Table.
        PK_CREDITCARDTRANHISTORYKEY.addField(TranKey);
        Table.setPrimaryKey(PK_CREDITCARDTRANHISTORYKEY);

        // Each of the two lookup indexes is a single column, the same local column used by the
        // matching foreign key below.
        IX_CARDTRANHIST_PURSEKEY.addField(PurseKey);
        Table.addIndex(IX_CARDTRANHIST_PURSEKEY);
        IX_CARDTRANHIST_ACCOUNTKEY.addField(AccountKey);
        Table.addIndex(IX_CARDTRANHIST_ACCOUNTKEY);

        // The parent table's column is passed first and this table's column second: this table's
        // PurseKey points at PurseTable.PurseKey, and below, AccountKey points at
        // AccountTable.AccountKey.
        FK_CARDTRANHIST_PURSEKEY.addRelation(PurseTable.PurseKey, PurseKey);
        Table.addRelation(FK_CARDTRANHIST_PURSEKEY);
        FK_CARDTRANHIST_ACCOUNTKEY.addRelation(AccountTable.AccountKey, AccountKey);
        Table.addRelation(FK_CARDTRANHIST_ACCOUNTKEY);

    }
    
}
