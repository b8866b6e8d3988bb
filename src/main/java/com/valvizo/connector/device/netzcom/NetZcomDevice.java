/*
 * Manages one netZcom pay-station device's login session. authorizeUser must run first: it checks
 * the user or card through ConnectorToGTXClientBean, stores loginToken and userToken, and calls
 * performBalanceInquiry. That call fills purseBalance and availablePurseBalances, which the
 * credit, debit and job-release methods then read to build payment tokens. After charging or
 * crediting, those methods normally call performBalanceInquiry again so the cached balances match
 * the server. Passthrough mode charges a card number against one configured purse, while account
 * mode charges the user's own purses. Print-job queries take server job lists, filter them by
 * release code or user password, and page them by limit and offset.
 */
package com.valvizo.connector.device.netzcom;

import com.valvizo.connector.transerver.ConnectorBalanceInquiryConnectorFactory;
import com.valvizo.connector.transerver.blackboard.BlackboardResponseCode;
import com.valvizo.extended.DequeueJobsContext;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.extended.PaymentReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.PaymentTokenFactory;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.security.crypto.RC4;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.ExternalSystemStatusType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.PayReasonType;
import com.valvizo.types.PayStationType;
import com.valvizo.types.PaymentReceiptStatusType;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Account;
import com.valvizo.value.NetZcom;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.PaymentJournal;
import com.valvizo.value.PriceLineTran;
import com.valvizo.value.PrintJob;
import com.valvizo.value.Purse;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

import org.apache.xmlrpc.XmlRpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance serves one configured device. The mutable fields below hold the current login
 * session; setSessionID and authorizeUser reset the user tokens, and performBalanceInquiry
 * rebuilds the purse caches.
 */
@SuppressWarnings("unchecked")
public class NetZcomDevice implements Serializable {

	private static final Logger log = LoggerFactory.getLogger(NetZcomDevice.class);
	private static final long serialVersionUID = 8003095573760636966L;

	/**
	 * Device settings read on nearly every call: the passthrough flag, pay method, purse key,
	 * paypoint key and the device's own account key.
	 */
	protected NetZcom configuration = null;
	/**
	 * Loaded lazily by getPayPoint and kept for the object's life; setSessionID does not clear it.
	 */
	private PayPoint paypoint = null;
	/**
	 * Authorized user, null before login and after setSessionID. It also stays null after a plain
	 * passthrough login, because the account lookup is skipped in that case and valvizoUser is
	 * never assigned.
	 */
	private ValviZoUserToken userToken = null;
	/**
	 * Request accepted by the last successful authorizeUser. It supplies the swipe data, username,
	 * PIN and Pay Station Mac flag used when payment tokens are built.
	 */
	private LoginRequestToken loginToken = null;
	/**
	 * Default purse chosen by performBalanceInquiry. setSessionID leaves this field and
	 * availablePurseBalances as they are until the next inquiry.
	 */
	private PurseBalance purseBalance = null;
	/**
	 * Purses this session may pay from. Each performBalanceInquiry replaces it: with a fresh list,
	 * or with the list returned by the user's purse balances.
	 */
	private List<PurseBalance> availablePurseBalances = new ArrayList<PurseBalance>();
	public static final int MAX_RECENT_MESSAGES = 10;
	/**
	 * Bounded history of activity text. getRecentMessages returns this list itself, so callers see
	 * later additions and can change it.
	 */
	private List<String> recentMessages = new ArrayList<String>(
			MAX_RECENT_MESSAGES);
	private UUID sessionID = null;

	protected NetZcomDevice(NetZcom configuration) {
		this.configuration = configuration;
	}

	/**
	 * The only public way to build a device. No server call happens until a method needs one.
	 */
	public static final NetZcomDevice createConnector(NetZcom configuration) {
		return new NetZcomDevice(configuration);
	}

	public final NetZcom getConfiguration() {
		return configuration;
	}

	public final List<String> getRecentMessages() {
		return recentMessages;
	}

	/**
	 * Null or empty messages are ignored. Once the list reaches the size check, the oldest entry
	 * at index 0 is dropped before the new one is appended at the end.
	 */
	public final void addActivityMessage(String lastMessage) {
		if (StrUtil.isEmpty(lastMessage))
			return;

		// Only track MAX_RECENT_MESSAGES times server activity.
		// Remove the oldest record, if any.
		if (recentMessages.size() + 1 >= MAX_RECENT_MESSAGES)
			recentMessages.remove(0);

		recentMessages.add(lastMessage);
	}
	
	public UUID getSessionID() {
		return sessionID;
	}

	/**
	 * Any change of session, including to null, drops both tokens, so the new session must call
	 * authorizeUser before paying or releasing jobs.
	 */
	public void setSessionID(UUID sessionID) {
		this.sessionID = sessionID;
		loginToken = null;
		userToken = null;
	}

	/**
	 * The card number sent to the card system: the swipe data, or the username when there is none.
	 */
	private String getCardNoOrUsername() {
		// Valid only after authorizeUser has stored loginToken; with no login this dereference
		// throws NullPointerException.
		return StrUtil.isEmpty(loginToken.getCardSwipeData()) ? loginToken.getUsername() : loginToken.getCardSwipeData();
	}

	/**
	 * Fetched from the server on first use, keyed by the configured paypoint key. Lookup failures
	 * propagate as IOException or XmlRpcException.
	 */
	private PayPoint getPayPoint() throws IOException, XmlRpcException {
		if (paypoint == null)
			paypoint = ConnectorToGTXClientBean
					.getInstance()
					.getPayPointByKey(configuration.getPayPointKey());

		return paypoint;
	}

	public ValviZoUserToken getUserToken() {
		return userToken;
	}

	/**
	 * Payment methods call this to fail early with SessionNotStarted when no balance inquiry has
	 * produced a default purse.
	 */
	public final PurseBalance getPurseBalance() throws NetZcomException {
		if (purseBalance == null)
			throw new NetZcomException(NetZcomError.SessionNotStarted,
					"No active login session");

		return purseBalance;
	}

