/*
 * Saves or marks deleted a CardSmith connector account. validate requires a numeric key, an
 * environment type and a name. execute creates a blank record for key -1 or loads the stored one.
 * It applies either the delete flag or the form fields and the updating user, persists the record,
 * reports the outcome, and returns to PaymentConnectorListAction.
 */
package com.valvizo.dispatch.action.connector;

import com.valvizo.databean.CardSmithDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.types.ACLCode;
import com.valvizo.types.CardSmithEnvironmentType;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.CardSmith;
import com.valvizo.webtags.DeleteButtonTag;

public class CardSmithSaveAction extends BaseEditSaveAction {
    @Override
    protected ACLCode getACLCode() {
        return ACLCode.PAYMENT_CONNECTOR;
    }

    @Override
    public boolean authorize() {
        return performStandardSaveAuthorization();
    }

    @Override
    public boolean validate() {
        Validator v = new Validator();
        v.check(getWebRequestData().hasParameter("cardSmithKey"), "Cannot proceed when no CardSmith key is specified.");
        String cardSmithKey = getWebRequestData().getParameter("cardSmithKey");
        v.check(InputCheck.isNumeric(cardSmithKey), "Cannot proceed when invalid CardSmith key is specified: " + cardSmithKey);

        // environmentType must be present, but its numeric form is not checked here. A non-numeric
        // value makes the parseInt in execute throw, and nothing is saved.
        v.check(getWebRequestData().hasParameter("environmentType"), "The CardSmith Environment type must be specified");
        v.check(getWebRequestData().hasParameter("accountID"), "The name must be specified.");

        return checkValidator(v);
    }

    @Override
    public Dispatchable execute() {
        try {
            CardSmithDataBean cardSmithDataBean = new CardSmithDataBean();
            CardSmith cardSmith = null;

            int cardSmithKey = Integer.parseInt(getWebRequestData().getParameter("cardSmithKey"));

            // Key -1 means a new account. Otherwise the stored record is loaded so that the form
            // values replace its fields.
            if (cardSmithKey == -1) {
                cardSmith = new CardSmith();
            } else {
                cardSmith = cardSmithDataBean.getCardSmithByAccountKey(cardSmithKey);
            }

            // A delete sets only the flag, and the form fields are not applied.
            if (DeleteButtonTag.isPressed(getWebRequestData()))
                cardSmith.setDeleted(true);
            else {
                cardSmith.setAccountID(getWebRequestData().getParameter("accountID"));
                cardSmith.setRefNo(getWebRequestData().getParameter("refNo"));
                // The submitted integer is turned into a CardSmithEnvironmentType through
                // findByKey.
                cardSmith.setEnvironment(CardSmithEnvironmentType.findByKey(Integer.parseInt(getWebRequestData().getParameter("environmentType"))));
                cardSmith.setCardAcceptorID(getWebRequestData().getParameter("cardAcceptorID"));
                cardSmith.setCardAcceptorTerminalID(getWebRequestData().getParameter("cardAcceptorTerminalID"));
                // merchantCategoryCode is parsed without a check in validate. A missing or
                // non-numeric value throws, and the catch below reports it as an error saving,
                // with nothing persisted.
                cardSmith.setMerchantCategoryCode(Integer.parseInt(getWebRequestData().getParameter("merchantCategoryCode")));
                cardSmith.setUpdateByUserID(getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());
            }

            // The returned instance replaces the local one and supplies the deleted flag, account
            // ID and key for the messages and link.
            cardSmith = cardSmithDataBean.persist(cardSmith);

            if (cardSmith.isDeleted()) {
                // A successful delete is still shown as negative content.
                getActionMessage().addToNegativeContent("Successfully deleted CardSmith account '" + cardSmith.getAccountID() + '\'');
            } else {
                getActionMessage().addToPositiveContent("Successfully saved CardSmith account '" + cardSmith.getAccountID() + '\'');
                // Only a saved, non-deleted account is added to the view history. Its link uses
                // the persisted key under the same parameter name that CardSmithEditAction reads.
                getWebContext().getSession().rememberView(getActionURI(CardSmithEditAction.class, "cardSmithKey=" + cardSmith.getKey()), "CardSmith: " + cardSmith.getAccountID());
            }
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Error saving CardSmith account: " + ex.getMessage(), ex);
        }

        return getDispatchable(PaymentConnectorListAction.class);
    }
}
