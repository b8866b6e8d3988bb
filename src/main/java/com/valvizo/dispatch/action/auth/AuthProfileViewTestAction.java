/*
 * Loads the ordered authentication profiles of one profile type, together with the display names
 * of their underlying auth entries. It stores these as request attributes and returns the profile
 * test view. The type comes from the profileTypeKey parameter, and authorization uses the
 * inherited standard edit check. The two lookup maps come from inherited helpers, chained so the
 * entry map feeds the name map.
 */
package com.valvizo.dispatch.action.auth;

import com.valvizo.databean.AuthProfileDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.types.AuthProfileType;
import com.valvizo.value.AuthProfile;
import com.valvizo.value.DataTransferObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthProfileViewTestAction extends AuthProfileBaseAction {

  public static final String PROFILE_TYPE_KEY       = "profileTypeKey";

  public boolean authorize(){
    return performStandardEditAuthorization();
  }

  public boolean validate(){
    // nothing to validate currently
    return true;
  }

  public Dispatchable execute(){
    List<AuthProfile> authProfiles = null;
    Map<Integer, String> authKeyToAuthNameMap = new HashMap<Integer, String>();
    // StandardAuth is only a starting value. Once findByKey succeeds, a later DataAccessException
    // leaves the requested type in place for the view.
    AuthProfileType profileType = AuthProfileType.StandardAuth;
    try {
      profileType = AuthProfileType.findByKey(Integer.parseInt(getWebRequestData().getParameter(PROFILE_TYPE_KEY)));
      authProfiles = new AuthProfileDataBean().getOrderedList(profileType);
      Map<Integer, ? extends DataTransferObject> authKeyToAuthEntryMap = getAuthKeyToAuthEntryMap(authProfiles);
      // The name map is replaced only on full success. After a failure the view still gets the
      // empty map created above.
      authKeyToAuthNameMap = getAuthKeyToAuthNameMap(authKeyToAuthEntryMap);
    } catch ( DataAccessException ex ){
      getActionMessage().addToNegativeContent("Unable to load Auth Profiles: "+ex.getMessage(), ex);
      // An empty list keeps the authProfiles attribute non-null when loading fails.
      authProfiles = new ArrayList<AuthProfile>();
    }
    getWebRequestData().setAttribute("authProfiles", authProfiles);
    getWebRequestData().setAttribute("authKeyToAuthNameMap", authKeyToAuthNameMap);
    getWebRequestData().setAttribute("profileType", profileType);
    return WebView.authProfileTestView;
  }

}
