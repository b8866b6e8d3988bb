/*
 * Copies each GS3 PriceSheetEntry row into GS4, reusing the entries that the default price sheet
 * already has and creating all others under the GS4 sheet key that PriceSheetSection recorded.
 * Rule ids are translated through the upgrade ID tracker, so rules must already be mapped, and
 * each row's pricing, day-of-week and time window fields are copied before the entry is persisted.
 */
package com.valvizo.upgrade.sections;

import com.valvizo.databean.PriceSheetEntryDataBean;
import com.valvizo.extended.DayOfWeekData;
import com.valvizo.extended.Price;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.PriceBasisType;
import com.valvizo.types.PriceMethodType;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradePart;
import com.valvizo.upgrade.UpgradePartType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PriceSheetEntry;

import java.sql.ResultSet;
import java.sql.Statement;

public class PriceSheetEntrySection implements IUpgradeSection {
	
	public void performUpgrade(
							 SqlWorkUnit			gs3WorkUnit,
							 SqlWorkUnit      gs4WorkUnit,
							 UpgradeContext		upgradeContext) throws Exception {
		
		Statement stmt = null;
		ResultSet resultSet = null;

		PriceSheetEntryDataBean priceSheetEntryDataBean = new PriceSheetEntryDataBean(gs4WorkUnit);
		
		UpgradePart upgradePart = upgradeContext.getUpgradePart(UpgradePartType.PriceSheetEntries);
		try {
			stmt = gs3WorkUnit.getConnection().createStatement();
			resultSet = stmt.executeQuery(
					"SELECT PriceSheetID, EntryNo, RuleID, PriceMethod, PricePer, InitialPageCost, InitialPages, PageCost, DayOfWeek, HourStart, MinuteStart, HourEnd, MinuteEnd, TimeFilter FROM PriceSheetEntry");
			
			// One GS4 entry is persisted per GS3 row, with progress counted after each.
			while (resultSet.next()) {
				
				int priceSheetID = resultSet.getInt(1);
				int entryNo = resultSet.getInt(2);
				if (entryNo==-1)entryNo=-1;
				
				// Default price sheet #1 is set up when database is created
				// therefore, entries -1, 1, 2 and 3 already exist when database is upgraded
				PriceSheetEntry gs4PriceSheetEntry;
				// The existing entries are fetched with the GS3 sheet id 1 directly, not through
				// the tracker, and then overwritten by the fields below.
				if (priceSheetID==1) {
					if (entryNo==-1 || entryNo==1 || entryNo==2 || entryNo==3)
						gs4PriceSheetEntry = priceSheetEntryDataBean.getPriceSheetEntry(priceSheetID, entryNo);
					else {
						gs4PriceSheetEntry = new PriceSheetEntry();
						// The GS4 sheet key comes from the mapping written by PriceSheetSection,
						// so that section has to run first.
						gs4PriceSheetEntry.setPriceSheetKey(upgradeContext.getUpgradeIDTracker().getGS4PriceSheetKey(priceSheetID));
						gs4PriceSheetEntry.setEntryNo(entryNo);
					}
				}
				else {
					gs4PriceSheetEntry = new PriceSheetEntry();
					gs4PriceSheetEntry.setPriceSheetKey(upgradeContext.getUpgradeIDTracker().getGS4PriceSheetKey(priceSheetID));
					gs4PriceSheetEntry.setEntryNo(entryNo);
				}
			
				String columnValue;
				
				columnValue = resultSet.getString(3);
				// An empty RuleID leaves the entry's rule unset; otherwise the number is parsed
				// and mapped to a GS4 rule key, and non-numeric text throws NumberFormatException.
				if (!StrUtil.isEmpty(columnValue)) {
					gs4PriceSheetEntry.setRuleID(upgradeContext.getUpgradeIDTracker().getGS4QRuleKey(Integer.parseInt(columnValue)));
				}				
				
				// trim strips column padding before the type lookup; a null column throws
				// NullPointerException.
				gs4PriceSheetEntry.setPriceMethod(PriceMethodType.find(resultSet.getString(4).trim()));
				gs4PriceSheetEntry.setPriceBasis(PriceBasisType.find(resultSet.getString(5).trim()));
				// Costs are read as float and wrapped in Price.
				gs4PriceSheetEntry.setInitialPageCost(new Price(resultSet.getFloat(6)));
				gs4PriceSheetEntry.setInitialPages(resultSet.getInt(7));
				gs4PriceSheetEntry.setPageCost(new Price(resultSet.getFloat(8)));
				// The GS3 day-of-week string is converted by DayOfWeekData.buildFrom.
				gs4PriceSheetEntry.setDayOfWeekData(DayOfWeekData.buildFrom(resultSet.getString(9)));
				gs4PriceSheetEntry.setHourStart(resultSet.getInt(10));
				gs4PriceSheetEntry.setMinuteStart(resultSet.getInt(11));
				gs4PriceSheetEntry.setHourEnd(resultSet.getInt(12));
				gs4PriceSheetEntry.setMinuteEnd(resultSet.getInt(13));

				columnValue = resultSet.getString(14);
				// Only "y" in any case enables the time filter; a null column throws
				// NullPointerException.
				gs4PriceSheetEntry.setUsingTimeFilter(columnValue.equalsIgnoreCase("y"));

				gs4PriceSheetEntry = priceSheetEntryDataBean.persist(gs4PriceSheetEntry);	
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
