/*
 * Pairs an account key and a purse key with a Price balance. Both the constructor and the setter
 * store the balance through setBalance.
 */
package com.valvizo.extended;

import java.io.Serializable;

public class MinimalBalance implements Serializable {

    private static final long serialVersionUID = -4416348788661479067L;

    private int accountKey;

    private int purseKey;

    private Price balance = new Price();

    public MinimalBalance() {

    }

    public MinimalBalance(int accountKey, int purseKey, Price balance) {

        this.accountKey = accountKey;
        this.purseKey = purseKey;
        setBalance(balance);
    }

    public int getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(int accountKey) {
        this.accountKey = accountKey;
    }

    public int getPurseKey() {
        return purseKey;
    }

    public void setPurseKey(int purseKey) {
        this.purseKey = purseKey;
    }

    public Price getBalance() {
        return balance;
    }

    public void setBalance(Price balance) {
        // Stores a new Price built from the argument, not the caller's reference. The no-argument
        // constructor instead leaves the field's default new Price().
        this.balance = new Price(balance);
    }
}
