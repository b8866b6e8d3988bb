/*
 * Copies every row of the GS3 Blackboard table into GS4 Blackboard records, one persisted record
 * per row. Each GS3 id is mapped to its new GS4 key in the upgrade ID tracker. getPayPointKey
 * later reads that mapping to link pay points to Blackboard purses, so this section has to run
 * before pay points are built. The upgrade status is also marked as using a payment connector, but
 * only when at least one row exists.
 */
package com.valvizo.upgrade.sections;

import com.valvizo.databean.BlackboardDataBean;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradePart;
import com.valvizo.upgrade.UpgradePartType;
import com.valvizo.value.Blackboard;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * This section of the upgrade will handle the creation of all known blackboards
 * in GS3.
 */
public class BlackboardSection implements IUpgradeSection
{
    @Override
    public void performUpgrade(
        SqlWorkUnit gs3WorkUnit,
        SqlWorkUnit gs4WorkUnit,
        UpgradeContext upgradeContext
    ) throws Exception
    {
        Statement stmt = null;
        ResultSet resultSet = null;
        
        BlackboardDataBean blackboardDataBean = new BlackboardDataBean(gs4WorkUnit);
        UpgradePart upgradePart = upgradeContext.getUpgradePart(UpgradePartType.Blackboard);

        try
        {
            // The whole table is read with no filter, so every GS3 Blackboard row is upgraded.
            stmt = gs3WorkUnit.getConnection().createStatement();
            resultSet = stmt.executeQuery(
                "SELECT BlackboardID, BlackboardName, Server, Port, " +
                    "EncryptionKey, VendorNo, TerminalNo, VersionNo, TenderNo, " +
                    "TenderName, SecondaryTenderNo, SecondaryTenderName, " +
                    "Currency, UnitConversion FROM Blackboard"
            );
        
            // process each row of result set
            while(resultSet.next())
            {
                // first, track the gs3 blackboard id
                int blackboardId = resultSet.getInt(1);
                // create the blackboard using the results set and persist.
                Blackboard blackboard = new Blackboard();
                // The column numbers follow the SELECT order above, so adding or reordering a
                // selected column means renumbering these calls. The BlackboardName column is
                // stored as the account ID. A SQL NULL in a numeric column comes back from JDBC as
                // 0.
                blackboard.setAccountID(resultSet.getString(2));
                blackboard.setServer(resultSet.getString(3));
                blackboard.setPort(resultSet.getInt(4));
                blackboard.setEncryptionKey(resultSet.getString(5));
                blackboard.setVendorNo(resultSet.getInt(6));
                blackboard.setTerminalNo(resultSet.getInt(7));
                blackboard.setVersionNo(resultSet.getInt(8));
                blackboard.setTenderNo(resultSet.getInt(9));
                blackboard.setTenderName(resultSet.getString(10));
                blackboard.setSecondaryTenderNo(resultSet.getInt(11));
                blackboard.setSecondaryTenderName(resultSet.getString(12));
                blackboard.setCurrency(resultSet.getString(13));
                blackboard.setUnitConversion(resultSet.getFloat(14));
                blackboard.setUpdateByUserID("GS3 Upgrade");
                // The persisted copy carries the generated GS4 key, and that key is what gets
                // mapped below.
                blackboard = blackboardDataBean.persist(blackboard);
    
                // now track the in relations table
                upgradeContext.
                    getUpgradeIDTracker().
                        mapBlackboard(blackboardId, blackboard.getKey());
    
                // This flag is set inside the loop, so an empty Blackboard table leaves it as this
                // section found it.
                upgradeContext.getUpgradeStatus().setPaymentConnectorUsed(true);
                
                // bump that part's count.
                upgradePart.processedPart();
            }
        }
        finally
        {
            if (resultSet != null)
                resultSet.close();
            if (stmt != null)
                stmt.close();
        }
    }
}
