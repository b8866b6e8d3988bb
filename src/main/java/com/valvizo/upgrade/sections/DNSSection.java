/*
 * Copies every row of the GS3 DNS table, an IP and a name, into a GS4 DNS record through the DNS
 * data bean, and counts each saved row on the Dns upgrade part.
 */
package com.valvizo.upgrade.sections;

import com.valvizo.databean.DNSDataBean;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradePart;
import com.valvizo.upgrade.UpgradePartType;
import com.valvizo.value.DNS;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Migrates the DNS Names to the new ValviZo4 database
 *
 */
public class DNSSection implements IUpgradeSection {

    @Override
    public void performUpgrade(SqlWorkUnit gs3WorkUnit, SqlWorkUnit gs4WorkUnit, UpgradeContext upgradeContext) throws Exception {
        Statement gs3Statement = null;
        ResultSet queryResults = null;
        DNSDataBean dnsData = new DNSDataBean(gs4WorkUnit);
       
        UpgradePart dnsPart = upgradeContext.getUpgradePart(UpgradePartType.Dns);

        try {
            gs3Statement = gs3WorkUnit.getConnection().createStatement();
            queryResults = gs3Statement.executeQuery("SELECT IP, Name FROM DNS");

            while (queryResults.next()) {
                DNS dns = new DNS();
                dns.setIp(queryResults.getString(1));
                dns.setName(queryResults.getString(2));
                dns = dnsData.persist(dns);
                // The counter advances only after persist returns, so a failed insert leaves it at
                // the number of rows already saved.
                dnsPart.processedPart();
            }

        } finally {
            // Both GS3 JDBC resources are closed in finally, the result set first.
            if (queryResults != null) queryResults.close();
            if (gs3Statement != null) gs3Statement.close();
        }
    }

}
