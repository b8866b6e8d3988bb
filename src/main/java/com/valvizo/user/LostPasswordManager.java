/*
 * Issues, checks and retires password-reset keys for accounts found by email address. A request is
 * built from the user's account ID and key. Its lookup key is saved on the user record through the
 * data bean and also kept, with its expiry, in an in-memory map. generateLostPasswordRequest then
 * mails an HTML link carrying the key, while generateLostPasswordRequestOnly returns the key to
 * the caller. Later checks need both a stored user matching the key and an unexpired map entry, so
 * keys issued before a restart no longer pass; consumeLostPasswordRequest clears both stores and
 * extendExpiryTime pushes back a live request's expiry.
 */
package com.valvizo.user;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.dispatch.action.Action;
import com.valvizo.system.Email;
import com.valvizo.system.SystemProperties;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.SystemPolicy;
import com.valvizo.webaction.user.UserLostPasswordConfirmAction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LostPasswordManager {
    //~ Static Constants -------------------------------------------------------

    static final Logger log = LoggerFactory.getLogger(LostPasswordManager.class);

    /**
     * One instance is created when the class loads, and the constructor is private, so every
     * caller shares the same request map.
     */
    private static final LostPasswordManager instance = new LostPasswordManager(
        );

    //~ Instance Variables -----------------------------------------------------

    // the requests as issued, with their expiry time, by lookup key; expired ones are dropped
    // as new ones come in
    private final Map<String, LostPasswordRequest> keyToResetRequestMap = new ConcurrentHashMap<>(
        );
    /**
     * Passed to LostPasswordRequest.extendExpiryTime on each extension; its unit is decided by
     * that class.
     */
    private static final int                       EXTEND_EXPIRY_TIME   = 30;

    //~ Constructors -----------------------------------------------------------

    private LostPasswordManager() {
    }

    //~ Methods ----------------------------------------------------------------

    /**
     * Gets the single instance of LostPasswordManager from the JVM
     *
     * @return singleton instance
     */
    public static LostPasswordManager getInstance() {
        return instance;
    }

    /**
     * This method creates a Lost Password request for the given user
     *
     * @param userEmail
     * @param clientLocationId location to direct to when clicking on the link in the email
     * @return error message or empty for no errors
     */
    public String generateLostPasswordRequest(
        String userEmail, String clientLocationId
    ) {
        ValviZoUser            user = null;

        // A failed lookup and an unknown address return the same message, so the caller cannot
        // tell them apart.
        try {
            user = new ValviZoUserDataBean().getUserByEmail(userEmail);
        } catch (Exception ex) {
            return "Unable to find an account with the given email address.";
        }

        if (user == null) {
            return "Unable to find an account with the given email address.";
        }

        LostPasswordRequest lostPasswordRequest = new LostPasswordRequest(
                user.getAccountID(), user.getKey()
            );

        try {
            ValviZoUserDataBean dataBean = new ValviZoUserDataBean();

            // The key is saved on the user first, then expired entries are pruned and the new one
            // is added, so the map only grows by live requests. If any of these steps throws, the
            // exception is only logged at debug level and the email below is still built with this
            // key.
            user.setLostPasswordKey(lostPasswordRequest.getLookupKey());
            user = dataBean.persist(user);
            keyToResetRequestMap.values().removeIf(LostPasswordRequest::isExpired);
            keyToResetRequestMap.put(lostPasswordRequest.getLookupKey(), lostPasswordRequest);
        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug(
                    "Exception when saving the Lost Password Key: "
                    + ex.toString()
                );
            }
        }

        StringBuilder item = new StringBuilder();

        item.append("https://");
        item.append(SystemProperties.getInstance().getGTXHostname());
        item.append(':');
        item.append(SystemProperties.getInstance().getGTXAdminTLSPort());
        item.append(Action.getActionURI(UserLostPasswordConfirmAction.class));
        item.append('?');
        item.append("key");
        item.append('=');
        item.append(lostPasswordRequest.getLookupKey());
        item.append('&');
        item.append("locationId");
        item.append('=');
        item.append(clientLocationId);

        StringBuilder hyperlink = new StringBuilder();

        // build the href
        hyperlink.append("<a href='");
        // The same URL is used both as the href and as the visible link text.
        hyperlink.append(item.toString());
        hyperlink.append("'>");
        hyperlink.append(item.toString());
        hyperlink.append("</a>");

        // pull data from lost password email text
        SystemPolicy systemPolicy = CacheManager.getSystemPolicyCache(
            ).getSystemPolicy();
        // The template comes from the cached system policy, and ${FirstName}, ${LastName},
        // ${User}, ${Lifetime} and ${Link} are replaced in that order. makeRegExSafe is applied to
        // each placeholder because replaceAll treats its first argument as a regex, where $, { and
        // } have special meaning.
        String       trimmedText = systemPolicy.getLostPasswordEmailText();

        // replace the template with real data
        trimmedText = trimmedText.replaceAll(
                StrUtil.makeRegExSafe("${FirstName}"), user.getFirstName()
            );
        trimmedText = trimmedText.replaceAll(
                StrUtil.makeRegExSafe("${LastName}"), user.getLastName()
            );
        trimmedText = trimmedText.replaceAll(
                StrUtil.makeRegExSafe("${User}"), user.getAccountID()
            );
        trimmedText = trimmedText.replaceAll(
                StrUtil.makeRegExSafe("${Lifetime}"),
                String.valueOf(systemPolicy.getLostPasswordLifetime())
            );
        trimmedText = trimmedText.replaceAll(
                StrUtil.makeRegExSafe("${Link}"), hyperlink.toString()
            );
        // The builder is reused here to wrap the filled-in text in a minimal HTML body for the
        // message.
        hyperlink.setLength(0);
        hyperlink.append("<html><body>");
        hyperlink.append(trimmedText);
        hyperlink.append("</body></html>");

        boolean returnValue = Email.getInstance().send(
                userEmail, "Lost Password", hyperlink.toString()
            );

        // An empty string means the email went out; any other return value is a message for the
        // user.
        if (returnValue) {
            return "";
        }

        return "Error sending the email.";
    }

    /**
     * Does the same lookup and saving as generateLostPasswordRequest but sends no email. It
     * returns the lookup key so the caller can deliver it, or null when no user matches the
     * address or saving fails.
     */
    public String generateLostPasswordRequestOnly(
        String userEmail, String clientLocationId
    ) {
        ValviZoUser            user = null;

        try {
            user = new ValviZoUserDataBean().getUserByEmail(userEmail);
        } catch (Exception ex) {
            return null;
        }

        if (user == null) {
            return null;
        }

        LostPasswordRequest lostPasswordRequest = new LostPasswordRequest(
                user.getAccountID(), user.getKey()
            );
        String              lookupKey = lostPasswordRequest.getLookupKey();

        try {
            ValviZoUserDataBean dataBean = new ValviZoUserDataBean();

            user.setLostPasswordKey(lookupKey);
            user = dataBean.persist(user);
            keyToResetRequestMap.values().removeIf(LostPasswordRequest::isExpired);
            keyToResetRequestMap.put(lookupKey, lostPasswordRequest);

            return lookupKey;
        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug(
                    "Exception when saving the Lost Password Key: "
                    + ex.toString()
                );
            }
        }

        return null;
    }

    /**
     * Returns a request only when the data bean still finds a user for the key and the map holds
     * an unexpired entry for it; otherwise it returns null. Any exception is logged at debug level
     * and also yields null.
     */
    private LostPasswordRequest getLostPasswordRequest(String lookupKey) {
        LostPasswordRequest result = null;

        try {
            ValviZoUser user = new ValviZoUserDataBean()
                    .getLostPasswordUser(lookupKey);

            if (user == null) {
                return result;
            }

            // the request as issued, with its expiry time; none once used up or after a restart
            LostPasswordRequest issued = lookupKey == null ? null : keyToResetRequestMap.get(lookupKey);

            // An expired entry found here is not removed; it is pruned the next time a request is
            // issued.
            if (issued != null && !issued.isExpired()) {
                result = issued;
            }
        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug(
                    "Exception when trying to look up the LostPasswordKey: "
                    + ex.toString()
                );
            }
        }

        return result;
    }

    /**
     * True exactly when getLostPasswordRequest finds a live request for the key.
     */
    public boolean isKeyValid(String lookupKey) {
        LostPasswordRequest lostPasswordRequest = getLostPasswordRequest(
                lookupKey
            );

        if (lostPasswordRequest != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns -1 when there is no live request, so callers must check for it before using the
     * value as an account key.
     */
    public int getAccountKey(String lookupKey) {
        LostPasswordRequest lostPasswordRequest = getLostPasswordRequest(
                lookupKey
            );

        if (lostPasswordRequest != null) {
            return lostPasswordRequest.getAccountKey();
        } else {
            return -1;
        }
    }

    /**
     * Clears the key on the stored user so later lookups find no user, then drops the map entry.
     * The null check matters because ConcurrentHashMap rejects null keys. If the lookup or persist
     * throws, the map entry is left in place.
     */
    public void consumeLostPasswordRequest(String lookupKey) {
        try {
            ValviZoUser user = new ValviZoUserDataBean().getLostPasswordUser(
                    lookupKey
                );

            if (user != null) {
                user.setLostPasswordKey(null);
                user = new ValviZoUserDataBean().persist(user);
            }
            if (lookupKey != null) {
                keyToResetRequestMap.remove(lookupKey);
            }
        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug(
                    "Exception when removing the LostPasswordKey: "
                    + ex.toString()
                );
            }
        }
    }

    /**
     * Only a live request is extended; unknown, consumed or expired keys are silently ignored.
     */
    public void extendExpiryTime(String lookupKey) {
        LostPasswordRequest lostPasswordRequest = getLostPasswordRequest(
                lookupKey
            );

        if (lostPasswordRequest != null) {
            lostPasswordRequest.extendExpiryTime(EXTEND_EXPIRY_TIME);
        }
    }
}
