/*
 * Answers text commands from a networked copier payment terminal. processInboundMessage passes
 * each request to performAction, which picks an inner action by matching the command against
 * registered regular expressions; the action fills an ObvarenResponse with newline-separated
 * key=value lines ending in 'end'. Session state lives in shared instance fields: Login,
 * authorizeUser and performBalanceInquiry set the user token, stored login request and selected
 * purse balance, and StartCopy, StopCopy and the balance helpers read them, so a login must come
 * before copy requests. Server lookups and debits go through ConnectorToGTXClientBean. Besides
 * per-user accounts, a userless mode charges a swiped card through one configured reader purse.
 */
package com.valvizo.connector.device.obvaren;

import com.valvizo.card.transerver.MagSwipeCardReader;
import com.valvizo.connector.transerver.ConnectorBalanceInquiryConnectorFactory;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.extended.PaymentReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.PaymentTokenFactory;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.PayReasonType;
import com.valvizo.types.PayStationType;
import com.valvizo.util.FileUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Obvaren;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.Purse;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances come from createConnector or a subclass constructor. All session state sits in the
 * fields below and is read by the non-static inner actions, so each instance holds one login
 * session at a time and a new login replaces the previous one.
 */
public class ObvarenDevice implements Serializable {
    
    private static final Logger log = LoggerFactory.getLogger(ObvarenDevice.class);
    
    /**
     * Resolved once when the class loads, from the home directory and the configured relative
     * firmware path; GetFirmwareUpdate checks that the file exists on each request, so the file
     * may appear later, but the path is fixed for the life of the loaded class.
     */
    public static final File OBVAREN_FIRMWARE_FILE = new File(SystemProperties.getHomeDirectory(),SystemProperties.getInstance().getObvarenFirmwarePath());
    
    private static final long serialVersionUID = 8734376893717835284L;
    
    /**
     * Device settings read by the actions: prices, timeout, allowed features, auth type, userless
     * mode, card swipe pattern, reader purse key and pay point key.
     */
    protected Obvaren configuration = null;
    /**
     * Filled by getPayPoint on the first successful lookup and never cleared, so later changes to
     * the pay point on the server are not seen by this instance.
     */
    private PayPoint paypoint = null;
    /**
     * Set by the non-external Login path and by authorizeUser once its balance inquiry succeeds;
     * it stays null in userless mode, and StopCopy builds the user-mode payment from it.
     */
    private ValviZoUserToken userToken = null;
    /**
     * Login request kept between requests so StopCopy can re-authorize a userless card before
     * charging it; the external Login path and authorizeUser set it, and StopCopy clears it when
     * it finishes.
     */
    private LoginRequestToken loginToken = null;
    /**
     * Purse currently charged or reported. getPurseBalance throws SessionNotStarted while it is
     * null, which holds before any login and after a failed balance inquiry, because
     * performBalanceInquiry clears it first.
     */
    private PurseBalance purseBalance = null;
    /**
     * Keys are regular expressions, not literal commands; findAction tests the whole command
     * string against each key.
     */
    private Map<String,ObvarenAction> actionMap = new HashMap<String,ObvarenAction>();
    /**
     * Most recent request, stored before dispatch and readable through getLastRequest.
     */
    private ObvarenRequest lastRequest = null;
    
    public static final int MAX_RECENT_MESSAGES = 10;
    /**
     * Bounded activity log that addActivityMessage trims from the front; the initial capacity only
     * sizes the backing array.
     */
    private List<String> recentMessages = new ArrayList<String>(MAX_RECENT_MESSAGES);
    
    /**
     * Registers one fresh action per command pattern. Because findAction walks a HashMap in no
     * fixed order, the patterns must stay disjoint, or which handler a command reaches becomes
     * unpredictable; the current set is disjoint.
     */
    protected ObvarenDevice(Obvaren configuration) {
        this.configuration = configuration;
        registerAction("gupdate",new GetFirmwareUpdate());
        registerAction("getparam",new GetParameters());
        registerAction("authenticate",new Login());
        // 'login.+' needs at least one character after 'login', so a bare 'login' command matches
        // nothing and is answered as unsupported.
        registerAction("login.+",new Login());
        registerAction("getprints",new GetPrints());
        // The space in the pattern means the command carries a suffix, such as 'startcopy 1'; a
        // command without that suffix matches no pattern.
        registerAction("startcopy .+",new StartCopy());
        registerAction("stopcopy .+",new StopCopy());
        registerAction("release",new ReleaseJob());
        registerAction("delete",new DeleteJob());
        registerAction("report-error",new ReportError());
        registerAction("closecopytran", new CloseCopierTransaction());
    }
    
    /**
     * Each call returns a new device with an empty session and its own action map.
     */
    public static final ObvarenDevice createConnector(Obvaren configuration) {
        return new ObvarenDevice(configuration);
    }
    
    public Obvaren getConfiguration() {
        return configuration;
    }
    
    /**
     * Label built from the configured address, for example 'Obvaren at ' followed by the IP
     * string.
     */
    public final String getDescription() {
        return "Obvaren at "+configuration.getIP();
    }
    
    /**
     * Entry point for one request: it records the request, creates an empty response and lets
     * performAction fill it. ObvarenException from an action is turned into message data inside
     * performAction; other runtime exceptions, such as NumberFormatException from StopCopy's cost
     * parsing, pass out of this method unchanged.
     */
    public ObvarenResponse processInboundMessage(ObvarenRequest request) throws ObvarenException {
        // Stored before dispatch, so the request stays visible even when its action throws.
        lastRequest = request;
        if (log.isDebugEnabled())
            log.debug("Processing Obvaren "+request.getCommand()+" request...");
        ObvarenResponse response = new ObvarenResponse();
        performAction(request,response);
        return response;
    }
    
    public ObvarenRequest getLastRequest() {
        return lastRequest;
    }
    
    /**
     * @param lastRequest the lastRequest to set
     */
    protected void setLastRequest(ObvarenRequest lastRequest) {
        this.lastRequest = lastRequest;
    }
    
    /**
     * @return the recentMessages
     */
    public final List<String> getRecentMessages() {
        // Returns the live list rather than a copy, so callers see later additions and removals.
        return recentMessages;
    }
    
    /**
     * @param lastMessage the most recent activity message to add to the log
     */
    public final void addActivityMessage(String lastMessage) {
        // Null or empty messages are dropped, so every entry records actual activity.
        if (StrUtil.isEmpty(lastMessage))
            return;
        // Trims before adding. With 9 entries, 9+1 reaches the limit of 10, the oldest is removed
        // and the new one brings the count back to 9, so the list never holds more than 9.
        if (recentMessages.size()+1 >= MAX_RECENT_MESSAGES)
            recentMessages.remove(0);
        recentMessages.add(lastMessage);
    }
    
    /**
     * Looks up the pay point by the configured key once and caches it; a failed lookup throws and
     * leaves the cache null, so the next call tries again.
     */
    protected PayPoint getPayPoint() throws IOException, XmlRpcException {
        if (paypoint == null) {
            paypoint = ConnectorToGTXClientBean.getInstance().getPayPointByKey(configuration.getPayPointKey());
        }
        return paypoint;
    }
    
