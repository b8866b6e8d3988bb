/*
 * Names the processor architectures a printer installer can target, I386 and x64, as fixed
 * constants. Each one registers in a name map that only getAll reads, and there is no lookup by
 * name.
 */
package com.valvizo.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrinterInstallerArchitecture
{
  /**
   * The constructor fills this map, so it must be initialized before the constants below.
   */
  private static Map<String, PrinterInstallerArchitecture> keyToTypeMap = new HashMap<String, PrinterInstallerArchitecture>();

  public static final PrinterInstallerArchitecture I386 = new PrinterInstallerArchitecture("I386");
  public static final PrinterInstallerArchitecture x64 = new PrinterInstallerArchitecture("x64");
    
  private final String name;

  private PrinterInstallerArchitecture(String name)
  {
    this.name = name;
    keyToTypeMap.put(name, this);
  }

  public String getName()
  {
    return name;
  }

  public boolean equals(Object that)
  {
      if (this == that)
         return true;
      else if (that instanceof PrinterInstallerArchitecture)
      {
          // Compares the names with String.equals, so matching is exact and case-sensitive.
          return (this.name.equals(((PrinterInstallerArchitecture)that).name));
      }
      else
         return false;
  }

  public int hashCode()
  {
      return name.hashCode();
  }

  public static  List<PrinterInstallerArchitecture> getAll()
  {
      // Returns a read-only copy of the two constants in HashMap order.
      return Collections.unmodifiableList(new ArrayList<PrinterInstallerArchitecture>(keyToTypeMap.values()));
  }
}
