/*
 * Prepares the edit page for a CardSmith connector account. validate accepts only a numeric
 * cardSmithKey. execute treats -1 as a new entry, loading nothing and disabling delete. Any other
 * key loads the record by account key and adds the page to the session's view history. Whatever
 * was loaded, or null, goes into the request attribute "cardSmith" for cardSmithView.
 */
package com.valvizo.dispatch.action.connector;

import com.valvizo.databean.CardSmithDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.CardSmith;

public class CardSmithEditAction extends BaseEditSaveAction {
    /**
     * CardSmithSaveAction uses the same literal "cardSmithKey" when it builds its link back here,
     * so the two must stay equal.
     */
    public static final String CARDSMITH_KEY = "cardSmithKey";

    @Override
    protected ACLCode getACLCode() {
        return ACLCode.PAYMENT_CONNECTOR;
    }

    @Override
    public boolean authorize() {
        return performStandardEditAuthorization();
    }

    @Override
    public boolean validate() {
        // Only one message can be added: the key is either missing or not numeric.
        boolean valid = true;

        if(!getWebRequestData().hasParameter(CARDSMITH_KEY)) {
            getActionMessage().addToNegativeContent("Cannot proceed when no CardSmith key is specified.");
            valid = false;
        } else {
            String cardSmithKey = getWebRequestData().getParameter(CARDSMITH_KEY);
            if (!InputCheck.isNumeric(cardSmithKey)) {
                getActionMessage().addToNegativeContent("Cannot proceed when invalid CardSmith key is specified: " + cardSmithKey);
                valid = false;
            }
        }

        return valid;
    }

    @Override
    public Dispatchable execute() {
        CardSmith cardSmith = null;;

        try {
            int cardSmithKey = Integer.parseInt(getWebRequestData().getParameter(CARDSMITH_KEY));
            // A key of -1 marks a new account, so no record is loaded and delete is hidden.
            if(cardSmithKey == -1) {
                setAllowDelete(false);
            } else {
                cardSmith = new CardSmithDataBean().getCardSmithByAccountKey(cardSmithKey);

                // The history entry links by the loaded record's key and is labelled with its
                // account ID.
                getWebContext().getSession().rememberView(getActionURI(CardSmithEditAction.class, CARDSMITH_KEY + "=" + cardSmith.getKey()), "CardSmith: " + cardSmith.getAccountID());
            }
        } catch (Exception ex) {
            // The view still renders after a failure, with cardSmith null if the load itself
            // failed.
            getActionMessage().addToNegativeContent("Error retrieving CardSmith entry: " + ex.getMessage(), ex);
        }

        getWebRequestData().setAttribute("cardSmith", cardSmith);
        return WebView.cardSmithView;
    }
}
