/*
 * Defines a fixed set of error codes, each pairing a string id with a message, plus a lookup from
 * an id back to its constant. Each private constructor call registers the new constant in a shared
 * table keyed by id, so find("300") returns CredLimitExceed. Anything unregistered falls back to
 * UnknownError. Equality and hashing go by id, so a deserialized copy still equals the constant
 * with the same id.
 */
package com.valvizo.connector.device.netzcom;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * All possible Credit Purchase errors
 */
public class NetZcomError implements Serializable {
    private static final long serialVersionUID = -4242118414399276155L;

    /**
     * Must stay declared above the constants: static fields initialize in textual order, and each
     * constant's constructor puts itself into this table, which would otherwise still be null.
     */
    private static final Hashtable<String, NetZcomError> htAll = new Hashtable<String, NetZcomError>();

    public static final NetZcomError UnknownError = new NetZcomError("0", "Unknown error occurred");
    public static final NetZcomError RuntimeError = new NetZcomError("102", "Runtime error occurred");

    public static final NetZcomError NoLogin = new NetZcomError("201", "Login not found");

    public static final NetZcomError CredLimitExceed = new NetZcomError("300", "Account credit limit exceeded");
    public static final NetZcomError UserNotAllowed = new NetZcomError("301", "User is not allowed to use this application");
    public static final NetZcomError UserAcctDisabled = new NetZcomError("302", "User account disabled");

    public static final NetZcomError SessionNotStarted = new NetZcomError("401", "Session not started");

    public static final NetZcomError PurseVoid = new NetZcomError("501", "Pass through purse not assigned to NetZcom terminal");

    private String id;
    private String message;

    /**
     * Leaves id null and does not register the instance, so calling hashCode on such an object
     * throws NullPointerException.
     */
    public NetZcomError() {
    }

    private NetZcomError(String id, String message) {
        this.id = id;
        this.message = message;

        htAll.put(id, this);
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null, empty and unregistered ids all map to UnknownError, so this method never returns null.
     */
    public static final NetZcomError find(String error) {
        if (error == null || error.isEmpty()) {
            return UnknownError;
        }

        NetZcomError err = htAll.get(error);

        if (err == null) {
            return UnknownError;
        }

        return err;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }

        if (that instanceof NetZcomError) {
            return hashCode() == that.hashCode();
        }

        return false;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
