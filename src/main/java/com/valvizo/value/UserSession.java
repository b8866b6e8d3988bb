/*
 * Holds one user's web session: its ID, the account key, when it was created and when it ended.
 * Each setter passes the current and the new value to the inherited setModified before storing the
 * new value.
 */
package com.valvizo.value;

import java.sql.Timestamp;

/**
 * A logged-in web session of a user; the end date stays null while it is open.
 */
public class UserSession extends DataTransferObject {
    private static final long serialVersionUID = -4701381772754434649L;

    private String sessionID;
    private int userAccountKey;
    /**
     * Defaults to the moment the object is built, so a new session needs no explicit create date;
     * a loaded row can overwrite it through setCreateDate.
     */
    private Timestamp createDate = new Timestamp(System.currentTimeMillis());
    private Timestamp sessionEndDate;

    public String getSessionID() { return sessionID; }
    public void setSessionID(String sessionID) {
        // setModified runs before the assignment so it still sees the previous value; swapping the
        // two lines would hand it the new value twice.
        setModified(this.sessionID, sessionID);
        this.sessionID = sessionID;
    }
    public int getUserAccountKey() { return userAccountKey; }
    public void setUserAccountKey(int userAccountKey) {
        setModified(this.userAccountKey, userAccountKey);
        this.userAccountKey = userAccountKey;
    }
    public Timestamp getCreateDate() { return createDate; }
    public void setCreateDate(Timestamp createDate) {
        setModified(this.createDate, createDate);
        this.createDate = createDate;
    }
    public Timestamp getSessionEndDate() { return sessionEndDate; }
    public void setSessionEndDate(Timestamp sessionEndDate) {
        setModified(this.sessionEndDate, sessionEndDate);
        this.sessionEndDate = sessionEndDate;
    }
}
