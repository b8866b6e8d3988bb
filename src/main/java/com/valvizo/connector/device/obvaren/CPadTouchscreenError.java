/*
 * Defines a fixed set of error codes, each pairing a numeric string id with a display message.
 * Every constant registers itself in a shared map keyed by id as it is built, so find can turn an
 * id received as text back into its constant. Equality and hashing go only by the id, so two
 * instances with the same id are equal.
 */
package com.valvizo.connector.device.obvaren;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Each of these has a distinct error number and error message.
 * The CPadTouchscreen terminal components use these error codes
 * to display the error message to the user.
 */
public class CPadTouchscreenError implements Serializable {

    private static final long serialVersionUID = 4134339515490036745L;

    private String id;
    private String message;

    /**
     * Declared above the constants on purpose: static fields initialize in textual order, so the
     * map must exist before the first constructor call puts into it, or that put would throw a
     * NullPointerException.
     */
    private static final Map<String, CPadTouchscreenError> htAll = new HashMap<String, CPadTouchscreenError>();

    public static final CPadTouchscreenError UnknownError = new CPadTouchscreenError("0", "Unknown error occurred");
    public static final CPadTouchscreenError RuntimeError = new CPadTouchscreenError("102", "Runtime error occurred");
    public static final CPadTouchscreenError NoLogin = new CPadTouchscreenError("201", "Login not found");
    public static final CPadTouchscreenError CredLimitExceed = new CPadTouchscreenError("300", "Account credit limit exceeded");
    public static final CPadTouchscreenError UserNotAllowed = new CPadTouchscreenError("301", "User is not allowed to use this application");
    public static final CPadTouchscreenError UserAcctDisabled = new CPadTouchscreenError("302", "User account disabled");
    public static final CPadTouchscreenError SessionNotStarted = new CPadTouchscreenError("401", "Session not started");
    public static final CPadTouchscreenError ServerGenericError = new CPadTouchscreenError("500", "Server generic error");
    public static final CPadTouchscreenError PurseVoid = new CPadTouchscreenError("501", "Pass through purse not assigned to device");


    /**
     * Sets no id or message and registers nothing in the map, so find never returns an instance
     * built this way.
     */
    public CPadTouchscreenError() {
    }

    private CPadTouchscreenError(String id, String message) {
        this.id = id;
        this.message = message;
        // A repeated id would replace the earlier entry, so each id must stay distinct for find to
        // return the right constant.
        CPadTouchscreenError.htAll.put(id, this);
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A null or empty id, or one not registered, gives UnknownError; for example "301" gives
     * UserNotAllowed, while "999" gives UnknownError.
     */
    public static final CPadTouchscreenError find(String error) {
        if( error==null || error.isEmpty() ) {
            return UnknownError;
        }
        
        CPadTouchscreenError err = htAll.get(error);
        return (err==null) ? UnknownError : err;
    }


    @Override
    public boolean equals(Object that) {
        if( this==that ) return true;
        if( that instanceof CPadTouchscreenError) {
            return (this.hashCode()==that.hashCode());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }
}
