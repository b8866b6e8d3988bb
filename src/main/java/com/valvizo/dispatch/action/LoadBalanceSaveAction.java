/*
 * Persists the load balance settings of one print server and routes each request by the button
 * pressed. Save rewrites each balancer's group type and each link's rule key and PPM adjustment in
 * one work unit, add and remove act on a single link, and reset PPM clears counters in the status
 * cache. authorize, validate and execute each read the same button state, and the three string
 * fields from the request are parsed as integers by the do methods. Every path reports through the
 * action message and returns to the load balance edit action, so the screen is reloaded.
 */
package com.valvizo.dispatch.action;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.LoadBalanceGroupDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.exception.AppException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ACLCode;
import com.valvizo.types.LoadBalanceGroupType;
import com.valvizo.types.RegExPattern;
import com.valvizo.validator.Validator;
import com.valvizo.value.LoadBalanceGroup;
import com.valvizo.value.PrintQueue;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.SaveButtonTag;

import java.util.Iterator;
import java.util.List;

/**
 * Handles persisting (including creating and deleting) load balance queue data.
 */
public class LoadBalanceSaveAction extends LoadBalanceBaseAction {

  /**
   * Button names shared by authorize, validate and execute; the plain save button is detected
   * through SaveButtonTag instead.
   */
  public static final String ACTION_KEY_ADD_TO_GROUP = "addToGroup";
  public static final String ACTION_KEY_REMOVE_FROM_GROUP = "removeFromGroup";
  public static final String ACTION_KEY_RESET_PPM = "resetPPM";

  /**
   * Kept as request strings; "-1" is the no-selection value that validate refuses, and the do
   * methods parse them with Integer.parseInt.
   */
  private String printServerKey = null;
  private String loadBalancerQueueNo = null;
  private String loadBalancedQueueNo = null;

  public String getPrintServerKey() {
    return printServerKey;
  }

  public void setPrintServerKey(String printServerKey) {
    this.printServerKey = printServerKey;
  }

  public String getLoadBalancerQueueNo() {
    return loadBalancerQueueNo;
  }

  public void setLoadBalancerQueueNo(String loadBalancerQueueNo) {
    this.loadBalancerQueueNo = loadBalancerQueueNo;
  }

  public String getLoadBalancedQueueNo() {
    return loadBalancedQueueNo;
  }

  public void setLoadBalancedQueueNo(String loadBalancedQueueNo) {
    this.loadBalancedQueueNo = loadBalancedQueueNo;
  }

  @Override
  public boolean authorize() {
    /*
     * Authorize save load balance
     */
    boolean isAnyButton = ButtonTag.isPressed(getWebRequestData(), ACTION_KEY_ADD_TO_GROUP) ||
        ButtonTag.isPressed(getWebRequestData(), ACTION_KEY_REMOVE_FROM_GROUP) ||
        ButtonTag.isPressed(getWebRequestData(), ACTION_KEY_RESET_PPM);
    // These three buttons need an administrator with write access to agents, and a missing token
    // denies access; any other request, including the plain save, uses the standard save check.
    if (isAnyButton) {
      ValviZoUserToken token = getWebContext().getLoggedInUserToken();
      return (token != null && token.getMembership().isAdmin() && token.getMembership().hasWriteAccess(ACLCode.AGENTS));
    } else {
      return performStandardSaveAuthorization();
    }
  }

  @Override
  public boolean validate() {
    /*
     * Validate print server key and return to action page if problem
     */
    Validator v = new Validator();
    // Checked for every button because every branch of execute parses printServerKey.
    v.check(((printServerKey != null) && !(printServerKey.equals(String.valueOf(-1)))), "A valid print server must be specified");
    /*
     * Validate remove and add actions and return to action page if problem
     */
    boolean isAddOrRemove = ButtonTag.isPressed(getWebRequestData(), ACTION_KEY_ADD_TO_GROUP) ||
        ButtonTag.isPressed(getWebRequestData(), ACTION_KEY_REMOVE_FROM_GROUP);
    // Only add and remove read both queue fields, so both are checked only then; save reads
    // per-row arrays, and reset PPM reads loadBalancerQueueNo only when that parameter was posted.
    if (isAddOrRemove == true) {
      v.check(((loadBalancedQueueNo != null) && !(loadBalancedQueueNo.equals(String.valueOf(-1)))), "A valid load balanced print queue must be specified");
      v.check(((loadBalancerQueueNo != null) && !(loadBalancerQueueNo.equals(String.valueOf(-1)))), "A valid load balancer print queue must be specified");
    }
    return (checkValidator(v));
  }

