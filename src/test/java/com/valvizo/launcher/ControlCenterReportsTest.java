/*
 * Starts a GTX, waits for its first page, then writes a fixed set of report rows straight into its
 * database with SQL, and finally signs in as admin. Each report is posted as a form to
 * /action/report/<Action> through run, which keeps the body as bytes so either a PDF or a CSV can
 * be checked. PDF text is extracted with PDFBox and compared both with expected values and with
 * the column headers read from the report's .jrxml layout in the source tree. Several tests insert
 * more rows into the same shared database, and those rows stay for every test that runs after
 * them.
 */
package com.valvizo.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Runs the Control Center reports on a GTX started by ControlCenterSignInTest.startGtx, on a fresh
 * MariaDB database holding one user with a cashier deposit in the ledger, an archived deposit of the
 * same amount and a card payment, a print server whose queue printed a job and balances to a second
 * queue, a ReleaseStation, a meter read and copier activity. The signed-in admin gets each report as
 * a PDF whose text holds those rows and, like the report of a month without rows, every column header
 * of its layout whole; an inverted date range gives the invalid report input page.
 */
class ControlCenterReportsTest {

    /**
     * Split on ";\n" during setup, so no value may hold a semicolon followed by a newline, and the
     * last statement needs no semicolon. Ledger transaction 901 has two lines: 5 credited to
     * rptuser and the same 5 debited to account 0. A second deposit of 5 sits in TranHistory on 10
     * March. The card payment, the printed job, the meter read and the copier activity are dated
     * 15 March 2024, so they all fall inside MARCH_2024.
     */
    private static final String ROWS = """
        INSERT INTO Account (AccountKey, AccountID, UpdateDate, UpdateByUserID, EntityType) VALUES (901, 'rptuser', '2024-03-15 10:00:00', 'test', 1), (902, 'rptstation', '2024-03-15 10:00:00', 'test', 9);
        INSERT INTO ValviZoUser (AccountKey, Active, CreditHold, FirstName, LastName, Email) VALUES (901, 'Y', 'N', 'Rita', 'Reporter', 'rita@example.org');
        INSERT INTO ClassMember (ClassKey, AccountKey, IsExternal, UpdateDate, UpdateByUserID) VALUES (2, 901, 'N', '2024-03-15 10:00:00', 'test');
        INSERT INTO AccountBalance (AccountKey, AccountType, PurseKey, Balance, PurgedBalance) VALUES (901, 'B', 20, 5, 0);
        INSERT INTO TranLedger (TranKey, TranSeq, AccountKey, AccountType, PurseKey, TranDate, TranType, Debit, Credit, Note, UpdateDate, UpdateByUserID, PayReasonType, PayStationType, PaymentSource) VALUES (901, 1, 901, 'B', 20, '2024-03-15 10:00:00', 'QCD', 0, 5, 'rptdeposit', '2024-03-15 10:00:00', 'admin', 'Deposit', 'Cashier', 'Cash'), (901, 2, 0, 'A', 20, '2024-03-15 10:00:00', 'QCD', 5, 0, 'rptdeposit', '2024-03-15 10:00:00', 'admin', 'Deposit', 'Cashier', 'Cash');
        INSERT INTO TranHistory (TranKey, TranSeq, AccountKey, AccountType, PurseKey, TranDate, TranType, Debit, Credit, Note, UpdateDate, UpdateByUserID) VALUES (902, 1, 901, 'B', 20, '2024-03-10 10:00:00', 'QCD', 0, 5, 'rptearlier', '2024-03-10 10:00:00', 'admin');
        INSERT INTO CashierJournal (CashierJournalKey, AccountKey, EventDate, EventType, TargetAccountId, DepositAmount, CashierPaymentType, TranKey) SELECT 901, AccountKey, '2024-03-15 10:00:00', 'D', 'rptuser', 5, 'C', 901 FROM Account WHERE AccountID = 'admin';
        INSERT INTO CreditCardTran (TranKey, LocallyCollected, GatewayKey, GatewayTypeKey, AccountKey, PaySourceKey, PayPointKey, PurseKey, TranAmount, TotalTranAmount, GatewayFee, StatusKey, TranDate, ClientIP, LastFour, GatewayRefNo) VALUES (901, 'N', 1, 1, 901, 901, 1, 20, 7, 7.25, 0.25, 5, '2024-03-15 10:00:00', '127.0.0.1', '4242', 'rptcardref');
        INSERT INTO PrintServer (PrintServerID, PrintServerName, DisplayOptions) VALUES (901, 'rptserver', '');
        INSERT INTO PrintQueue (PrintServerID, QueueNo, QueueName, Status, ShowAutoDiscarded, FreeSkipStation, ReverseDNS, UseSpoolUserName, AutoDuplex, JobExpiry, PartialPaidExpiry, TextLPP, OperatingPageCost, PagePerMinute, DetectAdobeBinary, VirtualPrinter, JobHistoryLifeSpan, Hidden) VALUES (901, 1, 'rptqueue', 'R', 'N', 'N', 'N', 'N', 'N', 60, 60, 60, 0, 20, 'N', 'N', 30, 'N'), (901, 2, 'rptbalanced', 'R', 'N', 'N', 'N', 'N', 'N', 60, 60, 60, 0, 20, 'N', 'N', 30, 'N');
        INSERT INTO DequedJob (PrintJobID, PrintServerID, QueueNo, OriginalQueueNo, JobNo, Submitted, DequeAction, DequeDate, TotalCost, AmountPaid, Pages, Copies, MachineName, UserName, DocumentTitle, AccountKey, ClaimedByUser, ValviZoUsername) VALUES (901, 901, 1, 1, 41, '2024-03-15 10:00:00', 'PRINT', '2024-03-15 10:05:00', 0.5, 0.5, 5, 1, 'rptpc', 'rptuser', 'rptdocument', 901, 'B', 'rptuser');
        INSERT INTO LoadBalanceGroup (PrintServerID, QueueNo, LBPrintServerID, LBQueueNo) VALUES (901, 1, 901, 2);
        INSERT INTO PayPoint (PayPointKey, Name, AllowPINChange, AutoFillUserName, AllowSelfServe) VALUES (901, 'rptsite', 'N', 'N', 'N');
        INSERT INTO PayStation (AccountKey, PayPointKey, Description, PayStationMode, InitialView, PayStationBrandingKey, DeleteAllowed, RedirectAllowed, CopiesAllowed, UsedPrintersShown, RefreshInterval, ResetTimeout, RestartTimeout, ShowKeys, OnscreenKeyboard, Interaction1, Interaction2, Interaction3, JobSelectDoneButtonText, PaySummaryDoneButtonText, DiscardDoneButtonText, AuthenticationKey) VALUES (902, 901, 'rptlobby', 'S', 'J', 1, 'Y', 'Y', 'Y', 'Y', 30, 30, 30, 'N', 'N', '', '', '', 'Done', 'Done', 'Done', 0);
        INSERT INTO MeterRead (meterReadID, CustomerName, SiteName, DeviceName, CreatedDate) VALUES (901, 'rptcustomer', 'rptsite', 'rptcopier', '2024-03-15 10:00:00');
        INSERT INTO MeterReadItem (meterReadID, EntryNo, JobTypeKey, PaperSize, Color, PayMethodID, Count) VALUES (901, 1, 'C', 'A4', 'N', 0, 12);
        INSERT INTO ZPayActivity (ActivityID, CreatedDate, DeviceName, CustomerName, JobTypeKey, TotalPages, TotalAmount, Success, PayMethodID) VALUES (901, '2024-03-15 10:00:00', 'rptcopier', 'rptcustomer', 'C', 9, 0.9, 'Y', 0)
        """;

