/*
 * Lists the data-format codes as shared instances, each a two-digit code with a readable name.
 * Each instance registers in a static map as it is built, so find can map a code back to its
 * instance; equality follows the code's hash.
 */
package com.valvizo.connector.device.netlink.types;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NetLinkDataFormat implements Serializable {

  private static final long serialVersionUID = 3685449952769569944L;

  /**
   * Must precede the constants, which register themselves in it while static initialization runs
   * top to bottom.
   */
  private static final Map<String, NetLinkDataFormat> htAll = new HashMap<String, NetLinkDataFormat>();

  public static final NetLinkDataFormat NoData = new NetLinkDataFormat("00", "No Data");
  public static final NetLinkDataFormat CommaDelimited = new NetLinkDataFormat("10",
      "Comma Delimited");
  public static final NetLinkDataFormat BlockData = new NetLinkDataFormat("15", "Block Data");
  public static final NetLinkDataFormat MultiLine = new NetLinkDataFormat("20", "Multi-line");

  private String key;
  private String name;

  public NetLinkDataFormat() {}

  private NetLinkDataFormat(String id, String name) {
    this.key = id;
    this.name = name;
    htAll.put(id, this);
  }

  public String getKey() {
    return key;
  }

  public String getName() {
    return name;
  }

  /**
   * Unlike the other lookups in this package, a null or unregistered code such as "30" yields
   * null, so callers must check the result.
   */
  public static final NetLinkDataFormat find(final String format) {
    if (format == null) {
      return null;
    }

    return htAll.get(format);
  }

  @Override
  public boolean equals(Object that) {
    if (this == that) {
      return true;
    }
    if (that instanceof NetLinkDataFormat) {
      return this.hashCode() == that.hashCode();
    }
    return false;
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }
}
