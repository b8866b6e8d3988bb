/*
 * Builds command frames for a Jamex card reader as bytes in a 255-byte buffer, with a write
 * position that only moves forward. Each static factory creates a fresh instance and appends parts
 * in a fixed order: SOH and '0', one command letter, STX, an optional ASCII payload, ETX, and then
 * a CRC. The CRC is computed over every byte written before it, so it must be appended last.
 * getCommand returns a new array holding only the bytes written so far. Writing more than 255
 * bytes throws ArrayIndexOutOfBoundsException.
 */
package com.valvizo.card.reader;

import com.valvizo.card.transport.CRC16;
import com.valvizo.extended.Price;
import com.valvizo.types.RegExPattern;

public class JamexRequest {

    private static final byte SOH = 1;
    private static final byte STX = 2;
    private static final byte ETX = 3;
     /**
      * Holds the frame being built; index is both the count of bytes written and the next write
      * position.
      */
     private byte[] buffer = new byte[255];
    private int index = 0;

    public byte[] getCommand() {
        byte[] r = new byte[index];
        System.arraycopy(this.buffer, 0, r, 0, index);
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
     * Each char is cast to byte, so only its low 8 bits are kept; ASCII text passes through
     * unchanged.
     */
    void add(String s) {
        char[] chars = s.toCharArray();
        for (char ch : chars) {
            buffer[index++] = (byte) ch;
        }
    }

    void startHeader() {
        this.add(SOH);
         
        this.add((byte) '0');
    }

    void startText() {
        this.add(STX);
    }

    void endText() {
        this.add(ETX);
    }

 
    /**
     * Formats num in lowercase hex, left-pads it with '0' up to digits characters, then uppercases
     * it; for example 419 with 4 digits gives "1a3", then "01A3".
     */
    public static String intToStringHex(int num, int digits) {
        StringBuilder hexString = new StringBuilder();
        hexString.append(Integer.toString(num, 16));
        if (hexString.length() > 4) {
            hexString.setLength(hexString.length() - 4);
        }
        while (hexString.length() < digits) {
            hexString.insert(0, '0');
        }
        return hexString.toString().toUpperCase();
    }

    /**
     * Appends the CRC16 of every byte written so far as four ASCII hex characters, so nothing
     * added after this call is covered by it.
     */
    void insertCRC() {
        CRC16 crc = new CRC16();
        this.add(JamexRequest.intToStringHex(crc.calculate(this.getCommand()), 4));
    }

    void wrap() {
    }

    public static JamexRequest systemStatus() {
        JamexRequest jc = new JamexRequest();
        jc.startHeader();
        jc.add((byte) 'A');
        jc.startText();
        jc.endText();
        jc.insertCRC();
        jc.wrap();
        return jc;
    }

    public static JamexRequest readValue() {
        JamexRequest jc = new JamexRequest();
        jc.startHeader();
        jc.add((byte) 'C');
        jc.startText();
        jc.endText();
        jc.insertCRC();
        jc.wrap();
        return jc;
    }

    public static JamexRequest addValue(double addAmount) {
        return addValue(addAmount, 0);
    }

    /**
     * The payload is two six-character N2C fields, the amount and then the limit; the one-argument
     * overload passes a limit of 0.
     */
    public static JamexRequest addValue(double addAmount, double limit) {
        JamexRequest jc = new JamexRequest();
        jc.startHeader();
        jc.add((byte) 'D');
        jc.startText();
        jc.add(N2C(addAmount));
        jc.add(N2C(limit));
        jc.endText();
        jc.insertCRC();
        jc.wrap();
        return jc;
    }

    public static JamexRequest deductValue(double deductAmount, double limit) {
        JamexRequest jc = new JamexRequest();
        jc.startHeader();
        jc.add((byte) 'E');
        jc.startText();
        jc.add(N2C(deductAmount));
        jc.add(N2C(limit));
        jc.endText();
        jc.insertCRC();
        jc.wrap();
        return jc;
    }

    public static JamexRequest setOptions(String returnValue, String displayValue) {
        JamexRequest jc = new JamexRequest();
        jc.startHeader();
        jc.add((byte) 'I');
        jc.startText();
        jc.add(returnValue);
        jc.add(displayValue);
        jc.endText();
        jc.insertCRC();
        jc.wrap();
        return jc;
    }

    /**
     * Uses the same command letter 'I' as setOptions, with a single '1' or '0' byte as the
     * payload.
     */
    public static JamexRequest setCoinReturn(boolean enabled) {
        JamexRequest jc = new JamexRequest();
        jc.startHeader();
        jc.add((byte) 'I');
        jc.startText();
        if (enabled) {
            jc.add((byte) '1');
        } else {
            jc.add((byte) '0');
        }
        jc.endText();
        jc.insertCRC();
        jc.wrap();
        return jc;
    }

    public static JamexRequest returnCard() {
        JamexRequest jc = new JamexRequest();
        jc.startHeader();
        jc.add((byte) 'H');
        jc.startText();
        jc.endText();
        jc.insertCRC();
        jc.wrap();
        return jc;
    }

    public static JamexRequest setOptions() {
        JamexRequest jc = new JamexRequest();
        jc.startHeader();
        jc.add((byte) 'I');
        jc.startText();
        jc.endText();
        jc.insertCRC();
        jc.wrap();
        return jc;
    }

    public static JamexRequest displayMessage(String message) {
        JamexRequest jc = new JamexRequest();
        jc.startHeader();
        jc.add((byte) 'J');
        jc.startText();
        jc.add(message);
        jc.endText();
        jc.insertCRC();
        jc.wrap();
        return jc;
    }

    public static JamexRequest setTimeDate() {
        JamexRequest jc = new JamexRequest();
        jc.startHeader();
        jc.add((byte) 'M');
        jc.startText();
        jc.endText();
        jc.insertCRC();
        return jc;
    }

    /**
     * Converts the amount with Price.toTenthPennies and right-aligns it in a six-character field.
     * Whatever RegExPattern.PATTERN_SPACE matches is then replaced with '0'. Results longer than
     * six characters are not cut.
     */
    public static byte[] N2C(double amount) {
        String n2c = Integer.toString(Price.toTenthPennies(amount));
        return RegExPattern.PATTERN_SPACE.matcher(String.format("%1$6s", n2c)).replaceAll("0").getBytes();
    }

}
