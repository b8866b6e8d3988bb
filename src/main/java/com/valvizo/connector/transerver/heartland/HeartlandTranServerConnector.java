/*
 * Sends credit, debit and balance inquiry requests for a purse to Heartland through
 * HeartlandController and records the outcome on the PurseBalance. Each operation follows the same
 * sequence: look up the Heartland settings by the purse's tran server key, apply the purse's
 * payment overrides, build and open a controller, set manual entry, make the request, and close
 * the controller in a finally block. In credit and debit, connection, timeout and IO errors from
 * the controller block mark the purse SystemOffline, and other errors there mark the account
 * invalid and deactivate the purse. Failures before the controller block mark the purse
 * SystemOffline with the exception message as notes. Paths that run to the end call
 * pb.invalidate() before returning.
 */
package com.valvizo.connector.transerver.heartland;

import com.valvizo.connector.transerver.EscrowAwareTranServerConnector;
import com.valvizo.exception.AppException;
import com.valvizo.extended.MiniReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.types.ExternalSystemStatusType;
import com.valvizo.types.TransactionStatusType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Heartland;
import com.valvizo.value.SimplifiedJobInfo;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.sql.Timestamp;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provide the basic framework for ValviZo Heartland connections.
 */
public class HeartlandTranServerConnector extends EscrowAwareTranServerConnector {
    final private static Logger log = LoggerFactory.getLogger(HeartlandTranServerConnector.class);

    /**
     * Returns the receipt from HeartlandController.credit on success; otherwise it returns the
     * empty receipt created at the start, and failures inside the try are recorded on pb rather
     * than thrown to the caller.
     */
    public MiniReceipt credit(PaymentToken token, PurseBalance pb, Price price) {
        HeartlandController hc = null;
        MiniReceipt receipt = new MiniReceipt();
        if (log.isDebugEnabled())
            log.info("Credit transaction from Heartland requeted for Card Number " + token.getCardNo());
        // Without a card number there is nothing to send, so the empty receipt goes back at once,
        // before any lookup and without calling pb.invalidate().
        if (StrUtil.isEmpty(token.getCardNo())) {
            log.info("No card number present on Heartland debit request for $" + price + " from payee " + token.getUserAccountID() +
                    '[' + token.getPayeeAccountKey() + ']' + " Passthrough: " + token.isUserlessPayment());
            return receipt;
        }

        try {

            // The settings are chosen by the purse's tran server key; a missing entry becomes an
            // AppException, so the outer catch marks the purse SystemOffline with that message as
            // its notes.
            Heartland heartland = ConnectorToGTXClientBean.getInstance().getHeartlandByAccountKey(pb.getTranServerKey());
            if (heartland == null) {
                throw new AppException("Unable to find Heartland Connector.  Is the Purse properly configured at the PayPoint " +
                        getPayPointName(token) + '?');
            }
            // An empty override entry keeps the value from the lookup; for example, overrides {"",
            // "T42"} keep the bill type and set terminal ID T42. A non-numeric bill type makes
            // Integer.parseInt throw NumberFormatException, which the outer catch turns into
            // SystemOffline with the parse message as notes.
            if (pb.hasPaymentOverrides()) {
                // overrides: [0] bill type, [1] terminal ID
                String arrPayOverrides[] = pb.getPaymentOverrides();
                if (!StrUtil.isEmpty(arrPayOverrides[0])) {
                    heartland.setBillType(Integer.parseInt(arrPayOverrides[0]));
                }
                if (!StrUtil.isEmpty(arrPayOverrides[1])) {
                    heartland.setTerminalID(arrPayOverrides[1]);
                }
            }

            try {
                // The controller is built from heartland, so any changes to heartland must happen before this
                // line.
                hc = HeartlandController.getInstance(heartland);
                hc.open();
                // A card-present override of "Y" means the card is present, so there is no manual
                // entry; any other non-empty value means manual entry; with no override, the
                // token's card-present flag decides.
                if (!StrUtil.isEmpty(heartland.getCardPresentOverride())) {
                    if (heartland.getCardPresentOverride().equals("Y")) {
                        hc.setManualEntry(false);
                    } else {
                        hc.setManualEntry(true);
                    }
                } else
                if (token.isCardPresent()) {
                    hc.setManualEntry(false);
                } else {
                    hc.setManualEntry(true);
                }
                // manual entry is forced regardless of the choice above
                hc.setManualEntry(true);

                receipt = hc.credit(token.getCardNo(), price);
            } catch (ConnectException ce) {
                // ConnectException and SocketTimeoutException both extend IOException, so their
                // catches must come before the IOException catch. All three set SystemOffline but
                // leave the purse active, and the account ID is logged only when debug logging is
                // on.
                if (log.isDebugEnabled()) {
                    log.warn("Connect Exception performing Heartland credit request for account '" + token.getUserAccountID() + "': " + ce.getMessage(), ce);
                } else {
                    log.warn("Connect Exception performing Heartland credit request: " + ce.getMessage(), ce);
                }
                pb.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            } catch (SocketTimeoutException ste) {
                if (log.isDebugEnabled()) {
                    log.warn("Socket Timeout Exception performing Heartland credit request for account '" + token.getUserAccountID() + "': " + ste.getMessage(), ste);
                } else {
                    log.warn("Socket Timeout Exception performing Heartland credit request: " + ste.getMessage(), ste);
                }
                pb.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            } catch (IOException ioe) {
                if (log.isDebugEnabled()) {
                    log.warn("IO Exception performing Heartland credit request for account '" + token.getUserAccountID() + "': " + ioe.getMessage(), ioe);
                } else {
                    log.warn("IO Exception performing Heartland credit request: " + ioe.getMessage(), ioe);
                }
                pb.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            } catch (Exception e) {
                // Any other failure inside the controller block, such as an error from hc.credit,
                // is treated as a problem with the account: the purse is deactivated and gets the
                // controller's message as its user message.
                if (log.isDebugEnabled()) {
                    log.debug("Failed Heartland credit request for account '" + token.getUserAccountID() + "': " + e.getMessage());
                } else {
                    log.info("Failed Heartland credit request: " + e.getMessage());
                }
                pb.setExternalSystemStatus(ExternalSystemStatusType.AccountInvalid);
                pb.setActive(false);
                pb.setCustomUserMessage(hc.getMessage());
            } finally {
                // hc stays null if getInstance threw, so only a controller that was created gets
                // closed. A failure while closing is only logged, and changes neither the receipt
                // nor the purse status.
                if (hc != null) {
                    try {
                        hc.close();
                    } catch (Exception ce) {
                        log.warn("Error closing Heartland controller: " + ce.getMessage());
                    }
                }
            }

        } catch (Exception e) {
            // Reached by failures before the controller block, such as the lookup, the
            // missing-connector AppException or a bad bill type override; these set SystemOffline
            // with the exception message as notes and leave the purse active.
            if (log.isDebugEnabled()) {
                log.warn("Exception performing Heartland credit request for account '" + token.getUserAccountID() + "': " + e.getMessage(), e);
            } else {
                log.warn("Exception performing Heartland credit request: " + e.getMessage(), e);
            }
            pb.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            pb.setExternalSystemStatusNotes(e.getMessage());
        }
        // Runs after success and after each failure caught above, so pb is invalidated whenever a
        // request got past the card number check.
        pb.invalidate();

        return receipt;
    }

