/*
 * Drives one running GTX server over HTTP and checks the Web Client's pages by their text. setUp
 * starts a loopback SMTP server, starts GTX on free ports against a fresh database, and as admin
 * loads the demo data and saves the profile, branding, bulletin board, gateway and mail policy.
 * The static fields it fills are shared with every test and with Session, so setUp must finish
 * before any test and stop runs after all of them. Each test opens its own Session objects, whose
 * separate cookie stores keep sign-ins apart, and asserts on the HTML or mail the server returns.
 */
package com.valvizo.launcher;

import static com.valvizo.launcher.ControlCenterSignInTest.find;
import static com.valvizo.launcher.ControlCenterSignInTest.firstPage;
import static com.valvizo.launcher.ControlCenterSignInTest.freePort;
import static com.valvizo.launcher.ControlCenterSignInTest.scratchDatabase;
import static com.valvizo.launcher.ControlCenterSignInTest.startGtx;
import static com.valvizo.launcher.ControlCenterSignInTest.submit;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The end users' Web Client through the dispatch servlet of a GTX started as in
 * ControlCenterSignInTest. Its sign-in page shows before any Web Client profile exists. The
 * administrator loads the demo data (PayPoint, Web Client, demo users with a Campus Quota of 5.00
 * and held jobs on the Demo Queue), names the Web Client "Demo Web Client" with a branding of
 * its own colours, puts up a bulletin board for the Demo PayPoint, sets up the Payflow Pro
 * gateway (its stand-in declines) and lets users reset lost passwords by mail through an SMTP
 * server (GreenMail) on loopback.
 */
class WebClientTest {

    @TempDir
    static Path home;
    private static String database;
    private static Process gtx;
    private static String base;
    private static GreenMail mail;

    @BeforeAll
    static void setUp() throws Exception {
        // The SMTP user and password set here must match smtpEmail and smtpPassword in the policy
        // saved at the end of setUp, or the lost-password mails could not be sent.
        int smtpPort = freePort();
        mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
                .withConfiguration(GreenMailConfiguration.aConfig().withUser("gtx@localhost", "secret"));
        mail.start();
        // The process id in the name keeps concurrent runs from sharing a database; stop scratches
        // it afterwards.
        database = "valvizo_webclient_" + ProcessHandle.current().pid();
        int port = freePort();
        gtx = startGtx(home, database, port);
        // Ends in "/action/" so Session.get can resolve relative paths against it:
        // "user/UserLoginAction" becomes /action/user/UserLoginAction, while "/user/signin.jsp"
        // with its leading slash resolves to the site root.
        base = "http://127.0.0.1:" + port + "/action/";
        Session admin = new Session();
        firstPage(admin.browser, base + "InitialAction", gtx, home);
        // Checked before the demo data is reset below, while no Web Client profile exists yet: the
        // page must still carry the sign-in form but no tab.
        String noProfile = new Session().get("/user/signin.jsp");
        assertTrue(noProfile.contains("action=\"/action/user/UserLoginAction\"") && !noProfile.contains("webclient-tab"), noProfile);
        assertTrue(admin.post("AdminLoginAction", "username=admin&password=admin").contains("<title>Control Center"));
        // The reset creates the demo accounts, purse and held jobs that the tests sign in with and
        // act on.
        assertTrue(admin.post("paypoint/PayPointSaveAction", "payPointKey=1&reset_demo_data_action=x").contains("Demo Data Reset"));
        // the demo profile gets a name with a space and a copy of the stock branding in colours of its own
        String branding = submit(admin.browser, base, admin.get("webbranding/ClientBrandingEditAction?clientBrandingKey=5"),
                "globalBg=#102030", "tableHeaderBg=#556677", "pageHeaderBg=#203040", "Copy=Copy");
        // The copied branding's own key is read from the page that the Copy submit returned and
        // put on the profile, so the profile shows the colours just entered rather than the stock
        // ones.
        assertTrue(submit(admin.browser, base, admin.get("paypoint/ClientSettingsEditAction?clientSettingsKey=6"), "name=Demo Web Client",
                "clientBrandingKey=" + find(branding, "name=\"clientBrandingKey\" value=\"(\\d+)\""), "Save=Save")
                .contains("Web Client profile 'Demo Web Client' has been saved."));
        // a bulletin board for the Demo PayPoint's Web Client pages
        assertTrue(submit(admin.browser, base, admin.get("paypoint/BulletinBoardEditAction?bbKey=-1"), "name=Welcome", "active=Y",
                "startTime=01/01/2020 12:00 AM", "endTime=12/31/2037 11:59 PM", "content=Printing is free this week",
                "payPointActive=1", "payPointOption=Web Client", "Save=Save").contains("Welcome has been successfully saved."));
        // The deposit range of 1 to 100 set here is what the credit card test relies on when a
        // deposit of 500 is refused with "100.00".
        admin.post("creditcard/PayflowProGatewaySaveAction", "creditCardGatewayKey=-1&name=Payflow&active=Y&userAgreementURL=NONE"
                + "&acceptsVisa=Y&userFlatFee=0&userPercentFee=0&creditCardGatewayFlatFeeKey=0&creditCardGatewayPercentFeeKey=0"
                + "&minDeposit=1&maxDeposit=100&clientUserName=u&clientVendor=v&partnerKey=PayPal&clientPassword=p"
                + "&timeOutSeconds=30&environmentKey=0&Save=Save");
        // The mail template is URL-encoded because it holds spaces, a colon, "$" and braces. The
        // lifetime of 2 saved here is the value the expired-key test later checks has been
        // restored.
        admin.post("SystemPolicySaveAction", "siteName=ValviZo&logLevel=W&adminSessionTimeout=60&userSessionTimeout=30&backupLimit=14"
                + "&exportRetainDays=14&jobHistoryLifeSpan=0&sessionHistoryLife=120&logExpiry=30&logMessageExpiry=30"
                + "&creditLimit=0&notifyAmount=0&smtpHost=127.0.0.1&smtpProtocol=smtp&smtpPort=" + smtpPort
                + "&smtpEmail=gtx@localhost&smtpPassword=secret&allowLostPasswordRequest=Y&lostPasswordLifetime=2"
                + "&lostPasswordEmailText=" + encode("Dear ${FirstName}, reset your password here: ${Link}") + "&Save=Save");
    }

