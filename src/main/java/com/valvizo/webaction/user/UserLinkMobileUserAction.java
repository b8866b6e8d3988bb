package com.valvizo.webaction.user;

import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.MobileUserLinkDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Account;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.MobileUserLink;

/**
 * Links an email used with a mobile service to the logged-in account, then claims queued print
 * jobs made with that email.
 */
public class UserLinkMobileUserAction extends UserBaseInitialAction {
  public static final String LINK_MOBILE_USER = "linkMobileUser";
  public static final String MOBILE_USERNAME = "mobileUsername";

  public boolean authorize() {
    return (getWebContext().getLoggedInUserToken() == null ? false : true);
  }

  public boolean validate() {
    return true;
  }

  public Dispatchable execute() {
    // For easier code access.
    WebRequestData webRequestData = getWebRequestData();

    // A parameter that is present but empty is reported separately, at the inner else.
    if (getWebRequestData().hasParameter(MOBILE_USERNAME)) {
      try {
        String mobileUsername = getWebRequestData().getParameter(MOBILE_USERNAME);
        if (!StrUtil.isEmpty(mobileUsername)) {
          MobileUserLinkDataBean mobileUserLinkData = new MobileUserLinkDataBean();
          ValviZoUserDataBean valviZoUserDataBean = new ValviZoUserDataBean();

          // See if it could be a ValviZo account.
          ValviZoUser valviZoUser = valviZoUserDataBean.getUserByAccountID(mobileUsername);
          // The name is rejected if it matches an existing account ID, or below, an existing
          // account email.
          if (valviZoUser == null) {
            // See if it could be ValviZo account via eMail.
            valviZoUser = valviZoUserDataBean.getUserByEmail(mobileUsername);
            // The link is fetched or created. If it is still held by the default system account
            // and is not the relay address, it is linked and its print jobs claimed. If it is held
            // by another account, an error is shown. If it is already held by this account, no
            // message is added.
            if (valviZoUser == null) {
              // Check if the mobile username is linked to another account.
              MobileUserLink mobileUserLink = mobileUserLinkData.getOrCreateMobileUserLink(mobileUsername);

              // Check if the mobile link was linked to the system account, if not then "Already Linked to another account, so we do nothing".
              // Need to make sure the mobile service's own email account does not get linked to another ValviZo account.
              if (mobileUserLink.getAccountKey() == Account.DEFAULT_SYSTEM_ACCOUNT_KEY && !"mobile-relay@service.example".equalsIgnoreCase(mobileUserLink.getMobileUsername())) {
                getActionMessage().addToPositiveContent("Linked eMail for mobile service to your account.");

                // We just linked the email, but we need to search the print job queue to see if the user uploaded any jobs with that eMail.
                // If so, then "claim" them immediately.
                int countClaimed = mobileUserLinkData.updatePrintJobMobileUserLink(mobileUserLink, getWebContext().getLoggedInUserToken().getValviZoUser());
                // The message wording depends on the claim count: one, several, or none.
                if (countClaimed == 1) {
                  getActionMessage().addToPositiveContent("A mobile job was claimed.");
                } else if (countClaimed > 1) {
                  getActionMessage().addToPositiveContent(countClaimed + " mobile jobs were claimed.");
                } else {
                  getActionMessage().addToPositiveContent("No pending mobile jobs were found.");
                }

              } else if (mobileUserLink.getAccountKey() != getWebContext().getLoggedInUserToken().getValviZoUser().getKey()) {
                // Linked eMail for mobile service already exists and not linked to logged-in account.
                getActionMessage().addToNegativeContent("Error eMail address for mobile service already linked to another account.");
              }
            } else {
              // ValviZo User Account with given email.
              getActionMessage().addToNegativeContent("Mobile-name provided, already linked to another account.");
            }
          } else {
            getActionMessage().addToNegativeContent("There is an account already with the same mobile-name");
          }
        } else {
          getActionMessage().addToNegativeContent("Error eMail address is empty.");
        }
      } catch (Exception ex) {
        // The exception is logged at info level; the user sees only a general message.
        log.info(ex.getMessage(), ex);
        getActionMessage().addToNegativeContent("Error linking eMail address used with mobile service.");
      }
    } else {
      getActionMessage().addToNegativeContent("Enter an eMail address used with a mobile service to link.");
    }

    // Every path ends here, so messages from all branches are shown on the print job selection
    // page.
    webRequestData.removeParameter(LINK_MOBILE_USER);
    return new UserPrintJobSelectionAction();
  }
}
