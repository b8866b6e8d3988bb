package com.valvizo.connector.device.netlink;

import com.valvizo.connector.device.netlink.types.NetLinkError;

import java.io.Serializable;

/**
 * Carries an optional NetLinkError alongside the usual message and cause; the error is null only
 * when the no-argument constructor is used.
 */
public class NetLinkException extends Exception implements Serializable {
    private static final long serialVersionUID = -4622151862644710553L;
    private NetLinkError netLinkError = null;

    /**
     * Creates a new instance of NetLinkException
     */
    public NetLinkException() {
        super();
    }

    /**
     * Creates a new instance of NetLinkException
     *
     * @param netLinkError
     */
    public NetLinkException(NetLinkError netLinkError) {
        // The message comes from the error, so netLinkError must not be null here.
        super(netLinkError.getMessage());
        this.netLinkError = netLinkError;
    }

    /**
     * Creates a new instance of NetLinkException
     *
     * @param netLinkError
     * @param message
     */
    public NetLinkException(NetLinkError netLinkError, String message) {
        super(message);
        this.netLinkError = netLinkError;
    }

    /**
     * Creates a new instance of NetLinkException
     *
     * @param netLinkError
     * @param message
     * @param cause
     */
    public NetLinkException(NetLinkError netLinkError, String message, Throwable cause) {
        super(message, cause);
        this.netLinkError = netLinkError;
    }

    /**
     * Creates a new instance of NetLinkException
     *
     * @param netLinkError
     * @param cause
     */
    public NetLinkException(NetLinkError netLinkError, Throwable cause) {
        super(cause);
        this.netLinkError = netLinkError;
    }

    /**
     * Returns null for exceptions built with the no-argument constructor.
     */
    public NetLinkError getNetLinkError() {
        return netLinkError;
    }


}