	/**
	 * Clears the session, adjusts the request for this paypoint, looks up the account (or skips
	 * the lookup in plain passthrough), and then builds the purse caches. NetZcomException errors
	 * pass through unchanged; any other failure becomes RuntimeError.
	 */
	public final void authorizeUser(LoginRequestToken loginRequest)
			throws NetZcomException {

		ValviZoUserToken valvizoUser = null;
		// Cleared up front so a failed login leaves no earlier user in place. Both fields are set
		// again only after every check has passed.
		loginToken = null;
		userToken = null;

		try {
			// Lookup paypoint associated with this connector
			PayPoint paypoint = getPayPoint();
			
			// Set paypoint key for optional restrictions
			loginRequest.setValidateForPayPoint(true);
			// Mutates the caller's request object, so the server validates the login against this
			// paypoint's restrictions.
			loginRequest.setPayPointKey(paypoint.getKey());
			
			// A swipe counts as a Pay Station Mac when the device MAC, with colons removed and
			// lower-cased, contains the lower-cased swipe text. For example, AA:BB:CC:DD:EE:FF
			// becomes aabbccddeeff, which contains a swipe of ddeeff.
			boolean isMacPayStation = false;
			// This is Pay Station Mac case
			
			if(configuration!=null  && !StrUtil.isEmpty(configuration.getMacAddress()) &&  !StrUtil.isEmpty(loginRequest.getCardSwipeData())  
					&& configuration.getMacAddress().replace(":", "").toLowerCase().contains(loginRequest.getCardSwipeData().toLowerCase())){
				isMacPayStation = true;
			}
			
			// Outside passthrough mode, or for a Mac swipe, the account is looked up here. In
			// plain passthrough, valvizoUser stays null and only the card data is carried forward
			// to performBalanceInquiry.
			if (!configuration.getPassthroughMode() || isMacPayStation) {
				// Add paypoint suffix if configured
				if (!loginRequest.isCardSwipe()
						&& !StrUtil.isEmpty(paypoint.getLogonIdSuffix())
						&& !loginRequest.getUsername().contains(
								paypoint.getLogonIdSuffix()))
					loginRequest.setUsername(loginRequest.getUsername()
							+ paypoint.getLogonIdSuffix());

				// Marks the request itself, so performBalanceInquiry and the payment methods can
				// read the Mac case from loginToken.isPayStationMac.
				if (configuration != null && !StrUtil.isEmpty(configuration.getMacAddress()) && !StrUtil.isEmpty(loginRequest.getCardSwipeData()))
					if (configuration.getMacAddress().replace(":", "").toLowerCase().contains(loginRequest.getCardSwipeData().toLowerCase()))
						loginRequest.setPayStationMac(true);
				
				// Retrieve the user's account from ValviZo or throw an exception
				valvizoUser = ConnectorToGTXClientBean.getInstance()
						.authorizeUser(loginRequest);
				// Usernames that contain @ get a second attempt through authorizeLogin, scoped to
				// this device's key.
				if (valvizoUser == null && loginRequest.getUsername().contains("@")) {
					valvizoUser = ConnectorToGTXClientBean.getInstance().authorizeLogin(loginRequest, configuration.getKey());
				}
				if (valvizoUser == null) {
					// Card swipes use the device's configured message when one is set, with a
					// generic text otherwise. Typed logins name the username in the error.
					if (loginRequest.isCardSwipe()) {
						String invalidCardSwipeMessage = getConfiguration()
								.getInvalidCardSwipeMessage();
						if (StrUtil.isEmpty(invalidCardSwipeMessage))
							invalidCardSwipeMessage = "Invalid login for card number provided";

						throw new NetZcomException(NetZcomError.NoLogin,
								invalidCardSwipeMessage);
					} else
						throw new NetZcomException(NetZcomError.NoLogin,
								"Invalid login for user " + loginRequest.getUsername());
				}
				// Guest users skip the active-account check; every other account must be active.
				if (!valvizoUser.isGuestUser() && !valvizoUser.getValviZoUser().isActive()){
					throw new NetZcomException(NetZcomError.UserAcctDisabled,
							"Account not active");
				}
			}

			// In plain passthrough, valvizoUser is null here, so userToken stays null for the
			// whole session.
			loginToken = loginRequest;
			userToken = valvizoUser;
			
			// Now that the userToken is set, populate all viable payment options
			// for this user and purse
			performBalanceInquiry();

		} catch (NetZcomException ex) {
			// Rethrown as is, so specific codes such as NoLogin or UserAcctDisabled reach the
			// caller.
			throw ex;
		} catch (Throwable t) {
			// When the server returned a token marked invalid that carries a message, that message
			// becomes the error text. Otherwise a generic failure wraps the cause.
			if (valvizoUser != null && !valvizoUser.isValidToken()
					&& valvizoUser.getMessage() != null)
				throw new NetZcomException(NetZcomError.RuntimeError,
						valvizoUser.getMessage());

			throw new NetZcomException(NetZcomError.RuntimeError,
					"Failed to authenticate account "
							+ loginRequest.getUsername(), t);

		}
	}

	/**
	 * Rebuilds purseBalance and availablePurseBalances from the current tokens, then refreshes
	 * every listed purse with one payment token. Requires loginToken, and requires userToken
	 * outside plain passthrough. Any non-NetZcomException failure becomes RuntimeError.
	 */
	private final void performBalanceInquiry() throws NetZcomException {
		try {
			// Refresh all payment options for this user / device login session
			if (!configuration.getPassthroughMode()) {
				// Recheck on every refresh, so an account disabled mid-session fails the next
				// charge or credit.
				if (!userToken.isGuestUser()
						&& !userToken.getValviZoUser().isActive())
					throw new NetZcomException(NetZcomError.UserAcctDisabled,
							"Account not active");
			} else if (configuration.getPurseKey() == null)
				throw new NetZcomException(NetZcomError.PurseVoid,
						"No passthrough purse set");

			// Reset before the rebuild, so a failure partway through leaves getPurseBalance
			// reporting SessionNotStarted rather than returning an old purse.
			availablePurseBalances = new ArrayList<PurseBalance>();
			this.purseBalance = null;

			PaymentToken paymentToken;

			// Plain passthrough builds a synthetic balance: it sits under the device's own account
			// key, and the configured reader purse describes it.
			if (this.configuration.getPassthroughMode() && !this.loginToken.isPayStationMac()) {
				this.purseBalance = new PurseBalance();
				this.purseBalance.setAccountKey(this.configuration.getKey());
				
				Purse readerPurse = ConnectorToGTXClientBean.getInstance().getPurse(this.configuration.getPurseKey());
				// Terminal overrides are optional; when null, the balance keeps its defaults.
				String[] paymentOverrides = ConnectorToGTXClientBean.getInstance()
						.getTerminalPaymentOverrides(this.configuration.getKey(), this.configuration.getPurseKey(), this.configuration.getPayPointKey());

				this.purseBalance.setActive(readerPurse.isActive());
				this.purseBalance.setPayMethod(readerPurse.getPayMethod());
				this.purseBalance.setPurseKey(readerPurse.getKey());
				this.purseBalance.setPurseName(readerPurse.getPurseName());
				if(paymentOverrides != null) {this.purseBalance.setPaymentOverrides(paymentOverrides);}

				PayPointPurse paypointPurse = ConnectorToGTXClientBean.getInstance()
						.getPayPointPurse(this.configuration.getPayPointKey(),
								readerPurse.getKey()
								);
				//Check to see if no purse if set up for this device
				if(paypointPurse==null){
					log.warn("No purse configured for netZcom device named " + configuration.getAccountID());
					throw new NetZcomException(NetZcomError.UserNotAllowed,
							"Account not allowed at this device");
				}
				
				// The tran server key is copied only when the paypoint purse defines one. The
				// connector factory below builds the inquiry connection from this balance.
				if (paypointPurse.getTranServerKey() != null) {
					this.purseBalance.setTranServerKey(paypointPurse.getTranServerKey());
				}
				this.purseBalance.setBalanceInquiryConnector(
						                new ConnectorBalanceInquiryConnectorFactory().getBalanceInquiryConnection(this.purseBalance));
				
				paymentToken = PaymentTokenFactory
						.createPassthroughPaymentTokenForNetZcom(configuration, this.purseBalance);
				
				// The card number is the swipe data, or the typed username when there is none,
				// which is the same rule as getCardNoOrUsername.
				if (StrUtil.isEmpty(loginToken.getCardSwipeData())){
					paymentToken.setCardNo(loginToken.getUsername());
				}else{
					paymentToken.setCardNo(loginToken.getCardSwipeData());
				}
				
				paymentToken.setCardPresent(true);
				paymentToken.setPin(loginToken.getCardPIN());

				if (loginToken.isCardPinEnabled() && StrUtil.isEmpty(paymentToken.getPin()))				
					paymentToken.setPin(loginToken.getCardPIN());
				
				availablePurseBalances.add(this.purseBalance);

			} else {
				// A user with no purses returns quietly. This leaves purseBalance null and the
				// list empty, so later payment calls throw SessionNotStarted.
				if (this.userToken.getPurseBalances().getAllPurseBalances().size() == 0)
					return;
				
				this.userToken.getPurseBalances().setTranServerConnectors(new ConnectorBalanceInquiryConnectorFactory());

				paymentToken = PaymentTokenFactory
						.createBasicPaymentToken(userToken);

				// The paypoint key lets the purse lookups and the balance refresh apply
				// paypoint-specific rules.
				paymentToken.setPayPointKey(configuration.getPayPointKey());
				if (loginToken != null && loginToken.isPayStationMac()){
					// Add only quota balances for Pay Station Mac case.
					for(PurseBalance purseBalance : userToken.getPurseBalances().getAvailablePurseBalances()){
						if(purseBalance.getPayMethod().equals(PayMethodType.QUOTA)){
							availablePurseBalances.add(purseBalance);
						}
					}
				}else{
					// Otherwise all of the user's available balances are offered
					availablePurseBalances = userToken.getPurseBalances()
							.getAvailablePurseBalances();
				}
				
				// The PIN is copied only when one was entered, so an empty PIN does not overwrite
				// whatever the factory set.
				if (!StrUtil.isEmpty(this.loginToken.getCardPIN()))
					paymentToken.setPin(this.loginToken.getCardPIN());

				// If the available list is empty, get(0) throws IndexOutOfBoundsException, which
				// the catch below reports as RuntimeError.
				if (loginToken.isPayStationMac()) {
					// This is a Pay Station Mac, select the first available purse balance.
					this.purseBalance = userToken.getPurseBalances().getAvailablePurseBalances().get(0);
				} else {
					// Non-Mac logins take the purse matching the device's configured pay method.
					this.purseBalance = userToken.getPurseBalances()
							.getPurseBalanceByPayMethod(configuration.getPayMethod(), paymentToken);
				}
			}
			
			// An offline default purse fails the whole inquiry. Status notes that mention purse
			// configuration produce the PurseConfiguration description; anything else produces the
			// offline message.
			if (this.purseBalance != null
					&& ExternalSystemStatusType.SystemOffline.equals(purseBalance.getExternalSystemStatus())) {
				if ((this.purseBalance.getExternalSystemStatusNotes() != null) && (this.purseBalance.getExternalSystemStatusNotes().contains("Is the Purse properly configured"))) {
					throw new NetZcomException(NetZcomError.PurseVoid, ExternalSystemStatusType.PurseConfiguration.getDescription());
				} else {
					throw new NetZcomException(NetZcomError.PurseVoid, "Payment Connector is Offline");
				}
			}else if(this.purseBalance == null ) {
				// A missing default purse is reported with the same offline message.
				throw new NetZcomException(NetZcomError.PurseVoid, "Payment Connector is Offline");
			}

			
			// This is reached, for example, by a Mac login whose user has no quota purses.
			if (availablePurseBalances.size() == 0)
				throw new NetZcomException(NetZcomError.UserNotAllowed,
						"Account not allowed at this device");

			// Every listed purse refreshes with the same token, so they all use the same card
			// number, PIN and paypoint key.
			for (PurseBalance purse : availablePurseBalances)
				purse.refreshBalance(paymentToken);

		} catch (NetZcomException ex) {
			throw ex;
		} catch (Throwable t) {
			throw new NetZcomException(NetZcomError.RuntimeError, t);
		}
	}

