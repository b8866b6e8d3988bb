/*
 * Holds one print queue on one print server, together with the server's name and display options,
 * as a serializable transfer object. Each persisted setter passes the old and new value to
 * setModified from DataTransferObject before assigning, while the transient status fields are
 * plain holders. createFromPrintQueue builds an instance from a PrintServer and a PrintQueue,
 * isAllowedToBeDisplayed filters queues against the server's display options, and equals and
 * hashCode identify a queue by server key plus queue number alone.
 */
package com.valvizo.extended;

import com.valvizo.snmp.PrinterStatus;
import com.valvizo.types.PrintQueueState;
import com.valvizo.types.QueueType;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;

import java.io.Serializable;
import java.util.Date;

public class ServerQueue extends DataTransferObject implements Serializable {

    private static final long serialVersionUID = 6325264189229075805L;
    
    private int printServerKey;
    private String printServerName;
    private PrintServerDisplayOptions displayOptions;
    private int queueNo;
    private String queueName;
    /**
     * Defaults that hold until a setter runs: a new queue is inactive and of type RealPrinter.
     */
    private PrintQueueState printQueueState = PrintQueueState.INACTIVE;
    private QueueType queueType = QueueType.RealPrinter;
    private String notifyAdmin;
    private String lastStatus;
    private String snmpTrayNames;
    private String snmpTrayLevels;
    private String snmpTrayStatus;
    private int pagePerMinute;
    private PageCountersData pageCounters = new PageCountersData();
    private boolean hidden;

    /**
     * Transient fields are skipped by serialization, and after deserialization they are null
     * because field initializers do not run then, so callers must not assume projectedTimeToIdle
     * is set.
     */
    private transient Date projectedTimeToIdle = new Date();

    // not persisted but does hold status
    private transient PrintQueueStatus queueStatus;

    /**
     * Copies the queue's fields and the server's key and name; displayOptions and hidden are not
     * copied, so they stay null and false until set.
     */
    public static ServerQueue createFromPrintQueue(PrintServer printServer, PrintQueue queue) {

        ServerQueue sq = new ServerQueue();
        // Checked before any copying: a queue whose server key differs from the server's key is
        // rejected with IllegalArgumentException.
        if (queue.getPrintServerKey() != printServer.getKey()) { throw new IllegalArgumentException("Print Server and Queue must be on same server."); }
        sq.setPrintServerKey(printServer.getKey());
        sq.setPrintServerName(printServer.getPrintServerName());
        sq.setQueueNo(queue.getQueueNo());
        sq.setQueueName(queue.getQueueName());
        sq.setLastStatus(queue.getLastStatus());
        sq.setNotifyAdmin(queue.getNotifyAdmin());
        sq.setPageCounters(queue.getPageCounters());
        sq.setPagePerMinute(queue.getPagePerMinute());
        sq.setPrintQueueState(queue.getPrintQueueState());
        sq.setQueueType(queue.getQueueType());
        sq.setSnmpTrayLevels(queue.getSnmpTrayLevels());
        sq.setSnmpTrayNames(queue.getSnmpTrayNames());
        sq.setSnmpTrayStatus(queue.getSnmpTrayStatus());
        return sq;
    }

    public void setPrintServerKey(int value) {
        // Each persisted setter calls setModified with the old value first, so that call must stay
        // before the field is overwritten.
        setModified(this.printServerKey, value);
        this.printServerKey = value;
    }

    public int getPrintServerKey() {
        return this.printServerKey;
    }

    public void setPrintServerName(String value) {
        setModified(this.printServerName, value);
        this.printServerName = value;
    }

    public String getPrintServerName() {
        return this.printServerName;
    }

    public PrintServerDisplayOptions getDisplayOptions() {
        return displayOptions;
    }

    public void setDisplayOptions(PrintServerDisplayOptions displayOptions) {
        setModified(this.displayOptions, displayOptions);
        this.displayOptions = displayOptions;
    }

    public void setQueueNo(int value) {
        setModified(this.queueNo, value);
        this.queueNo = value;
    }

    public int getQueueNo() {
        return this.queueNo;
    }

    public void setQueueName(String value) {
        setModified(this.queueName, value);
        this.queueName = value;
    }

    public String getQueueName() {
        return this.queueName;
    }

    public void setPrintQueueState(PrintQueueState value) {
        setModified(this.printQueueState, value);
        this.printQueueState = value;
    }

    public PrintQueueState getPrintQueueState() {
        return this.printQueueState;
    }

    public String getNotifyAdmin() {
        return this.notifyAdmin;
    }

    public void setNotifyAdmin(String notifyAdmin) {
        setModified(this.notifyAdmin, notifyAdmin);
        this.notifyAdmin = notifyAdmin;
    }

    public String getLastStatus() {
        // Never returns null: an unset status reads as an empty string.
        if (lastStatus != null) { return this.lastStatus; }
        return "";
    }

