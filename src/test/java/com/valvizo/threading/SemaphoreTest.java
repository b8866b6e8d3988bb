/*
 * Checks that this semaphore admits one waiter, times out a second, and wakes a blocked waiter
 * after releaseSemaphore(1).
 */
package com.valvizo.threading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** new Semaphore(0, 1) as NuVisionController uses it: one request at a time. */
class SemaphoreTest {

    @Test
    void letsOneHolderInAndTheNextInAfterRelease() throws Exception {
        Semaphore semaphore = new Semaphore(0, 1);
        assertEquals(Blockable.SUCCESS, semaphore.waitForSingleObject(1000));
        // The first admission is still held, so this wait ends with TIMEOUT.
        assertEquals(Blockable.TIMEOUT, semaphore.waitForSingleObject(50));

        CompletableFuture<Integer> next = CompletableFuture.supplyAsync(semaphore::waitForSingleObject);
        // Gives the async waiter time to block before checking it has not finished.
        Thread.sleep(100);
        assertFalse(next.isDone());
        semaphore.releaseSemaphore(1);
        assertEquals(Blockable.SUCCESS, next.get(5, TimeUnit.SECONDS));
    }
}
