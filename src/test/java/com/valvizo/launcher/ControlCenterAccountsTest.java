/*
 * Drives the running server's admin pages over HTTP and checks the pages that come back: creating,
 * editing and deleting accounts, importing users from CSV, crediting purses and closing the
 * cashier drawer, connector and PayPoint forms, and admins who may only view. All tests share one
 * static cookie-holding client that signs in once in signIn, one server process and one scratch
 * database, so rows made by one test stay for the others. For that reason each test uses login
 * names of its own (ann, bob, gwen, frank…), so its searches and regex captures find only its own
 * rows. Account and class keys are never assumed; each is read from a returned page with find and
 * fed into the next request. The helpers adminWith and importUsers bundle multi-request flows, and
 * get and post wrap requests against base.
 */
package com.valvizo.launcher;

import static com.valvizo.launcher.ControlCenterSignInTest.find;
import static com.valvizo.launcher.ControlCenterSignInTest.firstPage;
import static com.valvizo.launcher.ControlCenterSignInTest.freePort;
import static com.valvizo.launcher.ControlCenterSignInTest.multipart;
import static com.valvizo.launcher.ControlCenterSignInTest.scratchDatabase;
import static com.valvizo.launcher.ControlCenterSignInTest.sql;
import static com.valvizo.launcher.ControlCenterSignInTest.startGtx;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.valvizo.stub.cardsystems.CSXMLStub;
import com.valvizo.stub.cardsystems.CardSystemStub;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Control Center's account and money pages through the dispatch servlet of a GTX started as in
 * ControlCenterSignInTest, signed in as the seeded admin (who also holds the cashier role). The
 * GTX runs unlicensed, so the quota feature's user classes are not offered on the account page;
 * the import page puts users in the seeded Default User Class, whose Quota purse the cashier credits.
 * Card-system connectors and a card-system purse (pay methods behind the licence) are rows put in
 * the database, the CBORD CS Gold XML connector pointed at its stand-in.
 */
class ControlCenterAccountsTest {

    /**
     * JUnit fills this static directory once for the whole class, before signIn, so the server's
     * home stays the same for every test.
     */
    @TempDir
    static Path home;
    /**
     * The scratch database name, set in signIn and dropped in stop.
     */
    private static String database;
    private static Process gtx;
    private static String base;
    private static final HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    @BeforeAll
    static void signIn() throws Exception {
        // The process id is in the name, so two runs alive at the same time on one machine do not
        // share a database.
        database = "valvizo_accounts_" + ProcessHandle.current().pid();
        // The same port value is given to the server and used to build base, so both point at one
        // listener.
        int port = freePort();
        gtx = startGtx(home, database, port);
        base = "http://127.0.0.1:" + port + "/action/";
        // The initial page goes through the same cookie-holding client before signing in, so any
        // session it opens carries into the login post.
        firstPage(browser, base + "InitialAction", gtx, home);
        // If sign-in fails here, setup fails, and no test runs without an admin session.
        assertTrue(post("AdminLoginAction", "username=admin&password=admin").contains("<title>Control Center"));
    }

    @AfterAll
    static void stop() throws Exception {
        // The server process is ended and waited on, for up to 30 seconds, before its database is
        // scratched.
        gtx.destroy();
        gtx.waitFor(30, TimeUnit.SECONDS);
        scratchDatabase(database, false);
    }