  @Override
  public Dispatchable execute() {
    /*
     * For individual save send to appropriate method
     */
    try {
      // Save is tested first, so if several buttons arrive together the save wins and only one
      // operation runs.
      if (SaveButtonTag.isPressed(getWebRequestData())) {
        doSave();
      } else if (ButtonTag.isPressed(getWebRequestData(), ACTION_KEY_ADD_TO_GROUP)) {
        doAdd();
      } else if (ButtonTag.isPressed(getWebRequestData(), ACTION_KEY_REMOVE_FROM_GROUP)) {
        doRemove();
      } else if (ButtonTag.isPressed(getWebRequestData(), ACTION_KEY_RESET_PPM)) {
        doResetPPM();
      } else {
        doInformNothingDone();
      }
    } catch (Exception ex) {
      // Any failure, including a NumberFormatException from parsing, becomes a message instead of
      // propagating, and the edit screen is still returned.
      getActionMessage().addToNegativeContent("Error persisting load balance data.", ex);
    }
    /*
     * Reload the screen
     */
    return (getDispatchable(LoadBalanceEditAction.class));
  }

  /**
   * Row pos of queueNoCOLONqruleKey, loadBalancerQueueNo and ppmAdjust describes one link, while
   * the two loadBalanceGroup arrays pair each balancer queue with its group type. Both kinds of
   * update share one work unit.
   */
  public void doSave() throws Exception {
    int printServerKeyInt = (Integer.parseInt(printServerKey));
    LoadBalanceGroupDataBean lbgDataBean = new LoadBalanceGroupDataBean();
    PrintQueueDataBean printQueueDataBean = new PrintQueueDataBean();
    // A missing row parameter is a user message, not an exception, and no work unit is opened.
    if (!(getWebRequestData().hasParameter("queueNoCOLONqruleKey"))) {
      getActionMessage().addToNegativeContent("No load balance settings to save.");
      return;
    }
    String[] queueNoCOLONqruleKeyArray = getWebRequestData().getParameterArray("queueNoCOLONqruleKey");
    String[] loadBalancerQueueNoArray = getWebRequestData().getParameterArray("loadBalancerQueueNo");
    String[] ppmAdjustArray = getWebRequestData().getParameterArray("ppmAdjust");
    String[] loadBalanceGroupQueueNoArray = getWebRequestData().getParameterArray("loadBalanceGroupQueueNo");
    String[] loadBalanceGroupTypeArray = getWebRequestData().getParameterArray("loadBalanceGroupType");
    // Done before the work unit opens, so a mismatch costs no database work; the two group arrays
    // have their own length and are compared separately.
    if ((queueNoCOLONqruleKeyArray.length != loadBalancerQueueNoArray.length) || (queueNoCOLONqruleKeyArray.length != ppmAdjustArray.length)) {
      /*
       * The per-queue parameter arrays must line up by position
       */
      throw new AppException("Unexpected length input - failed to proceed on save.");
    }
    if (loadBalanceGroupQueueNoArray.length != loadBalanceGroupTypeArray.length) {
      throw new AppException("Unexpected lenght input - failed to proceed on save.");
    }
    /*
     * Begin database manipulation for save
     */
    SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
    try {
      lbgDataBean.link(sqlWorkUnit);
      printQueueDataBean.link(sqlWorkUnit);
      sqlWorkUnit.begin();
      /*
       * Update first load balancing queue's selecting mechanism
       */
      for (int pos = 0; pos < loadBalanceGroupQueueNoArray.length; pos++) {
        int loadBalanceGroupQueueNo = Integer.parseInt(loadBalanceGroupQueueNoArray[pos]);
        int loadBalanceGroupType = Integer.parseInt(loadBalanceGroupTypeArray[pos]);
        PrintQueue loadBalancer = printQueueDataBean.getPrintQueue(printServerKeyInt, loadBalanceGroupQueueNo);
        loadBalancer.setLoadBalanceGroupType(LoadBalanceGroupType.find(loadBalanceGroupType));
        printQueueDataBean.persist(loadBalancer);
      }
      /*
       * Save data for linkage
       */
      for (int pos = 0; pos < queueNoCOLONqruleKeyArray.length; pos++) {
        // An entry such as "12:7" gives balanced queue 12 and rule key 7; its balancer comes from
        // the parallel array at the same index.
        String[] queueNoCOLONqruleKey = RegExPattern.PATTERN_COLON.split(queueNoCOLONqruleKeyArray[pos]);
        int loadBalancedQueueNo = Integer.parseInt(queueNoCOLONqruleKey[0]);
        Integer qruleKey = new Integer(queueNoCOLONqruleKey[1]);
        int loadBalancerQueueNo = Integer.parseInt(loadBalancerQueueNoArray[pos]);
        // A blank PPM becomes 0, and a non-numeric one also becomes 0 but adds a warning; the row
        // is still saved, so one bad PPM does not stop the save.
        int ppmAdjust = 0;
        try {
          // Ignore input and substitute ZERO if missing or non-numeric
          if (ppmAdjustArray[pos].trim().length() > 0) {
            ppmAdjust = Integer.parseInt(ppmAdjustArray[pos]);
          }
        } catch (NumberFormatException ex) {
          getActionMessage().addToNegativeContent("Only whole numbers are allowed for PPM: substituted ZERO.");
        }
        LoadBalanceGroup lbg = lbgDataBean.getLoadBalanceGroup(printServerKeyInt, loadBalancerQueueNo, loadBalancedQueueNo);
        // A rule key of -1 is stored as null, clearing the rule; any other value, such as 7, is
        // stored as given.
        lbg.setQruleKey((qruleKey.intValue() == -1) ? null : qruleKey);
        lbg.setPpmAdjust(ppmAdjust);
        lbgDataBean.persist(lbg);
      }
      getActionMessage().addToPositiveContent("Load balance settings have been saved.");
    } catch (Exception ex) {
      // Marks the unit for rollback so every row's changes are dropped when end() runs in finally,
      // then rethrows so execute reports the error.
      sqlWorkUnit.rollbackOnEnd();
      throw (ex);
    } finally {
      sqlWorkUnit.end();
    }
  }

