/* Stand-in for a Heartland transaction server (plain TCP, no TLS): STX fields (ASCII 28 separated) ETX LRC. Answers balance query
 * (12), money vend (4) and deposit (7) in cents from the accounts it holds: "T", or "F" with BAD ACCOUNT / INSUFFICIENT FUNDS.
 * Usage: java com.valvizo.stub.cardsystems.HeartlandStub PORT [ACCOUNT=BALANCE ...] */
package com.valvizo.stub.cardsystems;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class HeartlandStub extends CardSystemStub {
    private static final int STX = 2, ETX = 3;
    private static final String FS = "\u001c";

    public static void main(String[] args) throws Exception {
        run(new HeartlandStub(), args);
    }

    @Override
    protected void serve(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1;) {
            if (c == STX) {
                msg.reset();
            } else if (c != ETX) {
                msg.write(c);
                continue;
            } else {
                in.read(); // LRC
                // manual entry: "1", account, type, customer, 255, tran type, ...; swiped: "2", account, tran type, ...;
                // after the tran type: "", date, time, F, amount in cents, "", terminal, bill type, "", DSN, F
                String[] fields = msg.toString(StandardCharsets.ISO_8859_1).split(FS, -1);
                int tranTypeIndex = fields[0].equals("1") ? 5 : 2;
                String account = fields[1], reply;
                int tranType = Integer.parseInt(fields[tranTypeIndex]);
                if (!accounts.containsKey(account)) {
                    reply = "F" + FS + "0" + FS + "BAD ACCOUNT" + FS + "0";
                } else if (tranType != 4 && tranType != 7 && tranType != 12) {
                    reply = "F" + FS + "0" + FS + "INVALID TRANSACTION TYPE" + FS + "0";
                } else {
                    Long left = tranType == 12 ? accounts.get(account)
                            : take(account, (tranType == 4 ? 1 : -1) * Long.parseLong(fields[tranTypeIndex + 5]));
                    reply = left == null ? "F" + FS + "0" + FS + "INSUFFICIENT FUNDS" + FS + accounts.get(account)
                            : "T" + FS + "1" + FS + "APPROVED" + FS + left;
                }
                byte[] body = (reply + (char) ETX).getBytes(StandardCharsets.ISO_8859_1);
                int lrc = 0;
                for (byte b : body) {
                    lrc ^= b;
                }
                out.write(STX);
                out.write(body);
                out.write(lrc);
                out.flush();
            }
        }
    }
}
