/*
 * Copies each GS3 PriceSheet row into GS4 and records the old-to-new key mapping that
 * PriceSheetEntrySection uses to place entries. Sheet 1 already exists in a new database, so its
 * name and description overwrite the existing record instead of creating a duplicate.
 */
package com.valvizo.upgrade.sections;

import com.valvizo.databean.PriceSheetDataBean;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradePart;
import com.valvizo.upgrade.UpgradePartType;
import com.valvizo.value.PriceSheet;

import java.sql.ResultSet;
import java.sql.Statement;

public class PriceSheetSection implements IUpgradeSection {
	
	
	public void performUpgrade(
							 SqlWorkUnit			gs3WorkUnit,
							 SqlWorkUnit      gs4WorkUnit,
							 UpgradeContext		upgradeContext) throws Exception {
		Statement stmt = null;
		ResultSet resultSet = null;

		PriceSheetDataBean priceSheetDataBean = new PriceSheetDataBean(gs4WorkUnit);
		UpgradePart upgradePart = upgradeContext.getUpgradePart(UpgradePartType.PriceSheets);
		
		try {
			stmt = gs3WorkUnit.getConnection().createStatement();
			resultSet = stmt.executeQuery(
					"SELECT PriceSheetID, PriceSheetName, " +
					"Description FROM " +
					"PriceSheet");

			// Each row gives one persisted sheet and one progress step.
			while (resultSet.next()) {
				int priceSheetID = resultSet.getInt(1);
				
				PriceSheet gs4PriceSheet;
				// Reusing sheet 1 keeps its default entries, which PriceSheetEntrySection later
				// updates rather than recreates.
				if (priceSheetID==1)  // Default price sheet #1 is set up when database is created
					gs4PriceSheet = priceSheetDataBean.getPriceSheet(priceSheetID);
				else
					gs4PriceSheet = new PriceSheet();
				
				gs4PriceSheet.setName(resultSet.getString(2));
				gs4PriceSheet.setDescription(resultSet.getString(3));
				gs4PriceSheet = priceSheetDataBean.persist(gs4PriceSheet);

				// The key comes from the persisted copy, so new sheets are mapped with the key
				// assigned on save.
				upgradeContext.getUpgradeIDTracker().mapPriceSheet(priceSheetID, gs4PriceSheet.getKey());	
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
