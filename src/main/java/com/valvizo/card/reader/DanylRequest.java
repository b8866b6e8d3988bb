package com.valvizo.card.reader;

import com.valvizo.types.RegExPattern;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Wrapper for card reader commands.
 */
public class DanylRequest {
    private static final byte SOH = 0x01;
    private static final byte STX = 0x02;
    private static final byte ETX = 0x03;
    public static final byte ACK = 0x06;
    public static final byte NAK = 0x15;
    
    /**
     * Fixed 255-byte buffer; adding beyond it throws ArrayIndexOutOfBoundsException.
     */
    private byte[] buffer = new byte[0xff];
    /**
     * Number of bytes written so far, and the length returned by getCommand.
     */
    private int index = 0;

    /**
     * Gets the data contained by this command.  
     * @return reference to the data contained by this command
     */
    public byte[] getCommand() {
        byte[] r = new byte[index];
        System.arraycopy(buffer, 0, r, 0, index);

        return r;
    }

    /**
     * Appends one byte and advances the write position.
     */
    void add(byte b) {
        buffer[index++] = b;
    }

    void add(byte[] b) {
        for (byte elementByte : b) {
            buffer[index++] = elementByte;
        }
    }

    /**
     * Narrows each char to one byte, so only single-byte characters are sent unchanged.
     */
    void add(String s) {
        char[] chars = s.toCharArray();
        for (char elementChar : chars) {
            buffer[index++] = (byte)elementChar;
        }
    }

    /**
     * Every framed command starts with STX; SOH is not used here.
     */
    void startHeader() {
        add(STX);
    }

    /**
     * No marker byte is written at the start of the data section.
     */
    void startText() {
    }

    void endText() {
        add(ETX);
    }

    /**
     * Formats value as upper-case hex left-padded with zeros to length, e.g. 255 with length 4
     * gives "00FF"; digits beyond four are cut from the end.
     */
    public static String intToStringHex(int value, int length) {
        StringBuilder hex = new StringBuilder();

        hex.append(Integer.toString(value, 16));
        if (hex.length() > 4) {
            hex.setLength(hex.length() - 4);
        }
        while (hex.length() < length) {
            hex.insert(0, '0');
        }
        return hex.toString().toUpperCase();
    }

    /**
     * XOR of every byte after the leading STX up to the ETX, appended as the last byte; e.g. for
     * 'Q' then ETX it is 0x51 ^ 0x03 = 0x52.
     */
    void insertChecksum() {
        char chk = 0;

        for (int i = 1; i < index; i++) {
            chk ^= buffer[i] & 0xFF;
        }
        add((byte)chk);
    }

    /**
     * Creates a command to query the card reader for its status.
     * @return the new card reader command
     */
    public static DanylRequest queryStatus() {
        DanylRequest dc = new DanylRequest();
        dc.startHeader();
        dc.add((byte)'Q');
        dc.startText();
        dc.endText();
        dc.insertChecksum();
        return dc;
    }

    /**
     * Creates a command for the card reader to read the card value.
     * @return the new card reader command
     */
    public static DanylRequest readValue() {
        DanylRequest dc = new DanylRequest();
        dc.startHeader();
        dc.add((byte)'R');
        dc.startText();
        dc.endText();
        dc.insertChecksum();
        return dc;
    }

    /**
     * Creates a command for the card reader to view the card value.
     * @return the new card reader command
     */
    public static DanylRequest viewValue() {
        DanylRequest dc = new DanylRequest();
        dc.startHeader();
        dc.add((byte)'V');
        dc.startText();
        dc.endText();
        dc.insertChecksum();
        return dc;
    }

    /**
     * Creates an ACK (acknowledgement) command.
     * @return the new card reader command
     */
    public static DanylRequest sendACK() {
        // A bare ACK byte with no framing or checksum.
        DanylRequest dc = new DanylRequest();
        dc.add(ACK);
        return dc;
    }

    /**
     * Creates a command for the card reader to kill current read.
     * @return the new card reader command
     */
    public static DanylRequest killRead() {
        DanylRequest dc = new DanylRequest();
        dc.startHeader();
        dc.add((byte)'K');
        dc.startText();
        dc.endText();
        dc.insertChecksum();
        return dc;
    }

    /**
     * Creates a command for the card reader to store an updated value.
     * @param deductAmount value to be stored on the card
     * @return the new card reader command
     */
    public static DanylRequest storeValue(double deductAmount) {
        DanylRequest dc = new DanylRequest();
        dc.startHeader();
        dc.add((byte)'U');
        dc.startText();
        // The balance is sent as five digits with no decimal point, e.g. 12.5 gives "01250".
        dc.add(N2C(deductAmount, 3, 2));
        dc.endText();
        dc.insertChecksum();
        return dc;
    }

    /**
     * Creates a command for the card reader to eject the card.
     * @return the new card reader command
     */
    public static DanylRequest returnCard() {
        DanylRequest dc = new DanylRequest();
        dc.startHeader();
        dc.add((byte)'E');
        dc.startText();
        dc.endText();
        dc.insertChecksum();
        return dc;
    }

    /**
     * Creates a command to show text message on the card reader display.
     * @param message text message to be displayed
     * @return the new card reader command
     */
    public static DanylRequest displayMessage(String message) {
        DanylRequest dc = new DanylRequest();
        dc.startHeader();
        dc.add((byte)'D');
        dc.startText();

        // Format and truncate (or pad) message to 8 characters
        StringBuilder formattedMessage = new StringBuilder(message == null ? "" : message);
        if (formattedMessage.length() > 8) {
            formattedMessage.setLength(8);
        }
        while (formattedMessage.length() < 8) {
            formattedMessage.append(' ');
        }

        dc.add(formattedMessage.toString());
        dc.endText();
        dc.insertChecksum();
        return dc;
    }

    /**
     * Converts a double into its byte array representation, without decimal point.
     * @param amount amount to be converted
     * @param intLength number of integer digits of the converted value
     * @param decLength length of the fraction amount
     * @return byte array representation of amount
     */
    public static byte[] N2C(double amount, int intLength, int decLength) {
        // Uses a fixed locale so the decimal separator is always a dot for the strip below to
        // remove it.
        NumberFormat formatN2C = NumberFormat.getInstance(Locale.US);
        formatN2C.setGroupingUsed(false);
        formatN2C.setMinimumIntegerDigits(intLength);
        // Maximum integer digits drops higher digits, so 1234.5 with three digits is sent as
        // "23450".
        formatN2C.setMaximumIntegerDigits(intLength);
        formatN2C.setMinimumFractionDigits(decLength);
        formatN2C.setMaximumFractionDigits(decLength);
        String formatted = RegExPattern.PATTERN_DOT.matcher(formatN2C.format(amount)).replaceAll("");

        return formatted.getBytes();
    }
}
