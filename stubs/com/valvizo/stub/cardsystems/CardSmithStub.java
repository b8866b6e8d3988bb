/* Stand-in for the CardSmith DTI host (the plain, non-TLS test service): one <isomsg> of <field id value/> per line. Answers the
 * open-to-buy inquiry (processing code 32..) with the balance in field 62 and purchases (00..) of financial (0200) messages by
 * debiting the amount in field 4; result code 00, 05 (insufficient funds) or 14 (unknown card). Other messages are approved
 * without changing a balance.
 * Usage: java com.valvizo.stub.cardsystems.CardSmithStub PORT [PAN=BALANCE ...]   (point the GTX at it with cardsmith.host/port) */
package com.valvizo.stub.cardsystems;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CardSmithStub extends CardSystemStub {
    private final AtomicInteger reference = new AtomicInteger(100000);

    public static void main(String[] args) throws Exception {
        run(new CardSmithStub(), args);
    }

    @Override
    protected void serve(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = s.getOutputStream();
        for (String line; (line = in.readLine()) != null;) {
            if (line.isBlank()) continue;
            Map<String, String> requestFields = new LinkedHashMap<>();
            try {
                NodeList fields = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new StringReader(line))).getElementsByTagName("field");
                for (int i = 0; i < fields.getLength(); i++) {
                    requestFields.put(((Element) fields.item(i)).getAttribute("id"), ((Element) fields.item(i)).getAttribute("value"));
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
            String pan = requestFields.containsKey("2") ? requestFields.get("2") : requestFields.getOrDefault("35", "").split("=")[0];
            String pcode = requestFields.getOrDefault("3", "000000"), mti = requestFields.get("0");
            Map<String, String> replyFields = new LinkedHashMap<>();
            replyFields.put("0", String.format("%04d", Integer.parseInt(mti) + 10));
            replyFields.put("3", pcode);
            replyFields.put("11", requestFields.get("11"));
            Long left = accounts.get(pan);
            if (left == null) {
                replyFields.put("39", "14");
                replyFields.put("63", "Card not found");
            } else {
                boolean purchase = mti.equals("0200") && pcode.startsWith("00");
                if (purchase) {
                    left = take(pan, Long.parseLong(requestFields.get("4").trim()));
                    replyFields.put("4", requestFields.get("4"));
                }
                replyFields.put("39", left == null ? "05" : "00");
                replyFields.put("63", left == null ? "Insufficient funds" : "Approved");
                if (left != null) {
                    replyFields.put("37", String.format("%012d", reference.incrementAndGet()));
                    replyFields.put("38", "A" + String.format("%05d", reference.get() % 100000));
                    replyFields.put("62", dollars(left));
                }
            }
            StringBuilder xml = new StringBuilder("<isomsg>");
            replyFields.forEach((id, value) -> xml.append("<field id=\"").append(id).append("\" value=\"").append(value).append("\"/>"));
            out.write(xml.append("</isomsg>\n").toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }
}
