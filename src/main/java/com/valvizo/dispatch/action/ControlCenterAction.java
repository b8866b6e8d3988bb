/*
 * Collects the data for the administrator control center page. authorize() checks that the
 * logged-in user is an administrator and records read and write flags for each area from the
 * membership ACLs. execute() then loads print servers, allowed server queues, allowed PayPoints,
 * the devices tied to those PayPoints, and mobile service accounts, keeping each result in a field
 * that the view reads through the getters. authorize must run first, because execute passes the
 * token it stored to the queue and PayPoint lookups. Most queries share one SqlWorkUnit that is
 * ended in a finally block, and a caught failure in one lookup adds an error message while the
 * later lookups still run.
 */
package com.valvizo.dispatch.action;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.CPadTouchscreenDataBean;
import com.valvizo.databean.ObvarenDataBean;
import com.valvizo.databean.ClientSettingsDataBean;
import com.valvizo.databean.MobileServiceDataBean;
import com.valvizo.databean.NetLinkDataBean;
import com.valvizo.databean.NetZcomDataBean;
import com.valvizo.databean.PayStationDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.databean.ServerQueueDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.ServerQueuesData;
import com.valvizo.key.ValviZoKey;
import com.valvizo.key.YMD;
import com.valvizo.paypoint.PayPointManager;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ACLCode;
import com.valvizo.types.MobileServiceType;
import com.valvizo.util.DateUtil;
import com.valvizo.value.CPadTouchscreen;
import com.valvizo.value.Obvaren;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.MobileServiceAccount;
import com.valvizo.value.NetLink;
import com.valvizo.value.NetZcom;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayStation;
import com.valvizo.value.PrintServer;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * Description: Responsible for retreiving data used to populate the
 * controlCenterView
 * 
 */
public class ControlCenterAction extends WebAction {

  /**
   * Set by authorize and read by execute to filter queues and PayPoints, so it stays null if
   * execute runs without a prior successful authorize.
   */
  private ValviZoUserToken loggedInUserToken = null;

  // Agents require READ or READ_WRITE
  private boolean hasAgentReadAccess = false;

  /**
   * Every flag starts false, so a request rejected before the ACL checks leaves every area
   * unreadable and read-only.
   */
  private boolean hasAgentWriteAccess = false;

  // PayPoint requires READ or WRITE
  private boolean hasPayPointReadAccess = false;

  private boolean hasPayPointWriteAccess = false;

  // PayStation requires READ or WRITE
  private boolean hasPayStationReadAccess = false;

  private boolean hasPayStationWriteAccess = false;

  // Web Client requires READ or WRITE
  private boolean hasWebClientReadAccess = false;

  private boolean hasWebClientWriteAccess = false;

  // Copier requires READ or WRITE
  private boolean hasCopierReadAccess = false;

  private boolean hasCopierWriteAccess = false;

  /**
   * Holds only the server queues that the logged-in user is allowed to see.
   */
  private ServerQueuesData serverQueuesData = null;

  /**
   * The keys of these PayPoints restrict every device list loaded after it, so its contents decide
   * which devices appear.
   */
  private List<PayPoint> payPointList = null;

  private List<PayStation> payStationList = null;

  private List<ClientSettings> clientSettingsList = null;

  private List<NetLink> netlinkList = null;

  private List<Obvaren> obvarenList = null;

  private List<NetZcom> netzcomList = null;

  private List<CPadTouchscreen> cpadList = null;

  private List<MobileServiceAccount> mobileServiceAccounts = null;

  /**
   * Keyed by print server key and built fresh by each execute; it may be partly filled if loading
   * stopped partway.
   */
  private Map<Integer, PrintServer> allPrintServers = null;

  public ValviZoUserToken getLoggedInUserToken() {
    return loggedInUserToken;
  }

  public boolean isAgentReadAccess() {
    return hasAgentReadAccess;
  }

  public boolean isAgentWriteAccess() {
    return hasAgentWriteAccess;
  }

  public boolean isPayPointReadAccess() {
    return hasPayPointReadAccess;
  }

  public boolean isPayPointWriteAccess() {
    return hasPayPointWriteAccess;
  }

  public boolean isPayStationReadAccess() {
    return hasPayStationReadAccess;
  }

  public boolean isPayStationWriteAccess() {
    return hasPayStationWriteAccess;
  }

  public boolean isWebClientReadAccess() {
    return hasWebClientReadAccess;
  }

