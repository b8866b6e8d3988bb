/*
 * Debits and balance-checks a user's purse against a remote stored-value host through an XML
 * request/response protocol, with an offline replay path. Both debit and performBalanceInquiry
 * look up a CBORDCSXML profile by the purse's tran server key, fall back to the user account ID
 * when no card number is present, write any purse payment overrides into that profile, and build a
 * CSXMLController from it. getLimits then sends a balance inquiry to the primary location and, if
 * one is configured, to a secondary location. debit splits the amount across those two tenders,
 * and each approved debit is followed by a Commit request carrying the host's transaction ID. On
 * connect or timeout failures debit can record the full-amount request in the receipt, and
 * debitOfflineTran later rebuilds and sends a request from that recorded map.
 */
package com.valvizo.connector.transerver.cbord.csxml;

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
import com.valvizo.value.CBORDCSXML;
import com.valvizo.value.SimplifiedJobInfo;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclass of the escrow-aware base; performBalanceInquiry here runs the base class inquiry first
 * and then layers host limits on its result.
 */
public class CSXMLTranServerConnector extends EscrowAwareTranServerConnector {

  private static final Logger log = LoggerFactory.getLogger(CSXMLTranServerConnector.class);
  /**
   * Keys under which debit records offline request fields and from which debitOfflineTran reads
   * them back; both sides must use the same constant for each field.
   */
  private static final String MESSAGE_CLASS = "messageClass";
  private static final String OPERATOR = "operator";
  private static final String CODE = "code";
  private static final String PLAN_CODE = "planCode";
  private static final String CODE_MAP = "codeMap";
  private static final String TRANTIME = "tranTime";
  private static final String PROVIDER = "provider";
  private static final String LOCATION = "location";
  private static final String CARDNO = "cardNo";

  public MiniReceipt credit(PaymentToken paymentToken, PurseBalance purseBalance,
      Price amount) {
    MiniReceipt receipt = new MiniReceipt();

    // TODO: implement!

    return receipt;
  }

