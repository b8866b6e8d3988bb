package com.valvizo.dispatch;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.UserSessionDataBean;
import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.data.RequestData;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.data.WebViewHistory;
import com.valvizo.dispatch.subsystem.SubSystem;
import com.valvizo.dispatch.subsystem.SubSystemSession;
import com.valvizo.dispatch.view.View;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.AppStateType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.util.DateUtil;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.UserSession;
import com.valvizo.webaction.user.UserPollPrintJobNotificationAction;

import java.io.Serializable;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transient object-based value holding various authentication/authorization
 * state and other miscellaneous transient data for users of the Web UI.
 */
public class WebDispatchSession implements Serializable {

    private static final Logger log = LoggerFactory.getLogger(WebDispatchSession.class);
    private static final long serialVersionUID = 8107806826740495066L;
    private static final int INITIAL_SESSION_ID_SUFFIX = 0;
    /**
     * The login suffix comes from SecureRandom, so the composite session ID persisted at login is
     * harder to predict than one from a plain Random.
     */
    private static final Random random = new SecureRandom();
    private String baseSessionId;
    private int customSessionIdSuffix;
    private ValviZoUserToken loggedInUserToken;
    private String lastIpAddress;
    private Timestamp lastActivityTime;
    /**
     * A value of -1 (or anything not above zero) turns the idle check in onSessionActivity off;
     * only positive minute counts are enforced.
     */
    private int idleTimeoutInMin = -1;
    private boolean timedOut = false;
    private SubSystemSession subSystemSession = new SubSystemSession();
    private List<WebViewHistory> viewStack = new ArrayList<WebViewHistory>();
    /**
     * Transient, so the session is null after deserialization; the attribute helpers then report
     * nothing and ignore writes.
     */
    private transient HttpSession httpSession = null;

    public static final int MAX_REMEMBERED_VIEWS = 20;

    protected WebDispatchSession() {
        init();
    }

    protected WebDispatchSession(HttpSession httpSession) {
        this.httpSession = httpSession;
        init();
    }

    /**
     * Convenience.  Gets a WebDispatchSession from the servlet request's Http
     * session information.
     * 
     * @param request The servlet request provided by the servlet engine.
     */
    public static WebDispatchSession getFromRequest(ServletRequest request) {
        return SessionFinder.acquireSession(request);
    }


    /**
     * @see #getFromRequest(ServletRequest)
     */
    public static WebDispatchSession getFromRequest(RequestData requestData) {
        return SessionFinder.acquireSession(requestData);
    }

    /**
     * Resets login and navigation state, but leaves lastActivityTime and idleTimeoutInMin as they
     * were. The suffix returns to 0, so any composite ID needed afterwards must be built before
     * calling this.
     */
    private void init() {
        loggedInUserToken = null;
        baseSessionId = "";
        customSessionIdSuffix = INITIAL_SESSION_ID_SUFFIX;
        lastIpAddress = null;
        timedOut = false;
        subSystemSession.clear();
        viewStack.clear();
    }

    /**
     * Determines if an attribute exists in the HTTP session and is non-null.
     *
     * @param attributeKey the key of the attribute
     */
    public boolean hasSessionAttribute(String attributeKey) {
        if (httpSession == null) {
            return false;
        }

        Object attr = httpSession.getAttribute(attributeKey);
        if (attr == null) {
            return false;
        }

        return true;
    }

    /**
     * Gets an attribute from the HTTP session if it exists.
     *
     * @param attributeKey the key of the attribute
     */
    public Object getSessionAttribute(String attributeKey) {
        if (hasSessionAttribute(attributeKey)) {
            return httpSession.getAttribute(attributeKey);
        }

        return null;
    }

    /**
     * Sets an attribute in the HTTP session.
     *
     * @param attributeKey the key of the attribute
     */
    public void setSessionAttribute(String attributeKey, Object attribute) {
        if (httpSession == null) {
            return;
        }

        httpSession.setAttribute(attributeKey, attribute);
    }

    /**
     * Indicates whether the user session entered through the web admin
     * entry point.
     */
    public boolean isWebAdminEntryPoint() {
        return subSystemSession.getPreviousWebView(
            CacheManager.getSubSystemCache().adminSubSystem) != null;
    }

    /**
     * Indicates whether the user session entered through the user login
     * entry point.
     */
    public boolean isClientUserEntryPoint() {
        return subSystemSession.getPreviousWebView(
            CacheManager.getSubSystemCache().clientSubSystem) != null;
    }

    public String getLastIPAddress() {
        return lastIpAddress;
    }

    public Timestamp getLastActivityTime() {
        return lastActivityTime;
    }

