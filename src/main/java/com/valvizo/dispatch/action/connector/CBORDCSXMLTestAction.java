/*
 * Runs a live test against a stored CS Gold XML connector account. validate requires a numeric
 * CSXMLKey. execute loads the account by that key, builds a CSXMLController from it, and uses the
 * "action" parameter to send either a balance inquiry or a debit followed by a commit. Outcomes
 * and exceptions become positive or negative action messages instead of propagating, and execute
 * then returns the dispatchable for CBORDCSXMLEditAction.
 */
package com.valvizo.dispatch.action.connector;

import com.valvizo.connector.transerver.cbord.csxml.CSXMLCodeType;
import com.valvizo.connector.transerver.cbord.csxml.CSXMLController;
import com.valvizo.connector.transerver.cbord.csxml.CSXMLRequest;
import com.valvizo.connector.transerver.cbord.csxml.CSXMLResponse;
import com.valvizo.databean.CBORDCSXMLDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.extended.Price;
import com.valvizo.types.ACLCode;
import com.valvizo.util.DateUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.CBORDCSXML;

public class CBORDCSXMLTestAction extends BaseEditSaveAction {
    @Override
    protected ACLCode getACLCode() {
        return ACLCode.PAYMENT_CONNECTOR;
    }

    @Override
    public boolean authorize() {
        // This uses the same save-level check as the save actions, not the edit-level check that
        // the edit actions use.
        return performStandardSaveAuthorization();
    }

    @Override
    public boolean validate() {
        Validator v = new Validator();
        // Both checks feed one Validator, and checkValidator reports their messages together. The
        // numeric check is what execute depends on when it later calls Integer.parseInt on the
        // same parameter.
        v.check(getWebRequestData().hasParameter("CSXMLKey"), "Cannot proceed when no CBORD CS Gold XML key is specified.");
        String cbordKey = getWebRequestData().getParameter("CSXMLKey");
        v.check(InputCheck.isNumeric(cbordKey), "Cannot proceed when invalid CBORD CS Gold XML key is specified: " + cbordKey);

        return checkValidator(v);
    }

    @Override
    public Dispatchable execute() {
        CSXMLRequest req;
        CSXMLResponse resp;

        try {
            CBORDCSXMLDataBean cbordDataBean = new CBORDCSXMLDataBean();
            int cbordKey = Integer.parseInt(getWebRequestData().getParameter("CSXMLKey"));
            // Any failure here or in CSXMLController.createInstance reaches the outer catch, which
            // reports it under the "Error saving" wording even though nothing is saved.
            CBORDCSXML cbord = cbordDataBean.getCSXMLByAccountKey(cbordKey);
            CSXMLController c = CSXMLController.createInstance(cbord);

            // The action parameter picks the test. A value other than the two names runs no test
            // and only returns to the edit page. A missing parameter makes equals throw, and the
            // outer catch reports that.
            if(getWebRequestData().getParameter("action").equals("balanceInquiryTest")) {
                try {
                    req = new CSXMLRequest();
                    // Plan code, location, vendor name and operator come from the stored account,
                    // and the media value comes from the acctno request parameter. Transaction
                    // number, trace audit number and media entry are fixed values.
                    req.setTranNo(3810);
                    req.setPlanCode(cbord.getPlanCode());
                    req.setMessageClass(CSXMLCodeType.MessageClass.getCode());
                    req.setCode(CSXMLCodeType.Balance_Inquiry.getCode());
                    req.setSysTraceAuditNumber(10);
                    req.setMediaEntry(10);
                    req.setLocation(cbord.getLocation());
                    req.setMediaValue(getWebRequestData().getParameter("acctno"));
                    req.setProvider(cbord.getVendorName());
                    req.setTranDateTime(DateUtil.getCurrentTimestamp());
                    req.setDupCheckID("");
                    req.setOperator(cbord.getOperatorNo());

                    resp = c.execute(req);

                    // The test counts as passed only when the response code equals the Approved
                    // code. The reported balance is getEndSVCbalance, formatted through Price and
                    // prefixed with "$".
                    if(resp.getResponseCode().equals(CSXMLCodeType.Approved.getCode())) {
                        getActionMessage().addToPositiveContent("Test of CBORD CS Gold XML balance inquiry for account '" + cbord.getAccountID() + "' returned $" + new Price(resp.getEndSVCbalance()).formatCurrency() + ". Message: " + resp.getHostMessage());
                    } else {
                        getActionMessage().addToNegativeContent("Test of CBORD CS Gold XML balance inquiry for account '" + cbord.getAccountID() + "' failed. Message: " + resp.getHostMessage());
                    }
                } catch(Exception e) {
                    // Exceptions inside either test branch stop here, so they show as "test
                    // failed" and are logged at debug level instead of reaching the outer catch.
                    getActionMessage().addToNegativeContent("CBORD CS Gold XML test failed: " + e.getMessage());
                    log.debug("CBORD CS Gold XML Test Exception - " + e.toString(), e);
                }
            } else if(getWebRequestData().getParameter("action").equals("chargeTest")) {
                try {
                    req = new CSXMLRequest();
                    req.setTranNo(3809);
                    req.setPlanCode(cbord.getPlanCode());
                    // validate does not check amount. A missing or non-numeric value makes
                    // parseDouble throw, and the inner catch reports that as a test failure.
                    req.setTranAmount(Double.parseDouble(getWebRequestData().getParameter("amount")));
                    req.setMessageClass(CSXMLCodeType.MessageClass.getCode());
                    req.setCode(CSXMLCodeType.Debit.getCode());
                    req.setSysTraceAuditNumber(10);
                    req.setMediaEntry(10);
                    req.setLocation(cbord.getLocation());
                    req.setMediaValue(getWebRequestData().getParameter("acctno"));
                    req.setProvider(cbord.getVendorName());
                    req.setTranDateTime(DateUtil.getCurrentTimestamp());
                    req.setDupCheckID("");
                    req.setOperator(cbord.getOperatorNo());

                    resp = c.execute(req);
                    // The charge runs in two steps, and the commit is sent only after an approved
                    // debit. It reuses the same request object with the returned transaction ID
                    // and the code switched to Commit, so every other field matches the debit.
                    if (resp.getResponseCode().equals(CSXMLCodeType.Approved.getCode())) {

                        req.setTransID(resp.getTransId());
                        req.setCode(CSXMLCodeType.Commit.getCode());
                        resp = c.execute(req);

                        // The success message is added whenever the debit was approved, and it
                        // shows the host message from the commit response.
                        getActionMessage().addToPositiveContent("Test of CBORD CS Gold XML charge to account '" + cbord.getAccountID() + "' was successful. Message: " + (resp == null ? "no response" : resp.getHostMessage()));
                    } else {
                        getActionMessage().addToNegativeContent("Test of CBORD CS Gold XML charge to account '" + cbord.getAccountID() + "' failed. Message: " + (resp == null ? "no response" : resp.getHostMessage()));
                    }
                } catch(Exception e) {
                    getActionMessage().addToNegativeContent("CBORD CS Gold XML test failed: " + e.getMessage());
                    log.debug("CSXML Test Exception - " + e.toString(), e);
                }
            }
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Error saving CBORD CS Gold XML account: " + ex.getMessage(), ex);
        }
        // Every path returns to the account's edit action, so the test messages appear alongside
        // the edit page.
        return getDispatchable(CBORDCSXMLEditAction.class);
    }
}
