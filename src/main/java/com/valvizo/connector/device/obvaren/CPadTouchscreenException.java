package com.valvizo.connector.device.obvaren;

import java.io.Serializable;

/**
 * Exceptions generated while handling the CPadTouchscreen device
 * are of this class.  Information is provided here in the form of an error code.
 * Additional information may be provided in the message or throwable cause
 * for purposes of debugging.
 */
public class CPadTouchscreenException extends Exception implements Serializable {

    private static final long serialVersionUID = 406469823095345100L;

    /**
     * Stays null when built with the no-argument constructor, so callers must handle a null error.
     */
    private CPadTouchscreenError cpadError = null;

    public CPadTouchscreenException() {
    }

    /**
     * The error's standard message becomes the exception message.
     */
    public CPadTouchscreenException(CPadTouchscreenError error) {
        super(error.getMessage());
        this.cpadError = error;
    }

    public CPadTouchscreenException(CPadTouchscreenError error, String message) {
        super(message);
        this.cpadError = error;
    }

    public CPadTouchscreenException(CPadTouchscreenError error, String message, Throwable cause) {
        super(message, cause);
        this.cpadError = error;
    }
    
    /**
     * With only a cause the message comes from the cause, not from the error.
     */
    public CPadTouchscreenException(CPadTouchscreenError error, Throwable cause) {
        super(cause);
        this.cpadError = error;
    }
        
    public CPadTouchscreenError getCPadTouchscreenError() {
        return cpadError;
    }
}