	/**
	 * Credits amount to the session's purse and returns an unmodifiable snapshot of the refreshed
	 * balances. Requires a prior authorizeUser. A null transactionNo or amount throws inside the
	 * try and is reported as RuntimeError.
	 */
	public List<PurseBalance> addBalance(Integer transactionNo, Double amount,
			String paymentSource, Integer purseID, Integer purseAccountID)
			throws NetZcomException {

		List<PurseBalance> purseBalanceList = new ArrayList<PurseBalance>();

		try {
			PaymentToken paymentToken;
			// Plain passthrough credits the configured purse for the card. getPurseBalance throws
			// SessionNotStarted if no inquiry has succeeded.
			if (configuration.getPassthroughMode() && !this.loginToken.isPayStationMac()) {
				paymentToken = PaymentTokenFactory
						.createPassthroughPaymentTokenForNetZcom(configuration,
								getPurseBalance());
				paymentToken.setCardNo(getCardNoOrUsername());
				paymentToken.setCardPresent(true);

			} else {
				// For Pay Station Mac only the quota balances are made available.
				if (loginToken.isPayStationMac()) {
					// For a Mac login, the user's available list is replaced with only the quota
					// purses. This changes userToken's state for the rest of the session, and the
					// first quota purse becomes the token's purse.
					List<PurseBalance> availablePurses = new ArrayList<PurseBalance>();
					for (PurseBalance purseBalance : userToken.getPurseBalances().getAllPurseBalances()) {
						if (purseBalance.getPayMethod().equals(PayMethodType.QUOTA)) {
							availablePurses.add(purseBalance);
						}
					}
					userToken.getPurseBalances().setAvailablePurseBalances(availablePurses);
					paymentToken = PaymentTokenFactory.createPaymentTokenForNetZcom(
							userToken,
							configuration,
							userToken.getPurseBalances().getAvailablePurseBalances().get(0)
							);
				} else {
					paymentToken = PaymentTokenFactory.createPaymentTokenForNetZcom(
							userToken,
							configuration,
							getPurseBalance()
							);
				}

				// Identify the purse to add the money to
				if (configuration.getPayMethod().equals(PayMethodType.UNIFIED)) {
					if (purseAccountID == null) {
						paymentToken.getPurseBalances()
								.setSelectedPurseBalance(paymentToken.getPurseBalances()
										.getAvailablePurseBalances().get(0));
					} else {
						for (PurseBalance purseBalance : paymentToken.getPurseBalances().getAvailablePurseBalances()) {
							if (purseAccountID.intValue() == purseBalance.getPurseKey()) {
								paymentToken.getPurseBalances().setSelectedPurseBalance(purseBalance);
							}
						}
					}
				} else if (configuration.getPayMethod().equals(PayMethodType.USERSELECTED)) {
					if (purseAccountID == null) {
						paymentToken.getPurseBalances()
								.setSelectedPurseBalance(userToken.getPurseBalances()
										.getAvailablePurseBalances().get(0));
						paymentToken.getPurseBalances().setAvailablePurseBalances(
										userToken.getPurseBalances().getAvailablePurseBalances());
					} else {
						for (PurseBalance purseBalance : userToken.getPurseBalances().getAvailablePurseBalances()) {
							if (purseAccountID.intValue() == purseBalance.getPurseKey()) {
								paymentToken.getPurseBalances().setSelectedPurseBalance(purseBalance);
							}
						}
					}
				}
			}

			// These fields apply to both branches and mark the payment as a deposit made at a
			// netZcom pay station.
			paymentToken.setPaymentSource(paymentSource);
			paymentToken.setPayStationType(PayStationType.PAY_STN_NETZCORE);
			paymentToken.setPayReasonType(PayReasonType.PAY_REASON_DEPOSIT);
			paymentToken.setExtTranNo(transactionNo.toString());
			paymentToken.setPurseID(purseID);

			ConnectorToGTXClientBean.getInstance().creditPurseBalance(
					paymentToken, new Price(amount.doubleValue()));

			// Refreshed after the credit, so the returned snapshot shows the new balance.
			performBalanceInquiry();

			purseBalanceList = Collections
					.unmodifiableList(new ArrayList<PurseBalance>(
							availablePurseBalances));

			return purseBalanceList;

		} catch (NetZcomException ex) {
			throw ex;
		} catch (Throwable t) {
			throw new NetZcomException(NetZcomError.RuntimeError,
					"netZcom credit operation failed for account "
							+ configuration.getAccountID(), t);
		}
	}
	
	/**
	 * Starts a new random session, which clears both tokens; authorizeUser must follow.
	 */
	public String openSession() {
		setSessionID(UUID.randomUUID());
		return sessionID.toString();
	}

	/**
	 * Ends the session by clearing the ID and tokens. Cached purses stay until the next inquiry.
	 */
	public void closeSession() {
		setSessionID(null);
	}
	
