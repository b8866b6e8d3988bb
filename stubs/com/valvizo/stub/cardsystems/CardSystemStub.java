/* Stand-in base for the card-system servers the payment connectors talk to (Blackboard, NuVision, CBORD, Heartland, CardSmith,
 * netZcom, OneCard), which cannot be had here: a server on the loopback address holding card accounts and their balances, which
 * the subclasses change as each protocol's requests ask. Written from the connectors' side of each protocol. */
package com.valvizo.stub.cardsystems;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class CardSystemStub implements Closeable {
    /** account number -> balance in cents */
    protected final Map<String, Long> accounts = new ConcurrentHashMap<>();
    private ServerSocket server;

    /** Opens (or sets) an account with the balance given in dollars, e.g. "10.00". */
    public CardSystemStub account(String id, String balance) {
        accounts.put(id, new BigDecimal(balance).movePointRight(2).longValueExact());
        return this;
    }

    /** The account's balance in dollars, null when there is no such account. */
    public BigDecimal balance(String id) {
        Long cents = accounts.get(id);
        return cents == null ? null : BigDecimal.valueOf(cents, 2);
    }

    /** Takes cents from (or with a negative amount, adds them to) the account: the new balance, or null when the balance does not cover it. */
    protected synchronized Long take(String id, long cents) {
        long balance = accounts.get(id);
        if (cents > balance) return null;
        accounts.put(id, balance - cents);
        return balance - cents;
    }

    protected static String dollars(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    /** Listens on the loopback address (port 0: any free port) and serves each connection on its own thread. */
    public CardSystemStub start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread t = new Thread(() -> {
                        try (Socket c = s) {
                            serve(c);
                        } catch (IOException ignored) {
                        }
                    }, getClass().getSimpleName() + "-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException ignored) {
                }
            }
        }, getClass().getSimpleName());
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Answers the requests of one connection until the client closes it. */
    protected abstract void serve(Socket s) throws IOException;

    @Override
    public void close() throws IOException {
        server.close();
    }

    /** For the subclasses' main: arguments are the port and then account=balance pairs; runs until killed. */
    protected static void run(CardSystemStub stub, String[] args) throws Exception {
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            stub.account(pair[0], pair[1]);
        }
        stub.start(Integer.parseInt(args[0]));
        System.out.println(stub.getClass().getSimpleName() + " on 127.0.0.1:" + stub.getPort() + " accounts " + stub.accounts);
        Thread.currentThread().join();
    }
}
