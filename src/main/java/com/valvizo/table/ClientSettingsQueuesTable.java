/*
 * Defines the ClientSettingsQueues table, which links an account's client settings to print queues
 * identified by a print server and a queue number. Its three integer columns together form the
 * primary key, and three more indexes cover subsets of those columns. Two relations tie AccountKey
 * to ClientSettingsTable and the server and queue pair to PrintQueueTable. Each static block
 * follows the constants it uses, as textual-order initialization requires.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class ClientSettingsQueuesTable extends DatabaseTable {

    public static final TableDescriptor Table = new TableDescriptor("ClientSettingsQueues",
            "Client settings queue in the system");

    /**************************************************************************/
    // Table column definitions
    /**************************************************************************/
    public static final FieldDescriptor AccountKey = new FieldDescriptor(Table,
            "AccountKey", SqlDataType.getIntegerType(), true,
            "The account key for the client settings of the queue");
    /**
     * The Java constant is PrintServerKey but the column is named PrintServerID. SQL sees only the
     * column name.
     */
    public static final FieldDescriptor PrintServerKey = new FieldDescriptor(Table,
            "PrintServerID", SqlDataType.getIntegerType(), true, "The print server id of the queue");
    public static final FieldDescriptor QueueNo = new FieldDescriptor(Table, "QueueNo",
            SqlDataType.getIntegerType(), true, "The number of the queue");

    /**************************************************************************/
    // Table index definitions
    /**************************************************************************/
    public static final IndexDescriptor PK_CLIENTQUEUES = new IndexDescriptor(Table,
            "PK_CLIENTQUEUES");
    public static final IndexDescriptor IX_CLIENTQUEUES_QUEUE = new IndexDescriptor(Table,
            "IX_CLIENTQUEUES_QUEUE");
    public static final IndexDescriptor IX_CLIENTQUEUES_CLIENT = new IndexDescriptor(Table,
            "IX_CLIENTQUEUES_CLIENT");
    public static final IndexDescriptor IX_CLIENTQUEUES_PRINTQUEUE = new IndexDescriptor(
            Table, "IX_CLIENTQUEUES_PRINTQUEUE");

    static {
        // Because the key is composite, a row is unique only for each combination of account,
        // print server and queue number.
        PK_CLIENTQUEUES.addField(AccountKey);
        PK_CLIENTQUEUES.addField(PrintServerKey);
        PK_CLIENTQUEUES.addField(QueueNo);
        Table.setPrimaryKey(PK_CLIENTQUEUES);

        // This index covers the same two columns, in the same order, as the relation to
        // PrintQueueTable.
        IX_CLIENTQUEUES_QUEUE.addField(PrintServerKey);
        IX_CLIENTQUEUES_QUEUE.addField(QueueNo);
        IX_CLIENTQUEUES_QUEUE.setUnique(false);
        Table.addIndex(IX_CLIENTQUEUES_QUEUE);

        IX_CLIENTQUEUES_CLIENT.addField(AccountKey);
        IX_CLIENTQUEUES_CLIENT.setUnique(false);
        Table.addIndex(IX_CLIENTQUEUES_CLIENT);

        // This index holds QueueNo alone, without the print server.
        IX_CLIENTQUEUES_PRINTQUEUE.addField(QueueNo);
        Table.addIndex(IX_CLIENTQUEUES_PRINTQUEUE);
    }

    /**************************************************************************/
    // Table relation definitions
    /**************************************************************************/
    public static final RelationDescriptor FK_CLIENTQUEUES_CLIENT = new RelationDescriptor(
            Table, "FK_CLIENTQUEUES_CLIENT", ClientSettingsTable.Table);
    /**
     * Reading ClientSettingsTable.Table and PrintQueueTable.Table here makes Java initialize those
     * classes before these relations are built.
     */
    public static final RelationDescriptor FK_CLIENTQUEUES_PRINTQUEUE = new RelationDescriptor(
            Table, "FK_CLIENTQUEUES_PRINTQUEUE", PrintQueueTable.Table);

    static {
        // Each addRelation call takes the referenced table's column first and then the local
        // column.
        FK_CLIENTQUEUES_CLIENT.addRelation(ClientSettingsTable.AccountKey, AccountKey);
        Table.addRelation(FK_CLIENTQUEUES_CLIENT);

        // The two column pairs are added in the order server then queue, which matches how
        // PrintQueueTable identifies a queue.
        FK_CLIENTQUEUES_PRINTQUEUE.addRelation(PrintQueueTable.PrintServerKey, PrintServerKey);
        FK_CLIENTQUEUES_PRINTQUEUE.addRelation(PrintQueueTable.QueueNo, QueueNo);
        Table.addRelation(FK_CLIENTQUEUES_PRINTQUEUE);
    }
}
