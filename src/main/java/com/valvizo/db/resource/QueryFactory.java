/*
 * Builds QueryDef objects that describe joined queries over print-job data for a given
 * DatabaseDriver, without running them. The two "extended" builders have the same shape and differ
 * only in the base table, PrintJobTable or DequeuedJobTable, both aliased "PJ". Each joins server,
 * queue, rule, mobile link and account, then adds display columns from those tables. The
 * paystation builder instead starts from PayStationQueuesTable and joins print jobs, narrowing
 * them with literal conditions placed in that join. All three set the no-lock hint before
 * returning.
 */
package com.valvizo.db.resource;

import com.valvizo.sql.CustomParameter;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.table.AccountTable;
import com.valvizo.table.DequeuedJobTable;
import com.valvizo.table.MobileUserLinkTable;
import com.valvizo.table.PayStationQueuesTable;
import com.valvizo.table.PrintJobTable;
import com.valvizo.table.PrintQueueTable;
import com.valvizo.table.PrintServerTable;
import com.valvizo.table.QRuleTable;
import com.valvizo.types.ClaimedByUserType;
import com.valvizo.types.DequeueActionType;

public class QueryFactory {

    /**
     * Tables are registered with addTable and then joined in this order. The account join matches
     * on MobileUserLinkTable.AccountKey rather than on a PJ column, so it depends on the link join
     * added just before it.
     */
    public static QueryDef generatePrintJobExtended( DatabaseDriver driver ) {
        QueryDef qdef = new QueryDef( PrintJobTable.Table, "PJ", driver );
        qdef.addTable( PrintServerTable.Table, "ps" );

        // Server and queue joins are built with kind 2, while the rule, link and account joins use
        // 0; these values are passed to JoinDef as they stand.
        JoinDef joinServer = new JoinDef( PrintServerTable.Table, 2 );
        joinServer.addParameter( PrintServerTable.PrintServerKey, PrintJobTable.PrintServerKey );
        qdef.addJoin( joinServer );

        qdef.addTable( PrintQueueTable.Table, "pq" );

        JoinDef joinQueue = new JoinDef( PrintQueueTable.Table, 2 );
        // The queue is matched on the pair of server key and queue number. Joining on the number
        // alone would pair a job with every queue of that number on other servers.
        joinQueue.addParameter( PrintQueueTable.PrintServerKey, PrintServerTable.PrintServerKey );
        joinQueue.addParameter( PrintQueueTable.QueueNo, PrintJobTable.QueueNo );
        qdef.addJoin( joinQueue );

        qdef.addTable( QRuleTable.Table, "qr" );

        JoinDef joinQRule = new JoinDef( QRuleTable.Table, 0 );
        // The rule row is reached through the job's DequeByRule column rather than through the
        // queue.
        joinQRule.addParameter( QRuleTable.Key, PrintJobTable.DequeByRule );
        qdef.addJoin( joinQRule );

        qdef.addTable( MobileUserLinkTable.Table, "link" );

        JoinDef joinLink = new JoinDef( MobileUserLinkTable.Table, 0 );
        joinLink.addParameter( MobileUserLinkTable.LinkKey, PrintJobTable.MobileUserLinkKey );
        qdef.addJoin( joinLink );

        qdef.addTable( AccountTable.Table, "ac" );

        JoinDef joinAccount = new JoinDef( AccountTable.Table, 0 );
        joinAccount.addParameter( AccountTable.AccountKey, MobileUserLinkTable.AccountKey );
        qdef.addJoin( joinAccount );

        // These fields from the joined tables are what the extended query adds beyond the base
        // table. LinkKey and AccountKey are selected so they can be read alongside each job.
        qdef.addField( PrintServerTable.PrintServerName );
        qdef.addField( PrintQueueTable.QueueName );
        qdef.addField( QRuleTable.RuleName );
        qdef.addField( QRuleTable.Description );
        qdef.addField( MobileUserLinkTable.MobileUsername );
        qdef.addField( MobileUserLinkTable.LinkKey );
        qdef.addField( MobileUserLinkTable.AccountKey );

        qdef.setNoLockHint( true );

        return qdef;
    }