    /**
     * A second registration under the same pattern string replaces the earlier action.
     */
    protected void registerAction(String command, ObvarenAction action) {
        actionMap.put(command,action);
    }
    
    /**
     * Returns the action of the first pattern that matches the entire command through
     * String.matches, or null when none does; partial matches do not count.
     */
    protected ObvarenAction findAction(String command) {
        for (Map.Entry<String, ObvarenAction> entry : actionMap.entrySet()) {
            if (command.matches(entry.getKey()))
                return entry.getValue();
        }
        return null;
    }
    
    /**
     * Dispatches to the matched action and records an activity message. After a normal return the
     * response's succeeded flag decides between 'performed' and 'rejected'. An ObvarenException is
     * not rethrown: its code chooses the message sent back to the terminal. Unknown commands other
     * than 'handshake' go to UnsupportedCommandAction, while 'handshake' leaves the response
     * untouched.
     */
    protected void performAction(ObvarenRequest request, ObvarenResponse response) throws ObvarenException {
        String lastMessage = "";
        ObvarenAction handler = findAction(request.getCommand());
        if (handler != null) {
            try {
                handler.perform(request, response);
                // A rejected response with no data gets a bare 'end' line, so the terminal still
                // receives a terminated reply.
                if (!response.isSucceeded()) {
                    lastMessage="rejected a "+request.getCommand()+" request";
                    if (response.getResponseData() == null)
                        response.setResponseData("end\n");
                }
                else
                    lastMessage="performed a "+request.getCommand()+" request";
            }
            catch (ObvarenException ex) {
                // Each listed code maps to one fixed 'message=' line followed by 'end', and any
                // other code gets 'Unknown Error'. The exception's own text goes only to the
                // activity log, never to the terminal.
                switch (ex.getErrorCode()) {
                    case ObvarenException.NotConfigured: {
                        response.setResponseData("message=Obvaren device is not configured\nend\n");
                        break;
                    }
                    case ObvarenException.SessionNotStarted: {
                        response.setResponseData("message=session not started; retry\nend\n");
                        break;
                    }
                    case ObvarenException.BadLogin: {
                        response.setResponseData("message=invalid username or password\nend\n");
                        break;
                    }
                    case ObvarenException.AccountDisabled: {
                        response.setResponseData("message=User Account disabled\nend\n");
                        break;
                    }
                    case ObvarenException.UserNotAllowed: {
                        response.setResponseData("message=user not allowed\nend\n");
                        break;
                    }
                    case ObvarenException.RuntimeError: {
                        response.setResponseData("message=Runtime Error\nend\n");
                        break;
                    }
                    default: {
                        response.setResponseData("message=Unknown Error\nend\n"); 
                    }
                }
                lastMessage="failed on a "+request.getCommand()+" request: "+ex.getMessage();
            }
            // Reached only for matched commands; for an unsupported command the activity entry is
            // written by UnsupportedCommandAction itself.
            addActivityMessage(lastMessage);
        }
        else if (!request.getCommand().equals("handshake")) {
            new UnsupportedCommandAction().perform(request, response);
            lastMessage="ignored an unsupported "+request.getCommand()+" request";
        }
    }
    
    /*####################################################################################################*/
    /*##################################    Obvaren Supporters     ######################################*/
    /*####################################################################################################*/    
    
    protected LoginRequestToken createLoginRequestToken (String username, String password) {
        // Builds a login request from the terminal's two input fields according to the device
        // mode. Userless mode takes precedence over the auth type and treats the first field as
        // card swipe data with no password. For any auth type not handled below, only the pay
        // point and account fields added at the end are set.
        LoginRequestToken loginRequestToken = new LoginRequestToken();
        if(configuration.isUserlessMode()) {
            loginRequestToken.setCardSwipeData(username);
            loginRequestToken.setCardSwipe(true);
        }
        else if(configuration.getAuthType() == 1) {
            // Auth type 1 sends a typed username and password.
            loginRequestToken.setUsername(username);
            loginRequestToken.setPassword(password);
        }
        else if(configuration.getAuthType() == 3) {
            // Auth type 3 sends the username flagged as a card swipe and sets no password.
            loginRequestToken.setUsername(username);
            loginRequestToken.setCardSwipe(true);
        }
        else if(configuration.getAuthType() == 2) {
            // Auth type 2 is like type 1 but also lets the copy PIN stand in for the password.
            loginRequestToken.setUsername(username);
            loginRequestToken.setPassword(password);
            loginRequestToken.setAllowCopyPINForPassword(true);
        }
        else if (configuration.getAuthType() == 4) {
            // Auth type 4 sends the first field as swipe data together with a password.
            loginRequestToken.setCardSwipeData(username);
            loginRequestToken.setCardSwipe(true);
            loginRequestToken.setPassword(password);
        }
        else if (configuration.getAuthType() == 5) {
            // Auth type 5 is like type 4 but also lets the copy PIN stand in for the password.
            loginRequestToken.setCardSwipeData(username);
            loginRequestToken.setCardSwipe(true);
            loginRequestToken.setPassword(password);
            loginRequestToken.setAllowCopyPINForPassword(true);
        }
        // Applied in every mode, so even an unrecognised auth type gives a request tied to this
        // device's pay point and account and validated against the pay point.
        loginRequestToken.setPayPointKey(configuration.getPayPointKey());
        loginRequestToken.setPointOfSaleAccountKey(configuration.getKey());
        loginRequestToken.setValidateForPayPoint(true);
        return loginRequestToken;
    }
    
    /**
     * Looks up a user token by account key. Any failure, checked or not, is logged at debug level
     * and rethrown as RuntimeError with the cause attached.
     */
    protected final ValviZoUserToken getUserAccount(int accountKey) throws ObvarenException {
        try {
            return ConnectorToGTXClientBean.getInstance().getUserTokenByAccountKey(accountKey);
        }
        catch (Exception e) {
            log.debug("Unable to get the token for account key "+accountKey,e);
            throw new ObvarenException(ObvarenException.RuntimeError,"Failed to access account key "+accountKey,e);
        }
    }
    