    @AfterAll
    static void stop() throws Exception {
        // The server is stopped and given up to 30 seconds to exit before its database is
        // scratched.
        gtx.destroy();
        gtx.waitFor(30, TimeUnit.SECONDS);
        scratchDatabase(database, false);
        mail.stop();
    }

    @Test
    void userSignsUpSignsInAndSeesBalanceAndHistory() throws Exception {
        Session visitor = new Session();
        // A visitor who is not signed in can reach both the sign-in page and the sign-up form.
        assertTrue(visitor.get("user/UserLoginAction").contains("action=\"/action/user/UserLoginAction\""));
        assertTrue(visitor.get("user/UserSignUpAction").contains("name=\"accountId\""));
        String created = visitor.post("user/UserCreateAccountAction",
                "accountId=alice&firstName=Alice&lastName=Doe&newEmail=alice@example.com&password=secret&createAccount=x");
        assertTrue(created.contains("Account created. You may now log in to your account."), created);
        // A wrong password is tried first, then the right one; a second create with the same Login
        // ID must be refused even with other names and password.
        assertTrue(visitor.signIn("alice", "nope").contains("Login failed for alice"));
        assertTrue(visitor.signIn("alice", "secret").contains(">Alice</span>"));
        assertTrue(visitor.post("user/UserCreateAccountAction", "accountId=alice&firstName=A&lastName=D&password=other&createAccount=x")
                .contains("This Login ID alice already in use."));

        Session jay = new Session();
        String jobs = jay.signIn("JSMITH", "123");
        assertTrue(jobs.contains("Campus Quota: 5.00") && jobs.contains("Research Paper.doc"), jobs);
        // The leading slash makes this resolve to /common/client.css.jsp at the site root. The
        // three colours are the ones entered on the branding copy in setUp.
        String css = jay.get("/common/client.css.jsp");
        assertTrue(css.contains("background-color: #102030;") && css.contains("background: #556677;")
                && css.contains("#pageHeaderContainer { position: relative; min-height: 82px; background: #203040;"), css);
        String account = jay.get("user/UserAccountViewAction");
        // (?s) lets "." match line breaks, so the quota cell is found anywhere in the multi-line
        // page.
        assertTrue(account.matches("(?s).*Campus Quota</td><td>5.00.*"), account);
        // the page header shows the PayPoint's bulletin board beside the Logout button
        assertTrue(find(account, "(<div id='pageHeaderContainer'>.*?Logout</button>)").contains("Printing is free this week"), account);
        String history = jay.get("user/UserAccountViewAction?view=3");
        assertTrue(history.contains("Quota Admin Deposit for user posted by Demo Seeder"), history);
        // the Web Client port serves no AdminSubSystem action: the cloud upload posts to the Control Center's TLS port
        String upload = jay.get("user/netZcoreCloudPrinting/UserUploadAction");
        assertTrue(upload.contains("action=\"https://127.0.0.1:" + (URI.create(base).getPort() + 2) + "/action/user/CloudFileUploadAction\""), upload);
    }

