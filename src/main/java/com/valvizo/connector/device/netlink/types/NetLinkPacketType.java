/*
 * Defines the packet kinds by single-letter code: Q for query, P and N for positive and negative
 * responses. Each registers in a static map during class initialization, so find can resolve a
 * code, returning Unknown for null or unmatched input.
 */
package com.valvizo.connector.device.netlink.types;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NetLinkPacketType implements Serializable {

  private static final long serialVersionUID = -1263115789185980853L;

  private static final Map<String, NetLinkPacketType> htAll = new HashMap<String, NetLinkPacketType>();

  /**
   * Unknown's empty code is itself a map key, so find("") reaches it through the map, the same
   * result as the null and miss branches.
   */
  public static final NetLinkPacketType Unknown = new NetLinkPacketType("", "Unknown");
  public static final NetLinkPacketType Query = new NetLinkPacketType("Q", "Query");
  public static final NetLinkPacketType Positive = new NetLinkPacketType("P", "Positive Response");
  public static final NetLinkPacketType Negative = new NetLinkPacketType("N", "Negative Response");

  private String id;
  private String name;

  public NetLinkPacketType() {}

  private NetLinkPacketType(String id, String name) {
    this.id = id;
    this.name = name;
    htAll.put(id, this);
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /**
   * Matching is case-sensitive, so "q" yields Unknown.
   */
  public static final NetLinkPacketType find(final String code) {
    if (code == null) {
      return Unknown;
    }

    NetLinkPacketType resp = htAll.get(code);
    return resp == null ? Unknown : resp;
  }

  @Override
  public boolean equals(Object that) {
    if (this == that) {
      return true;
    }
    if (that instanceof NetLinkPacketType) {
      return this.hashCode() == that.hashCode();
    }
    return false;
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }
}