    /**
     * Dates are URL-encoded because they contain slashes, spaces and colons. runReport.x=1 stands
     * for a click on the runReport image button. Tests build an empty range by replacing every
     * "2024" with "2023".
     */
    private static final String MARCH_2024 = "startDateTime=" + URLEncoder.encode("03/01/2024 12:00 AM", StandardCharsets.UTF_8)
            + "&endDateTime=" + URLEncoder.encode("03/31/2024 11:59 PM", StandardCharsets.UTF_8) + "&runReport.x=1";

    @TempDir
    static Path home;

    private static String database;
    private static Process gtx;
    private static HttpClient browser;
    /**
     * The base ends in /action/. page appends actions to it, and run appends report/ and the
     * action.
     */
    private static String base;

    @BeforeAll
    static void startTheGtxWithReportRowsAndSignIn() throws Exception {
        database = "valvizo_reports_" + ProcessHandle.current().pid();
        int port = ControlCenterSignInTest.freePort();
        gtx = ControlCenterSignInTest.startGtx(home, database, port);
        browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        base = "http://127.0.0.1:" + port + "/action/";
        ControlCenterSignInTest.firstPage(browser, base + "InitialAction", gtx, home);
        // Splitting on ";\n" turns the text block into one statement per element.
        ControlCenterSignInTest.sql(database, ROWS.split(";\n"));
        ControlCenterSignInTest.post(browser, base + "AdminLoginAction", "username=admin&password=admin");
    }

