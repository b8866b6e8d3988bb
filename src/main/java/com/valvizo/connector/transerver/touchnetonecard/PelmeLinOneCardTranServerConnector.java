/*
 * Handles card purse operations (deposit, vend-money debit and balance inquiry) by sending JSON
 * requests to a remote OneCard service through PelmeLinOneCardController. Each operation first
 * looks up the connector record for the purse balance's tran server key via
 * ConnectorToGTXClientBean. It then fills a OneCardRequest and reads the IsCompleted, Status and
 * Result fields of the reply. Credit and debit first call getGUID, which does its own connector
 * lookup and a preinit request, and store that ID on the receipt when the transaction passes.
 * Errors are not thrown to the caller: exceptions mark the purse balance SystemOffline with the
 * exception message, and offline debits return Unknown without any request.
 */
package com.valvizo.connector.transerver.touchnetonecard;

import com.valvizo.connector.transerver.EscrowAwareTranServerConnector;
import com.valvizo.exception.AppException;
import com.valvizo.extended.CreditBreakdownEntry;
import com.valvizo.extended.MiniReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.types.ExternalSystemStatusType;
import com.valvizo.types.TransactionStatusType;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.SimplifiedJobInfo;
import com.valvizo.value.PelmeLinOneCard;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PelmeLin OneCard implementation of the transaction server
 */
public class PelmeLinOneCardTranServerConnector extends EscrowAwareTranServerConnector {
    /**
     * Many warn messages in this class are wrapped in isDebugEnabled checks, so they appear only
     * when debug logging is on.
     */
    private static final Logger log = LoggerFactory.getLogger(PelmeLinOneCardTranServerConnector.class);

