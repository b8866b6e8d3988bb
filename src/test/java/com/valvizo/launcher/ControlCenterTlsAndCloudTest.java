/*
 * Starts one GTX child JVM for the whole class on a scratch database with cloud printing on, then
 * drives the Control Center over plain HTTP with cookie-keeping clients, the way a browser posts
 * its forms. The static home, port and gtx process are shared by every test. The first TLS test
 * restarts the process and stores the new one in gtx, so stopGtx stops whichever process is
 * current. The empty trust store must exist before start() runs, because the child JVM is pointed
 * at it for the certificates the admin marks as trusted. Each test signs in with its own client
 * and goes through the helpers action, get, enc, pem and save.
 */
package com.valvizo.launcher;

import static com.valvizo.launcher.ControlCenterSignInTest.find;
import static com.valvizo.launcher.ControlCenterSignInTest.firstPage;
import static com.valvizo.launcher.ControlCenterSignInTest.freePort;
import static com.valvizo.launcher.ControlCenterSignInTest.gtxConfig;
import static com.valvizo.launcher.ControlCenterSignInTest.multipart;
import static com.valvizo.launcher.ControlCenterSignInTest.post;
import static com.valvizo.launcher.ControlCenterSignInTest.scratchDatabase;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An admin in the Control Center of a started GTX (child JVM, scratch MariaDB database, the web app
 * of src/main/webapps/gtx), through the dispatch servlet: the TLS certificate wizards, and the
 * cloud hierarchy of resellers, customers, regions, groups, vendors, models, sites and printers, with
 * cloud printing on: a file uploaded for a printer is converted to PDF.
 */
class ControlCenterTlsAndCloudTest {

    /**
     * Path of the TLS wizards and actions below "/action/"; action() adds the host, port and that
     * prefix.
     */
    private static final String TLS = "com/valvizo/tls/";

    @TempDir
    static Path home;
    /**
     * Carries this JVM's pid, so runs on the same database server get separate databases; stopGtx
     * drops it.
     */
    private static String database;
    private static Process gtx;
    /**
     * The Control Center's HTTP port; the restart check expects the TLS listener at port + 2.
     */
    private static int port;

    @BeforeAll
    static void startGtx() throws Exception {
        database = "valvizo_tls_" + ProcessHandle.current().pid();
        port = freePort();
        // cloud.printing=true is what the upload test needs for uploaded files to be converted to
        // PDF.
        gtxConfig(home, database, port, "gtx.hostname=localhost", "cloud.printing=true");
        // the trusted certificates go to a store of the test's own, not to the JDK's
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        // Loading with null input creates an empty store; it is saved under the password
        // "changeit", which start() passes to the child JVM with the store's path.
        trustStore.load(null, null);
        try (FileOutputStream out = new FileOutputStream(home.resolve("cacerts").toFile())) {
            trustStore.store(out, "changeit".toCharArray());
        }
        gtx = start();
    }

    @AfterAll
    static void stopGtx() throws Exception {
        // Waits up to 30 seconds for the process to exit before its database is dropped.
        gtx.destroy();
        gtx.waitFor(30, TimeUnit.SECONDS);
        scratchDatabase(database, false);
    }

