/*
 * Builds byte frames for the ITC1015 reader protocol. Each factory writes STX, the unit id as two
 * bytes high first, a one-byte command code, an optional binary payload and ETX. insertChecksum
 * then appends a 16-bit byte sum and an XOR check byte, and getCommand returns the filled bytes.
 * startText adds nothing, so frames carry no separator between the command code and the payload.
 */
package com.valvizo.card.reader;

import com.valvizo.types.RegExPattern;

import java.text.NumberFormat;

public class ITC1015Request {

	private static final byte SOH = 0x01;
	private static final byte STX = 0x02;
	private static final byte ETX = 0x03;

	/**
	 * Sent as command codes by sendAck and sendNak, and matched against reply byte 3 by the card
	 * reader.
	 */
	public static final byte ACK = 0x16;
	public static final byte NAK = 0x17;
	
	/**
	 * Fixed 255-byte frame; index is both the next write position and the frame length.
	 */
	private byte[] buffer = new byte[255];
	private int index = 0;

	public byte[] getCommand() {
		byte[] r = new byte[index];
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
		for (byte element : b) {
            buffer[index++] = element;
        }
	}

	void add(String s) {
		char[] chars = s.toCharArray();
		for (char ch : chars) {
            buffer[index++] = (byte) ch;
        }
	}

	void startHeader(int unitId) {
		add(STX);
		// unit id masked from integer
		add( (byte)((unitId & 0xff00) >> 8) );
		add( (byte)(unitId & 0xff) );
	}

	void startText() {
	}

	void endText() {
		add(ETX);
	}

	public static String intToHex(byte inputByte) {
		// No zero padding is applied: 0x05 gives "5".
		String hex = Integer.toString(inputByte, 16);

		return hex.toUpperCase();
	}

	// Append a 16-bit value, high byte first
	void add16Bit(int i) {
		// Only the low 16 bits are kept, so a larger value wraps.
		add( (byte)((i & 0xff00) >> 8) );
		add( (byte)(i & 0xff) );
	}

	void insertChecksum() {
		int chk = 0;
		// sum of all bytes so far
		for(int i=0; i< index; i++) {
			// Covers every byte written so far, so the checksum must be the last thing added,
			// after ETX.
			chk += ((int)buffer[i] & 0xff);
		}
		add16Bit(chk);
		
		// LRC exclude STX symbol
		char lrc = 0;
		// The XOR starts at index 1, skipping STX, and also covers the two sum bytes just added.
		// Example: systemStatus for unit 1 is 02 00 01 01 03; the sum 7 appends 00 07, and the XOR
		// of 00 01 01 03 00 07 is 04, giving 02 00 01 01 03 00 07 04.
		for(int i=1; i<index; i++) {
			lrc ^= (((int)buffer[i]) & 0xff);
		}
		add( (byte)lrc);
	}

	// Build the commands
	public static ITC1015Request systemStatus(int unitId) {
		ITC1015Request itc = new ITC1015Request();

		itc.startHeader(unitId);
		itc.add((byte) 0x01);
		itc.startText();
		itc.endText();
		itc.insertChecksum();

		return itc;
	}

	public static ITC1015Request identifyDevice(int unitId) {
		ITC1015Request itc = new ITC1015Request();

		itc.startHeader(unitId);
		itc.add((byte) 0x02);
		itc.startText();
		itc.endText();
		itc.insertChecksum();

		return itc;
	}

	public static ITC1015Request resetDevice(int unitId) {
		ITC1015Request itc = new ITC1015Request();

		itc.startHeader(unitId);
		itc.add((byte) 0x03);
		itc.startText();
		itc.endText();
		itc.insertChecksum();

		return itc;
	}

	public static ITC1015Request enableReader(int unitId) {
		ITC1015Request itc = new ITC1015Request();

		itc.startHeader(unitId);
		itc.add((byte) 0x04);
		itc.startText();
		itc.endText();
		itc.insertChecksum();

		return itc;
	}

	public static ITC1015Request disableReader(int unitId) {
		ITC1015Request itc = new ITC1015Request();

		itc.startHeader(unitId);
		itc.add((byte) 0x05);
		itc.startText();
		itc.endText();
		itc.insertChecksum();

		return itc;
	}

	public static ITC1015Request enableMainRelay(int unitId) {
		ITC1015Request itc = new ITC1015Request();

		itc.startHeader(unitId);
		itc.add((byte) 0x06);
		itc.startText();
		itc.endText();
		itc.insertChecksum();

		return itc;
	}

