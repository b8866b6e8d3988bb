/*
 * Drives a running GTX over HTTP the way a browser would. One cookie-keeping HttpClient is signed
 * in once in signIn and shared by every test, so all requests depend on that session staying
 * valid. A typical step fetches a page with get, fills in its rendered form through submit with
 * only the fields that change, then pulls keys such as printServerKey or queueNo out of the
 * returned HTML with find to build the next request. Print jobs enter through AgentToGTXClientBean
 * rather than the web pages, and their effect is then checked on the pages. After all tests the
 * process is stopped and its scratch database is handed to scratchDatabase.
 */
package com.valvizo.launcher;

import static com.valvizo.launcher.ControlCenterSignInTest.find;
import static com.valvizo.launcher.ControlCenterSignInTest.firstPage;
import static com.valvizo.launcher.ControlCenterSignInTest.freePort;
import static com.valvizo.launcher.ControlCenterSignInTest.scratchDatabase;
import static com.valvizo.launcher.ControlCenterSignInTest.startGtx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvizo.extended.Price;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.value.PrintJob;
import com.valvizo.xmlrpc.AgentToGTXClientBean;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The print side of the Control Center through the dispatch servlet of a GTX started as in
 * ControlCenterSignInTest, signed in as the seeded admin. Each form is posted as the page renders
 * it, with the fields a user changes. The GTX runs unlicensed, so no pay method is offered for
 * payment devices.
 */
class ControlCenterPrintTest {

    @TempDir
    static Path home;
    private static String database;
    private static Process gtx;
    private static int port;
    /**
     * The CookieManager keeps the session cookie set by the admin login, so every later get,
     * submit and post through this client runs as that admin. A client with its own empty cookie
     * store, as in the dashboard test, is seen as not signed in.
     */
    private static final HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    /**
     * The steps must run in this order: reserve a port, start the GTX on it, call firstPage with
     * the process and its home, and only then post the login. The title assertion makes the whole
     * class fail early if the session was not established, since every test relies on it.
     */
    @BeforeAll
    static void signIn() throws Exception {
        // The JVM's process id is appended so each run gets its own scratch database name, for
        // example valvizo_print_12345.
        database = "valvizo_print_" + ProcessHandle.current().pid();
        port = freePort();
        gtx = startGtx(home, database, port);
        firstPage(browser, "http://127.0.0.1:" + port + "/action/InitialAction", gtx, home);
        assertTrue(post("AdminLoginAction", "username=admin&password=admin").contains("<title>Control Center"));
    }

    /**
     * destroy only asks the process to end. waitFor gives it up to 30 seconds before
     * scratchDatabase runs. If that time passes, waitFor returns false and cleanup goes ahead
     * anyway.
     */
    @AfterAll
    static void stop() throws Exception {
        gtx.destroy();
        gtx.waitFor(30, TimeUnit.SECONDS);
        scratchDatabase(database, false);
    }

