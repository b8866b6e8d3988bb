/*
 * Names the printer connection port types, each with an id and a display name. The static map
 * stores id-to-name strings rather than instances. getById builds a fresh object from that map on
 * each call.
 */
package com.valvizo.types;

import java.util.HashMap;
import java.util.Map;

public class PrinterPortType
{
  // Maps each port id to its display name; getById builds new instances from it
  private static Map<String, String> keyToTypeMap = new HashMap<String, String>(4);

  public static final PrinterPortType SMB = new PrinterPortType("SMB", "SMB(Windows)");
  public static final PrinterPortType LPR = new PrinterPortType("LPR", "LPR(port 515)");
  public static final PrinterPortType IPP = new PrinterPortType("IPP", "IPP(port 631)");
  public static final PrinterPortType Bonjour = new PrinterPortType("Bonjour", "Bonjour(mdns)");

  private final String id;
  private final String name;

  /**
   * This runs again on every successful getById call, putting the same id and name back into the
   * map.
   */
  private PrinterPortType(String id, String name)
  {
    this.id = id;
    this.name = name;
    keyToTypeMap.put(id, name);
  }

  public static PrinterPortType getById(String id)
  {
    String name = keyToTypeMap.get(id);
    if (null != name)
    {
        // The result is a new object, not the constant, so compare it with equals, which matches
        // by id; getById("LPR").equals(LPR) is true, while == is false.
        return new PrinterPortType(id, name);
    }
    // Unknown ids, such as "USB", give null.
    return null;
  }

  public String getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  public boolean equals(Object that)
  {
      if (this == that)
         return true;
      else if (that instanceof PrinterPortType)
      {
          return (this.id.equals(((PrinterPortType)that).id));
      }
      else
         return false;
  }

  public int hashCode()
  {
      return id.hashCode();
  }
}
