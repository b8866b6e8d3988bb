/*
 * Shows the password editing view to logged-in users, without checking any input.
 */
package com.valvizo.webaction.user;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;

public class UserEditPasswordAction extends UserBaseAction {
  public boolean authorize() {
    return (getWebContext().getLoggedInUserToken() == null ? false : true);
  }

  public boolean validate() {
    return true;
  }

  public Dispatchable execute() {
    return WebView.userPasswordView;
  }
}