    @Test
    void accountIsCreatedEditedAndPutInAClassFromItsPage() throws Exception {
        // A blank edit page, with no accountKey, offers the class list used by the save below.
        String blank = get("AccountEditAction");
        assertTrue(blank.contains("New Account") && blank.contains("Default Admin Class"), blank);
        assertFalse(blank.contains("Default User Class"), "user classes need the quota licence");

        // With accountKey=-1 the save makes a new account. The matching password and passwordAgain
        // are both sent.
        String saved = post("AccountSaveAction", "accountKey=-1&loginName=ann&firstName=Ann&lastName=Lee&password=abc&passwordAgain=abc"
                + "&classKey=-1&active=on&Save=Save");
        assertTrue(saved.contains("ann account has been saved successfully"), saved);
        // The new account's key is read from the hidden field of the page the save returns. The
        // edit, membership and removal posts below all reuse it.
        String key = find(saved, "name=\"accountKey\" value=\"(\\d+)\"");
        // the message box sits in the header's white text: it sets its own dark text colour
        String css = browser.send(HttpRequest.newBuilder(URI.create(base).resolve("/common/common.css.jsp")).build(), HttpResponse.BodyHandlers.ofString()).body();
        // The regex takes the declarations between the braces of the first rule whose selector
        // starts with #actionMessage. The colour is looked for only inside that rule.
        assertTrue(find(css, "#actionMessage[^{]*\\{([^}]*)\\}").contains(" color: #222;"), css);

        // The edit sends no password fields and changes only lastName, Lee to Leigh. The page
        // shows the stored value back in its input.
        String edited = post("AccountSaveAction", "accountKey=" + key + "&loginName=ann&firstName=Ann&lastName=Leigh&active=on&Save=Save");
        assertTrue(edited.contains("value=\"Leigh\""), edited);
        // a validator's message shows the page again with its paged lists
        String refused = post("AccountSaveAction", "accountKey=" + key + "&loginName=&firstName=Ann&lastName=Leigh&active=on&Save=Save");
        assertTrue(refused.contains("A login name needs to be specified.") && refused.contains("<h2>Sign-ins</h2>"), refused);

        // Membership is added and then removed with the same classKey. The removeMember button is
        // on the page only while the membership exists, so its presence and then its absence show
        // each step.
        String member = post("AccountUpdateMemberAction", "accountKey=" + key + "&classKey=1&addMember=Add");
        assertTrue(member.contains("class membership has been updated") && member.contains("name=\"removeMember\""), member);
        String removed = post("AccountUpdateMemberAction", "accountKey=" + key + "&classKey=1&removeMember=Remove");
        assertTrue(removed.contains("Class Member has been deleted") && !removed.contains("name=\"removeMember\""), removed);
    }

    @Test
    void emptyLoginNameShowsTheValidatorsMessageOnTheAccountPage() throws Exception {
        get("AccountEditAction");
        // The entered first name comes back in the form. The search that follows proves that no
        // account named Bea was stored.
        String refused = post("AccountSaveAction", "accountKey=-1&loginName=&firstName=Bea&password=abc&passwordAgain=abc&Save=Save");
        assertTrue(refused.contains("A login name needs to be specified.") && refused.contains("value=\"Bea\""), refused);
        assertTrue(get("AccountSearchAction?search=Search&firstName=Bea").contains("<p>0 account(s) found.</p>"));
    }

    @Test
    void theReturnToLinkOfASavedTransactionNoteOpensThatNote() throws Exception {
        // The note form comes from the page fetched with key -1, and submit posts it with the ID,
        // Note and Save values given.
        String saved = ControlCenterSignInTest.submit(browser, base, get("TranNoteEditAction?tranNoteKey=-1"), "ID=WAIVE", "Note=Late fee waived", "Save=Save");
        assertTrue(saved.contains("Transaction Note has been saved"), saved);
        // The captured group is the path after /action/. get appends it to base, so the link opens
        // the same note it names.
        String link = find(get("AdminHomeAction"), "<option value='/action/([^']*)'>Transation Note: Late fee waived<");
        String note = get(link);
        assertTrue(note.contains("name=\"ID\" value=\"WAIVE\"") && note.contains("name=\"Note\" value=\"Late fee waived\""), note);
    }