  /**
   * Returns a receipt whose payments are the amounts the host approved per tender, possibly less
   * than requested when partials are allowed. A message is set only for insufficient funds, a
   * denial, or no attempted tender succeeding. Configuration errors and unexpected exceptions end
   * in the outer catch, which marks the purse SystemOffline and returns a receipt with no
   * payments.
   */
  public MiniReceipt debit(PaymentToken paymentToken, PurseBalance purseBalance, Price amount,
      boolean partialPaymentAllowed, SimplifiedJobInfo simplifiedJobInfo, Boolean offLine,
      Timestamp postedDate) {
    MiniReceipt receipt = new MiniReceipt();
    try {

      // A null profile means no connector is configured for this purse; the AppException is turned
      // into a SystemOffline status by the outer catch.
      CBORDCSXML csxml =
          ConnectorToGTXClientBean.getInstance()
              .getCSXMLByAccountKey(purseBalance.getTranServerKey());

      if (csxml == null) {
        throw new AppException("Unable to find Payment Connector.  Is the Purse "
            + "properly configured at the PayPoint " + getPayPointName(paymentToken) + '?');
      }

      // Without a card number, fall back to the user account ID as a
      // card-not-present transaction
      if (StrUtil.isEmpty(paymentToken.getCardNo())) {
        // The fallback writes into the caller's paymentToken, so every request built later uses
        // the account ID as media value and keyboard media entry.
        if (!csxml.isAllowIdAsAccountNo())
          throw new AppException("No account number present for CBORD CS Gold XML debit");
        paymentToken.setCardNo(paymentToken.getUserAccountID());
        paymentToken.setCardPresent(false);
      }

      if (purseBalance.hasPaymentOverrides()) {
        // Index 0 overrides the location, 1 the plan code and 2 the operator number, so the array
        // needs at least three entries; an empty entry keeps the profile's value.
        String[] overrides = purseBalance.getPaymentOverrides();
        if (!StrUtil.isEmpty(overrides[0]))
          csxml.setLocation(overrides[0]);
        if (!StrUtil.isEmpty(overrides[1]))
          csxml.setPlanCode(overrides[1]);
        if (!StrUtil.isEmpty(overrides[2]))
          csxml.setOperatorNo(overrides[2]);
      }

      // Created after the overrides are applied, because getLimits reads the profile back through
      // controller.getProfile().
      CSXMLController controller = CSXMLController.createInstance(csxml);

      // Built before any host call from the unsplit amount; its fields are what the offline
      // handlers record, so an offline record covers the whole amount rather than a
      // primary/secondary split.
      CSXMLRequest debitRequestForFullAmount =
          createDebitRequest(csxml, paymentToken, amount);
      CSXMLRequest request = null;
      CSXMLResponse response = null;

      try {
        // Sends one inquiry, or two when a secondary location is configured; connect, timeout and
        // other I/O failures from here or the debits land in the handlers below.
        CSXMLLimits limits = getLimits(controller, paymentToken);

        // If we can't possibly do this transaction and partials aren't allowed,
        // give them the bad news
        if (!partialPaymentAllowed && limits.totalLimit.lessThan(amount)) {
          if (StrUtil.isEmpty(limits.message)) {
            receipt.setMessage("Insufficient funds");
          } else {
            receipt.setMessage("Insufficient funds - " + limits.message);
          }
          return receipt;
        }

        // The primary debit is capped by the primary limit, e.g. amount 10.00 and primary limit
        // 6.00 requests 6.00; a primary limit of 0 skips the primary debit entirely.
        Price primaryDebitAmount =
            new Price(Math.min(amount.toDouble(), limits.primaryLimit.toDouble()));
        boolean primaryDebitAttempted = false;
        boolean primaryDebitSucceeded = false;
        boolean secondaryDebitAttempted = false;
        boolean secondaryDebitSucceeded = false;
        // Uses the same test as getLimits for sending a secondary inquiry, so secondaryLimit was
        // computed whenever this is true.
        boolean hasSecondaryTender = (!StrUtil.isEmpty(csxml.getSecondaryLocation()));

        if (primaryDebitAmount.greaterThan(Price.Zero)) {
          primaryDebitAttempted = true;
          request = createDebitRequest(csxml, paymentToken, primaryDebitAmount);

          response = controller.execute(request);
          // Approved and PartialAmountApproved are both accepted; the host's approved amount
          // replaces the requested one so the secondary step works from what was actually taken.
          if (response.getResponseCode().equals(CSXMLCodeType.Approved.getCode())
              || response.getResponseCode().equals(CSXMLCodeType.PartialAmountApproved.getCode())) {
            primaryDebitAmount = new Price(response.getApprovedAmount());
            receipt.addPayment(primaryDebitAmount);
            receipt.setExtTranNo(response.getTransId());
            // The commit reuses the debit request, changing only the transaction ID and code, so
            // amount, card and location match the debit being committed; the commit's response is
            // not examined.
            request.setTransID(response.getTransId());
            request.setCode(CSXMLCodeType.Commit.getCode());
            controller.execute(request);
            primaryDebitSucceeded = true;
          } else {
            if (response.getResponseCode().equals(CSXMLCodeType.Denied.getCode())) {
              log.info("Transaction was denied");
              receipt.setMessage("Transaction was denied");
            }
            // Zeroing the primary amount on any non-approval lets the secondary tender be asked
            // for the whole amount.
            primaryDebitAmount = Price.Zero;
          }
        }

        if (hasSecondaryTender) {
          // Amount remaining after primary tender debited
          Price remainingDebitAmount = amount.remove(primaryDebitAmount);

          if (remainingDebitAmount.greaterThan(Price.Zero) && limits.secondaryLimit.greaterThan(Price.Zero)) {
            secondaryDebitAttempted = true;
            // Example: 4.00 left after the primary debit and a secondary limit of 3.00 requests
            // 3.00 from the secondary tender.
            Price secondaryDebitAmount =
                new Price(Math.min(remainingDebitAmount.toDouble(), limits.secondaryLimit.toDouble()));
            request = createDebitRequest(csxml, paymentToken, secondaryDebitAmount);
            // Only location, plan code and code map switch to the secondary values; operator,
            // provider, card and timestamp stay as for the primary.
            request.setLocation(csxml.getSecondaryLocation());
            request.setPlanCode(csxml.getSecondaryPlanCode());
            request.setCodeMap(csxml.getSecondaryCodeMap());
            response = controller.execute(request);
            if (response.getResponseCode().equals(CSXMLCodeType.Approved.getCode())
                || response.getResponseCode().equals(CSXMLCodeType.PartialAmountApproved.getCode())) {
              secondaryDebitAmount = new Price(response.getApprovedAmount());
              receipt.addPayment(secondaryDebitAmount);
              // A blank or identical existing ID is replaced; otherwise IDs are comma-joined, e.g.
              // primary "A" and secondary "B" give "A,B".
              if (  StrUtil.isEmpty(receipt.getExtTranNo()) || receipt.getExtTranNo().equals(
                      response.getTransId() ) ) {
                receipt.setExtTranNo(response.getTransId());
              } else {
                receipt.setExtTranNo(receipt.getExtTranNo() + ',' + response.getTransId());
              }
              request.setTransID(response.getTransId());
              request.setCode(CSXMLCodeType.Commit.getCode());
              controller.execute(request);
              secondaryDebitSucceeded = true;
            } else if (response.getResponseCode().equals(CSXMLCodeType.Denied.getCode())) {
              log.info("Transaction was denied");
              receipt.setMessage("Transaction was denied");
            }
          }
        } else if (primaryDebitAmount.equals(Price.Zero)) {
        }


        // Set a generic message if no attempted tender succeeded
        if (primaryDebitAttempted && !primaryDebitSucceeded && (!hasSecondaryTender || (secondaryDebitAttempted && !secondaryDebitSucceeded)) ) {
          receipt.setMessage("No account found");
        }

      } catch (ConnectException e) {
        if (log.isDebugEnabled()) {
          log.warn("Connect Exception performing CBORD CS Gold XML debit request for account '"
              + paymentToken.getUserAccountID() + "': " + e.getMessage(), e);
        } else {
          log.warn("Connect Exception performing CBORD CS Gold XML debit request: " + e.getMessage(),
              e);
        }

        // Without offline permission the receipt comes back with no offline flag and no message.
        // With it, the recorded fields are exactly what debitOfflineTran reads; the time is stored
        // as the Timestamp's string form and parsed there with DateUtil.longDateFormat.
        if (csxml.isAllowOfflineTrans()) {
          receipt.setOfflineTransaction(true);
          receipt.setOfflineRequestData(MESSAGE_CLASS, debitRequestForFullAmount.getMessageClass());
          receipt.setOfflineRequestData(OPERATOR, debitRequestForFullAmount.getOperator());
          receipt.setOfflineRequestData(CODE, debitRequestForFullAmount.getCode());
          receipt.setOfflineRequestData(PLAN_CODE, debitRequestForFullAmount.getPlanCode());
          receipt.setOfflineRequestData(CODE_MAP, debitRequestForFullAmount.getCodeMap());
          receipt.setOfflineRequestData(TRANTIME, debitRequestForFullAmount.getTranDateTime()
              .toString());
          receipt.setOfflineRequestData(PROVIDER, debitRequestForFullAmount.getProvider());
          receipt.setOfflineRequestData(LOCATION, debitRequestForFullAmount.getLocation());
          receipt.setOfflineRequestData(CARDNO, paymentToken.getCardNo());
          if (log.isDebugEnabled()) {
            log.info("Debit CBORD CS Gold XML Offline Transaction for account '"
                + paymentToken.getUserAccountID() + "' amount: " + amount.formatCurrency());
          }
        }
      } catch (SocketTimeoutException e) {
        if (log.isDebugEnabled()) {
          log.warn("Socket Timeout Exception performing CBORD CS Gold XML debit request for account '"
              + paymentToken.getUserAccountID() + "': " + e.getMessage(), e);
        } else {
          log.warn("Socket Timeout Exception performing CBORD CS Gold XML debit request: "
              + e.getMessage(), e);
        }

        // Same offline capture as the connect-failure handler, so both failure kinds produce
        // identical replay data.
        if (csxml.isAllowOfflineTrans()) {
          receipt.setOfflineTransaction(true);
          receipt.setOfflineRequestData(MESSAGE_CLASS, debitRequestForFullAmount.getMessageClass());
          receipt.setOfflineRequestData(OPERATOR, debitRequestForFullAmount.getOperator());
          receipt.setOfflineRequestData(CODE, debitRequestForFullAmount.getCode());
          receipt.setOfflineRequestData(PLAN_CODE, debitRequestForFullAmount.getPlanCode());
          receipt.setOfflineRequestData(CODE_MAP, debitRequestForFullAmount.getCodeMap());
          receipt.setOfflineRequestData(TRANTIME, debitRequestForFullAmount.getTranDateTime()
              .toString());
          receipt.setOfflineRequestData(PROVIDER, debitRequestForFullAmount.getProvider());
          receipt.setOfflineRequestData(LOCATION, debitRequestForFullAmount.getLocation());
          receipt.setOfflineRequestData(CARDNO, paymentToken.getCardNo());
          if (log.isDebugEnabled()) {
            log.info("Debit CBORD CS Gold XML Offline Transaction for account '"
                + paymentToken.getUserAccountID() + "' amount: " + amount.formatCurrency());
          }
        }
      } catch (IOException e) {
        if (log.isDebugEnabled()) {
          log.warn("IO Exception performing CBORD CS Gold XML debit request for account '"
              + paymentToken.getUserAccountID() + "': " + e.getMessage(), e);
        } else {
          log.warn("IO Exception performing CBORD CS Gold XML debit request: " + e.getMessage(), e);
        }

        // request is non-null once a debit request has been built, and the host may or may not
        // have applied it, so it is logged for follow-up rather than retried.
        if (request != null) {
          log.warn("The CBORD CS Gold XML transaction #" + request.getTranNo() + " from terminal "
              + (csxml == null ? "?" : csxml.getOperatorNo())
              + " is in an indeterminate state and should be investigated!");
        }
        // The user-facing message goes on the purse balance, not the receipt, and the receipt gets
        // no offline flag on this path.
        purseBalance.setCustomUserMessage("Transaction is in an unknown state");
      }

    } catch (Exception e) {
      // Catches AppException from a missing profile or missing account number, plus any runtime
      // failure, and stores the exception message as the status notes.
      purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
      purseBalance.setExternalSystemStatusNotes(e.getMessage());
      if (log.isDebugEnabled()) {
        log.warn("Exception performing CBORD CS Gold XML debit request for account '"
            + paymentToken.getUserAccountID() + "': " + e.getMessage(), e);
      } else {
        log.warn("Exception performing CBORD CS Gold XML debit request: " + e.getMessage(), e);
      }
    }
    // Reached on every path except the insufficient-funds return, which returns the receipt before
    // this line.
    purseBalance.invalidate();
    return receipt;
  }

