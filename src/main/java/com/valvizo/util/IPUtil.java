package com.valvizo.util;

import com.valvizo.types.RegExPattern;

public class IPUtil {

	
	/**
	 * This is the string that everyone associates with the localhost adapter
	 */
	public static final String LOCALHOST_IPv4 = "127.0.0.1";
	
	/**
	 * This should be the critical address of the IPv6 localhost adapter (w/o subnet)
	 */
	public static final String LOCALHOST_IPv6 = "0:0:0:0:0:0:0:1";
	
	/**
	 * This is the bytes version of <code>LOCALHOST_IPv4</code>
	 */
	public static final byte[] LOCALHOST_IPV4_BYTES = { (byte) 0x7F, 0, 0, 0x01 };
	
	/**
	 * This is the 16 byte version of <code>LOCALHOST_IPv6</code>
	 */
	public static final byte[] LOCALHOST_IPV6_BYTES = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 };

	/**
	 * Converts an IP address to a byte array representing that IP's bytes. This method handles conversion of
	 * IPv4 addresses (made up of 4 dot-separated numbers) and IPv6 (made up of 16 bytes separated by colons)
	 * by analyzing the IP string for a colon. When converting IPv4, the IP must be in decimal form (there is
	 * no octal or hex support for IPv4). Subnet identifiers ("/32" etc), zone indexes ("%12"), or trailing
	 * CIDRs ("/64") do not cause an error -- they are truncated off the end of the IP address first. IP
	 * addresses with brackets/braces will cause an error.
	 * 
	 * @param ip
	 *            The ip string to convert over to bytes. Must be in a valid form.
	 * @return A new byte[] array containing the resulting converted ip bytes, or null if <code>ip</code> is null.
	 * @throws IllegalArgumentException
	 *             If an invalid IP address is provided and cannot be translated into bytes. This includes
	 *             an improper number of segments or an IP address whose content cannot be parsed.
	 */
	public static byte[] IPtoBytes(String ip) {
		if (ip == null) {
			return null;
		} // if: null value given
		
		// Check for colon which would indicate IPv6 whereas only periods would indicate IPv4
		else if (ip.indexOf(':') == -1) {
			// IPv4: Standard symbolic representation of an IPv4 address is a series of 4 numeric decimal
			// values (one byte each) separated by periods
			
			// Remove subnet or port information if present
			if (ip.startsWith("/")) {
				ip = ip.substring(1);
			} // if: leading slash
			if (ip.indexOf('/') != -1) {
				ip = ip.substring(0, ip.indexOf('/'));
			} // if: remove appended subnet or port specification attempt
			
			String segments[] = RegExPattern.PATTERN_DOT.split(ip);
			// Exactly four segments are required; an empty segment or a non-decimal one fails in
			// parseInt with NumberFormatException, which is an IllegalArgumentException.
			if (segments.length != 4) {
				throw new IllegalArgumentException("Invalid IP address to decode: " + ip);
			} // if: wrong number of segments
			
			// Convert each segment into a byte
			byte[] addressBytes = new byte[4];
			for (int i = 0; i < segments.length; i++) {
				// The mask keeps only the low eight bits, so out-of-range values are not rejected:
				// "256" becomes 0 and "-1" becomes 0xFF.
				addressBytes[i] = (byte) (Integer.parseInt(segments[i]) & 0xFF);
			} // for: each segment
			
			return addressBytes;
		} // if: IPv4
		else /* assume IPv6 */{
			// IPv6: Symbolic representation is eight groups of 16 bit words, each written in hexadecimal
			// notation separated by colons, with 16 bytes total stored.
			
			// Remove Zone index, using "%" specified for IPv6, if present in string
			if (ip.indexOf('%') != -1) {
				// The zone index is stripped before the prefix length, so "fe80::1%3/64" loses
				// "%3/64" in one step.
				ip = ip.substring(0, ip.indexOf('%'));
			} // if: remove appended zone index
			
			// Remove prefix length (CIDR), specified by the slash followed by a decimal value and preceded by
			// an IPv6 address
			if ((ip.lastIndexOf('/') != -1) && (ip.lastIndexOf('/') > ip.lastIndexOf(':'))) {
				// The slash must come after the last colon so that a leading slash is not taken
				// for a prefix length.
				ip = ip.substring(0, ip.lastIndexOf('/'));
			} // if: remove appended subnet or prefix length specification attempt
			
			// Split into segments
			String segments[] = RegExPattern.PATTERN_COLON.split(ip);
			byte[] addressBytes = new byte[16];
			int addressBytePos = 0;
			
			// Handle special case of a full address with a leading slash
			if (ip.startsWith("/") && (segments.length == 8)) {
				// With a leading slash the first segment reads "/x"; the slash is stripped so the
				// first group's real value is parsed.
				segments[0] = segments[0].substring(1);
			} // if: leading slash on a full address
			
			// Convert each segment into two bytes
			for (int i = 0; i < segments.length; i++) {
				// Handle roll-overs with no number
				if (segments[i].length() == 0) {
					// Roll over that replaces the series of zero values in the fields of the address
					// with only two colons; zero bytes are filled in up to the room needed by the
					// remaining segments
					while (addressBytePos < (addressBytes.length - 2 * (segments.length - (i + 1)))) {
						addressBytes[addressBytePos++] = 0;
					} // while: there are still bytes to set
					continue;
				} // if: roll-over
				String trailingCharacters = segments[i];
				// The group is padded to four hex digits and taken two at a time from the left, so
				// "abc" yields the bytes 0x0a and 0xbc, in that order, and "1" yields 0x00 and
				// 0x01.
				while (trailingCharacters.length() < 4) {
					trailingCharacters = "0" + trailingCharacters;
				} // while: pad group to four digits
				while (trailingCharacters.length() > 0) {
					String twoByteValue;
					if (trailingCharacters.length() > 2) {
						twoByteValue = trailingCharacters.substring(0, 2);
						trailingCharacters = trailingCharacters.substring(2);
					} // if: two bytes still available
					else {
						twoByteValue = trailingCharacters;
						trailingCharacters = "";
					} // else: one byte or less available and so put all into the current one
					// Each segment advances the position by one byte per two hex digits; a group
					// of more than four digits can run past 16 bytes and throw
					// ArrayIndexOutOfBoundsException.
					addressBytes[addressBytePos++] = (byte) (Integer.parseInt(twoByteValue, 16) & 0xFF);
				} // while: characters still available
			} // for: each segment
			
			// Handle the special roll-over scenario or other short value situation where the addresses
			// would fill out the full 16 bytes but did not and so additional zero padding has to be
			// provided before them
			if (addressBytePos < 16) {
				System.arraycopy(addressBytes, 0, addressBytes, (16 - addressBytePos), addressBytePos);
				for (int i = 0; i < addressBytePos; i++) {
					addressBytes[i] = 0;
				} // for: each byte that must be zeroed out
			} // if: insufficient number of bytes
			
			return addressBytes;
		} // else: IPv6
	}
	
	/**
	 * This is a simple utility method for checking to see if one byte array of an IP address is equivalent
	 * to another.  Checks to see if the two byte arrays are identical with no provision for wildcarding.
	 * Also will fail if the lengths of the two address arrays are not equal.
	 * 
	 * @param firstIpBytes
	 * 			The first array of IP bytes to compare.  Cannot be null.
	 * @param secondIpBytes
	 * 			The second array of IP bytes to compare.  Cannot be null.
	 * @return
	 * 			A value of 'true' is returned if the two byte arrays match exactly, and 'false' if otherwise
	 * 			unmatching.
	 */
	public static boolean isEqualIpBytes(byte[] firstIpBytes, byte[] secondIpBytes) {
		// Both arrays must be non-null; if either is null, this throws NullPointerException.
		if (firstIpBytes.length != secondIpBytes.length) {
			return false;
		} // if: not equal length
		for (int i = 0; i < firstIpBytes.length; i++) {
			if (firstIpBytes[i] != secondIpBytes[i]) {
				return false;
			} // if: different
		} // for: each byte
		return true;
	}
	
	
	/**
	 * This utility method determines whether or not an IP address is designated as a loopback (that is, a
	 * local interface that references the same host machine, eg "127.0.0.1" in IPv4 and "::1" in IPv6). This
	 * does not determine if a special address such as "0.0.0.0" that indicates all interfaces is used.
	 * 
	 * @param ipAddress
	 *            The IP address to check to see if it is the 'localhost' IP address (the "loopback
	 *            interface" to this machine, eg "127.0.0.1").
	 * @return A value of 'true' is returned if the IP address is indicative of this localhost (this
	 *         interface); otherwise 'false' is returned if the IP turns out to be any other value.
	 */
	public static boolean isIPLoopback( String ipAddress) {
		try {
			// Compare the converted bytes against the localhost bytes of the matching address length
			byte[] ipBytes = IPUtil.IPtoBytes(ipAddress);
			if (ipBytes.length == 4) {
				return IPUtil.isEqualIpBytes(ipBytes, LOCALHOST_IPV4_BYTES);
			} // if: IPv4 (4 bytes)
			else if (ipBytes.length == 16) {
				return IPUtil.isEqualIpBytes(ipBytes, LOCALHOST_IPV6_BYTES);
			} // if: IPv6 (16 bytes)
			else /* invalid number of addresses */{
				return false;
			} // else: invalid number of bytes
		} // try: perform check
		catch (Exception e) {
			// Failed to parse the IP address; an invalid IP is simply reported as not being the loopback
			System.err.println("Failed to parse IP address '" + ipAddress + "' to determine if it is localhost loopback interface");
			return false;
		} // catch: exception occurred
	}
	

}
