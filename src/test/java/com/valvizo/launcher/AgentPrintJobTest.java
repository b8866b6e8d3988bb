package com.valvizo.launcher;

import static com.valvizo.launcher.ControlCenterSignInTest.find;
import static com.valvizo.launcher.ControlCenterSignInTest.firstPage;
import static com.valvizo.launcher.ControlCenterSignInTest.freePort;
import static com.valvizo.launcher.ControlCenterSignInTest.reachable;
import static com.valvizo.launcher.ControlCenterSignInTest.gtxConfig;
import static com.valvizo.launcher.ControlCenterSignInTest.scratchDatabase;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.valvizo.extended.DequeueJobsContext;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.Price;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.types.BannerPositionType;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.types.SearchNameType;
import com.valvizo.types.StationModeType;
import com.valvizo.value.Account;
import com.valvizo.value.NameSelection;
import com.valvizo.value.PayStation;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.valvizo.xmlrpc.AgentToGTXClientBean;
import com.valvizo.xmlrpc.GtxToAgentClientBean;
import com.valvizo.xmlrpc.StationToGTXClientBean;

import java.io.File;
import java.net.CookieManager;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;


import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

/**
 * A print job from intake to the printer through the real GTX: the GTX and the print agent start
 * as the README says (Bootstrap start gtx agent, one node, a child JVM) on a scratch MariaDB
 * database, with CUPS on localhost:631 and an IPP printer (ippeveprinter) on loopback behind a
 * CUPS queue. The admin configures the print server in the Control Center (the agent installs its
 * CUPS backend and notifier) and activates the queue with the Default Price Sheet; a ReleaseStation
 * (its XML-RPC calls, as the station makes them) lists the user's held jobs and releases them. A
 * Web Client user uploads a file to the queue from the printer directory and sees it held.
 * Needs root, CUPS, ippeveprinter (with avahi), ruby and MariaDB, as .ci/run provides.
 */
class AgentPrintJobTest {

    private static final String POSTSCRIPT_2_PAGES = "%!PS-Adobe-3.0\n%%Title: Budget\n%%Pages: 2\n%%EndComments\n"
            + "%%Page: 1 1\n0 0 moveto (a) show showpage\n%%Page: 2 2\n0 0 moveto (b) show showpage\n%%EOF\n";

