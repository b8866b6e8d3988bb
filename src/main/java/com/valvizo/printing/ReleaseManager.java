/*
 * Charges a payer for a set of queued print jobs and then releases the paid jobs to printers, all
 * through chargeAndReleaseJobs with private helpers behind it. The requested job keys are first
 * reserved in a shared synchronized set, so concurrent requests for the same job run one after
 * another. Inside one SqlWorkUnit the method loads the jobs, totals what is owed and builds a job
 * summary for PaymentManager.collectFunds. It then spreads the collected money over the jobs,
 * records the sales and dequeues the releasable jobs. Only after the unit has ended and the keys
 * are freed does a Success receipt lead to PrintManager releasing the jobs.
 */
package com.valvizo.printing;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.AccountDataBean;
import com.valvizo.databean.CPadTouchscreenDataBean;
import com.valvizo.databean.CPadTouchscreenQueueDataBean;
import com.valvizo.databean.MobileUserLinkDataBean;
import com.valvizo.databean.NetZcomDataBean;
import com.valvizo.databean.NetZcomQueueDataBean;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.databean.PayStationDataBean;
import com.valvizo.databean.PayStationQueuesDataBean;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.ServerQueueDataBean;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.JobPaymentStatus;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.PaymentReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.extended.PurseBalance;
import com.valvizo.extended.ReleaseStatus;
import com.valvizo.extended.ServerQueue;
import com.valvizo.message.MessageStore;
import com.valvizo.payment.PaymentManager;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.EntityType;
import com.valvizo.types.PageDetectionType;
import com.valvizo.types.PaymentReceiptStatusType;
import com.valvizo.types.StationPrinterSettingType;
import com.valvizo.types.SystemStatType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Account;
import com.valvizo.value.MobileUserLink;
import com.valvizo.value.NetZcomQueue;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayStationQueue;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.SimplifiedJobInfo;
import com.valvizo.value.Station;
import com.valvizo.value.StationQueue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single shared instance, reached through getInstance; its only state is the set of job keys
 * currently being charged.
 */
public class ReleaseManager {

    private static final Logger log = LoggerFactory.getLogger(ReleaseManager.class);

    // ---------------- instance of this class ---------------- //
    private static ReleaseManager releaseManagerInstance = null;

    // ---------------- instance fields ---------------- //
    private Set<Integer> printJobKeySet = Collections.synchronizedSet(new HashSet<Integer>());

