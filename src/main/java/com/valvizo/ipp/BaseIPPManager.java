/*
 * Builds IPP (Internet Printing Protocol) requests for one print server, posts each to the local
 * HTTP endpoint, and hands back the parsed reply. Each public operation fills a fresh IPPMessage
 * with an operation attribute group: charset, natural language and a job or printer URI. It passes
 * the message to sendMessage and returns that reply's message, which is null when the server
 * answered 401 or an exception was logged. Printing several files chains createJob, then one
 * addDocument per file, using the job id read from the first reply. The shared printServer
 * supplies the name and port that go into every URI, and the constructor fills in the port if it
 * is missing.
 */
package com.valvizo.ipp;

import com.valvizo.agent.ConfigurationManager;
import com.valvizo.exception.AppException;
import com.valvizo.ipp.type.IPPAttributeTagType;
import com.valvizo.ipp.type.IPPAttributeType;
import com.valvizo.ipp.type.IPPOperationType;
import com.valvizo.ipp.type.IPPValueTagType;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PrintServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.BasicConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Requests always go to localhost at the server's port, while the URIs inside each message use the
 * configured print server name. So the name only has to mean something to the server receiving the
 * request, not to this host's resolver.
 */
public class BaseIPPManager {
    private static final Logger log = LoggerFactory.getLogger(BaseIPPManager.class);
    private static final String HTTP_PROTO = "http://";
    private static final String HTTP_HOST = "localhost";
    private static final String HTTP_REQUEST_METHOD = "POST";
    private static final String CONTENT_TYPE_IPP = "application/ipp";
    private static final String CONTENT_TYPE_HEADER = "Content-Type";
    private static final String AUTHORIZATION_HEADER = "Authorization";
    /**
     * Sent as attributes-charset in every request, so all string attribute values built here are
     * expected to be plain ASCII.
     */
    protected static final String DEFAULT_CHARSET = "us-ascii";
    protected static final String DEFAULT_NATURAL_LANGUAGE = "en-us";
    /**
     * Shared by every operation for building URIs. The constructor may change its port, so the
     * caller's own PrintServer object is modified as well.
     */
    protected PrintServer printServer;

    /**
     * Defaults a missing port in place on the passed object, so later URIs and the HTTP URL never
     * contain "null" as the port.
     */
    public BaseIPPManager(PrintServer printServer) {
        this.printServer = printServer;

        if (this.printServer.getPort() == null) {
            this.printServer.setPort(ConfigurationManager.CUPS_DEFAULT_IPP_PORT);
        }
    }

    /**
     * Sends with no Authorization header; a 401 reply shows up only as the response code, with a
     * null message.
     */
    protected IPPResponse sendMessage(IPPMessage message) {
        return this.sendMessage(message, null);
    }

    /**
     * Pairs the HTTP status with the parsed IPP reply. ippMessage stays null on a 401 or when an
     * exception is caught, and responseCode stays 0 if the failure came before the status line was
     * read.
     */
    protected static class IPPResponse {
        private IPPMessage ippMessage;
        private int responseCode;

        public IPPMessage getIppMessage() {
            return ippMessage;
        }

        public void setIppMessage(IPPMessage ippMessage) {
            this.ippMessage = ippMessage;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }
    }

