/*
 * Holds shared separator strings and single bytes: ASCII STX, ETX, and DCS, the comma byte 0x2c
 * matching COMMA.
 */
package com.valvizo.connector.device.netlink.types;

public class NetLinkDelimiters {

	public static final String QUOTE = "\"";
	public static final String COMMA = ",";
	public static final String MULTILINE = "~";
	
	public static final byte STX = 0x02;
	public static final byte ETX = 0x03;
	public static final byte DCS = 0x2c;
}