	/**
	 * Counts the logged-in user's jobs that this release code or the user's password unlocks.
	 * Returns 0 when nobody is logged in. Server failures become UnknownError.
	 */
	public int getPrintJobCount(boolean group, String releaseCode) throws NetZcomException {

		List<PrintJob> newPrintJobs = new ArrayList<PrintJob>(); 
		
		if(userToken!=null) {
			String encodedUserPassword = userToken.getValviZoUser().getPassword();
			String encodedReleaseCode = null;

			// Encoded with the same RC4 key as stored job passwords, so the two can be compared as
			// plain strings.
			if (!StrUtil.isEmpty(releaseCode))
				encodedReleaseCode = RC4.encode(releaseCode, SystemProperties.getInstance().getSm7EncryptionKey());

			try {
				List<PrintJob> printJobList = ConnectorToGTXClientBean
						.getInstance().getPrintJobsByNetZcomAccount(
								configuration.getKey(), group,	userToken.getValviZoUser().getAccountID());

				// A job with no password counts when no code was given. A job with a password
				// counts when the encoded code equals it. Every other case falls through to the
				// password check below.
				for (PrintJob printJob : printJobList) {
					if (StrUtil.isEmpty(printJob.getPasswd())
							&& StrUtil.isEmpty(releaseCode)) {
						newPrintJobs.add(printJob);
						continue;
					} else if (!StrUtil.isEmpty(encodedReleaseCode)
							&& !StrUtil.isEmpty(printJob.getPasswd())) {
						if (encodedReleaseCode.equals(printJob.getPasswd())) { 
								newPrintJobs.add(printJob);
						}
						continue;
					}
					// Decodes the job's passcode and compares its MD5Base64 form with the user's
					// stored password. A job counts when the user's own password was used as its
					// release code.
					try {
						String passCode = RC4.decode(printJob.getPasswd(),
								SystemProperties.getInstance()
										.getSm7EncryptionKey());
						if (!StrUtil.isEmpty(passCode)) {
							String encodedPrintJobPassCode = MD5Base64
									.encode(passCode);
							if (encodedUserPassword
									.equals(encodedPrintJobPassCode)) {
								newPrintJobs.add(printJob);
							}
						}
					} catch (Exception exPass) {
						if (log.isDebugEnabled()) {
							log.debug("Exception: " + exPass.toString());
						}
					}					
				} 
			} catch (Exception e) {
				throw new NetZcomException(NetZcomError.UnknownError, "netZcom device get print job count failed with error: ", e);
			}
		} 
		return newPrintJobs.size();
	}
	
	/**
	 * With no passcode, every job counts. With a passcode, unprotected jobs count and protected
	 * ones count only when their stored password equals the encoded passcode. For example, jobs
	 * {none, A, B} with code A give 2.
	 */
	public int getPrintJobCountWithReleaseCode(boolean group, String passcode) throws NetZcomException {
		List<PrintJob> newPrintJobs = new ArrayList<PrintJob>();

		if(userToken == null)
			return 0;
		
		try {
			List<PrintJob> printJobList = ConnectorToGTXClientBean.getInstance()
					.getPrintJobsByNetZcomAccount(
							configuration.getKey(),
							group,
							userToken.getValviZoUser().getAccountID());

			String encodedPasscode = null;

			if (!StrUtil.isEmpty(passcode))
				encodedPasscode = RC4.encode(passcode, SystemProperties.getInstance().getSm7EncryptionKey());

			for (PrintJob printJob : printJobList) {
				if ((!StrUtil.isEmpty(encodedPasscode))	&& !StrUtil.isEmpty(printJob.getPasswd())) {
					if (printJob.getPasswd().equals(encodedPasscode))
						newPrintJobs.add(printJob);
				} else {
					newPrintJobs.add(printJob);
				}
			}
		} catch (Exception e) {
			throw new NetZcomException(NetZcomError.UnknownError,
					"netZcom device get print job count failed with error: ", e);
		}

		return newPrintJobs.size();
	}
	
	/**
	 * Counts the jobs of the account named by guestName that pass the release-code filter. A null
	 * list counts as 0.
	 */
	public int getPrintJobCount(boolean group, String guestName, String passCode) throws NetZcomException {

		int jobCount = 0;

		try {
			List<PrintJob> printJobList = getPrintJobsForReleaseCode(guestName, group, passCode);
			if (printJobList != null && !printJobList.isEmpty()) {
				jobCount = printJobList.size();
			}
		} catch (Exception e) {
			throw new NetZcomException(NetZcomError.UnknownError,
					"netZcom device get print job count failed with error: ", e);
		}

		return jobCount;
	}

	/**
	 * Returns one page of the account's jobs without filtering. Positions from offset onward are
	 * kept until limit is reached; for example, 7 jobs with offset 2 and limit 3 return positions
	 * 2, 3 and 4.
	 */
	public List<PrintJob> getPrintJobs(int limit, int offset, String guestName,	boolean group) throws NetZcomException {

		List<PrintJob> printJobs = new ArrayList<PrintJob>(); 

		try {
			List<PrintJob> printJobList = null;
			printJobList = ConnectorToGTXClientBean.getInstance()
					.getPrintJobsByNetZcomAccount(
							configuration.getKey(), group,	guestName);

			if (printJobList != null && !printJobList.isEmpty()) {
				int count = 0;
				for (PrintJob printJob : printJobList) {
					if ((printJobs.size() < limit) && (count >= offset)) {
						printJobs.add(printJob);
					}
					count++;
				}
			}

		} catch (Exception e) {
			throw new NetZcomException(NetZcomError.UnknownError,
					"netZcom device get print jobs failed with error: ", e);
		}

		return printJobs;
	}
	
	/**
	 * Returns the server list for the account unfiltered and unpaged.
	 */
	public List<PrintJob> getAllPrintJobs(String guestName,	boolean group) throws NetZcomException {

		List<PrintJob> printJobs = new ArrayList<PrintJob>(); 

		try {
			printJobs = ConnectorToGTXClientBean.getInstance()
					.getPrintJobsByNetZcomAccount(
							configuration.getKey(), group,	guestName);
		} catch (Exception e) {
			throw new NetZcomException(NetZcomError.UnknownError,
					"netZcom device get print jobs failed with error: ", e);
		}
		
		return printJobs;
	}
	
