/*
 * Defines a fixed set of upgrade part kinds as constants of a closed class, each carrying a
 * display name and a multiple flag. The private constructor means only the 22 instances declared
 * here can exist, so UpgradeStatus can use them as map keys and compare them by reference, since
 * equals and hashCode are not overridden.
 */
package com.valvizo.upgrade;

/**
 * UpgradePart enum
 */
public class UpgradePartType {
    private String name;
    /**
     * Set once by the constructor; it is false for External Auth, NDS Auth, System Policy and
     * Client Settings, and true for every other constant.
     */
    private boolean multiple;

    public static final UpgradePartType Classes = new UpgradePartType("Classes", true);
    public static final UpgradePartType QRules = new UpgradePartType("QRules", true);
    /**
     * Names are display text and may contain spaces, so they differ from the constant identifiers;
     * for example PriceSheetEntries reports "Price Sheet Entries".
     */
    public static final UpgradePartType PriceSheetEntries = new UpgradePartType("Price Sheet Entries", true);
    public static final UpgradePartType PriceSheets = new UpgradePartType("Price Sheets", true);
    public static final UpgradePartType Dns = new UpgradePartType("DNS", true);
    public static final UpgradePartType Blackboard = new UpgradePartType("Blackboard", true);
    public static final UpgradePartType CBord = new UpgradePartType("CBord", true);
    public static final UpgradePartType Nuvision = new UpgradePartType("NuVision", true);
    public static final UpgradePartType ExternalAuth = new UpgradePartType("External Auth Connector", false);
    public static final UpgradePartType NDSAuth = new UpgradePartType("NDS Auth Connector", false);

    public static final UpgradePartType LDAPAuth = new UpgradePartType("LDAP Connectors", true);
    public static final UpgradePartType DequeuedJobs = new UpgradePartType("Dequeued Jobs", true);

    public static final UpgradePartType ScheduledAllowances = new UpgradePartType("Scheduled Allowances", true);
    public static final UpgradePartType ScheduledQuotas = new UpgradePartType("Scheduled Quotas", true);
    public static final UpgradePartType QuotaUsers = new UpgradePartType("Quota Users", true);
    public static final UpgradePartType AdminUsers = new UpgradePartType("Admin Users", true);
    public static final UpgradePartType SystemPolicy = new UpgradePartType("System Policy", false);
    public static final UpgradePartType PrintQueues = new UpgradePartType("Print Queues", true);
    public static final UpgradePartType PrintServers = new UpgradePartType("Print Servers", true);
    public static final UpgradePartType ClientSettings = new UpgradePartType("Client Settings", false);
    public static final UpgradePartType NetLinks = new UpgradePartType("Net Links", true);
    public static final UpgradePartType PayStations = new UpgradePartType("PayStations", true);

    /**
     * Private, so no instances beyond the constants above can be made and reference comparison
     * stays valid.
     */
    private UpgradePartType(String name, boolean multiple) {
        this.name = name;
        this.multiple = multiple;
    }

    public String getName() {
        return name;
    }

    public boolean isMultiple() {
        return multiple;
    }
}