    /**
     * Re-authenticates from a login request and, on success, replaces the session's user token and
     * login request. Both are cleared first, so a failure at any step leaves no stale session, and
     * they are set only after performBalanceInquiry succeeds. In userless mode no server
     * authorization happens and the token stays null, so the balance inquiry builds the reader
     * purse balance from the card swipe data instead.
     */
    protected final void authorizeUser(LoginRequestToken loginRequestToken) throws ObvarenException {
        ValviZoUserToken token = null;
        loginToken = null;
        userToken = null;
        try {
            PayPoint paypoint = getPayPoint();
            // The key of the fetched pay point overrides whatever key the request carried, and
            // validation against that pay point is forced on.
            loginRequestToken.setValidateForPayPoint(true);
            loginRequestToken.setPayPointKey(paypoint.getKey());
            // Example in user mode: a typed username 'user1' with logon suffix '@site' is sent as
            // 'user1@site', while 'user1@site' is sent unchanged.
            if (!configuration.isUserlessMode()) {
                /* only add the PayPoint logon ID suffix (if one exists) to logins without a card swipe */
                if (!loginRequestToken.isCardSwipe() && !StrUtil.isEmpty(paypoint.getLogonIdSuffix())) {
                    /* don't append the PayPoint Profile's Logon ID Suffix if a Username was chosen 
                     * that was already formatted with the suffix */
                    if (!loginRequestToken.getUsername().endsWith(paypoint.getLogonIdSuffix()))
                        loginRequestToken.setUsername(loginRequestToken.getUsername() + paypoint.getLogonIdSuffix());
                }
                // A null token from the server means the credentials were rejected, which reaches
                // the terminal as 'invalid username or password'.
                token = ConnectorToGTXClientBean.getInstance().authorizeUser(loginRequestToken);
                if (token == null) {
                    throw new ObvarenException(ObvarenException.BadLogin, "Invalid login for "+loginRequestToken.getUsername());
                }
                // An inactive account is refused with AccountDisabled before any purse is looked
                // at.
                if (!token.getValviZoUser().isActive()) {
                    throw new ObvarenException(ObvarenException.AccountDisabled, "Account not active");
                }
                // A user with no available purse balances is refused here, before any balance
                // inquiry.
                if (token.getPurseBalances().getAvailablePurseBalances() == null) {
                    throw new CPadTouchscreenException(CPadTouchscreenError.UserNotAllowed, 
                        "Account '"+token.getValviZoUser().getAccountID()
                        +"' does not a Purse that is allowed at the Copicode-IP device '"+loginRequestToken.getPointOfSaleAccountKey()+"' PayPoint '"
                        +loginRequestToken.getPayPointKey()+"'.");
                }
            }
            // Runs in both modes; it also selects and stores the purse balance that later copy
            // requests charge.
            performBalanceInquiry(loginRequestToken,token);
            userToken = token;
            loginToken = loginRequestToken;
        }
        catch (ObvarenException ex) {
            // ObvarenException passes through with its code, while anything else, including
            // IOException or XmlRpcException from getPayPoint, is wrapped as RuntimeError.
            throw ex;
        }
        catch (Throwable t) {
            throw new ObvarenException(ObvarenException.RuntimeError,"Failed to authenticate account "+loginRequestToken.getUsername(),t);
        }
    }
    
    /**
     * Chooses and refreshes the session's purse balance. With a user token, the next non-cash
     * purse balance for this pay point is selected and refreshed from its transaction server.
     * Without one, which is the userless case, a balance is assembled from the configured reader
     * purse and refreshed with the card swipe data from loginRequestToken, so that argument must
     * be non-null in this case. When no purse can be chosen, UserNotAllowed is thrown and
     * purseBalance stays null.
     */
    protected final void performBalanceInquiry(LoginRequestToken loginRequestToken, ValviZoUserToken userToken) throws ObvarenException {
        try {
            // User mode requires an active user token. Userless mode instead requires a reader
            // purse key, and its absence is reported as NotConfigured.
            if (!configuration.isUserlessMode()) {
                if (userToken == null)
                    throw new ObvarenException(ObvarenException.BadLogin,"No login session");
                if (!userToken.getValviZoUser().isActive())
                    throw new ObvarenException(ObvarenException.AccountDisabled, "Account not active");
            }
            else if (configuration.getReaderPurseKey() == null) {
                throw new ObvarenException(ObvarenException.NotConfigured,"No passthrough purse set");
            }
            // Cleared first, so any failure below makes getPurseBalance report no session instead
            // of handing back an out-of-date balance.
            purseBalance = null;
            if (userToken != null) {
                userToken.getPurseBalances().setTranServerConnectors(new ConnectorBalanceInquiryConnectorFactory());
                // The payment token is tied to this device's pay point so that the purse selection
                // and refresh apply to it.
                PaymentToken paymentToken = PaymentTokenFactory.createBasicPaymentToken(userToken);
                paymentToken.setPayPointKey(configuration.getPayPointKey());
                final List<PayMethodType> excludedPaymethods = Collections.singletonList(PayMethodType.CASH);
                // The chosen balance is stored as the selected one and then refreshed through the
                // connector factory set above. Login passes false for the same argument when it
                // lists purses.
                purseBalance=userToken.getPurseBalances().selectNextPurseBalance(paymentToken,true, excludedPaymethods);
                userToken.getPurseBalances().setSelectedPurseBalance(purseBalance);
                userToken.getPurseBalances().refreshSelectedPurseBalance(paymentToken);
            }
            else {
                // Userless path: the reader purse's active flag, pay method, key and name are
                // copied onto a fresh balance that belongs to the device account.
                purseBalance = new PurseBalance();
                purseBalance.setAccountKey(configuration.getKey());
                Purse readerPurse = ConnectorToGTXClientBean.getInstance().getPurse(configuration.getReaderPurseKey());
                // Terminal-specific payment overrides for this device, purse and pay point are
                // applied only when the server returns some.
                String[] paymentOverrides = ConnectorToGTXClientBean.getInstance().getTerminalPaymentOverrides(configuration.getKey(), configuration.getReaderPurseKey(), configuration.getPayPointKey());
                purseBalance.setActive(readerPurse.isActive());
                purseBalance.setPayMethod(readerPurse.getPayMethod());
                purseBalance.setPurseKey(readerPurse.getKey());
                purseBalance.setPurseName(readerPurse.getPurseName());
                if(paymentOverrides != null)
                    purseBalance.setPaymentOverrides(paymentOverrides);
                // The reader purse must be linked to this pay point; without that link the device
                // is refused with UserNotAllowed.
                PayPointPurse paypointPurse = ConnectorToGTXClientBean.getInstance().getPayPointPurse(configuration.getPayPointKey(),readerPurse.getKey());
                if (paypointPurse == null) {
                    log.warn("No purse configured for Obvaren device named "+configuration.getAccountID());
                    throw new ObvarenException(ObvarenException.UserNotAllowed,"Account not allowed at this device");
                }
                // A transaction server key set for the purse at this pay point, when present,
                // decides which connection the next step creates.
                if (paypointPurse.getTranServerKey() != null)
                    purseBalance.setTranServerKey(paypointPurse.getTranServerKey());
                purseBalance.setBalanceInquiryConnector(new ConnectorBalanceInquiryConnectorFactory().getBalanceInquiryConnection(purseBalance));
                // The card number from the swipe data and the card-present flag are set on the
                // token before the refresh, so the balance is read for that card.
                PaymentToken paymentToken = PaymentTokenFactory.createUserlessPaymentTokenForObvaren(configuration, purseBalance);
                paymentToken.setCardNo(loginRequestToken.getCardSwipeData());
                paymentToken.setCardPresent(true);
                purseBalance.refreshBalance(paymentToken);
            }
            if (purseBalance == null)
                throw new ObvarenException(ObvarenException.UserNotAllowed,"Account not allowed at this device");
        }
        catch (ObvarenException e) {
            throw e;
        }
        catch (Throwable t) {
            // Any other failure is wrapped as RuntimeError with the original cause.
            throw new ObvarenException(ObvarenException.RuntimeError,t);
        }
    }
    
