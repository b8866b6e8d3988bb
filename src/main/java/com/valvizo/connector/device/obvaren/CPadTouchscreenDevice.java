package com.valvizo.connector.device.obvaren;

import com.valvizo.connector.transerver.ConnectorBalanceInquiryConnectorFactory;
import com.valvizo.extended.DequeueJobsContext;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.extended.PaymentReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.PaymentTokenFactory;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.PayMethodType;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.CPadTouchscreen;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.PaymentJournal;
import com.valvizo.value.PrintJob;
import com.valvizo.value.Purse;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.xmlrpc.XmlRpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unique instance maintained for each CPadTouchscreen connector device.
 * </p>
 * This instance is used to maintain each open session, and to maintain
 * the state of the device.
 */
public class CPadTouchscreenDevice implements Serializable { 

    private static final long serialVersionUID = 6137115928192039414L;

    private static final Logger log = LoggerFactory.getLogger(CPadTouchscreenDevice.class);

    protected CPadTouchscreen configuration = null;
    private PayPoint paypoint = null;
    private ValviZoUserToken userToken = null;
    private LoginRequestToken loginToken = null;
    private PurseBalance purseBalance = null;
    
    private int jobsPending = 0;
    private int jobsPrice = 0;
    private boolean moreJobs = false;
    
    // maintain the last 10 log messages
    public static final int MAX_RECENT_MESSAGES = 10;
    /**
     * Oldest message first; addActivityMessage drops index 0 once the list reaches
     * MAX_RECENT_MESSAGES, so it never holds more than ten entries.
     */
    private List<String> recentMessages = new ArrayList<String>(MAX_RECENT_MESSAGES);


    protected CPadTouchscreenDevice(CPadTouchscreen configuration) {
        this.configuration = configuration;
    }


    public static final CPadTouchscreenDevice createConnector(CPadTouchscreen configuration) {
        return new CPadTouchscreenDevice(configuration);
    }


    public final CPadTouchscreen getConfiguration() {
        return this.configuration;
    }

    
    /**
     * Looked up once by the configured key and cached for the life of this device; later changes
     * to the pay point on the server are not seen until a new device instance is created.
     */
    private PayPoint getPayPoint()
            throws IOException, XmlRpcException {
        if( paypoint==null ) {
            paypoint = ConnectorToGTXClientBean.getInstance()
                    .getPayPointByKey(configuration.getPayPointKey());
        }
        return paypoint;
    }


    public ValviZoUserToken getUserToken() {
        return userToken;
    }

    
    /**
     * Non-null only after a successful balance inquiry, so this doubles as the check that a login
     * session exists; callers get SessionNotStarted otherwise.
     */
    public final PurseBalance getPurseBalance()
            throws CPadTouchscreenException {
        if( purseBalance==null ) {
            throw new CPadTouchscreenException(CPadTouchscreenError.SessionNotStarted, "No active login session");
        }
        return purseBalance;
    }
    
    
    public int getJobsPending() {
        return jobsPending;
    }
    
    
    public int getJobsPrice() { 
        return jobsPrice;
    }
    
    
    public boolean hasMoreJobs() {
        return moreJobs;
    }
    

    public final List<String> getRecentMessages() {
        return this.recentMessages;
    }
    

