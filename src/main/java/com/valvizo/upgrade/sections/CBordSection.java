/*
 * Copies every row of the GS3 CBord table into GS4 CBORD Odyssey PCS records and maps each GS3 id
 * to the new GS4 key in the upgrade ID tracker. getPayPointKey later reads that mapping through
 * getGS4CBordKey, so this section must run before pay points are built. The upgrade status is
 * marked as using a payment connector only if the table has at least one row.
 */
package com.valvizo.upgrade.sections;

import com.valvizo.databean.CBORDOdysseyPCSDataBean;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradePart;
import com.valvizo.upgrade.UpgradePartType;
import com.valvizo.value.CBORDOdysseyPCS;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * This section of the upgrade will handle the creation of all known
 * "CBord_OdysseyPCSs" in GS3.
 */
public class CBordSection implements IUpgradeSection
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
        
        CBORDOdysseyPCSDataBean cbordOdysseyPCSDataBean = 
            new CBORDOdysseyPCSDataBean(gs4WorkUnit);
        UpgradePart upgradePart = upgradeContext.getUpgradePart(UpgradePartType.CBord);
        
        try
        {
            // No filter is applied, so every CBord row in GS3 produces one GS4 record.
            stmt = gs3WorkUnit.getConnection().createStatement();
            resultSet = stmt.executeQuery(
                "SELECT CBordID, CBordName, Server, Port, TerminalNo, " +
                "Timeout, OperatorNo, TenderNo FROM CBord"
            );
        
            // process each row of result set
            while(resultSet.next())
            {
                // first, track the gs3 cbord id
                int cbordId = resultSet.getInt(1);
                // create the cbord using the results set and persist.
                CBORDOdysseyPCS cbordOdysseyPCS = new CBORDOdysseyPCS();
                // The indexes follow the SELECT column order, with CBordName stored as the account
                // ID. A SQL NULL in a numeric column such as Timeout is read by JDBC as 0.
                cbordOdysseyPCS.setAccountID(resultSet.getString(2));
                cbordOdysseyPCS.setServer(resultSet.getString(3));
                cbordOdysseyPCS.setPort(resultSet.getInt(4));
                cbordOdysseyPCS.setTerminalNo(resultSet.getInt(5));
                cbordOdysseyPCS.setTimeout(resultSet.getInt(6));
                cbordOdysseyPCS.setOperatorNo(resultSet.getInt(7));
                cbordOdysseyPCS.setTenderNo(resultSet.getInt(8));
                cbordOdysseyPCS.setUpdateByUserID("GS3 Upgrade");
                // The returned record holds the GS4 key that the ID tracker maps the GS3 id to.
                cbordOdysseyPCS = cbordOdysseyPCSDataBean.persist(cbordOdysseyPCS);
    
                // now track the in relations table
                upgradeContext.
                    getUpgradeIDTracker().
                        mapCBord(cbordId, cbordOdysseyPCS.getKey());
    
                // The flag is only set inside the loop, so an empty CBord table does not set it.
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
