package com.valvizo.dispatch.action;

import com.valvizo.authentication.AuthenticationManager;
import com.valvizo.cache.CacheManager;
import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.WebDispatchSession;
import com.valvizo.dispatch.action.upgrade.UpgradeOrConfigureAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.key.ValviZoKey;
import com.valvizo.key.YMD;
import com.valvizo.servlet.ActiveSessionTracker;
import com.valvizo.upgrade.UpgradeManager;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.SystemPolicy;
import com.valvizo.webaction.user.UserLoginAction;
import com.valvizo.webcheck.WebCheckManager;
import com.valvizo.webcheck.WebUpdateInfo;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Description: Responsible for logging in an administrator user.
 * 
 */

public class AdminLoginAction extends WebAction {
  /**
   * Actions listed here are never used as the post-login jump target, even when requested through
   * the "jump" parameter.
   */
  private static final String[] NON_JUMPABLE_ACTIONS = {
  // Do not jump to the logout action right after logging in
      "/action/LogoutAction"
  };

  /**
 * This method identifies that this Action is the session activator.
 */
public static final boolean isSessionActivator()
  {
    return true;
  }

  /**
   * Authorize will always return true, because even if they aren't already
   * logged in, they can use this action to log in.
   * 
   * @return this method returns true, because anyone can access this action
   *         (they can only become an admin through login validation)
   */
    public boolean authorize() {
    return true;
    }

  /**
   * Validate will ensure that the username and password have been provided.
   * Also, if there is an upgrade in progress while an administrator session is
   * active, the login is refused.
   * 
   * @return this method returns true if validation is successful, otherwise
   *         false
   */
    public boolean validate() {
    boolean validated = true;
    WebRequestData webRequestData = getWebRequestData();

    if (!webRequestData.hasParameter("username")) {
      getActionMessage().addToNegativeContent(
          "Please fill in the login name.");
      validated = false;
    }

    if (!webRequestData.hasParameter("password")) {
      getActionMessage().addToNegativeContent(
          "Please fill in the password.");
      validated = false;
    }

    // Login is refused only when an upgrade is running and an admin session is already active.
    // With no active admin session, login proceeds and execute sends the user to the upgrade
    // action.
    if ((UpgradeManager.getInstance().getContext()).isUpgradeInProgress()
        && ActiveSessionTracker.isAdminSessionActive()) {
      getActionMessage().addToNegativeContent(
          "An upgrade is currently in progress.");
      validated = false;
    } // if upgrade is in progress

    // Check for available updates at most once a week
    boolean updateAvailable = false;
    SystemPolicy systemPolicy = CacheManager.getSystemPolicyCache()
        .getSystemPolicy();
    SystemPolicyDataBean systemPolicyDataBean = new SystemPolicyDataBean();

    try {
      // One week in milliseconds: 1000*60*60*24*7 = 604,800,000. This still fits in an int before
      // it widens to long.
      long week = 1000 * 60 * 60 * 24 * 7;
      // A missing last-check time is backdated two weeks so the age test below passes and the
      // first login runs the update check.
      if (systemPolicy.getLastUpdateCheck() == null) {
        systemPolicy.setLastUpdateCheck(new Timestamp(System
            .currentTimeMillis()
            - (2 * week)));
      }
      Date currentDate = new Date();
      Date eventStartDate = systemPolicy.getLastUpdateCheck();
      // True only when more than seven days have passed since the last check. For example, a check
      // at day 0 reruns on a login at day 7 plus 1 ms, but not at exactly day 7.
      boolean olderThanWeek = currentDate.after(new Date(eventStartDate.getTime() + week));
      if (olderThanWeek) {
        WebUpdateInfo webUpdateInfo = WebCheckManager.getInstance()
            .checkForUpdates();
        if (webUpdateInfo != null && webUpdateInfo.getDescription() != null) {
          log.info("New updates are available: "
              + webUpdateInfo.getDescription());
          updateAvailable = true;
        }
        systemPolicy.setNewUpdateAvaialable(updateAvailable);
        systemPolicy.setLastUpdateCheck(new Timestamp(System
            .currentTimeMillis()));
        systemPolicyDataBean.persist(systemPolicy);
      }

    }
    catch (Exception exWebUpload) {
      // On any failure the check time still moves to now, so a failing check is not retried for
      // another week.
      systemPolicy.setNewUpdateAvaialable(updateAvailable);
      systemPolicy.setLastUpdateCheck(new Timestamp(System
          .currentTimeMillis()));
      if (log.isDebugEnabled()) {
        log.debug("Checking for new updates: " + exWebUpload.getMessage());
      }
      // A failed persist here is swallowed so the update check can never affect the login result.
      try {
        systemPolicyDataBean.persist(systemPolicy);
      }
      catch (Exception ex) {
        // dont do anything here
      }
    }

    // The update check never changes this result. Only a missing name or password, or the upgrade
    // rule above, refuse the login.
    return validated;
  }