  public boolean isWebClientWriteAccess() {
    return hasWebClientWriteAccess;
  }

  public boolean isCopierReadAccess() {
    return hasCopierReadAccess;
  }

  public void setCopierReadAccess(boolean newCopierReadAccess) {
    hasCopierReadAccess = newCopierReadAccess;
  }

  public boolean isCopierWriteAccess() {
    return hasCopierWriteAccess;
  }

  public void setCopierWriteAccess(boolean newCopierWriteAccess) {
    hasCopierWriteAccess = newCopierWriteAccess;
  }

  public ServerQueuesData getServerQueuesData() {
    return serverQueuesData;
  }

  /**
   * @return the PayPoint list if it exists
   */
  public List<PayPoint> getPayPointList() {
    return payPointList;
  }

  /**
   * @return the ReleaseStation list if it exists
   */
  public List<PayStation> getPayStationList() {
    return payStationList;
  }

  /**
   * @return the Web Client settings list if it exists
   */
  public List<ClientSettings> getClientSettingsList() {
    return clientSettingsList;
  }

  /**
   * @return the NetLink device list if it exists
   */
  public List<NetLink> getNetlinkList() {
    return netlinkList;
  }

  /**
   * @return the Obvaren device list if it exists
   */
  public List<Obvaren> getObvarenList() {
    return obvarenList;
  }

  /**
   * @return the NetZcom device list if it exists
   */
  public List<NetZcom> getNetzcomList() {
    return netzcomList;
  }

  /**
   * @return the CPadTouchscreen device list if it exists
   */
  public List<CPadTouchscreen> getCpadList() {
    return cpadList;
  }

  /**
   * @return the mobile service connector list if it exists
   */
  public List<MobileServiceAccount> getMobileServiceAccounts() {
    return mobileServiceAccounts;
  }

  /**
   * @return the PrintServers by key if they exist
   */
  public Map<Integer, PrintServer> getAllPrintServers()
  {
    return allPrintServers;
  }

  /**
   * Read from the license cache on every call rather than stored, so the view always sees the
   * current key.
   */
  public ValviZoKey getLicenseKey() {
    return CacheManager.getLicenseDataCache().getLicenseData().getValviZoKey();
  }

  /**
   * Description: Authorize will determine what Control Center data is
   * displayable for a given User.
   * 
   * @return TRUE If user can log in, FALSE if they have to log in again
   *         (session timed out)
   * 
   */

  public boolean authorize() {

    // Kept in a field because execute needs the same token later.
    loggedInUserToken = getWebContext().getLoggedInUserToken();

    if (loggedInUserToken == null) {
      // Not logged in
      return false;
    }
    if (!loggedInUserToken.getMembership().isAdmin()) {
      // No admin, so no control center.
      return false;
    }

    // Note: the viewing of archive reprints is not authorized here. The
    // reprint archive ACL is only checked because the menu and control center
    // need it to know how much to display.
    hasAgentReadAccess = loggedInUserToken.getMembership().hasReadAccess(
        ACLCode.AGENTS)
        || loggedInUserToken.getMembership().hasReadAccess(
            ACLCode.REPRINT_ARCHIVE);
    // Agent write access checks only the AGENTS ACL, while read access also accepts
    // REPRINT_ARCHIVE, so a user with only reprint archive read sees agents without write
    // controls.
    hasAgentWriteAccess = loggedInUserToken.getMembership().hasWriteAccess(
        ACLCode.AGENTS);
    hasPayPointReadAccess = loggedInUserToken.getMembership().hasReadAccess(
        ACLCode.PAY_POINT);
    hasPayPointWriteAccess = loggedInUserToken.getMembership().hasWriteAccess(
        ACLCode.PAY_POINT);
    hasPayStationReadAccess = loggedInUserToken.getMembership().hasReadAccess(
        ACLCode.PAY_STATION);
    hasPayStationWriteAccess = loggedInUserToken.getMembership().hasWriteAccess(
        ACLCode.PAY_STATION);
    hasWebClientReadAccess = loggedInUserToken.getMembership().hasReadAccess(
        ACLCode.WEB_CLIENT);
    hasWebClientWriteAccess = loggedInUserToken.getMembership().hasWriteAccess(
        ACLCode.WEB_CLIENT);
    hasCopierReadAccess = loggedInUserToken.getMembership().hasReadAccess(
        ACLCode.COPIER);
    hasCopierWriteAccess = loggedInUserToken.getMembership().hasWriteAccess(
        ACLCode.COPIER);

    // authorization has passed, continue with this action
    return true;
  }

