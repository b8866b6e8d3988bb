/*
 * Coordinates update checks and downloads through one shared instance. checkForUpdates asks each
 * registered check source in turn and stops at the first that answers without an AppException,
 * even if that answer is that no update exists. downloadUpdates runs that check and then starts a
 * WebCheckDownloadThread, whose state the remaining methods expose. Those methods return false or
 * null until a download has been started.
 */
package com.valvizo.webcheck;

import com.valvizo.exception.AppException;
import com.valvizo.system.SystemProperties;
import com.valvizo.webcheck.url.ASPXMLWebCheckURL;
import com.valvizo.webcheck.url.BaseWebCheckURL;
import com.valvizo.webcheck.url.JSPXMLWebCheckURL;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebCheckManager {
    private static final WebCheckManager     instance        = new WebCheckManager();
    private static final Logger              log             = LoggerFactory.getLogger(WebCheckManager.class);
    /**
     * Insertion order is the order of trial: ASP first, then JSP. The second source is asked only
     * when the first throws.
     */
    private static final List<BaseWebCheckURL> webCheckURLs = new ArrayList<BaseWebCheckURL>();

    static {
        webCheckURLs.add(new ASPXMLWebCheckURL());
        webCheckURLs.add(new JSPXMLWebCheckURL());
    }

    private WebCheckDownloadThread downloader = null;

    public static WebCheckManager getInstance() {
        return instance;
    }

    /**
     * @return WebUpdateInfo with the information about the update available
     *         or null if there are no updates available
     */
    public WebUpdateInfo checkForUpdates() throws AppException {
        WebUpdateInfo updateInfo      = null;
        boolean       webCheckComplete = false;
        Iterator<BaseWebCheckURL> webCheckURLIterator = webCheckURLs.iterator();
        // A source that returns null still ends the loop, so a null result means the first
        // reachable source reported no newer version.
        while (webCheckURLIterator.hasNext() && !webCheckComplete) {
            BaseWebCheckURL webCheckURL = webCheckURLIterator.next();
            try {
                updateInfo = webCheckURL.checkForUpdates();
                webCheckComplete = true;
            } catch (AppException ex) {
                // Failures are logged only when debug logging and super admin mode are both on;
                // otherwise they are passed over silently.
                if (log.isDebugEnabled() && SystemProperties.getInstance().isSuperAdminEnabled()) {
                    log.debug("Error checking " + webCheckURL.getClass() + " for updates: " + ex.getMessage());
                }
            }
        }
        if (!webCheckComplete) {
            throw new AppException("Failed checking for updates.");
        }
        return updateInfo;
    }

    /**
     * Check for updates, then start downloading the update package. The download
     * happens asynchronously in another thread. Use the isDownloaderRunning
     * method to determine when the download is complete.
     */
    public void downloadUpdates() throws AppException {
        WebUpdateInfo updateInfo = checkForUpdates();
        if (updateInfo == null) {
            throw new AppException("No update available.");
        }
        // Each call replaces the previous downloader reference, so the status and flags below then
        // track only the newest download.
        downloader = new WebCheckDownloadThread(updateInfo);
        downloader.start();
    }

    public boolean isDownloaderRunning() {
        if (downloader != null) {
            // isAlive turns false once run returns, on success or on error, so the status must be
            // read to tell which of the two happened.
            return downloader.isAlive();
        }
        return false;
    }

    public WebCheckDownloadStatus getDownloadStatus() {
        WebCheckDownloadStatus downloadStatus = null;
        if (downloader != null) {
            downloadStatus = downloader.getStatus();
        }
        return downloadStatus;
    }

    /**
     * Determine if the downloader has run at least once.
     */
    public boolean hasDownloaderRun() {
        if (downloader != null) {
            return downloader.isHasRun();
        }
        return false;
    }
}