  /**
   * Execute will begin the process of authorizing an administrative user.
   * 
   * @return this method returns a view, where if the authorization process
   *         fails, it returns to the login view, if it is successful and it the
   *         user is an administrative role, it sends them to the
   *         RuntimeMessageAction
   */
    public Dispatchable execute() {

    WebRequestData webRequestData = getWebRequestData();
    WebDispatchSession webDispatchSession = getWebContext().getSession();
    LoginRequestToken loginRequestToken = new LoginRequestToken();
    // A single sign-on principal attribute takes precedence over the form fields. In that case no
    // password is set and the token is flagged as an SSO request.
    if (webRequestData.hasAttribute("_sso_principal_key")) {
      loginRequestToken.setUsername((String) webRequestData.getAttribute("_sso_principal_key"));
      loginRequestToken.setSsoLogonRequest(true);
    }
    else {
      loginRequestToken.setUsername(webRequestData.getParameter("username"));
      loginRequestToken.setPassword(webRequestData.getParameter("password"));
    }
    ValviZoUserToken token = null;

    Dispatchable nextView = null;

    try {
      token = new AuthenticationManager().authorizeUser(loginRequestToken);
      if (token == null) {
          nextView = WebView.adminLoginView;
        // Problem: username and password not found in database
          getActionMessage().addToNegativeContent(
            "Login failed for user " +
            loginRequestToken.getUsername());
      }
      else if (!token.getValviZoUser().isActive()) {
        getActionMessage().addToNegativeContent(
            "Authentication failed for user "
                + loginRequestToken.getUsername() + ". User not active");

        // Clearing the token keeps the post-login routing below from running for an inactive user.
        token = null; // We're not logged in!

          nextView = WebView.adminLoginView;
      }
      else if (!token.getMembership().isAdmin()) {
        // this users is not an administrator, forward the user to the user login action
        getWebRequestData().setParameter("sign_in", "signin");
        // Non-admins return here, so they skip the routing below and the license warning. The
        // "sign_in" parameter is set before the hand-off to UserLoginAction.
        return Action.getDispatchable(UserLoginAction.class);

      }
      else { // Login is OK

        // The session is marked as authorized before its idle timeout is applied.
        webDispatchSession.onUserAuthorized(token, webRequestData);

        // Set the idle timeout
        SystemPolicy systemPolicy = CacheManager.getSystemPolicyCache()
            .getSystemPolicy();
        int userSessionTimeout = systemPolicy.getAdminSessionTimeout();
        getWebContext().getSession().setIdleTimeoutInMin(userSessionTimeout);
        // The policy value is in minutes and the servlet session takes seconds, so 30 minutes
        // becomes 1800.
        getWebContext().getHttpSession().setMaxInactiveInterval(
            userSessionTimeout * DateUtil.SECONDS_IN_MINUTE);
      }
    }
    catch (Exception ex) {
      // Any exception during authorization counts as a failed login. The exception message is
      // shown to the user below.
      token = null; // We're not logged in!

        nextView = WebView.adminLoginView;

        if (log.isDebugEnabled()) {
          log.debug("Authentication exception for user "
              + loginRequestToken.getUsername() + ".  Error: "
              + ex.getMessage());
        }

        getActionMessage().addToNegativeContent(
            "Login failed for user " + loginRequestToken.getUsername()
            + ": " + ex.getMessage(), ex);
    }

    if (token != null) {

      // An upgrade in progress overrides both the jump target and the default view.
      if ((UpgradeManager.getInstance().getContext()).isUpgradeInProgress()) {
        nextView = Action.getDispatchable(UpgradeOrConfigureAction.class);
      }
      else if (webRequestData.hasParameter("jump")
          && !StrUtil.arrayContains(NON_JUMPABLE_ACTIONS,
              webRequestData.getParameter("jump"))) {

        log.debug("Redirecting user "
            + token.getValviZoUser().getAccountID() + " to "
            + webRequestData.getParameter("jump"));

          // The jump is honoured only when the requested target is not in NON_JUMPABLE_ACTIONS.
          nextView = WebView.jumpView;
      }
      else {
        nextView = Action
            .getDispatchable(RuntimeMessageAction.class);
      }

    }

    // This runs for every outcome except the non-admin hand-off, including failed logins.
    addExpirationWarning();

      return nextView;
  }
  
  /**
   * Adds a license expiry warning at tiered thresholds: 0 days gives the tonight message, 1–2 days
   * the urgent message, 3–29 days a plain notice, and 30 or more nothing.
   */
  private void addExpirationWarning()
  {
    ValviZoKey valviZoKey = CacheManager.getLicenseDataCache()
        .getLicenseData()
        .getValviZoKey();

    YMD keyExpDate = valviZoKey.getExpirationDate();
    // GregorianCalendar months are zero-based, so month 12 becomes 11, which is December.
    Calendar keyExpCal = new GregorianCalendar(keyExpDate.year,
        keyExpDate.month - 1, keyExpDate.day);

    int daysDiff = DateUtil.calcDateDifference(Calendar.DATE, new Date(),
        keyExpCal.getTime());
    
    // A negative day difference or an invalid key both produce the expired message.
    if (daysDiff >= 0 && valviZoKey.isValid())
    {
      if (daysDiff == 0)
      {
        getActionMessage().addToNegativeContent("The system license key expires tonight at midnight!  Enter a new one today to keep things running smooth.");
      }
      else if (daysDiff < 3)
      {
        getActionMessage().addToNegativeContent("The system license key expires in just " + daysDiff + " days!");
      }
      else if (daysDiff < 30)
      {
        getActionMessage().addToNegativeContent("The system license key expires in " + daysDiff + " days.");
      }
    }
    else
    {
      getActionMessage().addToNegativeContent("The system license key is " +
          "expired.  New print jobs will not be processed until a new " +
          "license key is entered and Agent services are restarted.");
    }
  }
}
