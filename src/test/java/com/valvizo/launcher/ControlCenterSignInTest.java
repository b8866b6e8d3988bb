package com.valvizo.launcher;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.valvizo.sql.DatabaseDriver;

import java.io.File;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the GTX server (GTXLauncher's main, in a child JVM) on a fresh MariaDB database and the
 * web app of 002_com/src/main/webapp, then signs in to the Control Center through the dispatch
 * servlet with the seeded admin account.
 */
class ControlCenterSignInTest {

    @TempDir
    Path home;

    @Test
    void wrongPasswordIsRefusedAndTheAdminGetsTheControlCenterWithItsMenu() throws Exception {
        String database = "valvizo_web_" + ProcessHandle.current().pid();
        int port = freePort();
        Process gtx = startGtx(home, database, port);
        try {
            HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
            String base = "http://127.0.0.1:" + port + "/action/";

            String signIn = firstPage(browser, base + "InitialAction", gtx, home);
            assertTrue(signIn.contains("action=\"/action/AdminLoginAction\"") && signIn.contains("name=\"password\""), signIn);

            String refused = post(browser, base + "AdminLoginAction", "username=admin&password=wrong");
            assertTrue(refused.contains("Login failed for user admin") && refused.contains("name=\"password\""), refused);

            String controlCenter = post(browser, base + "AdminLoginAction", "username=admin&password=admin");
            assertTrue(controlCenter.contains("<title>Control Center - Version"), controlCenter);
            assertTrue(controlCenter.contains("id='navMenuContainer'") && controlCenter.contains("href='/action/AdminHomeAction'>Home</a>"),
                    controlCenter);
        } finally {
            gtx.destroy();
            gtx.waitFor(30, TimeUnit.SECONDS);
            scratchDatabase(database, false);
        }
    }

    /**
     * Starts GTXLauncher in a child JVM on a fresh MariaDB database, with its dispatch servlet on
     * the given plain port and the web app of 002_com/src/main/webapp; settings are further
     * key=value lines for valvizo.cfg.
     */
    static Process startGtx(Path home, String database, int port, String... settings) throws Exception {
        scratchDatabase(database, true);
        Files.writeString(home.resolve("valvizo.cfg"), "db.driver.class=" + DatabaseDriver.JDBC_MYSQL.getDriverClassName()
                + "\ndb.url=" + DatabaseDriver.JDBC_MYSQL.createUrl("127.0.0.1:3306", database) + "\ndb.user.id=root\ndb.min.connections=1\ndevelopment.database.mode=true"
                + "\ngtx.web.root=" + new File("002_com/src/main/webapp").getAbsolutePath() + "\ngtx.listener.port=" + port
                + "\ngtx.admin.tls.port=" + freePort() + "\ngtx.client.tls.port=" + freePort()
                + "\nnetzcorepay.listner.port=" + freePort() + "\nnetzcorepay.listner.secure.port=" + freePort() + "\n"
                + String.join("\n", settings) + "\n");
        return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dapplication.home=" + home,
                "-cp", System.getProperty("java.class.path"), GTXLauncher.class.getName())
                .redirectErrorStream(true).redirectOutput(home.resolve("gtx.log").toFile()).start();
    }

    /** Asks for the page until the server answers it; the first start creates the schema. */
    static String firstPage(HttpClient browser, String uri, Process gtx, Path home) throws Exception {
        for (int i = 0; i < 300 && gtx.isAlive(); i++) {
            try {
                HttpResponse<String> response = browser.send(HttpRequest.newBuilder(URI.create(uri)).build(), HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() == 200) {
                    return response.body();
                }
            } catch (java.io.IOException notYet) {
            }
            Thread.sleep(1000);
        }
        fail("GTX did not serve " + uri + ":\n" + Files.readString(home.resolve("gtx.log")));
        return null;
    }

    static String post(HttpClient browser, String uri, String form) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(uri)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build();
        return browser.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static void scratchDatabase(String name, boolean create) throws Exception {
        try (Connection c = DriverManager.getConnection(DatabaseDriver.JDBC_MYSQL.createUrl("127.0.0.1:3306", "mysql"), "root", "");
             Statement s = c.createStatement()) {
            s.execute("DROP DATABASE IF EXISTS " + name);
            if (create) {
                s.execute("CREATE DATABASE " + name);
            }
        }
    }
}
