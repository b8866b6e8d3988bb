/*
 * Catalogues the report layouts, pairing each int key with a display name and a report file name,
 * and registers every instance in a static map as it is built. find resolves a stored key back to
 * its layout and returns null when none matches, while asList exposes all of them. Equality and
 * hashing are driven by the key alone.
 */
package com.valvizo.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportLayoutType {
	/**
	 * Declared ahead of the layout constants because their constructor writes into it during
	 * static initialisation; if it were moved below them, it would still be null at that point.
	 */
	private static final Map<Integer, ReportLayoutType> keyToTypeMap = new HashMap<Integer, ReportLayoutType>();
	
	public static final ReportLayoutType ledgerReport = new ReportLayoutType(1, "Ledger Report", "LedgerReport.jasper");
	public static final ReportLayoutType printQueueListingReport = new ReportLayoutType(2, "Print Queue Listing Report", "PrintQueueListingReport.jasper");
	public static final ReportLayoutType printJobListingReport = new ReportLayoutType(3, "Print Job Listing Report", "PrintJobListingReport.jasper");
	public static final ReportLayoutType loadBalancerQueuesReport = new ReportLayoutType(4, "Load Balancer Queues Report", "LoadBalancerQueuesReport.jasper");
	public static final ReportLayoutType printRuleListingReport = new ReportLayoutType(5, "Print Rule Listing Report", "PrintRuleListingReport.jasper");
	public static final ReportLayoutType printingSummaryReport = new ReportLayoutType(6, "Printing Summary Report", "PrintingSummaryReport.jasper");
	public static final ReportLayoutType printingUsageReport = new ReportLayoutType(7, "Printing Usage Report", "PrintingUsageReport.jasper");
	public static final ReportLayoutType creditCardReport = new ReportLayoutType(8, "Credit Card Usage Report", "CreditCardUsageReport.jasper");
	public static final ReportLayoutType userAccountRosterReport = new ReportLayoutType(9, "User Account Roster Report", "UserAccountRosterReport.jasper");
	public static final ReportLayoutType accountActivityReport = new ReportLayoutType(10, "Account Activity Report", "AccountActivityReport.jasper");
	public static final ReportLayoutType accountUsageReport = new ReportLayoutType(11, "Account Usage Report", "AccountUsageReport.jasper");
	public static final ReportLayoutType payStationListingReport = new ReportLayoutType(12, "ReleaseStation Listing Report", "PayStationListingReport.jasper");
	public static final ReportLayoutType cashierReport =new ReportLayoutType(13,"Cashier Report","CashierReport.jasper");
	public static final ReportLayoutType printingTotalsReport = new ReportLayoutType(14,"Printing Totals Report", "PrintingTotalsReport.jasper");
	public static final ReportLayoutType mobilePrintingReport = new ReportLayoutType(15, "Mobile Printing Jobs", "MobilePrintingReport.jasper");
	public static final ReportLayoutType accountPrintingReport = new ReportLayoutType(16,"Account Printing Report","AccountPrintingReport.jasper");
	/**
	 * Key 18 is declared before key 17, but lookups go by key, so declaration order has no effect
	 * on find.
	 */
	public static final ReportLayoutType ActivitySummaryReport=new ReportLayoutType(18,"Activity Summary Report","ActivitySummaryReport.jasper");

	public static final ReportLayoutType meterReadReport = new ReportLayoutType(17, "Meter Read Report", "MeterReadReport.jasper");
	
	private int key;
	private String name;
	private String reportFile;

	/**
	 * A second layout with an existing key would replace the first one in the map, so keys must
	 * stay distinct.
	 */
	private ReportLayoutType(int key, String name, String reportFile) {
		this.key = key;
		this.name = name;
		this.reportFile = reportFile;
		keyToTypeMap.put(key, this);
	}

	/**
	 * The order follows HashMap iteration, not key or declaration order, so sort the list if a
	 * stable display order is needed.
	 */
	public static List<ReportLayoutType> asList() {
		return Collections.unmodifiableList(new ArrayList<ReportLayoutType>(keyToTypeMap.values()));
	}

	/**
	 * The int is autoboxed for the map lookup, and keys outside 1 to 18, such as 0, return null.
	 */
	public static ReportLayoutType find(int key) {
		return keyToTypeMap.get(key);
	}
	
	/**
	 * Returns null for every layout here, since no constant overrides it.
	 */
	public Map<String, Object> getLayoutDefaultParameters(){
		return null;
	}

	public int getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getReportFile() {
		return reportFile;
	}

	public int hashCode() {
		return key;
	}

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof ReportLayoutType) {
			return (hashCode() == obj.hashCode());
		}
		return false;
	}

}
