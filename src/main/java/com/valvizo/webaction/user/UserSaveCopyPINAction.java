/*
 * Saves a new Print/Copy PIN for the signed-in user. When save was pressed, validate applies three
 * checks: a length within the allowed minimum and maximum, digits only, and equality with the
 * second entry. execute reloads the user by key, sets the PIN, persists the record and refreshes
 * the session's user. It then shows the account view, with the outcome in the action message.
 */
package com.valvizo.webaction.user;

import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.ValviZoUser;
import com.valvizo.webtags.ButtonTag;

/**
 * Saves the signed-in user's Print/Copy PIN, posted from the page of {@link UserSetCopyPINAction}:
 * all digits, of the allowed length, typed twice.
 */
public class UserSaveCopyPINAction extends UserBaseAction {
    public static final String COPYPIN_KEY = "copyPin";
    public static final String VERIFY_COPYPIN_KEY = "copyPinAgain";
    public static final String SAVE = "save";
    public static final String CANCEL = "cancel";

    @Override
    public boolean authorize() {
        return getWebContext().getLoggedInUserToken() != null;
    }

    @Override
    public boolean validate() {
        WebRequestData webRequestData = getWebRequestData();
        Validator v = new Validator();
        if (ButtonTag.isPressed(webRequestData, SAVE)) {
            String copyPin = webRequestData.getParameter(COPYPIN_KEY);
            v.check(InputCheck.isStringWithinLength(copyPin, ValviZoUser.MIN_COPYPIN_LENGTH, ValviZoUser.MAX_COPYPIN_LENGTH),
                    "The Print/Copy PIN must be " + ValviZoUser.MIN_COPYPIN_LENGTH + " to " + ValviZoUser.MAX_COPYPIN_LENGTH + " digits long.");
            // The null test keeps chars() from being called on a missing field. An empty string
            // passes allMatch, which is true when there are no characters, so only the length
            // check can reject it. Character.isDigit accepts any Unicode decimal digit, not only 0
            // to 9.
            v.check(copyPin != null && copyPin.chars().allMatch(Character::isDigit), "Print/Copy PIN must be all numbers");
            v.check(InputCheck.isMatch(copyPin, webRequestData.getParameter(VERIFY_COPYPIN_KEY)),
                    "The same Print/Copy PIN must be typed in twice.");
        }
        return checkValidator(v);
    }

    @Override
    public Dispatchable execute() {
        if (ButtonTag.isPressed(getWebRequestData(), SAVE)) {
            try {
                ValviZoUser user = new ValviZoUserDataBean().getUserByAccountKey(getUser().getKey());
                // The posted value is saved exactly as typed; the checks in validate have already
                // limited it to digits of the allowed length.
                user.setCopyPin(getWebRequestData().getParameter(COPYPIN_KEY));
                user.setUpdateByUserID(user.getAccountID());
                new ValviZoUserDataBean().persist(user);
                // This refreshes the session's logged-in user so it carries the new PIN.
                getWebContext().getSession().updateLoggedInUser();
                getActionMessage().addToPositiveContent("Your Print/Copy PIN has been saved.");
            } catch (Exception ex) {
                getActionMessage().addToNegativeContent("Error saving the Print/Copy PIN: " + ex.getMessage(), ex);
            }
        }
        return getDispatchable(UserAccountViewAction.class);
    }
}