    @Test
    void importedUserIsCreditedAtTheCashierFoundInTheJournalAndTheDrawerClosed() throws Exception {
        get("importusers/ImportUsersInitialAction");
        // the CSV file in the import page's file field, with its Next button
        String columns = multipart(browser, base + "importusers/ImportUsersConfigureAction",
                new String[] { "csvFile", "users.csv", "text/csv", "login,first,last\nbob,Bob,Burns\ncara,Cara,Cole\n" }, "submitAction=Next");
        assertTrue(columns.contains("<td>bob</td>") && columns.contains("Default User Class"), columns);
        // the balance purse list offers only pay methods the licence allows: none without a key
        assertTrue(Pattern.compile("<select name=\"purseIndex\"[^>]*></select>").matcher(columns).find(), columns);
        // Each ...Index field names a CSV header or noField. Here login, first and last map to
        // their columns, and the rest fall back to defaults such as passwordDefault=pw1 and
        // classDefault=2.
        String imported = post("importusers/ImportUsersAction", "accountIdIndex=login&firstNameIndex=first&lastNameIndex=last"
                + "&emailIndex=noField&cardNoIndex=noField&passwordIndex=noField&refNumIndex=noField&classNameIndex=noField&balanceIndex=noField"
                + "&siteIndex=noField&groupIndex=noField&regionIndex=noField&customerIndex=noField&resellerIndex=noField&vendorIndex=noField"
                + "&accessIndex=noField&purseIndex=0&passwordDefault=pw1&refNumDefault=&classDefault=2&importType=importAdd"
                + "&scheduleQuotas=suppressScheduleQuotas&submitAction=Import");
        // Two data rows, bob and cara, give the count 2.
        assertTrue(imported.contains("2 users successfully imported"), imported);
        // The key comes from the link around bob's login on the result page.
        String key = find(imported, "accountKey=(\\d+)\">bob<");

        String account = get("AccountEditAction?accountKey=" + key);
        assertTrue(account.contains("Default User Class"), account);
        // The first option of the purseKey select is taken. It is the only purse checked in the
        // rest of this test.
        String purseKey = find(account, "name=\"purseKey\"[^>]*>\\s*<option value=\"(\\d+)\"");
        String adjust = "AccountUpdatePurseAction";
        // Only purseBalanceChange varies between the three adjustments below. Note, payment type
        // and button stay the same.
        String form = "accountKey=" + key + "&purseKey=" + purseKey + "&tranNoteKey=Other&otherNote=desk&cashierPaymentType=C&adjustBalance=Adjust";
        // A change of 0 is refused as no amount, not applied as a zero credit.
        assertTrue(post(adjust, form + "&purseBalanceChange=0").contains("No purse balance change amount has been specified"));
        String credited = post(adjust, form + "&purseBalanceChange=12.50");
        // The credit of 12.50 on a new, empty purse shows as a balance of 12.50.
        assertTrue(credited.contains("The purse balance has been updated.") && credited.contains("<td>12.50</td>"), credited);
        // A withdrawal of 20 against 12.50 would leave -7.50. It is refused, and the balance cell
        // still reads 12.50.
        String overdrawn = post(adjust, form + "&purseBalanceChange=-20");
        assertTrue(overdrawn.contains("did not update") && overdrawn.contains("<td>12.50</td>"), overdrawn);

        String journal = get("transaction/CashierJournalListingAction");
        // After bob's 12.50 Deposit row, the lazy .*? stops at the nearest inquiry link. That
        // link's tranKey belongs to the deposit row.
        String tranKey = find(journal, "Deposit</td>\\s*<td>bob</td><td>12.50</td>.*?TranInquiryAction\\?tranKey=(\\d+)");
        String inquiry = get("transaction/TranInquiryAction?tranKey=" + tranKey);
        // The inquiry page must name the account holder (bob), the cashier (admin) and the
        // transaction type.
        assertTrue(inquiry.contains("<td>bob</td>") && inquiry.contains("<td>admin</td>") && inquiry.contains("Quota Cashier Deposit"), inquiry);
        // Before closing, the oversight page lists the drawer's 12.50 in the Quota purse.
        assertTrue(get("transaction/CashierOversightAction").contains("Quota: 12.50"));

        // Closing moves the 12.50 out. The page then no longer shows it, and a second close finds
        // nothing.
        String closed = post("transaction/CashierCloseDrawerAction", "closeDrawer=Close");
        assertTrue(closed.contains("Closed out 12.50 in purse Quota") && closed.contains("CloseOut"), closed);
        assertFalse(get("transaction/CashierOversightAction").contains("Quota: 12.50"));
        assertTrue(post("transaction/CashierCloseDrawerAction", "closeDrawer=Close").contains("The drawer is empty"));
    }