    @Test
    void lostPasswordKeyIsRefusedOnceItsLifetimeIsOver() throws Exception {
        Session visitor = new Session();
        visitor.get("user/UserLoginAction");
        String created = visitor.post("user/UserCreateAccountAction",
                "accountId=carol&firstName=Carol&lastName=Doe&newEmail=carol@example.org&password=secret&createAccount=x");
        assertTrue(created.contains("Account created."), created);
        Session admin = new Session();
        admin.post("AdminLoginAction", "username=admin&password=admin");
        // The policy page is read before it is changed, so its form still holds the original
        // values for the restore below.
        String policy = admin.get("SystemPolicyEditAction");
        try {
            // a request valid for 0 hours has expired by the time its mail is read
            submit(admin.browser, base, policy, "lostPasswordLifetime=0", "Save=Save");
            assertTrue(visitor.post("user/UserLostPasswordAction", "email=carol@example.org&Submit=x")
                    .contains("An email has been sent with further instructions"));
        } finally {
            // Runs even if the request fails: resubmitting the unchanged form puts the lifetime
            // back to 2, since the server is shared with the other tests.
            submit(admin.browser, base, policy, "Save=Save");
        }
        assertTrue(admin.get("SystemPolicyEditAction").contains("name=\"lostPasswordLifetime\" value=\"2\""));
        // The message is read by the example.org domain; this account is the only one created with
        // that domain, so message 0 is this test's mail whatever order the tests run in.
        String body = GreenMailUtil.getBody(mail.getReceivedMessagesForDomain("example.org")[0]);
        String key = find(body, "UserLostPasswordConfirmAction\\?key=([A-Za-z0-9]+)");
        // A new session with no cookies follows the mailed link, as someone reading the mail
        // would.
        assertTrue(new Session().get("user/UserLostPasswordConfirmAction?key=" + key)
                .contains("The confirmation key is either invalid or has expired."));
    }

    @Test
    void passwordAndCopyPinAreChangedOnlyWithValidInput() throws Exception {
        Session brent = new Session();
        brent.signIn("BJOHNSON", "123");
        // Both rejections come first, while the password is still the original, so the third post
        // can succeed with it.
        assertTrue(brent.post("user/UserSavePasswordAction", "oldPassword=bad&password=fresh&passwordAgain=fresh&save=x")
                .contains("The current password is not correct."));
        assertTrue(brent.post("user/UserSavePasswordAction", "oldPassword=123&password=fresh&passwordAgain=other&save=x")
                .contains("The same Password must be typed in twice."));
        assertTrue(brent.post("user/UserSavePasswordAction", "oldPassword=123&password=fresh&passwordAgain=fresh&save=x")
                .contains("Your password has been changed."));
        // Fresh sessions prove the change took effect on the stored account, not only in this
        // session.
        assertTrue(new Session().signIn("BJOHNSON", "123").contains("Login failed for BJOHNSON"));
        assertTrue(new Session().signIn("BJOHNSON", "fresh").contains(">Brent</span>"));

        // Letters are refused first, then too few digits: "123" has 3, below the allowed 4 to 16;
        // "4321" has 4 and is saved.
        assertTrue(brent.post("user/UserSaveCopyPINAction", "copyPin=12a4&copyPinAgain=12a4&save=x").contains("Print/Copy PIN must be all numbers"));
        assertTrue(brent.post("user/UserSaveCopyPINAction", "copyPin=123&copyPinAgain=123&save=x").contains("must be 4 to 16 digits long"));
        assertTrue(brent.post("user/UserSaveCopyPINAction", "copyPin=4321&copyPinAgain=4321&save=x").contains("Your Print/Copy PIN has been saved."));
    }

