/*
 * Copies print queue rows from the old database into the new one as PrintQueue values. Old server,
 * price sheet and auto-discard rule IDs become new keys through the upgrade ID tracker, so the
 * sections that record those mappings must run first. A queue already stored under the same server
 * and name is flagged deleted before the new copy is persisted, and each persisted queue's keys
 * are mapped from its old server ID and queue number.
 */
package com.valvizo.upgrade.sections;

import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.extended.PageCountersData;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.PageCounterType;
import com.valvizo.types.PrintQueueState;
import com.valvizo.types.QueueType;
import com.valvizo.types.RegExPattern;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradePart;
import com.valvizo.upgrade.UpgradePartType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PrintQueue;

import java.sql.ResultSet;
import java.sql.Statement;

public class PrintQueueSection implements IUpgradeSection {

	public PrintQueueSection() {
		super();
	}

	public void performUpgrade(final SqlWorkUnit gs3WorkUnit, final SqlWorkUnit gs4WorkUnit, final UpgradeContext upgradeContext) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		PrintQueueDataBean printQueueDataBean = new PrintQueueDataBean(gs4WorkUnit);
		UpgradePart updatePart = upgradeContext.getUpgradePart(UpgradePartType.PrintQueues);
		try {
			stmt = gs3WorkUnit.getConnection().createStatement();
			String whereClause = "";
			// Disabled queues are copied only when the upgrade option asks for them; otherwise
			// only rows with status 'Active' are read.
			if (!upgradeContext.getUpgradeOptions().isUpgradeDisabledPrintQueues()) {
				whereClause = " WHERE status = 'Active'";
			}
			rs = stmt.executeQuery("SELECT PrintServerID, QueueNo, QueueName, Status, DriverName, PriceSheetID, AutoDiscardRuleID, ShowAutoDiscarded, FreeSkipStation, ReverseDNS, UseSpoolUserName, JobExpiry, PartialPaidExpiry, PageCountOption, TextLPP, OperatingPageCost, NotifyAdmin, LastStatus, PagePerMinute,  DetectAdobeBinary, VirtualPrinter, JobHistoryLifeSpan, PrinterIpAddress, PrinterSnmpPort, SnmpTrayNames, SnmpTrayLevels, SnmpTrayStatus FROM PrintQueue" + whereClause);
			while (rs.next()) {					
				PrintQueue printQueue = new PrintQueue();
				int printServerID = rs.getInt(1);
				int queueNo = rs.getInt(2);
				// The old PrintServerID is replaced by the key that the print server section
				// recorded through mapPrintServer.
				printQueue.setPrintServerKey(upgradeContext.getUpgradeIDTracker().getGS4PrintServer(printServerID));				
				printQueue.setQueueName(rs.getString(3));
				printQueue.setPrintQueueState(PrintQueueState.find(rs.getString(4)));
				printQueue.setDriverName(rs.getString(5));				
				String option = rs.getString(6);
				// An empty price sheet or rule column leaves the queue without that link; a
				// non-empty value must parse as an integer old ID.
				if (!StrUtil.isEmpty(option)) {
					printQueue.setPriceSheetID(upgradeContext.getUpgradeIDTracker().getGS4PriceSheetKey(Integer.parseInt(option)));
				}
				option = rs.getString(7);
				if (!StrUtil.isEmpty(option)) {
					printQueue.setAutoDeleteQRuleKey(upgradeContext.getUpgradeIDTracker().getGS4QRuleKey(Integer.parseInt(option)));
				}
				// Flag columns count as true only for "y" in either case; any other text gives
				// false.
				printQueue.setShowAutoDiscarded(rs.getString(8).equalsIgnoreCase("y"));
				printQueue.setFreeSkipStation(rs.getString(9).equalsIgnoreCase("y"));
				printQueue.setReverseDNS(rs.getString(10).equalsIgnoreCase("y"));
				printQueue.setUseSpoolUserName(rs.getString(11).equalsIgnoreCase("y"));
				printQueue.setJobExpiry(rs.getInt(12));				
				printQueue.setPartialPaidExpiry(rs.getInt(13));				
				option = rs.getString(14);
				if (!StrUtil.isEmpty(option)) {
					// The option holds several counter names split by PATTERN_SEMI, and each piece
					// is matched loosely to a PageCounterType, so a two-part value yields two
					// entries in order.
					String[] pageCounters = RegExPattern.PATTERN_SEMI.split(option);					
					PageCountersData pageCountersData = new PageCountersData();					
					for (String pageCounter : pageCounters) {
						pageCountersData.add(PageCounterType.findBySimilarity(pageCounter));
					}
					printQueue.setPageCounters(pageCountersData);
				}
				printQueue.setTextLPP(rs.getInt(15));
				printQueue.setOperatingPageCost(rs.getFloat(16));
				printQueue.setNotifyAdmin(rs.getString(17));
				printQueue.setLastStatus(rs.getString(18));
				printQueue.setPagePerMinute(rs.getInt(19));
				printQueue.setDetectAdobeBinary(rs.getString(20).equalsIgnoreCase("y"));
				// A VirtualPrinter value of "v" in either case marks a load-balancing queue; every
				// other value gives a real printer.
				if (rs.getString(21).equalsIgnoreCase("v")) {
					printQueue.setQueueType(QueueType.LoadBalancer);
				} else {
					printQueue.setQueueType(QueueType.RealPrinter);
				}
				printQueue.setJobHistoryLifeSpan(rs.getInt(22));
				printQueue.setPrinterIpAddress(rs.getString(23));
				printQueue.setPrinterSNMPPort(rs.getInt(24));
				// The old table has no community name column, so every migrated queue gets
				// "public".
				printQueue.setPrinterSNMPCommunityName("public");
				printQueue.setSnmpTrayNames(rs.getString(25));
				printQueue.setSnmpTrayLevels(rs.getString(26));
				printQueue.setSnmpTrayStatus(rs.getString(27));
				// A repeated upgrade therefore adds a fresh queue and leaves the earlier one
				// marked deleted rather than updating it.
				PrintQueue foundPrintQueue = printQueueDataBean.getPrintQueue(printQueue.getPrintServerKey(), printQueue.getQueueName());
				if (foundPrintQueue != null) {
					foundPrintQueue.setDeleted(true);
					printQueueDataBean.persist(foundPrintQueue);
				}
				printQueue = printQueueDataBean.persist(printQueue);
				// The keys come from the persisted copy, so later lookups by old server ID and
				// queue number reach the stored queue.
				upgradeContext.getUpgradeIDTracker().mapPrintQueue(printServerID, queueNo, printQueue.getKeys());
				updatePart.processedPart();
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
