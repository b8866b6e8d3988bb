/*
 * Downloads an update package on a background thread. run() takes the file name from the last path
 * segment of the download URL, saves the response body into an Updates folder under the home
 * directory, and records progress and outcome in a WebCheckDownloadStatus created in the
 * constructor. Callers poll getStatus() while the thread works and isHasRun() once it has ended,
 * whether it succeeded or failed.
 */
package com.valvizo.webcheck;

import com.valvizo.system.SystemProperties;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebCheckDownloadThread extends Thread {

    private static final Logger log =
            LoggerFactory.getLogger(WebCheckDownloadThread.class);
    private static final int BUFFER_SIZE = 1024;
    private boolean hasRun = false;
    private WebCheckDownloadStatus status = null;
    private WebUpdateInfo updateInfo = null;

    public WebCheckDownloadThread(WebUpdateInfo updateInfo) {
        super("WebCheckDownloadThread");
        this.updateInfo = updateInfo;
        this.status = new WebCheckDownloadStatus(updateInfo);
    }

    public boolean isHasRun() {
        return hasRun;
    }

    private void setHasRun(boolean hasRun) {
        this.hasRun = hasRun;
    }

    public WebCheckDownloadStatus getStatus() {
        return status;
    }

    @Override
    public void run() {
        try {
            // determine the base file name
            URL updateURL = new URL(updateInfo.getDownloadLocation());
            // getFile() keeps any query string, so a path of /dl/pkg.zip yields pkg.zip after the
            // cut below, while /dl/pkg.zip?a=1 yields pkg.zip?a=1.
            String baseFilename = updateURL.getFile();
            int pos = baseFilename.lastIndexOf('/');
            if (pos != -1) {
                baseFilename = baseFilename.substring(pos + 1);
            }

            // get the updates subdirectory, create if it does not exist
            File updatesDirectory =
                    new File(SystemProperties.getHomeDirectory(), "Updates");
            if (!updatesDirectory.exists()) {
                updatesDirectory.mkdirs();
            }
            File destinationFile = new File(updatesDirectory, baseFilename);
            status.setLocalFile(destinationFile);

            log.info("Downloading update to version " + updateInfo.getTargetVersion());
            URLConnection conn = updateURL.openConnection();
            conn.connect();
            // getContentLength returns an int and gives -1 when the server sends no length; that
            // value is stored as the expected total unchanged.
            int totalBytes = conn.getContentLength();
            status.setActualBytes(totalBytes);

            BufferedInputStream bis =
                    new BufferedInputStream(conn.getInputStream());
            FileOutputStream fos = new FileOutputStream(destinationFile);
            byte[] buf = new byte[BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = bis.read(buf)) != -1) {
                fos.write(buf, 0, bytesRead);
                // The running total is updated after each write of at most BUFFER_SIZE bytes, so
                // readers see the percentage grow chunk by chunk.
                status.setDownloadedBytes(status.getDownloadedBytes() + bytesRead);
            }
            bis.close();
            fos.close();

            status.setComplete(true);
            log.info("Update to version " + updateInfo.getTargetVersion() +
                    " successfully downloaded.");
        } catch (Exception ex) {
            String errorMessage = "Error downloading update: " + ex.getMessage();
            // Any failure, from a malformed URL to an I/O error mid-stream, marks the status as
            // errored rather than complete, which ends isRunning for pollers.
            status.setHasError(true);
            status.setErrorMessage(errorMessage);
            log.info(errorMessage, ex);
        }
        // This is set on both the success path and the error path, as the last step, so it means
        // the thread has finished its attempt.
        this.hasRun = true;
    }
}
