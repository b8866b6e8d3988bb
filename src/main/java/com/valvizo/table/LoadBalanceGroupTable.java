/*
 * Declares the LoadBalanceGroup table, whose rows pair a load-balancing print queue with one queue
 * it sends jobs to. Each queue is identified by a print-server key and a queue number. The static
 * block builds the table descriptor, six columns, a four-column primary key, three indexes and
 * three relations, and registers each with the table. Building the relations reads PrintQueueTable
 * and QRuleTable constants, which initializes those classes during this block if they are not yet
 * initialized.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class LoadBalanceGroupTable extends DatabaseTable
{
    public static final TableDescriptor Table;
    public static final FieldDescriptor PrintServerKey;
    public static final FieldDescriptor QueueNo;
    public static final FieldDescriptor LBPrintServerKey;
    public static final FieldDescriptor LBQueueNo;
    public static final FieldDescriptor DBRRule;
    public static final FieldDescriptor PPMAdjust;
    public static final IndexDescriptor PK_LOADBALANCEGROUP;
    public static final IndexDescriptor IX_LOADBALANCEGROUP1;
    public static final IndexDescriptor IX_LOADBALANCEGROUP2;
    public static final IndexDescriptor IX_LOADBALANCEGROUP_ALLOWRULE;
    public static final RelationDescriptor FK_LOADBALANCEGROUP1;
    public static final RelationDescriptor FK_LOADBALANCEGROUP2;
    public static final RelationDescriptor FK_LOADBALANCEGROUP_ALLOWRULE;
    
    static {
        Table = new TableDescriptor("LoadBalanceGroup", "Load balancing information in the system");
        // The column name is PrintServerID even though the Java field is PrintServerKey;
        // LBPrintServerKey likewise maps to LBPrintServerID.
        PrintServerKey = new FieldDescriptor(LoadBalanceGroupTable.Table, "PrintServerID", SqlDataType.getIntegerType(), true, "The server key of the print server where the load balancer is");
        QueueNo = new FieldDescriptor(LoadBalanceGroupTable.Table, "QueueNo", SqlDataType.getIntegerType(), true, "The queue no of the print queue which is the load balancer");
        LBPrintServerKey = new FieldDescriptor(LoadBalanceGroupTable.Table, "LBPrintServerID", SqlDataType.getIntegerType(), true, "The server key of the print server to which the load balancer sends jobs");
        LBQueueNo = new FieldDescriptor(LoadBalanceGroupTable.Table, "LBQueueNo", SqlDataType.getIntegerType(), true, "The queue no of the print queue to which the load balancer sends jobs");
        // DBRRule and PPMAdjust are the only columns given the false flag; DBRRule is both indexed
        // and linked to QRuleTable.
        DBRRule = new FieldDescriptor(LoadBalanceGroupTable.Table, "DBRRule", SqlDataType.getIntegerType(), false, "The printing rule for the queue");
        PPMAdjust = new FieldDescriptor(LoadBalanceGroupTable.Table, "PPMAdjust", SqlDataType.getIntegerType(), false, "The pages per minure adjustment for load balancing");
        PK_LOADBALANCEGROUP = new IndexDescriptor(LoadBalanceGroupTable.Table, "PK_LOADBALANCEGROUP");
        IX_LOADBALANCEGROUP1 = new IndexDescriptor(LoadBalanceGroupTable.Table, "IX_LOADBALANCEGROUP1");
        IX_LOADBALANCEGROUP2 = new IndexDescriptor(LoadBalanceGroupTable.Table, "IX_LOADBALANCEGROUP2");
        IX_LOADBALANCEGROUP_ALLOWRULE = new IndexDescriptor(LoadBalanceGroupTable.Table, "IX_LOADBALANCEGROUP_ALLOWRULE");
        // Both queue relations target PrintQueueTable: the first covers the source queue and the
        // second the destination queue.
        FK_LOADBALANCEGROUP1 = new RelationDescriptor(LoadBalanceGroupTable.Table, "FK_LOADBALANCEGROUP1", PrintQueueTable.Table);
        FK_LOADBALANCEGROUP2 = new RelationDescriptor(LoadBalanceGroupTable.Table, "FK_LOADBALANCEGROUP2", PrintQueueTable.Table);
        FK_LOADBALANCEGROUP_ALLOWRULE = new RelationDescriptor(LoadBalanceGroupTable.Table, "FK_LOADBALANCEGROUP_ALLOWRULE", QRuleTable.Table);
        // The key spans source and destination, so one source queue has one row per destination.
        // For example, queue (1, 5) sending to (1, 6) and (2, 3) gives rows (1,5,1,6) and
        // (1,5,2,3), and repeating either pair is a duplicate key.
        LoadBalanceGroupTable.PK_LOADBALANCEGROUP.addField(LoadBalanceGroupTable.PrintServerKey);
        LoadBalanceGroupTable.PK_LOADBALANCEGROUP.addField(LoadBalanceGroupTable.QueueNo);
        LoadBalanceGroupTable.PK_LOADBALANCEGROUP.addField(LoadBalanceGroupTable.LBPrintServerKey);
        LoadBalanceGroupTable.PK_LOADBALANCEGROUP.addField(LoadBalanceGroupTable.LBQueueNo);
        LoadBalanceGroupTable.Table.setPrimaryKey(LoadBalanceGroupTable.PK_LOADBALANCEGROUP);
        // IX_LOADBALANCEGROUP1 repeats the key's leading pair. IX_LOADBALANCEGROUP2 covers the
        // destination pair, which is not a prefix of the key.
        LoadBalanceGroupTable.IX_LOADBALANCEGROUP1.addField(LoadBalanceGroupTable.PrintServerKey);
        LoadBalanceGroupTable.IX_LOADBALANCEGROUP1.addField(LoadBalanceGroupTable.QueueNo);
        LoadBalanceGroupTable.Table.addIndex(LoadBalanceGroupTable.IX_LOADBALANCEGROUP1);
        LoadBalanceGroupTable.IX_LOADBALANCEGROUP2.addField(LoadBalanceGroupTable.LBPrintServerKey);
        LoadBalanceGroupTable.IX_LOADBALANCEGROUP2.addField(LoadBalanceGroupTable.LBQueueNo);
        LoadBalanceGroupTable.Table.addIndex(LoadBalanceGroupTable.IX_LOADBALANCEGROUP2);
        LoadBalanceGroupTable.IX_LOADBALANCEGROUP_ALLOWRULE.addField(LoadBalanceGroupTable.DBRRule);
        LoadBalanceGroupTable.Table.addIndex(LoadBalanceGroupTable.IX_LOADBALANCEGROUP_ALLOWRULE);
        // addRelation takes the referenced PrintQueueTable field first and this table's field
        // second. Each call matches one column of the pair, and the relation is registered only
        // after both are added.
        LoadBalanceGroupTable.FK_LOADBALANCEGROUP1.addRelation(PrintQueueTable.PrintServerKey, LoadBalanceGroupTable.PrintServerKey);
        LoadBalanceGroupTable.FK_LOADBALANCEGROUP1.addRelation(PrintQueueTable.QueueNo, LoadBalanceGroupTable.QueueNo);
        LoadBalanceGroupTable.Table.addRelation(LoadBalanceGroupTable.FK_LOADBALANCEGROUP1);
        // Uses the same referenced columns as FK_LOADBALANCEGROUP1, matched this time to the LB
        // columns.
        LoadBalanceGroupTable.FK_LOADBALANCEGROUP2.addRelation(PrintQueueTable.PrintServerKey, LoadBalanceGroupTable.LBPrintServerKey);
        LoadBalanceGroupTable.FK_LOADBALANCEGROUP2.addRelation(PrintQueueTable.QueueNo, LoadBalanceGroupTable.LBQueueNo);
        LoadBalanceGroupTable.Table.addRelation(LoadBalanceGroupTable.FK_LOADBALANCEGROUP2);
        // Links DBRRule to QRuleTable.Key; the index added above covers the same single column.
        LoadBalanceGroupTable.FK_LOADBALANCEGROUP_ALLOWRULE.addRelation(QRuleTable.Key, LoadBalanceGroupTable.DBRRule);
        LoadBalanceGroupTable.Table.addRelation(LoadBalanceGroupTable.FK_LOADBALANCEGROUP_ALLOWRULE);
    }
}
