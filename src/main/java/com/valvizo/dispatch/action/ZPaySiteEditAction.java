/*
 * Prepares the zPay site edit page. authorize checks the logged-in user's membership to decide
 * whether the page opens at all and whether Save and Delete are offered, and stores those two
 * answers in fields. execute then loads the site named by the request key, or builds a blank one,
 * together with every zPay customer, and puts them in request attributes for the view.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayCustomerDataBean;
import com.valvizo.databean.ZPaySiteDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.value.ZPaySite;

/**
 * Edit form for one zPay site; a missing key or -1 opens a blank entry, any other key loads the
 * stored one. The customers are handed to the view for its customer drop down.
 */
public class ZPaySiteEditAction extends AccountBaseAction {

    /**
     * Request parameter that carries the site key; when it is absent, or holds -1, execute builds
     * a new site.
     */
    public static final String ZPAY_KEY = "zPaySiteKey";
    public static final String ZPAY_SITE = "zPaySite";
    public static final String ZPAY_CUSTOMERS = "zPayCustomers";

    /**
     * Both flags are set only in authorize, so they stay false until it runs; execute also clears
     * allowDelete for a new site.
     */
    private boolean allowSave;
    private boolean allowDelete;

    @Override
    protected ACLCode getACLCode() {
        return ACLCode.SYSTEM_POLICY;
    }

    @Override
    public boolean isAllowSave() {
        return allowSave;
    }

    @Override
    public boolean isAllowDelete() {
        return allowDelete;
    }

    /**
     * Passes only for a logged-in admin who can read at least one of the four listed ACL areas.
     */
    public boolean authorize() {
        ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
        if (loggedInUserToken == null)
            return false;
        if (!loggedInUserToken.getMembership().isAdmin())
            return false;
        if (!loggedInUserToken.getMembership().hasReadAccess(ACLCode.VALVIZO_USERS)
                && !loggedInUserToken.getMembership().hasReadAccess(ACLCode.CASHIER_ROLE)
                && !loggedInUserToken.getMembership().hasReadAccess(ACLCode.SITE_ADMIN)
                && !loggedInUserToken.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN))
            return false;
        // Opening the page and saving need different rights: a user who can only read SITE_ADMIN
        // passes the check above but gets allowSave and allowDelete both false.
        allowSave = loggedInUserToken.getMembership().hasWriteAccess(ACLCode.ADMIN_USERS)
                || loggedInUserToken.getMembership().hasWriteAccess(ACLCode.SITE_ADMIN)
                || loggedInUserToken.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN);
        allowDelete = loggedInUserToken.getMembership().hasWriteAccess(ACLCode.ADMIN_USERS);
        return true;
    }

    public boolean validate() {
        return true;
    }

    public Dispatchable execute() {
        ZPaySite zPaySite = null;
        try {
            // A non-numeric key makes parseInt throw, and the catch below reports it, so the view
            // gets a null site.
            int zpayKey = -1;
            if (getWebRequestData().hasParameter(ZPAY_KEY))
                zpayKey = Integer.parseInt(getWebRequestData().getParameter(ZPAY_KEY));
            if (zpayKey == -1) {
                // A blank site has nothing stored, so Delete is hidden whatever the user's rights.
                allowDelete = false;
                zPaySite = new ZPaySite();
            } else {
                zPaySite = new ZPaySiteDataBean().getZPaySite(zpayKey);
                // Records this page in the session under a URI that reopens the same site key.
                getWebContext().getSession().rememberView(
                        getActionURI(ZPaySiteEditAction.class, ZPAY_KEY + "=" + zPaySite.getKey()),
                        "zPaySite: " + zPaySite.getAccountID());
            }
            // Customers are loaded for both new and existing sites, to fill the view's drop down.
            getWebRequestData().setAttribute(ZPAY_CUSTOMERS, new ZPayCustomerDataBean().getAllZPayCustomers());
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Error retrieving netZPay entry: " + ex.getMessage(), ex);
        }
        // Evaluated outside the try, so it is set even after a load error; it is true for, say, a
        // user who can read SITE_ADMIN but cannot write ADMIN_USERS.
        boolean isSiteAdmin = getWebContext().getLoggedInUserToken().getMembership().hasReadAccess(ACLCode.SITE_ADMIN)
                && !getWebContext().getLoggedInUserToken().getMembership().hasWriteAccess(ACLCode.ADMIN_USERS);
        getWebRequestData().setAttribute("isSiteAdmin", isSiteAdmin);
        // Null here when the lookup above threw.
        getWebRequestData().setAttribute(ZPAY_SITE, zPaySite);
        return WebView.zPaySiteView;
    }
}