    @Test
    void aWithdrawalTheBalanceCannotCoverIsNeitherJournaledNorMailedAsDone() throws Exception {
        // GreenMail listens for SMTP on a free local port, with the user and password the policy
        // below signs in with.
        GreenMail mail = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
                .withConfiguration(GreenMailConfiguration.aConfig().withUser("gtx@localhost", "secret"));
        mail.start();
        try {
            // The full policy form is posted with the SMTP host, port and credentials pointed at
            // the GreenMail server. Mail the server sends then lands there.
            assertTrue(post("SystemPolicySaveAction", "siteName=ValviZo&logLevel=W&adminSessionTimeout=60&userSessionTimeout=30&backupLimit=14"
                    + "&exportRetainDays=14&jobHistoryLifeSpan=0&sessionHistoryLife=120&logExpiry=30&logMessageExpiry=30&creditLimit=0"
                    + "&notifyAmount=0&smtpHost=127.0.0.1&smtpProtocol=smtp&smtpPort=" + mail.getSmtp().getPort() + "&smtpEmail=gtx@localhost"
                    + "&smtpPassword=secret&lostPasswordLifetime=2&Save=Save").contains("The System Policy has been saved"));
            // A CSV with only a login column. importUsers supplies the defaults, and this call
            // adds no balance.
            String key = find(importUsers("login\ngwen\n", "&balanceIndex=noField&importType=importAdd"), "accountKey=(\\d+)\">gwen<");
            // An email address is saved on gwen's account, so a receipt could be mailed if the
            // withdrawal were done.
            String account = post("AccountSaveAction", "accountKey=" + key + "&loginName=gwen&email=gwen@example.org&active=on&Save=Save");
            // A withdrawal of 5 from a purse with no credit, with emailReceipt on.
            String withdrawn = post("AccountUpdatePurseAction", "accountKey=" + key + "&purseKey="
                    + find(account, "name=\"purseKey\"[^>]*>\\s*<option value=\"(\\d+)\"") + "&tranNoteKey=Other&otherNote=desk"
                    + "&cashierPaymentType=C&emailReceipt=on&purseBalanceChange=-5&adjustBalance=Adjust");
            assertTrue(withdrawn.contains("did not update"), withdrawn);
            // waitForIncomingEmail returns false when one message has not arrived within 2000 ms.
            // A mailed receipt would make it true.
            assertFalse(mail.waitForIncomingEmail(2000, 1), "a receipt was mailed for a withdrawal that was not made");
            assertFalse(Pattern.compile("Withdraw</td>\\s*<td>gwen</td>").matcher(get("transaction/CashierJournalListingAction")).find());
        } finally {
            // Stopping in finally frees the SMTP port even when an assertion above fails.
            mail.stop();
        }
    }

    @Test
    void theDefaultAdminAccountIsNotDeletedFromItsPage() throws Exception {
        // Account key 1 is the admin, as the check below it confirms from the stored login name.
        // The Delete button is posted instead of Save.
        String refused = post("AccountSaveAction", "accountKey=1&loginName=admin&Delete=Delete");
        assertTrue(refused.contains("deleting the default admin account is not allowed"), refused);
        assertTrue(get("AccountEditAction?accountKey=1").contains("name=\"loginName\" value=\"admin\""));
    }

    @Test
    void importLeavingTheEmptyPurseListUnsetImportsTheUsers() throws Exception {
        // the browser sends no purseIndex for the empty purse list
        String imported = importUsers("login\nellen\n", "&balanceIndex=noField&importType=importAdd");
        assertTrue(imported.contains("1 user successfully imported"), imported);
    }

