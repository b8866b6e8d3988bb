/*
 * Carries the details of one available update as parsed from a check response: target version,
 * download address, size and an HTML description. The size is kept as text.
 */
package com.valvizo.webcheck;

public class WebUpdateInfo {

    private String targetVersion;
    private String downloadLocation;
    private String fileSize;
    private String description;

    public String getTargetVersion() {
        return targetVersion;
    }

    public void setTargetVersion(String targetVersion) {
        this.targetVersion = targetVersion;
    }

    public String getDownloadLocation() {
        return downloadLocation;
    }

    public void setDownloadLocation(String downloadLocation) {
        this.downloadLocation = downloadLocation;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFileSizeAsMB() {
        String fileSize = this.fileSize;
        try {
            // Divides the number by 1024 once, so "2048" becomes "2.0 MB". A null or non-numeric
            // size throws, and the raw text is returned instead.
            fileSize = (Integer.parseInt(this.fileSize) / 1024f) + " MB";
        } catch (Exception e) {
        }
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