    private static Process start() throws Exception {
        // Uses the JVM and class path of the running test, so the GTX runs the code under test;
        // output is appended to gtx.log, so a restart keeps the first run's log.
        return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dapplication.home=" + home,
                "-Djavax.net.ssl.trustStore=" + home.resolve("cacerts"), "-Djavax.net.ssl.trustStorePassword=changeit",
                "-cp", System.getProperty("java.class.path"), GTXLauncher.class.getName()).directory(home.toFile())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(home.resolve("gtx.log").toFile())).start();
    }

    /**
     * Each call gets a fresh cookie jar, so each client holds its own admin session; the title
     * check fails the test if the login is refused.
     */
    private static HttpClient signIn() throws Exception {
        HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        firstPage(browser, action("InitialAction"), gtx, home);
        assertTrue(post(browser, action("AdminLoginAction"), "username=admin&password=admin").contains("<title>Control Center"));
        return browser;
    }

    /**
     * With an empty name this gives the bare ".../action/" prefix that the submit calls pass as
     * their base.
     */
    private static String action(String name) {
        return "http://127.0.0.1:" + port + "/action/" + name;
    }

    private static String get(HttpClient browser, String name) throws Exception {
        return browser.send(HttpRequest.newBuilder(URI.create(action(name))).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * Form bodies need this: PEM text holds '+', '/', '=' and newlines, which a urlencoded form
     * would otherwise change.
     */
    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    @Test
    void adminReplacesTheServerCertificateThroughASigningRequestAndManagesTrustedCertificates() throws Exception {
        HttpClient browser = signIn();
        // a wizard step with its required field empty stays on its page with the validator's message
        get(browser, TLS + "TLSCreateSelfSignedWizard");
        // Next.x=1 is how an image button named Next reports a click; the empty hostname is the
        // required field being left out.
        String refused = post(browser, action(TLS + "TLSCreateSelfSignedWizard"), "hostname=&org=Acme&Next.x=1");
        // The refused page must show the validator's message and keep the org value that was
        // typed.
        assertTrue(refused.contains("Host name is required.") && refused.contains("name=\"org\" value=\"Acme\""), refused);
        String created = post(browser, action(TLS + "TLSCreateSelfSignedWizard"), "hostname=self.test&org=Acme&country=US&Next.x=1");
        assertTrue(created.contains("<title>TLS Certificates") && created.contains("CN=self.test,O=Acme,C=US"), created);

        String csrPage = post(browser, action(TLS + "TLSCreateCASignedWizard"), "hostname=tls.test&org=Acme&Next.x=1");
        // DOTALL with a lazy match takes exactly one PEM block across its line breaks.
        Matcher csr = Pattern.compile("-----BEGIN CERTIFICATE REQUEST-----.*?-----END CERTIFICATE REQUEST-----", Pattern.DOTALL).matcher(csrPage);
        assertTrue(csr.find(), csrPage);

        // the Certificate Authority signs the request
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair caKeys = generator.generateKeyPair();
        X500Name caName = new X500Name("CN=Test CA");
        // Valid from one minute ago (60000 ms) to one day ahead (86400000 ms), so a small clock
        // difference cannot make the certificates not yet valid.
        Date from = new Date(System.currentTimeMillis() - 60000), to = new Date(System.currentTimeMillis() + 86400000L);
        // A self-signed CA: issuer and subject are both caName, serial 1, signed with its own
        // private key.
        X509Certificate ca = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(caName, BigInteger.ONE, from, to,
                caName, caKeys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
        PKCS10CertificationRequest request = (PKCS10CertificationRequest) new PEMParser(new StringReader(csr.group())).readObject();
        // The server certificate: issuer is the CA, subject and public key come from the GTX's
        // request, serial 2; the GTX holds the matching private key.
        X509Certificate signed = new JcaX509CertificateConverter().getCertificate(new org.bouncycastle.cert.X509v3CertificateBuilder(caName,
                BigInteger.TWO, from, to, request.getSubject(), request.getSubjectPublicKeyInfo())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));

        // the reply does not lead to a trusted certificate until the CA's is imported
        String untrusted = post(browser, action(TLS + "TLSImportCASignedWizard"), "certificateText=" + enc(pem(signed)) + "&Save.x=1");
        // Without the CA among the trusted certificates the signed reply cannot be installed.
        assertTrue(untrusted.contains("Failed to install the signed certificate"), untrusted);
        // the first page posts multipart (it has a file field); Save posts the confirmation page's form
        String confirm = multipart(browser, action(TLS + "TLSImportTrustedCertWizard"), null, "alias=testca", "certificateText=" + pem(ca), "Next.x=1");
        assertTrue(confirm.contains("CN=Test CA") && confirm.contains("SHA-1 fingerprint") && confirm.contains("<td>testca</td>"), confirm);
        // Posts the confirmation page's own form with Save added.
        String trusted = ControlCenterSignInTest.submit(browser, action(""), confirm, "Save.x=1");
        assertTrue(trusted.contains("added to the trusted certificates as testca") && trusted.contains("<td>testca</td>"), trusted);
        // The same PEM text that was refused is now installed, since its issuer is trusted.
        String installed = post(browser, action(TLS + "TLSImportCASignedWizard"), "certificateText=" + enc(pem(signed)) + "&Save.x=1");
        assertTrue(installed.contains("has been installed"), installed);

        // Removing the CA afterwards must not undo the installed certificate, as the restart check
        // below shows.
        String deleted = get(browser, TLS + "TLSDeleteTrustedCertAction?alias=testca");
        assertTrue(deleted.contains("The trusted certificate testca has been removed.") && !deleted.contains("<td>testca</td>"), deleted);

        // after a restart the Control Center's TLS port serves the CA-signed certificate
        gtx.destroy();
        gtx.waitFor(30, TimeUnit.SECONDS);
        gtx = start();
        // The returned client is not used; signing in makes sure the restarted process serves
        // pages before its TLS port is probed.
        signIn();
        SSLContext context = SSLContext.getInstance("TLS");
        // Accepts any chain so the handshake completes whoever signed it; the test then compares
        // the served certificate itself.
        context.init(null, new TrustManager[] { new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) { }
            public void checkServerTrusted(X509Certificate[] chain, String authType) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        } }, null);
        try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("127.0.0.1", port + 2)) {
            // getSession() runs the handshake; the first peer certificate is the server's own.
            X509Certificate served = (X509Certificate) socket.getSession().getPeerCertificates()[0];
            assertEquals(signed, served);
        }
    }

    @Test
    void theSigningRequestCarriesTheCertificatesNameInItsOrder() throws Exception {
        // Country is given here, so the expected subject lists CN, O and C in the order the form
        // holds them.
        String csrPage = post(signIn(), action(TLS + "TLSCreateCASignedWizard"), "hostname=order.test&org=Acme&country=US&Next.x=1");
        Matcher csr = Pattern.compile("-----BEGIN CERTIFICATE REQUEST-----.*?-----END CERTIFICATE REQUEST-----", Pattern.DOTALL).matcher(csrPage);
        assertTrue(csr.find(), csrPage);
        PKCS10CertificationRequest request = (PKCS10CertificationRequest) new PEMParser(new StringReader(csr.group())).readObject();
        assertEquals("CN=order.test,O=Acme,C=US", request.getSubject().toString());
    }

    /**
     * Writes a certificate or request in PEM armour; closing the writer flushes it into the
     * StringWriter.
     */
    private static String pem(Object object) throws Exception {
        StringWriter text = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(text)) {
            writer.writeObject(object);
        }
        return text.toString();
    }

    @Test
    void adminBuildsTheCloudHierarchyDownToAPrinterAndAFileUploadedForItBecomesAPdf() throws Exception {
        HttpClient browser = signIn();
        // the demo data gives the upload page its Web Client profile and a print server, which gets the printer's mobile queue
        assertTrue(post(browser, action("paypoint/PayPointSaveAction"), "payPointKey=1&reset_demo_data_action=x").contains("Demo Data Reset"));
        // queueNo=-1 opens the page for a new queue; the saved page carries the number it was
        // given.
        String queue = ControlCenterSignInTest.submit(browser, action(""), get(browser, "PrintQueueEditAction?printServerKey=1&queueNo=-1"),
                "queueName=Mobile", "queueStatus=Active", "Save=Save");
        String mobileQueueNo = find(queue, "name=\"queueNo\" value=\"(\\d+)\"");
        int reseller = save(browser, "Reseller", "zPayCustKey", "accountID=Reseller1&zPayResellerActive=on");
        int customer = save(browser, "Customer", "zPayCustomerKey", "accountID=Customer1&zPayCustomerUserName=Badge");
        // Reopening the edit page checks that the customer's user name was stored.
        assertTrue(get(browser, "ZPayCustomerEditAction?zPayCustomerKey=" + customer).contains("name=\"zPayCustomerUserName\" value=\"Badge\""));
        int region = save(browser, "Region", "zPayRegionKey", "accountID=Region1");
        int group = save(browser, "Group", "zPayGroupKey", "accountID=Group1");
        int vendor = save(browser, "Vendor", "zPayVendorKey", "accountID=Vendor1");
        int model = save(browser, "Model", "zPayModelKey", "accountID=Model1&zPayModelVendorKey=" + vendor);
        // The search matches the name prefix "Mode" and lists the model with its vendor's name.
        assertTrue(get(browser, "ZPayModelSearchAction?zPayModelNameSearch=Mode").contains(">Model1</a></td><td>Vendor1</td>"));

        // a site needs its name: the save's validator keeps the admin on the site page
        get(browser, "ZPaySiteEditAction");
        String site1 = "accountID=SITE1&zPaySiteCustomerKey=" + customer + "&zPaySiteSelectPrinter=Pick&zPaySiteGuestLoginPrompt=Guest"
                + "&zPaySitePrintName=ID&zPaySitePassCode=Code";
        // site1 has no zPaySiteNotes, the field the message calls the Site Name.
        String refused = post(browser, action("ZPaySiteSaveAction"), "zPaySiteKey=-1&secondDelete=&" + site1 + "&Save.x=1");
        assertTrue(refused.contains("Your Site Name must be provided.") && refused.contains("<title>ValviZo Cloud Site -"), refused);
        // the site search by name looks in the site name (notes)
        int site = save(browser, "Site", "zPaySiteKey", site1 + "&zPaySiteNotes=SITE1+main");
        assertTrue(get(browser, "ZPaySiteSearchAction?zPaySiteNameSearch=SITE").contains(">SITE1</a></td><td>SITE1 main</td><td>Customer1</td>"));

        // deviceMobilePrintQueueNo ties the printer to the Mobile queue created above; PDF output
        // only is turned on.
        int device = save(browser, "Device", "zPayDeviceKey", "accountID=Printer1&zPayDeviceNotes=Lobby&zPayDeviceMac=02:00:00:00:00:09"
                + "&zPayDeviceSerial=SN123456&zPayDeviceResellerKey=" + reseller + "&zPayDeviceCustomerKey=" + customer
                + "&zPayDeviceRegionKey=" + region + "&zPayDeviceGroupKey=" + group + "&zPayDeviceSiteKey=" + site
                + "&zPayDeviceVendorKey=" + vendor + "&zPayDeviceModelID=" + model
                + "&zPayDeviceLatitude=43.7&zPayDeviceLongitude=-79.3&deviceMobilePrintQueueNo=" + mobileQueueNo + "&zPayDevicePdfOutputOnly=on");
        // Searches by name prefix and site key together; the device must appear as a link carrying
        // its key.
        String found = get(browser, "ZPayDeviceSearchAction?zPayDeviceNameSearch=Print&zPayDeviceSiteKeySearch=" + site);
        assertTrue(found.contains("zPayDeviceKey=" + device + "\">Printer1"), found);
        assertFalse(get(browser, "ZPayResellerSearchAction?zPayResellerNameSearch=nobody").contains("Reseller1"));

        // a visitor uploads a text file for the printer from the upload page; the cloud monitor has it converted to PDF
        HttpClient visitor = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        // The form's action is read from the page, so the upload goes wherever the page sends it.
        String uploadForm = find(get(visitor, "DefaultCloudFileUploadAction"), "<form [^>]*action=\"(/action/[^\"]*)\" enctype=\"multipart/form-data\"");
        // SiteCode names the printer by its accountID, Printer1.
        String uploaded = multipart(visitor, "http://127.0.0.1:" + port + uploadForm,
                new String[] { "file", "notes.txt", "text/plain", "Meet at the library at noon." }, "PrintName=Dana", "SiteCode=Printer1", "Copies=1");
        String result = "user/CloudFileUploadResultAction?submitID=" + find(uploaded, "Reference number is <b>(\\d+)");
        // Polls once a second, at most 30 times, until conversion shows on the result page.
        for (int i = 0; i < 30 && !get(visitor, result).contains("notes.txt: PDF Document"); i++) {
            Thread.sleep(1000);
        }
        assertTrue(get(visitor, result).contains("notes.txt: PDF Document"), get(visitor, result));
        // Resolved under home, so on a Unix file system this is a folder named "C:" inside the
        // test's home.
        try (Stream<Path> files = Files.list(home.resolve("C:/CloudPrinting/UploadedFiles"))) {
            Path pdf = files.filter(file -> file.toString().endsWith("_notes.pdf")).findFirst().orElseThrow();
            // ISO_8859_1 maps every byte to a character, so reading the binary PDF cannot fail on
            // decoding.
            assertTrue(Files.readString(pdf, StandardCharsets.ISO_8859_1).startsWith("%PDF"), pdf.toString());
        }

        // a text file with an upper-case extension is converted as well
        String upper = "user/CloudFileUploadResultAction?submitID=" + find(multipart(visitor, "http://127.0.0.1:" + port + uploadForm,
                new String[] { "file", "MINUTES.TXT", "text/plain", "Minutes of the meeting." }, "PrintName=Dana", "SiteCode=Printer1", "Copies=1"),
                "Reference number is <b>(\\d+)");
        // Only the file on disk is checked after this wait, not the result page.
        for (int i = 0; i < 30 && !get(visitor, upper).contains("MINUTES.TXT: PDF Document"); i++) {
            Thread.sleep(1000);
        }
        try (Stream<Path> files = Files.list(home.resolve("C:/CloudPrinting/UploadedFiles"))) {
            Path pdf = files.filter(file -> file.toString().endsWith("_MINUTES.pdf")).findFirst().orElseThrow();
            assertTrue(Files.readString(pdf, StandardCharsets.ISO_8859_1).startsWith("%PDF"), pdf.toString());
        }

        // an image that can't be read is rejected and kept, not sent on as a PDF that was never written
        String image = "user/CloudFileUploadResultAction?submitID=" + find(multipart(visitor, "http://127.0.0.1:" + port + uploadForm,
                new String[] { "file", "photo.png", "image/png", "not a picture" }, "PrintName=Dana", "SiteCode=Printer1", "Copies=1"),
                "Reference number is <b>(\\d+)");
        // The loop ends on either outcome, so a failed conversion stops the wait early.
        for (int i = 0; i < 30 && !get(visitor, image).matches("(?s).*photo\\.png: (PDF Document|Exception processing file).*"); i++) {
            Thread.sleep(1000);
        }
        assertTrue(get(visitor, image).contains("photo.png: Exception processing file"), get(visitor, image));
        try (Stream<Path> files = Files.list(home.resolve("C:/CloudPrinting/UploadedFiles"))) {
            // The unreadable upload stays in the folder under its own name.
            assertTrue(files.anyMatch(file -> file.toString().endsWith("_photo.png")));
        }
    }

    /**
     * Saves a new entry from its edit page and returns its key, as the search for its name lists it.
     */
    private static int save(HttpClient browser, String entity, String keyField, String form) throws Exception {
        get(browser, "ZPay" + entity + "EditAction");
        // A key of -1 saves a new entry; the empty secondDelete and Save.x=1 are posted as the
        // page's form sends them.
        String saved = post(browser, action("ZPay" + entity + "SaveAction"), keyField + "=-1&secondDelete=&" + form + "&Save.x=1");
        // Takes the name from accountID, which every caller puts first in the form.
        String name = form.replaceAll("^accountID=([^&]*).*", "$1");
        // Searches by the first four characters, so each name must have at least four or substring
        // throws.
        String list = get(browser, "ZPay" + entity + "SearchAction?zPay" + entity + "NameSearch=" + name.substring(0, 4));
        // The name goes into the pattern as it is; the link's key is the digits before it, e.g.
        // zPayVendorKey=3">Vendor1< gives 3.
        Matcher link = Pattern.compile(keyField + "=(\\d+)\">" + name + "<").matcher(list);
        assertTrue(link.find(), entity + ":\n" + saved + "\n" + list);
        return Integer.parseInt(link.group(1));
    }
}