    @Test
    void reimportingABalanceInUpdateModeCreditsItOnlyOnce() throws Exception {
        String imported = "";
        // The same one-row CSV is imported twice in update mode with a balance of 5.00. Credited
        // twice, the balance would read 10.00; credited once, it reads 5.00.
        for (int run = 0; run < 2; run++) {
            imported = importUsers("login,balance\nfrank,5.00\n", "&balanceIndex=balance&purseIndex=0&importType=importUpdate");
            assertTrue(imported.contains("1 user successfully imported"), imported);
        }
        // The loop keeps only the second run's page, and frank's link is read from it.
        String key = find(imported, "accountKey=(\\d+)\">frank<");
        String account = get("AccountEditAction?accountKey=" + key);
        assertTrue(account.contains("<td>5.00</td>") && !account.contains("<td>10.00</td>"), account);
    }

    @Test
    void cancellingTheImportWithoutAFileGoesBackHome() throws Exception {
        get("importusers/ImportUsersInitialAction");
        // The file part has an empty name and body, and Cancel is pressed. The check is that the
        // missing-file message does not stop the cancel.
        String home = multipart(browser, base + "importusers/ImportUsersConfigureAction",
                new String[] { "csvFile", "", "application/octet-stream", "" }, "cancelAction=Cancel");
        assertFalse(home.contains("Please select a file to import from."), home);
        assertTrue(home.contains("<title>Control Center"), home);
    }

    @Test
    void aPayPointIsNotRenamedToTheNameOfAnother() throws Exception {
        String saved = "";
        // After the loop, saved holds South desk's page. Renaming it to North desk must clash with
        // the first PayPoint.
        for (String name : new String[] { "North desk", "South desk" }) {
            saved = ControlCenterSignInTest.submit(browser, base, get("paypoint/PayPointEditAction?payPointKey=-1"), "name=" + name, "Save=Save");
            assertTrue(saved.contains("PayPoint '" + name + "' has been saved"), saved);
        }
        String renamed = ControlCenterSignInTest.submit(browser, base, saved, "name=North desk", "Save=Save");
        assertTrue(renamed.contains("No Duplicate Names are allowed"), renamed);
    }

