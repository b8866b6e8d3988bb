/*
 * Builds addressed command frames for the ITC unit in a fixed 255-byte buffer. Each factory writes
 * STX, a big-endian 16-bit unit id, a length byte, the command bytes and ETX. It then calls
 * insertChecksum, which appends a 16-bit byte sum and an LRC. getCommand returns the finished
 * frame. ACK and NAK are public because readers compare reply bytes against them.
 */
package com.valvizo.card.reader;

import com.valvizo.types.RegExPattern;

import java.text.NumberFormat;

public class ITCRequest {

	private static final byte SOH = (byte) 0x01;
	private static final byte STX = (byte) 0x02;
	private static final byte ETX = (byte) 0x03;

	/**
	 * These differ from the coin box values 0x06 and 0x15, so each reader must use its own request
	 * class's constants.
	 */
	public static final byte ACK = (byte) 0x16;
	public static final byte NAK = (byte) 0x17;

	// buffer and buffer index
	private byte buffer[] = new byte[255];
	private int index = 0;

	public byte[] getCommand() {
		byte r[] = new byte[index];
		System.arraycopy(buffer, 0, r, 0, index);
		return r;
	}

	void add(byte b) {
		buffer[index++] = b;
	}

	void add(char c) {
		buffer[index++] = (byte) c;
	}

	void add(byte[] b) {
		for(byte aB : b) {
			buffer[index++] = aB;
		}
	}

	void add(String s) {
		char[] chars = s.toCharArray();
		for(char aChar : chars) {
			buffer[index++] = (byte) aChar;
		}
	}

	void startHeader(int unitId) {
		add(STX);
		// Unit ids above 0xFFFF lose their upper bits.
		add((byte) ((unitId &  0xFF00)>>8));
		add((byte) (unitId & 0x00FF));
	}

	/**
	 * Writes the count of command bytes that follow, before ETX.
	 */
	void startText(int len) {
		add((byte) len);
	}

	void endText() {
		add(ETX);
	}

	private static byte charToNibble(char c) {

		// Maps one hex digit, in either case, to 0–15. Any other character throws
		// IllegalArgumentException.
		if ('0' <= c && c <= '9') {
			return (byte) (c - '0');
		}
		else if ('a' <= c && c <= 'f') {
			return (byte) (c - 'a' + 10);
		}
		else if ('A' <= c && c <= 'F') {
			return (byte) (c - 'A' + 10);
		}
		else {
			throw new IllegalArgumentException("Invalid hex character: " + c);
		}
	}

	public static String intToHex(byte value) {
		String hex = Integer.toString(value, 16);
		return hex.toUpperCase();
	}

	void add16Bit(int i) {
		add((byte)((i & 0xFF00)>>8));
		add((byte)(i & 0x00FF));
	}

	// 16-bit byte sum followed by lrc
	void insertChecksum() {
		// compute checksum
		int chk=0;
		// Sums every byte from STX through ETX. add16Bit keeps only the low 16 bits of the total.
		for( int i=0; i<index; i++) {
			chk += (buffer[i] & 0xFF);
		}

		add16Bit(chk);

		// compute lrc
		char lrc = 0;
		// Runs after the sum is appended, so the LRC also covers both sum bytes. Example: 02 00 01
		// 01 01 03 sums to 0x0008, and XOR of 00 01 01 01 03 00 08 is 0x0A.
		for( int i=1; i<index; i++ ) {
			lrc ^= (buffer[i] & 0xFF);
		}
		
		// insert checksum
		add((byte) lrc);
	}

	public static ITCRequest systemStatus(int unitId) {
		ITCRequest itc = new ITCRequest();
		itc.startHeader(unitId);
		itc.startText(1);
		itc.add(SOH);
		itc.endText();
		itc.insertChecksum();	
		
		return itc;
	}

	public static ITCRequest sendAck(int unitId) {
		ITCRequest itc = new ITCRequest();
		itc.startHeader(unitId);
		itc.startText(1);
		itc.add(ACK);
		itc.endText();
		itc.insertChecksum();	
		
		return itc;
	}

	public static ITCRequest sendNak(int unitId) {
		ITCRequest itc = new ITCRequest();
		itc.startHeader(unitId);
		itc.startText(1);
		itc.add(NAK);
		itc.endText();
		itc.insertChecksum();	
		
		return itc;
	}

	public static ITCRequest beginTransaction(int unitId) {
		ITCRequest itc = new ITCRequest();
		itc.startHeader(unitId);
		itc.startText(1);
		itc.add((byte)0x20);
		itc.endText();
		itc.insertChecksum();	
		
		return itc;
	}

	public static ITCRequest requestBalance(int unitId) {
		ITCRequest itc = new ITCRequest();
		itc.startHeader(unitId);
		itc.startText(1);
		itc.add((byte)0x21);
		itc.endText();
		itc.insertChecksum();	
		
		return itc;
	}

	public static ITCRequest setBalance(int unitId, double balance) {
		ITCRequest itc = new ITCRequest();
		itc.startHeader(unitId);
		// The length counts the sub-command byte plus three data bytes.
		itc.startText(1 + 3);
		itc.add((byte)0x22);   //SUB-COMMAND
		itc.add((byte)0x00);
		itc.add((byte)0x00);
		itc.add((byte)0x00);
		itc.endText();
		itc.insertChecksum();	
		
		return itc;
	}

	public static ITCRequest endTransaction(int unitId) {
		ITCRequest itc = new ITCRequest();
		itc.startHeader(unitId);
		// Only the command byte follows.
		itc.startText(1);
		itc.add((byte)0x23);
		itc.endText();
		itc.insertChecksum();	
		
		return itc;
	}

	public static byte[] N2C(double amount, int intLength, int decLength) {
		// Uses the default locale, and only a dot separator is removed by the pattern below.
		final NumberFormat formatN2C = NumberFormat.getInstance();
		formatN2C.setGroupingUsed(false);
		formatN2C.setMinimumIntegerDigits(intLength);
		formatN2C.setMaximumIntegerDigits(intLength);
		formatN2C.setMinimumFractionDigits(decLength);
		formatN2C.setMaximumFractionDigits(decLength);
		
		String formatted = RegExPattern.PATTERN_DOT.matcher(formatN2C.format(amount))
				.replaceAll("");

		return formatted.getBytes();
	}

}
