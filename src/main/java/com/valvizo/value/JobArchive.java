/*
 * Record for an archived print job: where the job came from and where it is going, by key and
 * queue number, plus the archive type, a recharge flag, a file name and a creation date. Each
 * setter gives the inherited setModified the old and new value before overwriting the field. A new
 * instance starts with archive type New, recharge false, a null file name and the construction
 * time as its creation date.
 */
package com.valvizo.value;

import com.valvizo.types.JobArchiveType;

import java.sql.Timestamp;
import java.util.Date;

public class JobArchive extends DataTransferObject 
{
    private static final long serialVersionUID = -6282027772817577788L;
    public static final int STARTING_ENTRY_NO = 1;
   
    private int archiveID;
    private int printServerKey;
    private int printQueueNum;
    private int printjobkey;
    private String fileName = null;
    private JobArchiveType archiveType = JobArchiveType.New;
    private int targetQueueNum;
    private boolean recharge = false;
    /**
     * The declared type is Date, but the initial value is a java.sql.Timestamp taken in
     * milliseconds at construction. setCreatedDate accepts any Date, so after that call the
     * runtime type may be a plain Date.
     */
    private Date createdDate = new Timestamp(System.currentTimeMillis());


    public int getArchiveID() {
        return archiveID;
    }
    public void setArchiveID(int archiveID) {
        setModified(this.archiveID, archiveID);
        this.archiveID = archiveID;
    }
 
    public int getPrintServerKey() {
        return printServerKey;
    }
    public void setPrintServerKey(int printServerKey) {
        setModified(this.printServerKey, printServerKey);
        this.printServerKey = printServerKey;
    }
    public int getPrintQueueNum() {
        return printQueueNum;
    }
    public void setPrintQueueNum(int printQueueNum) {
        setModified(this.printQueueNum, printQueueNum);
        this.printQueueNum = printQueueNum;
    }
    public int getPrintjobkey() {
        return printjobkey;
    }
    public void setPrintjobkey(int printjobkey) {
        setModified(this.printjobkey, printjobkey);
        this.printjobkey = printjobkey;
    }
    public String getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        setModified(this.fileName, fileName);
        this.fileName = fileName;
    }
    public JobArchiveType getArchiveType() {
        return archiveType;
    }
    public void setArchiveType(JobArchiveType archiveType) {
        setModified(this.archiveType, archiveType);
        this.archiveType = archiveType;
    }
    /**
     * Returns the stored object itself. A caller that mutates it changes this record without
     * setModified being called.
     */
    public Date getCreatedDate() {
        return createdDate;
    }
    /**
     * A null argument is accepted and stored as is.
     */
    public void setCreatedDate(Date createdDate) {
        setModified(this.createdDate, createdDate);
        this.createdDate = createdDate;
    }
    public int getTargetQueueNum() {
        return targetQueueNum;
    }
    public void setTargetQueueNum(int targetQueueNum) {
        setModified(this.targetQueueNum, targetQueueNum);
        this.targetQueueNum = targetQueueNum;
    }
    public boolean isRecharge() {
        return recharge;
    }
    public void setRecharge(boolean recharge) {
        setModified(this.recharge, recharge);
        this.recharge = recharge;
    }
}