    /**
     * Guard for every balance read: with no selected purse it throws SessionNotStarted, which
     * performAction answers with 'session not started; retry'.
     */
    protected final PurseBalance getPurseBalance() throws ObvarenException {
        if (purseBalance == null)
            throw new ObvarenException(ObvarenException.SessionNotStarted,"No active login session");
        return purseBalance;
    }
    
    /**
     * Picks the figure reported to the terminal. With credit allowed it is the balance plus
     * credit. Otherwise pay methods whose base type is EXTERNAL report their credit limit, and all
     * others report the plain balance.
     */
    protected final Price getCurrentBalance() throws ObvarenException{
        if (configuration.isAllowCredit()){
            return getPurseBalance().getBalancePlusCredit();
        }
        PurseBalance purseBalance = getPurseBalance();
        if (purseBalance.getPayMethod().isBaseType(PayMethodType.EXTERNAL)){
            return getPurseBalance().getCreditLimit();
        }
        else{
            return getPurseBalance().getBalance();
        }
    }
    
    /**
     * Whole pennies as a decimal string, sent next to 'scale=100'; for example, a balance whose
     * toWholePennies is 1250 is sent as '1250'.
     */
    protected final String getBalanceInUnits() throws ObvarenException {
        return Integer.toString(getCurrentBalance().toWholePennies());
    }
    
    /*####################################################################################################*/
    /*##################################    Unsupported Command     ######################################*/
    /*####################################################################################################*/
        
    private class UnsupportedCommandAction implements ObvarenAction {
        
        private static final long serialVersionUID = -3614883583229875186L;
        
        @Override
        public void perform(ObvarenRequest request, ObvarenResponse response) throws ObvarenException {
            // Leaves the response unsucceeded and without data, and writes the activity entry for
            // the unsupported command itself.
            log.info("Unexpected Obvaren command "+request.getCommand()+"; responding Negative");
            addActivityMessage("sent an unrecognized request: "+request.getCommand());
        }
        
    }
    
    /*####################################################################################################*/
    /*########################################    Get Firmware    ########################################*/
    /*####################################################################################################*/
        
    private static class GetFirmwareUpdate implements ObvarenAction {
        
        private static final long serialVersionUID = -1580869684470190996L;
        
        /**
         * Static, so it reads only the static firmware file and never any session state.
         */
        @Override
        public void perform(ObvarenRequest request, ObvarenResponse response) throws ObvarenException {
            // Sends the firmware file's raw bytes as the response data. A missing file is raised
            // as FileNotFoundException so it takes the same IOException path: it is logged, the
            // response stays unsucceeded, and performAction adds a bare 'end' line if no data was
            // set.
            try {
                if (!OBVAREN_FIRMWARE_FILE.exists())
                    throw new FileNotFoundException("Obvaren firmware file not found: "+OBVAREN_FIRMWARE_FILE.getAbsolutePath());
                response.setResponseData(FileUtil.loadFileBytes(OBVAREN_FIRMWARE_FILE));
                response.setSucceeded(true);
            }
            catch (IOException e) {
                log.warn(e.getMessage(),e);
            }
        }
        
    }
    
    /*####################################################################################################*/
    /*########################################    Get Params    ##########################################*/
    /*####################################################################################################*/
    
    private class GetParameters implements ObvarenAction {
        
        private static final long serialVersionUID = 5805834878093790184L;
        
        @Override
        public void perform(ObvarenRequest request, ObvarenResponse response) throws ObvarenException {
            // Builds the device setup reply from configuration alone, so no login is needed.
            // Prices go out as whole pennies under 'scale=100' and the feature flags as 1 or 0.
            StringBuilder responseData = new StringBuilder();
            responseData.append("scale=100\n");
            responseData.append("price1=").append(configuration.getPrice1().toWholePennies()).append('\n');
            responseData.append("price2=").append(configuration.getPrice2().toWholePennies()).append('\n');
            responseData.append("price3=").append(configuration.getPrice3().toWholePennies()).append('\n');
            responseData.append("price4=").append(configuration.getPrice4().toWholePennies()).append('\n');
            responseData.append("timeout=").append(configuration.getTimeout()).append('\n');
            // The 'color' flag follows the general copy permission, while 'bw' follows the
            // black-and-white copy permission.
            responseData.append("color=").append(configuration.isAllowCopies() ? "1" : "0").append('\n');
            responseData.append("bw=").append(configuration.isAllowBWCopies() ? "1" : "0").append('\n');
            responseData.append("userless=").append(configuration.isUserlessMode() ? "1" : "0").append('\n');
            // The card reader line reads 'ASCII:' for auth types 3, 4 and 5 or in userless mode,
            // which are the cases where createLoginRequestToken treats input as a swipe; otherwise
            // it is empty.
            if (configuration.getAuthType() == 4 || configuration.getAuthType() == 5 || configuration.getAuthType() == 3 || configuration.isUserlessMode())
                responseData.append("cardreader=ASCII:\n");
            else
                responseData.append("cardreader=\n");
            responseData.append("authtype=").append(configuration.getAuthType()).append('\n');
            responseData.append("association=no\n");
            responseData.append("printall=0\n");
            String welcomePrompt = configuration.getWelcomePrompt();
            String pwdPrompt = "password"; // Default third prompt

            // The third prompt asks for a PIN under auth types 2 and 5, the types where the copy
            // PIN may stand in for the password.
            if (configuration.getAuthType() == 2 || configuration.getAuthType() == 5)
                pwdPrompt = "pin";
            if (StrUtil.isEmpty(welcomePrompt))
                welcomePrompt = "ValviZo Systems";
            // Left-justified to at least 16 characters, so the 15-character default gains one
            // trailing space; longer prompts are not cut.
            welcomePrompt = String.format("%1$-16s",welcomePrompt);
            // Default prompts:
            String prompt1 = welcomePrompt + "  Please login\n";
            String prompt2 = "Enter user ID:  \n";
            // Override the first two prompts for swipe logins:
            if (configuration.isUserlessMode()) {
                // Userless mode names the reader purse's pay method in the first two prompts. If
                // that cannot be read, the whole request fails as NotConfigured, so the terminal
                // gets 'not configured' instead of partial parameters.
                String userlessPaymethod = "";
                try {
                    final Purse readerPurse = ConnectorToGTXClientBean.getInstance().getPurse(configuration.getReaderPurseKey());
                    userlessPaymethod = readerPurse.getPayMethod().getMethodDesc();
                }
                catch (Exception e) {
                    throw new ObvarenException(ObvarenException.NotConfigured, "Passthrough payment is enabled but failed to get passthrough pay method. " + e.getMessage());
                }
                prompt1 = welcomePrompt + " Swipe " + userlessPaymethod + '\n';
                prompt2 = "Enter " + userlessPaymethod + " account #:\n";
            }
            else if (configuration.getAuthType() == 4 || configuration.getAuthType() == 5 || configuration.getAuthType() == 3) {
                // Swipe-based auth types 3, 4 and 5 replace the first two prompts with swipe
                // instructions.
                prompt1 = welcomePrompt + " Swipe to login\n";
                prompt2 = "Swipe your card:\n";
            }
            responseData.append("prompt1=").append(prompt1);
            responseData.append("prompt2=").append(prompt2);
            responseData.append("prompt3=Enter ").append(pwdPrompt).append(": \n");
            responseData.append("prompt4=Choose job: \n");
            responseData.append("end\n");
            response.setResponseData(responseData.toString());
            response.setSucceeded(true);
        }
        
    }
    
