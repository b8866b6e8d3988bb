/*
 * Polls a cloud print service for pending jobs of one mobile service account and starts a separate
 * job thread for each job returned. The constructor stores the server, channel, queue list and
 * account, then starts a worker thread that runs monitorCloudConnectors once. That pass makes sure
 * the account has a last job key, saving zero if it is absent. It then picks the target print
 * queue and posts the account credentials and last job key over HTTPS, falling back to HTTP. On a
 * 200 reply it converts the JSON body through getJobListResponse, and other errors are logged at
 * debug level and end the pass.
 */
package com.valvizo.service;

import com.valvizo.connector.AgentToGTXChannel;
import com.valvizo.connector.client.zcoreprint.data.ZprintJobInfo;
import com.valvizo.connector.client.zcoreprint.data.ZprintJobListResponse;
import com.valvizo.system.SystemProperties;
import com.valvizo.system.Version;
import com.valvizo.util.StrUtil;
import com.valvizo.value.MobileServiceAccount;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.representation.Form;
import com.sun.jersey.multipart.FormDataMultiPart;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The object serves as the Runnable of its own inner worker thread, so constructing it is enough
 * to start work; calling start() on this object as well would run a second poll.
 */
public class CloudConnectorThread extends Thread {

	private static final Logger log = LoggerFactory
			.getLogger(CloudConnectorThread.class);

	/**
	 * Path appended to the account's base URL for both the HTTPS request and the HTTP fallback on
	 * port 7777.
	 */
	private static final String PENDING_JOBS_ALL_USERS_PATH = "netZcom/rest/v4/gtx/printjobs/allnew";

	private PrintServer printServer;
	private AgentToGTXChannel agentToGTXChannel;
	private List<PrintQueue> printQueues;
	private MobileServiceAccount mobileServiceAccount;
	private long startTime = System.currentTimeMillis();
	private Thread workerThread;

	/**
	 * The account must be non-null because its ID names the worker thread, and the worker starts
	 * last so that every field is assigned before it can read them.
	 */
	CloudConnectorThread(PrintServer printServer,
			AgentToGTXChannel agentToGTXChannel, List<PrintQueue> printQueues,
			MobileServiceAccount mobileServiceAccount) {
		this.printServer = printServer;
		this.agentToGTXChannel = agentToGTXChannel;
		this.printQueues = printQueues;
		this.mobileServiceAccount = mobileServiceAccount;
		// Thread named after the account ID, which makes each account's poll distinguishable in
		// thread dumps.
		workerThread = new Thread(this, mobileServiceAccount.getAccountID());
		workerThread.start();
	}

	/**
	 * Runs on the worker thread and performs a single poll using the fields captured by the
	 * constructor.
	 */
	public void run() {
		monitorCloudConnectors(printServer, agentToGTXChannel, printQueues,
				mobileServiceAccount);
	}