	/**
	 * Returns one page of jobs the logged-in user may release: unprotected jobs, plus protected
	 * jobs whose decoded passcode hashes to the user's password. With userToken null, the first
	 * dereference throws and is reported as UnknownError.
	 */
	public List<PrintJob> getPrintJobs(int limit, int offset,
			boolean group) throws NetZcomException {

		List<PrintJob> printJobs = new ArrayList<PrintJob>(); 
		List<PrintJob> newPrintJobs = new ArrayList<PrintJob>(); 

		try {
			List<PrintJob> printJobList = null;
			// The system guest account gets only the protected jobs queued for this device. Other
			// users get their own account's jobs.
			if(userToken.getValviZoUser().getKey() == Account.DEFAULT_SYSTEM_GUEST_USER_ACCOUNT_KEY)
				printJobList = ConnectorToGTXClientBean.getInstance()
						.getProtectedPrintJobsForNetZcom(
								configuration.getKey(),
								userToken.getValviZoUser().getAccountID());
			else
			printJobList = ConnectorToGTXClientBean.getInstance()
					.getPrintJobsByNetZcomAccount(
							configuration.getKey(), group,
							userToken.getValviZoUser().getAccountID());

			// userToken must exist since we're returning jobs associated with a
			// particular user
			String encodedUserPassword = userToken.getValviZoUser()
					.getPassword();

			try {
				for (PrintJob printJob : printJobList) {
					if (StrUtil.isEmpty(printJob.getPasswd())) {
						newPrintJobs.add(printJob);
					} else {
						try {
							String passCode = RC4.decode(printJob.getPasswd(),
									SystemProperties.getInstance()
											.getSm7EncryptionKey());
							if (!StrUtil.isEmpty(passCode)) {
								String encodedPrintJobPassCode = MD5Base64
										.encode(passCode);
								if (encodedUserPassword
										.equals(encodedPrintJobPassCode)) {
									newPrintJobs.add(printJob);
								}
							}
						} catch (Exception exPass) {
							if (log.isDebugEnabled()) {
								log.debug("Exception: " + exPass.toString());
							}
						}					
					}
				}
			}
			catch (Exception e) {
				throw new NetZcomException(NetZcomError.UnknownError,
						"netZcom device get print jobs for given passcode failed with error: ", e);
			}

			
			// Paging runs after filtering, so offset and limit count only the jobs the user may
			// see.
			if (newPrintJobs != null && !newPrintJobs.isEmpty()) {
				int count = 0;
				for (PrintJob printJob : newPrintJobs) {
					if ((printJobs.size() < limit) && (count >= offset)) {
						printJobs.add(printJob);
					}
					count++;
				}
			}

		} catch (Exception e) {
			throw new NetZcomException(NetZcomError.UnknownError,
					"netZcom device get print jobs failed with error: ", e);
		}

		return printJobs;
	}
	
	
	/**
	 * Charges for and releases the listed jobs. Outside passthrough, single-method devices pay
	 * from the default purse, while unified or user-selected devices pass every available purse.
	 * Passthrough pays with the card on the configured purse. With no user outside passthrough, a
	 * bare token carries only the device key.
	 */
	public void releasePrintJobList(List<String> jobIDList,
			String paymentSource) throws NetZcomException {

		ListStringData releaseJobs = new ListStringData();
		releaseJobs.addListOfStrings(jobIDList);

		PaymentToken paymentToken = null;

		if (!configuration.getPassthroughMode()) {
			if (!PayMethodType.UNIFIED.equals(configuration.getPayMethod())
					&& !PayMethodType.USERSELECTED.equals(configuration.getPayMethod())) {
				if (userToken != null) {
					paymentToken = PaymentTokenFactory
							.createPaymentTokenForNetZcom(userToken,
									configuration, getPurseBalance());
				}
			} else {
				// Unified or user selected pay method: pass all available balances
				if (userToken == null) {
					// No user logged in
					paymentToken = null; 
				} else {
					paymentToken = PaymentTokenFactory
							.createPaymentTokenForNetZcom(userToken,
									configuration, availablePurseBalances,
									getPurseBalance());
				}		
			}
		} else {
			paymentToken = PaymentTokenFactory
					.createPassthroughPaymentTokenForNetZcom(configuration,
							getPurseBalance());

			paymentToken.setCardNo(getCardNoOrUsername());
			paymentToken.setCardPresent(true);
		}
		
		// Used when no user is logged in outside passthrough mode. The payee is then the device's
		// own account.
		if (paymentToken == null) {
			paymentToken = new PaymentToken();
			paymentToken.setPayeeAccountKey(configuration.getKey());
		}
		
		paymentToken.setPaymentSource(paymentSource);
		paymentToken.setPayStationType(PayStationType.PAY_STN_NETZCORE);
		paymentToken.setPayReasonType(PayReasonType.PAY_REASON_PRINT);

		PaymentReceipt paymentReceipt = null;

		try {
			// Any failure during the charge or release is reported as CredLimitExceed, whatever
			// the underlying cause.
			paymentReceipt = ConnectorToGTXClientBean.getInstance()
					.chargeAndReleaseJobs(releaseJobs, paymentToken);
		} catch (Exception e) {
			throw new NetZcomException(NetZcomError.CredLimitExceed,
					"netZcom device release print jobs failed", e);
		}

		String user = userToken == null ? " " : userToken.getValviZoUser()
				.getAccountID();
		log.debug("Debited " + paymentReceipt.getTotalPaidAmount()
				+ " for print jobs from account " + user
				+ " from netZcom device " + configuration.getDeviceID());

		// Plain passthrough also has a null userToken, so card sessions skip this refresh along
		// with anonymous releases.
		if (userToken != null)
			performBalanceInquiry();
	}

	/**
	 * Releases jobs and charges the purse whose key equals purseKey, with the last match winning.
	 * With no match, a null selection goes to the factory. Passthrough ignores purseKey and pays
	 * with the card.
	 */
	public void releasePrintJobList(List<String> jobIDList, int purseKey,
			String paymentSource, Integer purseAccountID, Integer purseID) throws NetZcomException {

		ListStringData releaseJobs = new ListStringData();
		releaseJobs.addListOfStrings(jobIDList);

		PaymentToken paymentToken;

		if (!configuration.getPassthroughMode()) {
			PurseBalance selectedPurse = null;
			for (PurseBalance availablePurse : availablePurseBalances) {
				if (availablePurse.getPurseKey() == purseKey) {
					selectedPurse = availablePurse;
				}
			}

			paymentToken = PaymentTokenFactory
					.createPaymentTokenForNetZcom(userToken, configuration,
							availablePurseBalances, selectedPurse);

		} else {
			paymentToken = PaymentTokenFactory
					.createPassthroughPaymentTokenForNetZcom(configuration,
							getPurseBalance());

			paymentToken.setCardNo(getCardNoOrUsername());
			paymentToken.setCardPresent(true);
		}

		PaymentReceipt paymentReceipt = null;
		paymentToken.setPaymentSource(paymentSource);
		paymentToken.setPayStationType(PayStationType.PAY_STN_NETZCORE);
		paymentToken.setPayReasonType(PayReasonType.PAY_REASON_PRINT);
		// These IDs are set after the token is built, so both modes carry them to the charge.
		paymentToken.setPurseAccountID(purseAccountID);
		paymentToken.setPurseID(purseID);

		try {
			paymentReceipt = ConnectorToGTXClientBean.getInstance()
					.chargeAndReleaseJobs(releaseJobs, paymentToken);
		} catch (Exception e) {
			throw new NetZcomException(NetZcomError.CredLimitExceed,
					"netZcom device release print jobs failed", e);
		}

		String user = userToken == null ? " " : userToken.getValviZoUser()
				.getAccountID();
		log.debug("Debited " + paymentReceipt.getTotalPaidAmount()
				+ " for print jobs from account " + user
				+ " from netZcom device " + configuration.getDeviceID());

		performBalanceInquiry();
	}

	/**
	 * Archives the listed jobs as discarded, then discards them, and returns the server's discard
	 * result. Blank or non-numeric IDs are left out of the dequeue context but still appear in the
	 * discard list.
	 */
	public int cancelPrintJobs(List<String> jobIDList) throws NetZcomException {

		DequeueJobsContext dequeueJobsContext = new DequeueJobsContext();
		dequeueJobsContext.addSettingForDequeuing(DequeueActionType.Discard);
		ListStringData discardJobs = new ListStringData();

		for (String jobID : jobIDList) {
			try {
				if (jobID == null || jobID.isEmpty())
					continue;
				dequeueJobsContext.add(DequeueActionType.Discard,Integer.parseInt(jobID));
			} catch (NumberFormatException e) {}
		}
		discardJobs.addListOfStrings(jobIDList);

		try {
			// Mark the jobs for discard
			if(userToken == null)
				ConnectorToGTXClientBean.getInstance().dequeueAndArchiveJobs(dequeueJobsContext, configuration.getKey(), 1);
			else
				ConnectorToGTXClientBean.getInstance().dequeueAndArchiveJobs(dequeueJobsContext, configuration.getKey(), userToken.getValviZoUser().getKey());
			// Actually discard the jobs
			return ConnectorToGTXClientBean.getInstance()
					.discardJobs(discardJobs);
		} catch (Exception e) {
			throw new NetZcomException(NetZcomError.UnknownError,
					"netZcom device cancel print jobs failed with error: ", e);
		}
	}

