/*
 * Builds SEM coin-op frames in a 255-byte buffer. Each frame has STX, a length byte, a command
 * character, an optional 24-bit value and ETX. A 16-bit big-endian checksum follows. The length
 * byte counts the bytes between itself and ETX: 1 for a bare command, 4 for a command plus a
 * three-byte value. Each factory returns a finished frame, and getCommand copies out the written
 * bytes.
 */
package com.valvizo.card.reader;

public class SEMCoinOpRequest {

    private static final byte STX = 0x02;
    private static final byte ETX = 0x03;
    /**
     * Public so the readers can compare the reply status byte with it.
     */
    public static final byte ACK = 0x06;
    public static final byte NAK = 0x15;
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

    /**
     * Writes the high byte first; bits above 16 are dropped.
     */
    void add16Bit(int i) {
        this.add((byte) ((i & 0xFF00) >> 8));
        this.add((byte) (i & 0xFF));
    }

    /**
     * Writes big-endian and drops bits above 24, so 1234 is written as 00 04 D2.
     */
    void add24Bit(int i) {
        this.add((byte) ((i & 0xFF0000) >> 16));
        this.add((byte) ((i & 0xFF00) >> 8));
        this.add((byte) (i & 0xFF));
    }

    /**
     * Sums every byte written so far as an unsigned value. For getStatus that is 0x02 + 0x01 +
     * 0x24 + 0x03 = 0x2A, which is appended as 00 2A.
     */
    void insertChecksum() {
        int chk = 0;
        for (int i = 0; i < index; i++) {
            chk += buffer[i] & 0xFF;
        }
        this.add16Bit(chk);
    }

    public static SEMCoinOpRequest getStatus() {
        SEMCoinOpRequest sem = new SEMCoinOpRequest();
        sem.add(STX);
        sem.add((byte) 0x01);
        sem.add((byte) '$');
        sem.add(ETX);
        sem.insertChecksum();
        return sem;
    }

    public static SEMCoinOpRequest getEnterOnlineTransactionMode() {
        SEMCoinOpRequest sem = new SEMCoinOpRequest();
        sem.add(STX);
        sem.add((byte) 0x01);
        sem.add((byte) 0x20);
        sem.add(ETX);
        sem.insertChecksum();
        return sem;
    }

    public static SEMCoinOpRequest getRequestBalance() {
        SEMCoinOpRequest sem = new SEMCoinOpRequest();
        sem.add(STX);
        sem.add((byte) 0x01);
        sem.add((byte) '!');
        sem.add(ETX);
        sem.insertChecksum();
        return sem;
    }

    /**
     * Same layout as getDebitOperationAndHoldSale; only the command character differs.
     */
    public static SEMCoinOpRequest getDebitOperation(int value) {
        SEMCoinOpRequest sem = new SEMCoinOpRequest();
        sem.add(STX);
        sem.add((byte) 0x04);
        sem.add((byte) '"');
        sem.add24Bit(value);
        sem.add(ETX);
        sem.insertChecksum();
        return sem;
    }

    public static SEMCoinOpRequest getDebitOperationAndHoldSale(int value) {
        SEMCoinOpRequest sem = new SEMCoinOpRequest();
        sem.add(STX);
        sem.add((byte) 0x04);
        sem.add((byte) '&');
        sem.add24Bit(value);
        sem.add(ETX);
        sem.insertChecksum();
        return sem;
    }

    public static SEMCoinOpRequest getEndOfSale() {
        SEMCoinOpRequest sem = new SEMCoinOpRequest();
        sem.add(STX);
        sem.add((byte) 0x01);
        sem.add((byte) '\'');
        sem.add(ETX);
        sem.insertChecksum();
        return sem;
    }

}
