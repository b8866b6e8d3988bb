package com.valvizo.connector.device.obvaren;

import java.io.Serializable;

/**
 * Exceptions generated while handling the Obvaren device
 * are of this class.  Information is provided here in the form of an error code.
 * Additional information may be provided in the message or throwable cause
 * for purposes of debugging.
 */
public class ObvarenException extends Exception implements Serializable {

    private static final long serialVersionUID = 3664725109017532397L;

    /**
     * Codes from 1 to 5 mark specific login or configuration failures; 255 is the catch-all for
     * runtime errors.
     */
    public static final int NotConfigured = 1;
    public static final int SessionNotStarted = 2;
    public static final int BadLogin = 3;
    public static final int AccountDisabled = 4;
    public static final int UserNotAllowed = 5;
    public static final int RuntimeError = 255;

    /**
     * Zero means no code was given, as with the no-argument constructor.
     */
    private int errorCode = 0;


    public ObvarenException() {
    }

    public ObvarenException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ObvarenException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public ObvarenException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    
    public int getErrorCode() {
        return this.errorCode;
    }
    
}