    @Test
    void cardSystemConnectorsAreShownAndTestedAndACardPurseIsJoinedToOneAtThePayPoint() throws Exception {
        // try-with-resources closes the card-system server when the test ends, even on failure.
        // The connector row below is given the port it reports.
        try (CardSystemStub csGold = new CSXMLStub().start(0)) {
            // Account dana holds 12.50, the amount the connector test below must report.
            csGold.account("dana", "12.50");
            // Rows are put in directly: class 901, purse 901 in that class, and connector accounts
            // 902 and 903, each with a settings row keyed by the same AccountKey. Purse 901 and
            // account 902 are the keys the PayPoint part joins.
            sql(database, "INSERT INTO ValviZoClass (ClassKey, ClassName, ClassType, ParentClassKey, UpdateDate, UpdateByUserID) VALUES (901, 'Card Users', 'U', -1, NOW(), 'test')",
                    "INSERT INTO Purse (PurseKey, ClassKey, PayMethod, PurseName, Active, UpdateDate, UpdateByUserID, CreditLimit) VALUES (901, 901, 17, 'Campus Card', 'Y', NOW(), 'test', 0)",
                    "INSERT INTO Account (AccountKey, AccountID, UpdateDate, UpdateByUserID, EntityType) VALUES (902, 'Campus XML', NOW(), 'test', 15)",
                    "INSERT INTO CBORDCSXML (AccountKey, Server, Port, TLS, Timeout, OperatorNo, VendorName, AllowIdAsAccountNo, Location, PlanCode, AllowOffline)"
                    + " VALUES (902, '127.0.0.1', " + csGold.getPort() + ", 'N', 5000, '1', 'ValviZo', 'Y', 'Library', 'PRNT', 'N')",
                    "INSERT INTO Account (AccountKey, AccountID, UpdateDate, UpdateByUserID, EntityType) VALUES (903, 'Campus BB', NOW(), 'test', 2)",
                    "INSERT INTO Blackboard (AccountKey, Server, Port, VendorNo, TerminalNo, VersionNo, TenderNo, SecondaryTenderNo, Currency, UnitConversion, TimeOut)"
                    + " VALUES (903, '127.0.0.1', 1, 1, 1, 2, 0, -1, 'USD', 1, 5000)");
            // the Blackboard connector's time-out is kept in milliseconds
            String bb = get("connector/BlackboardEditAction?blackboardKey=903");
            // String.matches must match the whole page, so (?s) lets .* cross line breaks on both
            // sides of the time-out row.
            assertTrue(bb.matches("(?s).*Time-out \\(milliseconds\\)</td><td><input [^>]*value=\"5000\".*"));
            // its unset secondary tender number (-1) shows empty, so the form saves again with only the time-out changed
            String bbSaved = ControlCenterSignInTest.submit(browser, base, bb, "bbTimeOutValue=2500", "Save.x=5", "Save.y=5");
            assertTrue(bbSaved.contains("Successfully saved Blackboard account 'Campus BB'"), bbSaved);
            // Reopening the page shows that 2500 was stored, not just echoed.
            assertTrue(get("connector/BlackboardEditAction?blackboardKey=903").contains("name=\"bbTimeOutValue\" value=\"2500\""));

            // the connector page's test, with the kind of test its form offers first
            String connector = get("connector/CBORDCSXMLEditAction?CSXMLKey=902");
            // The action value is the first option of the page's own action select, so the test
            // posts a value the form offers. The amount is left empty.
            String tested = post("connector/CBORDCSXMLTestAction", "CSXMLKey=902&acctno=dana&amount=&test=Test&action="
                    + find(connector, "<select name=\"action\"[^>]*><option value=\"([^\"]*)\""));
            assertTrue(tested.contains("balance inquiry for account 'Campus XML' returned $12.50"), tested);

            // the PayPoint takes the card purse, joined to the connector its page offers
            String blank = get("paypoint/PayPointEditAction?payPointKey=-1");
            String join = find(blank, "<option value=\"([^\"]*)\" >CBORD CS Gold XML: Campus XML<");
            // List.of is immutable, so the fixed fields are copied into an ArrayList before the
            // per-purse fields are added.
            List<String> fields = new ArrayList<String>(List.of("name=Card desk", "allowedPurseKey=901", "Save=Save"));
            // One tranServerTypeAndKey is added per purseKey row, in page order, so each value
            // lines up with its purse. Only purse 901 gets the connector option; the others are
            // sent empty.
            for (Matcher row = Pattern.compile("name=\"purseKey\" value=\"(\\d+)\"").matcher(blank); row.find(); ) {
                fields.add("tranServerTypeAndKey=" + (row.group(1).equals("901") ? join : ""));
            }
            String saved = ControlCenterSignInTest.submit(browser, base, blank, fields.toArray(new String[0]));
            // The saved page must show the joined connector's option as selected.
            assertTrue(saved.contains("PayPoint 'Card desk' has been saved") && saved.contains("<option value=\"" + join + "\" selected>"), saved);
        }
    }

    @Test
    void importPageShowsNonLatinNamesAsTheFileHoldsThem() throws Exception {
        get("importusers/ImportUsersInitialAction");
        // the file is UTF-8; the multipart body carries its bytes one for one
        String csv = new String("login,first,last\ntimur,Тимур,Петров\nolga,Ольга,Смирнова\n".getBytes(StandardCharsets.UTF_8),
                StandardCharsets.ISO_8859_1);
        String columns = multipart(browser, base + "importusers/ImportUsersConfigureAction",
                new String[] { "csvFile", "users.csv", "text/csv", csv }, "submitAction=Next");
        // The page must show the names as the UTF-8 file held them.
        assertTrue(columns.contains("<td>timur</td><td>Тимур</td><td>Петров</td>") && columns.contains("<td>olga</td><td>Ольга</td>"), columns);
    }

