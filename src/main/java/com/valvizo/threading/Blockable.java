package com.valvizo.threading;

/**
 * An interface for an object that can be blocked.
 */
public interface Blockable {

    /**
     * Indicates that the function succeeded.
     */
    public static final int SUCCESS = 0;

    /**
     * Indicates that the function timed out.
     */
    public static final int TIMEOUT = 1;

    /**
     * Indicates that the function failed because the calling thread was not an owner.
     */
    public static final int NOTOWNED = 2;

    /**
     * Indicates that the function failed because the calling thread was interrupted.
     */
    public static final int INTERRUPT = 3;

    /**
     * Waits without a timeout.
     */
    public static final long INFINITE = Long.MAX_VALUE;

    /**
     * Returns one of the status codes above.
     */
    public int waitForSingleObject();

    /**
     * The timeout is in milliseconds; INFINITE waits without limit.
     */
    public int waitForSingleObject(long ulTimeout);
}