    /**
     * Encodes the message, POSTs it with the application/ipp content type, then reads and parses
     * the body unless the server returned 401. The connection is always disconnected in finally,
     * and failures are logged rather than thrown.
     */
    protected IPPResponse sendMessage(IPPMessage message, String authentication) {
        IPPResponse response = new IPPResponse();
        HttpURLConnection connection = null;

        try {
            // Build Message
            byte[] ippMessage = message.buildMessage();

            // Send IPP Request
            URL hostUrl = new URL(HTTP_PROTO + HTTP_HOST + ":" + this.printServer.getPort() + "/");
            connection = (HttpURLConnection) hostUrl.openConnection();
            connection.setRequestMethod(HTTP_REQUEST_METHOD);

            // The value is sent unchanged as the Authorization header, so the caller must pass the
            // full header value including its scheme. Null or empty skips the header.
            if (!StrUtil.isEmpty(authentication)) {
                connection.addRequestProperty(AUTHORIZATION_HEADER, authentication);
            }

            connection.addRequestProperty(CONTENT_TYPE_HEADER, CONTENT_TYPE_IPP);
            connection.setDoInput(true);
            // Output must be enabled before getOutputStream, or HttpURLConnection refuses to give
            // a request body stream.
            connection.setDoOutput(true);
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(ippMessage);
            // getOutputStream has already opened the connection by this point, so connect() has
            // nothing left to do. It is kept only to make the order explicit.
            connection.connect();
            // Reading the status finishes sending the request body and receives the reply headers,
            // which the content-length and body reads below depend on.
            response.setResponseCode(connection.getResponseCode());

            // A 401 reply carries no IPP body worth parsing. The caller can see the code in the
            // returned IPPResponse and retry through the overload that takes authentication.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Read Response Data
                int responseLength = connection.getContentLength();
                // Sized from the Content-Length header when one is sent; a chunked reply gives -1,
                // so its body is read to end of stream instead and the loop below is skipped.
                byte[] ippResponseBuffer = responseLength < 0 ? connection.getInputStream().readAllBytes()
                        : new byte[responseLength];
                // Counts bytes already copied into the buffer. One read may return fewer bytes
                // than asked, so the loop keeps asking for the remainder. For example, with a
                // Content-Length of 300, a first read of 200 leaves a request for 100 at offset
                // 200.
                int totalRead = 0;

                while (totalRead < responseLength) {
                    totalRead += connection.getInputStream().read(ippResponseBuffer, totalRead,
                            responseLength - totalRead);
                }

                // Parse Response Data
                IPPMessage responseIppMessage = new IPPMessage(ippResponseBuffer);

                // Only reached after a full body was read and parsed, so a non-null message here
                // always reflects a complete reply.
                response.setIppMessage(responseIppMessage);
            }
        } catch (Exception ex) {
            // The exception is swallowed, and the partially filled response is returned. Callers
            // that use getIppMessage() then get null, not an error.
            log.error(
                    "Error processing IPP Message for operation '" + message.getOperationType().getDesc() + "': "
                            + ex.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return response;
    }

    /**
     * Asks the server for selected attributes of one job. Returns null if the request failed or
     * was refused with 401.
     */
    public IPPMessage getJobInfo(long jobNo) {
        IPPMessage message = new IPPMessage();
        IPPAttributeSet oppAttrSet;
        IPPValueSet valueSet;

        // Create
        message.setOperationType(IPPOperationType.GetJobAttributes);

        // Operation Attributes
        oppAttrSet = new IPPAttributeSet(IPPAttributeTagType.OperationTag);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_CHARSET, IPPAttributeType.ATTRIBUTES_CHARSET,
                DEFAULT_CHARSET);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_NATURAL_LANGUAGE,
                IPPAttributeType.ATTRIBUTES_NATURAL_LANGUAGE, DEFAULT_NATURAL_LANGUAGE);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_URI, IPPAttributeType.JOB_URI,
                "ipp://" + printServer.getPrintServerName() + ':' + printServer.getPort() + "/jobs/" + jobNo);

        // Requested Attributes
        valueSet = oppAttrSet.addValueSet(IPPAttributeType.REQUESTED_ATTRIBUTES);
        // Each entry is one keyword in the multi-valued requested-attributes value. The reply is
        // expected to carry only these job attributes: id, name, originating host and user,
        // creation time, printer URI, copies and sides.
        valueSet.addEntry(IPPValueTagType.CHARACTER_STRING_KEYWORD, IPPAttributeType.JOB_ID.getName());
        valueSet.addEntry(IPPValueTagType.CHARACTER_STRING_KEYWORD, IPPAttributeType.JOB_NAME.getName());
        valueSet.addEntry(IPPValueTagType.CHARACTER_STRING_KEYWORD,
                IPPAttributeType.JOB_ORIGINATING_HOST_NAME.getName());
        valueSet.addEntry(IPPValueTagType.CHARACTER_STRING_KEYWORD,
                IPPAttributeType.JOB_ORIGINATING_USER_NAME.getName());
        valueSet.addEntry(IPPValueTagType.CHARACTER_STRING_KEYWORD, IPPAttributeType.TIME_AT_CREATION.getName());
        valueSet.addEntry(IPPValueTagType.CHARACTER_STRING_KEYWORD, IPPAttributeType.PRINTER_URI.getName());
        valueSet.addEntry(IPPValueTagType.CHARACTER_STRING_KEYWORD, IPPAttributeType.COPIES.getName());
        valueSet.addEntry(IPPValueTagType.CHARACTER_STRING_KEYWORD, IPPAttributeType.SIDES.getName());
        message.addAttributeSet(oppAttrSet);

        // The HTTP status is dropped here, so a 401 and a network failure look the same to the
        // caller (both null).
        return this.sendMessage(message).getIppMessage();
    }

    /**
     * Sends Cancel-Job for the job addressed by URI. The caller must check the reply's status,
     * since only transport failures give null.
     */
    public IPPMessage cancelJob(long jobNo) {
        IPPMessage message = new IPPMessage();
        IPPAttributeSet oppAttrSet;

        // Create
        message.setOperationType(IPPOperationType.CancelJob);

        // Operation Attributes
        oppAttrSet = new IPPAttributeSet(IPPAttributeTagType.OperationTag);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_CHARSET, IPPAttributeType.ATTRIBUTES_CHARSET,
                DEFAULT_CHARSET);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_NATURAL_LANGUAGE,
                IPPAttributeType.ATTRIBUTES_NATURAL_LANGUAGE, DEFAULT_NATURAL_LANGUAGE);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_URI, IPPAttributeType.JOB_URI,
                "ipp://" + printServer.getPrintServerName() + ':' + printServer.getPort() + "/jobs/" + jobNo);
        message.addAttributeSet(oppAttrSet);

        return this.sendMessage(message).getIppMessage();
    }

    /**
     * Lists jobs on one queue by addressing the printer URI "/printers/" + queueName. The name is
     * appended as given, without URI encoding.
     */
    public IPPMessage getJobs(String queueName) {
        IPPMessage message = new IPPMessage();
        IPPAttributeSet oppAttrSet;
        IPPValueSet valueSet;

        // Create
        message.setOperationType(IPPOperationType.GetJobs);

        // Operation Attributes
        oppAttrSet = new IPPAttributeSet(IPPAttributeTagType.OperationTag);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_CHARSET, IPPAttributeType.ATTRIBUTES_CHARSET,
                DEFAULT_CHARSET);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_NATURAL_LANGUAGE,
                IPPAttributeType.ATTRIBUTES_NATURAL_LANGUAGE, DEFAULT_NATURAL_LANGUAGE);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_URI, IPPAttributeType.PRINTER_URI,
                "ipp://" + printServer.getPrintServerName() + ':' + printServer.getPort() + "/printers/" + queueName);

        // Requested Attributes
        valueSet = oppAttrSet.addValueSet(IPPAttributeType.REQUESTED_ATTRIBUTES);
        // Same requested keywords as getJobInfo, except copies and sides, so each job entry in the
        // reply is smaller.
        valueSet.addEntry(IPPValueTagType.CHARACTER_STRING_KEYWORD, IPPAttributeType.JOB_ID.getName());
        valueSet.addEntry(IPPValueTagType.CHARACTER_STRING_KEYWORD, IPPAttributeType.JOB_NAME.getName());
        valueSet.addEntry(IPPValueTagType.CHARACTER_STRING_KEYWORD,
                IPPAttributeType.JOB_ORIGINATING_HOST_NAME.getName());
        valueSet.addEntry(IPPValueTagType.CHARACTER_STRING_KEYWORD,
                IPPAttributeType.JOB_ORIGINATING_USER_NAME.getName());
        valueSet.addEntry(IPPValueTagType.CHARACTER_STRING_KEYWORD, IPPAttributeType.TIME_AT_CREATION.getName());
        valueSet.addEntry(IPPValueTagType.CHARACTER_STRING_KEYWORD, IPPAttributeType.PRINTER_URI.getName());
        message.addAttributeSet(oppAttrSet);

        return this.sendMessage(message).getIppMessage();
    }

    public IPPMessage createSubscription(String notifier) {
        IPPMessage message = new IPPMessage();
        IPPAttributeSet oppAttrSet, subAttrSet;

        // Create
        message.setOperationType(IPPOperationType.CreatePrinterSubscriptions);

        // Operation Attributes
        oppAttrSet = new IPPAttributeSet(IPPAttributeTagType.OperationTag);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_CHARSET, IPPAttributeType.ATTRIBUTES_CHARSET,
                DEFAULT_CHARSET);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_NATURAL_LANGUAGE,
                IPPAttributeType.ATTRIBUTES_NATURAL_LANGUAGE, DEFAULT_NATURAL_LANGUAGE);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_URI, IPPAttributeType.PRINTER_URI,
                "ipp://" + printServer.getPrintServerName() + ':' + printServer.getPort() + '/');
        // The operation group is added before the subscription group, since IPP expects operation
        // attributes to come first in a request.
        message.addAttributeSet(oppAttrSet);

        // Subscription Attributes
        subAttrSet = new IPPAttributeSet(IPPAttributeTagType.SubscriptionTag);
        subAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_URI, IPPAttributeType.NOTIFY_RECIPIENT,
                notifier + "://");
        subAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_URI, IPPAttributeType.NOTIFY_RECIPIENT_URI,
                notifier + "://");
        // The keyword "all" subscribes to every event type the server reports.
        subAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_KEYWORD, IPPAttributeType.NOTIFY_EVENTS, "all");
        // A lease duration of 0 asks for a subscription with no expiry, so it persists until the
        // server cancels it.
        subAttrSet.addValue(IPPValueTagType.INTEGER_INTEGER, IPPAttributeType.NOTIFY_LEASE_DURATION, 0L);
        message.addAttributeSet(subAttrSet);

        return this.sendMessage(message).getIppMessage();
    }

    /**
     * Requests the subscriptions held against the server's root printer URI, the same URI
     * createSubscription uses.
     */
    public IPPMessage getServerSubscriptions() {
        IPPMessage message = new IPPMessage();
        IPPAttributeSet oppAttrSet;

        // Create
        message.setOperationType(IPPOperationType.GetSubscriptions);

        // Operation Attributes
        oppAttrSet = new IPPAttributeSet(IPPAttributeTagType.OperationTag);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_CHARSET, IPPAttributeType.ATTRIBUTES_CHARSET,
                DEFAULT_CHARSET);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_NATURAL_LANGUAGE,
                IPPAttributeType.ATTRIBUTES_NATURAL_LANGUAGE, DEFAULT_NATURAL_LANGUAGE);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_URI, IPPAttributeType.PRINTER_URI,
                "ipp://" + printServer.getPrintServerName() + ':' + printServer.getPort() + '/');
        message.addAttributeSet(oppAttrSet);

        return this.sendMessage(message).getIppMessage();
    }

    /**
     * Sends Hold-Job for one job. The reply's status code says whether the server accepted it.
     */
    public IPPMessage holdJob(long jobNo) {
        IPPMessage message = new IPPMessage();
        IPPAttributeSet oppAttrSet;

        // Create
        message.setOperationType(IPPOperationType.HoldJob);

        // Operation Attributes
        oppAttrSet = new IPPAttributeSet(IPPAttributeTagType.OperationTag);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_CHARSET, IPPAttributeType.ATTRIBUTES_CHARSET,
                DEFAULT_CHARSET);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_NATURAL_LANGUAGE,
                IPPAttributeType.ATTRIBUTES_NATURAL_LANGUAGE, DEFAULT_NATURAL_LANGUAGE);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_URI, IPPAttributeType.JOB_URI,
                "ipp://" + printServer.getPrintServerName() + ':' + printServer.getPort() + "/jobs/" + jobNo);
        message.addAttributeSet(oppAttrSet);

        return this.sendMessage(message).getIppMessage();
    }

    /**
     * Sends Release-Job, the counterpart of holdJob, with an identical attribute group apart from
     * the operation type.
     */
    public IPPMessage releaseJob(long jobNo) {
        IPPMessage message = new IPPMessage();
        IPPAttributeSet oppAttrSet;

        // Create
        message.setOperationType(IPPOperationType.ReleaseJob);

        // Operation Attributes
        oppAttrSet = new IPPAttributeSet(IPPAttributeTagType.OperationTag);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_CHARSET, IPPAttributeType.ATTRIBUTES_CHARSET,
                DEFAULT_CHARSET);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_NATURAL_LANGUAGE,
                IPPAttributeType.ATTRIBUTES_NATURAL_LANGUAGE, DEFAULT_NATURAL_LANGUAGE);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_URI, IPPAttributeType.JOB_URI, "ipp://"
                + printServer.getPrintServerName() + ':' + printServer.getPort() + "/jobs/" + jobNo);
        message.addAttributeSet(oppAttrSet);

        return this.sendMessage(message).getIppMessage();
    }

    /**
     * Single-document path: one Print-Job request carries the attributes and the document bytes
     * together.
     */
    public IPPMessage printJob(String queueName, String jobName, String userName, byte[] jobData) {
        IPPMessage message = new IPPMessage();
        IPPAttributeSet oppAttrSet;

        // Create
        message.setOperationType(IPPOperationType.PrintJob);

        // Operation Attributes
        oppAttrSet = new IPPAttributeSet(IPPAttributeTagType.OperationTag);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_CHARSET, IPPAttributeType.ATTRIBUTES_CHARSET,
                DEFAULT_CHARSET);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_NATURAL_LANGUAGE,
                IPPAttributeType.ATTRIBUTES_NATURAL_LANGUAGE, DEFAULT_NATURAL_LANGUAGE);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_URI, IPPAttributeType.PRINTER_URI, "ipp://"
                + printServer.getPrintServerName() + ':' + printServer.getPort() + "/printers/" + queueName);
        // The user name is sent as requesting-user-name without a language tag. Null handling is
        // left to IPPAttributeSet.addValue.
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_NAME_WITHOUT_LANGUAGE,
                IPPAttributeType.REQUESTING_USER_NAME, userName);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_NAME_WITHOUT_LANGUAGE, IPPAttributeType.JOB_NAME, jobName);
        message.addAttributeSet(oppAttrSet);

        // Job Data
        message.appendByteData(jobData);

        return this.sendMessage(message).getIppMessage();
    }

    /**
     * Sizes the array from file.length() and fills it with a single read call. The stream is
     * closed only on the normal path.
     */
    private byte[] getFileBytes(File file) throws Exception {
        FileInputStream fileInput = new FileInputStream(file);
        byte[] fileBytes = new byte[(int) file.length()];
        fileInput.read(fileBytes);
        fileInput.close();

        return fileBytes;
    }

    /**
     * Used only by the multi-file printJob. The job id in its reply's job attribute group is what
     * later Send-Document requests address.
     */
    private IPPMessage createJob(String queueName, String jobName, String userName) {
        IPPMessage message = new IPPMessage();
        IPPAttributeSet oppAttrSet;

        // Create
        message.setOperationType(IPPOperationType.CreateJob);

        // Operation Attributes
        oppAttrSet = new IPPAttributeSet(IPPAttributeTagType.OperationTag);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_CHARSET, IPPAttributeType.ATTRIBUTES_CHARSET,
                DEFAULT_CHARSET);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_NATURAL_LANGUAGE,
                IPPAttributeType.ATTRIBUTES_NATURAL_LANGUAGE, DEFAULT_NATURAL_LANGUAGE);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_URI, IPPAttributeType.PRINTER_URI, "ipp://"
                + printServer.getPrintServerName() + ':' + printServer.getPort() + "/printers/" + queueName);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_NAME_WITHOUT_LANGUAGE, IPPAttributeType.JOB_NAME, jobName);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_NAME_WITHOUT_LANGUAGE,
                IPPAttributeType.REQUESTING_USER_NAME, userName);

        message.addAttributeSet(oppAttrSet);

        return this.sendMessage(message).getIppMessage();
    }

    /**
     * Adds one document to an existing job. lastDocument tells the server whether more documents
     * will follow or the job can be processed.
     */
    private IPPMessage addDocument(int jobNo, byte[] fileData, String userName, boolean lastDocument) {
        IPPMessage message = new IPPMessage();
        IPPAttributeSet oppAttrSet;

        // Create
        message.setOperationType(IPPOperationType.SendDocument);

        // Operation Attributes
        oppAttrSet = new IPPAttributeSet(IPPAttributeTagType.OperationTag);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_CHARSET, IPPAttributeType.ATTRIBUTES_CHARSET,
                DEFAULT_CHARSET);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_NATURAL_LANGUAGE,
                IPPAttributeType.ATTRIBUTES_NATURAL_LANGUAGE, DEFAULT_NATURAL_LANGUAGE);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_URI, IPPAttributeType.JOB_URI,
                "ipp://" + printServer.getPrintServerName() + ':' + printServer.getPort() + "/jobs/" + jobNo);
        oppAttrSet.addValue(IPPValueTagType.CHARACTER_STRING_NAME_WITHOUT_LANGUAGE,
                IPPAttributeType.REQUESTING_USER_NAME, userName);
        // The Java boolean is boxed explicitly so addValue receives a Boolean matching the boolean
        // value tag.
        oppAttrSet.addValue(IPPValueTagType.INTEGER_BOOLEAN, IPPAttributeType.LAST_DOCUMENT,
                lastDocument ? Boolean.TRUE : Boolean.FALSE);

        message.addAttributeSet(oppAttrSet);

        // Document Data
        message.appendByteData(fileData);

        return this.sendMessage(message).getIppMessage();
    }

    /**
     * Picks Print-Job for exactly one file, and otherwise Create-Job followed by one Send-Document
     * per file. Any exception is logged and null is returned. An empty array takes the multi-file
     * branch: a job is created, no document is sent, and the createJob reply is returned.
     */
    public IPPMessage printJob(String queueName, String jobName, String userName, File[] files) {
        try {
            if (files.length == 1) {
                /**
                 * If the Job only contains 1 Document, optimize by going through the
                 * Print-Job operation.
                 */
                byte[] fileBytes = this.getFileBytes(files[0]);

                return this.printJob(queueName, jobName, userName, fileBytes);
            } else {
                /**
                 * The Job contains multiple Documents. Create a Job first, then add
                 * Documents to it.
                 */

                // CreateJob
                IPPMessage createJobResponse = this.createJob(queueName, jobName, userName);
                // Takes the first job attribute group of the createJob reply. If that reply is
                // null or has no job group, the resulting exception is caught below and null is
                // returned.
                IPPAttributeSet jobAttrSet = createJobResponse.getAttributeSets(IPPAttributeTagType.JobTag).get(0);
                IPPValueSet valueSet = jobAttrSet.getValueSet(IPPAttributeType.JOB_ID);

                // Exactly one job-id value is required. A missing or multi-valued job-id aborts
                // before any document is sent.
                if ((valueSet == null) || (valueSet.getEntryCount() != 1)) {
                    throw new AppException("Unable to determine job number.");
                }

                // The job id is narrowed to int because addDocument takes an int job number.
                int jobNo = valueSet.getEntry().getInteger().intValue();

                // Add Documents
                for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {
                    // Only the final index sends lastDocument true. For example, with three files,
                    // indexes 0 and 1 send false and index 2 sends true.
                    IPPMessage addDocumentResponse = this.addDocument(jobNo, this.getFileBytes(files[fileIndex]),
                            userName, (fileIndex == (files.length - 1)));

                    // Stops at the first failed document and returns that error reply. Documents
                    // already sent stay attached to the job.
                    if (addDocumentResponse.getStatusCode().isError()) {
                        return addDocumentResponse;
                    }
                }

                // On success the createJob reply is returned rather than the last Send-Document
                // reply, so the caller gets the job attributes including its id.
                return createJobResponse;
            }
        } catch (Exception ex) {
            // Logged with the stack trace, unlike sendMessage, which logs only the exception
            // message.
            log.error("Error printing.", ex);
        }

        return null;
    }

    /**
     * Manual run: holds job 1211 on a local CUPS server at its default IPP port and prints the
     * reply, which may be null.
     */
    public static void main(String[] args) {
        // Sets up a basic log4j console configuration so the logger's errors are visible when run
        // standalone.
        BasicConfigurator.configure();

        PrintServer localhost = new PrintServer();
        localhost.setPort(ConfigurationManager.CUPS_DEFAULT_IPP_PORT);
        localhost.setPrintServerName("localhost");
        localhost.setPrintSpooler(PrintSpoolerType.CUPS);

        BaseIPPManager baseManager = new BaseIPPManager(localhost);
        IPPMessage response = baseManager.holdJob(1211);
        System.out.println(response);
    }
}
