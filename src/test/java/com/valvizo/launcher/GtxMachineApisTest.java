/*
 * Starts the GTX server in a child JVM and tests its machine-facing APIs over loopback. startGtx
 * creates a database named per run and writes valvizo.cfg into a temporary home, giving every
 * listener its own free port. It then polls the REST version endpoint until the server answers,
 * and runs GtxApisSetup in another JVM to store the pay point, the Unified terminal and the
 * vendors that later tests rely on. The port, the database name and one HttpClient are kept in
 * static fields that every test reads. stopGtx destroys the process and drops the database.
 */
package com.valvizo.launcher;

import static com.valvizo.launcher.ControlCenterSignInTest.freePort;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branevia.netzcom.AuthType;
import com.branevia.netzcom.ClientAuthentication;
import com.branevia.netzcom.ClientInformation;
import com.branevia.netzcom.IService;
import com.branevia.netzcom.Request;
import com.branevia.netzcom.Response;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.extended.PaymentReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.PaymentTokenFactory;
import com.valvizo.extended.Price;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.extended.ReleaseStatus;
import com.valvizo.key.DemoKeys;
import com.valvizo.types.PayReasonType;
import com.valvizo.types.PayStationType;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.types.SearchNameType;
import com.valvizo.value.NameSelection;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.valvizo.xmlrpc.AgentToGTXClientBean;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;
import com.valvizo.xmlrpc.StationToGTXClientBean;

import java.io.File;
import java.math.BigDecimal;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

import net.sf.json.JSONObject;

import org.apache.xmlrpc.XmlRpcException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the GTX as the README does (Bootstrap start gtx, in a child JVM) on a scratch MariaDB
 * database and calls its machine APIs on loopback the way their clients do: the REST version,
 * a netZcom terminal over SOAP and REST v4, and the print agent's and station's XML-RPC beans.
 */
