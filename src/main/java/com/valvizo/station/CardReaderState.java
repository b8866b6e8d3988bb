package com.valvizo.station;

/**
 * Stores any read data from a card reader/dispenser.
 */
public class CardReaderState {

    // I will hold either Double value or String swipe data.
    private Object reportedData = null;

    public void reset() {
        this.reportedData = null;
    }

    public boolean isAnyValueReported() {
        return reportedData != null;
    }

    public boolean isMonetaryValueReported() {
        return reportedData instanceof Double;
    }

    public double getReportedMonetaryValue() {

        // The sentinel -1 is returned when no monetary value has been reported. Callers cannot
        // tell it apart from a reported value of -1.
        if (reportedData instanceof Double) {
            return (Double) reportedData;
        }

        return -1L;
    }

    public String getReportedSwipeData() {
        // Throws ClassCastException if a monetary value is stored. It returns null when nothing
        // has been reported.
        return (String) reportedData;
    }

    public void setReportedMonetaryValue(double value) {
        // A monetary value replaces any swipe data, because only one of them is held at a time.
        reportedData = value;
    }

    public void setReportedSwipeData(String swipeData) {
        reportedData = swipeData;
    }
}
