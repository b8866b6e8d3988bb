package com.valvizo.value;

/**
 * The user logged in at a workstation, as answered by the LibData service.
 */
public class LibDataResponse implements java.io.Serializable {
    /**
     * Unlike the other value classes it does not extend DataTransferObject, so its setters record
     * no changes.
     */
    private static final long serialVersionUID = 6001045745328411237L;

    private String currentUserID;
    private String computerName;

    public String getCurrentUserID() { return currentUserID; }
    public void setCurrentUserID(String currentUserID) { this.currentUserID = currentUserID; }
    public String getComputerName() { return computerName; }
    public void setComputerName(String computerName) { this.computerName = computerName; }
}
