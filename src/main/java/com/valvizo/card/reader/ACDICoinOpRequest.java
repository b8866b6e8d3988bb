/*
 * Builds the byte frames sent to the coin-op device: a four-byte header (0x80 start byte, payload
 * length, two zero bytes), a one-byte command code, optional payload, and a one-byte additive
 * checksum over all earlier bytes. Static factories assemble each request in that order, and
 * getCommand returns the written part of the buffer.
 */
package com.valvizo.card.reader;

import com.valvizo.extended.Price;

public class ACDICoinOpRequest {

	private static final byte STX = (byte) 0x80;

	/**
	 * The command codes are ASCII letters; ACDICoinOpReader compares byte 4 of each reply against
	 * them.
	 */
	public static final byte accountNumberCommand = (byte) 'A';
	public static final byte beginDialogCommand = (byte) 'B';
	public static final byte escrowValueCommand = (byte) 'C';
	public static final byte displayAmountCommand = (byte) 'D';
	public static final byte errorCommand = (byte) 'E';
	public static final byte invalidAccountCommand = (byte) 'I';
	public static final byte debitCreditCommand = (byte) 'M';
	public static final byte ACKCommand = (byte) 'O';
	public static final byte pingCommand = (byte) 'P';
	public static final byte escrowStatusCommand = (byte) 'S';
	public static final byte endDialogCommand = (byte) 'T';
	public static final byte accountNumberBalanceCommand = (byte) 'V';
	public static final byte dispenseChangeCommand = (byte) 'W';
	public static final byte invalidAccount2Command = (byte) 'X';

	/**
	 * Fixed 255-byte buffer. index is both the next write position and the frame length, and a
	 * write past 255 bytes throws ArrayIndexOutOfBoundsException.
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
		for (byte aB : b) {
			buffer[index++] = aB;
		}
	}

	/**
	 * Keeps only the low 8 bits of each char.
	 */
	void add(String s) {
		char[] chars = s.toCharArray();

		for (char aChar : chars) {
			buffer[index++] = (byte) aChar;
		}
	}

	/**
	 * commandLength counts the command byte plus its payload: 1 for the bare commands, 8 for
	 * debitCreditRequest.
	 */
	void startHeader(byte commandLength) {
		add(STX);
		add(commandLength);
		add((byte) 0x00);
		add((byte) 0x00);
	}

	/**
	 * Sums every byte as unsigned and keeps the low 8 bits. For example, escrowStatus sums 0x80 +
	 * 0x01 + 0x00 + 0x00 + 'S' (0x53) = 212, so its checksum is 0xD4.
	 */
	void insertChecksum() {
		int checksum = 0;

		for (int bufferIndex = 0; bufferIndex < index; bufferIndex++) {
			// Adding 256 turns a negative signed byte back into its 0–255 value.
			if (buffer[bufferIndex] < 0) {
				checksum += 256 + buffer[bufferIndex];
			} else {
				checksum += buffer[bufferIndex];
			}
		}

		add((byte) checksum);
	}

	public static ACDICoinOpRequest escrowStatus() {
		ACDICoinOpRequest req = new ACDICoinOpRequest();
		req.startHeader((byte) 1);
		req.add(escrowStatusCommand);
		req.insertChecksum();
		return req;
	}

	public static ACDICoinOpRequest pingRequest() {
		ACDICoinOpRequest req = new ACDICoinOpRequest();
		req.startHeader((byte) 1);
		req.add(pingCommand);
		req.insertChecksum();
		return req;
	}

	public static ACDICoinOpRequest beginDialog() {
		ACDICoinOpRequest req = new ACDICoinOpRequest();
		req.startHeader((byte) 1);
		req.add(beginDialogCommand);
		req.insertChecksum();
		return req;
	}

	public static ACDICoinOpRequest endDialog() {
		ACDICoinOpRequest req = new ACDICoinOpRequest();
		req.startHeader((byte) 1);
		req.add(endDialogCommand);
		req.insertChecksum();
		return req;
	}

	public static ACDICoinOpRequest debitCreditRequest(double amount) {
		ACDICoinOpRequest req = new ACDICoinOpRequest();
		req.startHeader((byte) 8);
		req.add(debitCreditCommand);
		req.add((byte) 0x00);
		req.add((byte) 0x00);
		req.add((byte) 0x00);
		req.add((byte) 0x00);

		int pennies = com.valvizo.extended.Price.toWholePennies(amount);
		// The sign goes in its own byte, and the magnitude goes in two bytes, high then low. For
		// example, 125 pennies give 0x00, 0x7D; the high byte keeps only the low 8 bits of pennies
		// / 256.
		if (pennies < 0) {
			req.add((byte) '-');
			pennies *= -1;
		} else
			req.add((byte) '+');

		req.add((byte) (pennies / 256));
		req.add((byte) (pennies % 256));
		req.insertChecksum();

		return req;
	}

	public static ACDICoinOpRequest displayAmount(double amount) {
		// Truncates to pennies with no sign byte. For example, 2.5 gives 250, sent as 0x00, 0xFA.
		int pennies = (int) (100 * amount);

		ACDICoinOpRequest req = new ACDICoinOpRequest();
		req.startHeader((byte) 3);
		req.add(displayAmountCommand);
		req.add((byte) (pennies / 256));
		req.add((byte) (pennies % 256));
		req.insertChecksum();
		return req;
	}

	public static ACDICoinOpRequest dispenseChange(double amount) {
		int pennies = (int) (100 * amount);

		ACDICoinOpRequest req = new ACDICoinOpRequest();
		req.startHeader((byte) 3);
		req.add(dispenseChangeCommand);
		req.add((byte) (pennies / 256));
		req.add((byte) (pennies % 256));
		req.insertChecksum();
		return req;
	}
}