    /**
     * Mirrors generatePrintJobExtended with DequeuedJobTable under the same "PJ" alias, so the
     * joins and added fields match. A change to one builder should usually be made in the other
     * too.
     */
    public static QueryDef generateDequedJobExtended( DatabaseDriver driver ) {
        QueryDef qdef = new QueryDef( DequeuedJobTable.Table, "PJ", driver );
        qdef.addTable( PrintServerTable.Table, "ps" );

        JoinDef joinServer = new JoinDef( PrintServerTable.Table, 2 );
        joinServer.addParameter( PrintServerTable.PrintServerKey, DequeuedJobTable.PrintServerKey );
        qdef.addJoin( joinServer );

        qdef.addTable( PrintQueueTable.Table, "pq" );

        JoinDef joinQueue = new JoinDef( PrintQueueTable.Table, 2 );
        joinQueue.addParameter( PrintQueueTable.PrintServerKey, PrintServerTable.PrintServerKey );
        joinQueue.addParameter( PrintQueueTable.QueueNo, DequeuedJobTable.QueueNo );
        qdef.addJoin( joinQueue );

        qdef.addTable( QRuleTable.Table, "qr" );

        JoinDef joinQRule = new JoinDef( QRuleTable.Table, 0 );
        joinQRule.addParameter( QRuleTable.Key, DequeuedJobTable.DequeByRule );
        qdef.addJoin( joinQRule );

        qdef.addTable( MobileUserLinkTable.Table, "link" );

        JoinDef joinLink = new JoinDef( MobileUserLinkTable.Table, 0 );
        joinLink.addParameter( MobileUserLinkTable.LinkKey, DequeuedJobTable.MobileUserLinkKey );
        qdef.addJoin( joinLink );

        qdef.addTable( AccountTable.Table, "ac" );

        JoinDef joinAccount = new JoinDef( AccountTable.Table, 0 );
        joinAccount.addParameter( AccountTable.AccountKey, MobileUserLinkTable.AccountKey );
        qdef.addJoin( joinAccount );

        qdef.addField( PrintServerTable.PrintServerName );
        qdef.addField( PrintQueueTable.QueueName );
        qdef.addField( QRuleTable.RuleName );
        qdef.addField( QRuleTable.Description );
        qdef.addField( MobileUserLinkTable.MobileUsername );
        qdef.addField( MobileUserLinkTable.LinkKey );
        qdef.addField( MobileUserLinkTable.AccountKey );

        qdef.setNoLockHint( true );

        return qdef;
    }

    /**
     * The paystation filter sits in the join to PrintJobTable, not in a WHERE clause. The PSQ
     * row's paystation account key must equal paystationKey, and the job must be on that row's
     * server and queue number. Distinct collapses duplicate jobs when more than one PSQ row for
     * this paystation names the same server and queue.
     */
    public static QueryDef generatePrintJobPaystation( DatabaseDriver driver, int paystationKey, boolean releasedOnly ) {
        QueryDef qdef = new QueryDef( driver );
        qdef.setDistinct( true );
        qdef.setNoLockHint( true );

        qdef.addTable( PayStationQueuesTable.Table, "PSQ" );
        qdef.addTable( PrintJobTable.Table, "PJ" );

        JoinDef join = new JoinDef( PrintJobTable.Table, 2 );
        // The int key is written into the SQL text as a bare number. For example, 42 gives
        // "PSQ.<PayStationAccountKey field name> = 42".
        CustomParameter paystationKeyParm = new CustomParameter( "PSQ." + PayStationQueuesTable.PayStationAccountKey.getFieldName()
                + " = " + paystationKey);
        join.addParameter( paystationKeyParm );
        join.addParameter( PrintJobTable.PrintServerKey, PayStationQueuesTable.PrintServerKey );
        join.addParameter( PrintJobTable.QueueNo, PayStationQueuesTable.QueueNo );

        // Keeps only jobs whose dequeue action equals the key of DequeueActionType.None, written
        // as a quoted string literal.
        CustomParameter dequeueActionParm = new CustomParameter( "PJ." + PrintJobTable.DequeueAction.getFieldName() + " = '" +
                DequeueActionType.None.getKey() + '\'' );
        join.addParameter( dequeueActionParm );

        // With releasedOnly, jobs must also have ClaimedByUser equal to the ForwardedToStation
        // key; without it, any claim state passes.
        if( releasedOnly ) {
            CustomParameter claimedByUserParm = new CustomParameter( "PJ." + PrintJobTable.ClaimedByUser.getFieldName() +
                    " = '" + ClaimedByUserType.ForwardedToStation.getKey() + '\'' );
            join.addParameter( claimedByUserParm );
        }

        // The join is added only after all its conditions, so the optional claim condition is part
        // of it.
        qdef.addJoin( join );

        return qdef;
    }

}