    @Test
    void lostPasswordIsResetThroughTheMailedLink() throws Exception {
        Session walt = new Session();
        walt.signIn("WCLARK", "123");
        // The account is given an email first, since the lost-password request finds accounts by
        // that address.
        assertTrue(walt.post("user/UserAccountSaveAction", "firstName=Walt&lastName=Clark&email=walt@example.com&save=x")
                .contains("Your account has been saved."));

        Session visitor = new Session();
        assertTrue(visitor.get("user/UserLoginAction").contains("Forgot your password?"));
        assertTrue(visitor.post("user/UserLostPasswordAction", "email=nobody@example.com&Submit=x")
                .contains("Unable to find an account with the given email address."));
        assertTrue(visitor.post("user/UserLostPasswordAction", "email=walt@example.com&Submit=x")
                .contains("An email has been sent with further instructions"));
        // Waits up to 10000 ms for one message before reading it, because the mail is sent while
        // the request is handled and may arrive after the page does.
        assertTrue(mail.waitForIncomingEmail(10000, 1));
        String body = GreenMailUtil.getBody(mail.getReceivedMessagesForDomain("example.com")[0]);
        Matcher key = Pattern.compile("UserLostPasswordConfirmAction\\?key=([A-Za-z0-9]+)").matcher(body);
        assertTrue(body.contains("Dear Walt") && key.find(), body);

        Session mailReader = new Session();
        // A made-up key is refused before the real key is used.
        assertTrue(mailReader.get("user/UserLostPasswordConfirmAction?key=wrong").contains("The confirmation key is either invalid or has expired."));
        assertTrue(mailReader.get("user/UserLostPasswordConfirmAction?key=" + key.group(1)).contains("Account WCLARK"));
        assertTrue(mailReader.post("user/UserResetLostPasswordAction", "key=" + key.group(1) + "&password=again&passwordAgain=again&save=x")
                .contains("Your password has been reset."));
        assertTrue(new Session().signIn("WCLARK", "again").contains(">Walt</span>"));
        // The same key is tried again after a successful reset and must be refused, so a mailed
        // key works once only.
        assertTrue(mailReader.post("user/UserResetLostPasswordAction", "key=" + key.group(1) + "&password=third&passwordAgain=third&save=x")
                .contains("The confirmation key is either invalid or has expired."));
    }

    @Test
    void creditCardDepositIsDeclinedByTheGatewayAndTheBalanceStays() throws Exception {
        Session jim = new Session();
        jim.signIn("JJACKSON", "123");
        String addValue = jim.get("user/UserAddValueAction");
        // Purse key 11 is the option labelled with the 5.00 Campus Quota balance, which the card
        // posts below select.
        assertTrue(addValue.contains("<option value=\"11\">Campus Quota (5.00)</option>") && addValue.contains("name=\"cardNumber\""), addValue);
        String card = "purseKey=11&cardType=1&cardNumber=4111111111111111&cardIdNumber=123&cardExpiryMonth=12&cardExpiryYear=2099"
                + "&cardFirstName=Jim&cardLastName=Jackson&address1=1+Main+St&cardCity=Springfield&cardState=IL&cardZip=62701&cardCountry=US";
        // 500 is above the 100 maximum deposit saved for the gateway in setUp, so the confirm step
        // refuses it before any charge.
        assertTrue(jim.post("user/UserCreditCardConfirmAction", card + "&depositValue=500").contains("You may not deposit more: 100.00"));
        String confirm = jim.post("user/UserCreditCardConfirmAction", card + "&depositValue=10");
        assertTrue(confirm.contains("Amount charged 10.00") && confirm.contains("************1111"), confirm);
        // Only add_value is posted here; the amount and card come from the confirm step just done
        // in the same session, so the two calls must stay in this order.
        String status = jim.post("user/UserCreditCardDepositAction", "add_value=x");
        assertTrue(status.contains("<b>Rejected</b>") && status.contains("RESPMSG=Declined"), status);
        // The declined charge must leave the balance at the 5.00 it started with.
        assertTrue(jim.get("user/UserAccountViewAction").matches("(?s).*Campus Quota</td><td>5.00.*"));
    }

    @Test
    void heldJobIsRedirectedToAQueueTheUserMayReleaseOn() throws Exception {
        Session bill = new Session();
        String jobs = bill.signIn("BFRANKLIN", "123");
        Matcher job = Pattern.compile("name=\"print_job\" value=\"(\\d+)\"").matcher(jobs);
        assertTrue(job.find(), jobs);
        // Posting the redirect button with no print_job field must be refused before any queue
        // choice is offered.
        assertTrue(bill.post("user/UserPrintJobSelectionAction", "_redirect_jobs=x").contains("No jobs were selected."));
        String redirection = bill.post("user/UserPrintJobSelectionAction", "print_job=" + job.group(1) + "&_redirect_jobs=x");
        assertTrue(redirection.contains("<option value=\"1-1\">Demo Queue</option>"), redirection);
        String redirected = bill.post("user/UserPrintJobRedirectAction", "print_job=" + job.group(1) + "&redirectQueueKey=1-1&redirect=x");
        // The page after the redirect still lists the same job by its value.
        assertTrue(redirected.contains("1 print job redirected to Demo Queue.") && redirected.contains("value=\"" + job.group(1) + "\""), redirected);
    }