	/**
	 * Returns an unmodifiable copy of the current purses, or an empty modifiable list when there
	 * are none.
	 */
	public List<PurseBalance> getAvailableBalances() throws NetZcomException {

		List<PurseBalance> purseBalanceList = new ArrayList<PurseBalance>();

		try {
			if(availablePurseBalances != null && availablePurseBalances.size() > 0){
				purseBalanceList = Collections
							.unmodifiableList(new ArrayList<PurseBalance>(
									availablePurseBalances));
			}

		} catch (Exception e) {
			throw new NetZcomException(NetZcomError.UnknownError,
					"netZcom device get balance failed with error: ", e);
		}

		return purseBalanceList;
	}

	/**
	 * Debits amount unless the same transaction number was journaled within the last week, then
	 * refreshes the balances. A zero or negative amount skips both steps. The returned purses are
	 * filtered by pay method: unified returns all of them, quota or allowance returns only the
	 * same method, and any other method returns none. Receipt messages and status are then copied
	 * onto them.
	 */
	public List<PurseBalance> deductBalance(Integer transactionNo, Double amount, Boolean offLine, Timestamp transDate, String paymentSource, List<Integer> copierPriceLines, String payReason, String userPIN) throws NetZcomException {

		List<PurseBalance> purseBalanceList = new ArrayList<PurseBalance>();
		List<PurseBalance> purseBalanceListDefault = new ArrayList<PurseBalance>();
		PaymentReceipt paymentReceipt = null;
		 
		try {
			if (amount > 0) {
				PaymentToken paymentToken;
				if (!configuration.getPassthroughMode()) {
					paymentToken = PaymentTokenFactory
							.createPaymentTokenForNetZcom(userToken,
									configuration, getPurseBalance());
				} else {
					paymentToken = PaymentTokenFactory
							.createPassthroughPaymentTokenForNetZcom(configuration,
									getPurseBalance());
					paymentToken.setCardNo(getCardNoOrUsername());
					paymentToken.setCardPresent(true);

				}

				paymentToken.setExtTranNo(transactionNo.toString());
				paymentToken.setPin(userPIN);
				// Identifies if the transaction has already been processed
				// If so a new transaction will not be created and an
				// acknowledgment will be sent.
				
				Calendar weekAgo = new GregorianCalendar();
				// The duplicate window covers the last DAYS_IN_WEEK days, measured from now.
				weekAgo.add(Calendar.DATE, -DateUtil.DAYS_IN_WEEK);
				boolean repeatTran = false;
				
				try {
					List<PaymentJournal> paymentJournalEntries = ConnectorToGTXClientBean
							.getInstance().findDuplicatePaymentJournalEntry(
									configuration.getKey(),
									paymentToken.getExtTranNo(), DateUtil.cal2Timestamp(weekAgo));
					// Any journal entry for this device and transaction number marks a repeat. A
					// failed lookup is logged and treated as not a repeat.
					repeatTran = (paymentJournalEntries.size() > 0);
					
				} catch(Exception e){
					// Skip the duplicate check on error and continue.
					log.warn("Exception while checking for duplicate transaction, skipping dupe check: " + e.getMessage(), e);
				}
				paymentToken.setPaymentSource(paymentSource);
				paymentToken.setPayStationType(PayStationType.PAY_STN_NETZCORE);

				// Identify the Pay Reason and set it for the transaction
				PayReasonType payReasonType = PayReasonType.PAY_REASON_PRINT;
				// An explicit payReason wins. Otherwise, copier price lines make the reason
				// copier, and the default is print.
				if(!StrUtil.isEmpty(payReason)){
					payReasonType = PayReasonType.find(payReason);
				}	
				else if (copierPriceLines != null && copierPriceLines.size() > 0)
					payReasonType = PayReasonType.PAY_REASON_COPIER;
				
				paymentToken.setPayReasonType(payReasonType);

				// Unified picks the first available purse whose balance covers the amount. For
				// example, with balances 1.00 and 5.00, a 2.50 charge selects the second purse.
				if (configuration.getPayMethod().equals(PayMethodType.UNIFIED)) {
					boolean foundNextAcc = false;
					int accIndex = 0;
					List<PurseBalance> availablePurseBalances = paymentToken
							.getPurseBalances().getAvailablePurseBalances();

					// Determines which bucket should be used for the
					// transaction
					while (!foundNextAcc) {
						if (availablePurseBalances.get(accIndex).getBalance()
								.greaterThanOrEqualTo(new Price(amount))) {
							paymentToken
									.getPurseBalances()
									.setSelectedPurseBalance(
											availablePurseBalances.get(accIndex));
							foundNextAcc = true;
						}
						accIndex++;
					}
				}

				if(!repeatTran) {
					try {
						paymentReceipt = ConnectorToGTXClientBean
								.getInstance().debitPurseBalance(paymentToken,
										new Price(amount), offLine, transDate);
					} catch (Exception e) {
						throw new NetZcomException(NetZcomError.CredLimitExceed,
								"netZcom device debit operation failed for account", e);
					}

					/*
					 * Save price line details if exist
					 */
					if (paymentReceipt.getStatus().equals(PaymentReceiptStatusType.Success) && copierPriceLines != null && copierPriceLines.size() > 0) {
						for (int i = 0; i < copierPriceLines.size(); i++) {
							Integer value = copierPriceLines.get(i);

							if (value > 0) {
								try {
									PriceLineTran priceLineTran = new PriceLineTran();
									priceLineTran.setPayStation(getConfiguration().getDeviceID());
									priceLineTran.setTranKey(paymentReceipt.getPaymentTranKey());
									priceLineTran.setPriceLineSheetID(getConfiguration().getPriceLineSheetID());
									priceLineTran.setNoOfItem(value);
									priceLineTran.setEntryNo(i + 1);
									priceLineTran.setPaymentType(paymentSource);
								
									ConnectorToGTXClientBean.getInstance().savePriceLineTran(priceLineTran);
								} catch (Exception ex) {
									if (log.isDebugEnabled()) {
										log.debug("Exception when saving the Prince Line Transacation: " + ex.toString());
									}
								}
							}
						}
					}
						
					String user = userToken == null ? " " : userToken.getValviZoUser().getAccountID();
					log.debug("Debited " + paymentReceipt.getTotalPaidAmount() + " for copies from account " + user + " from netZcom device " + configuration.getDeviceID());
				} else {
					// Transaction has already been processed, return
					// acknowledgment
					log.info("Repeat Transaction from netZcom device " + configuration.getDeviceID() + "; sending acknowledgment");
				}

				// Runs after a repeat too, so the acknowledgment returns current balances.
				performBalanceInquiry();
				
			}

			// Identify which values need to be returned and their paymentMethod
			// for the transaction
			purseBalanceListDefault = Collections.unmodifiableList(new ArrayList<PurseBalance>(this.availablePurseBalances));
			for (PurseBalance purseBalance : purseBalanceListDefault) {
				if(getConfiguration().getPayMethod().equals(PayMethodType.UNIFIED))
					purseBalanceList.add(purseBalance);
				else if ( (getConfiguration().getPayMethod().equals(PayMethodType.QUOTA)  || getConfiguration().getPayMethod().equals(PayMethodType.ALLOWANCE) ) && 
						(purseBalance.getPayMethod().equals(PayMethodType.QUOTA)  || purseBalance.getPayMethod().equals(PayMethodType.ALLOWANCE)) ){							
						if(!purseBalance.getPayMethod().equals(getConfiguration().getPayMethod())){ 
							// Only (Quota, Quota) OR (Allowance, Allowance) combinations are returned
							if(log.isDebugEnabled()) {
								log.debug(purseBalance.getPayMethod().getMethodDesc() + " is for Deduct Balance, but selected PayMethod is " + getConfiguration().getPayMethod().getMethodDesc());
							}
						}else{
							purseBalanceList.add(purseBalance);
						}
				} 
			}
			
		} catch (Exception e) {
			// Every failure, including the CredLimitExceed raised above, reaches the caller as
			// UnknownError with the original exception as its cause.
			throw new NetZcomException(NetZcomError.UnknownError,
					"netZcom device deduct balance failed with error: ", e);
		}
		
		// The receipt message sets status on the first returned purse only. Offline Debit means an
		// accepted offline debit. Code: marks the account invalid, and for Blackboard the digits
		// after the six-character prefix are looked up; for example, Code: 12 gives 12. Parse
		// failures are ignored.
		if(paymentReceipt != null && !StrUtil.isEmpty(paymentReceipt.getMessage()) && purseBalanceList.size() > 0){
			if (paymentReceipt.getMessage().startsWith("Offline Debit")){
				purseBalanceList.get(0).setExternalSystemStatus(ExternalSystemStatusType.OfflineDebitOkay);
			} else if (paymentReceipt.getMessage().startsWith("Code: ")){
				purseBalanceList.get(0).setExternalSystemStatus(ExternalSystemStatusType.AccountInvalid);
				if(purseBalanceList.get(0).getPayMethod().equals(PayMethodType.BLACKBOARD)){
					String codeString = paymentReceipt.getMessage().substring(6, paymentReceipt.getMessage().length());
					try {
						int code = Integer.parseInt(codeString);
						BlackboardResponseCode responseCode = BlackboardResponseCode.find(code);
						if(responseCode != null){
							purseBalanceList.get(0).setExternalSystemStatusNotes(responseCode.getDescription());
						}
					} catch (Exception ex) {
					}
				}
			} else if (paymentReceipt.getMessage().equals(ExternalSystemStatusType.SystemOffline.getDescription())){
				if(purseBalanceList.get(0).getPayMethod().equals(PayMethodType.BLACKBOARD)){
					purseBalanceList.get(0).setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
					purseBalanceList.get(0).setExternalSystemStatusNotes(ExternalSystemStatusType.SystemOffline.getDescription());
				}
			} else if (paymentReceipt.getMessage().equals(ExternalSystemStatusType.InsufficientFund.getDescription())) {
				if(purseBalanceList.get(0).getPayMethod().equals(PayMethodType.BLACKBOARD)){
					purseBalanceList.get(0).setExternalSystemStatus(ExternalSystemStatusType.InsufficientFund);
					purseBalanceList.get(0).setExternalSystemStatusNotes(ExternalSystemStatusType.InsufficientFund.getDescription());
				}
			} else if (paymentReceipt.getMessage().equals(ExternalSystemStatusType.PurseConfiguration.getDescription())) {
				if(purseBalanceList.get(0).getPayMethod().equals(PayMethodType.BLACKBOARD)){
					purseBalanceList.get(0).setExternalSystemStatus(ExternalSystemStatusType.PurseConfiguration);
					purseBalanceList.get(0).setExternalSystemStatusNotes(ExternalSystemStatusType.PurseConfiguration.getDescription());
				}
			}
		}
		
		// A receipt that was not successful passes its status to every returned purse.
		if (paymentReceipt != null && !paymentReceipt.getStatus().equals(PaymentReceiptStatusType.Success)) {
			for (PurseBalance purseBalance : purseBalanceList) {
				purseBalance.setReceiptStatusType(paymentReceipt.getStatus());
			}
		}

		return purseBalanceList;
	}

