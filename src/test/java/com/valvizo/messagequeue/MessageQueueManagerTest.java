/*
 * Checks that two clients waiting on the same key, where neither has created that key's event yet,
 * are both woken by one signal. The manager's key-to-event map is swapped by reflection for a
 * HashMap whose containsKey holds the two waiter threads at a barrier, so both look the key up
 * before either can add it. The main thread then waits until both threads are parked in the event
 * wait, and signals until both have returned. The test passes only if both waits returned true.
 */
package com.valvizo.messagequeue;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvizo.threading.Event;
import com.valvizo.types.ClientPrintJobAuthorityType;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The long poll of two Web Clients with the same user and address, as the message servlet runs it. */
class MessageQueueManagerTest {

    @Test
    void twoClientsThatStartWaitingOnANewKeyTogetherAreBothWoken() throws Exception {
        MessageQueueManager manager = MessageQueueManager.getInstance();
        // the two waiters look the key up at the same moment, unless one holds the map's lock
        CyclicBarrier bothLooking = new CyclicBarrier(2);
        // Calls from threads named "waiter…" meet at the barrier, while the main thread's lookups
        // inside signalClient skip it. If one waiter is blocked on the map's lock, the other's
        // await times out after 300 ms and its lookup goes on, so the test cannot hang here.
        Map<String, Event> events = new HashMap<String, Event>() {
            @Override
            public boolean containsKey(Object key) {
                boolean found = super.containsKey(key);
                if (Thread.currentThread().getName().startsWith("waiter")) {
                    try {
                        bothLooking.await(300, TimeUnit.MILLISECONDS);
                    } catch (Exception alone) {
                    }
                }
                return found;
            }
        };
        // The map is replaced on the shared singleton, so every later call through getInstance in
        // this JVM sees this map.
        Field field = MessageQueueManager.class.getDeclaredField("identifierEventMap");
        field.setAccessible(true);
        field.set(manager, events);

        boolean[] woken = new boolean[2];
        Thread[] waiters = new Thread[2];
        for (int i = 0; i < 2; i++) {
            int n = i;
            // Each wait gives up after 2000 ms, so woken[n] stays false for a waiter that no
            // signal reaches.
            waiters[i] = new Thread(() -> woken[n] = manager.waitOnMessages(ClientPrintJobAuthorityType.UserAndIP, "JSMITH", "10.0.0.5", "", 2000), "waiter" + i);
            waiters[i].start();
        }
        // Signalling before both threads are parked could wake one before the other has
        // registered.
        while (!waitingOnEvent(waiters[0]) || !waitingOnEvent(waiters[1])) {
            Thread.sleep(10);
        }
        // The signal repeats every 20 ms until both threads end. The 2000 ms timeout bounds this
        // loop even when a waiter is never woken.
        while (waiters[0].isAlive() || waiters[1].isAlive()) {
            manager.signalClient("JSMITH", "10.0.0.5", "");
            Thread.sleep(20);
        }
        assertTrue(woken[0] && woken[1], "first woken " + woken[0] + ", second woken " + woken[1]);
    }

    /**
     * True only when the thread's stack contains waitForSingleObject and the thread is in a timed
     * wait.
     */
    private static boolean waitingOnEvent(Thread thread) {
        boolean inEvent = Arrays.stream(thread.getStackTrace()).anyMatch(frame -> frame.getMethodName().equals("waitForSingleObject"));
        return inEvent && thread.getState() == Thread.State.TIMED_WAITING;
    }
}
