package com.valvizo.printer.win32;

import com.valvizo.util.LibraryUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread that listens for printer-related notifications.
 *
 */
public class PrinterNotifyThread extends Thread
{
  static
  {
    String jvmArch = System.getProperty("os.arch");
    // Only x86 and x86_64/amd64 JVMs load a native library; on other architectures nothing is
    // loaded and the native calls fail when first used.
    if (jvmArch.equals("x86"))
      LibraryUtil.loadLibrary("Agent-x86-32");
    else if (jvmArch.equals("x86_64") || jvmArch.equals("amd64"))
      LibraryUtil.loadLibrary("Agent-x86-64");
  }

  /** Set by run only once the printer is open; volatile, so interrupt sees it as soon as it is set. */
  private volatile Printer printer;
  private String printerName;
  private PrinterNotify observer;

  private static Logger log = LoggerFactory.getLogger(PrinterNotifyThread.class);

  public PrinterNotifyThread(String printerName, PrinterNotify observer)
  {
    super("PrinterNotifyThread");
    this.printerName = printerName;
    this.observer = observer;
  }

  @Override
  public void run()
  {
    if (observer == null)
      throw new IllegalArgumentException("A PrinterNotify object must be present to receive notifications!");

    System.out.println("Starting notification thread for printer " + printerName);
    Printer printer = new Printer();
    // The thread owns this Printer: it opens the handle here and closes it after the notification
    // loop returns.
    printer.open(printerName);
    this.printer = printer;
    observer.setPrinter(printer);

    // 10 is Thread.MAX_PRIORITY.
    setPriority(10);
    // blocking call, not started when the thread was interrupted before the printer was open
    if (!isInterrupted())
      Win32Custom.RunNativePrinterNotifyThread(printer.getHandle(), true, observer);
    // Cleared before close so the observer never keeps a closed printer.
    observer.setPrinter(null);

    printer.close();
    System.out.println("Stopped notification thread for printer " + printerName);
  }

  @Override
  public void interrupt()
  {
    super.interrupt();
    // Unblocks the native loop in run; if run has not yet opened the printer, there is no loop to
    // end, and run sees the interrupt and does not start one.
    if (printer != null)
      Win32Custom.QuitNativePrinterNotifyThread(printer.getHandle());
  }
}
