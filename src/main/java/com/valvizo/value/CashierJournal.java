/*
 * Carries one cashier event row. The event and payment types are held as typed values and can be
 * set either directly or from their stored string keys. Each setter hands the old and new value to
 * setModified before assigning, so loading a row leaves the value unmodified while later edits
 * flag it.
 */
package com.valvizo.value;

import com.valvizo.extended.Price;
import com.valvizo.types.CashierEventType;
import com.valvizo.types.CashierPaymentType;
import java.sql.Timestamp;

/**
 * One cashier event (deposit, withdrawal, close-out, user created or deleted); the tran key links
 * it to its ledger transaction, -1 for none.
 */
public class CashierJournal extends DataTransferObject {
    private static final long serialVersionUID = 2463395824430499143L;

    private int accountKey;
    private Timestamp eventDate;
    private CashierEventType eventType;
    private String targetAccountId;
    /**
     * Both amounts are Price objects with no initial value, so they read null until they are set.
     */
    private Price depositAmount;
    private Price closeoutAmount;
    private CashierPaymentType cashierPaymentType;
    /**
     * Starts at -1, so an entry that is never given a transaction reads as unlinked without an
     * extra call.
     */
    private int tranKey = -1;

    /** Sets the event type from its stored key. */
    public void setEventType(String key) { setEventType(CashierEventType.find(key)); }
    /** Sets the payment type from its stored key. */
    public void setCashierPaymentType(String key) { setCashierPaymentType(CashierPaymentType.find(key)); }

    public int getAccountKey() { return accountKey; }
    public void setAccountKey(int accountKey) {
        setModified(this.accountKey, accountKey);
        this.accountKey = accountKey;
    }
    public Timestamp getEventDate() { return eventDate; }
    public void setEventDate(Timestamp eventDate) {
        setModified(this.eventDate, eventDate);
        this.eventDate = eventDate;
    }
    public CashierEventType getEventType() { return eventType; }
    /**
     * The string-key overload forwards here, so both ways of setting the type record the change
     * the same way.
     */
    public void setEventType(CashierEventType eventType) {
        setModified(this.eventType, eventType);
        this.eventType = eventType;
    }
    /**
     * Kept as text, unlike the int accountKey above.
     */
    public String getTargetAccountId() { return targetAccountId; }
    public void setTargetAccountId(String targetAccountId) {
        setModified(this.targetAccountId, targetAccountId);
        this.targetAccountId = targetAccountId;
    }
    public Price getDepositAmount() { return depositAmount; }
    public void setDepositAmount(Price depositAmount) {
        setModified(this.depositAmount, depositAmount);
        this.depositAmount = depositAmount;
    }
    public Price getCloseoutAmount() { return closeoutAmount; }
    public void setCloseoutAmount(Price closeoutAmount) {
        setModified(this.closeoutAmount, closeoutAmount);
        this.closeoutAmount = closeoutAmount;
    }
    public CashierPaymentType getCashierPaymentType() { return cashierPaymentType; }
    public void setCashierPaymentType(CashierPaymentType cashierPaymentType) {
        setModified(this.cashierPaymentType, cashierPaymentType);
        this.cashierPaymentType = cashierPaymentType;
    }
    public int getTranKey() { return tranKey; }
    /**
     * Setting -1 on a fresh entry is no change; any other key flags it modified.
     */
    public void setTranKey(int tranKey) {
        setModified(this.tranKey, tranKey);
        this.tranKey = tranKey;
    }
}