    @TempDir(cleanup = CleanupMode.ON_SUCCESS)
    static Path home;
    private static String database;
    private static String queueName;
    private static Path printed;
    private static Process printer;
    private static Process node;
    private static int port;
    private static int backendPort;
    private static String base;
    private static PrintServer printServer;
    private static int queueNo;
    private static final HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    @BeforeAll
    static void start() throws Exception {
        assumeTrue(reachable(631), "CUPS is not running on localhost:631");
        database = "valvizo_agent_" + ProcessHandle.current().pid();
        queueName = "vzq" + ProcessHandle.current().pid();
        printed = Files.createDirectories(home.resolve("printed"));
        int printerPort = freePort();
        printer = new ProcessBuilder("ippeveprinter", "-p", Integer.toString(printerPort), "-d", printed.toString(), "-k",
                "-f", "application/postscript", "ValviZo " + queueName).redirectErrorStream(true)
                .redirectOutput(home.resolve("ippeveprinter.log").toFile()).start();
        await(() -> reachable(printerPort), 30);
        run("lpadmin", "-p", queueName, "-E", "-v", "ipp://localhost:" + printerPort + "/ipp/print");

        // CUPS runs the agent's backend and notifier as user lp; they read the agent's ports from this home
        Files.setPosixFilePermissions(home, PosixFilePermissions.fromString("rwxr-xr-x"));
        Files.createDirectories(home.resolve("bin"));
        for (String script : new String[] {"valvizo-backend", "valvizo-notify"}) {
            Files.copy(Paths.get("home/bin", script), home.resolve("bin").resolve(script));
        }
        do {
            port = freePort();
        } while (!free(port + 1) || !free(port + 2)); // the agent's XML-RPC listener; the stations' TLS XML-RPC
        backendPort = freePort();
        gtxConfig(home, database, port, "gtx.hostname=localhost", "sm7.encryption.key=agenttest", "node.listener.port=" + freePort(),
                "node.remote.port=" + freePort(), "agent.cups.backend.port=" + backendPort, "agent.cups.listener.port=" + freePort());
        node = ControlCenterSignInTest.java(home, "com.valvizo.Bootstrap", "start", "gtx", "agent");
        base = "http://127.0.0.1:" + port + "/action/";
        firstPage(browser, base + "InitialAction", node, home);
        Process setup = ControlCenterSignInTest.java(home, GtxApisSetup.class.getName()); // the pay point a ReleaseStation belongs to
        assertTrue(setup.waitFor(3, TimeUnit.MINUTES) && setup.exitValue() == 0, log());

        // the agent registers with the GTX, which takes the CUPS queue in as a new, inactive queue
        AgentToGTXClientBean gtx = new AgentToGTXClientBean("localhost:" + port);
        String agentHost = InetAddress.getLocalHost().getHostName();
        printServer = await(() -> gtx.getPrintServerByName(agentHost), 120);
        assertEquals(PrintSpoolerType.CUPS, printServer.getPrintSpooler());
        queueNo = await(() -> {
            for (PrintQueue q : gtx.getPrintQueuesByPrintServer(printServer.getKey(), new HashMap<String, String>(), false)) {
                if (q.getQueueName().equals(queueName)) {
                    return q.getQueueNo();
                }
            }
            return null;
        }, 30);

        // in the Control Center the admin saves the print server's Debian CUPS folders (the agent signs its
        // CUPS requests with the certificate there), runs the configuration script, which installs the
        // agent's backend and notifier (on a copy of cupsd.conf, whose Listen line it changes), and
        // activates the queue with the Default Price Sheet
        assertTrue(post("AdminLoginAction", "username=admin&password=admin").contains("<title>Control Center"));
        Path cupsConf = Files.copy(Paths.get("/etc/cups/cupsd.conf"), home.resolve("cupsd.conf"));
        String configPage = "printserver/PrintServerConfigAction?printServerKey=" + printServer.getKey();
        String folders = "cupsConfFile=" + cupsConf + "|cupsBackendDir=/usr/lib/cups/backend|cupsNotifierDir=/usr/lib/cups/notifier"
                + "|cupsSpoolDir=/var/spool/cups|cupsCertDir=/run/cups/certs|";
        submit(get(configPage), (folders + "Save=Save").split("\\|"));
        String ran = submit(get(configPage), (folders + "createAndRun=Create and Run Script").split("\\|"));
        assertTrue(ran.contains("Restarting CUPS service"), ran);
        assertTrue(Files.readString(Paths.get("/usr/lib/cups/backend/valvizo")).contains("GS4Home = '" + home.toAbsolutePath() + "/'"));
        await(() -> reachable(631), 30);
        String queuePage = get("PrintQueueEditAction?printServerKey=" + printServer.getKey() + "&queueNo=" + queueNo);
        String activated = submit(queuePage, "queueStatus=Active", "priceSheet=" + find(queuePage, "<option value=\"(\\d+)\"[^>]*>Default Price Sheet"), "Save=Save");
        assertTrue(activated.contains("Print Queue " + queueName + " has been successfully updated") && activated.contains("Notified Agent"), activated);
        // on the GTX's notice the agent puts the queue under its backend
        await(() -> run("lpstat", "-v", queueName).contains("valvizo:ipp://"), 30);
    }

    @AfterAll
    static void stop() throws Exception {
        if (node != null) {
            node.destroy();
            node.waitFor(60, TimeUnit.SECONDS);
            scratchDatabase(database, false);
        }
        if (printer != null) {
            printer.destroy();
            run("lpadmin", "-x", queueName);
        }
    }