    /*####################################################################################################*/
    /*##########################################    Login    #############################################*/
    /*####################################################################################################*/
    
    private class Login implements ObvarenAction {
        
        private static final long serialVersionUID = 8027580340676197291L;
        
        @Override
        public void perform(ObvarenRequest request, ObvarenResponse response) throws ObvarenException {
            // Parameter 0 selects the path: 'card' treats parameter 1 as swipe data, 'external'
            // treats it as an account number charged through the reader purse, and any other value
            // treats it as a username. Parameter 2 is the password or PIN.
            final String authType = request.getParameter(0);
            String username = request.getParameter(1);
            String accountNo = request.getParameter(1);
            if (authType.equals("external"))
                accountNo = request.getParameter(1);
            String password = request.getParameter(2);
            // When a swipe pattern is configured, raw card data is reduced through
            // MagSwipeCardReader before use, while typed usernames are left as entered.
            if (configuration.getCardSwipeRegEx() != null) {
                if (authType.equals("card"))
                    username = MagSwipeCardReader.parseMagSwipeData(username,configuration.getCardSwipeRegEx(),0,0,"",0,0);
                else if (authType.equals("external"))
                	accountNo = MagSwipeCardReader.parseMagSwipeData(accountNo,configuration.getCardSwipeRegEx(),0,0,"",0,0);
            }
            // External logins carry the device's own account ID as the username; the card number
            // goes into the payment token below.
            if (authType.equals("external"))
                username = configuration.getAccountID();
            
            LoginRequestToken loginRequestToken = new LoginRequestToken();
            
            if (authType.equals("card")) {
                loginRequestToken.setCardSwipe(true);
                loginRequestToken.setCardSwipeData(username);
            }
            else
                loginRequestToken.setUsername(username);
            StringBuilder responseData = new StringBuilder();
            // External path: as in the userless branch of performBalanceInquiry, a balance is
            // built from the reader purse and refreshed for the card, and loginToken is kept for
            // StopCopy. The reply lists that one purse under the device's key and account ID.
            if (authType.equals("external")) {
                loginRequestToken.setOfflineRequest(true);
                purseBalance = new PurseBalance();
                purseBalance.setAccountKey(configuration.getKey());
                try {
                    final Purse readerPurse = ConnectorToGTXClientBean.getInstance().getPurse(configuration.getReaderPurseKey());
                    String[] paymentOverrides = ConnectorToGTXClientBean.getInstance().getTerminalPaymentOverrides(configuration.getKey(), configuration.getReaderPurseKey(), configuration.getPayPointKey());
                    purseBalance.setActive(readerPurse.isActive());
                    purseBalance.setPayMethod(readerPurse.getPayMethod());
                    purseBalance.setPurseKey(readerPurse.getKey());
                    purseBalance.setPurseName(readerPurse.getPurseName());
                    if(paymentOverrides != null)
                        purseBalance.setPaymentOverrides(paymentOverrides);
                    final PayPointPurse paypointPurse = ConnectorToGTXClientBean.getInstance().getPayPointPurse(configuration.getPayPointKey(),readerPurse.getKey());
                    if (paypointPurse == null) {
                        log.warn("No purse configured for Obvaren device named "+getConfiguration().getAccountID());
                        throw new ObvarenException(ObvarenException.UserNotAllowed,"Account not allowed at this device");
                    }
                    if (paypointPurse.getTranServerKey() != null)
                        purseBalance.setTranServerKey(paypointPurse.getTranServerKey());
                    purseBalance.setBalanceInquiryConnector(new ConnectorBalanceInquiryConnectorFactory().getBalanceInquiryConnection(purseBalance));
                    final PaymentToken paymentToken = PaymentTokenFactory.createUserlessPaymentTokenForObvaren(configuration, purseBalance);
                    paymentToken.setCardNo(accountNo);
                    paymentToken.setCardPresent(true);
                    purseBalance.refreshBalance(paymentToken);
                    // Kept so StopCopy can re-authorize the same card; in userless mode
                    // createLoginRequestToken puts the account number into the swipe data field.
                    loginToken = createLoginRequestToken(accountNo, password);

                    responseData.append("useroid=").append(configuration.getKey()).append('\n');
                    responseData.append("shown=").append(configuration.getAccountID()).append('\n');
                    // Each purse line has the form 'purse <key>=<name>,<balance in
                    // pennies>,<custom message>'.
                    responseData.append("purse ").append(purseBalance.getPurseKey()).append('=');
                    responseData.append(purseBalance.getPurseName()).append(',');
                    responseData.append(getBalanceInUnits()).append(',');
                    responseData.append(purseBalance.getCustomUserMessage()).append('\n');

                }
                catch (Exception ex) {
                    // Every failure in this branch, including the UserNotAllowed thrown above,
                    // reaches the terminal as RuntimeError carrying only the original message.
                    throw new ObvarenException(ObvarenException.RuntimeError,"GTX Exception: "+ex.getMessage());
                }
            }
            else {
                // The password is left out only for auth type 3, and types 2 and 5 also let the
                // copy PIN stand in for it.
                if (configuration.getAuthType() != 3)
                    loginRequestToken.setPassword(password);
                if(configuration.getAuthType() == 5 || configuration.getAuthType() == 2)
                    loginRequestToken.setAllowCopyPINForPassword(true);
                loginRequestToken.setPayPointKey(configuration.getPayPointKey());
                loginRequestToken.setPointOfSaleAccountKey(configuration.getKey());
                loginRequestToken.setValidateForPayPoint(true);
                // Cleared before the call, so a failed authorization leaves no user token from an
                // earlier login.
                userToken=null;
                try {
                    // The username is sent as entered; this path does not add the pay point logon
                    // suffix that authorizeUser appends.
                    userToken = ConnectorToGTXClientBean.getInstance().authorizeUser(loginRequestToken);
                }
                catch (XmlRpcException ex) {
                    throw new ObvarenException(ObvarenException.RuntimeError,"GTX XML Exception: "+ex.getMessage());
                }
                catch (IOException ex) {
                    throw new ObvarenException(ObvarenException.RuntimeError,"GTX IO Exception: "+ex.getMessage());
                }
                if (userToken == null) {
                    throw new ObvarenException(ObvarenException.BadLogin, "Invalid login for "+loginRequestToken.getUsername());
                }
                if (!userToken.getValviZoUser().isActive()) {
                    throw new ObvarenException(ObvarenException.AccountDisabled, "Account not active");
                }
                // Balance inquiries for the user's purses go through the connector factory, and
                // only purses for this pay point are considered.
                userToken.getPurseBalances().setTranServerConnectors(new ConnectorBalanceInquiryConnectorFactory());
                userToken.getPurseBalances().setPayPointKey(configuration.getPayPointKey());
                responseData.append("useroid=").append(userToken.getValviZoUser().getKey()).append('\n');
                responseData.append("shown=").append(userToken.getValviZoUser().getAccountID()).append('\n');
                PaymentToken paymentToken = PaymentTokenFactory.createBasicPaymentToken(userToken);
                paymentToken.setPayPointKey(configuration.getPayPointKey());
                final List<PayMethodType> excludedPaymethods = Collections.singletonList(PayMethodType.CASH);
                // Walks the non-cash purses one at a time. Each pass stores the current purse in
                // the purseBalance field, which getBalanceInUnits reads, so every line shows that
                // purse's own balance; the loop ends with purseBalance null.
                purseBalance=userToken.getPurseBalances().selectNextPurseBalance(paymentToken, false, excludedPaymethods);
                while(purseBalance != null) {
                    responseData.append("purse ").append(purseBalance.getPurseKey()).append('=');
                    responseData.append(purseBalance.getPurseName()).append(',');
                    responseData.append(getBalanceInUnits()).append(',');
                    responseData.append(purseBalance.getCustomUserMessage()).append('\n');
                    purseBalance=userToken.getPurseBalances().selectNextPurseBalance(paymentToken, false, excludedPaymethods);
                }
                // Selects a purse for the session again after the listing loop left purseBalance
                // null; without this, StartCopy would report SessionNotStarted.
                performBalanceInquiry(loginRequestToken, userToken);
            }
            int transacOid = 1;
            try {
                // Transaction number taken from the server's key sequence; if that call fails, the
                // reply still carries 1.
                transacOid = ConnectorToGTXClientBean.getInstance().getNextKey("Obvaren","transacOid",999999);
            }
            catch (Exception e) {
                // keep the default transaction id
            }
            responseData.append("scale=100\n");
            responseData.append("jobmode=-1\n");
            responseData.append("transac=").append(transacOid).append('\n');
            // The letters C and P advertise copying and printing; for example, copies allowed and
            // prints not allowed gives 'features=C'.
            if (configuration.isAllowCopies() && configuration.isAllowPrints())
                responseData.append("features=CP\n");
            else if (configuration.isAllowCopies())
                responseData.append("features=C\n");
            else if (configuration.isAllowPrints())
                responseData.append("features=P\n");
            else
                responseData.append("features=\n");
            responseData.append("end\n");
            response.setResponseData(responseData.toString());
            response.setSucceeded(true);
        }
        
    }
    