    @Test
    void anAdminWhoMayOnlyViewConnectorsOpensTheirFormsButSavesNone() throws Exception {
        // The viewer gets its own session. Its class is built with the arguments 20 and 1.
        HttpClient viewer = adminWith(browser, base, "connviewer", 20, 1);
        String form = get(viewer, "connector/CardSmithEditAction?cardSmithKey=-1");
        assertTrue(form.contains("name=\"merchantCategoryCode\""), form);
        // The form the viewer was allowed to open is posted back. The save must be refused.
        String refused = ControlCenterSignInTest.submit(viewer, base, form, "accountID=Viewer card", "merchantCategoryCode=5814", "Save=Save");
        assertTrue(refused.contains("You are not authorized to access that resource."), refused);
        // The list is read with the full admin's client, so the check sees all stored connectors.
        assertFalse(get("connector/PaymentConnectorListAction").contains("Viewer card"));
        for (String connector : new String[] { "blackboard", "multiplan", "nuVision", "pelmeLinOneCard" }) {
            // Only the first letter is raised to build the action name: nuVision gives NuVision.
            // The key parameter keeps the lowercase form, nuVisionKey.
            String name = Character.toUpperCase(connector.charAt(0)) + connector.substring(1);
            String saved = ControlCenterSignInTest.post(viewer, base + "connector/" + name + "SaveAction", connector + "Key=-1&accountID=Viewer&Save=Save");
            assertTrue(saved.contains("You are not authorized to access that resource."), name + ": " + saved);
        }
    }

    /**
     * Signs in, in a browser of its own, a new account in a new admin class that holds only the
     * given permission (the ids of an ACLCode and an ACLPermission), both made on the admin's pages.
     */
    static HttpClient adminWith(HttpClient admin, String base, String login, int aclCode, int permission) throws Exception {
        // The new class is saved with classType A. Its key is read from the returned page and used
        // for the account.
        String adminClass = ControlCenterSignInTest.post(admin, base + "ValviZoClassSaveAction",
                "classKey=-1&classType=A&name=" + login + "&aclCode=" + aclCode + "&permission=" + permission + "&Save=Save");
        String account = ControlCenterSignInTest.post(admin, base + "AccountSaveAction", "accountKey=-1&loginName=" + login
                + "&password=pw1&passwordAgain=pw1&classKey=" + find(adminClass, "name=\"classKey\" value=\"(\\d+)\"") + "&active=on&Save=Save");
        assertTrue(account.contains(login + " account has been saved successfully"), account);
        // A fresh CookieManager keeps the limited session apart from the admin's, which stays
        // signed in.
        HttpClient limited = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        assertTrue(ControlCenterSignInTest.post(limited, base + "AdminLoginAction", "username=" + login + "&password=pw1").contains("<title>Control Center"));
        return limited;
    }

    /** Uploads csv on the import page and imports it with its "login" column as the account ID, the default class and the given further fields. */
    private static String importUsers(String csv, String fields) throws Exception {
        get("importusers/ImportUsersInitialAction");
        // The configure page is not checked here. Each caller checks what the import post returns.
        multipart(browser, base + "importusers/ImportUsersConfigureAction", new String[] { "csvFile", "users.csv", "text/csv", csv }, "submitAction=Next");
        // fields is appended last and carries the per-call parts the fixed string leaves out:
        // balanceIndex, purseIndex and importType.
        return post("importusers/ImportUsersAction", "accountIdIndex=login&firstNameIndex=noField&lastNameIndex=noField"
                + "&emailIndex=noField&cardNoIndex=noField&passwordIndex=noField&refNumIndex=noField&classNameIndex=noField"
                + "&siteIndex=noField&groupIndex=noField&regionIndex=noField&customerIndex=noField&resellerIndex=noField&vendorIndex=noField"
                + "&accessIndex=noField&passwordDefault=pw1&refNumDefault=&classDefault=2&scheduleQuotas=suppressScheduleQuotas&submitAction=Import"
                + fields);
    }