    /**
     * Send a Credit Transaction to the GB/Tran server to increase or "top-up"
     * the purse balance.
     *
     * @param paymentToken
     * @param purseBalance
     * @param amount
     * @return Mini Receipt
     */
    public MiniReceipt credit(PaymentToken paymentToken, PurseBalance purseBalance, Price amount) {

        // The receipt starts with no payment and no message, and it is returned that way on every
        // path that does not reach addPayment. A receipt with no payment is how the caller sees a
        // failed deposit.
        MiniReceipt receipt = new MiniReceipt();

        //If no card number has been provided, then log the failed attempt and return an empty receipt - this is okay
        if (StrUtil.isEmpty(paymentToken.getCardNo())) {
            // This early return skips the connector lookup and also skips
            // purseBalance.invalidate(), so the purse state is left untouched.
            log.info("No card number present on PelmeLin OneCard deposit request for $" + amount + " from payee "
                    + paymentToken.getUserAccountID() + '[' + paymentToken.getPayeeAccountKey() + ']');
            return receipt;
        }
        if (log.isDebugEnabled()) {
            log.debug("credit Card Number: " + paymentToken.getCardNo());
        }
        try {

            // Get a reference to the PelmeLin Payment Connector Record for this PayPoint
            PelmeLinOneCard pelmeLinOneCard = ConnectorToGTXClientBean.getInstance().getPelmeLinOneCardByAccountKey(purseBalance.getTranServerKey());
            // Throwing here goes to the outer catch, which marks the purse SystemOffline and uses
            // this message as the status notes.
            if (pelmeLinOneCard == null) {
                throw new AppException("Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint " + this.getPayPointName(paymentToken) + '?');
            }
            String requestPath = "transactions/onecard/deposit/process";
            OneCardRequest request = new OneCardRequest();
            request.setAccountID(paymentToken.getCardNo());
            // The account type is sent as the string form of its numeric code.
            request.setAccountType(Integer.toString(pelmeLinOneCard.getAccountType().getCode()));
            // With no purse ID on the token, balance number "1" is used. Otherwise the purse ID's
            // string form is sent.
            if (paymentToken.getPurseID() == null) {
                request.setBalanceNumber("1");
            } else {
                request.setBalanceNumber(paymentToken.getPurseID().toString());
            }
            // Deposits are sent with fixed values: no hold days, fund type WireTransfer, and
            // synchronous processing.
            request.setHoldDays("0");
            request.setAmount(amount.toString());
            request.setFundType("WireTransfer");
            request.setIsAsync("False");
            //Get a GUID from PelmeLin
            String guid = getGUID(paymentToken, purseBalance);
            // If preinit fails, the deposit is still sent with an empty transaction ID, and on
            // success the receipt's external tran number is null.
            if (guid != null)
                    request.setOneCardTransID(guid);
            else
                    request.setOneCardTransID("");
            PelmeLinOneCardController controller = PelmeLinOneCardController.getInstance();
            // execute may return null, and that case is only logged, in the final else branch.
            JSONObject response = controller.execute(pelmeLinOneCard, requestPath, request);
            if (response != null) {
                //JSON Deposit Response
                //Are we Good?
                String isCompleted = response.getString("IsCompleted");
                String status = response.getString("Status");
                // In json-lib, getString throws when a key is absent, so a reply missing
                // IsCompleted or Status ends in the outer catch and the purse is marked offline.
                if (isCompleted.equalsIgnoreCase("False")) {
                    //There was an Error
                    //Bad Response from PelmeLin
                    JSONObject incompleteJSONResponse = (JSONObject) JSONSerializer.toJSON(response.getString("ResponseStatus"));
                    String message = incompleteJSONResponse.getString("Message");
                    String stackTrace = incompleteJSONResponse.getString("StackTrace");
                    if (log.isDebugEnabled()) {
                        // In the not-completed case, ResponseStatus is parsed only for this log.
                        // The receipt keeps no payment and no message.
                        log.warn("Error Response from Payment Connector " + pelmeLinOneCard.getAccountID() + " Message: " + message + " StackTrace: " + stackTrace);
                    }

                } else if (isCompleted.equalsIgnoreCase("True") && status.equalsIgnoreCase("OK")) {
                    JSONObject completedJSONResponse = (JSONObject) JSONSerializer.toJSON(response.getString("Result"));
                    //if the TransactionPass is true and the Status is 20
                    if (completedJSONResponse.getString("TransactionPass").equalsIgnoreCase("True") && completedJSONResponse.getString("Status").equalsIgnoreCase("20")) {
                        receipt.addPayment(amount);
                        receipt.setMessage("Status: " + completedJSONResponse.getString("StatusText"));
                        receipt.setExtTranNo(guid);
                    } else {
                        // If StatusText is absent, ErrorText is used instead. If that is also
                        // absent, the exception reaches the outer catch and the purse is marked
                        // offline.
                        try {
                            receipt.setMessage(completedJSONResponse.getString("StatusText"));
                        } catch (Exception ex) {
                            receipt.setMessage(completedJSONResponse.getString("ErrorText"));
                            log.debug("Result Code: " + completedJSONResponse.getString("Status") + ", Error Text: " + completedJSONResponse.getString("ErrorText"));
                        }
                    }
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.warn("Invalid Response from Payment Connector " + pelmeLinOneCard.getAccountID() + " for Card Number " + paymentToken.getCardNo());
                }
            }
        } catch (Exception ex) {
            // Any failure in the lookup, the request or the JSON parsing lands here. The receipt
            // is returned as it stands.
            purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            purseBalance.setExternalSystemStatusNotes(ex.getMessage());
            if (log.isDebugEnabled()) {
                log.warn("Exception performing PelmeLin OneCard credit request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
            }
        }
        // Every path that passes the card-number check invalidates the purse balance, whether or
        // not the deposit succeeded.
        purseBalance.invalidate();
        return receipt;
    }

    /**
     * Send a Debit transaction request to the GB/Tran Server
     *
     * @param paymentToken
     * @param purseBalance
     * @param amount
     * @param partialPaymentAllowed
     * @return Mini Receipt
     */
    public MiniReceipt debit(PaymentToken paymentToken, PurseBalance purseBalance, Price amount, boolean partialPaymentAllowed, SimplifiedJobInfo simplifiedJobInfo, Boolean offLine, Timestamp postedDate) {
        MiniReceipt receipt = new MiniReceipt();
        //If no card number has been provided, then log the failed attempt and return an empty receipt - this is okay
        if (StrUtil.isEmpty(paymentToken.getCardNo())) {
            // As in credit, a missing card number returns an empty receipt before any lookup and
            // without invalidating the purse.
            log.info("No card number present on PelmeLin OneCard debit request for $" + amount + " from payee "
                    + paymentToken.getUserAccountID() + '[' + paymentToken.getPayeeAccountKey() + ']');
            return receipt;
        }
        if (log.isDebugEnabled()) {
            log.debug("debit Card Number: " + paymentToken.getCardNo());
        }
        try {
            // Get a reference to the PelmeLin Payment Connector Record for this PayPoint
            PelmeLinOneCard pelmeLinOneCard = ConnectorToGTXClientBean.getInstance().getPelmeLinOneCardByAccountKey(purseBalance.getTranServerKey());
            // A missing connector is thrown and then caught below, which marks the purse
            // SystemOffline.
            if (pelmeLinOneCard == null) {
                throw new AppException("Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint " + this.getPayPointName(paymentToken) + '?');
            }
            String requestPath = "/transactions/onecard/vendmoney/process";
            OneCardRequest request = new OneCardRequest();
            // The vend request uses fixed values: customer number "0", type VendMoney, and
            // processing limited to OneCard.
            request.setCutomerNumber("0");
            request.setAccountID(paymentToken.getCardNo());
            request.setAccountType(Integer.toString(pelmeLinOneCard.getAccountType().getCode()));
            request.setTranType("VendMoney");
            request.setProcessingType("OneCardOnly");
            //Get a GUID from PelmeLin
            String guid = getGUID(paymentToken, purseBalance);
            // The debit is still sent when preinit returned no ID, using an empty transaction ID.
            if (guid != null)
                    request.setOneCardTransID(guid);
            else
                    request.setOneCardTransID("");

            // The balance number comes from the token's purse ID, defaulting to "1". The bill type
            // below comes from the connector's own purse ID instead.
            if (paymentToken.getPurseID() == null) {
                request.setBalanceNumber("1");
            } else {
                request.setBalanceNumber(paymentToken.getPurseID().toString());
            }
            // An empty connector purse ID is sent as bill type "0".
            if (StrUtil.isEmpty(pelmeLinOneCard.getPurseID())) {
                request.setBillType("0");
            } else {
                request.setBillType(pelmeLinOneCard.getPurseID());
            }
            request.setAmount(amount.toString());
            // Zero units with unit mode "False" makes the request a money amount rather than a
            // unit count.
            request.setUnits("0");
            request.setUnitMode("False");
            // If date formatting fails, the exception is swallowed and the request is sent without
            // a transaction date.
            try {
                request.setTransDate(DateUtil.formatDateTime(new Date()));
            } catch (Exception ex) {
            }
            request.setBuffered("False");
            request.setIsAsync("False");
            PelmeLinOneCardController controller = PelmeLinOneCardController.getInstance();
            // As with the deposit, a null reply is only logged and the receipt comes back empty.
            JSONObject response = controller.execute(pelmeLinOneCard, requestPath, request);
            if (response != null) {
                //Are we good?
                String isCompleted = response.getString("IsCompleted");
                String status = response.getString("Status");
                // When IsCompleted is "False", the error is logged only. The receipt gets no
                // payment and no message, so the caller sees a declined debit.
                if (isCompleted.equalsIgnoreCase("False")) {
                    //There was an Error
                    //Bad Response from PelmeLin
                    JSONObject incompleteJSONResponse = (JSONObject) JSONSerializer.toJSON(response.getString("ResponseStatus"));
                    String message = incompleteJSONResponse.getString("Message");
                    String stackTrace = incompleteJSONResponse.getString("StackTrace");
                    if (log.isDebugEnabled()) {
                        log.debug("For debit request, the response was False:  " + message);
                    }
                    if (log.isDebugEnabled()) {
                        log.warn("Error Response from Payment Connector " + pelmeLinOneCard.getAccountID() + " Message: " + message + " StackTrace: " + stackTrace);
                    }
                } else if (isCompleted.equalsIgnoreCase("True") && status.equalsIgnoreCase("OK")) {
                    JSONObject completedJSONResponse = (JSONObject) JSONSerializer.toJSON(response.getString("Result"));
                    //if the TransactionPass is true and the Status is 6
                    if (completedJSONResponse.getString("TransactionPass").equalsIgnoreCase("True") && completedJSONResponse.getString("Status").equalsIgnoreCase("6")) {
                        receipt.addPayment(amount);
                        receipt.setMessage("Status: " + completedJSONResponse.getString("StatusMessage"));
                        receipt.setExtTranNo(guid);
                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("Transaction Fail Result: " + completedJSONResponse.getString("StatusMessage"));
                        }
                        // If StatusMessage is absent, json-lib throws here and the outer catch
                        // marks the purse offline.
                        receipt.setMessage(completedJSONResponse.getString("StatusMessage"));
                    }
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.warn("Invalid Response from Payment Connector " + pelmeLinOneCard.getAccountID() + " for Card Number " + paymentToken.getCardNo());
                }
            }
        } catch (Exception ex) {
            // Any exception in the debit path marks the purse offline with the exception message
            // as notes.
            purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            purseBalance.setExternalSystemStatusNotes(ex.getMessage());
            if (log.isDebugEnabled()) {
                log.warn("Exception performing PelmeLin OneCard Debit: " + ex.getMessage(), ex);
            }
        }
        // The purse is invalidated after the debit attempt, whatever the outcome.
        purseBalance.invalidate();
        return receipt;
    }