    /*####################################################################################################*/
    /*########################################    Get Prints    ##########################################*/
    /*####################################################################################################*/
    
    private static class GetPrints implements ObvarenAction {
        
        private static final long serialVersionUID = 8853199660826999864L;
        
        @Override
        public void perform(ObvarenRequest request, ObvarenResponse response) throws ObvarenException {
            String prefix = request.getParameter(0);
            //TODO: no print support yet
        }
        
    }
    
    /*####################################################################################################*/
    /*#########################################    Start Copy    ##########################################*/
    /*####################################################################################################*/
    
    private class StartCopy implements ObvarenAction {
        
        private static final long serialVersionUID = -5069577051751317624L;
        
        @Override
        public void perform(ObvarenRequest request, ObvarenResponse response) throws ObvarenException {
            String command = request.getCommand().substring(request.getCommand().indexOf(' ')+1);
            String jobOid = request.getParameter(0);
            // A job id of '.' means no job and becomes empty.
            if (jobOid.equals("."))
                jobOid = "";
            // Same fallback as in Login: a failed key request leaves transaction number 1.
            int transacOid = 1;
            try {
                transacOid = ConnectorToGTXClientBean.getInstance().getNextKey("Obvaren","transacOid",999999);
            }
            catch (Exception e) {
                // keep the default transaction id
            }
            // Opens a copy session for the logged-in purse. The reply repeats the price table, and
            // 'credit' and 'max' are both the current balance in pennies. Reading the balance
            // throws SessionNotStarted when no login has selected a purse, so this must follow a
            // successful login.
            StringBuilder responseData = new StringBuilder();
            responseData.append("transac=").append(transacOid).append('\n');
            responseData.append("scale=100\n");
            responseData.append("credit=").append(getBalanceInUnits()).append('\n');
            responseData.append("price1=").append(configuration.getPrice1().toWholePennies()).append('\n');
            responseData.append("price2=").append(configuration.getPrice2().toWholePennies()).append('\n');
            responseData.append("price3=").append(configuration.getPrice3().toWholePennies()).append('\n');
            responseData.append("price4=").append(configuration.getPrice4().toWholePennies()).append('\n');
            responseData.append("timeout=").append(configuration.getTimeout()).append('\n');
            responseData.append("color=").append(configuration.isAllowCopies() ? "1" : "0").append('\n');
            responseData.append("bw=").append(configuration.isAllowBWCopies() ? "1" : "0").append('\n');
            responseData.append("max=").append(getBalanceInUnits()).append('\n');
            responseData.append("end\n");
            response.setResponseData(responseData.toString());
            response.setSucceeded(true);
        }
        
    }
    
    /*####################################################################################################*/
    /*##########################################    Stop Copy    ##########################################*/
    /*####################################################################################################*/
    
    private class StopCopy implements ObvarenAction {
        
        private static final long serialVersionUID = 6936656667728912793L;
        
