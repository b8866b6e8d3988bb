/*
 * Read-only view of a print queue's properties, as returned by IPrinter.getInfo: string names and
 * settings, long attributes, priorities, times and counts, a PrinterStatus, and the spool
 * directory path.
 */
package com.valvizo.printer;

import com.valvizo.printer.win32.PrinterStatus;

public interface IPrinterInfo2 {
    public String getServerName();
    public String getPrinterName();
    public String getShareName();
    public String getPortName();
    public String getDriverName();
    public String getComment();
    public String getLocation();
    public String getSepFile();
    public String getPrintProcessor();
    public String getDataType();
    public String getParameters();
    public long getAttributes();
    public long getPriority();
    public long getDefaultPriority();
    public long getStartTime();
    public long getUntilTime();
    public PrinterStatus getStatus();
    public long getJobCount();
    public long getAveragePPM();
    public String getSpoolDirectory();
}
