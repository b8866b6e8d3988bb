/*
 * Keeps a process-wide list of live HTTP sessions as the container creates and destroys them, and
 * answers queries over that list. When a session is destroyed, the listener first releases the
 * session's registered web client and stamps an end date on its stored user session record, then
 * removes the session from the list. The static queries read each session's dispatch session
 * attribute to count active users, to detect a logged-in web admin and to compare logged-in web
 * clients with the licensed client count.
 */
package com.valvizo.servlet;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.UserSessionDataBean;
import com.valvizo.dispatch.WebDispatchSession;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.SessionData;
import com.valvizo.value.UserSession;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveSessionTracker implements HttpSessionListener {

    private static Logger log = LoggerFactory.getLogger(ActiveSessionTracker.class);

    /**
     * Static and guarded by the class lock; the listener callbacks take the class lock around each
     * change, as the static getters do, so the two are mutually excluded.
     */
    private static final List<HttpSession> activeSessions = new ArrayList<HttpSession>();

    @Override
    public synchronized void sessionCreated(HttpSessionEvent httpSessionEvent) {
        synchronized (ActiveSessionTracker.class) { activeSessions.add(httpSessionEvent.getSession()); }
    }

    @Override
    public synchronized void sessionDestroyed(HttpSessionEvent httpSessionEvent) {
        // Unregister the client session and remove them from active session list
        String clientKeyStr = (String) httpSessionEvent.getSession().getAttribute("client");
        // The client attribute holds a UUID string. A malformed value, or a failure while
        // unregistering, is swallowed so that the rest of the cleanup still runs.
        if (clientKeyStr != null) {
            try {
                UUID clientKey = UUID.fromString(clientKeyStr);
                CacheManager.getRegisteredWebClientCache().unregisterClient(clientKey);
            } catch (Exception ignore) { /*ignore */ }
        }
        WebDispatchSession webDispatchSession =
                (WebDispatchSession) httpSessionEvent.getSession().getAttribute("_dispatch_session");
        if (webDispatchSession != null) {
            try {
                UserSessionDataBean userSessionData = new UserSessionDataBean();
                // The stored record's id is the base session id followed by the custom suffix.
                // When no record matches, nothing is persisted.
                UserSession userSession = userSessionData.getUserSessionByID(
                        webDispatchSession.getBaseSessionId() + webDispatchSession.getCustomSessionIdSuffix());
                if (userSession != null) {
                    userSession.setSessionEndDate(new Timestamp(System.currentTimeMillis()));
                    userSessionData.persist(userSession);
                }
            } catch (DataAccessException ignored) {  /* ignored */ }
        }
        // Removal comes last, so the session stays listed while its cleanup runs.
        synchronized (ActiveSessionTracker.class) { activeSessions.remove(httpSessionEvent.getSession()); }
    }

    public static synchronized int getActiveSessionCount() {
        return activeSessions.size();
    }

    public static synchronized List<HttpSession> getActiveSessions() {
        // Returns a read-only view backed by the live list rather than a copy, so its contents
        // change as sessions come and go.
        return Collections.unmodifiableList(activeSessions);
    }

    public static synchronized List<WebDispatchSession> getActiveWebDispatchSessions() {
        List<WebDispatchSession> webDispatchSessions = new ArrayList<WebDispatchSession>();
        // Iterating under the class lock keeps the listener from changing the list during the
        // loop, because the listener's add and remove calls take the same lock.
        for (HttpSession session : activeSessions) {
            try {
                // getAttribute throws IllegalStateException on a session that has already been
                // invalidated. Such a session is skipped and the loop carries on.
                WebDispatchSession webDispatchSession = (WebDispatchSession)
                        session.getAttribute("_dispatch_session");
                if (webDispatchSession != null) {
                    webDispatchSessions.add(webDispatchSession);
                }
            } catch (IllegalStateException ex) {
                log.debug("Number of active users: " + webDispatchSessions.size());
            }
        }
            // The count is only logged at debug level. The returned list holds only the sessions
            // that had a dispatch session attribute.
            try {
                if (log.isDebugEnabled()) {
                    log.debug("Number of active users: " + webDispatchSessions.size());
                }
            } catch (Exception ex) {
                if (log.isDebugEnabled()) {
                    log.debug("Exception while displaying number of active users: " + ex.getMessage());
                }
            }

        return webDispatchSessions;
    }

    public static synchronized boolean isAdminSessionActive() {
        boolean adminActive = false;
        try {
            // Re-entering the class lock through getActiveWebDispatchSessions works because Java
            // monitors are reentrant. The method reports true if any dispatch session came through
            // the web admin entry point and has a logged-in user token. An exception ends the
            // scan, and the value found so far is returned.
            List<WebDispatchSession> webDispatchSessionList = ActiveSessionTracker.getActiveWebDispatchSessions();
            if (webDispatchSessionList != null && webDispatchSessionList.size() > 0) {
                for (WebDispatchSession webDispatchSession : webDispatchSessionList) {
                    if (webDispatchSession != null && webDispatchSession.isWebAdminEntryPoint() &&
                            webDispatchSession.getLoggedInUserToken() != null) {
                        adminActive = true;
                    }
                }
            }
        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug("Exception while checking if Admin user is active: " + ex.getMessage());
            }
        }

        return adminActive;
    }

    /**
     * Counts the logged-in web client sessions among the active dispatch sessions.
     *
     * @return number of logged-in web client sessions
     */
    public static synchronized int getWebClientSessionCount() {
        int clientSessionCount = 0;
        try {
            // Only client-entry-point sessions with a logged-in user token are counted, so
            // anonymous sessions are left out. An exception ends the scan, and the count reached
            // so far is returned.
            List<WebDispatchSession> webDispatchSessionList = ActiveSessionTracker.getActiveWebDispatchSessions();
            if (webDispatchSessionList != null && webDispatchSessionList.size() > 0) {
                for (WebDispatchSession webDispatchSession : webDispatchSessionList) {
                    if (webDispatchSession != null && webDispatchSession.isClientUserEntryPoint() &&
                            webDispatchSession.getLoggedInUserToken() != null) {
                        clientSessionCount++;
                    }
                }
            }
        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug("Exception while getting Web Dispatch Session List: " + ex.getMessage());
            }
        }
        return clientSessionCount;
    }

    public static synchronized SessionData getWebClientSessionData() {
        // Pairs the licensed client allowance with the live count. Unlike the counting methods,
        // any exception from the license lookup propagates to the caller.
        int allowedWebClients = CacheManager.getLicenseDataCache().getLicenseData().getValviZoKey().getClientLicenses();
        int currentWebClients = getWebClientSessionCount();
        return new SessionData(allowedWebClients, currentWebClients);
    }
}
