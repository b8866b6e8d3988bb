/*
 * Describes one counted line of a meter read, identified by meterReadID and entryNo, which getKeys
 * returns in that order. Every setter, key or not, passes the old and the new value to setModified
 * before storing.
 */
package com.valvizo.value;

import com.valvizo.types.JobType;
import com.valvizo.types.PayMethodType;
import java.util.Arrays;
import java.util.List;

/**
 * One count line of a meter read, keyed by meter read ID and entry number (-1 until numbered).
 */
public class MeterReadItem extends CompositeKeyDataTransferObject {
    private static final long serialVersionUID = 450971621831614799L;

    private int meterReadID;
    /**
     * Starts at -1 rather than 0 so an unnumbered item differs from entry 0; a new item's keys
     * read [0, -1] before any setter runs.
     */
    private int entryNo = -1;
    private JobType jobType;
    private PayMethodType payMethod;
    private MetricPaperSize paperSize;
    private boolean color;
    /**
     * Primitive, so an unset count reads 0; negative values are not rejected.
     */
    private int count;

    @Override
    public List<Object> getKeys() { return Arrays.<Object>asList(meterReadID, entryNo); }

    public int getMeterReadID() { return meterReadID; }
    public void setMeterReadID(int meterReadID) {
        setModified(this.meterReadID, meterReadID);
        this.meterReadID = meterReadID;
    }
    public int getEntryNo() { return entryNo; }
    public void setEntryNo(int entryNo) {
        setModified(this.entryNo, entryNo);
        this.entryNo = entryNo;
    }
    public JobType getJobType() { return jobType; }
    public void setJobType(JobType jobType) {
        setModified(this.jobType, jobType);
        this.jobType = jobType;
    }
    public PayMethodType getPayMethod() { return payMethod; }
    public void setPayMethod(PayMethodType payMethod) {
        setModified(this.payMethod, payMethod);
        this.payMethod = payMethod;
    }
    public MetricPaperSize getPaperSize() { return paperSize; }
    public void setPaperSize(MetricPaperSize paperSize) {
        setModified(this.paperSize, paperSize);
        this.paperSize = paperSize;
    }
    public boolean isColor() { return color; }
    public void setColor(boolean color) {
        setModified(this.color, color);
        this.color = color;
    }
    public int getCount() { return count; }
    public void setCount(int count) {
        setModified(this.count, count);
        this.count = count;
    }
}
