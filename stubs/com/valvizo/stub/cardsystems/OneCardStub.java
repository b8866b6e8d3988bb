/* Stand-in for a PelmeLin OneCard web service: JSON over HTTP POST on the loopback address, base URL http://127.0.0.1:PORT/onecard.
 * Operator login/logout hand out sessions; later calls need one. Account balances, vend money (debit) and deposit are answered from
 * the accounts it holds; an unknown account or too low a balance is refused.
 * Usage: java com.valvizo.stub.cardsystems.OneCardStub PORT [ACCOUNT=BALANCE ...] */
package com.valvizo.stub.cardsystems;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class OneCardStub extends CardSystemStub {
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private HttpServer http;

    public static void main(String[] args) throws Exception {
        run(new OneCardStub(), args);
    }

    @Override
    public CardSystemStub start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/onecard", this::handle);
        http.start();
        return this;
    }

    @Override
    public int getPort() {
        return http.getAddress().getPort();
    }

    @Override
    public void close() {
        http.stop(0);
    }

    @Override
    protected void serve(Socket s) {
    }

    private void handle(HttpExchange x) throws IOException {
        JSONObject req = JSONObject.fromObject(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String path = x.getRequestURI().getPath();
        JSONObject resp = new JSONObject();
        int status = 200;
        if (path.endsWith("/operator/login")) {
            String session = UUID.randomUUID().toString();
            sessions.add(session);
            resp.element("Result", session);
        } else if (!sessions.contains(req.optString("SessionID"))) {
            status = 401;
        } else if (path.endsWith("/operator/logout")) {
            sessions.remove(req.optString("SessionID"));
        } else if (path.endsWith("/transactions/preinit")) {
            resp.element("Status", "OK").element("OneCardTransID", UUID.randomUUID().toString());
        } else {
            String id = req.optString("AccountID");
            boolean known = accounts.containsKey(id);
            if (path.endsWith("/account/balances")) {
                if (known) {
                    resp.element("Status", "OK").element("Result", new JSONArray().element(new JSONObject()
                            .element("ID", "1").element("Name", "OneCard").element("Amount", dollars(accounts.get(id)))));
                } else {
                    resp.element("Status", "error").element("Result", "").element("ResponseStatus",
                            new JSONObject().element("Message", "Account not found").element("ErrorCode", "NotFound"));
                }
            } else {
                boolean vend = path.endsWith("/vendmoney/process");
                long cents = new BigDecimal(req.optString("Amount", "0").replace(',', '.')).movePointRight(2).longValue();
                Long left = known ? take(id, vend ? cents : -cents) : null;
                resp.element("IsCompleted", "True").element("Status", "OK").element("Result", new JSONObject()
                        .element("TransactionPass", left == null ? "False" : "True")
                        .element("Status", left == null ? "0" : vend ? "6" : "20")
                        .element(vend ? "StatusMessage" : "StatusText", !known ? "Account not found" : left == null ? "Insufficient funds" : "Approved"));
            }
        }
        byte[] body = resp.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().add("Content-Type", "application/json");
        x.sendResponseHeaders(status, body.length);
        x.getResponseBody().write(body);
        x.close();
    }
}
