/*
 * Holds one set of usage figures, namely session count, page counts by outcome and print revenue,
 * paired with a java.sql.Timestamp, as a serializable transfer object.
 */
package com.valvizo.extended;

import com.valvizo.value.DataTransferObject;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Unlike ServerQueue, these setters assign directly and never call setModified from
 * DataTransferObject.
 */
public class SystemMetrics extends DataTransferObject implements Serializable {

    private static final long serialVersionUID = -4796287858052688518L;

    public static final String clearTitle = "[No Title]";

    
    /**
     * Stored as java.sql.Timestamp, so it keeps nanosecond precision and maps directly to a SQL
     * TIMESTAMP column.
     */
    private Timestamp timePoint;

    //---------- USAGE ----------//

    /**
       Number of user sessions.
     */
    private int sessionCount;

    /**
       Number of pages submitted.
     */
    private int pagesSubmitted;

    /**
       Page counts by outcome: printed, deleted, expired or discarded.
     */

    private int pagesPrinted;
    private int pagesDeleted;
    private int pagesExpired;
    private int pagesDiscarded;

    //---------------------------

    private Price printRevenue;

    public Timestamp getTimePoint() {
        return timePoint;
    }

    public void setTimePoint(Timestamp timePoint) {
        this.timePoint = timePoint;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    /**
     * Plain int counts with no range check; negative values are kept as given.
     */
    public void setSessionCount(int sessionCount) {
        this.sessionCount = sessionCount;
    }

    public int getPagesSubmitted() {
        return pagesSubmitted;
    }

    public void setPagesSubmitted(int pagesSubmitted) {
        this.pagesSubmitted = pagesSubmitted;
    }

    public int getPagesPrinted() {
        return pagesPrinted;
    }

    public void setPagesPrinted(int pagesPrinted) {
        this.pagesPrinted = pagesPrinted;
    }

    public int getPagesDeleted() {
        return pagesDeleted;
    }

    public void setPagesDeleted(int pagesDeleted) {
        this.pagesDeleted = pagesDeleted;
    }

    public int getPagesExpired() {
        return pagesExpired;
    }

    public void setPagesExpired(int pagesExpired) {
        this.pagesExpired = pagesExpired;
    }

    public int getPagesDiscarded() {
        return pagesDiscarded;
    }

    public void setPagesDiscarded(int pagesDiscarded) {
        this.pagesDiscarded = pagesDiscarded;
    }


    public Price getPrintRevenue() {
        return printRevenue;
    }

    /**
     * Stores the given Price reference as is, with no null check.
     */
    public void setPrintRevenue(Price printRevenue) {
        this.printRevenue = printRevenue;
    }
}
