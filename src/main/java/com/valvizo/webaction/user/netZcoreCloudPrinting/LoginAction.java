/*
 * Handles the cloud-printing login request. It builds a login token from an SSO principal
 * attribute or from the username and password parameters, then reuses a valid token already in the
 * web context, performs a guest login, or authenticates through the authentication manager. A
 * token that is admin but not user, a null token, or any exception sends the request back to the
 * login view. On those paths the device, site and customer parameters are copied into the request
 * and HTTP session, and a customer name is looked up. Any other token has its session set up, its
 * timeout applied and its print jobs loaded into jobList before dispatching to the user login
 * action.
 */
package com.valvizo.webaction.user.netZcoreCloudPrinting;

import com.valvizo.authentication.AuthenticationManager;
import com.valvizo.cache.CacheManager;
import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.databean.ZPayCustomerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.WebDispatchSession;
import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.paypoint.WebClientManager;
import com.valvizo.printing.PrintQueueManager;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ClaimedByUserType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.PrintJob;
import com.valvizo.value.SystemPolicy;
import com.valvizo.value.ZPayCustomer;
import com.valvizo.webaction.user.UserBaseInitialAction;
import com.valvizo.webaction.user.UserLoginAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Login Action for netZcore Cloud Printing
 */
public class LoginAction extends UserBaseInitialAction {
    /**
     * Request parameter whose repeated values carry the keys of the jobs the user selected; each
     * job's key is compared with them as a decimal string.
     */
    public static final String PRINT_JOB = "print_job";

    /**
     * Filled by getCurrentPrintJobs only on the normal-user path and read through getJobList; it
     * stays null on every other path, or when loading throws before the assignment.
     */
    private List<? extends PrintJob> jobList = null;

    public List<? extends PrintJob> getJobList() {
        return jobList;
    }

    /**
     * Always true, so reaching execute needs no prior login.
     */
    public boolean authorize() {
        return true;
    }

    /**
     * Always true; missing or empty parameters are handled inside execute instead.
     */
    public boolean validate() {
        return true;
    }