    /**
     * User authentication for a CPadTouchscreen device.
     *
     * @param loginToken  Provides the login credentials from the user @ CPad. May be swipe or manual entry.
     */
    public final void authorizeUser(LoginRequestToken loginToken)
            throws CPadTouchscreenException {
        // Stays null in passthrough mode, since no user is authorized there; the balance inquiry
        // and later debits then work from the device purse and card swipe data alone.
        ValviZoUserToken token = null;

        // Clear the current token
        this.loginToken = null;
        // Cleared before any check so that a failed login leaves no earlier session behind; the
        // fields are set again only after the balance inquiry succeeds.
        this.userToken = null;
        this.purseBalance = null;

        try {
            // The pay point key is set on the token so the server validates the login against this
            // pay point.
            PayPoint paypoint = getPayPoint();
            loginToken.setValidateForPayPoint(true);
            loginToken.setPayPointKey(paypoint.getKey());

            // In passthrough mode the card is not authorized as a user; the device's own purse is
            // charged instead.
            if( !configuration.getPassthroughMode() ) {
                // if we didn't get a card swipe and we have a suffix
                if( !loginToken.isCardSwipe() && !StrUtil.isEmpty(paypoint.getLogonIdSuffix()) ) {
                    // if the input doesn't match the suffix...
                    if( !loginToken.getUsername().contains(paypoint.getLogonIdSuffix()) ) {
                        // append the suffix to the input
                        loginToken.setUsername(loginToken.getUsername() + paypoint.getLogonIdSuffix());
                    }
                }

                // Any suffix has already been appended here, so the name sent includes it, e.g.
                // "jdoe" becomes "jdoe" plus the pay point suffix when typed in manually.
                token = ConnectorToGTXClientBean.getInstance().authorizeUser(loginToken);
                if( token==null ) {
                    throw new CPadTouchscreenException(CPadTouchscreenError.NoLogin, "Invalid login for " + loginToken.getUsername());
                }

                if( !token.getValviZoUser().isActive() ) {
                    throw new CPadTouchscreenException(CPadTouchscreenError.UserAcctDisabled, "Account not active");
                }

                // A user who passes login but has no purse for the device's pay method is rejected
                // here, before any balance inquiry.
                if( !token.getPurseBalances().isPayMethodAvailable(configuration.getPayMethod()) ) {
                    throw new CPadTouchscreenException(CPadTouchscreenError.UserNotAllowed,
                            "Account '" + token.getValviZoUser().getAccountID() + "' does not have a Purse that is allowed at " +
                            "the cPad Touchscreen device '" + loginToken.getPointOfSaleAccountKey() +
                            "' PayPoint '" + loginToken.getPayPointKey() + "'.");
                }
            }

            // Get the current balance for this user
            performBalanceInquiry(loginToken, token);

            // Currently we do not make a login or log a Login Audit

            // We're good, save state
            this.loginToken = loginToken;
            this.userToken = token;
            
        } catch (CPadTouchscreenException ex) {
            // Rethrown as is so the specific error code reaches the terminal; only other failures
            // are wrapped as RuntimeError.
            throw ex;
        } catch (Throwable t) {
            throw new CPadTouchscreenException(CPadTouchscreenError.RuntimeError, "Failed to authenticate account " + loginToken.getUsername(), t);
        }
    }


    /**
     * Performs the purse balance inquiry for the user, or for the passthrough
     * purse of the device, and stores the resulting purse balance.
     * @param loginToken login credentials, used for the card data in passthrough mode
     * @param userToken authorized user, required unless in passthrough mode
     * @throws CPadTouchscreenException if the inquiry is not allowed or fails
     */
    private final void performBalanceInquiry(LoginRequestToken loginToken, ValviZoUserToken userToken)
            throws CPadTouchscreenException {

        try {
            
            // Verify that we are allowed
            if( !configuration.getPassthroughMode() ) {
                if( userToken==null ) {
                    throw new CPadTouchscreenException(CPadTouchscreenError.NoLogin, "No login session");
                }

                if( !userToken.getValviZoUser().isActive() ) {
                    throw new CPadTouchscreenException(CPadTouchscreenError.UserAcctDisabled, "Account not active");
                }
                
            } else if( configuration.getPurseKey()==null ) {
                
                throw new CPadTouchscreenException(CPadTouchscreenError.PurseVoid, "No passthrough purse set");
            }
                    
            
            // Clear the previous balance before the inquiry
            purseBalance = null;
            
            // The previous balance is already null at this point, so if the inquiry throws,
            // getPurseBalance reports no session rather than a stale amount.
            if( !configuration.getPassthroughMode() ) {

                // Link the transerver connector for balance inquiry
                userToken.getPurseBalances()
                        .setTranServerConnectors(new ConnectorBalanceInquiryConnectorFactory());
                
                // Get the current purse balances
                PaymentToken paymentToken = PaymentTokenFactory.createBasicPaymentToken(userToken);
                paymentToken.setPayPointKey(configuration.getPayPointKey());
                purseBalance = userToken.getPurseBalances()
                        .getPurseBalanceByPayMethod(configuration.getPayMethod(), paymentToken);
                        
            } else {
                
                // In passthrough mode the balance is built from the device's configured purse,
                // with the device key as account key, rather than from a user's purses.
                purseBalance = new PurseBalance();
                purseBalance.setAccountKey(configuration.getKey());
                Purse readerPurse = 
                    ConnectorToGTXClientBean.getInstance().getPurse(configuration.getPurseKey());
                String[] paymentOverrides = 
                    ConnectorToGTXClientBean.getInstance().
                    	getTerminalPaymentOverrides(configuration.getKey(), configuration.getPurseKey(),
                    					configuration.getPayPointKey());
                purseBalance.setActive(readerPurse.isActive());
                purseBalance.setPayMethod(readerPurse.getPayMethod());
                purseBalance.setPurseKey(readerPurse.getKey());
                purseBalance.setPurseName(readerPurse.getPurseName());
                // Overrides are set only when the server returns some; otherwise the PurseBalance
                // keeps its defaults.
                if(paymentOverrides != null){
                	purseBalance.setPaymentOverrides(paymentOverrides);
                }
                
                PayPointPurse paypointPurse =
                    ConnectorToGTXClientBean.getInstance().getPayPointPurse(configuration.getPayPointKey(), 
                                                                             readerPurse.getKey());
                
                // A purse that is not linked to this pay point is refused, even though the purse
                // itself exists.
                if( paypointPurse==null ) {
                    log.warn("No purse configured for cPad Touchscreen device named " + configuration.getAccountID());
                    throw new CPadTouchscreenException(CPadTouchscreenError.UserNotAllowed, "Account not allowed at this device");
                    
                } else if( paypointPurse.getTranServerKey()!=null ) {
                    purseBalance.setTranServerKey(paypointPurse.getTranServerKey());
                }
                
                // Link the transerver connector for balance inquiry
                purseBalance.setBalanceInquiryConnector(
                        new ConnectorBalanceInquiryConnectorFactory().getBalanceInquiryConnection(purseBalance));
                
                // Get the current purse balances
                PaymentToken paymentToken = PaymentTokenFactory.createPassthroughPaymentTokenForCPadTouchscreen(configuration, purseBalance);
                // The swiped card number identifies the account to charge within the passthrough
                // purse.
                paymentToken.setCardNo(loginToken.getCardSwipeData());
                paymentToken.setCardPresent(true);
                purseBalance.refreshBalance(paymentToken);
            }
            
            // Covers the user path, where no purse matched the configured pay method.
            if( purseBalance==null ) {
                throw new CPadTouchscreenException(CPadTouchscreenError.UserNotAllowed, "Account not allowed at this device");
            }
            
        } catch (CPadTouchscreenException e) {
            purseBalance = null;
            throw e;
        } catch (Throwable t) {
            purseBalance = null;
            throw new CPadTouchscreenException(CPadTouchscreenError.RuntimeError, t);
        }
    }


