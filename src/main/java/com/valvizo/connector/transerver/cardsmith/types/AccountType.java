/*
 * Defines four account types, each with a one-letter id and a description, registered in
 * declaration order as each constructor runs; findById scans that list.
 */
package com.valvizo.connector.transerver.cardsmith.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccountType {

    /**
     * Declared before the constants so the list exists when their constructors add to it.
     */
    private static final List<AccountType> orderedList = new ArrayList<AccountType>();
    private String id;
    private String name;

    public static final AccountType Default = new AccountType("D", "Default Account");
    public static final AccountType Checking = new AccountType("C", "Checking Account");
    public static final AccountType Savings = new AccountType("S", "Savings Account");
    public static final AccountType Unspecified = new AccountType("U", "Unspecified");

    private AccountType(String id, String name) {
        this.id = id;
        this.name = name;

        orderedList.add(this);
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public static List<AccountType> asList() {
        return Collections.unmodifiableList(new ArrayList<AccountType>(orderedList));
    }

    /**
     * Linear scan using equals, so "C" returns Checking, while a null or unlisted id such as "X"
     * falls through and returns null.
     */
    public static AccountType findById(String id) {
        for (AccountType t : orderedList) {
            if (t.id.equals(id)) {
                return t;
            }
        }

        return null;
    }
}