  @Override
  public PurseBalance performBalanceInquiry(PaymentToken paymentToken, PurseBalance purseBalance) {
    // Zeroed first so that early returns and failures which set no offline limit report a credit
    // limit of zero.
    purseBalance.setCreditLimit(new Price(0));
    try {
      // The purse returned by the base class replaces the argument, and the tran server key is
      // read from that returned object.
      purseBalance = super.performBalanceInquiry(paymentToken, purseBalance);
      CBORDCSXML csxml =
          ConnectorToGTXClientBean.getInstance()
              .getCSXMLByAccountKey(purseBalance.getTranServerKey());

      // Returns without the invalidate call at the end of the method.
      if (csxml == null) {
        purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
        purseBalance.setExternalSystemStatusNotes("Unable to find Payment Connector.  "
            + "Is the Purse properly configured at the PayPoint ");
        return purseBalance;
      }

      if (StrUtil.isEmpty(paymentToken.getCardNo())) {
        // Without a card number, fall back to the user account ID as a
        // card-not-present inquiry
        if (!csxml.isAllowIdAsAccountNo()) {
          // Returns the base class result with the zeroed credit limit and no host call.
          log.debug("No account number present for CBORD CS Gold XML balance "
              + "inquiry; can't perform real inquiry as a result");
          return purseBalance;
        }
        paymentToken.setCardNo(paymentToken.getUserAccountID());
        paymentToken.setCardPresent(false);
      }

      if (purseBalance.hasPaymentOverrides()) {
        String[] overrides = purseBalance.getPaymentOverrides();
        if (!StrUtil.isEmpty(overrides[0]))
          csxml.setLocation(overrides[0]);
        if (!StrUtil.isEmpty(overrides[1]))
          csxml.setPlanCode(overrides[1]);
        if (!StrUtil.isEmpty(overrides[2]))
          csxml.setOperatorNo(overrides[2]);
      }

      CSXMLController controller = CSXMLController.createInstance(csxml);

      try {
        CSXMLLimits limits = getLimits(controller, paymentToken);

        // Example: primary 6.00 and secondary 3.00 give a credit limit of 9.00.
        purseBalance.setCreditLimit(new Price(limits.totalLimit));

        // Display the tender breakdown if there is at least one tender name configured
        if (!StrUtil.isEmpty(csxml.getTenderName()) || !StrUtil.isEmpty(csxml.getSecondaryTenderName())) {

          List<CreditBreakdownEntry> creditBreakdown = new ArrayList<CreditBreakdownEntry>();

          if (!StrUtil.isEmpty(csxml.getTenderName())) {
            CreditBreakdownEntry tenderCredit =
                new CreditBreakdownEntry(csxml.getTenderName(), limits.primaryLimit);
            creditBreakdown.add(tenderCredit);
          }

          if (!StrUtil.isEmpty(csxml.getSecondaryTenderName())) {
            CreditBreakdownEntry tenderCredit =
                new CreditBreakdownEntry(csxml.getSecondaryTenderName(), limits.secondaryLimit);
            creditBreakdown.add(tenderCredit);
          }

          purseBalance.setCreditBreakdownList(creditBreakdown);
        }

        if (!StrUtil.isEmpty(limits.message)) {
          purseBalance.setCustomUserMessage(limits.message);
        }

        // Active and status come straight from getLimits, where any approving location marks the
        // account found and valid.
        purseBalance.setActive(limits.accountFound);
        purseBalance.setExternalSystemStatus(limits.systemStatus);

      } catch (ConnectException e) {
        if (log.isDebugEnabled()) {
          log.warn("Connect Exception performing CBORD CS Gold XML balance inquiry "
              + "request for account '" + paymentToken.getUserAccountID() + "': " + e.getMessage(), e);
        } else {
          log.warn(
              "Connect Exception performing CBORD CS Gold XML balance inquiry request: "
                  + e.getMessage(), e);
        }
        // On connect or timeout failure, offline permission replaces the zeroed credit limit with
        // the configured offline limit; the IOException handler below leaves the credit limit as
        // it was.
        purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
        // Enable a default "offline transaction limit" if offline transactions are enabled
        if (csxml != null && csxml.isAllowOfflineTrans()) {
          purseBalance.setCreditLimit(new Price(csxml.getOfflineTransLimit()));
        }
      } catch (SocketTimeoutException e) {
        if (log.isDebugEnabled()) {
          log.warn("Socket Timeout Exception performing CBORD CS Gold XML "
              + "balance inquiry request for account '" + paymentToken.getUserAccountID() + "': "
              + e.getMessage(), e);
        } else {
          log.warn("Socket Timeout Exception performing CBORD CS Gold XML balance inquiry "
              + "request: " + e.getMessage(), e);
        }
        purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
        // Enable a default "offline transaction limit" if offline transactions are enabled
        if (csxml != null && csxml.isAllowOfflineTrans()) {
          purseBalance.setCreditLimit(new Price(csxml.getOfflineTransLimit()));
        }
      } catch (IOException e) {
        if (log.isDebugEnabled()) {
          log.warn("IO Exception performing CBORD CS Gold XML balance inquiry request "
              + "for account '" + paymentToken.getUserAccountID() + "': " + e.getMessage(), e);
        } else {
          log.warn(
              "IO Exception performing CBORD CS Gold XML balance inquiry request: "
                  + e.getMessage(), e);
        }
        purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
      }
    } catch (Exception e) {
      // Unlike the debit handlers, these warnings are logged without the exception's stack trace.
      if (log.isDebugEnabled()) {
        log.warn("Exception performing CBORD CS Gold XML balance inquiry "
            + "request for account '" + paymentToken.getUserAccountID() + "': " + e.getMessage());
      } else {
        log.warn("Exception performing CBORD CS Gold XML balance inquiry "
            + "request: " + e.getMessage());
      }
      purseBalance.setExternalSystemStatus(ExternalSystemStatusType.SystemOffline);
      purseBalance.setExternalSystemStatusNotes(e.getMessage());
    }
    purseBalance.invalidate();
    return purseBalance;
  }