    /**
     * Uses the shared admin client. Action is appended to base, query string included.
     */
    private static String get(String action) throws Exception {
        return browser.send(HttpRequest.newBuilder(URI.create(base + action)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * The same request as the shared one above, but sent through the given client with its own
     * session.
     */
    private static String get(HttpClient client, String action) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(base + action)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * Delegates to the shared helper with the admin client and base + action.
     */
    private static String post(String action, String form) throws Exception {
        return ControlCenterSignInTest.post(browser, base + action, form);
    }

    @Test
    void anAdminWhoMayOnlyViewCopiersPriceLinesBrandingsOrCloudPrintingOpensTheirFormsButSavesNone() throws Exception {
        // The full admin saves a PayPoint named Viewer desk before any device form is opened.
        ControlCenterSignInTest.submit(browser, base, get("paypoint/PayPointEditAction?payPointKey=-1"), "name=Viewer desk", "Save=Save");
        // Refused pages are gathered as they come back and checked together after every viewer has
        // tried.
        List<String> refused = new ArrayList<String>();
        HttpClient copiers = adminWith(browser, base, "copierviewer", 21, 1);
        // unlicensed, no pay method can be chosen, so the devices other than the Obvaren are saved by changing their PayPoint
        for (String[] device : new String[][] { { "obvaren/ObvarenEditAction?obvarenKey=-1", "Save=Save" },
                { "netlink/NetLinkEditAction?netLinkKey=-1", "paypointChanged=Change PayPoint" }, { "obvaren/CPadEditAction?cpadKey=-1", "paypointChanged=Change PayPoint" },
                { "netzcom/NetZcomEditAction?netzcomKey=-1", "paypointChanged=Change PayPoint" } }) {
            // Each device form gets the same fields. Only the pressed button differs, as listed
            // with its page.
            refused.add(ControlCenterSignInTest.submit(copiers, base, get(copiers, device[0]), "accountID=Viewer copier", "ipAddress=127.0.0.9",
                    "terminalID=12", "deviceID=d1", "timeout=60", device[1]));
        }
        HttpClient lines = adminWith(browser, base, "lineviewer", 24, 1);
        refused.add(ControlCenterSignInTest.submit(lines, base, get(lines, "priceline/PriceLineSheetEntryEditAction?priceLineSheetID=1"),
                "pleDescription=Viewer line", "pleCost=0.05", "Save=Save"));
        HttpClient cloud = adminWith(browser, base, "cloudviewer", 13, 1);
        refused.add(ControlCenterSignInTest.submit(cloud, base, get(cloud, "mobileservice/MobileServiceEditAction"), "accountID=Viewer cloud",
                "serviceType=4", "Save=Save"));
        HttpClient brandings = adminWith(browser, base, "brandviewer", 0, 1);
        for (String branding : new String[] { "ControlCenter", "Client" }) {
            // the form goes to the functions action, which asks for write rights itself; the save action is posted the same form
            String form = get(brandings, "webbranding/" + branding + "BrandingEditAction?" + Character.toLowerCase(branding.charAt(0)) + branding.substring(1) + "BrandingKey=-1");
            // The page's form action is swapped from the functions action to the save action, so
            // the save action's own permission check is what gets tested.
            refused.add(ControlCenterSignInTest.submit(brandings, base, form.replace(branding + "BrandingFunctionsAction", branding + "BrandingSaveAction"),
                    "name=Viewer branding", "Save=Save"));
            // Each branding list is read with the full admin's client after its refused save.
            assertFalse(get("webbranding/" + branding + "BrandingListAction").contains("Viewer branding"), branding);
        }
        // Each gathered page must carry the refusal message.
        for (String page : refused) {
            assertTrue(page.contains("You are not authorized to access that resource."), page);
        }
        // The full admin's pages must show none of the names the viewers tried to save.
        assertFalse(get("AdminHomeAction").contains("Viewer copier"));
        assertFalse(get("priceline/PriceLineSheetEditAction?priceLineSheetID=1").contains("Viewer line"));
        assertFalse(get("mobileservice/MobileServiceViewAction").contains("Viewer cloud"));
    }
}