    /**
     * Each of the four outcomes (admin membership, normal user, no token, exception) assigns
     * nextView before the single return at the end.
     */
    public Dispatchable execute() {
        WebRequestData webRequestData = getWebRequestData();
        WebDispatchSession webDispatchSession = getWebContext().getSession();
        LoginRequestToken loginRequestToken = new LoginRequestToken();

        // An SSO principal set as a request attribute takes precedence over form credentials; no
        // password is set then, and the token is flagged as an SSO logon.
        if (webRequestData.hasAttribute("_sso_principal_key")) {
            loginRequestToken.setUsername((String) webRequestData.getAttribute("_sso_principal_key"));
            loginRequestToken.setSsoLogonRequest(true);
        } else {
            loginRequestToken.setUsername(webRequestData.getParameter("username"));
            loginRequestToken.setPassword(webRequestData.getParameter("password"));
        }

        String deviceIDParam = webRequestData.getParameter("deviceIDParam");
        String siteCodeParam = webRequestData.getParameter("siteCodeParam");
        String customerIDParam = webRequestData.getParameter("customerIDParam");
        String allCustomers = webRequestData.getParameter("allCustomers");

        // Normalised copies: a null or empty parameter becomes an empty string, so a missing
        // siteCodeParam gives "". The raw, possibly null values are what go into the login token
        // and the customer lookup.
        String deviceIDParamSet = deviceIDParam != null && !deviceIDParam.isEmpty() ? deviceIDParam : "";
        String siteCodeParamSet = siteCodeParam != null && !siteCodeParam.isEmpty() ? siteCodeParam : "";
        String customerIDParamSet = customerIDParam != null && !customerIDParam.isEmpty() ? customerIDParam : "";
        String allCustomersSet = allCustomers != null && !allCustomers.isEmpty() ? allCustomers : "";
        loginRequestToken.setDeviceID(deviceIDParam);
        loginRequestToken.setSiteCode(siteCodeParam);
        loginRequestToken.setCustomerID(customerIDParam);

        // A valid token already in the web context is reused as is, so neither authentication nor
        // guest login runs for it.
        ValviZoUserToken token = getWebContext().getLoggedInUserToken();
        Dispatchable nextView = null;
        try {
            // Check if user is already logged in - if so, onUserAuthorize has already been called
            if (token == null || !token.isValidToken()) {
                // Guest login runs only when isGuest is exactly "true". doGuestLogin can return
                // null, which then takes the no-token branch below.
                if (webRequestData.hasParameter("isGuest") && webRequestData.getParameter("isGuest").equals("true")) {
                    token = doGuestLogin();
                } else {
                    token = (new AuthenticationManager()).authorizeUser(loginRequestToken);
                }
            }

            // Did a user authenticate?
            if (token != null) {
                // A token that is admin but not user takes the login-page path: attributes are
                // copied, the customer name is looked up and the login view is returned, without
                // onUserAuthorized being called here.
                if ( !token.getMembership().isUser() && token.getMembership().isAdmin()) {
                    // Authenticated a administrator user
                    getWebRequestData().setAttribute("deviceIDParam", deviceIDParamSet);
                    getWebContext().getHttpSession().setAttribute("deviceIDParam", (deviceIDParamSet != null) ? deviceIDParamSet : "");

                    getWebRequestData().setAttribute("siteCodeParam", siteCodeParamSet);
                    getWebContext().getHttpSession().setAttribute("siteCodeParam", (siteCodeParamSet != null) ? siteCodeParamSet : "");

                    getWebRequestData().setAttribute("customerIDParam", customerIDParamSet);
                    getWebContext().getHttpSession().setAttribute("customerIDParam", (customerIDParamSet != null) ? customerIDParamSet : "");

                    // The request attribute holds "true" or "false" for whether allCustomers was
                    // given, while the HTTP session keeps the raw string; allCustomers=yes gives
                    // request "true" and session "yes".
                    getWebRequestData().setAttribute("allCustomers", String.valueOf(allCustomersSet != null && !allCustomersSet.isEmpty()));
                    getWebContext().getHttpSession().setAttribute("allCustomers", (allCustomersSet != null) ? allCustomersSet : "");

                    String customerName = "";
                    try {
                        // The customer is looked up by name with the raw customerIDParam and its
                        // notes become the displayed name; a data access failure leaves the name
                        // empty rather than ending the flow.
                        ZPayCustomer zPayCustomer = new ZPayCustomerDataBean().getZPayCustomerByName(customerIDParam);
                        if (zPayCustomer != null) {
                            customerName = zPayCustomer.getNotes();
                        }
                    }  catch (DataAccessException e) {
                        customerName = "";
                    }

                    getWebRequestData().setAttribute("customerName", customerName);
                    nextView = WebView.netZcoreCloudPrintingLogin;
                    getActionMessage().addToNegativeContent("Login failed! Check your credentials.");
                } else {
                    // Authenticate a normal user
                    webDispatchSession.setSessionAttribute("deviceID", webRequestData.getParameter("deviceID"));
                    webDispatchSession.setSessionAttribute("siteCode", webRequestData.getParameter("siteCode"));
                    webDispatchSession.setSessionAttribute("customerID", webRequestData.getParameter("customerID"));
                    webDispatchSession.setSessionAttribute("username", webRequestData.getParameter("username"));
                    webDispatchSession.setSessionAttribute("passcode", webRequestData.getParameter("password"));

                    getWebRequestData().setAttribute("deviceIDParam", deviceIDParamSet);
                    getWebRequestData().setAttribute("siteCodeParam", siteCodeParamSet);
                    getWebRequestData().setAttribute("customerIDParam", customerIDParamSet);
                    // Unlike the login-page paths, allCustomers is passed through as the string
                    // itself rather than turned into true or false.
                    getWebRequestData().setAttribute("allCustomers", allCustomersSet);
                    webDispatchSession.setSessionAttribute("deviceIDParam", deviceIDParamSet);
                    webDispatchSession.setSessionAttribute("siteCodeParam", siteCodeParamSet);
                    webDispatchSession.setSessionAttribute("customerIDParam", customerIDParamSet);
                    webDispatchSession.setSessionAttribute("allCustomers", allCustomersSet);

                    // Registers the token with the dispatch session; every per-session attribute
                    // above is set before this call.
                    webDispatchSession.onUserAuthorized(token, webRequestData);


                    // Update the session timeout based on the system policy
                    SystemPolicy systemPolicy = CacheManager.getSystemPolicyCache().getSystemPolicy();
                    // The policy value is in minutes. The dispatch session takes it directly,
                    // while the HTTP session's interval is in seconds, so it is multiplied by
                    // DateUtil.SECONDS_IN_MINUTE.
                    int userSessionTimeout = systemPolicy.getAdminSessionTimeout();
                    webDispatchSession.setIdleTimeoutInMin(userSessionTimeout);
                    getWebContext().getHttpSession().setMaxInactiveInterval(userSessionTimeout * DateUtil.SECONDS_IN_MINUTE);

                    ClientSettings clientSettings = getClientSettings();

                    // Selected keys come from the print_job parameter array. When it is absent an
                    // empty list is used, so the contains check in getCurrentPrintJobs never sees
                    // null.
                    List<String> selectedJobs = null;
                    String[] printJobIdArray = webRequestData.getParameterArray(PRINT_JOB);
                    if(printJobIdArray != null) {
                        selectedJobs = Arrays.asList(printJobIdArray);
                    } else {
                        selectedJobs = new ArrayList<String>();
                    }

                    // A job-loading failure is only logged; the user still goes on to the user
                    // login action, with jobList possibly left null.
                    try {
                        getCurrentPrintJobs(clientSettings, selectedJobs);
                    } catch (AppException e) {
                        log.error(e.getMessage());
                    }

                    nextView = Action.getDispatchable(UserLoginAction.class);
                }
            } else {
                // With no token the login page is rebuilt, and unlike the admin path the
                // customer's site select prompt is also exposed as siteSelectionPrompt.
                getWebRequestData().setAttribute("deviceIDParam", deviceIDParamSet);
                getWebContext().getHttpSession().setAttribute("deviceIDParam", (deviceIDParamSet != null) ? deviceIDParamSet : "");

                getWebRequestData().setAttribute("siteCodeParam", siteCodeParamSet);
                getWebContext().getHttpSession().setAttribute("siteCodeParam", (siteCodeParamSet != null) ? siteCodeParamSet : "");

                getWebRequestData().setAttribute("customerIDParam", customerIDParamSet);
                getWebContext().getHttpSession().setAttribute("customerIDParam", (customerIDParamSet != null) ? customerIDParamSet : "");

                getWebRequestData().setAttribute("allCustomers", String.valueOf(allCustomersSet != null && !allCustomersSet.isEmpty()));
                getWebContext().getHttpSession().setAttribute("allCustomers", (allCustomersSet != null) ? allCustomersSet : "");

                String customerName = "";
                String siteSelectPrompt = "";
                try {
                    ZPayCustomer zPayCustomer = new ZPayCustomerDataBean().getZPayCustomerByName(customerIDParam);
                    if (zPayCustomer != null) {
                        customerName = zPayCustomer.getNotes();
                        siteSelectPrompt = zPayCustomer.getSiteSelectPrompt();
                    }
                }  catch (DataAccessException e) {
                    customerName = "";
                }

                getWebRequestData().setAttribute("customerName", customerName);
                getWebRequestData().setAttribute("siteSelectionPrompt", siteSelectPrompt);
                nextView = WebView.netZcoreCloudPrintingLogin;
                getActionMessage().addToNegativeContent("Login failed! Check your credentials.");
            }
        } catch (Exception ex) {
            token = null;  // token is invalid since an exception was thrown

            // Any exception from authentication or later steps rebuilds the same login-page
            // attributes as the no-token branch and shows the exception message to the user.
            getWebRequestData().setAttribute("deviceIDParam", deviceIDParamSet);
            getWebContext().getHttpSession().setAttribute("deviceIDParam", (deviceIDParamSet != null) ? deviceIDParamSet : "");

            getWebRequestData().setAttribute("siteCodeParam", siteCodeParamSet);
            getWebContext().getHttpSession().setAttribute("siteCodeParam", (siteCodeParamSet != null) ? siteCodeParamSet : "");

            getWebRequestData().setAttribute("customerIDParam", customerIDParamSet);
            getWebContext().getHttpSession().setAttribute("customerIDParam", (customerIDParamSet != null) ? customerIDParamSet : "");

            getWebRequestData().setAttribute("allCustomers", String.valueOf(allCustomersSet != null && !allCustomersSet.isEmpty()));
            getWebContext().getHttpSession().setAttribute("allCustomers", (allCustomersSet != null) ? allCustomersSet : "");

            String customerName = "";
            String siteSelectPrompt = "";
            try {
                ZPayCustomer zPayCustomer = new ZPayCustomerDataBean().getZPayCustomerByName(customerIDParam);
                if (zPayCustomer != null) {
                    customerName = zPayCustomer.getNotes();
                    siteSelectPrompt = zPayCustomer.getSiteSelectPrompt();
                }
            }  catch (DataAccessException e) {
                customerName = "";
            }

            getWebRequestData().setAttribute("customerName", customerName);
            getWebRequestData().setAttribute("siteSelectionPrompt", siteSelectPrompt);

            nextView = WebView.netZcoreCloudPrintingLogin;
            // The username appears only in the debug log; the user-facing message carries just the
            // exception text.
            if(log.isDebugEnabled()) {
                log.debug("Authentication exception for user " + loginRequestToken.getUsername() + ".  Error: " + ex.getMessage());
            }


            getActionMessage().addToNegativeContent("Login failed: " + ex.getMessage(), ex);
        }

        return nextView;
    }

