/*
 * Starts a GTX process on a scratch database, signs in as admin and resets the demo data once for
 * the class. Each gateway row then saves its gateway as the active one, signs in a different demo
 * user, starts a 10.00 deposit and reads the transaction key from the way to the gateway. It then
 * delivers the gateway's result twice, either through the user's return page or through PostBack,
 * and checks the deposit was credited once. PostBack runs CreditCardManager.processPostBack in a
 * separate JVM against the same database, with proxied servlet objects. The other test drives the
 * admin's manual verification and counts the reversal rows written to TranLedger.
 */
package com.valvizo.creditcard.gateway;

import static com.valvizo.launcher.ControlCenterSignInTest.firstPage;
import static com.valvizo.launcher.ControlCenterSignInTest.freePort;
import static com.valvizo.launcher.ControlCenterSignInTest.java;
import static com.valvizo.launcher.ControlCenterSignInTest.scratchDatabase;
import static com.valvizo.launcher.ControlCenterSignInTest.startGtx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.params.provider.Arguments.arguments;

import com.valvizo.cache.CacheManager;
import com.valvizo.creditcard.CreditCardManager;
import com.valvizo.databean.CreditCardGatewayDataBean;
import com.valvizo.db.ValviZoDataSource;
import com.valvizo.security.crypto.MD5;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.system.SystemProperties;

import java.lang.reflect.Proxy;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Gateways that collect the card themselves and post their result back to /CreditCardConfirm, on a GTX
 * started as in ControlCenterSignInTest with the demo data loaded (Campus Quota of 5.00).
 */
class GatewayPostBackTest {

    /**
     * Static, so one directory serves as the GTX's home for the whole class.
     */
    @TempDir
    static Path home;
    private static String database;
    private static Process gtx;
    private static String base;
    private static HttpClient admin;

    @BeforeAll
    static void setUp() throws Exception {
        // The process id in the name keeps concurrent runs on one MySQL server from sharing a
        // database.
        database = "valvizo_gateway_" + ProcessHandle.current().pid();
        int port = freePort();
        gtx = startGtx(home, database, port);
        base = "http://127.0.0.1:" + port + "/";
        admin = browser();
        firstPage(admin, base + "action/InitialAction", gtx, home);
        assertTrue(post(admin, "action/AdminLoginAction", "username=admin&password=admin").contains("<title>Control Center"));
        // The reset gives each demo user the Campus Quota of 5.00 that the 15.00 check counts
        // from; every row uses a different user so each starts there.
        assertTrue(post(admin, "action/paypoint/PayPointSaveAction", "payPointKey=1&reset_demo_data_action=x").contains("Demo Data Reset"));
    }

    @AfterAll
    static void stop() throws Exception {
        // Stops the GTX and waits for it before the database it uses is handled.
        gtx.destroy();
        gtx.waitFor(30, TimeUnit.SECONDS);
        scratchDatabase(database, false);
    }

    /**
     * Each row: a demo user, the gateway's save action and its own settings, where the deposit's transaction key shows on
     * the way to the gateway, the result the gateway sends back for that key, and the Web Client page the user brings it
     * back to (none: the gateway posts it to /CreditCardConfirm). The rows run in this order, each saving its gateway as
     * the active one.
     */
    static Stream<Arguments> gateways() {
        // In the BFRANKLIN row the hash is MD5 over the saved MD5HashValue, loginId, x_trans_id
        // and x_amount, so a signed result is checked. The JSMITH row sets no hash value and
        // brings its result back through the status page as a query string.
        return Stream.of(
                arguments("JJACKSON", "PayflowLinkGatewaySaveAction", "clientUserName=u&clientVendor=v&partnerKey=PayPal&environmentKey=0",
                        "name=\"USER1\" value=\"(\\d+)\"", (Function<String, String[]>) tran -> new String[] {
                                "RESULT=0", "PNREF=V19A0001", "RESPMSG=Approved", "USER1=" + tran }, null),
                arguments("BFRANKLIN", "AuthNetSIMGatewaySaveAction", "itemName=Printing&loginId=login&transKey=key&MD5HashValue=md5&environmentKey=0",
                        "name=\"ccTranNum\" value=\"(\\d+)\"", (Function<String, String[]>) tran -> new String[] {
                                "ccTranNum=" + tran, "x_trans_id=A1", "x_amount=10.00", "x_response_code=1",
                                "x_MD5_Hash=" + MD5.encode("md5" + "login" + "A1" + "10.00") }, null),
                arguments("JSMITH", "AuthNetSIMGatewaySaveAction", "itemName=Printing&loginId=login&transKey=key&environmentKey=0",
                        "name=\"ccTranNum\" value=\"(\\d+)\"", (Function<String, String[]>) tran -> new String[] {
                                "ccTranNum=" + tran, "x_response_code=1" }, "action/user/UserCreditCardCheckStatusAction"),
                arguments("WCLARK", "QuikPAYGatewaySaveAction", "server=http://127.0.0.1:9/quikpay&secretKey=s3cret&orderType=print"
                        + "&orderDescription=Printing&retriesAllowed=2", "orderNumber=(\\d+)",
                        (Function<String, String[]>) GatewayPostBackTest::quikPayResult, null));
    }