        @Override
        public void perform(ObvarenRequest request, ObvarenResponse response) throws ObvarenException {
            String jobOid;
            String command = request.getCommand().substring(request.getCommand().indexOf(' ')+1);
            // Parameters are job id, transaction id and copy count, then alternating cost and copy
            // count for the four price categories; only the costs at positions 3, 5, 7 and 9 make
            // up the charge.
            jobOid = request.getParameter(0);
            String transacOid = request.getParameter(1);
            String copies = request.getParameter(2);
            
            String cost1 = request.getParameter(3);
            String copies1 = request.getParameter(4);
            String cost2 = request.getParameter(5);
            String copies2 = request.getParameter(6);
            String cost3 = request.getParameter(7);
            String copies3 = request.getParameter(8);
            String cost4 = request.getParameter(9);
            
            //Total of each category
            int totalChargesInPennies = 0;
            // Costs arrive as whole pennies and empty ones count as zero; for example, '120', '',
            // '30' and '' give 150. A non-numeric cost throws NumberFormatException, which is not
            // an ObvarenException and so is not handled by performAction.
            if (!StrUtil.isEmpty(cost1))
                totalChargesInPennies += Integer.parseInt(cost1);
            if (!StrUtil.isEmpty(cost2))
                totalChargesInPennies += Integer.parseInt(cost2);
            if (!StrUtil.isEmpty(cost3))
                totalChargesInPennies += Integer.parseInt(cost3);
            if (!StrUtil.isEmpty(cost4))
                totalChargesInPennies += Integer.parseInt(cost4);
            final Price totalCharges = new Price(Price.fromPennies(totalChargesInPennies));

            // A zero total charges nothing, but the session still ends and the balance is still
            // returned.
            if (totalCharges.greaterThan(Price.Zero)) {
                
                //re-authorize the user account
                PaymentToken paymentToken;
                // Userless mode runs authorizeUser again with the stored card login to rebuild the
                // reader purse balance before charging; without that stored login no payment is
                // possible.
                if (configuration.isUserlessMode()) {
                    if (loginToken == null) {
                        throw new ObvarenException(ObvarenException.SessionNotStarted,"The card swipe data for this transaction has been lost; unable to process payment");
                    }
                    authorizeUser(loginToken);
                    paymentToken = PaymentTokenFactory.createUserlessPaymentTokenForObvaren(configuration, getPurseBalance());
                    paymentToken.setCardPresent(true);
                    paymentToken.setCardNo(loginToken.getCardSwipeData());
                    paymentToken.setPayerAccountKey(configuration.getKey());
                }
                else {
                    // User mode charges the session's user token, so a prior Login must have set
                    // userToken. The balance inquiry is run again first so that the selected purse
                    // is current when the debit is made.
                    paymentToken = PaymentTokenFactory.createBasicPaymentToken(userToken);
                    paymentToken.setPayPointKey(configuration.getPayPointKey());
                    paymentToken.setPayeeAccountKey(configuration.getKey());
                    performBalanceInquiry(null,userToken);
                    paymentToken.setPayerAccountKey(userToken.getValviZoUser().getKey());
                }
                // Both modes mark the payment as a copier charge made from a third-party device.
                paymentToken.setPayStationType(PayStationType.PAY_STN_3RD_DEVICE);
                paymentToken.setPayReasonType(PayReasonType.PAY_REASON_COPIER);
                
                PaymentReceipt paymentReceipt = null;
                try {
                    // Any failure of the debit is reported as RuntimeError naming the user's
                    // account or, in userless mode where userToken is null, the device's account.
                    paymentReceipt = ConnectorToGTXClientBean.getInstance().debitPurseBalance(paymentToken, totalCharges, Boolean.FALSE, new Timestamp(System.currentTimeMillis()));
                }
                catch (Exception e) {
                    throw new ObvarenException(ObvarenException.RuntimeError,"Debit operation failed for account "
                        +(userToken != null ? userToken.getValviZoUser().getAccountID() : configuration.getAccountID()),e);
                }
                // the answer carries the balance after the debit
                getPurseBalance().invalidate();
                getPurseBalance().refreshBalance(paymentToken);
            }
            // The login request is dropped whether or not anything was charged, so a userless card
            // must log in again for another job; userToken and purseBalance stay set.
            loginToken = null;
            StringBuilder responseData = new StringBuilder();
            // The reply is only the balance in pennies followed by a newline, with no 'end' line.
            responseData.append(getBalanceInUnits()).append('\n');
            response.setResponseData(responseData.toString());
            response.setSucceeded(true);
        }
    }
    
    /*####################################################################################################*/
    /*#################################    Close Copier Transaction    #################################*/
    /*####################################################################################################*/
    
    private class CloseCopierTransaction implements ObvarenAction {
        
        private static final long serialVersionUID = -7616405580980512694L;
        