    @AfterAll
    static void stop() throws Exception {
        // destroy asks the process to end, and waitFor gives it up to 30 seconds before
        // scratchDatabase runs. Cleanup continues even if the process has not ended.
        gtx.destroy();
        gtx.waitFor(30, TimeUnit.SECONDS);
        ControlCenterSignInTest.scratchDatabase(database, false);
    }

    /**
     * The columns are: the action; extra form fields added after MARCH_2024, where an empty cell
     * arrives as null; the title the PDF text must start with; space-separated values that must
     * each appear; and the .jrxml layout name.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource(delimiter = '|', value = {
        "LedgerReportAction||Ledger Report|rptuser rptdeposit Quota|LedgerReport",
        "CashierReportAction||Cashier Journal Report|admin rptuser 5.0000|CashierReport",
        "CashierReportSubAction||Cashier Closing Report|admin rptuser 5.0000|CashierReport",
        "CreditCardReportAction||Credit Card Usage Report|rptuser 4242 rptcardref|CreditCardUsageReport",
        "PayStationListingReportAction||ReleaseStation Listing Report|rptstation rptlobby|PayStationListingReport",
        "PrintQueueListingReportAction||Print Queue Listing Report|rptserver rptqueue rptbalanced|PrintQueueListingReport",
        "LoadBalancerQueuesReportAction||Load Balancer Queues Report|rptserver rptqueue rptbalanced|LoadBalancerQueuesReport",
        "PrintRuleListingReportAction||Print Rule Listing Report|Auto-Delete|PrintRuleListingReport",
        "PrintJobListingReportAction|&groupBy=3&orderBy=2|Print Job Listing Report|rptpc rptuser rptqueue|PrintJobListingReport",
        "PrintingSummaryReportAction|&queryGroupBy=0|Printing Summary Report|2024 5.00000|PrintingSummaryReport",
        "PrintingTotalsReportAction|&groupBy=3&orderBy=8|Printing Totals Report|rptserver rptqueue 0.5000|PrintingTotalsReport",
        "PrintingUsageReportAction|&purseKeys=all|Printing Usage Report|rptuser Reporter Rita|PrintingUsageReport",
        "UserAccountRosterReportAction|&groupBy=6&orderBy=5|User Account Roster Report|rptuser rita@example.org Quota|UserAccountRosterReport",
        "AccountActivityReportAction|&groupBy=6|Account Activity Report|rptuser rptdeposit|AccountActivityReport",
        "AccountActivityReportAction|&groupBy=2|Account Activity Report|rptuser rptdeposit|AccountActivityReport",
        "AccountUsageReportAction|&groupBy=6|Account Usage Report|rptuser rita@example.org|AccountUsageReport",
        "AccountPrintingReportAction||Account Printing Report|rptuser rptserver rptqueue|AccountPrintingReport",
        "ActivitySummaryReportAction|&queryGroupBy=0|Activity Summary Report|2024 0.90000|ActivitySummaryReport",
        "MobilePrintingReportAction||Mobile Printing Jobs|rptserver rptqueue rptdocument|MobilePrintingReport",
        "MeterReadReportAction||Meter Read Report|rptcustomer rptcopier Copy|MeterReadReport"
    })
    void eachReportIsAPdfOfItsRowsInTheDatabase(String action, String form, String title, String rowText, String layout) throws Exception {
        // On a wrong content type, the body is shown as text, so an HTML error page can be read in
        // the failure message.
        HttpResponse<byte[]> report = run(action, MARCH_2024 + (form == null ? "" : form));
        assertEquals("application/pdf", report.headers().firstValue("Content-Type").orElse(""), new String(report.body()));
        String text;
        // try-with-resources closes the PDDocument once its text has been extracted.
        try (PDDocument pdf = Loader.loadPDF(report.body())) {
            text = new PDFTextStripper().getText(pdf);
        }
        assertTrue(text.startsWith(title), text);
        // Values are split on single spaces, so one expected value can never contain a space.
        for (String value : rowText.split(" ")) {
            assertTrue(text.contains(value), value + " not in\n" + text);
        }
        assertColumnHeadersWhole(layout, text);
        // The same report for March 2023 holds none of the rows, yet every header of the layout
        // must still be printed whole.
        try (PDDocument pdf = Loader.loadPDF(run(action, MARCH_2024.replace("2024", "2023") + (form == null ? "" : form)).body())) {
            assertColumnHeadersWhole(layout, new PDFTextStripper().getText(pdf));
        }
    }

    /** Each column header of the layout is in the text whole, though perhaps wrapped over lines. */
    private static void assertColumnHeadersWhole(String layout, String text) throws Exception {
        // The lazy groups take the CDATA text of each staticText element in turn. The layout path
        // is relative, so the tests must run with the project directory as the working directory.
        Matcher header = Pattern.compile("<staticText>.*?<!\\[CDATA\\[(.*?)]]>")
                .matcher(Files.readString(Path.of("src/main/resources/com/valvizo/reports/def", layout + ".jrxml")));
        // All whitespace is removed from the extracted text, so a header that the PDF wrapped over
        // two lines still matches.
        String unwrapped = text.replaceAll("\\s", "");
        while (header.find()) {
            assertTrue(unwrapped.contains(header.group(1)), header.group(1) + " not whole in\n" + text);
        }
    }