    /**
     * Builds the chain rule, price sheet, sheet entries, queue, using each key scraped from the
     * previous save. It then reopens the queue to prove the links were stored and not just echoed
     * back.
     */
    @Test
    void printServerAndQueueAreAddedAndTheQueueGetsARuleAndAPriceSheet() throws Exception {
        assertTrue(get("AdminHomeAction").contains("href=\"/action/printserver/PrintServerEditAction\">Add Print Server"));
        String server = addPrintServer("ps-rules");

        // ruleKey=-1 opens a blank rule form. The saved page carries the new key in its hidden
        // ruleKey field, which find extracts.
        String rule = submit(get("QRuleEditAction?ruleKey=-1"), "name=Big jobs", "pagesGT=50", "Save=Save");
        assertTrue(rule.contains("Rule has been saved"), rule);
        String ruleKey = find(rule, "name=\"ruleKey\" value=\"(\\d+)\"");

        String sheet = submit(get("pricing/PriceSheetEditAction"), "name=Lab prices", "Save=Save");
        assertTrue(sheet.contains("'Lab prices' has been saved"), sheet);
        String sheetKey = find(sheet, "name=\"priceSheetKey\" value=\"(\\d+)\"");
        // Requesting the save action with entry-add=Price yields the entry form for this sheet.
        // The entry is tied to the rule by its scraped key, and the result must list the rule's
        // name and the 0.25 cost.
        sheet = submit(get("pricing/PriceSheetSaveAction?priceSheetKey=" + sheetKey + "&entry-add=Price"), "ruleId=" + ruleKey, "PageCost=0.25", "Save=Save");
        assertTrue(sheet.contains("Price Sheet Entry has been saved") && sheet.contains(">Big jobs</a>") && sheet.contains("0.25 per page"), sheet);
        // entryNo=-1 with no ruleId adds a second entry that is not tied to a rule. Its 0.05 must
        // show next to the first.
        sheet = submit(get("pricing/PriceSheetEntryEditAction?priceSheetKey=" + sheetKey + "&entryNo=-1"), "PageCost=0.05", "Save=Save");
        assertTrue(sheet.contains("Price Sheet Entry has been saved") && sheet.contains("0.05 per page"), sheet);

        // queueNo=-1 creates a new queue on this server. priceSheet and autoDeleteRule take the
        // keys scraped above.
        String queue = submit(get("PrintQueueEditAction?printServerKey=" + server + "&queueNo=-1"), "queueName=q-rules", "queueStatus=Active",
                "priceSheet=" + sheetKey, "autoDeleteRule=" + ruleKey, "Save=Save");
        assertTrue(queue.contains("Print Queue q-rules has been successfully updated"), queue);
        // The page is reloaded by the saved queue number, so the selected options come from stored
        // data and not from the form just posted.
        queue = get("PrintQueueEditAction?printServerKey=" + server + "&queueNo=" + find(queue, "name=\"queueNo\" value=\"(\\d+)\""));
        assertTrue(queue.contains("<option value=\"" + sheetKey + "\" selected>Lab prices") && queue.contains("<option value=\"" + ruleKey + "\" selected>Big jobs"), queue);
        assertTrue(get("printserver/PrintServerEditAction?printServerKey=" + server).contains(">q-rules</a>"));
    }

    @Test
    void queueSavedWithoutANameShowsTheValidatorMessage() throws Exception {
        String server = addPrintServer("ps-noname");
        // An empty queueName must bring back the validator message with queueNo still -1, which
        // means no queue was created.
        String queue = submit(get("PrintQueueEditAction?printServerKey=" + server + "&queueNo=-1"), "queueName=", "Save=Save");
        assertTrue(queue.contains("Queue Name is required") && queue.contains("name=\"queueNo\" value=\"-1\""), queue);
        // The server page must carry no edit link for a queue numbered 1 on this server,
        // confirming that nothing was stored.
        assertFalse(get("printserver/PrintServerEditAction?printServerKey=" + server).contains("PrintQueueEditAction?printServerKey=" + server + "&queueNo=1"));
    }

    @Test
    void printerIsAddedToTheCatalogWithItsInstructions() throws Exception {
        String[] queue = addPrintServerAndQueue("ps-catalog", "q-catalog");
        // The instructions are saved first so their key can be attached to the catalog entry
        // below.
        String instructions = submit(get("InstructionsEditAction"), "name=Lab printer setup", "instructionText=Add the queue from Settings", "Save=Save");
        assertTrue(instructions.contains("Lab printer setup has been successfully saved"), instructions);
        String instructionsKey = find(instructions, "name=\"instructionsKey\" value=\"(\\d+)\"");

        // Catalog entries are addressed as server-queue, for example "12-1" for queue 1 of print
        // server 12.
        String queueKey = queue[0] + "-" + queue[1];
        assertTrue(get("printercatalog/PrinterCatalogListAction").contains("PrinterCatalogEditAction?queueKey=" + queueKey + "\">q-catalog"));
        // The model, comment and instructions key are posted on the catalog form of that queue.
        // The result must show the model in a table cell.
        String catalog = submit(get("printercatalog/PrinterCatalogEditAction?queueKey=" + queueKey), "model=LaserJet 4250", "comment=Lab printer",
                "instructions=" + instructionsKey, "Save=Save");
        assertTrue(catalog.contains("<td>LaserJet 4250</td>"), catalog);
        // On reopening, the instructions choice with the scraped key must come back checked.
        assertTrue(get("printercatalog/PrinterCatalogEditAction?queueKey=" + queueKey)
                .contains("name=\"instructions\" value=\"" + instructionsKey + "\" checked> Lab printer setup"));
    }

