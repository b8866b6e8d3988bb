/*
 * Answers web-client HTTP requests to register, unregister, or query or take print-job
 * notifications. GET is handled the same as POST. doPost reads the command and the identity
 * parameters, derives a client key and sends no-cache headers, then dispatches to one handler per
 * command. Query and Take long-poll the message queue cache. Take also claims the found jobs under
 * the best known username and removes the messages. Replies go out both as numbered X-RC headers
 * and as body lines. Each request that passes the command and username check is counted in the
 * shared static performance object.
 */
package com.valvizo.servlet;

import com.valvizo.cache.CacheManager;
import com.valvizo.cache.RegisteredWebClientCache;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.extended.ListStringData;
import com.valvizo.messagequeue.BaseMessage;
import com.valvizo.messagequeue.MessageQueueManager;
import com.valvizo.messagequeue.PrintJobNotificationMessage;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ClaimedByUserType;
import com.valvizo.types.ClientPrintJobAuthorityType;
import com.valvizo.types.MessageQueueRequestType;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.LibDataResponse;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Design note:
 * 
 * This servlet handles Web Client Requests.
 * 
 * It acts as a Facade in front of the Message Queuing Mechanism.
 * 
 * A Web Client can register for receiving notifications as they occur.
 * 
 * Notifications are received via a queuing mechanism.
 */
