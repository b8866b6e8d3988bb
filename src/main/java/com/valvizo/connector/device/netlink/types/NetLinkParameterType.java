/*
 * Gives the settable NetLink parameters fixed numeric ids, exposed as strings. Unlike the other
 * types in this package, it keeps no lookup map and defines no equals or hashCode, so instances
 * compare by identity.
 */
package com.valvizo.connector.device.netlink.types;

import java.io.Serializable;

public class NetLinkParameterType implements Serializable {

	private static final long serialVersionUID = 8651251030554280490L;
	/**
	 * Stored as an int and turned into text only when getId is called.
	 */
	private int id;

	/**
	 * Leaves id at 0, which matches none of the constants and renders as "0".
	 */
	public NetLinkParameterType() {
	}

	private NetLinkParameterType(int param) {
		this.id = param;
	}

	public static final NetLinkParameterType Date = new NetLinkParameterType(1);
	public static final NetLinkParameterType Time = new NetLinkParameterType(2);
	public static final NetLinkParameterType Price = new NetLinkParameterType(3);
	public static final NetLinkParameterType BillLineToggle = new NetLinkParameterType(4);
	public static final NetLinkParameterType OfflineTranLimit = new NetLinkParameterType(5);
	public static final NetLinkParameterType KeyboardToggle = new NetLinkParameterType(6);
	public static final NetLinkParameterType OfflineToggle = new NetLinkParameterType(7);
	public static final NetLinkParameterType CardReaderToggle = new NetLinkParameterType(8);
	public static final NetLinkParameterType PromptChange = new NetLinkParameterType(9);
	public static final NetLinkParameterType DisplayMessage = new NetLinkParameterType(10);
	public static final NetLinkParameterType NetworkPortSettings = new NetLinkParameterType(20);
	public static final NetLinkParameterType SerialPortSettings = new NetLinkParameterType(21);
	
	/**
	 * Produces decimal text with no padding, so NetworkPortSettings gives "20" and Date gives "1".
	 */
	public String getId() {
		return Integer.toString(id);
	}
}
