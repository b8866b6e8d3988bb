/*
 * Defines a fixed set of terminal kinds, each an integer code with a description, as constant
 * instances of a class with a private constructor. Each constructor call appends the new instance
 * to a shared static list, so the list fills as the constants initialize. getAllTypes returns a
 * read-only snapshot of that list, and the two find methods look an instance up by code, either as
 * an int or as a numeric string.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PelmeLinOneCardTerminalType implements Serializable{

    private static final long serialVersionUID = -7748821034666823736L;
    /**
     * Holds the instances in declaration order, not code order, so ThirdParty (12) comes first and
     * Web (13) last. It must stay declared above the constants: static fields initialize top to
     * bottom, and a constructor running before the list exists would throw a NullPointerException.
     */
    private static final List<PelmeLinOneCardTerminalType> orderedList = new ArrayList<PelmeLinOneCardTerminalType>();

    private final int code;
    private final String description;

    private PelmeLinOneCardTerminalType(int code, String description) {
        this.code = code;
        this.description = description;
        orderedList.add(this);
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public static final List<PelmeLinOneCardTerminalType> getAllTypes() {
        // The result is a read-only copy, so callers can neither change the shared list nor see it
        // change afterwards.
        return Collections.unmodifiableList(new ArrayList<PelmeLinOneCardTerminalType>(orderedList));
    }

    /**
     * Scans the list and returns the first instance whose code matches, or null when none does, as
     * for 15.
     */
    public static final PelmeLinOneCardTerminalType find(int code) {
        for (PelmeLinOneCardTerminalType tt : orderedList) {
            if (tt.code == code) {
                return tt;
            }
        }
        return null;
    }

    /**
     * Every failure gives null rather than an exception. For example, null or "" is caught by the
     * first check, "abc" makes parseInt throw inside the try, and "0" or "-3" fails the positive
     * check. "12" yields ThirdParty.
     */
    public static final PelmeLinOneCardTerminalType find(String code) {

        try {
            if (code == null || code.length() <= 0) {
                return null;
            }
            if (Integer.parseInt(code) <= 0) {
                return null;
            }

            return find(Integer.parseInt(code));

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Codes cover 1 to 14 with no gaps but are declared out of order. Lookups go by code, so only
     * getAllTypes shows this order.
     */
    public static final PelmeLinOneCardTerminalType ThirdParty = new PelmeLinOneCardTerminalType(12, "ThirdParty");
    public static final PelmeLinOneCardTerminalType Administrative = new PelmeLinOneCardTerminalType(1, "Administrative");
    public static final PelmeLinOneCardTerminalType Any = new PelmeLinOneCardTerminalType(2, "Any");
    public static final PelmeLinOneCardTerminalType Clearing = new PelmeLinOneCardTerminalType(3, "Clearing");
    public static final PelmeLinOneCardTerminalType ClusterNode = new PelmeLinOneCardTerminalType(4, "ClusterNode");
    public static final PelmeLinOneCardTerminalType Mobile = new PelmeLinOneCardTerminalType(6, "Mobile");
    public static final PelmeLinOneCardTerminalType NetworkManager = new PelmeLinOneCardTerminalType(7, "NetworkManager");
    public static final PelmeLinOneCardTerminalType PocketPC = new PelmeLinOneCardTerminalType(8, "PocketPC");
    public static final PelmeLinOneCardTerminalType PrinterController = new PelmeLinOneCardTerminalType(9, "PrinterController");
    public static final PelmeLinOneCardTerminalType SecurityController = new PelmeLinOneCardTerminalType(10, "SecurityController");
    public static final PelmeLinOneCardTerminalType SecurityMonitor = new PelmeLinOneCardTerminalType(11, "SecurityMonitor");

    public static final PelmeLinOneCardTerminalType CreditManager = new PelmeLinOneCardTerminalType(5, "CreditManager");
    public static final PelmeLinOneCardTerminalType TransactionEngine = new PelmeLinOneCardTerminalType(14, "TransactionEngine");

    public static final PelmeLinOneCardTerminalType Web = new PelmeLinOneCardTerminalType(13, "Web");


}
