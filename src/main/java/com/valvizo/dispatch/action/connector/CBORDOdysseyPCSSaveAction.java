/*
 * Creates, updates or marks deleted an Odyssey PCS connector account from the edit form. validate
 * requires a numeric key, a name and a server, a positive port, and terminal, timeout, operator
 * and tender numbers inside fixed ranges. execute builds a new record for key -1 or loads the
 * existing one. It then either sets the deleted flag or copies the form fields, persists the
 * record, reports the result, and returns to PaymentConnectorListAction.
 */
package com.valvizo.dispatch.action.connector;

import com.valvizo.databean.CBORDOdysseyPCSDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.IntegerRange;
import com.valvizo.validator.Validator;
import com.valvizo.value.CBORDOdysseyPCS;
import com.valvizo.webtags.DeleteButtonTag;

public class CBORDOdysseyPCSSaveAction extends BaseEditSaveAction {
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
        // Every check runs even when the delete button was pressed, so a delete still needs a
        // valid form.
        v.check(getWebRequestData().hasParameter("cbordKey"), "Cannot proceed when no CBORD key is specified.");
        String cbordKey = getWebRequestData().getParameter("cbordKey");
        v.check(InputCheck.isNumeric(cbordKey), "Cannot proceed when invalid CBORD key is specified: " + cbordKey);

        v.check(getWebRequestData().hasParameter("accountID"), "The name must be specified.");
        v.check(getWebRequestData().hasParameter("server"), "The server must be specified.");
        // isIntGreaterThanZero accepts any integer from 1 upward, which lets the parseInt for port
        // in execute succeed.
        v.check(InputCheck.isIntGreaterThanZero(getWebRequestData().getParameter("port")), "The port must be greater than 1.");

        // Each range is written as a string such as "1-99", and the last argument labels the
        // message. A value that passes also makes the matching parseInt in execute succeed.
        v.checkRange(getWebRequestData().getParameter("terminalNo"), new IntegerRange("1-99"), "Terminal No");
        v.checkRange(getWebRequestData().getParameter("timeout"), new IntegerRange("1-999"), "Timeout");
        v.checkRange(getWebRequestData().getParameter("operatorNo"), new IntegerRange("1-9999"), "Operator No");
        v.checkRange(getWebRequestData().getParameter("tenderNo"), new IntegerRange("1-9999"), "Tender No");

        return checkValidator(v);
    }

    @Override
    public Dispatchable execute() {
        try {
            CBORDOdysseyPCSDataBean cbordDataBean = new CBORDOdysseyPCSDataBean();
            CBORDOdysseyPCS cbord = null;

            int cbordKey = Integer.parseInt(getWebRequestData().getParameter("cbordKey"));

            // Key -1 starts a blank record. Any other key loads the stored one, so the fields set
            // below overwrite its values.
            if (cbordKey == -1) {
                cbord = new CBORDOdysseyPCS();
            } else {
                cbord = cbordDataBean.getCBordByAccountKey(cbordKey);
            }

            // On delete only the flag changes. The form fields are not copied, so the record keeps
            // its stored values.
            if (DeleteButtonTag.isPressed(getWebRequestData()))
                cbord.setDeleted(true);
            else {
                cbord.setAccountID(getWebRequestData().getParameter("accountID"));
                // refNo and cardPresentOverride are not checked in validate and are copied exactly
                // as submitted.
                cbord.setRefNo(getWebRequestData().getParameter("refNo"));

                cbord.setServer(getWebRequestData().getParameter("server"));
                cbord.setPort(Integer.parseInt(getWebRequestData().getParameter("port")));
                cbord.setTerminalNo(Integer.parseInt(getWebRequestData().getParameter("terminalNo")));
                cbord.setTimeout(Integer.parseInt(getWebRequestData().getParameter("timeout")));
                cbord.setOperatorNo(Integer.parseInt(getWebRequestData().getParameter("operatorNo")));
                cbord.setTenderNo(Integer.parseInt(getWebRequestData().getParameter("tenderNo")));
                cbord.setCardPresentOverride(getWebRequestData().getParameter("cardPresentOverride"));
                // The updater is the logged-in user's account ID, taken from the web context's
                // user token.
                cbord.setUpdateByUserID(getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());
            }

            // The instance that persist returns replaces the local one, and that returned object
            // supplies the deleted flag, account ID and key used below.
            cbord = cbordDataBean.persist(cbord);

            if (cbord.isDeleted()) {
                // A deletion is reported through negative content, even though it succeeded.
                getActionMessage().addToNegativeContent("Successfully deleted CBORD Odyssey PCS account '" + cbord.getAccountID() + '\'');
            } else {
                getActionMessage().addToPositiveContent("Successfully saved CBORD Odyssey PCS account '" + cbord.getAccountID() + '\'');

                // Only a record that still exists is added to the view history, keyed by its
                // persisted key.
                getWebContext().getSession().rememberView(getActionURI(CBORDOdysseyPCSEditAction.class, CBORDOdysseyPCSEditAction.CBORD_KEY + "=" + cbord.getKey()), "CBORD: " + cbord.getAccountID());
            }
        } catch (Exception ex) {
            // Any exception, including a failed load or persist, is turned into a message. The
            // user still goes to the connector list.
            getActionMessage().addToNegativeContent("Error saving CBORD Odyssey PCS account: " + ex.getMessage(), ex);
        }

        return getDispatchable(PaymentConnectorListAction.class);
    }
}
