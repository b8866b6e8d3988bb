/*
 * Describes the operating systems a printer installer supports, each with an int id, a display
 * name and the printer port types it can use. The constants register in an id map that getById and
 * getAll read. Equality and hashing use only the id.
 */
package com.valvizo.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrinterInstallerOpSys
{
  private static Map<Integer, PrinterInstallerOpSys> keyToTypeMap = new HashMap<Integer, PrinterInstallerOpSys>(3);

  /**
   * Referring to PrinterPortType here makes that class initialize first, so its constants exist
   * before they are stored.
   */
  public static final PrinterInstallerOpSys WinXPPlus = new PrinterInstallerOpSys(1, "WinXP+",
      PrinterPortType.SMB, PrinterPortType.LPR, PrinterPortType.IPP);
  public static final PrinterInstallerOpSys MacOSX10_4Plus = new PrinterInstallerOpSys(2, "MacOSX 10.4+",
          PrinterPortType.LPR, PrinterPortType.IPP);
  public static final PrinterInstallerOpSys Linux = new PrinterInstallerOpSys(3, "Linux",
      PrinterPortType.LPR, PrinterPortType.IPP);

  private final int id;
  private final String name;
  /**
   * Holds the varargs array passed in, in the order given; for WinXPPlus that is SMB, LPR, IPP.
   */
  private final PrinterPortType[] printerPortTypes;

  private PrinterInstallerOpSys(int id, String name, PrinterPortType... printerPortTypes)
  {
    this.id = id;
    this.name = name;
    this.printerPortTypes = printerPortTypes;
    keyToTypeMap.put(id, this);
  }

  public static PrinterInstallerOpSys getById(int id)
  {
    // Returns null for any id other than 1, 2 or 3.
    return keyToTypeMap.get(id);
  }

  public int getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  public PrinterPortType[] getPrinterPortTypes()
  {
    // Returns the same stored array rather than a copy, so every caller shares it.
    return printerPortTypes;
  }

  public boolean equals(Object that)
  {
      if (this == that)
         return true;
      else if (that instanceof PrinterInstallerOpSys)
      {
          return (this.id == ((PrinterInstallerOpSys)that).id);
      }
      else
         return false;
  }

  public int hashCode()
  {
      // Returns the id itself, for example 2 for MacOSX10_4Plus.
      return id;
  }

  public static List<PrinterInstallerOpSys> getAll()
  {
      return Collections.unmodifiableList(new ArrayList<PrinterInstallerOpSys>(keyToTypeMap.values()));
  }
}