    @Test
    void printerDirectoryIsSearchedAndOffersThePrinterInstaller() throws Exception {
        Session red = new Session();
        red.signIn("RED", "123");
        // A search that matches yields a catalog key for the connect link; a search that matches
        // nothing must not list the queue.
        String directory = red.get("user/UserPrinterDirectoryAction?search=demo");
        Matcher printer = Pattern.compile("UserPrinterConnectAction\\?printerCatalogKey=(\\d+)").matcher(directory);
        assertTrue(directory.contains("Demo Queue") && printer.find(), directory);
        assertFalse(red.get("user/UserPrinterDirectoryAction?search=nosuchprinter").contains("Demo Queue"));
        assertTrue(red.get("user/UserPrinterConnectAction?printerCatalogKey=" + printer.group(1)).contains("Download the printer installer"));
    }

    @Test
    void aDepositsReceiptAndStatusAreShownOnlyToTheSignedInUserWhoMadeIt() throws Exception {
        Session red = new Session();
        red.signIn("RED", "123");
        red.post("user/UserCreditCardConfirmAction", "purseKey=11&cardType=1&cardNumber=4111111111111111&cardIdNumber=123&cardExpiryMonth=12"
                + "&cardExpiryYear=2099&cardFirstName=Red&cardLastName=Jones&address1=1+Main+St&cardCity=Springfield&cardState=IL&cardZip=62701"
                + "&cardCountry=US&depositValue=7");
        // The deposit is declined but still recorded, which gives the admin search below a
        // transaction to find.
        assertTrue(red.post("user/UserCreditCardDepositAction", "add_value=x").contains("<b>Rejected</b>"));
        Session admin = new Session();
        admin.post("AdminLoginAction", "username=admin&password=admin");
        // The admin session finds the transaction key and account key through the Control Center
        // searches; together they build a receipt link for that account.
        String tranKey = find(admin.get("creditcard/CreditCardTranSearchAction?accountID=RED&searchActionKey=x"), "ccTranKey=(\\d+)\"");
        String receipt = "user/UserCreditCardRemoteReceiptAction?accountKey="
                + find(admin.get("AccountSearchAction?search=Search&accountId=RED"), "accountKey=(\\d+)\">RED<") + "&ccTranKey=" + tranKey;
        String status = "user/UserCreditCardCheckStatusAction?ccTranNum=" + tranKey;
        String shownToRed = red.get(receipt);
        assertTrue(shownToRed.contains("Account RED<br>") && shownToRed.contains("Amount 7.00"), shownToRed);
        assertTrue(red.get(status).contains("Deposit of 7.00 to Campus Quota"));

        Session jay = new Session();
        jay.signIn("JSMITH", "123");
        // An anonymous session and another signed-in user both open the same links; neither page
        // may show the amount.
        for (String shown : new String[] { new Session().get(receipt), jay.get(receipt), jay.get(status) }) {
            assertFalse(shown.contains("Amount 7.00") || shown.contains("Deposit of 7.00"), shown);
        }
    }

    private static String encode(String value) {
        // Form encoding in UTF-8: spaces become "+" and characters such as "$", "{" and ":" become
        // percent escapes.
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** One browser: its own cookies, so its own session. */
    private static final class Session {
        /**
         * Each Session has its own CookieManager, so its session cookie is never seen by another
         * Session.
         */
        final HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

        String get(String action) throws Exception {
            // Resolved against base, so a path with a leading slash leaves /action/ and one
            // without stays under it.
            return browser.send(HttpRequest.newBuilder(URI.create(base).resolve(action)).build(), HttpResponse.BodyHandlers.ofString()).body();
        }

        String post(String action, String form) throws Exception {
            // Unlike get, this concatenates, so a post path must be given without a leading slash.
            return ControlCenterSignInTest.post(browser, base + action, form);
        }

        /** Opens the sign-in page (which starts the session) and signs in. */
        String signIn(String user, String password) throws Exception {
            get("user/UserLoginAction");
            // The returned page is the one after sign-in; tests look for the user's first name in
            // it to tell success from "Login failed".
            return post("user/UserLoginAction", "username=" + user + "&password=" + password + "&sign_in=x");
        }
    }
}
