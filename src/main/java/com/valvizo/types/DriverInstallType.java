/*
 * Registers nine fixed driver installation methods, each tied to a target operating system from
 * PrinterInstallerOpSys, with a numeric id and a description. Every constructor call puts its
 * instance into the shared id map, and the static lookups (by id, all, by operating system) read
 * only from that map. The map is declared before the constants, so it already exists when their
 * constructors run. Equality and hashing both use the id alone.
 */
package com.valvizo.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverInstallType
{
  /**
   * Keyed by id; a constructor call with an id already present replaces the earlier entry, so ids
   * must stay unique for every constant to stay reachable.
   */
  private static Map<Integer, DriverInstallType> keyToTypeMap = new HashMap<Integer, DriverInstallType>(9);

  public static final DriverInstallType AsWindowsNetworkPrinter = new DriverInstallType(1, PrinterInstallerOpSys.WinXPPlus, "Install using Windows network printing features.");
  public static final DriverInstallType UsingZipDriverBundle_1 = new DriverInstallType(2, PrinterInstallerOpSys.WinXPPlus, "Install print driver from a .zip driver bundle.");
  public static final DriverInstallType UsingNetworkDriverBundle = new DriverInstallType(3, PrinterInstallerOpSys.WinXPPlus, "Install print driver from a network share.");
  public static final DriverInstallType UsingApplePPD = new DriverInstallType(4, PrinterInstallerOpSys.MacOSX10_4Plus, "Use a PPD that ships with Mac OS X.");
  public static final DriverInstallType UsingNetworkPPD = new DriverInstallType(5, PrinterInstallerOpSys.MacOSX10_4Plus, "Install PPD from an http address.");
  public static final DriverInstallType UsingZipDriverBundle_2 = new DriverInstallType(6, PrinterInstallerOpSys.MacOSX10_4Plus, "Install .zip driver bundle.");
  public static final DriverInstallType UsingLinuxPPD = new DriverInstallType(7, PrinterInstallerOpSys.Linux, "Use a PPD that ships with Linux");
  public static final DriverInstallType UsingNetworkPPD_2 = new DriverInstallType(8, PrinterInstallerOpSys.Linux, "Install PPD from an http address.");
  public static final DriverInstallType UsingZipDriverBundle_3 = new DriverInstallType(9, PrinterInstallerOpSys.Linux, "Install .zip driver bundle.");
  
  private final int id;
  private final PrinterInstallerOpSys opSys;
  private final String desc;
  
  private DriverInstallType(final int id, 
                           final PrinterInstallerOpSys opSys, 
                           final String desc)
  {
    this.id = id;
    this.opSys = opSys;
    this.desc = desc;
    keyToTypeMap.put(id, this);
  }
  
  public int getId()
  {
    return this.id;
  }
  
  public PrinterInstallerOpSys getOpSys()
  {
    return this.opSys;
  }
  
  public String getDesc()
  {
    return this.desc;
  }

  @Override
  public boolean equals(Object that)
  {
    if (this == that)
    {
      return true;
    }
    
    if (that instanceof DriverInstallType)
    {
      // Equality depends only on id, so opSys and desc play no part; this matches hashCode
      // returning the id.
      return (this.id == ((DriverInstallType) that).id);
    }
    else
    {
      return false;
    }
  }
  
  @Override
  public int hashCode()
  {
    return this.id;
  }
  
  /**
   * Walks the map's values and returns the first with a matching id, or null when none matches,
   * for example getById(0) or getById(10).
   */
  public static DriverInstallType getById(final int id)
  {
    for (DriverInstallType driverInstallType: keyToTypeMap.values())
    {
      if (driverInstallType.id == id)
      {
        return driverInstallType;
      }
    }
    return null;
  }
  
  public static List<DriverInstallType> getAll()
  {
    // Returns a read-only snapshot whose order is the HashMap's iteration order rather than
    // declaration order.
    return Collections.unmodifiableList(new ArrayList<DriverInstallType>(
                                                             keyToTypeMap.values()
                                                                        ));
  }
  
  /**
   * Collects the types whose opSys equals the argument, e.g. Linux gives ids 7, 8 and 9; unlike
   * getAll this is a new mutable list, and a system with no types yields an empty list.
   */
  public static List<DriverInstallType> getDriverInstallTypeListByOpSys(final PrinterInstallerOpSys opSys)
  {
    List<DriverInstallType> driverInstallTypeListForOpSys = new ArrayList<DriverInstallType>();
    for (DriverInstallType driverInstallType: keyToTypeMap.values())
    {
      if (driverInstallType.opSys.equals(opSys))
      {
        driverInstallTypeListForOpSys.add(driverInstallType);
      }
    }
    return driverInstallTypeListForOpSys;
  }
}
