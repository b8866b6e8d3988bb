package com.valvizo.card.reader;

import com.valvizo.types.RegExPattern;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Builds commands for the card reader using the Infineer protocol.
 */
public class InfineerRequest {

	// Available commands for the card reader
	private static final byte REQUEST_STATUS_INFO = 0x05;
	/**
	 * Built by getUserDataRequest, which no reader method here calls.
	 */
	private static final byte REQUEST_USER_DATA = 0x09;
	private static final byte REQUEST_CREDIT_INFO = 0x11;
	
	// Data format markings
	private static final byte DATA_START_BYTE = 0x02;
	/**
	 * Neither framing byte is used when building any request here.
	 */
	private static final byte DATA_END_BYTE = 0x0D;
	
	// The pause between consecutive messages in ms
	public static final int PAUSE_MILLIS = 250;
	
	// Available responses from the card reader
	public static final byte STATUS_NO_CARD = 0x07;
	public static final byte STATUS_FOUND_VALID_CARD = 0x0E;
	
	public static final byte CREDIT_UPDATED = 0x03;
	public static final byte CREDIT_NOT_UPDATED = 0x08;
	
	public static final byte WRITE_ERROR = 0x14;
	public static final byte WRITE_ERROR_ABORT = 0x1B;

	// Available acknowledgements
	public static final byte ACK_YES = 0x06;
	public static final byte ACK_NO = 0x15;
	
	// Command response buffer
	public static final int DATA_BUFFER_LIMIT = 43;
	
	// Internal buffer and index support
	private byte[] buffer = new byte[DATA_BUFFER_LIMIT];
	private int index = 0;
	
	/**
	 * Instantiate a request buffer
	 */
	private InfineerRequest() {
	}
	
	/**
	 * @return A copy of the command bytes (not the entire buffer).
	 */
	public byte[] getCommand() {

		// Only the first index bytes are returned, so single-byte commands send one byte, not the
		// whole buffer.
		byte[] command = new byte[index];
		System.arraycopy(buffer, 0, command, 0, index);
		return command;
		
	}
	
	/**
	 * Add a single character to the request
	 * 
	 * @param byteValue
	 */
	private void add(byte byteValue) {
		
		buffer[index++] = byteValue;
		
	}
	
	/**
	 * Add an array of characters to the request
	 * 
	 * @param byteValue
	 */
	private void add(byte[] byteValue) {
		
		for (byte aByteValue : byteValue) {
			buffer[index++] = aByteValue;
		}
		
	}
	
	/**
	 * Change a known byte in the stream
	 * 
	 * @param pos Position in stream
	 * @param value New value
	 */
	private void set(int pos, byte value) {
		
		buffer[pos] = value;
		
	}

	/**
	 * Convert an integer to a hex string that can be sent to the card reader
	 * 
	 * @param value The integer to convert
	 * @param length Number of characters in the resulting string
	 * @return Infineer safe hex string value for integer
	 */
	public static String intToStringHex(int value, int length) {

		StringBuilder hex = new StringBuilder();
		hex.append(Integer.toString(value, 16));
		// Results longer than four hex digits are cut to their leading digits, e.g. 0x12345 gives
		// "1", and the length argument only pads, never truncates.
		if (hex.length() > 4) {
			hex.setLength(hex.length()-4);
		}
		while (hex.length() < length) {
			hex.insert(0, '0');
		}
		return hex.toString().toUpperCase();
		
	}
	
	/**
	 * Perform the CRC on the specified data as per the Infineer specification
	 * 
	 * @param data
	 * @return byte[2] set as the CRC calculated. NB: Must be written to data[40] and data[41] positions.
	 */
	public static byte[] calculateCrc(byte[] data) {

		// Only the first 40 bytes are covered; a frame shorter than that gives null and callers
		// treat it as invalid.
		if (data == null || data.length < 40) return null;
		
		// XOR the first 40 bytes, starting from 0xFF
		byte crc = (byte) 0xFF;
		for (int pos = 0; pos < 40; pos++) {
			crc ^= data[pos];
		}
		
		// Convert to printable string
		String crcHex = Integer.toHexString(crc & 0xFF).toUpperCase();
		if (crcHex.length() == 1) crcHex = '0'+crcHex;
		return crcHex.getBytes();
		
	}
	
	/**
	 * Get a status info request 
	 * 
	 * @return InfineerRequest object
	 */
	public static InfineerRequest getStatusInfoRequest() {
		
		InfineerRequest request = new InfineerRequest();
		request.add(REQUEST_STATUS_INFO);
		return request;
		
	}
	
	/**
	 * Get a simple ACK YES command 
	 * 
	 * @return InfineerRequest object
	 */
	public static InfineerRequest getAckYesRequest() {
		
		InfineerRequest request = new InfineerRequest();
		request.add(ACK_YES);
		return request;
		
	}
	
	/**
	 * Get a simple ACK NO command 
	 * 
	 * @return InfineerRequest object
	 */
	public static InfineerRequest getAckNoRequest() {
		
		InfineerRequest request = new InfineerRequest();
		request.add(ACK_NO);
		return request;
		
	}
	
