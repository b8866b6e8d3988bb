/*
 * Records one login as an account key and a time; the no-argument constructor leaves them at 0 and
 * null, while the user constructor fills both through the setters so setModified sees each change.
 */
package com.valvizo.value;

import java.sql.Timestamp;

/**
 * One login of an account.
 */
public class LoginHistory extends DataTransferObject {
    private static final long serialVersionUID = -7743441351375615290L;

    private int accountKey;
    private Timestamp date;

    public LoginHistory() {
    }

    /** A login of the given user now. */
    public LoginHistory(ValviZoUser user) {
        setAccountKey(user.getKey());
        // Taken from the JVM clock when the object is constructed.
        setDate(new Timestamp(System.currentTimeMillis()));
    }

    public int getAccountKey() { return accountKey; }
    public void setAccountKey(int accountKey) {
        setModified(this.accountKey, accountKey);
        this.accountKey = accountKey;
    }
    public Timestamp getDate() { return date; }
    public void setDate(Timestamp date) {
        setModified(this.date, date);
        this.date = date;
    }
}