    @Test
    void jobIsHeldPricedByItsPagesListedForItsUserAndPrintedOnRelease() throws Exception {
        Path file = Files.write(home.resolve("budget.ps"), POSTSCRIPT_2_PAGES.getBytes(StandardCharsets.ISO_8859_1));
        assertTrue(run("lp", "-U", "alice", "-d", queueName, "-o", "raw", file.toString()).contains("request id is " + queueName));

        // a ReleaseStation on the GTX's host (so named after it) registers; the admin attaches the queue
        // to it and sets it to release mode
        StationToGTXClientBean station = new StationToGTXClientBean("localhost:" + port);
        assertTrue(station.registerStation("localhost"));
        PayStation record = station.getPayStationByName("localhost");
        String saved = submit(get("paypoint/PayStationEditAction?payStationKey=" + record.getKey()), "payStationMode=" + StationModeType.ReleaseMode.getKey(),
                "attachedBWQueueKey=" + printServer.getKey() + "-" + queueNo, "Save=Save");
        assertTrue(saved.contains("ReleaseStation localhost has been saved"), saved);

        // held by the agent and priced by the GTX at the Default Price Sheet's 0.10 a page: listed for alice
        // at the station and in the Control Center
        NameSelection alice = new NameSelection(SearchNameType.UserName, "alice", "");
        List<PrintJobExtended> jobs = await(() -> {
            List<PrintJobExtended> held = station.getPrintJobsForNameSelection(record.getKey(), alice);
            return held.isEmpty() ? null : held;
        }, 90);
        assertEquals(1, jobs.size());
        PrintJobExtended job = jobs.get(0);
        assertEquals(2, job.getPages());
        assertEquals(new Price("0.20"), job.getAmountOwed());
        assertEquals("Budget", job.getDocumentTitle());
        String listed = get("PrintJobsViewAction?printServerKey=" + printServer.getKey() + "&queueNo=" + queueNo);
        assertTrue(listed.contains("<td>" + job.getJobNo() + "</td><td>" + queueName + "</td><td>alice</td>") && listed.contains("<td>0.20</td>"), listed);
        assertTrue(run("lpstat", "-l", "-o", queueName).contains("job-hold-until-specified"));
        assertEquals(0, printed.toFile().list().length);

        // selected and released at the station as it does in release mode: the job reaches the printer
        ListStringData selected = new ListStringData();
        selected.add(job.getKey());
        List<PrintJobExtended> chosen = station.getPrintJobsByIDForUser(selected, null);
        assertTrue(chosen.size() == 1 && chosen.get(0).isHasAccess());
        DequeueJobsContext release = new DequeueJobsContext();
        release.addSettingForDequeuing(DequeueActionType.Print);
        release.add(DequeueActionType.Print, job.getKey());
        station.dequeueAndArchiveJobs(release, record.getKey(), Account.NO_ACCOUNT_KEY);
        assertEquals(1, station.releaseJobs(record.getKey(), chosen, null).getReleasedCount());
        File out = await(() -> printed.toFile().listFiles().length == 1 ? printed.toFile().listFiles()[0] : null, 60);
        await(() -> Files.readString(out.toPath(), StandardCharsets.ISO_8859_1).equals(POSTSCRIPT_2_PAGES), 10);
        assertTrue(station.getPrintJobsForNameSelection(record.getKey(), alice).isEmpty());
    }

