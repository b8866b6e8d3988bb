/*
 * Builds framed command byte arrays for a Debitek reader. Each static factory writes the header
 * (SOH then 0x30), a one-letter command, STX, an optional ASCII payload and ETX into a
 * per-instance buffer. It then appends a CRC of everything written so far as four upper-case hex
 * characters. getCommand returns just the filled part of the buffer, and N2C turns money amounts
 * into fixed-width digit strings for the value commands.
 */
package com.valvizo.card.reader;

import com.valvizo.card.transport.CRC16;
import com.valvizo.types.RegExPattern;

import java.text.NumberFormat;
import java.util.Locale;

public class DebitekRequest {

	private static final byte SOH = 0x01;
	private static final byte STX = 0x02;
	private static final byte ETX = 0x03;

	/**
	 * Fixed 255-byte frame with no length check, so an add past the end throws
	 * ArrayIndexOutOfBoundsException; index is both the next write position and the frame length.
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

	void add(byte[] b) {
		for (byte element : b) {
            buffer[index++] = element;
        }
	}

	/**
	 * Each char is cast to one byte, so only the low eight bits of each character reach the frame.
	 */
	void add(String s) {
		char[] chars = s.toCharArray();
		for (char ch : chars) {
            buffer[index++] = (byte) ch;
        }
	}

	void startHeader() {
		add(SOH);
		add((byte) 0x30);
	}

	void startText() {
		add(STX);
	}

	void endText() {
		add(ETX);
	}

	/*
	 * Creates the upper-case hex string of the incoming value, left-padded
	 * with zeros to padSize digits
	 */
	public static String intToStringHex(int v, int padSize) {
		// Worked example: v=0x1A3 with padSize 4 gives "1a3", is padded to "01a3" and is returned
		// as "01A3"; padding never shortens a longer string.
		StringBuilder hex = new StringBuilder();

		hex.append(Integer.toString(v, 16));
		if (hex.length() > 4) {
			hex.setLength(hex.length() - 4);
		}

		// Pad out to padSize characters
		while (hex.length() < padSize) {
            hex.insert(0, '0');
        }

		return hex.toString().toUpperCase();
	}

	// Get our CRC
	void insertCRC() {
		// The CRC covers every byte from SOH through ETX, so this must be the last step of a
		// build; anything added afterwards would not be covered.
		CRC16 c16 = new CRC16();
		add(intToStringHex(c16.calculate(getCommand()), 4));
	}

	// Build the commands
	public static DebitekRequest systemStatus() {
		DebitekRequest dc = new DebitekRequest();

		dc.startHeader();
		dc.add((byte) 'A');
		dc.startText();
		dc.endText();
		dc.insertCRC();

		return dc;
	}

	public static DebitekRequest readValue() {
		DebitekRequest dc = new DebitekRequest();

		dc.startHeader();
		dc.add((byte) 'C');
		dc.startText();
		dc.endText();
		dc.insertCRC();

		return dc;
	}

	public static DebitekRequest addValue(double addAmount, boolean isSmartCard) {
		// Uses a limit of zero.
		return addValue(addAmount, 0, isSmartCard);
	}

	public static DebitekRequest addValue(double addAmount, double limit, boolean isSmartCard) {
		DebitekRequest dc = new DebitekRequest();

		dc.startHeader();
		dc.add((byte) 'D');
		dc.startText();
		// Smart cards take four integer digits per amount and other cards three; both amounts
		// always carry three decimal digits.
		if (isSmartCard) {
			dc.add(N2C(addAmount, 4, 3));
			dc.add(N2C(limit, 4, 3));
		} else {
			dc.add(N2C(addAmount, 3, 3));
			dc.add(N2C(limit, 3, 3));
		}
		dc.endText();
		dc.insertCRC();

		return dc;
	}

	public static DebitekRequest deductValue(double deductAmount, double limit, boolean isSmartCard) {
		DebitekRequest dc = new DebitekRequest();

		dc.startHeader();
		dc.add((byte) 'E');
		dc.startText();
		if (isSmartCard) {
			dc.add(N2C(deductAmount, 4, 3));
			dc.add(N2C(limit, 4, 3));
		} else {
			dc.add(N2C(deductAmount, 3, 3));
			dc.add(N2C(limit, 3, 3));
		}
		dc.endText();
		dc.insertCRC();

		return dc;
	}

	public static DebitekRequest setOptions(String returnValue, String displayValue) {
		DebitekRequest dc = new DebitekRequest();

		dc.startHeader();
		dc.add((byte) 'I');
		dc.startText();
		dc.add(returnValue);
		dc.add(displayValue);
		dc.endText();
		dc.insertCRC();

		return dc;
	}

	public static DebitekRequest returnCard() {
		DebitekRequest dc = new DebitekRequest();

		dc.startHeader();
		dc.add((byte) 'H');
		dc.startText();
		dc.endText();
		dc.insertCRC();

		return dc;
	}

	public static DebitekRequest setOptions() {
		DebitekRequest dc = new DebitekRequest();

		dc.startHeader();
		dc.add((byte) 'I');
		dc.startText();
		dc.endText();
		dc.insertCRC();

		return dc;
	}

	public static DebitekRequest displayMessage(String str) {
		DebitekRequest dc = new DebitekRequest();

		dc.startHeader();
		dc.add((byte) 'J');
		dc.startText();
		dc.add(str);
		// Pads the message with spaces to 48 characters; longer text is sent in full without being
		// cut.
		for (int i = str.length(); i < 48; i++) {
            dc.add(" ");
        }
		dc.endText();
		dc.insertCRC();

		return dc;
	}

	public static DebitekRequest setTimeDate() {
		DebitekRequest dc = new DebitekRequest();

		dc.startHeader();
		dc.add((byte) 'M');
		dc.startText();
		dc.endText();
		dc.insertCRC();

		return dc;
	}

	public static byte[] N2C(double n, int intLen, int decLen) {

		// Locale.US fixes the decimal separator as a dot whatever the JVM default is. Output has
		// exactly intLen integer and decLen fraction digits: 1.5 with (3,3) formats as "001.500",
		// and a value with more integer digits loses its high-order ones, so 1234.5 becomes
		// "234.500". PATTERN_DOT matches are then removed before the bytes are returned.
		NumberFormat nf = NumberFormat.getInstance(Locale.US);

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