public class WebClientMessageServlet extends HttpServlet implements
		Serializable {
	private static final long serialVersionUID = -2845116369030343001L;

	private final static Logger log = LoggerFactory
			.getLogger(WebClientMessageServlet.class);

	/**
	 * Boolean.getBoolean is true only when the JVM system property is set to "true"; it gates the
	 * extra debug logging below.
	 */
	private final static boolean debug = Boolean
			.getBoolean("gtx.webclient.trace");
	private final static boolean disableGuestLogic = Boolean
			.getBoolean("gtx.webclient.disableGuestLogic");

	/**
	 * Request parameter names read by doPost; the identity ones after the first four decide which
	 * username is used to claim jobs.
	 */
	public static final String COMMAND_KEY = "command";
	public static final String LOCALUSERNAME_KEY = "user";
	public static final String LOCALWORKSTATIONNAME_KEY = "workstation";
	public static final String CLIENT_KEY = "client";
	public static final String MYPCUSERNAME_KEY = "mypcname";
	public static final String ENVISIONWAREUSERNAME_KEY = "envisionwarename";
	public static final String COMPRISE_CARDNUMBER = "comprisecardno";
	public static final String COMPPRISE_SMART_CARDID = "comprisesmartcardid";
	public static final String LIBKI_USERNAME = "libkiusername";
	public static final String NETLOAN_USERNAME = "netloanusername";

	/**
	 * Every error reply uses this status, whether the client is unregistered or the usage is
	 * invalid.
	 */
	private static final int ERROR_STATUS = 500;
	private static final String ERROR_CLIENT_NOT_REGISTERED = "Client not registered";
	private static final String ERROR_INVALID_COMMAND = "Invalid usage";
	/**
	 * Shared by all servlet instances and request threads; keepPerformanceMetrics updates it.
	 */
	public static WebClientPerformance performance = new WebClientPerformance();

	/**
	 * Upper bound of the single wait in performInquiry, so a poll with nothing queued returns
	 * after about 30 seconds.
	 */
	private static final int LONG_POLL_MILLIS = 30000;

	/**
	 * @see javax.servlet.GenericServlet#init(ServletConfig)
	 */
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
	}

	public static void shutdown() {

	}

	/**
	 * The doGet method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// GET and POST are handled identically.
		doPost(request, response);
	}

	/**
	 * The doPost method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to
	 * post.
	 * 
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// Stays null when the command is missing, empty or not found, or when the lookup throws;
		// null leads to the invalid-usage reply.
		MessageQueueRequestType commandType = null;

		try {
			try {
				// Must run before the first getParameter call to affect how parameters are
				// decoded.
				request.setCharacterEncoding("ISO-8859-1");

				String command = request.getParameter(COMMAND_KEY);
				if (StrUtil.isEmpty(command) == false)
					commandType = MessageQueueRequestType.find(command);
			} catch (Exception ignore) {
				// if unrecognised leave command type null
			}
		} catch (Exception ignore) {

		}

		String localWorkstationName = request
				.getParameter(LOCALWORKSTATIONNAME_KEY);
		// Defaulted to "" so it can be concatenated into the generated key and the log lines.
		if (StrUtil.isEmpty(localWorkstationName))
			localWorkstationName = "";

		String remoteIP = request.getRemoteAddr();
		// An empty address is kept as "", which makes performInquiry refuse the request.
		if (StrUtil.isEmpty(remoteIP))
			remoteIP = "";

		// Not defaulted: an empty username makes the whole request invalid.
		String username = request.getParameter(LOCALUSERNAME_KEY);

		// a valid command and a username are mandatory

		if (commandType != null && StrUtil.isEmpty(username) == false) {

			// Attempt to extract other usernames; missing ones become empty

			String myPCUserName = request.getParameter(MYPCUSERNAME_KEY);

			String compriseCardNumber = request.getParameter(COMPRISE_CARDNUMBER);

			// A missing card number becomes "".
			if (commandType == null || StrUtil.isEmpty(compriseCardNumber)) {
				compriseCardNumber = "";
			}

			String netloanUsername = request.getParameter(NETLOAN_USERNAME);
			// A NetLoan name replaces the MyPC name.
			if (commandType != null
					&& StrUtil.isEmpty(netloanUsername) == false) {
				myPCUserName = netloanUsername;
			} else {
				netloanUsername = "";
			}

			String libkiUsername = request.getParameter(LIBKI_USERNAME);

			// A LibKi name is checked after the NetLoan one, so it wins. Example: mypcname=a,
			// netloanusername=b, libkiusername=c gives myPCUserName c.
			if (commandType != null
					&& StrUtil.isEmpty(libkiUsername) == false) {
				myPCUserName = libkiUsername;

			} else {
				libkiUsername = "";
			}
			
			String comprizeSmartCardID = request.getParameter(COMPPRISE_SMART_CARDID);

			if (commandType == null || StrUtil.isEmpty(comprizeSmartCardID)) {
				comprizeSmartCardID = "";
			}

			try {
				// Exceptions while checking the logging option are swallowed, so logging never
				// stops the request.
				if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
					log.debug("myPCUserName:" + myPCUserName + "|compriseCardNumber:" + compriseCardNumber
							+ "|netLoanUserName:" + netloanUsername + "|libKiUserName:" + libkiUsername
							+ "|compriseSmartCardID:" + comprizeSmartCardID);
				}
			} catch (Exception ignore) {

			}

			// Read COMPRISE Card Number From Token
			if(SystemProperties.getInstance().getComprizeCardNumberReadOption()==2) {
				// Read option 2 replaces the card number by the smart card ID in every case, so an
				// absent ID leaves the card number empty.
				compriseCardNumber = comprizeSmartCardID;
			}
			else if(SystemProperties.getInstance().getComprizeCardNumberReadOption()==3 
			&& StrUtil.isEmpty(compriseCardNumber)
			&& !StrUtil.isEmpty(comprizeSmartCardID) && comprizeSmartCardID.length() > 1) {
					// Read option 3 uses the smart card ID only as a fallback when no card number
					// was sent and the ID has at least two characters. Example: ID "7" leaves the
					// card number "", ID "71" sets it to "71".
					compriseCardNumber = comprizeSmartCardID;
			}
			
			// Omit card numbers starting with the configured prefix
			if(!StrUtil.isEmpty(compriseCardNumber)){
				String samTenOmitCardPrefix = SystemProperties.getInstance().getSamTenOmitCardPrefix();
				if(!StrUtil.isEmpty(samTenOmitCardPrefix) && compriseCardNumber.startsWith(samTenOmitCardPrefix)){	
					// Set to null rather than "", and passed on as null to performInquiry and
					// claimPrintJobs.
					compriseCardNumber = null;
				}
			}
			
			
			if (commandType == null || StrUtil.isEmpty(myPCUserName)) {
				myPCUserName = "";
			}

			String envisionWareUserName = request
					.getParameter(ENVISIONWAREUSERNAME_KEY);
			// A missing EnvisionWare name becomes "".
			if (commandType == null || StrUtil.isEmpty(envisionWareUserName)) {
				envisionWareUserName = "";
			}

			UUID clientKey = null;

			// A supplied client id that parses as a UUID is used as is. A malformed or absent one
			// is replaced by a key generated from workstation plus username, e.g. "PC1" and "bob"
			// give generateKey("PC1bob").
			if (request.getParameter(CLIENT_KEY) != null) {
				try {
					// a malformed client id falls back to a generated key
					clientKey = UUID.fromString(request
							.getParameter(CLIENT_KEY));
				} catch (IllegalArgumentException ignore) {
					clientKey = RegisteredWebClientCache
							.generateKey(localWorkstationName + username);
				}
			} else {
				clientKey = RegisteredWebClientCache
						.generateKey(localWorkstationName + username);
			}

			// Set before any handler writes; sendErrorResponse later replaces the content type.
			sendStandardResponseHeaders(response);

			// Looked up for every command; registration uses its account ID and inquiry uses its
			// print job authority.
			ClientSettings clientSettings = getClientSettings(request);

			if (commandType.equals(MessageQueueRequestType.RegisterRequest)) {
				performRegistration(response, clientKey,
						localWorkstationName, username, remoteIP,
						clientSettings.getAccountID());
			} else if (commandType
					.equals(MessageQueueRequestType.UnregisterRequest)) {

				performUnregistration(response, clientKey,
						localWorkstationName, username, remoteIP);

			} else if (commandType.equals(MessageQueueRequestType.QueryRequest)
					|| commandType
							.equals(MessageQueueRequestType.TakeRequest)) {
				performInquiry(request, response, commandType, clientKey,
						localWorkstationName, username, remoteIP, myPCUserName,
						envisionWareUserName, compriseCardNumber, clientSettings.getPrintJobAuthority());

			} else {
				// Reached for a command that was recognised but is none of register, unregister,
				// query or take.
				if (debug) {
					log.debug("Web Client " + username + " @ "
							+ localWorkstationName + " address " + remoteIP
							+ " sent an invalid command '"
							+ commandType.toString() + '\'');
				}
				sendErrorResponse(response, ERROR_INVALID_COMMAND);
			}
			
			// Counted also when the branch above answered with invalid usage, but not for requests
			// rejected in the outer else.
			keepPerformanceMetrics();

		} else {
			if (debug) {
				// The substitution only affects the log line.
				if (StrUtil.isEmpty(username))
					username = "unknown";
				log.debug("Web Client " + username + " @ "
						+ localWorkstationName + " address " + remoteIP
						+ " sent an invalid command '" + commandType
						+ "' or username empty");
			}
			sendErrorResponse(response, ERROR_INVALID_COMMAND);
		}
	}

	/**
	 * @param httpServletResponse
	 */
	private void sendStandardResponseHeaders(
			HttpServletResponse httpServletResponse) {
		// The no-cache headers make each poll reach the server instead of a cached reply.
		httpServletResponse.setContentType("text/plain; charset=UTF-8");
		httpServletResponse.setHeader("expires", "0");
		httpServletResponse.setHeader("Pragma", "no-cache");
		httpServletResponse.setHeader("Cache-Control", "no-cache,no-store");
		httpServletResponse.setHeader("max-age", "0");

	}

	/**
	 * @param response
	 * @param errorMessage
	 * @throws IOException
	 */
	private void sendErrorResponse(HttpServletResponse response,
			String errorMessage) throws IOException {

		// Set before anything is written to the response.
		response.setBufferSize(2048);
		response.setStatus(ERROR_STATUS);

		// Custom errors (by convention X-EC1, X-EC2, X-EC3...)
		response.setHeader("X-EC1", errorMessage);

		if (errorMessage.equals(ERROR_CLIENT_NOT_REGISTERED)) {
			// The second header repeats the message with spaces as plus signs:
			// "Client+not+registered".
			response.setHeader("X-EC2",
					ERROR_CLIENT_NOT_REGISTERED.replace(" ", "+"));
		}

		// Replaces the text/plain type set by sendStandardResponseHeaders.
		response.setContentType("text/html; charset=iso-8859-1");

		PrintWriter out = response.getWriter();
		out.println("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>\r\n<title>Error 500 "
				+ errorMessage
				+ "</title></head>\r\n<body><h2>HTTP ERROR: 500</h2><pre>"
				+ errorMessage + "</pre>\r\n</body></html>\r\n");

		out.flush();
		// Flushing commits the response, so no header can be changed after this call.
		response.flushBuffer();
	}

	/**
	 * @param response
	 * @param clientKey
	 * @param localWorkstationName
	 * @param username
	 * @param remoteIP
	 * @param accountID
	 * @throws IOException
	 */
	private void performRegistration(HttpServletResponse response,
			UUID clientKey, String localWorkstationName, String username,
			String remoteIP, String accountID) throws IOException {

		// Stores the key with workstation, user, address and account ID; claimPrintJobs later
		// reads that account ID back by the same key.
		CacheManager.getRegisteredWebClientCache().registerClient(clientKey,
				localWorkstationName, username, remoteIP, accountID);

		// Returned to the client so it can send it as the client parameter and keep the same key
		// on later requests.
		response.addHeader("X-client", clientKey.toString());

		PrintWriter out = response.getWriter();
		String returnString = "Web Client " + username + " @ "
				+ localWorkstationName + " address " + remoteIP
				+ " registered (" + clientKey + ')';
		out.println(returnString);

		if (debug) {

			log.debug(returnString);
		}

	}

	/**
	 * @param response
	 * @param clientKey
	 * @param localWorkstationName
	 * @param username
	 * @param remoteIP
	 * @throws IOException
	 */
	private void performUnregistration(HttpServletResponse response,
			UUID clientKey, String localWorkstationName, String username,
			String remoteIP) throws IOException {

		// Only a registered key is removed; otherwise the reply is the not-registered error.
		if (CacheManager.getRegisteredWebClientCache().isClientRegistered(
				clientKey) == true) {
			
			// Wake up any request of this client waiting on messages
			MessageQueueManager.getInstance().signalClient(username, remoteIP, localWorkstationName);
			
			// Removal follows the signal; a woken poll queries again in its loop without
			// rechecking registration, so it still answers normally.
			CacheManager.getRegisteredWebClientCache().unregisterClient(
					clientKey);

			PrintWriter out = response.getWriter();
			String returnString = "Web Client " + username + " @ "
					+ localWorkstationName + " address " + remoteIP
					+ " unregistered (" + clientKey + ')';
			out.println(returnString);

			if (debug)

			{

				log.debug(returnString);
			}

		} else {
			sendErrorResponse(response, ERROR_CLIENT_NOT_REGISTERED);
		}

	}

	/**
	 * @param request
	 * @param response
	 * @param commandType
	 * @param clientKey
	 * @param localWorkstationName
	 * @param username
	 * @param remoteIP
	 * @param myPCUserName
	 * @param envisionWareUserName
	 * @param compriseCardNumber
	 * @param clientPrintJobAuthorityType
	 * @throws IOException
	 */
	private void performInquiry(HttpServletRequest request,
			HttpServletResponse response, MessageQueueRequestType commandType,
			UUID clientKey, String localWorkstationName, String username,
			String remoteIP, String myPCUserName, String envisionWareUserName,
			String compriseCardNumber, ClientPrintJobAuthorityType clientPrintJobAuthorityType) throws IOException {

		// If blank remote IP, then the client will not be able to get messages
		// from the queue anyway

		if (StrUtil.isEmpty(remoteIP)) {
			if (debug) {
				if (log.isDebugEnabled()) {
					log.debug("Remote IP is blank - client cannot receive notifications");
				}
			}
			// A blank address is reported as the not-registered error, not as a separate one.
			sendErrorResponse(response, ERROR_CLIENT_NOT_REGISTERED);
			return;
		}

		// If not registered then cannot query or take messages from the queue

		if (CacheManager.getRegisteredWebClientCache().isClientRegistered(
				clientKey) == false) {
			if (debug) {
				if (log.isDebugEnabled()) {

					log.debug("Web Client " + username + " @ "
							+ localWorkstationName + " address " + remoteIP
							+ " is not registered - cannot receive notifications");
				}
			}
			sendErrorResponse(response, ERROR_CLIENT_NOT_REGISTERED);
			return;
		}

		// Accumulates results across loop passes through addAll.
		List<BaseMessage> messages = new ArrayList<BaseMessage>(2);

		boolean queryAgain = false;

		// Long poll: when nothing is queued, wait once and query again if signalled
		do {
			messages.addAll(CacheManager.getMessageQueueCache()
					.queryPrintJobMessages(clientPrintJobAuthorityType, username,
							remoteIP, localWorkstationName));

			// Only the first empty query waits. If waitOnMessages reports arrival, the loop
			// queries once more and then ends, because queryAgain is already true. So there are at
			// most two queries and one wait; e.g. empty, signal after 5 seconds, still empty gives
			// PrintJobsFound=false.
			if (queryAgain == false && messages.size() == 0) {
				boolean messagesArrived = MessageQueueManager.getInstance()
						.waitOnMessages(clientPrintJobAuthorityType, username, remoteIP,
								localWorkstationName, LONG_POLL_MILLIS);
				if (messagesArrived == true) {
					queryAgain = true;
				} else {
					queryAgain = false;
				}
			} else {
				queryAgain = false;
			}

		} while (queryAgain);

		// Collected lines are later sent both as headers and in the body.
		List<String> returnStrings = new ArrayList<String>();

		// A query only peeks: the messages stay in the cache for a later take.
		if (commandType.equals(MessageQueueRequestType.QueryRequest)) {
			if (debug) {
				if (log.isDebugEnabled()) {
					if (messages.size() > 0) {
						log
								.debug("Web Client " + username + " @ "
										+ localWorkstationName + " address "
										+ remoteIP + " (" + clientKey
										+ ") is peeking and not taking notifications");
					}
				}
			}
		} else if (commandType.equals(MessageQueueRequestType.TakeRequest)) {
			if (messages.size() > 0) {
				if (debug) {
					if (log.isDebugEnabled()) {
						log.debug("Web Client " + username + " @ "
								+ localWorkstationName + " address " + remoteIP
								+ " (" + clientKey + ") is taking "
								+ messages.size() + " notifications");
					}
				}

				// Proactively claim jobs...
				
				// A LibData user on this workstation takes the place of the MyPC username
				if(!StrUtil.isEmpty(SystemProperties.getInstance().getLibdataUrl())){
					// Queried only when a LibData URL is configured. A non-empty user ID replaces
					// myPCUserName for the claim and also for the count decision below.
					String libDataUserName = getLibDataUserID(localWorkstationName);					
					if(!StrUtil.isEmpty(libDataUserName)){
						myPCUserName = libDataUserName;
					}
				}
				
				// Messages are taken from the cache whether or not the claim succeeded.
				if (claimPrintJobs(clientKey, localWorkstationName, username,
						remoteIP, myPCUserName, envisionWareUserName, compriseCardNumber, messages)) {
					returnStrings.add("ProactivelyClaimedJobs=true");
				} else {
					returnStrings.add("ProactivelyClaimedJobs=false");
				}
				CacheManager.getMessageQueueCache().takeMessages(messages);
			}
		}

		if (messages.size() > 0)

		{
			// Silent mode reports no jobs even when messages were found and, for a take, already
			// removed.
			if (SystemProperties.getInstance().isWebClientInSilentMode()) {
				returnStrings.add("PrintJobsFound=false");
			} else {
				// The count is sent only when all three identities are empty. Example: three
				// messages and no names give NewPrintJobsCount=3 then PrintJobsFound=true.
				if (StrUtil.isEmpty(myPCUserName)
						&& StrUtil.isEmpty(envisionWareUserName)
						&& StrUtil.isEmpty(compriseCardNumber)) {
					returnStrings.add("NewPrintJobsCount="
							+ messages.size());
					returnStrings.add("PrintJobsFound=true");
				} else {
					// count granted only if user name blank
					returnStrings.add("PrintJobsFound=true");
				}
			}

		} else {
			returnStrings.add("PrintJobsFound=false");
		}

		// Always the last line.
		returnStrings.add("AutoLogoutOnClose=false");

		for (int i = 0; i < returnStrings.size(); i++) {
			// Headers are numbered from 1. Example: a take of two jobs with a MyPC name gives
			// X-RC1=ProactivelyClaimedJobs=true, X-RC2=PrintJobsFound=true,
			// X-RC3=AutoLogoutOnClose=false.
			response.setHeader("X-RC" + (i + 1), returnStrings.get(i));
		}

		PrintWriter out = response.getWriter();

		for (String returnString : returnStrings) {
			out.println(returnString);
		}
	}
	
	/**
	 * Returns the current user ID LibData reports for the workstation. The result is null for an
	 * empty workstation, no URL, a request failure, a non-200 status or a body without a string
	 * data.id.
	 */
	private String getLibDataUserID(String localWorkstationName) {
		String libDataUserID = null;
		
		if (StrUtil.isEmpty(localWorkstationName)) {
			return null;
		}

		try {

			// A new Jersey client is created on every call.
			Client client = Client.create();
			String libDataURL = SystemProperties.getInstance()
					.getLibdataUrl();

			if ((!StrUtil.isEmpty(libDataURL))
					&& (!libDataURL
							.endsWith("/computer_api/get_user_for_computer/"))) {
				if (libDataURL.endsWith("/")) {
					libDataURL += "computer_api/get_user_for_computer/";
				} else {
					libDataURL += "/computer_api/get_user_for_computer/";
				}
			}

			if (StrUtil.isEmpty(libDataURL)) {
				return null;
			}

			WebResource webResource = client.resource(libDataURL
					+ localWorkstationName);

			ClientResponse resp = null;

			try {
				// A failed request is logged and leaves resp null, which is handled just below.
				resp = webResource.get(ClientResponse.class);
			} catch (Exception exClient) {
				if (log.isDebugEnabled()) {
					log
							.debug("Exception when getting LibData Info "
									+ exClient.toString());
				}
			}

			if (resp == null) {
				if (log.isDebugEnabled()) {
					log.debug("Response from the LibData is null");
				}
			} else if (resp.getStatus() == Response.Status.OK.getStatusCode()) {
				if (log.isDebugEnabled()) {
					log.debug("Response from the LibData: received");
				}

				String libDataResponse = resp.getEntity(String.class);
				JSONObject jsonObject = JSONObject.fromObject(libDataResponse);

				LibDataResponse libData = this.getLibDataResponse(jsonObject);
				if (libData != null) {
					libDataUserID = libData.getCurrentUserID();					
				}
			}

		} catch (Exception libDataEx) {
			if (log.isDebugEnabled()) {
				log
						.debug("Exception with LibData");
			}
		}

		if ((!StrUtil.isEmpty(libDataUserID)) && (log.isDebugEnabled())) {
			log.debug(" Found LibData UserID: " + libDataUserID
					+ " on WorkStation: " + localWorkstationName);
		}

		return libDataUserID;
	}

	/**
	 * Always returns a non-null object. The user ID stays unset when data or data.id is missing,
	 * or when either has another type and the cast throws and is caught.
	 */
	private LibDataResponse getLibDataResponse(JSONObject jsonRequest) {
		LibDataResponse libData = new LibDataResponse();
		try {
			if (jsonRequest.get("data") != null) {
				JSONObject dataObj = (JSONObject) jsonRequest.get("data");
				if (dataObj != null) {
					if (dataObj.get("id") != null) {
						libData.setCurrentUserID((String) dataObj.get("id"));
					}
				}
			}
			log.debug("LibData ID: " + libData.getCurrentUserID());
		} catch (Exception exExtractLibData) {
			if (log.isDebugEnabled()) {
				log.debug("Exception when extracting LibData: "
						+ exExtractLibData.toString());
			}
		}

		return libData;
	}

	/**
	 * Proactively claims the print jobs of the given messages.
	 * 
	 * @param clientKey
	 * @param localWorkstationName
	 * @param username
	 * @param remoteIP
	 * @param myPCUserName
	 * @param envisionWareUserName
	 * @param compriseCardNumber
	 * @param messages
	 * @return true if the jobs were claimed
	 */
	private boolean claimPrintJobs(UUID clientKey,
			String localWorkstationName, String username, String remoteIP,
			String myPCUserName, String envisionWareUserName,
			String compriseCardNumber, List<BaseMessage> messages) {

		boolean result;

		// The account ID saved at registration for this key.
		String originalAccountID = CacheManager
				.getRegisteredWebClientCache().getAccountIdForClientKey(
						clientKey);

		// Claims only when at least one identity is known; otherwise it returns false without
		// touching the jobs.
		if (StrUtil.isEmpty(originalAccountID) == false
				|| StrUtil.isEmpty(myPCUserName) == false
				|| StrUtil.isEmpty(envisionWareUserName) == false
				|| StrUtil.isEmpty(compriseCardNumber) == false) {

			// Starts as the account ID and becomes whichever alternate name the jobs were claimed
			// with.
			String logonUserName = originalAccountID;

			try {
				PrintJobDataBean printJobDataBean = new PrintJobDataBean();

				ListStringData printJobIds = new ListStringData();

				for (BaseMessage regMsg : messages) {
					// Only print job notifications add IDs; other message types are skipped.
					if (regMsg instanceof PrintJobNotificationMessage) {
						PrintJobNotificationMessage msg = (PrintJobNotificationMessage) regMsg;
						printJobIds.add((int) msg.getJobId());
					}
				}
				// The order of precedence is MyPC (which may hold the NetLoan, LibKi or LibData
				// name) up to 63 characters, then EnvisionWare, then the card number up to 63. A
				// MyPC name over 63 falls through to EnvisionWare.
				if (!StrUtil.isEmpty(myPCUserName) && myPCUserName.length() <= 63) {
					printJobDataBean.claimJobsWithNewUsername(
							originalAccountID, printJobIds,
							ClaimedByUserType.ClaimedByMyPC, myPCUserName);
					logonUserName = myPCUserName;
				} else if (!StrUtil.isEmpty(envisionWareUserName)) {
					// An EnvisionWare name over 25 characters claims nothing here and does not
					// fall through to the card number.
					if (envisionWareUserName.length() <= 25) {
						printJobDataBean
								.claimJobsWithNewUsername(
										originalAccountID,
										printJobIds,
										ClaimedByUserType.ClaimedByEnvisionWare,
										envisionWareUserName);
						logonUserName = envisionWareUserName;
					}
				} else if (!StrUtil.isEmpty(compriseCardNumber) && compriseCardNumber.length() <= 63) {
						printJobDataBean.claimJobsWithNewUsername(
								originalAccountID, printJobIds, ClaimedByUserType.ClaimedByComprise,
								compriseCardNumber);
						logonUserName = compriseCardNumber;
					
				} else {
					// With no usable alternate name the jobs are claimed under the account ID
					// alone.
					printJobDataBean.claimJobs(originalAccountID, printJobIds,
							ClaimedByUserType.ClaimedAtClient);
				}

				// Proactive discount job claims...

				if (SystemProperties.getInstance().isDiscountActive()
						&& !StrUtil.isEmpty(logonUserName) && logonUserName.length() <= 63) {
					printJobDataBean.claimJobs(logonUserName, printJobIds,
							ClaimedByUserType.ClaimedAtClient);
				}

				// True whenever no exception was thrown, even if the EnvisionWare branch claimed
				// nothing.
				result = true;

				if (log.isDebugEnabled()) {
					log.debug("Proactively claimed " + messages.size()
							+ " print jobs for user " + username + " @ "
							+ localWorkstationName + " address " + remoteIP
							+ " signed in as " + logonUserName);
				}

			} catch (Exception ex) {
				log
						.warn(
								"Failed to claim " + messages.size()
										+ " print jobs for user " + username
										+ " @ " + localWorkstationName
										+ " address " + remoteIP
										+ " signed in as " + logonUserName, ex);
				// The caller still takes the messages, so a failed claim is reported only as
				// ProactivelyClaimedJobs=false.
				result = false;
			}

		} else {
			// Cannot proactively claim jobs if we do not know the username
			result = false;
		}

		return result;
	}

	/**
	 * A locationId parameter takes precedence over the remote address. If the chosen lookup
	 * returns null, the defaults are used; an unknown locationId does not fall back to the
	 * address.
	 */
	public ClientSettings getClientSettings(HttpServletRequest request) {
		ClientSettings clientSettings = null;

		if (request.getParameter("locationId") != null) {
			String locationId = request.getParameter("locationId");
			clientSettings = CacheManager.getClientSettingsCache()
					.getClientSettingsForLocationId(locationId);

		} else {
			clientSettings = CacheManager.getClientSettingsCache()
					.getClientSettingsForIP(request.getRemoteAddr());
		}

		if (clientSettings == null) {
			clientSettings = CacheManager.getClientSettingsCache()
					.getDefaultClientSettings();
		}
		return clientSettings;
	}
	/**
	 * Counts every call. Once a minute has passed since the start time, it appends the minute's
	 * count, resets it and starts a new minute.
	 */
	private void keepPerformanceMetrics() {
		performance.count();
		
		if( System.currentTimeMillis() - performance.getStartTime() >= DateUtil.MILLIS_IN_MINUTE){
			synchronized(performance){
				performance.setStartTime();
				
				// Removing one entry before adding caps the list at 61 entries.
				if(performance.getCountPerMinArray().size() > 60){
					performance.getCountPerMinArray().remove(0);
				}
				performance.addCountToArray();
				
				// Logged only for minutes with more than 10 requests.
				if(performance.getCount() > 10 && log.isDebugEnabled()){
					log.debug("Web Client Requests per Minute: " + performance.getCount());
				}				
				performance.resetCount();
			}			
		}			
	}
}
