package com.valvizo.archive;

import com.valvizo.extended.Price;

import java.io.Serializable;

/**
 * This class contains information that helps to trace an Archived job back to
 * the originating queue, job id and job number.
 * 
 * This information may be useful for restoring jobs from archive.
 * 
 */
public class ArchivedJobReferenceData implements Serializable {

    /**
     * Keep this value fixed, or instances serialized earlier will fail to deserialize.
     */
    private static final long serialVersionUID = -8057151788441055563L;

    private int originalJobId;

    private int originalJobNo;

    private int originalQueueNo;

    /**
     * Starts as a default Price, so the getter has a value before any amount is set.
     */
    private Price originalAmountPaid = new Price();

    public ArchivedJobReferenceData(int originalJobId, int originalJobNo, int originalQueueNo) {
        this.originalJobId = originalJobId;
        this.originalJobNo = originalJobNo;
        this.originalQueueNo = originalQueueNo;
    }

    /**
     * @return the originalJobId
     */
    public int getOriginalJobId() {
        return originalJobId;
    }

    /**
     * @param originalJobId
     *            the originalJobId to set
     */
    public void setOriginalJobId(int originalJobId) {
        this.originalJobId = originalJobId;
    }

    /**
     * @return the originalJobNo
     */
    public int getOriginalJobNo() {
        return originalJobNo;
    }

    /**
     * @param originalJobNo
     *            the originalJobNo to set
     */
    public void setOriginalJobNo(int originalJobNo) {
        this.originalJobNo = originalJobNo;
    }

    /**
     * @return the originalQueueNo
     */
    public int getOriginalQueueNo() {
        return originalQueueNo;
    }

    /**
     * @param originalQueueNo
     *            the originalQueueNo to set
     */
    public void setOriginalQueueNo(int originalQueueNo) {
        this.originalQueueNo = originalQueueNo;
    }

    /**
     * @return the originalAmountPaid
     */
    public Price getOriginalAmountPaid() {
        // Returns the stored instance itself, so changes the caller makes to it change this object
        // too.
        return originalAmountPaid;
    }

    /**
     * @param originalAmountPaid
     *            the originalAmountPaid to set
     */
    public void setOriginalAmountPaid(Price originalAmountPaid) {
        // Stores a new Price built from the argument instead of the caller's reference, so this
        // field is never null.
        this.originalAmountPaid = new Price(originalAmountPaid);
    }
}
