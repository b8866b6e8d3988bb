/*
 * Handles the web-client sign-in page. It first records the client key and the web-client flag in
 * the session and loads the client settings. It then picks one of three paths from the client's
 * auth type and the pressed button: credential or card-swipe authentication through
 * AuthenticationManager, a guest login, or carrying on with an existing or pure-guest session. Any
 * token that results gets an app state from the active web-client session count and an idle
 * timeout. A final location-cookie check can still redirect to the initial action.
 */
package com.valvizo.webaction.user;

import com.valvizo.authentication.AuthenticationManager;
import com.valvizo.cache.CacheManager;
import com.valvizo.card.transerver.MagSwipeCardReader;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.WebDispatchSession;
import com.valvizo.dispatch.action.InitialAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.subsystem.type.ClientSubSystem;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.extended.SessionData;
import com.valvizo.paypoint.WebClientCookieAccessor;
import com.valvizo.servlet.ActiveSessionTracker;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.AppStateType;
import com.valvizo.types.ClientAuthType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.Account;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.SystemPolicy;
import com.valvizo.webaction.user.netZcoreCloudPrinting.UserUploadAction;
import com.valvizo.webtags.ButtonTag;

import java.util.UUID;

import javax.servlet.http.Cookie;

@SuppressWarnings("serial")
public class UserLoginAction extends UserBaseInitialAction {

    /**
     * Exact action paths that a post-login jump parameter may not target. A match sends the user
     * to print job selection instead, so signing in never lands back on logout, login, account
     * creation or lost password.
     */
    private static final String[] NON_JUMPABLE_ACTIONS = {
        "/action/user/UserLogoutAction",
        "/action/user/UserLoginAction",
        "/action/user/UserCreateAccountAction",
        "/action/user/UserLostPasswordAction"
    };

    /**
     * Button names checked with ButtonTag.isPressed in execute. SIGN_IN starts credential
     * authentication only when the client's auth type has quota, and GUEST_LOGIN only when it
     * allows guests.
     */
    public static final String SIGN_IN = "sign_in";
    public static final String GUEST_LOGIN = "guest_login";
    public static final String GUEST_LOGIN_DEFAULT_LABEL = "I'm a guest";

    /**
     * Request parameter carrying raw magnetic-stripe data, which is parsed before any card login.
     */
    public static final String CARD_NUMBER = "cardNumber";
    /**
     * Serves both as the session attribute that marks the session as a web client and as the
     * request parameter read when neither a client key nor a matching User-Agent decides it.
     */
    public static final String WEB_CLIENT_PARAMETER_KEY = "popup";

    // all the fields must have setters and getters for the parameters to be set
    private String action = "";
    private String username = "";
    private String forcedSuffix = "";
    private String password = "";
    private String releaseCode = "";

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getForcedSuffix() {
        return forcedSuffix;
    }