    /**
     * Returns purse balance info for the given card
     *
     * @param paymentToken
     * @param purseBalance
     * @return the purse balance record populated with info or error info
     */
    @Override
    public PurseBalance performBalanceInquiry(PaymentToken paymentToken, PurseBalance purseBalance) {
        // A missing card number is only logged here, because the superclass call below may supply
        // one. The check is repeated after that call.
        if (StrUtil.isEmpty(paymentToken.getCardNo())) {
            log.info("No card number present on PelmeLin OneCard performBalanceInquiry");
        } else {
            if (log.isDebugEnabled()) {
                log.debug("performBalanceInquiry Card Number: " + paymentToken.getCardNo());
            }

        }
        // The credit limit starts at zero. Any return before the totals are computed therefore
        // reports zero, unless the superclass call changes it.
        purseBalance.setCreditLimit(new Price(0));
        try {
            // Gets a card number from the backend transaction server if one exists
            purseBalance = super.performBalanceInquiry(paymentToken, purseBalance);
            // If there is still no card number, the balance is returned without querying PelmeLin
            // and without invalidating it.
            if (StrUtil.isEmpty(paymentToken.getCardNo())) {
                if (log.isDebugEnabled()) {
                    log.debug("PelmeLin OneCard card number not yet present for account " + paymentToken.getUserAccountID() + " Passthrough: " + paymentToken.isUserlessPayment());
                }
                return purseBalance;
            }
            // Get the connector reference
            PelmeLinOneCard pelmeLinOneCard = ConnectorToGTXClientBean.getInstance().getPelmeLinOneCardByAccountKey(purseBalance.getTranServerKey());
            // Unlike credit and debit, a missing connector here is not thrown. The purse is marked
            // offline and returned directly, without invalidate.
            if (pelmeLinOneCard == null) {
                purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
                purseBalance.setExternalSystemStatusNotes("Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint ");
                return purseBalance;
            }
            String requestPath = "/account/balances";
            OneCardRequest request = new OneCardRequest();
            PelmeLinOneCardController controller = PelmeLinOneCardController.getInstance();
            // The balance request is the only one in this class that sends the token's PIN.
            request.setAccountID(paymentToken.getCardNo());
            request.setPin(paymentToken.getPin());
            request.setAccountType(Integer.toString(pelmeLinOneCard.getAccountType().getCode()));
            JSONObject response = controller.execute(pelmeLinOneCard, requestPath, request);
            if (response != null) {
                //JSON Balance Response
                String status = response.getString("Status");
                // An "error" status returns early with PelmeLin's message shown to the user. If
                // reading ResponseStatus throws, control falls through and tries to read Result as
                // an account list.
                if (!StrUtil.isEmpty(status) && status.equalsIgnoreCase("error")) {
                    try {
                        JSONObject responseStatus = response.getJSONObject("ResponseStatus");
                        if (log.isDebugEnabled()) {
                            String message = "Response Status is Error for Card Number " + paymentToken.getCardNo();
                            if (responseStatus != null) {
                                message += " Message: " + responseStatus.get("Message");
                                message += " ErrorCode: " + responseStatus.get("ErrorCode");
                            }
                            log.debug(message);
                        }
                        // The message goes to both the user-facing text and the status notes. The
                        // external system status is left unchanged, so the balance is not marked
                        // offline.
                        purseBalance.setCustomUserMessage((String) responseStatus.get("Message"));
                        purseBalance.setExternalSystemStatusNotes((String) responseStatus.get("Message"));
                        return purseBalance;
                    } catch (Exception ex) {
                        if (log.isDebugEnabled()) {
                            log.debug("Exception when trying to get the Result: " + ex.toString());
                        }
                    }
                }
                // If Result is absent or is not an array, json-lib throws and the outer catch
                // marks the purse offline.
                JSONArray jsonArray = response.getJSONArray("Result");
                //Need to check purseID.  If its null then return all accounts
                //Else return the specific purse
                List<CreditBreakdownEntry> creditBreakdown = new ArrayList<CreditBreakdownEntry>();
                int numAccounts = 0;
                Price totalBalance = new Price();
                // An empty connector purse ID becomes "0", which means every account in the reply
                // is counted.
                String purseIDStr = pelmeLinOneCard.getPurseID();
                if (StrUtil.isEmpty(purseIDStr)) {
                    purseIDStr = "0";
                }
                // Example: accounts with ID "1" and Amount "10.00", and ID "2" and Amount "5.00".
                // With purse ID "0" the total is 15.00 with two breakdown entries. With purse ID
                // "2" the total is 5.00 with one entry. ID matching ignores case.
                for (Object obj : (List) jsonArray) {
                    JSONObject account = (JSONObject) obj;
                    if (account.getString("Amount") != null) {
                        Price amount = new Price(account.getString("Amount"));
                        if (log.isDebugEnabled()) {
                            // This line logs at info level, but only when debug logging is
                            // enabled.
                            log.info("ID: " + account.getString("ID") + " Name: " + account.getString("Name") + " Amount: " + account.getString("Amount"));
                        }
                        //if the purse ID from the JSON matches the purse ID configured on the connector
                        if (("0".equalsIgnoreCase(purseIDStr)) || purseIDStr.equalsIgnoreCase(account.getString("ID"))) {
                            // Price.add returns a value that is assigned back, so the running
                            // total is rebuilt on each matching account.
                            totalBalance = totalBalance.add(amount);
                            CreditBreakdownEntry tenderCredit = new CreditBreakdownEntry(account.getString("Name"), amount, account.getString("ID"));
                            creditBreakdown.add(tenderCredit);
                        }
                    }
                }
                // The summed total replaces the zero credit limit set earlier, and the breakdown
                // list is replaced whole.
                purseBalance.setCreditLimit(totalBalance);
                purseBalance.setCreditBreakdownList(creditBreakdown);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("No Response from PelmeLin for Card Number : " + paymentToken.getCardNo());
                }
                // A null reply is reported as offline with a fixed note string, whatever the
                // actual cause.
                purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
                purseBalance.setExternalSystemStatusNotes("URI is not absolute");
            }
        } catch (Exception ex) {
            // Unlike credit and debit, this warning is logged at every log level. Only the account
            // ID is limited to debug output.
            if (log.isDebugEnabled()) {
                log.warn("Exception performing PelmeLin OneCard balance inquiry request for account '" + paymentToken.getUserAccountID() + "': " + ex.getMessage(), ex);
            } else {
                log.warn("Exception performing PelmeLin OneCard balance inquiry request: " + ex.getMessage(), ex);
            }
            purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
            purseBalance.setExternalSystemStatusNotes(ex.getMessage());
        }
        // Only paths that reach the end of the inquiry invalidate the balance. The early returns
        // above do not.
        purseBalance.invalidate();
        return purseBalance;
    }

    /**
     * Offline debits are not sent to PelmeLin.
     *
     * @param accountKey
     * @param amount
     * @param offlineRequestMap
     * @return always Unknown
     */
    public TransactionStatusType debitOfflineTran(int accountKey, Price amount, Map<String, String> offlineRequestMap) {
        // Nothing is sent to PelmeLin, and this method never reports success or failure.
        return TransactionStatusType.Unknown;
    }

    /**
     * This requests a OneCardTransID from PelmeLin's preinit endpoint. It returns null when the
     * connector is missing, the response is null, the status is not "OK", or any exception occurs.
     * It never throws.
     */
    private String getGUID(PaymentToken paymentToken, PurseBalance purseBalance) {
        // The result stays null unless a reply with Status "OK" supplies OneCardTransID.
        String guid = null;

        try {


            //Get a GUID from PelmeLin
            PelmeLinOneCard pelmeLinOneCard = ConnectorToGTXClientBean.getInstance().getPelmeLinOneCardByAccountKey(purseBalance.getTranServerKey());

            // This exception is caught in this same method, so a missing connector makes getGUID
            // return null rather than fail the caller.
            if (pelmeLinOneCard == null) {
                throw new AppException("Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint " + this.getPayPointName(paymentToken) + '?');
            }
            // The preinit request is sent with a new OneCardRequest on which no fields are set.
            String requestPath = "/transactions/preinit";
            OneCardRequest request = new OneCardRequest();
            PelmeLinOneCardController controller = PelmeLinOneCardController.getInstance();

            JSONObject response = controller.execute(pelmeLinOneCard, requestPath, request);
            if (response != null) {
                //Are we good?
                String status = response.getString("Status");
                // If Status is absent, json-lib throws and the catch below returns null. Any
                // status other than "OK" also returns null.
                if (status.equalsIgnoreCase("OK")) {
                        guid = response.getString("OneCardTransID");
                }
            }
        } catch (Exception ex) {
            // Failures are logged only in debug mode. The caller then sends its request with an
            // empty transaction ID.
            if (log.isDebugEnabled()) {
                log.warn("Exception performing PelmeLin OneCard PreInit to get the GUID: " + ex.getMessage(), ex);
            }
        }
        return guid;
    }
}
