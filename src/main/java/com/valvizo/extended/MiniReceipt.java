/*
 * Gathers the outcome of a payment for a short receipt. It keeps a running paid total, a message
 * whose parts are joined with HTML line breaks, offline status with its request data, and the
 * external transaction number, approval code and time.
 */
package com.valvizo.extended;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MiniReceipt implements Serializable {

    private static final long serialVersionUID = 7035855237409297819L;

    private Price totalPaidAmount = new Price();

    private String extTranNo;

    private StringBuilder message = new StringBuilder();

    private boolean isOfflineTransaction = false;

    private Map<String, String> offlineRequestMap = new HashMap<String, String>();

    private String approvalCode;

    private Date transactionDateTime;

    public MiniReceipt() {

    }

    public void addPayment(Price amount) {
        // Reassigns the field from the Price that add returns, so the total follows whatever that
        // call returns.
        totalPaidAmount = totalPaidAmount.add(amount);
    }

    public void addCredit(Price ammount) {
        // A credit lowers the running total through Price.remove, and the result replaces the
        // field in the same way as addPayment.
        totalPaidAmount = totalPaidAmount.remove(ammount);
    }

    public Price getTotalPaidAmount() {
        return totalPaidAmount;
    }

    public boolean hasPaidAmount() {
        // Compares the total with Price.Zero by equals, so the result depends on the net of all
        // payments and credits, not on whether any were added.
        return !totalPaidAmount.equals(Price.Zero);
    }

    public String getExtTranNo() {
        return extTranNo;
    }

    public void setExtTranNo(String extTranNo) {
        this.extTranNo = extTranNo;
    }

    public String getMessage() {
        return message.toString();
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public Date getTransactionDateTime() {
        return transactionDateTime;
    }

    public void setTransactionDateTime(Date transactionDateTime) {
        this.transactionDateTime = transactionDateTime;
    }

    public void setMessage(String message) {
        // Replaces any earlier text. Null or blank input leaves the message empty, because
        // appendToMessage ignores blanks, so setMessage(null) clears it.
        this.message = new StringBuilder();
        appendToMessage(message == null ? "" : message.trim());
    }

    /**
     * Blank parts are skipped and the rest are trimmed, with "<br>" only between parts; appending
     * "Paid" and then " OK " gives "Paid<br>OK".
     */
    public void appendToMessage(String message) {
        if (message == null || message.trim().length() == 0)
            return;

        if (this.message.length() > 0)
            this.message.append("<br>");

        this.message.append(message.trim());
    }

    public boolean isOfflineTransaction() {
        return isOfflineTransaction;
    }

    public void setOfflineTransaction(boolean isOfflineTransation) {
        this.isOfflineTransaction = isOfflineTransation;
    }

    public void setOfflineRequestData(String id, String data) {
        // A second call with the same id replaces the earlier data for it.
        offlineRequestMap.put(id, data);
    }

    public Map<String, String> getOfflineRequestMap() {
        // Returns the live map, so changes made by callers show up in this receipt.
        return offlineRequestMap;
    }

}
