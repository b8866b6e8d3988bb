/*
 * Copies GS3 NuVision rows into GS4 NuVision records and records in the upgrade ID tracker which
 * new key each GS3 NuVisionID became. Reads go through the GS3 work unit, writes through a data
 * bean on the GS4 work unit. Each row flags a payment connector as used and advances the Nuvision
 * upgrade part.
 */
package com.valvizo.upgrade.sections;

import com.valvizo.databean.NuVisionDataBean;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.NuVisionPacketType;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradePart;
import com.valvizo.upgrade.UpgradePartType;
import com.valvizo.value.NuVision;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Section for NuVision rows
 */
public class NuVisionSection implements IUpgradeSection {
    
    public NuVisionSection() {
        super();
    }
    
    public void performUpgrade(SqlWorkUnit gs3WorkUnit, SqlWorkUnit gs4WorkUnit, UpgradeContext upgradeContext)
        throws Exception {
        Statement stmt = null;
        ResultSet resultSet = null;
        NuVisionDataBean nuVisionDataBean = new NuVisionDataBean(gs4WorkUnit);
        UpgradePart upgradePart = upgradeContext.getUpgradePart(UpgradePartType.Nuvision);
        try {
            stmt = gs3WorkUnit.getConnection().createStatement();
            resultSet =
                stmt.executeQuery("SELECT NuVisionID, NuVisionName, Server, Port, CryptoKey, "
                    + "DeviceAddress, PrimaryAccount, SecondaryAccount FROM NuVision");
            while (resultSet.next()) {
                int nuvisionId = resultSet.getInt(1); //GS3 id, mapped to the new key below
                NuVision nuVision = new NuVision();
                // NuVisionName becomes the account ID; port and device address are read with
                // getInt, so a SQL NULL in either gives 0.
                nuVision.setAccountID(resultSet.getString(2));
                nuVision.setServer(resultSet.getString(3));
                nuVision.setPort(resultSet.getInt(4));
                nuVision.setCryptoKey(resultSet.getString(5));
                nuVision.setDeviceAddress(resultSet.getInt(6));
                // The packet type is resolved from the text of the PrimaryAccount column.
                nuVision.setPacketType(NuVisionPacketType.find(resultSet.getString(7)));
                nuVision.setUpdateByUserID("GS3 Upgrade");
                nuVision = nuVisionDataBean.persist(nuVision);
                // The mapping needs the key returned by persist, so it must come after the save.
                upgradeContext.getUpgradeIDTracker().mapNuVision(nuvisionId, nuVision.getKey());
                upgradeContext.getUpgradeStatus().setPaymentConnectorUsed(true);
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
