/*
 * Defines a fixed set of access-controlled areas, each with a numeric id, a display name and the
 * permission levels it offers. Creating each constant registers it in an id-keyed map and in a
 * list kept in declaration order. getById reads the map, and asList reads the list. Equality and
 * hashing reduce each instance to its id, so the id alone identifies a code.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes different actions that may be controlled to varrying extends of
 * access permissions through an access control list.
 */
public class ACLCode implements Serializable {

    // Attributes
    private static final long serialVersionUID = 4443577067159611450L;
    /**
     * Must be declared above the constants because static fields initialise in textual order. A
     * constant created before this map would find it still null in its constructor and throw a
     * NullPointerException. If an id is repeated, the later constant replaces the earlier entry
     * here.
     */
    private static final Map<Integer, ACLCode> keyToTypeMap = new HashMap<Integer, ACLCode>();
    /**
     * Holds every constant in declaration order, not id order. For example, PAY_STATION (4) is
     * followed by WEB_CLIENT (17) and then PAY_POINT (16). Like the map above, it must be
     * initialised before the constants.
     */
    private static final List<ACLCode> orderedList = new ArrayList<ACLCode>();

    /**
     * These ids are the keys used by getById, hashCode and equals, so each constant below needs a
     * distinct one.
     */
    public final static int SYSTEM_POLICY_ID = 0;
    public final static int VALVIZO_USERS_ID = 1;
    public final static int ADMIN_USERS_ID = 2;
    public final static int PRINT_JOB_CONTROL_ID = 3;
    public final static int PAY_STATION_ID = 4;
    public final static int DEPOSIT_STATION_ID = 5;
    public final static int PRICING_ID = 6;
    public final static int AGENTS_ID = 7;
    public final static int RULES_ID = 8;
    public final static int JOURNAL_ENTRY_ID = 9;
    public final static int REPORTS_ID = 10;
    public final static int FINANCIAL_REPORTS_ID = 11;
    public final static int PAYSTATION_ADMIN_ID = 12;
    public final static int SYSTEM_ADMIN_ID = 13;
    public final static int REPRINT_ARCHIVE_ID = 14;
    public final static int VALVIZO_USER_REFUND_ID = 15;
    public final static int PAY_POINT_ID = 16;
    public final static int WEB_CLIENT_ID = 17;
    public final static int PRINTER_CATALOG_ID = 18;
    public final static int CASHIER_ROLE_ID = 19;
    public final static int PAYMENT_CONNECTOR_ID = 20;
    public final static int COPIER_ID = 21;
    public final static int CHANGE_PASSWORDS_ID = 22;
    public final static int DASHBOARD_ACCESS_ID = 23;
    public final static int PRICE_LINE_ID = 24;
    public final static int FUND_ALL_ACTIVITY_ID = 25;
    public final static int SITE_ADMIN_ID = 26;
    public final static int SUPPORT_ADMIN_ID = 27;