  /**
   * Description: Nothing is submitted via form, so validation does nothing.
   * 
   * @return always TRUE
   * 
   */
  public boolean validate() {
    // Nothing is physically submitted by the
    // form, so validation does nothing.
    return true;
  }

  /**
   * Description: Performs all fetching of data required to view and/or modify
   * the control center.
   * 
   * @return Returns a WebView
   * 
   */
  public Dispatchable execute() {

    // A new unit of work is opened for this request; the finally block below always ends it, even
    // when a lookup throws.
    SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();

    try {
      sqlWorkUnit.beginUnchecked();

      // 1. Get basic server data.
    
    try {
      // This bean, like the mobile service beans, is created without the shared work unit.
      PrintServerDataBean printServerDataBean = new PrintServerDataBean();
      List<PrintServer> printServerList = printServerDataBean.getAllPrintServers();
      allPrintServers = new HashMap<Integer, PrintServer>();
      PrintServer ps = null;
      for (Iterator<PrintServer> i = printServerList.iterator(); i.hasNext();) {
        ps = i.next();
        // Only servers whose mobile service account key is greater than 5 go through this
        // re-pointing step; the others are added to the map unchanged.
        if (ps.getMobileServiceAccountKey() > 5){
          try {
            MobileServiceAccount mobileServiceAccount = null;
            MobileServiceDataBean mobileServiceDataBean = new MobileServiceDataBean();
            List<MobileServiceAccount> serviceAccountList = mobileServiceDataBean.getAllMobileServiceForServer(ps.getKey());
            // Looks up the account by the server's stored key; a null result starts a scan of the
            // accounts registered for this server.
            mobileServiceAccount = mobileServiceDataBean.getMobileServiceAccount(ps.getMobileServiceAccountKey());
            if (mobileServiceAccount == null){
              for (int j = 0; j < serviceAccountList.size(); j++) {
                mobileServiceAccount = serviceAccountList.get(j);
                // The first production account of type netZcoreCloudService wins; if none matches,
                // the server keeps its key and is not persisted.
                if (mobileServiceAccount.isProd()
                    && mobileServiceAccount.getMobileServiceType() == MobileServiceType.netZcoreCloudService) {
                  ps.setMobileServiceAccountKey(mobileServiceAccount.getMobileServiceType().getKey());
                  // persist returns the saved server, which replaces ps so the map holds the
                  // persisted instance.
                  ps = printServerDataBean.persist(ps);
                  break;
                }
              }
            }else{
              // When the stored key resolves, the key is rewritten to that account's service-type
              // key and the server is saved.
              ps.setMobileServiceAccountKey(mobileServiceAccount.getMobileServiceType().getKey());
              ps = printServerDataBean.persist(ps);
            }
          }
          catch (Exception exMobileService) {
            // Failures in the re-pointing step are only logged at debug level, and the server is
            // still added to the map with whatever key it has.
            if (log.isDebugEnabled()){
              log.debug("Ex when trying to update the Mobile Service: " + exMobileService.toString());
            }
            
          }
           

        }
        
        // A later server with the same key would replace an earlier one.
        allPrintServers.put(ps.getKey(), ps);
      }
    }
    catch (Exception ex) {
      // allPrintServers may be partly filled here, since the map is created before the loop
      // starts.
      getActionMessage().addToNegativeContent(
          "Failed to retrieve print server information", ex);
    }

    // Filled only by the PayPoint lookup; if that lookup fails, the list stays empty and each
    // device query runs with no keys.
    ListStringData payPointKeys = new ListStringData();

    try {
      // Queue lookup uses the shared work unit and the user token stored by authorize.
      ServerQueueDataBean serverQueueData = new ServerQueueDataBean(
          sqlWorkUnit);
      // Gets a list of server queues for all allowed server queues
      serverQueuesData = serverQueueData
          .getAllowedServerQueuesData(loggedInUserToken);
    }
    catch (Exception ex) {
      getActionMessage().addToNegativeContent(
          "Failed to retrieve print server information", ex);
    }

      try {
        // Must run before the device lookups below, because they all read payPointKeys.
        payPointList = new PayPointManager().getAllowedPayPoints(
            loggedInUserToken, sqlWorkUnit);
        Iterator<PayPoint> ppListIter = payPointList.iterator();

        while (ppListIter.hasNext()) {

          PayPoint pp = ppListIter.next();
          payPointKeys.add(pp.getKey());
        }
      }
      catch (DataAccessException ex) {
        getActionMessage().addToNegativeContent(
          "Failed to retrieve PayPoint information", ex);
      }

      try {
        PayStationDataBean paystationData = new PayStationDataBean(
            sqlWorkUnit);
        // Every device list from here on is restricted to the allowed PayPoints' keys, which keeps
        // it to what this user may see.
        payStationList = paystationData
            .getAllPayStationsForPayPoints(payPointKeys);
      }
      catch (DataAccessException ex) {
        getActionMessage().addToNegativeContent(
            "Failed to retrieve ReleaseStation information", ex);
      }

      try {
        ClientSettingsDataBean clientSettingsData = new ClientSettingsDataBean(
            sqlWorkUnit);
        clientSettingsList = clientSettingsData
            .getAllClientSettingsForPayPoints(payPointKeys);
      }
      catch (DataAccessException ex) {
        getActionMessage().addToNegativeContent(
            "Failed to retrieve Web Client information", ex);
      }

      try {
        NetLinkDataBean netlinkDataBean = new NetLinkDataBean(sqlWorkUnit);
        netlinkList = netlinkDataBean
            .getAllNetLinksForPayPoints(payPointKeys);
      }
      catch (DataAccessException ex) {
        getActionMessage().addToNegativeContent(
            "Failed to retrieve NetLink device information", ex);
      }

      try {
        ObvarenDataBean obvarenDataBean = new ObvarenDataBean(sqlWorkUnit);
        obvarenList = obvarenDataBean
            .getAllObvarenDevicesForPayPoints(payPointKeys);
      }
      catch (DataAccessException ex) {
        getActionMessage().addToNegativeContent(
            "Failed to retrieve Obvaren device information", ex);
      }

      try {
        NetZcomDataBean netzcomDataBean = new NetZcomDataBean(sqlWorkUnit);
        netzcomList = netzcomDataBean
            .getAllNetZcomsForPayPoints(payPointKeys);
      }
      catch (DataAccessException ex) {
        getActionMessage().addToNegativeContent(
            "Failed to retrieve NetZcom device information", ex);
      }

      try {
        CPadTouchscreenDataBean cpadDataBean = new CPadTouchscreenDataBean(
            sqlWorkUnit);
        cpadList = cpadDataBean
            .getAllCPadTouchscreensForPayPoints(payPointKeys);
      }
      catch (DataAccessException ex) {
        getActionMessage()
            .addToNegativeContent(
                "Failed to retrieve CPad touchscreen device information",
                ex);
      }

      try {
        // Unlike the device lists, this loads every mobile service account, not only those tied to
        // allowed PayPoints.
        mobileServiceAccounts = new MobileServiceDataBean().getAllMobileServiceAccounts();
      }
      catch (DataAccessException ex) {
        getActionMessage()
            .addToNegativeContent(
                "Failed to retrieve mobile service connector information",
                ex);
      }
    }
    finally {
      try {
        // An error while ending the unit is ignored so that the page is still returned.
        sqlWorkUnit.end();
      }
      catch (DataAccessException ignore) {
        ;
      }
    }

    // Added after the work unit has ended; it reads only the cached license data.
    addExpirationWarning();

    return WebView.controlCenterView;
  }
  
  /**
   * Adds at most one license message to the negative content, choosing the text from the number of
   * days left before the key expires.
   */
  private void addExpirationWarning()
  {
    ValviZoKey valviZoKey = CacheManager.getLicenseDataCache()
        .getLicenseData()
        .getValviZoKey();

    // YMD months start at 1 and Calendar months at 0, so month 3 becomes 2, which is March.
    YMD keyExpDate = valviZoKey.getExpirationDate();
    Calendar keyExpCal = new GregorianCalendar(keyExpDate.year,
        keyExpDate.month - 1, keyExpDate.day);

    // The whole-day difference from now to the expiry date is computed by DateUtil.
    int daysDiff = DateUtil.calcDateDifference(Calendar.DATE, new Date(),
        keyExpCal.getTime());
    
    // With a valid key, 0 days gives the tonight warning, 1 or 2 days give the "just" warning, 3
    // to 29 days give the plain count, and 30 or more give no message; for example, 2 gives
    // "expires in just 2 days!" and 45 gives nothing. A negative count or an invalid key gives the
    // expired message.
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
