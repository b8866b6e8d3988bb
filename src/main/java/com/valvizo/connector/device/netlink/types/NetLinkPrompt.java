/*
 * Defines the screen prompts, keyed by id string. Each prompt is registered both in a map for find
 * and in a list that keeps declaration order for asList; size counts the map entries.
 */
package com.valvizo.connector.device.netlink.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetLinkPrompt implements Serializable {

	private static final long serialVersionUID = -8221679606370395481L;

	private String id;
	private String screenName;

	/**
	 * Both collections must stay declared above the constants, whose constructors add to them
	 * while static fields initialize in textual order.
	 */
	private static final Map<String, NetLinkPrompt> htAll = new HashMap<String, NetLinkPrompt>();
	private static final List<NetLinkPrompt> all = new ArrayList<NetLinkPrompt>();

	public NetLinkPrompt() {
	}

	private NetLinkPrompt(final String id, final String screenName) {
		this.id = id;
		this.screenName = screenName;

		htAll.put(id, this);
		all.add(this);
	}

	public String getId() {
		return id;
	}

	public String getScreenName() {
		return screenName;
	}

	public static final NetLinkPrompt Idle = new NetLinkPrompt("0", "Idle");
	public static final NetLinkPrompt AccountVerification = new NetLinkPrompt(
			"1", "Account Verification");
	public static final NetLinkPrompt AccountVerified = new NetLinkPrompt("2",
			"Account Verified");
	public static final NetLinkPrompt EndSession = new NetLinkPrompt("3",
			"End Session");
	public static final NetLinkPrompt ConnectingToServer = new NetLinkPrompt(
			"4", "Connecting To Server");
	public static final NetLinkPrompt AccountUpdated = new NetLinkPrompt("5",
			"Account Updated");

	/**
	 * Returns the registration list itself, not a copy, ordered Idle through AccountUpdated.
	 */
	public final static List<NetLinkPrompt> asList() {
		return all;
	}

	/**
	 * Returns null for a null or unknown id such as "6", so callers must check the result.
	 */
	public final static NetLinkPrompt find(final String promptId) {
		if (promptId == null) {
			return null;
		}
		return htAll.get(promptId);
	}

	/**
	 * Counts distinct ids in the map, six for the constants declared; a repeated id would leave
	 * the list longer than this count.
	 */
	public static int size() {
		return htAll.size();
	}

  @Override
  public boolean equals(Object that) {
      if (this == that ) return true;
      if (that instanceof NetLinkPrompt) return this.hashCode() == that.hashCode();
      return false;
  }
  
  @Override
  public int hashCode() {
    return id.hashCode();
  }
}
