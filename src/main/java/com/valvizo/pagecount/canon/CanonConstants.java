/*
 * Numeric constants for the Canon packet format used by CanonIRProcessor.
 */
package com.valvizo.pagecount.canon;

public class CanonConstants {
	public static final int PACKET_HEADER_LENGTH = 20;
	public static final int PACKET_IDENTIFIER = 0xCDCA;
}
