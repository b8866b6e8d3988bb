/* Stand-in for a CBORD CS Gold XML transaction server: <Message><CSGoldMessages>...</CSGoldMessages></Message> requests on one
 * kept-open connection. Balance inquiry (319999) and debit (009999) are answered from the accounts it holds with response code 00,
 * or 05 (denied) for an unknown account or too low a balance; a commit (909999) gets no answer.
 * Usage: java com.valvizo.stub.cardsystems.CSXMLStub PORT [ACCOUNT=BALANCE ...] */
package com.valvizo.stub.cardsystems;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class CSXMLStub extends CardSystemStub {
    private final AtomicInteger transId = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        run(new CSXMLStub(), args);
    }

    @Override
    protected void serve(Socket s) throws IOException {
        Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII);
        Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII);
        StringBuilder buf = new StringBuilder();
        for (int c; (c = in.read()) != -1;) {
            buf.append((char) c);
            if (buf.indexOf("</Message>") < 0) continue;
            Element m;
            try {
                m = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new StringReader(buf.toString().trim()))).getDocumentElement().getFirstChild();
            } catch (Exception e) {
                throw new IOException(e);
            }
            buf.setLength(0);
            String code = get(m, "Code"), id = get(m, "MediaValue");
            if (code.startsWith("90")) continue;
            String responseCode = "05", plan = "Account not found";
            long balance = 0, approved = 0;
            if (accounts.containsKey(id)) {
                Long left = code.startsWith("00") ? take(id, Long.parseLong(get(m, "TranAmount").substring(4))) : accounts.get(id);
                if (left == null) {
                    plan = "Insufficient funds";
                    balance = accounts.get(id);
                } else {
                    responseCode = "00";
                    plan = get(m, "Plan");
                    balance = left;
                    approved = code.startsWith("00") ? Long.parseLong(get(m, "TranAmount").substring(4)) : 0;
                }
            }
            out.write("<Message><CSGoldMessages><Class>0210</Class><Code>" + code + "</Code><SysTraceAuditNumber>"
                    + get(m, "SysTraceAuditNumber") + "</SysTraceAuditNumber><ResponseCode>" + responseCode + "</ResponseCode><Location>"
                    + get(m, "Location") + "</Location><Plan>" + plan + "</Plan><ActualSVCbalance>" + amount(balance)
                    + "</ActualSVCbalance><EndSVCbalance>" + amount(balance) + "</EndSVCbalance><ApprovedAmount>" + amount(approved)
                    + "</ApprovedAmount><TransID>" + transId.incrementAndGet() + "</TransID></CSGoldMessages></Message>");
            out.flush();
        }
    }

    private static String amount(long cents) {
        return String.format("USDC%012d", cents);
    }

    private static String get(Element m, String tag) {
        return m.getElementsByTagName(tag).getLength() == 0 ? "" : m.getElementsByTagName(tag).item(0).getTextContent();
    }
}
