package com.valvizo.webaction.user;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.WebAction;
import com.valvizo.dispatch.view.ViewPath;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.system.Version;

/**
 * Takes the platform chosen by the client and displays the download
 * information for the web client installer of that platform.
 *
 */
public class WebClientDownloadAction extends WebAction {

    private String platform;
    private String baseFilename;
    private String downloadVersion;
    private String downloadUri;

    /**
     * get the platform the web client is to be downloaded for
     *
     * @return the platform
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * Setter from form passed by user page
     *
     * @param platform if posted
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getBaseFilename() {
        return baseFilename;
    }

    public String getDownloadVersion() {
        return downloadVersion;
    }

    public String getDownloadUri() {
        return downloadUri;
    }

    @Override
    public boolean authorize() {
        return true;
    }

    /**
     * validate
     *
     * @return boolean
     */
    @Override
    public boolean validate() {
        // Only "windows" and "macosx" are accepted, so execute can assume platform is one of them
        // and non-null.
        if (platform == null || (!platform.equals("windows") && !platform.equals("macosx"))) {
            getContext().getActionMessage().addToNegativeContent("Invalid download request - choose a platform");
            return false;
        }
        return true;
    }

    /**
     * execute
     *
     * @return Dispatchable
     */
    @Override
    public Dispatchable execute() {
        // Both branches build the URI the same way; only the installer file name differs.
        if (platform.equals("windows")) {
            baseFilename = "gswebclient.exe";
            downloadVersion = Version.getVersion();
            // The version follows '#' with spaces turned into '+', e.g. "7.1 build 3" gives
            // "...gswebclient.exe#7.1+build+3".
            downloadUri = ViewPath.resourceServlet.getLocation() + "/lib/download/" + baseFilename + '#'
                    + downloadVersion.replace(' ', '+');
        } else if (platform.equals("macosx")) {
            baseFilename = "GSWebClient.dmg";
            downloadVersion = Version.getVersion();
            downloadUri = ViewPath.resourceServlet.getLocation() + "/lib/download/" + baseFilename + '#'
                    + downloadVersion.replace(' ', '+');
        }
        // The view receives the host name the client used in its request.
        getWebContext().setAttribute("hostName", getRequestedHostName());
        return WebView.userWebClientDownloadView;
    }

}
