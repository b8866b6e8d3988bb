/*
 * Builds coin box commands as bytes in a fixed 255-byte buffer. Each factory writes STX, a
 * one-character command, a data length byte, any data, and ETX, then appends an LRC. getCommand
 * returns only the bytes written so far. N2C turns an amount into fixed-width ASCII digits for the
 * debit command.
 */
package com.valvizo.card.reader;

import com.valvizo.types.RegExPattern;

import java.text.NumberFormat;
import java.util.Locale;

public class ITCCoinBoxRequest {

	private static final byte SOH = (byte) 0x01;
	private static final byte STX = (byte) 0x02;
	private static final byte ETX = (byte) 0x03;

	public static final byte ACK = (byte) 0x06;
	public static final byte NAK = (byte) 0x15;

	// buffer and buffer index
	private byte buffer[] = new byte[255];
	private int index = 0;

	public byte[] getCommand() {
		// Copies only the first index bytes, so the unused tail of the buffer is never sent.
		byte r[] = new byte[index];
		System.arraycopy(buffer, 0, r, 0, index);
		return r;
	}

	void add(byte b) {
		// Writing past 255 bytes throws ArrayIndexOutOfBoundsException.
		buffer[index++] = b;
	}

	void add(char c) {
		// Keeps only the low 8 bits of the char.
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

	void startHeader() {
		add(STX);
	}

	void dataLength(int len) {
		add((byte) len);
	}

	void endText() {
		add(ETX);
	}

	public static String intToHex(byte value) {
		// The byte is signed, so 0xFF yields "-1" rather than "FF".
		String hex = Integer.toString(value, 16);
		return hex.toUpperCase();
	}

	void add16Bit(int i) {
		// Big-endian: the high byte is written first, and bits above 16 are dropped.
		add((byte)((i & 0xFF00)>>8));
		add((byte)(i & 0x00FF));
	}

	// lrc
	void insertChecksum() {
		// compute lrc
		char lrc = 0;
		// XORs every byte after STX, including ETX. Example: STX '?' 00 ETX gives 0x3F ^ 0x00 ^
		// 0x03 = 0x3C.
		for( int i=1; i<index; i++ ) {
			lrc ^= (buffer[i] & 0xFF);
		}
		
		// insert checksum
		add((byte) lrc);
	}

	public static ITCCoinBoxRequest systemStatus() {
		ITCCoinBoxRequest itc = new ITCCoinBoxRequest();
		itc.startHeader();
		itc.add('?');
		itc.dataLength(0);
		itc.endText();
		itc.insertChecksum();	
		
		return itc;
	}

	public static ITCCoinBoxRequest requestBalance() {
		ITCCoinBoxRequest itc = new ITCCoinBoxRequest();
		itc.startHeader();
		itc.add('S');
		itc.dataLength(0);
		itc.endText();
		itc.insertChecksum();	
		
		return itc;
	}

	public static ITCCoinBoxRequest debit(double amount) {
		ITCCoinBoxRequest itc = new ITCCoinBoxRequest();
		itc.startHeader();
		itc.add('-');
		// A length of 6 matches the six digits N2C produces with 3 integer and 3 fraction digits.
		itc.dataLength(6);
		itc.add(N2C(amount, 3, 3));
		itc.endText();
		itc.insertChecksum();	
		
		return itc;
	}

	public static ITCCoinBoxRequest returnCashOrCard() {
		ITCCoinBoxRequest itc = new ITCCoinBoxRequest();
		itc.startHeader();
		itc.add('R');
		itc.dataLength(0);
		itc.endText();
		itc.insertChecksum();	
		
		return itc;
	}

	public static ITCCoinBoxRequest beginSession() {
		ITCCoinBoxRequest itc = new ITCCoinBoxRequest();
		itc.startHeader();
		itc.add('E');
		itc.dataLength(0);
		itc.endText();
		itc.insertChecksum();	
		
		return itc;
	}

	public static byte[] N2C(double amount, int intLength, int decLength) {
		// Uses a fixed locale so the decimal separator is always the dot stripped below.
		final NumberFormat formatN2C = NumberFormat.getInstance(Locale.US);
		formatN2C.setGroupingUsed(false);
		// Integer digits are both padded and capped at intLength, so high digits are dropped.
		// Example: 1234.5 formats as "234.500", which becomes "234500".
		formatN2C.setMinimumIntegerDigits(intLength);
		formatN2C.setMaximumIntegerDigits(intLength);
		formatN2C.setMinimumFractionDigits(decLength);
		formatN2C.setMaximumFractionDigits(decLength);
		
		// Removing the dot leaves digits only. Example: 1.25 becomes "001.250" and then "001250".
		String formatted = RegExPattern.PATTERN_DOT.matcher(formatN2C.format(amount))
				.replaceAll("");

		return formatted.getBytes();
	}

}
