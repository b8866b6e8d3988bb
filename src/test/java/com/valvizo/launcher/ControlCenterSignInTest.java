/*
 * Drives a GTXLauncher server in a child JVM over HTTP the way a browser would, and checks the
 * admin sign-in and two database-query sign-in connectors. Each test makes a scratch MariaDB
 * database, writes valvizo.cfg and starts the child with startGtx. It then polls with firstPage
 * until the server answers, and keeps one session through the HttpClient's cookie manager. In
 * finally it stops the child and drops the database. The public static helpers cover config, child
 * JVMs, ports, SQL, form posting and page scraping, and ControlCenterSystemTest reuses them
 * through static imports.
 */
package com.valvizo.launcher;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.valvizo.cache.CacheManager;
import com.valvizo.db.ValviZoDataSource;
import com.valvizo.db.ValviZoDatabase;
import com.valvizo.db.updater.Updater;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.system.SystemProperties;

import java.io.File;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the GTX server (GTXLauncher's main, in a child JVM) on a fresh MariaDB database and the
 * web app of src/main/webapps/gtx, then signs in to the Control Center through the dispatch
 * servlet with the seeded admin account.
 */
public class ControlCenterSignInTest {

    /**
     * JUnit gives each test method its own empty directory here. It becomes the child's
     * application home and holds valvizo.cfg and gtx.log.
     */
    @TempDir
    Path home;

    @Test
    void wrongPasswordIsRefusedAndTheAdminGetsTheControlCenterWithItsMenu() throws Exception {
        // The pid of the test JVM makes the database name distinct from that of another test JVM
        // on the same MariaDB server.
        String database = "valvizo_web_" + ProcessHandle.current().pid();
        int port = freePort();
        Process gtx = startGtx(home, database, port);
        try {
            // The CookieManager keeps the session cookie, so the sign-in made by a later post
            // carries over to every request sent through this client.
            HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
            String base = "http://127.0.0.1:" + port + "/action/";

            // The first start has to create the schema, so this request is retried until it
            // returns 200 instead of being sent once.
            String signIn = firstPage(browser, base + "InitialAction", gtx, home);
            assertTrue(signIn.contains("action=\"/action/AdminLoginAction\"") && signIn.contains("name=\"password\""), signIn);

            // A wrong password must bring back the sign-in form with the failure message, not the
            // Control Center.
            String refused = post(browser, base + "AdminLoginAction", "username=admin&password=wrong");
            assertTrue(refused.contains("Login failed for user admin") && refused.contains("name=\"password\""), refused);

            String controlCenter = post(browser, base + "AdminLoginAction", "username=admin&password=admin");
            assertTrue(controlCenter.contains("<title>Control Center - Version"), controlCenter);
            assertTrue(controlCenter.contains("id='navMenuContainer'") && controlCenter.contains("href='/action/AdminHomeAction'>Home</a>"),
                    controlCenter);
        } finally {
            // destroy asks the child to end, and waitFor gives it up to 30 seconds. The database
            // is then dropped while the server should no longer hold connections to it.
            gtx.destroy();
            gtx.waitFor(30, TimeUnit.SECONDS);
            scratchDatabase(database, false);
        }
    }

    @Test
    void databaseQueryConnectorsOnOneDatabaseEachSignInAsTheirOwnDatabaseUser() throws Exception {
        String database = "valvizo_extdb_" + ProcessHandle.current().pid();
        int port = freePort();
        Process gtx = startGtx(home, database, port);
        try {
            HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
            String base = "http://127.0.0.1:" + port + "/action/";
            firstPage(browser, base + "InitialAction", gtx, home);
            post(browser, base + "AdminLoginAction", "username=admin&password=admin");
            // The table is made directly over JDBC after the server has built its schema. The
            // connector's query below reads it as root.
            sql(database, "CREATE TABLE campus_people (login VARCHAR(20), given VARCHAR(20), pw VARCHAR(20))",
                    "INSERT INTO campus_people VALUES ('jdoe', 'Jane', 'secret')");

            // The new-connector page's form is filled in with these values. The literal
            // placeholders ${User} and ${Password} in the query are left for the server to bind to
            // what is typed at sign-in. The columns login and given are mapped to the account ID
            // and first name.
            String saved = submit(browser, base, firstPage(browser, base + "auth/NewAuthAction?profileTypeKey=0&ExtDbQuery=x", gtx, home),
                    "extAuthName=Campus", "dbDriverClass=" + DatabaseDriver.JDBC_MYSQL.getDriverClassName(), "server=127.0.0.1:3306",
                    "catalog=" + database, "userName=root", "pwEncryptType=none",
                    "sqlQuery=SELECT login, given FROM campus_people WHERE login = ${User} AND pw = ${Password}",
                    "attrAccountID=login", "attrFirstName=given", "Save=Save");
            // its copy reaches the same database as a user the database does not know
            submit(browser, base, saved, "userName=nobody", "Copy=Copy");
            // The test page lists every connector as an option, and the two option values are read
            // from it. The original is named Campus and its copy is named Campus Copy.
            String test = firstPage(browser, base + "auth/AuthProfileViewTestAction?profileTypeKey=0", gtx, home);
            String campus = find(test, "<option value=\"(\\d+)\"[^>]*>Campus</option>");
            String copy = find(test, "<option value=\"(\\d+)\"[^>]*>Campus Copy</option>");

            // Both tries post the same page with the same credentials, so only the chosen
            // connector differs: the original signs in as root and the copy as nobody.
            String signedIn = submit(browser, base, test, "selectAuthProfile=" + campus, "username=jdoe", "password=secret", "test=Test");
            assertTrue(signedIn.contains("Authenticated as jdoe (Jane"), signedIn);
            String refused = submit(browser, base, test, "selectAuthProfile=" + copy, "username=jdoe", "password=secret", "test=Test");
            assertTrue(refused.contains("Authentication failed."), refused);
        } finally {
            gtx.destroy();
            gtx.waitFor(30, TimeUnit.SECONDS);
            scratchDatabase(database, false);
        }
    }

    /** Starts GTXLauncher in a child JVM on the fresh database and valvizo.cfg of gtxConfig. */
    public static Process startGtx(Path home, String database, int port, String... settings) throws Exception {
        // The config is written before the child starts, because the child reads valvizo.cfg from
        // the home given as application.home.
        gtxConfig(home, database, port, settings);
        // The child runs on the same java binary and class path as the test. Its stdout and stderr
        // both go to gtx.log, which firstPage prints when the server never answers.
        return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dapplication.home=" + home,
                "-cp", System.getProperty("java.class.path"), GTXLauncher.class.getName())
                .redirectErrorStream(true).redirectOutput(home.resolve("gtx.log").toFile()).start();
    }

    /**
     * Makes a fresh MariaDB database and writes home/valvizo.cfg for a GTX on it, with its dispatch
     * servlet on the given plain port, the station's XML-RPC over TLS on port + 2, the web app of
     * src/main/webapps/gtx and any further valvizo.cfg lines.
     */
    public static void gtxConfig(Path home, String database, int port, String... settings) throws Exception {
        scratchDatabase(database, true);
        // The database user is root with no password, as scratchDatabase uses. Each port the test
        // does not use is a separate freePort, so those listeners do not clash. With no settings,
        // the file ends in an empty line.
        Files.writeString(home.resolve("valvizo.cfg"), "db.driver.class=" + DatabaseDriver.JDBC_MYSQL.getDriverClassName()
                + "\ndb.url=" + DatabaseDriver.JDBC_MYSQL.createUrl("127.0.0.1:3306", database) + "\ndb.user.id=root\ndb.min.connections=1\ndevelopment.database.mode=true"
                + "\ngtx.web.root=" + new File("src/main/webapps/gtx").getAbsolutePath() + "\ngtx.listener.port=" + port
                + "\ngtx.admin.tls.port=" + (port + 2) + "\ngtx.client.tls.port=" + freePort()
                + "\nnetzcorepay.listner.port=" + freePort() + "\nnetzcorepay.listner.secure.port=" + freePort() + "\n"
                + String.join("\n", settings) + "\n");
    }

    /**
     * Opens the scratch MariaDB database in this JVM, as GTXLauncher does: writes home/valvizo.cfg
     * for it, makes home the application home and brings the schema up to date.
     */
    public static void openDatabase(Path home, String database) throws Exception {
        // This replaces any valvizo.cfg in home with the database lines only.
        Files.writeString(home.resolve("valvizo.cfg"), "db.driver.class=" + DatabaseDriver.JDBC_MYSQL.getDriverClassName() + "\ndb.url="
                + DatabaseDriver.JDBC_MYSQL.createUrl("127.0.0.1:3306", database) + "\ndb.user.id=root\ndb.min.connections=1\n");
        // The property points the code run below at home, which holds the valvizo.cfg just
        // written. The Updater then runs on the data source opened on the line above it.
        System.setProperty("application.home", home.toString());
        SystemProperties.getInstance().open();
        CacheManager.getInstance().initialize();
        ValviZoDataSource.getInstance().openSystemDataSource();
        new Updater(ValviZoDataSource.getInstance(), ValviZoDatabase.goprintdb).runUpdater();
    }

    /** Asks for the page until the server answers it; the first start creates the schema. */
    public static String firstPage(HttpClient browser, String uri, Process gtx, Path home) throws Exception {
        // Up to 300 tries one second apart gives the server about five minutes. The loop ends
        // early if the child process has died. A refused connection (IOException) and a status
        // other than 200 both count as not ready yet.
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
        // fail throws, so this line is never reached; it only gives the method a value to return.
        return null;
    }

    static String post(HttpClient browser, String uri, String form) throws Exception {
        // The form string goes out unchanged, so the caller must URL-encode it beforehand, as
        // submit and the system test's post do.
        HttpRequest request = HttpRequest.newBuilder(URI.create(uri)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build();
        return browser.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Runs mainClass in a child JVM on the test class path, with home as the program's home; its output goes to home/mainClass.out. */
    public static Process java(Path home, String mainClass, String... args) throws Exception {
        // Five fixed slots hold java, the home property, -cp, the class path and the main class,
        // and the arguments follow. Two arguments give an array of 7.
        String[] cmd = new String[5 + args.length];
        cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        cmd[1] = "-Dapplication.home=" + home;
        cmd[2] = "-cp";
        cmd[3] = System.getProperty("java.class.path");
        cmd[4] = mainClass;
        System.arraycopy(args, 0, cmd, 5, args.length);
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(home.resolve(mainClass + ".out").toFile()).start();
    }

    public static int freePort() throws Exception {
        // Port 0 makes the OS pick a free port. The socket is closed on return, so the caller can
        // bind that port afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Whether something listens on this port of localhost. */
    public static boolean reachable(int port) {
        // A completed connect means a listener is there. A refused connection, or any other
        // exception, gives false.
        try (Socket socket = new Socket("localhost", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void scratchDatabase(String name, boolean create) throws Exception {
        // This connects to MariaDB's mysql system database as root with an empty password. The
        // name goes straight into the SQL, so it must be a plain unquoted identifier, like the
        // pid-based names.
        try (Connection c = DriverManager.getConnection(DatabaseDriver.JDBC_MYSQL.createUrl("127.0.0.1:3306", "mysql"), "root", "");
             Statement s = c.createStatement()) {
            // Dropping first clears what an earlier run left behind. With create false, the method
            // only drops.
            s.execute("DROP DATABASE IF EXISTS " + name);
            if (create) {
                s.execute("CREATE DATABASE " + name);
            }
        }
    }

    /**
     * Posts a multipart form: each name=value field and then, unless null, a file given as its
     * field name, file name, content type and content.
     */
    static String multipart(HttpClient browser, String uri, String[] file, String... fields) throws Exception {
        // nanoTime keeps the boundary distinct from one call to the next. The field values must
        // not contain it.
        String boundary = "vzboundary" + System.nanoTime();
        StringBuilder body = new StringBuilder();
        for (String field : fields) {
            // Each field is split at its first '=', so a value may itself contain '='. A field
            // with no '=' gives -1, and append then throws.
            int eq = field.indexOf('=');
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(field, 0, eq).append("\"\r\n\r\n")
                    .append(field.substring(eq + 1)).append("\r\n");
        }
        // The file array is read as name, file name, content type and content, in that order.
        if (file != null) {
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(file[0]).append("\"; filename=\"")
                    .append(file[1]).append("\"\r\nContent-Type: ").append(file[2]).append("\r\n\r\n").append(file[3]).append("\r\n");
        }
        // The body is sent as ISO-8859-1, one byte per char. A caller wanting UTF-8 bytes on the
        // wire must first turn them into Latin-1 chars, as the branding test does.
        HttpRequest request = HttpRequest.newBuilder(URI.create(uri)).header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofString(body + "--" + boundary + "--\r\n", StandardCharsets.ISO_8859_1)).build();
        return browser.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Runs the statements on the database. */
    public static void sql(String database, String... statements) throws Exception {
        // All statements share one connection and run in order. The first one that fails throws
        // and skips the rest.
        try (Connection c = DriverManager.getConnection(DatabaseDriver.JDBC_MYSQL.createUrl("127.0.0.1:3306", database), "root", "");
             Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
    }

    /**
     * Posts the page's form as a browser would: its hidden, text and ticked fields, textareas and
     * the selected (or first) option of each select, with each given name=value replacing the
     * values of that name.
     */
    static String submit(HttpClient browser, String base, String page, String... fields) throws Exception {
        // The form taken is the first one written with a space after the tag name and a
        // method="post" attribute. The match runs lazily to the first </form> after it.
        String form = find(page, "(<form [^>]*method=\"post\".*?</form>)");
        List<String[]> values = new ArrayList<String[]>();
        for (Matcher m = Pattern.compile("<input([^>]*)>").matcher(form); m.find(); ) {
            // The attribute helper defaults a missing type to text and a missing value to an empty
            // string.
            String input = m.group(1), type = attribute(input, "type");
            // Inputs with no name, image and file inputs, and unticked checkboxes and radios are
            // left out. Submit inputs are kept, so their name and value are sent unless a given
            // field replaces them.
            if (attribute(input, "name") != null && !type.matches("image|file") && (!type.matches("checkbox|radio") || input.matches(".*\\bchecked\\b.*"))) {
                values.add(new String[] { attribute(input, "name"), attribute(input, "value") });
            }
        }
        for (Matcher m = Pattern.compile("<select name=\"([^\"]*)\"[^>]*>(.*?)</select>", Pattern.DOTALL).matcher(form); m.find(); ) {
            String chosen = null;
            for (Matcher option = Pattern.compile("<option value=[\"']([^\"']*)[\"']([^>]*)>").matcher(m.group(2)); option.find(); ) {
                // The first option is taken, and any option with selected in its attributes then
                // replaces it, so the last selected option wins. With options a, b selected, c,
                // the value sent is b.
                chosen = chosen == null || option.group(2).contains("selected") ? option.group(1) : chosen;
            }
            // A select with no options sends nothing.
            if (chosen != null) {
                values.add(new String[] { m.group(1), chosen });
            }
        }
        // Textarea content is sent as it stands between the tags, apart from the three entities
        // decoded below.
        for (Matcher m = Pattern.compile("<textarea name=\"([^\"]*)\"[^>]*>(.*?)</textarea>", Pattern.DOTALL).matcher(form); m.find(); ) {
            values.add(new String[] { m.group(1), m.group(2) });
        }
        // Every form value with a given field's name is removed, and the given fields are appended
        // after the rest. For example, a hidden username="" followed by username=jdoe sends only
        // username=jdoe, near the end of the body.
        for (String field : fields) {
            String name = field.substring(0, field.indexOf('='));
            values.removeIf(v -> v[0].equals(name));
        }
        StringBuilder body = new StringBuilder();
        for (String[] v : values) {
            // Only &amp;, &#039; and &quot; are decoded before URL-encoding. Each pair ends in
            // '&', so the body ends with one.
            body.append(URLEncoder.encode(v[0], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(v[1].replace("&amp;", "&").replace("&#039;", "'").replace("&quot;", "\""), StandardCharsets.UTF_8)).append('&');
        }
        for (String field : fields) {
            int eq = field.indexOf('=');
            body.append(URLEncoder.encode(field.substring(0, eq), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(field.substring(eq + 1), StandardCharsets.UTF_8)).append('&');
        }
        // The form's action must begin with /action/, and base must end with /action/, since the
        // two are joined.
        return post(browser, base + find(form, "action=\"/action/([^\"]*)\""), body.toString());
    }

    private static String attribute(String tag, String name) {
        // Only values in double or single quotes are found. When there is none, type falls back to
        // text, value falls back to an empty string and any other name gives null.
        Matcher m = Pattern.compile("\\b" + name + "=(?:\"([^\"]*)\"|'([^']*)')").matcher(tag);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : name.equals("type") ? "text" : name.equals("value") ? "" : null;
    }

    static String find(String page, String regex) {
        // The pattern is compiled with DOTALL so that '.' also spans line breaks. A failed search
        // fails the test and shows the page; otherwise the first group is returned.
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(page);
        assertTrue(m.find(), regex + " not in " + page);
        return m.group(1);
    }
}
