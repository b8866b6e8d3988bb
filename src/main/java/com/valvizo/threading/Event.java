package com.valvizo.threading;

/**
 * An event object used for thread synchronization.
 */
public class Event implements Blockable {

    private boolean autoReset;

    private boolean signalled = false;

    // Counts signals, so that every thread waiting at a signal returns, not only the first.
    private long signals;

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
        // An event already signalled returns at once; with autoReset the waiter that takes
        // the signal clears it.
        if (!signalled) {
            try {
                long t1 = System.currentTimeMillis();
                long seen = signals;
                // A zero timeout checks the event and returns at once.
                while (!signalled && signals == seen) {
                    long t2 = System.currentTimeMillis() - t1;
                    // The flag is checked again after every wakeup until the timeout elapses.
                    if (ulTimeout != INFINITE && t2 >= ulTimeout) {
                        return TIMEOUT;
                    }
                    this.wait(ulTimeout == INFINITE ? 0 : ulTimeout - t2);
                }
            } catch (InterruptedException e) {
                return INTERRUPT;
            }
        }
        if (autoReset) {
            reset();
        }
        return SUCCESS;
    }

    /**
     * Signal the event.
     */
    public synchronized void signal() {
        signalled = true;
        signals++;
        // Waiters resume only after signal returns and the lock is released.
        notifyAll();
    }

    /**
     * Reset signal.
     */
    public void reset() {
        // Not synchronized, so a reset may race with a waiter reading the flag.
        signalled = false;
    }
}