    @Test
    void aZipDriverBundleIsStoredUnderTheNameItIsWrittenTo() throws Exception {
        // The field named saveAndEditInstaller.x stands for a click on an image button of that
        // name, which creates the installer and returns its edit page with the new key.
        String installer = submit(get("printercatalog/PrinterInstallerNewAction"), "name=LabDriver", "opSysKey=1", "saveAndEditInstaller.x=1");
        String key = find(installer, "name=\"printerInstallerKey\" value=\"(\\d+)\"");
        // The array gives the file field name, the client's file name, its content type and its
        // content. The remaining strings are the ordinary form fields sent alongside it.
        String saved = ControlCenterSignInTest.multipart(browser, "http://127.0.0.1:" + port + "/action/printercatalog/PrinterInstallerSaveAction",
                new String[] { "zipDriverBundlePath", "hp-universal.zip", "application/zip", "PK-bundle" },
                "printerInstallerKey=" + key, "name=LabDriver", "driverInstallType=2", "zipInfFilename=hpcu.inf", "Save=Save");
        assertFalse(saved.contains("Error loading file"), saved);
        assertTrue(saved.contains("name=\"zipDriverBundlePath\"> LabDriver</td>"), saved);
        // The bundle must land under the installer's name, LabDriver, and not under the uploaded
        // name hp-universal.zip, with its bytes unchanged.
        assertEquals("PK-bundle", Files.readString(home.resolve("printdrivers/LabDriver")));
    }

    @Test
    void payStationIsAddedWithItsQueuesAndBranding() throws Exception {
        String[] queue = addPrintServerAndQueue("ps-station", "q-station");
        String payPoint = addPayPoint("Station site");
        // payStationBrandingKey=-1 makes a new branding, and its key is scraped for the station.
        String branding = submit(get("paypoint/PayStationBrandingEditAction?payStationBrandingKey=-1"), "name=Campus", "active=Y", "Save=Save");
        assertTrue(branding.contains("'Campus' has been saved"), branding);
        String brandingKey = find(branding, "name=\"payStationBrandingKey\" value=\"(\\d+)\"");
        // the colour pickers' buttons open their popup with createPopupWindow: the page loads a script defining it
        boolean popupScript = false;
        // Every external script on the branding page is fetched from the same server. popupScript
        // becomes true as soon as any one of them defines the function.
        for (Matcher script = Pattern.compile("<script[^>]* src=\"([^\"]*)\"").matcher(branding); script.find(); ) {
            URI uri = URI.create("http://127.0.0.1:" + port + script.group(1));
            popupScript |= browser.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString()).body().contains("function createPopupWindow(");
        }
        assertTrue(branding.contains("onclick=\"createPopupWindow(") && popupScript, branding);

