/*
 * Polls an ePRINTit portal for the pending print jobs of all users and sends each job either to a
 * cloud-printing upload endpoint or to a local Java print service. getInstance keeps one client
 * per service account key. processAllJobs builds the base URI and token form from that account,
 * then fetchTokenResponse obtains a bearer token, which is used to list jobs and to request a
 * download token for each job. Each job then goes to uploadJob, which makes a multipart PUT to the
 * GTX host, or to javaPrint, which downloads the file to a temp path, prints it, waits for it,
 * deletes it and reports it. The fields baseUri, tokenFormBody, tokenResponse and client are
 * shared between these steps, so processAllJobs must set them before any request is made.
 */
package com.valvizo.connector.client.eprintit;

import com.valvizo.connector.AgentToGTXChannel;
import com.valvizo.connector.client.eprintit.data.EprintJobInfo;
import com.valvizo.connector.client.eprintit.data.EprintitJobListResponse;
import com.valvizo.connector.client.eprintit.data.EprintitTokenRequest;
import com.valvizo.connector.client.eprintit.data.EprintitTokenResponse;
import com.valvizo.connector.client.eprintit.data.PrintJobWatcher;
import com.valvizo.connector.client.eprintit.data.UploadFilePutResponse;
import com.valvizo.connector.client.zcoreprint.data.ZprintJobInfo;
import com.valvizo.system.SystemProperties;
import com.valvizo.util.StrUtil;
import com.valvizo.value.MobileServiceAccount;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.representation.Form;
import com.sun.jersey.client.urlconnection.HTTPSProperties;
import com.sun.jersey.multipart.FormDataMultiPart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance per service account key, holding that account's settings, the portal base URI, the
 * token form and the last bearer token obtained.
 */
public class EprintitApiClient {

    private static final Logger log = LoggerFactory.getLogger(EprintitApiClient.class);

    // API endpoint constants
    private static final String STAGING_API_URL = ".eprintit.net/portal";
    private static final String PROD_API_URL = ".eprintit.com/portal";

    /**
     * Paths appended to baseUri; DOWNLOAD_BASE_LINK is instead appended to the base URL and then
     * followed by the token returned from the per-job download POST.
     */
    private static final String TOKEN_PATH = "/oauth/token";
    private static final String PENDING_JOBS_USER_PATH = "/api/PendingJobs";
    private static final String PENDING_JOBS_ALL_USERS_PATH = "/api/AllPendingJobs";
    private static final String DOWNLOAD_BASE_LINK = "/api/pendingJobs/downloadPDF/";

    // HTTP Client setup
    private Client client;

    /**
     * Entries are never removed or replaced, so the account given the first time a key is seen
     * stays in use for the life of the process.
     */
    private static Map<Integer, EprintitApiClient> cachedClients = new HashMap<Integer, EprintitApiClient>();

    // The connection settings to ePRINTit
    private MobileServiceAccount epAcc;

    // The key of the service/account associated with this client
    private int serviceKey;

    // The server base URL
    private URI baseUri;

    // The response received back when the token was requested
    private EprintitTokenResponse tokenResponse;

    // This form will be used when requesting a token
    private Form tokenFormBody;

    /**
     * Private constructor - use getInstance() to get an instance of the ePRINTit client
     */
    private EprintitApiClient(int serviceKey) {
        this.serviceKey = serviceKey;
        // Replaced by a fresh client at the start of each job-listing pass in processAllJobs.
        client = Client.create();
    }

    /**
     * Get an instance of the ePRINTit API client - for each service one instance is returned
     */
    public static EprintitApiClient getInstance(MobileServiceAccount serviceAccount) {
        EprintitApiClient apiClient = null;
        try {
            // An existing instance is returned unchanged, so later calls with edited settings for
            // the same key still use the first account. Runtime exceptions, for example from a
            // null account, are logged and rethrown.
            if (cachedClients.containsKey(serviceAccount.getKey())) {
                apiClient = cachedClients.get(serviceAccount.getKey());
            } else {
                apiClient = new EprintitApiClient(serviceAccount.getKey());
                apiClient.setEpAcc(serviceAccount);
                cachedClients.put(serviceAccount.getKey(), apiClient);
            }
            return apiClient;
        } catch (RuntimeException ex) {
            log.error("ePRINTit client get instance failed.", ex);
            throw ex;
        }
    }

