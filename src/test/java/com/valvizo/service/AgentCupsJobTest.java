package com.valvizo.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.valvizo.agent.ConfigurationManager;
import com.valvizo.connector.AgentToGTXChannel;
import com.valvizo.extended.PrintServerInformation;
import com.valvizo.queue.JobState;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.PrintQueueState;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.valvizo.xmlrpc.AgentToGTXClientBean;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A print job on a CUPS queue the agent monitors: the agent's configuration script installs its
 * backend, the agent puts the queue under it, holds and page counts the job, and on release the
 * job reaches an IPP printer (ippeveprinter) on loopback. Needs CUPS on localhost:631, root, and
 * avahi for ippeveprinter, as .ci/run provides. The GTX is replaced by a channel that serves the
 * queue and records the jobs the agent reports; no registration takes place.
 */
class AgentCupsJobTest {
    private static final String QUEUE = "vzagent";
    private static final String POSTSCRIPT_2_PAGES = "%!PS-Adobe-3.0\n%%Title: Budget\n%%Pages: 2\n%%EndComments\n"
            + "%%Page: 1 1\n0 0 moveto (a) show showpage\n%%Page: 2 2\n0 0 moveto (b) show showpage\n%%EOF\n";

    private static Path home;
    private static Path printed;
    private static Process printer;
    private static int printerPort;
    private static PrintQueue queue;
    private static AgentService service;
    private static ProcessThread processThread;
    private static final List<PrintJob> reported = new CopyOnWriteArrayList<PrintJob>();

    @BeforeAll
    static void startAgent() throws Exception {
        assumeTrue(reachable(631), "CUPS is not running on localhost:631");
        home = Files.createTempDirectory("vzagent");
        // CUPS runs the backend as user lp, which reads the agent's ports from this home
        Files.setPosixFilePermissions(home, PosixFilePermissions.fromString("rwxr-xr-x"));
        Files.createDirectories(home.resolve("bin"));
        for (String script : new String[] {"valvizo-backend", "valvizo-notify"}) {
            Files.copy(Paths.get("home/bin", script), home.resolve("bin").resolve(script));
        }
        Files.writeString(home.resolve("valvizo.cfg"), "agent.cups.backend.port=" + freePort()
                + "\nagent.cups.listener.port=" + freePort() + "\n");
        System.setProperty("application.home", home.toString());
        SystemProperties.getInstance().open();

        // as the GTX asks it to: the agent writes and runs its CUPS configuration script
        PrintServerInformation info = new PrintServerInformation();
        info.setSpoolerType(PrintSpoolerType.CUPS);
        info.setAgentGS4Home(home.toString());
        info.setCupsBackendDirectory("/usr/lib/cups/backend");
        info.setCupsNotifierDirectory("/usr/lib/cups/notifier");
        info.setCupsIPPPort(631);
        info.setCupsConfFile(Files.writeString(home.resolve("cupsd.conf"), "Listen localhost:631\n").toString());
        assertTrue(new ConfigurationManager().createAndRunConfigurationScript(info).getConfigSuccessful());
        assertEquals("Listen 631\n", Files.readString(home.resolve("cupsd.conf")));
        await(() -> reachable(631), 30);

        printed = Files.createTempDirectory("vzprinted");
        printerPort = freePort();
        printer = new ProcessBuilder("ippeveprinter", "-p", Integer.toString(printerPort), "-d", printed.toString(), "-k",
                "-f", "application/postscript", "ValviZo Test Printer")
                .redirectErrorStream(true).redirectOutput(home.resolve("ippeveprinter.log").toFile()).start();
        await(() -> reachable(printerPort), 30);
        run("lpadmin", "-p", QUEUE, "-E", "-v", "ipp://localhost:" + printerPort + "/ipp/print");

        queue = new PrintQueue();
        queue.setPrintServerKey(1);
        queue.setQueueNo(1);
        queue.setQueueName(QUEUE);
        queue.setPrintQueueState(PrintQueueState.ACTIVE);
        Field channel = AgentToGTXClientBean.class.getDeclaredField("instance");
        channel.setAccessible(true);
        channel.set(null, Proxy.newProxyInstance(AgentCupsJobTest.class.getClassLoader(),
                new Class<?>[] {AgentToGTXChannel.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getPrintQueuesByPrintServer":
                            return new ArrayList<PrintQueue>(List.of(queue));
                        case "getPrintQueue":
                            return args[1].equals(queue.getQueueNo()) ? queue : null;
                        case "processNewPrintJobs":
                            reported.addAll((List<PrintJob>) args[0]);
                            return args[0];
                        default:
                            return method.getReturnType() == boolean.class ? Boolean.FALSE
                                    : method.getReturnType() == int.class ? Integer.valueOf(0) : null;
                    }
                }));