        // The one blank station form is submitted three times: with a bad refresh interval, as a
        // valid save, and again as a duplicate.
        String blank = get("paypoint/PayStationEditAction?payStationKey=-1");
        String queueKey = queue[0] + "-" + queue[1];
        // The same queue is attached as both the black-and-white and the colour queue.
        String[] fields = { "accountID=lobby", "payPointKey=" + payPoint, "payStationBrandingKey=" + brandingKey, "attachedBWQueueKey=" + queueKey,
                "attachedColourQueueKey=" + queueKey, "Save=Save" };
        // with returns a copy, so refreshInterval=5 is added for this submit only and fields stays
        // valid for the next.
        assertTrue(submit(blank, with(fields, "refreshInterval=5")).contains("Refresh Interval must be a whole number of at least 10 seconds"));
        String station = submit(blank, fields);
        assertTrue(station.contains("ReleaseStation lobby has been saved"), station);
        // The station is reloaded by its new key, so the checked queues and the selected branding
        // reflect what was stored.
        station = get("paypoint/PayStationEditAction?payStationKey=" + find(station, "name=\"payStationKey\" value=\"(\\d+)\""));
        assertTrue(station.contains("name=\"attachedBWQueueKey\" value=\"" + queueKey + "\" checked")
                && station.contains("name=\"attachedColourQueueKey\" value=\"" + queueKey + "\" checked")
                && station.contains("<option value=\"" + brandingKey + "\" selected>Campus"), station);
        // lobby now exists, so posting the same blank form again must hit the duplicate-name check
        // instead of creating a second station.
        assertTrue(submit(blank, fields).contains("A ReleaseStation named lobby already exists"));
    }

    @Test
    void resetDemoDataButtonOfThePayPointPageMakesTheDemoUsersAndAWebClientProfile() throws Exception {
        String page = get("paypoint/PayPointEditAction?payPointKey=-1");
        // find captures the button's name, reset_demo_data_action. Adding ".x=1" posts it as a
        // click on that image button.
        String reset = submit(page, find(page, "name=\"(reset_demo_data_action)\" value=\"Reset Demo Data\"") + ".x=1");
        assertTrue(reset.contains("Demo Data Reset"), reset);
        // After the reset, a search for JSMITH must find the account and the admin home must list
        // the DemoWebClient profile.
        assertTrue(get("AccountSearchAction?search=Search&accountId=JSMITH").contains(">JSMITH</a>"));
        assertTrue(get("AdminHomeAction").contains(">DemoWebClient</a>"));
    }

    @Test
    void netLinkAndObvarenDevicesAreAdded() throws Exception {
        String payPoint = addPayPoint("Copier site");
        String blank = get("netlink/NetLinkEditAction?netLinkKey=-1");
        // Shared by both submits. with then adds either Save or the PayPoint change button.
        String[] fields = { "accountID=copier1", "terminalType=7010", "terminalID=12", "ipAddress=127.0.0.1", "payPointKey=" + payPoint };
        // unlicensed, no pay method can be chosen, so a plain save is refused; changing the PayPoint saves the device
        assertTrue(submit(blank, with(fields, "Save=Save")).contains("A Pay Method must be specified"));
        String device = submit(blank, with(fields, "paypointChanged=Change PayPoint"));
        // After the change, the hidden key is no longer -1, so a record was created even without a
        // pay method.
        assertFalse(device.contains("name=\"netLinkKey\" value=\"-1\""), device);
        // Terminal ID 12 comes back padded to four digits, as 0012.
        assertTrue(device.contains("name=\"terminalID\" value=\"0012\""), device);
        assertTrue(get("AdminHomeAction").contains(">copier1</a></td><td>NetLink</td><td>127.0.0.1</td>"));

        String obvaren = submit(get("obvaren/ObvarenEditAction?obvarenKey=-1"), "accountID=copier2", "ipAddress=127.0.0.2", "Save=Save");
        assertTrue(obvaren.contains("Successfully saved Copicode-IP account."), obvaren);
    }

    @Test
    void printJobsOfAServerAndOfAQueueAreListed() throws Exception {
        String[] queue = addPrintServerAndQueue("ps-jobs", "q-jobs");
        // The job's original queue is set equal to its queue, and it has 3 pages and 1 copy.
        PrintJob job = new PrintJob();
        job.setPrintServerKey(Integer.parseInt(queue[0]));
        job.setQueueNo(Integer.parseInt(queue[1]));
        job.setOriginalQueueNo(job.getQueueNo());
        job.setJobNo(7);
        job.setUserName("jsmith");
        job.setMachineName("LABPC01");
        job.setDocumentTitle("Thesis.pdf");
        job.setPages(3);
        job.setCopies(1);
        // The agent client reaches the GTX on localhost at the test port. registerAgent is called
        // under the print server's name before any jobs are sent for it.
        AgentToGTXClientBean agent = new AgentToGTXClientBean("localhost:" + port);
        agent.registerAgent("ps-jobs", PrintSpoolerType.CUPS, "Linux", "6", "17");
        // One job is sent in and exactly one must be returned as processed.
        assertEquals(1, agent.processNewPrintJobs(new ArrayList<PrintJob>(List.of(job))).size());

        // The server-wide listing must show job number 7, the queue name and the user in adjacent
        // cells. The next request narrows it to the queue.
        String jobs = get("PrintJobsViewAction?printServerKey=" + queue[0]);
        assertTrue(jobs.contains("<td>7</td><td>q-jobs</td><td>jsmith</td>") && jobs.contains("Thesis.pdf"), jobs);
        assertTrue(get("PrintJobsViewAction?printServerKey=" + queue[0] + "&queueNo=" + queue[1]).contains("Thesis.pdf"));
        // the Print Hammer's test jobs are paused between by milliseconds
        assertTrue(get("printhammer/PrintHammerSetupAction").contains("Pause between jobs (milliseconds)"));
    }

    @Test
    void aJobOnAQueueWithoutAPriceSheetCostsNothingAfterAPricedJobOfTheSameBatch() throws Exception {
        // q-free is created without a price sheet. The sheet gets a single entry at 0.05 per page
        // with no rule.
        String[] free = addPrintServerAndQueue("ps-price", "q-free");
        String sheet = submit(get("pricing/PriceSheetEditAction"), "name=Flat prices", "Save=Save");
        String sheetKey = find(sheet, "name=\"priceSheetKey\" value=\"(\\d+)\"");
        submit(get("pricing/PriceSheetEntryEditAction?priceSheetKey=" + sheetKey + "&entryNo=-1"), "PageCost=0.05", "Save=Save");
        // q-priced sits on the same print server as q-free but uses the sheet.
        String priced = find(submit(get("PrintQueueEditAction?printServerKey=" + free[0] + "&queueNo=-1"), "queueName=q-priced", "queueStatus=Active",
                "priceSheet=" + sheetKey, "Save=Save"), "name=\"queueNo\" value=\"(\\d+)\"");
        AgentToGTXClientBean agent = new AgentToGTXClientBean("localhost:" + port);
        agent.registerAgent("ps-price", PrintSpoolerType.CUPS, "Linux", "6", "17");
        // The priced job comes first in the batch, so a cost left over from it would show on the
        // free job that follows.
        List<PrintJob> added = agent.processNewPrintJobs(new ArrayList<PrintJob>(List.of(job(free[0], priced, 1), job(free[0], free[1], 2))));
        assertEquals(2, added.size());
        // Only a non-zero cost is required of the priced job. On failure, its actual cost is
        // printed.
        assertFalse(Price.Zero.equals(added.get(0).getTotalCost()), String.valueOf(added.get(0).getTotalCost()));
        // The job on q-free must cost exactly Price.Zero.
        assertEquals(Price.Zero, added.get(1).getTotalCost());
    }

    @Test
    void aJobOnAnUnknownQueueDoesNotStopTheRestOfItsBatch() throws Exception {
        String[] queue = addPrintServerAndQueue("ps-unknown", "q-known");
        AgentToGTXClientBean agent = new AgentToGTXClientBean("localhost:" + port);
        agent.registerAgent("ps-unknown", PrintSpoolerType.CUPS, "Linux", "6", "17");
        // Queue 999 is never created on this server. Job 1 targets it and job 2 the real queue, in
        // one batch.
        List<PrintJob> added = agent.processNewPrintJobs(new ArrayList<PrintJob>(List.of(job(queue[0], "999", 1), job(queue[0], queue[1], 2))));
        // The test only requires that job 2 is returned and shows on its queue's page. It does not
        // check how job 1 is treated.
        assertTrue(added.stream().anyMatch(job -> job.getJobNo() == 2));
        assertTrue(get("PrintJobsViewAction?printServerKey=" + queue[0] + "&queueNo=" + queue[1]).contains("Report2.pdf"));
    }

    /**
     * Builds a job from the scraped key strings, which Integer.parseInt turns into numbers. The
     * title follows the job number, for example jobNo 2 gives Report2.pdf, so a page check can
     * find that job.
     */
    private static PrintJob job(String server, String queueNo, int jobNo) {
        PrintJob job = new PrintJob();
        job.setPrintServerKey(Integer.parseInt(server));
        job.setQueueNo(Integer.parseInt(queueNo));
        job.setOriginalQueueNo(job.getQueueNo());
        job.setJobNo(jobNo);
        job.setUserName("jsmith");
        job.setDocumentTitle("Report" + jobNo + ".pdf");
        job.setPages(3);
        job.setCopies(1);
        return job;
    }

    @Test
    void dashboardOpensAndItsDataServletAnswersOnlySignedInAdmins() throws Exception {
        String dashboard = get("DashboardAction");
        // The page must name the data URL for SystemMetrics, which is fetched directly next.
        assertTrue(dashboard.contains("<title>Dashboard") && dashboard.contains("/dashboard/data?DataTable=SystemMetrics"), dashboard);
        String metrics = data(browser, "SystemMetrics");
        assertTrue(metrics.contains("\"status\":\"ok\"") && metrics.contains("\"id\":\"PagesPrinted\""), metrics);
        assertTrue(data(browser, "PrinterQueueSummary").contains("\"id\":\"QueueName\""));
        // A table name the servlet does not know must be answered with invalid_request.
        assertTrue(data(browser, "Nothing").contains("invalid_request"));
        // A new client with an empty cookie store has no session, so the same SystemMetrics
        // request must report user_not_authenticated.
        HttpClient stranger = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        assertTrue(data(stranger, "SystemMetrics").contains("user_not_authenticated"));
    }

    private static String addPrintServer(String name) throws Exception {
        // The success message is matched exactly as the page words it. The returned key is the
        // hidden printServerKey of the saved page.
        String server = submit(get("printserver/PrintServerEditAction"), "printServerName=" + name, "printSpooler=3", "Save=Save");
        assertTrue(server.contains("Print Server: " + name + " has been sucessfully saved"), server);
        return find(server, "name=\"printServerKey\" value=\"(\\d+)\"");
    }

    /** Returns the print server key and the queue number. */
    private static String[] addPrintServerAndQueue(String serverName, String queueName) throws Exception {
        String server = addPrintServer(serverName);
        // The queue is made Active. The returned pair is the server key and the scraped queue
        // number, both as strings.
        String queue = submit(get("PrintQueueEditAction?printServerKey=" + server + "&queueNo=-1"), "queueName=" + queueName, "queueStatus=Active", "Save=Save");
        return new String[] { server, find(queue, "name=\"queueNo\" value=\"(\\d+)\"") };
    }

    private static String addPayPoint(String name) throws Exception {
        String blank = get("paypoint/PayPointEditAction?payPointKey=-1");
        // The purseKey scraped from the blank form is sent back as the PayPoint's allowed purse,
        // so the form needs no knowledge of purse keys.
        String payPoint = submit(blank, "name=" + name, "allowedPurseKey=" + find(blank, "name=\"purseKey\" value=\"(\\d+)\""), "Save=Save");
        assertTrue(payPoint.contains("PayPoint '" + name + "' has been saved"), payPoint);
        return find(payPoint, "name=\"payPointKey\" value=\"(\\d+)\"");
    }

    private static String data(HttpClient client, String table) throws Exception {
        // The request goes to /dashboard/data and not under /action/, and through the given
        // client, so the caller chooses whether it is signed in.
        URI uri = URI.create("http://127.0.0.1:" + port + "/dashboard/data?DataTable=" + table);
        return client.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private static String[] with(String[] fields, String field) {
        // Copies into an array one element longer and puts field last, for example 5 fields plus
        // "Save=Save" gives 6. The input array is left unchanged.
        String[] all = Arrays.copyOf(fields, fields.length + 1);
        all[fields.length] = field;
        return all;
    }

    private static String submit(String page, String... fields) throws Exception {
        // Hands the shared browser, the /action/ base and the rendered page to
        // ControlCenterSignInTest.submit, together with only the fields to change.
        return ControlCenterSignInTest.submit(browser, "http://127.0.0.1:" + port + "/action/", page, fields);
    }

    private static String get(String action) throws Exception {
        // The action is a path under /action/ and may carry a query string, for example
        // "QRuleEditAction?ruleKey=-1".
        URI uri = URI.create("http://127.0.0.1:" + port + "/action/" + action);
        return browser.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private static String post(String action, String form) throws Exception {
        // Posts a raw form body. In this class it is used only for the admin login.
        return ControlCenterSignInTest.post(browser, "http://127.0.0.1:" + port + "/action/" + action, form);
    }
}