	/**
	 * Get a request to display the card holders user data
	 * 
	 * @return InfineerRequest object
	 */
	public static InfineerRequest getUserDataRequest() {
		
		InfineerRequest request = new InfineerRequest();
		request.add(REQUEST_USER_DATA);
		return request;
		
	}
	
	/**
	 * Get a request to display the card credit values 
	 * 
	 * @return InfineerRequest object
	 */
	public static InfineerRequest getCreditInfoRequest() {
		
		InfineerRequest request = new InfineerRequest();
		request.add(REQUEST_CREDIT_INFO);
		return request;
		
	}
	
	/**
	 * Generate a debit command for the card and return the new card data so that we can
	 * double check the debit was done correctly. deductedAmount can be negative which 
	 * will result in a credit to the card value.
	 * 
	 * @param creditInfo Existing credit information from reader used by this command
	 * @param deductAmount Amount to deduct
	 * @return Build command request for debit
	 */
	public static InfineerRequest getCreditUpdateRequest(byte[] creditInfo, double deductAmount) {
		
		InfineerRequest request = new InfineerRequest();
		// The whole prior frame is copied, so creditInfo must be at most DATA_BUFFER_LIMIT bytes,
		// and other fields are resent unchanged.
		request.add(creditInfo);
		
		// Extract the existing user credit amount and deduct value
		byte[] amountInBytes = new byte[] { 
				creditInfo[11], creditInfo[12], creditInfo[13], 
				creditInfo[14], (byte)0x2E, creditInfo[15], creditInfo[16] };
		// The double form parses and formats with a dot as the decimal separator, whatever the
		// default locale.
		double newAmount = Double.parseDouble(new String(amountInBytes));
		newAmount -= deductAmount;
		amountInBytes = getNumberToByteString(newAmount, 4, 2);
		
		// Update buffer with new value
		request.set(11, amountInBytes[0]);
		request.set(12, amountInBytes[1]);
		request.set(13, amountInBytes[2]);
		request.set(14, amountInBytes[3]);
		request.set(15, amountInBytes[4]);
		request.set(16, amountInBytes[5]);
		
		// Recalculate the CRC and update
		byte[] crc = calculateCrc(request.getCommand());
		request.set(40, crc[0]);
		request.set(41, crc[1]);
		
		return request;
		
	}

	/**
	 * Generate a debit command for the card and return the new card data so that we can
	 * double check the debit was done correctly. deductedAmount can be negative which 
	 * will result in a credit to the card value.
	 * 
	 * @param creditInfo Existing credit information from reader used by this command
	 * @param penniesDeductAmount Pennies amount to deduct
	 * @return Build command request for debit
	 */
	public static InfineerRequest getCreditUpdateRequest(byte[] creditInfo, int penniesDeductAmount) {
		
		InfineerRequest request = new InfineerRequest();
		request.add(creditInfo);
		
		// Extract the existing user credit amount and deduct value
		byte[] amountInBytes = new byte[] { 
				creditInfo[11], creditInfo[12], creditInfo[13], 
				creditInfo[14], creditInfo[15], creditInfo[16] };
		// Example: "001234" minus 500 pennies gives 734, written back as "000734".
		int newAmount = Integer.parseInt(new String(amountInBytes));
		newAmount -= penniesDeductAmount;
		// A negative result gains a minus sign, so the string is no longer six digits and only its
		// first six bytes are written.
		amountInBytes = getNumberToByteString(newAmount, 6, 0);
		
		// Update buffer with new value
		request.set(11, amountInBytes[0]);
		request.set(12, amountInBytes[1]);
		request.set(13, amountInBytes[2]);
		request.set(14, amountInBytes[3]);
		request.set(15, amountInBytes[4]);
		request.set(16, amountInBytes[5]);
		
		// Recalculate the CRC and update
		byte[] crc = calculateCrc(request.getCommand());
		request.set(40, crc[0]);
		request.set(41, crc[1]);
		
		return request;
		
	}

	/**
	 * Utility to convert a number into a byte ready for the reader
	 * 
	 * @param amount Amount
	 * @param integerLength Length of integer value
	 * @param fractionLength Length of fraction value
	 * @return A byte array formatted ready to insert into the buffer
	 */
	public static byte[] getNumberToByteString(double amount, int integerLength, int fractionLength) {
		
		NumberFormat formatN2C = NumberFormat.getInstance(Locale.ROOT);
		formatN2C.setGroupingUsed(false);
		formatN2C.setMinimumIntegerDigits(integerLength);
		// The maximum integer digits drop higher digits instead of widening, e.g. 1234567 pennies
		// with six digits writes "234567".
		formatN2C.setMaximumIntegerDigits(integerLength);
		formatN2C.setMinimumFractionDigits(fractionLength);
		formatN2C.setMaximumFractionDigits(fractionLength);
		// Removing dots turns 12.34 with four integer and two fraction digits into "001234".
		String formatted = RegExPattern.PATTERN_DOT.matcher(formatN2C.format(amount)).replaceAll("");
		return formatted.getBytes();
		
	}

}