    /**
     * Runs one full pass: configure, authenticate, choose a queue, list the jobs, then fetch,
     * route and print each job. Errors are mostly logged, not thrown, so a pass can end having
     * done nothing.
     */
    public void processAllJobs(PrintServer printServer, AgentToGTXChannel agentToGTXChannel, List<PrintQueue> printQueues) {

        // Initialise the fields
        baseUri = URI.create(getBaseURL(epAcc.isProd(), epAcc.getOrgSubdomain()));
        // The token request posts this form, so it must be built before fetchTokenResponse; it is
        // rebuilt on every pass from epAcc.
        tokenFormBody = createTokenFormBody();

        // Authenticate with the API server
        fetchTokenResponse();

        // A queue number greater than 0 on the server wins over the supplied list. If neither
        // source yields a queue, printQueue stays null, and javaPrint then uses the first print
        // service it finds.
        PrintQueue printQueue = null;
        String printQueueName = null;

        // Get the print queue:
        if (printServer.getMobileServiceQueueNo() > 0) {
            // A failed lookup is only logged at debug level and leaves the queue null.
            try {
                printQueue = agentToGTXChannel.getPrintQueue(printServer.getKey(),
                        printServer.getMobileServiceQueueNo());
            } catch (Exception gettingPrintQueue) {
                if (log.isDebugEnabled()) {
                    log.debug("Exception when trying to get mobile default print queue: "
                            + gettingPrintQueue.getMessage());
                }
            }
        } else if (printQueues != null && printQueues.size() > 0) {
            printQueue = printQueues.get(0);
        }

        // fetchTokenResponse only assigns on success, so a token from an earlier pass is still
        // used here if this pass's fetch failed; with no token ever obtained, the pass ends here.
        if (tokenResponse != null) {
            log.debug("ePRINTit: Going to process all jobs");
            client = Client.create();
            WebResource webResource = client.resource(baseUri + PENDING_JOBS_ALL_USERS_PATH);
            // GET with the bearer token; the listing covers pending jobs of all users, not a
            // single user.
            ClientResponse response = (webResource.header("Content-Type", "application/x-www-form-urlencoded")
                    .header("Authorization", "Bearer " + tokenResponse.getAccess_token()))
                    .get(ClientResponse.class);
            // Only 200 is parsed. Statuses of 400 and above are logged as errors, and any other
            // status, such as 204 or a redirect, is ignored silently.
            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                if (log.isDebugEnabled()) {
                    log.debug("Got List of jobs");
                }
                EprintitJobListResponse jobListResponse = new EprintitJobListResponse();
                jobListResponse = response.getEntity(EprintitJobListResponse.class);
                // A missing body or a false success flag is logged as "No Jobs"; a successful
                // response with an empty data list does nothing.
                if (jobListResponse != null && jobListResponse.getSuccess()) {
                    if (jobListResponse.getData() != null && jobListResponse.getData().size() > 0) {
                        for (EprintJobInfo jobInfo : jobListResponse.getData()) {
                            // Download each file and send to printer .....
                            if (log.isDebugEnabled()) {
                                log.debug("Job ID: " + jobInfo.getJobId());
                                log.debug("UserName: " + jobInfo.getUsername());
                                log.debug("Job Name: " + jobInfo.getFileName());
                            }
                            // Do a POST to get the download link token
                            Client downloadClient = Client.create();
                            // Per-job URL, for example job 42 gives baseUri +
                            // "/api/AllPendingJobs/42/download".
                            WebResource webResourceDownload = downloadClient.resource(baseUri + PENDING_JOBS_ALL_USERS_PATH
                                    + "/" + jobInfo.getJobId() + "/download");
                            ClientResponse downloadResponse = (webResourceDownload.header("Content-Type", "application/x-www-form-urlencoded")
                                    .header("Authorization", "Bearer " + tokenResponse.getAccess_token()))
                                    .post(ClientResponse.class);
                            if (downloadResponse.getStatus() == Response.Status.OK.getStatusCode()) {
                                String downloadLinkToken = downloadResponse.getEntity(String.class);
                                String fullDownloadLink = getBaseDownLoadLink(epAcc.isProd(), epAcc.getOrgSubdomain())
                                        + downloadLinkToken;

                                // Send job on its way ...
                                String fileName = jobInfo.getFileName();
                                // Appends ".pdf" when the name lacks it, so "report" becomes
                                // "report.pdf". The check is case-sensitive, so "report.PDF"
                                // becomes "report.PDF.pdf", and an empty name is left as it is.
                                if (!StrUtil.isEmpty(fileName) && !fileName.endsWith(".pdf")) {
                                    fileName = fileName + ".pdf";
                                }

                                // The cloud-printing flag is read again for each job; the job's
                                // username is sent as the print name in cloud mode.
                                if (SystemProperties.getInstance().isCloudPrinting()) {
                                    uploadJob(jobInfo.getUsername(), fileName, fullDownloadLink);
                                } else {
                                    // sendJob swallows failures, so one bad job does not stop the
                                    // loop over the remaining jobs.
                                    sendJob(jobInfo.getUsername(), fileName, fullDownloadLink, printQueue,
                                            printServer, agentToGTXChannel);
                                }

                            } else {
                                if (log.isDebugEnabled()) {
                                    log.debug("Unable to get the proper response for download link");
                                }
                            }

                        }
                    }
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug("No Jobs from ePRINTit");
                    }
                }
            } else if (response.getStatus() >= 400) {
                log.error("Error from ePRINTit: " + response.getStatusInfo().toString());
            }
        }

    }

    private void sendJob(String username, String fileName, String fullDownloadLink, PrintQueue printQueue,
            PrintServer printServer, AgentToGTXChannel agentToGTXChannel) {

        // Any exception from javaPrint is reduced to a fixed debug message, and its details are
        // dropped.
        try {
            javaPrint(username, fileName, fullDownloadLink, printQueue, agentToGTXChannel, printServer);
        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug("Exception: When trying to send ePRINTit jobs to a printer");
            }
        }
    }

    // save the stream to a file at the given location
    private void saveToFile(InputStream uploadedInputStream,
            String uploadedFileLocation) {

        // Copies the stream in 1024-byte chunks until read returns -1. The caller closes the input
        // stream, and an IOException only prints a stack trace.
        try {
            OutputStream out = null;
            int read = 0;
            byte[] bytes = new byte[1024];

            out = new FileOutputStream(new File(uploadedFileLocation));
            while ((read = uploadedInputStream.read(bytes)) != -1) {
                out.write(bytes, 0, read);
            }
            out.flush();
            out.close();
        } catch (IOException e) {

            e.printStackTrace();
        }

    }

    private void saveUrltoFile(String urlPrint, String fullFileName) {

        // Every exception, including a bad URL or a failed connection, is swallowed here, so the
        // caller can only detect failure by the file being absent.
        try {

            URL url = new URL(urlPrint);
            try (InputStream in = url.openStream()) {
                saveToFile(in, fullFileName);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Downloads the job to a temp file, prints it on the queue's matching print service, waits for
     * completion, then deletes the file and reports the job through the agent channel. All
     * exceptions end in a debug log.
     */
    public void javaPrint(String username, String fileName, String downloadLink, PrintQueue printQueue,
            AgentToGTXChannel agentToGTXChannel, PrintServer printServer) {
        try {

            String fullFileName = "C://GS4//temp//" + new File(String.valueOf(fileName)).getName();
            // A fixed one-second pause before every download.
            Thread.sleep(1000);

            FileInputStream fileInputStream;
            // Download the file
            try {
                saveUrltoFile(downloadLink, fullFileName);
                File savedFile = new File(fullFileName);
                // Waits up to five more seconds for the file to appear. If it is still missing,
                // the FileInputStream below throws and the retry branch runs.
                if (!savedFile.exists()) {
                    Thread.sleep(2000);
                }
                if (!savedFile.exists()) {
                    Thread.sleep(3000);
                }
                fileInputStream = new FileInputStream(fullFileName);

            } catch (Exception ex) {
                // Had an exception - so delete the file and try again
                File fileToDelete = new File(fullFileName);
                if (fileToDelete.exists()) {
                    deleteFileWithRetry(new File(fullFileName));
                }
                Thread.sleep(5000);
                saveUrltoFile(downloadLink, fullFileName);
                fileInputStream = new FileInputStream(fullFileName);
            }

            DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE; // attempts to auto detect
            PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
            // Lists every service that accepts the auto-sensed flavor, using the still-empty
            // request attribute set.
            PrintService[] pservices = PrintServiceLookup.lookupPrintServices(flavor, aset);
            int printnbr = 0;
            if (printQueue != null && !StrUtil.isEmpty(printQueue.getQueueName())) {
                // Printer index is matched on queue name without regard to case, and falls back to
                // 0 when there is no queue or no match.
                printnbr = getPrinterNumber(printQueue.getQueueName(), pservices);
            }
            // With no print service installed, this indexing throws and the outer catch only logs
            // it.
            DocPrintJob pj = pservices[printnbr].createPrintJob();
            if (pj != null && pj.getPrintService() != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Print Service name is " + pj.getPrintService().getName());
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("Unable to find a Print Service.");
                }
            }
            HashDocAttributeSet dasArray = new HashDocAttributeSet();
            Doc doc = new SimpleDoc(fileInputStream, flavor, null);
            PrintJobWatcher pjDone = new PrintJobWatcher(pj);
            // Now give the print job the file name as JobName
            aset.add(new JobName(fileName, null));
            pj.print(doc, aset);

            // Now wait until it is done :
            pjDone.waitForDone();
            // Now close the file stream
            fileInputStream.close();

            // Now delete the current file:
            deleteFileWithRetry(new File(fullFileName));
            // Update the print job user name
            ZprintJobInfo zprintJobInfo = new ZprintJobInfo();
            // Reports with a new, empty ZprintJobInfo, using the queue number of printQueue.
            agentToGTXChannel.updatePrintJobUserName(zprintJobInfo, printServer,
                    printQueue.getQueueNo(), null, false, 0);

        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug("Exception: " + ex.toString());
            }
        }
    }

    /**
     * Deletes once, then retries up to ten more times with one-second sleeps while the file still
     * exists. Any exception from Files.delete ends the attempt, and it is only logged at debug
     * level.
     */
    private void deleteFileWithRetry(File toDelete) {

        try {
            if (toDelete.exists()) {
                int count = 0;
                Files.delete(toDelete.toPath()); // Try once
                while (toDelete.exists() && count < 10) {
                    count++;
                    Files.delete(toDelete.toPath());
                    Thread.sleep(1000);
                }
                if (toDelete.exists()) {
                    if (log.isDebugEnabled()) {
                        log.debug("deleteFileWithRetry: did not delete file " + toDelete.getName());
                    }
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug("deleteFileWithRetry: deleted file " + toDelete.getName());
                    }
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("deleteFileWithRetry: No file to be deleted" + toDelete.getName());
                }
            }
        } catch (Exception Ex) {
            if (log.isDebugEnabled()) {
                log.debug("Exception: while trying to delete file " + toDelete.getName());
            }
        }
    }

    /**
     * Linear scan for the first name equal to printerName without regard to case. For services
     * ["HP1","Office"], "office" gives 1, while an unknown name gives 0, the first service.
     */
    private int getPrinterNumber(String printerName, PrintService[] pservices) {
        int printerNum = -1;
        boolean found = false;
        int counter = 0;
        while (!found && counter < pservices.length) {
            PrintService ps = pservices[counter];
            if (ps.getName().equalsIgnoreCase(printerName)) {
                printerNum = counter;
                found = true;
            } else {
                counter++;
            }
        }
        if (printerNum > -1) {
            return printerNum;
        }

        return 0;
    }

    private String getBaseDownLoadLink(Boolean prod, String orgSubDomain) {
        if (prod) {
            return getProductionUrl(orgSubDomain) + DOWNLOAD_BASE_LINK;
        }
        return getStagingUrl(orgSubDomain) + DOWNLOAD_BASE_LINK;
    }

    private EprintitTokenRequest getTokenRequest() {

        // Built only so the failure log can name the username; the request actually sent is
        // tokenFormBody.
        return new EprintitTokenRequest("password", epAcc.getClientID(), epAcc.getOrgSubdomain(),
                epAcc.getServiceUsername(), epAcc.getServicePassword());
    }

    // Get the token details from the authentication server
    private void fetchTokenResponse() {
        EprintitTokenResponse eResponse = new EprintitTokenResponse();
        EprintitTokenRequest authRequest = getTokenRequest();
        try {
            // Posts the password-grant form to baseUri + "/oauth/token"; baseUri must already be
            // set by processAllJobs.
            final WebResource webResource = client.resource(baseUri + TOKEN_PATH);
            final ClientResponse response = getPostResponse(webResource, tokenFormBody);
            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                eResponse = response.getEntity(EprintitTokenResponse.class);
                // Only a non-empty access token replaces tokenResponse; otherwise the previous
                // token, or null, remains.
                if (eResponse != null && eResponse.getAccess_token() != null
                        && !eResponse.getAccess_token().isEmpty()) {
                    tokenResponse = eResponse;
                }
            } else if (response.getStatus() >= 400) {
                log.error("Error from ePRINTit: " + response.getStatusInfo().toString());
            }
        } catch (RuntimeException ex) {
            log.error("ePRINTit client authentication failed for: " + authRequest.getUsername(),
                    ex);
        }
    }

    private ClientResponse getPostResponse(WebResource webResource, Form form) {
        // Used only for the token request: Basic credentials from the account together with the
        // form body.
        return (webResource
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("Authorization", "Basic " + epAcc.getAuthBasic())).post(ClientResponse.class,
                        form);
    }

    private String getBaseURL(Boolean prod, String orgSubDomain) {
        if (prod) {
            return getProductionUrl(orgSubDomain);
        }
        return getStagingUrl(orgSubDomain);
    }

    private String getProductionUrl(String orgSubDomain) {
        return "https://" + orgSubDomain + PROD_API_URL;
    }

    private String getStagingUrl(String orgSubDomain) {
        return "https://" + orgSubDomain + STAGING_API_URL;
    }

    private Form createTokenFormBody() {
        // Same five values as getTokenRequest, posted form-encoded: grant type, client id, domain,
        // username and password.
        final Form form = new Form();
        form.add("grant_type", "password");
        form.add("client_id", epAcc.getClientID());
        form.add("domain", epAcc.getOrgSubdomain());
        form.add("username", epAcc.getServiceUsername());
        form.add("password", epAcc.getServicePassword());

        return form;
    }

    /**
     * @return the epAcc
     */
    private MobileServiceAccount getEpAcc() {
        return epAcc;
    }

    /**
     * @param epAcc the epAcc to set
     */
    private void setEpAcc(MobileServiceAccount epAcc) {
        this.epAcc = epAcc;
    }

    /**
     * Asks the cloud-printing service on the GTX host to fetch the job from urlStr itself, trying
     * HTTPS on port 7778 first and HTTP on port 7777 after a failure.
     */
    private Integer uploadJob(String printName, String fileName, String urlStr) {
        Integer ref = 0;
        FormDataMultiPart multiPart = new FormDataMultiPart();
        multiPart.field("SecureID", "YOUR_SECURE_ID");
        multiPart.field("SecureKey", "YOUR_SECURE_KEY");
        multiPart.field("PrintName", printName);
        multiPart.field("SiteCode", "0");
        multiPart.field("Copies", "1");
        multiPart.field("Color", "true");
        multiPart.field("JobName", fileName);
        multiPart.field("UrlPrint", urlStr);
        Client uploadClient = Client.create(createClientConfig());
        String uploadUrlStr = "https://" + SystemProperties.getInstance().getGTXHostname()
                + ":7778/netzcore/cloudprinting/uploadfile";
        ClientResponse response = null;
        // If the HTTPS PUT throws, the URL switches to HTTP and a new client is built. The second
        // PUT below has no catch, so its exceptions propagate out of processAllJobs and end the
        // job loop.
        try {
            WebResource webResource = uploadClient.resource(URI.create(uploadUrlStr));
            response = webResource.type("multipart/form-data").put(ClientResponse.class, multiPart);
        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug("Exception: when https uploading file: " + ex.getMessage());
            }
            uploadUrlStr = "http://" + SystemProperties.getInstance().getGTXHostname()
                    + ":7777/netzcore/cloudprinting/uploadfile";
            uploadClient = Client.create(createClientConfig());
        }
        // The response is null here only when the HTTPS attempt threw.
        if (response == null) {
            WebResource webResource = uploadClient.resource(URI.create(uploadUrlStr));
            response = webResource.type("multipart/form-data").put(ClientResponse.class, multiPart);
        }
        try {
            // Success means status 200 with a non-empty note in the response; every other outcome
            // is only logged.
            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                UploadFilePutResponse uploadFilePutResponse = new UploadFilePutResponse();
                uploadFilePutResponse = response.getEntity(UploadFilePutResponse.class);
                if (uploadFilePutResponse == null || StrUtil.isEmpty(uploadFilePutResponse.getNote())) {
                    log.debug("Unable to upload file");
                }

            } else if (log.isDebugEnabled()) {
                log.debug("Unable to upload file");
            }
        } catch (Exception exUpload) {
            if (log.isDebugEnabled()) {
                log.debug("Exception: when uploading files: " + exUpload.getMessage());
            }
        }

        return ref;
    }

    // Client configuration using the default certificate and host name checks
    private ClientConfig createClientConfig() {
        // Passing null managers to init makes the context use the default key and trust managers,
        // and the hostname verifier is the JVM default.
        final DefaultClientConfig config = new DefaultClientConfig();
        SSLContext securityContext = null;

        try {
            // If creating the context fails, the error is ignored and a null context is passed on
            // below.
            securityContext = SSLContext.getInstance("TLS");
            securityContext.init(null, null, new SecureRandom());
        } catch (GeneralSecurityException e) {
        }

        try {
            // Any failure here is ignored and the config is returned without HTTPS properties.
            config.getProperties().put(
                    HTTPSProperties.PROPERTY_HTTPS_PROPERTIES,
                    new HTTPSProperties(HttpsURLConnection.getDefaultHostnameVerifier(), securityContext));
        } catch (Exception e) {

        }

        return config;
    }

}