    public final static ACLCode SYSTEM_POLICY = new ACLCode(SYSTEM_POLICY_ID, "System Policy");
    public final static ACLCode VALVIZO_USERS = new ACLCode(VALVIZO_USERS_ID, "ValviZo Users");
    /**
     * Only a few constants pass their own permission list; this one adds GRANT to the default
     * NONE, READ and WRITE.
     */
    public final static ACLCode ADMIN_USERS = new ACLCode(ADMIN_USERS_ID, "Admin Users", new ACLPermission[]
	   { ACLPermission.NONE, ACLPermission.READ, ACLPermission.WRITE, ACLPermission.GRANT });
    public final static ACLCode PAY_STATION = new ACLCode(PAY_STATION_ID, "PayStation");
    public final static ACLCode WEB_CLIENT = new ACLCode(WEB_CLIENT_ID, "Web Client");
    public final static ACLCode PAY_POINT = new ACLCode(PAY_POINT_ID, "PayPoint");
    public final static ACLCode DEPOSIT_STATION = new ACLCode(DEPOSIT_STATION_ID, "DepositStation");
    public final static ACLCode PRICING = new ACLCode(PRICING_ID, "Pricing");
    public final static ACLCode RULES = new ACLCode(RULES_ID, "Rules");
    public final static ACLCode AGENTS = new ACLCode(AGENTS_ID, "Agents");
    public final static ACLCode PRINT_JOB_CONTROL = new ACLCode(PRINT_JOB_CONTROL_ID, "Print Job Control");
    public final static ACLCode REPRINT_ARCHIVE = new ACLCode(REPRINT_ARCHIVE_ID, "Reprint Archive");
    public final static ACLCode JOURNAL_ENTRY = new ACLCode(JOURNAL_ENTRY_ID, "Journal Entry", new ACLPermission[]
	   { ACLPermission.NONE, ACLPermission.WRITE });
    /**
     * Built from REPORTS_ID, so getById(10) returns this constant.
     */
    public final static ACLCode NON_FINANCIAL_REPORTS = new ACLCode(REPORTS_ID, "Non Financial Reports",
	    new ACLPermission[] { ACLPermission.NONE, ACLPermission.READ  });
    public final static ACLCode FINANCIAL_REPORTS = new ACLCode(FINANCIAL_REPORTS_ID, "Financial Reports",
	    new ACLPermission[] { ACLPermission.NONE, ACLPermission.READ });
    public final static ACLCode SYSTEM_ADMIN = new ACLCode(SYSTEM_ADMIN_ID, "System Admin", new ACLPermission[]
	   { ACLPermission.NONE, ACLPermission.WRITE, ACLPermission.GRANT });
    public final static ACLCode PAYSTATION_ADMIN = new ACLCode(PAYSTATION_ADMIN_ID, "Admin From PayStation");
    public final static ACLCode PRINTER_CATALOG = new ACLCode(PRINTER_CATALOG_ID, "Printer Catalog");
    /**
     * Offers only NONE and ALL, with no intermediate levels.
     */
    public final static ACLCode CASHIER_ROLE = new ACLCode(CASHIER_ROLE_ID, "Cashier Role", new ACLPermission[]
	 { ACLPermission.NONE, ACLPermission.ALL });
    public final static ACLCode PAYMENT_CONNECTOR = new ACLCode(PAYMENT_CONNECTOR_ID, "Payment Connectors");
    public final static ACLCode COPIER = new ACLCode(COPIER_ID, "Copiers");
    public final static ACLCode CHANGE_PASSWORDS = new ACLCode(CHANGE_PASSWORDS_ID, "Change Passwords");
    public final static ACLCode DASHBOARD_ACCESS = new ACLCode(DASHBOARD_ACCESS_ID, "View the Dashboard");
    public final static ACLCode PRICE_LINE = new ACLCode(PRICE_LINE_ID, "Price Line");
    public final static ACLCode FUND_ALL_ACTIVITY = new ACLCode(FUND_ALL_ACTIVITY_ID, "Activity Report");
    public final static ACLCode SITE_ADMIN = new ACLCode(SITE_ADMIN_ID, "Site Admin");
    public final static ACLCode SUPPORT_ADMIN = new ACLCode(SUPPORT_ADMIN_ID, "Support Admin");

    private final int id;
    private final String name;
    /**
     * Permission levels offered for this code, in the order given; the array passed in is stored
     * as is, not copied.
     */
    private final ACLPermission[] permissions;

    /**
     * Private constructor
     */
    private ACLCode(int id, String name, ACLPermission[] permissions) {
    this.id = id;
	this.name = name;
	this.permissions = permissions;
	// Each instance registers itself while the class initialises, so the map and the list hold the
	// same constants unless an id repeats.
	keyToTypeMap.put(this.id, this);
	orderedList.add(this);
    }

    private ACLCode(int id, String name) {
	// Default levels for codes that name none: NONE, READ and WRITE.
	this(id, name, new ACLPermission[] { ACLPermission.NONE, ACLPermission.READ, ACLPermission.WRITE });
    }

    /**
     * Get ID
     * @return id
     */
    public int getId() {
	return id;
    }

    /**
     * Get Name
     * @return name
     */
    public String getName() {
	return name;
    }

    public boolean equals(Object that) {
	if (this == that) {
	    return true;
	}
	if (that instanceof ACLCode) {
	    // Compares ids through hashCode, so two instances with the same id count as equal.
	    return this.hashCode() == that.hashCode();
	}
	return false;
    }

    /**
     * Get the hashcode for the object.
     */
    public int hashCode() {
	return id;
    }

    /**
     * Print the data as a string
     */
    public String toString() {
	return name;
    }

    /**
     * Get by ID
     * @param id
     * @return ACL Code
     */
    public static ACLCode getById(int id) {
	// Returns null for an id no constant registered, for example getById(28).
	return keyToTypeMap.get(id);
    }

    /**
     * As list
     * @return list of ACL Codes
     */
    public static List<ACLCode> asList() {
	// Returns the registry list itself rather than a copy, so a change a caller makes shows up in
	// later calls.
	return orderedList;
    }
}