    public void setForcedSuffix(String forcedSuffix) {
        this.forcedSuffix = forcedSuffix;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getReleaseCode() {
        return releaseCode;
    }

    public void setReleaseCode(String releaseCode) {
        this.releaseCode = releaseCode;
    }

    /**
     * Always true so users who are not yet signed in can reach the login page.
     */
    @Override
    public boolean authorize() {
        return true;
    }

    /**
     * Required-field checks run only when the action value is exactly "Sign In"; any other value
     * passes, leaving the empty-password check in execute.
     */
    @Override
    public boolean validate() {
        if (action.equals("Sign In")) {
            Validator v = new Validator();
            v.checkRequired(username, "Login ID");
            v.checkRequired(password, "Password");
            return checkValidator(v);
        }
        return true;
    }

    /**
     * Fetches the guest token and, when one exists, registers it with the dispatch session. On any
     * exception it adds a negative message and returns whatever token was obtained, which is null
     * if the fetch itself failed.
     */
    private ValviZoUserToken doGuestLogin() {
        ValviZoUserToken guestUserToken = null;
        try {
            guestUserToken = new ValviZoUserManager().getGuestUserToken();
            if (guestUserToken != null) {
                WebDispatchSession webDispatchSession = getWebContext().getSession();
                webDispatchSession.onUserAuthorized(guestUserToken, getWebRequestData());
            }
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Failed to perform guest login: " + ex.getMessage(), ex);
        }

        return guestUserToken;
    }

    @Override
    public Dispatchable execute() {
        WebRequestData webRequestData = getWebRequestData();
        Dispatchable nextView = WebView.userLoginView;
        // A client parameter is stored both as a cookie and as a session attribute. A leading ": "
        // is stripped first, so ": 1234" becomes "1234".
        if (getWebRequestData().hasParameter("client")) {
            String clientKeyStr = getWebRequestData().getParameter("client");
            if (clientKeyStr.startsWith(": ")) {
                clientKeyStr = clientKeyStr.substring(2);
            }
            getWebContext().addCookie(new Cookie("client", clientKeyStr));
            getWebContext().getSession().setSessionAttribute("client", clientKeyStr);
        }

        // The web-client flag is decided once per session, in this order: any client parameter,
        // then a User-Agent containing the vendor's web client name, then the popup parameter.
        // Boolean.valueOf gives true only for "true" in any letter case and false when the
        // parameter is absent.
        if (getWebContext().getSession().getSessionAttribute(WEB_CLIENT_PARAMETER_KEY) == null) {
            if (webRequestData.hasParameter("client")) {
                getWebContext().getSession().setSessionAttribute(WEB_CLIENT_PARAMETER_KEY, Boolean.TRUE);
            } else if (webRequestData.getRequest().getHeader("User-Agent").contains(CacheManager.getVendor().getWebClientName())) {
                getWebContext().getSession().setSessionAttribute(WEB_CLIENT_PARAMETER_KEY, Boolean.TRUE);
            } else {
                Boolean webClient = Boolean.valueOf(webRequestData.getParameter("popup"));
                getWebContext().getSession().setSessionAttribute(WEB_CLIENT_PARAMETER_KEY, webClient);
            }
        }

        // Without client settings nothing else can run, so this returns the login view and skips
        // the timeout and location-cookie steps at the end.
        ClientSettings clientSettings = loadClientSettings();
        if (clientSettings == null) {
            getActionMessage().addToNegativeContent("Something is wrong with the Web Client configuration.\n"
                    + "Please contact a system administrator to investigate.");
            return nextView;
        }

        // Null when no user is signed in. Each branch below either replaces or keeps it, and a
        // non-null value at the end triggers the app-state and timeout setup.
        ValviZoUserToken loggedInUserToken = this.getWebContext().getLoggedInUserToken();
        // Authentication is tried when the sign-in button is pressed on a quota client, or on
        // every request to a card client while nobody is signed in. A card client's first visit
        // without swipe data therefore just returns the login view.
        if ((ButtonTag.isPressed(webRequestData, SIGN_IN) && clientSettings.getAuthType().hasQuota())
                || (clientSettings.getAuthType().hasCard() && loggedInUserToken == null)) {
            try {
                LoginRequestToken loginRequestToken = new LoginRequestToken();
                // web client

                String cardNumber = MagSwipeCardReader.parseMagSwipeData(webRequestData.getParameter(CARD_NUMBER), "", 2, 0, "", 0, 0);
                // Card clients log in with the parsed swipe data and the WEBCLIENT_CARD marker as
                // username. A card client with no parsed number returns the login view with no
                // message, and all other clients use the typed username and password.
                if (clientSettings.getAuthType().hasCard() && !StrUtil.isEmpty(cardNumber)) {
                    loginRequestToken.setCardSwipe(true);
                    loginRequestToken.setCardSwipeData(cardNumber);
                    loginRequestToken.setUsername(Account.WEBCLIENT_CARD);
                } else if (clientSettings.getAuthType().hasCard() && StrUtil.isEmpty(cardNumber)) {
                    // card not present and required...
                    return nextView;
                } else {
                    // The forced suffix is appended only when the username does not already
                    // contain it anywhere. With suffix "-lab", "ann" becomes "ann-lab", while
                    // "ann-lab" and "ann-lab2" stay unchanged.
                    if (StrUtil.isEmpty(forcedSuffix)) {
                        loginRequestToken.setUsername(username);
                    } else if (username == null || !username.contains(forcedSuffix)) {
                        loginRequestToken.setUsername(username + forcedSuffix);
                    } else {
                        loginRequestToken.setUsername(username);
                    }

                    // An empty password fails here, before AuthenticationManager is called, and
                    // puts two messages on the page.
                    if (StrUtil.isEmpty(password)) {
                        this.getActionMessage().addToNegativeContent("Password Required");
                        this.getActionMessage().addToNegativeContent("Login failed for " + loginRequestToken.getUsername());
                        if (log.isDebugEnabled()) {
                            log.debug("Login failed for " + loginRequestToken.getUsername() + ", because password was empty");
                        }
                        return nextView;
                    }
                }

                // The debug trace covers only card logins, identified by the marker username
                // together with non-empty swipe data.
                if (log.isDebugEnabled()) {
                    if (loginRequestToken.getUsername().equals(Account.WEBCLIENT_CARD) && !StrUtil.isEmpty(loginRequestToken.getCardSwipeData())) {
                        log.debug("Attempting Web Client signin for user " + loginRequestToken.getUsername());
                    }
                }

                // The password field is copied for card logins too, and the client settings key
                // ties the request to this web client's point-of-sale account.
                loginRequestToken.setPassword(password);
                loginRequestToken.setPointOfSaleAccountKey(clientSettings.getKey());

                try {
                    // Authentication locks on the object returned by getHttpSession, so concurrent
                    // requests that share it authenticate one at a time. An exception here is
                    // logged and reported, and the token check below then decides the outcome.
                    synchronized (getWebContext().getHttpSession()) {
                        loggedInUserToken = new AuthenticationManager().authorizeUser(loginRequestToken);
                    }
                } catch (Exception exLogin) {
                    log.error("Unable to authenticate user: " + loginRequestToken.getUsername(), exLogin);
                    this.getActionMessage().addToNegativeContent("Unable to authenticate user: " + loginRequestToken.getUsername());
                }

                // user is authenticated
                if (loggedInUserToken != null && loggedInUserToken.isValidToken()) {
                    // Reached only with a non-null token that reports itself valid. The session is
                    // told of the user before the client key and cookies are updated.
                    WebDispatchSession webDispatchSession = getWebContext().getSession();
                    webDispatchSession.onUserAuthorized(loggedInUserToken, webRequestData);

                    // A client cookie holding a UUID binds this user's account ID and card number
                    // to that key in the registered web client cache, and UserLogoutAction clears
                    // that binding again. A non-UUID value makes UUID.fromString throw, and the
                    // binding is skipped.
                    if (getWebRequestData().hasCookie("client")) {
                        String clientKeyStr = getWebRequestData().getCookie("client").getValue();
                        try {
                            UUID clientKey = UUID.fromString(clientKeyStr);
                            CacheManager.getRegisteredWebClientCache().setAccountIdForClientKey(clientKey, loggedInUserToken.getValviZoUser().getAccountID());
                            CacheManager.getRegisteredWebClientCache().setCardNumberForClientKey(clientKey, loggedInUserToken.getValviZoUser().getCardNo());
                        } catch (IllegalArgumentException e) {
                            // do nothing
                        }
                    }

                    // An accountId parameter with any value stores the typed username, without any
                    // forced suffix, in a site-wide cookie for 30 days (60*60*24*30 = 2,592,000
                    // seconds).
                    if (getWebRequestData().hasParameter("accountId")) {
                        Cookie rememberAccountCookie = new Cookie("accountId", username);
                        rememberAccountCookie.setPath("/");
                        rememberAccountCookie.setMaxAge(60 * 60 * 24 * 30);        // 30 days
                        getWebContext().addCookie(rememberAccountCookie);
                    }

                    // user is authorized goto destination

                    if (webRequestData.hasParameter("jump") && !StrUtil.arrayContains(NON_JUMPABLE_ACTIONS, webRequestData.getParameter("jump"))) {
                        // A jump target outside NON_JUMPABLE_ACTIONS dispatches to the jump view.
                        // Matching is on the exact string, so jump=/action/user/UserLoginAction
                        // falls to the print job selection branch.
                        nextView = WebView.jumpView;
                    } else {
                        // The client subsystem is fetched from the subsystem cache, and its entry
                        // view is set to the login view before moving on to print job selection.
                        ClientSubSystem subSystem = (ClientSubSystem) CacheManager.getSubSystemCache().clientSubSystem;
                        subSystem.setEntryView(WebView.userLoginView);
                        nextView = getDispatchable(UserPrintJobSelectionAction.class);
                    }
                } else { // user did not authenticate
                    // Failure messages name the typed username and add the token's message when
                    // there is one. Card logins carry the marker username and so add no message
                    // here; the swipe-data branch runs only when the username is empty.
                    nextView = WebView.userLoginView;
                    if (!StrUtil.isEmpty(loginRequestToken.getUsername())) {

                        if (!loginRequestToken.getUsername().equals(Account.WEBCLIENT_CARD)) {
                            if (loggedInUserToken != null && loggedInUserToken.getMessage() != null) {
                                getActionMessage().addToNegativeContent("Login failed for " + loginRequestToken.getUsername() + " for " + loggedInUserToken.getMessage());
                            } else {
                                getActionMessage().addToNegativeContent("Login failed for " + loginRequestToken.getUsername());
                            }
                        }
                    } else if (!StrUtil.isEmpty(loginRequestToken.getCardSwipeData()) && !loginRequestToken.getCardSwipeData().equals(Account.WEBCLIENT_CARD)) {
                        if (loggedInUserToken != null && loggedInUserToken.getMessage() != null) {
                            getActionMessage().addToNegativeContent("Login failed for " + loginRequestToken.getCardSwipeData() + " for " + loggedInUserToken.getMessage());
                        } else {
                            getActionMessage().addToNegativeContent("Login failed for : " + loginRequestToken.getCardSwipeData());
                        }
                    }
                }
            } catch (Exception ex) {
                // Any other exception clears the token, so the app-state and timeout setup below
                // is skipped for this request.
                loggedInUserToken = null;
                if (log.isDebugEnabled()) {
                    log.debug("Authentication exception for user " + username + ".  Error: " + ex.getMessage());
                }
                getActionMessage().addToNegativeContent("Login failed: " + ex.getMessage(), ex);
            }
        } else if (ButtonTag.isPressed(webRequestData, GUEST_LOGIN) && clientSettings.getAuthType().hasGuest()) {
            // Print job selection is chosen even when doGuestLogin returns null; in that case its
            // failure message is already on the action.
            loggedInUserToken = doGuestLogin();
            ClientSubSystem subSystem = (ClientSubSystem) CacheManager.getSubSystemCache().clientSubSystem;
            subSystem.setEntryView(WebView.userLoginView);
            nextView = getDispatchable(UserPrintJobSelectionAction.class);
        } else {
            // direct guest login support
            if (loggedInUserToken == null && clientSettings != null && clientSettings.getAuthType().equals(ClientAuthType.Guest)) {
                // A client whose auth type is exactly Guest logs in as guest on any plain visit,
                // with no button needed.
                loggedInUserToken = doGuestLogin();
            }

            // An existing or new token skips the login form. When the session holds deviceIDParam,
            // cloud printing goes to the upload action, a guest goes to the initial action and any
            // other user goes to print job selection.
            if (loggedInUserToken != null) {
                if (this.getWebContext().getSession().hasSessionAttribute("deviceIDParam")) {

                    if (SystemProperties.getInstance().isCloudPrinting()) {
                        ClientSubSystem subSystem = (ClientSubSystem) CacheManager.getSubSystemCache().clientSubSystem;
                        subSystem.setEntryView(WebView.netZcoreCloudPrintingLogin);
                        nextView = getDispatchable(UserUploadAction.class);
                    } else if (loggedInUserToken.isGuestUser()) {
                        nextView = getDispatchable(InitialAction.class);
                    } else {
                        nextView = getDispatchable(UserPrintJobSelectionAction.class);
                    }
                } else {
                    ClientSubSystem subSystem = (ClientSubSystem) CacheManager.getSubSystemCache().clientSubSystem;
                    subSystem.setEntryView(WebView.userLoginView);
                    nextView = getDispatchable(UserPrintJobSelectionAction.class);
                }
            }
        }

        // Every path that ends with a token gets its app state and idle timeout set here. A
        // limited-mode token is sent to the account view whatever target was chosen above.
        if (loggedInUserToken != null) {
            setWebClientAppType(loggedInUserToken);
            if(loggedInUserToken.getAppStateType().equals(com.valvizo.types.AppStateType.LimitedWebClient)) {nextView = getDispatchable(UserAccountViewAction.class);}
            SystemPolicy systemPolicy = CacheManager.getSystemPolicyCache().getSystemPolicy();

            // The effective timeout is the smaller of the policy value and a positive client
            // value. Policy 30 with client 10 gives 10, while client 0 or client 45 keeps 30.
            int userSessionTimeout = systemPolicy.getUserSessionTimeout();

            // prefer timeout for popup, if specified and less than system default...
            if (clientSettings.getLoginSessionTimeout() > 0 && clientSettings.getLoginSessionTimeout() < userSessionTimeout) {
                userSessionTimeout = clientSettings.getLoginSessionTimeout();
            }

            // Both the dispatch session and the servlet session get the timeout, the latter
            // converted from minutes to seconds.
            getWebContext().getSession().setIdleTimeoutInMin(userSessionTimeout);
            getWebContext().getHttpSession().setMaxInactiveInterval(userSessionTimeout * DateUtil.SECONDS_IN_MINUTE); // set in seconds
        }

        // The location cookie is added on every request that gets this far. When its location ID
        // is not valid and no default client settings exist, the initial action replaces whatever
        // view was chosen, even after a successful login.
        String clientLocationId = WebClientCookieAccessor.addLocationCookie(getWebContext());
        if (!CacheManager.getClientSettingsCache().isValidLocationID(clientLocationId) && !CacheManager.getClientSettingsCache().hasDefaultClientSettings()) {
            getActionMessage().addToNegativeContent("Failed to login: could not determine web client.");
            getActionMessage().addToNegativeContent("Contact a system administrator to check web client configuration.");
            nextView = getDispatchable(InitialAction.class);
        }
        return nextView;
    }

    /**
     * Synchronized on this action instance. The token gets LimitedWebClient whenever the tracker
     * reports the session count exceeded, but the log entry and user message appear only when a
     * positive maximum is configured.
     */
    private synchronized void setWebClientAppType(ValviZoUserToken loggedInUserToken) {
        SessionData webClientSessionData = ActiveSessionTracker.getWebClientSessionData();

        if (webClientSessionData.isSessionCountExceeded() && webClientSessionData.getMaxAllowedSessionCount() > 0) {
            log.info("Logged-in Web Client session limit exceeded: Using reduced functionality mode for new login sessions."
                    + " (" + webClientSessionData.getCurrentSessionCount() + " connected and " + webClientSessionData.getMaxAllowedSessionCount() + " allowed.)");
            getActionMessage().addToNegativeContent("The number of logged-in users has been exceeded. Using reduced functionality mode.");
        }
        loggedInUserToken.setAppStateType(webClientSessionData.isSessionCountExceeded() ? AppStateType.LimitedWebClient : AppStateType.FullWebClient);
    }
}