  /**
   * Sends a debit recorded earlier by debit's offline handlers. The status stays OfflinePending
   * unless the host answers Approved (OfflineCompleted) or Denied (OfflineFailed); any exception
   * or other response code leaves it pending.
   */
  public TransactionStatusType debitOfflineTran(int accountKey,
      Price amount,
      Map<String, String> offlineRequestMap) {
    TransactionStatusType status = TransactionStatusType.OfflinePending;
    try {
      CBORDCSXML csxml = ConnectorToGTXClientBean.getInstance().getCSXMLByAccountKey(accountKey);
      if (csxml == null) {
        throw new AppException(
            "Unable to find Payment Connector.  Is the Purse properly configured at the PayPoint ?");
      }

      CSXMLRequest request = new CSXMLRequest();

      // Every field except the amount comes from the recorded map; the amount is passed in, the
      // code is forced to Debit whatever CODE holds, and media entry is always keyboard.
      request.setMessageClass(offlineRequestMap.get(MESSAGE_CLASS));
      request.setTranAmount(amount.toDouble());
      request.setOperator(offlineRequestMap.get(OPERATOR));
      request.setCode(CSXMLCodeType.Debit.getCode());
      request.setPlanCode(offlineRequestMap.get(PLAN_CODE));
      request.setCodeMap(offlineRequestMap.get(CODE_MAP));
      request.setMediaValue(offlineRequestMap.get(CARDNO));
      request.setMediaEntry(Integer.parseInt(CSXMLCodeType.MediaEntryKeyboard.getCode()));
      request.setProvider(offlineRequestMap.get(PROVIDER));
      request.setLocation(offlineRequestMap.get(LOCATION));
      // A ParseException from an unreadable time is not an IOException, so it falls through to the
      // generic catch and leaves the status OfflinePending.
      Date tranDateTime = DateUtil.longDateFormat.parse(offlineRequestMap.get(TRANTIME));
      request.setTranDateTime(new Timestamp(tranDateTime.getTime()));
      request.setOffline(true);

      CSXMLController controller = CSXMLController.createInstance(csxml);

      CSXMLResponse response = controller.execute(request);
      // Only full approval completes the transaction here, unlike debit, which also accepts
      // PartialAmountApproved; the commit reuses the request with the host's transaction ID.
      if (response.getResponseCode() != null
          && response.getResponseCode().equals(CSXMLCodeType.Approved.getCode())) {
        request.setTransID(response.getTransId());
        request.setCode(CSXMLCodeType.Commit.getCode());
        controller.execute(request);
        status = TransactionStatusType.OfflineCompleted;
      } else if (response.getResponseCode().equals(CSXMLCodeType.Denied.getCode())) {
        status = TransactionStatusType.OfflineFailed;
      }
    } catch (ConnectException e) {
      if (log.isDebugEnabled()) {
        log.warn("Connect Exception performing CBORD CS Gold XML offline debit request for account '"
            + offlineRequestMap.get(CARDNO) + "': " + e.getMessage(), e);
      } else {
        log.warn("Connect Exception performing CBORD CS Gold XML offline debit request: "
            + e.getMessage(), e);
      }
    } catch (SocketTimeoutException e) {
      if (log.isDebugEnabled()) {
        log.warn("Socket Timeout Exception performing CBORD CS Gold XML offline debit "
            + "request for account '" + offlineRequestMap.get(CARDNO) + "': " + e.getMessage(), e);
      } else {
        log.warn("Socket Timeout Exception performing CBORD CS Gold XML offline debit request: "
            + e.getMessage(), e);
      }
    } catch (IOException e) {
      if (log.isDebugEnabled()) {
        log.warn("IO Exception performing CBORD CS Gold XML offline debit request "
            + "for account '" + offlineRequestMap.get(CARDNO) + "': " + e.getMessage(), e);
      } else {
        log.warn("IO Exception performing CBORD CS Gold XML offline debit request: " + e.getMessage(),
            e);
      }
    } catch (Exception e) {
      if (log.isDebugEnabled()) {
        log.warn("Exception performing CBORD CS Gold XML offline debit request for "
            + "account '" + offlineRequestMap.get(CARDNO) + "': " + e.getMessage(), e);
      } else {
        log.warn("Exception performing CBORD CS Gold XML offline debit request: " + e.getMessage(), e);
      }
    }
    return status;
  }

