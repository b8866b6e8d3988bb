/*
 * Starts real nodes in child JVMs through Bootstrap, each with its own temp home and config file,
 * and tests them over HTTPS. The web tests drive the host's pages and check the saved config file,
 * keystore or page text. The remote tests add a second JVM using RunRemote that registers with the
 * host's listener port, then check a queued start and the sent update jars. One session cookie and
 * one port per test are shared by every http call, and every launched process is killed after each
 * test.
 */
package com.valvizo.node;

import static com.valvizo.launcher.ControlCenterSignInTest.freePort;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts nodes the way the README does (Bootstrap -> Run, or RunRemote for a satellite node) in
 * child JVMs on loopback, and drives the host node's web UI over HTTPS.
 */
class NodeWebAndRemoteNodeTest {

    /**
     * The host node's home; its config file, keystore and lib folder are read and written here.
     */
    @TempDir
    Path home;
    /**
     * A separate home for the remote node, so its log and Updates folder do not mix with the
     * host's.
     */
    @TempDir
    Path remoteHome;

    /**
     * Processes in launch order, so index 0 is the host and index 1 the remote node.
     */
    private final List<Process> nodes = new ArrayList<>();
    /**
     * The session cookie from the last Set-Cookie, sent on each later request until set to null.
     */
    private String cookie;
    /**
     * The host's listener port. The web UI is reached on it, and a remote node is configured with
     * it to find the host.
     */
    private int port;

    @AfterEach
    void stopNodes() throws Exception {
        // Each node gets up to 30 s to stop after a plain destroy before it is killed forcibly.
        for (Process p : nodes) {
            p.destroy();
            // a remote node still waiting to register holds WrapperManager's lock and ignores SIGTERM
            if (!p.waitFor(30, java.util.concurrent.TimeUnit.SECONDS)) {
                p.destroyForcibly().waitFor();
            }
        }
    }

