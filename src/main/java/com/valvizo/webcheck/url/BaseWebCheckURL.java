package com.valvizo.webcheck.url;

import com.valvizo.exception.AppException;
import com.valvizo.webcheck.WebUpdateInfo;

import java.net.URL;

/**
 * One update source. checkForUpdates returns null when no update is available. It throws
 * AppException when the source cannot be used, and the manager then tries the next source.
 */
public abstract class BaseWebCheckURL {

    /**
     * This method will return the base location to be used in building the
     * URL for obtaining the WebCheck file.
     *
     * @return The String object
     */
    protected abstract String getBaseLocation();

    /**
     * This method builds the actual URL that will be used for obtaining the
     * WebCheck file.
     *
     * @return The URL object
     */
    protected abstract URL builURL() throws AppException;

    /**
     * This method is the one that will actually check for the WebCheckUpgrade
     *
     * @return the update information
     */
    public abstract WebUpdateInfo checkForUpdates() throws AppException;
}
