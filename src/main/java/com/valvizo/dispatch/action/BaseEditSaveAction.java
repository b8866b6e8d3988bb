package com.valvizo.dispatch.action;

import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.webtags.DeleteButtonTag;

/**
 * Base class for edit and save actions. The subclass supplies the ACL code, and this class turns
 * the user's membership into read, write and delete decisions.
 */
public abstract class BaseEditSaveAction extends WebAction {
  /**
   * Both flags start false and stay false when no user is logged in.
   */
  private boolean allowDelete = false;

  private boolean allowSave = false;

  public boolean isAllowDelete() {
		return allowDelete;
	}

	public boolean isAllowSave() {
		return allowSave;
	}

	public void setAllowDelete(boolean allowDelete) {
		this.allowDelete = allowDelete;
	}

	protected void setAllowSave(boolean allowSave) {
		this.allowSave = allowSave;
	}

	// Returning an ACLCode value allows this abstract class to determine read, write, and delete access.
  protected abstract ACLCode getACLCode();

  /*
   * Determine what access this user has for delete and write. This information
   * often controls what data is presented and what operations are allowed on
   * that data.
   */
  protected void determineSaveDeleteAccess() {
    ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();

    if (loggedInUserToken != null) {

      ACLCode aclCode = getACLCode();
      // The flags reflect only the ACL code returned by getACLCode, for the current user.
      allowDelete = loggedInUserToken.getMembership().hasDeleteAccess(aclCode);
      allowSave = loggedInUserToken.getMembership().hasWriteAccess(aclCode);

    }
  }

  /*
   * Performs authorization for the case where the action is performed in order
   * to display and optionally save data (e.g., a "...Edit" action). If true
   * is returned, the request should continue. Otherwise, an error page is shown
   * and the runtime message is set.
   */
  protected boolean performStandardEditAuthorization() {

    ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
    ACLCode aclCode = getACLCode();

    // The checks run in order: logged in, admin, then read access. The flags are recomputed only
    // after all three pass. Otherwise they keep their earlier values, which start as false.
    if (loggedInUserToken == null) {
      // Not logged in
      return false;
    }
    if (!loggedInUserToken.getMembership().isAdmin()) {
      // No admin, so no edit action.
      return false;
    }
    if (!loggedInUserToken.getMembership().hasReadAccess(aclCode)) {
      // No read access.
      return false;
    }

    // create flags, saying we do or do not have this (possible delete and/or
    // write) access.
    // Note that we can access the edit form and not have write access.
    determineSaveDeleteAccess();

    // authorization has passed, continue with this action
    return true;
  }

  /*
   * Performs authorization for the case where the action is performed in order
   * to save data (e.g., a "...Save" action). If true is returned, the
   * request should continue. Otherwise, an error page is shown and the runtime
   * message is set.
   */
  protected boolean performStandardSaveAuthorization() {

    ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();

    // create flags, saying we do or do not have this (possible delete and/or
    // write) access.
    determineSaveDeleteAccess();

    // The flags were already computed above, so they are set even when this method returns false.
    if (loggedInUserToken != null // see if we are logged in (session not
                                  // timed out)
        && loggedInUserToken.getMembership().isAdmin()) { // And have admin
                                                          // access.

      WebRequestData webRequestData = getWebRequestData();
      // A delete request needs only delete access and a save needs only write access. Neither
      // implies the other.
      if (DeleteButtonTag.isPressed(webRequestData)) {
        return loggedInUserToken.getMembership().hasDeleteAccess(
            getACLCode());
      }
      else {
        return loggedInUserToken.getMembership().hasWriteAccess(
            getACLCode());
      }

    }
    else {
      return false; // Not an admin, or session timed out.
    }
  }

}
