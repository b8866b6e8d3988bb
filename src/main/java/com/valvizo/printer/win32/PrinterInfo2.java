/*
 * Wraps one printer element of the spooler's XML and reads each PRINTER_INFO_2 field from its
 * child elements on every call, with no caching. setXMLNode must be called before any getter,
 * since each getter reads from the held node. Numeric getters parse the child text as a long and
 * return 0 when it does not parse, and getStatus falls back to PrinterStatus.Unknown.
 */
package com.valvizo.printer.win32;

import com.valvizo.printer.IPrinterInfo2;
import com.valvizo.util.XmlUtils;

import org.w3c.dom.Node;

/**
 * Memory model for a printer based on Win32's PRINTER_INFO_2
 *
 */
public class PrinterInfo2 implements IPrinterInfo2 {
  
  /**
   * Null until setXMLNode is called; Printer passes either one Printer element of the list or the
   * root of a single-printer document.
   */
  private Node xmlNode = null;

  public PrinterInfo2() { }

  public void setXMLNode(Node xmlNode) {
    this.xmlNode = xmlNode;
  }


  /** Returns the printer's server name. */
  @Override
  public String getServerName() {
    return XmlUtils.getChildText(xmlNode, "ServerName");
  }


  /** Returns the printer name without a leading server prefix. */
  @Override
  public String getPrinterName() {
    String printerName = XmlUtils.getChildText(xmlNode, "PrinterName");
    // For a name such as \\srv\Laser, indexOf('\\', 2) finds the backslash after srv at index 5,
    // so substring(6) gives Laser; with no third backslash indexOf returns -1 and the whole name
    // is kept.
    if (printerName.startsWith("\\\\"))
      printerName = printerName.substring(printerName.indexOf('\\', 2) + 1);
    return printerName;
  }


  @Override
  public String getShareName() {
    return XmlUtils.getChildText(xmlNode, "ShareName");
  }


  @Override
  public String getPortName() {
    return XmlUtils.getChildText(xmlNode, "PortName");
  }


  @Override
  public String getDriverName() {
    return XmlUtils.getChildText(xmlNode, "DriverName");
  }


  @Override
  public String getComment() {
    return XmlUtils.getChildText(xmlNode, "Comment");
  }


  @Override
  public String getLocation() {
    return XmlUtils.getChildText(xmlNode, "Location");
  }


  @Override
  public String getSepFile() {
    return XmlUtils.getChildText(xmlNode, "SepFile");
  }


  @Override
  public String getPrintProcessor() {
    return XmlUtils.getChildText(xmlNode, "PrintProcessor");
  }


  @Override
  public String getDataType() {
    return XmlUtils.getChildText(xmlNode, "DataType");
  }


  @Override
  public String getParameters() {
    return XmlUtils.getChildText(xmlNode, "Parameters");
  }


  @Override
  public long getAttributes() {
    try {
      // A value of 0 means either a real zero or text that is not a decimal long; the two cases
      // cannot be told apart.
      return Long.parseLong(XmlUtils.getChildText(xmlNode, "Attributes"));
    }
    catch (NumberFormatException ex) {
      return 0;
    }
  }


  @Override
  public long getPriority() {
    try {
      return Long.parseLong(XmlUtils.getChildText(xmlNode, "Priority"));
    }
    catch (NumberFormatException ex) {
      return 0;
    }
  }


  @Override
  public long getDefaultPriority() {
    try {
      return Long.parseLong(XmlUtils.getChildText(xmlNode, "DefaultPriority"));
    }
    catch (NumberFormatException ex) {
      return 0;
    }
  }


  @Override
  public long getStartTime() {
    try {
      return Long.parseLong(XmlUtils.getChildText(xmlNode, "StartTime"));
    }
    catch (NumberFormatException ex) {
      return 0;
    }
  }


  @Override
  public long getUntilTime() {
    try {
      return Long.parseLong(XmlUtils.getChildText(xmlNode, "UntilTime"));
    }
    catch (NumberFormatException ex) {
      return 0;
    }
  }


  @Override
  public PrinterStatus getStatus() {
    try {
      // An unparsable code and a code that find does not match (null) both end at Unknown.
      PrinterStatus status = PrinterStatus.find(Long.parseLong(XmlUtils.getChildText(xmlNode, "Status")));
      if (status != null)
        return status;
    }
    catch (NumberFormatException ex) { }

    return PrinterStatus.Unknown;
  }


  @Override
  public long getJobCount() {
    try {
      return Long.parseLong(XmlUtils.getChildText(xmlNode, "JobCount"));
    }
    catch (NumberFormatException ex) {
      return 0;
    }
  }


  @Override
  public long getAveragePPM() {
    try {
      return Long.parseLong(XmlUtils.getChildText(xmlNode, "AveragePPM"));
    }
    catch (NumberFormatException ex) {
      return 0;
    }
  }


  /** Returns the spool directory; remote printers use their server's default spool directory. */
  @Override
  public String getSpoolDirectory() {
    // The raw name is checked here, because getPrinterName strips the server prefix. A remote
    // printer uses its server's default directory, while a local one is looked up by the stripped
    // name.
    String printerName = XmlUtils.getChildText(xmlNode, "PrinterName");
    if (printerName.startsWith("\\\\"))
      return Win32Spooler.GetDefaultSpoolDirectory(getServerName());
    else
      return Win32Spooler.GetSpoolDirectory(getPrinterName());
  }

}
