package com.valvizo.card.reader;

/**
 * The <code>XCPRequest</code> class is a container for messages sent to a card reader.
 */
public class XCPRequest {
    //special characters frequently used in XCP
    /** XCP Command Response Control - STX, 02 hex */
    private static final byte STX = 0x02;
    /** XCP Command Response Control - ETX, 03 hex */
    private static final byte ETX = 0x03;

    //work buffer used during formatting
    private byte[] buffer = new byte[255];
    private int index = 0;

    /**
     * The command buffer to be transmitted.
     * @return byte buffer.
     */
    public byte[] getCommand() {
        byte[] result = new byte[index];
	System.arraycopy(buffer, 0, result, 0, index);
	return result;
    }

    /**
     * Add an integer to the command buffer (0-255)
     * @param b integer byte value
     */
    void add(int b) {
	buffer[index++] = (byte) (b & 0xff);
    }

    /**
     * Add a char to the command buffer (0-255)
     * @param b char byte value
     */
    void add(char b) {
	buffer[index++] = (byte) (b & 0xff);
    }

    /**
     * Add a single byte to the command buffer
     * @param b byte
     */
    void add(byte b) {
	buffer[index++] = b;
    }

    /**
     * Add a collection of bytes to the command buffer
     * @param b byte[]
     */
    void add(byte[] b) {
        for(byte value:b) buffer[index++] = value;
    }

    /**
     * Reset the command
     */
    void Reset() {
	index = 0;
    }

    //base enveloping methods:
    void startHeader() {
	add(STX);
	add('\u0000');
    }

    void startText() {
	startText(0);
    }

    void startText(int len) {
	add(len & 0xff);
    }

    void endText() {
	add(ETX);
    }

    void insertChecksum() {
	int chk = 0;
	for (int i = 0; i < index; i++ ) {
	    chk ^= buffer[i];
	}
	add(chk);
    }


    //command level implementation:    
    //assembly methods:
    /**
     * System status request
     * @return XCPRequest The XCP Request object
     */
    public static XCPRequest systemStatus() {
	XCPRequest xc = new XCPRequest();
	xc.startHeader();
	xc.add(0xaf);
	xc.startText();
	xc.endText();
	xc.insertChecksum();
	return xc;
    }

    /**
     * Card Status Request
     * @return XCPRequest The XCP Request object
     */
    public static XCPRequest cardStatus() {
	XCPRequest xc = new XCPRequest();
	xc.startHeader();
	xc.add(0xa0);
	xc.startText();
	xc.endText();
	xc.insertChecksum();
	return xc;
    }

    /**
     * Read Unit Cost Request
     * @return XCPRequest The XCP Request object
     */
    public static XCPRequest readUnitCost() {
	XCPRequest xc = new XCPRequest();
	xc.startHeader();
	xc.add(0xe2);
	xc.startText();
	xc.endText();
	xc.insertChecksum();
	return xc;
    }

    /**
     * Read Units Request
     * @return XCPRequest The XCP Request object
     */
    public static XCPRequest readUnits() {
	XCPRequest xc = new XCPRequest();
	xc.startHeader();
	xc.add(0x80);
	xc.startText();
	xc.endText();
	xc.insertChecksum();
	return xc;
    }

    /**
     * Read Escrow Status Request
     * @return XCPRequest The XCP Request object
     */
    public static XCPRequest readEscrowStatus() {
	XCPRequest xc = new XCPRequest();
	xc.startHeader();
	xc.add(0xad);
	xc.startText();
	xc.endText();
	xc.insertChecksum();
	return xc;
    }

    /**
     * Debit Units Request
     * @param unitsToDebit The units to debit
     * @return XCPRequest The XCP Request object
     */
    public static XCPRequest debitUnits(int unitsToDebit) {
	XCPRequest xc = new XCPRequest();
	xc.startHeader();
	xc.add(0x83);
	String strUnits = Integer.toString(unitsToDebit);
	xc.startText(strUnits.length());
	xc.add(strUnits.getBytes());
	xc.endText();
	xc.insertChecksum();
	return xc;
    }
    
     /**
     * Credit Units Request
     * @param unitsToCredit The units to credit
     * @return XCPRequest The XCP Request object
     */
    public static XCPRequest creditUnits(int unitsToCredit) {
	XCPRequest xc = new XCPRequest();
	xc.startHeader();
	xc.add(0x84);
	String strUnits = Integer.toString(unitsToCredit);
	xc.startText(strUnits.length());
	xc.add(strUnits.getBytes());
	xc.endText();
	xc.insertChecksum();
	return xc;
    }
    /**
     * Return Card Request
     * @return XCPRequest The XCP Request object
     */
    public static XCPRequest returnCard() {
	XCPRequest xc = new XCPRequest();
	xc.startHeader();
	xc.add(0xa1);
	xc.startText();
	xc.endText();
	xc.insertChecksum();
	return xc;
    }

    /**
     * Return Change Request
     * @return XCPRequest The XCP Request object
     */
    public static XCPRequest returnChange() {
	XCPRequest xc = new XCPRequest();
	xc.startHeader();
	xc.add(0xac);
	xc.startText();
	xc.endText();
	xc.insertChecksum();
	return xc;
    }
     /**
     * Sets Options
     * @return XCPRequest The XCP Request object
     */
    public static XCPRequest setOptions() {
	XCPRequest xc = new XCPRequest();
	xc.startHeader();
	xc.add('I');
	xc.startText();
	xc.endText();
	xc.insertChecksum();
	return xc;
    }

    /**
     * Display Message Request 
     * @param s the message to be displayed on the card reader
     * @return XCPRequest The XCP Request object
     */
    public static XCPRequest displayMessage(String s) {
	XCPRequest xc = new XCPRequest();
	xc.startHeader();
	xc.add('J');
	byte[] text = s.getBytes();
	xc.startText(text.length);
	xc.add(text);
	xc.endText();
	xc.insertChecksum();
	return xc;
    }

    /**
     * Sets the Auto-Eject response for the Card Reader
     * @return XCPRequest The XCP Request object
     */
    public static XCPRequest setAutoEject(boolean e) {
	XCPRequest xc = new XCPRequest();
	xc.startHeader();
	xc.add(0xa2);
	xc.startText(1);
        if(e) xc.add('1'); else xc.add('0');
	xc.endText();
	xc.insertChecksum();
	return xc;
    }
    /**
     * Sets the Auto-Change response for the Card Reader, sends a change return command when
     * initiated.
     * @return XCPRequest The XCP Request object
     */
    public static XCPRequest setAutoChange(boolean e) {
	XCPRequest xc = new XCPRequest();
	xc.startHeader();
	xc.add(0xa6);
	xc.startText(1);
        if(e) xc.add('1'); else xc.add('0');
	xc.endText();
	xc.insertChecksum();
	return xc;
    }
    /**
     * Sets the Time Date Request
     * @return XCPRequest The XCP Request object
     */
    public static XCPRequest setTimeDate() {
        XCPRequest xc = new XCPRequest();
        xc.startHeader();
        xc.add('M');
        xc.startText();
        xc.endText();
        xc.insertChecksum();
        return xc;
    }
}
