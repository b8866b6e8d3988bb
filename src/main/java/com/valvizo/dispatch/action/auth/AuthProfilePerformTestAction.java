/*
 * Runs a test login, either against all active profiles or against one selected profile; when Edit
 * is pressed, it instead hands off to the save action. validate checks the inputs required by the
 * pressed button and the profile type. execute builds a LoginRequestToken from a username and
 * password or from card swipe data, calls AuthenticationManager, and passes the result to
 * AuthProfileViewTestAction through a request attribute. That result is null when the test throws.
 */
package com.valvizo.dispatch.action.auth;

import com.valvizo.authentication.AuthenticationManager;
import com.valvizo.authentication.AuthenticationTestResult;
import com.valvizo.databean.AuthProfileDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.WebAction;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.types.ACLCode;
import com.valvizo.types.AuthProfileType;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.AuthProfile;
import com.valvizo.webtags.ButtonTag;

/**
 * This is the class that defines the AuthProfilePerformTestAction business
 * rules.
 *
 */
public class AuthProfilePerformTestAction extends WebAction {

    public static final String SELECTED_AUTH_PROFILE_KEY = "selectAuthProfile";
    /**
     * When the selection equals this value, the test goes through testAuthentication instead of
     * testing a single profile.
     */
    public static final String ACTIVE_AUTH_PROFILES = "all";
    public static final String EDIT_AUTH_PROFILE_KEY = "editAuthProfile";
    public static final String PROFILE_TYPE_KEY = "profileTypeKey";
    public static final String USERNAME_KEY = "username";
    public static final String PASSWORD_KEY = "password";
    public static final String CARD_SWIPE_KEY = "cardSwipe";

    /**
     * @see com.valvizo.dispatch.action.WebAction#authorize()
     */
    public boolean authorize() {
        // Requires an admin who has read access on SYSTEM_POLICY.
        ValviZoUserToken userToken = super.getWebContext().getLoggedInUserToken();
        if (userToken == null) {
            return false;
        }
        if (!userToken.getMembership().isAdmin()) {
            return false;
        }
        if (!userToken.getMembership().hasReadAccess(ACLCode.SYSTEM_POLICY)) {
            return false;
        }
        return true;
    }

    /**
     * @see com.valvizo.dispatch.action.WebAction#validate()
     */
    public boolean validate() {
        Validator validator = new Validator();

        if (ButtonTag.isPressed(super.getWebRequestData(), EDIT_AUTH_PROFILE_KEY)) {
            // Editing needs an integer selection, so the "all" value fails here.
            validator.check(
              InputCheck.isInt(super.getWebRequestData().getParameter(SELECTED_AUTH_PROFILE_KEY)),
              "A single Authentication must be selected to edit.");
        } else {

            // The profile type parameter must be numeric; otherwise Integer.parseInt throws
            // NumberFormatException outside any catch.
            AuthProfileType profileType = AuthProfileType.findByKey(Integer.parseInt(super.getWebRequestData().
              getParameter(PROFILE_TYPE_KEY)));

            // Profile types other than these two add no checks.
            if (AuthProfileType.StandardAuth.equals(profileType)) {
                validator.check(
                  InputCheck.isNotEmpty(super.getWebRequestData().getParameter(USERNAME_KEY)), "A Username must be specified.");
                validator.check(
                  InputCheck.isNotEmpty(super.getWebRequestData().getParameter(PASSWORD_KEY)), "A Password must be specified.");
            } else if (AuthProfileType.SwipeOnlyAuth.equals(profileType)) {
                validator.check(InputCheck.isNotEmpty(
                  super.getWebRequestData().getParameter(CARD_SWIPE_KEY)), "Card Swipe data must be specified.");
            }
        }
        return super.checkValidator(validator);
    }

    /**
     * @see com.valvizo.dispatch.action.WebAction#execute()
     */
    public Dispatchable execute() {
        String selectedKey = super.getWebRequestData().getParameter(SELECTED_AUTH_PROFILE_KEY);

        if (ButtonTag.isPressed(super.getWebRequestData(), EDIT_AUTH_PROFILE_KEY)) {
            // Puts the selected key under the Edit parameter name before dispatching to the save
            // action.
            super.getWebRequestData().setParameter("Edit", selectedKey);
            return super.getDispatchable(AuthProfileSaveAction.class);
        }

        // Stays null if the test throws, and the view-test action still receives it.
        AuthenticationTestResult testResult = null;
        LoginRequestToken loginRequestToken = new LoginRequestToken();

        // Determine which test to perform.
        AuthProfileType profileType = AuthProfileType.findByKey(Integer.parseInt(super.getWebRequestData().
          getParameter(PROFILE_TYPE_KEY)));

        // For any other profile type, the token is sent with no credentials set.
        if (AuthProfileType.StandardAuth.equals(profileType)) {
            String username = super.getWebRequestData().getParameter(USERNAME_KEY);
            String password = super.getWebRequestData().getParameter(PASSWORD_KEY);
            loginRequestToken.setUsername(username);
            loginRequestToken.setPassword(password);
        } else if (AuthProfileType.SwipeOnlyAuth.equals(profileType)) {
            String swipeData = super.getWebRequestData().getParameter(CARD_SWIPE_KEY);
            loginRequestToken.setCardSwipeData(swipeData);
            loginRequestToken.setCardSwipe(true);
        }

        try {
            // A null or non-numeric selection throws inside the try, so it ends as an error
            // message with a null result.
            if (selectedKey.equals(ACTIVE_AUTH_PROFILES)) {
                testResult = new AuthenticationManager().testAuthentication(loginRequestToken);
            } else {
                int selectedAuthKey = Integer.parseInt(selectedKey);
                // An integer selection is loaded as a single profile, and only that profile is
                // tested.
                AuthProfile authProfile = new AuthProfileDataBean().getByKey(selectedAuthKey);
                testResult = new AuthenticationManager().testAuthenticationProfile(loginRequestToken, authProfile);
            }
        } catch (Exception ex) {
            super.getActionMessage().addToNegativeContent("Failed to perform authentication test",
                                                          ex);
        }
        super.getWebRequestData().setAttribute("authTestResult",
                                               testResult);
        return super.getDispatchable(AuthProfileViewTestAction.class);
    }
}
