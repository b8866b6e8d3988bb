/*
 * Pays for and releases the session's selected print jobs, then maps the outcome to a result
 * string. In ReleaseMode the jobs are dequeued and archived, then released with no charge.
 * Otherwise the cost of the chargeable jobs is summed, any shortfall is debited from the payment
 * card reader for userless or cash payments, and the server charges and releases the jobs,
 * returning a receipt. Receipt placeholders are filled, denied jobs are noted, and the receipt's
 * counts, status and the station's show-printers setting decide between a plain "success" and one
 * of the message results. IOException maps to "error-connection", and any other exception maps to
 * "error".
 */
package com.valvizo.station.actions;

import com.valvizo.card.reader.CardDriver;
import com.valvizo.exception.AppException;
import com.valvizo.extended.DequeueJobsContext;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.PaymentReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.extended.PurseBalance;
import com.valvizo.extended.ReleaseStatus;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.StationSession;
import com.valvizo.station.framework.UIAction;
import com.valvizo.types.CardUseType;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.PaymentReceiptStatusType;
import com.valvizo.types.StationModeType;
import com.valvizo.types.StationPrinterSettingType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Account;
import com.valvizo.value.PayStation;
import com.valvizo.value.PrintQueue;
import com.valvizo.xmlrpc.StationToGTXClientBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Invoked by the UI framework attached to a GUI event.
 * Do not instantiate directly.
 */
public class PaymentAction implements UIAction {
    private static final Logger log = LoggerFactory.getLogger(PaymentAction.class);

    /**
     * errorMessage is set only for non-IO exceptions. resultMessage is set only when a message
     * result is returned.
     */
    private String errorMessage = null;
    private String resultMessage = null;