        @Override
        public void perform(ObvarenRequest request, ObvarenResponse response) throws ObvarenException {
            // Settles a copier transaction from values carried in the request rather than from the
            // session login. It rebuilds the payer from the request's account key or card data,
            // debits the amount, and answers 'result=1' with references or 'result=0' with a
            // message.
            int transId;
            int purseId;
            Price amountDue=null;
            int accountKey;
            boolean isUserless;
            String cardNo = null;
            
            try {
                // Parameter positions: 0 transaction id, 1 purse key, 3 account key, 4 user field,
                // 5 card data, 7 price scale, and the last one the cost. A non-numeric number
                // among them makes the reply unsucceeded with no data.
                transId = Integer.parseInt(request.getParameter(0));
                purseId = Integer.parseInt(request.getParameter(1));
                accountKey = Integer.parseInt(request.getParameter(3));
                // The request is treated as userless when it names the device's own account and
                // its parameter 4 is empty.
                isUserless = (accountKey == configuration.getKey() && request.getParameter(4).length() == 0);

                if (isUserless) {
                    cardNo = request.getParameter(5);
                    if (configuration.getCardSwipeRegEx() != null)
                        cardNo = MagSwipeCardReader.parseMagSwipeData(cardNo,configuration.getCardSwipeRegEx(),0,0,"",0,0);
                }
                // The amount is read only when more than 8 parameters arrive. Scale 1000 reads the
                // cost through fromTenthPennies, scale 10 through fromBigPennies, and any other
                // scale as pennies; for example, scale '100' and cost '175' give fromPennies(175).
                if (request.getParameters().length > 8) {
                    int scale = Integer.parseInt(request.getParameter(7));
                    int cost = Integer.parseInt(request.getParameter(request.getParameters().length-1));
                    if (scale == 1000)
                        amountDue = new Price(Price.fromTenthPennies(cost));
                    else if (scale == 10)
                        amountDue = new Price(Price.fromBigPennies(cost));
                    else
                        amountDue = new Price(Price.fromPennies(cost));
                }
            }
            catch (NumberFormatException nfEx) {
                response.setSucceeded(false);
                return;
            }
            
            // With no amount there is nothing to debit, and the request is acknowledged as
            // succeeded with no data.
            if (amountDue == null) {
                response.setSucceeded(true);
                return;
            }
            
            try {
                PaymentToken paymentToken;
                final LoginRequestToken loginRequestToken = new LoginRequestToken();
                loginRequestToken.setOfflineRequest(true);
                // Userless: the reader purse balance is built as in performBalanceInquiry but not
                // refreshed, and it replaces the session's purseBalance field.
                if (isUserless) {
                    purseBalance = new PurseBalance();
                    purseBalance.setAccountKey(configuration.getKey());
                    final Purse readerPurse = ConnectorToGTXClientBean.getInstance().getPurse(configuration.getReaderPurseKey());
                    final String[] paymentOverrides = ConnectorToGTXClientBean.getInstance().getTerminalPaymentOverrides(configuration.getKey(), configuration.getReaderPurseKey(), configuration.getPayPointKey());
                    purseBalance.setActive(readerPurse.isActive());
                    purseBalance.setPayMethod(readerPurse.getPayMethod());
                    purseBalance.setPurseKey(readerPurse.getKey());
                    purseBalance.setPurseName(readerPurse.getPurseName());
                    if(paymentOverrides != null)
                        purseBalance.setPaymentOverrides(paymentOverrides);
                    final PayPointPurse paypointPurse = ConnectorToGTXClientBean.getInstance().getPayPointPurse(configuration.getPayPointKey(),readerPurse.getKey());
                    if (paypointPurse == null) {
                        log.warn("No purse configured for Obvaren device named "+getConfiguration().getAccountID());
                        throw new ObvarenException(ObvarenException.UserNotAllowed,"Account not allowed at this device");
                    }
                    if (paypointPurse.getTranServerKey() != null)
                        purseBalance.setTranServerKey(paypointPurse.getTranServerKey());
                    purseBalance.setBalanceInquiryConnector(new ConnectorBalanceInquiryConnectorFactory().getBalanceInquiryConnection(purseBalance));
                    paymentToken = PaymentTokenFactory.createUserlessPaymentTokenForObvaren(configuration, purseBalance);
                    paymentToken.setCardPresent(true);
                    paymentToken.setCardNo(cardNo);
                    paymentToken.setPayerAccountKey(configuration.getKey());
                }
                else {
                    // User mode: the account key resolves to an account ID, which is authorized
                    // offline for this pay point. The purse named in the request is then selected
                    // on both the user token and the payment token.
                    final ValviZoUserToken token = ConnectorToGTXClientBean.getInstance().getUserTokenByAccountKey(accountKey);
                    loginRequestToken.setUsername(token.getValviZoUser().getAccountID());
                    loginRequestToken.setValidateForPayPoint(true);
                    loginRequestToken.setPayPointKey(configuration.getPayPointKey());
                    final ValviZoUserToken userToken = ConnectorToGTXClientBean.getInstance().authorizeUser(loginRequestToken);
                    userToken.getPurseBalances().setPayPointKey(configuration.getPayPointKey());
                    userToken.getPurseBalances().setSelectedPurseBalanceByKey(purseId);
                    paymentToken = PaymentTokenFactory.createBasicPaymentToken(userToken);
                    paymentToken.setPayPointKey(configuration.getPayPointKey());
                    paymentToken.setPayeeAccountKey(configuration.getKey());
                    paymentToken.getPurseBalances().setSelectedPurseBalanceByKey(purseId);
                    paymentToken.setPayerAccountKey(accountKey);
                }
                paymentToken.setPayStationType(PayStationType.PAY_STN_3RD_DEVICE);
                paymentToken.setPayReasonType(PayReasonType.PAY_REASON_COPIER);
                PaymentReceipt paymentReceipt = null;
                paymentReceipt = ConnectorToGTXClientBean.getInstance().debitPurseBalance(paymentToken, amountDue, Boolean.FALSE, new Timestamp(System.currentTimeMillis()));
                // Success means the receipt reports a paid amount, not merely that the debit call
                // returned.
                response.setSucceeded(paymentReceipt.hasPaidAmount());

                StringBuilder responseData = new StringBuilder();
                if (response.isSucceeded()) {
                    // ('0'+1) is the character '1'. The success reply carries the terminal's
                    // transaction id, a payment reference, the paid amount in whole pennies and
                    // any receipt message.
                    responseData.append("result=").append((char)('0'+1)).append('\n');
                    responseData.append("transac=").append(transId).append('\n');
                    // The external transaction number is preferred as the reference, and a missing
                    // or empty one falls back to the payment transaction key.
                    if(paymentReceipt.getExtTranNo() != null && paymentReceipt.getExtTranNo().length() > 0)
                        responseData.append("payref=").append(paymentReceipt.getExtTranNo()).append('\n');
                    else
                        responseData.append("payref=").append(paymentReceipt.getPaymentTranKey()).append('\n');
                    responseData.append("paid=").append(paymentReceipt.getTotalPaidAmount().toWholePennies()).append('\n');
                    if (paymentReceipt.getMessage() != null && paymentReceipt.getMessage().length() > 0)
                        responseData.append("message=").append(paymentReceipt.getMessage()).append('\n');
                }
                else {
                    // 'result=0' always comes with a message, either the receipt's own text or a
                    // fixed fallback.
                    responseData.append("result=").append((char)('0'+0)).append('\n');
                    if (paymentReceipt.getMessage() != null && paymentReceipt.getMessage().length() > 0)
                        responseData.append("message=").append(paymentReceipt.getMessage()).append('\n');
                    else
                        responseData.append("message=").append("unable to complete payment").append('\n');
                }
                responseData.append("end\n");

                response.setResponseData(responseData.toString());
            }
            catch (IOException | XmlRpcException ex) {
                // Only I/O and XML-RPC failures are wrapped here as RuntimeError, so
                // ObvarenException from the userless branch and other runtime exceptions pass up
                // unchanged.
                log.debug("Debit operation failed for account key "+accountKey,ex);
                throw new ObvarenException(ObvarenException.RuntimeError,"Debit operation failed for account key "+accountKey,ex);
            }
        }
        
    }
    
    /*####################################################################################################*/
    /*##########################################    Release Job    ########################################*/
    /*####################################################################################################*/
    
    private static class ReleaseJob implements ObvarenAction {
        
        private static final long serialVersionUID = -7420476333202240040L;
        
        @Override
        public void perform(ObvarenRequest request, ObvarenResponse response) throws ObvarenException {
            String prefix;
            String jobId;
            
            prefix = request.getParameter(0);
            jobId = request.getParameter(1);
            
            //TODO: release print submission
            
        }
        
    }
    
    /*####################################################################################################*/
    /*#########################################    Delete Job    ##########################################*/
    /*####################################################################################################*/
    
    private static class DeleteJob implements ObvarenAction {
        
        private static final long serialVersionUID = -7884847935299216484L;
        
        @Override
        public void perform(ObvarenRequest request, ObvarenResponse response) throws ObvarenException {
            String jobId;
            
            jobId = request.getParameter(0);
            
            //TODO: delete print submission
            
        }
        
    }
    
    /*####################################################################################################*/
    /*#########################################    Report Error    #########################################*/
    /*####################################################################################################*/
    
    private class ReportError implements ObvarenAction {
        
        private static final long serialVersionUID = 804257321302009050L;
        
        @Override
        public void perform(ObvarenRequest request, ObvarenResponse response) throws ObvarenException {
            String exceptionType;
            // Logs an error report from the terminal. Parameter 0 is the error type, and
            // parameters 1 through length-2 are stack trace lines, so the last parameter is left
            // out; for example, five parameters log the type plus parameters 1 to 3. The response
            // is never marked succeeded, so performAction records the request as rejected and
            // sends a bare 'end' if no data was set.
            String[] params = request.getParameters();
            exceptionType = params[0];
            String[] stackTrace = new String[params.length-2]; 
            System.arraycopy(params, 1, stackTrace, 0, params.length-2);
            StringBuilder msg = new StringBuilder();
            msg.append("Error reported from Obvaren device at ").append(configuration.getIP()).append(": ").append(exceptionType).append('\n');
            for (String line : stackTrace)
                msg.append(line).append('\n');
            log.warn(msg.toString());
        }
        
    }
    
}
