/*
 * Copies GS3 NetLink rows into GS4 NetLink records, each tied to a pay point resolved from its GS3
 * purse through getPayPointKey inherited from BasePointOfSaleSection. Reads use the GS3 work unit
 * and the data bean writes through the GS4 work unit. Every persisted row uses the QUOTA pay
 * method, is stamped as updated by "GS3 Upgrade" and advances the NetLinks upgrade part.
 */
package com.valvizo.upgrade.sections;

import com.valvizo.databean.NetLinkDataBean;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.NetLinkEncryptionType;
import com.valvizo.types.NetLinkTerminalType;
import com.valvizo.types.PayMethodType;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradePart;
import com.valvizo.upgrade.UpgradePartType;
import com.valvizo.value.NetLink;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The Section for NetLink rows
 */
public class NetLinkSection extends BasePointOfSaleSection {
    public NetLinkSection() {
        super();
    }
    
    public void performUpgrade(SqlWorkUnit gs3WorkUnit, SqlWorkUnit gs4WorkUnit, UpgradeContext upgradeContext)
        throws Exception {
        Statement stmt = null;
        ResultSet resultSet = null;
        NetLinkDataBean netLinkDataBean = new NetLinkDataBean(gs4WorkUnit);
        UpgradePart upgradePart = upgradeContext.getUpgradePart(UpgradePartType.NetLinks);
        try {
            stmt = gs3WorkUnit.getConnection().createStatement();
            resultSet =
                stmt.executeQuery("SELECT NetLinkName, TerminalID, IP, Encryption, Purse, Series, AcctNo FROM NetLink");
            while (resultSet.next()) {
                NetLink netLink = new NetLink();
                // NetLinkName is stored as the account ID.
                netLink.setAccountID(resultSet.getString(1));
                netLink.setTerminalID(resultSet.getString(2));
                netLink.setIP(resultSet.getString(3));
                netLink.setEncryptionType(NetLinkEncryptionType.find(resultSet.getString(4)));
                
                // JDBC getInt returns 0 for a SQL NULL, so a row with no purse value also takes
                // the skip path below.
                int gs3Purse = resultSet.getInt(5);
                netLink.setPayMethod(PayMethodType.QUOTA);
                netLink.setTerminalType(NetLinkTerminalType.find(resultSet.getString(6)));
                
                // NetLinks without a purse are skipped
                if (gs3Purse == 0) {
                    // Skipped rows are neither persisted nor counted as processed parts.
                    continue;
                }
                
                // Only the GS3 purse is passed to the pay point lookup; the last three arguments
                // are null.
                int payPointKey = getPayPointKey(upgradeContext, gs3WorkUnit, gs4WorkUnit, gs3Purse, null, null, null);
                
                netLink.setPayPointKey(payPointKey);
                
                netLink.setUpdateByUserID("GS3 Upgrade");
                
                netLink = netLinkDataBean.persist(netLink);
                
                upgradePart.processedPart();
            }
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
    }
}