    /**
     * Creates a guest user token and invokes create session.
     * @see onUserAuthorized() on the dispatch session.
     * @return The User token.
     */
    private ValviZoUserToken doGuestLogin() {
        ValviZoUserToken guestUserToken = null;
        try {
            // Any exception from getting the token or authorising the session is reported as a
            // negative message and swallowed. The result is null if getting the token failed, or
            // the guest token if onUserAuthorized threw.
            guestUserToken = (new ValviZoUserManager()).getGuestUserToken();
            if(guestUserToken != null) {
                WebDispatchSession webDispatchSession = getWebContext().getSession();
                webDispatchSession.onUserAuthorized(guestUserToken, getWebRequestData());
            }
        } catch(Exception ex) {
            getActionMessage().addToNegativeContent("Failed to perform guest login: " + ex.getMessage(), ex);
        }

        return guestUserToken;
    }

    /**
     * Loads the print jobs this user is permitted to view.
     * @param clientSettings The client settings.
     * @param selectedJobs The jobs which were selected.
     * @throws AppException If loading or claiming the jobs fails.
     */
    private void getCurrentPrintJobs(ClientSettings clientSettings, List<String> selectedJobs) throws AppException {
        log.info("getCurrentPrintJobs");
        // Check to see if we have a client cookie, and see if we can get the username
        // and machine name from the cache
        String accountID = "";
        String localUsername = "";
        String ipAddress = "";
        String machineName = "";

        // A client cookie holding a UUID maps to a registered local username and workstation; a
        // value that is not a UUID is ignored and both stay empty.
        if(getWebRequestData().hasCookie("client")) {
            String clientKeyStr = getWebRequestData().getCookie("client").getValue();

            try {
                UUID clientKey = UUID.fromString(clientKeyStr);
                localUsername = CacheManager.getRegisteredWebClientCache().getUsernameForClientKey(clientKey);
                machineName = CacheManager.getRegisteredWebClientCache().getWorkstationForClientKey(clientKey);
            } catch(IllegalArgumentException ex) {  /* can't parse the clientKeyStr */ }
        }

        // See if we can get the user from the login session
        ValviZoUserToken token = getWebContext().getLoggedInUserToken();
        if(token != null && token.getValviZoUser() != null) {
            accountID = token.getValviZoUser().getAccountID();
        }
        // Without a cached username, the account ID of the logged-in token serves as the local
        // username, so a request with no cookie queries with localUsername equal to accountID.
        if (StrUtil.isEmpty(localUsername))
            localUsername = accountID;


        ipAddress = getWebContext().getHttpRequest().getRemoteAddr();
        // Values that StrUtil.isEmpty reports empty are replaced with empty strings before the
        // queries.
        if (StrUtil.isEmpty(ipAddress)) ipAddress = "";
        if (StrUtil.isEmpty(machineName)) machineName = "";


        PrintJobDataBean printJobData = new PrintJobDataBean();
        // Jobs returned as unclaimed for these identifiers are claimed at the client for the
        // account first, so the claimed-job query below can include them; nothing is claimed when
        // the list is null or has no data.
        ListStringData printJobKeys = printJobData.getUnclaimedPrintJobKeyList(accountID, localUsername, ipAddress, machineName, clientSettings.getPrintJobAuthority());

        if (printJobKeys != null && printJobKeys.hasAnyData()) {
            printJobData.claimJobs(accountID, printJobKeys, ClaimedByUserType.ClaimedAtClient);
        }

        // Get the information from the queue number attached to this client
        ListStringData attachedQueueKeys = WebClientManager.getClientAttachedQueueNumbers(clientSettings.getKey());

        // The claimed-job query also takes the client's print job authority and the queue keys
        // attached to this client, as read just above.
        jobList = printJobData.getClaimedPrintJobExtendedList(accountID, ipAddress, machineName, clientSettings.getPrintJobAuthority(), attachedQueueKeys, false);

        String cardNumber = token.getValviZoUser().getCardNo();  // See if we need to refresh the pricing

        // Discounts apply only when they are active system-wide, there are jobs, and the card
        // number is non-empty and does not start with "<". The list is then reloaded so it
        // reflects the discounted prices; on any failure the earlier list is kept and only a debug
        // message is logged.
        if (SystemProperties.getInstance().isDiscountActive() &&
                jobList != null && jobList.size() > 0 && !StrUtil.isEmpty(cardNumber) && !cardNumber.startsWith("<")) {
            try {
                printJobData.ensureDiscounted(cardNumber, accountID, jobList);
                jobList = printJobData.getClaimedPrintJobExtendedList(accountID, ipAddress,
                          machineName, clientSettings.getPrintJobAuthority(),
                          attachedQueueKeys, false);
            } catch (Exception ex) {
                if(log.isDebugEnabled()) {
                    log.debug("Exception while applying discount (again): " + ex.getMessage());
                }
            }
        }

        PrintQueueManager printQueueManager = new PrintQueueManager();
        // Each job is cast to PrintJobExtended and marked with whether this token may release it
        // from its server and queue. It is flagged selected when its key as a string, 42 as "42",
        // is in selectedJobs.
        for(PrintJob job : jobList) {
            PrintJobExtended printJob = (PrintJobExtended) job;

            // Mark whether the user may release this job
            printJob.setHasAccess(printQueueManager.hasReleasePermission(printJob.getPrintServerKey(), printJob.getQueueNo(), token));
            if(selectedJobs.contains(Integer.toString(printJob.getKey()))) {
                printJob.setSelected(true);
            }
        }
    }


}
