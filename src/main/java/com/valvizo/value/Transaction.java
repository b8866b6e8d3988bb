/*
 * Holds one ledger line: the account and purse it touches, its date and ledger type, debit and
 * credit amounts as Price values, note fields, payment details and who posted it. The line is
 * identified by the pair tran key and tran sequence, which getKeys returns in that order. Dates
 * and both amounts start non-null because they are created with the object, and every setter
 * reports the old and new value to setModified before storing.
 */
package com.valvizo.value;

import com.valvizo.extended.Price;
import com.valvizo.types.AccountType;
import com.valvizo.types.LedgerTranType;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

/**
 * One ledger line of a transaction: a debit or a credit to an account's purse. Lines of one
 * transaction share the tran key and are numbered by tran sequence.
 */
public class Transaction extends CompositeKeyDataTransferObject {
    private static final long serialVersionUID = -8826882990448080111L;

    private int tranKey;
    private int tranSeq;
    private int accountKey;
    private AccountType accountType;
    private int purseKey;
    /**
     * Both timestamps read the clock at construction through separate calls, so they can differ by
     * a millisecond; setTranDate and setUpdateDate replace them.
     */
    private Timestamp tranDate = new Timestamp(System.currentTimeMillis());
    private LedgerTranType tranType;
    /**
     * Debit and credit each start as their own new Price, so a fresh line can read both without a
     * null check.
     */
    private Price debit = new Price();
    private Price credit = new Price();
    private Timestamp updateDate = new Timestamp(System.currentTimeMillis());
    private String tranNoteTypeID;
    private String note;
    /**
     * Pay reason, pay station type and payment source are free strings; no values are checked
     * here.
     */
    private String payReasonType;
    private String payStationType;
    private String paymentSource;

    /** The ID of the account that posted the line. */
    private String updateByUserID;

    @Override
    public List<Object> getKeys() { return Arrays.<Object>asList(tranKey, tranSeq); }

    public String getUpdateByUserID() { return updateByUserID; }
    /**
     * Writes updateByUserID; setModified must read the old value before the assignment, so keep
     * this order.
     */
    public void setUpdateByAccountID(String updateByUserID) {
        setModified(this.updateByUserID, updateByUserID);
        this.updateByUserID = updateByUserID;
    }

    public int getTranKey() { return tranKey; }
    public void setTranKey(int tranKey) {
        setModified(this.tranKey, tranKey);
        this.tranKey = tranKey;
    }
    public int getTranSeq() { return tranSeq; }
    public void setTranSeq(int tranSeq) {
        setModified(this.tranSeq, tranSeq);
        this.tranSeq = tranSeq;
    }
    public int getAccountKey() { return accountKey; }
    public void setAccountKey(int accountKey) {
        setModified(this.accountKey, accountKey);
        this.accountKey = accountKey;
    }
    public AccountType getAccountType() { return accountType; }
    public void setAccountType(AccountType accountType) {
        setModified(this.accountType, accountType);
        this.accountType = accountType;
    }
    public int getPurseKey() { return purseKey; }
    public void setPurseKey(int purseKey) {
        setModified(this.purseKey, purseKey);
        this.purseKey = purseKey;
    }
    public Timestamp getTranDate() { return tranDate; }
    public void setTranDate(Timestamp tranDate) {
        setModified(this.tranDate, tranDate);
        this.tranDate = tranDate;
    }
    public LedgerTranType getTranType() { return tranType; }
    public void setTranType(LedgerTranType tranType) {
        setModified(this.tranType, tranType);
        this.tranType = tranType;
    }
    /**
     * Returns the stored Price itself; swap it through setDebit so setModified is told of the
     * change.
     */
    public Price getDebit() { return debit; }
    public void setDebit(Price debit) {
        setModified(this.debit, debit);
        this.debit = debit;
    }
    public Price getCredit() { return credit; }
    public void setCredit(Price credit) {
        setModified(this.credit, credit);
        this.credit = credit;
    }
    public Timestamp getUpdateDate() { return updateDate; }
    public void setUpdateDate(Timestamp updateDate) {
        setModified(this.updateDate, updateDate);
        this.updateDate = updateDate;
    }
    public String getTranNoteTypeID() { return tranNoteTypeID; }
    public void setTranNoteTypeID(String tranNoteTypeID) {
        setModified(this.tranNoteTypeID, tranNoteTypeID);
        this.tranNoteTypeID = tranNoteTypeID;
    }
    public String getNote() { return note; }
    public void setNote(String note) {
        setModified(this.note, note);
        this.note = note;
    }
    public String getPayReasonType() { return payReasonType; }
    public void setPayReasonType(String payReasonType) {
        setModified(this.payReasonType, payReasonType);
        this.payReasonType = payReasonType;
    }
    public String getPayStationType() { return payStationType; }
    public void setPayStationType(String payStationType) {
        setModified(this.payStationType, payStationType);
        this.payStationType = payStationType;
    }
    public String getPaymentSource() { return paymentSource; }
    public void setPaymentSource(String paymentSource) {
        setModified(this.paymentSource, paymentSource);
        this.paymentSource = paymentSource;
    }
}
