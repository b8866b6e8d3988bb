/*
 * Holds an immutable record of a job's source printer, source job number and release flag.
 */
package com.valvizo.printer.lpr;

public class RedirectTracker {
    private String sourcePrinter;
    private int sourceJobNo;
    private boolean release;
    
    public String getSourcePrinter() {
        return sourcePrinter;
    }

    public int getSourceJobNo() {
        return sourceJobNo;
    }

    public boolean isRelease() {
        return release;
    }
    
    public RedirectTracker(String sourcePrinter, int sourceJobNo, boolean release) {
        // Trimming drops surrounding whitespace; a null name throws NullPointerException.
        this.sourcePrinter = sourcePrinter.trim();
        this.sourceJobNo = sourceJobNo;
        this.release = release;
    }

}
