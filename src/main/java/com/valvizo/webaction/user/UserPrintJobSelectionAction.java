package com.valvizo.webaction.user;

import com.valvizo.cache.CacheManager;
import com.valvizo.card.transerver.MagSwipeCardReader;
import com.valvizo.connector.GTXBalanceInquiryConnectorFactory;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DequeueJobsContext;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.PaymentReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.PaymentTokenFactory;
import com.valvizo.extended.Price;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.extended.PurseBalance;
import com.valvizo.extended.ReleaseStatus;
import com.valvizo.paypoint.PayPointManager;
import com.valvizo.paypoint.WebClientManager;
import com.valvizo.printing.PrintJobManager;
import com.valvizo.printing.PrintManager;
import com.valvizo.printing.PrintQueueManager;
import com.valvizo.printing.ReleaseManager;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.security.crypto.RC4;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.AddValueType;
import com.valvizo.types.ClaimedByUserType;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.PayReasonType;
import com.valvizo.types.PayStationType;
import com.valvizo.types.PaymentReceiptStatusType;
import com.valvizo.types.WebClientModeType;
import com.valvizo.util.FundFormatter;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.webtags.ButtonTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * <code>UserPrintJobSelectionAction</code> handles the
 * {@link com.valvizo.dispatch.view.WebView#userPrintJobSelectionView} view.  It
 * is typically the first action the user will get to.
 *
 */
public class UserPrintJobSelectionAction extends UserBaseInitialAction {

    //~ Instance fields ----------------------------------------------------------------------------

    /**
     * Button action key for moving from one {@link PurseBalance} to the next.
     */
    public static final String NEXT_PURSE_ACTION         = "_next_purse";

    /**
     * Button action key for discarding the selected jobs.
     */
    public static final String DISCARD_JOBS_ACTION       = "_discard_jobs";

    /**
     * Button action key for paying for the selected jobs.
     */
    public static final String PAY_JOBS_ACTION           = "_pay_jobs";

    /**
     * Button action key for paying for the selected jobs and getting card data from a swipe.
     */
    public static final String PAY_JOBS_SWIPE_ACTION     = "_pay_jobs_swipe";

    /**
     * Button action for forwarding the selected jobs to the Print Release Station.
     */
    public static final String FORWARD_JOBS_ACTION       = "_forward_jobs";

    /**
     * Button action for refreshing the total cost of the print jobs selected.
     */
    public static final String REFRESH_TOTAL_ACTION      = "_refresh_total";

    /**
     * Button action for Redirecting print jobs to another Queue (possibly on the same
     * PrintServer).
     */
    public static final String REDIRECT_JOBS_ACTION      = "_redirect_jobs";

    /**
     * The parameter for the selected jobs as passed among the pages.
     */
    public static final String PRINT_JOB                 = "print_job";

    /**
     * Button action key for submitting the Logout button.
     */
    public static final String LOGOUT                    = "-logout";

    /**
     * Key for the ReleaseCode parameter, as seen from the web page form.
     */
    public static final String RELEASE_CODE_PARAMETER    = "releaseCode";

    /**
     * Key for the ReleaseUser parameter, as seen from the web page form.
     */
    public static final String RELEASE_USER_PARAMETER    = "releaseUser";

    /**
     * Web Page Parameter key for the card swipe form field.
     */
    public static final String CARD_SWIPE_USER_PARAMETER = "_card_swipe_data";

    /**
     * Instance variable holding the currently-selected {@link PurseBalance}, if any.  This may
     * have been automatically selected, and is exposed to the view, which will display it as the
     * "current" Purse Balance.
     *
     * <br/><br/>Jsp View:  <i>userPrintJobSelectionView.jsp</i>
     */
    private PurseBalance selectedPurseBalance = null;

    /**
     * Instance variable holding an identifier indicating the Action button that has been
     * pressed.
     */
    private String       action               = "";

    /**
     * Local instance variable holding a list of {@link PrintJob}s to display, possibly after the
     * task of attaching them to the current user has been done.
     * <br/><br/>Jsp View:  <i>userPrintJobSelectionView.jsp</i>
     */
    private List<? extends PrintJob>     jobList              = null;

    //~ Methods ------------------------------------------------------------------------------------

    /**
     * Gets the purse balance currently selected.
     *
     * @return the currently-selected purse balance.
     */
    public PurseBalance getSelectedPurseBalance() {
        return selectedPurseBalance;
    }

    /**
     * Gets the list of print jobs held by this action.
     *
     * @return the print jobs to display.
     */
    public List<? extends PrintJob> getJobList() {
        return jobList;
    }

    /**
     * Gets the identifier of the pressed action button.
     *
     * @return the action identifier.
     */
    public String getAction() {
        return action;
    }

    /**
     * Sets the identifier of the pressed action button.
     *
     * @param action the action identifier.
     */
    public void setAction(final String action) {
        this.action = action;
    }

    /**
     * A logged in user can perform this action.  Also, the user can perform this action if they are
     * a guest user (i.e. a user logged in as a guest for this one transaction since they have no
     * account).
     *
     * @return {@code true} only if there is a logged-in user.
     */
    @Override
    public boolean authorize() {
        return (getWebContext().getLoggedInUserToken() != null);
    }

    /**
     * No parameters of this action require validation.
     *
     * @return {@code true}, always.
     */
    @Override
    public boolean validate() {
        return true;
    }

    /**
     * Updates the instance variables for the <i>PurseBalances</i> to be displayed in this view.
     * Collects the Purses pertaining to the current {@link PayPoint} and {@link ClientSettings},
     * and automatically determines which one will be selected by default.  A Purse may be selected
     * programmatically using the selectedPurseBalanceKey key value.
     *
     * @param clientSettings the active client settings
     *
     * @throws DataAccessException if the purse data could not be read.
     */
    private void updatePurseBalance(final ClientSettings clientSettings)
                             throws DataAccessException {

        // Get PayPoint Purse Balances.
        ValviZoUserToken userToken = getWebContext().getLoggedInUserToken();
        // Connectors must be set before the pay point purses are loaded and refreshed below.
        userToken.getPurseBalances().setTranServerConnectors(new GTXBalanceInquiryConnectorFactory());

        new PayPointManager().setAvailablePursesByPayPoint(
            userToken,
            clientSettings.getPayPointKey(),
            clientSettings.getKey());

        // Exclude cash.  We're at a web-client.
        List<PayMethodType> excludedPaymethods = Collections.singletonList(PayMethodType.CASH);

        // A posted purse key is re-selected first, so "next purse" advances from the purse the
        // page showed. A non-numeric key throws NumberFormatException, which the catch in execute
        // turns into an error page.
        if (getWebRequestData().hasParameter("selectedPurseBalanceKey")) {
            int selectedPurseKey = Integer.parseInt(getWebRequestData().getParameter("selectedPurseBalanceKey"));
            userToken.getPurseBalances().setSelectedPurseBalanceByKey(selectedPurseKey);

            if (ButtonTag.isPressed(getWebRequestData(), NEXT_PURSE_ACTION)) {
                userToken.getPurseBalances().selectNextPurseBalance(
                    PaymentTokenFactory.createBasicPaymentToken(
                        userToken),
                        true,
                        excludedPaymethods);
            }
        }

        selectedPurseBalance = userToken.getPurseBalances().getSelectedPurseBalance();

        // With nothing selected, such as on the first visit, the next non-cash purse is chosen
        // automatically. This can still be null when the user has no usable purse.
        if (selectedPurseBalance == null) {
            selectedPurseBalance =
                userToken.getPurseBalances().selectNextPurseBalance(
                    PaymentTokenFactory.createBasicPaymentToken(
                        userToken),
                        true,
                        excludedPaymethods);
        }

        // If currently selected purse, refresh its balance, and possibly the Credit Limit as well.
        if ((selectedPurseBalance != null)
            && !ButtonTag.isPressed(getWebRequestData(), NEXT_PURSE_ACTION)) {
            // Skipped on the request that moves to the next purse, so the balance is refreshed
            // only when the selection stays put.
            selectedPurseBalance.refreshBalance(PaymentTokenFactory.createBasicPaymentToken(userToken));
        }

        // The view shows purse switching only when more than one non-cash purse exists.
        Boolean multiplePurses = userToken.getPurseBalances().getPurseCount(excludedPaymethods) > 1
                                 ? Boolean.TRUE   : Boolean.FALSE;
        getWebRequestData().setAttribute(
            "multiplePurses",
            multiplePurses);

        if (selectedPurseBalance != null) {
            Boolean addValueAvailable = isAddValueAvailable(clientSettings, selectedPurseBalance.getPurseKey());
            getWebRequestData().setAttribute(
                "addValueAvailable",
                addValueAvailable);
        } else {
            getWebRequestData().setAttribute(
                "addValueAvailable",
                false);
        }
    }

    /**
     * Handles the cases for each of the Actions performed from this view.
     *
     * @return the next view or action.
     */
    @Override
    public Dispatchable execute() {
        WebRequestData webRequestData = getWebRequestData();
        PayPoint       payPoint;
        boolean        mobileEnabled;

        // This check must come first, because every later step reads the user or the user token.
        if (getUser() == null) {
            return new UserLoginAction(); // Required because initial action sees no user.
        }

        // Handled before any settings or purse lookup, so linking a mobile user needs neither.
        if (ButtonTag.isPressed(
                    webRequestData,
                    "linkMobileUser")) {
            // Used to clear button so we return to the 'new' state of the Page here.
            ButtonTag.clearPressedState(
                webRequestData,
                "linkMobileUser");

            return new UserLinkMobileUserAction();
        }

        try {
            ClientSettings clientSettings = getClientSettings();

            payPoint = getPayPoint();

            mobileEnabled = !clientSettings.isLinkMobileHidden() && !getUser().isGuestUser();
            webRequestData.setAttribute(
                "mobileEnabled",
                mobileEnabled);

            // Refresh the purse balance if necessary.
            updatePurseBalance(clientSettings);

            List<String> selectedJobs   = null;
            String[]     printJobIdArray =
                webRequestData.getParameterArray(PRINT_JOB);

            if (printJobIdArray != null) {
                selectedJobs = Arrays.asList(printJobIdArray);
            } else {
                // No print jobs were selected.
                selectedJobs = new ArrayList<String>();
            }

            /*
             * After recalculating the purse balance, don't do further processing but carry on
             * to re-display the selection table.
             */
            if (!ButtonTag.isPressed(
                        webRequestData,
                        REFRESH_TOTAL_ACTION)) {
                // The empty-selection check covers every button that acts on jobs. Because it runs
                // first, no handler below ever receives an empty list. Logout and refresh are
                // exempt.
                if (
                    selectedJobs.isEmpty()
                    && (
                        ButtonTag.isPressed(
                            webRequestData,
                            DISCARD_JOBS_ACTION)
                        || ButtonTag.isPressed(
                            webRequestData,
                            FORWARD_JOBS_ACTION)
                        || ButtonTag.isPressed(
                            webRequestData,
                            PAY_JOBS_ACTION)
                        || ButtonTag.isPressed(
                            webRequestData,
                            PAY_JOBS_SWIPE_ACTION)
                        || ButtonTag.isPressed(
                            webRequestData,
                            REDIRECT_JOBS_ACTION))) {
                    getActionMessage().addToNegativeContent("No jobs were selected.");
                } else if (ButtonTag.isPressed(
                            webRequestData,
                            DISCARD_JOBS_ACTION)) {
                    discardJobs(clientSettings, selectedJobs, "cancelled");
                } else if (ButtonTag.isPressed(
                            webRequestData,
                            FORWARD_JOBS_ACTION)) {
                    forwardJobs(clientSettings, selectedJobs);
                } else if (ButtonTag.isPressed(
                            webRequestData,
                            LOGOUT)) {
                    // Logout is reached only when refresh is not pressed and no job button was
                    // handled first.
                    return new UserLogoutAction();
                } else if (ButtonTag.isPressed(
                            webRequestData,
                            PAY_JOBS_ACTION)
                           || ButtonTag.isPressed(
                            webRequestData,
                            PAY_JOBS_SWIPE_ACTION)) {
                	// Paying requires a workstation in the payment location. Otherwise only a
                	// message is added and the job list is shown again.
                	if(clientSettings.getPaymentLocation().hasWorkStation()){
	                    ValviZoUserToken token = getWebContext().getLoggedInUserToken();
	                    Price balance = Price.Zero;
	                    balance = getBalance(token.getPurseBalances().getAvailablePurseBalances());
	                    Price jobCost = getTotalCost(selectedJobs);
	                    // The funds test sums every available purse, credit limits included, not
	                    // just the selected one. Example: purses of 5.00 with a 2.00 limit and
	                    // 1.50 with no limit give 8.50. That covers a 7.00 selection but not 9.00.
	                    if(balance.lessThan(jobCost))
	                    {
	                    	getActionMessage().addToNegativeContent("Insufficient funds. Please check your balance");
	                    	return WebView.userPrintJobSummary;
	                    }
	                    return releasePrintJobs(clientSettings, payPoint, selectedJobs);
                	}
                	else
                	{
                		String msg = "Current system configuration for web client \"" + clientSettings.getAccountID() + "\" forbids payment";
                		getActionMessage().addToNegativeContent(msg);
                	}
                } else if (ButtonTag.isPressed(
                            webRequestData,
                            REDIRECT_JOBS_ACTION)) {
                    Dispatchable result = setupRedirection(selectedJobs);
                    // A null result means no selected job could be redirected. Its message is
                    // already set, and the list is shown again.
                    if ( result != null ) return result; // If null, continue to re-display the selection.
                }
            }

            // Runs after every handler, so the page reflects discards, forwards and claims made
            // earlier in this request.
            getCurrentPrintJobs(clientSettings, selectedJobs);
        } catch (Exception ex) {
        	log.error("Error while processing print jobs: " + ex.getMessage(), ex);
        	getActionMessage().addToNegativeContent("Error while processing print jobs", ex);
        	return WebView.userPrintJobSummary;
        }

        // A guest with no remaining jobs is logged out at once, because a guest login exists for a
        // single transaction. The message tells apart the first request after guest login from
        // jobs that have all been processed.
        if ((jobList != null) && (jobList.size() == 0) && (getWebContext().getLoggedInUserToken() != null)
            && getWebContext().getLoggedInUserToken().isGuestUser()) {
            
        	
        	if (ButtonTag.isPressed(webRequestData, "guest_login")) {
                getActionMessage().addToPositiveContent(
                    "No print jobs from your workstation were found.");
            } else {
                getActionMessage().addToPositiveContent("No print jobs remaining.");
            }

            webRequestData.setAttribute("zeroprintjobs", true);

            return new UserLogoutAction();
        }

        return WebView.userPrintJobSelectionView;
    }

    /**
     * Sums balance plus credit limit across all purses. An empty or null list gives zero.
     */
    private Price getBalance(List<PurseBalance> availablePurseBalances) {
    	Price balance = Price.Zero;
    	if(availablePurseBalances!=null && availablePurseBalances.size()>0)
    	{
    		for(PurseBalance purseBalance:availablePurseBalances )
    		{
    			balance = balance.add(purseBalance.getCreditLimit());
    			balance = balance.add(purseBalance.getBalance());
    		}
    	}
    	return balance;
	}

	/**
	 * Costs are read fresh from the database, one job at a time. A key that fails to parse or load
	 * is logged at debug level and adds nothing to the total.
	 */
	private Price getTotalCost(List<String> selectedJobs) {
		Price cost = Price.Zero;
		PrintJobDataBean printJobDataBean = new PrintJobDataBean();
		for (String printJobKeyStr : selectedJobs) {
			try {
				int printJobKey = Integer.parseInt(printJobKeyStr);
				PrintJob printJob = printJobDataBean.getPrintJob(printJobKey);
				cost= cost.add(printJob.getAmountOwed());
			} catch (Exception exPrintJob) {
				if(log.isDebugEnabled())
				{
					log.debug("Exception when trying to get PrintJob cost: "+exPrintJob.getMessage());
				}
			}
		}
		return cost;
	}

	/**
     * Does all the work required to obtain the Print Jobs held by this object for display by the
     * View.  This involves claiming the currently unclaimed Print Jobs, evaluating their security,
     * and fetching the fully extended PrintJobs pertaining to this client.
     *
     * @param clientSettings the active client settings
     * @param selectedJobs the currently-selected print job IDs
     *
     * @throws AppException if the print jobs could not be obtained.
     */
    private void getCurrentPrintJobs(
        final ClientSettings clientSettings,
        final List<String>   selectedJobs)
                               throws AppException {

        String accountID     = "";
        String localUsername = "";
        String ipAddress     = "";
        String machineName   = "";
        /*
         * Look up the registered web client's username and workstation from the client cookie.
         */
        if(getWebRequestData().hasCookie("client")){
        	
        	
        	 // Only a cookie value that parses as a UUID is used. Anything else leaves the
        	 // username and workstation empty.
        	 String clientKeyStr = getWebRequestData().getCookie("client").getValue();
        	 try{
             UUID clientKey = UUID.fromString(clientKeyStr);
             localUsername = CacheManager.getRegisteredWebClientCache()
                                         .getUsernameForClientKey(clientKey);
             machineName = CacheManager.getRegisteredWebClientCache()
                                       .getWorkstationForClientKey(clientKey);
        	 }catch (IllegalArgumentException e) {
        		 // Not a valid client key; ignore the cookie.
			}
        }
       

        /*
         *  Use the accountID of the logged in user if there is one.  If no local username was
         *  found for the client, the accountID is used in its place.
         */
        ValviZoUserToken token                 = getWebContext().getLoggedInUserToken();
        boolean          demoCustomer          = false;

        if ((token != null) && (token.getValviZoUser() != null)) {
            accountID     = token.getValviZoUser().getAccountID();
            demoCustomer  = token.getMembership().isDemoCustomer();
        }

        // With no registered client username, the account ID stands in, so jobs are still matched
        // by account.
        if (StrUtil.isEmpty(localUsername)) {
            localUsername = accountID;
        }

        // When the request carries a device ID in the session, the client's address and
        // workstation are blanked. Jobs are then matched by account only.
        if (getWebContext().getSession().hasSessionAttribute("deviceIDParam") == false){
        	ipAddress   = getWebContext().getHttpRequest().getRemoteAddr();
        	if(StrUtil.isEmpty(ipAddress)){
             ipAddress = "";
        	}
        	if(StrUtil.isEmpty(machineName)){
            	machineName = "";
        	}
        } else{
        	ipAddress = "";
        	machineName = "";
        }
       
        /*
         * If the DataBean gets some unclaimed jobs, it returns the list of their keys.  We pass
         * that list right back which attaches them to the user.  Then PrintJobExtended objects that
         * wouldn't be visible to the PrintServer initially, will be found below.
         */
        PrintJobDataBean printJobData =
            new PrintJobDataBean();

        // Unclaimed jobs are claimed for this account before the claimed list is read below, so
        // newly found jobs appear in this same response.
        ListStringData printJobKeys =
            printJobData.getUnclaimedPrintJobKeyList(
                accountID,
                localUsername,
                ipAddress,
                machineName,
                clientSettings.getPrintJobAuthority());

        if ((printJobKeys != null) && printJobKeys.hasAnyData()) {
            printJobData.claimJobs(
                accountID,
                printJobKeys,
                ClaimedByUserType.ClaimedAtClient);
        }
        boolean isCloudPrinting = getWebRequestData().hasSessionAttribute("deviceIDParam")
        							&& SystemProperties.getInstance().isCloudPrinting();
        if(isCloudPrinting){
        	  jobList = printJobData.getCurrentPrintJobsExtendedByUser(accountID);
        
              List<PrintJob> jobsToRemove = new ArrayList<PrintJob>();
              // Password-protected jobs are kept only when the decoded job password, MD5-Base64
              // encoded, equals the user's stored password. Jobs without a password are always
              // kept.
              for(PrintJob printJob : jobList){
              	// Drop password-protected jobs whose password doesn't match the user's
              	if(printJob.getPasswd()!=null && !printJob.getPasswd().isEmpty() && 
              			!token.getValviZoUser().getPassword().equals(MD5Base64.encode(RC4.decode(printJob.getPasswd(),SystemProperties.getInstance().getSm7EncryptionKey())))){
              		
              		jobsToRemove.add(printJob);
              	}
              }
              // Removal happens after the loop, because removing inside the for-each would throw
              // ConcurrentModificationException.
              if(jobsToRemove.size() > 0){
              	jobList.removeAll(jobsToRemove);
              }
        }else{
	        ListStringData attachedQueueKeys =
	            WebClientManager.getClientAttachedQueueNumbers(clientSettings.getKey());
	
	        jobList =
	            printJobData.getClaimedPrintJobExtendedList(
	                accountID,
	                ipAddress,
	                machineName,
	                clientSettings.getPrintJobAuthority(),
	                attachedQueueKeys,
	                demoCustomer);
	
	        /*
	         * Apply the customer's discount if discounts are active and the user has a card number.
	         */
	        String cardNumber = token.getValviZoUser().getCardNo();
	
	        // Discounts apply only to a non-empty job list and a card number that is non-empty and
	        // does not start with "<".
	        if (
	            SystemProperties.getInstance().isDiscountActive()
	            && (jobList != null)
	            && (jobList.size() > 0) 				// means we have jobs that need to be checked against
	            && ! StrUtil.isEmpty(cardNumber)		// and we have a user with a proper card number
	            && ! cardNumber.startsWith("<")
	         ) {
	        	// Discounts enabled with account.
	            try {
	            	// Apply the appropriate discount to all jobs from this user
	                printJobData.ensureDiscounted(cardNumber, accountID, jobList);
	                // Get all the jobs, including the ones we just discounted.
	                jobList =
	                    printJobData.getClaimedPrintJobExtendedList(
	                        accountID,
	                        ipAddress,
	                        machineName,
	                        clientSettings.getPrintJobAuthority(),
	                        attachedQueueKeys,
	                        demoCustomer);
	            } catch (Exception ex) {
	                // If Discounting fails, log it and carry on anyway.
	                if (log.isDebugEnabled()) {
	                    log.debug("Exception while applying discount (again): " + ex.getMessage());
	                }
	            }
	        }
        
	        PrintQueueManager printQueueManager = new PrintQueueManager();
	        /*
	         * May as well do the security evaluation and tag the security state of the PrintJob now,
	         * since this is the one place where the PrintJob is picked out for display later.  If we
	         * do it later, we will have to do the security evaluation for each one as they get picked
	         * out of a list of PrintJobs, which would require separate Transaction, and MaxResult
	         * processes and such.  Better to do it once here.
	         */
	        for (PrintJob job : jobList) {
	            // This cast relies on the claimed list holding PrintJobExtended items.
	            PrintJobExtended printJob = (PrintJobExtended) job;
	
	            printJob.setHasAccess(
	                printQueueManager.hasReleasePermission(
	                    printJob.getPrintServerKey(),
	                    printJob.getQueueNo(),
	                    token));
	            // Request keys are compared as decimal strings. A posted "0042" would therefore
	            // not pre-select job 42.
	            if (selectedJobs.contains(Integer.toString(printJob.getKey()))) {
	                //Set the print job as selected so we can pre-populate the web page.
	                printJob.setSelected(true);
	            }
	        }
        }
    }
    /**
     * Releases the selected print jobs the user has permission for, charging for them unless
     * the web client is in release mode.
     *
     * @param clientSettings the active client settings
     * @param payPoint the current pay point
     * @param selectedJobIDs the list of selected print job IDs
     *
     * @return a Dispatchable object
     *
     * @throws AppException if the jobs could not be released
     */
    private Dispatchable releasePrintJobs(final ClientSettings clientSettings, final PayPoint payPoint,
                                          final List<String> selectedJobIDs) throws AppException {
        WebRequestData webRequestData = getWebRequestData();
        FundFormatter  fundFormatter  = payPoint.getFundFormatter();
        // Determine which jobs are allowed for release.

        ListStringData     allowedJobData      = new ListStringData();
        allowedJobData.addListOfStrings(selectedJobIDs);

        // Jobs are reloaded by key rather than taken from the page, so permission and auto-discard
        // state are current.
        List<PrintJobExtended> selectedJobList = new PrintJobDataBean().getCurrentPrintJobsExtended(allowedJobData);

        ValviZoUserToken       token           = getWebContext().getLoggedInUserToken();
        PrintQueueManager      printQueueManager = new PrintQueueManager();

        List<Integer>          allowedJobIDs   = new ArrayList<Integer>();
        List<PrintJobExtended> deniedJobs      = new ArrayList<PrintJobExtended>();
        List<String> autoDiscardedJobIDs = new ArrayList<String>();

        for (PrintJobExtended printJob : selectedJobList) {
            if (printQueueManager.hasReleasePermission(
                        printJob.getPrintServerKey(),
                        printJob.getQueueNo(),
                        token)) {
                // Permitted jobs split into two groups. Auto-discarded ones are discarded, never
                // released or charged; the rest are released. Jobs without permission are only
                // reported.
                if(!printJob.isAutoDiscarded()){ // If the job is auto discarded, add it to a separate list not to be released
                    allowedJobIDs.add(printJob.getKey());
                }else{
                    autoDiscardedJobIDs.add(Integer.toString(printJob.getKey()));
                }
            } else {
                deniedJobs.add(printJob);
            }
        }

        // The discard message says "discarded", unlike the "cancelled" used for the user's own
        // discards.
        if(autoDiscardedJobIDs.size() > 0){
            discardJobs(clientSettings, autoDiscardedJobIDs, "discarded");
        }

        PaymentReceipt paymentReceipt;

        if (!allowedJobIDs.isEmpty()) {
            // In release mode jobs are dequeued and released without any charge, and the receipt
            // only records the release status.
            if(clientSettings.getClientMode().equals(WebClientModeType.ReleaseMode)){

                DequeueJobsContext dequeueJobs = new DequeueJobsContext();
                dequeueJobs.addSettingForDequeuing(DequeueActionType.Print);

                for (int jobId : allowedJobIDs) {
                    dequeueJobs.add(DequeueActionType.Print, jobId);
                }

                int dequeuedAccountKey = getWebContext().getLoggedInUserToken().getValviZoUser().getKey();

                PrintJobManager.getInstance().dequeueAndArchiveJobs(dequeueJobs, clientSettings.getKey(), dequeuedAccountKey);
                // The displayed list becomes just the jobs released here, read back by the
                // dequeued keys.
                jobList = new PrintJobDataBean().getCurrentPrintJobs(dequeueJobs.getListStringData(DequeueActionType.Print));
                ReleaseStatus releaseStatus = PrintManager.getInstance().releaseJobs(jobList, Integer.valueOf(token.getValviZoUser().getKey()), null);

                paymentReceipt = new PaymentReceipt();
                paymentReceipt.setReleaseStatus(releaseStatus, false);
            }else{

                // Build the payment token, taking the card number from a card swipe if the
                // token has none.
                allowedJobData = new ListStringData();
                allowedJobData.addList(allowedJobIDs);

                PaymentToken paymentToken =
                    PaymentTokenFactory.createPaymentTokenForWebClient(
                        token,
                        clientSettings);

                // Swipe data is used only when the payment token has no card number of its own.
                // For CARDSMITH purses, the raw swipe is parsed into a card number first.
                if ((paymentToken.getCardNo().length() == 0)
                    && (webRequestData.getParameter(CARD_SWIPE_USER_PARAMETER) != null)) {
                    String swipeData =  webRequestData.getParameter(CARD_SWIPE_USER_PARAMETER);

                    if ( token.getPurseBalances().getSelectedPurseBalance().getPayMethod().equals(PayMethodType.CARDSMITH) ) {
                        swipeData = MagSwipeCardReader.parseMagSwipeData(swipeData, "", 2, 0, "", 0, 0);
                    }

                    paymentToken.setCardNo(swipeData);
                    paymentToken.setCardPresent(true);
                }

                paymentToken.setPayStationType(PayStationType.PAY_STN_WEBCLIENT);
                paymentToken.setPayReasonType(PayReasonType.PAY_REASON_PRINT);
                paymentToken.setPaymentSource("Account");

                paymentReceipt =
                    ReleaseManager.getInstance().chargeAndReleaseJobs(
                        paymentToken,
                        allowedJobData,
                        null);

                // Construct the message to be displayed.
                String purseName = (token.getPurseBalances().getSelectedPurseBalance() != null)
                                   ? token.getPurseBalances().getSelectedPurseBalance().getPurseName() : "None selected";
                String msg = paymentReceipt.getMessage();

                // Both arguments are regex-escaped. In a Java replacement string, "$" and "\" are
                // special, so an amount like "$5.00" would otherwise break replaceAll.
                msg =
                    msg.replaceAll(
                        StrUtil.makeRegExSafe("${PurseName}"),
                        StrUtil.makeRegExSafe(purseName));
                msg =
                    msg.replaceAll(
                        StrUtil.makeRegExSafe("${TotalCost}"),
                        StrUtil.makeRegExSafe(fundFormatter.formatForDisplay(paymentReceipt.getTotalCost())));
                msg =
                    msg.replaceAll(
                        StrUtil.makeRegExSafe("${PaidAmount}"),
                        StrUtil.makeRegExSafe(fundFormatter.formatForDisplay(paymentReceipt.getTotalPaidAmount())));
                msg =
                    msg.replaceAll(
                        StrUtil.makeRegExSafe("${UnpaidAmount}"),
                        StrUtil.makeRegExSafe(fundFormatter.formatForDisplay(paymentReceipt.getTotalUnpaidAmount())));
                paymentReceipt.setMessage(msg);

                if (paymentReceipt.getStatus().equals(PaymentReceiptStatusType.Error)) {
                    getActionMessage().addToNegativeContent(paymentReceipt.getMessage());
                } else {
                    // The purse balance is refreshed only when the charge did not fail.
                    if (selectedPurseBalance != null) {
                        selectedPurseBalance.refreshBalance(paymentToken);
                    }
                }

                // Reloads the charged jobs so the summary shows their state after payment.
                jobList = new PrintJobDataBean().getClientPrintJobsByIDs(allowedJobData, false);
            }
        } else {
            // With no permitted jobs, an empty receipt still carries the denial lines added below.
            paymentReceipt = new PaymentReceipt();
        }

        if (!deniedJobs.isEmpty()) {
            for (PrintJobExtended printJob : deniedJobs) {
                // Every denied job adds its own line, naming the document and the queue.
                paymentReceipt.appendToMessage(
                    "Permissions insufficient to print \"" + printJob.getDocumentTitle()
                    + "\" to " + printJob.getPrintQueueName());
            }
        }

        webRequestData.setAttribute("paymentReceipt", paymentReceipt);

        return WebView.userPrintJobSummary;
    }

    private void forwardJobs(
        final ClientSettings clientSettings,
        final List<String>   selectedJobs)
                               throws DataAccessException {

        // Standard Web Page Parameter Locations.
        WebRequestData webRequestData = getWebRequestData();

        ListStringData selectedJobData =
            new ListStringData();

        selectedJobData.addListOfStrings(selectedJobs);

        String releaseUser = webRequestData.getParameter(RELEASE_USER_PARAMETER);
        String releaseCode = "";

        if (clientSettings.isRequireGuestReleaseCode()) {
           // The release code is read only when the settings require it. Otherwise it stays empty,
           // and the forward below uses a plain claim.
           releaseCode = webRequestData.getParameter(RELEASE_CODE_PARAMETER);
        }

        // See if user is logged in.
        if ((getWebContext().getLoggedInUserToken() != null) && getWebContext().getLoggedInUserToken().isGuestUser()) {
            /*
             * ReleaseUser and ReleaseCode required for a GuestUser.
             */

            // There's only something to do if this is from the Guest... view
            if (StrUtil.isEmpty(releaseUser) || (releaseUser.length() <= 0)) {
                getActionMessage().addToNegativeContent(
                    ((clientSettings.getReleaseUserLabel().length() > 0) ? clientSettings.getReleaseUserLabel() : "Release User")
                    + " is required.");
            }

            // There's only something to do if this is from the Guest... view
            if ((StrUtil.isEmpty(releaseCode) || (releaseCode.length() <= 0)) && clientSettings.isRequireGuestReleaseCode()) {
                getActionMessage().addToNegativeContent(
                    ((clientSettings.getReleaseCodeLabel().length() > 0) ? clientSettings.getReleaseCodeLabel() : "Release Code")
                    + " is required.");
            }
        }

        // If validation added negative content, this Action will not attempt any further processing.
        if (!getActionMessage().hasNegativeContent()) {
            // Set the ReleaseUser as the current user if not supplied (the typical case as
            // ReleaseUser used mostly by Guests.).
            if (StrUtil.isEmpty(releaseUser)) {
                // Members usually leave the release user empty, so jobs are claimed under the
                // signed-in name.
                releaseUser = getSignedInAs();
            }

            // This listing is built only when debug logging is enabled, although it logs at info.
            // Any failure in it is ignored, so it cannot block the forward.
            if (log.isDebugEnabled()) {
                try {
                    List<PrintJob> listOfPrintJobs = new PrintJobDataBean().getCurrentPrintJobs(
                            selectedJobData);
                    for(PrintJob pjob : listOfPrintJobs){
                        log.info("+++ q" + pjob.getQueueNo() + " job: " + pjob.getJobNo() + " Print Job: " + pjob.getDocumentTitle() + " is now claimed by user: " + releaseUser + " at the WebClient");
                    }
                } catch (Exception e) {
                    // Failures while logging are ignored.
                }
            }

            // Attempt to forward either 1) guests with ReleaseCode, or 2) logged in users to the
            // Print Release Station.
            if (!StrUtil.isEmpty(releaseCode)) {
                if((getUser() != null) && !getUser().isGuestUser()){
                    new PrintJobDataBean().claimJobsWithReleaseCode(
                        releaseUser,
                        selectedJobData,
                        ClaimedByUserType.ForwardedToStation,
                        releaseCode);
                }else{
                    new PrintJobDataBean().claimJobsWithReleaseCode(
                        releaseUser,
                        selectedJobData,
                        ClaimedByUserType.ForwardedToStation,
                        releaseCode);
                }
            } else {
                if((getUser() != null) && !getUser().isGuestUser()){
                    new PrintJobDataBean().claimJobs(
                        releaseUser,
                        selectedJobData,
                        ClaimedByUserType.ForwardedToStation);
                }else{
                    new PrintJobDataBean().claimJobs(
                        releaseUser,
                        selectedJobData,
                        ClaimedByUserType.ForwardedToStation);
                }
            }

            // This is required so that the same page is redisplayed.
            webRequestData.setAttribute("forwardedJobs", true);

            // Construct a Positive Action Message to display to the User.
            getActionMessage().addToPositiveContent(
                selectedJobs.size()
                + " print job"
                + ((selectedJobs.size() == 1) ? "" : "s")
                + " forwarded to Print Release Station.  Please find the one nearest you.");
        }
    }

    private void discardJobs(final ClientSettings clientSettings, final List<String> selectedJobs,
                             final String jobDiscardType) throws DataAccessException {
        final DequeueJobsContext dequeueJobs = new DequeueJobsContext();

        dequeueJobs.addSettingForDequeuing(DequeueActionType.Discard);

        // All keys are parsed before anything is dequeued. A non-numeric key therefore aborts the
        // call with no job discarded.
        for (String selectedJobId : selectedJobs) {
            dequeueJobs.add(DequeueActionType.Discard, Integer.parseInt(selectedJobId));
        }

        final int dequeuedAccountKey = getWebContext().getLoggedInUserToken().getValviZoUser().getKey();
        
        PrintJobManager.getInstance().dequeueAndArchiveJobs(dequeueJobs, clientSettings.getKey(), dequeuedAccountKey);

        // Add a positive note telling the user that all jobs were discarded.
        getActionMessage().addToPositiveContent(
            selectedJobs.size() + (selectedJobs.size() == 1 ? " job was " : " jobs were ") + jobDiscardType + ".");
    }

    /**
     * Sets the request attributes for the jobs that can be redirected and the queues the logged-in
     * user may redirect them to, and dispatches to the Redirection page.  If none of the
     * {@code selectedJobIDs} can be redirected, an appropriate message is set and {@code null}
     * is returned.
     *
     * @param selectedJobIDs the currently-selected print job IDs
     *
     * @return A Dispatchable or {@code null} depending on the results of the verification process.
     *
     * @throws DataAccessException if the print jobs or queues could not be read
     */
    private Dispatchable setupRedirection(final List<String> selectedJobIDs) throws DataAccessException {
        // Need to get the PrintJobs from their IDs.
        ListStringData         selectedJobData = new ListStringData();
        selectedJobData.addListOfStrings(selectedJobIDs);
        List<PrintJobExtended> selectedJobList = new PrintJobDataBean().getCurrentPrintJobsExtended(selectedJobData);
        List<PrintJobExtended> excludedJobs    = new ArrayList<PrintJobExtended>();

        // Exclude any jobs that are auto-discarded or had a print processor exception.
        for (PrintJobExtended printJob : selectedJobList) {
            // Auto-discarded jobs and jobs with a print processor exception are never offered for
            // redirection.
            if (printJob.isAutoDiscarded() || printJob.isPrintProcessorException()) {
                excludedJobs.add(printJob);
            }
        }

        selectedJobList.removeAll(excludedJobs);

        // If we are left with ANY print jobs from selectedJobList, determine where they can be redirected to.
        if (selectedJobList.size() == 0) {
            getActionMessage().addToNegativeContent("No valid Print Jobs selected for redirection.");

            return null;
        }

        // The base print job is the first one in selectedJobList, and all others passed through in the redirections map must run on the same print server. The
        // queue that a user is redirected to will be determined from this.
        PrintJobExtended basePrintJob       = selectedJobList.get(0);
        // The first remaining job fixes the server. Jobs on other servers are listed separately so
        // the view can show they will not move.
        int              basePrintServerKey = basePrintJob.getPrintServerKey();

        // Only allow print jobs from the same server as the first print job to be redirected.
        List<PrintJobExtended> redirectableJobs     = new ArrayList<PrintJobExtended>();
        List<PrintJobExtended> differentServerJobs  = new ArrayList<PrintJobExtended>();

        for (PrintJobExtended printJob : selectedJobList) {
            if (printJob.getPrintServerKey() != basePrintServerKey) {
                differentServerJobs.add(printJob);
            } else {
                redirectableJobs.add(printJob);
            }
        }

        // Only allow print jobs to be redirected to a queue on the same PrintServer as the basePrintJob.
        List<PrintQueue>   redirectionTargetQueues = new ArrayList<PrintQueue>();
        ValviZoUserToken   token                   = getWebContext().getLoggedInUserToken();
        PrintQueueManager  printQueueManager       = new PrintQueueManager();
        // Targets are limited to active queues on that one server where the user has release
        // permission. The list may be empty.
        List<PrintQueue> activeQueues = printQueueManager.getActiveQueuesForServer(basePrintServerKey);

        for (PrintQueue printQueue : activeQueues) {
            if (printQueueManager.hasReleasePermission(printQueue.getPrintServerKey(), printQueue.getQueueNo(), token)) {
                redirectionTargetQueues.add(printQueue);
            }
        }

        // These are set on the web context, not the request. The redirection view reads them by
        // these names.
        getWebContext().setAttribute("redirectableJobs", redirectableJobs);
        getWebContext().setAttribute("differentServerJobs", differentServerJobs);
        getWebContext().setAttribute("redirectionTargetQueues", redirectionTargetQueues);

        return WebView.userPrintJobRedirectionView;
    }

    /**
     * True only when the pay point's allowed purse list contains this purse with adding value
     * allowed. A lookup failure adds an error message and yields false.
     */
    private Boolean isAddValueAvailable(final ClientSettings clientSettings, final int purseKey) {
        Boolean addValueAvailable = false;

        try {
            List<PayPointPurse> userPurseList =
                new PayPointManager().getAllowedPurseList(clientSettings.getPayPointKey());

            for (PayPointPurse purse : userPurseList) {
                // A purse with adding value not allowed is skipped even when its key matches.
                if (purse.getAddValueOption() == AddValueType.NotAllowed) {
                    continue;
                }

                if (purse.getPurseKey() == purseKey) {
                    addValueAvailable = true;

                    return addValueAvailable;
                }
            }
        } catch (DataAccessException e) {
            getActionMessage().addToNegativeContent(
                "Error retrieving allowed PayPoint purses: " + e.getMessage(),
                e);
        }

        return addValueAvailable;
    }
}
