package com.valvizo.connector.transerver.blackboard;

import com.valvizo.connector.transerver.EscrowAwareTranServerConnector;
import com.valvizo.exception.AppException;
import com.valvizo.extended.CreditBreakdownEntry;
import com.valvizo.extended.MiniReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.types.ExternalSystemStatusType;
import com.valvizo.types.TransactionStatusType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Blackboard;
import com.valvizo.value.SimplifiedJobInfo;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Blackboard connector for credit, debit and balance inquiries. Each call looks up the Blackboard
 * configuration by the purse's TranServer key and opens a controller for that call only. Failures
 * never propagate to the caller. Instead they are recorded on the PurseBalance as an external
 * system status: SystemOffline for lookup, configuration and I/O problems, and AccountInvalid for
 * other request failures.
 */
public class BlackboardTranServerConnector extends EscrowAwareTranServerConnector {

    private static final Logger log = LoggerFactory.getLogger(BlackboardTranServerConnector.class);


    /**
     * Credits the specified payment token the desired amount.
     *
     * @param paymentToken Payment information to credit
     * @param purseBalance Purse containing this payment token
     * @param amount       The amount to credit
     * @return The result of the transaction
     */
    public MiniReceipt credit(PaymentToken paymentToken, PurseBalance purseBalance, Price amount) {
        // This empty receipt is what the caller gets back on every failure path: a missing card
        // number, a missing configuration, or any exception. Only a successful controller call
        // replaces it.
        MiniReceipt receipt = new MiniReceipt();

        //if the card number isn't present, we don't have anything to work with
        if (StrUtil.isEmpty(paymentToken.getCardNo())) {
            log.info("No card number present on Blackboard credit request for $" + amount +
                    " from payee " + paymentToken.getUserAccountID() + '[' + paymentToken.getPayeeAccountKey() + ']' +
                    " Passthrough: " + paymentToken.isUserlessPayment()
            );
            // This returns before the final invalidate, so the purse status is left untouched when
            // there is no card number.
            return receipt;
        }

        try {
            // A null result is turned into an AppException. The outer catch then records it as
            // SystemOffline, with the message stored as the status notes.
            Blackboard bb = ConnectorToGTXClientBean.getInstance().getBlackboardByAccountKey(purseBalance.getTranServerKey());
            if (bb == null) {
                throw new AppException("Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint " + getPayPointName(paymentToken) + '?');
            }

            //override the payment parameter, if need be
            if (purseBalance.hasPaymentOverrides()) {
                // Slot 0 overrides the tender number and slot 1 the terminal number, and an empty
                // slot keeps the configured value. A non-numeric value makes Integer.parseInt
                // throw NumberFormatException, and an array shorter than two elements throws an
                // index exception. Both reach the outer catch and mark the purse SystemOffline.
                String[] paymentOverrides = purseBalance.getPaymentOverrides();
                if (!StrUtil.isEmpty(paymentOverrides[0])) {
                    bb.setTenderNo(Integer.parseInt(paymentOverrides[0]));
                }
                if (!StrUtil.isEmpty(paymentOverrides[1])) {
                    bb.setTerminalNo(Integer.parseInt(paymentOverrides[1]));
                }
            }

            // This is declared outside the try so the finally block can close it. It stays null if
            // getInstance throws.
            BlackboardController bbController = null;
            try {
                //connect to the device and get the response
                bbController = BlackboardController.getInstance(bb);
                // An IOException from open() falls into the I/O catches below and marks the purse
                // SystemOffline.
                bbController.open(true);

                // Use CardPresent from payment property as first choice; if not, use detected local CardPresent
                if (!StrUtil.isEmpty(bb.getCardPresentOverride())) {
                    //payment overrides card present state
                    if (bb.getCardPresentOverride().equals("Y")) {
                        // Only the exact, case-sensitive value "Y" counts as card present. The
                        // configured override takes priority over what the token reports.
                        bbController.setManualEntry(false);
                    } else {
                        // Any other non-empty override value, such as "N" or "y", forces manual
                        // entry.
                        bbController.setManualEntry(true);
                    }
                } else if (paymentToken.isCardPresent()) {
                    //use the card present state if found
                    bbController.setManualEntry(false);
                } else {
                    bbController.setManualEntry(true);
                }

                // Long.parseLong throws NumberFormatException for null as well as for non-numeric
                // text, so both cases send a pin of 0.
                long pin = 0;
                try {
                    pin = Long.parseLong(paymentToken.getPin());
                } catch (NumberFormatException nfe) { }//missing or non-numeric pin stays 0

                //make the request
                receipt = bbController.credit(paymentToken.getCardNo(), pin, amount.toFloat());

                //update lastRun/Connection time within PP
                ConnectorToGTXClientBean.getInstance().updateBlackBoardLastRun(bb.getKey());
            } catch (ConnectException ce) {
                // The account ID is logged only when debug is enabled. ConnectException and
                // SocketTimeoutException are subclasses of IOException, so their catches must stay
                // ahead of the IOException catch or the code will not compile.
                if (log.isDebugEnabled()) {
                    log.warn("Connect Exception performing Blackboard credit request for account '" + paymentToken.getUserAccountID() + "': " + ce.getMessage(), ce);
                } else {
                    log.warn("Connect Exception performing Blackboard credit request: " + ce.getMessage(), ce);
                }
                purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            } catch (SocketTimeoutException ste) {
                if (log.isDebugEnabled()) {
                    log.warn("Socket Timeout Exception performing Blackboard credit request for account '" + paymentToken.getUserAccountID() + "': " + ste.getMessage(), ste);
                } else {
                    log.warn("Socket Timeout Exception performing Blackboard credit request: " + ste.getMessage(), ste);
                }
                purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            } catch (IOException ioe) {
                if (log.isDebugEnabled()) {
                    log.warn("IO Exception performing Blackboard credit request for account '" + paymentToken.getUserAccountID() + "': " + ioe.getMessage(), ioe);
                } else {
                    log.warn("IO Exception performing Blackboard credit request: " + ioe.getMessage(), ioe);
                }
                purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            } catch (Exception e) {
                // Any non-I/O failure from the controller is treated as a bad account rather than
                // an outage. The purse is also deactivated, which the offline paths do not do.
                if (log.isDebugEnabled()) {
                    log.debug("Failed Blackboard credit request for account '" + paymentToken.getUserAccountID() + "': " + e.getMessage());
                } else {
                    log.info("Failed Blackboard credit request: " + e.getMessage());
                }
                purseBalance.setExternalSystemStatus(ExternalSystemStatusType.AccountInvalid);
                purseBalance.setActive(false);
            } finally {
                // The controller is closed on every path. If close() fails, that is only logged
                // and does not change the status already recorded.
                if (bbController != null) {
                    try {
                        bbController.close();
                    } catch (Exception ce) {
                        log.warn("Error closing Blackboard controller: " + ce.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            // This catches failures before the controller is reached: the configuration lookup,
            // the missing-config AppException, and the override parsing. Its message becomes the
            // status notes.
            if (log.isDebugEnabled()) {
                log.warn("Exception performing Blackboard credit request for account '" + paymentToken.getUserAccountID() + "': " + e.getMessage(), e);
            } else {
                log.warn("Exception performing Blackboard credit request: " + e.getMessage(), e);
            }
            purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            purseBalance.setExternalSystemStatusNotes(e.getMessage());
        }

        //always need to invalidate the balance, because we just changed the status
        purseBalance.invalidate();

        return receipt;
    }

    /**
     * Debits the desired amount from the payment token.
     *
     * @param paymentToken           Payment information to debit
     * @param purseBalance           Purse containing this payment token
     * @param amount                 The amount to debit
     * @param partialPaymentAllowed  Indicates if a partial amount should be approved
     * @param simplifiedJobInfo      Submitted job information
     * @return The result of the transaction
     */
    public MiniReceipt debit(PaymentToken paymentToken, PurseBalance purseBalance, Price amount, boolean partialPaymentAllowed,
                             SimplifiedJobInfo simplifiedJobInfo, Boolean offLine, Timestamp postedDate) {

        // The same flow as credit, except that partialPaymentAllowed and the token's tran code are
        // passed to the controller.
        MiniReceipt receipt = new MiniReceipt();

        //if the card number isn't present, we don't have anything to work with
        if (StrUtil.isEmpty(paymentToken.getCardNo())) {
            log.info("No card number present on Blackboard debit request for $" + amount +
                    " from payee " + paymentToken.getUserAccountID() + '[' + paymentToken.getPayeeAccountKey() + ']' +
                    " Passthrough: " + paymentToken.isUserlessPayment()
            );
            // This returns before the final invalidate, so the purse status is left untouched when
            // there is no card number.
            return receipt;
        }

        try {
            Blackboard bb = ConnectorToGTXClientBean.getInstance().getBlackboardByAccountKey(purseBalance.getTranServerKey());
            if (bb == null) {
                throw new AppException("Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint " + getPayPointName(paymentToken) + '?');
            }

            //override the payment parameter, if need be
            if (purseBalance.hasPaymentOverrides()) {
                String[] paymentOverrides = purseBalance.getPaymentOverrides();
                if (!StrUtil.isEmpty(paymentOverrides[0])) {
                    bb.setTenderNo(Integer.parseInt(paymentOverrides[0]));
                }
                if (!StrUtil.isEmpty(paymentOverrides[1])) {
                    bb.setTerminalNo(Integer.parseInt(paymentOverrides[1]));
                }
            }

            // This is declared outside the try so the finally block can close it. It stays null if
            // getInstance throws.
            BlackboardController bbController = null;
            try {
                //connect to the device and get the response
                bbController = BlackboardController.getInstance(bb);
                bbController.open(true);

                // Use CardPresent from payment property as first choice; if not, use detected local CardPresent
                if (!StrUtil.isEmpty(bb.getCardPresentOverride())) {
                    //payment overrides card present state
                    if (bb.getCardPresentOverride().equals("Y")) {
                        // Only the exact, case-sensitive value "Y" counts as card present. Any
                        // other non-empty override value forces manual entry.
                        bbController.setManualEntry(false);
                    } else {
                        bbController.setManualEntry(true);
                    }
                } else if (paymentToken.isCardPresent()) {
                    //use the card present state if found
                    bbController.setManualEntry(false);
                } else {
                    bbController.setManualEntry(true);
                }

                // Long.parseLong throws NumberFormatException for null as well as for non-numeric
                // text, so both cases send a pin of 0.
                long pin = 0;
                try {
                    pin = Long.parseLong(paymentToken.getPin());
                } catch (NumberFormatException nfe) { }//missing or non-numeric pin stays 0

                //make the request
                receipt = bbController.debit(paymentToken.getCardNo(), pin, amount.toFloat(), partialPaymentAllowed, paymentToken.getTranCode());

                //update lastRun/Connection time within PP
                ConnectorToGTXClientBean.getInstance().updateBlackBoardLastRun(bb.getKey());
            } catch (ConnectException ce) {
                // These catches must stay in subclass-first order: ConnectException and
                // SocketTimeoutException before IOException.
                if (log.isDebugEnabled()) {
                    log.warn("Connect Exception performing Blackboard debit request for account '" + paymentToken.getUserAccountID() + "': " + ce.getMessage(), ce);
                } else {
                    log.warn("Connect Exception performing Blackboard debit request: " + ce.getMessage(), ce);
                }
                purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            } catch (SocketTimeoutException ste) {
                if (log.isDebugEnabled()) {
                    log.warn("Socket Timeout Exception performing Blackboard debit request for account '" + paymentToken.getUserAccountID() + "': " + ste.getMessage(), ste);
                } else {
                    log.warn("Socket Timeout Exception performing Blackboard debit request: " + ste.getMessage(), ste);
                }
                purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            } catch (IOException ioe) {
                if (log.isDebugEnabled()) {
                    log.warn("IO Exception performing Blackboard debit request for account '" + paymentToken.getUserAccountID() + "': " + ioe.getMessage(), ioe);
                } else {
                    log.warn("IO Exception performing Blackboard debit request: " + ioe.getMessage(), ioe);
                }
                purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            } catch (Exception e) {
                // Any non-I/O failure is classed as AccountInvalid and deactivates the purse.
                if (log.isDebugEnabled()) {
                    log.debug("Failed Blackboard debit request for account '" + paymentToken.getUserAccountID() + "': " + e.getMessage());
                } else {
                    log.info("Failed Blackboard debit request: " + e.getMessage());
                }
                purseBalance.setExternalSystemStatus(ExternalSystemStatusType.AccountInvalid);
                purseBalance.setActive(false);
            } finally {
                if (bbController != null) {
                    try {
                        bbController.close();
                    } catch (Exception ce) {
                        log.warn("Error closing Blackboard controller: " + ce.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            // This catches lookup, config and override parsing failures, which are recorded as
            // SystemOffline with the message as notes.
            if (log.isDebugEnabled()) {
                log.warn("Exception performing Blackboard debit request for account '" + paymentToken.getUserAccountID() + "': " + e.getMessage(), e);
            } else {
                log.warn("Exception performing Blackboard debit request: " + e.getMessage(), e);
            }
            purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            purseBalance.setExternalSystemStatusNotes(e.getMessage());
        }

        //always need to invalidate the balance, because we just changed the status
        purseBalance.invalidate();

        return receipt;
    }

    public TransactionStatusType debitOfflineTran(int accountKey, Price amount, Map<String, String> offlineRequestMap) {
        // This always reports Unknown and does not contact Blackboard.
        return TransactionStatusType.Unknown;
    }

    /**
     * Performs a balance inquiry with the TransServer, reading the authorization
     * limits from the Blackboard system.
     *
     * @param paymentToken Payment information to query
     * @param purseBalance Purse containing this account balance
     * @return the purseBalance, used to reflect any problems that might occur
     * during the inquiry.  Note that even if the inquiry fails, this function
     * still returns a purseBalance for its response.
     */
    @Override
    public PurseBalance performBalanceInquiry(PaymentToken paymentToken, PurseBalance purseBalance) {
        //clear the balance, we know this from the payment system
        purseBalance.setCreditLimit(new Price(0));

        // The credit limit was zeroed before the super call. Every early return therefore reports
        // a limit of 0 unless the limits call below succeeds.
        try {
            //let the super run its own inquiry/invalidation first
            purseBalance = super.performBalanceInquiry(paymentToken, purseBalance);

            //if the card number isn't present, we don't have anything to work with
            if (StrUtil.isEmpty(paymentToken.getCardNo())) {
                if (log.isDebugEnabled()) {
                    log.debug("Blackboard card number not yet present for account " + paymentToken.getUserAccountID() + " Passthrough: " + paymentToken.isUserlessPayment());
                }
                // This returns before the final invalidate at the end of the method.
                return purseBalance;
            }

            Blackboard bb = ConnectorToGTXClientBean.getInstance().getBlackboardByAccountKey(purseBalance.getTranServerKey());
            if (bb == null) {
                purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
                // Here the missing configuration is recorded directly rather than thrown, so the
                // outer catch is not involved.
                purseBalance.setExternalSystemStatusNotes("Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint ");
                return purseBalance;
            }

            //override the payment parameter, if need be
            if (purseBalance.hasPaymentOverrides()) {
                String[] paymentOverrides = purseBalance.getPaymentOverrides();
                if (!StrUtil.isEmpty(paymentOverrides[0])) {
                    bb.setTenderNo(Integer.parseInt(paymentOverrides[0]));
                }
                if (!StrUtil.isEmpty(paymentOverrides[1])) {
                    bb.setTerminalNo(Integer.parseInt(paymentOverrides[1]));
                }
            }

            BlackboardController bbController = null;
            try {
                //connect to the device and get the response
                bbController = BlackboardController.getInstance(bb);
                try {
                    // An open failure of any kind counts as SystemOffline. Unlike the
                    // response-code paths, it leaves the purse active.
                    bbController.open(true);
                } catch (Exception e) {
                    purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
                    purseBalance.invalidate();
                    return purseBalance;
                }

                // Use CardPresent from payment property as first choice; if not, use detected local CardPresent
                if (!StrUtil.isEmpty(bb.getCardPresentOverride())) {
                    //payment overrides card present state
                    if (bb.getCardPresentOverride().equals("Y")) {
                        bbController.setManualEntry(false);
                    } else {
                        bbController.setManualEntry(true);
                    }
                } else if (paymentToken.isCardPresent()) {
                    //use the card present state if found
                    bbController.setManualEntry(false);
                } else {
                    bbController.setManualEntry(true);
                }

                long pin = 0;
                try {
                    pin = Long.parseLong(paymentToken.getPin());
                } catch (NumberFormatException nfe) { }//missing or non-numeric pin stays 0

                //make the auth request
                BlackboardResponse bbResponse = null;
                try {
                    // The exception is rethrown after debug logging so that the catches below
                    // classify it. An exception whose message contains "initialisation" counts as
                    // offline, and any other non-I/O exception counts as AccountInvalid.
                    bbResponse = bbController.getBalance(paymentToken.getCardNo(), pin, paymentToken.getTranCode());
                } catch (Exception e) {
                    if (log.isDebugEnabled()) {
                        log.debug("Exception when trying to get BlackBoard Auth: " + e.toString());
                    }
                    throw e;
                }

                // assume offline - simply return the balance with no update except for the status
                if (bbResponse == null) {
                    purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
                    purseBalance.setExternalSystemStatusNotes(ExternalSystemStatusType.SystemOffline.getDescription());
                    purseBalance.setActive(false);
                    return purseBalance;
                }

                // The null check must come first, because the equals() calls below would throw on
                // a null code.
                if (bbResponse.getResponseCode() == null) {
                    purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
                    purseBalance.setExternalSystemStatusNotes("No Response Code");
                    purseBalance.setActive(false);
                    return purseBalance;
                } else if (bbResponse.getResponseCode().equals(BlackboardResponseCode.OnlineOptionInvalid)) {
                    purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
                    purseBalance.setExternalSystemStatusNotes(bbResponse.getDisplayText() + " Code: " + bbResponse.getResponseCodeValue());
                    purseBalance.setActive(false);
                    return purseBalance;
                } else if (bbResponse.getResponseCode().equals(BlackboardResponseCode.CardDataEncodingInvalid)) {
                    purseBalance.setExternalSystemStatus(ExternalSystemStatusType.AccountInvalid);
                    purseBalance.setExternalSystemStatusNotes(bbResponse.getDisplayText() + " Code: " + bbResponse.getResponseCodeValue());
                    purseBalance.setActive(false);
                    return purseBalance;
                } else if (bbResponse.getResponseCode().equals(BlackboardResponseCode.CardNotFound)) {
                    purseBalance.setExternalSystemStatus(ExternalSystemStatusType.AccountInvalid);
                    purseBalance.setExternalSystemStatusNotes(bbResponse.getDisplayText() + " Code: " + bbResponse.getResponseCodeValue());
                    purseBalance.setActive(false);
                    return purseBalance;
                } else if (bbResponse.getResponseCodeValue() > 99) {
                    purseBalance.setExternalSystemStatus(ExternalSystemStatusType.AccountInvalid);
                    purseBalance.setExternalSystemStatusNotes(bbResponse.getDisplayText() + " Code: " + bbResponse.getResponseCodeValue());
                    purseBalance.setActive(false);
                    return purseBalance;
                }

                // This is a second request to Blackboard, made only after the balance response
                // passed the code checks. Its total becomes the purse credit limit.
                BlackboardLimits limits = bbController.getLimits(paymentToken.getCardNo(), pin, paymentToken.getTranCode());
                purseBalance.setCreditLimit(new Price(limits.totalLimit));

                //update lastRun/Connection time within PP
                ConnectorToGTXClientBean.getInstance().updateBlackBoardLastRun(bb.getKey());

                // Check to see if either tender has a name to display
                if (!StrUtil.isEmpty(bb.getTenderName()) || !StrUtil.isEmpty(bb.getSecondaryTenderName())) {
                    // The breakdown is set only when at least one tender has a name. If no entry
                    // matches the tran code, an empty list is still set.
                    List<CreditBreakdownEntry> creditBreakdown = new ArrayList<CreditBreakdownEntry>();
                    // If the Tender name exists, add the appropriate credit break down
                    if (!StrUtil.isEmpty(bb.getTenderName())) {
                        CreditBreakdownEntry tenderCredit = new CreditBreakdownEntry(bb.getTenderName(), limits.primaryLimit);

                        // If the purseBalance request is for a specific tranCode then limit the value sent to only info for that tranCode
                        // otherwise send all available values
                        if (!StrUtil.isEmpty(paymentToken.getTranCode()) && "3".equals(paymentToken.getTranCode())) {
                            creditBreakdown.add(tenderCredit);
                        } else if (StrUtil.isEmpty(paymentToken.getTranCode())) {
                            creditBreakdown.add(tenderCredit);
                        }

                    }

                    if (!StrUtil.isEmpty(bb.getSecondaryTenderName())) {
                        CreditBreakdownEntry tenderCredit = new CreditBreakdownEntry(bb.getSecondaryTenderName(), limits.secondaryLimit);

                        // If the purseBalance request is for a specific tranCode then limit the value sent to only info for that tranCode
                        // otherwise send all available values
                        if (!StrUtil.isEmpty(paymentToken.getTranCode()) && "2".equals(paymentToken.getTranCode())) {
                            creditBreakdown.add(tenderCredit);
                        } else if (StrUtil.isEmpty(paymentToken.getTranCode())) {
                            creditBreakdown.add(tenderCredit);
                        }
                    }
                    purseBalance.setCreditBreakdownList(creditBreakdown);
                }

                // If the SDK provided a custom message set it to be displayed
                if (!StrUtil.isEmpty(limits.message)) {
                    // This is set only when the limits response carries a message, so any earlier
                    // custom message is left in place otherwise.
                    purseBalance.setCustomUserMessage(limits.message);
                }

            } catch (ConnectException ce) {
                if (log.isDebugEnabled()) {
                    log.warn("Connect Exception performing Blackboard authorization limit request for account '" + paymentToken.getUserAccountID() + "': " + ce.getMessage(), ce);
                } else {
                    log.warn("Connect Exception performing Blackboard authorization limit request: " + ce.getMessage(), ce);
                }
                purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            } catch (SocketTimeoutException ste) {
                if (log.isDebugEnabled()) {
                    log.warn("Socket Timeout Exception performing Blackboard authorization limit request for account '" + paymentToken.getUserAccountID() + "': " + ste.getMessage(), ste);
                } else {
                    log.warn("Socket Timeout Exception performing Blackboard authorization limit request: " + ste.getMessage(), ste);
                }
                purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            } catch (IOException ioe) {
                if (log.isDebugEnabled()) {
                    log.warn("IO Exception performing Blackboard authorization limit request for account '" + paymentToken.getUserAccountID() + "': " + ioe.getMessage(), ioe);
                } else {
                    log.warn("IO Exception performing Blackboard authorization limit request: " + ioe.getMessage(), ioe);
                }
                purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            } catch (Exception e) {
                // An initialisation failure means the connector is offline
                if (e.getMessage() != null && e.getMessage().contains("initialisation")) {
                    purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
                } else {	// Otherwise we are assuming that this exception is related to a invalid account
                    purseBalance.setExternalSystemStatus(ExternalSystemStatusType.AccountInvalid);
                }

                if (log.isDebugEnabled()) {
                    // Replacing failed message with offline message
                    if (e.getMessage() != null && e.getMessage().contains("initialisation")) {
                        log.debug("Connector is offline: " + e.getMessage());
                    } else {
                        log.debug("Failed Blackboard authorization limit request for account '" + paymentToken.getUserAccountID() + "': " + e.getMessage());
                    }
                } else {
                    log.info("Failed Blackboard authorization limit request: " + e.getMessage());
                }

                // In both branches the message is stored as the notes and the purse is
                // deactivated.
                purseBalance.setExternalSystemStatusNotes(e.getMessage());
                purseBalance.setActive(false);
            } finally {
                if (bbController != null) {
                    try {
                        bbController.close();
                    } catch (Exception ce) {
                        log.warn("Error closing Blackboard controller: " + ce.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            // This catches failures from the super inquiry, the configuration lookup and the
            // override parsing.
            if (log.isDebugEnabled()) {
                log.warn("Exception performing Blackboard authorization limit request for account '" + paymentToken.getUserAccountID() + "': " + e.getMessage(), e);
            } else {
                log.warn("Exception performing Blackboard authorization limit request: " + e.getMessage(), e);
            }
            purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            purseBalance.setExternalSystemStatusNotes(e.getMessage());
        }
        // This invalidate also runs after errors caught above. Early returns from this method skip
        // it, except the one after an open failure.
        purseBalance.invalidate();
        return purseBalance;
    }

}
