package com.valvizo.threading;

/**
 * An event object used for thread synchronization.
 */
public class Event implements Blockable {

    private boolean autoReset;

    private boolean signalled = false;

    /**
     * Default to autoReset = true
     */
    public Event() {
        autoReset = true;
    }

    public Event(boolean autoReset) {
        this.autoReset = autoReset;
    }

    /**
     * Waits indefinitely for the event.
     * 
     * @return 0 if the event is signaled, 3 if the calling thread is interrupted
     */
    @Override
    public int waitForSingleObject() {
        return waitForSingleObject(INFINITE);
    }

    /**
     * Waits until the event has been given, until the calling thread is interrupted, or until the timeout elapsed. Returns
     * immediately if the event has already been given prior to the invocation of this function.
     * 
     * @param ulTimeout the time in milliseconds to wait for the event. The Blockable.INFINITE constant can be specified to wait
     *            indefinitely.
     * @return SUCCESS if the event was signaled, TIMEOUT if the timeout elapsed, INTERRUPT if the thread was interrupted
     */

    @Override
    public synchronized int waitForSingleObject(long ulTimeout) {
        // An event already signalled returns at once; with autoReset a signal is cleared before
        // any later waiter arrives.
        if (!signalled) {
            try {
                long t1 = System.currentTimeMillis();
                // wait(0) waits without limit, yet a zero timeout is then reported as TIMEOUT
                // because elapsed time is never below zero.
                this.wait(ulTimeout);
                long t2 = System.currentTimeMillis() - t1;
                // The result rests only on elapsed time: a wakeup before the timeout counts as
                // SUCCESS, even if the event was not signalled.
                if (t2 < ulTimeout) {
                    return SUCCESS;
                } else {
                    return TIMEOUT;
                }
            } catch (InterruptedException e) {
                return INTERRUPT;
            }
        }
        return SUCCESS;
    }

    /**
     * Signal the event.
     */
    public synchronized void signal() {
        signalled = true;
        // Waiters resume only after signal returns and the lock is released.
        notifyAll();
        if (autoReset) {
            reset();
        }
    }

    /**
     * Reset signal.
     */
    public void reset() {
        // Not synchronized, so a reset may race with a waiter reading the flag.
        signalled = false;
    }
}