    /**
     * Performs the debit balance transaction for payment using cPad Touchscreen device.
     * @param amount amount to debit, in pennies
     * @return the available purse balance, or null on failure
     */
    public PurseBalance debitBalance(int amount) {
        PurseBalance availableBalance = null;

        try {
            // A zero or negative amount skips the debit and only returns the current balance.
            if( amount>0 ) {
                // Create a payment token for the transaction
                PaymentToken paymentToken = null;
                if( !configuration.getPassthroughMode() ) {
                    paymentToken = PaymentTokenFactory.createPaymentTokenForCPadTouchscreen(userToken, configuration, getPurseBalance());
                    
                } else {
                    paymentToken = PaymentTokenFactory.createPassthroughPaymentTokenForCPadTouchscreen(configuration, getPurseBalance());
                    paymentToken.setCardNo(loginToken.getCardSwipeData());
                    paymentToken.setCardPresent(true);
                }
                
                // Check whether it is an repeat transaction obtained from the previous session
                Calendar weekAgo = new GregorianCalendar();
                weekAgo.add(Calendar.DATE, -DateUtil.DAYS_IN_WEEK);
                boolean repeatTran = false;
                try {
                    List<PaymentJournal> paymentJournalEntries=  ConnectorToGTXClientBean.getInstance()
                            .findDuplicatePaymentJournalEntry(configuration.getKey(), paymentToken.getExtTranNo(), DateUtil.cal2Timestamp(weekAgo));
                    // Any match counts as a repeat: the debit is skipped but the caller still gets
                    // a fresh balance, so the terminal is acknowledged as if it had been charged.
                    repeatTran = (paymentJournalEntries.size() > 0);
                } catch (Exception e) {
                    // If the check itself fails the debit goes ahead, so a repeat can be charged
                    // twice in that case.
                    log.warn("Exception while checking for duplicate transaction, skipping dupe check: " + e.getMessage(), e);
                }
                
                if(!repeatTran) {
                    
                    PaymentReceipt paymentReceipt = null;
                    try {
                        
                        paymentReceipt = ConnectorToGTXClientBean.getInstance().debitPurseBalance(paymentToken, 
                                                                                                  new Price(amount),
                                                                                                  Boolean.FALSE,
                                                                                                  new Timestamp(System.currentTimeMillis()));
                        
                    } catch (Exception e) {
                        // Every debit failure is reported to the terminal as a credit limit error,
                        // whatever the cause.
                        throw new CPadTouchscreenException(CPadTouchscreenError.CredLimitExceed, "CPadTouchscreen debit " +
                                          "operation failed for account", e);
                    }
                    
                    String user = (userToken == null) ? " " : userToken.getValviZoUser().getAccountID();
                    log.debug("Debited " + paymentReceipt.getTotalPaidAmount() + " for copies " +
                            "from account " + user + " from cPad Touchscreen device " + configuration.getDeviceID());
                    
                } else {
                    log.info("Repeat Transaction from cPad Touchscreen device " + configuration.getDeviceID() + "; sending acknowledgment");
                }
                
                // Perform a new balance inquiry on debit completion
                performBalanceInquiry(loginToken, userToken);
                
            }
            // Return the available credit
            availableBalance = getPurseBalance();

        } catch (CPadTouchscreenException ex) {
            // Errors are only logged; the caller sees null instead of an exception.
            log.error(ex.getMessage(), ex);
        } catch (Throwable t) {
            log.error(t.getMessage(), t);
        }

        return availableBalance;
    }
    
    
    /**
     * Performs the list of active print jobs in user print queue inquiry.
     * Updates the count and total price of the pending print jobs for a user
     * @throws CPadTouchscreenException if the print jobs cannot be retrieved
     */
    public void updatePrintJobData(boolean group) throws CPadTouchscreenException { 

        List<PrintJob> cpadJobList = new ArrayList<PrintJob>();
        
        // Reset first so a failed fetch leaves zero counts rather than the previous values.
        jobsPending = 0;
        jobsPrice = 0;
     
        try {
            // Throws a NullPointerException, not a CPadTouchscreenException, when no user is
            // logged in, including passthrough mode.
            cpadJobList = ConnectorToGTXClientBean.getInstance().getPrintJobsByCPadAccount(configuration.getKey(), group,
                                                                                            userToken.getValviZoUser().getAccountID());

        } catch (Exception e) {
            throw new CPadTouchscreenException(CPadTouchscreenError.ServerGenericError, "CPadTouchscreen get print jobs " +
                                               "failed", e);
        }

        if( cpadJobList!=null && !cpadJobList.isEmpty() ) {

            // Loop through the total list of print jobs
            Price totalPrice = new Price(0);
            for( PrintJob cpadJob : cpadJobList ) {
                totalPrice = totalPrice.add(cpadJob.getAmountOwed());
            }

            jobsPending = cpadJobList.size();
            // The sum is kept as a Price and turned into whole pennies only once, after all jobs
            // are added.
            jobsPrice = totalPrice.toWholePennies();
        }
    }