  /**
   * Primary outcome: Approved sets the primary limit to the host's end stored-value balance;
   * PartialAmountApproved marks the account valid with a zero limit and keeps the host message;
   * anything else marks it invalid with the host message. A secondary inquiry then runs if a
   * secondary location is configured. The total is computed last, so callers see primary plus
   * secondary.
   */
  private CSXMLLimits getLimits(CSXMLController controller, PaymentToken paymentToken) throws IOException, AppException {
    // Reading the profile from the controller means purse overrides applied before the controller
    // was created are included.
    CBORDCSXML profile = controller.getProfile();
    CSXMLLimits limits = new CSXMLLimits();
    CSXMLRequest request = createBalanceInquiryRequest(profile, paymentToken);
    CSXMLResponse response = controller.execute(request);
    if (response.getResponseCode().equals(CSXMLCodeType.Approved.getCode())) {
      limits.primaryLimit = new Price(response.getEndSVCbalance());
      limits.accountFound = true;
      limits.systemStatus = ExternalSystemStatusType.AccountValid;
    } else if (response.getResponseCode().equals(CSXMLCodeType.PartialAmountApproved.getCode())) {
      limits.accountFound = true;
      limits.systemStatus = ExternalSystemStatusType.AccountValid;
      limits.primaryLimit = Price.Zero;
      limits.message = response.getHostMessage();
    } else {
      limits.accountFound = false;
      limits.systemStatus = ExternalSystemStatusType.AccountInvalid;
      limits.message = response.getHostMessage();
    }

    // Do the secondary location too, if configured
    if (!StrUtil.isEmpty(profile.getSecondaryLocation())) {
      request = createBalanceInquiryRequest(profile, paymentToken);
      // Switches the same three fields as debit's secondary request, so inquiry and debit hit the
      // same secondary tender.
      request.setLocation(profile.getSecondaryLocation());
      request.setPlanCode(profile.getSecondaryPlanCode());
      request.setCodeMap(profile.getSecondaryCodeMap());
      response = controller.execute(request);
      // An approved secondary marks the account found and valid even when the primary inquiry
      // failed.
      if (response.getResponseCode().equals(CSXMLCodeType.Approved.getCode())) {
        limits.secondaryLimit = new Price(response.getEndSVCbalance());
        limits.accountFound = true;
        limits.systemStatus = ExternalSystemStatusType.AccountValid;
      } else {
        // Consider a partial amount approved to be an overall success
        if (response.getResponseCode().equals(CSXMLCodeType.PartialAmountApproved.getCode())) {
          limits.accountFound = true;
          limits.systemStatus = ExternalSystemStatusType.AccountValid;
          limits.secondaryLimit = Price.Zero;
          // Secondary host messages are appended, e.g. primary "X" and secondary "Y" give "X, Y";
          // an empty secondary message leaves the text unchanged.
          if (!StrUtil.isEmpty(response.getHostMessage()))
            if (StrUtil.isEmpty(limits.message))
              limits.message = response.getHostMessage();
            else
              limits.message = limits.message + ", " + response.getHostMessage();
        } else {
          // A failed secondary never overturns a success from the primary; it only supplies a
          // message when none exists yet.
          if (!limits.accountFound)
            limits.accountFound = false;
          if (!limits.systemStatus.equals(ExternalSystemStatusType.AccountValid))
            limits.systemStatus = ExternalSystemStatusType.AccountInvalid;
          if (StrUtil.isEmpty(limits.message))
            limits.message = response.getHostMessage();
        }

        // If there are no tender names defined and nothing is available on the
        // primary tender, move the secondary limit over to the primary one.
        if (StrUtil.isEmpty(profile.getTenderName())
            && StrUtil.isEmpty(profile.getSecondaryTenderName())
            && limits.primaryLimit.equals(Price.Zero)
            && limits.secondaryLimit.greaterThan(Price.Zero)) {
          limits.primaryLimit = limits.secondaryLimit;
          limits.secondaryLimit = Price.Zero;
        }

      }
    }
    // Example: primary 6.00 plus secondary 3.00 gives a total of 9.00, which debit compares
    // against the requested amount.
    limits.totalLimit = new Price(limits.primaryLimit).add(limits.secondaryLimit);
    return limits;
  }

