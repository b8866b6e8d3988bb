/*
 * Tests the system pages of the Control Center on one GTX started once for the whole class.
 * Directory, update-site and database back ends are started around it in start and torn down in
 * stopGtx. The per-class lifecycle gives every test the same instance, so all tests share one
 * server, one database and one signed-in admin session (browser), and a change one test makes
 * stays visible to the tests after it. The two extra clients, policyReader and agentReader, are
 * admins with narrower rights. Pages are filled in with fields, which scrapes a form the way a
 * browser would send it. submit and post send it, and some results are read back straight from the
 * database over JDBC.
 */
package com.valvizo.launcher;

import static com.valvizo.launcher.ControlCenterSignInTest.find;
import static com.valvizo.launcher.ControlCenterSignInTest.firstPage;
import static com.valvizo.launcher.ControlCenterSignInTest.freePort;
import static com.valvizo.launcher.ControlCenterSignInTest.scratchDatabase;
import static com.valvizo.launcher.ControlCenterSignInTest.sql;
import static com.valvizo.launcher.ControlCenterSignInTest.startGtx;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.stub.webcheck.UpdateSiteStub;
import com.valvizo.system.Version;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ACLPermission;

import java.net.CookieManager;
import java.net.InetAddress;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/**
 * The system side of the Control Center through the dispatch servlet of one GTX (GTXLauncher in a
 * child JVM on a fresh MariaDB database): each job fills in the forms the views show, as a browser
 * would, and posts them. A directory (UnboundID's in-memory server) and the update site stand-in
 * run on the loopback address; the GS3 database of the upgrade is a PostgreSQL database.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ControlCenterSystemTest {

    /**
     * These initializers run in the constructor. createTempDirectory can throw IOException, which
     * is why the constructor declares throws Exception.
     */
    private final Path home = Files.createTempDirectory("valvizo-cc-system");
    private final String database = "valvizo_ccsys_" + ProcessHandle.current().pid();
    /**
     * This is the full admin's session. start signs it in, and every get, post and submit that
     * names no client uses it.
     */
    private final HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    private InMemoryDirectoryServer directory;
    private UpdateSiteStub updateSite;
    private Process gtx;
    private String base;
    /**
     * These two clients are filled in by start, each signed in as its own admin account with a
     * single read right.
     */
    private HttpClient policyReader;
    private HttpClient agentReader;

    ControlCenterSystemTest() throws Exception {
    }

    @BeforeAll
    void start() throws Exception {
        // The directory serves dc=example,dc=com, with cn=admin and the password secret as the
        // account the LDAP connector searches with. Port 0 on the loopback address lets it take
        // any free port, which getListenPort reports later.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.addAdditionalBindCredentials("cn=admin,dc=example,dc=com", "secret");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        directory = new InMemoryDirectoryServer(config);
        // Entries are added parent first, because each one is placed under the DN of the entry
        // added before it.
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        directory.add("dn: ou=People,dc=example,dc=com", "objectClass: organizationalUnit", "ou: People");
        directory.add("dn: cn=jdoe,ou=People,dc=example,dc=com", "objectClass: inetOrgPerson", "cn: jdoe", "sn: Doe",
                "givenName: Jane", "mail: jdoe@example.com", "userPassword: s3cret");
        directory.startListening();
        // The update-check test expects version 99.0, the note Faster printing and exactly these
        // bytes from this update site.
        updateSite = new UpdateSiteStub(0, Version.getFullVersion(), "99.0", "Faster printing", "new build".getBytes());

        int port = freePort();
        // The export path is where the accounting export test reads its CSV files. webcheck.url
        // points the server's update check at the update site started above.
        gtx = startGtx(home, database, port, "nightly.exports.path=" + home.resolve("exports"), "webcheck.url=" + updateSite.url());
        base = "http://127.0.0.1:" + port;
        firstPage(browser, base + "/action/InitialAction", gtx, home);
        // This signs browser in as the seeded admin. Map.of gives no set order, which does not
        // matter for these two fields.
        post("/action/AdminLoginAction", Map.of("username", "admin", "password", "admin"));
        // signed in before the upgrade test runs, which refuses further admin sign-ins
        policyReader = ControlCenterAccountsTest.adminWith(browser, base + "/action/", "policyreader", ACLCode.SYSTEM_POLICY_ID, ACLPermission.READ.getId());
        // The agent reader can read agents only. The print-server test shows that it is refused
        // saves.
        agentReader = ControlCenterAccountsTest.adminWith(browser, base + "/action/", "agentreader", ACLCode.AGENTS_ID, ACLPermission.READ.getId());
    }

    @AfterAll
    void stopGtx() throws Exception {
        // gtx stays null if start failed before launching the child.
        if (gtx != null) {
            gtx.destroy();
            gtx.waitFor(30, TimeUnit.SECONDS);
        }
        directory.shutDown(true);
        updateSite.close();
        scratchDatabase(database, false);
        // The PostgreSQL database made by the GS3 upgrade test is dropped as well. IF EXISTS
        // covers a run in which that test did not make it.
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "");
             Statement s = c.createStatement()) {
            s.execute("DROP DATABASE IF EXISTS " + database + "_gs3");
        }
    }

    @Test
    void cardSystemConnectorAndCreditCardGatewayAreSetUpAndAGatewayMissingAFieldIsRefused() throws Exception {
        // The licence check stays in force: the unregistered license offers no connector kind.
        assertTrue(get("/action/connector/NewPaymentConnectorAction").contains("The license allows no payment connectors."));

        // The form is drawn for a QuikPAY gateway, and it is posted as a whole to that gateway's
        // save action.
        String form = get("/action/creditcard/NewCreditCardGatewayAction?QuikPAY=QuikPAY");
        // The array holds name and value in turn, as submit takes them. with appends further
        // pairs, which replace any earlier value of the same name.
        String[] fields = { "name", "Campus card", "active", "on", "userAgreementURL", "http://127.0.0.1/agree", "acceptsVisa", "on",
                "userFlatFee", "0.50", "userPercentFee", "0", "creditCardGatewayFlatFeeKey", "0", "creditCardGatewayPercentFeeKey", "0",
                "minDeposit", "1", "maxDeposit", "100", "server", "http://127.0.0.1:9/quikpay", "orderType", "print",
                "orderDescription", "Printing", "retriesAllowed", "2", "Save", "Save" };
        // Leaving out secretKey must bring the form back with that message instead of saving.
        String refused = submit(form, "/action/creditcard/QuikPAYGatewaySaveAction", fields);
        assertTrue(refused.contains("Secret Key required."), refused);
        String list = submit(form, "/action/creditcard/QuikPAYGatewaySaveAction", with(fields, "secretKey", "s3cret"));
        Matcher edit = Pattern.compile("href=\"(/action/creditcard/CreditCardGatewayEditAction[^\"]+)\">Campus card</a>").matcher(list);
        assertTrue(edit.find(), list);
        // The href is HTML-escaped in the page, so &amp; and similar entities are decoded before
        // it is requested.
        String gateway = get(StringEscapeUtils.unescapeHtml(edit.group(1)));
        // The saved gateway is read back: the Visa box is ticked, and the flat fee entered as 0.50
        // is shown as 0.5.
        assertTrue(gateway.contains("name=\"acceptsVisa\" value=\"on\" checked") && gateway.contains("value=\"0.5\""), gateway);
    }

    @Test
    void ldapSignInSourceIsAddedBrowsedAndSignsInAgainstTheDirectory() throws Exception {
        String step1 = get("/action/auth/NewAuthAction?profileTypeKey=0&LDAP=LDAP");
        // Saved without a base DN, the step lists the directory's naming contexts to choose from.
        String chooseBase = submit(step1, "/action/auth/LDAPSaveAction", "ldapName", "Campus directory",
                "ldapServer", "127.0.0.1:" + directory.getListenPort(), "searchUserDN", "cn=admin,dc=example,dc=com",
                "searchPassword", "secret", "Save", "Save");
        // The directory's naming context dc=example,dc=com is offered as a value to choose.
        assertTrue(chooseBase.contains("value=\"dc=example,dc=com\""), chooseBase);
        // The search password is typed again on each step instead of relying on what the page
        // holds in that field.
        String step2 = submit(chooseBase, "/action/auth/LDAPSaveAction", "searchPassword", "secret", "Next", "Next");
        assertTrue(step2.contains("step 2 of 3"), step2);
        // ${User} is left as a literal in the filter. The test sign-in below looks for cn=jdoe
        // with it.
        String step3 = submit(step2, "/action/auth/LDAPSaveAction", "searchAuthFilter", "(cn=${User})", "Next", "Next");
        // givenName is mapped to the first name so that the test sign-in can show Jane Doe.
        String done = submit(step3, "/action/auth/LDAPSaveAction", "firstNameField", "givenName", "defaultClassKey", "2", "Save", "Save");
        assertTrue(done.contains("LDAP connector Campus directory has been saved."), done);

        // The key comes from the ldapKey field on the saved page, and the browse, edit and test
        // requests below use it.
        String ldapKey = field(done, "ldapKey");
        String browsed = submit(get("/action/auth/LDAPEditAction?ldapKey=" + ldapKey), "/action/auth/LDAPSaveAction", "browse", "Browse");
        assertTrue(browsed.contains("ou=People,dc=example,dc=com"), browsed);
        // Test connection is pressed as a browser sends the button the page draws: an image button sends name.x and name.y.
        String edit = get("/action/auth/LDAPEditAction?ldapKey=" + ldapKey);
        // The first group is the button's type and the second its name, as written in the page.
        Matcher button = Pattern.compile("<input type=\"(\\w+)\"[^>]*name=\"(testSearchUserConnectivity)\"").matcher(edit);
        assertTrue(button.find(), edit);
        // An image button is sent as its name plus .x, and any other type under its plain name.
        // Either way the value is 1.
        String tested = submit(edit, "/action/auth/LDAPSaveAction", "searchPassword", "secret", button.group(2) + ("image".equals(button.group(1)) ? ".x" : ""), "1");
        assertTrue(tested.contains("Connection to 127.0.0.1:" + directory.getListenPort() + " succeeded."), tested);
        // The context is the URL-encoded DN cn=jdoe,ou=People,dc=example,dc=com, whose mail
        // attribute should be listed.
        String attributes = get("/action/LDAPAttributeBrowserAction?ldapKey=" + ldapKey + "&context=cn%3Djdoe%2Cou%3DPeople%2Cdc%3Dexample%2Cdc%3Dcom");
        assertTrue(attributes.contains("jdoe@example.com"), attributes);

        String test = get("/action/auth/AuthProfileViewTestAction?profileTypeKey=0");
        // No profile is typed in, so the select on the test page is sent with its selected or
        // first option, as a browser would. The right and wrong passwords are then checked against
        // the directory's userPassword.
        String signedIn = submit(test, "/action/auth/AuthProfilePerformTestAction", "username", "jdoe", "password", "s3cret", "test", "Test");
        assertTrue(signedIn.contains("Authenticated as jdoe (Jane Doe,"), signedIn);
        String refused = submit(test, "/action/auth/AuthProfilePerformTestAction", "username", "jdoe", "password", "wrong", "test", "Test");
        assertTrue(refused.contains("Authentication failed."), refused);

        // The browsers take the LDAP pages' rights: an anonymous visitor sees nothing, an admin who may only read the
        // system policy browses but cannot make an entry the base DN, the full admin can.
        HttpClient anonymous = visitor();
        // The same attribute page is asked for by a session with no one signed in and by the
        // policy reader.
        String jdoe = "/action/LDAPAttributeBrowserAction?ldapKey=" + ldapKey + "&context=cn%3Djdoe%2Cou%3DPeople%2Cdc%3Dexample%2Cdc%3Dcom";
        assertFalse(get(anonymous, jdoe).contains("jdoe@example.com"));
        assertTrue(get(policyReader, jdoe).contains("jdoe@example.com"));
        String people = get("/action/LDAPDirectoryBrowserAction?ldapKey=" + ldapKey + "&searchKey=ou%3DPeople%2Cdc%3Dexample%2Cdc%3Dcom");
        // Both the anonymous visitor and the policy reader press Use as base DN on the People
        // entry. The base DN read from the database must stay unchanged afterwards.
        for (HttpClient other : List.of(anonymous, policyReader)) {
            submit(other, people, "/action/LDAPDirectoryBrowserAction", "use", "Use as base DN");
        }
        assertEquals("dc=example,dc=com", baseDN(ldapKey));
        // Only the full admin's press stores ou=People as the connector's base DN.
        submit(browser, people, "/action/LDAPDirectoryBrowserAction", "use", "Use as base DN");
        assertEquals("ou=People,dc=example,dc=com", baseDN(ldapKey));
    }

    @Test
    void anAdminWhoMayOnlyReadAgentsCannotSaveAPrintServerAndTheDeveloperToolsNeedAnAdmin() throws Exception {
        String action = "/action/printserver/PrintServerSaveAction";
        // The fields are scraped from the page as the agent reader sees it. printServerKey comes
        // from that page if it draws one.
        Map<String, String> server = fields(get(agentReader, "/action/printserver/PrintServerEditAction"), action, "printServerName", "Reading room", "Save", "Save");
        assertTrue(post(agentReader, action, server).contains("You are not authorized to access that resource."));
        // Without the key, the same post asks for a new print server, and that must be refused
        // too.
        server.remove("printServerKey");
        assertTrue(post(agentReader, action, server).contains("You are not authorized to access that resource."));
        String saved = submit(get("/action/printserver/PrintServerEditAction"), action, "printServerName", "Reading room", "Save", "Save");
        assertTrue(saved.contains("Print Server: Reading room has been sucessfully saved"), saved);
        // The saved page carries the new server's key, so this post is a rename of an existing
        // server by the agent reader, which must be refused.
        assertTrue(submit(agentReader, saved, action, "printServerName", "Renamed", "Save", "Save").contains("You are not authorized to access that resource."));

        // A session with no one signed in must not get the Developer Tools page, while the admin's
        // session does.
        assertFalse(get(visitor(), "/action/DevToolsAction").contains("Developer Tools"));
        assertTrue(get("/action/DevToolsAction").contains("<title>Developer Tools"));
    }

    @Test
    void brandingIsCopiedChangedAndMadeCurrentAndTheSystemPolicyIsSaved() throws Exception {
        // The first controlCenterBrandingKey linked from the list is opened, and Copy is pressed
        // on it.
        String stock = get("/action/webbranding/ControlCenterBrandingEditAction?controlCenterBrandingKey=" + firstKey(
                get("/action/webbranding/ControlCenterBrandingListAction"), "controlCenterBrandingKey"));
        // Copy answers with the copy's edit page, which carries the copy's own key and a name
        // ending in Copy.
        String edit = submit(stock, "/action/webbranding/ControlCenterBrandingFunctionsAction", "Copy", "Copy");
        assertTrue(edit.contains("value=\"ValviZo Copy\""), edit);
        String copy = "/action/webbranding/ControlCenterBrandingEditAction?controlCenterBrandingKey=" + field(edit, "controlCenterBrandingKey");
        submit(edit, "/action/webbranding/ControlCenterBrandingFunctionsAction", "name", "Campus", "pageHeaderBg", "#123456", "Save", "Save");
        assertTrue(get(copy).contains("value=\"#123456\""));
        // The copy's page is fetched again so the Make Current post carries the saved values.
        submit(get(copy), "/action/webbranding/ControlCenterBrandingFunctionsAction", "Make Current", "Make Current");
        String list = get("/action/webbranding/ControlCenterBrandingListAction");
        assertTrue(list.contains(">Campus</a> (current)"), list);

        String policy = get("/action/SystemPolicyEditAction");
        // An admin session timeout of 0 is refused with the whole-number message.
        assertTrue(submit(policy, "/action/SystemPolicySaveAction", "adminSessionTimeout", "0", "Save", "Save")
                .contains("The value of adminSessionTimeout must be a whole number of at least 1."));
        String saved = submit(policy, "/action/SystemPolicySaveAction", "siteName", "North Campus", "fiscalYearEnd", "06/30", "Save", "Save");
        assertTrue(saved.contains("The System Policy has been saved.") && saved.contains("value=\"North Campus\""), saved);
        // Each SMTP setting changed alone is written.
        for (String[] smtp : new String[][] { { "smtpProtocol", "smtps" }, { "smtpPort", "2525" }, { "smtpPassword", "s3cret" } }) {
            // Each save starts from a freshly drawn policy page, so only one SMTP setting differs
            // from what is stored.
            submit(get("/action/SystemPolicyEditAction"), "/action/SystemPolicySaveAction", smtp[0], smtp[1], "Save", "Save");
            // The setting's name is also the column of SystemPolicy that is read back.
            try (Connection c = DriverManager.getConnection(DatabaseDriver.JDBC_MYSQL.createUrl("127.0.0.1:3306", database), "root", "");
                 ResultSet rs = c.createStatement().executeQuery("SELECT " + smtp[0] + " FROM SystemPolicy")) {
                assertTrue(rs.next() && smtp[1].equals(rs.getString(1)), smtp[0]);
            }
        }
    }

    @Test
    void aBrandingNameWithAccentsSavedFromItsFileUploadFormKeepsItsLetters() throws Exception {
        String stock = get("/action/webbranding/ControlCenterBrandingEditAction?controlCenterBrandingKey=" + firstKey(
                get("/action/webbranding/ControlCenterBrandingListAction"), "controlCenterBrandingKey"));
        String edit = submit(stock, "/action/webbranding/ControlCenterBrandingFunctionsAction", "Copy", "Copy");
        List<String> parts = new ArrayList<>();
        // The fields come from the copy's edit page, with the accented name typed in.
        for (Map.Entry<String, String> f : fields(edit, "/action/webbranding/ControlCenterBrandingFunctionsAction", "name", "Zo\u00eb Nord", "Save", "Save").entrySet()) {
            // the page is UTF-8, so the browser sends UTF-8 bytes (the helper writes one byte a char)
            parts.add(f.getKey() + "=" + new String(f.getValue().getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
        }
        // The fields are posted as multipart without a file, like that page's upload form.
        ControlCenterSignInTest.multipart(browser, base + "/action/webbranding/ControlCenterBrandingFunctionsAction", null, parts.toArray(new String[0]));
        String saved = get("/action/webbranding/ControlCenterBrandingEditAction?controlCenterBrandingKey=" + field(edit, "controlCenterBrandingKey"));
        // The name must come back with its ë intact after it is read as UTF-8.
        assertTrue(saved.contains("value=\"Zo\u00eb Nord\""), saved);
    }

    @Test
    void accountingExportWritesTheDayToCsvFilesAndPurgeRemovesOldTransactions() throws Exception {
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // A single deposit row dated yesterday at noon is written directly, taking the lowest
        // PurseKey in Purse. Its TranKey is 900001 so it can be found in the export.
        sql(database, "INSERT INTO TranHistory (TranKey, TranSeq, AccountKey, AccountType, PurseKey, TranDate, TranType, Debit, Credit,"
                + " UpdateDate, UpdateByUserID) SELECT 900001, 1, 1, 'U', MIN(PurseKey), '" + yesterday + " 12:00:00', 'DEP', 0, 5,"
                + " NOW(), 'admin' FROM Purse");
        String page = get("/action/AccountingExportAction");
        // A day given as text rather than yyyy-MM-dd is refused.
        assertTrue(submit(page, "/action/AccountingExportSaveAction", "exportDate", "yesterday", "Export", "Export")
                .contains("The day to export must be given as yyyy-MM-dd."));
        String exported = submit(page, "/action/AccountingExportSaveAction", "exportDate", yesterday.toString(), "Export", "Export");
        // The file names carry the day as eight digits, the ISO date with its dashes removed.
        String stamp = yesterday.toString().replace("-", "");
        assertTrue(exported.contains("TranHistory-" + stamp + ".csv"), exported);
        // The files are written under home/exports, the nightly.exports.path that start gave the
        // server.
        assertTrue(Files.readString(home.resolve("exports/TranHistory-" + stamp + ".csv")).contains("900001"));
        assertTrue(Files.readString(home.resolve("exports/Accounts-" + stamp + ".csv")).contains("admin"));

        String purge = get("/action/PurgeDataAction");
        // A purge without a purge date is refused.
        assertTrue(submit(purge, "/action/PurgeDataAction", "pureTransactions", "on", "purgeData", "Purge")
                .contains("Purge Date must be a valid date."));
        // The purge date is tomorrow in MM/dd/yyyy format, so the row inserted above is older than
        // it and gets purged.
        String purged = submit(purge, "/action/PurgeDataAction", "purgeDate",
                LocalDate.now().plusDays(1).format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy")), "pureTransactions", "on",
                "purgeData", "Purge");
        // Only the one inserted transaction is expected to be purged.
        assertTrue(purged.contains("Purged 1 transactions for 1 accounts."), purged);
    }

    @Test
    void updateCheckFindsTheNewerVersionOnTheUpdateSiteAndDownloadsIt() throws Exception {
        String available = get("/action/webcheck/WebCheckAction");
        assertTrue(available.contains("Version 99.0 is available") && available.contains("Faster printing"), available);
        // The download runs on after the response, so the status page is asked for again every
        // half second, up to 20 times.
        String status = submit(available, "/action/webcheck/WebCheckAction", "downloadUpdate", "Download");
        for (int i = 0; i < 20 && !status.contains("done, saved as"); i++) {
            Thread.sleep(500);
            status = get("/action/webcheck/WebCheckAction");
        }
        assertTrue(status.contains("done, saved as"), status);
        // The download is stored under home/Updates under the new version's number, with the bytes
        // the update site served.
        assertArrayEquals("new build".getBytes(), Files.readAllBytes(home.resolve("Updates/update-99.0.zip")));
    }

    @Test
    void gs3UpgradePagesWalkAnOlderDatabaseIntoThisInstallation() throws Exception {
        String gs3 = database + "_gs3";
        // The GS3 database is made anew in PostgreSQL, as postgres with no password.
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "");
             Statement s = c.createStatement()) {
            s.execute("DROP DATABASE IF EXISTS " + gs3);
            s.execute("CREATE DATABASE " + gs3);
        }
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + gs3, "postgres", "");
             Statement s = c.createStatement()) {
            // The gs3-database.sql resource, found next to this class on the class path, is run in
            // a single execute call.
            s.execute(new String(getClass().getResourceAsStream("gs3-database.sql").readAllBytes(), StandardCharsets.UTF_8));
        }
        String choice = get("/action/upgrade/InitialUpgradeAction");
        String instructions = submit(choice, "/action/upgrade/UpgradeOrConfigureAction", "siteName", "Old Campus",
                "licenseKey", "NOT-A-KEY", "nextStep", "Upgrade From GS3", "Next", "Next");
        // This local database shadows the field of the same name, which is why the MariaDB query
        // below uses this.database.
        String database = submit(instructions, "/action/upgrade/UpgradeFromGS3Action", "Next", "Next");
        String confirmed = submit(database, "/action/upgrade/ConfigureGS3DatabaseAction", "driverClass", "org.postgresql.Driver",
                "server", "127.0.0.1:5432", "database", gs3, "userId", "postgres", "dbPassword", "trusted", "verifyConnection", "Verify");
        // The verify step must report the connection and a count of 1 in the System Policy row.
        assertTrue(confirmed.contains("Connected to " + gs3) && confirmed.contains("<td>System Policy</td><td>1</td>"), confirmed);
        String options = submit(confirmed, "/action/upgrade/UpgradeFromGS3Action", "Next", "Next");
        assertTrue(options.contains(">Print Quota</option>"), options);
        String changes = submit(options, "/action/upgrade/UpgradeConfigureAction", "dequeuedJobs", "3", "Next", "Next");
        assertTrue(changes.contains("<td>Classes</td><td>1</td>"), changes);
        String status = submit(changes, "/action/upgrade/UpgradeFromGS3Action", "Next", "Next");
        // The upgrade runs on in the background. Its status page is polled every half second, up
        // to 60 times, and polling stops at either finished or failed.
        for (int i = 0; i < 60 && !status.contains("The upgrade has finished.") && !status.contains("The upgrade failed"); i++) {
            Thread.sleep(500);
            status = get("/action/upgrade/UpgradeStatusAction");
        }
        assertTrue(status.contains("The upgrade has finished."), status);
        String done = submit(status, "/action/upgrade/UpgradeFromGS3Action", "Next", "Next");
        assertTrue(done.contains("The upgrade from GS3 is done."), done);
        // The site name typed on the first upgrade page ends up in the system policy.
        assertTrue(get("/action/SystemPolicyEditAction").contains("value=\"Old Campus\""));
        // Both GS3 users arrive with their balance: stored balance plus ledger, less the credit account's.
        try (Connection c = DriverManager.getConnection(DatabaseDriver.JDBC_MYSQL.createUrl("127.0.0.1:3306", this.database), "root", "");
             Statement s = c.createStatement();
             ResultSet users = s.executeQuery("SELECT a.AccountID, SUM(t.Credit - t.Debit) FROM Account a JOIN TranLedger t"
                     + " ON t.AccountKey = a.AccountKey WHERE a.AccountID IN ('ALICE', 'BOB') GROUP BY a.AccountID ORDER BY a.AccountID")) {
            List<String> moved = new ArrayList<>();
            while (users.next()) {
                // Trailing zeros are dropped, so a sum of 12.50 is read as 12.5.
                moved.add(users.getString(1) + " " + users.getBigDecimal(2).stripTrailingZeros().toPlainString());
            }
            assertEquals(List.of("ALICE 12.5", "BOB 3.75"), moved);
        }
    }

    private String get(String path) throws Exception {
        return get(browser, path);
    }

    private String get(HttpClient client, String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private String post(String path, Map<String, String> form) throws Exception {
        return post(browser, path, form);
    }

    /**
     * Pairs are URL-encoded as UTF-8 and joined with '&', with none at the end. The map's order is
     * the order sent.
     */
    private String post(HttpClient client, String path, Map<String, String> form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return ControlCenterSignInTest.post(client, base + path, body.toString());
    }

    /** Posts the form of the page that goes to action as a browser would, with the given name/value pairs typed in or pressed. */
    private String submit(String page, String action, String... typed) throws Exception {
        return submit(browser, page, action, typed);
    }

    private String submit(HttpClient client, String page, String action, String... typed) throws Exception {
        // The fields are scraped from the form that posts to action and then posted to that same
        // path.
        return post(client, action, fields(page, action, typed));
    }

    /** A second browser with a session of its own and no one signed in. */
    private HttpClient visitor() throws Exception {
        // The first get gives this client a session cookie of its own, with no one signed in.
        HttpClient visitor = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        get(visitor, "/action/InitialAction");
        return visitor;
    }

    private String baseDN(String ldapKey) throws Exception {
        try (Connection c = DriverManager.getConnection(DatabaseDriver.JDBC_MYSQL.createUrl("127.0.0.1:3306", database), "root", "");
             PreparedStatement s = c.prepareStatement("SELECT BaseDN FROM LDAP WHERE LDAPID = ?")) {
            // The key read from the page is the LDAPID of the row whose BaseDN is returned.
            s.setInt(1, Integer.parseInt(ldapKey));
            ResultSet rs = s.executeQuery();
            assertTrue(rs.next());
            return rs.getString(1);
        }
    }

    /** The fields a browser sends with the form of the page that goes to action, with the given name/value pairs typed in or pressed. */
    private static Map<String, String> fields(String page, String action, String... typed) {
        // The form is chosen by its exact action attribute, not by its position in the page.
        Matcher form = Pattern.compile("<form[^>]*action=\"" + Pattern.quote(action) + "\"[^>]*>(.*?)</form>", Pattern.DOTALL).matcher(page);
        assertTrue(form.find(), "no form for " + action + " in:\n" + page);
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher input = Pattern.compile("<input([^>]*)>").matcher(form.group(1));
        while (input.find()) {
            String name = attribute(input.group(1), "name"), type = attribute(input.group(1), "type");
            boolean unchecked = ("checkbox".equals(type) || "radio".equals(type)) && !input.group(1).contains("checked");
            // Submit, image and file inputs and unticked checkboxes and radios are left out, and
            // only the first input of each name counts. Typed pairs can still add a button.
            if (name != null && !unchecked && !List.of("image", "submit", "file").contains(type) && !fields.containsKey(name)) {
                // A missing value attribute gives null, which valueOf turns into the text null and
                // the replace turns into an empty string. Entities are then decoded.
                fields.put(name, StringEscapeUtils.unescapeHtml(String.valueOf(attribute(input.group(1), "value")).replace("null", "")));
            }
        }
        Matcher select = Pattern.compile("<select name=\"([^\"]*)\"[^>]*>(.*?)</select>", Pattern.DOTALL).matcher(form.group(1));
        while (select.find()) {
            Matcher option = Pattern.compile("<option value=[\"']([^\"']*)[\"']([^>]*)>").matcher(select.group(2));
            String chosen = null;
            while (option.find()) {
                if (chosen == null || option.group(2).contains("selected")) {
                    chosen = option.group(1);
                }
            }
            // The selected or else first option is sent, and a select with no options gives an
            // empty string.
            fields.put(select.group(1), chosen == null ? "" : StringEscapeUtils.unescapeHtml(chosen));
        }
        Matcher area = Pattern.compile("<textarea name=\"([^\"]*)\"[^>]*>(.*?)</textarea>", Pattern.DOTALL).matcher(form.group(1));
        while (area.find()) {
            fields.put(area.group(1), StringEscapeUtils.unescapeHtml(area.group(2)));
        }
        // Typed pairs overwrite a scraped value in place or are added at the end. An odd count
        // throws on the last name.
        for (int i = 0; i < typed.length; i += 2) {
            fields.put(typed[i], typed[i + 1]);
        }
        return fields;
    }

    private static String attribute(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=(?:\"([^\"]*)\"|'([^']*)')").matcher(tag);
        // There are no defaults here: a missing attribute gives null. An input with no type is
        // therefore kept like a text field.
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static String field(String page, String name) {
        // The name and value attributes must be double-quoted and stand in that order with one
        // space between them.
        return find(page, "name=\"" + name + "\" value=\"([^\"]*)\"");
    }

    private static String firstKey(String page, String name) {
        // This returns the digits of the first name=number followed by a quote in the page, such
        // as the key in an href.
        return find(page, name + "=(\\d+)\"");
    }

    private static String[] with(String[] fields, String... more) {
        List<String> all = new ArrayList<>(List.of(fields));
        all.addAll(List.of(more));
        return all.toArray(new String[0]);
    }
}
