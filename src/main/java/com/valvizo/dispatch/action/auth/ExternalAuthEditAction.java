/*
 * Prepares the edit form for an external authentication entry and its matching auth profile.
 * Without extAuthKey it builds a blank ExternalAuth and AuthProfile for a new entry, taking the
 * type from the authType parameter. With extAuthKey it loads the stored entry and its profile, and
 * records the page in the session's remembered views. The numeric type key then selects the form
 * view, adding driver or crypto lists where those forms need them. Unknown types and load failures
 * return AuthProfileEditAction with error messages, and delete stays allowed only for a stored
 * entry.
 */
package com.valvizo.dispatch.action.auth;

import com.valvizo.databean.AuthProfileDataBean;
import com.valvizo.databean.ExternalAuthDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.types.ACLCode;
import com.valvizo.types.AuthProfileType;
import com.valvizo.types.CryptoType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.value.AuthProfile;
import com.valvizo.value.ExternalAuth;
import com.valvizo.value.ValviZoClass;

import java.util.ArrayList;
import java.util.List;

public class ExternalAuthEditAction extends BaseEditSaveAction {

  public static final String EXT_AUTH_KEY = "extAuthKey";
  public static final String AUTH_TYPE_KEY = "authType";

  /**
   * Supplies System Policy as the ACL code for the inherited edit/save logic.
   */
  @Override
  protected ACLCode getACLCode(){
    return ACLCode.SYSTEM_POLICY;
  }

  /**
   * Users with ValviZo Users write access get the full list. On a DataAccessException the method
   * adds an error message and returns an empty list rather than null.
   */
  public List<ValviZoClass> getPotentialClassList(){
    List<ValviZoClass> potentialClassList = null;
    try {
      // Users with write access to ValviZo Users may choose from the full potential class list;
      // everyone else gets only the user classes.
      if ( getWebContext().getLoggedInUserToken().getMembership().hasWriteAccess(ACLCode.VALVIZO_USERS) ){
        potentialClassList = new ValviZoUserManager().getPotentialClassList(null);
      } else {
        potentialClassList = new ValviZoUserManager().getPotentialUserClassList(null);
      }
    } catch ( DataAccessException ex ){
      String errMsg = "Error occurred while retrieving potential classes: "+ex.getMessage();
      getActionMessage().addToNegativeContent(errMsg, ex);
    }
    if ( potentialClassList == null ){ potentialClassList = new ArrayList<ValviZoClass>(); }
    return potentialClassList;
  }

  public boolean authorize(){
    return performStandardEditAuthorization();
  }

  public boolean validate(){
    // nothing to validate
    return true;
  }

  public Dispatchable execute(){
    WebRequestData webRequestData = getWebRequestData();
    Dispatchable result = null;
    // Zero matches no case in the switch, so it falls to the default error branch unless a real
    // type key replaces it.
    int authType = 0;
    ExternalAuth externalAuth = null;
    AuthProfile authProfile = null;
    if ( !webRequestData.hasParameter(EXT_AUTH_KEY) ){
      // New-entry path: authType must be numeric, because a missing value throws
      // NumberFormatException here.
      authType = Integer.parseInt(webRequestData.getParameter(AUTH_TYPE_KEY));
      externalAuth = new ExternalAuth();
      authProfile = new AuthProfile();
      // The profileType attribute may have been set by an earlier action in the same request.
      // Without it, the new profile keeps its default type.
      if ( webRequestData.hasAttribute("profileType") ){
        AuthProfileType profileType = (AuthProfileType)webRequestData.getAttribute("profileType");
        authProfile.setProfileType(profileType);
      }
      if ( webRequestData.hasParameter("cardSwipeRegEx") ){
        externalAuth.setCardSwipeRegEx(webRequestData.getParameter("cardSwipeRegEx"));
      }
    } else {
      int extAuthKey = Integer.parseInt(webRequestData.getParameter(EXT_AUTH_KEY));
      ExternalAuthDataBean externalAuthDataBean = new ExternalAuthDataBean();
      try {
        externalAuth = externalAuthDataBean.getExternalAuth(extAuthKey);
        // The profile is found by the entry's auth type and key, the same pair
        // AuthProfileSaveAction uses to route here.
        authProfile = new AuthProfileDataBean().getByAuthTypeAndKey(externalAuth.getAuthType(), externalAuth.getKey());
        authType = externalAuth.getAuthType().getKey();
        getWebContext().getSession().rememberView(getActionURI(ExternalAuthEditAction.class, EXT_AUTH_KEY+"="+externalAuth.getKey()), "External Auth: "+externalAuth.getName());
      } catch ( Exception ex ){
        getActionMessage().addToNegativeContent("Failed to edit external authentication entry", ex);
        result = new AuthProfileEditAction();
        externalAuth = new ExternalAuth();
      }
    }
    if ( result == null ){
      List<DatabaseDriver> databaseDrivers = DatabaseDriver.asList();
      // Each case picks a form view. Case 4 also gets database drivers and crypto types, and case
      // 5 gets drivers only.
      switch ( authType ){
        case 3: {
          result = WebView.authExternalCommandEditView;
          break;
        }
        case 4: {
          webRequestData.setAttribute("databaseDrivers", databaseDrivers);
          webRequestData.setAttribute("cryptoTypes", CryptoType.asList());
          result = WebView.authExternalDBQueryEditView;
          break;
        }
        case 5: {
          webRequestData.setAttribute("databaseDrivers", databaseDrivers);
          result = WebView.authExternalDBConnectEditView;
          break;
        }
        case 6: {
          result = WebView.authExternalSSHEditView;
          break;
        }
        // Even on this branch, extAuth and authProfile are still set below, though the result is
        // an action rather than a view.
        default: {
          getActionMessage().addToNegativeContent("Failed to edit external authentication entry.");
          getActionMessage().addToNegativeContent("Reason: Unable to determine external authentication entry type.");
          result = new AuthProfileEditAction();
        }
      }
      webRequestData.setAttribute("extAuth", externalAuth);
      webRequestData.setAttribute("authProfile", authProfile);
    }
    // A loaded entry keeps whatever delete permission the base class set. A new entry, or one that
    // failed to load, always gets delete disabled.
    setAllowDelete(isAllowDelete() && externalAuth.isPersistent());
    return result;
  }

}
