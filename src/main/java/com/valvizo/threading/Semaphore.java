package com.valvizo.threading;

/**
 * A counting semaphore used for thread synchronization: it lets at most maxCount holders in at
 * a time. The count is the number of current holders; waitForSingleObject takes a place (waiting
 * while all maxCount are taken) and releaseSemaphore gives places back.
 */
public class Semaphore implements Blockable {

    private final int maxCount;

    private int count;

    /**
     * @param initialCount the number of places already taken
     * @param maxCount the number of holders allowed at once
     */
    public Semaphore(int initialCount, int maxCount) {
        // initialCount is not checked against maxCount. At or above maxCount, every waiter blocks
        // until enough places are given back.
        this.count = initialCount;
        this.maxCount = maxCount;
    }

    /**
     * Waits indefinitely for a free place.
     * 
     * @return SUCCESS once a place is taken, INTERRUPT if the calling thread is interrupted
     */
    @Override
    public int waitForSingleObject() {
        return waitForSingleObject(INFINITE);
    }

    /**
     * Waits until a place is free and takes it, until the calling thread is interrupted, or
     * until the timeout elapsed.
     * 
     * @param ulTimeout the time in milliseconds to wait; Blockable.INFINITE waits without limit
     * @return SUCCESS if a place was taken, TIMEOUT if the timeout elapsed, INTERRUPT if the
     *         thread was interrupted
     */
    @Override
    public synchronized int waitForSingleObject(long ulTimeout) {
        long deadline = System.currentTimeMillis() + ulTimeout;
        try {
            // Checked again after each wakeup. releaseSemaphore wakes every waiter, but only as
            // many get in as places are free.
            while (count >= maxCount) {
                if (ulTimeout == INFINITE) {
                    wait();
                } else {
                    long left = deadline - System.currentTimeMillis();
                    // A timeout of 0 with no free place ends here and never reaches wait(0), which
                    // would wait without limit.
                    if (left <= 0) {
                        return TIMEOUT;
                    }
                    wait(left);
                }
            }
        } catch (InterruptedException e) {
            return INTERRUPT;
        }
        count++;
        return SUCCESS;
    }

    /**
     * Gives back releaseCount places and wakes the waiters.
     * 
     * @return false, leaving the count unchanged, if more places would be given back than are
     *         taken
     */
    public synchronized boolean releaseSemaphore(int releaseCount) {
        // Example: with 2 taken, releasing 3 returns false and the count stays 2.
        if (releaseCount > count) {
            return false;
        }
        count -= releaseCount;
        notifyAll();
        return true;
    }
}