    @Test
    void anInvertedDateRangeShowsInvalidReportInputAnEmptyOneATitledPageAndCsvIsTheTableModel() throws Exception {
        // March 2023 has none of the rows, so the ledger must still be a PDF with its title but
        // without rptdeposit.
        try (PDDocument pdf = Loader.loadPDF(run("LedgerReportAction", MARCH_2024.replace("2024", "2023")).body())) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text.startsWith("Ledger Report") && !text.contains("rptdeposit"), text);
        }
        // The start date of 1 April is after the end date of 1 March, so an HTML page is returned
        // instead of a report.
        String invalid = new String(run("LedgerReportAction", "startDateTime=" + URLEncoder.encode("04/01/2024 12:00 AM", StandardCharsets.UTF_8)
                + "&endDateTime=" + URLEncoder.encode("03/01/2024 12:00 AM", StandardCharsets.UTF_8) + "&runReport.x=1").body());
        assertTrue(invalid.contains("<title>Invalid Report Input") && invalid.contains("Start Date must be prior to End Date"), invalid);

        // exportType=3 must produce text/csv. In the expected row, strings are quoted while the
        // date and the amount 5 appear bare.
        HttpResponse<byte[]> csv = run("CashierReportAction", MARCH_2024 + "&exportType=3");
        assertEquals("text/csv", csv.headers().firstValue("Content-Type").orElse(""));
        assertTrue(new String(csv.body()).contains("\"admin\",2024-03-15 10:00:00,\"D\",\"rptuser\",\"C\",5,"), new String(csv.body()));
    }

    @Test
    void accountUsageCountsAnArchivedAndALedgerDepositOfTheSameAmountBoth() throws Exception {
        // Both deposits fall inside March 2024, on the 10th and the 15th, so a range over the
        // whole month reaches both.
        try (PDDocument pdf = Loader.loadPDF(run("AccountUsageReportAction", MARCH_2024 + "&groupBy=6").body())) {
            String text = new PDFTextStripper().getText(pdf);
            // starting balance 0, deposits 5 + 5, payments 0, ending balance 10
            assertTrue(text.contains("Quota 0 0 10.0000 0 10.0000"), text);
        }
    }

    @Test
    void accountUsageWithAnOpenDateRangeCountsTheLedgerAndHistoryDepositsOnThatSide() throws Exception {
        String start = "startDateTime=" + URLEncoder.encode("03/01/2024 12:00 AM", StandardCharsets.UTF_8);
        String end = "endDateTime=" + URLEncoder.encode("03/31/2024 11:59 PM", StandardCharsets.UTF_8);
        // Three variants are tried: both dates empty, only a start, and only an end. Each must
        // give the same totals.
        for (String dates : new String[] { "startDateTime=&endDateTime=", start + "&endDateTime=", "startDateTime=&" + end }) {
            String csv = new String(run("AccountUsageReportAction", dates + "&runReport.x=1&groupBy=6&exportType=3").body());
            // starting balance 0, deposits 5 + 5, payments 0, ending balance 10
            String row = ControlCenterSignInTest.find(csv, "(901,\"rptuser\"[^\n]*)");
            assertTrue(row.endsWith(",0,10,0,10"), dates + ": " + row);
        }
    }

    @Test
    void aReleaseStationListsOnlyItsQueueAndNotTheSameQueueNumberOfAnotherServer() throws Exception {
        // Server 903 gets a queue with number 1, the same number as rptqueue on server 901.
        // Station 902 is then attached to queue 1 of server 901 only.
        ControlCenterSignInTest.sql(database, "INSERT INTO PrintServer (PrintServerID, PrintServerName, DisplayOptions) VALUES (903, 'rptother', '')",
                "INSERT INTO PrintQueue (PrintServerID, QueueNo, QueueName, Status, ShowAutoDiscarded, FreeSkipStation, ReverseDNS, UseSpoolUserName,"
                + " AutoDuplex, JobExpiry, PartialPaidExpiry, TextLPP, OperatingPageCost, PagePerMinute, DetectAdobeBinary, VirtualPrinter,"
                + " JobHistoryLifeSpan, Hidden) VALUES (903, 1, 'rptotherq', 'R', 'N', 'N', 'N', 'N', 'N', 60, 60, 60, 0, 20, 'N', 'N', 30, 'N')",
                "INSERT INTO PayStationQueues VALUES (902, 901, 1, '0')");
        String csv = new String(run("PayStationListingReportAction", MARCH_2024 + "&exportType=3").body());
        // The CSV must pair rptqueue with rptserver and must not mention rptother anywhere, so
        // matching on the queue number alone would fail this check.
        assertTrue(csv.contains("\"rptqueue\",\"rptserver\"") && !csv.contains("rptother"), csv);
    }

    @Test
    void accountActivityBeginsEachAccountAtItsBalanceBeforeTheFirstRowShown() throws Exception {
        // a user whose one deposit has been moved to the history, so the stored balance holds it
        ControlCenterSignInTest.sql(database, "INSERT INTO Account VALUES (903, 'rptarchived', NULL, '2024-03-15 10:00:00', 'test', 1)",
                "INSERT INTO ValviZoUser (AccountKey, Active, CreditHold, FirstName, LastName, Email) VALUES (903, 'Y', 'N', 'Ann', 'Archived', 'ann@example.org')",
                "INSERT INTO ClassMember (ClassKey, AccountKey, IsExternal, UpdateDate, UpdateByUserID) VALUES (2, 903, 'N', '2024-03-15 10:00:00', 'test')",
                "INSERT INTO AccountBalance (AccountKey, AccountType, PurseKey, Balance, PurgedBalance) VALUES (903, 'B', 20, 4, 0)",
                "INSERT INTO TranHistory (TranKey, TranSeq, AccountKey, AccountType, PurseKey, TranDate, TranType, Debit, Credit, Note, UpdateDate,"
                + " UpdateByUserID) VALUES (903, 1, 903, 'B', 20, '2024-03-12 10:00:00', 'QCD', 0, 4, 'rptarchive', '2024-03-12 10:00:00', 'admin')");
        // The second range drops the startDateTime field with a regex, which leaves only an end
        // date.
        for (String dates : new String[] { MARCH_2024, MARCH_2024.replaceAll("startDateTime=[^&]*&", "") }) {
            String csv = new String(run("AccountActivityReportAction", dates + "&groupBy=6&exportType=3").body());
            // every account started from nothing, before its first deposit
            for (String row : new String[] { "\"rptearlier\",2024-03-10 10:00:00,0,5,0\n", "\"rptdeposit\",2024-03-15 10:00:00,0,5,0\n",
                    "\"rptarchive\",2024-03-12 10:00:00,0,4,0\n" }) {
                assertTrue(csv.contains(row), row + " not in\n" + csv);
            }
        }
    }

    @Test
    void onlyAFinancialReportsAdminSearchesOpensAndVerifiesCardTransactions() throws Exception {
        String search = "creditcard/CreditCardTranSearchAction?accountID=rptuser&searchActionKey=x";
        String tran = "creditcard/CreditCardTranVerifyAction?ccTranKey=901";
        // The signed-in admin's search must link to transaction 901, and its verify page must show
        // the gateway reference.
        assertTrue(page(browser, search).contains("CreditCardTranVerifyAction?ccTranKey=901"));
        assertTrue(page(browser, tran).contains("rptcardref"));

        // a deposit still processing at the active gateway
        ControlCenterSignInTest.sql(database, "INSERT INTO CreditCardTran (TranKey, LocallyCollected, GatewayKey, GatewayTypeKey, AccountKey, PaySourceKey,"
                + " PayPointKey, PurseKey, TranAmount, TotalTranAmount, GatewayFee, StatusKey, TranDate, ClientIP, LastFour, GatewayRefNo)"
                + " VALUES (902, 'N', 1, 1, 901, 901, 1, 20, 3, 3, 0, 1, '2025-01-15 10:00:00', '127.0.0.1', '4242', 'rptpending')");
        // gateway key -1 saves a new active gateway through its save form, so the pending
        // transaction has a gateway to be checked against.
        ControlCenterSignInTest.post(browser, base + "creditcard/PayflowProGatewaySaveAction", "creditCardGatewayKey=-1&name=Payflow&active=Y"
                + "&userAgreementURL=NONE&acceptsVisa=Y&userFlatFee=0&userPercentFee=0&creditCardGatewayFlatFeeKey=0&creditCardGatewayPercentFeeKey=0"
                + "&minDeposit=1&maxDeposit=100&clientUserName=u&clientVendor=v&partnerKey=PayPal&clientPassword=p&timeOutSeconds=30&environmentKey=0&Save=Save");

        // adminWith from ControlCenterAccountsTest returns a second client signed in as the admin
        // rptviewer.
        HttpClient viewer = ControlCenterAccountsTest.adminWith(browser, base, "rptviewer", 10, 1);
        // The search, the verify page and the batch confirm post, all sent as rptviewer, must each
        // get the refusal text and never show the card reference.
        for (String refused : new String[] { page(viewer, search), page(viewer, tran),
                ControlCenterSignInTest.post(viewer, base + "creditcard/BatchCreditCardTranVerifyAction", "ccTranKey=902&manualConfirm=Confirm") }) {
            assertTrue(refused.contains("You are not authorized to access that resource.") && !refused.contains("rptcardref"), refused);
        }
        // Back on the first admin's session, the pending transaction must show its status as
        // Processing.
        String pending = page(browser, "creditcard/CreditCardTranVerifyAction?ccTranKey=902");
        assertTrue(pending.contains("<td>Status</td><td>Processing</td>"), pending);
    }

    private static String page(HttpClient client, String action) throws Exception {
        // A GET through the client passed in, so the same action can be tried under different
        // admin sessions.
        return client.send(HttpRequest.newBuilder(URI.create(base + action)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private static HttpResponse<byte[]> run(String action, String form) throws Exception {
        // The form is sent URL-encoded, as a browser would send it. The body is read as bytes
        // because PDF output is binary, and the request always uses the signed-in browser.
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + "report/" + action))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build();
        return browser.send(request, HttpResponse.BodyHandlers.ofByteArray());
    }
}