    // Getters
    public String getErrorMessage() {
        return errorMessage;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    /**
     * Executes the action and returns its result code.
     */
    @Override
    public String execute() throws AppException {
        PaymentReceipt paymentReceipt = null;
        StationSession session = ApplicationState.getInstance().getSession();
        PayStation payStation = ApplicationState.getInstance().getPayStation();
        
        try {
            // The list of selected print jobs
            List<PrintJobExtended> selectedJobList = session.getSelectedJobList();

            if (payStation.getPayStationMode().equals(StationModeType.ReleaseMode)) {

                DequeueJobsContext dequeueJobs = new DequeueJobsContext();
                dequeueJobs.addSettingForDequeuing(DequeueActionType.Print);
                for (PrintJobExtended printJob : selectedJobList) {
                    dequeueJobs.add(DequeueActionType.Print, printJob.getKey());
                }
                // With nobody logged in, the dequeue is attributed to NO_ACCOUNT_KEY and the
                // release gets a null user key.
                int dequeuedAccountKey = Account.NO_ACCOUNT_KEY;
                Integer userKey = null;
                if (session.isLoggedIn()) {
                    dequeuedAccountKey = session.getValviZoUserToken().getValviZoUser().getKey();
                    userKey = dequeuedAccountKey;
                }
                int pointOfSaleAccountKey = payStation.getKey();
                // Dequeue-and-archive runs before releaseJobs on the same selected list. Both use
                // the pay station's key as the point-of-sale account.
                StationToGTXClientBean.getInstance().dequeueAndArchiveJobs(dequeueJobs, pointOfSaleAccountKey, dequeuedAccountKey);
                ReleaseStatus releaseStatus = StationToGTXClientBean.getInstance().releaseJobs(pointOfSaleAccountKey, selectedJobList, userKey);
                paymentReceipt = new PaymentReceipt();
                paymentReceipt.setReleaseStatus(releaseStatus, false);
            } else {
                // The pay method to deduct funds with
                PayMethodType payMethod = session.getCurrentPayMethodType();
                // The payment token is read unconditionally in the charge path below, for logging
                // and for the charge itself.
                PaymentToken paymentToken = session.getPaymentToken();

                ListStringData printJobKeys = new ListStringData();
                Price totalCost = new Price();
                List<PrintJobExtended> deniedJobs = new ArrayList<PrintJobExtended>();
                // Under UserOriginalSetting, jobs without access are set aside rather than
                // charged; under any other setting every job is charged. Example: jobs owing 0.50,
                // 1.00 and 0.25 with the second denied give two keys and a total of 0.75.
                for (PrintJobExtended printJob : selectedJobList) {
                    if (payStation.getPrinterSettings().equals(StationPrinterSettingType.UserOriginalSetting)) {
                        if (printJob.isHasAccess()) {
                            printJobKeys.add(printJob.getKey());
                            totalCost = totalCost.add(printJob.getAmountOwed());
                        } else {
                            deniedJobs.add(printJob);
                        }
                    } else {
                        printJobKeys.add(printJob.getKey());
                        totalCost = totalCost.add(printJob.getAmountOwed());
                    }
                }
                // A missing pay method only blocks payment when something is owed. A zero total
                // goes on to charge.
                if (payMethod == null && totalCost.greaterThan(Price.Zero)) {
                    paymentReceipt = new PaymentReceipt();
                    paymentReceipt.setMessage("No purse or card reader to deduct funds from");
                } else if (printJobKeys.hasAnyData()) {
                    if (log.isDebugEnabled()) {
                        log.info("Processing payment -- Account: " + paymentToken.getUserAccountID()
                                + "  Card #: " + maskCardNo(paymentToken.getCardNo())
                                + "  PayMethod: " + (payMethod == null ? "none" : payMethod.getMethodDesc())
                                + "  Total $: " + totalCost.formatCurrency()
                                + "  Passthrough: " + paymentToken.isUserlessPayment());
                    } else {
                        log.info("Processing payment -- Account: " + paymentToken.getUserAccountID()
                                + "  PayMethod: " + (payMethod == null ? "none" : payMethod.getMethodDesc())
                                + "  Total $: " + totalCost.formatCurrency()
                                + "  Passthrough: " + paymentToken.isUserlessPayment());
                    }
                    // Userless and cash payments debit the shortfall from the payment card reader
                    if (paymentToken.isUserlessPayment() || (payMethod != null && payMethod.isBaseType(PayMethodType.CASH))) {
                        // The selected purse balance is refreshed before the shortfall is worked
                        // out.
                        PurseBalance currentPurseBalance = paymentToken.getPurseBalances().refreshSelectedPurseBalance(paymentToken);
                        Price previousBalance = currentPurseBalance.getBalance();
                        // only the amount not covered by the purse balance is charged to the card
                        Price amountToDebit = totalCost.remove(previousBalance);
                        // never debit a negative amount
                        if (amountToDebit.lessThan(Price.Zero)) {
                            amountToDebit = new Price();
                        }
                        if (amountToDebit.greaterThan(Price.Zero)) {
                            CardDriver cardDriver = ApplicationState.getInstance().getCardReaderManager()
                                    .getCardReaderToken(CardUseType.Payment).getCardDriver();
                            // endTran runs only after a successful debit. A failed debit is logged
                            // and counted as 0, and the charge still goes ahead below.
                            cardDriver.startTran();
                            double debitedAmount = 0;
                            try {
                                debitedAmount = cardDriver.debit(amountToDebit.toDouble());
                                cardDriver.endTran();
                            } catch (Exception ex) {
                                log.error("Card debit failed: " + ex.getMessage(), ex);
                                debitedAmount = 0;
                            }
                            // The amount the driver reports as debited, which may differ from the
                            // amount requested, is credited to the selected purse key.
                            paymentToken.addAmountCollected(session.getSelectedPurseKey(), new Price(debitedAmount));
                        }
                    }
                    PrintQueue rediectedQueue = session.getRedirectedQueue();
                    paymentReceipt = StationToGTXClientBean.getInstance().chargeAndReleaseJobs(
                                                paymentToken,
                                                printJobKeys,
                                                rediectedQueue);
                    PurseBalance paidPurse = paymentToken.getPurseBalances().getSelectedPurseBalance();
                    if (paidPurse != null) {
                        // the account panel shows the balance after the charge
                        paidPurse.invalidate();
                        paidPurse.refreshBalance(paymentToken);
                    }
                    String purseName = (paymentToken.getPurseBalances().getSelectedPurseBalance() != null ?
                            paymentToken.getPurseBalances().getSelectedPurseBalance().getPurseName() : "None selected");
                    String msg = paymentReceipt.getMessage();
                    // Both the placeholder and its value pass through StrUtil.makeRegExSafe before
                    // replaceAll. replaceAll treats '$' and '{' as regex syntax.
                    msg = msg.replaceAll(StrUtil.makeRegExSafe("${PurseName}"), StrUtil.makeRegExSafe(purseName));
                    msg = msg.replaceAll(StrUtil.makeRegExSafe("${TotalCost}"),
                            StrUtil.makeRegExSafe(ApplicationState.getInstance().getFundFormatter().formatForDisplay(totalCost)));
                    msg = msg.replaceAll(StrUtil.makeRegExSafe("${PaidAmount}"),
                            StrUtil.makeRegExSafe(ApplicationState.getInstance().getFundFormatter().formatForDisplay(paymentReceipt.getTotalPaidAmount())));
                    msg = msg.replaceAll(StrUtil.makeRegExSafe("${UnpaidAmount}"),
                            StrUtil.makeRegExSafe(ApplicationState.getInstance().getFundFormatter().formatForDisplay(paymentReceipt.getTotalUnpaidAmount())));
                    paymentReceipt.setMessage(msg);
                } else {
                    // If every job was denied or none was selected, the receipt is empty.
                    paymentReceipt = new PaymentReceipt();
                }
                if (!deniedJobs.isEmpty()) {
                    String msg = paymentReceipt.getMessage();
                    // Example: two denied jobs append "Permissions insufficient to print 2 jobs."
                    // after a line-break tag.
                    msg += "<br>Permissions insufficient to print " + deniedJobs.size() + " job"
                            + (deniedJobs.size() == 1 ? "" : "s") + '.';
                    paymentReceipt.setMessage(msg);
                }
                // The release status is absent on receipts built here without a charge, such as
                // the empty one or the no-pay-method one.
                if (paymentReceipt.getReleaseStatus() == null) {
                    log.info("Payment result: " + paymentReceipt.getStatus().getDesc()
                            + "  Release count: no-data");
                } else {
                    log.info("Payment result: " + paymentReceipt.getStatus().getDesc()
                            + "  Release count: " + paymentReceipt.getReleaseStatus().getReleasedCount());
                }
            }
       } catch (IOException ex) {
            return "error-connection";
        } catch (Exception ex) {
            String errMsg = "Error paying and releasing Print Jobs: " + ex.getMessage();
            log.error(errMsg, ex);
            errorMessage = errMsg;
            return "error";
        }

        // A message is shown for partially paid or unpaid jobs, for an Error status, or whenever
        // the station shows printers used. ReleaseMode receipts reach this test too.
        if (paymentReceipt != null && (paymentReceipt.getPartiallyPaidJobsCount() > 0 || paymentReceipt.getUnpaidJobsCount() > 0 
                || payStation.isShowPrintersUsed()
                || paymentReceipt.getStatus().equals(PaymentReceiptStatusType.Error))) {
            resultMessage = paymentReceipt.getMessage();

            // Replace with the configured insufficient funds message
            if (!StrUtil.isEmpty(resultMessage) && "Insufficient funds".equals(resultMessage)) {
                // Only the exact text "Insufficient funds" is replaced by the pay point's
                // configured message. Its TotalCost placeholder gets the unpaid amount, not the
                // full cost.
                String message = ApplicationState.getInstance().getPayPoint().getInsufficientFundsMessage();

                PurseBalance selectedPurse = session.getPaymentToken().getPurseBalances().getSelectedPurseBalance();
                message = message.replaceAll(StrUtil.makeRegExSafe("${PurseName}"),
                        StrUtil.makeRegExSafe(
                            selectedPurse != null ? selectedPurse.getPurseName() : "None selected"));
                message = message.replaceAll(StrUtil.makeRegExSafe("${TotalCost}"),
                        StrUtil.makeRegExSafe(
                            ApplicationState.getInstance().getFundFormatter().formatForDisplay(
                            paymentReceipt.getTotalUnpaidAmount())));

                resultMessage = message;
            }

            // Report if there are any unpaid jobs
            if (paymentReceipt.getPartiallyPaidJobsCount() > 0) {
                // Partial payment takes priority. A mix of paid and unpaid amounts falls through
                // to "success-message".
                return "error-partialpay";
            } else if (paymentReceipt.hasUnpaidAmount() && !paymentReceipt.hasPaidAmount()) {
                // Prompt user to insert more funds only if nothing was paid
                return "insufficientfunds";
            } else {
                return "success-message";
            }
        } else {
            return "success";
        }
    }

    // Keeps only the last four digits of a card number for logging
    private static String maskCardNo(Object cardNo) {
        if (cardNo == null) {
            return "none";
        }
        String value = cardNo.toString();
        // Example: "1234567890123456" logs as "****3456". Values of four characters or fewer
        // become "****", and null becomes "none".
        return value.length() <= 4 ? "****" : "****" + value.substring(value.length() - 4);
    }
}