	public static ITC1015Request disableMainRelay(int unitId) {
		ITC1015Request itc = new ITC1015Request();

		itc.startHeader(unitId);
		itc.add((byte) 0x07);
		itc.startText();
		itc.endText();
		itc.insertChecksum();

		return itc;
	}

	public static ITC1015Request sendAck(int unitId) {
		ITC1015Request itc = new ITC1015Request();

		itc.startHeader(unitId);
		itc.add(ACK);
		itc.startText();
		itc.endText();
		itc.insertChecksum();

		return itc;
	}
	
	public static ITC1015Request sendNak(int unitId) {
		ITC1015Request itc = new ITC1015Request();

		itc.startHeader(unitId);
		itc.add(NAK);
		itc.startText();
		itc.endText();
		itc.insertChecksum();

		return itc;
	}
	
	public static ITC1015Request requestBalance(int unitId) {
		ITC1015Request itc = new ITC1015Request();

		itc.startHeader(unitId);
		itc.add((byte) 0x21);
		itc.startText();
		itc.endText();
		itc.insertChecksum();

		return itc;
	}

	public static ITC1015Request setBalance(int unitId, int cardType, double balance) {
		ITC1015Request itc = new ITC1015Request();

		itc.startHeader(unitId);
		itc.add((byte) 0x22);
		itc.startText();

		// Payload layout: card type, four zero bytes, a 24-bit value high byte first, then a
		// trailing 1.
		itc.add((byte)cardType);
		
		itc.add((byte)0);
		itc.add((byte)0);
		itc.add((byte)0);
		itc.add((byte)0);
		long setValue;
		// Money cards store thousandths of a dollar, matching what getValue decodes: 3.75 becomes
		// 3750, sent as 00 0E A6. Unit cards take the unit count rounded to a whole number.
		if( cardType == 0 ) {
			// fix the decimal shift from a dollar amount
			setValue = Math.round(balance * 1000.0);  
		} else {
			setValue = Math.round(balance);
		}
		// Only the low 24 bits are sent; any higher bits of the value are dropped.
		itc.add((byte)((setValue >> 16) & 0xFF));
		itc.add((byte)((setValue >> 8) & 0xFF));
		itc.add((byte)(setValue & 0xFF));
		itc.add((byte)1);

		itc.endText();
		itc.insertChecksum();

		return itc;
	}
	
	public static ITC1015Request writeCurrentValue(int unitId) {
		ITC1015Request itc = new ITC1015Request();

		itc.startHeader(unitId);
		// Sent by the card reader's endTran after debit has sent the new balance.
		itc.add((byte) 0x23);
		itc.startText();
		itc.endText();
		itc.insertChecksum();

		return itc;
	}
	
	public static ITC1015Request writeNewValue(int unitId) {
		ITC1015Request itc = new ITC1015Request();

		itc.startHeader(unitId);
		itc.add((byte) 0x24);
		itc.startText();
		itc.endText();
		itc.insertChecksum();

		return itc;
	}

	public static ITC1015Request returnCard(int unitId) {
		ITC1015Request itc = new ITC1015Request();

		itc.startHeader(unitId);
		itc.add((byte) 0x25);
		itc.startText();
		itc.endText();
		itc.insertChecksum();

		return itc;
	}
	
	// eject the card without writing
	public static ITC1015Request returnCardNoWrite(int unitId) {
		ITC1015Request itc = new ITC1015Request();

		itc.startHeader(unitId);
		// Used by the card reader's eject.
		itc.add((byte) 0x20);
		itc.startText();
		itc.endText();
		itc.insertChecksum();

		return itc;
	}

	public static byte[] N2C(double n, int intLen, int decLen) {

		// Same digit-string conversion as the Debitek N2C, but with the JVM default locale, so the
		// separator in the formatted string follows that locale.
		NumberFormat nf = NumberFormat.getInstance();

		nf.setGroupingUsed(false);
		nf.setMinimumIntegerDigits(intLen);
		nf.setMaximumIntegerDigits(intLen);
		nf.setMinimumFractionDigits(decLen);
		nf.setMaximumFractionDigits(decLen);

		String s = nf.format(n);
		s = RegExPattern.PATTERN_DOT.matcher(s).replaceAll("");

		return s.getBytes();
	}
}
