/*
 * Sends a request with a logged-in token to the upload page, like Upload. It also copies the
 * deviceIDParam, siteCodeParam and customerIDParam values held in the HTTP session into request
 * attributes for the view, turning null or empty values into empty strings. Without a token it
 * returns the cloud-printing login view and sets no attributes.
 */
package com.valvizo.webaction.user.netZcoreCloudPrinting;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.webaction.user.UserBaseInitialAction;

public class UploadAction extends UserBaseInitialAction {

    public boolean authorize() {
        return true;
    }

    public boolean validate() {
        return true;
    }

    public Dispatchable execute() {
        ValviZoUserToken token = null;
        Dispatchable nextView = null;
        token = this.getWebContext().getLoggedInUserToken();
        if (token != null) {
            // The cast requires the session attribute to be a String, as LoginAction's HTTP
            // session writes store it; a missing attribute gives null and then "".
            String deviceIDParam = (String) this.getWebContext().getHttpSession().getAttribute("deviceIDParam");
            getWebRequestData().setAttribute("deviceIDParam", (deviceIDParam != null && !deviceIDParam.isEmpty()) ? deviceIDParam : "");

            String siteCodeParam = (String) this.getWebContext().getHttpSession().getAttribute("siteCodeParam");
            getWebRequestData().setAttribute("siteCodeParam", (siteCodeParam != null && !siteCodeParam.isEmpty()) ? siteCodeParam : "");

            String customerIDParam = (String) this.getWebContext().getHttpSession().getAttribute("customerIDParam");
            getWebRequestData().setAttribute("customerIDParam", (customerIDParam != null && !customerIDParam.isEmpty()) ? customerIDParam : "");

            nextView = WebView.netZcoreCloudPrintingUpload;
        } else {
            nextView = WebView.netZcoreCloudPrintingLogin;
        }

        return nextView;
    }
}