	/**
	 * Debits the purse whose key equals purseKey, or the card in passthrough, and then refreshes.
	 * Returns every available purse unfiltered. Unlike the other overload, this one saves no price
	 * lines and maps no receipt messages.
	 */
	public List<PurseBalance> deductBalance(Integer transactionNo, int purseKey, Double amount, Boolean offline,
			Timestamp updatedDate, String paymentSource, List<Integer> copierPriceLines, String payReason, String userPIN, Integer purseAccountID, Integer purseID) throws NetZcomException {

		List<PurseBalance> purseBalanceList = new ArrayList<PurseBalance>();

		try {
			// Only charge when a positive amount is given
			if (amount > 0) {

				PaymentToken paymentToken;

				if(!configuration.getPassthroughMode()){
					PurseBalance selectedPurse = null;
						for(PurseBalance availablePurse : availablePurseBalances){
							// The last purse with a matching key wins. With no match, a null
							// selection goes to the factory.
							if(availablePurse.getPurseKey() == purseKey){
								selectedPurse = availablePurse;
							}
					}
					
					paymentToken = PaymentTokenFactory.createPaymentTokenForNetZcom(userToken, configuration, availablePurseBalances, selectedPurse);
					
				}else{
					paymentToken = PaymentTokenFactory
							.createPassthroughPaymentTokenForNetZcom(configuration,
									getPurseBalance());
					paymentToken.setCardNo(getCardNoOrUsername());
					paymentToken.setCardPresent(true);

				}
				
				paymentToken.setExtTranNo(transactionNo.toString());
				paymentToken.setPaymentSource(paymentSource);
				paymentToken.setPayStationType(PayStationType.PAY_STN_NETZCORE);

				PayReasonType payReasonType = PayReasonType.PAY_REASON_PRINT;
				if(!StrUtil.isEmpty(payReason)){
					payReasonType = PayReasonType.find(payReason);
				}	
				else if (copierPriceLines != null && copierPriceLines.size() > 0)
					payReasonType = PayReasonType.PAY_REASON_COPIER;
				
				paymentToken.setPayReasonType(payReasonType);
				paymentToken.setPin(userPIN);
				paymentToken.setPurseAccountID(purseAccountID);
				paymentToken.setPurseID(purseID);
				
				// The duplicate check runs after the token is fully built, because it reads the
				// transaction number from the token.
				Calendar weekAgo = new GregorianCalendar();
				weekAgo.add(Calendar.DATE, -DateUtil.DAYS_IN_WEEK);
				boolean repeatTran = false;
				
				try {
					List<PaymentJournal> paymentJournalEntries = ConnectorToGTXClientBean
							.getInstance().findDuplicatePaymentJournalEntry(
									configuration.getKey(),
									paymentToken.getExtTranNo(), DateUtil.cal2Timestamp(weekAgo));
					repeatTran = (paymentJournalEntries.size() > 0);
					
				} catch(Exception e){
					// Skip the duplicate check on error and continue.
					log.warn("Exception while checking for duplicate transaction, skipping dupe check: " + e.getMessage(), e);
				}
				
				if (!repeatTran){
					
					PaymentReceipt paymentReceipt = null;
					try {
						paymentReceipt = ConnectorToGTXClientBean
								.getInstance().debitPurseBalance(paymentToken,
										new Price(amount), offline, updatedDate);
					} catch (Exception e) {
						throw new NetZcomException(
								NetZcomError.CredLimitExceed,
								"netZcom device debit operation failed for account",
								e);
					}
					
					String user = userToken == null ? " " : userToken
							.getValviZoUser().getAccountID();
					log.debug("Debited " + paymentReceipt.getTotalPaidAmount()
							+ " for copies from account " + user
							+ " from netZcom device " + configuration.getDeviceID());
				} else {
					
					log.info("Repeat Transaction from netZcom device " + configuration.getDeviceID()  + "; sending acknowledgment");
					
				}
							
				// Runs even for repeats, so the returned snapshot always reflects the server.
				performBalanceInquiry();
			}

			purseBalanceList = Collections
					.unmodifiableList(new ArrayList<PurseBalance>(availablePurseBalances));

			return purseBalanceList;
		} catch (Exception e) {
			// Any failure, including CredLimitExceed from the debit, reaches the caller as
			// UnknownError.
			throw new NetZcomException(NetZcomError.UnknownError,
					"netZcom device deduct balance failed with error: ", e);
		}
	}