  /**
   * Builds a new link with both sides on the selected print server; unlike doSave, no work unit is
   * linked, so this is a single persist.
   */
  public void doAdd() throws Exception {
    int printServerKeyInt = (Integer.parseInt(printServerKey));
    LoadBalanceGroupDataBean lbgDataBean = new LoadBalanceGroupDataBean();
    int loadBalancerQueueNoInt = (Integer.parseInt(loadBalancerQueueNo));
    int loadBalancedQueueNoInt = (Integer.parseInt(loadBalancedQueueNo));
    /*
     * Produce the new load balance group link
     */
    LoadBalanceGroup lbg = new LoadBalanceGroup();
    lbg.setLoadBalancerPrintServerKey(printServerKeyInt);
    lbg.setLoadBalancedPrintServerKey(printServerKeyInt);
    lbg.setLoadBalancerQueueNo(loadBalancerQueueNoInt);
    lbg.setLoadBalancedQueueNo(loadBalancedQueueNoInt);
    /*
     * Add to group
     */
    lbgDataBean.persist(lbg);
    getActionMessage().addToPositiveContent("Load balance queue has been added.");
  }

  /**
   * Removal is a soft delete: the link is looked up by server, balancer and balanced queue,
   * flagged deleted and persisted again.
   */
  public void doRemove() throws Exception {
    int printServerKeyInt = (Integer.parseInt(printServerKey));
    LoadBalanceGroupDataBean lbgDataBean = new LoadBalanceGroupDataBean();
    int loadBalancerQueueNoInt = (Integer.parseInt(loadBalancerQueueNo));
    int loadBalancedQueueNoInt = (Integer.parseInt(loadBalancedQueueNo));
    /*
     * Look up the existing link and mark it deleted
     */
    LoadBalanceGroup lbg = lbgDataBean.getLoadBalanceGroup(printServerKeyInt, loadBalancerQueueNoInt, loadBalancedQueueNoInt);
    lbg.setDeleted(true);
    lbgDataBean.persist(lbg);
    getActionMessage().addToPositiveContent("Load balance queue has been removed.");
  }

  public void doResetPPM() throws Exception {
    int printServerKeyInt = (Integer.parseInt(printServerKey));
    // Tests the request parameter rather than the field, because validate does not check
    // loadBalancerQueueNo for this button.
    if (getWebRequestData().hasParameter("loadBalancerQueueNo")) {
      int loadBalancerQueueNoInt = (Integer.parseInt(loadBalancerQueueNo));
      LoadBalanceGroupDataBean lbgDataBean = new LoadBalanceGroupDataBean();
      List<LoadBalanceGroup> lbgList = lbgDataBean.getLoadBalanceGroups(printServerKeyInt, loadBalancerQueueNoInt);
      // Collects each link's balanced queue number; links to queues 3 and 8 give [3, 8]. The array
      // is sized from the list, so every slot is filled.
      int[] queueNoArray = new int[lbgList.size()];
      Iterator<LoadBalanceGroup> lbgIterator = lbgList.iterator();
      int pos = 0;
      while (lbgIterator.hasNext()) {
        LoadBalanceGroup nextLBG = lbgIterator.next();
        queueNoArray[pos] = nextLBG.getLoadBalancedQueueNo();
        pos++;
      }
      CacheManager.getPrintQueueStatusCache().resetPageCounts(printServerKeyInt, queueNoArray);
      getActionMessage().addToPositiveContent("Page counters for the load balancer have been reset.");
    } else {
      /*
       * Reset page counts for every load balancer on the print server
       */
      CacheManager.getPrintQueueStatusCache().resetPageCounts(printServerKeyInt);
      getActionMessage().addToPositiveContent("Page counters for the print server load balancers have been reset.");
    }
  }

  public void doInformNothingDone() {
    getActionMessage().addToNegativeContent("Invalid command input: No changes were saved.");
  }

}