  /**
   * Builds a request with no amount or transaction time. The card number is the media value, and
   * the media entry is swipe when the card is present and keyboard otherwise; both codes are
   * parsed from strings into integers.
   */
  private CSXMLRequest createBalanceInquiryRequest(
      CBORDCSXML profile,
      PaymentToken paymentToken) {
    CSXMLRequest request = new CSXMLRequest();
    request.setMessageClass(CSXMLCodeType.MessageClass.getCode());
    request.setOperator(profile.getOperatorNo());
    request.setCode(CSXMLCodeType.Balance_Inquiry.getCode());
    request.setPlanCode(profile.getPlanCode());
    request.setCodeMap(profile.getCodeMap());
    request.setMediaValue(paymentToken.getCardNo());
    request.setProvider(profile.getVendorName());
    request.setLocation(profile.getLocation());

    if (paymentToken.isCardPresent()) {
      request.setMediaEntry(Integer.parseInt(CSXMLCodeType.MediaEntrySwipe.getCode()));
    } else {
      request.setMediaEntry(Integer.parseInt(CSXMLCodeType.MediaEntryKeyboard.getCode()));
    }

    return request;
  }

  /**
   * Same fields as the inquiry, plus the amount and the current timestamp; debit overrides
   * location, plan code and code map afterward for the secondary tender.
   */
  private CSXMLRequest createDebitRequest(CBORDCSXML csxml,
      PaymentToken paymentToken, Price amount) {
    CSXMLRequest request = new CSXMLRequest();
    request.setMessageClass(CSXMLCodeType.MessageClass.getCode());
    request.setOperator(csxml.getOperatorNo());
    request.setCode(CSXMLCodeType.Debit.getCode());
    request.setPlanCode(csxml.getPlanCode());
    request.setCodeMap(csxml.getCodeMap());
    request.setTranAmount(amount.toDouble());
    request.setMediaValue(paymentToken.getCardNo());
    request.setTranDateTime(DateUtil.getCurrentTimestamp());
    request.setProvider(csxml.getVendorName());
    request.setLocation(csxml.getLocation());

    if (paymentToken.isCardPresent()) {
      request.setMediaEntry(Integer.parseInt(CSXMLCodeType.MediaEntrySwipe.getCode()));
    } else {
      request.setMediaEntry(Integer.parseInt(CSXMLCodeType.MediaEntryKeyboard.getCode()));
    }

    return request;
  }

}