    @Test
    void releasedJobOfAQueueWithABannerPrintsTheBannerAndThenTheJobAsItWas() throws Exception {
        // the admin has the queue print a PostScript banner before each job (the template's first line names its
        // token delimiter; this banner has no tokens)
        String banner = "%!PS\n(Banner) show showpage";
        String queuePage = "PrintQueueEditAction?printServerKey=" + printServer.getKey() + "&queueNo=" + queueNo;
        String saved = submit(get(queuePage), "bannerPosition=" + BannerPositionType.Before.getKey(), "psBannerContent=~\n" + banner, "Save=Save");
        assertTrue(saved.contains("has been successfully updated") && saved.contains("Notified Agent"), saved);
        try {
            Path file = Files.write(home.resolve("memo.ps"), POSTSCRIPT_2_PAGES.getBytes(StandardCharsets.ISO_8859_1));
            assertTrue(run("lp", "-U", "dave", "-d", queueName, "-o", "raw", file.toString()).contains("request id is " + queueName));
            StationToGTXClientBean station = new StationToGTXClientBean("localhost:" + port);
            assertTrue(station.registerStation("localhost"));
            PayStation record = station.getPayStationByName("localhost");
            submit(get("paypoint/PayStationEditAction?payStationKey=" + record.getKey()), "payStationMode=" + StationModeType.ReleaseMode.getKey(),
                    "attachedBWQueueKey=" + printServer.getKey() + "-" + queueNo, "Save=Save");
            NameSelection dave = new NameSelection(SearchNameType.UserName, "dave", "");
            List<PrintJobExtended> chosen = await(() -> {
                List<PrintJobExtended> held = station.getPrintJobsForNameSelection(record.getKey(), dave);
                return held.isEmpty() ? null : held;
            }, 90);
            DequeueJobsContext release = new DequeueJobsContext();
            release.addSettingForDequeuing(DequeueActionType.Print);
            release.add(DequeueActionType.Print, chosen.get(0).getKey());
            station.dequeueAndArchiveJobs(release, record.getKey(), Account.NO_ACCOUNT_KEY);
            assertEquals(1, station.releaseJobs(record.getKey(), chosen, null).getReleasedCount());

            // the printer gets the banner followed by the job's own bytes, with nothing after them
            File out = await(() -> {
                for (File printedFile : printed.toFile().listFiles()) {
                    if (Files.readString(printedFile.toPath(), StandardCharsets.ISO_8859_1).contains("(Banner) show")) {
                        return printedFile;
                    }
                }
                return null;
            }, 60);
            await(() -> Files.size(out.toPath()) >= (banner + POSTSCRIPT_2_PAGES).length(), 10);
            Thread.sleep(1000);
            assertEquals(banner + POSTSCRIPT_2_PAGES, Files.readString(out.toPath(), StandardCharsets.ISO_8859_1));
            Files.delete(out.toPath());
        } finally {
            submit(get(queuePage), "bannerPosition=" + BannerPositionType.NoBanner.getKey(), "Save=Save");
        }
    }

    @Test
    void fileUploadedInTheWebClientIsHeldForItsUserWithItsPagesAndPrice() throws Exception {
        // the admin sets up the Web Client and lists the queue in the printer directory
        String webClient = submit(get("paypoint/ClientSettingsEditAction?clientSettingsKey=-1"), "name=Campus", "defaultProfile=Y", "authQuota=Y", "Save=Save");
        assertTrue(webClient.contains("Web Client profile 'Campus' has been saved."), webClient);
        String catalog = submit(get("printercatalog/PrinterCatalogEditAction?queueKey=" + printServer.getKey() + "-" + queueNo), "model=IPP Everywhere",
                "comment=Lab printer", "Save=Save");
        assertTrue(catalog.contains("<td>IPP Everywhere</td>"), catalog);

        // carol signs up, signs in, picks the printer in the directory and uploads a file to it
        HttpClient carol = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        carol.send(HttpRequest.newBuilder(URI.create(base + "user/UserLoginAction")).build(), HttpResponse.BodyHandlers.ofString());
        String created = ControlCenterSignInTest.post(carol, base + "user/UserCreateAccountAction", "accountId=carol&firstName=Carol&lastName=Doe&password=secret&createAccount=x");
        assertTrue(created.contains("Account created."), created);
        assertTrue(ControlCenterSignInTest.post(carol, base + "user/UserLoginAction", "username=carol&password=secret&sign_in=x").contains(">Carol</span>"));
        String directory = ControlCenterSignInTest.post(carol, base + "user/UserPrinterDirectoryAction", "search=lab");
        String submitPage = ControlCenterSignInTest.post(carol, base + find(directory, "/action/(user/UserSubmitJobAction\\?printerCatalogKey=\\d+)"), "");
        assertTrue(submitPage.contains("Printer " + queueName), submitPage);
        assertTrue(upload(carol, null).contains("Please select a file to submit."));
        String sent = upload(carol, Files.write(home.resolve("slides.ps"), POSTSCRIPT_2_PAGES.getBytes(StandardCharsets.ISO_8859_1)));
        assertTrue(sent.contains("slides.ps submitted.") && !sent.contains("Error"), sent);

        // the agent holds it for carol and the GTX prices it: My Print Jobs lists it (by its PostScript title) with 2 pages at 0.20
        String row = "(?s).*<td>Budget</td><td>" + queueName + "</td>\\s*<td>2</td><td>0.20</td>.*";
        await(() -> ControlCenterSignInTest.post(carol, base + "user/UserPrintJobSelectionAction", "").matches(row), 90);
        assertTrue(run("lpstat", "-l", "-o", queueName).contains("job-hold-until-specified"));
    }

