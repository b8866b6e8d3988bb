/* Stand-in for a CBORD Odyssey PCS server: two length bytes, the two-digit terminal address and fields separated by ASCII 28, on
 * one kept-open connection. Answers funds available inquiry (84) and sale (51) from the accounts it holds: "OK" with the amounts, or
 * "/NF" CARD NOT FOUND, "/LB" LOW BALANCE, "/IF" for other functions.
 * Usage: java com.valvizo.stub.cardsystems.OdysseyPCSStub PORT [CARD=BALANCE ...] */
package com.valvizo.stub.cardsystems;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class OdysseyPCSStub extends CardSystemStub {
    private static final String FS = "\u001c";

    public static void main(String[] args) throws Exception {
        run(new OdysseyPCSStub(), args);
    }

    /** amounts are sent with exactly two decimals, whatever the separators */
    private static long cents(String amount) {
        return Long.parseLong(amount.replaceAll("[^0-9]", ""));
    }

    @Override
    protected void serve(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        for (int hi; (hi = in.read()) != -1;) {
            byte[] msg = new byte[hi * 256 + in.readUnsignedByte()];
            in.readFully(msg);
            String text = new String(msg, StandardCharsets.US_ASCII);
            // tranNo, operator, function, tender, taxable, nontaxable, tax, swipe data, entry mode[, charge code, log time]
            String[] fields = text.substring(2).split(FS, -1);
            String card = fields[7], reply;
            if (!fields[2].equals("84") && !fields[2].equals("51")) {
                reply = "/IF" + FS + "INVALID FUNCTION" + FS;
            } else if (!accounts.containsKey(card)) {
                reply = "/NF" + FS + "CARD NOT FOUND" + FS;
            } else if (fields[2].equals("84")) {
                long balance = accounts.get(card);
                reply = balance > 0 ? "OK" + FS + "APPROVED" + FS + dollars(balance) : "/LB" + FS + "LOW BALANCE" + FS;
            } else {
                long amount = cents(fields[4]) + cents(fields[5]) + cents(fields[6]);
                Long left = take(card, amount);
                reply = left == null ? "/LB" + FS + "LOW BALANCE" + FS : "OK" + FS + "APPROVED" + FS + dollars(amount) + FS + dollars(left);
            }
            byte[] resp = (text.substring(0, 2) + reply).getBytes(StandardCharsets.US_ASCII);
            out.write(resp.length >> 8);
            out.write(resp.length & 0xff);
            out.write(resp);
            out.flush();
        }
    }
}
