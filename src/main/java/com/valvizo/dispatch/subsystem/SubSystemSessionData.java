package com.valvizo.dispatch.subsystem;

import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;

/**
 * Object that encapsulates the session data that should be isolated to a specific subsystem.
 */
public class SubSystemSessionData {

    /** The previous view. */
    private WebView previousWebView;

    /** The previous web request data. */
    private WebRequestData previousWebRequestData;

    /**
     * Get the previous view.
     * 
     * @return web view the previous view
     */
    public WebView getPreviousWebView() {
        // This is null until a view is set; nothing here supplies a default.
        return this.previousWebView;
    }

    /**
     * Set the previous view.
     * 
     * @param webView the web view
     */
    public void setPreviousWebView(final WebView webView) {
        this.previousWebView = webView;
    }

    /**
     * Get the previous web request data.
     * 
     * @return the previous web request data
     */
    public WebRequestData getPreviousWebRequestData() {
        return previousWebRequestData;
    }

    /**
     * Set the previous web request data.
     * 
     * @param previousWebRequestData the previous web request data
     */
    public void setPreviousWebRequestData(final WebRequestData previousWebRequestData) {
        // The two fields are independent, so setting one never resets the other.
        this.previousWebRequestData = previousWebRequestData;
    }

}