    /**
     * Follows the same steps as credit, but when partial payment is not allowed it first checks
     * the purse's credit limit against the price, and only then asks HeartlandController.debit for
     * the receipt. On failure, the empty receipt created at the start is returned.
     */
    public MiniReceipt debit(PaymentToken token, PurseBalance pb, Price price, boolean isPartialPaymentAllowed,
                             SimplifiedJobInfo simplifiedJobInfo, Boolean offLine, Timestamp postedDate) {
        HeartlandController hc = null;
        MiniReceipt receipt = new MiniReceipt();

        if (StrUtil.isEmpty(token.getCardNo())) {
            log.info("No card number present on Heartland debit request for $" + price + " from payee " + token.getUserAccountID() +
                    '[' + token.getPayeeAccountKey() + ']' + " Passthrough: " + token.isUserlessPayment());
            return receipt;
        }

        try {

            Heartland heartland = ConnectorToGTXClientBean.getInstance().getHeartlandByAccountKey(pb.getTranServerKey());
            if (heartland == null) {
                throw new AppException("Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint " +
                        getPayPointName(token) + '?');
            }

            if (pb.hasPaymentOverrides()) {
                // overrides: [0] bill type, [1] terminal ID
                String arrPayOverrides[] = pb.getPaymentOverrides();
                if (!StrUtil.isEmpty(arrPayOverrides[0])) {
                    heartland.setBillType(Integer.parseInt(arrPayOverrides[0]));
                }
                if (!StrUtil.isEmpty(arrPayOverrides[1])) {
                    heartland.setTerminalID(arrPayOverrides[1]);
                }
            }

            try {
                hc = HeartlandController.getInstance(heartland);

                hc.open();
                if (!StrUtil.isEmpty(heartland.getCardPresentOverride())) {
                    if (heartland.getCardPresentOverride().equals("Y")) {
                        hc.setManualEntry(false);
                    } else {
                        hc.setManualEntry(true);
                    }
                } else
                if (token.isCardPresent()) {
                    hc.setManualEntry(false);
                } else {
                    hc.setManualEntry(true);
                }

                // manual entry is forced regardless of the choice above
                hc.setManualEntry(true);

                // When pb has been through performBalanceInquiry, this holds the balance Heartland
                // reported there, or zero if that inquiry did not get a balance.
                Price creditLimit = pb.getCreditLimit();
                // Example: with a limit of 5.00, a price of 7.50 and partial payment off, the
                // receipt carries "Insufficient funds" and no debit is sent. With partial payment
                // on, this check is skipped and the flag goes to hc.debit instead. Returning here
                // still closes the controller through the finally block but skips pb.invalidate().
                if (!isPartialPaymentAllowed && creditLimit.lessThan(price)) {
                    receipt.setMessage("Insufficient funds");
                    return receipt;
                }

                receipt = hc.debit(token.getCardNo(), price, isPartialPaymentAllowed);

            } catch (ConnectException ce) {
                if (log.isDebugEnabled()) {
                    log.warn("Connect Exception performing Heartland debit request for account '" + token.getUserAccountID() + "': " + ce.getMessage(), ce);
                } else {
                    log.warn("Connect Exception performing Heartland debit request: " + ce.getMessage(), ce);
                }
                pb.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            } catch (SocketTimeoutException ste) {
                if (log.isDebugEnabled()) {
                    log.warn("Socket Timeout Exception performing Heartland debit request for account '" + token.getUserAccountID() + "': " + ste.getMessage(), ste);
                } else {
                    log.warn("Socket Timeout Exception performing Heartland debit request: " + ste.getMessage(), ste);
                }
                pb.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            } catch (IOException ioe) {
                if (log.isDebugEnabled()) {
                    log.warn("IO Exception performing Heartland debit request for account '" + token.getUserAccountID() + "': " + ioe.getMessage(), ioe);
                } else {
                    log.warn("IO Exception performing Heartland debit request: " + ioe.getMessage(), ioe);
                }
                pb.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug("Failed Heartland debit request for account '" + token.getUserAccountID() + "': " + e.getMessage());
                } else {
                    log.info("Failed Heartland debit request: " + e.getMessage());
                }
                pb.setExternalSystemStatus(ExternalSystemStatusType.AccountInvalid);
                pb.setActive(false);
                pb.setCustomUserMessage(hc.getMessage());
            } finally {
                if (hc != null) {
                    try {
                        hc.close();
                    } catch (Exception ce) {
                        log.warn("Error closing Heartland controller: " + ce.getMessage());
                    }
                }
            }

        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.warn("Exception performing Heartland debit request for account '" + token.getUserAccountID() + "': " + e.getMessage(), e);
            } else {
                log.warn("Exception performing Heartland debit request: " + e.getMessage(), e);
            }
            pb.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            pb.setExternalSystemStatusNotes(e.getMessage());
        }
        pb.invalidate();

        return receipt;
    }

    /**
     * Sets pb's credit limit to the balance Heartland reports for the token's card, after running
     * the superclass inquiry. It returns the PurseBalance the superclass gave back, with this
     * method's status and limit updates applied to it.
     */
    @Override
    public PurseBalance performBalanceInquiry(PaymentToken token, PurseBalance pb) {
        HeartlandController hc = null;
        // The limit starts at zero on the passed-in purse, so in this method only a successful
        // Heartland reply at the response-code check below sets a real balance.
        pb.setCreditLimit(new Price(0));
        try {
            // This runs before the card number check, so the superclass inquiry happens even when
            // no card number is present yet.
            pb = super.performBalanceInquiry(token, pb);

            if (StrUtil.isEmpty(token.getCardNo())) {
                if (log.isDebugEnabled())
                    log.debug("Heartland card number not yet present for account " + token.getUserAccountID() + " Passthrough: " + token.isUserlessPayment());
                return pb;
            }

            Heartland heartland = ConnectorToGTXClientBean.getInstance().getHeartlandByAccountKey(pb.getTranServerKey());
            // Unlike in credit and debit, a missing connector is handled here directly: the status
            // and notes are set, and pb is returned without calling pb.invalidate().
            if (heartland == null) {
                pb.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
                pb.setExternalSystemStatusNotes("Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint ");
                return pb;
            }
            if (pb.hasPaymentOverrides()) {
                // overrides: [0] bill type, [1] terminal ID
                String arrPayOverrides[] = pb.getPaymentOverrides();
                if (!StrUtil.isEmpty(arrPayOverrides[0])) {
                    heartland.setBillType(Integer.parseInt(arrPayOverrides[0]));
                }
                if (!StrUtil.isEmpty(arrPayOverrides[1])) {
                    heartland.setTerminalID(arrPayOverrides[1]);
                }
            }

            try {
                hc = HeartlandController.getInstance(heartland);

                // open() has its own catch, so a failure to open marks the purse SystemOffline
                // with the message as notes and returns at once. Without it, the failure would
                // fall to the catches below, which record no notes and, for non-IO errors,
                // deactivate the account. The finally block still closes the controller.
                try {
                    hc.open();
                } catch (Exception e) {
                    pb.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
                    pb.setExternalSystemStatusNotes(e.getMessage());
                    pb.invalidate();
                    return pb;
                }
                if (!StrUtil.isEmpty(heartland.getCardPresentOverride())) {
                    if (heartland.getCardPresentOverride().equals("Y")) {
                        hc.setManualEntry(false);
                    } else {
                        hc.setManualEntry(true);
                    }
                } else
                if (token.isCardPresent()) {
                    hc.setManualEntry(false);
                } else {
                    hc.setManualEntry(true);
                }
                // manual entry is forced regardless of the choice above
                hc.setManualEntry(true);

                HeartlandResponse response = hc.doBalanceInquiry(token.getCardNo());
                // A response code of "F" marks the account invalid and deactivates the purse. Any
                // other code counts as success, and its balance becomes the credit limit that
                // debit compares against the price.
                if (response.getResponseCode().equals("F")) {
                    pb.setExternalSystemStatus(ExternalSystemStatusType.AccountInvalid);
                    pb.setActive(false);
                    pb.setCustomUserMessage(hc.getMessage());
                } else {
                    pb.setCreditLimit(response.getBalance());
                }

            } catch (ConnectException ce) {
                if (log.isDebugEnabled()) {
                    log.warn("Connect Exception performing Heartland balance inquiry request for account '" + token.getUserAccountID() + "': " + ce.getMessage(), ce);
                } else {
                    log.warn("Connect Exception performing Heartland balance inquiry request: " + ce.getMessage(), ce);
                }
                pb.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            } catch (SocketTimeoutException ste) {
                if (log.isDebugEnabled()) {
                    log.warn("Socket Timeout Exception performing Heartland balance inquiry request for account '" + token.getUserAccountID() + "': " + ste.getMessage(), ste);
                } else {
                    log.warn("Socket Timeout Exception performing Heartland balance inquiry request: " + ste.getMessage(), ste);
                }
                pb.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            } catch (IOException ioe) {
                if (log.isDebugEnabled()) {
                    log.warn("IO Exception performing Heartland balance inquiry request for account '" + token.getUserAccountID() + "': " + ioe.getMessage(), ioe);
                } else {
                    log.warn("IO Exception performing Heartland balance inquiry request: " + ioe.getMessage(), ioe);
                }
                pb.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug("Failed Heartland balance inquiry request for account '" + token.getUserAccountID() + "': " + e.getMessage());
                } else {
                    log.info("Failed Heartland balance inquiry request: " + e.getMessage());
                }
                pb.setExternalSystemStatus(ExternalSystemStatusType.AccountInvalid);
                pb.setActive(false);
                pb.setCustomUserMessage(hc.getMessage());
            } finally {
                if (hc != null) {
                    try {
                        hc.close();
                    } catch (Exception ce) {
                        log.warn("Error closing Heartland controller: " + ce.getMessage());
                    }
                }
            }

        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.warn("Exception performing Heartland balance inquiry request for account '" + token.getUserAccountID() + "': " + e.getMessage(), e);
            } else {
                log.warn("Exception performing Heartland balance inquiry request: " + e.getMessage(), e);
            }
            pb.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            pb.setExternalSystemStatusNotes(e.getMessage());
        }
        pb.invalidate();

        return pb;
    }

    public TransactionStatusType debitOfflineTran(int payeeAccountKey, Price price,
                                                  Map<String, String> offlineRequestMap) {
        return TransactionStatusType.Unknown;
    }

}