    /** Posts the Web Client's upload form: its Print button and, when given, the file. */
    private static String upload(HttpClient user, Path file) throws Exception {
        String[] part = file == null ? null
                : new String[] { "file", file.getFileName().toString(), "application/postscript", Files.readString(file, StandardCharsets.ISO_8859_1) };
        return ControlCenterSignInTest.multipart(user, base + "user/UserSubmitJobSubmitAction", part, "submit=Print");
    }

    @Test
    void jobsForUnknownQueuesAreNotHeldAndTheLicenceAdmitsNoSecondAgent() throws Exception {
        // a spool file the GTX sends for a queue the agent does not have is not queued (job number 0)
        assertEquals(0, new GtxToAgentClientBean("localhost:" + port).printSpoolFile(9999, POSTSCRIPT_2_PAGES.getBytes(StandardCharsets.ISO_8859_1)));
        // the CUPS backend of a queue the agent does not monitor is told to print the job as it is (0), not to hold it (3)
        try (Socket backend = new Socket("localhost", backendPort)) {
            backend.getOutputStream().write("999|no-such-queue\n".getBytes(StandardCharsets.US_ASCII));
            assertEquals("0", new String(backend.getInputStream().readAllBytes(), StandardCharsets.US_ASCII));
        }

        // the seeded licence data allows one agent: an agent at another address is refused
        String otherAddress = null;
        for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    otherAddress = address.getHostAddress();
                }
            }
        }
        assumeTrue(otherAddress != null, "no second address to register from");
        assertNull(new AgentToGTXClientBean(otherAddress + ":" + port).registerAgent("second-agent", PrintSpoolerType.CUPS, "Linux", "6", "17"));
    }

    private static String post(String action, String form) throws Exception {
        return ControlCenterSignInTest.post(browser, base + action, form);
    }

    private static String submit(String page, String... fields) throws Exception {
        return ControlCenterSignInTest.submit(browser, base, page, fields);
    }

    private static String get(String action) throws Exception {
        return browser.send(HttpRequest.newBuilder(URI.create(base + action)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output;
    }

    private static String log() throws Exception {
        Path log = home.resolve("logs/run.log");
        String text = Files.exists(log) ? Files.readString(log) : "";
        return text.substring(Math.max(0, text.length() - 4000));
    }

    private static boolean free(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The first answer within the given seconds that is neither null nor false (nor an exception). */
    private static <T> T await(Callable<T> answer, int seconds) throws Exception {
        Exception last = null;
        for (int i = 0; i < seconds * 2; i++) {
            try {
                T value = answer.call();
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
            } catch (Exception notYet) {
                last = notYet;
            }
            Thread.sleep(500);
        }
        throw new AssertionError("timed out\n" + log(), last);
    }
}