    // ---------------- class methods ---------------- //
    public static ReleaseManager getInstance() {
        // Creates the instance on the first call; later calls return that same object.
        if (releaseManagerInstance == null) {
            releaseManagerInstance = new ReleaseManager();
        }
        return releaseManagerInstance;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private ReleaseManager() {
    }

    // ======================== instance methods ======================== //

    public PaymentReceipt chargeAndReleaseJobs(final PaymentToken paymentTokenTemp, final ListStringData printJobKeys, ServerQueue redirectServerQueue) {
        // When the token carries no user account ID, the request is handled as a NetZCom release:
        // only the token's payee key is kept here and paymentToken stays null, so every later
        // branch takes its no-token path.
        int payerAccountKeyNetZCom = 0;
        PaymentToken paymentToken = null;

        // A null token also leaves paymentToken null, through the else branch, and
        // payerAccountKeyNetZCom at 0.
        if (paymentTokenTemp != null && paymentTokenTemp.getUserAccountID() == null) {
            payerAccountKeyNetZCom = paymentTokenTemp.getPayeeAccountKey();
        } else {
            paymentToken = paymentTokenTemp;
        }

        // The same keyList is reserved below and removed again in the finally block, so
        // reservation and release always cover identical keys.
        List<Integer> keyList = printJobKeys.getIntegerList();

        if (log.isDebugEnabled() &&
            paymentToken != null &&
            paymentToken.getUserAccountID() != null &&
            printJobKeys.hasAnyData()) {
            log.debug("ReleaseManager.chargeAndReleaseJobs( userId: " + paymentToken.getUserAccountID() +
                ", printJobKeys: {" + printJobKeys.getEntryString() + "})");
        }

        // Reserves every requested job key before any database work, so two concurrent requests
        // for the same job cannot both charge for it. A caller blocks until the other request's
        // finally block removes the key and calls notifyAll; waiting on the set's own monitor is
        // what lets that notifyAll wake it.
        // Keys are reserved in ascending order, so two requests sharing keys never each hold one
        // that the other is waiting for.
        List<Integer> sortedKeyList = new ArrayList<>(keyList);
        // For example, request A for {7, 3} and request B for {3, 7} both try 3 first, so
        // whichever gets 3 also goes on to 7 without meeting the other.
        Collections.sort(sortedKeyList);
        synchronized (printJobKeySet) {
            for (Integer key : sortedKeyList) {
                // Keys already reserved earlier in this loop stay held while the thread waits for
                // a later one; with {3, 7} and 7 busy, 3 stays reserved until 7 frees up.
                while (!printJobKeySet.add(key)) {
                    // key is in set, so must wait until removed by someone else
                    try {
                        printJobKeySet.wait();
                        Thread.sleep(100);
                    } catch (InterruptedException finalExp) {
                    }
                }
            }
        }

        // since this method makes multiple datbeans, using one
        // SqlWorkUnit will be a little faster, and also make
        // rollback-on-error work properly
        SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
        // Both data beans share sqlWorkUnit, so their reads and writes commit or roll back
        // together when end() runs in the finally block.
        PrintJobDataBean printJobDataBean = new PrintJobDataBean(sqlWorkUnit);
        AccountDataBean accountDataBean = new AccountDataBean(sqlWorkUnit);
        PaymentReceipt paymentReceipt = new PaymentReceipt();

        try {
            // From here on, any exception reaches the catch block, which marks the unit for
            // rollback, and the finally block always ends the unit and frees the reserved keys.
            sqlWorkUnit.begin();

            PayPoint payPoint = null;

            if (paymentToken != null) {
                // The pay point is used only for messages and logging below.
                payPoint = new PayPointDataBean(sqlWorkUnit).getPayPointByKey(paymentToken.getPayPointKey());
            }

            // Returning here still runs the finally block, and the Error status keeps the release
            // step after it from running.
            if (printJobKeys == null || printJobKeys.hasNoData()) {
                paymentReceipt.appendToMessage("Cannot charge when no print jobs are selected");
                paymentReceipt.setStatus(PaymentReceiptStatusType.Error);
                return paymentReceipt;
            }

            // Every charging step below works on this loaded job list, not on the raw keys.
            List<PrintJobExtended> jobList = printJobDataBean.getCurrentPrintJobsExtended(
                printJobKeys);

            if (jobList.size() == 0) {
                paymentReceipt.appendToMessage("Did not find any print jobs for payment");
                paymentReceipt.setStatus(PaymentReceiptStatusType.Error);
                return paymentReceipt;
            }

            PaymentManager paymentManager = new PaymentManager();

            Account payeeAccount = null;

            if (paymentToken != null) {
                // The payee is the location account that the token belongs to; it also serves as
                // the station key for choosing printers below.
                payeeAccount = accountDataBean.getAccountByAccountKey(paymentToken.getPayeeAccountKey());
            }

            PurseBalance selectedPurse = null;

            if (paymentToken != null) {
                // The selected purse decides who pays: its account becomes payerAccount, which is
                // also used for the refNo lookup and the mobile-link update below.
                selectedPurse = paymentToken.getPurseBalances().getSelectedPurseBalance();
            }

            Account payerAccount = null;

            if (selectedPurse != null) {
                payerAccount = accountDataBean.getAccountByAccountKey(selectedPurse.getAccountKey());
            }

            // Price.add returns its result, which is assigned back; jobs owing 0.50 and 1.20 give
            // a total of 1.70.
            Price totalAmountOwed = new Price();

            for (PrintJob printJob : jobList) {
                totalAmountOwed = totalAmountOwed.add(printJob.getAmountOwed());
            }

            // With no selected purse, collectFunds is never called, so the receipt created above
            // stays in use and no money is collected.
            if (selectedPurse == null) {
                // there are no purses to use, or no PaymentToken
                if (log.isDebugEnabled()) {
                    if (paymentToken != null) {
                        log.debug("No purse available or selected for account " + paymentToken.getUserAccountID() +
                            (StrUtil.isEmpty(paymentToken.getCardNo()) ? "" : " card #" + paymentToken.getCardNo()) +
                            " at PayPoint " + payPoint.getName() + " location " + payeeAccount.getAccountID());
                        paymentReceipt.appendToMessage("No purse available\n" +
                            "PayPoint " + payPoint.getName() + " Location " + payeeAccount.getAccountID());
                    } else {
                        log.debug("It seems the job release request is from NetZCom...");
                        printJobDataBean.dequeueJobs(DequeueActionType.Print,
                            paymentReceipt.getPrintJobsToBeReleased(),
                            Account.DEFAULT_CASH_OVER_ACCOUNT_KEY,
                            Account.DEFAULT_CASH_OVER_ACCOUNT_KEY,
                            null);
                    }
                }
            } else {
                if (log.isDebugEnabled() &&
                    totalAmountOwed.greaterThan(Price.Zero)) {
                    log.debug("About to collect payment of " + totalAmountOwed.formatCurrency() +
                        " from user " + paymentToken.getUserAccountID() +
                        " at location " + payeeAccount.getAccountID() +
                        " for print jobs {" + printJobKeys.getEntryString() + '}');
                }

                // Summary of the jobs handed to collectFunds; each helper below reads the jobs
                // again by key through its own data bean.
                SimplifiedJobInfo simplifiedJobInfo = new SimplifiedJobInfo();
                simplifiedJobInfo.setPrintJobKeys(printJobKeys);
                simplifiedJobInfo.setMachineID(this.getMachineName(printJobKeys));
                simplifiedJobInfo.setPageCount(this.getPageCount(printJobKeys));
                simplifiedJobInfo.setDepartmentCode(paymentToken.getDepartmentCode());

                if (payeeAccount != null) {
                    try {
                        // getStation returns null on any failure, which sends the code to the
                        // fallback printer ID below.
                        Station station = getStation(payeeAccount.getKey());

                        ServerQueue primaryBWQueue = null;
                        ServerQueue primaryColourQueue = null;

                        List<PrintJob> bwPrintJobList = new ArrayList<>();
                        List<PrintJob> colourPrintJobList = new ArrayList<>();

                        if (station != null) {
                            try {
                                if (station.getPrimaryPrintServerKey() != null &&
                                    station.getPrimaryQueueNo() != null) {
                                    primaryBWQueue = (new ServerQueueDataBean().getServerQueueByKeys(
                                        station.getPrimaryPrintServerKey(),
                                        station.getPrimaryQueueNo()));
                                }

                                if (station.getColorPrimaryPrintServerKey() != null &&
                                    station.getColorPrimaryQueueNo() != null) {
                                    primaryColourQueue = (new ServerQueueDataBean().getServerQueueByKeys(
                                        station.getColorPrimaryPrintServerKey(),
                                        station.getColorPrimaryQueueNo()));
                                }

                                // Each primary queue falls back to the other when only one is
                                // configured; with only a black-and-white queue set, colour jobs
                                // are also named after that queue.
                                if (primaryColourQueue == null &&
                                    primaryBWQueue != null) {
                                    primaryColourQueue = primaryBWQueue;
                                }
                                if (primaryBWQueue == null &&
                                    primaryColourQueue != null) {
                                    primaryBWQueue = primaryColourQueue;
                                }


                                // Pay stations sort jobs by the page detection type of the queue
                                // each job was first submitted to; any other station puts every
                                // job in the black-and-white list.
                                if (station.isPayStation() &&
                                    jobList.size() > 0) {
                                    List<PayStationQueue> payStationQueues = new PayStationQueuesDataBean().getPayStationQueues(
                                        payeeAccount.getKey());
                                    List<NetZcomQueue> netZcomQueues = new NetZcomQueueDataBean().getNetZcomQueue(payeeAccount.getKey());

                                    // Pay station queues take priority; NetZcom queues are
                                    // consulted only when the pay station has none.
                                    if (payStationQueues.size() > 0) {
                                        for (PrintJob printJob : jobList) {
                                            boolean found = false;
                                            PayStationQueue payStationQueue = null;

                                            // The search stops at the first queue whose number
                                            // matches the job's original queue; a job that matches
                                            // no queue goes into neither list.
                                            for (int i = 0; !found && i < payStationQueues.size(); i++) {
                                                payStationQueue = payStationQueues.get(i);
                                                if (payStationQueue != null &&
                                                    payStationQueue.getQueueNo() == printJob.getOriginalQueueNo()) {
                                                    found = true;
                                                    // Every page detection type other than BlackAndWhite
                                                    // counts as colour.
                                                    if (payStationQueue.getPageDetectionType() ==
                                                        PageDetectionType.BlackAndWhite) {
                                                        bwPrintJobList.add(printJob);
                                                    } else {
                                                        colourPrintJobList.add(printJob);
                                                    }
                                                }
                                            }
                                        }
                                    } else if (netZcomQueues.size() > 0) {
                                        for (PrintJob printJob : jobList) {
                                            boolean found = false;
                                            NetZcomQueue netZcomQueue = null;

                                            for (int i = 0; !found && i < netZcomQueues.size(); i++) {
                                                netZcomQueue = netZcomQueues.get(i);
                                                if (netZcomQueue != null &&
                                                    netZcomQueue.getQueueNo() == printJob.getOriginalQueueNo()) {
                                                    found = true;
                                                    if (netZcomQueue.getPageDetectionType() ==
                                                        PageDetectionType.BlackAndWhite) {
                                                        bwPrintJobList.add(printJob);
                                                    } else {
                                                        colourPrintJobList.add(printJob);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    bwPrintJobList.addAll(jobList);
                                }

                                // Both queues are null only when the station has neither a
                                // black-and-white nor a colour primary queue configured.
                                if (primaryBWQueue == null && primaryColourQueue == null) {
                                    simplifiedJobInfo.setPrinterID(this.getPrinterID(printJobKeys));
                                } else {
                                    String printerNames = null;

                                    // With a black-and-white queue Q1 and a colour queue Q2 and
                                    // jobs of both kinds, printerNames becomes "Q1 Q2"; if no job
                                    // matched a queue, it stays null.
                                    if (bwPrintJobList.size() > 0) {
                                        printerNames = primaryBWQueue.getQueueName();
                                    }
                                    if (colourPrintJobList.size() > 0) {
                                        if (printerNames == null) {
                                            printerNames = primaryColourQueue.getQueueName();
                                        } else {
                                            printerNames = printerNames + " " + primaryColourQueue.getQueueName();
                                        }
                                    }

                                    simplifiedJobInfo.setPrinterID(printerNames);
                                }
                            } catch (Exception exp) {
                                simplifiedJobInfo.setPrinterID(this.getPrinterID(printJobKeys));
                            }
                        } else {
                            simplifiedJobInfo.setPrinterID(this.getPrinterID(printJobKeys));
                        }
                    } catch (Exception ex) {
                        if (log.isDebugEnabled()) {
                            log.warn("Exception while trying to get to-be-Released-Printer info");
                        }

                        simplifiedJobInfo.setPrinterID(this.getPrinterID(printJobKeys));
                    }
                } else {
                    simplifiedJobInfo.setPrinterID(this.getPrinterID(printJobKeys));
                }

                // collectFunds returns a new receipt that replaces the one created above; it is
                // collectFunds that fills the token's collected amounts used below.
                paymentReceipt = paymentManager.collectFunds(paymentToken, totalAmountOwed, simplifiedJobInfo, Boolean.FALSE,
                    new Timestamp(System.currentTimeMillis()));
            }

            // Whichever receipt is current at this point, fresh or from collectFunds, gets the
            // total owed.
            paymentReceipt.getJobPaymentStatii().setTotalAmountOwed(totalAmountOwed);

            if (paymentToken != null && log.isDebugEnabled() &&
                totalAmountOwed.greaterThan(Price.Zero)) {
                log.debug("Paying for " + jobList.size() + " print job" + (jobList.size() == 1 ? "" : "s") +
                    " at PayPoint " + payPoint.getName() + " location " + payeeAccount.getAccountID() + '.' +
                    " Total cost is " + totalAmountOwed +
                    " and collected is " + paymentToken.getTotalAmountCollected());
            }

            // Each pass of applyPaymentToPrintJobs takes from at most one purse per job, so
            // several passes may be needed. The bound allows 2 × purses + 1 passes; with two
            // collected purses that is at most five, even if some money can't be placed.
            if (paymentToken != null && paymentToken.getTotalAmountCollected().greaterThan(Price.Zero)) {
                int attempts = 0;
                while (paymentToken.getTotalAmountCollected().greaterThan(Price.Zero) &&
                    attempts <= 2 * paymentToken.getCollectedPurseKeys().size()) {
                    this.applyPaymentToPrintJobs(jobList, paymentToken, paymentReceipt);
                    attempts++;
                }

                // Sales are recorded in the same work unit, so a later failure rolls them back
                // together with the dequeue.
                paymentManager.recordPrintJobSales(jobList, paymentToken, paymentReceipt, sqlWorkUnit);
            }

            // Each job is counted once, checked in this order: auto-discarded, then nothing owed
            // (paid), then nothing paid (unpaid), otherwise partly paid.
            for (PrintJob printJob : jobList) {
                JobPaymentStatus jobPaymentStatus = paymentReceipt.getJobPaymentStatii().getJobPaymentStatus(printJob);

                if (printJob.isAutoDiscarded()) {
                    paymentReceipt.addDequeuedByRuleJob();
                } else if (printJob.getAmountOwed().equals(Price.Zero)) {
                    // nothing left owing, so the job counts as fully paid
                    paymentReceipt.addPaidJob();
                    paymentReceipt.addPayment(jobPaymentStatus.getTotalApplied());
                } else if (printJob.getAmountPaid().equals(Price.Zero)) {
                    // was not paid at all
                    paymentReceipt.addUnpaidJob();
                    paymentReceipt.addUnpaidAmount(printJob.getAmountOwed());
                } else {
                    // was partially paid
                    paymentReceipt.addPartiallyPaidJob();
                    paymentReceipt.addUnpaidAmount(printJob.getAmountOwed());
                    paymentReceipt.addPayment(jobPaymentStatus.getTotalApplied());
                }

                // Because && binds tighter than ||, a request without a token releases every job,
                // even discarded or owing ones, while a token request releases only non-discarded
                // jobs that owe nothing.
                if (paymentToken == null ||
                    printJob.getAmountOwed().equals(Price.Zero) && !printJob.isAutoDiscarded()) {
                    paymentReceipt.addPrintJobToBeReleased(printJob.getKey());
                }

                // Mobile jobs linked to another account are relinked to the paying account,
                //  unless the payer is the GUEST account
                if (paymentToken != null && !paymentToken.isUserlessPayment() &&
                    printJob.getMobileUserLinkKey() > Account.DEFAULT_SYSTEM_ACCOUNT_KEY &&
                    !payerAccount.getAccountID().equals(Account.GUEST_ACCOUNT_ID)) {
                    MobileUserLinkDataBean mobileUserLinkData = new MobileUserLinkDataBean(sqlWorkUnit);
                    MobileUserLink mobileUserLink = mobileUserLinkData.getMobileUserLink(printJob.getMobileUserLinkKey());
                    // The link is moved only when it points to another account and its username
                    // does not match the one fixed relay name, compared without regard to case.
                    if (mobileUserLink.getAccountKey() != payerAccount.getKey() &&
                        !"mobile-relay@printing.example".equalsIgnoreCase(mobileUserLink.getMobileUsername())) {
                        try {
                            NetZcomDataBean netZcomDataBean = new NetZcomDataBean();

                            // The relink happens only when this lookup returns no entries for the
                            // payer's account ID; a failure here is only logged and does not undo
                            // the payment.
                            List<String> eliteGuestUsers = netZcomDataBean.getAllMacConstains(payerAccount.getAccountID());
                            if (eliteGuestUsers.size() < 1) {
                                mobileUserLink.setAccountKey(payerAccount.getKey());
                                mobileUserLinkData.persist(mobileUserLink); // link the mobile user to the payer
                            }
                        } catch (Exception ex) {
                            if (log.isDebugEnabled()) {
                                log.debug("Exception when updating MobileUserLink: " + ex.toString());
                            }
                        }
                    }
                }
            }

            // When every job was auto-discarded, the method returns with the status left as
            // collectFunds or the fresh receipt set it, so release runs only if that status is
            // already Success.
            if (paymentReceipt.getDequeuedByRuleCount() == jobList.size()) {
                //all jobs are dequeued
                paymentReceipt.appendToMessage(MessageStore.getAllJobsDequeuedMsg());

                return paymentReceipt;
            } else if (paymentReceipt.getDequeuedByRuleCount() > 0) {
                //report number of dequeued jobs
                paymentReceipt.appendToMessage(MessageStore.getJobsDequeuedMsg(paymentReceipt.getDequeuedByRuleCount()));
            } else if (paymentReceipt.hasUnpaidAmount()) {
                // Partial payment: the pay point's own text is used if it has one, otherwise a
                // default text with placeholders.
                if (paymentReceipt.hasPaidAmount()) {
                    if (!StrUtil.isEmpty(payPoint.getPartialPaymentMessage())) {
                        paymentReceipt.appendToMessage(payPoint.getPartialPaymentMessage());
                    } else {
                        paymentReceipt.appendToMessage("You have made a partial payment of ${PaidAmount}." +
                            " The remaining balance for your selected print jobs is ${UnpaidAmount}." +
                            " Please select another payment method to pay the remaining balance.");
                    }
                } else {
                    // Only add this message if a previous message wasn't set
                    if (paymentReceipt.getMessage() == null || paymentReceipt.getMessage().length() == 0) {
                        if (payPoint != null && !StrUtil.isEmpty(payPoint.getInsufficientFundsMessage())) {
                            paymentReceipt.appendToMessage(payPoint.getInsufficientFundsMessage());
                        } else {
                            paymentReceipt.appendToMessage("You have insufficient funds in your ${PurseName} account" +
                                " to pay for the selected print jobs." +
                                " Please select another payment method or deselect some of your jobs to be printed." +
                                " The amount being charged was ${TotalCost}.");
                        }
                    }
                }
            }

            // Jobs are dequeued only when at least one is releasable; the refNo passed along comes
            // from the account that paid.
            if (paymentReceipt.getPrintJobsToBeReleased().getEntryCount() > 0) {
                String refNo = null;

                if (paymentToken == null) {
                    refNo = null;
                } else if (paymentToken.isUserlessPayment() || payerAccount == null) {
                    // For userless payments, or when no payer account was loaded, the reference
                    // comes from the token's own payer account key.
                    refNo = accountDataBean.getAccountRefNo(paymentToken.getPayerAccountKey());
                } else {
                    refNo = accountDataBean.getAccountRefNo(payerAccount.getKey());
                }

                if (paymentToken == null) {
                    printJobDataBean.dequeueJobs(DequeueActionType.Print,
                        paymentReceipt.getPrintJobsToBeReleased(),
                        Account.DEFAULT_CASH_OVER_ACCOUNT_KEY,
                        Account.DEFAULT_CASH_OVER_ACCOUNT_KEY,
                        refNo);
                } else {
                    // The payer key passed to the dequeue falls back to the token's payer key in
                    // the same way as the refNo above.
                    printJobDataBean.dequeueJobs(DequeueActionType.Print,
                        paymentReceipt.getPrintJobsToBeReleased(),
                        paymentToken.getPayeeAccountKey(),
                        payerAccount != null ? payerAccount.getKey() : paymentToken.getPayerAccountKey(),
                        refNo);
                }

                // Success is set only here and at 470; with a token but nothing releasable the
                // status is Incomplete, while a request without a token succeeds even with an
                // empty release list.
                paymentReceipt.setStatus(PaymentReceiptStatusType.Success);
            } else {
                if (paymentToken == null) {
                    paymentReceipt.setStatus(PaymentReceiptStatusType.Success);
                } else {
                    paymentReceipt.setStatus(PaymentReceiptStatusType.Incomplete);
                }
            }

        } catch (Exception ex) {
            // rollbackOnEnd only marks the unit; the rollback itself happens in end() in the
            // finally block. Any earlier message is replaced.
            sqlWorkUnit.rollbackOnEnd();
            paymentReceipt.setStatus(PaymentReceiptStatusType.Error);
            paymentReceipt.setMessage("Error paying: " + ex.getMessage());

        } finally {
            try {
                // Ending the unit commits or rolls back; a failure here turns the status into
                // Error, which also stops the release step below.
                sqlWorkUnit.end();
            } catch (Throwable finalExp) {
                paymentReceipt.setStatus(PaymentReceiptStatusType.Error);
                paymentReceipt.setMessage("Error paying: " + finalExp.getMessage());
            }

            // Keys are freed only after the unit has ended, so a waiting request sees the
            // committed state. notifyAll wakes every waiter, and each one checks its own key
            // again.
            synchronized (printJobKeySet) {
                printJobKeySet.removeAll(keyList);
                printJobKeySet.notifyAll();
            }
        }

        // Release runs outside the key lock and outside the work unit.
        if (paymentReceipt.getStatus().equals(PaymentReceiptStatusType.Success)) {

            // the jobs are read and released only after the work unit has ended,
            // so the financial transaction is already committed
            try {
                List<PrintJob> printJobsToBeReleased
                    = printJobDataBean.getCurrentPrintJobsToRelease(paymentReceipt.getPrintJobsToBeReleased());

                ReleaseStatus releaseStatus;
                Integer userKey = null;
                // userKey is the token's payer key for normal payments. For userless payments it
                // is the selected purse's account, but only when that differs from the payer key;
                // otherwise it stays null.
                if (paymentToken != null && !paymentToken.isUserlessPayment()) {
                    userKey = paymentToken.getPayerAccountKey();
                } else if (paymentToken != null) {
                    int payerAccountKey = paymentToken.getPayerAccountKey();
                    PurseBalance selectedPurse = paymentToken.getPurseBalances().getSelectedPurseBalance();
                    if (payerAccountKey != selectedPurse.getAccountKey()) {
                        userKey = selectedPurse.getAccountKey();
                    }
                }

                if (paymentToken == null) {

                    // Requests without a token release under the payee key taken from the token at
                    // the start, with a fixed user key of 1.
                    releaseStatus = PrintManager.getInstance().releaseJobs(payerAccountKeyNetZCom, printJobsToBeReleased, Integer.valueOf(1), redirectServerQueue);

                } else if (paymentToken.isPayeeStation()) {

                    releaseStatus =
                        PrintManager.getInstance().releaseJobs(paymentToken.getPayeeAccountKey(), printJobsToBeReleased, userKey, redirectServerQueue);

                } else {
                    releaseStatus = PrintManager.getInstance().releaseJobs(printJobsToBeReleased, userKey, redirectServerQueue);
                }
                // The paid count is the number of jobs read back for release, which may differ
                // from the number released.
                releaseStatus.setPaidCount(printJobsToBeReleased.size());
                CacheManager.getSystemStatsCollector().addCount(SystemStatType.PrintJobsPrinted,
                    releaseStatus.getReleasedCount());

                if (paymentToken == null) {
                    // Requests without a token report their release status the same way a payee
                    // station does.
                    paymentReceipt.setReleaseStatus(releaseStatus, true);
                } else {
                    paymentReceipt.setReleaseStatus(releaseStatus, paymentToken.isPayeeStation());
                }

            } catch (Exception ex) {
                // A release failure leaves the Success status and the committed charge in place
                // and only replaces the message.
                log.info("Exception releasing PrintJobs: " + ex.getMessage(), ex);
                paymentReceipt.setMessage("There was an error releasing the print jobs.");
            }
        }

        return paymentReceipt;
    }

    //Returns the queue name of the first print job in printJobKeys that has one.
    private String getPrinterID(ListStringData printJobKeys) {
        // Each key is read separately; a data access error skips to the next key, while other
        // exceptions pass to the caller.
        PrintJob printJob;
        PrintQueue printQueue;
        String printerID = null;

        if (printJobKeys.hasAnyData()) {
            PrintJobDataBean printJobDataBean = new PrintJobDataBean();
            List<Integer> keyList = printJobKeys.getIntegerList();

            for (int jobId : keyList) {
                try {
                    printJob = printJobDataBean.getPrintJob(jobId);
                    printQueue = new PrintQueueDataBean().getPrintQueue(printJob);
                    if (printQueue != null &&
                        printQueue.getQueueName() != null) {
                        printerID = printQueue.getQueueName();
                        return printerID;
                    }
                } catch (DataAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        return printerID;
    }

    //Returns the Department Code of the first print job in printJobKeys that has one.
    private String getDepartmentCode(ListStringData printJobKeys) {
        // Takes the first job whose department code is not null, reading each job twice; it
        // returns null when no job has one or every read fails.
        String departmentCode = null;

        if (printJobKeys.hasAnyData()) {
            PrintJobDataBean printJobDataBean = new PrintJobDataBean();
            List<Integer> keyList = printJobKeys.getIntegerList();

            for (int jobId : keyList) {
                try {
                    if (printJobDataBean.getPrintJob(jobId).getDepartmentCode() != null) {
                        departmentCode = printJobDataBean.getPrintJob(jobId).getDepartmentCode();
                        return departmentCode;
                    }
                } catch (DataAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return departmentCode;
    }

    /**
     * Adds pages times copies over all keys: 3 pages × 2 copies plus 5 × 1 gives 11. A key that
     * fails to load adds nothing.
     */
    private int getPageCount(ListStringData printJobKeys) {
        int pageCount = 0;
        PrintJob printJob;
        if (printJobKeys.hasAnyData()) {
            PrintJobDataBean printJobDataBean = new PrintJobDataBean();
            List<Integer> keyList = printJobKeys.getIntegerList();

            for (int jobId : keyList) {
                try {
                    printJob = printJobDataBean.getPrintJob(jobId);
                    pageCount += (printJob.getPages() * printJob.getCopies());
                } catch (DataAccessException e) {
                    e.printStackTrace();
                }

            }
        }
        return pageCount;
    }

    private String getMachineName(ListStringData printJobKeys) {
        // Takes the first job whose machine name is not null, reading each job twice; it returns
        // null when none is found.
        String machineName = null;
        if (printJobKeys.hasAnyData()) {
            PrintJobDataBean printJobDataBean = new PrintJobDataBean();
            List<Integer> keyList = printJobKeys.getIntegerList();

            for (int jobId : keyList) {
                try {
                    if (printJobDataBean.getPrintJob(jobId).getMachineName() != null) {
                        machineName = printJobDataBean.getPrintJob(jobId).getMachineName();
                        return machineName;
                    }
                } catch (DataAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return machineName;
    }

    /**
     * Apply payment from the print controller payment token to the print jobs.
     * Note that it does *NOT* cache transaction records in the db.
     *
     * @param printJobs     the print jobs which correspond to the<br>
     *                      payment token object.
     * @param paymentToken  token
     * @param paymentReceipt updated with status
     */
    private void applyPaymentToPrintJobs(List<PrintJobExtended> printJobs, PaymentToken paymentToken, PaymentReceipt paymentReceipt) {
        // Called again and again until the token's collected money runs out, so each pass must
        // skip amounts already applied to a job.
        for (PrintJob printJob : printJobs) {

            if (printJob.isAutoDiscarded()) {
                continue;
            }

            // only remove payments not already applied
            Price amountOwed = printJob.getAmountOwed();
            JobPaymentStatus paymentStatus = paymentReceipt.getJobPaymentStatii().getJobPaymentStatus(printJob);

            // remove already applied payments
            amountOwed = amountOwed.remove(paymentStatus.getTotalApplied());

            // only apply payments if not paid off
            if (!amountOwed.equals(Price.Zero)) {

                // The token chooses which collected purse to draw from for this amount; a null key
                // leaves the job untouched in this pass.
                Integer paymentPurseKey = paymentToken.getCollectedPurseBalance(amountOwed);

                if (paymentPurseKey != null) {
                    Price amountCollected = paymentToken.getAmountCollected(paymentPurseKey);

                    // The token's collected amount and the job's applied amount are changed
                    // together, so the outer loop's total-collected check sees the money being
                    // used up.
                    if (amountCollected.greaterThanOrEqualTo(amountOwed)) {
                        // use it all to pay off the job
                        paymentToken.useAmountCollected(paymentPurseKey, amountOwed);
                        paymentStatus.applyAmount(paymentPurseKey, amountOwed);
                    } else {
                        // use what is there, then apply any other payment
                        // when we come in on next loop later

                        // but only when collected amount is not zero
                        if (amountCollected.greaterThan(Price.Zero)) {
                            // A job owing 0.50 against a purse holding 0.30 takes the 0.30 now;
                            // the remaining 0.20 is sought from another purse in a later pass.
                            paymentToken.useAmountCollected(paymentPurseKey, amountCollected);
                            paymentStatus.applyAmount(paymentPurseKey, amountCollected);
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the station record by the entity type of the account with this key: pay station, cPad
     * touchscreen or NetZcom.
     */
    private Station getStation(int stationKey) {

        Station station = null;
        try {
            Account stationAccount = new AccountDataBean().getAccountByAccountKey(stationKey);
            List<? extends StationQueue> stationQueueList = null;

            // With the load-balance setting, a station must have at least one attached queue; the
            // queue list is loaded only for that check.
            if (EntityType.PayStationEntity.equals(stationAccount.getEntityType())) {
                station = new PayStationDataBean().getPayStation(stationKey);
                if (station == null) {
                    throw new AppException("Could not find originating PayStation with key "
                        + stationKey + " for releasing jobs");
                }
                if (StationPrinterSettingType.LoadBalanceSetting.equals(station.getPrinterSettings())) {
                    stationQueueList = new PayStationQueuesDataBean().getPayStationQueues(stationKey);
                    if (stationQueueList == null || stationQueueList.isEmpty()) {
                        throw new AppException("Cannot load balance when PayStation has no attached queues.");
                    }
                }
            } else if (EntityType.CPadTouchscreenEntity.equals(stationAccount.getEntityType())) {
                station = new CPadTouchscreenDataBean().getCPadTouchscreen(stationKey);
                if (station == null) {
                    throw new AppException("Could not find originating cPad Touchscreen with key "
                        + stationKey + " for releasing jobs");
                }
                if (StationPrinterSettingType.LoadBalanceSetting.equals(station.getPrinterSettings())) {
                    stationQueueList = new CPadTouchscreenQueueDataBean().getCPadTouchscreenQueue(stationKey);
                    if (stationQueueList == null || stationQueueList.isEmpty()) {
                        throw new AppException("Cannot load balance when cPad Touchscreen has no attached queues.");
                    }
                }
            } else if (EntityType.NetZcomEntity.equals(stationAccount.getEntityType())) {
                station = new NetZcomDataBean().getNetZcom(stationKey);
                if (station == null) {
                    throw new AppException("Could not find originating netZtouch terminal with key "
                        + stationKey + " for releasing jobs");
                }
                if (StationPrinterSettingType.LoadBalanceSetting.equals(station.getPrinterSettings())) {
                    stationQueueList = new NetZcomQueueDataBean().getNetZcomQueue(stationKey);
                    if (stationQueueList == null || stationQueueList.isEmpty()) {
                        throw new AppException("Cannot load balance when netZtouch terminal has no attached queues.");
                    }
                }
            } else {
                // Any other entity type is refused, giving a null station.
                throw new AppException("Unsupported originating station with key "
                    + stationKey + " for releasing jobs");
            }
        } catch (Exception ex) {
            // Every exception, including the AppExceptions thrown above, ends here and returns the
            // station loaded so far. So a station that fails the queue check is still returned,
            // while a failed lookup or an unsupported type gives null.
            return station;
        }
        return station;
    }

}
