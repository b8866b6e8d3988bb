/* Stand-in for a NuVision transaction server: 8-byte header (little-endian length, crypto type) and a 64-byte packet, AES
 * encrypted block by block with the key when it has 16 or more characters. A zero amount asks the balance, a positive amount debits;
 * the answer passes ('!') with "Balance $n.nn" or fails (' ') for an unknown card or too low a balance.
 * Usage: java com.valvizo.stub.cardsystems.NuVisionStub PORT [CARD=BALANCE ...]   (crypto key: system property nuvision.key) */
package com.valvizo.stub.cardsystems;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NuVisionStub extends CardSystemStub {
    private final byte[] key;
    private int ctlNo = 0;

    public NuVisionStub(String cryptoKey) {
        this.key = cryptoKey == null ? new byte[0] : cryptoKey.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static void main(String[] args) throws Exception {
        run(new NuVisionStub(System.getProperty("nuvision.key")), args);
    }

    private byte[] crypt(int mode, byte[] data) throws IOException {
        if (key.length < 16) return data;
        try {
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(mode, new SecretKeySpec(key, "AES"));
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static String text(byte[] b, int off, int len) {
        int end = off;
        while (end < off + len && b[end] != 0) end++;
        return new String(b, off, end - off, StandardCharsets.ISO_8859_1);
    }

    private static void put(byte[] b, int off, String s) {
        byte[] t = s.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(t, 0, b, off, t.length);
    }

    @Override
    protected void serve(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] header = new byte[8];
        in.readFully(header);
        byte[] req = new byte[ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt()];
        in.readFully(req);
        req = crypt(Cipher.DECRYPT_MODE, req);
        // address[5] type subtype status 0 card[20] amount[7] message[24] ctlNo[4]
        String card = text(req, 9, 20);
        long cents = new BigDecimal(text(req, 29, 7).replace(',', '.')).movePointRight(2).longValue();
        String message;
        boolean pass = false;
        Long left = null;
        if (!accounts.containsKey(card)) {
            message = "Card not found";
        } else if ((left = take(card, cents)) == null) {
            message = "Insufficient funds";
        } else {
            pass = true;
            message = "Balance $" + dollars(left);
        }
        byte[] resp = new byte[64];
        System.arraycopy(req, 0, resp, 0, 29);
        resp[6] = (byte) (pass ? '!' : ' ');
        put(resp, 29, pass ? dollars(cents) : "0");
        put(resp, 36, message);
        synchronized (this) {
            ByteBuffer.wrap(resp, 60, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(++ctlNo);
        }
        resp = crypt(Cipher.ENCRYPT_MODE, resp);
        OutputStream out = s.getOutputStream();
        out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(resp.length).putInt(1).array());
        out.write(resp);
        out.flush();
    }
}