    public int getIdleTimeoutInMin() {
        return idleTimeoutInMin;
    }

    public void setIdleTimeoutInMin(int min) {
        idleTimeoutInMin = min;
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    /**
     * Gets the view to forward to prior to logging in if an error occurs.
     */
    public View getFallbackEntryPointView() {
        if (isWebAdminEntryPoint()) {
            return WebView.adminLoginView;
        }

        if (isClientUserEntryPoint()) {
            return WebView.userLoginView;
        }

        return WebView.adminLoginView;
    }

    /**
     * The stored user ID is the servlet session ID with the random suffix appended, e.g. "ABC"
     * with suffix -42 gives "ABC-42". The login token is dropped if no user matches that ID, the
     * keys differ, or the lookup throws.
     */
    public void ensureUserSessionIsValid(String sessionID) {
        boolean sessionValid = false;
        if (loggedInUserToken == null) {
            return;
        }

        // Locks on this session so concurrent requests on it do not both check and clear the
        // token at once.
        synchronized (this) {
            if (loggedInUserToken == null) {
                return;
            }
            sessionValid = true;
            try {
                String newSessionId = sessionID + customSessionIdSuffix;
                ValviZoUser userFromDatabase = new ValviZoUserManager().
                    getValviZoUserBySessionId(newSessionId);
                if (loggedInUserToken.getValviZoUser() == null || userFromDatabase == null) {
                    sessionValid = false;
                } else if (userFromDatabase.getKey() != loggedInUserToken.getValviZoUser().getKey()) {
                    sessionValid = false;
                }
            } catch(Exception ex) {
                if (loggedInUserToken.getValviZoUser() != null) {
                    log.warn("Error occurred while checking session validity for user " +
                             loggedInUserToken.getValviZoUser().getAccountID(), ex);
                }
                sessionValid = false;
            }

            if (!sessionValid) {
                loggedInUserToken = null;
            }
        }
    }

    /**
     * No database lookup here; callers that need it must call ensureUserSessionIsValid first.
     */
    public boolean isUserSessionValid(String sessionID) {
        // Only depends on the presence of a value in loggedInUserToken; the
        // database check is done in ensureUserSessionIsValid().
        return loggedInUserToken != null;
    }

    /**
     * The id for the HTTP session assigned by the servlet engine is available
     * via <code>request.getSession().getId()</code>.  When initiating a new user
     * session, this method should be called so we have a way to identify new sessions.
     */
    public void onSessionStart(HttpServletRequest request) {
        // Stores this object in the HTTP session and flags the request as new before recording the
        // first activity.
        request.getSession().setAttribute("_dispatch_session", this);
        request.setAttribute("_new_session", "true");
        onSessionActivity(request);
    }

    public void onSessionActivity(HttpServletRequest request) {
        // Example: last activity at 10:00 with a 15-minute timeout expires at 10:15, so a request
        // at 10:20 sets timedOut. Only init() clears the flag again.
        if (idleTimeoutInMin > 0) {
            Calendar now = new GregorianCalendar();
            Calendar timeOutTime = new GregorianCalendar();
            timeOutTime.setTime(lastActivityTime);
            timeOutTime.add(Calendar.MINUTE, idleTimeoutInMin);
            if (timeOutTime.before(now)) {
                timedOut = true;
            }
        }

        lastIpAddress = request.getRemoteAddr();
        // Exception actions should not cause the last activity date to be changed.
        String exceptionAction = Action.getActionName(UserPollPrintJobNotificationAction.class);
        String actionName = (String) request.getAttribute("_action");
        if (actionName == null || !actionName.equals(exceptionAction)) {
            lastActivityTime = DateUtil.getCurrentTimestamp();
        }
    }

    public void onUserAuthorized(ValviZoUserToken token, WebRequestData webRequestData)
        throws AppException {
        loggedInUserToken = token;
        baseSessionId = webRequestData.getSessionID();
        // The suffix may be negative and is appended in decimal, so the composite ID can contain a
        // minus sign.
        customSessionIdSuffix = random.nextInt();
        String newSessionId = baseSessionId + customSessionIdSuffix;
        UserSession userSession = new UserSession();
        userSession.setSessionID(newSessionId);
        userSession.setUserAccountKey(token.getValviZoUser().getKey());
        new UserSessionDataBean().persist(userSession);
        log.info("User " + token.getValviZoUser().getAccountID() + " at address " +
            webRequestData.getRequest().getRemoteAddr() + " has logged in.");
    }

    public void onUserLogoff() {
        if (loggedInUserToken != null && loggedInUserToken.getValviZoUser() != null) {
            log.info("User " + loggedInUserToken.getValviZoUser().getAccountID() + " at " +
                     "address " + lastIpAddress + " has logged out.");
        }

        // Built before init(), because init() resets the base ID to "" and the suffix to 0.
        String sessionID = baseSessionId + customSessionIdSuffix;
        init();
        if(httpSession != null){
            // Invalidate the HTTP session.
            httpSession.invalidate();
            httpSession = null;
        }

        // A database failure here is only logged; the local logoff and HTTP session invalidation
        // above have already happened.
        try
        {
            UserSessionDataBean userSessionData = new UserSessionDataBean();
            UserSession userSession = userSessionData.getUserSessionByID(sessionID);
            if (userSession != null) {
                userSession.setSessionEndDate(new Timestamp(System.currentTimeMillis()));
                userSessionData.persist(userSession);
            }
        } catch (DataAccessException ex) {
            log.warn("Exception occurred on persisting UserSession end record to the database", ex);
        }
    }

    public ValviZoUserToken getLoggedInUserToken() {
        return loggedInUserToken;
    }

    /**
     * Requires a logged-in token. It reloads the user, carries over the previous app state, and
     * clears the user when the account is no longer active.
     */
    public void updateLoggedInUser() throws AppException {
        AppStateType appState = loggedInUserToken.getAppStateType();

        ValviZoUserManager valviZoUserManager = new ValviZoUserManager();
        loggedInUserToken = valviZoUserManager.getValviZoUserToken(loggedInUserToken.getValviZoUser().getKey());

        loggedInUserToken.setAppStateType(appState);

        if (!loggedInUserToken.getValviZoUser().isActive()) {
            loggedInUserToken.setValviZoUser(null);
        }
    }

    public String getBaseSessionId() {
        return baseSessionId;
    }

    public int getCustomSessionIdSuffix() {
        return customSessionIdSuffix;
    }

    public void setPreviousWebRequestData(SubSystem subSystem, WebRequestData webRequestData) {
        subSystemSession.setPreviousWebRequestData(subSystem, webRequestData);
    }

    public WebRequestData getPreviousWebRequestData(SubSystem subSystem) {
        return subSystemSession.getPreviousWebRequestData(subSystem);
    }

    public void setPreviousWebView(SubSystem subSystem, WebView view) {
        subSystemSession.setPreviousWebView(subSystem, view);
    }

    public WebView getPreviousWebView(SubSystem subSystem) {
        return subSystemSession.getPreviousWebView(subSystem);
    }

    /**
     * "Remembers" a view by name and description so that the history of recently
     * visited pages can be maintained for future views.
     *
     * @param uri the URI of the view
     * @param description a description of the view
     */
    public void rememberView(String uri, String description) {
        // Keeps at most one entry per URI, newest at index 0, and drops the oldest entries past
        // MAX_REMEMBERED_VIEWS (20).
        synchronized(viewStack) {
            // remove entry if previously existing, to avoid duplicates
            for (Iterator<WebViewHistory> iter = viewStack.iterator(); iter.hasNext();) {
                WebViewHistory wvh = iter.next();
                if (wvh.getUri().equals(uri)) {
                    iter.remove();
                }
            }
            // add view to the beginning of the stack
            viewStack.add(0, new WebViewHistory(uri, description));

            while (viewStack.size() > MAX_REMEMBERED_VIEWS) {
                viewStack.remove(viewStack.size() - 1);
            }
        }
    }

    public int getRememberedViewCount() {
        synchronized(viewStack) {
            return viewStack.size();
        }
    }

    public int getRememberedViewCount(String excludeUri) {
        synchronized(viewStack) {
            int count = 0;
            for (WebViewHistory wvh : viewStack) {
                // An entry is skipped when excludeUri ends with its URI; for example, "/app/home"
                // excludes an entry "home".
                if (!excludeUri.endsWith(wvh.getUri())) {
                    count++;
                }
            }
            return count;
        }
    }

    public List<WebViewHistory> getRememberedViews() {
        // Returns a snapshot so callers can iterate without holding the viewStack lock.
        List<WebViewHistory> copy = new ArrayList<WebViewHistory>();
        synchronized(viewStack) {
            copy.addAll(viewStack);
        }
        return copy;
    }

    public List<WebViewHistory> getRememberedViews(String excludeUri) {
        List<WebViewHistory> copy = new ArrayList<WebViewHistory>();
        synchronized(viewStack) {
            for (WebViewHistory wvh : viewStack) {
                if (!excludeUri.endsWith(wvh.getUri())) {
                    copy.add(wvh);
                }
            }
        }
        return copy;
    }

}
