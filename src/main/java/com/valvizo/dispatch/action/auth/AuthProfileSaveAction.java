/*
 * Handles admin requests on the authentication profile list. A request either moves one profile
 * within the order for its profile type, or routes an edit request to the edit action that matches
 * the profile's authentication type. authorize first requires a logged-in admin, then checks the
 * System Policy ACL: read access for a plain edit, write access otherwise. execute tests the
 * request parameters in a fixed priority (MoveTop, MoveBottom, MoveUp, MoveDown, Edit), so only
 * the first one present takes effect. Every path returns a Dispatchable: either a new
 * AuthProfileEditAction carrying a message, or a type-specific edit action that receives its key
 * through a request parameter set here.
 */
package com.valvizo.dispatch.action.auth;

import com.valvizo.databean.AuthProfileDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.WebAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.types.AuthProfileType;
import com.valvizo.types.AuthenticationType;
import com.valvizo.value.AuthProfile;

public class AuthProfileSaveAction extends WebAction {

  /**
   * The value of each Move key is the integer id of the profile to move, not a flag.
   */
  public static final String PROFILE_MOVETOP_PARAMETER_KEY  = "MoveTop";

  public static final String PROFILE_MOVEBOTTOM_PARAMETER_KEY = "MoveBottom";

  public static final String PROFILE_MOVEUP_PARAMETER_KEY   = "MoveUp";

  public static final String PROFILE_MOVEDOWN_PARAMETER_KEY = "MoveDown";

  public static final String PROFILE_EDIT_PARAMETER_KEY     = "Edit";

  /**
   * Integer key resolved with AuthProfileType.findByKey. execute reads it before any branch, so
   * every request, including an Edit, must carry it.
   */
  public static final String PROFILE_TYPE_PARAMETER_KEY     = "ProfileType";

  public boolean authorize(){
    ValviZoUserToken token = getWebContext().getLoggedInUserToken();
    // An anonymous request fails before any membership check.
    if ( token == null ){ return false; }
    if ( token.getMembership().isAdmin() == false ){ return false; }

    // Any Move parameter requires write access, even when the request also carries Edit, because
    // execute acts on a Move before an Edit.
    if ( getWebRequestData().hasParameter(PROFILE_EDIT_PARAMETER_KEY) && hasMoveParameter() == false ){ // editing profile requires read access to System Policy ACL
      // For example, a request with only Edit=12 passes with read access, while Edit=12 plus
      // MoveUp=12 falls to the write check below.
      if ( token.getMembership().hasReadAccess(ACLCode.SYSTEM_POLICY) == false ){ return false; } 
    } else { // reordering requires write access to System Policy ACL
      if ( token.getMembership().hasWriteAccess(ACLCode.SYSTEM_POLICY) == false ){ return false; }
    }
    return true;
  }

  /**
   * Only the presence of the keys counts here; their values are not parsed until execute.
   */
  private boolean hasMoveParameter(){
    WebRequestData webRequestData = getWebRequestData();
    return webRequestData.hasParameter(PROFILE_MOVETOP_PARAMETER_KEY)
        || webRequestData.hasParameter(PROFILE_MOVEBOTTOM_PARAMETER_KEY)
        || webRequestData.hasParameter(PROFILE_MOVEUP_PARAMETER_KEY)
        || webRequestData.hasParameter(PROFILE_MOVEDOWN_PARAMETER_KEY);
  }

  public boolean validate(){
    // nothing to validate
    return true;
  }