// the station tests reset the demo data that the others use, and the station registers once for the
// GTX, so they run last, the one that finds it not yet registered first
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GtxMachineApisTest {

    /**
     * The JDBC base URL with no database: sql() uses it bare for CREATE and DROP, while accountIds
     * appends the scratch database name.
     */
    private static final String MARIADB = "jdbc:mysql://127.0.0.1:3306/";
    /**
     * Both QNames used to build the SOAP proxies are qualified with this namespace, so it must
     * match what the server publishes.
     */
    private static final String NS = "http://www.zalberia.com/namespaces/netZcom";
    /**
     * The terminal that openSession configures on first contact; netZcomRest sends this MAC as its
     * DeviceId header, so REST v4 calls act on the same terminal.
     */
    private static final String TERMINAL_MAC = "02:00:00:00:00:01";
    /** a terminal GtxApisSetup configures to pay from the purses in turn (Unified) */
    static final String UNIFIED_TERMINAL_MAC = "02:00:00:00:00:02";

    /**
     * Static, so one directory serves the whole class: it holds the config, and log() reads
     * logs/run.log from it.
     */
    @TempDir
    static Path home;
    private static String database;
    private static Process gtx;
    private static int port;
    /**
     * Shared by every call that needs no session; the station release test builds its own client
     * with a cookie manager to keep an admin sign-in.
     */
    private static final HttpClient http = HttpClient.newHttpClient();

    @BeforeAll
    static void startGtx() throws Exception {
        database = "apis" + System.nanoTime();
        sql("CREATE DATABASE " + database);
        // Only this port needs the check on port + 2, which the config claims; every other port
        // comes from a separate freePort call.
        port = freeBasePort();
        // the station's XML-RPC channel is TLS on the base port + 2
        Files.writeString(home.resolve("valvizo.cfg"), "gtx.hostname=localhost\n"
                + "db.driver.class=com.mysql.jdbc.Driver\ndb.url=" + MARIADB + database
                + "?nullDatabaseMeansCurrent=true&sessionVariables=sql_mode=PIPES_AS_CONCAT\ndb.user.id=root\n"
                + "development.database.mode=true\ndb.min.connections=1\n"
                + "gtx.web.root=" + new File("src/main/webapps/gtx").getAbsolutePath() + "\n"
                + "node.listener.port=" + freePort() + "\nnode.remote.port=" + freePort() + "\n"
                + "gtx.listener.port=" + port + "\ngtx.admin.tls.port=" + (port + 2) + "\ngtx.client.tls.port=" + freePort() + "\n"
                + "netzcorepay.listner.port=" + freePort() + "\nnetzcorepay.listner.secure.port=" + freePort() + "\n"
                + "sm7.encryption.key=apitest\n"
                // pay apps' devices are filed under the reseller and customer they name, made as needed
                + "netzcorepay.create.device=true\nnetzcorepay.create.reseller.enabled=true\nnetzcorepay.create.customer.enabled=true\n");
        gtx = ControlCenterSignInTest.java(home, "com.valvizo.Bootstrap", "start", "gtx");
        // Waits up to 360 × 500 ms, three minutes, for status 200; status() yields -1 while
        // nothing listens, and the loop ends early if the child process has died.
        for (int i = 0; i < 360 && gtx.isAlive() && status("/netZcom/rest/version") != 200; i++) {
            Thread.sleep(500);
        }
        // On failure the message is the tail of the server log, which shows why startup stopped.
        assertEquals(200, status("/netZcom/rest/version"), log());
        // Runs with the same home as the server, and only after the server answers; it must exit
        // with 0 within three minutes, or the assertion fails and prints the log.
        Process setup = ControlCenterSignInTest.java(home, GtxApisSetup.class.getName());
        assertTrue(setup.waitFor(3, TimeUnit.MINUTES) && setup.exitValue() == 0, log());
    }

    @AfterAll
    static void stopGtx() throws Exception {
        // gtx stays null if startGtx failed before launching; the destroyed process gets up to a
        // minute to exit before its database is dropped.
        if (gtx != null) {
            gtx.destroy();
            gtx.waitFor(60, TimeUnit.SECONDS);
        }
        // IF EXISTS lets cleanup pass even when the CREATE never ran.
        sql("DROP DATABASE IF EXISTS " + database);
    }

    @Test
    void restVersionAnswers() throws Exception {
        HttpResponse<String> response = get("/netZcom/rest/version");
        // The body is parsed as JSON, and its Version field must start with "GTX "; the raw body
        // is the failure message.
        assertTrue(JSONObject.fromObject(response.body()).getString("Version").startsWith("GTX "), response.body());
    }

    @Test
    void netZcomTerminalOpensASessionReadsAndDeductsOverSoapAndRestV4() throws Exception {
        // Builds a JAX-WS proxy from the live WSDL, so this also checks that the SOAP endpoint is
        // published on the listener port.
        IService soap = javax.xml.ws.Service.create(new URL("http://localhost:" + port + "/netZcom/netZcomService?wsdl"),
                new QName(NS, "ServiceService")).getPort(new QName(NS, "netZcomServicePort"), IService.class);
        // a terminal's first call configures it at the pay point
        Request request = new Request();
        request.setMAC(TERMINAL_MAC);
        request.setDeviceID("Terminal 1");
        Response session = soap.openSession(request);
        // Result 0 is the success code every SOAP step checks; the screen message is shown for any
        // other result.
        assertEquals(0, session.getResult(), session.getScreenMessage());
        assertNotNull(session.getSessionID());

        ClientInformation client = new ClientInformation();
        client.setClientID("jdoe");
        client.setCardPIN("1234");
        client.setLastName("Doe");
        // Adds the account with the admin credentials and vendor code V, the same V that
        // netZcomRest sends in its VendorID header.
        assertTrue(soap.addClient(request, "admin", "admin", client, "V").getSuccessful());
        ClientAuthentication authentication = new ClientAuthentication();
        authentication.setAuthType(AuthType.CLIENT_ID);
        authentication.setClientID("jdoe");
        request.setClientAuthentication(authentication);
        request.setUserPINEnabled(true);
        request.setUserPIN("1234");
        request.setOfflineMode(false);
        request.setAmount(new BigDecimal("5.00"));
        // Worked balance: adding 5.00, then deducting 0.50 leaves 4.50, and the REST debit of 1.25
        // below leaves 3.25.
        assertEquals(0, soap.addBalance(request).getResult());
        assertBalance("5.00", soap.getBalance(request));
        request.setAmount(new BigDecimal("0.50"));
        request.setTransactionCode("0");
        request.setGenerateTransactionID(true);
        assertEquals(0, soap.deductBalance(request).getResult());
        assertBalance("4.50", soap.getBalance(request));

        // the same terminal and account over REST v4 (the device ID is the terminal's MAC)
        JSONObject balance = netZcomRest("clients", "jdoe", null);
        assertEquals(true, balance.get("authorized"), balance.toString());
        // compareTo is used instead of equals, so a balance returned as 4.5 still matches 4.50.
        assertEquals(0, new BigDecimal("4.50").compareTo(new BigDecimal(balance.getString("aggregatedbalance"))));
        JSONObject debit = netZcomRest("transactions/debit", "jdoe", "1.25");
        assertEquals(true, debit.get("authorized"), debit.toString());
        assertEquals(0, new BigDecimal("3.25").compareTo(new BigDecimal(debit.getString("aggregatedbalance"))));

        // an unknown account gets the API's error
        authentication.setClientID("nobody");
        Response unknown = soap.getBalance(request);
        // SOAP reports an unknown account with result 15 rather than an exception, while REST
        // answers authorized false.
        assertEquals(15, unknown.getResult(), unknown.getScreenMessage());
        assertEquals(false, netZcomRest("clients", "nobody", null).get("authorized"));
    }

    @Test
    void unifiedTerminalChargesNothingWhenThePursesHoldLessThanTheAmount() throws Exception {
        IService soap = javax.xml.ws.Service.create(new URL("http://localhost:" + port + "/netZcom/netZcomService?wsdl"),
                new QName(NS, "ServiceService")).getPort(new QName(NS, "netZcomServicePort"), IService.class);
        // The account gets 2.00 on Terminal 1; the same request is then moved to the Unified
        // terminal and asks for 5.00.
        Request request = newAccountOnTerminal1(soap, "jroe", "Roe", "2.00");

        request.setMAC(UNIFIED_TERMINAL_MAC);
        request.setDeviceID("Terminal 2");
        request.setAmount(new BigDecimal("5.00"));
        request.setTransactionCode("0");
        request.setGenerateTransactionID(true);
        Response deducted = soap.deductBalance(request);
        // The test expects result 92 and an unchanged 2.00 balance, so the shortfall must take
        // nothing from any purse.
        assertEquals(92, deducted.getResult(), deducted.getScreenMessage());
        assertBalance("2.00", soap.getBalance(request));
    }

    @Test
    @Order(Order.DEFAULT + 1)
    void agentAndStationXmlRpcCallsAreAnswered() throws Exception {
        // The bean is given host:port with no scheme; registering returns the stored print server,
        // and a lookup by name must give back the same key.
        AgentToGTXClientBean agent = new AgentToGTXClientBean("localhost:" + port);
        PrintServer printServer = agent.registerAgent("agent-host", PrintSpoolerType.CUPS, "Linux", "6", "17");
        assertEquals("agent-host", printServer.getPrintServerName());
        assertEquals(printServer.getKey(), agent.getPrintServerByName("agent-host").getKey());

        // the station's own calls are refused until it has registered
        StationToGTXClientBean station = new StationToGTXClientBean("localhost:" + port);
        assertThrows(XmlRpcException.class, () -> station.getPayStationByName("localhost"));
        // The later station test calls registerStation again and also expects true.
        assertTrue(station.registerStation("localhost"));
        assertEquals("localhost", station.getPayStationByName("localhost").getAccountID());

        // a station redirecting a job is told how many went
        station.resetDemoMode();
        // a demo job of JSMITH's, held on the Demo Queue that the demo station lists, sent to that queue
        List<PrintJobExtended> jobs = station.getPrintJobsForNameSelection(DemoKeys.DEMO_STATION_KEY,
                new NameSelection(SearchNameType.UserName, "JSMITH", ""));
        PrintQueue demoQueue = station.getAttachedPrintQueues(DemoKeys.DEMO_STATION_KEY).get(0);
        // Only the first listed job is sent, in a new ArrayList, so the released count must be
        // exactly 1; the user key comes from an account lookup.
        ReleaseStatus status = station.redirectJobs(new ArrayList<>(jobs.subList(0, 1)), demoQueue, station.getUserByAccountID("JSMITH").getKey());
        assertEquals(1, status.getReleasedCount());
    }

    @Test
    @Order(Order.DEFAULT + 2)
    void stationReleasesAndCountsBlackAndWhiteAndColourJobsWhenEitherIsLoadBalanced() throws Exception {
        StationToGTXClientBean station = new StationToGTXClientBean("localhost:" + port);
        // Registers again so this test also works when run alone, before the other station test.
        assertTrue(station.registerStation("localhost"));
        station.resetDemoMode();
        // a colour queue on the demo print server, to which one of JSMITH's demo jobs was printed
        ControlCenterSignInTest.sql(database, "SET STATEMENT sql_mode='' FOR INSERT INTO PrintQueue (PrintServerID, QueueNo, QueueName, Status) VALUES (1, 2, 'Colour Queue', 'Active')",
                "UPDATE PrintJob SET QueueNo = 2, OriginalQueueNo = 2 WHERE UserName = 'JSMITH' ORDER BY PrintJobID LIMIT 1");
        HttpClient admin = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        String base = "http://127.0.0.1:" + port + "/action/";
        // Signs in through the admin form; the client's cookie manager carries that session into
        // the edit posts.
        assertTrue(ControlCenterSignInTest.post(admin, base + "AdminLoginAction", "username=admin&password=admin").contains("<title>Control Center"));

        // the demo station sends its black and white and its colour jobs each by its own setting
        String[][] settings = {{"LoadBalance", "LoadBalance"}, {"UsersOriginal", "LoadBalance"}, {"LoadBalance", "UsersOriginal"}};
        for (String[] setting : settings) {
            // Fetches the demo station's edit page for each pair, and submit posts its form with
            // the pair, black-and-white queue 1-1 and colour queue 1-2.
            String page = ControlCenterSignInTest.post(admin, base + "paypoint/PayStationEditAction", "payStationKey=" + DemoKeys.DEMO_STATION_KEY);
            String saved = ControlCenterSignInTest.submit(admin, base, page, "printerSettings=" + setting[0], "colourPrinterSettings=" + setting[1],
                    "attachedBWQueueKey=1-1", "attachedColourQueueKey=1-2", "Save=Save");
            assertTrue(saved.contains("ReleaseStation Demo Station has been saved"), saved);
            List<PrintJobExtended> jobs = station.getPrintJobsForNameSelection(DemoKeys.DEMO_STATION_KEY, new NameSelection(SearchNameType.UserName, "JSMITH", ""));
            List<PrintJobExtended> chosen = new ArrayList<>();
            // One job from each queue; get() throws if a queue has none, as when the UPDATE above
            // matched no job.
            chosen.add(jobs.stream().filter(job -> job.getQueueNo() == 1).findFirst().get());
            chosen.add(jobs.stream().filter(job -> job.getQueueNo() == 2).findFirst().get());
            // Both jobs must be released under every pair; the message names the pair whose
            // release count fell short.
            assertEquals(2, station.releaseJobs(DemoKeys.DEMO_STATION_KEY, chosen, null).getReleasedCount(), setting[0] + " / " + setting[1]);
        }
    }

    @Test
    void aConnectorOnAnotherNodeDebitsAPurseOverXmlRpc() throws Exception {
        IService soap = javax.xml.ws.Service.create(new URL("http://localhost:" + port + "/netZcom/netZcomService?wsdl"),
                new QName(NS, "ServiceService")).getPort(new QName(NS, "netZcomServicePort"), IService.class);
        // The account starts at 5.00, so the connector debit of 1.25 must leave 3.75.
        Request request = newAccountOnTerminal1(soap, "jkay", "Kay", "5.00");

        // a device on another node signs the user in and charges through the connector channel
        ConnectorToGTXClientBean connector = new ConnectorToGTXClientBean("localhost:" + port);
        LoginRequestToken login = new LoginRequestToken();
        login.setOfflineRequest(true);
        login.setUsername("jkay");
        // Only the user name is sent, with the offline flag set; the token built from
        // authorizeUser's answer carries the purse balances used next.
        PaymentToken payment = PaymentTokenFactory.createBasicPaymentToken(connector.authorizeUser(login));
        // Pays from the first purse in the list the authorization returned.
        payment.getPurseBalances().setSelectedPurseBalance(payment.getPurseBalances().getAllPurseBalances().get(0));
        payment.setPayStationType(PayStationType.PAY_STN_3RD_DEVICE);
        payment.setPayReasonType(PayReasonType.PAY_REASON_COPIER);
        payment.setPayeeAccountKey(1); // the seeded admin account stands for the device's own
        // The receipt must show exactly 1.25 paid, and the SOAP balance read through Terminal 1
        // must show the debit.
        PaymentReceipt receipt = connector.debitPurseBalance(payment, new Price(1.25), Boolean.FALSE, new Timestamp(System.currentTimeMillis()));
        assertEquals(new Price(1.25), receipt.getTotalPaidAmount());
        assertBalance("3.75", soap.getBalance(request));
    }

    @Test
    void thePublishedSchemaListsADetailedPrintJobsElementsInTheNetZcomSequence() throws Exception {
        // GetPrintJobs writes a detailed job's own elements in the order the service's schema declares
        String schema = "";
        // Fetches the schema parts ?xsd=1 to ?xsd=4 in turn and stops at the first that declares
        // netZtouchPrintJobData.
        for (int i = 1; i < 5 && !schema.contains("name=\"netZtouchPrintJobData\""); i++) {
            schema = get("/netZcom/netZcomService?xsd=" + i).body();
        }
        String type = schema.substring(schema.indexOf("<xs:complexType name=\"netZtouchPrintJobData\""));
        // Cuts at the first closing complexType tag, so only this type's elements are matched, in
        // document order.
        type = type.substring(0, type.indexOf("</xs:complexType>"));
        assertEquals(List.of("JobOwner", "MachineName", "PrinterName", "Copy", "ColorPages", "Duplex"),
                Pattern.compile("element name=\"(\\w+)\"").matcher(type).results().map(m -> m.group(1)).toList());
    }

    @Test
    void samsungAndRicohDevicesAreFiledUnderTheResellerAndCustomerOfTheirExt1AndExt2Keys() throws Exception {
        // besides ext_1 (reseller) and ext_2 (customer) the devices send ext_10 and ext_21
        payApp("samsung", "328", "SAMSUNG_VENDOR_KEY", "02:00:00:00:00:37", "Acme Resale", "Library");
        payApp("joblog", "528", "RICOH_VENDOR_KEY", "02:00:00:00:00:38", "Beta Resale", "Museum");
        // accountIds sorts by account ID, so the expected lists are in alphabetical order.
        assertEquals(List.of("Acme Resale", "Beta Resale"), accountIds("ZPayReseller"));
        assertEquals(List.of("Library", "Museum"), accountIds("ZPayCustomer"));
    }

    /** A pay app's job log from a device the GTX does not know yet, as JSON. */
    private static void payApp(String path, String vendorId, String vendorKey, String mac, String reseller, String customer) throws Exception {
        // The serial is built from the MAC's last two characters:
        // "02:00:00:00:00:37".substring(15) is "37", giving "SN37".
        String serial = "SN" + mac.substring(15);
        JSONObject body = new JSONObject().element("cmd", "jobLog").element("mac", mac).element("serial", serial)
                .element("SecureID", vendorId).element("SecureKey", vendorKey).element("ext_1", reseller).element("ext_2", customer)
                .element("ext_10", "Floor 2").element("ext_21", "West wing").element("ext_99", "MFP " + serial);
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/netZcom/rest/" + path))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        // Only the HTTP status is checked here; whether the device was filed is checked through
        // the table queries.
        assertEquals(200, http.send(request, HttpResponse.BodyHandlers.ofString()).statusCode());
    }

    /** The account IDs of the rows of a ZPay table, in order. */
    private static List<String> accountIds(String table) throws Exception {
        List<String> ids = new ArrayList<String>();
        // Connects as root with an empty password straight to the scratch database; ORDER BY 1
        // sorts by the selected AccountID.
        try (Connection c = DriverManager.getConnection(MARIADB + database, "root", ""); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT a.AccountID FROM " + table + " t JOIN Account a ON a.AccountKey = t.AccountKey ORDER BY 1")) {
            while (rs.next()) {
                ids.add(rs.getString(1));
            }
        }
        return ids;
    }

    /** Adds an account with PIN 1234 and the given balance on Terminal 1; the request signs it in there. */
    private static Request newAccountOnTerminal1(IService soap, String clientId, String lastName, String amount) {
        Request request = new Request();
        request.setMAC(TERMINAL_MAC);
        request.setDeviceID("Terminal 1");
        ClientInformation client = new ClientInformation();
        client.setClientID(clientId);
        client.setCardPIN("1234");
        client.setLastName(lastName);
        // The same admin credentials and vendor code as the SOAP terminal test, so each helper
        // call makes a new account in the same way.
        assertTrue(soap.addClient(request, "admin", "admin", client, "V").getSuccessful());
        ClientAuthentication authentication = new ClientAuthentication();
        authentication.setAuthType(AuthType.CLIENT_ID);
        authentication.setClientID(clientId);
        request.setClientAuthentication(authentication);
        request.setUserPINEnabled(true);
        request.setUserPIN("1234");
        request.setOfflineMode(false);
        request.setAmount(new BigDecimal(amount));
        // The returned request still names Terminal 1 and the new account; callers may point it at
        // another terminal or read balances with it.
        assertEquals(0, soap.addBalance(request).getResult());
        return request;
    }

    private static void assertBalance(String expected, Response response) {
        assertEquals(0, response.getResult(), response.getScreenMessage());
        // compareTo ignores scale, so "5.00" matches a balance of 5; the balance received is the
        // failure message.
        assertEquals(0, new BigDecimal(expected).compareTo(response.getAggregatedBalance()), String.valueOf(response.getAggregatedBalance()));
    }

    /** A REST v4 call as a terminal makes it: multipart form fields, device in the headers. */
    private static JSONObject netZcomRest(String path, String clientId, String amount) throws Exception {
        String boundary = "----apitest";
        StringBuilder body = new StringBuilder();
        String[][] fields = {{"authtype", "ClientID"}, {"clientid", clientId}, {"userpin", "1234"}, {"amount", amount}};
        for (String[] field : fields) {
            // Fields with a null value are skipped: a balance query passes a null amount and sends
            // three parts, while a debit sends four.
            if (field[1] != null) {
                body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(field[0])
                        .append("\"\r\n\r\n").append(field[1]).append("\r\n");
            }
        }
        // The closing delimiter is the boundary followed by "--"; without it the body is not a
        // complete multipart message.
        body.append("--").append(boundary).append("--\r\n");
        // The terminal is named only by the DeviceId header, and the vendor by the VendorID
        // header.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/netZcom/rest/v4/gtx/" + path))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary).header("VendorID", "V")
                .header("DeviceId", TERMINAL_MAC).POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        // The body is parsed as JSON whatever the HTTP status, so an error page fails here rather
        // than in an assertion.
        return JSONObject.fromObject(http.send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    private static HttpResponse<String> get(String path) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    private static int status(String path) throws Exception {
        try {
            // A refused connection is mapped to -1 so the startup loop keeps polling instead of
            // throwing.
            return get(path).statusCode();
        } catch (java.io.IOException notListening) {
            return -1;
        }
    }

    private static String log() throws Exception {
        Path log = home.resolve("logs/run.log");
        String text = Files.exists(log) ? Files.readString(log) : "";
        // Keeps at most the last 4000 characters: for a 1500-character log, Math.max gives 0 and
        // the whole text is returned.
        return text.substring(Math.max(0, text.length() - 4000));
    }

    private static void sql(String statement) throws Exception {
        // Connects without naming a database, so CREATE works before the scratch database exists
        // and DROP works once the server has stopped.
        try (Connection c = DriverManager.getConnection(MARIADB, "root", ""); Statement s = c.createStatement()) {
            s.execute(statement);
        }
    }

    /** A free port whose port + 2 is free too. */
    private static int freeBasePort() throws Exception {
        while (true) {
            int base = freePort();
            // The probe socket on base + 2 is closed by try-with-resources before returning, so
            // the port is checked but not held.
            try (ServerSocket s = new ServerSocket(base + 2)) {
                return base;
            } catch (java.io.IOException taken) {
                // try another
            }
        }
    }
}