	/**
	 * This method is checking for the cloud connector jobs
	 * 
	 */
	public void monitorCloudConnectors(PrintServer printServer,
			AgentToGTXChannel agentToGTXChannel, List<PrintQueue> printQueues,
			MobileServiceAccount mobileServiceAccount) {

		// Any exception not handled by an inner block, including a failure of the HTTP fallback or
		// an invalid base URL, reaches the outer catch at the end and only produces a debug log.
		try {
			
			URI baseUri = URI.create(mobileServiceAccount.getBaseURL());
			PrintQueue printQueue = null;
			/** Get last job key */
			Integer lastJobKey = 0;
			// A missing key is stored as zero and pushed back through the agent channel so later
			// polls start from a defined value; a failure to save is only logged and the in-memory
			// value stays zero.
			if (mobileServiceAccount != null
					&& mobileServiceAccount.getLastJobKey() != null) {
				lastJobKey = mobileServiceAccount.getLastJobKey();
			} else if (mobileServiceAccount != null
					&& mobileServiceAccount.getLastJobKey() == null) {
				mobileServiceAccount.setLastJobKey(0);
				try {
					agentToGTXChannel
							.updateMobileServiceAccount(mobileServiceAccount);
				} catch (Exception exSer) {
					log.debug("Exception: " + exSer.toString());
				}
			}

			/** get print queue */
			if (mobileServiceAccount.getMobileServiceQueueNo() > 0) {
				try {
					// A configured queue number greater than zero is looked up for this print
					// server; if the lookup throws, printQueue stays null and jobs are still
					// dispatched with a null queue.
					printQueue = agentToGTXChannel.getPrintQueue(
							printServer.getKey(),
							mobileServiceAccount.getMobileServiceQueueNo());
				} catch (Exception gettingPrintQueue) {
					if (log.isDebugEnabled()) {
						log.debug("Exception when trying to get mobile default print queue: "
								+ gettingPrintQueue.getMessage());
					}
				}
			} else {
				/* if no print queue was defined, the first one will be used. */
				if (printQueues != null && printQueues.size() > 0) {
					// With no configured queue the first entry of the supplied list is the
					// default; a null or empty list leaves printQueue null.
					printQueue = printQueues.get(0);
				}
			}

			Client client = Client.create();
			// The base URI text is placed between the scheme and the fixed path, so it must not
			// carry a scheme of its own.
			WebResource webResource = client.resource("https://" + baseUri
					+ "/" + PENDING_JOBS_ALL_USERS_PATH);
			FormDataMultiPart multiPart = new FormDataMultiPart();
			Form form = new Form();
			// Only a positive key is sent as is; zero or a negative key sends "0". Example: a
			// stored key of 42 sends LastJobKey=42, while -1 sends LastJobKey=0.
			if (mobileServiceAccount.getLastJobKey() != null
					&& mobileServiceAccount.getLastJobKey() > 0) {

				multiPart.field("LastJobKey", mobileServiceAccount
						.getLastJobKey().toString(),
						MediaType.MULTIPART_FORM_DATA_TYPE);
				form.add("LastJobKey", mobileServiceAccount.getLastJobKey()
						.toString());

			} else {

				multiPart.field("LastJobKey", "0",
						MediaType.MULTIPART_FORM_DATA_TYPE);
				form.add("LastJobKey", "0");

			}// end of if
			// Host name, application name and build identify this agent to the cloud service
			// alongside the job key.
			multiPart.field("Host", SystemProperties.getInstance()
					.getGTXHostname(), MediaType.MULTIPART_FORM_DATA_TYPE);
			multiPart.field("Application", "ValviZo",
					MediaType.MULTIPART_FORM_DATA_TYPE);
			multiPart.field("Build", Version.getFullVersion(),
					MediaType.MULTIPART_FORM_DATA_TYPE);

			ClientResponse response = null;

			try {
				// Credentials and device identifiers travel as request headers, while the job key
				// and agent details travel in the multipart body; the reply is requested as JSON.
				response = webResource
						.header("Content-Type", "multipart/form-data").header("VendorId", mobileServiceAccount.getClientID())
				        .header("Credential", mobileServiceAccount.getServiceUsername())
						.header("Password",mobileServiceAccount.getServicePassword())
						.header("DeviceId",mobileServiceAccount.getDeviceID())
						.header("SiteId",mobileServiceAccount.getSiteID())
						.header("Server", SystemProperties.getInstance().getGTXHostname())
						.header("Build", Version.getFullVersion())
						.header("Connector", mobileServiceAccount.getAccountID())
						.accept("application/json")
						.post(ClientResponse.class, multiPart);		
			} catch (Exception exClient) {
				if (log.isDebugEnabled()) {
				}
				// https failed, retry over http on port 7777
				webResource = client.resource("http://" + baseUri + ":7777/"
						+ PENDING_JOBS_ALL_USERS_PATH);
				// Sends the same request to plain HTTP on port 7777 after any HTTPS failure; an
				// exception here is not caught locally and ends the pass through the outer catch.
				response = webResource
						.header("Content-Type", "multipart/form-data").header("VendorId", mobileServiceAccount.getClientID())
				        .header("Credential", mobileServiceAccount.getServiceUsername())
						.header("Password",mobileServiceAccount.getServicePassword())
						.header("DeviceId",mobileServiceAccount.getDeviceID())
						.header("SiteId",mobileServiceAccount.getSiteID())
						.header("Server", SystemProperties.getInstance().getGTXHostname())
						.header("Build", Version.getFullVersion())
						.header("Connector", mobileServiceAccount.getAccountID())
						.accept("application/json")
						.post(ClientResponse.class, multiPart);
			}// end of catch
			if (response == null) {
				if (log.isDebugEnabled()) {
					log.debug("Response from the Server is null");
				}// end of if
				return;
			} else {
				// Only HTTP 200 is processed; any other status is logged through the response's
				// string form and the pass ends with no jobs dispatched.
				if (response.getStatus() == Response.Status.OK.getStatusCode()) {
					ZprintJobListResponse jobListResponse = new ZprintJobListResponse();

					// Should get the job list right here
					try {
						boolean pdfDocument = true;
						String jsonStr = response
								.getEntity(String.class);
						JSONObject jsonObject = JSONObject.fromObject(jsonStr);
						jobListResponse = getJobListResponse(jsonObject);
						// Jobs are dispatched only when the service marks the account authorized
						// and a job list was parsed; each job gets its own CloudJobDAThread
						// sharing the account, queue, server and channel.
						if (jobListResponse != null
								&& jobListResponse.getAuthorized()
								&& jobListResponse.getPrintJobs() != null) {
							for (ZprintJobInfo jobInfo : jobListResponse
									.getPrintJobs()) {
								// Process each job in its own thread
								new CloudJobDAThread(jobInfo,
										mobileServiceAccount, printQueue,
										printServer, agentToGTXChannel);
							}
						}// end of if
					} catch (Exception exList) {
						// A malformed body or a failed conversion ends the pass; jobs already
						// handed to their threads before the failure keep running.
						if (log.isDebugEnabled()) {
							log.debug("Exception while trying to get the list of jobs: "
									+ exList.getMessage());
						}
						return;
					}
				} else {
					log.debug(response.toString());
					return;
				}// end of if
			}// end of if
		} catch (Exception mainException) {
			if (log.isDebugEnabled()) {
				log.debug("ValviZo Cloud server: " + mainException.toString());
			}
		}// end of catch
	}