  public Dispatchable execute(){
    WebRequestData webRequestData = getWebRequestData();
    Dispatchable result;
    try {
      // A missing or non-numeric ProfileType makes Integer.valueOf throw NumberFormatException,
      // which the DataAccessException handler below does not catch.
      AuthProfileType profileType = AuthProfileType.findByKey(Integer.valueOf(webRequestData.getParameter(PROFILE_TYPE_PARAMETER_KEY)));
      // If several Move keys arrive together, only the first in this chain is applied, so MoveTop
      // wins over MoveDown.
      if ( webRequestData.hasParameter(PROFILE_MOVETOP_PARAMETER_KEY) ){
        int authProfileId = Integer.parseInt(webRequestData.getParameter(PROFILE_MOVETOP_PARAMETER_KEY));
        new AuthProfileDataBean().moveToTopByKey(authProfileId, profileType);
        // All four reorder branches end the same way: a fresh AuthProfileEditAction plus the same
        // positive message.
        result = new AuthProfileEditAction();
        getActionMessage().addToPositiveContent("Authentication Order successfully changed.");
      } else if ( webRequestData.hasParameter(PROFILE_MOVEBOTTOM_PARAMETER_KEY) ){
        int authProfileId = Integer.parseInt(webRequestData.getParameter(PROFILE_MOVEBOTTOM_PARAMETER_KEY));
        new AuthProfileDataBean().moveToBottomByKey(authProfileId, profileType);
        result = new AuthProfileEditAction();
        getActionMessage().addToPositiveContent("Authentication Order successfully changed.");
      } else if ( webRequestData.hasParameter(PROFILE_MOVEUP_PARAMETER_KEY) ){
        int authProfileId = Integer.parseInt(webRequestData.getParameter(PROFILE_MOVEUP_PARAMETER_KEY));
        new AuthProfileDataBean().moveUpByKey(authProfileId, profileType);
        result = new AuthProfileEditAction();
        getActionMessage().addToPositiveContent("Authentication Order successfully changed.");
      } else if ( webRequestData.hasParameter(PROFILE_MOVEDOWN_PARAMETER_KEY) ){
        int authProfileId = Integer.parseInt(webRequestData.getParameter(PROFILE_MOVEDOWN_PARAMETER_KEY));
        new AuthProfileDataBean().moveDownByKey(authProfileId, profileType);
        result = new AuthProfileEditAction();
        getActionMessage().addToPositiveContent("Authentication Order successfully changed.");
      } else if ( webRequestData.hasParameter(PROFILE_EDIT_PARAMETER_KEY) ){
        AuthProfile authProfile;
        int authProfileId = Integer.parseInt(webRequestData.getParameter(PROFILE_EDIT_PARAMETER_KEY));
        authProfile = new AuthProfileDataBean().getByKey(authProfileId);
        // The edit target receives the profile's auth key, not the profile id from Edit, under the
        // parameter name that target reads.
        if ( authProfile.getAuthType().equals(AuthenticationType.LDAP) ){
          webRequestData.setParameter("ldapKey", Integer.toString(authProfile.getAuthKey()));
          result = new LDAPEditAction();
        } else if ( authProfile.getAuthType().equals(AuthenticationType.ExternalCommand) 
                    || authProfile.getAuthType().equals(AuthenticationType.DatabaseConnect)
                    || authProfile.getAuthType().equals(AuthenticationType.DatabaseQuery)
                    || authProfile.getAuthType().equals(AuthenticationType.SSH) ){
          // EXT_AUTH_KEY makes ExternalAuthEditAction take its load-existing path, and it then
          // picks the form view from the entry's own type key.
          webRequestData.setParameter(ExternalAuthEditAction.EXT_AUTH_KEY, Integer.toString(authProfile.getAuthKey()));
          result = new ExternalAuthEditAction();
        } else if ( authProfile.getAuthType().equals(AuthenticationType.NDS) ){
          webRequestData.setParameter("ndsKey", Integer.toString(authProfile.getAuthKey()));
          result = new NDSEditAction();
        } else if ( authProfile.getAuthType().equals(AuthenticationType.NCA) ){
          webRequestData.setParameter("ncaKey", Integer.toString(authProfile.getAuthKey()));
          result = new NetZComAuthEditAction();
        } else {
          // Any other authentication type stays on the profile list with an error instead of
          // failing.
          getActionMessage().addToNegativeContent("Unable to determine authentication type.");
          result = new AuthProfileEditAction();
        }
      } else {
        getActionMessage().addToNegativeContent("Failed to determine action.");
        result = new AuthProfileEditAction();
      }
    } catch ( DataAccessException ex ){
      // Only data-access failures from the bean calls are reported here. The message covers both
      // reorder and edit because either path can raise it.
      getActionMessage().addToNegativeContent("Failed to reorder or edit an authentication profile", ex);
      result = new AuthProfileEditAction();
    }
    return result;
  }

}