    /** QuikPAY's redirect back: its fields in order, then the hash over their values and the secret key. */
    private static String[] quikPayResult(String tran) {
        // The hash field comes last and starts empty; the timestamp is taken at call time, so each
        // call signs a fresh value.
        String[] fields = { "transactionTotalAmount=1000", "transactionId=Q1", "transactionStatus=1", "transactionType=1",
                "transactionResultMessage=Approved", "orderNumber=" + tran, "timestamp=" + System.currentTimeMillis(), "hash=" };
        StringBuilder signed = new StringBuilder();
        // Concatenates the values of every field but hash, e.g. "1000", "Q1", "1", "1",
        // "Approved", the key and the timestamp, and then the secret is appended before hashing.
        for (int i = 0; i < fields.length - 1; i++) {
            signed.append(fields[i].substring(fields[i].indexOf('=') + 1));
        }
        fields[fields.length - 1] += MD5.encode(signed + "s3cret");
        return fields;
    }

    @ParameterizedTest(name = "{1}")
    @MethodSource("gateways")
    void aResultPostedBackTwiceCreditsTheDepositOnce(String user, String saveAction, String settings, String tranKey,
            Function<String, String[]> result, String returnTo) throws Exception {
        // Key -1 saves a new gateway, active=Y makes it the one deposits use, and limits of 1 to
        // 100 admit the 10.00 deposit.
        assertTrue(post(admin, "action/creditcard/" + saveAction, "creditCardGatewayKey=-1&name=Gateway&active=Y&userAgreementURL=NONE"
                + "&acceptsVisa=Y&userFlatFee=0&userPercentFee=0&creditCardGatewayFlatFeeKey=0&creditCardGatewayPercentFeeKey=0"
                + "&minDeposit=1&maxDeposit=100&" + settings + "&Save=Save").contains("payment gateway has been saved and appears to be valid"));
        // A fresh client with its own cookie store acts as the user's own session, apart from the
        // admin's.
        HttpClient browser = browser();
        // The sign-in page is fetched before posting to it, with the cookie manager keeping
        // whatever session that GET starts.
        browser.send(HttpRequest.newBuilder(URI.create(base + "action/user/UserLoginAction")).build(), HttpResponse.BodyHandlers.ofString());
        post(browser, "action/user/UserLoginAction", "username=" + user + "&password=123&sign_in=x");
        // Starts a 10.00 deposit into purse 11; the response is the page on the way to the
        // gateway.
        String toGateway = post(browser, "action/user/UserCreditCardConfirmAction", "purseKey=11&depositValue=10");
        if (!Pattern.compile(tranKey).matcher(toGateway).find()) {
            // a gateway that is posted no form is reached through a redirect
            toGateway = send(browser, "action/user/UserCreditCardRemoteDepositAction", "add_value=x").headers().firstValue("Location").orElse(toGateway);
        }
        // Group 1 is the digits of the transaction key that the result must name.
        Matcher tran = Pattern.compile(tranKey).matcher(toGateway);
        assertTrue(tran.find(), toGateway);

        // the gateway's result comes back once from the gateway and once more with the user's return (or a reload)
        for (int i = 0; i < 2; i++) {
            // The result goes back as a GET in the user's session, as the browser brings the user
            // back from the gateway.
            if (returnTo != null) {
                browser.send(HttpRequest.newBuilder(URI.create(base + returnTo + "?" + String.join("&", result.apply(tran.group(1))))).build(),
                        HttpResponse.BodyHandlers.ofString());
                continue;
            }
            // The result fields become PostBack's program arguments; its output file is shown if
            // it fails or runs past two minutes.
            Process postBack = java(home, PostBack.class.getName(), result.apply(tran.group(1)));
            assertTrue(postBack.waitFor(2, TimeUnit.MINUTES) && postBack.exitValue() == 0,
                    Files.readString(home.resolve(PostBack.class.getName() + ".out")));
        }
        String account = post(browser, "action/user/UserAccountViewAction", "");
        // 15.00 is 5.00 plus one 10.00 credit; crediting the repeated result as well would show
        // 25.00.
        assertTrue(account.matches("(?s).*Campus Quota</td><td>15.00.*"), account);
    }