	/**
	 * This method is creating the list of found cloud connector jobs.
	 * 
	 */
	private ZprintJobListResponse getJobListResponse(JSONObject jsonResponse) {
		// Reads the known keys from the reply; any absent key leaves the matching property at its
		// default.
		ZprintJobListResponse response = new ZprintJobListResponse();
		// Casts assume exact JSON types: Authorized as a boolean, JobID and PageCount as integers,
		// and Copies, Duplex, Color and PDFOnly as strings. A mismatch throws, is caught below,
		// and returns whatever was filled in so far.
		try {

			if (jsonResponse.get("Authorized") != null) {
				response.setAuthorized((Boolean) jsonResponse.get("Authorized"));
			}// end of if
			if (jsonResponse.get("Note") != null) {
				response.setNote((String) jsonResponse.get("Note"));
			}// end of if

			if (jsonResponse.get("PrintJobs") != null) {
				JSONArray jPrintJobs = new JSONArray();
				jPrintJobs = (JSONArray) jsonResponse.get("PrintJobs");
				List<ZprintJobInfo> jobList = new ArrayList<ZprintJobInfo>();
				if (jPrintJobs.size() > 0) {
					log.debug("Number of Cloud Jobs found: " + jPrintJobs.size());
					for (Object jo : jPrintJobs) {
						JSONObject jsonObject = (JSONObject) jo;
						ZprintJobInfo zprintJobInfo = new ZprintJobInfo();
						if (jsonObject.get("UserName") != null) {
							zprintJobInfo.setUserName((String) jsonObject
									.get("UserName"));
						}// end of if
						if (jsonObject.get("FileName") != null) {
							zprintJobInfo.setFileName((String) jsonObject
									.get("FileName"));
						}// end of if
						if (jsonObject.get("JobID") != null) {
							zprintJobInfo.setJobID((Integer) jsonObject
									.get("JobID"));
						}// end of if
						if (jsonObject.get("PassCode") != null) {
							String passCode = (String) jsonObject
									.get("PassCode");
							zprintJobInfo.setPassCode(passCode);
						}// end of if

						// Copies arrives as a string and is parsed, so a non-numeric value such as
						// "two" throws NumberFormatException and aborts the whole conversion.
						if (jsonObject.get("Copies") != null) {
							zprintJobInfo.setCopies(Integer
									.parseInt((String) jsonObject.get("Copies")));
						}// end of if
						// Each flag is true only for the text "true" in any letter case: "TRUE"
						// gives true, while "yes", "1" or an empty string give false.
						if (jsonObject.get("Duplex") != null) {
							String duplexStr = (String) jsonObject
									.get("Duplex");
							if (!StrUtil.isEmpty(duplexStr)
									&& "true".equalsIgnoreCase(duplexStr)) {
								zprintJobInfo.setDuplex(true);
							} else {
								zprintJobInfo.setDuplex(false);
							}
						}// end of if

						if (jsonObject.get("Color") != null) {
							String colorStr = (String) jsonObject.get("Color");
							if (!StrUtil.isEmpty(colorStr)
									&& "true".equalsIgnoreCase(colorStr)) {
								zprintJobInfo.setColor(true);
							} else {
								zprintJobInfo.setColor(false);
							}
						}// end of if
						if (jsonObject.get("PageRange") != null) {
							zprintJobInfo.setPageRange((String) jsonObject
									.get("PageRange"));
						}// end of if
						if (jsonObject.get("PageCount") != null) {
							zprintJobInfo.setPageCount((Integer) jsonObject
									.get("PageCount"));
						}// end of if
						if (jsonObject.get("PrinterVendor") != null) {
							zprintJobInfo.setPrinterVendor((String) jsonObject
									.get("PrinterVendor"));
						}// end of if
						if (jsonObject.get("PDFOnly") != null) {
							String pdfOnlyStr = (String) jsonObject
									.get("PDFOnly");
							if (!StrUtil.isEmpty(pdfOnlyStr)
									&& "true".equalsIgnoreCase(pdfOnlyStr)) {
								zprintJobInfo.setPdfOnly(true);
							} else {
								zprintJobInfo.setPdfOnly(false);
							}
						}// end of if
						jobList.add(zprintJobInfo);
					}// end of for
				}// end of if
				// The list is attached only after every entry has converted, so one failing entry
				// leaves the response with no jobs set at all; an empty array yields an empty
				// list.
				response.setPrintJobs(jobList);
			}// end of if
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.debug("Exception when trying to get job list to convert: "
						+ ex.getMessage());
			}
		}
		// Never returns null, so the caller's null check does not filter out failed conversions.
		return response;
	}
}