        PrintServer printServer = new PrintServer();
        printServer.setKey(1);
        printServer.setPrintServerName("localhost");
        printServer.setPort(631);
        printServer.setPrintSpooler(PrintSpoolerType.CUPS);
        printServer.setSpoolFileDirectory("/var/spool/cups");
        printServer.setCertificateDirectory("/run/cups/certs");
        AgentService.forceNewInstance();
        service = AgentService.getInstance();
        service.setPrintServer(printServer);
        service.loadQueues(false, true);
        processThread = new ProcessThread(service);
        processThread.start();
    }

    @AfterAll
    static void stopAgent() throws Exception {
        if (printer != null) {
            printer.destroy();
            run("lpadmin", "-x", QUEUE);
        }
        if (processThread != null) {
            processThread.abort();
            service.shutdown();
        }
    }

    @Test
    void jobIsHeldCountedAndPrintedOnRelease() throws Exception {
        // the agent put the queue under its backend
        assertTrue(run("lpstat", "-v", QUEUE).contains("valvizo:ipp://localhost:" + printerPort + "/ipp/print"));

        Path file = Files.write(home.resolve("budget.ps"), POSTSCRIPT_2_PAGES.getBytes(StandardCharsets.ISO_8859_1));
        Matcher id = Pattern.compile(QUEUE + "-(\\d+)").matcher(run("lp", "-U", "alice", "-d", QUEUE, "-o", "raw", file.toString()));
        assertTrue(id.find());
        int jobNo = Integer.parseInt(id.group(1));

        // the backend asked the agent, which held the job, counted its pages and reported it
        await(() -> service.getPrintJobState(1, jobNo) == JobState.Wait, 90);
        PrintJob job = reported.get(0);
        assertEquals(jobNo, job.getJobNo());
        assertEquals(2, job.getPages());
        assertEquals("alice", job.getUserName());
        assertTrue(run("lpstat", "-l", "-o", QUEUE).contains("job-hold-until-specified"));
        assertEquals(0, printed.toFile().list().length);

        service.releasePrintJobWithoutModification(1, jobNo);
        await(() -> printed.toFile().list().length == 1, 60);
        File out = printed.toFile().listFiles()[0];
        assertEquals(POSTSCRIPT_2_PAGES, Files.readString(out.toPath(), StandardCharsets.ISO_8859_1));
    }

    @Test
    void backendLetsUnmonitoredQueuesPrintAndCancelsDiscardedJobs() throws Exception {
        assertEquals("0", askBackend(999, "not-monitored"));
        service.setJobState(1, 999, JobState.Delete);
        assertEquals("5", askBackend(999, QUEUE));
        service.setJobState(1, 999, null);
    }

    /** What the backend script sends the agent for a job, and the agent's answer. */
    private static String askBackend(int jobNo, String queueName) throws Exception {
        try (Socket socket = new Socket("localhost", SystemProperties.getInstance().getAgentCUPSBackendPort())) {
            socket.getOutputStream().write((jobNo + "|" + queueName + "\n").getBytes(StandardCharsets.US_ASCII));
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
        }
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output;
    }

    private static boolean reachable(int port) {
        try (Socket socket = new Socket("localhost", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 4 && !condition.getAsBoolean(); i++) {
            Thread.sleep(250);
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }
}
