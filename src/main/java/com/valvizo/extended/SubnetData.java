package com.valvizo.extended;

import com.valvizo.types.RegExPattern;

/**
 * A subnet given as an address and a CIDR prefix length. Only the first four segments are masked.
 */
public class SubnetData {

	private String ip;
	private int cidr;

	private int[] byteMask;
	private int[] maskedSubnetIPSegments;

	/**
	 * Splits the ip into decimal segments on '.' or ':'. Returns null unless there are 4 or 8 segments.
	 * 
	 * @param ip
	 */
	private int[] buildIPSegments(String ip) {

		// get segments
		String[] splitIPs = null;
		// A dot is checked before a colon. Segments are parsed as decimal, so hex IPv6 segments
		// throw NumberFormatException.
		if (ip.contains(".")) {
			splitIPs = RegExPattern.PATTERN_DOT.split(ip);

		} else if (ip.contains(":")) {
			splitIPs = RegExPattern.PATTERN_COLON.split(ip);
		}

		// check segments
		if (splitIPs == null || (splitIPs.length != 4 && splitIPs.length != 8)) { return null; }

		// parse ints
		final int[] integerIPSegments = new int[splitIPs.length];
		for (int index = 0; index < splitIPs.length; index++) {
			integerIPSegments[index] = Integer.parseInt(splitIPs[index]);
		}

		return integerIPSegments;
	}

	/**
	 * Builds a 4 segment mask from the CIDR prefix length and masks the segments of the subnet ip with it.
	 * 
	 * @param ip
	 * @param cidr
	 */
	public SubnetData(String ip, int cidr) {

		this.ip = ip;
		this.cidr = cidr;

		// required values
		byteMask = new int[4];
		for (int index = 0; index < 4; index++) {

			// Fills the mask a byte at a time from the high bits. For example, cidr 20 gives
			// 255.255.240.0.
			int bitsToMask = Math.min(cidr, 8);
			cidr -= bitsToMask;

			byteMask[index] = 0;
			for (int currentBit = 0; currentBit < 8; currentBit++) {
				byteMask[index] <<= 1;
				if (bitsToMask > 0) {
					byteMask[index]++;
					bitsToMask--;
				}
			}
		}

		// Throws NullPointerException when the ip does not split into 4 or 8 segments.
		this.maskedSubnetIPSegments = this.buildIPSegments(ip);
		for (int index = 0; index < 4; index++) {
			this.maskedSubnetIPSegments[index] = this.maskedSubnetIPSegments[index] & byteMask[index];
		}

	}

	public String getIp() {
		return ip;
	}

	/**
	 * The field still holds the original prefix, because only the parameter was counted down.
	 */
	public int getCidr() {
		return cidr;
	}

	/**
	 * Compare a new ip to this subnet to see if it is included
	 */
	public boolean isIPInSubnet(String ip) {

		int[] ipSegments = this.buildIPSegments(ip);
		// A mismatch in segment count, such as IPv4 against IPv6, never matches.
		if (ipSegments == null || ipSegments.length != this.maskedSubnetIPSegments.length) { return false; }

		for (int index = 0; index < ipSegments.length; index++) {
			if (this.maskedSubnetIPSegments[index] != (ipSegments[index] & (index < this.byteMask.length ? this.byteMask[index] : -1))) { return false; }
		}

		return true;
	}

}
