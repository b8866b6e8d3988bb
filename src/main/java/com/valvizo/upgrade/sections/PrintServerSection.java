/*
 * Copies print servers from the old database by name, reusing a new-database server with the same
 * name instead of creating a duplicate. Each old PrintServerID is mapped to the resulting key,
 * which the print queue section later looks up.
 */
package com.valvizo.upgrade.sections;

import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradePart;
import com.valvizo.upgrade.UpgradePartType;
import com.valvizo.value.PrintServer;

import java.sql.ResultSet;
import java.sql.Statement;

public class PrintServerSection implements IUpgradeSection {

	public PrintServerSection() {
		super();
	}

	public void performUpgrade(final SqlWorkUnit gs3WorkUnit, final SqlWorkUnit gs4WorkUnit, final UpgradeContext upgradeContext) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		PrintServerDataBean printServerDataBean = new PrintServerDataBean(gs4WorkUnit);
		UpgradePart updatePart = upgradeContext.getUpgradePart(UpgradePartType.PrintServers);		
		try {
			stmt = gs3WorkUnit.getConnection().createStatement();
			rs = stmt.executeQuery("SELECT PrintServerID, PrintServerName FROM PrintServer");
			while (rs.next()) {
				PrintServer printServer = new PrintServer();
				int printServerID = rs.getInt(1);
				printServer.setPrintServerName(rs.getString(2));
				// Matching is by name only, so two old rows with one name map to the same new
				// server.
				PrintServer foundPrintServer = printServerDataBean.getPrintServerByName(printServer.getPrintServerName());
				if (foundPrintServer != null) {
					printServer = foundPrintServer;
				} else {
					printServer = printServerDataBean.persist(printServer);
				}
				// Every row counts as processed, whether it was reused or newly stored.
				updatePart.processedPart();
				upgradeContext.getUpgradeIDTracker().mapPrintServer(printServerID, printServer.getKey());
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}
}