    /**
     * Writes the config, then starts Bootstrap in a child JVM with this test's class path. Each
     * boot class becomes one -Dbootstrap.bootclass property; startHost passes none, the remote
     * tests pass RunRemote. Output goes to out.txt in the node's home.
     */
    private void launch(Path dir, String cfg, String... bootClass) throws Exception {
        Files.writeString(dir.resolve("valvizo.cfg"), cfg);
        List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dapplication.home=" + dir, "-Djava.awt.headless=true"));
        for (String c : bootClass) {
            cmd.add("-Dbootstrap.bootclass=" + c);
        }
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), "com.valvizo.Bootstrap", "start", "none"));
        nodes.add(new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("out.txt").toFile()).start());
    }

    /** Starts the host node and waits for its web UI. */
    private void startHost(String extraCfg) throws Exception {
        // A fresh port per test, kept in the field for later requests and for the remote node's
        // config.
        port = freePort();
        launch(home, "gtx.hostname=localhost\nnode.listener.port=" + port + "\nnode.web.root="
                + new File("src/main/webapps/node").getAbsolutePath() + '\n' + extraCfg);
        // The node counts as up once the service list shows "Offline Services"; connection errors
        // while it starts count as not yet.
        await(() -> {
            try {
                return http("localhost", "/service/list", null).contains("Offline Services");
            } catch (Exception notYet) {
                return false;
            }
        }, 60);
    }

    /**
     * Polls every 500 ms, seconds × 2 times (60 gives 120 polls), then checks once more inside an
     * assertion so a timeout fails with a message.
     */
    private static void await(Supplier<Boolean> condition, int seconds) throws Exception {
        for (int i = 0; i < seconds * 2; i++) {
            if (condition.get()) {
                return;
            }
            Thread.sleep(500);
        }
        assertTrue(condition.get(), "condition not met in " + seconds + " s");
    }

    /** GET (form == null) or POST a form; keeps the session cookie; does not follow redirects. */
    private String http(String host, String path, String form) throws Exception {
        // Any certificate chain and any host name are accepted, so the node's certificate passes
        // whatever its issuer or subject.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a) { }
            public void checkServerTrusted(X509Certificate[] c, String a) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + host + ':' + port + path).openConnection();
        c.setSSLSocketFactory(tls.getSocketFactory());
        c.setHostnameVerifier((h, s) -> true);
        c.setInstanceFollowRedirects(false);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (form != null) {
            // With output enabled the connection sends a POST, with the form as the body.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reading a header sends the request. Only the first Set-Cookie header's name=value part
        // is kept.
        if (c.getHeaderField("Set-Cookie") != null) {
            cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        }
        // A 302 is reported as "redirect <Location>" without reading a body; any other non-success
        // status makes getInputStream throw.
        if (c.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
            return "redirect " + c.getHeaderField("Location");
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * URL-encodes a form value in UTF-8.
     */
    private static String enc(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    @Test
    void nodeWebUiControlsServicesAndEditsSettings() throws Exception {
        startHost("");
        // The local host name is sent as actionHost to address the start at this node.
        String hostname = InetAddress.getLocalHost().getHostName();

        // Services: a queued Start is carried out by the node's control thread (GTX fails here:
        // no database is configured, or its module is missing), and the list shows the outcome.
        String list = http("localhost", "/", null);
        assertTrue(list.contains("GTX") && list.contains("Agent"), list);
        assertTrue(http("localhost", "/service/control", "action=start&service=GTX&actionHost=" + hostname
                + "&nodeType=host").startsWith("redirect ") , "start redirects to the list");
        await(() -> {
            try {
                // Either message means the queued start was handled, whether the module was
                // missing or the start failed.
                return http("localhost", "/service/list", null).contains("Service module GTX")
                        || http("localhost", "/service/list", null).contains("Service GTX failed");
            } catch (Exception ex) {
                return false;
            }
        }, 30);

        // Configuration: the saved file is read back into the settings at once.
        String cfg = Files.readString(home.resolve("valvizo.cfg")) + "node.web.remote.allowed=10.1.2.3\n";
        assertTrue(http("localhost", "/configuration", "action=Save&valvizoConfig=" + enc(cfg)).contains("saved successfully"));
        assertEquals(cfg, Files.readString(home.resolve("valvizo.cfg")));
        assertTrue(http("localhost", "/security", null).contains("value='10.1.2.3'"));

        // Security: allowed hosts typed with a comma are stored as separate hosts.
        assertTrue(http("localhost", "/security", "remoteAccess=10.1.2.3&remoteAccess=" + enc("192.0.2.2,labpc") + "&action=Save")
                .contains("value='labpc'"));
        assertTrue(Files.readString(home.resolve("valvizo.cfg")).contains("node.web.remote.allowed=10.1.2.3,192.0.2.2,labpc"));

        // TLS: a new self-signed certificate for the given host name goes into the keystore.
        assertTrue(http("localhost", "/tls", "action=Generate&hostname=node.example&orgunit=U&org=O&city=C&state=S&country=US")
                .contains("TLS Certificate generated"));
        // Opens the keystore file with the password changeit and reads the certificate under the
        // alias valvizo.
        KeyStore ks = KeyStore.getInstance(home.resolve("valvizo.keystore").toFile(), "changeit".toCharArray());
        assertTrue(((X509Certificate) ks.getCertificate("valvizo")).getSubjectX500Principal().getName()
                .contains("CN=node.example"));

        // Database: saved only after a connection test succeeds (PostgreSQL on 127.0.0.1).
        String db = "driverClass=org.postgresql.Driver&server=127.0.0.1&schema=&userId=postgres&dbPassword=&database=";
        assertTrue(http("localhost", "/configure/database", db + "no_such_db").contains("Failed to connect"));
        // After the failed test the file still has no database URL.
        assertFalse(Files.readString(home.resolve("valvizo.cfg")).contains("db.url"));
        assertTrue(http("localhost", "/configure/database", db + "postgres").contains("were saved"));
        assertTrue(Files.readString(home.resolve("valvizo.cfg")).contains("db.url=jdbc:postgresql://127.0.0.1/postgres"));

        // Static content and updates.
        assertTrue(http("localhost", "/html/valvizo.css", null).contains("#menu-bar"));
        assertTrue(http("localhost", "/update", null).contains("no updates waiting"));
    }

    @Test
    void nonLocalClientsNeedRemoteAccessPasswordAndAllowList() throws Exception {
        // Takes the last non-loopback IPv4 address found; requests to it reach the node as a
        // non-local client.
        String ip = null;
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                    ip = a.getHostAddress();
                }
            }
        }
        // Skips the test on machines without such an address.
        assumeTrue(ip != null, "needs a non-loopback IPv4 address");
        // A password and an allow list that leaves out the machine's address, with remote access
        // still off.
        startHost("node.web.password=pw\nnode.web.remote.allowed=10.1.2.3\n");
        assertTrue(http(ip, "/service/list", null).contains("Remote management is not enabled."));

        // Remote access on, but this address is not in the allow list.
        String cfg = Files.readString(home.resolve("valvizo.cfg")) + "node.web.allow.remote=true\n";
        assertTrue(http("localhost", "/configuration", "action=Save&valvizoConfig=" + enc(cfg)).contains("saved successfully"));
        // Remote access is now on, but the address is not listed, so even the right password gets
        // the same refusal.
        assertTrue(http(ip, "/service/list", "password=pw").contains("Remote management is not enabled."));

        // With the address allowed, the password signs the remote client in; local clients need it too.
        assertTrue(http("localhost", "/configuration", null).contains("Please provide the password"));
        assertTrue(http("localhost", "/configuration", "password=pw").contains("successfully logged in"));
        String cfgAllowingIp = cfg.replace("10.1.2.3", ip);
        assertTrue(http("localhost", "/configuration", "action=Save&valvizoConfig=" + enc(cfgAllowingIp)).contains("saved successfully"));
        // Drops the local session so the remote client starts without one.
        cookie = null;
        assertTrue(http(ip, "/service/list", null).contains("Please provide the password"));
        assertTrue(http(ip, "/service/list", "password=wrong").contains("Please provide the password"));
        assertTrue(http(ip, "/service/list", "password=pw").contains("successfully logged in"));
        // A GET without a form reaches the list because the signed-in session cookie is sent.
        assertTrue(http(ip, "/service/list", null).contains("Offline Services"));
    }

    @Test
    void aWrongPreviousPasswordIsRefusedWithRemoteAccessOff() throws Exception {
        // Remote access stays off here; only the password is set.
        startHost("node.web.password=pw\n");
        assertTrue(http("localhost", "/security", "oldPassword=wrong&newPassword=pw2&confirmPassword=pw2&action=Save")
                .contains("The current password is not valid."));
        // The trailing newline makes this fail if the file held pw2, so the password is unchanged.
        assertTrue(Files.readString(home.resolve("valvizo.cfg")).contains("node.web.password=pw\n"));
    }

    @Test
    void remoteNodeRegistersWithTheHostAndPollsForQueuedActions() throws Exception {
        startHost("");
        // The remote node gets the host's listener port to register with, plus a free port of its
        // own.
        launch(remoteHome, "gtx.hostname=localhost\nnode.listener.port=" + port + "\nnode.remote.port=" + freePort() + '\n',
                "com.valvizo.commands.RunRemote");
        await(() -> {
            try {
                // The host lists the remote node's services once it has registered.
                return http("localhost", "/service/list", null).contains("Remote Services on");
            } catch (Exception ex) {
                return false;
            }
        }, 60);
        String hostname = InetAddress.getLocalHost().getHostName();
        // Queues a start of Agent for the remote node under the local host name.
        assertTrue(http("localhost", "/service/control", "action=start&service=Agent&actionHost=" + hostname
                + "&nodeType=remote").startsWith("redirect "));
        // The remote node's next poll (every 30 s) takes the queued Start and its control thread acts.
        Path log = remoteHome.resolve("logs/remote.log");
        // Up to 60 s covers at least one 30 s poll.
        await(() -> {
            try {
                return Files.readString(log).contains("Downloading files required for service: Agent");
            } catch (Exception ex) {
                return false;
            }
        }, 60);
    }
    @Test
    void remoteNodeIsSentTheProgramsJarsNamedAsTheBuildNamesThem() throws Exception {
        // Two small jars, each holding one empty entry, placed in the host's lib before it starts.
        Files.createDirectories(home.resolve("lib"));
        for (String jar : List.of("valvizo-bootstrap3.jar", "valvizo-core.jar")) {
            try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(home.resolve("lib").resolve(jar)))) {
                out.putNextEntry(new ZipEntry(jar + ".txt"));
            }
        }
        startHost("");
        launch(remoteHome, "gtx.hostname=localhost\nnode.listener.port=" + port + "\nnode.remote.port=" + freePort() + '\n',
                "com.valvizo.commands.RunRemote");
        // the remote node takes the update into its Updates folder and ends to be started again
        Process remote = nodes.get(1);
        // The remote node exiting marks that the update has been received.
        await(() -> !remote.isAlive(), 60);
        List<String> sent = new ArrayList<>();
        try (ZipFile update = new ZipFile(remoteHome.resolve("Updates/nodeUpdate.zip").toFile())) {
            update.stream().forEach(e -> sent.add(e.getName()));
        }
        // The update must hold exactly these two entries, in this order, under lib/.
        assertEquals(List.of("lib/valvizo-bootstrap3.jar", "lib/valvizo-core.jar"), sent);
    }
}