	/**
	 * Pages the jobs of guestName that match the passcode. If nothing matches, the name is
	 * NetZcoreMobile or ValviZoMobile in any case, and the passcode has exactly six characters,
	 * the passcode itself is used as the account name, with the device's list-all setting.
	 */
	public List<PrintJob> getPrintJobs(Integer limit, Integer offset, String guestName, boolean listAllJobs, String passcode)
			throws NetZcomException {
		List<PrintJob> printJobs = new ArrayList<PrintJob>();
		List<PrintJob> newPrintJobs = new ArrayList<PrintJob>();

		try {

			newPrintJobs = getPrintJobsForReleaseCode(guestName, listAllJobs, passcode);
			if (newPrintJobs != null && newPrintJobs.size() == 0 && !StrUtil.isEmpty(guestName) && !StrUtil.isEmpty(passcode) && (("NetZcoreMobile".equalsIgnoreCase(guestName) || "ValviZoMobile".equalsIgnoreCase(guestName)) && (6 == passcode.length()))) {
				newPrintJobs = ConnectorToGTXClientBean.getInstance().getPrintJobsByNetZcomAccount(configuration.getKey(), getConfiguration().isListAllJobs(), passcode);
			}

			if (newPrintJobs != null && !newPrintJobs.isEmpty()) {
				int count = 0;
				for (PrintJob printJob : newPrintJobs) {
					if ((printJobs.size() < limit) && (count >= offset)) {
						printJobs.add(printJob);
					}
					count++;
				}
			}
		} catch (Exception e) {
			throw new NetZcomException(NetZcomError.UnknownError,
					"netZcom device get print jobs for given passcode failed with error: ", e);
		}

		return printJobs;
	}

	/**
	 * An empty passcode returns all of the account's jobs. Otherwise, jobs are kept only when
	 * their stored password equals the RC4-encoded passcode. Errors are logged at debug level, and
	 * the jobs matched so far are returned.
	 */
	private List<PrintJob> getPrintJobsForReleaseCode(String guestName, boolean listAllJobs, String passcode) {

		List<PrintJob> newPrintJobs = new ArrayList<PrintJob>();
		String encodedPasscode = RC4.encode(passcode, SystemProperties
				.getInstance().getSm7EncryptionKey());

		try {

			List<PrintJob> printJobsAll = new ArrayList<PrintJob>();
			printJobsAll = getAllPrintJobs(guestName, listAllJobs);

			for (PrintJob printJob : printJobsAll) {
				if (StrUtil.isEmpty(passcode)) {
					newPrintJobs.add(printJob);
					continue;
				}

				if (printJob.getPasswd().equals(encodedPasscode)) {
					newPrintJobs.add(printJob);
				}
			}
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.debug("Exception when trying to get Jobs with ReleaseCode: "
						+ ex.toString());
			}
		}
		return newPrintJobs;
	}

	/**
	 * Pages the jobs queued from machineName whose stored password equals the encoded passcode.
	 * Offset and limit count matching jobs only.
	 */
	public List<PrintJob> getPrintJobsForMachineName(Integer limit, Integer offset, String machineName, boolean listAllJobs, String passcode)
			throws NetZcomException {
		List<PrintJob> printJobs = new ArrayList<PrintJob>();
		String encodedPasscode = RC4.encode(passcode, SystemProperties
				.getInstance().getSm7EncryptionKey());

		try {

			List<PrintJob> printJobsAll = new ArrayList<PrintJob>();
			printJobsAll = ConnectorToGTXClientBean.getInstance()
					.getPrintJobsByMachineName(configuration.getKey(), listAllJobs, machineName);

			if (printJobsAll != null) {
				int count = 0;
				for (PrintJob printJob : printJobsAll) {

					if (encodedPasscode.equals(printJob.getPasswd())) {
						if (printJobs.size() < limit && count >= offset) {
							printJobs.add(printJob);
						}
						count++;
					}
				}
			}
		} catch (Exception e) {
			throw new NetZcomException(NetZcomError.UnknownError,
					"netZcom device get print jobs for given passcode failed with error: ",
					e);
		}

		return printJobs;
	}

	/**
	 * Returns unprotected jobs from machineName. Here offset is compared with the job's position
	 * in the full server list, protected jobs included, while limit counts jobs returned.
	 */
	public List<PrintJob> getPrintJobsForMachineName(
			int limit, int offset, String machineName, boolean group) throws NetZcomException {

		List<PrintJob> newPrintJobs = new ArrayList<PrintJob>(); 

		try {
			List<PrintJob> printJobList = null;
			printJobList = ConnectorToGTXClientBean.getInstance()
					.getPrintJobsByMachineName(
							configuration.getKey(), group,
							machineName);
			if (printJobList != null && !printJobList.isEmpty()) {
				int count = 0;
				
				for(int i = 0; i < printJobList.size();i++ ){
					PrintJob printJob = printJobList.get(i);
					
					if ((newPrintJobs.size() < limit)	&& StrUtil.isEmpty(printJob.getPasswd()) && i >= offset ) {
						newPrintJobs.add(printJob);
						count++;
					}
				}
			}

		} catch (Exception e) {
			throw new NetZcomException(NetZcomError.UnknownError,
					"netZcom device get print jobs failed with error: ", e);
		}

		return newPrintJobs;
	}

	/**
	 * Saving is best effort: failures are swallowed and reach no caller.
	 */
	public void saveConfiguration() {
		try {
			ConnectorToGTXClientBean.getInstance().saveDeviceConfiguration(configuration);
		} catch (Exception e) {
			if(log.isDebugEnabled()) {
				log.info("Exception while saving device configuration");
			}
		}
	}

	/**
	 * Best effort: failures are swallowed and nothing is reported to the caller.
	 */
	public void updateNetZComDeviceBalance(Price price) {
		try {
			ConnectorToGTXClientBean.getInstance().updateNetZComDeviceBalance(configuration.getKey(), price);
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.info("Exception while updating netZcom devoce's balance");
			}
		}
	}

	/**
	 * Updates the balance of any device by key, not just this one; failures are swallowed.
	 */
	public void updateNetZComDeviceBalance(int netZcomKey, Price price) {
		try {
			ConnectorToGTXClientBean.getInstance().updateNetZComDeviceBalance(netZcomKey, price);
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.info("Exception while updating netZcom device's balance of key: " + netZcomKey);
			}
		}
	}
	
	/**
	 * Updates the balance and status of any device by key; failures are swallowed.
	 */
	public void updateNetZComDeviceBalanceStatus(int netZcomKey, Price price, Integer status) {
		try {
			ConnectorToGTXClientBean.getInstance().updateNetZComDeviceBalanceStatus(netZcomKey, price, status);
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.info("Exception while updating netZcom device's balance status status of key: " + netZcomKey);
			}
		}
	}

	/**
	 * Records activity for this device's key; failures are swallowed.
	 */
	public void updateNetZComDeviceLastActivity() {
		try {
			ConnectorToGTXClientBean.getInstance().updateNetZComDeviceLastActivity(configuration.getKey());
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.info("Exception while updating netZcom devoce's balance");
			}
		}		
	}

	/**
	 * Returns unprotected jobs of guestName. Offset and limit count only those unprotected jobs,
	 * so protected jobs never use up an offset position.
	 */
	public List<PrintJob> getPrintJobsNoPasscode(int limit, int offset, String guestName, boolean group) throws NetZcomException {
		List<PrintJob> newPrintJobs = new ArrayList<PrintJob>(); 

		try {
			List<PrintJob> printJobList = null;
			printJobList = ConnectorToGTXClientBean.getInstance()
					.getPrintJobsByNetZcomAccount(
							configuration.getKey(), group,
							guestName);
			if (printJobList != null && !printJobList.isEmpty()) {
				int count = 0;
				for (PrintJob printJob : printJobList) {					
					if (StrUtil.isEmpty(printJob.getPasswd())) {
						if (newPrintJobs.size() < limit && count >= offset) {
							newPrintJobs.add(printJob);
						}
						count++;
					}
				}
			}

		} catch (Exception e) {
			throw new NetZcomException(NetZcomError.UnknownError,
					"netZcom device get print jobs failed with error: ", e);
		}

		return newPrintJobs;
	}

}
