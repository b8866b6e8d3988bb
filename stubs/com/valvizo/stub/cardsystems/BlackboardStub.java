/* Stand-in for a Blackboard transaction server (plain, unencrypted mode with LRC): "LLLL~" framed '~'-separated requests; answers
 * authorization limit (7), balance (2), debit (1) and deposit (6) from the accounts it holds, card not found (200) for others.
 * Usage: java com.valvizo.stub.cardsystems.BlackboardStub PORT [CARD=BALANCE ...] */
package com.valvizo.stub.cardsystems;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class BlackboardStub extends CardSystemStub {

    public static void main(String[] args) throws Exception {
        run(new BlackboardStub(), args);
    }

    @Override
    protected void serve(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        byte[] head = in.readNBytes(4);
        while (head.length == 4) {
            byte[] rest = in.readNBytes(Integer.parseInt(new String(head, StandardCharsets.ISO_8859_1)) - 4);
            // "~enc~vendor~terminal~encLen~version~type~seq~tender~datetime~online~amount~currency~manual~id~pin~cash~" + LRC
            String[] fields = new String(rest, 0, rest.length - 1, StandardCharsets.ISO_8859_1).split("~");
            int type = Integer.parseInt(fields[6]);
            String id = fields[14];
            long balance = accounts.getOrDefault(id, 0L);
            int code;
            String display;
            if (!accounts.containsKey(id)) {
                code = 200;
                display = "Card not found";
            } else if (type == 7) {
                code = 2;
                display = "Limit " + dollars(balance);
            } else if (type == 2) {
                code = 1;
                display = "Balance " + dollars(balance);
            } else if (type == 1 || type == 6) {
                Long left = take(id, (type == 1 ? 1 : -1) * Long.parseLong(fields[11]));
                code = left == null ? 207 : 0;
                display = left == null ? "Insufficient funds" : "Accepted bal: " + dollars(left);
            } else {
                code = 106;
                display = "Message type not supported";
            }
            String body = "~0~" + fields[2] + '~' + fields[3] + "~0~" + fields[5] + '~' + type + '~' + fields[7] + '~' + code + '~' + display + '~';
            byte[] msg = (String.format("%04d", body.length() + 5) + body).getBytes(StandardCharsets.ISO_8859_1);
            int lrc = 0;
            for (byte b : msg) {
                lrc ^= b & 0xff;
            }
            out.write(msg);
            out.write(lrc);
            out.flush();
            head = in.readNBytes(4);
        }
    }
}
