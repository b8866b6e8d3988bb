package com.valvizo.printer.win32;

import com.valvizo.printer.IPrinter;

/**
 * A simple interface that should be implemented by a class that needs to know about
 * printer changes.
 *
 */
public interface PrinterNotify
{
  public void setPrinter(IPrinter printer);
  public IPrinter getPrinter();
  /**
   * Called from the native notification loop for each job change on the watched printer.
   */
  public void onSetJob(long jobNo, long changeFlags);
}
