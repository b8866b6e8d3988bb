/*
 * Holds the progress and outcome of one update download. The download thread fills in the target
 * file, the expected and received byte counts, and then either the complete flag or the error flag
 * with its message, while other code reads these to follow progress. The fields are plain,
 * unsynchronized values that are set one at a time.
 */
package com.valvizo.webcheck;

import java.io.File;

public class WebCheckDownloadStatus {

    private File localFile = null;
    private WebUpdateInfo updateInfo;
    private long actualBytes = 0;
    private long downloadedBytes = 0;
    /**
     * Together with hasError this decides isRunning, so a fresh status counts as running until one
     * of the two flags is set.
     */
    private boolean isComplete = false;
    private boolean hasError = false;
    private String errorMessage = "";

    /**
     * Constructor: creates the status for the given update
     *
     */
    public WebCheckDownloadStatus(WebUpdateInfo updateInfo) {
        super();
        this.updateInfo = updateInfo;
    }

    /**
     * @return Returns the localFile.
     */
    public File getLocalFile() {
        return localFile;
    }

    /**
     * @param localFile The localFile to set.
     */
    public void setLocalFile(File localFile) {
        this.localFile = localFile;
    }

    /**
     * @return Returns the updateInfo.
     */
    public WebUpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public long getActualBytes() {
        return actualBytes;
    }

    public void setActualBytes(long actualBytes) {
        this.actualBytes = actualBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public boolean isHasError() {
        return hasError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        this.isComplete = complete;
    }

    public boolean isRunning() {
        return (!isComplete && !hasError);
    }

    public int getDownloadPercentage() {
        // Example: 512 of 2048 bytes gives 100 * 0.25 = 25. The cast truncates, so 2047 of 2048
        // shows 99 until every byte has arrived.
        return (int) (100 * ((double) downloadedBytes / (double) actualBytes));
    }
}