    /**
     * Performs the list of print jobs in user print queue inquiry.
     * Returns the list of pending jobs.
     * @param limit max of print jobs requested by user
     * @param offset first print job requested by user
     * @param group true for group mode, else false for detail mode
     * @return list of pending print jobs
     */
    public List<PrintJob> getPrintJobList(int limit, int offset, boolean group) throws CPadTouchscreenException {  

        List<PrintJob> printJobList = new ArrayList<PrintJob>();
        List<PrintJob> cpadJobList = new ArrayList<PrintJob>();
        
        jobsPending = 0;
        jobsPrice = 0;
        moreJobs = false;

        try {
            cpadJobList = ConnectorToGTXClientBean.getInstance().getPrintJobsByCPadAccount(configuration.getKey(), group,
                                                                                            userToken.getValviZoUser().getAccountID());
        } catch (Exception e) {
            throw new CPadTouchscreenException(CPadTouchscreenError.ServerGenericError, "CPadTouchscreen get print jobs " +
                                               "failed", e);
        }

        if( cpadJobList!=null && !cpadJobList.isEmpty() ) {
            int count = 0;
            
            // Loop through the total list of print jobs
            Price totalPrice = new Price(0);
            for( PrintJob cpadJob : cpadJobList ) {
                // Offset and limit choose the page, while the totals still cover every job; e.g.
                // 12 jobs with limit 5 and offset 5 return jobs 5 to 9.
                if( printJobList.size()<limit && count>=offset ) {
                    printJobList.add(cpadJob);
                }
                totalPrice = totalPrice.add(cpadJob.getAmountOwed());
                count++;
            }

            jobsPending = cpadJobList.size();
            jobsPrice = totalPrice.toWholePennies();
            // Compares the total count with limit only, not offset plus limit, so a last page can
            // still report more jobs.
            moreJobs = (cpadJobList.size()>limit) ? true : false;
        }

        return printJobList;
    }
    
    
    public void releasePrintJob(String releaseJob) throws CPadTouchscreenException {
        List<String> releaseJobList = new ArrayList<String>(1);
        releaseJobList.add(releaseJob);
        releasePrintJobList(releaseJobList);
    }
    
        
    /**
     * Performs the list of pending print jobs release for user
     * @throws CPadTouchscreenException if the jobs cannot be charged and released
     */
    public void releasePrintJobList(List<String> releaseJobList) throws CPadTouchscreenException {   

        ListStringData releaseJobs = new ListStringData();
        releaseJobs.addListOfStrings(releaseJobList);
        PaymentToken paymentToken;
        if( !configuration.getPassthroughMode() ) {
            // Unified pay method passes every available purse of the user so the charge can draw
            // on more than the selected one.
            if( PayMethodType.UNIFIED.equals(configuration.getPayMethod()) ) {
                paymentToken = PaymentTokenFactory.createPaymentTokenForCPadTouchscreen(userToken, configuration, userToken.getPurseBalances().getAvailablePurseBalances(), getPurseBalance());
            } else {
                paymentToken = PaymentTokenFactory.createPaymentTokenForCPadTouchscreen(userToken, configuration, getPurseBalance());
            }
            
        } else {
            paymentToken = PaymentTokenFactory.createPassthroughPaymentTokenForCPadTouchscreen(configuration, getPurseBalance());
            paymentToken.setCardNo(loginToken.getCardSwipeData());
            paymentToken.setCardPresent(true);
        }
        PaymentReceipt paymentReceipt = null;
        try {
            paymentReceipt = ConnectorToGTXClientBean.getInstance().chargeAndReleaseJobs(releaseJobs, paymentToken);

        } catch (Exception e) {
            // Like the debit, any release failure is reported as a credit limit error.
            throw new CPadTouchscreenException(CPadTouchscreenError.CredLimitExceed, "CPadTouchscreen release print jobs " +
                                               "failed", e);
        }
        String user = (userToken == null) ? " " : userToken.getValviZoUser().getAccountID();
        log.debug("Debited " + paymentReceipt.getTotalPaidAmount() + " for print jobs " +
                "from account " + user + " from cPad Touchscreen device " + configuration.getDeviceID());

        // Perform a new balance inquiry on debit completion
        performBalanceInquiry(loginToken, userToken);
    } 
    
    
    public int deletePrintJob(String deleteJob) throws CPadTouchscreenException {
        List<String> deleteJobList = new ArrayList<String>(1);
        deleteJobList.add(deleteJob);
        return deletePrintJobList(deleteJobList);
    }
    
        
    /**
     * Performs the list of pending print jobs delete for user
     * @throws CPadTouchscreenException if the jobs cannot be deleted
     */
    public int deletePrintJobList(List<String> deleteJobList) throws CPadTouchscreenException {  

        DequeueJobsContext dequeueJobsContext = new DequeueJobsContext();       
        dequeueJobsContext.addSettingForDequeuing(DequeueActionType.Discard);
                
        ListStringData discardJobs = new ListStringData();
        for( String deleteJob : deleteJobList ) {
            try {
                // Empty and non-numeric ids are skipped for dequeuing but still go to discardJobs
                // below, since the whole list is passed there.
                if( deleteJob==null || deleteJob.isEmpty() ) continue;
                dequeueJobsContext.add(DequeueActionType.Discard, Integer.parseInt(deleteJob));
            } catch( NumberFormatException e ) {
                // non-numeric job ids are not dequeued
            }
            
        }
        discardJobs.addListOfStrings(deleteJobList);
        
        try {
            // Dequeue runs first; if it throws, discardJobs is not called.
            ConnectorToGTXClientBean.getInstance().dequeueAndArchiveJobs(dequeueJobsContext, configuration.getKey(), userToken.getValviZoUser().getKey());
            
            // Returns the count reported by the server for the discard.
            return ConnectorToGTXClientBean.getInstance().discardJobs(discardJobs);

        } catch (Exception e) {
            throw new CPadTouchscreenException(CPadTouchscreenError.ServerGenericError, "CPadTouchscreen delete print jobs " +
                                               "failed", e);
        }
    }


    /**
     * Keeps track of the last log messages sent to the CPadTouchscreen for display locally
     * on the screen.
     * @param lastMessage message to add to list
     */
    public final void addActivityMessage(String lastMessage) {

        // Null or empty messages are ignored and do not push older ones out.
        if( StrUtil.isEmpty(lastMessage) ) return;

        if( recentMessages.size() >= MAX_RECENT_MESSAGES ) {
            recentMessages.remove(0);
        }
        recentMessages.add(lastMessage);
    }
}
