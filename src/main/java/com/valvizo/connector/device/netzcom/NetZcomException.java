/*
 * Checked exception that carries a NetZcomError alongside the usual message and cause; the
 * single-argument constructor takes its message from the error.
 */
package com.valvizo.connector.device.netzcom;

import java.io.Serializable;

/**
 * Generic NetZcom Exception
 */
public class NetZcomException extends Exception implements Serializable {
    private static final long serialVersionUID = -5214413731902064590L;

    private NetZcomError netzcomError = null;

    /**
     * Leaves the carried error null, so getNetZcomError may return null for exceptions built this
     * way.
     */
    public NetZcomException() {
    }

    public NetZcomException(NetZcomError error) {
        super(error.getMessage());
        this.netzcomError = error;
    }

    public NetZcomException(NetZcomError error, String message) {
        super(message);
        this.netzcomError = error;
    }

    public NetZcomException(NetZcomError error, String message, Throwable cause) {
        super(message, cause);
        this.netzcomError = error;
    }

    public NetZcomException(NetZcomError error, Throwable cause) {
        super(cause);
        this.netzcomError = error;
    }

    public NetZcomError getNetZcomError() {
        return this.netzcomError;
    }
}
