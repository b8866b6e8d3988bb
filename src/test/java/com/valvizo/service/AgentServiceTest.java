/*
 * Tests the agent service singleton against a GTX channel built as a dynamic proxy, with no
 * network GTX. setUp points application.home at a temp dir and writes the config there. It then
 * installs the proxy into AgentToGTXClientBean's static instance field and only then builds a
 * fresh AgentService, so the service uses the proxy. One test runs the service and checks that a
 * refused registration leaves no print server or CUPS monitor. The other sends lpd log entries
 * over TCP port 7771 and polls the service until the job states settle.
 */
package com.valvizo.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvizo.connector.AgentToGTXChannel;
import com.valvizo.launcher.AgentLauncher;
import com.valvizo.queue.JobState;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.PrintQueueState;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.valvizo.xmlrpc.AgentToGTXClientBean;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The agent service against a GTX channel that refuses every registration and serves one LPRng queue.
 * The LPRng lpd hooks into the agent by sending its log entries to port 7771.
 */
class AgentServiceTest {
    /**
     * The one queue the proxy serves: number 3, named lp1, on print server 2.
     */
    private PrintQueue queue;
    private AgentService service;

    @TempDir
    Path home;

    @BeforeEach
    void setUp() throws Exception {
        // agent.lpc.path names a path inside the temp dir that the test never creates.
        Files.writeString(home.resolve("valvizo.cfg"), "agent.lpc.path=" + home.resolve("no-lpc") + "\n");
        // This must be set before open() below, which reads valvizo.cfg from application.home.
        System.setProperty("application.home", home.toString());
        SystemProperties.getInstance().open();
        queue = new PrintQueue();
        queue.setPrintServerKey(2);
        queue.setQueueNo(3);
        queue.setQueueName("lp1");
        queue.setPrintQueueState(PrintQueueState.ACTIVE);
        // Reflection swaps the bean's static instance for the proxy, so the field has to accept an
        // AgentToGTXChannel.
        Field channel = AgentToGTXClientBean.class.getDeclaredField("instance");
        channel.setAccessible(true);
        channel.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AgentToGTXChannel.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getPrintQueuesByPrintServer":
                            return new ArrayList<PrintQueue>(List.of(queue));
                        case "getPrintQueue":
                            // args[1] is the queue number, so getPrintQueue(2, 3) returns lp1 and
                            // any other number returns null.
                            return args[1].equals(queue.getQueueNo()) ? queue : null;
                        default:
                            // Other calls get false, 0 or null by return type, because a proxy
                            // that returns null for a primitive result throws. Calls with object
                            // results, registerAgent among them, therefore get null.
                            return method.getReturnType() == boolean.class ? Boolean.FALSE
                                    : method.getReturnType() == int.class ? Integer.valueOf(0) : null;
                    }
                }));
        // This drops any earlier singleton, so the new one is built after the proxy is in place.
        AgentService.forceNewInstance();
        service = AgentService.getInstance();
    }

    @AfterEach
    void tearDown() {
        service.shutdown();
    }

    @Test
    void refusedRegistrationStopsTheAgent() {
        // the GTX stand-in answers registerAgent with null, as a GTX whose licence is used up does
        service.setAgentLauncher(new AgentLauncher());
        service.run();
        assertNull(service.getPrintServer());
        assertNull(service.getCUPSMonitor());
    }

    @Test
    void lprLogEntriesTakeJobsOfMonitoredQueuesIn() throws Exception {
        PrintServer printServer = new PrintServer();
        printServer.setKey(2);
        printServer.setPrintSpooler(PrintSpoolerType.LPRng);
        service.setPrintServer(printServer);
        service.loadQueues(false, true);
        // Waits until the listener accepts a connection on 7771.
        await(() -> {
            try (Socket socket = new Socket("localhost", 7771)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        // one entry per connection: without a started ProcessThread the wake-up after each entry fails
        for (String entry : new String[] {"printer=lp1%0Anumber=12%0Avalue=CREATE", "printer=other%0Anumber=14%0Avalue=CREATE",
                "printer=lp1%0Anumber=13%0Avalue=CREATE", "printer=lp1%0Anumber=13%0Avalue=remove%3FSUCCESS"}) {
            try (Socket socket = new Socket("localhost", 7771)) {
                // Each entry is a single line with its fields URL-encoded (%0A, %3F) and ends with
                // a newline.
                socket.getOutputStream().write((entry + "\n").getBytes(StandardCharsets.US_ASCII));
            }
        }
        // Job 13 is created and then removed with SUCCESS, so it ends on queue 3 as ManualDiscard.
        await(() -> service.findQueueNoForJobNo(13) == 3 && service.getPrintJobState(3, 13) == JobState.ManualDiscard);
        assertEquals(JobState.Process, service.getPrintJobState(3, 12));
        // -1 here means no monitored queue holds job 14, whose entry names the queue other.
        assertEquals(-1, service.findQueueNoForJobNo(14));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 40 times, 250 ms apart, for about 10 seconds in all.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            Thread.sleep(250);
        }
        // A last check decides, so a condition that becomes true during the final sleep still
        // passes.
        assertTrue(condition.getAsBoolean(), "timed out");
    }
}
