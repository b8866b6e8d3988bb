/*
 * Builds the home page of the cloud printing area for a logged-in user who is not a guest, copying
 * device, site and customer values from the HTTP session onto the request for the view. It also
 * holds a routine that collects the user's print jobs. That routine works out the account, local
 * user name, machine and IP address, then claims the user's unclaimed jobs. It loads the claimed
 * jobs into jobList, read through getJobList, applies discounts when they are active, and flags
 * which jobs the user may release and which were selected.
 */
package com.valvizo.webaction.user.netZcoreCloudPrinting;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.InitialAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.AppException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.paypoint.WebClientManager;
import com.valvizo.printing.PrintQueueManager;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ClaimedByUserType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.PrintJob;
import com.valvizo.webaction.user.UserBaseInitialAction;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Home extends UserBaseInitialAction {

    private static final Logger log = LoggerFactory.getLogger(Home.class);
    /**
     * Null until getCurrentPrintJobs fills it; its elements are cast to PrintJobExtended when
     * access and selection flags are set.
     */
    private List<? extends PrintJob> jobList = null;

    public List<? extends PrintJob> getJobList() {
        return jobList;
    }
    private String userName = "";
    private String errorString = "";

    public String getUsername() {
        return this.userName;
    }

    public void setUsername(String userName) {
        this.userName = userName;
    }

    public String getErrorString() {
        return this.errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    /**
     * This does no deep checking; the request is always accepted.
     *
     * @return boolean
     */
    public boolean validate() {
        return true;
    }

    /**
     * authorize
     *
     * @return boolean
     */
    @Override
    public boolean authorize() {
        return true;
    }

    /**
     * execute
     *
     * @return Dispatchable
     */
    public Dispatchable execute() {
        ValviZoUserToken token = null;

        // Guests and users who are not logged in go back to the initial action
        token = getWebContext().getLoggedInUserToken();
        // Guests are treated like users who are not logged in, so both are sent to the initial
        // action instead of this page.
        if (token == null || token.isGuestUser()) {
            return this.getDispatchable(InitialAction.class);
        }


        String deviceIDParam = (String) getWebContext().getHttpSession().getAttribute("deviceIDParam");
        // A missing or empty session value becomes an empty string, so the view always gets a
        // non-null attribute; for example, a null deviceIDParam sets the request attribute to "".
        // The same rule holds for the site and customer values below.
        getWebRequestData().setAttribute("deviceIDParam", ((deviceIDParam != null && !deviceIDParam.isEmpty()) ? deviceIDParam : ""));

        String siteCodeParam = (String) getWebContext().getHttpSession().getAttribute("siteCodeParam");
        getWebRequestData().setAttribute("siteCodeParam", ((siteCodeParam != null && !siteCodeParam.isEmpty()) ? siteCodeParam : ""));

        String customerIDParam = (String) getWebContext().getHttpSession().getAttribute("customerIDParam");
        getWebRequestData().setAttribute("customerIDParam", ((customerIDParam != null && !customerIDParam.isEmpty()) ? customerIDParam : ""));


        return WebView.netZcoreCloudPrintingHome;
    }

    /**
     * Get the current print jobs in the queue
     */
    private void getCurrentPrintJobs(ClientSettings clientSettings, List<String> selectedJobs) throws AppException {
        log.info("getCurrentPrintJobs");
        // The four identity values start empty and are filled from the client cookie, the login
        // token and the request; each is a non-null string by the time the job queries run.
        String accountID = "";
        String localUsername = "";
        String ipAddress = "";
        String machineName = "";

        // The client cookie holds the UUID key of a registered web client; the cache maps that key
        // to the client's local user name and workstation.
        if (getWebRequestData().hasCookie("client")) {
            String clientKeyStr = getWebRequestData().getCookie("client").getValue();
            // A cookie value that is not a UUID makes UUID.fromString throw
            // IllegalArgumentException, which is ignored, so both values stay empty.
            try {
                UUID clientKey = UUID.fromString(clientKeyStr);
                localUsername = CacheManager.getRegisteredWebClientCache().getUsernameForClientKey(clientKey);
                machineName = CacheManager.getRegisteredWebClientCache().getWorkstationForClientKey(clientKey);
            } catch (IllegalArgumentException iae) {
                // invalid client key
            }
        }

        ValviZoUserToken token = getWebContext().getLoggedInUserToken();
        if (token != null && token.getValviZoUser() != null) {
            accountID = token.getValviZoUser().getAccountID();
        }

        // Without a local user name from a registered client, the account ID takes its place, so
        // the job lookup falls back to the logged-in account.
        if (StrUtil.isEmpty(localUsername)) {
            localUsername = accountID;
        }

        ipAddress = getWebContext().getHttpRequest().getRemoteAddr();

        if (StrUtil.isEmpty(ipAddress)) {
            ipAddress = "";
        }
        if (StrUtil.isEmpty(machineName)) {
            machineName = "";
        }

        //
        // Claim all unclaimed jobs of this user
        //
        PrintJobDataBean printJobData = new PrintJobDataBean();
        ListStringData printJobKeys = printJobData.getUnclaimedPrintJobKeyList(accountID, localUsername, null, machineName, clientSettings.getPrintJobAuthority());

        // Jobs are claimed only when keys were found; they are recorded as claimed at the client
        // for this account.
        if (printJobKeys != null && printJobKeys.hasAnyData()) {
            printJobData.claimJobs(accountID, printJobKeys, ClaimedByUserType.ClaimedAtClient);
        }

        // The queues attached to this client, together with account, IP and machine, limit which
        // claimed jobs are listed.
        ListStringData attachedQueueKeys = WebClientManager.getClientAttachedQueueNumbers(clientSettings.getKey());
        jobList = printJobData.getClaimedPrintJobExtendedList(accountID, ipAddress, machineName, clientSettings.getPrintJobAuthority(), attachedQueueKeys, false);

        String cardNumber = token.getValviZoUser().getCardNo();

        // Discounts apply only when they are enabled system-wide, jobs exist, and the card number
        // is non-empty and does not begin with '<'.
        if (SystemProperties.getInstance().isDiscountActive() && jobList != null && jobList.size() > 0) {
            if (!StrUtil.isEmpty(cardNumber) && !cardNumber.startsWith("<")) {
                try {
                    //
                    // Apply discounts to the jobs, then reload the job list
                    //
                    printJobData.ensureDiscounted(cardNumber, accountID, jobList);
                    // The job list is loaded again after ensureDiscounted, with the same arguments
                    // as the first load.
                    jobList = printJobData.getClaimedPrintJobExtendedList(accountID, ipAddress, machineName, clientSettings.getPrintJobAuthority(), attachedQueueKeys, false);
                } catch (Exception ae) {
                    if (log.isDebugEnabled()) {
                        log.debug("Exception while applying discount (again): " + ae.getMessage());
                    }
                }
            }
        }

        //
        // Flag whether the user may release each job, and mark the selected ones
        //
        PrintQueueManager printQueueManager = new PrintQueueManager();

        for (PrintJob job : jobList) {
            PrintJobExtended printJob = (PrintJobExtended) job;
            // hasAccess records whether the token may release jobs from this job's print server
            // and queue.
            printJob.setHasAccess(printQueueManager.hasReleasePermission(printJob.getPrintServerKey(), printJob.getQueueNo(), token));
            // selectedJobs holds job keys as strings, so the int key is converted first; for
            // example, key 42 matches the entry "42".
            if (selectedJobs.contains(Integer.toString(printJob.getKey()))) {
                printJob.setSelected(true);
            }
        }

    }
}