    public void setLastStatus(String lastStatus) {
        setModified(this.lastStatus, lastStatus);
        this.lastStatus = lastStatus;
    }

    public String getSnmpTrayNames() {
        return this.snmpTrayNames;
    }

    public void setSnmpTrayNames(String snmpTrayNames) {
        setModified(this.snmpTrayNames, snmpTrayNames);
        this.snmpTrayNames = snmpTrayNames;
    }

    public String getSnmpTrayLevels() {
        return this.snmpTrayLevels;
    }

    public void setSnmpTrayLevels(String snmpTrayLevels) {
        setModified(this.snmpTrayLevels, snmpTrayLevels);
        this.snmpTrayLevels = snmpTrayLevels;
    }

    public String getSnmpTrayStatus() {
        return this.snmpTrayStatus;
    }

    public void setSnmpTrayStatus(String snmpTrayStatus) {
        setModified(this.snmpTrayStatus, snmpTrayStatus);
        this.snmpTrayStatus = snmpTrayStatus;
    }

    public QueueType getQueueType() {
        return queueType;
    }

    public void setQueueType(QueueType queueType) {
        setModified(this.queueType, queueType);
        this.queueType = queueType;
    }

    public int getPagePerMinute() {
        return pagePerMinute;
    }

    public void setPagePerMinute(int pagePerMinute) {
        setModified(this.pagePerMinute, pagePerMinute);
        this.pagePerMinute = pagePerMinute;
    }

    public void setPrintQueueStatus(PrintQueueStatus queueStatus) {
        // No setModified call here: the status is transient and not part of what is persisted.
        this.queueStatus = queueStatus;
    }

    public PrintQueueStatus getPrintQueueStatus() {
        return queueStatus;
    }

    public Date getProjectedTimeToIdle() {
        return projectedTimeToIdle;
    }

    public void setProjectedTimeToIdle(Date projectedTimeToIdle) {
        this.projectedTimeToIdle = projectedTimeToIdle;
    }

    public PageCountersData getPageCounters() {
        return pageCounters;
    }

    public void setPageCounters(PageCountersData pageCounters) {
        setModified(this.pageCounters, pageCounters);
        this.pageCounters = pageCounters;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        setModified(this.hidden, hidden);
        this.hidden = hidden;
    }

    /**
     * Each null text field becomes an empty string, so the PrinterStatus setters never receive
     * null.
     */
    public PrinterStatus buildPrinterStatus() {
        final PrinterStatus printerStatus = new PrinterStatus();
        printerStatus.setConsoleText(lastStatus == null ? "" : lastStatus);
        printerStatus.setTrayNames(snmpTrayNames == null ? "" : snmpTrayNames);
        printerStatus.setTrayLevels(snmpTrayLevels == null ? "" : snmpTrayLevels);
        printerStatus.setTrayStatus(snmpTrayStatus == null ? "" : snmpTrayStatus);
        return printerStatus;
    }

    /**
     * @return T if the queue should be displayed to the client. This is based on the server settings.
     */
    public boolean isAllowedToBeDisplayed() {
        // Precondition: displayOptions must be set, or this line throws NullPointerException.
        // Example: with show-inactive off and state INACTIVE, inactive is true and the queue is
        // not displayed, whatever the hidden flag says.
        final boolean inactive = (!displayOptions.isShowInactiveQueues() && !printQueueState.equals(PrintQueueState.ACTIVE));
        final boolean hidden = !displayOptions.isShowHiddenQueues() && this.hidden;
        return !inactive && !hidden;
    }

    /**
     * Static implementation of the method.
     */
    public static boolean isAllowedToBeDisplayed(PrintServer server, PrintQueue queue) {
        // Same rule as the instance method, but read from the server's display options and the
        // queue's own state and hidden flag, so it needs no ServerQueue.
        final boolean inactive = (!server.getDisplayOptions().isShowInactiveQueues() && !queue.getPrintQueueState().equals(PrintQueueState.ACTIVE));
        final boolean hidden = (!server.getDisplayOptions().isShowHiddenQueues() && queue.isHidden());
        return !inactive && !hidden;
    }

    public boolean hasPrinterStatus() {
        // Whitespace-only status counts as no status: "  " gives false.
        return lastStatus != null && lastStatus.trim().length() != 0;
    }

    @Override
    public int hashCode() {
        // Hashes the text "serverKey-queueNo", e.g. key 3 and queue 12 hash "3-12"; it uses the
        // same two fields as equals, so equal queues share a hash.
        final String hashCode = printServerKey + "-" + queueNo;
        return hashCode.hashCode();
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) { return true; }

        if (obj instanceof ServerQueue) {
            final ServerQueue otherQueue = (ServerQueue) obj;
            // Only server key and queue number decide equality; names, state and counters are
            // ignored, so a refreshed copy of the same queue equals the old one.
            return (otherQueue.printServerKey == this.printServerKey && otherQueue.queueNo == this.queueNo);
        } else {
            return false;
        }
    }

}