    @Test
    void aDepositRejectedTwiceOrAfterItWasCreditedIsReversedOnce() throws Exception {
        // Payflow Link is made the active gateway, so the transaction key shows in the USER1 form
        // field.
        assertTrue(post(admin, "action/creditcard/PayflowLinkGatewaySaveAction", "creditCardGatewayKey=-1&name=Gateway&active=Y"
                + "&userAgreementURL=NONE&acceptsVisa=Y&userFlatFee=0&userPercentFee=0&creditCardGatewayFlatFeeKey=0"
                + "&creditCardGatewayPercentFeeKey=0&minDeposit=1&maxDeposit=100&clientUserName=u&clientVendor=v&partnerKey=PayPal"
                + "&environmentKey=0&Save=Save").contains("payment gateway has been saved and appears to be valid"));
        // A baseline count, since earlier tests in the class may already have written such rows.
        int reversals = failedAuthLedgerRows();
        // the admin's manual verification: BJOHNSON's deposit rejected twice, RED's confirmed and then rejected
        for (String[] user : new String[][] { { "BJOHNSON", "Rejected", "Rejected" }, { "RED", "Confirmed", "Rejected" } }) {
            HttpClient browser = browser();
            browser.send(HttpRequest.newBuilder(URI.create(base + "action/user/UserLoginAction")).build(), HttpResponse.BodyHandlers.ofString());
            post(browser, "action/user/UserLoginAction", "username=" + user[0] + "&password=123&sign_in=x");
            Matcher tran = Pattern.compile("name=\"USER1\" value=\"(\\d+)\"").matcher(post(browser, "action/user/UserCreditCardConfirmAction",
                    "purseKey=11&depositValue=10"));
            assertTrue(tran.find(), user[0]);
            // Each entry after the user name is sent in turn as the admin's verdict on that user's
            // transaction.
            for (int i = 1; i < user.length; i++) {
                post(admin, "action/creditcard/CreditCardTranVerifyAction", "ccTranKey=" + tran.group(1) + "&manualVerification=" + user[i]
                        + "&confirmVerification=x");
            }
        }
        // one reversal, a credit and a debit, for the first rejection of BJOHNSON's deposit alone
        assertEquals(reversals + 2, failedAuthLedgerRows());
    }

    /**
     * Counts the ledger rows of type CCF straight from the scratch database on the local MySQL
     * server.
     */
    private static int failedAuthLedgerRows() throws Exception {
        try (Connection c = DriverManager.getConnection(DatabaseDriver.JDBC_MYSQL.createUrl("127.0.0.1:3306", database), "root", "");
             ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM TranLedger WHERE TranType = 'CCF'")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * What CreditCardPostBackServlet hands on for a post to /CreditCardConfirm (past its licence check, which an unlicensed
     * GTX does not pass): the posted name=value fields, also as the query string, to the active gateway. Run as a program
     * of its own against the running GTX's database.
     */
    public static final class PostBack {
        /**
         * The properties, caches and system data source must be open before the active gateway can
         * be read from the database and cached.
         */
        public static void main(String[] fields) throws Exception {
            SystemProperties.getInstance().open();
            CacheManager.getInstance().initialize();
            ValviZoDataSource.getInstance().openSystemDataSource();
            // as the GTX does at its start
            CacheManager.getCreditCardGatewayCache().updateActiveCreditCardGatewayCache(new CreditCardGatewayDataBean().getActiveGateway());
            // Each field is split at its first '=', so a value may contain '='; a repeated name
            // keeps its last value.
            Map<String, String> posted = new HashMap<String, String>();
            for (String field : fields) {
                posted.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
            }
            // getParameter answers from the map, and getQueryString joins the fields with '&';
            // every other method of the request returns null.
            HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                    new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> method.getName().equals("getParameter")
                            ? posted.get(args[0]) : method.getName().equals("getQueryString") ? String.join("&", fields) : null);
            // Every method of the response returns null, so nothing it is given reaches a client.
            HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
                    new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> null);
            new CreditCardManager().processPostBack(request, response);
            ValviZoDataSource.getInstance().close();
            // Exits with 0 after closing the data source; the test takes that exit value as
            // success.
            System.exit(0);
        }
    }

    /**
     * Each client keeps its own cookies, so each is a separate signed-in session.
     */
    private static HttpClient browser() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    private static String post(HttpClient browser, String path, String form) throws Exception {
        return send(browser, path, form).body();
    }

    /**
     * The form is sent as given with a URL-encoded content type, so callers must pass values that
     * are already safe in a query string.
     */
    private static HttpResponse<String> send(HttpClient browser, String path, String form) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build();
        return browser.send(request, HttpResponse.BodyHandlers.ofString());
    }
}
