/* Stand-in for a CBORD CS Gold ETI back-end: little-endian length-framed, DES-CBC (zero IV) encrypted binary requests; answers
 * balance inquiry (4), debit (8) and credit (16) in pennies from the accounts it holds, _STI_DENIED (-30032) for an unknown account
 * or too low a balance. The key is the same hex DES key the connector is configured with.
 * Usage: java com.valvizo.stub.cardsystems.CSGoldStub PORT [ACCOUNT=BALANCE ...]   (key: system property csgold.key) */
package com.valvizo.stub.cardsystems;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CSGoldStub extends CardSystemStub {
    private static final int OK = 0, DENIED = -30032;
    private final byte[] key = new byte[8];

    public CSGoldStub(String hexKey) {
        // the key travels as two 32-bit words, each with its bytes reversed
        for (int i = 0; i < 8; i++) {
            key[i] = (byte) Integer.parseInt(hexKey.substring(2 * ((i & 4) + 3 - (i & 3)), 2 * ((i & 4) + 3 - (i & 3)) + 2), 16);
        }
    }

    public static void main(String[] args) throws Exception {
        run(new CSGoldStub(System.getProperty("csgold.key")), args);
    }

    private byte[] crypt(int mode, byte[] data) throws IOException {
        try {
            Cipher c = Cipher.getInstance("DES/CBC/NoPadding");
            c.init(mode, new SecretKeySpec(key, "DES"), new IvParameterSpec(new byte[8]));
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    @Override
    protected void serve(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] req = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
        in.readFully(req);
        // length, tran type, card[17], then amount and flag for debit/credit, location, plan code
        ByteBuffer r = ByteBuffer.wrap(crypt(Cipher.DECRYPT_MODE, req));
        int tranType = r.getShort(2);
        String card = new String(r.array(), 4, 17, StandardCharsets.ISO_8859_1).trim();
        int result = OK;
        String message;
        Long left = null;
        if (!accounts.containsKey(card)) {
            result = DENIED;
            message = "Account not found";
        } else if (tranType == 4) {
            left = accounts.get(card);
            message = "Balance";
        } else if ((left = take(card, (tranType == 8 ? 1 : -1) * (long) r.getInt(21))) == null) {
            result = DENIED;
            message = "Insufficient funds";
        } else {
            message = "Approved";
        }
        // length, tran type, result code, the balance for a balance inquiry, message; padded to whole DES blocks
        byte[] text = message.getBytes(StandardCharsets.ISO_8859_1);
        int length = 8 + (tranType == 4 ? 4 : 0) + text.length;
        ByteBuffer resp = ByteBuffer.allocate((length + 7) / 8 * 8);
        resp.putShort((short) length).putShort((short) tranType).putInt(result);
        if (tranType == 4) resp.putInt(left == null ? 0 : left.intValue());
        resp.put(text);
        byte[] enc = crypt(Cipher.ENCRYPT_MODE, resp.array());
        OutputStream out = s.getOutputStream();
        out.write(enc.length & 0xff);
        out.write(enc.length >> 8);
        out.write(enc);
        out.flush();
    }
}
